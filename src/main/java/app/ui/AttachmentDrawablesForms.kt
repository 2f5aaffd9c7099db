package app.ui

import android.content.Context
import app.model2.Task

/** Loads the previews of an operation's attachments (a read-only list). */
fun Context.loadAttachmentDrawables(attachments: List<Task>) = loadAttachmentDrawables(attachments.toMutableList())
