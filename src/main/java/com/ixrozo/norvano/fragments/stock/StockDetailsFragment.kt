/*
 * Shows a stock item's tags and its field pairs in one RecyclerView built from five stacked
 * sections, all filled from config.data. loadData fetches fresh fields and tags, writes them into
 * config.data's lists in place and rebuilds every section through loadInitialData, so config.data
 * is the one state shared by the list, the tags getter and parceling. Adding a tag runs from the
 * add item through a live tag search to onSearchResultSelected and an addTags call. Removing runs
 * from a TagListener callback through an optional confirmation to removeTags and removeTagItem.
 * Every network callback holds the fragment only weakly and returns early once the fragment or its
 * activity is gone.
 */
package com.ixrozo.norvano.fragments.stock

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.TypedValue
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.App
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.FieldEditorLauncher
import com.ixrozo.norvano.ItemSource
import com.ixrozo.norvano.activity.LiveSearchHost
import com.ixrozo.norvano.activity.StockActivity
import com.ixrozo.norvano.showFadingOverlay
import com.ixrozo.norvano.customViews.ErrorView
import com.ixrozo.norvano.fragments.common.RefreshableFragment
import com.ixrozo.norvano.fragments.common.NorvanoBaseFragment
import com.ixrozo.norvano.getHtmlString
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.GridSpacingDecoration
import app.data.ErrorDialogs
import app.items.AddTagItem
import app.items.EmptyItem
import app.items.ProductDetailsItem
import app.items.TagItem
import app.items.TopBlankItem
import java.lang.ref.WeakReference
import java.util.Locale
import com.mikepenz.fastadapter.FastAdapter
import tags.TagListener
import com.mikepenz.fastadapter.adapters.ModelAdapter
import com.mikepenz.fastadapter.GenericFastAdapter
import com.mikepenz.fastadapter.GenericItem
import models.BlankModel
import app.model2.FieldModel
import app.model2.ItemTag
import app.model2.ProductFieldPair
import app.model2.FieldType
import app.model2.SimpleSearchResult
import app.model2.AddTagData
import app.model2.TagModel
import app.model2.TopBlankModel
import app.main.NorvanoBaseActivity
import kotlinx.parcelize.parcelableCreator

/**
 * It acts as TagListener for the add and tag items it builds, and as LiveSearchHost for the tag
 * search. RefreshableFragment is parameterized with this class's own listener, Config and Data
 * types.
 */
class StockDetailsFragment : RefreshableFragment<
        StockDetailsFragment.ISummaryDetailsListener,
        StockDetailsFragment.Config,
        StockDetailsFragment.Data
