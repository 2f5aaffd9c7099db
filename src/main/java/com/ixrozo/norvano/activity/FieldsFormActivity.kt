/*
 * Provides a base screen for forms shown as a vertical list. onCreate inflates MainScreenBinding2,
 * sets up the toolbar, copies the binding's views into protected fields, configures the
 * RecyclerView and finally registers the activity with the shared FieldEditorLauncher. Item and
 * search queries from LiveSearchHost and ItemSource are answered by delegating to
 * ItemSourceDefaults or to the SpotlightActivity search hooks. Activity results go first to
 * ImageCaptureHelper; text results are passed to the callback stored in formState, and then the
 * current field is re-applied through the subclass's applyState. Back and up navigation are
 * ignored while a live search is active; otherwise closeForm runs onCloseForm and then finishes.
 */
package com.ixrozo.norvano.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.form.InputField
import app.model2.ExtractionDetailsProcess2
import app.model2.FieldModel
import app.model2.SimpleSearchResult
import app.ui.binding.MainScreenBinding2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.FieldEditorLauncher
import com.ixrozo.norvano.ImageCaptureHelper
import com.ixrozo.norvano.ItemSource
import com.ixrozo.norvano.SpotlightActivity

abstract class FieldsFormActivity :
    SpotlightActivity(),
    LiveSearchHost,
    LiveSearchFragment2.OnLiveSearchInteractionListener,
    ItemSource{
    protected lateinit var recyclerView: RecyclerView
    protected lateinit var leftBottomButton: AppCompatButton
    protected lateinit var rightBottomButton: AppCompatButton
    protected lateinit var buttonsContainer: ConstraintLayout
    protected lateinit var topBarContainer: ConstraintLayout
    protected lateinit var topBarLabel: AutoSizeTextView
    protected lateinit var overlayWrapper: ConstraintLayout
    protected lateinit var attachmentButton: FloatingActionButton
    protected lateinit var rootContainer: CoordinatorLayout

    private lateinit var binding: MainScreenBinding2

    protected var items: List<Any> = mutableListOf()


    /**
     * Holds the pending text and live-search callbacks and the field being edited;
     * onActivityResult and onSearchResultSelected consume these callbacks and clear them.
     */
    protected val formState = FieldEditorLauncher()

    /**
     * Gets the first chance at every activity result, before any text-input handling runs.
     */
    protected val resultRouter = ImageCaptureHelper()

    /**
     * A live search in progress counts as busy, and it blocks both back and up navigation.
     */
    private fun isBusy(): Boolean {
        return formState.hasActiveSearch()
    }
    /**
     * Must run after binding is assigned in onCreate, because reading binding before then throws.
     */
    private fun bindViews() {
        recyclerView = binding.recyclerView
        leftBottomButton = binding.footerPrimaryButton
        rightBottomButton = binding.footerSecondaryButton
        buttonsContainer = binding.contentLayout
        topBarContainer = binding.mainToolbarLayout
        topBarLabel = binding.mainToolbarSubtitle
        overlayWrapper = binding.mainContainer
        attachmentButton = binding.cameraButton
        rootContainer = binding.mainLayoutRoot
    }

    override fun isSelectable(index: Int): Boolean =
        ItemSource.ItemSourceDefaults.isSelectable(this, index)

    override fun hideSearch() =
        onSearchFinished()

    override fun getAttributes(index: Int): Map<*, *> =
        ItemSource.ItemSourceDefaults.mapFor(this, index)

    override val hostFragmentManager: FragmentManager?
        get() = supportFragmentManager

    override fun isAllowed(item: SimpleSearchResult, index: Int): Boolean =
        ItemSource.ItemSourceDefaults.isAllowed(this, item, index)

    override fun getIcon(index: Int): InputField? =
        ItemSource.ItemSourceDefaults.getIcon(this, index)

    override fun getTitle(index: Int): String =
        ItemSource.ItemSourceDefaults.getTitle(this, index)
    override fun onResultSelected(r: ExtractionDetailsProcess2) {
        super.onResultSelected(r)
    }
    override fun onSearchTextChanged(v: Boolean) {
        onSearchToggled(v)
    }
    override fun refreshSearch() {
        onSearchStarted()
    }

    override val searchLayoutId: Int
        get() = recyclerView.top

    override val searchContainer: ViewGroup?
        get() = overlayWrapper

    abstract override fun applyState(m: FieldModel, forceUpdate: Boolean)

    /**
     * Subclasses return false to keep the form open on back or up; closeForm is then skipped.
     */
    open fun shouldCloseOnBack() = true

    open fun onCloseForm() = Unit

    open fun onPhotoCaptured(thumb: Bitmap, photoUri: Uri) = Unit

    /**
     * onCloseForm runs before finish, so subclass cleanup happens while the activity is still
     * open.
     */
    fun closeForm() {
        onCloseForm()
        finish()
    }

    /**
     * The callback is one-shot: it receives the item, which may be null, and is then cleared so a
     * later selection cannot reach it.
     */
    override fun onSearchResultSelected(item: SimpleSearchResult?) {
        formState.getLiveSearchCallback()?.invoke(item)
        formState.setLiveSearchCallback(null)
    }

    fun setUpActionBar(){
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setHomeAsUpIndicator(null)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // The helper's third callback argument is ignored; only the thumbnail and uri reach
        // onPhotoCaptured.
        val routed = resultRouter.handleActivityResult(requestCode, resultCode, data) { thumb, uri, _ ->
            onPhotoCaptured(thumb, uri)
        }

        // A routed result returns here, skipping super and leaving the text callback set.
        if (routed) return

        super.onActivityResult(requestCode, resultCode, data)

        // Only resultCode 100 with non-null data carries a value; every other result falls through
        // to clearing the text callback.
        if (resultCode == 100 && data != null) {

            // Each request code reads its own extra. A missing extra returns from the whole
            // method, which leaves the text callback set. Any other request code yields null, so
            // no callback fires but the field is still re-applied.
            val inputValue =
                if (requestCode == NumericInputActivity.getLandscapeColumns()) {
                    data.getStringExtra("numericInputValue") ?: return
                } else if (requestCode == MultiTextInputActivity.REQUEST_CODE) {
                    data.getStringExtra("value") ?: return
                } else { null }

            if (inputValue != null) {
                formState.getTextCallback()?.invoke(inputValue)
            }

            // forceUpdate true makes the subclass redraw the edited field even if it considers the
            // state unchanged.
            formState.getField()?.let { applyState(it, true) }
        }

        // Clearing the callback here makes it fire at most once per launched editor, including
        // when the editor is cancelled.
        formState.setTextCallback(null)

    }

    /**
     * super is never called, so the system's default back handling never runs; only closeForm can
     * end the screen here.
     */
    override fun onBackPressed() {
        if (isBusy()) return
        if (shouldCloseOnBack()) closeForm()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = MainScreenBinding2.inflate(layoutInflater)
        setContentView(binding.root)

        setUpActionBar()
        bindViews()

        val manager = LinearLayoutManager(this)
        attachmentButton.hide()
        recyclerView.layoutManager = manager

        recyclerView.addItemDecoration(DividerDecoration(this))
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        // Registering the host comes last, after the views it may touch are bound.
        formState.setHost(this)

    }

    /**
     * Always returns false, whether or not the form was closed.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (isBusy()) return false
        if (shouldCloseOnBack()) closeForm()
        return false
    }

    companion object




}
