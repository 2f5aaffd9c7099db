/*
 * Shows checkable filter options, passed in as Parcelable arguments, as a list or a grid. Each tap
 * flips an option and reports the toggle and the current checked subset to the host. newInstance
 * writes the options and the column count into the arguments Bundle; onCreate reads them back, and
 * onCreateView binds them to a SelectableAdapter. Touches on the root and on the gesture view go
 * to one gesture detector, and an upward swipe calls onBack. The host context must implement the
 * listener interface, or attaching throws.
 */
package com.ixrozo.norvano.fragments

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.GestureListBinding
import app.ui.binding.CheckTextRowBinding
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.BaseApplicationComponent
import com.ixrozo.norvano.R
import com.ixrozo.norvano.SelectableAdapter
import com.ixrozo.norvano.SwipeGestureListener
import com.ixrozo.norvano.activity.StepsActivity.Direction
import com.ixrozo.norvano.ParcelUtils

class MultiChoiceFiltersFragment : Fragment() {

    /**
     * onItemToggled and onConfirm have empty defaults, so a host has to supply only onBack and
     * onSelectionChanged.
     */
    interface OnMultiChoiceFiltersFragmentInteractionListener {
        fun onBack()
        fun onItemToggled(position: Int) {}
        fun onSelectionChanged(selected: List<FilterOption>)
        fun onConfirm() {}
    }

    private var listener: OnMultiChoiceFiltersFragmentInteractionListener? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: SelectableAdapter
    /**
     * A value of 1 or less gives a single-column linear list; anything larger gives a grid with
     * that many spans.
     */
    private var columns = 2
    private lateinit var motionDetector: GestureDetectorCompat
    private lateinit var rememberCheckBox: CheckBox
    private var options: List<FilterOption> = emptyList()

    /**
     * The listener is held only between attach and detach; onDetach clears it, so later callbacks
     * become no-ops.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnMultiChoiceFiltersFragmentInteractionListener)
            listener = context
        else
            throw RuntimeException("$context must implement OnListFragmentInteractionListener")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // swipeListener is a property initialised while the fragment is constructed, so it already
        // exists here even though it is declared further down.
        motionDetector = GestureDetectorCompat(requireContext(), swipeListener)

        arguments?.let {
            // A missing list yields no options and a missing column count yields 2. Null arguments
            // leave both defaults in place.
            options = it.getParcelableArrayList<FilterOption>(FILTER_LIST_KEY)?.toList().orEmpty()
            columns = it.getInt(COLUMNS_KEY, 2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val binding = GestureListBinding.inflate(inflater, container, false)

        val context = binding.root.context
        recyclerView = binding.multiChoiceFiltersRecyclerview
        rememberCheckBox = binding.multiChoiceFiltersRememberCheckbox
        // For example, columns 3 gives a GridLayoutManager with 3 spans, while 0 or 1 gives a
        // LinearLayoutManager.
        val layoutManager =
            if (columns <= 1) LinearLayoutManager(context) else GridLayoutManager(
                context,
                columns
            )
        recyclerView.layoutManager = layoutManager

        adapter = SelectableAdapter()
        // Stable ids have to be switched on before the adapter is attached, because RecyclerView
        // rejects this change once the adapter has observers.
        adapter.setHasStableIds(true)
        recyclerView.adapter = adapter

        adapter.setItems(options)

        // Divider 1dp thick in pixels, falling back to 1 when resources are null.
        recyclerView.addItemDecoration(DividerDecoration(context, R.color.grey_light,
            App.compositionRoot.resources?.let {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, it.displayMetrics).toInt()
            } ?: 1))
        rememberCheckBox.typeface = ResourcesCompat.getFont(context, R.font.myriad_pro)

        binding.actionButton.setOnClickListener { onResetButtonClick(it) }

        binding.captionText.setOnClickListener { onConfirmClick(it) }

        // Touches intercepted by the gesture view go to the same detector, so a swipe that starts
        // over a row can still be recognised.
        binding.gestureView.setOnInterceptTouchEventListener { it?.let { motionDetector.onTouchEvent(it) } }

        binding.root.setOnTouchListener { _, event -> handleTouch(binding.root, event) }

        setupItemClicks()

        return binding.root
    }

    /**
     * Only an upward swipe is handled here: it calls onBack and consumes the gesture. Every other
     * direction goes to the base listener.
     */
    private val swipeListener = object : SwipeGestureListener() {
        override fun onSwipe(direction: Direction): Boolean {
            return when (direction) {
                Direction.up -> {
                    listener?.onBack()
                    true
                }
                else -> super.onSwipe(direction)
            }
        }
    }

