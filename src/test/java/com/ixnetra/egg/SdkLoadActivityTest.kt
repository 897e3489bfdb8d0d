/*
 * Runs SdkLoadActivity with the TapSdk and ad classes in this build. One idle must bring
 * TapSdkState to ready and the screen to the matching text. The rewarded video must report its
 * full event chain, and a recreated page must sign in the same player.
 */
package com.ixnetra.egg

import com.taptap.sdk.TapSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SdkLoadActivityTest {
    @Test
    fun pageLoadsTapSdkStartsAdsAndPlaysTheRewardedVideo() {
        assertFalse(YlhAds.started) // EggApp found no consent at start: it is given in this launch
        val launch = Robolectric.buildActivity(SdkLoadActivity::class.java).setup()
        // Each TapSdk answer posts the next call to the main looper, so one idle runs init, login
        // and compliance in order.
        idle()
        val page = launch.get()
        assertTrue(YlhAds.started)
        with(TapSdkState) {
            assertEquals("ready", status)
            assertTrue(ready && loggedIn && complianceOk)
            assertNotNull(openId)
            assertEquals(TapSdk.COMPLIANCE_OK, complianceCode)
            assertTrue(screenText(page).contains("TapTap 状态：ready\n玩家：$nickname\n合规认证：通过"))
        }

        tap(page, "看激励视频")
        assertTrue(screenText(page).contains("广告事件：loaded → cached → show → reward → close"))

        val player = TapSdkState.openId
        // TapSdk keeps the open id in its own preferences, so a new page instance after destroy
        // must sign in the same player.
        launch.pause().stop().destroy()
        Robolectric.buildActivity(SdkLoadActivity::class.java).setup()
        idle()
        assertEquals(player, TapSdkState.openId)
    }
}
