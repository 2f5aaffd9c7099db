/*
 * Turns batch data into a record of jobs, built from JSON or from a Parcel, and writes it back to
 * a Parcel so it can pass between Android components. parse reads the three required ids and the
 * canReverseJobs flag, the optional codes, and a jobs array whose entries go through
 * OperationItem.parse. A missing required value makes the whole result null. The Parcel
 * constructor and writeToParcel must keep the same field order, with an int flag before each
 * nullable string. The jobs are written and read back as a list of OperationItem parcelables.
 */
package app.job

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.ixrozo.norvano.ParcelableItem
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Only jobs is public; the ids, codes and canReverseJobs are private and are read only by
 * writeToParcel here.
 */
class Batch private constructor(
    private val productId: Int,
    private val batchId: Int,
    private val vesselId: Int,
    private val batchCode: String?,
    private val vesselCode: String?,
    private val canReverseJobs: Boolean,
    val jobs: MutableList<OperationItem>
) : ParcelableItem {


    companion object {
        /**
         * @param data the JSONObject with our data
         * @return the parsed Batch, or null if a required value is missing
         */
        fun parse(data: JSONObject): Batch? {
            // data[...] resolves to JSONObject.get, which throws JSONException for an absent key,
            // so a missing key and a wrong-typed value both end in the catch below.
            try {
                // The value must already be an Int, so a JSON string such as "5" or a fraction
                // such as 5.5 fails the as? Int cast and abandons the parse.
                val productId =
                    (data["productId"].takeIf { it != JSONObject.NULL } as? Int
                        ?: run {
                            Log.d("norvanoLog", "No value for productId")
                            throw JSONException("No value for productId")
                        })
                val batchId =
                    (data["batchId"].takeIf { it != JSONObject.NULL } as? Int
                        ?: run {
                            Log.d("norvanoLog", "No value for batchId")
                            throw JSONException("No value for batchId")
                        })
                val vesselId =
                    (data["vesselId"].takeIf { it != JSONObject.NULL } as? Int
                        ?: run {
                            Log.d("norvanoLog", "No value for vesselId")
                            throw JSONException("No value for vesselId")
                        })
                // opt returns null for an absent key, so a missing code, an explicit JSON null or
                // a non-string value all just leave batchCode and vesselCode null.
                val batchCode =
                    (data.opt("batchCode").takeIf { it != JSONObject.NULL } as? String)
                val vesselCode =
                    (data.opt("vesselCode").takeIf { it != JSONObject.NULL } as? String)
                val canReverseJobs =
                    (data["canReverseJobs"].takeIf { it != JSONObject.NULL } as? Boolean
                        ?: run {
                            Log.d("norvanoLog", "No value for canReverseJobs")
                            throw JSONException("No value for canReverseJobs")
                        })

                // A missing or non-array jobs value leaves the batch with an empty job list rather
                // than failing the parse.
                val jobs = data.opt("jobs").takeIf  { it != JSONObject.NULL } as? JSONArray
                val jobList = mutableListOf<OperationItem>()

                if (jobs != null) {
                    for(i in 0 until jobs.length()){
                        // Entries that are not objects, or that OperationItem.parse rejects, are
                        // skipped one by one, so three jobs with one lacking operationId parse as
                        // two.
                        val item = jobs.optJSONObject(i)?.let { OperationItem.parse(it) }

                        if(item != null) {
                            jobList.add(item)
                        }
                    }
                }

                return Batch(
                    productId,
                    batchId,
                    vesselId,
                    batchCode,
                    vesselCode,
                    canReverseJobs,
                    jobList
                )
            } catch (e: JSONException) {
                // A missing key throws straight from get without a log line, while a wrong-typed
                // value was logged above; either way the caller gets null.
                return null
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Batch> =
            object : Parcelable.Creator<Batch> {
                override fun createFromParcel(source: Parcel): Batch {
                    return Batch(source)
                }

                override fun newArray(size: Int): Array<Batch?> {
                    return arrayOfNulls(size)
                }
            }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; before each nullable code,
     * an int of 0 means null and any other value means a string follows.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        if (parcel.readInt() != 0) parcel.readString() else null,
        if (parcel.readInt() != 0) parcel.readString() else null,
        parcel.readBoolean(),
        mutableListOf<OperationItem>().apply {
            // Passing the OperationItem class loader lets readList recreate each job through that
            // class's CREATOR.
            parcel.readList(this, OperationItem::class.java.classLoader)
        }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeInt(productId)
            writeInt(batchId)
            writeInt(vesselId)
            if (batchCode == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeString(batchCode)
            }
            if (vesselCode == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeString(vesselCode)
            }
            dest.writeBoolean(canReverseJobs)
            // toList writes a snapshot of the mutable job list, and writeList records each
            // element's type so readList can restore it.
            writeList(jobs.toList())
        }
    }

}
