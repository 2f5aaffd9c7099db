/*
 * Shows the details of one stock product in a single RecyclerView fed by three adapters: an
 * optional centred message, a metrics block, and a flat run of headers and measurement rows for
 * composition, allergens and additions. The displayed content lives in the mutable lists of
 * Config.data, which are both the source the adapters are built from and what gets written to a
 * Parcel. Every refresh path calls loadStockProduct, which fetches bulk info through ApiClient.
 * The callback hands the result to addNewStockProduct, which replaces the Data lists and rebuilds
 * the adapters with loadInitialData. Item animation is turned off for that rebuild and turned back
 * on, together with the error display, in a short delayed post.
 */
package com.ixrozo.norvano.fragments.stock

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.TypedValue
import android.view.Gravity
import androidx.recyclerview.widget.LinearLayoutManager
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.GenericModelAdapter
import app.additions.Addition
import app.additions.CompositionDetails
import app.additions.ElementItem
import app.additions.Metric
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.activity.StockActivity
import com.ixrozo.norvano.customViews.ErrorView
import com.ixrozo.norvano.disableItemAnimator
import com.ixrozo.norvano.enableDefaultItemAnimator
import com.ixrozo.norvano.fragments.Header
import com.ixrozo.norvano.fragments.common.RefreshableFragment
import com.ixrozo.norvano.fragments.common.NorvanoBaseFragment
import androidx.core.view.isInvisible
import com.ixrozo.norvano.setInvisibleWhen
import com.ixrozo.norvano.showFadingOverlay
import forms.ListFormItem
import java.lang.ref.WeakReference
import app.loadup.ActionInfo
import app.items.MeasurementRowItem
import app.pager.TextInfoFormItem
import app.main.NorvanoBaseActivity
import kotlinx.parcelize.parcelableCreator
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.ixrozo.norvano.ResourceUtils

class StockProductFragment : RefreshableFragment<Any, StockProductFragment.Config, StockProductFragment.Data>() {

    companion object {

        /**
         * The config goes into the arguments Bundle under the key FRAGMENT_CONFIG, so it is
         * written with Config.writeToParcel whenever that Bundle is parceled.
         */
        fun newInstance(config: Config) = StockProductFragment().apply {
            arguments = Bundle().apply {
                putParcelable("FRAGMENT_CONFIG", config)
            }
        }
    }

    private var loadingStarted = false

    /**
     * Every read and write of the displayed content in this class goes through this one Data
     * instance.
     */
    private val configData get() = config.data

