/*
 * Builds styled TextViews and rounded backgrounds from a fixed ARGB palette, converting dp sizes
 * to pixels with the screen density. pill gets its background from rounded, and every size in
 * pill, rounded and text goes through dp.
 */
package com.ixnetra.egg

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.TextView

/**
 * 原生控件用到的小控件与配色（ARGB Int）。
 */
object ThemedUi {
    const val BG = 0xFFF5E6C8.toInt()
    const val CARD = 0xFFFFFFFF.toInt()
    const val TEXT = 0xFF3D3D3D.toInt()
    const val MUTED = 0xFF8D7B5F.toInt()
    const val ACCENT = 0xFFFF9F43.toInt()
    const val ACCENT_DEEP = 0xFFEE5253.toInt()
    const val LINE = 0xFFEAD9B8.toInt()

    /**
     * The result is truncated toward zero: at density 2.75, 22 dp gives 60.5, which becomes 60 px.
     */
    fun dp(c: Context, v: Int): Int = (v * c.resources.displayMetrics.density).toInt()

    /** 圆角矩形背景，strokeDp > 0 时加描边。 */
    fun rounded(c: Context, color: Int, radiusDp: Int, strokeColor: Int = 0, strokeDp: Int = 0): GradientDrawable =
        GradientDrawable().apply {
            setColor(color)
            cornerRadius = dp(c, radiusDp).toFloat()
            // The stroke is only added when strokeDp is positive, so a caller that wants an
            // outline must pass both strokeDp and strokeColor.
            if (strokeDp > 0) setStroke(dp(c, strokeDp), strokeColor)
        }

    /** 胶囊按钮：primary=强调色底白字 / outline=白底强调色描边。 */
    fun pill(c: Context, text: String, primary: Boolean, bgOverride: Int = ACCENT,
             textColor: Int = CARD, onClick: () -> Unit): TextView = TextView(c).apply {
        this.text = text
        gravity = Gravity.CENTER
        textSize = 15f
        // Passes the view's current typeface, so only the style changes to bold.
        setTypeface(typeface, Typeface.BOLD)
        setPadding(dp(c, 22), dp(c, 12), dp(c, 22), dp(c, 12))
        if (primary) {
            background = rounded(c, bgOverride, 22)
            setTextColor(textColor)
        } else {
            background = rounded(c, CARD, 22, ACCENT, 2)
            // An outline pill keeps a white background, so the default white text color is swapped
            // for ACCENT_DEEP; any other textColor is kept as given.
            setTextColor(if (textColor == CARD) ACCENT_DEEP else textColor)
        }
        setOnClickListener { onClick() }
    }

    fun text(c: Context, s: String, sizeSp: Float, bold: Boolean = false, color: Int = TEXT): TextView = TextView(c).apply {
        this.text = s
        textSize = sizeSp
        gravity = Gravity.CENTER
        setTextColor(color)
        if (bold) setTypeface(typeface, Typeface.BOLD)
    }
}
