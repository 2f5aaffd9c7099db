/*
 * Groups five form fields for one bin weighing entry (the bin selection, the number of bins,
 * gross, tare per bin and net) and presents them as an ordered list of rows. The row list is
 * rebuilt on every lookup from the selected bin's specs. When specs exist without a tare weight, a
 * tare-per-bin row follows the bin row, giving five rows instead of four. Callers push changes in:
 * onNewBinChanged copies the bin's tare into the tare field, and updateNet recomputes the net from
 * the other fields. The group round-trips through a JSON map and through a Parcel in a fixed field
 * order.
 */
package app.scale

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.ItemTag
import com.ixrozo.norvano.formatNumberWithRounding
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.fragments.LiveSearchFragment
import com.ixrozo.norvano.fragments.common.IBaseFieldGroup
import org.json.JSONException
import org.json.JSONObject
import com.ixrozo.norvano.formatNumberWithRounding
import com.ixrozo.norvano.getLocalizedString

class BinFieldGroup(private val newBinField: VesselEntry, val numOfBinsField: FieldModel, val grossField: FieldModel, val tarePerBinField: FieldModel, val netField: FieldModel) : ParcelableItem, IBaseFieldGroup {

    /**
     * Each kind names one row. Its weight is the value getFieldIndexAt reports for that row, and
     * Invalid reports 0.
     */
    enum class FieldKind(private val code: Int, var weight: Int) {
        NewBin(0, 2),
        NumOfBins(1, 1),
        Gross(2, 1),
        TarePerBin(3, 1),
        Net(4, 2),
        Invalid(5, 0)
    }

    /**
     * Builds fresh fields. The bin is a creatable, mandatory live search. Count and gross are
     * mandatory and non-negative, tare is mandatory, and net is read-only. The init block then
     * replaces most of these field names.
     */
    constructor() : this(
        VesselEntry(
            FieldType.LiveSearch,
            LiveSearchFragment.LiveSearchType.Bin.value,
            listOf(ItemTag.Creatable)
        ).apply {
            this.dataType = LiveSearchFragment.LiveSearchType.Bin.value
            isMandatory = true
        },
        FieldModel(FieldType.Number, ResourceUtils.getLocalizedString(2131952008)).apply {
            canBeNegative = false
            isMandatory = true
        },
        FieldModel(FieldType.Number, ResourceUtils.getLocalizedString(R.string.gross_quantity)).apply {
            canBeNegative = false
            isMandatory = true
        },
        FieldModel(FieldType.Number, ResourceUtils.getLocalizedString(R.string.tare_per)).apply {
            isMandatory = true
        },
        FieldModel(FieldType.Number, ResourceUtils.getLocalizedString(R.string.net)).apply {
            canEdit = false
        }
    )

    /**
     * Must agree with the length of binTypes(). It is 4 rows, plus the tare row only when
     * hasNoBinWeight() is true.
     */
    override fun getSize(): Int
        {
            val count = 4
            return if (hasNoBinWeight()) count + 1 else count
        }

    // The tare-per-bin row is only shown when the selected bin has no tare weight of its own.
    private fun binTypes() : List<FieldKind> {
        val noWeight = hasNoBinWeight()
        val list = mutableListOf<FieldKind>()
        // Enum entries are singletons, so this assignment is seen by every group. NewBin's weight
        // reflects whichever group called binTypes() most recently.
        FieldKind.NewBin.weight = if(noWeight) 1 else 2
        list.add(FieldKind.NewBin)
        if(noWeight) {
            list.add(FieldKind.TarePerBin)
        }
        list.add(FieldKind.NumOfBins)
        list.add(FieldKind.Gross)
        list.add(FieldKind.Net)
        return list
    }

    /**
     * Runs for every constructor, including the Parcel and JSON paths. Names restored from either
     * source are therefore overwritten here, while the net field keeps its own name.
     */
    init {
        setHints()
    }

    private fun setHints() {
        newBinField.fieldName = getLocalizedString(R.string.bin)
        numOfBinsField.fieldName = ResourceUtils.getLocalizedString(R.string.container)
        grossField.fieldName = getLocalizedString(R.string.gross_quantity)
        tarePerBinField.fieldName = ResourceUtils.getLocalizedString(R.string.tare_per)

    }

    /**
     * Compares by identity, so an equal but separate FieldModel instance is not treated as part of
     * this group.
     */
    private fun isOwnField(fieldModel: FieldModel) =
        fieldModel === newBinField ||
        fieldModel === grossField ||
        fieldModel === numOfBinsField ||
        fieldModel === netField ||
        fieldModel === tarePerBinField

    override fun containsField(fieldModel: FieldModel) = isOwnField(fieldModel)

    override operator fun get(position: Int) : FieldModel? {
        return fieldAt(position)
    }

    /**
     * Positions beyond the current row count map to Invalid and yield null.
     */
    private fun fieldAt(position: Int) : FieldModel? {
        return when (getFieldKind(position)) {
            FieldKind.NewBin ->newBinField
            FieldKind.TarePerBin ->tarePerBinField
            FieldKind.NumOfBins ->numOfBinsField
            FieldKind.Gross ->grossField
            FieldKind.Net ->netField
            else -> null
        }
    }

    /**
     * For example, with four rows, position 3 is Net and returns 2, and position 7 is Invalid and
     * returns 0.
     */
    override fun getFieldIndexAt(position: Int) : Int {
        return getFieldKind(position).weight
    }

