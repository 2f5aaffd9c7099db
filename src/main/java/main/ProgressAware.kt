package main

import app.main.HostActivity

/** A page that follows its own scrolling and tells its host about it. */
interface ProgressAware {
    var listener: HostActivity?
    var scrollOffset: Int
    fun isScrollReportEnabled(): Boolean
    fun isSearchEnabled(): Boolean
}
