/*
 * Checks the uncaught-exception path that EggApp installs. A first crash on a background thread
 * must store a report and open ErrorActivity in a fresh task. A second crash must be passed on to
 * the handler that was installed before, and it must open no page.
 */
package com.ixnetra.egg

import android.content.Context
import android.content.Intent
import java.security.Permission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CrashGuardTest {
    private val app = RuntimeEnvironment.getApplication() as EggApp

    /**
     * Joins the thread, so the crash handler has finished before the assertions run.
     */
    private fun crashOn(thread: String, message: String) =
        Thread({ throw IllegalStateException(message) }, thread).run { start(); join() }

    /** CrashGuard ends the process after a crash: this keeps the test's JVM alive instead. */
    @Suppress("DEPRECATION")
    private fun withoutExit(block: () -> Unit) {
        // Allows every permission except exit, which throws inside the handler instead of ending
        // the test JVM.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try { block() } finally { System.setSecurityManager(null) }
    }

    @Test
    fun crashStoresReportOpensErrorPageAndASecondGoesToThePreviousHandler() {
        val before = Thread.getDefaultUncaughtExceptionHandler()
        var previous: Throwable? = null
        // Set before app.onCreate so that this recorder becomes the previous handler and can show
        // where a second crash is sent.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> previous = e }
        app.onCreate() // EggApp installs CrashGuard over that handler
        try {
            withoutExit {
                crashOn("egg-worker", "蛋壳裂了")
                crashOn("egg-worker-2", "second")
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
        val report = app.getSharedPreferences("crash", Context.MODE_PRIVATE).getString("last", null)!!
        assertTrue(report.contains("线程：egg-worker\n"))
        assertTrue(report.contains("IllegalStateException: 蛋壳裂了"))
        val page = shadowOf(app).nextStartedActivity
        assertEquals(ErrorActivity::class.java.name, page.component!!.className)
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // The mask checks that both flags are set while ignoring any other flags on the intent.
        assertEquals(flags, page.flags and flags)
        assertEquals("second", previous?.message)
        // Null proves the second crash started no further page.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
