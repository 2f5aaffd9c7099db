/*
 * Form item showing one FieldModel in FullSize mode. It supplies a title-subtitle view holder plus
 * its own view type id and layout resource to the adapter.
 */
package app.model2

import android.view.View
import app.form.ModeFormItem
import app.ui.binding.TitleSubtitleBinding
import com.ixrozo.norvano.R

class VintageSummaryItem(model: FieldModel) : ModeFormItem(model, FieldViewHolder5.ViewMode.FullSize) {

    override fun getViewHolder(v: View): TitleValueHolder {
        val binding = TitleSubtitleBinding.bind(v)
        return TitleValueHolder(binding)
    }

    override val type: Int get() {
        return R.id.cosmos_title_subtitle_field
    }

    override val layoutRes: Int get() {
        return R.layout.cosmos_model_summary_block_item
    }
}
