/*
 * Runs the editing screen for one fruit receival: an Operation2 read from the launching intent,
 * whose fields sit in grouped sections of one RecyclerView. The list is fed by a FastAdapter that
 * joins a form-row adapter with an attachments adapter. Field edits arrive through applyState and
 * go to onFieldChanged, which recomputes net from gross and tare and syncs the weight units. Save,
 * correct and suspend first flag empty mandatory fields, then open SubmitWithAttachmentsFragment
 * over the form; its onFilesSubmitted callback sends the receival and, on success, closes with
 * result 100. Delete skips the upload page and calls the API directly. receival is lateinit and
 * set first in onCreate, so nothing may touch it before that.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.analytics.FirebaseAnalytics
import com.mikepenz.itemanimators.AlphaCrossFadeAnimator
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericFastAdapter
import com.mikepenz.fastadapter.adapters.ModelAdapter
import com.mikepenz.fastadapter.expandable.ExpandableExtension
import com.mikepenz.fastadapter.items.ModelAbstractItem
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter.listeners.OnBindViewHolderListenerImpl
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.stfalcon.frescoimageviewer.ImageViewer
import com.ixrozo.norvano.ActionType
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.DateRangeView
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.ListSection
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getDrawableWithTint
import com.ixrozo.norvano.addMenuItemWithIcon
import com.ixrozo.norvano.execute
import com.ixrozo.norvano.formatDateRelaxed
import com.ixrozo.norvano.formatNumberWithRounding
import com.ixrozo.norvano.performWithoutAnimation
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.fragments.Header
import com.ixrozo.norvano.fragments.SubmitWithAttachmentsFragment

import java.lang.ref.WeakReference

import app.ui.binding.GuidedCardBinding
import fields.UnitField
import app.form.ModeFormItem
import app.model2.AttachmentItem
import model.BaseFieldHolder
import app.model2.BigIconCellItem
import app.model2.BigIconViewHolder
import app.model2.DownloadableFile
import model.FieldCell
import com.ixrozo.norvano.DialogHelper.FieldFlag
import app.model2.ItemTag
import app.model2.FieldModel
import app.model2.ItemCategory
import model.NetFieldItem
import app.model2.Operation2
import app.model2.Task
import app.model2.UploadableFile
import network.CancellableCall
import app.permission.CameraPermission
import app.data.Analytics
import app.data.ErrorDialogs
import storage.AttachmentStore

import kotlin.math.max
import android.app.Activity
import androidx.fragment.app.Fragment
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.getTintedDrawable
import com.ixrozo.norvano.ResourceUtils

/**
 * Implements the upload page's listener so that page can report confirmed files through
 * onFilesSubmitted and ask shouldCloseOnBack before closing.
 */
class FruitReceivalActivity : FieldsFormActivity(), SubmitWithAttachmentsFragment.OnFragmentInteractionListener {

    override fun provideFragmentManager(): FragmentManager = supportFragmentManager

    override fun provideActionBar(): ActionBar? = supportActionBar

    // The fields tell their changes through applyState; the upload page tells the files are up.
    override fun applyState(m: FieldModel, forceUpdate: Boolean) = onFieldChanged(m, forceUpdate)

    /**
     * Only String entries of the set are kept as confirmed exceptions, so a set holding "A" and 3
     * passes on just "A".
     */
    override fun onFilesSubmitted(files: Set<*>) = onSubmitConfirmed(files.filterIsInstance<String>().toSet())

    /**
     * canGoBack removes the upload page when it is on top, so a back press first closes that page
     * and returns false; only a second press leaves the form.
     */
    override fun shouldCloseOnBack() = canGoBack()

    // The upload page opens over the form; photos come from the form's camera helper and fields
    // open in the form's editors.
    private val fragmentContainer get() = overlayWrapper
    private val cameraHelper get() = resultRouter
    private val actionListener get() = formState

    /**
     * Puts the form's title back after the upload page has been removed.
     */
    private fun onUploadClosed() = setupTitle()

    /**
     * Both lazies read the support objects on first access and reuse that value, so they must not
     * be read before the activity is created.
     */
    val currentFragmentManager: FragmentManager? by lazy {
        supportFragmentManager
    }

    val currentActionBar: ActionBar? by lazy {
        supportActionBar
    }

    /**
     * Only the most recently added fragment is checked. When it is the upload page, it is removed,
     * which also cancels a running submit call, and true is returned.
     */
    private fun isBusy(): Boolean {

        val frag = currentFragmentManager?.fragments?.lastOrNull()
        if (frag != null && frag is SubmitWithAttachmentsFragment) {
            removeUploadFragment()
            return true
        }
        return false
    }

