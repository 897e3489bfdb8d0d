/*
 * Checks that EggApp starts the ads only when the "privacy_agreed" flag is already stored in the
 * "shell" preferences at application start.
 */
package com.ixnetra.egg

import android.content.Context
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EggAppTest {
    @Test
    fun adsStartOnlyOnceConsentIsStored() {
        val app = RuntimeEnvironment.getApplication() as EggApp
        idle()
        assertFalse(YlhAds.started)

        // commit, not apply, so the write is done before onCreate reads it.
        app.getSharedPreferences("shell", Context.MODE_PRIVATE).edit().putBoolean("privacy_agreed", true).commit()
        app.onCreate() // the next launch
        idle()
        assertTrue(YlhAds.started)
    }
}
