package com.ixrozo.norvano.model

import android.view.View
import app.model2.FieldModel
import app.model2.FieldViewHolder5
import app.model2.StepsRowPostDipHolder
import app.ui.binding.DetailPanelBinding
import app.ui.binding.LinearTextBinding

/** The steps screen's dip row is the forms engine's two-sided dip row. */
typealias DipFieldViewHolder = StepsRowPostDipHolder

/** The dip half of the row (the left bar; the right bar holds the volume side). */
val DipFieldViewHolder.dipSideView: View get() = leftStack

/** The volume half of the row. */
val DipFieldViewHolder.volumeSideView: View get() = rightStack

/** A transfer row of the steps screen: its amount half and its routing half. */
class TransferFieldViewHolder(binding: DetailPanelBinding) : FieldViewHolder5(binding.root) {
    val amountView: View = binding.leftColumn
    val routingView: View = binding.rightColumn
    private val amountText = binding.headlineText
    private val routingText = binding.valueText

    override fun bind(field: FieldModel, animate: Boolean) {
        amountText.text = field.stringValue
        routingText.text = field.selectedValues.joinToString { it.name }
    }
}

/** A barrel row of the steps screen (a multi-field): its barrel list half and its scan half. */
class BarrelFieldViewHolder(binding: LinearTextBinding) : FieldViewHolder5(binding.root) {
    val listView: View = binding.textView
    val scanView: View = binding.descriptionView
    private val listText = binding.textView

    override fun bind(field: FieldModel, animate: Boolean) {
        listText.text = field.barrels.joinToString { it.code }
    }
}
