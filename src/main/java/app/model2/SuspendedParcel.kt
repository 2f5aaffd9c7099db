/*
 * Carries one suspended task between JSON and Parcel form: its id, optional weight text, scheduled
 * date as both Date and string, work order number, optional truck number and the endpoint used to
 * resume it. Both constructors are private, so instances come only from parse or from CREATOR.
 * CREATOR reads back what writeToParcel wrote, in the same order. The Endpointed endpoint returns
 * resumeEndpoint, and isChecked lives only in memory and is written to neither form.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.ixrozo.norvano.readDate
import com.ixrozo.norvano.writeDate
import com.ixrozo.norvano.ParcelableItem
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

class SuspendedParcel private constructor(
    private val taskId : Int,
    private val weightText : String?,
    private val scheduledDate : Date,
    private val scheduledDateString : String,
    private val workOrderNumber : String,
    private val truckNo : String?,
    private val resumeEndpoint: String
) : ParcelableItem, Endpointed {

    /**
     * Only some fields have getters: taskId and scheduledDateString have none.
     */
    fun getWorkOrderNumber() = workOrderNumber
    fun getTruckNo() = truckNo
    fun getWeightText() = weightText
    fun getScheduledDate() = scheduledDate
    override val endpoint: String
        get() = resumeEndpoint

    /**
     * This is not parceled, so an item restored from a Parcel always starts unchecked.
     */
    override var isChecked = false

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(taskId)
        // A 1/0 flag lets the reader restore a null weightText as null rather than reading a
        // string, and truckNo below uses the same scheme.
        if (weightText!=null) {
            parcel.writeInt(1)
            parcel.writeString(weightText)
        } else {
            parcel.writeInt(0)
        }
        // If readDate returns null on the way back, the Parcel constructor substitutes Date(), the
        // current time.
        parcel.writeDate(scheduledDate)
        parcel.writeString(scheduledDateString)
        parcel.writeString(workOrderNumber)
        if (truckNo!=null) {
            parcel.writeInt(1)
            parcel.writeString(truckNo)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(resumeEndpoint)
    }

    /**
     * Consumes values in the order writeToParcel produced them, and the flags decide whether each
     * optional string is read at all. Required strings that read back null become empty.
     */
    private constructor(
        parcel : Parcel
    ) : this(
        taskId = parcel.readInt(),
        weightText = if (parcel.readInt()!=0) { parcel.readString() } else { null },
        scheduledDate = parcel.readDate() ?: Date(),
        scheduledDateString = parcel.readString().orEmpty(),
        workOrderNumber = parcel.readString().orEmpty(),
        truckNo = if (parcel.readInt()!=0) { parcel.readString() } else { null },
        resumeEndpoint = parcel.readString().orEmpty()
    )

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SuspendedParcel> {
            override fun createFromParcel(parcel: Parcel): SuspendedParcel {
                return SuspendedParcel(parcel)
            }

            override fun newArray(size: Int): Array<SuspendedParcel?> {
                return arrayOfNulls(size)
            }
        }

        // Returns null when a required value is missing or has the wrong type
        fun parse(data: JSONObject) : SuspendedParcel? {
            // data.get throws JSONException for a missing key. Each required field's run block
            // logs and throws the same type for JSON null or a wrong type, so the catch below
            // turns any such failure into a null result.
            return try {
                SuspendedParcel(
                    taskId = data.get("taskId").takeIf { it != JSONObject.NULL } as? Int ?: run {
                        Log.d(
                            "appLog",
                            "No value for ${"taskId"}"
                        )
                        throw JSONException("No value for ${"taskId"}")
                    },
                    weightText = data.opt("weightText").let {
                        if (it!=null && it!=JSONObject.NULL) {
                            it as? String
                        } else {
                            null
                        }
                    },
                    scheduledDate = Date(data.get("scheduledDate").takeIf { it != JSONObject.NULL } as? Long ?: run {
                        Log.d(
                            "appLog",
                            "No value for ${"scheduledDate"}"
                        )
                        throw JSONException("No value for ${"scheduledDate"}")
                    }),
                    scheduledDateString = data.get("scheduledDateString").takeIf { it != JSONObject.NULL } as? String ?: run {
                        Log.d(
                            "appLog",
                            "No value for ${"scheduledDateString"}"
                        )
                        throw JSONException("No value for ${"scheduledDateString"}")
                    },
                    workOrderNumber = data.get("workOrderNumber").takeIf { it != JSONObject.NULL } as? String ?: run {
                        Log.d(
                            "appLog",
                            "No value for ${"workOrderNumber"}"
                        )
                        throw JSONException("No value for ${"workOrderNumber"}")
                    },
                    truckNo = data.opt("truckNo").let {
                        if (it!=null && it!=JSONObject.NULL) {
                            it as? String
                        } else {
                            null
                        }
                    },
                    resumeEndpoint = data.get("resumeEndpoint").takeIf { it != JSONObject.NULL } as? String ?: run {
                        Log.d(
                                "appLog",
                                "No value for ${"resumeEndpoint"}"
                        )
                        throw JSONException("No value for ${"resumeEndpoint"}")
                    }
                )
            } catch (e: JSONException) {
                null
            }

        }
    }
}
