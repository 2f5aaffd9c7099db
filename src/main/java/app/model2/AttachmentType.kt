/*
 * Pairs each attachment kind with the fixed string held in value.
 */
package app.model2

enum class AttachmentType(val value: String) {
    Image("IMAGE"),
    LinkedDocument("LINKED_DOCUMENT"),
    UploadedDocument("UPLOADED_DOCUMENT"),
    Other("");

    companion object
}
