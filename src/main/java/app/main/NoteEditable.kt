package app.main

/**
 * A step page with an edit mode that the stepper's menu turns on and off.
 */
interface NoteEditable {
    fun isEditModeAvailable(): Boolean
    fun enterEditMode(animated: Boolean)
    fun exitEditMode(isCancelled: Boolean, animated: Boolean)
}
