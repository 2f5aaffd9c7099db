/*
 * Groups six field models (additive, rate of add, rate unit, amount, location, lot) into one form
 * section whose visible rows depend on the chosen additive's volume data and on the rate type.
 * visibleFields drives the IBaseFieldGroup answers for size, field lookup and row width, so rows
 * appear and disappear as data arrives. After an additive is picked, loadFromAdditive resets the
 * dependent fields, refreshOptions and loadRateUnits fill the pick lists, and recalculate converts
 * between rate and amount for a given volume in the direction set by updateMode. State round-trips
 * through Parcel and JSON, and loadAdditive fetches additive details asynchronously while holding
 * the group only weakly.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import app.barrel3.MeasuredItem
import network.RequestHandle
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.DialogHelper.FieldFlag
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.common.IBaseFieldGroup
import com.ixrozo.norvano.getStringRes
import com.ixrozo.norvano.singleOrNull
import java.lang.ref.WeakReference
import java.math.RoundingMode
import org.json.JSONException
import org.json.JSONObject
import com.ixrozo.norvano.formatNumberWithRounding

/**
 * Constructor parameter order matches the order writeToParcel writes and the Parcel constructor
 * reads; scale is the number of decimals used for a rate derived from an amount.
 */
class RateFieldGroup private constructor(
    private val additiveField: MeasuredItem,
    private val rateOfAddField: FieldModel,
    private val rateUnitField: FieldModel,
    private val amountField: FieldModel,
    private val locationField: FieldModel,
    private val lotField: FieldModel,
    private var scale: Int = 2,
    private var enabled: Boolean = false,
    private var rateType: RateType = RateType.Weight,
) : ParcelableItem, IBaseFieldGroup {
    /**
     * size is the row width that getSlotCount reports; Invalid has width 0 and stands for any
     * index outside the visible rows.
     */
    enum class FieldSlot(private val index: Int, private val size: Int) {
        Additive(0, 2),
        RateOfAdd(1, 1),
        RateUnit(2, 1),
        Amount(3, 1),
        Location(4, 2),
        Lot(5, 2),
        Invalid(6, 0);

        fun getSlotCount(): Int = size
    }

    enum class RateType {
        Volume, Weight
    }

    enum class UpdateMode {
        Rate, Amount
    }

    /**
     * Selects the direction of recalculate: Rate derives the amount from the typed rate, Amount
     * derives the rate from the typed amount.
     */
    var updateMode: UpdateMode = UpdateMode.Rate

    /**
     * Conversion applied by applyRate and applyAmount, where null means a factor of 1.0. It is not
     * written to the parcel, so after a restore it stays null until loadFromAdditive,
     * loadRateUnits or recalculate sets it.
     */
    private var selectedUnit: UnitConversion? = null

    /**
     * Builds empty fields with localized labels; the amount is mandatory and the lot pick list
     * carries the Creatable tag.
     */
    constructor(rateType: RateType) : this(
        MeasuredItem(FieldType.LiveSearch, getStringRes(R.string.additive)),
        FieldModel(FieldType.Number, getStringRes(R.string.rate_of_add)),
        FieldModel(FieldType.PickList, getStringRes(R.string.rate_unit)),
        FieldModel(FieldType.Number, getStringRes(R.string.amount)).apply {
            isMandatory = true
        },
        FieldModel(FieldType.Routing, getStringRes(R.string.location)),
        FieldModel(FieldType.PickList, getStringRes(R.string.lot), listOf(ItemTag.Creatable)),
        rateType = rateType
    ) {
        additiveField.dataType = "Additive"
        refreshFields()
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, so the two must change
     * together. A negative rate-type index falls back to Weight, and a missing field makes the !!
     * throw.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readParcelable<MeasuredItem>(MeasuredItem::class.java.classLoader)!!,
        parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!,
        parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!,
        parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!,
        parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!,
        parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!,
        parcel.readInt(),
        parcel.readBoolean(),
        parcel.readInt().let { index -> if (index >= 0) RateType.values()[index] else null } ?: RateType.Weight
    )

    /**
     * Runs for every construction path (new, parcel, JSON), so labels always come from current
     * string resources rather than stored text.
     */
    init {
        refreshFields()
    }

    /**
     * Additive is always present. Nothing else shows until volume data exists and, for Volume, a
     * unit is loaded. Example: Volume type, unit loaded, rate unit options present, routing
     * required, no level tracking gives [Additive, RateOfAdd, RateUnit, Amount, Location].
     */
    private fun visibleFields(): List<FieldSlot> = buildList {
        add(FieldSlot.Additive)

        if (additiveField.volume == null ||
            (additiveField.getUnit() == null && rateType != RateType.Weight)
        ) return@buildList

        add(FieldSlot.RateOfAdd)

        // The rate unit picker is shown only for the Volume type and only when it has options to
        // choose from.
        if (rateUnitField.availableOptions.isNotEmpty() && rateType != RateType.Weight) {
            add(FieldSlot.RateUnit)
        }
        add(FieldSlot.Amount)
        additiveField.volume?.let { volume ->
            if (volume.routingRequired) add(FieldSlot.Location)
            if (volume.simpleLevelTrackingEnabled) add(FieldSlot.Lot)
        }
    }

    /**
     * Location mirrors the amount's value and unit. clearDirty then runs so that mirroring does
     * not count as a user edit. Only the Weight type lets the unit appear inside the rate text.
     */
    private fun refreshFields() {
        additiveField.fieldName = getStringRes(R.string.additive)
        additiveField.placeholder = getStringRes(R.string.additive)
        rateOfAddField.fieldName = getStringRes(R.string.rate_of_add)
        rateUnitField.fieldName = getStringRes(R.string.rate_unit)
        amountField.fieldName = getStringRes(R.string.amount)
        locationField.fieldName = getStringRes(R.string.location)
        locationField.stringValue = amountField.stringValue
        locationField.unit = additiveField.volume?.amtUnit ?: ""
        locationField.clearDirty()
        lotField.fieldName = getStringRes(R.string.lot)
        additiveField.isMandatory = true
        rateOfAddField.canIncludeUnitInText = rateType == RateType.Weight
    }

    /**
     * Recomputed on every call from visibleFields, so the size follows data changes at once.
     */
    override fun getSize(): Int = visibleFields().size
    /**
     * Returns the row width of visible slot i through getFieldWidth, not a position.
     */
    override fun getFieldIndexAt(i: Int): Int = getFieldWidth(i)
    override fun get(i: Int): FieldModel? = fieldAt(i)

    /**
     * Maps a visible position to its field; any position past the visible rows yields null through
     * Invalid.
     */
    private fun fieldAt(index: Int): FieldModel? = when (getType(index)) {
        FieldSlot.Additive -> additiveField
        FieldSlot.RateOfAdd -> rateOfAddField
        FieldSlot.RateUnit -> rateUnitField
        FieldSlot.Amount -> amountField
        FieldSlot.Location -> locationField
        FieldSlot.Lot -> lotField
        FieldSlot.Invalid -> null
    }

    /**
     * Negative or too-large indexes give Invalid instead of throwing.
     */
    fun getType(index: Int): FieldSlot = visibleFields().getOrElse(index) { FieldSlot.Invalid }
    override fun containsField(fieldModel: FieldModel): Boolean = hasField(fieldModel)

    /**
     * Compares with ==, so FieldModel's equals decides a match. Hidden fields still count as
     * members.
     */
    fun hasField(fieldModel: FieldModel): Boolean {
        return fieldModel == additiveField ||
                fieldModel == rateOfAddField ||
                fieldModel == rateUnitField ||
                fieldModel == amountField ||
                fieldModel == locationField ||
                fieldModel == lotField
    }

    /**
     * updateMode, selectedUnit and pendingLoad are not written; rateType is stored by ordinal, so
     * reordering RateType changes what a stored value restores to.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(additiveField, flags)
        dest.writeParcelable(rateOfAddField, flags)
        dest.writeParcelable(rateUnitField, flags)
        dest.writeParcelable(amountField, flags)
        dest.writeParcelable(locationField, flags)
        dest.writeParcelable(lotField, flags)
        dest.writeInt(scale)
        dest.writeBoolean(enabled)
        dest.writeInt(rateType.ordinal)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Android Parcelable lookup
         * requires.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<RateFieldGroup> {
            override fun createFromParcel(source: Parcel) = RateFieldGroup(source)
            override fun newArray(size: Int) = arrayOfNulls<RateFieldGroup>(size)
        }

        /**
         * additive, rateOfAdd and amount are required: a missing key makes get throw, and an
         * explicit null or non-object logs and throws. Any JSONException inside the try returns
         * null. The optional rateUnit, location and lot fall back to fresh fields. The group gets
         * scale 2, enabled false and Weight, because the rate type is not read.
         */
        fun fromJson(data: JSONObject): RateFieldGroup? {
            return try {
                val additiveJson = data.get("additive").takeIf { it != JSONObject.NULL } as? JSONObject
                    ?: run {
                        Log.d("appLog", "No value for additive")
                        throw JSONException("No value for additive")
                    }
                val additive = MeasuredItem(additiveJson)
                val rateOfAddJson = data.get("rateOfAdd").takeIf { it != JSONObject.NULL } as? JSONObject
                    ?: run {
                        Log.d("appLog", "No value for rateOfAdd")
                        throw JSONException("No value for rateOfAdd")
                    }
                val rateOfAdd = FieldModel(rateOfAddJson)
                val rateUnitJson = data.opt("rateUnit")?.takeIf { it != JSONObject.NULL } as? JSONObject
                val rateUnit = if (rateUnitJson != null) {
                    FieldModel(rateUnitJson)
                } else {
                    FieldModel(FieldType.PickList, getStringRes(R.string.rate_unit))
                }
                val amountJson = data.get("amount").takeIf { it != JSONObject.NULL } as? JSONObject
                    ?: run {
                        Log.d("appLog", "No value for amount")
                        throw JSONException("No value for amount")
                    }
                // The amount is forced mandatory whatever the JSON says, matching the public
                // constructor.
                val amount = FieldModel(amountJson).apply {
                    isMandatory = true
                }
                val locationJson = data.opt("location")?.takeIf { it != JSONObject.NULL } as? JSONObject
                val location = if (locationJson != null) {
                    FieldModel(locationJson)
                } else {
                    FieldModel(FieldType.Routing, getStringRes(R.string.location))
                }
                val lotJson = data.opt("lot")?.takeIf { it != JSONObject.NULL } as? JSONObject
                val lot = if (lotJson != null) {
                    FieldModel(lotJson)
                } else {
                    FieldModel(FieldType.PickList, getStringRes(R.string.lot), listOf(ItemTag.Creatable))
                }

                RateFieldGroup(additive, rateOfAdd, rateUnit, amount, location, lot)
            } catch (e: JSONException) {
                null
            }
        }
    }

    val additive: MeasuredItem get() = additiveField

    /**
     * Checks all six fields, including ones currently hidden by visibleFields.
     */
    fun hasWarnings(): Boolean = listOf(
        additiveField,
        rateOfAddField,
        rateUnitField,
        amountField,
        locationField,
        lotField
    ).any { it.hasAttentionLevel(FieldFlag.Warning) }

    val rateOfAdd get() = rateOfAddField

    val amount get() = amountField

    val location get() = locationField

    fun getRateType(): RateType = rateType

    /**
     * Only changes the flag and the rate-in-text setting. Visible rows change on the next
     * visibleFields call; rate unit options are not reloaded here.
     */
    fun updateRateType(rateType: RateType) {
        this.rateType = rateType
        rateOfAddField.canIncludeUnitInText = rateType == RateType.Weight
    }

    /**
     * Fields are emitted as JSONObject or null. For Weight the rateUnit key is left out entirely;
     * otherwise it holds the selected unit name or null.
     */
    fun toJson(): Map<String, Any?> {
        return buildMap {
            put("additive", additiveField.toMap()?.let(::JSONObject))
            put("rateOfAdd", rateOfAddField.toMap()?.let(::JSONObject))
            if (rateType != RateType.Weight) {
                put("rateUnit", selectedUnit?.unit)
            }
            put("amount", amountField.toMap()?.let(::JSONObject))
            put("location", locationField.toMap()?.let(::JSONObject))
            put("lot", lotField.toMap()?.let(::JSONObject))
        }
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * With both fields empty nothing is marked; if either has a value, both get a warning.
     */
    fun markRateWarnings() {
        if (amountField.isEmpty && rateOfAddField.isEmpty) return

        setWarnings(amountField, rateOfAddField)
    }

    fun isEnabled() = enabled

    /**
     * Amount widens to 2 when the RateUnit row is shown, otherwise widths come from FieldSlot.
     * Example with Volume and rate units: Additive 2, RateOfAdd 1, RateUnit 1, Amount 2.
     */
    fun getFieldWidth(index: Int): Int {
        val currentType = getType(index)
        return if (currentType == FieldSlot.Amount && visibleFields().contains(FieldSlot.RateUnit)) 2
        else currentType.getSlotCount()
    }

    /**
     * Called after a new additive is chosen. Units and scale come from its volume data (precision
     * defaults to 2). Values, location and lot choices and additive warnings or errors are
     * cleared, and the group is enabled.
     */
    fun loadFromAdditive() {
        amountField.unit = additiveField.volume?.amtUnit ?: ""

        if (rateType == RateType.Weight) {
            rateOfAddField.unit = additiveField.volume?.weightRateUnit ?: ""
            // For Weight the unit conversion is fixed at factor 1.0. For Volume, selectedUnit
            // keeps its old value until loadRateUnits or recalculate runs.
            additiveField.volume?.weightRateUnit?.let { selectedUnit = UnitConversion(it, 1.0) }
        } else {
            rateOfAddField.unit = additiveField.volume?.volumeRateUnit ?: ""
        }

        scale = additiveField.volume?.precision ?: 2

        amountField.stringValue = ""
        rateOfAddField.stringValue = ""
        locationField.unit = amountField.unit
        locationField.stringValue = amountField.stringValue
        // The location field's unique name follows the additive's search result name, or empty
        // when there is no result.
        locationField.fieldUniqueName = additiveField.searchResult?.name ?: ""
        locationField.availableOptions = emptyList()
        locationField.selectedValues = emptyList()
        enabled = true
        lotField.availableOptions = emptyList()
        lotField.selectedValues = emptyList()
        clearWarnings(additiveField)
        clearErrors(additiveField)
    }

    fun loadOptions() = refreshOptions()

    /**
     * Afterwards enabled is true only when the list that matters is empty or there is no unit.
     * With routing required that list is locations, otherwise lots. Example: routing required with
     * two locations gives false.
     */
    fun refreshOptions() {
        setLocationOptions(additiveField.getUnit()?.locations ?: emptyList())
        setLotOptions(additiveField.getUnit()?.lots ?: emptyList())
        val routingRequired = additiveField.volume?.routingRequired ?: false
        enabled = if (routingRequired) {
            additiveField.getUnit()?.locations?.isEmpty() ?: true
        } else {
            additiveField.getUnit()?.lots?.isEmpty() ?: true
        }
    }

    /**
     * Only Volume loads units. It prefers the unit's volumeRateUnits, picking the default option
     * or else the first. Failing that it uses the single rate unit and factor from the volume
     * data, and otherwise clears the picker and selectedUnit.
     */
    fun loadRateUnits() {
        when (rateType) {
            RateType.Volume -> {
                val volumeUnits = additiveField.getUnit()?.volumeRateUnits

                val firstUnit = additiveField.volume
                val firstUnitName = firstUnit?.volumeRateUnit
                val firstUnitFactor = firstUnit?.volumeRateFactor

                selectedUnit = when {
                    !volumeUnits.isNullOrEmpty() -> {
                        rateUnitField.availableOptions = volumeUnits.map { PickListItem(0, it.unit) }

                        val selectedUnit =
                            volumeUnits.firstOrNull { it.isDefaultOption } ?: volumeUnits.firstOrNull()

                        // Only this branch also moves the rate field's unit to the chosen unit.
                        if (selectedUnit != null) {
                            rateUnitField.selectedValues =
                                listOf(PickListItem(0, selectedUnit.unit))
                            rateOfAddField.unit = selectedUnit.unit
                        } else {
                            rateUnitField.selectedValues = emptyList()
                        }
                        selectedUnit
                    }
                    firstUnit != null && firstUnitName != null && firstUnitFactor != null -> {
                        val unitItem = PickListItem(0, firstUnitName)
                        rateUnitField.selectedValues = listOf(unitItem)
                        rateUnitField.availableOptions = listOf(unitItem)

                        UnitConversion(firstUnitName, firstUnitFactor)
                    }
                    else -> {
                        rateUnitField.selectedValues = emptyList()
                        rateUnitField.availableOptions = emptyList()
                        null
                    }
                }
            }

            RateType.Weight -> {}
        }
    }

    /**
     * A single option is selected automatically; with zero or several options the selection is
     * cleared.
     */
    fun setLocationOptions(options: List<PickListItem>) {
        locationField.availableOptions = options
        locationField.selectedValues =
            if (options.size == 1) options else emptyList()
    }

    fun setLotOptions(options: List<PickListItem>) {
        lotField.availableOptions = options
    }

    /**
     * Does nothing without a loaded unit or for Weight. Otherwise it looks up the picked unit
     * name's conversion factor; if none is found, the previous selectedUnit stays. A null volume
     * stops after that unit update.
     */
    fun recalculate(volume: Double?) {
        val unit2 = additiveField.getUnit() ?: return

        when (rateType) {
            RateType.Weight -> return
            else -> {}
        }

        val unitOptions = when (rateType) {
            RateType.Volume -> unit2.volumeRateUnits
            RateType.Weight -> unit2.weightRateUnits
        }

        val selectedUnitName = rateUnitField.selectedValues.firstOrNull()?.name
        val rateFactor = unitOptions?.find { it.unit == selectedUnitName }?.conversionFactor

        if (unitOptions != null && selectedUnitName != null && rateFactor != null) {
            selectedUnit = UnitConversion(selectedUnitName, rateFactor)
            rateOfAddField.unit = selectedUnitName
        }

        if (volume == null) return

        // Attention flags are removed from the field being derived from, because its value is the
        // accepted input.
        if (updateMode == UpdateMode.Rate) {
            clearWarnings()
            rateOfAddField.removeAttentionLevels(FieldFlag.Warning, FieldFlag.Error)
            applyRate(volume)
        }
        else {
            amountField.removeAttentionLevels(FieldFlag.Warning, FieldFlag.Error)
            applyAmount(volume)
        }
    }

    /**
     * Example: rate 2.5, volume 40, factor 0.1 gives 2.5 * 40 * 0.1 = 10.0, formatted at the
     * volume precision and rounded up. A non-numeric rate or zero volume leaves everything
     * unchanged. The location is resynced afterwards.
     */
    fun applyRate(volume: Double) {
        val rate = rateOfAddField.stringValue.toDoubleOrNull() ?: return
        if (volume == 0.0) return
        val result = rate * volume * (selectedUnit?.conversionFactor ?: 1.0)

        amountField.stringValue =
            formatNumberWithRounding(result, additiveField.volume?.precision ?: 2, mode = RoundingMode.UP)
        clearWarnings(rateOfAddField, amountField)
        clearErrors(rateOfAddField, amountField)

        syncLocation()
    }

    /**
     * First reformats the typed amount at the volume precision, then derives the rate at scale
     * decimals. Example: amount 10, volume 40, factor 0.1 gives 10 / 40 / 0.1 = 2.5. A factor of
     * exactly 0 leaves the rate blank.
     */
    fun applyAmount(volume: Double) {
        val amount = amountField.stringValue.toDoubleOrNull() ?: return
        if (volume == 0.0) return
        amountField.stringValue =
            formatNumberWithRounding(amount, additiveField.volume?.precision ?: 2) ?: ""

        val rate = amount / volume / (selectedUnit?.conversionFactor ?: 1.0)

        rateOfAddField.stringValue = if (selectedUnit?.conversionFactor == 0.0) {
            ""
        } else {
            formatNumberWithRounding(rate, scale)
        }

        clearWarnings(rateOfAddField, amountField)
        clearErrors(rateOfAddField, amountField)
    }

    private fun clearWarnings(vararg fields: FieldModel) {
        fields.forEach {
            it.removeAttentionLevel(FieldFlag.Warning)
        }
    }

    private fun clearErrors(vararg fields: FieldModel) {
        fields.forEach {
            it.removeAttentionLevel(FieldFlag.Error)
        }
    }

    private fun setWarnings(vararg fields: FieldModel) {
        fields.forEach {
            it.addAttentionLevel(FieldFlag.Warning)
        }
    }

    /**
     * The comparison must run before the copy below, or location and amount would always match.
     * Only a single selected location receives the amount.
     */
    fun syncLocation() {
        // Warn when the amount changed while it is split over several locations
        if (locationField.stringValue != amountField.stringValue &&
            locationField.selectedValues.size > 1
        ) {
            setWarnings(locationField)
        } else {
            clearWarnings(locationField)
        }
        locationField.stringValue = amountField.stringValue
        locationField.selectedValues.singleOrNull()?.amount =
            amountField.stringValue
    }

    /**
     * Handle of the latest detail request; it is cancelled before another request starts.
     */
    private var pendingLoad: RequestHandle? = null
    /**
     * With no volume data, the callback gets OfflineError at once and null is returned. An
     * UnspecifiedError returns without calling the callback; any other request error is passed to
     * the callback. A null result or a released group gives
     * OfflineError.
     */
    fun loadAdditive(callback: (Item?, AppError?) -> Unit): RequestHandle? {
        // Without volume data there is no endpoint to call.
        val volume = additiveField.volume ?: run {
            callback(null, AppError.OfflineError())
            return null
        }

        pendingLoad?.cancel()
        // The request callback holds the group only weakly, so a pending request does not keep it
        // alive.
        val weakThis = WeakReference(this)
        pendingLoad = ApiClient.getItemAt(volume.additiveDetailsEndpoint) { result, error ->
            val group = weakThis.get()
            if (error is AppError.UnspecifiedError) return@getItemAt
            if (error != null) {
                callback(null, error)
                return@getItemAt
            }
            // The unit is set before the callback runs, so the caller already sees the new rows
            // and options.
            if (group != null && result != null) {
                group.additive.setUnit(result)
                callback(result, null)
                return@getItemAt
            }
            group?.setEnabled(true)
            group?.additive?.setUnit(null)
            callback(null, AppError.OfflineError())
        }
        return pendingLoad
    }
}
