/*
 * Shows a product's notes in a scrolling list and lets the user open an existing note or start a
 * new one. A notes page arrives either from ApiClient in loadData or from onResult/onNotesResult.
 * It is stored by setNotesListing and pushed into the SelectableAdapter. The adapter calls back
 * into bindItemHolder and onItemSelected, because the fragment is its listener. Summed scroll
 * distance in scrollOffset slides the add button in and out and is reported to the host through
 * onTabSelected. The host activity must implement both FragmentActionListener and
 * ProductNoteListener, and a listing saved with the instance state forces one fresh load in
 * onResume.
 */
package com.ixrozo.norvano.fragments

import app.form.InputField
import app.form.MapCallback
import app.model2.ContainerType
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.ItemTag
import app.model2.NoteItem
import app.model2.NotePage
import app.model2.ProductBatch
import app.model2.SimpleSearchResult
import app.res.DrawableResolver
import app.ui.binding.RecyclerScreenBinding
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.ErrorView2
import com.ixrozo.norvano.FieldEditorLauncher
import com.ixrozo.norvano.newConstraintParams
import com.ixrozo.norvano.onPreDrawOnce
import com.ixrozo.norvano.showFadingOverlay
import com.ixrozo.norvano.tintDrawable
import com.ixrozo.norvano.FragmentActionListener
import com.ixrozo.norvano.ItemSource
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ReloadableDataLoader
import com.ixrozo.norvano.RecyclerHost
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.SelectableAdapter
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.smoothFlashBackground
import com.ixrozo.norvano.activity.LiveSearchHost
import java.lang.ref.WeakReference
import java.util.Date

/**
 * Acts as listener, item source and live search host for its own adapter and field editor, so most
 * overrides only forward to the interface default named in the super qualifier.
 */
