package com.ixrozo.norvano

/** The app's text fonts as spans. */
object AppFonts {
    /** The primary font, for titles such as the map page's Save item. */
    fun getDefaultSpan(): CustomTypefaceSpan = DialogHelper.typefaceSpan()
}
