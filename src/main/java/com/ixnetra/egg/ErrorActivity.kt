/*
 * Shows the crash report saved by CrashGuard and lets the user copy it or restart the game.
 * onCreate reads the "last" entry of the "crash" preferences and falls back to a placeholder when
 * nothing is stored. It passes the text to buildUi, which stacks ThemedUi-built views in a
 * vertical layout. The copy button rewrites its own label to show success or failure. Restart
 * launches the app's entry activity in a fresh task and closes this one.
 */
package com.ixnetra.egg

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * 错误页：展示保存的崩溃报告，可复制报告或重启游戏。
 */
class ErrorActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The entry is not cleared here, so the same report remains until the next saveReport
        // overwrites it.
        val stored = getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_LAST, null)
        val report = stored ?: "（未捕获到崩溃详情）"
        setContentView(buildUi(report))
    }

    private fun dp(v: Int) = ThemedUi.dp(this, v)

    private fun buildUi(report: String): View {
        val ctx: Context = this

        val emoji = ThemedUi.text(ctx, "🐣", 44f)

        val title = ThemedUi.text(ctx, "鸡场出了一点小状况", 20f, bold = true)
        val hint = ThemedUi.text(
            ctx,
            "游戏遇到异常已暂停。点击下方按钮复制错误信息\n发给开发者，帮我们尽快修复～",
            13f,
            color = ThemedUi.MUTED,
        )

        val reportText = TextView(ctx).apply {
            text = report
            textSize = 11f
            setTextColor(ThemedUi.TEXT)
            typeface = Typeface.MONOSPACE
            setLineSpacing(dp(2).toFloat(), 1f)
            // Selectable text lets the user copy by hand, which is what the copy-failure label
            // tells them to do.
            setTextIsSelectable(true)
        }
        val scroll = ScrollView(ctx).apply {
            addView(reportText)
            clipToOutline = false
        }

        val reportCard = FrameLayout(ctx).apply {
            background = ThemedUi.rounded(ctx, Color.WHITE, 16)
            setPadding(dp(12), dp(8), dp(12), dp(10))
            addView(scroll, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }

        // The real listener is set on the next line because it refers to copyBtn, which exists
        // only once pill returns.
        val copyBtn = ThemedUi.pill(ctx, "📋 复制错误信息", primary = true) {}
        copyBtn.setOnClickListener { copyReport(report, copyBtn) }

        val restartBtn = ThemedUi.pill(ctx, "🔄 重启游戏", primary = false) { restartGame() }

        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ThemedUi.BG)
            setPadding(dp(20), dp(28), dp(20), dp(24))
            gravity = Gravity.CENTER_HORIZONTAL
        }
        root.addView(emoji)
        root.addView(title, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { topMargin = dp(6) })
        root.addView(hint, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { topMargin = dp(4) })
        // Height 0 with weight 1 gives the card all the vertical space left over by the other
        // children, and the report scrolls inside it.
        root.addView(reportCard, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f).apply {
            topMargin = dp(16)
            bottomMargin = dp(16)
        })
        root.addView(copyBtn, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        root.addView(restartBtn, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(10) })
        return root
    }

    private fun copyReport(report: String, btn: TextView) {
        try {
            val cm = getSystemService(ClipboardManager::class.java)
            cm?.setPrimaryClip(ClipData.newPlainText("crash", report))
            // The button itself carries the result, so the user sees feedback without a separate
            // toast or dialog.
            btn.text = "✅ 已复制，发给开发者吧"
        } catch (_: Exception) {
            btn.text = "❌ 复制失败，请长按文字手动复制"
        }
    }

    private fun restartGame() {
        // getLaunchIntentForPackage returns null when the package has no launcher entry, and
        // PrivacyActivity is then started directly.
        val launch = packageManager.getLaunchIntentForPackage(packageName)
        val intent = launch ?: Intent(this, PrivacyActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        // finishAffinity closes this error page together with any other activities of its affinity
        // below it.
        finishAffinity()
    }

    companion object {
        /**
         * Must equal CrashGuard's PREFS and KEY_LAST, or the stored report is never found.
         */
        private const val PREFS = "crash"
        private const val KEY_LAST = "last"
    }
}