    /**
     * Only deleteReceival reaches here. A MultiError asks the user whether to go on; on confirm
     * its exceptions join receival.exceptionList and the pending action is run again, either as a
     * new delete request carrying them or by reopening the upload page. Other errors go to
     * ErrorDialogs.
     */
    private fun handleResult(w: AppError) {
        if (w is AppError.MultiError) {
            DialogHelper.confirmDialog(this,
                    ResourceUtils.getString(2131951888),
                    ResourceUtils.getString(2131951996),
                    ResourceUtils.getString(2131951969),
                    w.errorMessage,
                    true, {
                receival.exceptionList.addAll(w.exceptions)
                if (mPendingAction == ActionType.Delete) {
                    deleteReceival()
                } else {
                    startUpload(mPendingAction)
                }
            }, { System.out.print("cancel") }).show()
        } else {
            ErrorDialogs.showError(this, w)
        }
    }

    private fun onSubmitClicked() {
        // A receival with no operationId has never been stored, so it is saved. Otherwise it is
        // corrected.
        val actionType = if (receival.operationId == null) ActionType.Save else ActionType.Correct
        // startSubmission highlights empty mandatory fields and stops there if any remain.
        startSubmission(actionType)
    }

    /**
     * Records the action so onSubmitConfirmed and handleResult know what to send. The upload page
     * is added above the form, not in place of it, so the form stays beneath.
     */
    private fun startUpload(m01: ActionType) {
        mPendingAction = m01
        receival.exceptionList.clear()
        val fragment = SubmitWithAttachmentsFragment.newInstance(null)
        // The screen name comes from the class name with "Fragment" replaced by "Tab", so
        // SubmitWithAttachmentsFragment is logged as SubmitWithAttachmentsTab.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, null, fragment.javaClass.simpleName.replace("Fragment", "Tab"))
        val manager = currentFragmentManager
        manager?.beginTransaction()?.apply {
            setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit)
            // findUploadFragment looks the page up by this same tag, so the two strings must
            // match.
            add(fragmentContainer.id, fragment, "uploadFragment")
            commit()
        }
    }

    // Highlights the form fields and scrolls to the first empty mandatory one; true when there is none.
    private fun prepareSubmission(): Boolean {
        // The item animator is detached so the rebinding below does not animate. It is put back
        // in the delayed callback, or in a posted one when no field is missing.
        val itemAnimator = recyclerView.itemAnimator
        // Setting animating to true makes the bind listener turn alerts on for every field row
        // bound after this point, including rows that scroll into view later.
        recyclerView.itemAnimator = null
        animating = true
        var firstInvalidPosition: Int? = null

        // Only form rows are checked; attachments never block a submission.
        for (k in modelAdapter.adapterItems) {
            // Headers, big-icon rows and collapsible section rows are not ModeFormItem, so they
            // are skipped.
            val field = (k as? ModeFormItem)?.model as FieldModel? ?: continue

            val position = fastAdapter.getPosition(k) ?: continue
            if (position < 0) continue

            if (field.isEmpty && field.isMandatory) {
                if (firstInvalidPosition == null) {
                    firstInvalidPosition = position
                }
            }

            // A visible row is rebound at once with alerts on. A row with no view holder is only
            // notified, and picks up alerts when it is bound.
            val vh = recyclerView.findViewHolderForAdapterPosition(position)
            if (vh is BaseFieldHolder) {
                (k as? ModeFormItem)?.model?.let { field ->
                    vh.setAlertsEnabled(true)
                    vh.bind(field as FieldModel, true)
                }
            } else {
                fastAdapter.notifyAdapterItemChanged(position)
            }

        }

        // Scrolling waits 50 ms so the rebinds land first. The animator returns 50 ms after the
        // scroll starts, which leaves it off for about 100 ms in all.
        if (firstInvalidPosition != null) {
            recyclerView.postDelayed({
                recyclerView.smoothScrollToPosition(firstInvalidPosition!!)
                recyclerView.postDelayed({
                    recyclerView.itemAnimator = itemAnimator
                }, 50)

            }, 50)
        } else {
            recyclerView.post {
                recyclerView.itemAnimator = itemAnimator
            }
        }


        return firstInvalidPosition == null
    }

    /**
     * The pending action is set to Delete so a confirmed MultiError in handleResult repeats the
     * delete. The callback holds the activity only weakly and is ignored once the activity is gone
     * or finishing. Success sets result 100 with an empty intent and closes the form.
     */
    private fun deleteReceival() {
        mPendingAction = ActionType.Delete

        val a = WeakReference<FruitReceivalActivity>(this)
        val task = ApiClient.deleteReceival(receival) { _, error ->

            val aObj = a.get()
            if (aObj != null && !aObj.isFinishing) {
                if (error != null) {
                    aObj.handleResult(error)
                } else {
                    aObj.setResult(100, Intent())
                    aObj.closeForm()
                }

            }

        }

        execute(task)
    }

    /**
     * The secondary button is the right one, wired to submit, and the primary is the left one,
     * wired to suspend.
     */
    private fun getSecondaryButton(): AppCompatButton {
        return rightBottomButton
    }

    private fun getPrimaryButton(): AppCompatButton {
        return leftBottomButton
    }

    /**
     * Returns null when the upload page is not shown, or when the tag is held by another fragment
     * type.
     */
    private fun findUploadFragment(): SubmitWithAttachmentsFragment? {

        return currentFragmentManager?.findFragmentByTag("uploadFragment") as? SubmitWithAttachmentsFragment
    }

    /**
     * The first photo adds a header, so the header always sits at index 0 of attachmentsAdapter,
     * and the delete hook relies on that. The name counts the attachments already in the picked
     * section: with two documents present, the new one is numbered 3. The file goes into both the
     * adapter and receival.attachments so the two stay in step.
     */
    override fun onPhotoCaptured(thumb: Bitmap, photoUri: Uri) {
        if (attachmentsAdapter.adapterItemCount == 0) {
            val title = ResourceUtils.getString(2131951893)
            attachmentsAdapter.add(Header(getLocalizedString(2131951934, title), null, topPadding = 25))
        }

        val items = receival.attachments.filter { it.owner == mSectionType }
        val nextIndex = items.count() + 1

        val fileName = ResourceUtils.getString(2131951721, mSectionType.getLabel(), nextIndex)
        val result = UploadableFile(photoUri, fileName, owner = mSectionType)

        result.icon = BitmapDrawable(resources, thumb)

        attachmentsAdapter.add(result)
        receival.attachments.add(result)

        // Scrolls to the last row after 180 ms, the same length as the list's item animations.
        recyclerView.postDelayed({ recyclerView.smoothScrollToPosition(fastAdapter.itemCount - 1) }, 180)

        Analytics.logEvent(this, Analytics.AnalyticsEvent.CameraEvent(Analytics.AnalyticsEvent.CameraEvent.CameraSubType.Attachment), null)
    }

    /**
     * Adds the confirmed exceptions, then submits with the action recorded by startUpload. The
     * call is kept in createStampRequest so removeUploadFragment can cancel it. On error the
     * upload page gets the error and the current exception list; on success the page finishes
     * first and then runs finishWithSuccess.
     */
    fun onSubmitConfirmed(confirmedExceptions: Set<String>) {
        receival.exceptionList.addAll(confirmedExceptions)


        val a = WeakReference<FruitReceivalActivity>(this)
        createStampRequest = ApiClient.submitReceival(receival, mPendingAction) { _, error ->

            val aObj = a.get()
            if (aObj != null && !aObj.isFinishing) {
                if (error != null) {
                    aObj.findUploadFragment()?.finish(error, aObj.receival.exceptionList)
                } else {

                    aObj.findUploadFragment()?.finish(null) {
                        aObj.finishWithSuccess()
                    }

                }
            }


        }
    }


    /**
     * The caller receives result 100 with wasSuccessful set to true, plus KEY_BLOCK_ID as an Int
     * when the receival has a block id.
     */
    fun finishWithSuccess() {
        val returnIntent = Intent()
        returnIntent.putExtra("wasSuccessful", true)
        submitResult.blockId?.let {
            returnIntent.putExtra("KEY_BLOCK_ID", it.toInt())
        }
        setResult(100, returnIntent)
        closeForm()
    }

    /**
     * Does nothing when the page is not shown. Otherwise it removes the page, cancels any submit
     * call still running and restores the title.
     */
    private fun removeUploadFragment() {
        findUploadFragment()?.let { frag ->
            currentFragmentManager?.beginTransaction()?.apply {
                setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit)
                remove(frag)
                commit()
            }
            createStampRequest?.cancel()
            onUploadClosed()
        }
    }


    /**
     * When a mandatory field is empty, the user is left on the highlighted form and no upload page
     * opens.
     */
    private fun startSubmission(u2: ActionType) {
        if (!prepareSubmission()) {
            return
        }
        receival.exceptionList.clear()
        startUpload(u2)
    }

    /**
     * Read by the bind listener to enable field alerts; set when a submission is first checked.
     */
    private var animating: Boolean = false
    /**
     * The submit call in flight, kept so closing the upload page can cancel it.
     */
    private var createStampRequest: CancellableCall? = null
    /**
     * The action last started. onSubmitConfirmed sends it and handleResult repeats it.
     */
    private var mPendingAction: ActionType = ActionType.Save

    /**
     * After the base close, the receival's attachments are handed to AttachmentStore.cleanUp.
     */
    override fun onCloseForm() {
        super.onCloseForm()
        AttachmentStore.cleanUp(this, submitResult.attachments)
    }

    fun setupTitle() {
        currentActionBar?.setTitle(getLocalizedString(2131952158))

    }

    /**
     * Adapter positions whose big icons have already played the delayed slide-in. Entries are kept
     * by position, not by item.
     */
    private val animatedPositions = mutableSetOf<Int>()

    /**
     * The three categories become dialog options. Each option pairs a label with a lambda that
     * picks that category.
     */
    private fun showSectionPicker() {
        val options = listOf(ItemCategory.ReceivedFruit, ItemCategory.Document, ItemCategory.Other)

        val items = options.map { it.getLabel() to { onSectionPicked(it) } }
        DialogHelper.optionsDialog(this, ResourceUtils.getString(2131951728), null, items).show()
    }

    /**
     * The picked category is stored before the camera opens, because onPhotoCaptured reads it to
     * set the photo's owner and to number its name.
     */
    private fun onSectionPicked(sectionType: ItemCategory) {
        mSectionType = sectionType

        cameraHelper.launchCamera(this) { intent, requestCode ->
            startActivityForResult(intent, requestCode)
        }
    }



    /**
     * The branches are tested in order and the first match wins. A gross, tare or scale change
     * never reaches the forUser branch.
     */
    fun onFieldChanged(field: FieldModel, forUser: Boolean) {

                when {
                    // Recomputes net, then keeps the net row in step. Adapter item 3 is treated as
                    // the net row: if net is shown and now empty, that row is removed; if net is
                    // not shown and now has a value, the whole list is rebuilt, because
                    // rebuildModels adds net only when it is not empty. For example, clearing
                    // gross empties net and drops the row.
                    field.fieldId == receival.gross.fieldId ||
                            field.fieldId == receival.tare.fieldId -> {
                        updateBalanceText()
                        recyclerView.performWithoutAnimation {

                                val a = (modelAdapter.getAdapterItem(3) as? ModelAbstractItem<*, *>)?.model as? FieldModel


                                if (a === receival.net && receival.net.isEmpty) {
                                    modelAdapter.remove(3)
                                } else if (a !== receival.net && !receival.net.isEmpty) {
                                    rebuildModels()
                                }

                                fastAdapter.notifyAdapterDataSetChanged()
                        }
                    }

                    // The scale's unit is copied to every weight field. A message and a refresh of
                    // rows 1 to 3 follow only when a field that already had a value changed unit,
                    // for example gross 1200 entered in one unit and then a scale with another
                    // unit. Empty fields change silently.
                    field.fieldId == receival.scale.fieldId -> {
                        (field as? UnitField)?.let {
                            it.getWeightUnit()?.let { unit ->
                                var formChanged = false
                                for (sc in receival.weightFields) {
                                    if (sc.unit != unit)  {
                                        if (!sc.isEmpty)
                                            formChanged = true
                                    }

                                    sc.unit = unit
                                }
                                if (formChanged) {
                                    fastAdapter.notifyAdapterItemRangeChanged(1, 3)
                                    DialogHelper.messageDialog(this,
                                            ResourceUtils.getString(2131952124),
                                            ResourceUtils.getString(2131952123)).show()
                                }
                            }
                        }
                    }
                    // Any other field refreshes the whole list only when the change came from the
                    // user.
                    forUser -> {

                        fastAdapter.notifyAdapterDataSetChanged()
                    }
                }


    }

    // Net weight is gross minus tare; it is cleared while gross has no number.
    private fun updateBalanceText() {
        val gross = receival.gross.stringValue.toDoubleOrNull()
        val text = if (gross == null) {
            ""
        } else {
            val tare = receival.tare.stringValue.toDoubleOrNull()
            // A missing or unparsable tare counts as 0. Gross "1200" with tare "" gives 1200; with
            // tare "150.5" it gives 1049.5, formatted by formatNumberWithRounding.
            formatNumberWithRounding((gross - (tare ?: 0.0)))
        }
        receival.net.stringValue = text
    }

    /**
     * Each requireNotNull throws IllegalArgumentException with its message: one when the intent
     * has no extras, the other when no Operation2 is stored under ARG_RECEIVAL. onCreate catches
     * both.
     */
    private fun readReceivalFromIntent() {

        val receival  = requireNotNull(intent.extras) {"FruitReceivalActivity: extras should include Receival key"}
                .getParcelable<Operation2>("ARG_RECEIVAL")

        this.receival = requireNotNull(receival){"FruitReceivalActivity: Can't find Receival in extras"}


    }

    /**
     * The one model object for the screen: fields, attachments and the exception list all live on
     * it.
     */
    private lateinit var receival: Operation2
    private lateinit var fastAdapter: GenericFastAdapter
    private lateinit var modelAdapter: ModelAdapter<Any, GenericItem>
    /**
     * Holds the attachments header and the attachments. It is the second adapter, so its rows
     * follow all form rows.
     */
    private lateinit var attachmentsAdapter: ModelAdapter<Any, GenericItem>
    private lateinit var expandableExtension: ExpandableExtension<GenericItem>

    /**
     * Gives the base form the receival, which is what onCloseForm cleans up after.
     */
    override val submitResult: Operation2
        get() = receival

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the receival cannot be read, the rest of setup is skipped.
        try {
            readReceivalFromIntent()
        } catch (exp: Exception) {
            exp.printStackTrace()
            return
        }

        val dateView = DateRangeView(this).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            // getOrNull gives null when receivalDetails has fewer entries, so a short list binds
            // empty ends.
            bindRange(
                    receival.receivalDetails.getOrNull(1),
                    receival.receivalDetails.getOrNull(0)
            )
            id = View.generateViewId()
        }
        topBarContainer.addView(dateView)

        // Must run before rebuildModels, which reads the sections built here.
        buildSummaryItems()



        // Maps models to rows: a Task becomes an AttachmentItem, a GenericItem is used as it is, a
        // String becomes a CollapsibleSectionItem, and anything else maps to null.
        modelAdapter = ModelAdapter { k: Any ->
            when (k) {
                is Task -> AttachmentItem(k)
                is GenericItem -> k
                is String -> CollapsibleSectionItem(k)
                else -> null
            }
        }

        attachmentsAdapter = ModelAdapter { k: Any ->
            when (k) {
                is Task -> AttachmentItem(k)
                is GenericItem -> k
                is String -> CollapsibleSectionItem(k)
                else -> null
            }
        }

        // Maps an AttachmentItem back to its Task and any other row to null. The image viewer
        // collects these Tasks from attachmentsAdapter.models.
        attachmentsAdapter.reverseInterceptor = { k -> (k as? AttachmentItem)?.model as Task? }

        fastAdapter = FastAdapter.with(
                listOf(modelAdapter, attachmentsAdapter)
        )

        // Lets CollapsibleSectionItem rows show and hide their sub rows.
        expandableExtension = ExpandableExtension(fastAdapter)
        fastAdapter.addExtension(expandableExtension)

        rebuildModels()

        // Stored attachments get the same leading header that onPhotoCaptured adds, keeping the
        // offset of one that the delete hook subtracts.
        if (receival.attachments.isNotEmpty()) {
            val title = ResourceUtils.getString(2131951893)
            attachmentsAdapter.add(Header(getLocalizedString(2131951934, title), null, topPadding = 25))
            attachmentsAdapter.add(*(receival.attachments.toTypedArray()))
        }


        setupAdapters()


        recyclerView.adapter = fastAdapter


        // All four animation kinds use 180 ms.
        val animator: RecyclerView.ItemAnimator = AlphaCrossFadeAnimator().apply {

            val duration: Long = 180
            addDuration = duration
            removeDuration = duration
            changeDuration = duration
            moveDuration = duration
        }

        recyclerView.itemAnimator = animator

        leftBottomButton.text = ResourceUtils.getString(2131952158)
        rightBottomButton.text = ResourceUtils.getString(2131952562)

        // Matches onSubmitClicked: an unsaved receival (null operationId) is saved, a stored one
        // is corrected.
        getSecondaryButton().text = if (receival.operationId == null) ResourceUtils.getString(2131952561) else ResourceUtils.getString(2131952562)
        getPrimaryButton().text = ResourceUtils.getString(2131952106)
        // Suspend is offered only before the receival has been stored.
        getPrimaryButton().setGoneWhen(receival.operationId != null)
        buttonsContainer.setGoneWhen(!receival.canEdit)
        // The attachment button floats over the list, so the bottom padding grows by 70 dp, which
        // is 140 px at a density of 2. The fallback adds 70 px when resources are null.
        if (receival.canEdit) {
            val recycler = recyclerView
            attachmentButton.show()
            val resources = App.appContext().resources
            val extraPadding = if (resources != null) {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f, resources.displayMetrics).toInt()
            } else {
                70
            }
            recycler.setPadding(
                    recycler.paddingLeft, recycler.paddingTop, recycler.paddingRight, recycler.paddingBottom + extraPadding
            )
        }

        rightBottomButton.setOnClickListener {
            onSubmitClicked()
        }

        leftBottomButton.setOnClickListener {
            onSuspendClicked()
        }

        attachmentButton.setOnClickListener {
            onAttachmentClicked()
        }

        setupTitle()
    }

    /**
     * When permission is not granted yet, nothing more happens here; onRequestPermissionsResult
     * shows the picker once it is granted.
     */
    private fun onAttachmentClicked() {
        if (!CameraPermission.requestCameraPermission(this)) {
            return
        }
        showSectionPicker()
    }

    /**
     * Stays Other until a section is picked.
     */
    private var mSectionType: ItemCategory = ItemCategory.Other

    /**
     * The weight section comes first, so its header lands at adapter position 0, and
     * onFieldChanged relies on that. Extra fields are grouped by group key, with null read as "",
     * and ItemTag.Collapsible marks a group as collapsible.
     */
    private fun buildSummaryItems() {
        // Weight group (header label is empty)
        val weightGroup = ListSection("").apply {
            addItems(receival.weightFields)
        }

        // Scale group
        val scaleGroup = ListSection(receival.scale.fieldName).apply {
            addItem(receival.scale)
        }

        // Truck rego group
        val truckGroup = ListSection(receival.truckRego.fieldName).apply {
            addItem(receival.truckRego)
        }

        items.add(weightGroup)
        items.add(scaleGroup)
        items.add(truckGroup)

        // Extra fields grouped by their group name
        val extraGroups = ListSection.groupItems(
            receival.fields,
            { it.groupKeyRawText },
            { it.configurationHints.contains(ItemTag.Collapsible) }
        )
        items.addAll(extraGroups)
    }

    /**
     * Clears the form adapter and rebuilds it from the sections. Each section starts with an empty
     * header. Gross and tare get big-icon rows, and net gets a row only while it has a value.
     */
    private fun rebuildModels() {
        modelAdapter.clear()

        items.filterIsInstance<ListSection>().forEach { section ->
            modelAdapter.add(Header("", null, topPadding = 15))

            // A collapsible section becomes one collapsible item holding compact rows. Otherwise
            // its fields are added as separate rows.
            if (section.collapsible) {
                // The section's fields become its sub rows, so they appear only when it is
                // expanded.
                val sectionItem = CollapsibleSectionItem(section.heading)
                modelAdapter.add(
                    sectionItem.withSubItems(
                        section.items.map {
                            ModeFormItem(it as FieldModel, FieldCell.ViewMode.Compact)
                        }
                    )
                )
            } else {
                section.items.forEach { item ->
                    when {
                        item === receival.gross || item === receival.tare -> modelAdapter.add(BigIconCellItem(item))
                        item === receival.net -> {
                            if (!receival.net.isEmpty) {
                                modelAdapter.add(NetFieldItem(item))
                            }
                        }
                        else -> modelAdapter.add(ModeFormItem(item as FieldModel, FieldCell.ViewMode.Compact))
                    }
                }
            }
        }
    }

    /**
     * Installs the bind listener, the pre-click and click listeners and the attachment delete hook
     * on the combined adapter.
     */
    private fun setupAdapters() {
        fastAdapter.onBindViewHolderListener = object : OnBindViewHolderListenerImpl<GenericItem>() {
            override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
                (viewHolder as? BaseFieldHolder)?.setAlertsEnabled(animating)
                super.onBindViewHolder(viewHolder, position, payloads)

                if (viewHolder is BigIconViewHolder) {
                    val item = fastAdapter.getItem(position)
                    val finalData = (item as? ModelAbstractItem<*, *>)?.model ?: return

                    // Gross gets three layered drawables, the second one tinted with the
                    // receival's fruit color; tare gets only one.
                    if (finalData === receival.gross) {
                        val day = androidx.appcompat.content.res.AppCompatResources.getDrawable(
                            viewHolder.itemView.context,
                            2131165760
                        )
                        // Color.parseColor throws IllegalArgumentException if receival.fruitColor
                        // cannot be parsed.
                        viewHolder.setLayeredIcon(
                            day,
                            2131165761.getDrawableWithTint(Color.parseColor(receival.fruitColor)),
                            2131165762.getTintedDrawable(
                                2131034251
                            )
                        )
                    } else if (finalData === receival.tare) {
                        viewHolder.setLayeredIcon(
                            androidx.appcompat.content.res.AppCompatResources.getDrawable(
                                viewHolder.itemView.context,
                                2131165759
                            ),
                            null,
                            null
                        )
                    }

                    // The first bind at a position plays a staggered slide after position × 250 +
                    // 179 ms: 429 ms at position 1 and 679 ms at position 2. Later binds slide on
                    // the next frame with the second argument set to false.
                    if (!animatedPositions.contains(position)) {
                        val delay = max(0L, (position * 250L) + 179L)
                        viewHolder.itemView.postDelayed({
                            viewHolder.slideIcons(true, true)
                        }, delay)
                        animatedPositions.add(position)
                    } else {
                        viewHolder.itemView.post {
                            viewHolder.slideIcons(true, false)
                        }
                    }
                }
            }
        }

        // Returning true consumes the click. This happens only for a ModeFormItem whose model is
        // the net field.
        fastAdapter.onPreClickListener = { _, _, k, _ ->
            k is ModeFormItem && k.model === receival.net
        }

        // Fields open in the form's editor with their view holder and position. An attachment
        // whose isOverdue is false only shows a message and consumes the click. Otherwise a
        // full-screen viewer opens over every Task attachment, with an overlay card that follows
        // the current page.
        fastAdapter.onClickListener = P@{ view, _, k, i1 ->

            when (k) {
                is FieldModel -> {
                    actionListener.showFromActivity(
                        this,
                        k,
                        view,
                        recyclerView.getChildViewHolder(view),
                        i1
                    )
                }

                is ModeFormItem -> {
                    actionListener.showFromActivity(
                        this,
                        k.model as FieldModel,
                        view,
                        recyclerView.getChildViewHolder(view),
                        i1
                    )
                }

                is AttachmentItem -> {
                    (k.model as Task?)?.let { task ->
                        if (!task.isOverdue) {
                            DialogHelper.messageDialog(
                                this@FruitReceivalActivity,
                                ResourceUtils.getString(2131951678),
                                ResourceUtils.getString(2131951722)
                            ).show()
                            return@P true
                        }

                        val newBinding = GuidedCardBinding.inflate(layoutInflater)
                        newBinding.root.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )

                        val handler = GenericDraweeHierarchyBuilder
                            .newInstance(resources)
                            .setPlaceholderImage(
                                2131165526.getTintedDrawable(
                                    2131034260
                                )
                            )

                        val allTasks = attachmentsAdapter.models
                            .filterIsInstance<Task>()

                        val imageViewer = ImageViewer.Builder(
                            this,
                            allTasks
                        )
                            .setCustomDraweeHierarchyBuilder(handler)
                            .setFormatter { item -> describeItem(item) }
                            .setStartPosition(max(0, allTasks.indexOf(task)))
                            .setOverlayView(newBinding.root)
                            .setImageChangeListener { position ->
                                val current = allTasks.getOrNull(position)
                                with(newBinding) {
                                    titleView.text = current?.name
                                    subtitleView.text = current?.dueDate?.formatDateRelaxed()
                                    root.invalidate()
                                }
                            }
                            .show()

                        Analytics.logEvent(
                            this,
                            Analytics.AnalyticsEvent.ViewAttachmentEvent(),
                            null
                        )

                        newBinding.imageButton.setOnClickListener {
                            imageViewer.onDismiss()
                        }
                    }
                }
            }

            // Handle collapsible sections
            if (k is CollapsibleSectionItem) {
                // Brings the section's indicator in line with its state. When the section is
                // expanded, the list scrolls to the row below it so the first sub row shows.
                val holder = recyclerView.findContainingViewHolder(view) as? CollapsibleSectionItem.CollapsibleSectionViewHolder
                holder?.updateExpandState(k.isExpanded, true)
                if (k.isExpanded) {
                    recyclerView.smoothScrollToPosition(i1 + 1)
                }
            }

            // The click is left unconsumed in every case except the message shown for an
            // attachment whose isOverdue is false.
            false
        }

        // Deletes an attachment when its confirm button is tapped. The header holds adapter index
        // 0, so an attachment at index 2 is attachments[1]. When only the header is left, the
        // removed row was the only attachment, so position - 1 is the header and it is removed
        // too.
        fastAdapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(
                viewHolder: RecyclerView.ViewHolder
            ): View? = (viewHolder as? AttachmentItem.AttachmentViewHolder)?.confirmButton

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: GenericFastAdapter,
                item: GenericItem
            ) {
                val preIndex = attachmentsAdapter.getAdapterPosition(item)
                receival.attachments.removeAt(preIndex - 1) // - 1 position of the header!
                attachmentsAdapter.remove(position)
                if (attachmentsAdapter.adapterItemCount <= 1) {
                    attachmentsAdapter.remove(position - 1)
                }
            }
        })
    }

    /**
     * Text the image viewer shows for each item: the built view URL or "" for a DownloadableFile,
     * the endpoint string for an UploadableFile, and "" for anything else.
     */
    private fun describeItem(o1: Any?): String = when (o1) {
        is DownloadableFile -> ApiClient.buildUrl(o1.viewEndpoint) ?: ""
        is UploadableFile -> o1.fileEndpoint.toString()
        else -> ""
    }

    /**
     * False while the upload page was on top, and that page is removed as a side effect.
     */
    fun canGoBack(): Boolean {
        return !isBusy()
    }

    /**
     * Adds the delete entry only when the receival can be deleted. Returning true always shows the
     * menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (receival.canDelete) {
            menu.addMenuItemWithIcon(
                id = R.id.delItem,
                titleRes = 2131952880,
                iconRes = 2131165556
            )
        }

        return true
    }

    /**
     * canDelete is checked again before confirming; cancelling the dialog does nothing.
     */
    private fun onDeleteClicked() {
        if (!receival.canDelete) {
            return
        }
        DialogHelper.confirmDialog(
            this,
            ResourceUtils.getString(2131951888),
            ResourceUtils.getString(2131951880),
            ResourceUtils.getString(2131951895),
            ResourceUtils.getString(2131952107),
            true,
            {
                deleteReceival()
            },
            {
            }
        ).show()
    }

    /**
     * Suspend goes through the same mandatory check and upload page as save and correct.
     */
    private fun onSuspendClicked() {
        startSubmission(ActionType.Suspend)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.delItem) {
            onDeleteClicked()
            true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Continues onAttachmentClicked: when the request code is the camera one and handleResult
     * returns true, the section picker is shown.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val permission = CameraPermission
        if (permission.matchesRequestCode(requestCode) &&
                permission.handleResult(this, requestCode, permissions, grantResults, ResourceUtils.getString(2131952032))) {
            showSectionPicker()
        }
    }

    companion object {
        /**
         * Read once when the class loads, and -1 when resources are null.
         */
        private val defaultColumns = App.appContext().resources?.getInteger(2131361797) ?: -1

        private val HAS_RECEIVED_KEY = "KEY_HAS_RECEIVED"

        fun newIntent(context: Context, receival: Operation2): Intent = newInstance(context, receival)

        fun createIntent(context: Context, receival: Operation2): Intent = newInstance(context, receival)

        /**
         * newIntent and createIntent build the same intent. The ARG_RECEIVAL key must match
         * readReceivalFromIntent.
         */
        fun newInstance(context: Context, receival: Operation2): Intent {
            val intent = Intent(context, FruitReceivalActivity::class.java)
            val operation: Operation2 = receival
            intent.putExtra("ARG_RECEIVAL", operation)

            return intent
        }
    }
}

