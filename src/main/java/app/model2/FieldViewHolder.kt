/*
 * Shows a FieldModel's stringValue in leDataText2; the animate flag is ignored.
 */
package app.model2

import app.ui.binding.TitleBinding

class FieldViewHolder(private val binding : TitleBinding) : FieldViewHolder5(binding.root){
    override fun bind(field: FieldModel, animate: Boolean) {
        binding.leDataText2.text = field.stringValue
    }
}
