package com.ixrozo.norvano

/** A screen whose cells are sized from the width of the display. */
interface VActivity {
    val screenWidth: Int
}
