/*
 * Picks the row holder for each field type, binds the inflated view to that holder's layout
 * binding, and gives search rows their own label text. The when has no else, so every field type
 * needs a branch before the code compiles, and several types share one holder or binding. The view
 * must come from the layout whose binding its branch uses. Mode and size reach only the holders
 * that take them, and style reaches only the checkbox row.
 */
package app.model2

import android.view.View
import app.model2.FieldViewHolder5.ViewMode
import app.ui.binding.AutoSizeTextBinding
import app.ui.binding.CheckBoxRowBinding
import app.ui.binding.ControlsBinding
import app.ui.binding.DetailPanelBinding
import app.ui.binding.DividerItemBinding
import app.ui.binding.EditTextBinding
import app.ui.binding.GroupedItemBinding
import app.ui.binding.ImageTextBinding3
import app.ui.binding.ItemRowBinding
import app.ui.binding.LinearTextBinding
import app.ui.binding.SimpleMessageBinding
import app.ui.binding.SwitchRowBinding
import app.ui.binding.TitleBinding
import app.ui.binding.TitleSubtitleBinding
import app.ui.binding.TwoTextBinding4

/**
 * The form row for this field, on the view inflated from its type's layout (layoutIdForMode).
 * size is the row's height or collapsed size where the row takes one; style the label colour of
 * the checkbox row.
 */
fun FieldModel.createViewHolder(view: View, mode: ViewMode, size: Int?, style: Int?): FieldViewHolder5 =
    when (fieldType) {
        FieldType.MultiField -> FieldViewHolder2(LinearTextBinding.bind(view))
        // These four types share the two-text row, and their layouts must carry that binding's
        // views.
        FieldType.MultiLineText, FieldType.Number, FieldType.Dip, FieldType.Routing ->
            TitleDescriptionViewHolder(TwoTextBinding4.bind(view), mode)
        FieldType.SingleText -> TextFieldViewHolder(EditTextBinding.bind(view), mode, size)
        FieldType.EmailText -> ValidatedTextFieldViewHolder(EditTextBinding.bind(view), mode, size)
        FieldType.Information -> FieldLabelViewHolder(AutoSizeTextBinding.bind(view), mode, size)
        FieldType.TransferAmount -> StepsRowPostDipHolder(DetailPanelBinding.bind(view))
        FieldType.Checkbox -> SelectionViewHolder(CheckBoxRowBinding.bind(view), size, style)
        // Pick list and fill state share one holder, and the picker and search rows below all bind
        // the same image-text row.
        FieldType.PickList, FieldType.FillState -> PicklistRowViewHolder(ImageTextBinding3.bind(view), mode, size)
        FieldType.DatePicker -> DateFieldView(ImageTextBinding3.bind(view), mode, size)
        FieldType.TimePicker -> TimeFieldHolder(ImageTextBinding3.bind(view), mode, size)
        FieldType.DurationPicker -> DurationFieldHolder(ImageTextBinding3.bind(view), mode, size)
        FieldType.LiveSearch, FieldType.QuickSearch -> SearchFieldViewHolder(ImageTextBinding3.bind(view), mode, size)
        FieldType.Addition -> StepsRowAdditionHolder(ItemRowBinding.bind(view))
        FieldType.IntegerPicker -> StepsRowViewHolder(ControlsBinding.bind(view), mode, size)
        FieldType.ConfirmAndPick -> StepsRowViewHolder2(SwitchRowBinding.bind(view), size)
        FieldType.Metrics -> RateViewHolder(DividerItemBinding.bind(view), mode)
        FieldType.Details -> TitleValueHolder(TitleSubtitleBinding.bind(view))
        FieldType.OneTextLayer -> FieldViewHolder(TitleBinding.bind(view))
        FieldType.LotSelection -> LotAmountViewHolder(GroupedItemBinding.bind(view), mode)
        // Unsupported fields get a plain message row rather than an input.
        FieldType.Unsupported -> HeaderHolder(SimpleMessageBinding.bind(view))
    }

/** A search row: the row's text shows the picked result's name (a volume range words its own). */
class SearchFieldViewHolder(private val row: ImageTextBinding3, mode: ViewMode, size: Int?) : FieldViewHolder6(row, mode, size) {
    override fun bindField(field: FieldModel, animate: Boolean) {
        // The base drawing runs first, so the label set below replaces any text it gave.
        super.bindField(field, animate)
        // A volume range keeps the label the base drawing gave it. Other searches show the picked
        // result's name, or empty text when none is picked.
        if (field !is app.barrel3.VolumeRange) row.labelText.text = field.searchResult?.name
    }
}