    /**
     * Converts 280dp to pixels, so a display density of 2.0 gives 560. If resources is null, it
     * falls back to the raw value 280.
     */
    override fun getTopPadding() = App.compositionRoot.resources?.let {
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280f, it.displayMetrics).toInt()
    } ?: 280

    private val layoutManager by lazy {
        LinearLayoutManager(requireContext())
    }

    private val defaultEmptyError by lazy { ErrorView.ErrorState.MessageState(R.drawable.loading, ResourceUtils.getString(R.string.errorTemplate), ResourceUtils.getString(R.string.wrongStockQrLabel)) }

    private val itemDecoration by lazy {
        DividerDecoration(
            requireContext(),
            R.color.material_grey_300
        )
    }

    /**
     * Wraps each ActionInfo model in a TextInfoFormItem. The !! throws on a null model, and
     * loadInitialData only adds non-null ones.
     */
    private val productAdapter =
        GenericModelAdapter<ActionInfo?> { given ->
            TextInfoFormItem(given!!)}

    /**
     * The whole metrics list becomes a single ListFormItem row rather than one row per metric.
     */
    private val listAdapter =
        GenericModelAdapter<List<Metric>?>{ given ->
            ListFormItem(given!!)}
    private val headerAdapter =
        ItemAdapter<GenericItem>()

    /**
     * The order of the adapters sets the display order: the message first, then metrics, then all
     * the header and measurement rows.
     */
    private val combinedAdapter = FastAdapter.with(listOf(productAdapter, listAdapter, headerAdapter))

    override fun createErrorState() = defaultEmptyError

    protected override fun createAdapter() = combinedAdapter
    override fun createLayoutManager() = layoutManager

    /**
     * Only the four lists count here, so a message with every list empty still reports no items.
     */
    protected override fun hasItems(): Boolean {
        return configData.metrics.isNotEmpty() ||
                configData.compositionDetails.isNotEmpty() ||
                configData.allergens.isNotEmpty() ||
                configData.additions.isNotEmpty()
    }

    override fun isRefreshEnabled(): Boolean = true

    override fun onRefreshRequested() = loadStockProduct()

    /**
     * Returns true for every click, so clicks are consumed without any action.
     */
    protected override fun onItemClicked(item: GenericItem, position: Int) = true

    fun isLoadingMore() = loadingStarted

    protected override fun onRefreshData() = loadStockProduct()

    override fun onRefresh(ignoreFirstRefresh: Boolean) = loadStockProduct()

    /**
     * Clears all three adapters first, so calling this again after Data changes rebuilds the list
     * without duplicating rows.
     */
    protected override fun loadInitialData() {

        clearAdapters()
        configData.message?.let {
            // Converts 20dp to pixels for the message text size, falling back to 20 when resources
            // is null.
            val textSize = App.compositionRoot.resources?.let { resources ->
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics).toInt()
            } ?: 20
            productAdapter.add(
                ActionInfo(
                    it,
                    null,
                    textSize.toFloat(),
                    Gravity.CENTER
                )
            )
        }
        if (configData.metrics.isNotEmpty()) {
            listAdapter.add(configData.metrics)
        }
        // Each composition entry adds a grey Header titled with its compositionView, followed by
        // one MeasurementRowItem per element.
        if (configData.compositionDetails.isNotEmpty()) {
            configData.compositionDetails.forEach {
                val compositionValue = it.compositionView
                val composition = it.elementData
                headerAdapter.add(
                    Header(title = compositionValue, backgroundColor = R.color.material_grey_300)
                )
                composition.forEach { ed ->
                    headerAdapter.add(MeasurementRowItem(elementData = ed))
                }
            }
        }
        // The allergens header is always added, even when there are no allergens, so the section
        // never disappears.
        headerAdapter.add(
            Header(
                title = ResourceUtils.getString(R.string.allergensLabel),
                backgroundColor = R.color.material_grey_300
            )
        )
        val hasAllergens = configData.allergens.isNotEmpty()
        if (hasAllergens) {
            configData.allergens.forEach {
                val element = ElementItem(it, 0.0, "")
                headerAdapter.add(MeasurementRowItem(elementData = element))
            }
        } else {
            // With no allergens, a single placeholder row is shown instead. The 50dp value
            // (fallback 50) and two grey colours are passed to MeasurementRowItem as its leading
            // arguments.
            val element = ElementItem(ResourceUtils.getString(R.string.emptyAllergenLabel), 0.0, "")
            val textSize = App.compositionRoot.resources?.let {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, it.displayMetrics).toInt()
            } ?: 50
            headerAdapter.add(
                MeasurementRowItem(
                    textSize,
                    R.color.material_grey_300,
                    R.color.font_primary_gray,
                    element
                )
            )
        }
        headerAdapter.add(
            Header(
                title = ResourceUtils.getString(R.string.additionsLabel),
                backgroundColor = R.color.material_grey_300
            )
        )

        // Each addition becomes a row named after its additive, with the rate as the third
        // ElementItem argument; an amount of 5 with unit "mg" gives "5 mg".
        if (configData.additions.isNotEmpty()) {
            configData.additions.forEach {
                val name = it.additive.name
                val rate = "${it.rate.amount} ${it.rate.rateUnit}"
                val element = ElementItem(name, 0.0, rate)
                headerAdapter.add(MeasurementRowItem(elementData = element))
            }

        } else {
            // Same placeholder scheme as the allergens section, using the empty-addition label.
            val element = ElementItem(ResourceUtils.getString(R.string.emptyAdditionLabel), 0.0, "")
            val textSize = App.compositionRoot.resources?.let {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, it.displayMetrics).toInt()
            } ?: 50
            headerAdapter.add(
                MeasurementRowItem(
                    textSize,
                    R.color.material_grey_300,
                    R.color.font_primary_gray,
                    element
                )
            )
        }
    }

    protected override fun setupRecyclerView() {
        super.setupRecyclerView()
        // Applied after the base setup. Because isListHide defaults to true, the list starts
        // hidden unless Data says otherwise.
        recyclerView.setInvisibleWhen(configData.isListHide)
    }

    override fun createItemDecoration() = itemDecoration


    //invokes when we trying to load bulk info
    private fun loadStockProduct() {

        // Drops callbacks from any earlier request before starting a new one, so an older response
        // cannot overwrite the newer one.
        detachCallbacks()

        // The weak reference keeps the pending request from holding the fragment. The callback
        // does nothing if the fragment was collected, has no activity, or the activity is
        // finishing.
        val fragment = WeakReference(this)
        setCallbacks(
            activity?.showFadingOverlay(
                ApiClient.getStockBulkInfo(configData.id) { result, error ->

                    val callbackFrag = fragment.get() ?: return@getStockBulkInfo
                    val activity = callbackFrag.activity ?: return@getStockBulkInfo
                    if (activity.isFinishing) return@getStockBulkInfo

                    callbackFrag.stopRefreshing()

                    // A null result, or a missing stockProduct, yields a null message and empty
                    // lists, which leads to the placeholder rows.
                    val message = result?.stockProduct?.message
                    val compositionDetails = result?.stockProduct?.compositionDetailList ?: emptyList()
                    val metrics = result?.stockProduct?.metrics ?: emptyList()
                    val allergens = result?.stockProduct?.additionalSummary?.allergens ?: emptyList()
                    val additions = result?.stockProduct?.additionalSummary?.additions ?: emptyList()

                    // The first-time flag is cleared only when composition details or metrics
                    // arrived; allergens or additions alone leave it set.
                    if(compositionDetails.isNotEmpty() || metrics.isNotEmpty()) {
                        callbackFrag.setFirstTime(false)
                    }

                    (activity as? StockActivity)?.setDataFromStock(result)

                    // The error is passed through with the data, so an error response still
                    // rebuilds the list from empty lists.
                    callbackFrag.addNewStockProduct(message, metrics, compositionDetails, allergens, additions, error)
                }
            )
        )
    }

    private fun addNewStockProduct(message: String?, metrics: List<Metric>, compositionDetails: List<CompositionDetails>, allergens: List<String>, additions: List<Addition>, error: AppError?) {
        // Animations are disabled so that clearing and refilling every adapter does not animate
        // row by row.
        recyclerView.disableItemAnimator()
        // Clearing before addAll replaces the previous contents instead of appending to them. The
        // message is simply overwritten.
        clearConfigLists()
        configData.message = message
        configData.metrics.addAll(metrics)
        configData.compositionDetails.addAll(compositionDetails)
        configData.allergens.addAll(allergens)
        configData.additions.addAll(additions)
        loadInitialData()

        val fragment = WeakReference(this)
        // The fragment is re-fetched through a weak reference. After the delay, animations are
        // restored and the error, which may be null, is handed to showError.
        ResourceUtils.postWithDelay(0.01f) {
            val callbackFrag = fragment.get() ?: return@postWithDelay
            callbackFrag.recyclerView.enableDefaultItemAnimator()
            callbackFrag.showError(error)
        }
    }

    private fun clearAdapters() {
        productAdapter.clear()
        listAdapter.clear()
        headerAdapter.clear()
    }

    private fun clearConfigLists() {
        with(configData) {
            compositionDetails.clear()
            metrics.clear()
            allergens.clear()
            additions.clear()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Records whether the list is currently invisible into Data before the base class saves
        // state.
        configData.isListHide = recyclerView.isInvisible
        super.onSaveInstanceState(outState)
    }

    /**
     * Carries the Data plus toolbar options. The toolbar flag is private and exposed only through
     * hasActionBar.
     */
    data class Config(
        val data: Data,
        override val toolbarConfig: NorvanoBaseActivity.ActionBarConfig? = null,
        override val softInputMode: Int? = null,
        private val shouldOverrideToolbar: Boolean = false
    ) : NorvanoBaseFragment.IConfigData<Data>, Parcelable {

        override fun hasActionBar() = shouldOverrideToolbar
        override fun describeContents() = 0
        /**
         * Layout: the Data, then a 0/1 presence flag before toolbarConfig, a 0/1 flag before
         * softInputMode, and the override flag as an int. createFromParcel must read in exactly
         * this order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            data.writeToParcel(dest, flags)
            if (toolbarConfig == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                toolbarConfig.writeToParcel(dest, flags)
            }

            if (softInputMode == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(softInputMode)
            }

            dest.writeInt(if (shouldOverrideToolbar) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<Config> {
            /**
             * Kotlin evaluates named arguments in the order written, so the reads follow the write
             * order: Data, toolbar flag and value, input-mode flag and value, override flag.
             */
            override fun createFromParcel(parcel: Parcel) =
                Config(
                    data = Data.CREATOR.createFromParcel(parcel),
                    toolbarConfig = if (parcel.readInt() == 0) null else parcelableCreator<NorvanoBaseActivity.ActionBarConfig>().createFromParcel(
                        parcel
                    ),
                    softInputMode = if (parcel.readInt() == 0) null else parcel.readInt(),
                    shouldOverrideToolbar = parcel.readInt() != 0
                )

            override fun newArray(size: Int): Array<Config?> = arrayOfNulls(size)
        }
    }

    /**
     * The lists are mutable because a refresh clears and refills them in place, rather than
     * replacing the Data.
     */
    data class Data(
        val id: Int,
        val metrics: MutableList<Metric>,
        val compositionDetails: MutableList<CompositionDetails> ,
        val allergens: MutableList<String>,
        val additions: MutableList<Addition>,
        var message: String? = null,
        var isListHide: Boolean = true
    ) : Parcelable {

        override fun describeContents() = 0
        /**
         * Layout: id, then a size followed by each metric, a size followed by each composition,
         * the allergen string list, a size followed by each addition, the message, and isListHide
         * as 0/1.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(id)
            dest.writeInt(metrics.size)
            metrics.forEach { measurement -> measurement.writeToParcel(dest, flags) }
            dest.writeInt(compositionDetails.size)
            compositionDetails.forEach { composition -> composition.writeToParcel(dest, flags) }
            dest.writeStringList(allergens)
            dest.writeInt(additions.size)
            additions.forEach { addition -> addition.writeToParcel(dest, flags) }
            dest.writeString(message)
            dest.writeInt(if (isListHide) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            /**
             * Arguments are read left to right. Each MutableList first reads its count and then
             * builds that many elements from the same parcel, so any change to writeToParcel must
             * be mirrored here.
             */
            override fun createFromParcel(parcel: Parcel) =

            Data(
                parcel.readInt(),
                MutableList(parcel.readInt()) { Metric.CREATOR.createFromParcel(parcel) },
                MutableList(parcel.readInt()) { CompositionDetails.CREATOR.createFromParcel(parcel) },
                parcel.createStringArrayList()!!,
                MutableList(parcel.readInt()) { Addition.CREATOR.createFromParcel(parcel) },
                parcel.readString(),
                parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<Data?> = arrayOfNulls(size)
        }
    }

}
