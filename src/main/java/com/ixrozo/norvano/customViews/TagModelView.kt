/*
 * Fills a tag row from a TagModel, using a binding passed in by the caller rather than one owned
 * by this view.
 */
package com.ixrozo.norvano.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.model2.TagModel
import app.ui.binding.TagModelBinding
import com.ixrozo.norvano.setGoneWhen
import tags.TagListener

class TagModelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): ConstraintLayout(context, attrs, defStyleAttr) {
    fun bind(
        binding: TagModelBinding,
        tag: TagModel,
        listener: TagListener
    ) = binding.run {
        labelText.setText(tag.name)
        // The remove button is hidden for tags that cannot be edited; tapping it asks the listener
        // to remove this tag.
        closeButton.setGoneWhen(!tag.canEdit)
        closeButton.setOnClickListener { onRemoveClick(listener, tag, it) }
    }

    companion object {
        private fun onRemoveClick(
            listener: TagListener,
            tag: TagModel,
            view: View
        ) {
            listener.onRemoveTag(tag)
        }
    }
}
