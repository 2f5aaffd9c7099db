/*
 * Base for fragments that build a form for one new vessel in the wine load-up flow.
 * setupRecyclerView first lets the subclass add its fields, then reloads them and inserts a header
 * row at position 0. submit checks the mandatory fields before handing over to the subclass's
 * onSubmitTank. Created entries accumulate in one list shared by getItems and the subclass
 * accessors. Scrolling fades the header image out and its overlay in.
 */
package com.ixrozo.norvano.fragments.wineLoadUpFragments

import app.analytics2.ErrorLogger
import app.analytics2.TrackingEvent
import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.App
import com.ixrozo.norvano.fragments.common.BaseClassifyGroupFieldsFragment
import com.ixrozo.norvano.lerp
import app.forms.ModelItem
import app.loadup.WineLoadTopBar
import app.loadup.VesselEntry
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.FieldViewHolder5
import app.model2.ItemSelection
import app.vessel.AddVesselHost
import app.vessel.BaseAddVesselActivity

/**
 * Base fragment for creating a new vessel in the wine load-up process.
 */
abstract class BaseWineLoadUpNewVesselFragment : BaseClassifyGroupFieldsFragment(), IAddVesselFragmentOperation {

    /**
     * Only ever grows here. getItems, createdVessels and getPendingItems all hand out this same
     * list.
     */
    private val pendingItems = arrayListOf<VesselEntry>()

    abstract fun addFormFields()

    abstract fun onSubmitTank()

    abstract fun getLayoutId(): Int

    /**
     * Sends a tracking event carrying the created item type and how many were created.
     */
    protected fun publishCreation(liveCreationItemType: ItemSelection, count: Int) {
        ErrorLogger.track(TrackingEvent.CreateLiveItemEvent(liveCreationItemType, count))
    }

    /**
     * Creates only when getEmptyMandatoryFieldAdapterIndex finds no invalid field. Otherwise nothing happens
     * here.
     */
    override fun submit() {
        when (getEmptyMandatoryFieldAdapterIndex()) {
            RecyclerView.NO_POSITION -> onSubmitTank()
        }
    }

    /**
     * True only for rows bound to a FieldViewHolder5.
     */
    override fun accepts(view: View): Boolean {
        return recyclerView.getChildViewHolder(view) is FieldViewHolder5
    }

    override fun setupRecyclerView(view: View?, bundle: Bundle?) {
        // super runs first because the recycler view and adapter used below are set up there.
        super.setupRecyclerView(view, bundle)
        val resources: Resources? = App.compositionRoot.resources
        // 60dp of bottom padding is converted to pixels, for example 120px at density 2.0. A plain
        // 60 is used when resources are null.
        recyclerView.setPadding(0, 0, 0,
            resources?.let {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, it.displayMetrics).toInt()
            } ?: 60)
        view?.setBackgroundResource(2131034265)
        addFormFields()
        reloadFields()
        // Inserted after the fields so the header sits at position 0, which onScrollOffsetChanged
        // looks up.
        modelAdapter.add(
            0,
            ModelItem(WineLoadTopBar(getLayoutId())),
        )
    }

    override val isReportingScroll: Boolean = true

    override fun clearSearch() {
        listener?.refreshActionBarTitle()
    }

    override fun onScrollOffsetChanged(offset: Int) {
        val max = BaseAddVesselActivity.scrollRange - 50

        // Uses the scrollOffset property divided by scroll range minus 50, clamped to 0..1. With a
        // max of 250 and an offset of 125, the factor is 0.5. It is squared to 0.25 below, so the
        // fade starts slowly.
        val scrollFactor = (scrollOffset.toFloat() / max).coerceAtLeast(0f).coerceAtMost(1f)

        // Fades the header image out and its overlay in as the form scrolls.
        (recyclerView.findViewHolderForLayoutPosition(0) as? ModelItem.ViewHolder)?.binding?.imageView?.apply {
            alpha = lerp(0.4f, 0.0f, scrollFactor * scrollFactor)
        }
        (recyclerView.findViewHolderForLayoutPosition(0) as? ModelItem.ViewHolder)?.binding?.frameLayout?.apply {
            alpha = lerp(0.0f, 0.5f, scrollFactor * scrollFactor)
        }
    }

    override fun onFieldSelected(field: FieldModel, position: Int) {
        super.onFieldSelected(field, position)
        // Selecting a live-search field asks the host to change the toolbar background.
        if (field.fieldType == FieldType.LiveSearch) {
            (listener as? AddVesselHost)?.setToolbarBackground()
        }
    }

    override fun getItems(): List<VesselEntry> {
        return pendingItems
    }

    /** The entries created here, under the name the barrel page uses. */
    protected val createdVessels get() = pendingItems

    /** Puts the field's row back at [index] (at the end when null) if it is not shown. */
    protected fun moveField(field: FieldModel, index: Int? = null) = addFieldModel(field, index)

    /**
     * Gives subclasses the mutable list so they can append entries after a successful create.
     */
    protected fun getPendingItems(): ArrayList<VesselEntry> {
        return pendingItems
    }
}
