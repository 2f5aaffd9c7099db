/*
 * Shows a vintage summary as a list row: three field pairs in fixed slots and a horizontal list of
 * recent lab results. VintageSummary is both the parcelable data and the row item. The adapter
 * asks it for its type, layout and view holder, and bindView hands it to
 * SummaryViewHolder.bindSummary. parse builds it from JSON and returns null when a required value
 * is missing. CREATOR rebuilds it from the string, boolean and two lists written by writeToParcel,
 * in that order. The view holder forwards clicks on a lab result to a listener set through
 * setOnItemClickListener.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericFastAdapter
import com.mikepenz.fastadapter.adapters.ModelAdapter
import app.ui.binding.RecyclerListBinding
import com.ixrozo.norvano.BaseApplicationComponent
import com.ixrozo.norvano.BlockFieldPairView
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.ProductDetailsPairsDecoration
import com.ixrozo.norvano.setInvisibleWhen
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class VintageSummary private constructor(
    val vintage: String,
    val estimate: Boolean,
    var fieldPairs: List<FieldModel>,
    val recentLabResults: List<ProductMetric2>
) : BaseApplicationComponent(), ParcelableItem {

    private constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readBoolean(),
        readList(parcel, FieldModel::class.java),
        readList(parcel, ProductMetric2::class.java),
    )

    /**
     * The cast assumes the holder came from getViewHolder; a holder of another class would throw
     * ClassCastException.
     */
    override fun bindView(viewHolder: RecyclerView.ViewHolder, payloads: List<Any>) {
        super.bindView(viewHolder, payloads)
        (viewHolder as SummaryViewHolder).bindSummary(this)
    }

    override fun getViewHolder(v: View): SummaryViewHolder {
        val binding = RecyclerListBinding.bind(v)
        return SummaryViewHolder(binding)
    }

    /**
     * This id serves as the row's view type, so rows returning the same value are given holders
     * built from this layout.
     */
    override val type: Int get() {
        return R.id.cosmos_model_summary_block
    }

    override val layoutRes: Int get() {
        return R.layout.cosmos_model_summary_block_version
    }

    /**
     * Order here must match the Parcel constructor: vintage, estimate, field pairs, lab results.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(vintage)
        dest.writeBoolean(estimate)
        dest.writeList(fieldPairs)
        dest.writeList(recentLabResults)
    }

    companion object Parser {

        @JvmField
        val CREATOR: Parcelable.Creator<VintageSummary> = object : Parcelable.Creator<VintageSummary> {
            override fun createFromParcel(source: Parcel): VintageSummary {
                return VintageSummary(source)
            }

            override fun newArray(size: Int): Array<VintageSummary?> {
                return arrayOfNulls(size)
            }

        }

        private fun <T> readList(parcel: Parcel, type: Class<T>): List<T> {
            val list: MutableList<T> = ArrayList()
            parcel.readList(list, type.classLoader)
            return list
        }

        /**
         * Uses get for the required keys, which throws JSONException when a key is missing. A
         * present value of the wrong type is turned into the same exception, and the catch
         * converts either case into null. Example: "estimate": "yes" fails the Boolean cast, so
         * the whole summary is null. recentLabResults is optional and defaults to an empty list.
         */
        fun parse(data: JSONObject): VintageSummary? {
            try {
                val vintage: String? = data.get("vintage") as? String
                if (vintage == null) {
                    Log.d("norvanoLog", "No value for vintage")
                    throw JSONException("No value for vintage")
                }
                val estimate = data.get("estimate") as? Boolean
                if(estimate == null) {
                    Log.d("norvanoLog", "No value for estimate")
                    throw JSONException("No value for estimate")
                }
                val fieldPairsArray = data.get("fieldPairs") as? JSONArray
                if(fieldPairsArray == null) {
                    Log.d("norvanoLog", "No value for fieldPairs")
                    throw JSONException("No value for fieldPairs")
                }
                val fieldPairs: MutableList<FieldModel> = ArrayList()
                // Non-object entries are skipped. Positions matter, because bindSummary shows only
                // the first three entries.
                for (i in 0 until fieldPairsArray.length()) {
                    val item = fieldPairsArray.optJSONObject(i)
                    if (item != null) {
                        fieldPairs.add(FieldModel(item))
                    }
                }
                val labResultsArray = data.opt("recentLabResults") as? JSONArray
                val recentLabResults: MutableList<ProductMetric2> = ArrayList()
                if (labResultsArray != null) {
                    for (i in 0 until labResultsArray.length()) {
                        val metricItem = labResultsArray.optJSONObject(i);
                        if (metricItem != null) {
                            ProductMetric2.fromJson(metricItem)?.let {
                                recentLabResults.add(it)
                            };
                        }
                    }
                }
                return VintageSummary(vintage, estimate, fieldPairs, recentLabResults)
            }catch (ex : JSONException) {
                return null
            }
        }
    }

    /**
     * Owns a horizontal RecyclerView whose ModelAdapter turns each ProductMetric2 into a
     * SearchResultAdapterItem; the adapter is created once here and refilled on each bind.
     */
    class SummaryViewHolder(private val binding: RecyclerListBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private val adapter: ModelAdapter<ProductMetric2, SearchResultAdapterItem>
        /**
         * Stays null until setOnItemClickListener is called; until then, clicks on lab rows are
         * still consumed but nothing is notified.
         */
        private var onItemClick: ((ProductMetric) -> Unit)? = null

        init {
            binding.list.layoutManager =
                LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = ModelAdapter { t -> toRow(t)}
            val adapterItem: GenericFastAdapter = FastAdapter.with(listOf(adapter))
            adapterItem.onClickListener = { view, fastAdapter, item, position -> handleRowClick(view, fastAdapter, item, position) }
            binding.list.setAdapter(adapterItem)
            binding.list.addItemDecoration(
                ProductDetailsPairsDecoration(
                    spacing = 10,
                    spanCount = 1,
                    endSpacing = 4,
                    topSpacing = 4,
                    orientation = LinearLayoutManager.HORIZONTAL
                )
            )
            // Declares that content changes do not alter the list's own size, letting RecyclerView
            // skip relayout of the list itself.
            binding.list.setHasFixedSize(true)
        }

        private fun toRow(metric: ProductMetric2): SearchResultAdapterItem {
            return SearchResultAdapterItem(metric)
        }

        /**
         * Returns true only for SearchResultAdapterItem rows, marking the click handled after
         * passing on the row's metric. Any other item returns false, so the click counts as not
         * handled.
         */
        private fun handleRowClick(view: View?, fastAdapter: IAdapter<GenericItem>, item: GenericItem, position: Int): Boolean {
            if (item is SearchResultAdapterItem) {
                dispatchSelection(item.model.metric)
                return true
            }
            return false
        }

        private fun dispatchSelection(metric: ProductMetric) {
            onItemClick?.invoke(metric)
        }

        /**
         * Slots follow fieldPairs order: index 0 goes to the left view, 1 to the middle and 2 to
         * the right. With fewer pairs, getOrNull passes null to the unfilled slots, and extra
         * pairs are ignored. The lab list is replaced wholesale, then the whole data set is
         * redrawn.
         */
        fun bindSummary(summaryData: VintageSummary) {
            //forward to BlockFieldPairView
            binding.countedAtDock.bindField(summaryData.fieldPairs.getOrNull(0))
            binding.dockHoldCount.bindField(summaryData.fieldPairs.getOrNull(1))
            binding.transitCount.bindField(summaryData.fieldPairs.getOrNull(2))
            adapter.set(summaryData.recentLabResults)
            adapter.fastAdapter?.notifyAdapterDataSetChanged()
            //hide the empty view when there are recent lab results
            binding.blankText.setInvisibleWhen(summaryData.recentLabResults.isNotEmpty())
        }

        /**
         * Uses the same index-to-view mapping as bindSummary; any position outside 0 to 2 gives
         * null.
         */
        fun getFieldAt(pos: Int): BlockFieldPairView? {
            return when(pos) {
                0 -> binding.countedAtDock
                1 -> binding.dockHoldCount
                2 -> binding.transitCount
                else -> null
            }
        }

        fun setOnItemClickListener(listener: ((ProductMetric) -> Unit)?) {
            onItemClick = listener;
        }

        /**
         * These name the same three views as getFieldAt, in left-to-right slot order.
         */
        val leftField = binding.countedAtDock
        val middleField = binding.dockHoldCount
        val rightField = binding.transitCount
    }
}
