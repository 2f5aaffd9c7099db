/*
 * Models a form field for a vessel, adding to the FieldModel base an optional Details record of
 * what the vessel holds. Details are built from a search result's additionalDetails map, both when
 * a JSON form is parsed and whenever searchResult is assigned, so the two stay in step. Both
 * Barrel and Details travel through Android Parcels, where each nullable value is written behind a
 * 1/0 presence flag. The reading constructors must consume values in exactly the order
 * writeToParcel emits them.
 */
package app.barrel3

import android.os.Parcel
import android.os.Parcelable
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.ItemTag
import app.model2.FormState
import app.model2.PickListItem
import app.model2.SimpleSearchResult
import app.operation.VesselUnitModel.VesselType
import com.ixrozo.norvano.ParcelableItem
import org.json.JSONObject

class Barrel : FieldModel, FormState {
    var details: Details? = null

    /**
     * True only when details and its quameNexEndpoint are present and the endpoint is non-empty.
     */
    fun hasDetailsName() = !(details?.quameNexEndpoint?.isEmpty() ?: true)

    /**
     * False when details or its vessel type is missing; only the Barrel, Keg and Glass types count
     * as standard.
     */
    val isStandardVessel get() = when (details?.vesselType) {
        VesselType.Barrel,
        VesselType.Keg,
        VesselType.Glass -> true
        else -> false
    }

    constructor(
        type: FieldType,
        name: String,
        pickListItems: List<ItemTag>? = null
    ) : super(type, name, pickListItems)

    /**
     * Reads the base fields first and then the details, mirroring writeToParcel below; reading
     * them in another order would misalign every following value.
     */
    constructor(parcel: Parcel) : super(parcel) {
        // A leading flag tells whether the details were written
        details = if (parcel.readInt() != 0) {
            parcel.readParcelable<Details>(Details::class.java.classLoader)!!
        } else {
            null
        }
    }

    /**
     * Derives details from whatever searchResult holds after the base constructor runs; with no
     * result or no additional details, details stays null.
     */
    constructor(dict: JSONObject) : super(dict) {
        details = Details.fromMap(searchResult?.additionalDetails)
    }

    /**
     * Immutable record of a vessel's contents; the private primary constructor is reached through
     * fromMap, the parcel constructor or the public constructor below.
     */
    class Details private constructor(
        val contentsTypeId: Int?,
        val taxClassId: Int?,
        val quameNexEndpoint: String?,
        private val contentsTypeName: String?,
        val batch: PickListItem?,
        val vesselType: VesselType?,
        val capacityAmount: Double?,
        val contentVolume: Double?,
    ) : ParcelableItem {
        /** The batch in the vessel, as the press screen offers it for the destinations (their batch field). */
        val barrelState: PickListItem? get() = batch

        /** The contents type id, as the press screen compares it with a destination vessel's (its beverage type). */
        val maxQuantity: Int? get() = contentsTypeId

        /**
         * Requires a batch and a vessel type, maps volume onto contentVolume and always leaves
         * capacityAmount null.
         */
        constructor(
            contentTypeId: Int?,
            contentsTypeName: String?,
            quameNexEndpoint: String?,
            taxClassId: Int?,
            batch: PickListItem,
            volume: Double?,
            vesselType: VesselType
        ) : this(
            contentsTypeId = contentTypeId,
            taxClassId = taxClassId,
            quameNexEndpoint = quameNexEndpoint,
            contentsTypeName = contentsTypeName,
            batch = batch,
            vesselType = vesselType,
            capacityAmount = null,
            contentVolume = volume,
        )

        // Each nullable value is preceded by a presence flag; the vessel type is stored as its ordinal or -1
        private constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readString() else null,
            if (parcel.readInt() != 0) parcel.readString() else null,
            if (parcel.readInt() != 0) {
                parcel.readParcelable<PickListItem>(PickListItem::class.java.classLoader)!!
            } else {
                null
            },
            parcel.readInt().let { if (it >= 0) VesselType.values()[it] else null } ?: VesselType.Other,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
        )

