/*
 * Checks how YlhAds starts: waiters run once only after init, repeated init starts the SDK once,
 * and later waiters run at once. A video whose load failed before the start must load afresh on
 * its next show.
 */
package com.ixnetra.egg

import android.app.Activity
import com.ixnetra.egg.YlhRewardedVideo.Companion.EV_CACHED
import com.ixnetra.egg.YlhRewardedVideo.Companion.EV_CLOSE
import com.ixnetra.egg.YlhRewardedVideo.Companion.EV_ERROR
import com.ixnetra.egg.YlhRewardedVideo.Companion.EV_LOADED
import com.ixnetra.egg.YlhRewardedVideo.Companion.EV_REWARD
import com.ixnetra.egg.YlhRewardedVideo.Companion.EV_SHOW
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class YlhAdsTest {
    @Test
    fun startRunsWaitersOnceAndAVideoThatFailedBeforeItLoadsAfresh() {
        val app = RuntimeEnvironment.getApplication()
        val events = mutableListOf<String>()
        val video = YlhRewardedVideo(Robolectric.buildActivity(Activity::class.java).setup().get()) { events += it }
        var waited = 0
        YlhAds.whenStarted { waited++ }
        // Before the start, the load is refused with the not-started error, so only EV_ERROR is
        // heard and the waiter has not run.
        video.show()
        idle()
        assertEquals(listOf(EV_ERROR), events)
        assertEquals(0, waited)

        YlhAds.init(app)
        // A second init must not start the SDK again; the log check counts one successful start.
        YlhAds.init(app)
        idle()
        assertEquals(1, waited)
        assertEquals(1, ShadowLog.getLogsForTag("YlhAds").count { it.msg.contains("start 成功") })
        YlhAds.whenStarted { waited++ }
        // After the start, whenStarted runs its block at once, without an idle.
        assertEquals(2, waited)

        events.clear()
        // The same video object, whose only load failed, must load again instead of reusing the
        // failure.
        video.show()
        idle()
        assertEquals(listOf(EV_LOADED, EV_CACHED, EV_SHOW, EV_REWARD, EV_CLOSE), events)
    }
}
