package app.main

/**
 * A form page of a process: whether it draws its own header, its page index, its validation on
 * request, and its edit mode for adding and removing groups, which is the one its host turns on
 * and off (the operation and add-bins screens' SearchOverlayFragment, the stepper's NoteEditable).
 * endEditMode's first flag true puts removed groups back, false keeps the page as it stands: the
 * operation and add-bins hosts' save flag (Done, Apply) is handed on inverted, so Done and Apply
 * keep and Complete and Reset put back; the stepper's isCancelled (its cancel) as it is.
 */
interface ProcessFragmentContract : SearchOverlayFragment, NoteEditable {
    fun isHeaderFree(): Boolean
    fun requestValidation()
    fun getPageIndex(): Int
    fun startEditMode(animate: Boolean)
    fun endEditMode(animate: Boolean, hideCheckmarks: Boolean)

    override val isReady: Boolean get() = true
    override fun startEditing(animated: Boolean) = startEditMode(animated)
    override fun finishEditing(save: Boolean, animated: Boolean) = endEditMode(!save, animated)
    override fun isEditModeAvailable() = isReady
    override fun enterEditMode(animated: Boolean) = startEditMode(animated)
    override fun exitEditMode(isCancelled: Boolean, animated: Boolean) = endEditMode(isCancelled, animated)
}
