/*
 * Lets the user record a new volume reading for one product batch and upload it as a loss or gain
 * record. The launching intent supplies the batch, the list of loss reasons and a flag, and
 * loadProduct turns these into a fresh ProductLossRecord that every later step edits in place.
 * Values come back from NumericInputActivity and MultiTextInputActivity through onActivityResult.
 * When the QuameNex flag is set it converts between dip and volume, then recomputes the difference
 * from the old volume and refreshes the views. The toolbar action validates the record and sends
 * it with ApiClient.saveMeasurement, returning it to the caller on success.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.SpotlightActivity
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.QuameNexError
import com.ixrozo.norvano.QuameNexRepository
import com.ixrozo.norvano.R
import com.ixrozo.norvano.addMenuItemWithIcon
import com.ixrozo.norvano.appendUnit
import com.ixrozo.norvano.lerp
import com.ixrozo.norvano.resString
import com.ixrozo.norvano.setGoneWhenFlag
import com.ixrozo.norvano.setTextOrHide
import com.ixrozo.norvano.showFadingOverlay
import com.ixrozo.norvano.getTintedDrawable
import com.ixrozo.norvano.unitSymbol
import app.ui.binding.CoordinatorToolbarBinding
import app.data.ErrorDialogs
import app.form.InputField
import app.form.ProductLossRecord
import app.model2.ContainerType
import app.model2.ProductBatch
import app.model2.ProductFieldValue
import app.model2.SearchResults
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.math.abs
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.formatNumberWithRounding

class ProductNewVolumeActivity : SpotlightActivity() {

    /**
     * Lateinit: set by loadProduct from the intent, then replaced by the saved copy on recreation.
     * It must be set before any view update reads it.
     */
    private lateinit var product: ProductBatch
    /**
     * A non-null value is shown in statusText and blocks confirmAndSubmit until a later conversion
     * or validation clears it.
     */
    private var errorMessage: String? = null
    private var warningMessage: String? = null
    private var inputMode = InputMode.Dip
    private val binding by lazy {
        CoordinatorToolbarBinding.inflate(layoutInflater)
    }
    /**
     * The choices offered by showLossReasonPicker, taken from the launching intent.
     */
    private lateinit var lossReasons: List<ProductFieldValue>

    /**
     * An id of -1 means no reason chosen. onCreate and recalculateTotals set this marker, and
     * confirmAndSubmit checks for it.
     */
    private var selectedReason = ProductFieldValue()
    /**
     * When true, the reading is taken as a dip and converted through QuameNexRepository. When
     * false, only the volume can be entered.
     */
    private var hasQuameNex = false

    /**
     * The record that input edits, that is uploaded, and that is returned to the caller. It is
     * lateinit and created in loadProduct.
     */
    private lateinit var productAdjustment: ProductLossRecord

    /**
     * Upper bound for the new volume: the batch capacity if known, otherwise the maximum that
     * QuameNexRepository reports for the batch endpoint. It is lazy, so it is computed once on
     * first read and later changes to product do not change it.
     */
    private val referenceValue: Double? by lazy {
        when {
            product.capacity != null -> product.capacity
            else -> {
                val endpoint = product.quameNexEndpoint
                if (endpoint != null && product.capacity == null)
                    QuameNexRepository.getMaxVolume(endpoint)
                else
                    null
            }
        }
    }

    private fun confirmAndSubmit() {
        // Exceptions accepted after an earlier MultiError are dropped, so each submit from the
        // menu starts clean. Only the retry inside submitAdjustment's callback sends them.
        productAdjustment.exceptions.clear()

        // Checks run in order: a pending conversion or validation error, then a missing new value,
        // then a missing reason.
        if (errorMessage != null) {

            DialogHelper.infoDialog(
                this,
                resString(2131951676),
                errorMessage!!
            ).show()
        } else if (productAdjustment.newMeasureValue == null) {
            // The prompt names the dip in QuameNex mode and the measure otherwise, matching the
            // field the user can open.
            val message = if (hasQuameNex)
                resString(R.string.msg_need_to_submit_new_dip)
            else
                resString(R.string.msg_need_to_submit_new_measure)

            DialogHelper.infoDialog(
                this,
                resString(R.string.confirm),
                message
            ).show()
        } else {
            // A reason is only required when there is a difference from the old volume; a zero
            // quantity submits without one.
            if (showSignToggle() && selectedReason.id == -1) {
                val msg = resString(R.string.msg_need_to_submit_reason_volume)
                DialogHelper.infoDialog(
                    this,
                    resString(R.string.msg_need_to_submit_reason_volume),
                    msg
                ).show()
                return
            }
            submitAdjustment()
        }
    }

    /**
     * Hidden while the quantity is zero. A positive quantity (the old volume less the new one)
     * shows the loss wording; a negative one shows the gains wording, always with the absolute value.
     */
    private fun updateLossGainViews() {
        val binding = binding
        binding.summaryPanel.setGoneWhenFlag(!showSignToggle())
        if (showSignToggle()) {
            // Zero never reaches this point because of the check above, so the else branch below
            // handles only gains.
            val value = productAdjustment.quantity
            // The title shows the unsigned amount with the unit held in comment. For example, a
            // quantity of -20.0 shows 20.
            binding.altitudeText.text = resString(
                R.string.title_additional_loss,
                formatNumberWithRounding(abs(value)),
                productAdjustment.comment,
            )
            binding.headingText.text = selectedReason.name
            if (value > 0) {
                binding.speedText.text =
                    resString(
                        R.string.volume_loss_or_gain,
                        resString(R.string.additional_loss)
                    )
                binding.routeText.text =
                    resString(
                        R.string.volume_loss_or_gain,
                        resString(R.string.additional_loss)
                    )
            } else {
                binding.speedText.text =
                    resString(
                        R.string.volume_loss_or_gain,
                        resString(R.string.additional_gains)
                    )
                binding.routeText.text =
                    resString(
                        R.string.volume_loss_or_gain,
                        resString(R.string.additional_gains)
                    )
            }

        }

    }

    private fun updateNoteLabel() {
        binding.noteText.apply {
            text = productAdjustment.notes
        }
    }



    /**
     * Show error message if text is not null
     */
    private fun setErrorMessage(text: String?) {
        errorMessage = text
        binding.statusText.setTextOrHide(text)
    }

    /**
     * Keeps the record's lossReasonId in step with the reason shown.
     */
    private fun setSelectedReason(value: ProductFieldValue) {
        selectedReason = value
        productAdjustment.lossReasonId = selectedReason.id
    }
    private fun setupActionBar() {

        setSupportActionBar(binding.toolbar)
        // Replaces the up arrow with a tinted close icon; the up action itself is handled in
        // onSupportNavigateUp.
        R.drawable.ic_close.getTintedDrawable(R.color.color_primary)
            .also {
                supportActionBar?.setHomeAsUpIndicator(it)
            }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = resString(R.string.title_loss_reading)

    }

    private fun showLossReasonPicker() {
        // Preselects the current reason by name. When none matches, for example after a reset to
        // an empty name, it falls back to the first entry.
        DialogHelper.showStringPicker(
            this,
            resString(R.string.title_loss_reasons),
            lossReasons.map { it.name }.toTypedArray(),
            selectedIndex = lossReasons.indexOfFirst { it.name == selectedReason.name }
                .takeIf { it != -1 } ?: 0,
            selectAction = {
                val product = lossReasons[it.first]
                setSelectedReason(product)
                updateLossGainViews()
            }
        ).show()
    }

    /**
     * Uploads the adjustment to the server
     */
    private fun submitAdjustment() {
        // Re-derives the dip text from the current volume right before upload, so the reference
        // sent matches the volume.
        if (hasQuameNex)
            computeVolume()
        // The callback holds only a weak reference, so a pending request does not keep a closed
        // activity alive. Results that arrive after it is finishing are ignored.
        val weakReference = WeakReference(this)

        val future = ApiClient.saveMeasurement(
            productAdjustment
        ) { _, err ->
            val activity = weakReference.get() ?: return@saveMeasurement
            if (activity.isFinishing) return@saveMeasurement
            if (err != null) {
                // A MultiError lets the user continue anyway. Continuing copies its exceptions
                // into the record and resubmits, and that direct call does not clear them.
                if (err is AppError.MultiError) {
                    val msg = err.errorMessage
                    DialogHelper.confirmDenySheet(
                        activity,
                        resString(R.string.open_issues),
                        resString(R.string.continue_message),
                        resString(R.string.cancel),
                        msg,
                        true,
                        {
                            activity.productAdjustment.exceptions.addAll(err.exceptions)
                            activity.submitAdjustment()
                        },
                        { print("cancel") }
                    ).show()
                } else
                    ErrorDialogs.showError(activity, err)
            } else {
                // On success the updated record goes back to the caller with a flag, under the
                // same RESULT_DUMMY code this activity accepts from its own input screens.
                val intent = Intent()
                intent.putExtra("adjustment", activity.productAdjustment)
                intent.putExtra("FETCH_PRODUCT", true)
                activity.setResult(RESULT_DUMMY, intent)
                activity.finish()
            }
        }

        showFadingOverlay(future)
    }


    private fun openDipInput() {
        inputMode = InputMode.Dip
        setInputMode(inputMode)
    }

    private fun openVolumeInput() {
        inputMode = InputMode.Volume
        setInputMode(inputMode)
    }

    private fun updateViews() {
        // Rebuilds both value fields from the record. It is called after every input result and
        // once from onCreate.
        val referenceEmpty = productAdjustment.reference.isNullOrEmpty()
        val binding = binding
        // The hint line starts hidden and is only shown again by the branches below.
        binding.pointsText.setGoneWhenFlag(true)
        binding.distanceText.text = productAdjustment.reference
        binding.distanceText.hint = getLocalizedString(R.string.dip_value)
        val volumeText = productAdjustment.newMeasureValue?.let { formatNumberWithRounding(it, 2) }
        val volumeEmpty = volumeText.isNullOrEmpty()
        binding.extraText.text =
            volumeText?.let { appendUnit(it, unitSymbol(productAdjustment.comment)) }
        binding.extraText.hint =
            if (hasQuameNex) resString(R.string.actual_liters) else resString(2131952639)
        if (hasQuameNex) {
            // prompt for the dip until both the dip and the volume are known
            val message = if (!volumeEmpty && !referenceEmpty) "" else resString(R.string.label_enter_dip)
            binding.pointsText.setTextOrHide(message)
        }
        val max = referenceValue
        val newValue = productAdjustment.newMeasureValue
        // A volume above referenceValue is coloured as a warning. Without QuameNex, a notice is
        // also shown, lowercased and then capitalised on its first letter, so "ABC DEF" would read
        // "Abc def".
        if (!volumeEmpty && max != null && newValue != null && newValue > max) {
            binding.extraText.setTextColor(ContextCompat.getColor(this, 2131034977))
            if (!hasQuameNex) {
                binding.pointsText.setTextOrHide(
                    resString(2131952631)
                        .lowercase(Locale.getDefault())
                        .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
                )
            }
        } else {
            binding.extraText.setTextColor(ContextCompat.getColor(this, 2131035383))
        }
        updateLevelIndicator()
    }

    private fun updateLevelIndicator() {
        // Falls back to the original volume, parsed from its two-digit formatted text, when no new
        // value has been entered.
        val current = productAdjustment.newMeasureValue ?: formatProductValue().toDoubleOrNull()
        val max = referenceValue
        if (max != null && current != null) {
            // The fill fraction is clamped to 0..1. For example, 250 of a 1000 maximum gives 0.25,
            // and 1200 of 1000 gives 1.0.
            val level = (current / max).coerceIn(0.0, 1.0).toFloat()
            val binding = binding
            // Posted so the icon has been laid out and its height is known when animateLevel reads
            // it.
            binding.mapIcon.post {
                animateLevel(binding, level)
            }
        }
    }

    /**
     * Converts the entered volume to dip text. The caller decides whether QuameNex is active, and
     * without an endpoint nothing is changed.
     */
    private fun computeVolume() {
        val endpoint = product.quameNexEndpoint ?: return
        setErrorMessage(null)
        // The reference is cleared first, so on any failure it does not keep a dip from an earlier
        // volume.
        productAdjustment.reference = ""
        val volume = productAdjustment.newMeasureValue
        if (volume != null) {
            val log: String
            try {
                val dip = QuameNexRepository.formatVolume(endpoint, volume)
                productAdjustment.reference = dip
                return
            } catch (e: QuameNexError) {
                val max = referenceValue
                // A dip out of range for a volume above the maximum is not treated as an error.
                // The reference gets a fixed notice, so submission stays possible, while other
                // conversion errors block it through errorMessage.
                if (max != null && e is QuameNexError.DipOutOfRangeError && volume > max) {
                    warningMessage = resString(R.string.msg_dip_input_may_be_invalid)
                    productAdjustment.reference = resString(2131952631)
                } else {
                    setErrorMessage(e.description)
                }
                log = e.description
            } catch (e: Error) {
                log = "other error: $e"
            }
            print(log)
        }
    }

    /**
     * Sets quantity to the old volume minus the new one. For example, 500.0 to 480.0 gives 20.0 (a
     * loss), and to 520.0 gives -20.0 (a gain).
     */
    private fun recalculateTotals() {
        productAdjustment.quantity = 0.0
        // The original is compared as text rounded to two digits and parsed back; if that text
        // does not parse, quantity stays 0.
        val original = formatProductValue().toDoubleOrNull()
        val newValue = productAdjustment.newMeasureValue
        if (original != null && newValue != null && original != newValue) {
            productAdjustment.quantity = original - newValue
            updateLossGainViews()
            return
        }
        updateLossGainViews()
        // without a change there is no reason to keep
        selectedReason = ProductFieldValue()
        selectedReason.name = ""
        selectedReason.id = -1
    }

    /**
     * Reverse of computeVolume: turns the entered dip into a volume with
     * QuameNexRepository.parseTik.
     */
    private fun submitDataField() {
        val endpoint = product.quameNexEndpoint ?: return
        setErrorMessage(null)
        // The volume is cleared first, so an empty or failing dip leaves it null and
        // confirmAndSubmit asks for a new dip.
        productAdjustment.newMeasureValue = null
        val dip = productAdjustment.reference
        if (!dip.isNullOrEmpty()) {
            val log: String
            try {
                val volume = QuameNexRepository.parseTik(endpoint, dip)
                productAdjustment.newMeasureValue = volume
                return
            } catch (e: QuameNexError) {
                setErrorMessage(e.description)
                log = e.description
            } catch (e: Error) {
                log = "other error: $e"
            }
            print(log)
        }
    }

    private fun showSignToggle() = productAdjustment.quantity != 0.0

    /**
     * Opens NumericInputActivity for one field. The request code tells onActivityResult whether a
     * dip or a volume comes back.
     */
    private fun setInputMode(mode: InputMode) {
        val field = InputField("", enabled = true)

        when (mode) {
            InputMode.Volume -> {
                field.title = resString(R.string.actual_liters)
                field.hidden = false
                field.text = productAdjustment.newMeasureValue?.let {
                    formatNumberWithRounding(it, 2)
                }.orEmpty()
                // A new value that rounds to 0 opens as an empty field rather than showing 0.
                if (field.text == "0")
                    field.text = ""
                // The unit shown next to the field is the one loadProduct copied into comment.
                field.unit = productAdjustment.comment

            }

            else -> {
                field.title = resString(R.string.dip_value)
                field.text = productAdjustment.reference.orEmpty()
                // Only the dip field is marked required.
                field.required = true
            }
        }



        val intent = NumericInputActivity.createManualIntent(
            this, field
        )

        startActivityForResult(intent, if (mode == InputMode.Dip) REQUEST_DIP else REQUEST_VOLUME)
    }

    private fun formatProductValue() = formatNumberWithRounding(product.volume.value, 2)

    private fun editNote() {
        startActivityForResult(
            MultiTextInputActivity.createIntent(
                this,
                productAdjustment.notes.orEmpty(),
                resString(R.string.label_notes),
                resString(R.string.title_note)
            ), MultiTextInputActivity.REQUEST_CODE
        )
    }

    /**
     * Used only without QuameNex. An unparsable or negative volume sets the error message that
     * blocks submission; any other value clears it.
     */
    private fun validateDipInput() {
        val value = productAdjustment.newMeasureValue
        if (value == null || value < 0) {
            setErrorMessage(resString(R.string.dip_input_invalid))
        } else {
            setErrorMessage(null)
            val max = referenceValue
            if (max != null && value > max) {
                warningMessage =
                    resString(R.string.msg_dip_input_may_be_invalid)
            }
            warningMessage = null
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results carrying RESULT_DUMMY and data are applied. A cancelled input changes
        // nothing and skips the recalculation below.
        if (resultCode == RESULT_DUMMY && data != null) {
            when (requestCode) {
                REQUEST_DIP -> {
                    productAdjustment.reference = data.getStringExtra("numericInputValue")
                    submitDataField()
                }

                REQUEST_VOLUME -> {
                    productAdjustment.newMeasureValue =
                        data.getStringExtra("numericInputValue")!!.toDoubleOrNull()

                    if (hasQuameNex)
                        computeVolume()
                    else
                        validateDipInput()
                }

                MultiTextInputActivity.REQUEST_CODE -> {
                    productAdjustment.notes = data.getStringExtra("value")
                    updateNoteLabel()
                }
            }

            // Runs after every accepted result, notes included, so the difference and both fields
            // always reflect the current record.
            this.recalculateTotals()
            updateViews()
        }
    }

    enum class InputMode { Dip, Volume }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupActionBar()
        selectedReason.name = ""
        selectedReason.id = -1

        // The product and record come only from these extras. The keys must match those written in
        // createIntent.
        if (intent.extras != null) {
            loadProduct(
                product = intent.getParcelableExtra<ProductBatch>("product")!!,
                lossReasons = intent.getParcelableArrayListExtra<ProductFieldValue>("lossReasons")!!,
                hasQuameNex = intent.getBooleanExtra("hasQuameNex", false)
            )
        }

        binding.statusText.setGoneWhenFlag(true)
        // Saved state is applied after loadProduct, so restored values replace the fresh ones.
        // hasQuameNex and lossReasons are read from the intent again on recreation.
        savedInstanceState?.run {
            getParcelable<ProductBatch>("product")?.let { product = it }
            getParcelable<ProductFieldValue>("selectedReason")?.let { setSelectedReason(it) }
            setErrorMessage(getString("errorMessage"))
            getParcelable<ProductLossRecord>("productAdjustment")?.let { productAdjustment = it }

        }

        binding.pointsText.text =
            if (hasQuameNex) resString(R.string.label_enter_dip) else ""
        // Each frame opens the matching input screen, and the heading and note texts open the
        // reason picker and the note editor.
        binding.leftFrame.setOnClickListener { openDipInput() }
        binding.rightFrame.setOnClickListener { openVolumeInput() }
        binding.headingText.setOnClickListener { showLossReasonPicker() }
        binding.noteText.setOnClickListener { editNote() }


        // Barrels and all other container types get different outline and fill icons.
        val resId = if (product.vesselCategory == ContainerType.Barrel)
            R.drawable.ic_closed_barrel
        else
            R.drawable.ic_closed_tank
        binding.closeIcon.setImageResource(resId)
        val res =
            if (product.vesselCategory == ContainerType.Barrel)
                R.drawable.ic_barrel
            else
                R.drawable.ic_tank
        // The drawable is mutated before tinting, so the batch colour does not spread to other
        // users of the same resource.
        val headerIcon = DrawableCompat.wrap(
            AppCompatResources.getDrawable(App.context, res)?.mutate()!!
        )
        DrawableCompat.setTint(
            headerIcon, product.color
        )
        binding.mapIcon.setImageDrawable(headerIcon)
        val binding = binding
        // Centred once after layout; the animated level from updateViews is posted in the same way
        // and moves it afterwards.
        binding.mapIcon.post {

            centerPointer(binding)
        }
        updateViews() // loadProduct(...) not calls
        updateLossGainViews() // loadProduct(...) not calls
        updateNoteLabel() // loadProduct(...) not calls
        // Shows the original volume with its unit for comparison with the new reading.
        binding.durationText.text =
            appendUnit(
                formatProductValue(),
                unitSymbol(productAdjustment.comment)
            )
        binding.headingText.setCompoundDrawablesWithIntrinsicBounds(
            null, null, R.drawable.ic_chevron.getTintedDrawable(R.color.colorPrimary), null
        )
        // Without QuameNex the dip entry and its separator are hidden, leaving only volume input.
        if (!hasQuameNex) {
            binding.leftFrame.setGoneWhenFlag(true)
            binding.middleIcon.setGoneWhenFlag(true)
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Cleared first, so the single submit action is never added twice when the menu is
        // rebuilt.
        menu.clear()
        menu.addMenuItemWithIcon(2131297267, 2131952878, 2131165755)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == 2131297267) {
            confirmAndSubmit()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("product", product)
        outState.putParcelable("selectedReason", selectedReason)
        // Saved only when present. On restore, the absent key reads as null and hides the status
        // text.
        errorMessage?.let { outState.putString("errorMessage", it) }
        outState.putParcelable("productAdjustment", productAdjustment)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Moves the level indicator to the given fill fraction
     */
    private fun animateLevel(binding: CoordinatorToolbarBinding, level: Float) {
        val height = binding.mapIcon.height.toFloat()
        val resources = App.context?.resources
        // Two display-independent pixels of margin, converted with the screen density. It falls
        // back to 2 raw pixels when no resources are available.
        var inset = 2.0f
        if (resources != null) {
            inset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, resources.displayMetrics)
        }
        // a full level moves the indicator to the top, an empty one to the bottom
        val y = lerp(height - inset, 0.0f, level)
        binding.mapIcon.animate().translationY(y).setStartDelay(250).setDuration(1000).start()
    }

    /**
     * Moves the level indicator to half its height
     */
    private fun centerPointer(binding: CoordinatorToolbarBinding) {
        binding.mapIcon.translationY = binding.mapIcon.height.toFloat() / 2
    }

    companion object {
        /**
         * Result code this activity both returns to its caller and requires from the input screens
         * it opens.
         */
        private const val RESULT_DUMMY = 100

        private const val REQUEST_DIP = 1100

        private const val REQUEST_VOLUME = 1101

        /**
         * Read from an integer resource when the class loads; it is -1 when resources are
         * unavailable.
         */
        val requestCode: Int = App.context.resources?.getInteger(2131361807) ?: -1

        fun createIntent(
            context: Context,
            product: ProductBatch,
            lossReasons: SearchResults,
            hasQuameNex: Boolean
        ): Intent {
            return Intent(context, ProductNewVolumeActivity::class.java).apply {
                putExtra("product", product)
                // The reasons are copied into an ArrayList because parcelable list extras require
                // one.
                putParcelableArrayListExtra(
                    "lossReasons", ArrayList(lossReasons.items)
                )
                putExtra("hasQuameNex", hasQuameNex)
            }
        }
    }

    private fun loadProduct(
        product: ProductBatch,
        lossReasons: List<ProductFieldValue>,
        hasQuameNex: Boolean
    ): Unit {
        // A new record for this batch id. Saved state may replace it afterwards in onCreate.
        productAdjustment = ProductLossRecord(product.id)
        this.product = product
        this.hasQuameNex = hasQuameNex
        // The batch's volume unit is kept in the record's comment, and that value supplies the
        // unit shown in every label and input field.
        productAdjustment.comment = product.volume.unit
        this.lossReasons = lossReasons
    }
}
