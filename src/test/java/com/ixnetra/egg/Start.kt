package com.ixnetra.egg

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * README's start, not one of the tests: Robolectric plays the device. The Application comes from
 * the manifest, then the launcher activity that the package manager resolves, and each page that a
 * page opens. -Dtaps="a,b" taps, in turn, the text that contains each word. The texts of the screen
 * it reaches are printed and the screen is saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class Start {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun run() {
        var activity = follow(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        for (word in System.getProperty("taps", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("» 点击「$word」")
            tap(activity, word)
            shadowOf(app).nextStartedActivity?.let { activity = follow(it) }
        }
        println("== ${activity.javaClass.simpleName}${if (activity.isFinishing) "（已关闭）" else ""}")
        println(screenText(activity))
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== target/screen.png")
    }

    /** Opens the page the intent names, then any page that it opens at once. */
    @Suppress("UNCHECKED_CAST")
    private fun follow(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return shadowOf(app).nextStartedActivity?.let { follow(it) } ?: activity
    }
}
