/*
 * A FastAdapter expandable row for a FieldModel, shown in one of FieldViewHolder5's view modes.
 * The model supplies the type and layout, and the view holder is built from the model using the
 * mode and the optional layout and style overrides.
 */
package app.form

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.model2.FieldModel
import app.model2.FieldViewHolder5
import app.model2.createViewHolder
import com.ixrozo.norvano.fragments.IFieldsFormModelItem
import com.mikepenz.fastadapter.expandable.items.ModelAbstractExpandableItem

open class ModeFormItem(
    model: FieldModel,
    private val mode: FieldViewHolder5.ViewMode,
    private val layoutId: Int? = null,
    private val styleId: Int? = null
): ModelAbstractExpandableItem<FieldModel, RecyclerView.ViewHolder>(model), IFieldsFormModelItem {

    override fun getViewHolder(v: View): FieldViewHolder5 {
        return model.createViewHolder(v, mode, layoutId, styleId)
    }

    override val type: Int get() {
        return model.layoutId
    }

    override val layoutRes: Int get() {
        return model.layoutIdForMode
    }

    override fun bindView(viewHolder: RecyclerView.ViewHolder, payloads: List<Any>) {
        bindHolder(viewHolder as FieldViewHolder5, payloads)
    }

    /**
     * Runs the base item binding first, then hands the model to the holder's bindField; bindView
     * casts whatever holder it receives to FieldViewHolder5 before calling this.
     */
    fun bindHolder(viewHolder: FieldViewHolder5, payloads: List<Any>) {
        super.bindView(viewHolder, payloads)
        viewHolder.bindField(model)
    }

    /** The row's field, typed as the caller needs it. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getFieldModel(): T = model as T
}
