/*
 * Takes an error page from a report made on demand to copy and restart. The report must be stored
 * and open ErrorActivity. The page must show the report in full, copy it word for word, then open
 * PrivacyActivity and finish. With no stored report, the page must show a placeholder.
 */
package com.ixnetra.egg

import android.content.ClipboardManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ErrorActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun reportOnDemandShowsOnTheErrorPageWhichCopiesAndRestarts() {
        CrashGuard.launchFor(app, "存档读取失败")
        val report = app.getSharedPreferences("crash", Context.MODE_PRIVATE).getString("last", null)!!
        assertTrue(report.contains("RuntimeException: 存档读取失败"))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ErrorActivity::class.java.name, intent.component!!.className)

        // Built from the very intent that launchFor started, as the system would deliver it.
        val page = Robolectric.buildActivity(ErrorActivity::class.java, intent).setup().get()
        assertTrue(screenText(page).contains(report))
        tap(page, "复制错误信息")
        // Exact equality: the clipboard must hold the whole report, not just a part of it.
        assertEquals(report, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        assertTrue(screenText(page).contains("✅ 已复制，发给开发者吧"))

        tap(page, "重启游戏")
        assertEquals(PrivacyActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(page.isFinishing)
    }

    @Test
    fun withoutReportShowsPlaceholder() {
        // No intent and no stored report, because Robolectric resets the app's state between
        // tests.
        val page = Robolectric.buildActivity(ErrorActivity::class.java).setup().get()
        assertTrue(screenText(page).contains("（未捕获到崩溃详情）"))
    }
}
