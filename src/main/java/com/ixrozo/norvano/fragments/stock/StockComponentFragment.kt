/*
 * Shows a stock record's components in a list and lets the user open one. Every refresh path runs
 * loadComponents, which shows a fading overlay while ApiClient.getStockComponents runs for
 * config.data.id. The response then stops refreshing, hands the stock to a StockActivity host,
 * replaces config.data.components and the adapter list, and posts the error display. A click on a
 * bulk-form item notifies the host; any other item fetches stock at its endpoint and starts a new
 * StockActivity. Config and Data are parcelled by hand, so each reader must consume fields in the
 * order its writer emits them.
 */
package com.ixrozo.norvano.fragments.stock

import app.additions.ComponentItem
import com.mikepenz.fastadapter.GenericItem
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.TypedValue
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.SelectableAdapter
import com.ixrozo.norvano.activity.StockActivity
import com.ixrozo.norvano.showFadingOverlay
import kotlinx.parcelize.parcelableCreator
import com.ixrozo.norvano.customViews.ErrorView
import com.ixrozo.norvano.fragments.common.RefreshableFragment
import com.ixrozo.norvano.fragments.common.NorvanoBaseFragment
import app.data.ErrorDialogs
import app.main.TabHostActivity
import app.main.NorvanoBaseActivity
import app.model2.ExtractionDetailsProcess2
import java.lang.ref.WeakReference
import com.ixrozo.norvano.ResourceUtils

