/*
 * Image slot with a title, an optional attached Task, and a mandatory flag defaulting to true.
 */
package app.model2

data class ImageEditItem(
    val titleName: String,
    var transferableFile: Task?,
    val isMandatory: Boolean = true
) {

    override fun toString(): String {
        return "SingleImageEditItem(titleName=$titleName, transferableFile=$transferableFile, isMandatory=$isMandatory)"
    }
}