    private fun onResetClicked() {
    }

    private fun onResetButtonClick(view: View) = onResetClicked()

    private fun onConfirmClick(view: View) { confirmSelection() }

    private fun handleTouch(view: View, event: MotionEvent): Boolean = motionDetector.onTouchEvent(event)

    /**
     * The elvis to Unit keeps the expression's type Unit when no listener is attached.
     */
    private fun confirmSelection(): Unit = listener?.onConfirm() ?: Unit

    private fun setupItemClicks() {

        adapter.setOnItemClickListener { v, _, item, position -> handleItemClick(v, item, position) }
    }

    /**
     * Flips the item and updates the visible checkbox straight away instead of waiting for a
     * rebind. It then reports the position and the filtered checked list, in that order, and
     * returns true to consume the click.
     */
    private fun handleItemClick(view: View, item: FilterOption, position: Int): Boolean {

        item.setChecked(!item.isChecked())

        val viewHolder = recyclerView.getChildViewHolder(view)
        (viewHolder as? FilterOption.ViewHolder)?.checkBox?.setChecked(item.isChecked())

        listener?.onItemToggled(position)

        listener?.onSelectionChanged(options.filter { it.isChecked() })
        return true
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Name and checked flag are written to the parcel in that order, and the private constructor
     * reads them back in the same order, so the two must change together. A missing name becomes
     * an empty string.
     */
    class FilterOption(val name: String, private var checked: Boolean = false) : BaseApplicationComponent(),
        ParcelableItem {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FilterOption> = object : Parcelable.Creator<FilterOption> {
                override fun createFromParcel(source: Parcel) = FilterOption(source)

                override fun newArray(size: Int): Array<FilterOption?> {
                    return arrayOfNulls(size)
                }
            }
        }

        private constructor(parcel: Parcel) : this(parcel.readString().orEmpty(), ParcelUtils.readBoolean(parcel))

        override fun getType() = R.id.filterOption

        override fun getLayoutRes() = R.layout.check_text_row

        /**
         * The checkbox is set from the stored flag, so a rebound row always shows the item's
         * current state.
         */
        override fun bindView(holder: ViewHolder, payloads: List<Any>) {
            super.bindView(holder, payloads)
            holder.label.setText(name)
            holder.checkBox.setChecked(checked)
        }

        override fun getViewHolder(v: View) = ViewHolder(CheckTextRowBinding.bind(v))

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(name)
            ParcelUtils.writeBoolean(dest, checked)
        }

        fun isChecked(): Boolean = checked

        fun setChecked(value: Boolean) {
            checked = value
        }

        class ViewHolder(binding: CheckTextRowBinding) : RecyclerView.ViewHolder(binding.root) {

            val label: AutoSizeTextView = binding.multiChoiceFilterItemLabel
            val checkBox: CheckBox = binding.multiChoiceFilterItemCheckbox
        }
    }

    companion object {

        /**
         * The list is copied into an ArrayList because putParcelableArrayList accepts only that
         * type.
         */
        fun newInstance(
            options: List<FilterOption>,
            columns: Int = 2
        ) = MultiChoiceFiltersFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList(FILTER_LIST_KEY, ArrayList(options))
                putInt(COLUMNS_KEY, columns)
            }
        }

        /**
         * onCreate reads the arguments with the same two keys that newInstance writes them under.
         */
        private val FILTER_LIST_KEY = "filterList"
        private val COLUMNS_KEY = "colomns"
    }
}
