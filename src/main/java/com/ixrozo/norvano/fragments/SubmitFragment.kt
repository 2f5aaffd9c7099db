/*
 * Drives a submit screen through its states: idle with a submit button, busy with a progress
 * circle and label, success with an animated tick, and failure with a retry button, error text and
 * an error-coloured action bar. A tap on the button runs resetAndRetry, which dims the list, swaps
 * the button for the progress circle and asks the host listener to submit via onFilesSubmitted.
 * The host reports back through finish or processSubmission. Errors that need the user's consent
 * open confirm sheets whose keys collect in confirmedExceptions and go with each resubmission, and
 * date errors open a sheet that can move the optional back-date field before resubmitting. The
 * host activity must implement SubmitFragmentListener, and back-date handling works through the
 * host only when it also implements IBackDateListener.
 */
package com.ixrozo.norvano.fragments

import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.CircularProgressBar
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.ValidationResult
import com.ixrozo.norvano.NorvanoAppButton
import com.ixrozo.norvano.animateFade
import com.ixrozo.norvano.fadeTo
import com.ixrozo.norvano.crossfadeBackground
import app.ui.binding.ListLoadingBinding
import com.ixrozo.norvano.fragments.common.BaseFragment
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.shake
import app.forms.DateTimeField
import app.result.ApiResult
import app.result.ConfirmationItem
import app.ui.constrainBackDateView
import app.ui.createColorDrawable
import app.ui.setTextSizeSp
import app.ui.visibleRectOf
import java.util.Date
import com.ixrozo.norvano.ResourceUtils

abstract class SubmitFragment : BaseFragment<ListLoadingBinding>(ListLoadingBinding::inflate) {

    /**
     * The host activity, set in onAttach and cleared in onDetach; every call through it is
     * null-safe, so callbacks are skipped while detached.
     */
    private var listener2: SubmitFragmentListener? = null
    private var busy = true
    private var buttonType = ButtonType.Submit
    /**
     * Keys the user has agreed to in confirmation sheets, also merged from the sets passed to
     * finish and processSubmission. Being a set, repeated keys collapse. The set is sent with
     * every onFilesSubmitted call and emptied when a sheet is cancelled.
     */
    private var confirmedExceptions: MutableSet<Any?> = mutableSetOf()

    /**
     * Built in onBindingCreated only when the host implements IBackDateListener and reports a back
     * date set; otherwise null, and the date paths fall back to the listener's own callbacks.
     */
    protected var backDateView: DateTimeField? = null
        private set

    protected lateinit var statusLabel: AutoSizeTextView
    protected lateinit var recyclerView: RecyclerView

    protected lateinit var errorLabel: TextView
    protected lateinit var progressBar: CircularProgressBar
    protected var submitLabel: String? = null
    private var errorShown = false

    private lateinit var progressButton: NorvanoAppButton

    private lateinit var checkMark : ImageView

    protected lateinit var bottomContainer : ConstraintLayout
    protected lateinit var submitRootContainer : ConstraintLayout
    protected lateinit var progressButtonWrapper : ConstraintLayout
    protected lateinit var submitIvInfo : ImageView
    private lateinit var errorBackgroundView : View

    /**
     * Re-cast on each read, so it is null whenever the host is missing or doesn't implement
     * IBackDateListener.
     */
    private val backDateListener : IBackDateListener?
        get() = listener2 as? IBackDateListener

    /**
     * When a subclass makes this false, the list keeps its opacity instead of being dimmed to 0.7
     * when a submission starts or resumes.
     */
    protected open val submitEnabled: Boolean = true

    /**
     * Drops the one-shot picker callbacks set by onEditThisDateSelected, so a later use of the
     * picker doesn't resubmit or restore the old date.
     */
    private fun clearDateViewCallbacks(f: DateTimeField) {
        f.onCancelled = null
        f.onDateTimeSelected = null
    }

    private val confirmable = true
    private val retryable = true

