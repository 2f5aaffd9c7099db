package app.model2

/**
 * Where an attached file came from, with the label analytics send for it.
 */
enum class AttachmentSource(val label: String) {
    Camera("camera"),
    Gallery("gallery")
}
