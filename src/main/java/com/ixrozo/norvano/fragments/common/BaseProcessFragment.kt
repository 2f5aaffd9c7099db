/*
 * Base for form fragments whose list rows hold FieldModel items. It flags empty mandatory fields
 * with an Error attention level, clears that flag once a field is filled, and scrolls to and
 * wobbles the offending rows. The host activity is stored in listener during onAttach and released
 * in onDetach, and validation, scroll reporting, the search overlay and the action bar title all
 * go through it. onCreateView runs onSetupViews and then setupRecyclerView, which adds the row
 * animator and a scroll listener that keeps scrollOffset as a running total. Scroll-then-animate
 * sequences run as main-thread coroutines kept in scrollJobs, so onDestroyView can cancel them.
 */
package com.ixrozo.norvano.fragments.common

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.form.ModeFormItem
import app.main.BaseFragment2
import app.main.FieldOperationValidator
import app.main.HostActivity
import app.model2.FieldModel
import app.model2.FieldViewHolder5
import com.mikepenz.itemanimators.AlphaCrossFadeAnimator
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.DialogHelper.FieldFlag
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.fragments.AbstractFieldsFormFragment
import com.ixrozo.norvano.fragments.IOperationValidator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BaseProcessFragment : AbstractFieldsFormFragment(),
    BaseFragment2 {
    /**
     * Set in onAttach only when the context is a HostActivity, and cleared in onDetach, so every
     * use of it has to handle null.
     */
    open var listener: HostActivity? = null
    /**
     * Running sum of the scroll dy values since the last reset, sent to the host as the fragment's
     * scroll position.
     */
    open var scrollOffset = 0
    private var reportScroll = true

    override fun applyState(field: FieldModel, baseAdapter: Boolean) {
        val focusedPosition = focusedPosition
        // Only mandatory fields go through resetFieldError, which removes a stale Error flag from
        // the focused row once the field has a value.
        if (field.isMandatory) {
            resetFieldError(field, focusedPosition)
        }
        super.applyState(field, baseAdapter)
    }

    protected open fun onSetupViews() {}

    protected fun updateFocusedPosition(position: Int) {
        focusedPosition = position
    }

    open val recyclerView2: RecyclerView
        get() = recyclerView

    protected val operationValidator: FieldOperationValidator?
        get() = listener as? FieldOperationValidator

    protected fun highlightInvalidField(field: FieldModel) {
        // When this fragment is not an IOperationValidator, errorIndex stays -1 and the field is
        // never flagged.
        val validator = (this as? IOperationValidator)
        val errorIndex = validator?.getErrorCount() ?: -1
        val alreadyTracked = errorIndex != -1 && operationValidator?.hasErrorAt(errorIndex) == true
        if (alreadyTracked && field.isEmpty && field.isMandatory) {
            field.addAttentionLevel(FieldFlag.Error)
        }
    }

    protected fun markAllMandatoryErrors() {
        modelAdapter.adapterItems.forEachIndexed { index, item ->
            if (item is ModeFormItem) {
                val field = item.model
                // Rows already flagged are skipped, so only rows that change are rebound.
                if (field.isMandatory && field.isEmpty && !field.hasAttentionLevel(FieldFlag.Error)
                ) {
                    field.addAttentionLevel(FieldFlag.Error)
                    fastAdapter.notifyAdapterItemChanged(index)
                }
            }
        }
    }

    /**
     * Returns the adapter index, which counts rows that are not ModeFormItem, or -1 when every
     * mandatory field is filled.
     */
    fun findFirstEmptyMandatoryIndex(): Int {
        modelAdapter.adapterItems.forEachIndexed { index, item ->
            if (item is ModeFormItem) {
                val field = item.model
                if (field.isMandatory && field.isEmpty) return index
            }
        }
        return -1
    }

    protected open fun setupRecyclerView(view: View?, bundle: Bundle?) {
        if (view != null) {
            val changeAnimatorInstance = AlphaCrossFadeAnimator().apply {
                setAddDuration(180L)
                setRemoveDuration(180L)
                setChangeDuration(180L)
                setMoveDuration(180L)
            }
            recyclerView.itemAnimator = changeAnimatorInstance
            recyclerView2.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // The cast throws unless the list uses a LinearLayoutManager.
                    val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                    // When row 0 is fully visible, the total restarts from zero and is reported before
                    // this dy is added.
                    if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                        resetScrollOffset()
                    }
                    // Subclasses get dy before it is added, so scrollOffset still holds the
                    // previous total at that point.
                    onScrollOffsetChanged(dy)
                    // For example, a total of 120 followed by dy 30 while row 0 is hidden reports
                    // 150.
                    scrollOffset += dy
                    if (isReportingScroll) {
                        listener?.onFragmentScrolled(
                            this@BaseProcessFragment,
                            scrollOffset
                        )
                    }
                }
            })
        }
    }

    open val isReportingScroll: Boolean
        get() = reportScroll

    /**
     * Polls every 50 ms until the scroll state is 0, waits delayMs more, then runs the callback on
     * the main thread. With the default 50 ms, the callback comes at least 100 ms after the scroll
     * starts. The job is cancelled when the fragment's view is destroyed.
     */
    protected fun onScrollingToPosition(
        position: Int,
        delayMs: Long = 50L,
        onScrollingFinished: () -> Unit = {}
    ): Job {
        return GlobalScope.launch(Dispatchers.Main) {
            recyclerView2.smoothScrollToPosition(position)
            delay(50L)
            // Wait until the list has stopped scrolling before the extra delay and callback
            while (recyclerView2.getScrollState() != 0) {
                delay(50L)
            }
            delay(delayMs)
            launch(Dispatchers.Main) {
                onScrollingFinished()
            }
        }.also { job ->
            scrollJobs.add(job)
            // Finished jobs remove themselves, so the list only ever holds jobs that are still
            // pending.
            job.invokeOnCompletion { scrollJobs.remove(job) }
        }
    }

    private val scrollJobs = mutableListOf<Job>()

    override fun onDestroyView() {
        // Iterating over a copy lets the completion handlers remove jobs from scrollJobs without
        // disturbing this loop.
        scrollJobs.toList().forEach { it.cancel() }
        scrollJobs.clear()
        super.onDestroyView()
    }

    protected open fun onScrollOffsetChanged(dy: Int) {}

    protected fun resetFieldError(field: FieldModel, focusPos: Int?) {
        // With no focused position the flag is kept, because there is no row to rebind, but
        // validation is still re-enabled below in every case.
        if (!field.isEmpty && field.hasAttentionLevel(FieldFlag.Error) && focusPos != null) {
            field.removeAttentionLevel(FieldFlag.Error)
            fastAdapter.notifyAdapterItemChanged(focusPos)
        }
        operationValidator?.setValidationEnabled(true)
    }

    protected fun resetScrollOffset() {
        scrollOffset = 0
        // The reset is always reported, even when isReportingScroll is false.
        listener?.onFragmentScrolled(this, scrollOffset)
    }

    fun getEmptyMandatoryFieldAdapterIndex(withTransition: Boolean = true): Int {
        modelAdapter.adapterItems.forEachIndexed { index, item ->
            if (item is ModeFormItem) {
                val field = item.model
                if (field.isMandatory && field.isEmpty) {
                    if (withTransition) {
                        // The index is returned right away, before the scroll ends. The wobble
                        // runs at least 60 ms later (50 ms poll plus 10 ms delay).
                        onScrollingToPosition(index, delayMs = 10, onScrollingFinished = {
                            startWobbling(field, index)
                        })
                    }
                    return index
                }
            }
        }
        return -1
    }

    fun scrollingToPositionAndWobbling(index: Int, errorSet: Boolean = true) {
        // With errorSet false the row wobbles without getting the Error flag.
        onScrollingToPosition(index, delayMs = 10, onScrollingFinished = {
            startWobbling(index = index, errorOn = errorSet)
        })
    }

    protected fun showEmptyMandatoryReviewDialog(callback: (() -> Unit)? = null) {
        // Without a context no dialog is shown and the callback is never run.
        context?.let {
            DialogHelper.confirmDialog(
                it,
                getLocalizedString(R.string.dialog_mandatory_empty_title),
                getLocalizedString(R.string.dialog_mandatory_empty_message)
            ) {
                // On confirm, the fragment's own error count goes to the host validator, but only
                // when both validators exist.
                val processValidator = operationValidator
                if (processValidator != null) {
                    val validator = this as? IOperationValidator
                    if (validator != null) {
                        processValidator.reportErrorCount(validator.getErrorCount())
                    }
                }
                callback?.invoke()
            }.show()
        }
    }

    protected fun startWobbling(
        field: FieldModel? = null,
        index: Int,
        errorOn: Boolean = true
    ) {
        val localField = field ?: run {
            val currentItem = modelAdapter.getAdapterItem(index)
            // With no field given, a row that is not a ModeFormItem ends the call with no flag and
            // no animation.
            if (currentItem !is ModeFormItem) return
            currentItem.model as FieldModel
        }
        // A flag added just now triggers a rebind, so the wobble waits 0.05 instead of 0.01 for
        // the new binding to appear.
        val delay = if (errorOn && !localField.hasAttentionLevel(FieldFlag.Error)) {
            localField.addAttentionLevel(FieldFlag.Error)
            fastAdapter.notifyAdapterItemChanged(index)
            0.05F
        } else 0.01F
        context?.let {
            it.postWithDelay(delay) {
                val shakeAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.wobble)
                // If the lookup yields no FieldViewHolder5 for the index, no animation runs.
                val baseViewHolder =
                    recyclerView.findViewHolderForLayoutPosition(index) as? FieldViewHolder5
                baseViewHolder?.itemView?.startAnimation(shakeAnimation)
            }
        }
    }

    override val hostActivity: AppCompatActivity
        get() = listener as AppCompatActivity

    override val searchContainer: ViewGroup?
        get() = listener?.getOverlayViewGroup()

    override val searchLayoutId: Int
        get() = recyclerView.top

    override fun clearSearch() {
        listener?.refreshActionBarTitle()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HostActivity) listener = context
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        val view = super.onCreateView(layoutInflater, viewGroup, bundle)
        // onSetupViews runs before setupRecyclerView, so subclasses can prepare views before the
        // animator and scroll listener are added. A null view skips that setup.
        onSetupViews()
        setupRecyclerView(view, bundle)
        return view
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
}
