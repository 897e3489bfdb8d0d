package com.ixnetra.egg

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf

/** Runs what is due on the main thread, as the device's looper would. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The text views a person sees, in drawing order. */
fun texts(v: View): List<TextView> = when {
    !v.isShown -> emptyList()
    v is TextView -> listOf(v)
    v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

fun screenText(page: Activity) = texts(page.window.decorView).joinToString("\n") { it.text }

/** Taps the topmost text that contains [word]. */
fun tap(page: Activity, word: String) {
    val target = texts(page.window.decorView).lastOrNull { it.text.contains(word) }
        ?: error("nothing on the screen says \"$word\"")
    target.performClick()
    idle()
}
