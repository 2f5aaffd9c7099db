package app.main

/**
 * A host whose header follows the scrolling of its pages' lists: the horizontal change, whether it
 * passed the threshold, the list's running vertical offset, and whether it scrolled down.
 */
interface ScrollListener {
    fun updateHeaderScroll(dx: Int, isThreshold: Boolean, scrollOffset: Int, isScrolled: Boolean)
}
