/*
 * Describes one product batch with its id, code, optional description, an add-result flag and a
 * list of metrics, built from JSON by parse or from a Parcel by CREATOR. writeToParcel and the
 * private Parcel constructor must agree on field order, including the presence flag written before
 * the description.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem
import org.json.JSONArray
import org.json.JSONObject

class ProductBatch2(
    private val productId: Int,
    private val batchCode: String,
    private val description: String?,
    val canAddResult: Boolean,
    val metricDataList: List<ProductMetric2>
) : ParcelableItem {

    /**
     * A leading int of 1 means a description string follows; 0 means none was written, so no
     * string is read and the description is null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        if (parcel.readInt() != 0) parcel.readString() else null,
        parcel.readBoolean(),
        readMetrics(parcel)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(productId)
        dest.writeString(batchCode)
        if (description != null) {
            dest.writeInt(1)
            dest.writeString(description)
        } else {
            dest.writeInt(0)
        }
        dest.writeBoolean(canAddResult)
        dest.writeList(metricDataList.toList())
    }

    /**
     * Falls back to the batch code when there is no description.
     */
    fun getDisplayName(): String {
        return description ?: batchCode
    }

    private var firstIndex = -1
    private var lastIndex = -1
    private var label = ""

    /**
     * Example: description "Lot A" with two metrics gives "Lot A: [m1, m2]", each metric rendered
     * by its own toString.
     */
    override fun toString(): String {
        val metrics = metricDataList.map { it.toString() }.joinToString(", ")
        return "${getDisplayName()}: [$metrics]"
    }

    companion object Parser {

        private fun readMetrics(parcel: Parcel): List<ProductMetric2> {
            val list: MutableList<ProductMetric2> = ArrayList()
            parcel.readList(list, ProductMetric2::class.java.classLoader)
            return list
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ProductBatch2> = object : Parcelable.Creator<ProductBatch2> {
            override fun createFromParcel(source: Parcel): ProductBatch2 {
                return ProductBatch2(source)
            }

            override fun newArray(size: Int): Array<ProductBatch2?> {
                return arrayOfNulls(size)
            }

        }

        /**
         * Returns null unless productId is an Int and batchCode is a String, so "productId": "12"
         * drops the whole batch. canAddResult defaults to true when absent or not a Boolean.
         * Metric elements are fetched with getJSONObject, which throws JSONException for a
         * non-object element; parse does not catch it, so it reaches the caller. Metrics whose
         * fromJson returns null are skipped.
         */
        fun parse(data: JSONObject): ProductBatch2? {
            val productId: Int? = data.opt("productId") as? Int
            val batchCode: String? = data.opt("batchCode") as? String
            val canAddResult: Boolean = data.opt("canAddResult") as? Boolean ?: true
            if (productId != null && batchCode != null) {
                val description: String? = data.opt("description") as? String
                val metricsArray = data.opt("productMetricDataList") as? JSONArray
                val metricsList: MutableList<ProductMetric2> = ArrayList()
                if (metricsArray != null) {
                    for (i in 0 until metricsArray.length()) {
                        val item = metricsArray.getJSONObject(i)
                        ProductMetric2.fromJson(item)?.let {
                            metricsList.add(it)
                        }
                    }
                }
                return ProductBatch2(productId, batchCode, description, canAddResult, metricsList)
            }
            return null
        }
    }
}
