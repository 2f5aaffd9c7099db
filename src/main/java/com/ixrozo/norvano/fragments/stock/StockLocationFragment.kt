/*
 * Lists where a stock item is held and how much is at each place. The first load shows the
 * distributions carried in the Config. Every refresh path calls loadLocations, which fetches the
 * list again, writes it back into the Config's mutable list and redraws. The RefreshableFragment
 * base supplies the list, the refresh control and the error view; this class gives it the adapter,
 * layout manager, error texts and top padding.
 */
package com.ixrozo.norvano.fragments.stock

import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.distribution.Distribution
import app.items.AmountItem
import app.main.NorvanoBaseActivity
import app.model2.ExtractionDetailsProcess2
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.R
import com.ixrozo.norvano.customViews.ErrorView
import com.ixrozo.norvano.fragments.common.NorvanoBaseFragment
import com.ixrozo.norvano.fragments.common.RefreshableFragment
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.postWithDelay
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import kotlinx.parcelize.Parcelize
import java.lang.ref.WeakReference

/**
 * The stock item's locations tab: where its quantity is held (building, storage area, bay and lot)
 * and how much is at each, as the server's distributions list gives them.
 */
class StockLocationFragment : RefreshableFragment<StockLocationFragment.IStockLocationListener, StockLocationFragment.Config, StockLocationFragment.Data>() {

    interface IStockLocationListener {
        val canSubmit: Boolean
    }

    @Parcelize
    data class Data(
        val id: Int,
        val code: String,
        val formGroup: ExtractionDetailsProcess2.FormGroup,
        val lotTracked: Boolean,
        val levelTracked: Boolean,
        val canSubmitOperations: Boolean,
        val wineProduct: Boolean,
        val distributions: MutableList<Distribution>
    ) : Parcelable

    @Parcelize
    data class Config(
        val data: Data,
        override val toolbarConfig: NorvanoBaseActivity.ActionBarConfig? = null,
        override val softInputMode: Int? = null
    ) : NorvanoBaseFragment.IConfigData<Data>, Parcelable {
        override fun hasActionBar() = false
    }

    companion object {
        fun newInstance(config: Config) = StockLocationFragment().apply {
            arguments = Bundle().apply { putParcelable("FRAGMENT_CONFIG", config) }
        }
    }

    private val adapter = FastItemAdapter<GenericItem>()

    // Leaves room for the collapsing header above the list: 290dp, or 290 px without resources.
    override fun getTopPadding(): Int = App.compositionRoot.resources?.let {
        // applyDimension multiplies by the display density, so 290dp is 580 px at density 2.0.
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 290f, it.displayMetrics).toInt()
    } ?: 290

    override fun createItemDecoration(): RecyclerView.ItemDecoration? = null
    override fun createAdapter() = adapter
    override fun createLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(requireContext())
    override fun createErrorState(): ErrorView.ErrorState = ErrorView.ErrorState.MessageState(
        R.drawable.alert, getLocalizedString(R.string.stockErrorTitle), getLocalizedString(R.string.stockErrorSubtitle)
    )
    override fun isRefreshEnabled() = true
    override fun onRefreshRequested() = loadLocations()
    override fun onRefreshData() = loadLocations()
    override fun onRefresh(ignoreFirstRefresh: Boolean) = loadLocations()
    /**
     * Rows are not clickable: every click is reported as unhandled.
     */
    override fun onItemClicked(item: GenericItem, position: Int) = false

    override fun loadInitialData() {
        showLocations(config.data.distributions)
    }

    /**
     * Replaces all rows at once; each row also gets the item's lot-tracking flag.
     */
    private fun showLocations(distributions: List<Distribution>) {
        // The rows show each location's quantity with the stock's own unit and precision.
        adapter.setNewList(distributions.map { distribution ->
            AmountItem(
                distribution,
                config.data.lotTracked,
                unit = distribution.unit.abbreviation,
                decimalPlaces = distribution.unit.precision
            )
        })
    }

    private fun loadLocations() {
        // Detaches the earlier callbacks before the new request's callbacks are registered through
        // setCallbacks.
        detachCallbacks()
        val reference = WeakReference(this)
        setCallbacks(ApiClient.getStockDistributions(config.data.id) { distributions, error: AppError? ->
            val fragment = reference.get() ?: return@getStockDistributions
            // Stops when the activity is null or finishing: the != false check treats a null as
            // finishing.
            if (fragment.activity?.isFinishing != false) return@getStockDistributions
            fragment.stopRefreshing()
            fragment.setFirstTime(false)
            if (distributions != null) {
                // The Config's list is refreshed in place, so the Config holds the latest
                // distributions.
                fragment.config.data.distributions.apply {
                    clear()
                    addAll(distributions.distributionList)
                }
                fragment.showLocations(distributions.distributionList)
            }
            // Posted with a 0.01 delay whether or not the fetch succeeded, so showError gets a
            // null error on success; a failed fetch leaves the existing rows in place.
            fragment.requireContext().postWithDelay(0.01f) { reference.get()?.showError(error) }
        })
    }
}
