package app.main

/**
 * A form page of a process: whether it draws its own header, its page index, its validation on
 * request, and its edit mode for adding and removing groups.
 */
interface ProcessFragmentContract {
    fun isHeaderFree(): Boolean
    fun requestValidation()
    fun getPageIndex(): Int
    fun startEditMode(animate: Boolean)
    fun endEditMode(animate: Boolean, hideCheckmarks: Boolean)
}
