/*
 * Shows one product batch as a single scrolling list and lets the user edit its fields and add or
 * remove its tags. Six ModelAdapters are joined in a fixed order (top spacer, metrics row, add-tag
 * button, tags, spacer, field pairs) under one FastAdapter. All position arithmetic depends on
 * that order: adapterPositionFor, the click handler and updateAddTagCount each rebuild a row's
 * list position from the adapter counts. Server calls go through ApiClient behind a fading
 * overlay. Each callback holds the fragment only weakly and does nothing once the fragment or its
 * activity is gone or finishing.
 */
package com.ixrozo.norvano.fragments

import com.mikepenz.fastadapter.FastAdapter
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.ixrozo.norvano.ApiClient
import app.model2.TaggedWine
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.FieldEditorLauncher
import com.ixrozo.norvano.GridSpacingDecoration
import com.ixrozo.norvano.FragmentActionListener
import com.ixrozo.norvano.ItemSource
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerHost
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.dimTemporarily
import com.ixrozo.norvano.getHtmlString
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.showFadingOverlay
import com.ixrozo.norvano.activity.LiveSearchHost
import com.ixrozo.norvano.activity.ProductActivity
import app.ui.binding.RecyclerScreenBinding
import app.items.AddTagItem
import app.items.EmptyItem
import app.items.NestedListAdapter
import app.items.ProductDetailsItem
import app.items.TagItem
import app.items.TopBlankItem
import com.mikepenz.fastadapter.adapters.ModelAdapter
import com.mikepenz.fastadapter.GenericFastAdapter
import app.model2.AddTagData
import models.BlankModel
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.ItemTag
import app.model2.ProductBatch
import app.model2.ProductFieldValue
import app.model2.ProductFieldPair
import app.model2.ProductMetric2
import app.model2.SearchResults
import app.model2.SimpleSearchResult
import app.model2.TagModel
import app.model2.TopBlankModel
import tags.TagListener
import java.lang.ref.WeakReference
import java.util.Locale
import com.ixrozo.norvano.ResourceUtils

/**
 * The host must implement both FragmentActionListener and OnProductFragmentListener, and the
 * product must arrive as the "productForDetailsFm" argument set by newInstance, because most
 * members read the lateinit product.
 */
