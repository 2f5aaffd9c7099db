/*
 * Editor for a list of percentage groups built from one base field, which must add up to exactly
 * 100 before they are returned. The intent brings the base field and the current compositions. The
 * Done button sums the percentages, shows a dialog when the total is under or over 100, and
 * otherwise returns the list with result code 100. WineLoadUpActivity reads the result when the
 * request code matches this class's requestCode.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.ixrozo.norvano.App
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getHtmlString
import com.ixrozo.norvano.getResString
import com.ixrozo.norvano.setGoneWhen
import app.vessel.FormActivity
import app.loadup.PercentFieldGroup
import app.model2.FieldModel
import app.model2.FieldType
import com.ixrozo.norvano.formatNumberWithRounding

class WineLoadUpCompositionActivity : FormActivity() {
    override fun canEdit() = true
    override fun isAddEnabled() = true
    override fun getGroupLabel(): String = baseField?.fieldName.orEmpty()
    override fun getSectionPrefix(): String =
        with(baseField) {
            this?.fieldName.orEmpty()
        }
    override fun getScreenTitle(): String =
        with(baseField) {
            this?.fieldName.orEmpty()
        }
    /**
     * Null when the extra is missing or is not a FieldModel. The labels are then empty and
     * showAddDialog does nothing.
     */
    private val baseField: FieldModel? by lazy {
        intent.getParcelableExtra<Parcelable?>("BASE_FIELD") as? FieldModel
    }

    override fun initViews() {
        try {
            // The compositions passed in are added to items2 before the base view setup runs.
            intent.getParcelableArrayListExtra<PercentFieldGroup>("COMPOSITIONS")?.also {
                items2.addAll(it)
            }
        } catch (ignored: Exception) {
            return
        }
        super.initViews()
    }

    override fun showAddDialog() {
        baseField?.let {
            // Only the first group is prefilled with "100", so a single composition is already
            // valid; later groups start empty.
            val percent = if (items2.isEmpty()) "100" else ""
            // Each group gets its own copy of the base field, so edits to one group do not change
            // the others.
            val item = PercentFieldGroup(it.copy()).apply {
                getPercentageField().stringValue = percent
                getPercentageField().isNumberPrePopulated = true
            }
            addSection(item)
        }
    }

    override fun canRemoveGroupAt(index: Int) = true

    override fun setupHeader() {
        leftBottomButton.setGoneWhen(true)
        topBarLabel.setGoneWhen(true)
        rightBottomButton.setText(getResString(R.string.done))
        rightBottomButton.setOnClickListener {
            validateTotal()
        }

    }

    private fun validateTotal() {
        // Summing is skipped while a field is invalid; the screen scrolls to that field instead.
        if (scrollToFirstInvalidField()) return
        ((items2).fold(0.0) { acc, percentFieldGroup ->
            val field = (percentFieldGroup as PercentFieldGroup).getPercentageField()
            // Empty or unparseable values count as 0. For example, 60, 30 and an empty field sum
            // to 90.0, which shows the incomplete dialog with "90%".
            acc + (field.stringValue.toDoubleOrNull() ?: 0.0)
        }).apply {
            when {
                this < 100.0 -> DialogHelper.infoDialog(
                    this@WineLoadUpCompositionActivity,
                    getResString(R.string.exception),
                    getHtmlString(
                        R.string.incomplete_composition,
                        "${formatNumberWithRounding(this, 4)}%"
                    )
                ).show()
                this > 100.0 -> DialogHelper.infoDialog(
                    this@WineLoadUpCompositionActivity,
                    getResString(R.string.exception),
                    getResString(R.string.too_large_composition)
                ).show()
                else -> Intent().apply {
                    putParcelableArrayListExtra("RETURNED_COMPOSITION_LIST", ArrayList(items2.filterIsInstance<PercentFieldGroup>()))
                    // Result code 100 comes back with the edited list under
                    // "RETURNED_COMPOSITION_LIST".
                    setResult(100, this)
                    finish()
                }
            }
        }
    }

    override fun applyState(field: FieldModel, changed: Boolean) {
        // The clicked position is saved before the field is changed, so the row that was edited is
        // the one refreshed.
        val currentPosition = clickedPositionValue
        (field.takeIf { it.isMandatory && it.hasAttentionLevel(DialogHelper.FieldFlag.Error) })?.removeAttentionLevel(
            DialogHelper.FieldFlag.Error)
        when (field.fieldType) {
            FieldType.Number -> {
                // Number input is reformatted with formatNumberWithRounding, and text that does
                // not parse becomes an empty string.
                field.stringValue =
                    field.stringValue.toDoubleOrNull()?.let { formatNumberWithRounding(it) }.orEmpty()
                field.isNumberPrePopulated = false
            }
            else -> {}
        }

        if (currentPosition != null) fastAdapter.notifyItemChanged(currentPosition)
    }

    companion object IntentFactory {
        /** The composition editor's intent factory and request code, as the pages reach them. */
        val launcher get() = this

        /**
         * Read from an integer resource when the companion is first used, with -1 if the resources
         * are not available.
         */
        val requestCode =
            App.instance.resources?.getInteger(R.integer.composition_limit)
                ?: -1
        fun createIntent(
            context: Context,
            baseField: FieldModel,
            compositions: ArrayList<PercentFieldGroup>,
        ): Intent {
            // The keys "BASE_FIELD" and "COMPOSITIONS" match the ones that baseField and initViews
            // read.
            val intent = Intent(context, WineLoadUpCompositionActivity::class.java)
            intent.putExtra("BASE_FIELD", baseField)
            intent.putParcelableArrayListExtra("COMPOSITIONS", compositions)
            return intent
        }

    }
}