        /**
         * Writes the eight fields in declaration order, which the private parcel constructor reads
         * back in the same sequence; adding, removing or reordering a field must change both
         * together.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (contentsTypeId != null) {
                dest.writeInt(1)
                dest.writeInt(contentsTypeId)
            } else {
                dest.writeInt(0)
            }
            if (taxClassId != null) {
                dest.writeInt(1)
                dest.writeInt(taxClassId)
            } else {
                dest.writeInt(0)
            }
            if (quameNexEndpoint != null) {
                dest.writeInt(1)
                dest.writeString(quameNexEndpoint)
            } else {
                dest.writeInt(0)
            }
            if (contentsTypeName != null) {
                dest.writeInt(1)
                dest.writeString(contentsTypeName)
            } else {
                dest.writeInt(0)
            }
            if (batch != null) {
                dest.writeInt(1)
                dest.writeParcelable(batch, flags)
            } else {
                dest.writeInt(0)
            }
            // A null type is written as -1, but the reader maps -1 to VesselType.Other, so a
            // Details with no vessel type comes back as Other after a round trip.
            dest.writeInt(vesselType?.ordinal ?: -1)
            if (capacityAmount != null) {
                dest.writeInt(1)
                dest.writeDouble(capacityAmount)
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
            @JvmField
            val CREATOR: Parcelable.Creator<Details> = object : Parcelable.Creator<Details> {
                override fun createFromParcel(source: Parcel): Details = Details(source)

                override fun newArray(size: Int): Array<Details?> = arrayOfNulls(size)
            }

            /**
             * Every value is expected as a String and parsed leniently: a contentsTypeId of "12"
             * becomes 12, while "abc" or a missing key becomes null. A value of another type fails
             * the cast with ClassCastException, and a null map yields null rather than an empty
             * record.
             */
            fun fromMap(map: Map<String, Any?>?): Details? {
                map ?: return null
                return Details(
                    contentsTypeId = (map["contentsTypeId"] as String?)?.toIntOrNull(),
                    taxClassId = (map["taxClassId"] as String?)?.toIntOrNull(),
                    quameNexEndpoint = map["quameNexEndpoint"] as String?,
                    contentsTypeName = map["contentsTypeName"] as String?,
                    batch = (map["contentsBatchId"] as String?)?.toIntOrNull()
                        ?.let { id ->
                            val code = map["contentsBatchCode"] as String? ?: return@let null
                            // Reached only when contentsBatchId parses as an Int and
                            // contentsBatchCode is present; for example, an id of "7" with no code
                            // leaves batch null.
                            PickListItem(id, code)
                        },
                    vesselType = VesselType.fromApiName(map["vesselType"] as String? ?: ""),
                    capacityAmount = (map["capacityAmount"] as String?)?.toDoubleOrNull(),
                    contentVolume = (map["contentVolume"] as String?)?.toDoubleOrNull()
                )
            }
        }
    }

    /**
     * Assigning a search result rebuilds details from its additionalDetails before storing it;
     * assigning null, or a result without additional details, clears details.
     */
    override var searchResult: SimpleSearchResult?
        get() = super.searchResult
        set(value) {
            this.details = Details.fromMap(value?.additionalDetails)
            super.searchResult = value
        }

    /**
     * Base fields come first, then a 1/0 flag and the details, matching the read order of the
     * Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        val item = details
        if (item != null) {
            dest.writeInt(1)
            dest.writeParcelable(item, flags)
        } else {
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Barrel> = object : Parcelable.Creator<Barrel> {
            // Rebuilds a Barrel through the Parcel constructor, which expects the layout written
            // by writeToParcel.
            override fun createFromParcel(source: Parcel): Barrel = Barrel(source)

            override fun newArray(size: Int): Array<Barrel?> = arrayOfNulls(size)
        }
    }
}
