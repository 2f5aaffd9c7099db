package com.ixrozo.norvano.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getString
import com.ixrozo.norvano.setGoneWhen
import app.ui.binding.AddTagItemBinding
import tags.TagListener
import app.model2.AddTagData
import com.ixrozo.norvano.getLocalizedString

class AddTagLayoutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private fun onAddClicked(addTagListener: TagListener, view: View) {
        addTagListener.onAddTagClicked()
    }

    fun bind(addTag: AddTagData, addTagListener: TagListener, binding: AddTagItemBinding) {

        // Set the button text to "add tag"
        binding.labelText.text = getLocalizedString(R.string.addTag)

        // Add on click listener for the tag layout
        binding.tagLayout.setOnClickListener {
            onAddClicked(addTagListener, it)
        }

        // The view must already have layout params; their height is kept in both branches.
        val layoutParams = layoutParams
        var hasTags = false

        // With tags the view becomes square, otherwise it wraps its content
        if (addTag.count > 0) {
            // The params are edited in place to make the view square, e.g. a height of 48 gives 48
            // by 48.
            layoutParams.width = layoutParams.height
            hasTags = true
        } else {
            // New params are assigned here instead, giving a content-wrapping width with the same
            // height.
            this.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, layoutParams.height)
        }

        // If there are tags, hide the title text
        binding.labelText.setGoneWhen(hasTags)
    }
}
