/*
 * Shows one booking, passed in through the launch intent, as a sectioned list of form fields with
 * two bottom buttons. onCreate reads the Booking extra, groups its fields into sections and fills
 * a ModelAdapter/FastAdapter pair, then shows or hides the buttons from the booking's flags. The
 * submit button picks an operation mode from the session and preferences and either opens
 * NewFruitReceivalActivity directly or first calls ApiClient.startIntake. The other button checks
 * mandatory fields, clears the booking's exception list and saves it with ApiClient.saveBooking.
 * Both network callbacks hold the activity only weakly, and a successful path ends with
 * setResult(100) and closeForm.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ModelAdapter
import com.mikepenz.fastadapter.listeners.OnBindViewHolderListenerImpl
import app.data.ErrorDialogs
import app.form.ModeFormItem
import app.model2.Booking
import app.model2.FieldModel
import app.model2.FieldViewHolder3
import app.model2.FieldViewHolder5
import app.model2.ItemTag
import app.model2.Operation2.OperationMode
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.FieldEditorLauncher
import com.ixrozo.norvano.ListSection
import com.ixrozo.norvano.OverlayDetailsLayout
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.R
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.addMenuItemWithIcon
import com.ixrozo.norvano.fragments.Header
import com.ixrozo.norvano.resString
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.showFadingOverlay
import com.ixrozo.norvano.tintIcon
import java.lang.ref.WeakReference

class BookingsActivity : FieldsFormActivity() {

    companion object {
        /**
         * Read from an integer resource, falling back to -1 when resources are null; resultCode
         * simply returns the same number.
         */
        val requestCode: Int =
            App.appContext().resources?.getInteger(R.integer.bookings_request_code) ?: -1
        val resultCode get() = requestCode

        /**
         * The booking goes under KEY_BOOKING, the key readBookingExtra reads back with
         * getParcelableExtra.
         */
        fun createIntent(context: Context, booking: Booking): Intent {
            val intent = Intent(context, BookingsActivity::class.java).apply {
                putExtra("KEY_BOOKING", booking)
            }
            return intent
        }

        // Passes adapter items through and turns section titles into collapsible section items
        private fun toFastItem(item: Any?): GenericItem? =
            when (item) {
                is IItem<*> -> item
                is String -> CollapsibleSectionItem(item)
                else -> null
            }

        /**
         * Scrolls without an item animator, then puts the saved animator back 50 ms later so the
         * jump itself is not animated.
         */
        private fun scrollToPosition(
            activity: BookingsActivity,
            firstPosition: Int,
            itemAnimator: RecyclerView.ItemAnimator?
        ) {
            activity.recyclerView.scrollToPosition(firstPosition)

            activity.recyclerView.postDelayed({
                restoreItemAnimator(activity, itemAnimator)
            }, 50)
        }

        /**
         * A null animator is ignored, so the list keeps the null animator set by
         * prepareAnimations.
         */
        private fun restoreItemAnimator(
            activity: BookingsActivity,
            itemAnimator: RecyclerView.ItemAnimator?
        ) {
            if (itemAnimator != null) activity.recyclerView.itemAnimator = itemAnimator
        }
    }

    private lateinit var booking: Booking
    private lateinit var fastAdapter: FastAdapter<GenericItem>

    private lateinit var modelAdapter: ModelAdapter<Any, GenericItem>

    private lateinit var detailsView: OverlayDetailsLayout

    private val titleLabel: AutoSizeTextView
        get() = topBarLabel

    /**
     * Recomputed on every read: NormalMode unless the session has fruit intake bin mode, in which
     * case the stored scale type is mapped through OperationMode.fromRawValue.
     */
    private val mode: OperationMode
        get() {
            if (!SessionManager.hasFruitIntakeBinMode()) {
                return OperationMode.NormalMode
            }
            val pre = PrefsStore.getPreferences(this)
            val number = PrefsStore.getScaleType(pre)
            return OperationMode.fromRawValue(number)
        }

    private val primaryButton: AppCompatButton
        get() = leftBottomButton
    private val secondaryButton: AppCompatButton
        get() = rightBottomButton

    /**
     * Stays false until prepareAnimations first runs; from then on every bind turns alerts on for
     * FieldViewHolder3 rows.
     */
    private var animating = false

    /**
     * Saving is skipped while any mandatory field is empty; otherwise the exception list is
     * emptied before the save, so earlier accepted errors are not resent.
     */
    private fun clearItems() {
        if (!prepareAnimations()) {
            return
        }
        booking.exceptionList.clear()

        reloadBooking()
    }

    /**
     * Throws IllegalArgumentException when the extra is missing or is not a Booking; onCreate
     * catches it.
     */
    private fun readBookingExtra() {
        (intent.getParcelableExtra("KEY_BOOKING") as? Booking)?.apply {
            booking = this
        } ?: throw  IllegalArgumentException("BookingsActivity: Can't find Booking in extras")
    }

    private fun onSubmitClicked() {
        when (mode) {
            // Unknown mode skips the intake call and opens the receival screen straight away, but
            // only when blockId is set; with a null blockId the click does nothing.
            OperationMode.Unknown -> {
                booking.blockId?.let { id ->
                    val intId = id
                    val a_ = NewFruitReceivalActivity.requestCode
                    startActivityForResult(
                        NewFruitReceivalActivity.createIntent(
                            this, intId,
                            booking.blockName, mode.value, bookingId = booking.bookingId
                        ), a_
                    )
                }
            }
            // Modes other than Unknown, NormalMode and BinMode fall into the empty else branch and
            // are ignored.
            OperationMode.NormalMode, OperationMode.BinMode -> {
                openWithMode(mode)
            }

            else -> {
            }
        }
    }

    private fun openWithMode(mode: OperationMode) {
        // The weak reference keeps the request callback from holding a closed activity; a cleared
        // reference or a finishing activity drops the result.
        val ref = WeakReference(this)
        val integer = booking.blockId

        showFadingOverlay(
            ApiClient.startIntake(
                integer, booking.bookingId, mode
            ){ v, f ->
                ref.get()?.also { activity ->

                    if (!activity.isFinishing) {
                        // Success needs a value and no failure. Without bin mode the older
                        // FruitReceivalActivity is opened, otherwise NewFruitReceivalActivity, but
                        // both use NewFruitReceivalActivity.requestCode so onActivityResult
                        // handles either.
                        if (v != null && f == null) {
                            val requestCode = NewFruitReceivalActivity.requestCode
                            val intent = if (!SessionManager.hasFruitIntakeBinMode()) {
                                FruitReceivalActivity.newInstance(activity, v)
                            } else {
                                NewFruitReceivalActivity.createIntent(
                                    activity,
                                    v.blockId ?: -1,
                                    v.blockName ?: "",
                                    v.mode.value,
                                    booking = v
                                )
                            }
                            activity.startActivityForResult(
                                intent, requestCode

                            )
                        } else {
                            // A response with neither a value nor a failure is reported as an
                            // offline error.
                            activity.showFailure(f ?: AppError.OfflineError())
                        }
                    }
                }
            })
    }


    private fun setupAdapter() {
        fastAdapter.onBindViewHolderListener = object : OnBindViewHolderListenerImpl<GenericItem>() {
            override fun onBindViewHolder(
                viewHolder: RecyclerView.ViewHolder,
                position: Int,
                payloads: List<Any>
            ) {
                // Rows rebound after a validation pass keep showing their alerts, because the flag
                // is read at bind time.
                if (viewHolder is FieldViewHolder3) {
                    viewHolder.setAlertsEnabled(animating)
                }
                super.onBindViewHolder(viewHolder, position, payloads)
            }
        }
        // FieldModel items and ModeFormItem items both open the field editor from formState; a
        // ModeFormItem's model must be a FieldModel for the cast to hold. The listener returns
        // false, so the click is never marked as consumed.
        fastAdapter.onClickListener = { view, _, item, position ->
            var handled = false
            val launcher: FieldEditorLauncher?
            when (item) {
                is FieldModel -> {
                    launcher = this.formState
                    launcher.showFromActivity(
                        this, item, view, view?.let { recyclerView.getChildViewHolder(it) },
                        position
                    )
                    handled = false
                }
                is ModeFormItem -> {
                    launcher = this.formState
                    launcher.showFromActivity(
                        this, item.model as FieldModel, view, view?.let { recyclerView.getChildViewHolder(it) },
                        position
                    )
                    handled = false
                }
            }
            (handled)
        }
    }


    private fun showFailure(error: AppError) {
        // For a MultiError the user may accept the errors: their exceptions are appended to the
        // booking and it is saved again, so the next save carries them.
        if (error is AppError.MultiError) {
            DialogHelper.confirmDenySheet(
                this,
                resString(R.string.warning),
                resString(R.string.accept_error),
                resString(R.string.cancel),
                error.errorMessage,
                true,
                {
                    booking.exceptionList.addAll(error.exceptions)
                    reloadBooking()
                },
                { System.out.print("cancel") }).show()
        } else {
            ErrorDialogs.showError(this, error)
        }
    }

    /**
     * On success the caller gets result code 100 with KEY_HAS_RECEIVED false and the form closes;
     * a failure goes to showFailure, which for a MultiError can lead back here.
     */
    private fun reloadBooking() {
        val ref = WeakReference(this)

        showFadingOverlay(
            ApiClient.saveBooking(booking) { b, f ->
                ref.get()?.also { activity ->
                    if (!activity.isFinishing) {
                        if (f != null) {
                            activity.showFailure(f)
                        } else {
                            Intent().apply {
                                putExtra("KEY_HAS_RECEIVED", false)
                            }.also {

                                activity.setResult(100, it)
                                activity.closeForm()
                            }


                        }
                    }
                }
            }
        )


    }

    private fun onClearClicked() {
        clearItems()
    }

    // Highlights empty mandatory fields and scrolls to the first one; returns true when none is missing
    private fun prepareAnimations(): Boolean {
        // The animator is removed so the alert rebinds below do not animate; it is handed on to
        // scrollToPosition, which puts it back, or restored at once when no field is missing.
        val itemAnimator = recyclerView.itemAnimator
        recyclerView.itemAnimator = null
        // Set before the loop so rows bound later, including off-screen ones, also show alerts.
        animating = true

        // Keeps only the first empty mandatory field in adapter order: with empty mandatory fields
        // at positions 3 and 7 it ends as 3 and the method returns false.
        var firstPosition: Int? = null
        modelAdapter.adapterItems.forEach { item ->
            ((item as? ModeFormItem)?.model as? FieldModel)?.also {

                // Items not found by the adapter give -1 and are skipped.
                val position = fastAdapter.getPosition(item)
                if (position >= 0) {

                    if (it.isEmpty && it.isMandatory && firstPosition == null)
                        firstPosition = position
                    // A visible holder is updated in place; rows without one are marked changed so
                    // the next bind applies the alert.
                    val vh = recyclerView.findViewHolderForAdapterPosition(position)
                    if (vh is FieldViewHolder3) {
                        vh.setAlertsEnabled(true)
                        vh.updateAlert(it, true)
                    } else {
                        fastAdapter.notifyItemChanged(position)
                    }
                }
            }
        }


        // The scroll waits 50 ms for the rebinds, and scrollToPosition waits another 50 ms before
        // restoring the animator.
        firstPosition?.also {
            val activity = this
            recyclerView.postDelayed({
                scrollToPosition(activity, it, itemAnimator)
            }, 50)

        } ?: restoreItemAnimator(this, itemAnimator)
        return firstPosition == null
    }

    override fun applyState(field: FieldModel, forceUpdate: Boolean) {
        if (forceUpdate) {
            // The whole list is redrawn only when forceUpdate is true.
            fastAdapter.notifyDataSetChanged()
        }
    }

    override fun clearSearch() {
        (supportActionBar)?.apply {
            // Uses the booking number in the title when it is non-empty, else the default title.
            title =
                if (booking.bookingNumber.length > 0)
                    resString(R.string.booking_title, booking.bookingNumber)
                else
                    resString(R.string.booking_title_default_branding2)
        }
    }

    override fun onCloseForm() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 100 is handled; with null data nothing is set and the form stays open.
        if (resultCode == 100) {
            if (requestCode == NewFruitReceivalActivity.requestCode) {
                val intent = data ?: return
                val wasSuccessful = intent.getBooleanExtra("wasSuccessful", false)
                Intent().apply {
                    putExtra("KEY_HAS_RECEIVED", wasSuccessful)
                    // -1 marks an absent block id, so the extra is forwarded only when the child
                    // set one.
                    val existingBlock = intent.getIntExtra("KEY_BLOCK_ID", -1)
                    if (existingBlock != -1) putExtra("KEY_BLOCK_ID", existingBlock)

                }.also {
                    setResult(100, it)
                    closeForm()
                }


            }

        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a booking the rest of setup is skipped.
        try {
            readBookingExtra()
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        detailsView = OverlayDetailsLayout(this).apply {
            attachTo(overlayWrapper)

            setItems(booking.bookingDetails)
            background = ContextCompat.getDrawable(context, R.color.details_layout_background)
        }

        // toFastItem passes adapter items through unchanged and wraps plain strings as collapsible
        // section items.
        modelAdapter = ModelAdapter(::toFastItem)
        fastAdapter = FastAdapter.with(listOf(modelAdapter))

        // Fields are grouped by their group key text, null counting as empty, and a group is
        // marked collapsible when a field carries ItemTag.Collapsible.
        items = ListSection.groupItems(
            booking.fields,
            { k -> (k as FieldModel).groupKeyRawText.orEmpty() },
            { k ->
                (k as FieldModel).configurationHints.contains(ItemTag.Collapsible)
            })


        // Each section adds a header with 15 top padding followed by its fields as compact
        // ModeFormItem rows; every section must be a ListSection holding FieldModel items.
        this.items.forEach { section ->
            modelAdapter.add(Header("", null, paddingTop = 15))
            modelAdapter.add(
                *(section as ListSection).items
                    .map {
                        ModeFormItem(it as FieldModel, FieldViewHolder5.ViewMode.Compact)
                    }
                    .toTypedArray()
            )
        }
        setupAdapter()
        recyclerView.apply {

            adapter = fastAdapter
        }

        // These labels are provisional; the button setup below sets the final texts.
        leftBottomButton.setText(resString(R.string.new_receivall))
        rightBottomButton.setText(resString(R.string.edit))


        // Submit is offered only when the booking can be received, has a start-receive endpoint
        // and has an id.
        val hasSubmit =
            booking.canReceive && !booking.startReceiveEndpoint.isNullOrEmpty() && booking.bookingId != null
        primaryButton.setGoneWhen(!hasSubmit)
        primaryButton.setText(resString(R.string.new_receivall))

        val showEdit = booking.canEdit
        // A booking without an id gets the new-booking label instead of edit.
        secondaryButton.setText(
            if (booking.bookingId == null) resString(R.string.new_booking_title) else resString(R.string.edit)
        )
        secondaryButton.setGoneWhen(!showEdit)

        // The whole button bar is hidden when neither button is shown.
        buttonsContainer.setGoneWhen(!(showEdit || hasSubmit))
        titleLabel.apply {
            text = booking.blockName
        }
        // This button runs the validate, clear and save flow in clearItems.
        secondaryButton.setOnClickListener {
            onClearClicked()
        }

        primaryButton.setOnClickListener {
            onSubmitClicked()
        }

        clearSearch()


    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.addMenuItemWithIcon(R.id.details_item, R.string.item_title, R.drawable.round_table_eye)
        // The details item is expected to be the first and only item added to the menu.
        val item0 = menu.getItem(0)


        tintIcon(this, item0, ContextCompat.getColor(this, R.color.icon_tint_color))

        return true

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The details item opens the overlay built in onCreate; any other item goes to the base
        // class.
        return if (item.itemId == R.id.details_item) {
            detailsView.setOverlayVisible(true)
            true
        } else super.onOptionsItemSelected(item)
    }


}
