package tags

import app.model2.TagModel

/** A list that shows tags: its "add tag" chip and each tag's remove button report here. */
interface TagListener {
    fun onAddTagClicked()
    fun onRemoveTagClicked(tagModel: TagModel)
    fun onTagsChanged() {}
}
