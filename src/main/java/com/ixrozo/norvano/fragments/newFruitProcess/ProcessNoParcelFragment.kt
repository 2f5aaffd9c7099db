/*
 * Shows a read-only summary of the planned extraction as one selectable text row in a
 * RecyclerView. onAttach requires the host to implement ProductCallback and keeps it as the
 * listener. The extraction is read through that listener each time it is needed. onCreateView
 * builds a FastAdapter over a single ModelAdapter, and onActivityCreated then fills it with the
 * text from buildSummary, so the adapter must exist before the summary is added. Vertical scroll
 * deltas are summed and passed to the host while reporting is enabled.
 */
package com.ixrozo.norvano.fragments.newFruitProcess

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.RecyclerListBinding4
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ModelAdapter
import com.ixrozo.norvano.App
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getHtmlString
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.appendSpannedText
import com.ixrozo.norvano.fragments.IOperationValidator
import app.form.ProductCallback
import app.main.BaseFragment2
import app.main.HostActivity
import main.ProgressAware
import app.model2.Extraction
import com.ixrozo.norvano.ResourceUtils

class ProcessNoParcelFragment : BaseFragment2, Fragment(), ProgressAware, IOperationValidator {
    override var listener: HostActivity? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var fastAdapter: FastAdapter<IItem<*>>
    private lateinit var modelAdapter: ModelAdapter<Any, IItem<*>>

    /**
     * Resolved on every access, so it is null after onDetach or when the host is not a
     * ProductCallback; extractionDetails follows it.
     */
    private val extractionListener: ProductCallback?
        get() = listener as? ProductCallback

    private val extractionDetails: Extraction?
        get() = extractionListener?.getExtraction()

    private var items: List<Any> = ArrayList()
    override var scrollOffset: Int = 0
    private var scrollReportEnabled = true

    override fun isScrollReportEnabled(): Boolean = scrollReportEnabled
    override fun isSearchEnabled(): Boolean = false
    override fun resetValidation(): Unit = Unit

    private fun addSummaryItem() {
        // Clearing first makes repeated calls replace the summary row rather than stack a second
        // one.
        modelAdapter.clear()

        val summary = buildSummary()
        // 4dp converted to pixels, 4 when no resources are available
        val resources = App.compositionRoot.resources
        val padding = if (resources != null) {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics).toInt()
        } else {
            4
        }
        // The fourth positional argument fills TextViewItemView's lineSpacing parameter, so the
        // converted 4dp value becomes extra line spacing, not view padding.
        modelAdapter.add(TextViewItemView(summary, textSize = 14, isSelectable = true, padding))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView in the fragment lifecycle, which is what guarantees modelAdapter
        // is initialised here.
        addSummaryItem()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only ProductCallback is checked here; the assignment below casts the same context to
        // HostActivity.
        if (context !is ProductCallback) {
            throw RuntimeException(
                context.toString() + " must implement OnNewExtractionFragmentInteractionListener"
            )
        }
        listener = context as HostActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = RecyclerListBinding4.inflate(inflater, container, false)
        recyclerView = binding.inputList

        // create our FastAdapter which will manage everything
        modelAdapter = ModelAdapter { it: Any -> it as? IItem<*> }
        fastAdapter = FastAdapter.with(listOf(modelAdapter))
        fastAdapter.setHasStableIds(true)
        recyclerView.adapter = fastAdapter
        this.onAdapterReady()

        // Without a context the list is returned with no layout manager, so the RecyclerView lays
        // out no rows.
        val context = context ?: return binding.root
        val layoutManager = LinearLayoutManager(context)
        println()
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(DividerDecoration(context))
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The offset is a running sum of dy, so scrolling down 30px and then up 10px
                // reports 20; nothing here resets it.
                scrollOffset += dy
                if (isScrollReportEnabled()) listener?.onFragmentScrolled(this@ProcessNoParcelFragment, scrollOffset)
            }
        })

        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        // With the listener cleared, extractionDetails is null, so a later buildSummary falls into
        // the no-harvest text.
        listener = null
    }

    private fun onAdapterReady() : Unit = Unit

    /**
     * Builds a 16sp heading followed by blank-line-separated blocks. There is one block for the
     * crush load if present, then one per booking. A booking block holds the booking line, an
     * optional code line when summaryTitle is set, an instruction line and a process-amount line.
     * With one booking and no crush load, the result is the heading, a blank line, then three or
     * four lines.
     */
    fun buildSummary() : CharSequence {
        val subtitleSpan = AbsoluteSizeSpan(16, true)

        val summaryBuilder = SpannableStringBuilder()

        val plannedDetails = extractionDetails?.plannedExtractionDetails
        // The no-harvest text is used when there are no planned details, or when there are neither
        // bookings nor a crush load; one of the two is enough to build the full summary.
        if (plannedDetails == null || (
                plannedDetails.bookings.isEmpty() &&
                plannedDetails?.crushLoad == null)
        ) {
            appendSpannedText(summaryBuilder, ResourceUtils.getString(R.string.default_extraction_summary_no_harvest), subtitleSpan)
            return summaryBuilder
        }

        appendSpannedText(summaryBuilder, ResourceUtils.getString(R.string.default_extraction_summary_put_fruit), subtitleSpan)

        // Reads the crush load through extractionDetails again rather than through plannedDetails.
        extractionDetails?.plannedExtractionDetails?.crushLoad?.let { load ->
            appendSpannedText(summaryBuilder, "\n\n")
            summaryBuilder.append(
                ResourceUtils.getHtmlString(R.string.default_extraction_summary_add_fruit, load.name)
            )
        }

        for (booking in plannedDetails.bookings) {
            appendSpannedText(summaryBuilder, "\n\n")
            summaryBuilder.append(
                ResourceUtils.getHtmlString(R.string.default_extraction_summary_book_harvest, booking.summarySubtitle)
            )

            booking.summaryTitle?.let {
                appendSpannedText(summaryBuilder, "\n")
                summaryBuilder.append(
                    ResourceUtils.getHtmlString(R.string.default_extraction_summary_code, it)
                )
            }

            appendSpannedText(summaryBuilder, "\n")
            summaryBuilder.append(
                ResourceUtils.getHtmlString(R.string.default_extraction_summary_instruction, booking.summaryNote)
            )
            appendSpannedText(summaryBuilder, "\n")
            summaryBuilder.append(
                ResourceUtils.getHtmlString(R.string.default_extraction_summary_process_amount, booking.processAmountInstruction)
            )
        }

        return summaryBuilder
    }

    override fun getErrorCount() : Int = arguments?.getInt("PAGE_INDEX") ?: -1
    override fun isValid(): Boolean {
        return true
    }

    companion object {
        fun newInstance(): ProcessNoParcelFragment = ProcessNoParcelFragment()
    }
}
