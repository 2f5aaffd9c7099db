package app.main

/**
 * A page that can switch into an editing (search) mode from its host's action bar: the host
 * offers the mode only while the page is ready, starts it, and ends it keeping or dropping the
 * changes.
 */
interface SearchOverlayFragment {
    val isReady: Boolean
    fun startEditing(animated: Boolean)
    fun finishEditing(save: Boolean, animated: Boolean)
}