class ProductDetailsFragment : Fragment(), RecyclerItemListener, RecyclerHost, LiveSearchHost,
    ItemSource, TagListener {

    private var activityListener: FragmentActionListener? = null

    private var containerGroup: ViewGroup? = null
    private val fieldEditorLauncher = FieldEditorLauncher()
    private lateinit var binding: RecyclerScreenBinding
    private var listener: OnProductFragmentListener? = null
    /**
     * Returns the accumulated vertical scroll offset, not a column count; loadProduct and
     * scrollToField read it under this name.
     */
    override fun getColumnCount(): Int = scrollOffset

    override val hostFragmentManager: FragmentManager?
        get() = parentFragmentManager
    override fun getRecyclerView(): RecyclerView = productDetailsList
    override val searchLayoutId: Int
        get() = recyclerView.top
    override val searchContainer: ViewGroup
        get() = listener!!.fragmentContainer
    /**
     * Mirrors the combined adapter's size: 1 for the single metrics row, plus the spacer, add-tag
     * and tag rows, plus one row per field pair.
     */
    override fun getItemCount2(): Int =
        1 + topBlankAdapter!!.adapterItemCount + addTagAdapter!!.adapterItemCount + blankAdapter!!.adapterItemCount + tagsAdapter!!.adapterItemCount + product!!.fieldPairs.size
    /**
     * Running sum of every dy seen by the scroll listener, so it approximates how far the list is
     * scrolled from the top; setScrollOffset can overwrite it from outside.
     */
    private var scrollOffset: Int = 0
    /**
     * True between loadProduct and the next refreshAdapters, while a new product waits for the
     * list to return to the top before its rows are rebuilt.
     */
    private var awaitingData: Boolean = false

    lateinit var product: ProductBatch
    private lateinit var productDetailsAdapter: GenericFastAdapter
    private lateinit var productDetailsList: RecyclerView
    private lateinit var metricsAdapter: ModelAdapter<List<ProductMetric2>, NestedListAdapter>
    private lateinit var fieldPairAdapter: ModelAdapter<ProductFieldPair, ProductDetailsItem>
    private lateinit var topBlankAdapter: ModelAdapter<TopBlankModel, TopBlankItem>
    private lateinit var addTagAdapter: ModelAdapter<AddTagData, AddTagItem>
    private lateinit var blankAdapter: ModelAdapter<BlankModel, EmptyItem>
    private lateinit var tagsAdapter: ModelAdapter<TagModel, TagItem>
    /**
     * While true, removing a tag asks for confirmation first; one confirmed removal turns it off
     * until resetTagConfirmation runs, which onPause does.
     */
    private var confirmTagRemoval: Boolean = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both interfaces are required; if either is missing the fragment throws at once, so it
        // never runs with only one listener set.
        if (context is FragmentActionListener && context is OnProductFragmentListener) {
            activityListener = context
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnProductFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // If the argument is missing, product stays uninitialised, and setupRecyclerView then
            // fails on its first read of it.
            arguments!!.getParcelable<ProductBatch>("productForDetailsFm")?.let { product = it }
        }
        configureFieldEditor()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = RecyclerScreenBinding.inflate(layoutInflater, container, false)
        // The container is required here, so the view is only created when it has a parent
        // ViewGroup.
        containerGroup = container!!
        setupRecyclerView()
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        activityListener = null
        listener = null
    }

    override fun onPause() {
        resetTagConfirmation()
        super.onPause()
    }

    private fun setupRecyclerView() {
        this.productDetailsList = binding.listView
        this.productDetailsList.setHasFixedSize(true)
        this.productDetailsList.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        this.productDetailsList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Accumulating dy means a programmatic scroll, such as the
                // smoothScrollToPosition(0) in loadProduct, also updates the offset.
                scrollOffset += dy
                // reload pending product data once scrolled back to the top
                if (scrollOffset < 5 && dy < 0 && awaitingData) {
                    // clearAdapters rebuilds from the new product and clears awaitingData, and
                    // resetting the offset to 0 drops any drift left in the running sum.
                    clearAdapters()
                    scrollOffset = 0
                }
                // The host is sent the offset on every scroll event, not only when it changes by a
                // set amount.
                activityListener?.onTabSelected(scrollOffset)
            }
        })

        val builder = ChipsLayoutManager.newBuilder(context)
        builder.setChildGravity(3)
        builder.setGravityResolver { 7 }
        builder.setRowBreaker { false }
        builder.setOrientation(1)
        builder.setRowStrategy(1)
        val layoutManager = builder.build()
        productDetailsList.layoutManager = layoutManager
        productDetailsList.addItemDecoration(GridSpacingDecoration(6))

        metricsAdapter = ModelAdapter {
            NestedListAdapter(it, this@ProductDetailsFragment)
        }
        fieldPairAdapter = ModelAdapter { ProductDetailsItem(it) }
        topBlankAdapter = ModelAdapter { TopBlankItem(it) }
        addTagAdapter = ModelAdapter { AddTagItem(this, it) }
        tagsAdapter = ModelAdapter { TagItem(it, this) }
        blankAdapter = ModelAdapter { EmptyItem(it) }

        // The order of this list sets the order of rows on screen, and adapterPositionFor, the
        // click handler and updateAddTagCount all assume it.
        productDetailsAdapter = FastAdapter.with(
            listOf(
                topBlankAdapter, metricsAdapter, addTagAdapter, tagsAdapter, blankAdapter,
                fieldPairAdapter
            )
        )
        productDetailsAdapter.setHasStableIds(true)
        // Only field-pair rows react; the handler returns true for every click, so clicks on other
        // rows are consumed without any action.
        productDetailsAdapter.onClickListener = { _, _, item, position ->
            if (item is ProductDetailsItem) {
                // translate the adapter position into an index of product.fieldPairs
                onItemSelected(
                    position - topBlankAdapter.adapterItemCount - 1 - addTagAdapter.adapterItemCount -
                            tagCount - blankAdapter.adapterItemCount
                )
            }
            true
        }
        productDetailsList.adapter = productDetailsAdapter
        // The product from onCreate is shown at once; later products come through loadProduct.
        refreshAdapters()

        binding.emptyLayout.visibility = View.GONE
    }

    fun loadProduct(productBatch: ProductBatch) {
        product = productBatch
        awaitingData = true
        // At offset 0 the rows are rebuilt at once. Otherwise the list scrolls to the top first,
        // and the scroll listener rebuilds once the offset falls below 5 while scrolling upward.
        if (columnCount == 0) clearAdapters()
        else productDetailsList.smoothScrollToPosition(0)
    }

    fun resetTagConfirmation() {
        confirmTagRemoval = true
    }

    fun setScrollOffset(scrollOffset: Int) {
        this.scrollOffset = scrollOffset
    }

    override fun onAddTagClicked() {
        openTagSearch()
    }

    fun onTagsChanged() {
    }

    /**
     * The flag is cleared only when the dialog is confirmed, so cancelling leaves later removals
     * still asking.
     */
    override fun onRemoveTag(tag: TagModel) {
        if (confirmTagRemoval) {
            val message = ResourceUtils.getHtmlString(R.string.remove_tag_confirmation, tag.name)
            val picker = DialogHelper.confirmDenySheet(
                requireContext(), ResourceUtils.getString(R.string.remove_tag),
                ResourceUtils.getString(R.string.remove),
                ResourceUtils.getString(R.string.cancel), message, true,
                {
                    confirmTagRemoval = false
                    removeTag(tag)
                }, {})

            picker.show()
        } else removeTag(tag)
    }

    override fun onSearchResultSelected(item: SimpleSearchResult?) {
        val result = item
        val weakListener = WeakReference(this)
        if (result != null) {
            // Names are compared in upper case using the default locale, so "Oak" and "OAK" count
            // as the same tag.
            val existingNames = product.tags.map { it.name }
                .map { it.uppercase(Locale.getDefault()) }
            if (existingNames.contains(result.name.uppercase(Locale.getDefault()))) {
                val message = ResourceUtils.getHtmlString(R.string.tag_exists_message, result.name)
                val dialog = DialogHelper.infoDialog(
                    requireContext(), ResourceUtils.getString(R.string.tag_exists), message
                )
                dialog.show()
                return
            }
            // The tag starts with the search result's id; after a successful call it takes the id
            // that the server returned for the same name.
            val tag = TagModel(result.id, result.name, product.canEditTags)
            val context = context as Activity
            context.showFadingOverlay(ApiClient.addTags(product.id, TagModel.TagKind.Wine, listOf(tag),
                fun(response: TaggedWine?, e: AppError?) {
                    val fragment = weakListener.get() ?: return
                    val activity = fragment.activity ?: return
                    if (activity.isFinishing) {
                        return
                    }
                    // The server response is matched by name, ignoring case, because it may return
                    // every tag on the wine rather than only the new one.
                    val created = response?.tags?.firstOrNull {
                        it.name.compareTo(tag.name, ignoreCase = true) == 0
                    }
                    if (e == null && created != null) {
                        tag.id = created.id
                        fragment.listener?.onTagsChanged()
                        // The model, the adapter and the add-tag counter are updated together
                        // after a short delay, so tagCount and the tag rows stay equal.
                        activity.postWithDelay(0.2f) {
                            fragment.product.tags.add(tag)
                            fragment.tagsAdapter.add(tag)
                            fragment.updateAddTagCount()
                        }
                        return
                    }
                    // Reached on any error and also when a successful response holds no matching
                    // tag; in that case e is null.
                    ProductActivity.launch(activity, e)
                }))
        }
    }

    private fun refreshAdapters() {
        // The top spacer exists only if there are metrics, tags or an add-tag button. The lower
        // spacer copies its presence, so both spacers always appear together or not at all.
        if (product.liveMetrics.isNotEmpty() || product.tags.isNotEmpty() || product.canEditTags) {
            topBlankAdapter!!.add(listOf(TopBlankModel()))
        }
        // The metrics list is added as one single item, even when it is empty, so the metrics
        // section always holds exactly one row; this is the constant 1 in the position formulas.
        metricsAdapter.add(listOf(product.liveMetrics))

        if (product!!.canEditTags) {
            addTagAdapter.add(listOf(AddTagData(tagCount)))
        }
        tagsAdapter.setNewList(product!!.tags)
        if (topBlankAdapter!!.adapterItemCount != 0) {
            blankAdapter!!.add(listOf(BlankModel()))
        }
        fieldPairAdapter!!.setNewList(product!!.fieldPairs)
        awaitingData = false
    }

    /**
     * refreshAdapters only appends, so every adapter must be emptied first or rows would appear
     * twice.
     */
    fun clearAdapters() {
        metricsAdapter.clear()
        fieldPairAdapter.clear()
        topBlankAdapter.clear()
        blankAdapter.clear()
        addTagAdapter.clear()
        tagsAdapter.clear()
        refreshAdapters()
    }

    private val tagCount: Int
        get() = product.tags.size

    /**
     * The model is updated before the view lookup, so the new value is kept even when the row is
     * off screen and the method returns early.
     */
    private fun updateValue(position: Int, value: String, typeId: Int) {
        product.fieldPairs[position].value = value
        val pos = adapterPositionFor(position)
        val holder = productDetailsList.findViewHolderForLayoutPosition(pos) as? ProductDetailsItem.ProductDetailsViewHolder
                ?: return
        val binding = holder.binding
        // The text shrinks over 500 ms, is replaced while nearly invisible, then grows back over
        // 500 ms; an id of 0 shows a dash instead of the name.
        binding.valueText.animate().scaleX(0.01f).scaleY(0.01f).setDuration(500L).withEndAction {
            binding.valueText.text = value
            if (typeId == 0) {
                binding.valueText.text = "–"
            }
            binding.valueText.animate().scaleX(1.0f).scaleY(1.0f).setDuration(500L).start()
        }.start()
    }

    /**
     * With scroll, it moves the list by a distance estimated from 180dp rows holding two fields
     * each. Example: position 5 at density 2 gives row 2 and rowHeight 360, so 720 minus an offset
     * of 300 is 420, plus 360 more when metrics exist, giving 780.
     */
    private fun scrollToField(position: Int, scroll: Boolean = false) {
        if (scroll) {
            // fields are laid out two per row
            val row = position / 2
            val rowHeight = App.context().resources?.let {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180f, it.displayMetrics).toInt()
            } ?: 180
            var dy = row * rowHeight - columnCount
            if (product.liveMetrics.isNotEmpty()) {
                dy += App.context().resources?.let {
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180f, it.displayMetrics).toInt()
                } ?: 180
            }
            productDetailsList.smoothScrollBy(0, dy)
        }
        val pos = adapterPositionFor(position)
        val holder = productDetailsList.findViewHolderForLayoutPosition(pos) as? ProductDetailsItem.ProductDetailsViewHolder ?: return
        // Resets the field's icon to grey after the picker closes; showFieldPicker turned it
        // colorPrimaryDark while open.
        holder.binding.image.setColorFilter(ContextCompat.getColor(requireContext(), R.color.grey))
    }

    private fun showLocationBottomSheet(item: ProductFieldPair) {
        DialogHelper.infoDialog(
            requireContext(), getLocalizedString(R.string.location_details), item.subText
        ).show()
    }

    private fun showFieldPicker(options: SearchResults, position: Int) {
        // The options are copied so that the deselect entry can be inserted without changing the
        // SearchResults passed in.
        val allowedNames = options.items.toMutableList()
        val item = product.fieldPairs[position]
        if (item.canDeselect) {
            // inject empty element for option to deselect
            val emptyOption = ProductFieldValue()
            if (options.items.isNotEmpty()) {
                // The empty option borrows the first option's type, and keeps the default type
                // when there are no options.
                emptyOption.type = options.items[0].type
            }
            allowedNames.add(0, emptyOption)
        }

        // Preselects the option whose name equals the current value, else index 0.
        var current = allowedNames.indexOfFirst { it.name == item.value }
        if (current == -1) {
            current = 0
        }
        val picker = DialogHelper.showStringPicker(requireContext(), product.fieldPairs[position].field,
            allowedNames.map(ProductFieldValue::name).toTypedArray(),
            selectedIndex = current,
            selectAction = { selection ->
                saveItem(allowedNames[selection.first], position)
                scrollToField(position, true)
            },
            onDismiss = {
                scrollToField(position)
            })
        val pos = adapterPositionFor(position)
        // The holder is null when the row is off screen; the picker still opens, just without the
        // tint.
        val holder = productDetailsList.findViewHolderForLayoutPosition(pos) as? ProductDetailsItem.ProductDetailsViewHolder
        holder?.binding?.image?.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark))
        picker.show()
    }

    private fun editFieldValue(field: ProductFieldPair, position: Int) {
        val weakListener = WeakReference(this)
        val hostActivity = context as? Activity
        if (hostActivity != null) {
            hostActivity.showFadingOverlay(ApiClient.searchFields(field, fun(result: SearchResults?, e: AppError?) {
                val listener = weakListener.get() ?: return
                val activity = listener.activity

                if (activity != null && !activity.isFinishing) {
                    if (e != null) {
                        ProductActivity.launch(activity, e)
                    } else if (result != null) {
                        listener.showFieldPicker(result, position)
                    }
                }
            }))
        }
    }

    override fun applyState(field: FieldModel, isEditable: Boolean) {
    }

    override fun hideSearch() {
        listener?.onSearchHidden()
    }

    /**
     * Converts an index in product.fieldPairs to a list position by adding the rows above it.
     * Example: spacer 1, metrics 1, add-tag 1, 3 tags, spacer 1 and field 2 give 1+2+1+1+3+1 = 9.
     * The click handler performs the reverse subtraction.
     */
    private fun adapterPositionFor(dataSourcePosition: Int): Int {
        var actualPos = 1 + dataSourcePosition + topBlankAdapter!!.adapterItemCount
        actualPos += addTagAdapter!!.adapterItemCount + tagCount
        return actualPos + blankAdapter!!.adapterItemCount
    }

    private fun saveItem(field: ProductFieldValue, position: Int) {
        val weakListener = WeakReference(this)
        val hostActivity = context as? Activity
        if (hostActivity != null) {

            hostActivity.showFadingOverlay(ApiClient.updateProductField(product, field) { _, e ->
                val listener = weakListener.get() ?: return@updateProductField
                val activity = listener.activity ?: return@updateProductField

                if (activity.isFinishing) {
                    return@updateProductField
                } else if (e != null) {
                    ProductActivity.launch(activity, e)
                    return@updateProductField
                }

                // The chosen option's name becomes the displayed value and its id decides whether
                // a dash is shown.
                listener.updateValue(position, field.name, field.id)
            })
        }
    }

    private fun onTagRemoved(tag: TagModel) {
        var tagIndex = -1
        // Searches the whole combined adapter for the TagItem with the removed tag's id; if none
        // matches, neither the model nor the adapter changes.
        for (i in 0 .. productDetailsAdapter.itemCount - 1) {
            val item = (productDetailsAdapter.getItem(i))
            if (item is TagItem && item.model.id == tag.id) {
                tagIndex = i
                break
            }
        }
        if (tagIndex != -1) {
            product.tags.remove(tag)
            tagsAdapter.remove(tagIndex)
            updateAddTagCount()
        }
    }

    private fun updateAddTagCount() {
        // Requires the add-tag row, which refreshAdapters creates only when canEditTags is true.
        // The row sits at 1 + top-spacer count, just after the spacer and the metrics row.
        val index = tagCount
        (addTagAdapter.adapterItems[0] as AddTagItem).model.count = index
        productDetailsAdapter.notifyAdapterItemChanged(1 + topBlankAdapter.adapterItemCount)
    }

    override fun bindItemHolder(position: Int, holder: RecyclerView.ViewHolder?, colorOverride: Int?) {
        super.bindItemHolder(position, holder, colorOverride)
        // Position is used as an index into product.liveMetrics.
        holder?.itemView?.setOnClickListener { view -> onMetricClicked(position, view) }
    }

    private fun onMetricClicked(position: Int, view: View) {
        view.dimTemporarily()
        // The position is taken as an index into product.liveMetrics, so it must stay within that
        // list.
        activityListener?.onEvent(product.liveMetrics[position].metric)
    }

    override fun onItemSelected(position: Int) {
        super.onItemSelected(position)
        val field = product!!.fieldPairs[position]
        // The checks run in order, so an action-type field never opens the editor, even if it is
        // also editable.
        if (field.hasActionType()) {
            (activity as? ProductActivity)?.handleFermentActivity(product!!)

        } else if (field.isEditable) {
            editFieldValue(field, position)

        } else if (field.field == ResourceUtils.getString(R.string.location)) {
            showLocationBottomSheet(field)
        }
    }

    private fun configureFieldEditor() {
        fieldEditorLauncher.setUseAnchorRect(false)
        fieldEditorLauncher.setHost(this)
        fieldEditorLauncher.setFullWidth(true)
    }

    private fun openTagSearch() {
        // Builds a live-search field that can create new tags, so the editor can offer names that
        // do not exist yet.
        val tagField = FieldModel(
            FieldType.LiveSearch, ResourceUtils.getString(R.string.tag),
            listOf(ItemTag.Creatable), "Tag")
        fieldEditorLauncher.showFromFragment(this, tagField, null, null, null)
        listener?.onAddTagRequested()
    }

    private fun removeTag(tag: TagModel) {
        val weakListener = WeakReference(this)
        val context = context as Activity
        // The tag is removed from the screen only after the server confirms; on error the list
        // stays unchanged and the error goes to ProductActivity.launch.
        context.showFadingOverlay(ApiClient.removeTags(product.id, TagModel.TagKind.Wine, listOf<TagModel>(tag),
            fun(result: TaggedWine?, e: AppError?) {
                val listener = weakListener.get() ?: return
                val activity = listener.activity ?: return

                if (activity.isFinishing) {
                    return
                } else if (e != null) {
                    ProductActivity.launch(activity, e)
                    return
                }
                listener.onTagRemoved(tag)
            }))
    }

    interface OnProductFragmentListener {
        fun onTagsChanged()
        fun onDetailsChanged()
        fun onAddTagRequested()
        fun onSearchHidden()
        val fragmentContainer: ViewGroup
    }

    companion object {
        /**
         * The product is passed as a parcelable argument under the key that onCreate reads, so it
         * is restored when the fragment is recreated from its arguments.
         */
        fun newInstance(param1: ProductBatch): ProductDetailsFragment {
            val fragment = ProductDetailsFragment()
            val args = Bundle()
            args.putParcelable("productForDetailsFm", param1)
            fragment.arguments = args
            return fragment
        }
    }
}
