/*
 * Carries the fields of a request to add a vessel. It is built through one of two secondary
 * constructors: one takes a name, the other a code with barrel, oak, year, count and auto-code
 * details. toMap turns it into a key-value map in which id, capacity and createQRCodes are always
 * present and every other field appears only when non-null. The model is also Parcelable:
 * writeToParcel writes each nullable field as a 1/0 presence flag followed by its value, and the
 * private Parcel constructor reads them back in that same order, so the two must always change
 * together.
 */
package app.loadup

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem

data class AddVesselModel(
    private val id: Int?,
    private val capacity: Double?,
    private val createQRCodes: Boolean,
    private val name: String?,
    private val code: String?,
    private val barrelTypeId: Int?,
    private val oakTypeId: Int?,
    private val year: Int?,
    private val count: Int?,
    private var autoCreateCode: Boolean?,
) : ParcelableItem {

    /**
     * Name-based form, in which code, both type ids, year, count and autoCreateCode are all null,
     * so toMap leaves those keys out.
     */
    constructor(capacity: Double?, name: String, createQRCodes: Boolean) : this(
        id = null,
        capacity = capacity,
        createQRCodes = createQRCodes,
        name = name,
        code = null,
        barrelTypeId = null,
        oakTypeId = null,
        year = null,
        count = null,
        autoCreateCode = null)

    /**
     * Code-based form, in which name stays null and so is omitted by toMap, while id is null but
     * still written to the map as a null entry.
     */
    constructor(
        capacity: Double?,
        createQRCodes: Boolean,
        code: String,
        barrelTypeId: Int?,
        oakTypeId: Int?,
        year: Int?,
        count: Int?,
        autoCreateCode: Boolean,
    ) : this(null, capacity, createQRCodes, null, code, barrelTypeId, oakTypeId, year, count, autoCreateCode)

    /**
     * id, capacity and createQRCodes are set even when null, so the map always has those three
     * keys; e.g. the name constructor with capacity null and name "A" yields {id=null,
     * capacity=null, createQRCodes=false, name=A} when createQRCodes is false.
     */
    fun toMap(): Map<String, Any?> = buildMap {
        set("id", id)
        set("capacity", capacity)
        set("createQRCodes", createQRCodes)
        name?.let { set("name", it) }
        code?.let { set("code", it) }
        barrelTypeId?.let { set("barrelTypeId", it) }
        oakTypeId?.let { set("oakTypeId", it) }
        year?.let { set("year", it) }
        count?.let { set("count", it) }
        autoCreateCode?.let { set("autoCreateCode", it) }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and each flag int decides
     * whether a value follows; reading out of order would shift every later field.
     */
    private constructor(parcel: Parcel) : this(
        id = if (parcel.readInt() != 0) parcel.readInt() else null,
        capacity = if (parcel.readInt() != 0) parcel.readDouble() else null,
        createQRCodes = parcel.readBoolean(),
        name = if (parcel.readInt() != 0) parcel.readString() else null,
        code = if (parcel.readInt() != 0) parcel.readString() else null,
        barrelTypeId = if (parcel.readInt() != 0) parcel.readInt() else null,
        oakTypeId = if (parcel.readInt() != 0) parcel.readInt() else null,
        year = if (parcel.readInt() != 0) parcel.readInt() else null,
        count = if (parcel.readInt() != 0) parcel.readInt() else null,
        autoCreateCode = if (parcel.readInt() != 0) parcel.readBoolean() else null,
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (id != null) {
            dest.writeInt(1)
            dest.writeInt(id)
        } else {
            dest.writeInt(0)
        }

        if (capacity != null) {
            dest.writeInt(1)
            dest.writeDouble(capacity)
        } else {
            dest.writeInt(0)
        }

        // createQRCodes is non-nullable, so it is written with no presence flag, matching the bare
        // readBoolean in the Parcel constructor.
        dest.writeBoolean(createQRCodes)

        if (name != null) {
            dest.writeInt(1)
            dest.writeString(name)
        } else {
            dest.writeInt(0)
        }

        if (code != null) {
            dest.writeInt(1)
            dest.writeString(code)
        } else {
            dest.writeInt(0)
        }

        if (barrelTypeId != null) {
            dest.writeInt(1)
            dest.writeInt(barrelTypeId)
        } else {
            dest.writeInt(0)
        }

        if (oakTypeId != null) {
            dest.writeInt(1)
            dest.writeInt(oakTypeId)
        } else {
            dest.writeInt(0)
        }

        if (year != null) {
            dest.writeInt(1)
            dest.writeInt(year)
        } else {
            dest.writeInt(0)
        }

        if (count != null) {
            dest.writeInt(1)
            dest.writeInt(count)
        } else {
            dest.writeInt(0)
        }

        // Copied to a local because autoCreateCode is a var, and Kotlin will not smart-cast a
        // mutable property to non-null.
        val autoCreate = autoCreateCode
        if (autoCreate != null) {
            dest.writeInt(1)
            dest.writeBoolean(autoCreate)
        } else {
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AddVesselModel> {
            override fun createFromParcel(source: Parcel): AddVesselModel = AddVesselModel(source)

            override fun newArray(size: Int): Array<AddVesselModel?> = arrayOfNulls(size)
        }
    }
}
