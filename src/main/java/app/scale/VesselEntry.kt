/*
 * Form field for a vessel that keeps, alongside the inherited FieldModel state, a VesselSpecs
 * object parsed from the additionalDetails map of the field's search result. Specs are rebuilt
 * from that map whenever searchResult is assigned through this class and when the entry is built
 * from JSON. In a Parcel, specs follow the superclass data as a presence flag and then the nested
 * parcelable. VesselSpecs turns the map's string values into a vessel type and three optional
 * doubles, and parcels them with one presence flag per number.
 */
package app.scale

import android.os.Parcel
import android.os.Parcelable
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.ItemTag
import app.model2.FormState
import app.model2.SimpleSearchResult
import app.operation.VesselUnitModel.VesselType
import com.ixrozo.norvano.ParcelableItem
import kotlin.jvm.JvmField
import org.json.JSONObject

class VesselEntry : FieldModel, FormState {

    /// Other specs for this vessel represented as the result's additionalDetails map.
    var specs: VesselSpecs? = null
        /**
         * Specs change only inside this class: through the searchResult setter or the Parcel and
         * JSON constructors.
         */
        private set

    /**
     * This constructor sets no specs itself; they follow from any later assignment to
     * searchResult.
     */
    constructor(type: FieldType, name: String, list: List<ItemTag>?) : super(type, name, list)

    constructor(parcel: Parcel) : super(parcel) {
        // Reads must mirror writeToParcel: superclass data first, then a 1/0 flag, then the nested
        // VesselSpecs only when the flag is non-zero.
        if (parcel.readInt() != 0) {
            // The !! throws NullPointerException if the flag says specs are present but no
            // parcelable is read back.
            val loaded = parcel.readParcelable<Parcelable>(VesselSpecs::class.java.classLoader)!!
            specs = loaded as VesselSpecs?
        } else {
            specs = null
        }
    }

    constructor(dict: JSONObject) : super(dict) {
        // Specs come from whatever searchResult holds once the superclass constructor has read the
        // JSON; no result or no additionalDetails leaves specs null.
        specs = VesselSpecs.fromMap(searchResult?.additionalDetails)
    }

    override var searchResult: SimpleSearchResult?
        get() = super.searchResult
        set(value) {
            // Specs are refreshed before the value is stored, so they match the latest result
            // assigned here; a null result or one without additionalDetails clears them.
            specs = VesselSpecs.fromMap(value?.additionalDetails)
            super.searchResult = value
        }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Copied to a local so the null check and the write use the same value.
        val s = this.specs
        if (s != null) {
            dest.writeInt(1)
            dest.writeParcelable(s, flags)
        } else {
            dest.writeInt(0)
        }
    }

    /**
     * Container to hold key vessel specifications like [VesselType] and capacity.
     */
    class VesselSpecs : ParcelableItem {

        /// The type of vessel this is.
        private val vesselType: VesselType?

        /// How much the vessel can hold.
        private val capacityAmount: Double?

        /// The tare weight of the vessel itself.
        val tareWeight: Double?

        /// The volume of the contents.
        private val contentVolume: Double?

        private constructor(
            vesselType: VesselType?,
            capacityAmount: Double?,
            tareWeight: Double?,
            contentVolume: Double?
        ) {
            this.vesselType = vesselType
            this.capacityAmount = capacityAmount
            this.tareWeight = tareWeight
            this.contentVolume = contentVolume
        }

        constructor(parcel: Parcel) {
            val vesselTypeOrdinal = parcel.readInt()
            // A negative ordinal, which writeToParcel writes for a null type, reads back as
            // VesselType.Other, not null. Ordinals tie parcelled data to the enum's declaration
            // order.
            vesselType =
                if (vesselTypeOrdinal >= 0) VesselType.values()[vesselTypeOrdinal] else VesselType.Other
            // Each number is a flag int followed by the double only when the flag is non-zero; the
            // fields must be read in the order they are written.
            capacityAmount = if (parcel.readInt() != 0) parcel.readDouble() else null
            tareWeight = if (parcel.readInt() != 0) parcel.readDouble() else null
            contentVolume = if (parcel.readInt() != 0) parcel.readDouble() else null
        }

        /**
         * Layout: the type ordinal (-1 for null), then for capacity, tare weight and content
         * volume, in that order, either a 1 followed by the value or a lone 0.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(vesselType?.ordinal ?: -1)
            if (capacityAmount != null) {
                dest.writeInt(1)
                dest.writeDouble(capacityAmount)
            } else {
                dest.writeInt(0)
            }
            if (tareWeight != null) {
                dest.writeInt(1)
                dest.writeDouble(tareWeight)
            } else {
                dest.writeInt(0)
            }
            if (contentVolume != null) {
                dest.writeInt(1)
                dest.writeDouble(contentVolume)
            } else {
                dest.writeInt(0)
            }
        }

        companion object {

            /**
             * Make an instance of [VesselSpecs] from the additionalDetails map, or null when
             * there is no map.
             */
            fun fromMap(map: Map<*, *>?): VesselSpecs? {
                if (map == null) return null
                // Each numeric entry, when present, must be a String or the cast throws
                // ClassCastException. Text such as "12.5" becomes 12.5, while unparsable text like
                // "abc" or a missing key gives null. A missing vesselType passes an empty string
                // to fromApiName.
                return VesselSpecs(
                    vesselType = VesselType.fromApiName((map)["vesselType"] as String? ?: ""),
                    capacityAmount = (map)["capacityAmount"]?.let { it as String }?.toDoubleOrNull(),
                    tareWeight = (map)["tareWeight"]?.let { it as String }?.toDoubleOrNull(),
                    contentVolume = (map)["contentVolume"]?.let { it as String }?.toDoubleOrNull(),
                )
            }

            @JvmField
            val CREATOR: Parcelable.Creator<VesselSpecs> = object : Parcelable.Creator<VesselSpecs> {
                override fun createFromParcel(source: Parcel): VesselSpecs? {
                    return VesselSpecs(source)
                }

                override fun newArray(size: Int): Array<VesselSpecs?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {

        /**
         * Recreates entries through the Parcel constructor, which reads the superclass data and
         * then the specs.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<VesselEntry> = object : Parcelable.Creator<VesselEntry> {
            override fun createFromParcel(source: Parcel): VesselEntry? {
                return VesselEntry(source)
            }

            override fun newArray(size: Int): Array<VesselEntry?> {
                return arrayOfNulls(size)
            }
        }
    }
}