    /**
     * Null specs return false, so no tare row appears until a bin with specs is selected.
     */
    private fun hasNoBinWeight() : Boolean {
        val specs = this.newBinField.specs ?: return false
        return specs.tareWeight == null
    }

    /**
     * Ignores any bin other than this group's own instance. Clearing the field when there is no
     * tare keeps a previous bin's tare from lingering.
     */
    fun onNewBinChanged(newBin: VesselEntry) {
        if(newBin === newBinField) {
            val tW = newBin.specs?.tareWeight
            if (tW != null) {
                tarePerBinField.stringValue = formatNumberWithRounding(tW)
            } else {
                tarePerBinField.stringValue = ""
            }
        }
    }

    fun setNetText(text: String) {
        this.netField.fieldName = text
    }

    fun setUnits(unit: String, tareUnit: String) {
        grossField.unit = unit
        tarePerBinField.unit = tareUnit
        netField.unit = unit
    }

    /**
     * For specs without a tare, the rows are [NewBin, TarePerBin, NumOfBins, Gross, Net], so
     * position 1 is TarePerBin. With a known tare, position 1 is NumOfBins.
     */
    fun getFieldKind(position: Int) : FieldKind {
        return binTypes().getOrElse(position) {FieldKind.Invalid}
    }

    /**
     * Net is not written. A field whose toMap() is null is stored as a null entry rather than
     * omitted.
     */
    fun toJson() : Map<String, JSONObject?> {
        val dict = mutableMapOf<String, JSONObject?>()
        val bin = newBinField.toMap()
        dict["bin"] = if(bin != null) JSONObject(bin) else null
        val nBins = numOfBinsField.toMap()
        dict["noOfBins"] = if(nBins != null) JSONObject(nBins) else null
        val gross = grossField.toMap()
        dict["gross"] = if(gross != null) JSONObject(gross) else null
        val tare = tarePerBinField.toMap()
        dict["tarePerBin"] = if(tare != null) JSONObject(tare) else null
        return dict
    }

    /**
     * The write order must match the read order in the private Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(newBinField, flags)
        dest.writeParcelable(numOfBinsField, flags)
        dest.writeParcelable(grossField, flags)
        dest.writeParcelable(tarePerBinField, flags)
        dest.writeParcelable(netField, flags)
    }

    /**
     * Unparseable text counts as 0, and the bin count must be an integer string, so "2.5" counts
     * as 0. For example, gross 100, tare 2, binCount 5 and numOfBins 1.0 give 100 − 2·1·5 = 90. A
     * negative result is shown in the alert colour.
     */
    fun updateNet(numOfBins: Double) {
        val gross = grossField.stringValue.toDoubleOrNull() ?: 0.0
        val binCount = numOfBinsField.stringValue.toIntOrNull() ?: 0
        val tare = tarePerBinField.stringValue.toDoubleOrNull() ?: 0.0
        val net = gross - (tare * numOfBins * binCount)
        netField.stringValue = formatNumberWithRounding(net)
        netField.stringValueColor = if(net < 0) R.color.alert_color else R.color.text_color_primary
    }

    /**
     * Reads the five fields in writeToParcel's order. The !! throws if any entry is null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readParcelable<VesselEntry>(VesselEntry::class.java.classLoader)!!,
        parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!,
        parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!,
        parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!,
        parcel.readParcelable<FieldModel>(FieldModel::class.java.classLoader)!!
    )

    companion object {
        // Returns null for null input or when any of the keys "bin", "gross", "noOfBins", "net" or
        // "tare" is missing or not an object. A missing key makes JSONObject.get throw
        // JSONException, and a non-object value takes the logged throw. Both cases are caught
        // below. Editing flags are set after each field is built from its JSON.
        fun fromJson(jsonInfo: JSONObject?): BinFieldGroup? {
            jsonInfo ?: return null
            try {
                val bin = VesselEntry(jsonInfo["bin"] as? JSONObject ?: run {
                    Log.d("norvanoLog", "No value for bin")
                    throw JSONException("No value for bin")
                })
                val gross = FieldModel(jsonInfo["gross"] as? JSONObject ?: run {
                    Log.d("norvanoLog", "No value for gross")
                    throw JSONException("No value for gross")
                })
                gross.canBeNegative = false
                val noOfBins = FieldModel(jsonInfo["noOfBins"] as? JSONObject ?: run {
                    Log.d("norvanoLog", "No value for noOfBins")
                    throw JSONException("No value for noOfBins")
                })
                noOfBins.canBeNegative = false
                val net = FieldModel(jsonInfo["net"] as? JSONObject ?: run {
                    Log.d("norvanoLog", "No value for net")
                    throw JSONException("No value for net")
                })
                net.canEdit = false
                net.canEdit = false
                val tare = FieldModel(jsonInfo["tare"] as? JSONObject ?: run {
                    Log.d("norvanoLog", "No value for tare")
                    throw JSONException("No value for tare")
                })
                tare.canBeNegative = false
                return BinFieldGroup(bin, noOfBins, gross, tare, net)
            } catch (e: JSONException) {
            }
            return null
        }

        // The Parcelable factory the Android framework uses to recreate groups from a Parcel.
        @JvmField val CREATOR = object : Parcelable.Creator<BinFieldGroup> {
            override fun createFromParcel(source: Parcel): BinFieldGroup = BinFieldGroup(source)
            override fun newArray(size: Int): Array<BinFieldGroup?> = arrayOfNulls(size)
        }
    }
}