    /**
     * Cancel action of the date sheet: returns the screen to an enabled Submit button, then hides
     * the back-date field, or, when there is no field, asks the listener to clear its back date.
     */
    private fun handleBackDateCancel(withAnimation: Boolean) {
        resetStatus(withAnimation)
        setSubmitButtonState(enabled = true, type = ButtonType.Submit, shouldAnimate = withAnimation)
        backDateView?.let{
            it.hide()
        } ?: listener2.let {
            if (it is IBackDateListener) {
                it.clearBackDate()
            }
        }
    }

    override fun onDetach() {
        super.onDetach()

        listener2 = null
    }

    /**
     * Caps the error label so long messages scroll inside it instead of pushing the button off the
     * page.
     */
    private fun adjustErrorLabelHeight() {
        val cs = ConstraintSet()

        cs.clone(bottomContainer)

        errorLabel.let { label ->

            // The page's height: the bottom container wraps its rows, so its own height leaves no room
            val containerHeight = submitRootContainer.height
            // Limit the error label to the page's height minus 130dp (the status line and the button)
            val reservedSpace = App.compositionRoot.resources?.let {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    130f,
                    it.displayMetrics
                ).toInt()
            } ?: 130

            // Example: a 600 px page at density 2 reserves 260 px, leaving a 340 px maximum.
            // Without resources, 130 is used as plain pixels.
            val finalHeight = containerHeight - reservedSpace

            label.maxHeight = finalHeight
            cs.constrainMaxHeight(label.id, finalHeight)
            cs.applyTo(bottomContainer)
        }
    }

    /**
     * Confirm records all exceptions at once and resubmits. Cancel forgets all confirmed keys and
     * restores the Submit state.
     */
    private fun showConfirmationWarning(message: String, exceptions: List<Any?>) {
        // Returns without showing a sheet or changing anything when the fragment has no context.
        val context = context ?: return

        val dialog = DialogHelper.confirmDenySheet(
            context,
            ResourceUtils.getStringRes(R.string.warning_title),
            ResourceUtils.getStringRes(R.string.confirm_button),
            ResourceUtils.getStringRes(R.string.cancel_button),
            message,
            confirmAction = {
                confirmedExceptions.addAll(exceptions)
                finishSubmission()
            },
            denyAction = {
                confirmedExceptions.clear()
                resetStatus(true)
                listener2?.onSubmitCancelled()

                backDateView?.hide()
            }
        )

        // Keeps the sheet open on outside taps so the user answers it through one of its two
        // actions.
        dialog.setCanceledOnTouchOutside(false)

        dialog.show()
    }

    /**
     * Walks the items with one index shared by the nested function: each confirm stores that
     * item's key and opens the next sheet, the last confirm resubmits with all keys, and a cancel
     * at any step clears every key, earlier ones included. E.g. with three items, confirm,
     * confirm, cancel leaves confirmedExceptions empty and the Submit button enabled.
     */
    private fun showConfirmationWarning(list: List<ConfirmationItem>) {
        var index = 0

        // Shows the warnings one after another until all are confirmed or one is cancelled
        fun showNextConfirmationWarning() {

            // Unlike the single-sheet variant, this throws rather than returning when the fragment
            // has no context.
            val context = requireContext()

            val dialog = DialogHelper.confirmDenySheet(
                context,
                ResourceUtils.getStringRes(R.string.warning_title),
                ResourceUtils.getStringRes(R.string.confirm_button),
                ResourceUtils.getStringRes(R.string.cancel_button),
                list[index].message,
                confirmAction = {
                    confirmedExceptions.add(list[index].key)

                    index++

                    if(index >= list.size) {
                        finishSubmission()
                    } else {
                        showNextConfirmationWarning()
                    }
                },
                denyAction = {
                    confirmedExceptions.clear()
                    resetStatus(true)
                    listener2?.onSubmitCancelled()
                    backDateView?.hide()
                }
            )

            dialog.setCanceledOnTouchOutside(false)

            dialog.show()
        }

        showNextConfirmationWarning()
    }

    /**
     * Offers three ways out of a rejected date: take the suggested date and resubmit at once, open
     * the picker at the suggested date to adjust it first, or cancel back to an enabled Submit
     * button.
     */
    private fun showDateWarning(message: String, suggestedDate: Long) {
        val context = context ?: return

        val dialog = DialogHelper.buttonSheet(
            context,
            ResourceUtils.getStringRes(R.string.invalid_date_title),
            message,
            DialogHelper.DialogAction(getLocalizedString(R.string.invalid_date_new), critical = false, action = {
                onNewDateSelected(suggestedDate)
            }),
            DialogHelper.DialogAction(getLocalizedString(R.string.invalid_date_edit), critical = false, action = {
                onEditThisDateSelected(suggestedDate)
            }),
            DialogHelper.DialogAction(getLocalizedString(R.string.cancel), critical = true, action = {
                handleBackDateCancel(true)
            })
        )

        dialog.setCanceledOnTouchOutside(false)

        dialog.show()
    }

    /**
     * Pushes the field's current date to the listener as its minimum, only when both the listener
     * and the field exist and the field holds a date; a null updated time is sent as 0.
     */
    private fun sendDateToListener() {
        backDateListener?.let { listener ->
            backDateView?.let { view ->
                if (!view.hasNoDate()) {
                    listener.setMinDate(view.getUpdatedDateTime() ?: 0L)
                }
            }
        }
    }

    /**
     * With a back-date field, opens its picker at the suggested date, which also becomes the
     * field's minimum; choosing a time resubmits. Without a field, the listener receives the
     * suggested date as the new end date and nothing is resubmitted here.
     */
    private fun onEditThisDateSelected(suggestedDate: Long) {

        backDateView?.let { dateEntryView ->
            val previousDate = dateEntryView.getUpdatedDateTime()

            // previousDate is read before the field moves to the suggested date, so cancelling the
            // picker puts it back, empties the picked dates and drops both callbacks.
            dateEntryView.onCancelled = {
                setSubmitButtonState(
                    enabled = true,
                    type = ButtonType.Submit,
                    shouldAnimate = true
                )

                dateEntryView.setBackDate(if (previousDate == null) null else Date(previousDate))
                dateEntryView.clearDates()
                clearDateViewCallbacks(dateEntryView)
            }

            // Order on selection: the listener's defaults are reset, then the chosen date is sent
            // as its minimum, then the submission resumes with the confirmed keys.
            dateEntryView.onDateTimeSelected = {
                backDateListener?.resetDefaults()
                sendDateToListener()
                finishSubmission()
                clearDateViewCallbacks(dateEntryView)
            }

            val dateToEdit = Date(suggestedDate)

            dateEntryView.setMinDateTime(suggestedDate)
            dateEntryView.setBackDate(dateToEdit, hideFirst = false)
            dateEntryView.showDateTimePicker()
        } ?: backDateListener?.onEndDateChanged(suggestedDate)
    }

    /**
     * Accepts the suggested date as is: the listener's minimum and the field both move to it and
     * the submission resumes without further input. With no field, only the listener's start date
     * changes.
     */
    private fun onNewDateSelected(suggestedDate: Long) {
        backDateView?.let {

            backDateListener?.setMinDate(suggestedDate)

            it.setBackDate(Date(suggestedDate), hideFirst = false)
            finishSubmission()
        } ?: backDateListener?.onStartDateChanged(suggestedDate)
    }

    /**
     * Called by the host when a submission ends. An error merges the passed keys and routes the
     * error to showSubmitError. Success clears the status, fades out the progress circle and turns
     * the tick from its half-size, tilted start to full size over 400 ms, then runs completion.
     * completion is not called on the error path.
     */
    fun finish(
        error: AppError?,
        confirmedExceptions: Set<Any?> = emptySet(),
        completion: (() -> Unit)? = null
    ) {

        busy = true

        // Both outcomes return the list to full opacity.
        setRecyclerVisible(false, true)

        if (error != null) {
            this.confirmedExceptions.addAll(confirmedExceptions)

            showSubmitError(error, withAnimation = true)
        } else {
            statusLabel.text = ""

            progressBar.animateFade(duration = 180L)

            checkMark.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .rotation(0f)
                .setDuration(400)
                .withEndAction { completion?.invoke() }
                .start()
        }
    }

    /** finish under the name the operation screens call it by. */
    fun finishWithDefaults(
        error: AppError?,
        confirmedExceptions: Set<Any?> = emptySet(),
        completion: (() -> Unit)? = null
    ) = finish(error, confirmedExceptions, completion)

    /**
     * Counterpart of showSubmitError for ApiResult: a confirmation result opens the sequential
     * sheets and returns, every other kind becomes text beside an enabled Retry button, e.g.
     * Network shows the network error string.
     */
    private fun showSubmitResult(result: ApiResult) {
        val errorText = when(result) {
            is ApiResult.Message -> result.text
            is ApiResult.ConfirmationRequired -> {
                showConfirmationWarning(result.items)
                return
            }
            is ApiResult.Network -> ResourceUtils.getStringRes(R.string.network_error)
            is ApiResult.Unexpected, is ApiResult.NotFound -> getLocalizedString(R.string.unexpected_error)
        }

        setSubmitButtonState(true, ButtonType.Retry, true)
        setErrorBackgroundVisible(true, true)
        setErrorText(errorText, withAnimation = true)
        backDateView?.hide()
    }

    /**
     * Picks a text per error kind. Kinds that need the user's answer (confirmation and date
     * warnings, whether inside an HTTP response or as their own error types) open a sheet and
     * return early, leaving the busy view as it is until the sheet is answered.
     */
    private fun showSubmitError(e: AppError, withAnimation: Boolean) {

        // Returns without any change when detached.
        context ?: return

        val errorTitle: String
        val errorText: String

        when (e) {
            is AppError.WrappedError -> {
                errorTitle = ResourceUtils.getStringRes(R.string.network_error_title)
                errorText = ResourceUtils.getStringRes(R.string.network_error)
            }
            is AppError.ServerError -> {
                errorTitle = ResourceUtils.getStringRes(R.string.api_error)
                errorText = e.errorMessage
            }

            is AppError.HttpError -> {
                when (val response = e.response) {
                    is ValidationResult.Error -> {
                        errorTitle = ResourceUtils.getStringRes(R.string.api_error)
                        errorText = response.message
                    }
                    is ValidationResult.ConfirmationWarning -> {
                        showConfirmationWarning(response.message, response.exceptions)
                        return
                    }
                    is ValidationResult.DateWarning -> {
                        showDateWarning(response.message, response.suggestedDate)
                        return
                    }
                    else -> {
                        errorTitle = ResourceUtils.getStringRes(R.string.api_error)
                        errorText = ResourceUtils.getStringRes(R.string.unexpected_error)
                    }
                }
            }

            is AppError.MultiError -> {
                showConfirmationWarning(e.errorMessage, e.exceptions)
                return
            }

            is AppError.ErrorWithMillis -> {
                showDateWarning(e.errorMessage, e.timestampMillis)
                return
            }
            else -> {
                errorTitle = ResourceUtils.getStringRes(R.string.api_error)
                errorText = ResourceUtils.getStringRes(R.string.unexpected_error)
            }
        }

        setSubmitButtonState(true, ButtonType.Retry, withAnimation)
        setErrorBackgroundVisible(true, withAnimation)
        setErrorText(errorText, withAnimation)
        backDateView?.hide()
    }

    /**
     * errorShown makes the action-bar crossfade between the warning and error colours happen once
     * per change, e.g. two animated shows in a row crossfade once. The unanimated branch only sets
     * the overlay alpha and leaves the action bar as it is.
     */
    private fun setErrorBackgroundVisible(isVisible: Boolean, withAnimation: Boolean) {
        if (withAnimation) {
            if (isVisible) {
                if (!errorShown)
                    getListener()?.provideActionBar()?.crossfadeBackground(
                        createColorDrawable(R.color.warningColor),
                        createColorDrawable(R.color.errorColor),
                        180L
                    )

                errorBackgroundView.fadeTo(to = 0.8f)
            } else {
                if (errorShown)
                    getListener()?.provideActionBar()?.crossfadeBackground(
                        createColorDrawable(R.color.errorColor),
                        createColorDrawable(R.color.warningColor),
                        180L
                    )

                errorBackgroundView.animateFade()
            }
        } else {
            errorBackgroundView.alpha = if (isVisible) 0.8f else 0f
        }

        errorShown = isVisible
    }

    /**
     * Each call re-applies the centred 18sp style and hides the info icon before comparing, so the
     * label looks the same even when the text is unchanged.
     */
    private fun setErrorText(text: String?, withAnimation: Boolean) {
        configureErrorLabel()

        // Compared after trimming; a null text never equals the label's string, so clearing always
        // goes on.
        if (errorLabel.text.toString() == text?.trim()) {
            return // No change necessary
        }

        errorLabel.text = text?.trim()
        // New text starts scrolled to its top, since the label scrolls within its capped height.
        errorLabel.scrollY = 0

        // The transition is begun before the constraints change so the container animates from its
        // old layout to the new one.
        if (withAnimation) {

            // Begin animation to change text
            TransitionManager.beginDelayedTransition(
                bottomContainer,
                TransitionSet()
                    .addTransition(androidx.transition.ChangeBounds().setDuration(180L))
                    .addTransition(androidx.transition.AutoTransition().setDuration(180L))
            )

            // Apply the constraints for the animation
            val cs = ConstraintSet()

            cs.clone(bottomContainer)

            cs.setVisibility(
                errorLabel.id,
                if (text.isNullOrEmpty())
                    View.GONE
                else
                    View.VISIBLE
            )

            cs.applyTo(bottomContainer)
        } else {
            errorLabel.setGoneWhen(condition = text.isNullOrEmpty())
        }
    }

    /**
     * Starts a submission from the button: pushes the field's date to the listener, shows the
     * field again, clears any error, dims the list and hands over to resetToSubmit, which shows
     * the busy view and calls the listener.
     */
    private fun resetAndRetry() {
        sendDateToListener()

        busy = false

        backDateView?.show()

        setErrorText(null, true)

        if (submitEnabled) {
            setRecyclerVisible(true, true)
        }

        resetToSubmit()
    }

    /**
     * visible = true dims the list to 0.7; false returns it to full opacity.
     */
    private fun setRecyclerVisible(visible: Boolean, withAnimation: Boolean) {
        if (withAnimation) {

            if (visible) {
                recyclerView.animateFade(to = 0.7f)
            } else {
                recyclerView.fadeTo(to = 1f)
            }
        } else {
            recyclerView.alpha = if (visible) 0.7f else 1f
        }
    }

    /**
     * Resubmits with the keys confirmed so far; unlike resetAndRetry it leaves the button, status
     * and error views as they are.
     */
    fun finishSubmission() {

        if (submitEnabled) {
            setRecyclerVisible(true, true)
        }

        listener2?.onFilesSubmitted(confirmedExceptions)
    }

    private fun configureErrorLabel() {
        errorLabel.gravity = Gravity.CENTER
        errorLabel.textAlignment = View.TEXT_ALIGNMENT_CENTER

        errorLabel.setTextSizeSp(18f)

        submitIvInfo.setGoneWhen(condition = true)
    }

    private fun onSubmitClick(btn: View) {
        resetAndRetry()
    }

    /**
     * Runs once the new field is laid out: wires its tap to resetBackDate and its selection to
     * resetDefaults, shows the listener's stored back date or none, then after
     * postWithDelay(0.35f) reports the field's on-screen rectangle and current date to
     * onCalendarBoundsChanged.
     */
    private fun setupBackDateView(
        context: Context,
        bdv: DateTimeField,
        listener: IBackDateListener
    ) {

        // A local copy so the null check holds inside the block; the property re-casts the host on
        // every read.
        val backDateListener = backDateListener

        if (backDateListener != null) {
            bdv.onBackDateViewClicked = { listener.resetBackDate() }
            bdv.onDateTimeSelected = { listener.resetDefaults() }
            bdv.setBackDate(backDateListener.getBackDateOrNull()?.let{Date(it)})
        }

        context.postWithDelay(0.35f) {
            bdv.let {
                listener.onCalendarBoundsChanged(it.visibleRectOf(), it.getUpdatedDateTime())
            }
        }
    }

    /**
     * Back to idle: empty status, enabled Submit button, error overlay and error text removed.
     */
    protected fun resetStatus(withAnimation: Boolean) {
        statusLabel.text = ""
        setSubmitButtonState(true, ButtonType.Submit, withAnimation)
        setErrorBackgroundVisible(false, withAnimation)
        setErrorText(null, withAnimation)
    }

    /**
     * Counterpart of finish for an ApiResult instead of an AppError: null means success and plays
     * the same tick animation, any result goes to showSubmitResult after merging the passed keys.
     */
    fun processSubmission(
        result: ApiResult?,
        confirmedExceptions: Set<Any?> = emptySet(),
        completion: (() -> Unit)? = null
    ) {

        busy = true

        setRecyclerVisible(false, true)

        if (result != null) {
            this.confirmedExceptions.addAll(confirmedExceptions)

            showSubmitResult(result)
        } else {
            statusLabel.text = ""

            val animationDuration = 180L

            progressBar.animateFade(duration = animationDuration)

            checkMark.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .rotation(0f)
                .setDuration(400)
                .withEndAction { completion?.invoke() }
                .start()
        }
    }

    /**
     * Single switch between the button and the busy view. Enabled shows the button with
     * submitLabel for Submit when one is set, else the type's string, shaking it for an animated
     * Retry; disabled empties the button. The error overlay is on only for an enabled Retry.
     * Loading always stops here, so showProgress restarts it afterwards.
     */
    protected fun setSubmitButtonState(
        enabled: Boolean,
        type: ButtonType,
        shouldAnimate: Boolean
    ) {
        this.buttonType = type

        statusLabel.text = ""

        if (enabled) {
            val s = submitLabel

            if(type == ButtonType.Submit && s != null) {
                progressButton.text = s
            } else {
                progressButton.text = ResourceUtils.getStringRes(type.textRes)
            }

            if (type == ButtonType.Retry && shouldAnimate) {
                progressButton.shake()
            }
        } else {
            progressButton.text = ""
        }

        setErrorBackgroundVisible(enabled && type == ButtonType.Retry, shouldAnimate)

        progressBar.setLoading(false)

        progressButton.setUserInteractionEnabled(enabled)

        if (shouldAnimate) {
            if (enabled) {
                progressButton.fadeTo(duration = 180L)
                statusLabel.animateFade(duration = 180L)
                progressBar.animateFade(duration = 180L)
            } else {
                progressButton.animateFade(duration = 180L)
                statusLabel.fadeTo(duration = 180L)
                progressBar.fadeTo(duration = 180L)
            }
        } else {
            // Same end states as the animated branch, set at once: enabled gives button 1, status
            // 0, progress 0; disabled the reverse.
            progressButton.alpha = if (enabled) 1f else 0f
            statusLabel.alpha = if (enabled) 0f else 1f
            progressBar.alpha = if (!enabled) 1f else 0f
        }
    }

    /**
     * Enters the busy state: hides the button, shows the status and progress views and starts the
     * submission through showProgress. An override takes over how a submission starts.
     */
    protected open fun resetToSubmit() {
        setSubmitButtonState(false, ButtonType.Submit, shouldAnimate = true)
        showProgress()
    }

    protected open fun setDefaultProgressLabel() {
        statusLabel.text = ResourceUtils.getStringRes(R.string.saving_multiple_parcels)
    }

    /**
     * Starts the circle last, after setSubmitButtonState in resetToSubmit has stopped it.
     */
    protected fun showProgress() {

        setDefaultProgressLabel()

        listener2?.onFilesSubmitted(confirmedExceptions)

        progressBar.setLoading(true)
    }

    /**
     * Fails with a RuntimeException when the host activity doesn't implement
     * SubmitFragmentListener, so the listener is set for as long as the fragment is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context !is SubmitFragmentListener) {
            throw RuntimeException(context.toString() + " must implement SubmitFragmentListener")
        }

        listener2 = context
    }

    /**
     * Clears the menu so none of the host's items show on this screen; onDestroyView invalidates
     * the menu so the host can build it again.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        menu.clear()
    }

    override fun onBindingCreated(binding: ListLoadingBinding) {
        // The binding's fields are named after other views; by their ids' order they are:
        progressBar = binding.leDataText1 // the progress circle
        errorLabel = binding.leDataText // the error label
        statusLabel = binding.partnersList // the progress label
        progressButton = binding.pageTitle // the submit button
        submitRootContainer = binding.divider // the root container
        submitIvInfo = binding.coordinatorLayout // the info icon
        bottomContainer = binding.menuOverlay // the bottom container
        recyclerView = binding.recyclerView
        progressButtonWrapper = binding.pageTitleText // the button's wrapper
        errorBackgroundView = binding.pageTitleTextCentered // the error background
        checkMark = binding.partnersView // the success tick

        // Start pose for the success tick: half size, tilted by -45 degrees, invisible; finish and
        // processSubmission animate it to full size, upright and opaque.
        checkMark.apply {
            scaleX = 0.5f
            scaleY = 0.5f
            rotation = -45f
            alpha = 0f
        }

        progressButton.text = submitLabel ?: ResourceUtils.getStringRes(ButtonType.Submit.textRes)

        progressBar.setLoading(false)

        errorLabel.setGoneWhen(condition = true)

        progressButton.setOnClickListener {
            onSubmitClick(it)
        }

        // Posted so the page has been measured before the error label's maximum height is
        // computed.
        bottomContainer.post {
            adjustErrorLabelHeight()
        }

        val backDateListener = backDateListener

        // The field is built only when the listener reports a back date set; its setup is posted
        // so it runs after the field is laid out and has an on-screen rectangle.
        if (backDateListener != null && backDateListener.isBackDateSet()) {
            context?.let { context ->
                backDateView = DateTimeField(context).apply {
                    id = R.id.back_date_view
                }.also { bdv ->
                    constrainBackDateView(backDateListener.backDate, bdv, submitRootContainer, bottomContainer, 5, 14)
                    bdv.post {
                        setupBackDateView(context, bdv, backDateListener)
                    }
                }
            }
        }

        // Lets long error text scroll within the height cap set by adjustErrorLabelHeight.
        errorLabel.movementMethod = ScrollingMovementMethod()
    }

    /**
     * Sets the action bar to the progress colour, replacing any error or warning colour from this
     * screen, and hands the field's last date to the listener.
     */
    override fun onDestroyView() {

        super.onDestroyView()

        parentActivity?.invalidateOptionsMenu()

        (requireActivity() as AppCompatActivity).supportActionBar?.setBackgroundDrawable(createColorDrawable(R.color.progressColor))

        sendDateToListener()
    }

    /**
     * Text resources for the two enabled button states; Submit's text gives way to submitLabel
     * when one is set.
     */
    enum class ButtonType(val textRes: Int) {
        Retry(R.string.retry_button),
        Submit(R.string.submit)
    }
}
