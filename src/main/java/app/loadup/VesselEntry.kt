/*
 * Represents one vessel line: its name, original amount text, note, type name, vessel type,
 * selected picklist options and an editable current volume. The volume starts from amountText, and
 * originalVolume keeps that starting number so describeVolume can show new against original once
 * they differ. setVolume also marks the entry edited. A first selected option with id -2 is the
 * "Specify" choice, which changes the selection name and makes getVolumeFallback return the
 * volume. Parceling writes the constructor fields in order, and VesselEntryCreator reads them back
 * in the same order.
 */
package app.loadup

import android.os.Parcel
import android.os.Parcelable
import app.model2.PickListItem
import app.operation.VesselUnitModel
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getString
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.formatNumberWithRounding

/**
 * volume defaults to amountText parsed as a number, and to 0.0 when that text is null or not
 * numeric.
 */
class VesselEntry(

    private val position: Int = -1,
    private val name : String,
    private val amountText: String?,
    private val note: String?,
    private val type: String,
    private val vesselType: VesselUnitModel.VesselType,
    private var complete : Boolean = false,
    private var volume: Double = amountText?.toDoubleOrNull() ?: 0.0,
    private var selectedValue:List<PickListItem> = emptyList()
) : Parcelable{

    private var edited  = false
    /**
     * Re-parsed from amountText on every construction, including unparceling, so a parceled
     * changed volume still differs from it. The edited flag is not parceled and starts false
     * again.
     */
    private val originalVolume: Double = amountText?.toDoubleOrNull() ?: 0.0

    /** A line made from a vessel search result: its name, capacity text, volume unit and type name. */
    constructor(position: Int, selectionName: String, volumeFallback: String?, volumeUnit: String?, vesselName: String,
                vesselType: VesselUnitModel.VesselType, selections: List<PickListItem>) :
        this(position, selectionName, volumeFallback, volumeUnit, vesselName, vesselType, selectedValue = selections)

    /** A line for a vessel the server just created, with the volume entered in the form. */
    constructor(id: Int, name: String, volume: String, vesselType: VesselUnitModel.VesselType, note: String?, displayName: String) :
        this(id, name, volume, note, displayName, vesselType)

    fun setVolume(volume: Double) {
        this.volume = volume
        edited = true
    }

    fun setComplete(complete: Boolean) {
        this.complete = complete
    }

    fun setSelections(selections: List<PickListItem>) {
        this.selectedValue = selections
    }

    fun getVolume() = volume

    fun describeVolume(): String {

        // Compares doubles exactly. With an original of 100 and a volume of 120 it gives the
        // new-vs-original string with 120 and 100, and a non-numeric amountText leaves the
        // original part empty.
        return if (volume==originalVolume) {
            formatNumberWithRounding(volume)
        } else {
            getLocalizedString(R.string.new_vs_original_amount, formatNumberWithRounding(volume), amountText?.toDoubleOrNull()?.let { formatNumberWithRounding(it) } ?: "")
        }
    }

    fun getOriginalVolume() = originalVolume

    fun getSelectionName(): String  {

        val selectedOption = selectedValue.firstOrNull()
        return if ( selectedOption==null ) {
            ""
        } else {
            // A selection with the Specify id shows "Specify" rather than its own name.
            if (hasSpecifyOption()) "Specify" else selectedOption.name
        }
    }

    /**
     * Returns the volume as text, so 75.0 gives "75.0", when nothing is selected or Specify is
     * chosen, and null otherwise.
     */
    fun getVolumeFallback(): String? = if (getSelectionName().isEmpty() || hasSpecifyOption()) volume.toString() else null

    fun isEdited() = edited

    fun getPosition() = position

    /**
     * volume_units_string is filled with the amount text's number and the note, and the result is
     * placed in vessel_selected. Either part is empty when missing.
     */
    fun describeAmount() = getString(R.string.vessel_selected,
        getString(R.string.volume_units_string,
            amountText?.toDoubleOrNull()?.let { formatNumberWithRounding(it) }?:"",
            note?:""))

    fun getSelections() = selectedValue

    fun getNote() = note

    fun isComplete() = complete

    fun getVesselType() = vesselType

    private fun hasSpecifyOption(): Boolean {

        val selectedOption = selectedValue.firstOrNull()
        // An option id of -2 marks the "Specify" choice
        return  (selectedOption!=null && selectedOption.id==-2)

    }

    fun getName() = name

    companion object {

        @JvmField
        val CREATOR = VesselEntryCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {

        writeInt(position)
        writeString(name)
        writeString(amountText)
        writeString(note)
        writeString(type)
        writeString(vesselType.name)
        // Written as 1 or 0 and read back as nonzero.
        writeInt(if (complete) 1 else 0 )
        writeDouble(volume)
        // The count comes first so the creator knows how many parcelables to read.
        writeInt(selectedValue.size)
        selectedValue.forEach { writeParcelable(it, flags) }
    }

    class VesselEntryCreator : Parcelable.Creator<VesselEntry> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): VesselEntry = with(parcel) {

            val pos = readInt()
            val name = readString()!!
            val amountText = readString()
            val note = readString()
            val type = readString()!!
            // Stored by name, so valueOf throws if the name matches no VesselType.
            val vtype = VesselUnitModel.VesselType.valueOf(readString()!!)
            val complete = readInt().let { i -> i != 0 }
            val volume = readDouble()
            val size = readInt()
            // A read can yield null, and the unchecked cast below keeps any nulls in the list.
            val sels = ArrayList<PickListItem?>(size).apply {
                for (i in 0 until size) {
                    val item = readParcelable<PickListItem>(VesselEntry::class.java.classLoader)
                    add(item)
                }
            }

            VesselEntry(pos,name,amountText,note,type,vtype,complete,volume,sels as List<PickListItem>)
        }

        override fun newArray(size: Int): Array<VesselEntry?> = arrayOfNulls(size)
    }
}