// The forms this screen calls, on the members that hold them.
private val Any.groupKeyRawText get() = (this as FieldModel).groupKeyRawText.orEmpty()
/**
 * Both getters cast to FieldModel, so any other value throws ClassCastException.
 */
private val Any.configurationHints get() = (this as FieldModel).configurationHints
/**
 * These add to a List-typed value by casting it to MutableList, so the list underneath must be
 * mutable.
 */
private fun List<Any>.add(element: Any) = (this as MutableList<Any>).add(element)
private fun List<Any>.addAll(elements: List<Any>) = (this as MutableList<Any>).addAll(elements)
/**
 * Forwards to onActivityPermissionsResult with a fresh copy of the permissions array.
 */
private fun CameraPermission.handleResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray, reason: CharSequence) =
    onActivityPermissionsResult(activity, requestCode, permissions.map { it }.toTypedArray(), grantResults, reason)
/**
 * A null view gives null instead of reaching RecyclerView's own lookup.
 */
private fun RecyclerView.getChildViewHolder(view: View?): RecyclerView.ViewHolder? = view?.let { getChildViewHolder(it) }
private fun RecyclerView.findContainingViewHolder(view: View?): RecyclerView.ViewHolder? = view?.let { findContainingViewHolder(it) }
/**
 * Adds the rows as sub items and returns the same item so it can be passed straight to add.
 */
private fun CollapsibleSectionItem.withSubItems(rows: List<ModeFormItem>) = apply { subItems.addAll(rows) }
