/*
 * Combines an optional message, a list of Metric, a list of CompositionDetails and a required
 * AdditionSummary into one Parcelable product. fromJson builds the lists from optional arrays,
 * skipping entries whose parser returns null. It returns null when additionsSummary is missing,
 * JSON null or not an object, or when AdditionSummary.fromJson returns null. The Parcel layout is
 * message, metric count and metrics, detail count and details, then the summary, and invoke reads
 * the same sequence through each type's CREATOR.
 */
package app.additions

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import org.json.JSONException
import org.json.JSONObject

data class StockProduct    ( val message: String?,
                                      val metrics: List<Metric>,
                                      val compositionDetailList: List<CompositionDetails>,
                                      val additionalSummary: AdditionSummary
                                    ) : Parcelable {
    override fun describeContents(): Int { return 0 }

    override fun writeToParcel(out: Parcel, flags: Int)
    {
        out.writeString(message)
        // Each list is preceded by its size so invoke knows how many entries to read before the
        // next section starts.
        out.writeInt(metrics.size)
        metrics.forEach { it.writeToParcel(out, flags) }
        out.writeInt(compositionDetailList.size)
        compositionDetailList.forEach { it.writeToParcel(out, flags) }
        // The summary comes last and has no length marker, so it must stay after both lists for
        // invoke to find it.
        additionalSummary.writeToParcel(out, flags)
    }


    companion object StockProductCompanion
    {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StockProduct> 
        {
            override fun createFromParcel(parcel: Parcel):    StockProduct { return StockProduct(parcel)    }
            override fun newArray(size: Int): Array<StockProduct?>       { return arrayOfNulls(size) }
        } 
        fun fromJson(jsonObject: JSONObject?): StockProduct? 
        {
            jsonObject ?: return null
               // An array element that is not an object makes getJSONObject throw, which turns the
               // whole product into null, whereas a Metric that fails its own parsing is only
               // dropped from the list.
               var   result: StockProduct?

            try 
            {   result = StockProduct(
                message               = jsonObject.opt("message")?.takeIf { it != JSONObject.NULL } as? String,
                metrics               = jsonObject.optJSONArray("metrics")
                                            ?.let { array -> (0 until array.length()).map { array.getJSONObject(it) } }
                                            ?.mapNotNull { Metric.fromJson(it)}.orEmpty(),

                compositionDetailList = jsonObject.optJSONArray("compositionDetails")
                                            ?.let { array -> (0 until array.length()).map { array.getJSONObject(it) } }
                                            ?.mapNotNull { CompositionDetails.parse(it)}.orEmpty(),
                additionalSummary     = AdditionSummary.fromJson(
                                            (jsonObject.get("additionsSummary").takeIf { it != JSONObject.NULL } as? JSONObject)
                                                ?: run {
                                                    // get already throws when the key is absent; this
                                                    // branch covers JSON null or a non-object value, and
                                                    // both throws end in the catch below.
                                                    Log.d("appLog", "No value for additionsSummary")
                                                    throw JSONException("No value for additionsSummary")
                                                }) ?: return null
                )
               
            } catch (e: Exception) { return null }
            return result
        }
        // For example, a parcel holding a message, 2, two Metrics, 0 and then a summary yields two
        // metrics and an empty detail list.
        internal operator fun invoke(parcel: Parcel): StockProduct =
                    StockProduct(parcel.readString(),
                    //metrics list
                    parcel.readInt().let { size -> ArrayList<Metric>(size).also { list ->
                    repeat(size) { list.add(Metric.CREATOR.createFromParcel(parcel)) } } },
                    //Composition BREAKDOWN LIST
                    parcel.readInt().let { size -> ArrayList<CompositionDetails>(size).also { list ->
                    repeat(size) { list.add(CompositionDetails.CREATOR.createFromParcel(parcel)) } } },
                    AdditionSummary.CREATOR.createFromParcel(parcel))

    }
}
