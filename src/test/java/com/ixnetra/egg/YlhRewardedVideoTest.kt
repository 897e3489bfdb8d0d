/*
 * Checks loading edge cases of YlhRewardedVideo after the ads have started. A load left unanswered
 * past the limit must be dropped and replaced by a fresh load that plays. A released video must
 * report no events.
 */
package com.ixnetra.egg

import android.app.Activity
import com.ixnetra.egg.YlhRewardedVideo.Companion.EV_CACHED
import com.ixnetra.egg.YlhRewardedVideo.Companion.EV_CLOSE
import com.ixnetra.egg.YlhRewardedVideo.Companion.EV_LOADED
import com.ixnetra.egg.YlhRewardedVideo.Companion.EV_REWARD
import com.ixnetra.egg.YlhRewardedVideo.Companion.EV_SHOW
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class YlhRewardedVideoTest {
    private val events = mutableListOf<String>()
    private lateinit var video: YlhRewardedVideo

    @Before
    fun startAds() {
        // Idling lets the posted start finish, so loads in each test succeed.
        YlhAds.init(RuntimeEnvironment.getApplication())
        idle()
        video = YlhRewardedVideo(Robolectric.buildActivity(Activity::class.java).setup().get()) { events += it }
    }

    @Test
    fun loadWithNoAnswerForOver30sIsDroppedAndReloaded() {
        video.show() // its answer is still to come
        // The test's name sets the limit at 30 s; advancing 31 s puts the first, still-unanswered
        // load past it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31))
        video.show()
        idle()
        // The stale load answers late and is not heard; the fresh load is the one shown.
        assertEquals(listOf(EV_LOADED, EV_CACHED, EV_SHOW, EV_REWARD, EV_CLOSE), events)
    }

    @Test
    fun releasedVideoShowsNothing() {
        // Released before any show, so neither a load nor its events may reach the listener.
        video.release()
        video.show()
        idle()
        assertEquals(emptyList<String>(), events)
    }
}
