package tags

import app.model2.TagModel

/**
 * A screen that shows tags as chips: the add chip asks to add one, a tag's remove button removes
 * it.
 */
interface TagListener {
    fun onAddTagClicked()

    fun onRemoveTag(tag: TagModel)
}
