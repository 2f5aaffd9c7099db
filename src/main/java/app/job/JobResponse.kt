/*
 * Builds a response that carries a result status, an optional message and optional batch details
 * of a job, created either from JSON through parse or from a Parcel through CREATOR. The primary
 * constructor turns a null status into ResultStatus.Error. The parcel layout is a status ordinal,
 * then a presence flag with the message, then a presence flag with the Batch, and the Parcel
 * constructor must read these in exactly the order writeToParcel writes them.
 */
package app.job

import android.os.Parcel
import android.os.Parcelable
import app.model2.StatusResponse
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.ResultStatus
import org.json.JSONException
import org.json.JSONObject

/**
 * Status response that also carries the [Batch] details of a job.
 *
 * @property jobDetails The batch data of the job.
 */
class JobResponse private constructor(
        status: ResultStatus?,
        message: String?,
        val jobDetails: Batch?

) : StatusResponse(status ?: ResultStatus.Error, message), ParcelableItem
{

    // A negative ordinal decodes to Error; any other value indexes ResultStatus.values() directly.
    constructor(parcel: Parcel) : this(
            status = parcel.readInt().let { ordinal ->
                if (ordinal >= 0) ResultStatus.values()[ordinal] else ResultStatus.Error
            },
            message = if (parcel.readInt() != 0) parcel.readString() else null,
            jobDetails = if (parcel.readInt() != 0) {
                parcel.readParcelable<Batch>(Batch::class.java.classLoader)!!
            } else {
                null
            }
    )

    override fun describeContents() = super<ParcelableItem>.describeContents()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the ordinal is stored, so reordering ResultStatus entries changes how existing
        // parcels decode.
        parcel.writeInt(getStatus().ordinal)

        // The 0/1 flag lets the reader tell a null message apart from a present one.
        if (getMessage() != null) {
            parcel.writeInt(1)
            parcel.writeString(getMessage())
        } else {
            parcel.writeInt(0)
        }

        if (jobDetails != null) {
            parcel.writeInt(1)
            parcel.writeParcelable(jobDetails, flags)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<JobResponse> {
            override fun createFromParcel(parcel: Parcel): JobResponse {
                return JobResponse(parcel)
            }

            override fun newArray(size: Int): Array<JobResponse?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Parses a [JSONObject] into a [JobResponse].
         *
         * @param data The JSON object to parse.
         * @return The parsed [JobResponse], or `null` if a [JSONException] occurs.
         */
        fun parse(data: JSONObject): JobResponse?
        {
            // opt does not throw, so only JSONException from the parse helpers yields null.
            return try {
                val status = ResultStatus.parse(data.opt("status") as? String ?: "")

                val message = data.opt("message") as? String

                // A missing or non-object jobDetails still reaches Batch.parse, as an empty
                // JSONObject.
                val jobDetailsData = data.opt("jobDetails") as? JSONObject ?: JSONObject()
                val jobDetails = Batch.parse(jobDetailsData)

                JobResponse(
                        status = status,
                        message = message,
                        jobDetails = jobDetails
                )
            } catch (_: JSONException) { null }
        }
    }
}