class StockComponentFragment : RefreshableFragment<StockComponentFragment.IStockComponentListener, StockComponentFragment.Config, StockComponentFragment.Data>(){
    // 290dp in pixels, or 290 when no resources are available
    private val placeholderHeight = App.compositionRoot.resources?.let {
        // applyDimension multiplies by display density, and toInt truncates; at density 2.625,
        // 290dp becomes 761.25 and then 761.
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 290f, it.displayMetrics).toInt()
    } ?: 290

    /**
     * The list's top padding equals the placeholder height.
     */
    override fun getTopPadding(): Int = placeholderHeight

    private val overrideToolbar: Boolean = true
    /**
     * This is lazy because requireContext throws before the fragment is attached. The first call
     * creates the one instance that is reused afterwards.
     */
    private val layoutManager by lazy { LinearLayoutManager(requireContext()) }
    private val defaultEmptyError by lazy { ErrorView.ErrorState.MessageState(R.drawable.alert, ResourceUtils.getString(R.string.stockErrorTitle), ResourceUtils.getString(R.string.stockErrorSubtitle)) }
    override fun createErrorState(): ErrorView.ErrorState = defaultEmptyError

    override fun createLayoutManager(): RecyclerView.LayoutManager = layoutManager

    override fun createItemDecoration(): RecyclerView.ItemDecoration? = null

    /**
     * createAdapter returns this same instance, so loadInitialData and
     * addNewComponentListToAdapter update the list the fragment displays.
     */
    private val adapter = SelectableAdapter()

    /**
     * overrideToolbar is a fixed true, so pull-to-refresh is enabled whatever
     * Config.shouldOverrideToolbar holds.
     */
    override fun isRefreshEnabled(): Boolean = overrideToolbar
    override fun onRefreshRequested() {
        loadComponents()
    }

    /**
     * Items that are not a ComponentItem return false, leaving the click unconsumed. For bulk
     * items, nothing happens when there is no host.
     */
    override fun onItemClicked(item: GenericItem, position: Int): Boolean {
        val componentItem = item as? ComponentItem ?: return false

        if(componentItem.stockType.form.group == ExtractionDetailsProcess2.FormGroup.BULK) host?.onBulkSelected()
        else searchStock(componentItem.endpoint)
        return true
    }

    private fun addNewComponentListToAdapter(list: List<ComponentItem>, error: AppError?) {
        // The list is cleared and refilled in place so that loadInitialData can rebuild the
        // adapter from config later.
        config.data.components.clear()
        config.data.components.addAll(list)

        createAdapter().setNewList(list)

        // The posted block holds only a weak reference, so it does not keep the fragment alive. It
        // runs after the new list is set, and it passes a null error through too.
        val wr = WeakReference(this)
        ResourceUtils.postWithDelay (0.01f) {
            wr.get()?.showError(error)
        }
    }

    private var loading = false

    fun isLoading(): Boolean {
        return loading
    }

    override fun onRefreshData() {
        loadComponents()
    }

    override fun loadInitialData() {
        // toList copies the list, so the adapter does not share the list that loadComponents
        // clears and refills.
        createAdapter().setNewList(config.data.components.toList())
    }

    override fun onRefresh(ignoreFirstRefresh: Boolean) {
        loadComponents()
    }

    override fun createAdapter(): SelectableAdapter = adapter

    private fun loadComponents(){
        // Detaching first keeps an earlier in-flight response from also updating the list.
        detachCallbacks()
        val wr = WeakReference(this)

        // No request is made without an activity
        setCallbacks(activity?.let { fragmentActivity ->
            fragmentActivity.showFadingOverlay(ApiClient.getStockComponents(config.data.id) { stock, error ->
                val localThis = wr.get() ?: return@getStockComponents
                val activity = localThis.activity
                // If the fragment was collected or its activity is gone or finishing, the result
                // is dropped and stopRefreshing is not called.
                if(activity?.isFinishing == true || activity == null) {
                    return@getStockComponents
                }

                localThis.stopRefreshing()

                // A null stock, or one without components, yields an empty list. That still clears
                // the adapter and shows any error, but firstTime stays unchanged.
                val components = stock?.stockComponent?.rawComponents ?: listOf()
                if(components.isNotEmpty()){
                    localThis.setFirstTime(false)
                }
                (activity as? StockActivity)?.setDataFromStock(stock)
                localThis.addNewComponentListToAdapter(components, error)
            })
        })
    }


    private fun searchStock(idOrNum: String?){
        detachCallbacks()

        val wr = WeakReference(this)

        setCallbacks(activity?.let { fragmentActivity ->
            fragmentActivity.showFadingOverlay(ApiClient.getStockAtPath(idOrNum) { stock, appError ->
                val f = wr.get() ?: return@getStockAtPath
                val activity = f.activity
                if(activity?.isFinishing == true || activity == null) return@getStockAtPath

                // The screen opens only if stock is present and there is no error. Every other
                // case, including both being null, shows the error dialog.
                if(stock != null && appError == null) {
                    //Good to go
                    val config = StockActivity.Config(TabHostActivity.defaultHeaderConfig(), TabHostActivity.defaultTintColor, stock)
                    activity.startActivity(StockActivity.newIntent(activity, config))
                } else {
                    //Show error
                    ErrorDialogs.showError(activity, appError)
                }

            })
        })
    }

    data class Data(val id: Int, val components: MutableList<ComponentItem>): Parcelable
    {
        // Data is written as id, then the component count, then each component in order.
        // createFromParcel reads it back in that same sequence.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeInt(components.size)
            for (component in components) {
                component.writeToParcel(parcel, flags)
            }
        }


        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Data> {
                override fun createFromParcel(parcel: Parcel): Data {
                    val id = parcel.readInt()
                    val size = parcel.readInt()
                    // The count read from the parcel sets the capacity, and exactly that many
                    // components are read.
                    val components = ArrayList<ComponentItem>(size)
                    repeat(size) {
                        components.add(ComponentItem.CREATOR.createFromParcel(parcel))
                    }
                    return Data(id, components)
                }

                override fun newArray(size: Int): Array<Data?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }

    data class Config(
        val data: Data,
        override val toolbarConfig: NorvanoBaseActivity.ActionBarConfig? = null,
        override val softInputMode: Int? = null,
        val shouldOverrideToolbar: Boolean = false
    ) : NorvanoBaseFragment.IConfigData<Data>, Parcelable
    {
        override fun hasActionBar() = shouldOverrideToolbar

        // Config is written as Data first. Then come a 0/1 presence flag for the toolbar, followed
        // by the toolbar if present; a flag for the soft input mode, followed by its int; and
        // finally the boolean as 1 or 0.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            data.writeToParcel(parcel, flags)
            if(toolbarConfig == null){
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                toolbarConfig.writeToParcel(parcel, flags)
            }

            if(softInputMode == null){
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(softInputMode)
            }

            parcel.writeInt(if(shouldOverrideToolbar) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Config> {
            override fun createFromParcel(parcel: Parcel): Config {
                // Kotlin evaluates arguments left to right, so each flag is read just before its
                // value, matching writeToParcel's order.
                return Config(
                    Data.CREATOR.createFromParcel(parcel),
                    if(parcel.readInt() == 0) null else parcelableCreator<NorvanoBaseActivity.ActionBarConfig>().createFromParcel(parcel),
                    if(parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<Config?> {
                return arrayOfNulls(size)
            }
        }
    }


    companion object {
        /**
         * The config is stored in the arguments bundle under the key "FRAGMENT_CONFIG".
         */
        fun newInstance(config: Config) : StockComponentFragment {
            return StockComponentFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("FRAGMENT_CONFIG", config)
                }
            }
        }
    }


    /**
     * The host implements this; onItemClicked calls it for components whose form group is BULK
     * instead of fetching them.
     */
    interface IStockComponentListener{
        fun onBulkSelected()
    }
}
