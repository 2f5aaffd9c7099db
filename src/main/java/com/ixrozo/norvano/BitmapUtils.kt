package com.ixrozo.norvano

/**
 * Image helpers: the icon of the scan buttons.
 */
object BitmapUtils {
    fun scanIconRes(): Int = R.drawable.barcode
}
