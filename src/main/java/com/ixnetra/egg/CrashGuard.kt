/*
 * Turns any uncaught exception into a saved text report and a jump to ErrorActivity, then ends the
 * process. buildReport collects time, app version, device, Android and WebView versions and the
 * stack trace, and saveReport writes that text to the "crash" preferences under "last".
 * ErrorActivity reads it back through its own matching constants. launchFor runs the same two
 * steps for a given reason but leaves the process running. EggApp calls install from onCreate, so
 * the handler it replaces is the one in place at that point.
 */
package com.ixnetra.egg

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import android.util.Log
import android.webkit.WebView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 崩溃防线：任何未捕获异常都先保存错误报告，再拉起错误页显示给用户，
 * 方便复制发给开发者，随后结束当前进程。
 */
object CrashGuard {
    /**
     * These two values must equal the constants in ErrorActivity's companion, or the error page
     * shows its placeholder text instead of the report.
     */
    private const val PREFS = "crash"
    private const val KEY_LAST = "last"
    /**
     * Set on the first crash and never reset, since the process ends afterwards; any later
     * exception goes to the previous handler.
     */
    private var handling = false

    fun install(app: Application) {
        // Kept so that a crash inside this handler can be passed on instead of looping.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(Thread.UncaughtExceptionHandler { t, e ->
            if (handling) {
                // 重入：交给原有处理器，避免处理器自身再崩导致死循环
                previous?.uncaughtException(t, e)
                return@UncaughtExceptionHandler
            }
            // Set before any step that could itself throw.
            handling = true
            try {
                // Saved before the activity starts, because ErrorActivity reads the report in
                // onCreate.
                saveReport(app, buildReport(app, t, e))
                val intent = Intent(app, ErrorActivity::class.java)
                    .addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK or
                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS,
                    )
                // NEW_TASK is required when starting from an Application context, CLEAR_TASK drops
                // the crashed task, and EXCLUDE_FROM_RECENTS keeps the error page out of the
                // recents list.
                app.startActivity(intent)
            } catch (_: Throwable) {
                // 兜底失败也不能抛出
            }
            try {
                Process.killProcess(Process.myPid())
            } catch (_: Throwable) {
            }
            // Runs only if killProcess did not end the process.
            kotlin.system.exitProcess(10)
        })
    }

    /** 以给定原因记录一份报告并跳转到错误页。 */
    fun launchFor(context: Context, reason: String) {
        try {
            // The exception is created here, so its stack trace is that of the launchFor call
            // site.
            val report = buildReport(
                context,
                Thread.currentThread(),
                RuntimeException(reason),
            )
            saveReport(context, report)
            val intent = Intent(context, ErrorActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        } catch (_: Throwable) {
        }
    }

    /**
     * commit() writes synchronously, so the report is stored before the handler goes on to kill
     * the process.
     */
    private fun saveReport(context: Context, report: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY_LAST, report).commit()
    }

    private fun buildReport(context: Context, t: Thread, e: Throwable): String {
        // A null versionName and a failed lookup both become "?".
        val version = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "?"
        } catch (_: Exception) {
            "?"
        }
        // Formatted in the device's default time zone.
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
        return buildString {
            append("【蛋业大亨 异常报告】\n")
            append("时间：").append(time).append('\n')
            append("应用版本：").append(version).append('\n')
            append("设备：").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n')
            append("系统：Android ").append(Build.VERSION.RELEASE)
                .append(" (API ").append(Build.VERSION.SDK_INT).append(')').append('\n')
            append("WebView：").append(webViewVersion()).append('\n')
            append("线程：").append(t.name).append("\n\n")
            append("—— 错误信息 ——\n")
            append(Log.getStackTraceString(e))
        }
    }

    private fun webViewVersion(): String {
        return try {
            // getCurrentWebViewPackage exists only from API 26, so older devices get a fixed
            // label, and any failure also yields the unknown label.
            if (Build.VERSION.SDK_INT >= 26) {
                WebView.getCurrentWebViewPackage()?.versionName ?: "未知"
            } else {
                "未知(API<26)"
            }
        } catch (_: Throwable) {
            "未知"
        }
    }
}
