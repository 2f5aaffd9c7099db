/*
 * Holds one vessel's contents (vessel, batch, vessel and beverage types, optional tax class,
 * colour, volume and unit) and builds it either from a JSON object through fromJson or from a
 * Parcel. writeToParcel and the Parcel constructor must keep the same field order, including the
 * int flag written before the optional tax class. selectedVolume starts equal to currentVolume and
 * can be changed later. getVolumeDifferenceText compares the two values. The nested VesselType
 * enum maps API names to labels and icons.
 */
package app.operation

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import app.model2.PickListItem
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.withLeadingSpace
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONObject
import com.ixrozo.norvano.formatNumberWithRounding

@Serializable
@SerialName("com.ixrozo.norvano.dataModels.vesselsResponse.VesselUnitModel")
class VesselUnitModel private constructor(val vessel: PickListItem,
                      val batch: PickListItem,
                      val vesselType: PickListItem,
                      val beverageType: PickListItem,
                      val taxClass: PickListItem?,
                      private val beverageColour: String,
                      val currentVolume: Double,
                      val unit: String,
                      var isSelected: Boolean,
                      var barrels: List<VesselUnitModel> = listOf()) : ParcelableItem {
    /**
     * Initialised from currentVolume, so a new model shows no difference until selectedVolume is
     * set; it is not written to the parcel, so a restored copy starts back at currentVolume.
     */
    private var _selectedVolume: Double = currentVolume

    private var isDirty: Boolean = false

    var selectedVolume: Double
        set(value) {
            _selectedVolume = value
        }
        get() {
            return _selectedVolume
        }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the four leading items are
     * asserted non-null, and a null colour or unit string is replaced by an empty string or the
     * default unit string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<PickListItem>(PickListItem::class.java.classLoader)!!,
        parcel.readParcelable<PickListItem>(PickListItem::class.java.classLoader)!!,
        parcel.readParcelable<PickListItem>(PickListItem::class.java.classLoader)!!,
        parcel.readParcelable<PickListItem>(PickListItem::class.java.classLoader)!!,
        // A leading flag tells whether the optional tax class was written
        if (parcel.readInt() != 0) {
            parcel.readParcelable<PickListItem>(PickListItem::class.java.classLoader)!!
        } else {
            null
        },
        parcel.readString() ?: "",
        parcel.readDouble(),
        parcel.readString() ?: ResourceUtils.getString(R.string.unit_lt),
        parcel.readBoolean(),
        ArrayList<VesselUnitModel>().also { parcel.readList(it, VesselUnitModel::class.java.classLoader) }
    )

    /**
     * Any change here must be mirrored in the Parcel constructor, since the reader relies on
     * position alone.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(vessel, flags)
        parcel.writeParcelable(batch, flags)
        parcel.writeParcelable(vesselType, flags)
        parcel.writeParcelable(beverageType, flags)
        // Writes 1 followed by the item, or only 0, so the reader knows whether a parcelable
        // follows.
        taxClass?.let {
            parcel.writeInt(1)
            parcel.writeParcelable(it, flags)
        } ?: parcel.writeInt(0)
        parcel.writeString(beverageColour)
        parcel.writeDouble(currentVolume)
        parcel.writeString(unit)
        parcel.writeBoolean(isSelected)
        // Nested barrels go through writeList and are read back with this class's class loader, so
        // each barrel is parcelled through this same method.
        parcel.writeList(barrels)
    }

    /**
     * Formats currentVolume with the unit, which is given a leading space, through vol_with_units,
     * then wraps that text in the x_in_vessel string.
     */
    fun getSummary(): String {
        return ResourceUtils.getString(
            R.string.x_in_vessel,
            ResourceUtils.getString(
                R.string.vol_with_units,
                formatNumberWithRounding(currentVolume),
                unit.withLeadingSpace()
            )
        )
    }

    /**
     * Returns an empty string only when both volumes are exactly equal as Doubles. Otherwise it
     * returns the selected volume itself, rounded with precision 2, not a subtraction. For
     * example, current 500.0 and selected 320.5 give the formatted 320.5.
     */
    fun getVolumeDifferenceText(): String {
        if (selectedVolume == currentVolume) {
            return ""
        }

        return formatNumberWithRounding(selectedVolume, 2)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VesselUnitModel> = object : Parcelable.Creator<VesselUnitModel> {
            override fun createFromParcel(source: Parcel): VesselUnitModel {
                return VesselUnitModel(source)
            }

            override fun newArray(size: Int): Array<VesselUnitModel?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * A null object gives null. A missing vessel, batch, vesselType or beverageType object
         * throws through the non-null assertions. Colour, volume and unit fall back to "", 0.0 and
         * the default unit. A ClassNotFoundException while building the tax class makes the whole
         * result null. Barrels start empty and isSelected starts false.
         */
        fun fromJson(vesselUnitJsonObject: JSONObject?): VesselUnitModel? {
            vesselUnitJsonObject ?: return null
            // JSON de-serialize the vessel
            val vessel = PickListItem(vesselUnitJsonObject.optJSONObject("vessel")!!)
            // JSON de-serialize the batch
            val batch = PickListItem(vesselUnitJsonObject.optJSONObject("batch")!!)
            // JSON de-serialize the vessel type
            val vesselType = PickListItem(vesselUnitJsonObject.optJSONObject("vesselType")!!)
            // JSON de-serialize the beverage type
            val beverageType = PickListItem(vesselUnitJsonObject.optJSONObject("beverageType")!!)
            // JSON de-serialize the beverage colour
            val beverageColour = (vesselUnitJsonObject.opt("beverageColour") as? String) ?: ""
            // JSON de-serialize the current volume
            val currentVolume = (vesselUnitJsonObject.opt("currentVolume") as? Number)?.toDouble() ?: 0.0
            // JSON de-serialize the unit
            val unit = (vesselUnitJsonObject.opt("unit") as? String) ?: ResourceUtils.getString(R.string.unit_lt)
            // JSON de-serialize the tax class
            val taxClass = try {
                (vesselUnitJsonObject.opt("taxClass") as? JSONObject)?.let { PickListItem(it) }
            } catch (e: ClassNotFoundException) {
                return null
            }

            return VesselUnitModel(
                vessel,
                batch,
                vesselType,
                beverageType,
                taxClass,
                beverageColour,
                currentVolume,
                unit,
                false
            )
        }
    }

    /**
     * Each entry carries the exact string used for it in API data, read back through getApiName.
     */
    enum class VesselType(private val apiName: String) {
        Tank("TANK"),
        Barrel("BARREL"),
        BarrelGroup("BARREL_GROUP"),
        BinGroup("BIN_GROUP"),
        Press("PRESS"),
        Bin("BIN"),
        Tanker("TANKER"),
        Glass("GLASS"),
        Keg("KEG"),
        Other("OTHER");

        fun getApiName(): String {
            return apiName
        }

        /**
         * Other falls to the else branch and gets the label for "all" rather than a label of its
         * own.
         */
        fun getLabel(): String {
            return when (this) {
                Tank -> ResourceUtils.getString(R.string.tank)
                Barrel -> ResourceUtils.getString(R.string.barrel)
                BarrelGroup -> ResourceUtils.getString(R.string.barrel_group)
                BinGroup -> ResourceUtils.getString(R.string.bin_group)
                Press -> ResourceUtils.getString(R.string.press)
                Bin -> ResourceUtils.getString(R.string.bin)
                Tanker -> ResourceUtils.getString(R.string.tanker)
                Glass -> ResourceUtils.getString(R.string.glass)
                Keg -> ResourceUtils.getString(R.string.keg)
                else -> ResourceUtils.getString(R.string.all)
            }
        }

        @DrawableRes
        fun getIconRes(): Int? {
            return when (this) {
                Tank -> R.drawable.tank_vessel_ic
                Barrel -> R.drawable.barrel_ic
                BarrelGroup -> R.drawable.barrel_group_ic
                BinGroup -> R.drawable.bin_group_ic
                Press -> R.drawable.press_ic
                Bin -> R.drawable.bin_ic
                Tanker -> R.drawable.tanker_ic
                Glass -> R.drawable.glass_ic
                Keg -> R.drawable.keg_ic
                else -> null
            }
        }

        companion object {
            /**
             * Matching is exact and case-sensitive, so "tank" or any unknown text maps to Other
             * rather than throwing.
             */
            fun fromApiName(text: String): VesselType {
                return entries.firstOrNull { text == it.apiName } ?: Other
            }
        }
    }

    /** The selection flag under the name the selection pages use. */
    @get:JvmName("getSelectedValue") @set:JvmName("setSelectedValue")
    var selected: Boolean
        get() = isSelected
        set(value) { isSelected = value }

    /**
     * Recomputed through getSummary on every read, so it reflects the current volume and unit each
     * time.
     */
    val description: String get() = getSummary()
}
