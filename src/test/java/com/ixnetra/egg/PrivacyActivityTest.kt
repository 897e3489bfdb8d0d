/*
 * Checks the consent gate. Agreeing must store "privacy_agreed", open SdkLoadActivity and finish
 * the page, and a later launch must forward at once without drawing anything. Refusing opens a
 * dialog, which "再想想" or a tap on the dim area closes. "确定退出" must finish the page with no consent
 * stored and no page opened.
 */
package com.ixnetra.egg

import android.content.Context
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivacyActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val shell = app.getSharedPreferences("shell", Context.MODE_PRIVATE)
    /**
     * Uses the launcher intent so the page starts as it would from the home screen.
     */
    private val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /**
     * Each call takes the next started activity off the queue, so a second call returns the next
     * one or null.
     */
    private fun nextPage() = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun agreeStoresConsentAndLaterLaunchesSkipThePolicy() {
        val first = Robolectric.buildActivity(PrivacyActivity::class.java, launch).setup().get()
        assertTrue(screenText(first).contains("隐私政策"))
        tap(first, "同意并开始养鸡")
        assertTrue(shell.getBoolean("privacy_agreed", false))
        assertEquals(SdkLoadActivity::class.java.name, nextPage())
        assertTrue(first.isFinishing)

        val later = Robolectric.buildActivity(PrivacyActivity::class.java, launch).setup().get()
        assertEquals(SdkLoadActivity::class.java.name, nextPage())
        assertTrue(later.isFinishing)
        // An empty screen shows that a launch with consent forwards before it adds any view.
        assertEquals("", screenText(later))
    }

    @Test
    fun disagreeDialogClosesOrLeavesWithoutConsent() {
        val page = Robolectric.buildActivity(PrivacyActivity::class.java, launch).setup().get()
        val content = page.findViewById<ViewGroup>(android.R.id.content)!!
        tap(page, "不同意")
        assertTrue(screenText(page).contains("真的要离开吗？"))
        tap(page, "再想想")
        // The dialog is added as a second child of the content view, so a count of 1 means it was
        // removed.
        assertEquals(1, content.childCount)

        tap(page, "不同意")
        content.getChildAt(1).performClick() // the dim area
        assertEquals(1, content.childCount)

        tap(page, "不同意")
        tap(page, "确定退出")
        assertTrue(page.isFinishing)
        assertFalse(shell.contains("privacy_agreed"))
        assertEquals(null, nextPage())
    }
}
