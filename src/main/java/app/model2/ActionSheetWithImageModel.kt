/*
 * Holds a drawable, a title and a description that defaults to empty, and bases equality, hashing
 * and the printed form on all three.
 */
package app.model2

import android.graphics.drawable.Drawable

class ActionSheetWithImageModel (
    val drawable: Drawable,
    val title: String,
    val description: String = ""
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActionSheetWithImageModel) return false

        if (drawable != other.drawable) return false
        if (title != other.title) return false
        if (description != other.description) return false

        return true
    }

    /**
     * Folds the three hashes in the order equals compares them, multiplying by 31 at each step, so
     * equal models get equal hashes.
     */
    override fun hashCode(): Int {
        var result = drawable.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + description.hashCode()
        return result
    }

    override fun toString(): String {
        return "ActionSheetWithImageModel(drawable=$drawable, title=$title, description=$description)"
    }
}
