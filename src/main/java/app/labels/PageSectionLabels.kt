/*
 * Turns each OperationSection into its snake_case label; NotesAndAttachments becomes
 * "notes_and_attachments".
 */
package app.labels

import app.model2.OperationSection

fun OperationSection.toLabel(): String = when(this) {
    OperationSection.Instructions -> "instructions"
    OperationSection.Details -> "details"
    OperationSection.Notes -> "notes"
    OperationSection.NotesAndAttachments -> "notes_and_attachments"
    OperationSection.Backdate -> "backdate"
}
