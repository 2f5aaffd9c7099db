package storage

import android.content.Context
import app.model2.Task
import app.ui.deleteAttachmentFiles

/** The photos a form took on this device, kept as files until the form is closed. */
object AttachmentStore {
    /** Deletes the local files of the attachments taken with the camera. */
    fun cleanUp(context: Context, attachments: List<Task>) {
        context.deleteAttachmentFiles(attachments.toMutableList())
    }
}
