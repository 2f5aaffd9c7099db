/*
 * Full-screen numeric keypad that collects one value for one of three callers: a manual
 * InputField, a FieldModel data field, or a ProductMetric. It returns the value with result code
 * 100. Callers build the launch Intent with the companion factories, and onCreate reads the "mode"
 * extra to pick the setup that fills value, overlayText, the titles and the button layout. Every
 * edit ends in refreshDisplay, which pushes value through resultText and mirrors it into
 * inputField. enterEditMode and stopEditing switch between keypad entry and soft-keyboard entry,
 * and submit sends control to the validator for the current mode, which sets the result and
 * finishes.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.content.res.AppCompatResources
import com.ixrozo.norvano.App
import com.ixrozo.norvano.DecimalInputFilter
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RangeTextWatcher
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.getTintedDrawable
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.SpotlightActivity
import com.ixrozo.norvano.formatNumberWithRounding
import com.ixrozo.norvano.withLeadingSpace
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.tintDrawable
import com.ixrozo.norvano.getTintedDrawable
import app.ui.binding.KeypadBinding
import app.ui.constrainBackDateView
import app.ui.setTextViewColorRes
import app.form.InputField
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.ProductMetric
import app.model2.ProductMetricDataType
import app.forms.DateTimeField
import java.lang.ref.WeakReference
import java.util.Locale
import com.ixrozo.norvano.ResourceUtils

class NumericInputActivity : SpotlightActivity(), RangeTextWatcher.Callback {

    /**
     * Draft text from METRIC_DRAFT_VALUE. It becomes overlayText when the value is pre-populated,
     * otherwise it seeds value if it is non-empty.
     */
    private var metricDraftValue: String? = null
    private var metric: ProductMetric? = null
    private var dataField: FieldModel? = null
    private var manualInput: InputField? = null
    private var vessel: String? = null
    /**
     * When true, the setups put the starting text in overlayText, so the first key press replaces
     * it instead of appending to it.
     */
    private var isValuePrePopulated: Boolean = false
    /**
     * Set to the fixed keys "Full" or "Empty" only when a value button is tapped on a decimal
     * field; otherwise it stays null and submitDataField returns null for it.
     */
    private var auxButtonValue: String? = null
    /**
     * Set by any keypad or value button press; confirmExit asks before discarding only when this
     * is true.
     */
    private var isEdited = false
    private var shouldShowBackDate = false
    private var defaultBackDate = 0L

    // Binding
    private lateinit var binding: KeypadBinding

    /**
     * Lazy, so the first read happens in setupActionBar after setSupportActionBar; a read before
     * that would cache the earlier action bar for the whole lifetime.
     */
    private val appBar by lazy { supportActionBar }

    /**
     * Created on first use with a fixed id. It is placed in the layout only when
     * shouldShowBackDate is set, and submitMetric reads it only under that same flag.
     */
    private val backDateView: DateTimeField by lazy {
        DateTimeField(this).apply {
            id = R.id.backDateView
        }
    }
    /**
     * Kept only in metric mode with a data type, so enterEditMode's setActive and setFromUser have
     * no effect in the other modes.
     */
    private var textWatcher: RangeTextWatcher? = null


    /**
     * Prefilled text shown in the prefilled colour. While it is non-empty, refreshDisplay shows it
     * instead of value, deleteLastChar does nothing, and the first key press clears it.
     */
    private var overlayText: String = ""
    /**
     * Returned as-is by isEmptyAllowed in metric mode; it comes from IS_METRICS_MANDATORY and
     * defaults to true.
     */
    private var isMetricsMandatory = true

    private var mode: InputMode = InputMode.Manual
    private var metricMode: MetricMode = MetricMode.Add
    private var unitSuffix: String = ""
    /**
     * The text being composed. refreshDisplay reads it back from resultText, so resultText's input
     * filters always have the last word on its content.
     */
    private var value: String = ""
    private var headerText = ""

    /**
     * Selects the setup method, the submit path and the answers of isEmptyAllowed and
     * isSignAllowed; it is passed as the Serializable "mode" extra.
     */
    enum class InputMode {
        Metric,
        DataField,
        Manual,
    }

    /**
     * Chooses between the add and the edit title in setupMetricView; onCreate falls back to Add
     * when the extra is absent.
     */
    enum class MetricMode {
        Add,
        Edit
    }

    companion object {
        /**
         * Read once, when the companion is first initialised, from the application context; -1 if
         * resources are null.
         */
        private val landscapeColumns: Int =
            App.appContext.resources?.getInteger(R.integer.columns_landscape) ?: -1
        private val portraitColumns: Int =
            App.appContext.resources?.getInteger(R.integer.columns_portrait) ?: -1

        /**
         * JvmName fixes the method name seen from Java, next to the private property of the same
         * meaning.
         */
        @JvmName("getLandscapeColumns")
        fun getLandscapeColumns() = landscapeColumns

        @JvmName("getPortraitColumns")
        fun getPortraitColumns() = portraitColumns

        /**
         * The extra keys written here must match the ones onCreate reads for InputMode.Manual.
         */
        fun createManualIntent(context: Context, manualInput: InputField, isValuePrePopulated: Boolean = false): Intent {
            return Intent(context, NumericInputActivity::class.java).apply {
                putExtra("manualInput", manualInput)
                putExtra("mode", InputMode.Manual)
                putExtra("IS_VALUE_PRE_POPULATED", isValuePrePopulated)
            }
        }

        /** Pages that describe their entry with an InputField get the manual entry. */
        fun createDataFieldIntent(context: Context, field: InputField): Intent = createManualIntent(context, field)

        /**
         * The FieldModel goes under "field", which onCreate reads only when the mode is DataField.
         */
        fun createDataFieldIntent(context: Context, field: FieldModel, isValuePrePopulated: Boolean = false): Intent {
            return Intent(context, NumericInputActivity::class.java).apply {
                putExtra("field", field)
                putExtra("mode", InputMode.DataField)
                putExtra("IS_VALUE_PRE_POPULATED", isValuePrePopulated)
            }
        }

        /** Editing a recorded result: the metric opens with its current value as the draft. */
        fun createDataFieldIntent(
            context: Context, metric: ProductMetric, vessel: String?, mode: InputMode,
            metricMode: MetricMode, currentLabel: String
        ): Intent = createMetricIntent(context, metric, vessel, mode, metricType = metricMode, metricDraftValue = currentLabel)

        /** A metric entry for a form field: a constrained field's metric must be given; the field's value is the draft. */
        fun createMetricIntent(context: Context, metric: ProductMetric, vessel: String?, mode: InputMode,
                               isConstrained: Boolean, value: String?) =
            createMetricIntent(context, metric, vessel, mode, isMetricMandatory = isConstrained, metricDraftValue = value)

        /**
         * Every metric overload ends here. onCreate reads these extras only when mode is
         * InputMode.Metric, so a caller passing another mode gets that mode's setup instead. A
         * null metricType stores a null METRIC_MODE, which onCreate turns into MetricMode.Add.
         */
        fun createMetricIntent(
            context: Context,
            metric: ProductMetric,
            vessel: String?,
            mode: InputMode,
            shouldShowBackDate: Boolean = false,
            defaultBackDate: Long = 0L,
            isValuePrePopulated: Boolean = false,
            metricType: MetricMode? = null,
            isMetricMandatory: Boolean = true,
            metricDraftValue: String? = null,
        ): Intent {
            return Intent(context, NumericInputActivity::class.java).apply {
                putExtra("metric", metric)
                putExtra("vessel", vessel)
                putExtra("mode", mode)
                putExtra("SHOULD_BACK_DATE_VIEW_SHOWN", shouldShowBackDate)
                putExtra("DEFAULT_BACK_DATE", defaultBackDate)
                putExtra("IS_VALUE_PRE_POPULATED", isValuePrePopulated)
                putExtra("METRIC_MODE", metricType)
                putExtra("IS_METRICS_MANDATORY", isMetricMandatory)
                putExtra("METRIC_DRAFT_VALUE", metricDraftValue)
            }
        }
    }

    // ====================================================================
    // Lifecycle & UI Setup
    // ====================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        // The binding must be inflated before setupActionBar and every listener below, since they
        // all go through it.
        super.onCreate(savedInstanceState)
        binding =
            KeypadBinding.inflate(layoutInflater).also {
                setContentView(it.root)
            }

        setupActionBar()

        // clearButton runs submit, which validates per mode and may finish the activity.
        binding.clearButton.setOnClickListener { submit() }
        binding.keyButton13.setOnClickListener { onValueButtonClicked(it) }
        binding.keyButton14.setOnClickListener { onValueButtonClicked(it) }

        // Starts with an empty field; the mode setup and the closing refreshDisplay fill it from
        // value.
        binding.inputField.setText("")

        // Each of these buttons appends its own label through onKeyPressed.
        getKeypadButtons().forEach { btn ->
            btn.setOnClickListener { onKeyPressed(it) }
        }

        // enterButton removes the last character of value.
        binding.enterButton.setOnClickListener { deleteLastChar() }

        // A missing extra, or one that is not an InputMode, falls back to Manual.
        mode = intent.extras?.get("mode") as? InputMode ?: InputMode.Manual
        // Read before the setups below, because they consult it when choosing between overlayText
        // and value.
        isValuePrePopulated = intent.getBooleanExtra("IS_VALUE_PRE_POPULATED", false)

        when (mode) {
            InputMode.Metric -> {
                metric = intent.getParcelableExtra("metric")
                vessel = intent.getStringExtra("vessel")
                isMetricsMandatory = intent.getBooleanExtra("IS_METRICS_MANDATORY", true)
                metricDraftValue = intent.getStringExtra("METRIC_DRAFT_VALUE")
                metricMode = intent.getSerializableExtra("METRIC_MODE") as? MetricMode ?: MetricMode.Add
                shouldShowBackDate = intent.getBooleanExtra("SHOULD_BACK_DATE_VIEW_SHOWN", false)
                defaultBackDate = intent.getLongExtra("DEFAULT_BACK_DATE", 0L)
                setupMetricView(metricMode)

                // The back-date view is laid out only when the caller asked for it; otherwise it
                // is never attached.
                if (shouldShowBackDate) {
                    constrainBackDateView(
                        defaultBackDate,
                        backDateView,
                        binding.footerCell4,
                        binding.footerCell2,
                        18,
                        20,
                    )
                }
            }

            InputMode.Manual -> {
                manualInput = intent.getParcelableExtra("manualInput")
                setupManual()
            }

            InputMode.DataField -> {
                dataField = intent.getParcelableExtra("field")
                setupDataField()
            }
        }

        // Runs after the mode setup because isSignAllowed depends on the metric, manualInput or
        // dataField that setup loaded.
        if (isSignAllowed()) {
            showSignToggle()
        }

        binding.resultText.autoResize = false
        binding.inputField.imeOptions = EditorInfo.IME_ACTION_DONE
        // The keyboard's Done action leaves editing; returning true consumes the action.
        binding.inputField.setOnEditorActionListener { _, _, _ ->
            stopEditing()
            true
        }

        // backspaceButton switches to soft-keyboard editing of inputField.
        binding.backspaceButton.setOnClickListener { enterEditMode() }

        binding.inputField.apply {
            // inputField starts disabled, which keeps dispatchTouchEvent's tap-outside logic
            // dormant until enterEditMode enables it.
            isEnabled = false
        }

        binding.backspaceButton.apply {
            clearColorFilter()
            setImageDrawable(
                AppCompatResources.getDrawable(this@NumericInputActivity, R.drawable.ic_keyboard_cell)
                    ?.tintDrawable()
            )
        }
        // Final refresh so the display and clearButton reflect the value set by whichever setup
        // ran.
        refreshDisplay()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Returning false leaves navigation to confirmExit, which finishes the activity or shows a
        // sheet first.
        confirmExit()
        return false
    }

    override fun onResume() {
        super.onResume()

        // Slides the keypad in from the bottom while the previous screen stays still.
        overridePendingTransition(
            R.anim.slide_in_bottom,
            R.anim.no_change
        )
    }

    override fun onPause() {
        super.onPause()

        // Pairs with onResume so leaving slides the keypad out to the bottom.
        overridePendingTransition(
            R.anim.hold,
            R.anim.slide_out_bottom
        )
    }

    fun setupActionBar() {
        // Attach the toolbar from the layout
        setSupportActionBar(binding.toolbar)

        // Load and tint the back arrow
        val backIcon = R.drawable.ic_arrow_back.getTintedDrawable(R.color.colorWhiteInv)

        // Configure the ActionBar
        appBar?.apply {
            setHomeAsUpIndicator(backIcon)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    // ====================================================================
    // Setup Logic
    // ====================================================================
    private fun setupManual() {
        // Does nothing without the InputField extra, leaving the default empty keypad.
        val input = manualInput ?: return

        setTitleText(input.text)
        appBar?.title = input.title

        val shouldSetButtonOrDot = isDecimalAllowed()

        // Decimal inputs turn the two value buttons into full and empty choices. Otherwise the
        // buttons are hidden, or only keyButton13 shows the field's custom text.
        if (shouldSetButtonOrDot) {
            binding.keyButton13.text = ResourceUtils.getString(R.string.full)
            binding.keyButton14.text = getLocalizedString(R.string.empty)
        } else if (input.customButtonText.isEmpty()) {
            binding.keyButton13.visibility = View.GONE
            binding.keyButton14.visibility = View.GONE
        } else {
            binding.keyButton13.text = input.customButtonText
            binding.keyButton14.setGoneWhen(true)
        }

        binding.footerCell1.visibility = View.GONE
        if (isValuePrePopulated) overlayText = input.text
        value = input.text
        setButtonEnabled(binding.keyButton3, input.enabled)

        // A stored text equal to the lower-case full word is not kept as the value, so keypad
        // entry starts empty.
        if (isDecimalAllowed() &&
            input.text.lowercase(Locale.getDefault()) == ResourceUtils.getString(R.string.full_lower)
        ) {
            value = ""
        }

        // An unlocked input cannot use keyButton2; showSignToggle may still relabel it afterwards,
        // but it stays disabled.
        if (!input.locked) {
            setButtonEnabled(binding.keyButton2, false)
        }

        if (input.editable) {

            // The watcher gets the field's bounds and flags and is attached to inputField through
            // a weak reference; it is not stored in textWatcher.
            val watcher = RangeTextWatcher(
                R.color.colorTextPrimary,
                R.color.colorError,
                input.defaultValue,
                input.minValue,
                input.multiline,
                input.numeric,
            )
            watcher.setInputRef(WeakReference(binding.inputField))

            // The decimal filter is added only for numeric inputs whose visible flag is false;
            // isDecimalAllowed is false for those.
            if (!input.visible && input.numeric) {
                val filter = DecimalInputFilter()
                binding.resultText.filters = arrayOf(filter)
                binding.inputField.filters = arrayOf(filter)
            }
            binding.inputField.addTextChangedListener(watcher)
            // resultText gets its own watcher instance with the same arguments, so both displays
            // are checked independently.
            binding.resultText.addTextChangedListener(RangeTextWatcher(
                R.color.colorTextPrimary,
                R.color.colorError,
                input.defaultValue,
                input.minValue,
                input.multiline,
                input.numeric
            ))
        }

        refreshDisplay()
    }

    private fun setupDataField() {
        val field = dataField ?: return
        // Integer pickers lose keyButton2 and keyButton3 whatever their sign setting.
        if (field.fieldType == FieldType.IntegerPicker) {
            setButtonEnabled(binding.keyButton2, false)
            setButtonEnabled(binding.keyButton3, false)
        }

        if (!field.canBeNegative) {
            setButtonEnabled(binding.keyButton2, false)
        }

        setTitleText(field.unit)
        appBar?.title = field.fieldName + unitSuffix.withLeadingSpace()
        binding.footerCell1.visibility = View.GONE
        // The field's current text either shows as a prefilled overlay or just seeds value,
        // depending on isValuePrePopulated.
        if (isValuePrePopulated) overlayText = field.stringValue
        value = field.stringValue
        // Only Dip fields reach the first branch here, because manualInput is null in this mode.
        if (isDecimalAllowed()) {
            binding.keyButton13.text = ResourceUtils.getString(R.string.full)
            binding.keyButton14.text = getLocalizedString(R.string.empty)
        } else {
            binding.keyButton13.visibility = View.GONE
            binding.keyButton14.visibility = View.GONE
        }
        refreshDisplay()
    }

    private fun setupMetricView(metricMode: MetricMode) {
        // Without a metric, nothing is configured and textWatcher stays null.
        val m = metric ?: return
        val dt = m.dataType
        // A metric without a data type only shows footerCell1; no filters or watchers are
        // installed.
        if (dt != null) {
            setTitleText(m.unit)
            val draft = metricDraftValue ?: ""
            if (isValuePrePopulated) {
                overlayText = draft
            } else {
                if (draft.isNotEmpty()) {
                    value = draft
                }
            }
            // Add titles name the metric and the vessel, using the lower-cased unknown-vessel text
            // when vessel is null. Edit titles name only the metric.
            appBar?.run {
                title = when (metricMode) {
                    MetricMode.Add -> {
                        val theId = m.name
                        val vName = vessel
                            ?: ResourceUtils.getString(R.string.vesselTypeUnknown).lowercase(Locale.getDefault())
                        val format = R.string.addMeasurementFor
                        ResourceUtils.getString(format, theId, vName)
                    }

                    MetricMode.Edit -> {
                        ResourceUtils.getString(R.string.editMeasurementFor, m.name)
                    }
                }
            }
            binding.keyButton13.visibility = View.GONE
            binding.keyButton14.visibility = View.GONE

            val filters = mutableListOf<InputFilter>()
            // Every data type is capped at 16 characters; number types also get the decimal
            // filter.
            filters += InputFilter.LengthFilter(16)

            when (m.dataType) {
                is ProductMetricDataType.BooleanType -> {
                }

                is ProductMetricDataType.NumberType -> {
                    binding.footerCell1.visibility = View.GONE
                    filters += DecimalInputFilter()
                }

                is ProductMetricDataType.TextType -> {
                    binding.footerCell1.visibility = View.VISIBLE
                }
            }
            // The same array goes on both views, so typed and keypad text obey the same limits.
            // Because refreshDisplay reads value back from resultText, a 17-digit value is cut to
            // its first 16 digits.
            val filterArray = filters.toTypedArray()
            binding.resultText.filters = filterArray
            binding.inputField.filters = filterArray

            val min = m.dataType.minValue
            val max = m.dataType.maxValue

            // This is the only watcher given this activity as its callback, so onInputCleared
            // fires from inputField in metric mode only.
            val watcher = RangeTextWatcher(
                R.color.colorTextPrimary,
                R.color.colorError,
                min,
                max,
                false,
                false,
                this,
            )
            textWatcher = watcher
            binding.resultText.addTextChangedListener(RangeTextWatcher(
                R.color.colorTextPrimary,
                R.color.colorError,
                m.dataType.minValue,
                m.dataType.maxValue,
                false,
                false,
            ))
        } else {
            binding.footerCell1.visibility = View.VISIBLE
        }
        // Attached after the branch so the stored watcher, when there is one, listens on
        // inputField through a weak reference.
        textWatcher?.let { watcher ->
            watcher.setInputRef(WeakReference(binding.inputField))
            binding.inputField.addTextChangedListener(watcher)
        }
    }

    // ====================================================================
    // Input Handling
    // ====================================================================

    private fun submit() {
        // Metric mode falls through to submitMetric.
        when (mode) {
            InputMode.Manual -> submitManual()
            InputMode.DataField -> submitDataField()
            else -> submitMetric()
        }
    }

    private fun onValueButtonClicked(view: View) {
        // A value button always replaces the overlay and the current value with its own
        // upper-cased label.
        if (overlayText.isNotEmpty()) overlayText = ""
        val b = view as? Button ?: return
        b.text?.toString()?.uppercase(Locale.getDefault())?.let {
            isEdited = true
            value = it
            refreshDisplay()
        }
        // The stored key is the fixed English word, independent of the localised label that went
        // into value.
        if (isDecimalAllowed()) {
            auxButtonValue = when (view) {
                binding.keyButton13 -> "Full"
                binding.keyButton14 -> "Empty"
                else -> null
            }
        }
        // A tap on a value button fills the value and submits in the same step.
        submit()
    }

    /**
     * Keys edit value as a string; every branch ends in replaceRange, which refreshes the display.
     */
    private fun onKeyPressed(view: View) {
        val b = view as? Button ?: return
        val key = b.text
        isEdited = true
        // The first key after a prefilled overlay starts from an empty value in the normal input
        // colour.
        if (overlayText.isNotEmpty()) {
            overlayText = ""
            binding.resultText.text = ""
            value = ""
            binding.resultText.setTextViewColorRes(R.color.colorInputText)
        }

        // A full or empty word left in value is dropped, so a digit key starts a fresh number
        // instead of appending to the word.
        if (isDecimalAllowed()) {
            if (value.lowercase(Locale.getDefault()) == ResourceUtils.getString(R.string.full)) {
                value = ""
            } else if (value.lowercase(Locale.getDefault()) == ResourceUtils.getString(R.string.empty)) {
                value = ""
            }
        }

        if (isSignAllowed()) {
            when (key) {
                "-", "-/+" -> {
                    // Toggles a leading minus; for example "-12" becomes "12" and "12" becomes
                    // "-12".
                    if (value.startsWith("-")) {
                        replaceRange("", 0..1)
                    } else {
                        replaceRange("-", 0..0)
                    }
                    return
                }

                "." -> {
                    // A dot never starts a value bare: "" becomes "0." and "-" becomes "-0.", and
                    // a second dot is ignored. Without sign support, the dot is appended like any
                    // other key.
                    if (value.isEmpty()) {
                        replaceRange("0$key", 0..0)
                        return
                    } else if (value.length == 1 && value.startsWith("-")) {
                        replaceRange("0$key", 1..1)
                        return
                    } else if (value.contains(".")) {
                        return
                    }
                }
            }
        }
        // Appends at the end; for example "12" plus key "3" gives replaceRange("3", 2..2), so
        // value becomes "123".
        val start = value.length
        replaceRange(
            b.text,
            start..start,
        )
    }

    private fun deleteLastChar() {
        // Prefilled overlay text cannot be edited character by character; a key press must clear
        // it first.
        if (overlayText.isNotEmpty()) return
        // On decimal fields the full or empty word is deleted in one step; otherwise one character
        // goes, and an empty value stays empty.
        value =
            if (isDecimalAllowed()) {
                val lower = value.lowercase(Locale.getDefault())
                if (lower != ResourceUtils.getString(R.string.full) &&
                    lower != ResourceUtils.getString(R.string.empty)
                ) {
                    value.dropLast(1)
                } else {
                    ""
                }
            } else {
                value.dropLast(1)
            }
        refreshDisplay()
    }

    /**
     * The keys that append their label; the same list is enabled and disabled as a block around
     * soft-keyboard editing.
     */
    private fun getKeypadButtons(): List<Button> =
        mutableListOf(
            binding.keyButton4, binding.keyButton5, binding.keyButton6,
            binding.keyButton7, binding.keyButton8, binding.keyButton9,
            binding.keyButton10, binding.keyButton11, binding.keyButton12,
            binding.keyButton2, binding.keyButton1, binding.keyButton3
        )

    private fun setTitleText(text: String) {
        // Stores the hint in headerText and shows it in hintText.
        headerText = text
        binding.hintText.text = text
    }

    private fun showSignToggle() {
        // Only the label changes; onKeyPressed treats "-" and "-/+" alike.
        binding.keyButton2.text = "-/+"
    }

    // ====================================================================
    // Logic Helpers
    // ====================================================================

    private fun enterEditMode() {
        // Switches to keyboard editing: resultText is hidden, footerCell3 fades to 0.4 and the
        // keypad is disabled, so only inputField takes input.
        textWatcher?.setActive(true)
        binding.resultText.visibility = View.GONE
        binding.inputField.visibility = View.VISIBLE
        binding.footerCell3
            .animate()
            .alpha(0.4f)
            .setDuration(250)
            .start()
        getKeypadButtons().forEach { it.isEnabled = false }
        binding.inputField.apply {
            isEnabled = true
            requestFocus()
            isFocusableInTouchMode = true
            val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
            // SHOW_FORCED brings up the soft keyboard even without a touch in the field.
            imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }
        // With a prefilled overlay, the watcher is told the next change comes from the user, and
        // the field shows the prefilled colour.
        if (overlayText.isNotEmpty()) {
            textWatcher?.setFromUser(true)
            binding.inputField.setTextViewColorRes(R.color.colorPrefilledText)
        }
    }

    private fun confirmExit() {
        // Only edited sessions get the discard-or-continue sheet; choosing to continue just closes
        // the sheet.
        if (isEdited) {
            DialogHelper.confirmDenySheet(
                this,
                title = getLocalizedString(R.string.unsavedChangesTitle),
                confirm = getLocalizedString(R.string.discard),
                deny = getLocalizedString(R.string.continueUpdating),
                prompt = getLocalizedString(R.string.unsavedChangesMsg),
                confirmAction = {
                    stopEditing()
                    finish()
                },
                denyAction = {}
            ).show()
        } else {
            // The keyboard is hidden before finishing in both paths.
            stopEditing()
            finish()
        }
    }

    override fun onBackPressed() {
        // Back behaves like the up arrow, going through the same unsaved-changes check.
        confirmExit()
    }

    private fun stopEditing() {
        // Hides the keyboard using the window's decor view token whenever the window exists.
        window?.let {
            val imm =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(
                window.decorView.windowToken,
                0
            )
        }

        // Reverses enterEditMode: inputField is hidden and disabled, resultText is shown,
        // footerCell3 returns to full opacity and the keypad works again.
        binding.inputField.isEnabled = false
        binding.inputField.visibility = View.GONE
        binding.resultText.visibility = View.VISIBLE
        binding.footerCell3
            .animate()
            .alpha(1f)
            .setDuration(250)
            .start()
        getKeypadButtons().forEach { it.isEnabled = true }
        // The typed text becomes value, and refreshDisplay then passes it through resultText's
        // filters.
        val editValue = binding.inputField.text.toString()
        value = editValue
        refreshDisplay()
    }

    private fun setButtonEnabled(button: Button, enabled: Boolean) {
        button.isEnabled = enabled
        // Disabled buttons are drawn at half opacity.
        button.alpha = if (enabled) 1.0f else 0.5f
    }

    override fun onInputCleared() {
        // Called by the metric watcher; dropping the overlay lets refreshDisplay show value again.
        overlayText = ""
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        currentFocus?.let {
            // Only active while inputField is enabled, which is between enterEditMode and
            // stopEditing.
            if (binding.inputField.isEnabled) {
                if ((ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE) &&
                    it is EditText && !it.javaClass.name.startsWith("android.webkit.")
                ) {
                    val scrcoords = IntArray(2)
                    it.getLocationOnScreen(scrcoords)
                    // Converts the raw screen position into the focused view's parent coordinates
                    // so it can be compared with left, right, top and bottom.
                    val xx = ev.rawX + it.left - scrcoords[0]
                    val yy = ev.rawY + it.top - scrcoords[1]
                    binding.enterButton.getLocationOnScreen(scrcoords)
                    val xx1 = ev.rawX + binding.enterButton.left - scrcoords[0]
                    val yy1 = ev.rawY + binding.enterButton.top - scrcoords[1]
                    // Each flag is true when the touch falls outside that view. Editing stops only
                    // when the touch is outside both the field and enterButton.
                    val inViewInBounds = (xx < it.left || xx > it.right || yy < it.top || yy > it.bottom)
                    val saveInBounds = (xx1 < binding.enterButton.left || xx1 > binding.enterButton.right || yy1 < binding.enterButton.top || yy1 > binding.enterButton.bottom)
                    if (inViewInBounds && saveInBounds) {
                        stopEditing()
                    }
                }
            }
        }
        // The event is always passed on, whether or not editing stopped.
        return super.dispatchTouchEvent(ev)
    }

    // The range is treated as start inclusive, end exclusive
    private fun replaceRange(
        sequence: CharSequence,
        range: IntRange,
    ) {
        // Kotlin's replaceRange removes the characters from first up to last and inserts the
        // sequence there; for example value "-5" with ("", 0..1) gives "5".
        value =
            value.replaceRange(
                range.first,
                range.last,
                sequence.toString(),
            )
        refreshDisplay()
    }

    private fun submitManual() {
        val input = manualInput ?: return
        // A decimal value that is not a number is accepted only as the upper-cased full or empty
        // word, or as empty text; anything else shows an error and stays on screen.
        if (isDecimalAllowed() && value.toDoubleOrNull() == null) {
            if (value != ResourceUtils.getString(R.string.full).uppercase(Locale.getDefault()) &&
                value != ResourceUtils.getString(R.string.empty).uppercase(Locale.getDefault()) &&
                value != ""
            ) {
                DialogHelper.infoDialog(
                    this,
                    ResourceUtils.getString(R.string.error),
                    ResourceUtils.getString(R.string.invalidInputMsg)
                ).show()
                return
            }
        }

        if (mode == InputMode.Manual) {
            val suffix = input.unit.withLeadingSpace()
            var isSuccess = true
            var message = ""
            // Bounds are checked only when the value is non-empty or isEmptyAllowed is true, and
            // never when the value equals the custom button text, ignoring case.
            if (value.isNotEmpty() || isEmptyAllowed()) {
                if (input.customButtonText.isEmpty() ||
                    value.compareTo(input.customButtonText, ignoreCase = true) != 0
                ) {
                    if (input.defaultValue != null || input.minValue != null) {
                        val valueAsDouble = value.toDoubleOrNull()
                        val defaultValue = input.defaultValue
                        val minValue = input.minValue

                        if (valueAsDouble != null) {

                            // The && binds tighter than ||. With defaultValue 5 and multiline
                            // false, "5" fails with the strictly-more-than message; with multiline
                            // true, "5" passes and "4" fails with the more-than-or-equal message.
                            if (defaultValue != null && valueAsDouble < defaultValue ||
                                valueAsDouble == defaultValue && !input.multiline
                            ) {
                                val resultText = formatNumberWithRounding(defaultValue)
                                message = if (input.multiline) {
                                    ResourceUtils.getString(
                                        R.string.moreThanOrEqualTo,
                                        resultText + suffix
                                    )
                                } else {
                                    ResourceUtils.getString(
                                        R.string.strictlyMoreThan,
                                        resultText + suffix
                                    )
                                }
                                isSuccess = false
                            } else if (minValue != null && valueAsDouble > minValue ||
                                valueAsDouble == minValue && !input.numeric
                            ) {
                                // The upper check mirrors the lower one: a value above minValue
                                // always fails, and a value equal to it fails unless the input is
                                // numeric.
                                val resultText = formatNumberWithRounding(minValue)
                                message = if (input.numeric) {
                                    ResourceUtils.getString(
                                        R.string.lessThanOrEqualTo,
                                        resultText + suffix
                                    )
                                } else {
                                    ResourceUtils.getString(
                                        R.string.strictlyLessThan,
                                        resultText + suffix
                                    )
                                }
                                isSuccess = false
                            }
                        } else {
                            // A non-number value that gets here fails: with both bounds set the
                            // message names the range, otherwise it is the generic invalid-input
                            // message.
                            if (defaultValue != null && minValue != null) {
                                val minString = formatNumberWithRounding(defaultValue)
                                val maxString = formatNumberWithRounding(minValue)
                                message = ResourceUtils.getString(
                                    R.string.numberNeedsToBeWithinRange,
                                    minString,
                                    maxString + suffix
                                )
                            } else {
                                message = ResourceUtils.getString(R.string.invalidInputMsg)
                            }
                            isSuccess = false
                        }
                    }
                }
            }
            if (!isSuccess) {
                DialogHelper.infoDialog(
                    this,
                    ResourceUtils.getString(R.string.error),
                    message,
                ).show()
                return
            }
        }

        // The value is added to the launching intent itself, which goes back as the result.
        intent.putExtra("numericInputValue", value)
        setResult(100, intent)
        finish()
    }

    private fun submitDataField() {
        // Applies the same decimal check as submitManual but has no bound checks.
        val field = dataField ?: return
        if (isDecimalAllowed() && value.toDoubleOrNull() == null) {
            if (value != ResourceUtils.getString(R.string.full).uppercase(Locale.getDefault()) &&
                value != ResourceUtils.getString(R.string.empty).uppercase(Locale.getDefault()) &&
                value != ""
            ) {
                DialogHelper.infoDialog(
                    this,
                    ResourceUtils.getString(R.string.error),
                    ResourceUtils.getString(R.string.invalidInputMsg)
                ).show()
                return
            }
        }
        // The FieldModel goes back with the result together with the value and the value-button
        // key, which may be null.
        intent.putExtra("field", field)
        intent.putExtra("numericInputValue", value)
        intent.putExtra("numericInputAuxButtonValue", auxButtonValue)
        setResult(100, intent)
        finish()
    }

    private fun submitMetric() {
        // Reads inputField rather than value; refreshDisplay and stopEditing keep them equal.
        val inputValue = binding.inputField.text.toString()

        metric?.dataType
            ?.takeIf { it.isNumeric }
            ?.let {
                val isInputEmpty = inputValue.isEmpty()

                // Numeric metrics reject any non-number. An empty value is rejected only when
                // isEmptyAllowed is true.
                if (inputValue.toDoubleOrNull() == null && (!isInputEmpty || isEmptyAllowed())) {
                    val title = ResourceUtils.getString(R.string.error)
                    val message = ResourceUtils.getString(R.string.invalidValue)

                    DialogHelper.infoDialog(this, title, message).show()
                    return
                }
            }

        val intent =
            Intent().apply {
                // Empty input is sent as "" when isEmptyAllowed is false; when it is true, the
                // extra is left out.
                val finalInputValue =
                    if (inputValue.length > 0) {
                        inputValue
                    } else {
                        if (!isEmptyAllowed()) {
                            ""
                        } else {
                            null
                        }
                    }

                finalInputValue?.let { putExtra("numericInputValue", it) }

                metric?.let {
                    putExtra("metric", it)
                    // The back date is returned only when the session allows back-dated lab
                    // results and the view was shown.
                    if (SessionManager.hasBackDateLabResults() && shouldShowBackDate)
                        putExtra("NEW_BACK_DATE", backDateView.getUpdatedDateTime())
                }
            }

        // Unlike the other submit paths, this returns a fresh Intent.
        setResult(100, intent)
        finish()
    }

    private fun isDecimalAllowed(): Boolean =
        dataField?.fieldType == FieldType.Dip ||
            manualInput?.visible == true

    private fun isEmptyAllowed(): Boolean {
        // Data fields answer their isMandatory flag (true when there is no field), manual inputs
        // their required flag (false when there is none), and metrics isMetricsMandatory.
        when (mode) {
            InputMode.DataField -> {
                val d = dataField
                return d?.isMandatory ?: true
            }

            InputMode.Manual -> {
                val m = manualInput
                return m?.required ?: false
            }

            else -> {
                return isMetricsMandatory
            }
        }
    }

    private fun isSignAllowed(): Boolean =
        when (mode) {
            InputMode.Metric -> metric?.dataType?.isNumeric
            InputMode.DataField -> true
            InputMode.Manual -> manualInput?.editable
        } ?: false

    private fun refreshDisplay() {
        // The overlay takes priority; in that case value is also set to the overlay text by the
        // read-back below.
        if (overlayText.isNotEmpty()) {
            binding.resultText.text = overlayText
            binding.resultText.setTextViewColorRes(R.color.colorPrefilledText)
        } else {
            binding.resultText.text = value
        }
        // Reading back from resultText lets its length and decimal filters trim whatever was just
        // set.
        value = binding.resultText.text.toString()
        binding.inputField.setText(value)
        // The caret moves to the end only for real input, not for prefilled overlay text.
        if (value.isNotEmpty() && overlayText.isEmpty()) {
            binding.inputField.setSelection(value.length)
        }
        updateButtonState()
    }

    private fun updateButtonState() {
        // clearButton follows the value only when isEmptyAllowed is true: enabled when value is
        // non-empty, disabled when empty.
        if (isEmptyAllowed()) {
            val enabled = binding.clearButton.isEnabled
            val shouldBeEnabled = value.isNotEmpty()
            if (enabled != shouldBeEnabled) {
                // State and opacity change only when the enabled state flips: enabling fades in
                // over 250 ms, disabling drops to 0.4 at once.
                val alpha = if (shouldBeEnabled) 1f else 0.4f
                binding.clearButton.isEnabled = shouldBeEnabled
                if (shouldBeEnabled) {
                    binding.clearButton
                        .animate()
                        .alpha(alpha)
                        .setDuration(250)
                        .start()
                } else {
                    binding.clearButton.alpha = alpha
                }
            }
        }
    }
}
