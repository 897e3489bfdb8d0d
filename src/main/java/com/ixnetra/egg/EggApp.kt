/*
 * Application start-up installs CrashGuard first, then initialises YlhAds only when the
 * "privacy_agreed" flag in the "shell" preferences is true.
 */
package com.ixnetra.egg

import android.app.Application

class EggApp : Application() {
    override fun onCreate() {
        super.onCreate()
        CrashGuard.install(this)
        // 已同意隐私政策才初始化广告 SDK
        val shell = getSharedPreferences(PREFS_SHELL, MODE_PRIVATE)
        if (shell.getBoolean(KEY_PRIVACY_AGREED, false)) {
            YlhAds.init(this)
        }
    }

    companion object {
        private const val PREFS_SHELL = "shell"
        private const val KEY_PRIVACY_AGREED = "privacy_agreed"
    }
}
