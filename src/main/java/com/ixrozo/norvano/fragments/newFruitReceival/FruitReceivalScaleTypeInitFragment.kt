/*
 * Shows a list offering bin scales or truck scales, each framed by an info message. Tapping an
 * option maps its title back to a receival page. It then starts an intake for the host activity's
 * scale id and booking in that option's operation mode, and hands the result to the host. Only the
 * latest request is kept: a new selection or onPause cancels the previous one. The list is filled
 * from inside setupRecyclerView, so the items exist only after the recycler view has been set up.
 */
package com.ixrozo.norvano.fragments.newFruitReceival

import network.RequestHandle
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import app.items.CapacityItem2
import app.loadup.ActionInfo
import app.model2.Operation2.OperationMode
import app.pager.ReceivalPagerAdapter.ReceivalPage
import app.pager.TextInfoFormItem
import app.scale.ScaleType
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.App
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getHtmlString
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.activity.FruitReceivalView
import com.ixrozo.norvano.activity.ListScreen
import com.ixrozo.norvano.activity.items
import com.ixrozo.norvano.fragments.Header
import com.ixrozo.norvano.fragments.IFieldsFormModelItem
import com.ixrozo.norvano.fragments.common.BaseProcessFragment
import com.ixrozo.norvano.showFadingOverlay
import app.data.ErrorDialogs
import com.mikepenz.fastadapter.GenericItem
import java.lang.ref.WeakReference
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.activity.items

class FruitReceivalScaleTypeInitFragment : BaseProcessFragment() {
    private var pendingRequest: RequestHandle? = null
    private val items = mutableListOf<Any>()

    private val formActivity: FruitReceivalView?
        get() = listener as? FruitReceivalView

    private val scaleId: Int?
        get() {
            return formActivity?.scaleId
        }

    /**
     * Only the capacity rows, which are the two scale options, pass this check; the header and
     * info rows do not.
     */
    override fun accepts(view: View): Boolean {
        val holder = recyclerView.getChildViewHolder(view)
        return holder is CapacityItem2.CapacityViewHolder
    }

    override fun setupRecyclerView(view : View?, savedInstanceState: Bundle?) {
        super.setupRecyclerView(view, savedInstanceState)

        // 60dp of bottom padding; falls back to 60px when no resources are available
        recyclerView.setPadding(0,0, 0, App.compositionRoot.resources?.let {
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                60f,
                it.displayMetrics
            ).toInt()
        } ?: 60)

        this.headerMargin = R.dimen.padding_double_two
        populateFormItems()
    }

    override fun onItemSelected(item: GenericItem, position: Int) {
        when (item) {
            is CapacityItem2 -> {
                // The cast holds because populateFormItems only builds CapacityItem2 rows around
                // ScaleType models.
                val scaleType = item.model as ScaleType
                // The page is found by matching the shown title against the localized option
                // strings; a title that matches neither does nothing.
                getScaleTypeByTitle(scaleType.title)?.let {
                    loadFruitReceivalScale(
                        it,
                        scaleType.fruitReceivalScaleType
                    )
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancelling here stops a callback from binding a receival after the fragment has left the
        // foreground.
        pendingRequest?.cancel()
    }

    private fun populateFormItems(){
        val binMessage = ResourceUtils.getString(R.string.fruit_receival_choose_scale_type_message_bin_mode)
        val binModeMessage = ActionInfo(binMessage, null, 15f)
        val bins = ScaleType(
            R.drawable.data_bins,
            ResourceUtils.getString(R.string.fruit_receival_choose_scale_type_option_bin_scales),
            ResourceUtils.getString(R.string.fruit_receival_choose_scale_type_option_bin_scales_long),
            R.drawable.scales_icon_rounded,
            OperationMode.BinMode)

        val normalHeader = Header("", null, paddingTop = 15)

        val truckScales = ScaleType(
            R.drawable.wine_truck,
            ResourceUtils.getString(R.string.fruit_receival_choose_scale_type_option_truck_scales),
            ResourceUtils.getString(R.string.fruit_receival_choose_scale_type_option_truck_scales_long),
            R.drawable.scales_icon_rounded,
            OperationMode.NormalMode)

        val scaleInitMessageInfo = ActionInfo(ResourceUtils.getHtmlString(R.string.fruit_receival_choose_scale_type_message_normal_mode))

        // The array order is the display order: bin message, bin option, spacer header, truck
        // option, truck message.
        val modelItems = arrayOf<IFieldsFormModelItem>(
            TextInfoFormItem(binModeMessage),
            CapacityItem2(bins),
            normalHeader,
            CapacityItem2(truckScales),
            TextInfoFormItem(scaleInitMessageInfo))

        this.modelAdapter.set(modelItems.toList())
    }

    private fun loadFruitReceivalScale(page : ReceivalPage, operationMode : OperationMode){
        // Dropping any earlier request means that only the most recent selection can bind a
        // receival.
        pendingRequest?.cancel()
        // The callback holds the activity only weakly and returns early if it has been collected
        // or is finishing.
        val activityRef = WeakReference(activity)

        // When the host has no scale id, no request starts and pendingRequest keeps its cancelled
        // handle.
        scaleId?.let {
            pendingRequest = activity?.let { activity ->
                showFadingOverlay(activity, ApiClient.startIntake(it, formActivity?.bookingId, mode = operationMode){ fruitReceival, fault ->
                    val activity = activityRef.get() ?: return@startIntake
                    if (activity.isFinishing) return@startIntake

                    if (fault == null && fruitReceival != null) {
                        // The receival details are pushed into the host's list before bindReceival
                        // shows the chosen page.
                        val listScreenActivity = formActivity as? ListScreen
                        listScreenActivity?.items = fruitReceival.receivalDetails
                        formActivity?.bindReceival(fruitReceival, page)
                    } else {
                        // This branch runs for any fault and also for a missing receival.
                        ErrorDialogs.showError(activity, fault)
                    }
                })
            }
        }
    }

    companion object {
        fun newInstance() : FruitReceivalScaleTypeInitFragment {
            return FruitReceivalScaleTypeInitFragment()
        }

        /**
         * The title must equal one of the two option strings exactly, so "Bin scales" in a
         * different language returns null.
         */
        fun getScaleTypeByTitle(title : String): ReceivalPage? {
            return when(title){
                ResourceUtils.getString(R.string.fruit_receival_choose_scale_type_option_bin_scales) -> ReceivalPage.BinScale
                ResourceUtils.getString(R.string.fruit_receival_choose_scale_type_option_truck_scales) -> ReceivalPage.TruckScale
                else -> null
            }
        }
    }
}