>(),
    TagListener,
    ItemSource,
    LiveSearchHost {

    // A section's items sit after every item of the sections listed before it in the adapter. The
    // placeholder and spacer sections are always filled together, with zero or one item each.
    private val placeholderSection =
        ModelAdapter<TopBlankModel, TopBlankItem> { item -> TopBlankItem(item) }

    private val spacerSection =
        ModelAdapter<BlankModel, EmptyItem> { item -> EmptyItem(item) }

    // Holds at most one AddTagItem, and only when config.data allows tag editing.
    private val countSection =
        ModelAdapter<AddTagData, AddTagItem> { item -> AddTagItem(this, item) }

    private val tagSection =
        ModelAdapter<TagModel, TagItem> { item -> TagItem(item, this) }

    private val fieldSection =
        ModelAdapter<ProductFieldPair, ProductDetailsItem> { item -> ProductDetailsItem(item) }
    // The order here fixes global positions: placeholder, count, tags, spacer, fields. The
    // position computed in updateHeaderCount depends on it.
    private val adapter: GenericFastAdapter = FastAdapter.with(
        listOf(
            placeholderSection,
            countSection,
            tagSection,
            spacerSection,
            fieldSection,
        )
    )
    override fun createAdapter(): GenericFastAdapter {
        return adapter
    }

    val fixedSize: Boolean = true

    // 274dp is converted with the display density and truncated, so at density 2.0 this is 548 px.
    // If resources are null, the raw 274 is used unconverted. It is returned as the list's top
    // padding.
    private val itemWidthPx: Int =
        App.appContext.resources?.let {
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 274f, it.displayMetrics
            ).toInt()
        } ?: 274

    // 5dp gets the same conversion, giving 10 px at density 2.0. It is used as the bottom padding.
    private val itemSpaceDecorationPx: Int =
        App.appContext.resources?.let {
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                5f,
                it.displayMetrics
            ).toInt()
        } ?: 5
    // Shown full width without an anchor rect. This fragment is the host, so the search uses the
    // container and fragment manager it exposes below.
    private val selectionHelper = FieldEditorLauncher().apply {
        setUseAnchorRect(false)
        setFullWidth(true)
        setHost(this@StockDetailsFragment)
    }
    override fun createLayoutManager(): RecyclerView.LayoutManager {
         return rvLayoutManager
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration? {
        return decoration
    }

    override fun createErrorState(): ErrorView.ErrorState = defaultEmptyError

    override fun getTopPadding(): Int {
        return itemWidthPx
    }

    override fun getBottomPadding(): Int {
        return itemSpaceDecorationPx
    }

    // Lazy because requireContext throws until the fragment is attached. The row breaker returns
    // false for every position.
    private val rvLayoutManager by lazy {
        ChipsLayoutManager.newBuilder(requireContext()).apply {
            setChildGravity(3)
            setGravityResolver { 7 }
            setRowBreaker { false }
            setOrientation(1)
            setRowStrategy(1)
        }.build()
    }


    private var canEditTags: Boolean = false
    private val tags: MutableList<TagModel> get() = config.data.tags
    // Backs isFirstTime and setFirstTime. loadData(false) only fetches while this is true, and a
    // successful load sets it to false.
    private var refreshing:Boolean = false
    // Removal is confirmed once per visit; reset in onPause
    private var confirmRemovals = true

    private val defaultEmptyError: ErrorView.ErrorState.MessageState by lazy {
        ErrorView.ErrorState.MessageState(
            prompt = getLocalizedString(R.string.no_results_found)
        )
    }

    private val decoration: GridSpacingDecoration by lazy {
        GridSpacingDecoration(6)
    }

    override fun isFirstTime(): Boolean {
        return refreshing
    }

    override fun setFirstTime(isFirstTime: Boolean) {
        refreshing = isFirstTime
    }

    // Builds a LiveSearch field whose tag options include Creatable. This fragment handles the
    // chosen result in its onSearchResultSelected override.
    private fun showTagSearch() {
        val searchField =
            FieldModel(FieldType.LiveSearch,
                getLocalizedString(R.string.search_tags),
                listOf(ItemTag.Creatable),
                "Tag"
            )
        selectionHelper.showFromFragment(
            this,
            searchField,
            null,
            null,
            null
        )
    }

    // The tag is removed on the server first, and the local item is dropped only on success.
    // Without an activity, nothing is sent.
    private fun removeTag(tag: TagModel) {
        val handle = WeakReference(this)
        val context = activity ?: return
        context.showFadingOverlay(
            ApiClient.removeTags(
                config.data.id,
                TagModel.TagKind.Stock,
                listOf(tag)
            ){ result, error ->
                val self = handle.get() ?: return@removeTags
                val ctx = self.activity
                if(ctx == null || ctx.isFinishing)   return@removeTags
                if(error != null) {
                    ErrorDialogs.showError(ctx, error)
                }else{
                    self.removeTagItem(tag)
                }
            }
        )
    }

    // Every refresh entry point passes force = true, which bypasses the first-time check in
    // loadData.
    override fun onRefreshRequested() {
        loadData(true)
    }

    override fun onRefresh(ignoreFirstRefresh: Boolean) {
        loadData(true)
    }

    override fun onItemClicked(item: GenericItem, index: Int): Boolean {
        return false
    }

    // Confirmation is asked for only while confirmRemovals is true. Cancel does nothing.
    override fun onRemoveTag(tagModel: TagModel) {
        if(confirmRemovals){
            val message = getHtmlString(R.string.tag_removal_confirm, tagModel.name)
            DialogHelper.confirmDenySheet(
                requireContext(),
                getLocalizedString(R.string.tag_removal_label),
                getLocalizedString(R.string.ok),
                getLocalizedString(R.string.cancel),
                message,
                true,
                {
                    // This is set only on confirm, so later removals go straight to removeTag
                    // until onPause sets it back.
                    confirmRemovals = false
                    removeTag(tagModel)
                },
                {}
            ).show()
        }else removeTag(tagModel)
    }

    // Scans every adapter item for a TagItem with the same id, so an id the list doesn't show
    // leaves both data and list untouched. The found position counts items of earlier sections
    // too, and that position is what tagSection.remove receives.
    private fun removeTagItem(tag: TagModel){
        var index = -1
        for (i in 0 until adapter.itemCount) {
            val item = adapter.getItem(i)
            if (item is TagItem && (item.model as TagModel).id == tag.id) {
                index = i
                break
            }
        }
        if(index == -1) return
        config.data.tags.remove(tag)
        tagSection.remove(index)
        updateHeaderCount()
    }

    override fun onAddTagClicked() {
        showTagSearch()
    }

    fun isEditable(): Boolean {
        return canEditTags
    }

    companion object {
        /**
         * The config is stored as a Parcelable argument under "FRAGMENT_CONFIG", so it lives in
         * the fragment's arguments bundle.
         */
        fun newInstance(config: Config) = StockDetailsFragment().apply {
            arguments = Bundle().apply {
                putParcelable(
                    "FRAGMENT_CONFIG",
                    config
                )
            }
        }
    }

    // Without force, nothing is fetched unless isFirstTime() is true. Earlier callbacks are
    // detached before the new request is registered with setCallbacks. With no activity, no
    // request is made and null is registered.
    fun loadData(force: Boolean) {
        if(!force && !isFirstTime())  return
        detachCallbacks()
        val handle = WeakReference(this)
        val context = activity
        setCallbacks(if (context != null) context.showFadingOverlay(
            ApiClient.getStockFields(config.data.id) { result, error ->
                val self = handle.get() ?: return@getStockFields
                val ctx = self.activity
                if(ctx == null || ctx.isFinishing)  return@getStockFields
                // stopRefreshing runs for success and failure alike, before the result is checked.
                self.stopRefreshing()
                if(error == null && result != null){
                    self.setFirstTime(false)
                    (ctx as? StockActivity)?.setDataFromStock(result)
                    val fields = result.fields?.fieldPairs ?: emptyList()
                    self.replaceData(fields, result.tags)
                }else{
                    self.showError(error)
                }
            }
        ) else null)
    }

    // Rebuilds every section from config.data. For example, read-only data with no tags gives no
    // count, placeholder or spacer items, only fields. Editable data with 3 tags gives one
    // placeholder, an add item with count 3, three tags, one spacer, then the fields.
    override fun loadInitialData() {
        val isEditable = config.data.canEditTags
        countSection.set(if(isEditable) listOf(AddTagData(tags.size)) else emptyList())
        tagSection.set(tags)
        spacerSection.set(
            if(tags.isEmpty() && !isEditable){
                placeholderSection.set(emptyList())
                emptyList()
            }else{
                placeholderSection.set(listOf(TopBlankModel()))
                listOf(BlankModel())
            }
        )
        fieldSection.set(config.data.fieldPairs)
    }

    // Clears and refills config.data's own lists rather than replacing them, so the tags getter
    // sees the new contents. Then it rebuilds the sections.
    private fun replaceData(fields: List<ProductFieldPair>, tags: List<TagModel>){
        val data = config.data
        data.tags.clear()
        data.tags.addAll(tags)
        data.fieldPairs.clear()
        data.fieldPairs.addAll(fields)
        loadInitialData()
    }
    // The listener gets offsetY, whether offsetY is positive, the column count and whether deltaY
    // is positive. Swipe refresh stays enabled only while getColumnCount() is below 5 and deltaY
    // is not positive. With a count of 3, deltaY -10 enables it and deltaY 4 disables it.
    override fun onRecyclerScrolled(offsetY: Int, deltaY: Int) {
        setScrollOffset(getColumnCount() + deltaY)
        getScrollListener()?.updateHeaderScroll(offsetY, offsetY > 0, getColumnCount(), deltaY > 0)
        refreshLayout.isEnabled = getColumnCount() < 5 && deltaY <= 0
    }

    override fun onSearchResultSelected(item: SimpleSearchResult?) {
        if(item == null)    return
        // Duplicates are matched case-insensitively by uppercasing both sides in the default
        // locale. With "Red" present, selecting "red" compares "RED" with "RED" and shows the info
        // dialog without sending any request.
        val tagsList = tags.map { tag -> tag.name.uppercase(Locale.getDefault())}
        if(tagsList.contains(item.name.uppercase(Locale.getDefault()))){
            val message = getHtmlString(
                R.string.duplicate_tag_message,
                (item.name)
            )
            DialogHelper.infoDialog(
                requireContext(),
                getLocalizedString(R.string.duplicate_tag_label),
                message
            ).show()
        }else{
            val tag = TagModel(
                item.id,
                item.name,
                config.data.canEditTags
            )
            val handler = WeakReference(this)
            val context = activity ?: return
            context.showFadingOverlay(
                ApiClient.addTags(
                    config.data.id,
                    TagModel.TagKind.Stock,
                    listOf(tag)
                ){ result, error ->
                    val self = handler.get() ?: return@addTags
                    val ctx = self.activity
                    if(ctx == null || ctx.isFinishing) return@addTags
                    // The response is searched for a tag with the same name, ignoring case, and
                    // that tag's id replaces the local one. Without such a match, the else branch
                    // runs.
                    val existingTag : TagModel? =
                        if(result == null)  null else
                            result.tags?.find{ it.name.compareTo(tag.name, true) == 0 }
                    if(error == null && existingTag != null){
                        tag.id = existingTag.id
                        // The search is hidden first. Only after postWithDelay(0.3f) is the tag
                        // added to config.data.tags, through the getter, and to the tag section,
                        // keeping the two aligned.
                        self.hideSearch()
                        ctx.postWithDelay(0.3f){
                            self.tags.add(tag)
                            self.tagSection.add(tag)
                            self.updateHeaderCount()
                        }
                    }else{
                        ErrorDialogs.showError(ctx, error)
                    }
                }
            )
        }
    }

    // Writes the tag count into the add item's model and notifies that item's position. It expects
    // the count section to hold its item, which loadInitialData adds only for editable data.
    // Placeholder and spacer always hold the same number of items, so
    // spacerSection.adapterItemCount equals the add item's global position: 1 when the placeholder
    // is shown, 0 otherwise.
    private fun updateHeaderCount(){
        val tagCount = tags.size
        val countSectionItem = countSection.adapterItems[0] as AddTagItem
        countSectionItem.model.count = tagCount
        adapter.notifyAdapterItemChanged(spacerSection.adapterItemCount)
    }

    override fun applyState(field: FieldModel, isSelected: Boolean) {
    }

    override fun onRefreshData() {
        loadData(true)
    }

    override fun isRefreshEnabled() = true

    // Holds the stock data plus optional toolbar and soft input settings. hasActionBar reports
    // shouldOverrideToolbar.
    data class Config(
        val data: Data,
        override val toolbarConfig: NorvanoBaseActivity.ActionBarConfig? = null,
        override val softInputMode: Int? = null,
        val shouldOverrideToolbar: Boolean = false
    ) : NorvanoBaseFragment.IConfigData<Data>, Parcelable {
        override fun hasActionBar() = shouldOverrideToolbar


        /**
         * Reads the values in exactly the order writeToParcel writes them. Each optional value
         * follows an int flag, and a non-zero flag means the value is present.
         */
        constructor(parcel: Parcel) : this(
            Data.createFromParcel(parcel),
            parcel.readInt().takeIf { it != 0 }?.let { parcelableCreator<NorvanoBaseActivity.ActionBarConfig>().createFromParcel(parcel) },
            parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
            parcel.readInt() != 0
        ) {
        }

        /**
         * The layout is Data, then a flag and the toolbar config, then a flag and the soft input
         * mode, then the override flag as 1 or 0. A softInputMode of 16 writes 1 then 16, while
         * null writes only 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            data.writeToParcel(parcel, flags)
            if (toolbarConfig == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                toolbarConfig.writeToParcel(parcel, flags)
            }
            if (softInputMode == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(softInputMode)
            }
            parcel.writeInt(if (shouldOverrideToolbar) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Config> {
            override fun createFromParcel(parcel: Parcel): Config {
                return Config(parcel)
            }

            override fun newArray(size: Int): Array<Config?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Data(
        val id: Int,
        val fieldPairs: MutableList<ProductFieldPair>,
        val tags: MutableList<TagModel>,
        val canEditTags: Boolean
    ) : Parcelable {
        /**
         * Each list is read as a count followed by that many items, matching writeToParcel.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            MutableList(parcel.readInt()) { ProductFieldPair.CREATOR.createFromParcel(parcel) },
            MutableList(parcel.readInt()) { TagModel.CREATOR.createFromParcel(parcel) },
            parcel.readInt() != 0
        )

        /**
         * For example, id 7 with two field pairs and one tag writes 7, 2, pair, pair, 1, tag, then
         * 1 or 0 for canEditTags.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeInt(fieldPairs.size)
            fieldPairs.forEach { it.writeToParcel(parcel, flags) }
            parcel.writeInt(tags.size)
            tags.forEach { it.writeToParcel(parcel, flags) }
            parcel.writeInt(if (canEditTags) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

    override val searchLayoutId: Int get() {
        return recyclerView.top
    }

    // The container comes from the host listener and is null while there is no host.
    override val searchContainer: ViewGroup? get() {
        return host?.getContainer()
    }

    override val hostFragmentManager: FragmentManager? get() {
        return activity?.supportFragmentManager
    }

    // The host supplies the container that searchContainer returns for the live search.
    interface ISummaryDetailsListener{
        fun getContainer(): ViewGroup
    }

    override fun onPause() {
        super.onPause()
        confirmRemovals = true
    }
}
