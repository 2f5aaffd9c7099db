package app.model2

/**
 * A part of an operation screen that the user opens beside the steps; analytics label it
 * (PageSectionLabels).
 */
enum class OperationSection {
    Instructions,
    Details,
    Notes,
    NotesAndAttachments,
    Backdate
}
