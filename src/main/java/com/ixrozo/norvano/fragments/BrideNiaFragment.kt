/*
 * Builds a form list from the host activity's lab-analysis ticket: the ticket's detail fields
 * followed by the extra items, grouped into sections that each open with a Header item. Everything
 * comes through IBrideNiaFragmentListener on the host; without it, or without a ticket, there are
 * no ticket fields and metrics is null. setupRecyclerView fills the list and records where the
 * fruit-metric detail row sits. onScrollOffsetChanged then uses that position to tell the host
 * when to show or hide its own header.
 */
package com.ixrozo.norvano.fragments

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import app.form.ModeFormItem
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.RateViewHolder
import app.vessel.ClassifyFieldsContract
import com.ixrozo.norvano.App
import app.fastadapter.getAdapterItems
import app.fastadapter.removeAt
import app.fastadapter.withIdentifier
import app.model2.ProductMetric2
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.fragments.common.BaseClassifyGroupFieldsFragment
import bridenia.LabAnalysisTicket

class BrideNiaFragment : BaseClassifyGroupFieldsFragment(), ClassifyFieldsContract {


    interface IBrideNiaFragmentListener {
        fun getTicketData(): LabAnalysisTicket?
        fun onHeaderVisibilityChanged(visible: Boolean)
    }

    /**
     * Adapter position of the fruit-metric detail row, set once in setupRecyclerView; it stays -1
     * when no such row exists.
     */
    private var headerPosition = -1

    companion object {
        fun create(): BrideNiaFragment {
            return BrideNiaFragment()
        }
    }

    /**
     * False whenever that row is not currently laid out, because the lookup then yields no view
     * holder and the type check fails.
     */
    private fun isHeaderAtPosition() =
        recyclerView.findViewHolderForLayoutPosition(headerPosition) is RateViewHolder

    /**
     * With top set to true every ticket field is kept; with false the Details row named by
     * metric_details is dropped. Ticket fields always come before the extra items.
     */
    private fun rebuildItems(top: Boolean) {

        groupFields.clear()

        val details = if (top) getTicketFields()
            else getTicketFields().filter {
                if (it.fieldType == FieldType.Details && it.fieldName == ResourceUtils.getString(R.string.metric_details))
                    false
                else true
            }

        groupFields.addAll(details)
        groupFields.addAll(getExtraItems())
        reloadFields()
    }

    /**
     * Null when the host activity does not implement the listener interface.
     */
    private fun getListener2(): IBrideNiaFragmentListener? = hostActivity as? IBrideNiaFragmentListener

    /**
     * Empty when the host is not an IBrideNiaFragmentListener or has no ticket.
     */
    private fun getTicketFields(): List<FieldModel> =
        getListener2()?.getTicketData()?.buildDetails().orEmpty()

    override val metrics: List<ProductMetric2>? get() =
        getListener2()?.getTicketData()?.productMetricDataList

    /**
     * Each header takes its group name from the section's first field, or an empty name when that
     * field is null. Its identifier is negative, so section 0 gets -1000 and section 2 gets -1002.
     */
    override fun populateSections() {
        sections.forEachIndexed { index, section ->
            val name = (section.getItem(0) as FieldModel?)?.groupKeyRawText.orEmpty()
            val header = (Header(
                group = name,
                brandId = null,
                padding = 25,
                headerMargin = headerMargin
            ).withIdentifier(-(index + 1000L)) as Header).also { modelAdapter.add(it) }

            section.getItems<FieldModel>().forEach {
                addFieldItem(it)
            }
        }
    }

    override fun setupRecyclerView(view: View?, savedInstanceState: Bundle?) {
        super.setupRecyclerView(view, savedInstanceState)

        // Bottom padding of 60dp in pixels, for example 120px at density 2. The raw value 60 is
        // used when resources are null.
        recyclerView.setPadding(0, 0, 0, App.compositionRoot.resources?.let {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, it.displayMetrics).toInt()
        } ?: 60)

        rebuildItems(true)

        // This lookup has to run after rebuildItems, because only then does the adapter hold the
        // rows. It gives -1 when no fruit-metric Details row exists.
        val headerIndex = modelAdapter.getAdapterItems().indexOfFirst {
            val field = (it as? ModeFormItem)?.getFieldModel<FieldModel>()
            field?.fieldType == FieldType.Details && field.fieldName == ResourceUtils.getString(R.string.metric_fruit)
        }

        headerPosition = headerIndex
    }

    override fun onScrollOffsetChanged(rectTop: Int) {

        // The host is told only in two cases: the row is off-screen while the offset is positive,
        // or the row is laid out while the offset is negative. Every other combination makes no
        // call.
        when {
            !isHeaderAtPosition() && rectTop>0 -> getListener2()?.onHeaderVisibilityChanged(true)
            isHeaderAtPosition() && rectTop<0 -> getListener2()?.onHeaderVisibilityChanged(false)
            else -> return
        }
    }

    override fun getExtraItems(): List<FieldModel> = super.getExtraItems()

    override fun getScreenTitle(): String? {
        return null
    }

    override fun accepts(view: View): Boolean {

        // Detail rows get a bottom gap, except the last ticket detail
        val bottomDpDimension = with(recyclerView) {
            var pos = getChildAdapterPosition(view)
            val field = (fastAdapter.getItem(pos) as? ModeFormItem)
                ?.getFieldModel<FieldModel>()

            // With three ticket fields, a Details row matching index 2 gets 0 and indexes 0 and 1
            // get 18dp. A Details row absent from the ticket gives -1, so it gets 18dp unless the
            // ticket has no fields, in which case -1 equals size - 1 and the gap is 0.
            if (field?.fieldType == FieldType.Details) {
                val matchingIndex =
                    getTicketFields().indexOfFirst { it.fieldName == field.fieldName }

                if (matchingIndex == getTicketFields().size - 1) {
                    0
                } else {
                    App.compositionRoot.resources?.let {
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            18f,
                            it.displayMetrics
                        ).toInt()
                    } ?: 18
                }
            } else {
                0
            }
        }
        // The height is set on the shared separator before the base check runs for this view.
        separator.setHeight(bottomDpDimension)

        return super.accepts(view)
    }

    /**
     * Marks every group field editable, removes the first metric_details Details row if one
     * exists, then notifies the whole range so every row rebinds with the new editable state.
     */
    fun removeDetailsItem() {

        groupFields.forEach { it.canEdit = true }

        val itemIndex = modelAdapter.getAdapterItems().indexOfFirst {
            if (it !is ModeFormItem) return@indexOfFirst false
            val field = it.getFieldModel<FieldModel>()
            field.fieldType == FieldType.Details && field.fieldName == ResourceUtils.getString(R.string.metric_details)
        }

        if (itemIndex != -1) {
            modelAdapter.removeAt(itemIndex)
        }
        fastAdapter.notifyItemRangeChanged(0, fastAdapter.itemCount)
    }
}