class ProductNotesFragment : Fragment(),
    RecyclerItemListener,
    MapCallback,
    RecyclerHost,
    ReloadableDataLoader,
    LiveSearchHost,
    ItemSource {
    /**
     * Implemented by the host activity. Both add paths call onNoteSelected with a null note, and
     * notesContainer is the view group returned as searchContainer.
     */
    interface ProductNoteListener{
        fun onNoteSelected(note: NoteItem?, page: NotePage?, containerName: String? = null, id: Int? = null)
        val notesContainer: ViewGroup
    }
    lateinit var product: ProductBatch
    private lateinit var recyclerView : RecyclerView
    lateinit var adapter: SelectableAdapter
    lateinit var errorView: ErrorView2
    private lateinit var addButtonContainer: View
    /**
     * Set when a listing was restored from saved state, so onResume forces one fresh load and then
     * clears it.
     */
    private var pendingReload = false
    private var addButtonVisible = true
    /**
     * Mirrors canAddNotes of the current listing. When false and the button is hidden, scrolling
     * never brings the button back.
     */
    private var hasMore = true
    /**
     * Taken from findLastVisibleItemPosition after each refreshAdapter, and compared with the next
     * list size in onNotesResult.
     */
    private var lastVisiblePosition = -1
    private var lastItemCount = 0
    private var noteListener: ProductNoteListener? = null
    private var newNoteId: Int? = null //used to highlight the note when viewed in listing
    private var notesListing: NotePage? = null
    private var interactionListener: FragmentActionListener? = null
    /**
     * Running sum of vertical scroll deltas since the last reset, read back through
     * getColumnCount.
     */
    var scrollOffset = 0
     private  var newNoteHighlightUntil: Date? = null//used to highlight the note shortly after it was created
    /**
     * Fills the adapter from the listing's notes, or clears it when there is no listing or no
     * notes list. The last visible position is read in a delayed post, after the new rows can have
     * been laid out.
     */
    private fun refreshAdapter() {
        val notes = notesListing?.noteDetails?.notes
        if (notes != null) {
            adapter.set(notes)
            context?.let {
                it.postWithDelay(.2f){
                    lastVisiblePosition =
                        recyclerView.layoutManager.let {
                            it as LinearLayoutManager
                            it.findLastVisibleItemPosition() }
                }

            }
        } else {
            adapter.clear()
        }
    }

    /**
     * The error view is shown only while the adapter is empty, and a null error then shows the
     * Unauthorized state rather than a failure. With rows present, the list stays visible and the
     * error is cleared, so a failed reload leaves the older notes on screen.
     */
    private fun showError(error: AppError? = null) {
        if(adapter.getItemCount()==0){
            recyclerView.visibility = View.INVISIBLE
            errorView.error = error?.let { ErrorView2.ErrorState.Failure(it) }?:ErrorView2.ErrorState.Unauthorized()
        }
        else {
            recyclerView.visibility = View.VISIBLE
            errorView.error = null
        }
    }

    /**
     * Used when a new list is too short for the old offset; the host is told the offset is now
     * zero.
     */
    private fun resetScrollOffset(){
        scrollOffset=0
        interactionListener?.onTabSelected(getColumnCount())
    }

    /**
     * Scroll distance is an estimate of 80 dp per row, minus what is already scrolled. For
     * example, position 5 at density 2 with scrollOffset 100 gives 5 * 160 - 100 = 700 px. When
     * the new note is not in the listing, newNoteId is cleared so later binds do not highlight it.
     */
    private fun scrollToNewNote(){
        findNewNotePosition()?.let {position->
            val pal= App.compositionRoot.resources
                ?.let{TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f, it.displayMetrics).toInt()} ?: 80
            val y = position * pal - getColumnCount()
            recyclerView.smoothScrollBy(0,y, DecelerateInterpolator())
        } ?: newNoteId?.let{newNoteId=null}
    }

    /**
     * Hiding moves the container down by its own height, so the container must already be
     * measured. The flag changes at once, even while the animation is still running.
     */
    private fun setAddButtonVisible(visible: Boolean, animated: Boolean) {
        val targetTranslation = if (visible) 0f else addButtonContainer.height.toFloat()
        if (animated) {

            addButtonContainer.animate()
                .translationY(targetTranslation)
                .setDuration(250)
                .start()
        } else {
            addButtonContainer.translationY = targetTranslation
        }
        addButtonVisible = visible
    }

    /**
     * A null listing counts as no more notes. The button moves only when the flag or the button
     * state differs, and only after the view exists; before that, the pre-draw callback in
     * onCreateView applies hasMore.
     */
    private fun setNotesListing(notes: NotePage?){
        notesListing=notes
        val hasMore = notes?.noteDetails?.canAddNotes?:false
        if(hasMore!=this.hasMore||hasMore!=this.addButtonVisible) {
            this.hasMore = hasMore
            if(::addButtonContainer.isInitialized) setAddButtonVisible(hasMore, true)
        }
    }

    /**
     * onCreate registers the fragment as this launcher's host before openLiveSearch can use it.
     */
    private val liveSearch= FieldEditorLauncher()
    /**
     * Opens a Barrel-type live search field tagged Barcodable, hosted by this fragment.
     */
    private fun openLiveSearch() {
        val fm= FieldModel(
            FieldType.LiveSearch,
            getLocalizedString(R.string.labelSearch),
            listOf(ItemTag.Barcodable),
            LiveSearchFragment.LiveSearchType.Barrel.value)
        liveSearch.showFromFragment(this,fm, null, null, 0)
    }
    /**
     * Scrolling down hides the button. Scrolling up, or reaching the bottom where
     * canScrollVertically(1) is false, shows it again.
     */
    private fun updateAddButtonForScroll(scrolledDown: Boolean) {
        if (!hasMore && !addButtonVisible) return
        if (scrolledDown && addButtonVisible) {
            setAddButtonVisible(false, true)
        } else if (!scrolledDown || !recyclerView.canScrollVertically(1)) {
            if (!addButtonVisible) {
                setAddButtonVisible(true, true)
            }
        }
    }
    /**
     * Returns null when there is no id, no listing or no match; the -1 from indexOfFirst is mapped
     * to null.
     */
    private fun findNewNotePosition(): Int? {
       return newNoteId?.let { id ->
        notesListing?.noteDetails?.notes?.indexOfFirst { it.id==id }?.let { if(it==-1) null else it }
    }
    }

    private fun onNoteItemClick(position: Int, view: View){
        onItemSelected(position)
    }
    /**
     * With barrel notes in the session and a barrel-group product, an action sheet offers a direct
     * new note or a live search whose result names the container. Otherwise the host is asked for
     * a new note at once.
     */
    private fun onAddNoteClick(view:View) {
        val hasBarrels = SessionManager.hasBarrelNotes() &&
                product.vesselCategory == ContainerType.BarrelGroup
        if (hasBarrels) {

            val options = listOf(
                Pair<String, () -> Unit>(product.subtype ?: getLocalizedString(R.string.capLabelBarrel), {
                    (interactionListener as? ProductNoteListener)?.onNoteSelected(null, notesListing) }),
                Pair<String, () -> Unit>(getLocalizedString(R.string.editRecord), { openLiveSearch() })
            )
            val dlg = DialogHelper.actionSheet(
                requireContext(),
                getLocalizedString(R.string.stateProduct),
                null,
                options
            )
            dlg.show()
        } else {
            (interactionListener  as? ProductNoteListener)?.onNoteSelected(null, notesListing)
        }
    }

    override fun onItemRemoved(position: Int) {
        super<RecyclerItemListener>.onItemRemoved(position)
    }

    override fun isSelectable(position: Int): Boolean {
        return super<ItemSource>.isSelectable(position) }

    override fun hideSearch() {
        super<LiveSearchHost>.hideSearch()
    }

    override fun bindHeaderHolder(position: Int, holder: RecyclerView.ViewHolder?, viewType: Int?) {
        super<RecyclerItemListener>.bindHeaderHolder(position, holder, viewType)
    }

    /**
     * Every bind re-sets the click listener for the current position and cancels any running
     * animation, because holders are recycled. The new note's holder gets an active background
     * that flashes away, and newNoteId is cleared in that callback so the highlight happens once.
     * Other holders bound before newNoteHighlightUntil animate in.
     */
    override fun bindItemHolder(position: Int, holder: RecyclerView.ViewHolder?, viewType: Int?) {
        super<RecyclerItemListener>.bindItemHolder(position, holder, viewType)

        if(holder is NoteItem.ViewHolder){
            holder.itemView.setOnClickListener { view ->
                onNoteItemClick(position,view)
            }
            holder.cancelAnimation()
            val id = newNoteId
            val noteId = notesListing?.getNoteAt(position)?.id
            if(id!=null&&id==noteId) {
                holder.itemView.background = ContextCompat.getDrawable(requireContext(), R.color.card_border_active)
                holder.itemView.smoothFlashBackground(duration = 1000, startDelay = 250){ view ->
                    newNoteId = null
                    view.background = null }
                return
            }

            newNoteHighlightUntil?.let {
                // For example, a deadline 3000 ms ahead and a bind 1200 ms later give a delay of
                // 1800. Once the deadline has passed the delay is negative and no animation runs.
                val delay = it.time - System.currentTimeMillis()
                if (delay > 0) {
                    holder.animateIn(delay)
                }
            }
        }
    }

    override fun getItemCount2(): Int  {
        return notesListing?.noteDetails?.notes?.size?:0
    }

    /**
     * Gives the same map for every position: the listing's vesselId under barrelGroupId, or null
     * when there are no note details.
     */
    override fun getAttributes(position: Int): Map<String, Any?>? {
       return notesListing?.noteDetails?.let {
           mapOf("barrelGroupId" to it.vesselId)
       }
    }

    override fun applyState(field: FieldModel, enabled: Boolean) {

    }

    /**
     * Returns scrollOffset; the scroll listener and resetScrollOffset both read the offset through
     * this method.
     */
    override fun getColumnCount(): Int {
        return scrollOffset
    }

    override val hostFragmentManager: FragmentManager
        get() = parentFragmentManager

    override fun isAllowed(result: SimpleSearchResult, position: Int): Boolean {
        return super<ItemSource>.isAllowed(result, position)
    }

    override fun getRecyclerView(): RecyclerView {
        return recyclerView
    }

    fun bindProduct(data: ProductBatch) {
        product = data
    }

    override fun getIcon(position: Int): InputField? {
       return super<ItemSource>.getIcon(position)
    }

    override fun clearSearch() {
    }

    /**
     * A null result or an id of -1 is ignored. Otherwise the host gets a new-note request with the
     * chosen item's name and id.
     */
    override fun onSearchResultSelected(item: SimpleSearchResult?) {
        liveSearch.hasActiveSearch()
        if(item!=null&&item.id!=-1){
            (interactionListener  as? ProductNoteListener)?.onNoteSelected(null, notesListing,item.name,item.id)
        }
    }

    /**
     * Without force, it fetches only when no listing is stored. The callback holds the fragment
     * weakly and drops the result if the fragment is gone or its activity is finishing. A failed
     * load with a null page therefore clears the list and shows the Failure state.
     */
    override fun loadData(force: Boolean) {
        recyclerView.visibility=View.VISIBLE
        if(notesListing==null||force) {
            val ref = WeakReference(this)
            (context as Activity).showFadingOverlay(
                ApiClient.getProductNoteList(product){ r, error ->
                    ref.get()?.let {fm->
                        val fragmentActivity = fm.activity


                        if (fragmentActivity == null || fragmentActivity.isFinishing) {
                            return@getProductNoteList
                        }

                        fm.setNotesListing(r)
                        fm.refreshAdapter()
                        fm.showError(error)
                    }
                })
        }

    }

    /**
     * Only drops the stored listing, which also hides the add button. The rows stay until the next
     * loadData, which then fetches because the listing is null.
     */
    override fun refresh() {
      setNotesListing(null)
    }

    override fun prepareHolder(holder: RecyclerView.ViewHolder): RecyclerView.ViewHolder? {
        return super<RecyclerItemListener>.prepareHolder(holder)
    }

    override fun getTitle(position: Int): String {
        return super<ItemSource>.getTitle(position)
    }

    override fun onSearchToggled(isActive: Boolean) {
        super<LiveSearchHost>.onSearchToggled(isActive)
    }

    override fun refreshSearch() {
        super<LiveSearchHost>.refreshSearch()
    }

    override fun submit(data: Any?) {
        bindProduct(data as ProductBatch)
    }

    override val searchLayoutId: Int
        get() = recyclerView.top

    override fun onItemViewAttached(position: Int, itemView: View) {
        super<RecyclerItemListener>.onItemViewAttached(position, itemView)
    }

    override val searchContainer: ViewGroup?
        get() = noteListener?.notesContainer

    /**
     * Keys are turned into strings so that onNotesResult can look up newNote.
     */
    override fun onResult(r: Any?, data: MutableMap<Any?, Any?>?) {
        onNotesResult(r as NotePage?, data?.mapKeys { it.key.toString() })
    }
    /**
     * Takes the newNote entry's id, then opens a three-second highlight window only if that note
     * is in the listing. A given page replaces the rows. Without a page, the existing rows are
     * only rebound and the scroll waits longer.
     */
    fun onNotesResult(r: NotePage?, data: Map<String, Any?>?) {
        if (data != null) {
            newNoteId = (data["newNote"] as? NoteItem)?.id
        }
        // Assigned before the position lookup, so the new note is searched for in the new page.
        r?.let { notesListing = it }
        newNoteHighlightUntil = if(findNewNotePosition()==null){
            null
        } else{
            Date(System.currentTimeMillis()+ 3000)
        }
        if(r!=null){
            setNotesListing(r)
            val notes = r.noteDetails?.notes?: listOf()
            // Resets when the new list fits within the old visible rows, for example 6 notes with
            // lastVisiblePosition 7, since 6 <= 8.
            if( scrollOffset>0 && notes.size<=lastVisiblePosition+1){
                resetScrollOffset()
            }
            adapter.set(notes)
            showError()
            context?.let { it.postWithDelay(.2f){scrollToNewNote()} }
        }
        else {
            adapter.notifyItemRangeChanged(0,adapter.itemCount)
            context?.let {  it.postWithDelay(.35f){scrollToNewNote()}  }

        }


    }



    companion object {
        /**
         * The product travels in the arguments bundle; onCreate reads it back under the same key.
         */
        fun newInstance(product: ProductBatch): ProductNotesFragment {
            val f= ProductNotesFragment()
            Bundle().also {
                it.putParcelable("productForNotesFm",product)
                f.arguments=it
            }
            return f
        }
    }

    /**
     * Passes the tapped note, the whole listing and that note's containerName to the host.
     */
    override fun onItemSelected(position: Int) {
        super<RecyclerItemListener>.onItemSelected(position)
        lastItemCount = adapter.itemCount
        (interactionListener  as? ProductNoteListener)?.onNoteSelected(
            notesListing?.getNoteAt(position), notesListing, notesListing?.getNoteAt(position)?.containerName)
    }

    /**
     * Fails at once unless the context implements both interfaces; the same object is kept as both
     * listeners.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is FragmentActionListener&& context is ProductNoteListener) {
            interactionListener  = context
            noteListener = context
        } else {
            throw RuntimeException("$context must implement OnProductFragmentInteractionListener")
        }
    }

    /**
     * A saved listing is shown at once, and pendingReload makes onResume replace it with fresh
     * data.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getParcelable<ProductBatch>("productForNotesFm")?.let { p -> product = p }
        }
        savedInstanceState?.also {

            if(it.containsKey("NOTES_LISTING_DATA")){
                setNotesListing(it.getParcelable("NOTES_LISTING_DATA"))
                pendingReload=true
            }
        }
        liveSearch.setHost(this)
    }

    /**
     * Wires the adapter and list, puts the error view at index 0 behind the list, and reserves
     * space at the bottom for the add button.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val lm = LinearLayoutManager(context)
        val ref = WeakReference(this)
        val bind = RecyclerScreenBinding.inflate(inflater, container, false)
        val icon = DrawableResolver.getDrawable(requireContext(), R.drawable.add)
        adapter = SelectableAdapter()
        adapter.listener = this
        adapter.setHasStableIds(true)
        recyclerView=bind.listView
        recyclerView.adapter = adapter
        recyclerView.layoutManager = lm
        recyclerView.addItemDecoration(DividerDecoration(requireContext(),R.color.line_color))
        recyclerView.setHasFixedSize(true)
        recyclerView.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        recyclerView.isNestedScrollingEnabled = false
        (recyclerView.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Adds dy to the offset, so scrolling down 30 px from 100 gives 130; the value is
                // not clamped here.
                this@ProductNotesFragment.scrollOffset = getColumnCount()+dy
                interactionListener?.onTabSelected(getColumnCount())
                this@ProductNotesFragment.updateAddButtonForScroll(dy>0)
            }
        })


        errorView = ErrorView2(requireContext() )
        bind.contentLayout.addView(errorView,0,errorView.newConstraintParams())
        // pin the error view to all four sides of its parent
        val constraintSet = ConstraintSet()
        (errorView.parent as? ConstraintLayout)?.let { layout ->
            constraintSet.clone(layout)
            constraintSet.connect(errorView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
            constraintSet.connect(errorView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
            constraintSet.connect(errorView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0)
            constraintSet.connect(errorView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
            constraintSet.applyTo(layout)
        }
        // Retry loads without force; after a failed load the listing is null, so this still
        // fetches.
        errorView.onActionButtonPressed = {
            ref.get()?.loadData(false) }

        errorView.error = null
        // Bottom padding equal to the button container's height lets the last row and the error
        // view clear the button.
        val buttonHeight =   bind.emptyLayout.getLayoutParams().height
        recyclerView.setPadding(recyclerView.paddingLeft, recyclerView.paddingTop, recyclerView.paddingRight, buttonHeight)
        errorView.setPadding(0, recyclerView.getPaddingTop(), 0, buttonHeight)
        bind.actionButton.text = getLocalizedString(R.string.btnNote)
        bind.actionButton.setOnClickListener { onAddNoteClick(it) }
        bind.actionButton
            .setCompoundDrawablesWithIntrinsicBounds(icon!!.tintDrawable(), null, null, null)

        addButtonContainer=bind.emptyLayout
        // Initial placement waits for the first pre-draw, when the height is known, and is not
        // animated.
        addButtonContainer.onPreDrawOnce() {
            setAddButtonVisible(hasMore, false)
            false
        }
        return bind.root
    }

    override fun onDetach() {
        super.onDetach()
        interactionListener  = null

    }

    /**
     * After a restore it forces a reload. Otherwise it refills the adapter only when there is no
     * notes list or the row count differs from it.
     */
    override fun onResume() {
        super.onResume()
        if (pendingReload) {
            pendingReload = false
            loadData(true)
        } else {
            val newCount = notesListing?.noteDetails?.notes?.size
            if (newCount == null || newCount != adapter.itemCount) {
                refreshAdapter()
            }
        }
    }

    /**
     * Nothing is saved without a listing, so onCreate then neither restores a listing nor
     * schedules a reload.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val w= notesListing ?: return
        outState.putParcelable("NOTES_LISTING_DATA",w)
    }
}
