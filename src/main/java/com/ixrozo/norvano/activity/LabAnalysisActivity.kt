/*
 * Hosts the lab analysis ticket screen: it sets up the fragment, header and back-date view,
 * decides which submit status the user's choices lead to, and sends the ticket to the server. The
 * ticket's processId picks between the two flows. When it is null, the ticket is editable, can be
 * back-dated and can be saved as a draft. When it is set, the user can only correct the ticket or
 * attach files. The submit status is stored on the ticket by submitWithStatus before showSummary
 * runs. onFilesSubmitted reads it back later to choose the result message and the presenter log
 * call. A JSON snapshot taken at restore time is the baseline for detecting unsaved changes.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.constraintlayout.widget.ConstraintSet
import app.main.ActivityHelper
import app.main.BaseFragment2
import app.main.OperationBaseScreen
import model.Additive
import app.model2.OperationType
import app.ui.applyFragmentOps
import app.ui.setTextSizeSp
import app.ui.setTextViewColorRes
import ui.showResultDialog
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.App
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.addMenuItemWithIcon
import com.ixrozo.norvano.fragments.BrideNiaFragment
import com.ixrozo.norvano.getStringRes
import com.ixrozo.norvano.withLeadingSpace
import com.ixrozo.norvano.withTrailingSpace
import bridenia.LabAnalysisTicket
import bridenia.SubmitStatus
import java.lang.ref.WeakReference
import java.util.Date

class LabAnalysisActivity : OperationBaseScreen<LabAnalysisTicket>(), BrideNiaFragment.IBrideNiaFragmentListener {
    companion object {
        /**
         * Builds the launch intent, storing the ticket as an extra under the "OPERATION_DATA" key.
         */
        fun createIntent(context: Context, labAnalysisTicket: LabAnalysisTicket): Intent {
            val intent = Intent(context, LabAnalysisActivity::class.java)
            intent.putExtra("OPERATION_DATA", labAnalysisTicket)
            return intent
        }
    }

    /**
     * Backing field for lastDate. onPostCreate sets it to the current time.
     */
    private var submitDate: Date? = null
    /**
     * Set only by the flagged-submit choice in showSubmitDialog. It is exposed through isFlagged.
     */
    private var flagged = false

    override fun getRootContainer(): ViewGroup {
        return rootContainerView
    }

    override fun getTicketData() = (operationData as LabAnalysisTicket)

    /**
     * A null processId selects the on-farm title, and any set processId selects the off-farm
     * title.
     */
    override fun getTitleText(): String
        = if ((operationData as LabAnalysisTicket).processId == null)
            getStringRes(R.string.lab_on_farm) else getStringRes(R.string.lab_off_farm)

    override val subtitleText: String
        get() = getStringRes(R.string.fill_all_to_submit)

    private val screenActionBar: ActionBar?
        get() = supportActionBar

    override val isFlagged: Boolean
        get() = flagged

    override var lastDate: Date?
        get() = submitDate
        set(value) {
            submitDate = value
        }

    /**
     * Back-dating is allowed only for an editable ticket whose processId is still null.
     */
    override fun canBackDate(): Boolean {
        return (operationData as LabAnalysisTicket).canEdit && (operationData as LabAnalysisTicket).processId == null
    }

    override fun setupBackDateView() {
        super.setupBackDateView()
        // Posted so the back-date state is applied after the main layout has run; false is passed
        // as the second argument.
        mainLayout.post {
            applyBackDateState(canBackDate(), false)
        }

        val existing = findTicketFragment()
        // Adds the fragment only when none is current, so a second BrideNiaFragment is never
        // stacked on top of an existing one.
        if (existing == null) {
            supportFragmentManager.applyFragmentOps {
                add(contentFrame.id, BrideNiaFragment.create(), "ADDED_FRAGMENT")
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Overwrites any earlier date with the moment the screen finished creating.
        lastDate = Date()
        presenter.logResume()
    }

    override fun hasUnsavedChanges(): Boolean {
        // Read-only tickets always report no changes. Editable ones are serialized with the same
        // serializer used for initJson, and any difference in the JSON text counts as unsaved.
        return if ((operationData as LabAnalysisTicket).canEdit && (operationData as LabAnalysisTicket).editState.editable) {
            val currentJson = DataHolder.json.encodeToString(
                LabAnalysisTicket.serializer(),
                operationData as LabAnalysisTicket
            )
            return currentJson != initJson
        } else {
            return false
        }
    }

    /**
     * Runs after the summary step. submitType was already set by submitWithStatus, so it decides
     * the outcome here.
     */
    override fun onFilesSubmitted(confirmedExceptions: Set<*>) {
        super.onFilesSubmitted(confirmedExceptions)
        val ticket = operationData as LabAnalysisTicket

        // The callback holds the activity only weakly and does nothing if the activity is gone or
        // finishing, so a late response never touches a closed screen.
        val weakSelf = WeakReference(this)
        addDisposable(
            ApiClient.saveLabRequest(ticket) { result, error ->
                val s = weakSelf.get()
                if (s != null && s.isFinishing.not()) {
                    if (error != null) {
                        // On error the summary fragment gets the error, and the activity stays
                        // open.
                        s.summaryFragment?.finishWithDefaults(error)
                    } else {
                        s.summaryFragment?.finishWithDefaults(null) {
                            // Correct and Submit log a pause and pick a success message. Any other
                            // status, such as Draft, logs a finish and leaves the message empty,
                            // so no dialog is shown.
                            val message = when (s.getTicketData().submitType) {
                                SubmitStatus.Correct -> {
                                    s.presenter.logPause()
                                    getStringRes(R.string.correct_msg)
                                }

                                SubmitStatus.Submit -> {
                                    s.presenter.logPause()
                                    getStringRes(R.string.submit_msg)
                                }

                                else -> {
                                    s.presenter.logFinish()
                                    ""
                                }
                            }
                            if (message.isNotEmpty()) {
                                showResultDialog(s,
                                    getStringRes(R.string.success),
                                    message,
                                    s.getDrawable(R.drawable.ic_submit_success_round),
                                    1)
                            }

                            // The activity finishes on every successful save, whether or not a
                            // dialog was shown.
                            s.finish()
                        }
                    }
                }
            })
    }

    override fun applyConstraints() {
        val set = ConstraintSet()
        set.clone(constraintRoot)
        // Pins the top of the content frame to the bottom of the list layout before the header is
        // added.
        set.connect(
            contentFrame.id,
            ConstraintSet.TOP,
            bindingHolder.listLayout.id,
            ConstraintSet.BOTTOM
        )
        set.applyTo(constraintRoot)

        buildHeaderView()
    }

    private fun buildHeaderView() {
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        val headerView = TextView(this).apply {
            gravity = Gravity.CENTER
            layoutParams = params
            // Converts 8dp to pixels. If resources are unavailable, it falls back to a raw value
            // of 8.
            val padH = App.appContext.resources?.let {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    8f,
                    it.displayMetrics
                ).toInt()
            } ?: 8
            val padV = App.appContext.resources?.let {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    8f,
                    it.displayMetrics
                ).toInt()
            } ?: 8
            setPadding(0, padH, 0, padV)
            setTextViewColorRes(R.color.text_dark)
            setTextSizeSp(13f)
            val vesselName = (operationData as LabAnalysisTicket).vessel?.name
            val batchName = (operationData as LabAnalysisTicket).batch?.name
            // Joins vessel name, the "to" string and batch name. A null or empty name, or a null
            // result from the spacing helper, contributes nothing. With both names missing, only
            // the "to" string remains.
            text = "${
                if (vesselName.isNullOrEmpty()) "" else vesselName.withTrailingSpace() ?: ""
            }${
                getStringRes(R.string.to)
            }${
                if (batchName.isNullOrEmpty()) "" else batchName.withLeadingSpace() ?: ""
            }"
        }
        headerContainer.setBackgroundResource(R.color.transparent)
        headerContainer.addView(headerView)
        // After layout, the header is moved up by its own height so it starts out of view.
        // animateToolbar later slides it back.
        headerContainer.post {
            headerContainer.translationY = -headerContainer.height.toFloat()
        }
    }

    override val screenType: OperationType
        get() = OperationType.LabAnalysis

    override fun canAttachFiles(): Boolean {
        // File attachment is offered only for tickets that already have a processId, which is the
        // correction flow.
        return (operationData as LabAnalysisTicket).processId != null
    }

    /**
     * Decides in onCreateOptionsMenu whether the overflow item is added. It is set in
     * restoreOperationData and cleared by refreshAfterSubmit.
     */
    private var showMenuAction = false

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_more) {
            showOverflowDialog()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun showOverflowDialog() {
        // The action sheet holds a single entry, which re-enables editing.
        val sections = mutableListOf<Pair<String, () -> Unit>>()
        sections.add(Pair(getStringRes(R.string.refresh_operation)) {
            refreshAfterSubmit()
        })
        DialogHelper.actionSheet(this,
            getStringRes(R.string.operation_options),
            null,
            sections
        ).show()
    }

    override fun onEmptyAction(additive: Additive) {

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The base menu is built first, and the overflow item is appended only when showMenuAction
        // is true.
        val result = super.onCreateOptionsMenu(menu)
        if (showMenuAction) {
            menu.addMenuItemWithIcon(
                R.id.action_more,
                R.string.more_options,
                R.drawable.ic_more
            )
        }
        return result
    }

    override fun restoreOperationData(savedInstanceState: Bundle?) {
        super.restoreOperationData(savedInstanceState)
        // The snapshot is taken only once, so a later restore keeps the first baseline that
        // hasUnsavedChanges compares against.
        if (initJson.isEmpty()) {
            initJson = DataHolder.json.encodeToString(LabAnalysisTicket.serializer(), operationData as LabAnalysisTicket)
        }
        val labOpData = operationData as LabAnalysisTicket
        // Tickets with a processId are locked for editing until refreshAfterSubmit unlocks them.
        // The overflow menu is offered only in that locked, editable case.
        labOpData.editState.editable = labOpData.canEdit && labOpData.processId == null
        showMenuAction = labOpData.canEdit && labOpData.processId != null
    }

    private var toolbarHidden = false

    override fun onHeaderVisibilityChanged(visible: Boolean) {
        toolbarHidden = visible
        animateToolbar(visible)
    }

    override fun onFragmentChildAdded(fragment: BaseFragment2, containerId: Int) {

    }

    override fun showExitDialog() {
        val labOpData = operationData as LabAnalysisTicket
        // Tickets without a processId get a choice between saving as a draft and exiting. All
        // other tickets use the base exit dialog.
        if (labOpData.processId == null) {
            DialogHelper.buttonSheet(
                this,
                getStringRes(R.string.exit_additive),
                getStringRes(R.string.exit_additive_message),
                DialogHelper.DialogAction(getStringRes(R.string.save_and_exit), isPrimary = false) {
                    submitWithStatus(SubmitStatus.Draft)
                },
                DialogHelper.DialogAction(getStringRes(R.string.exit_operation), isPrimary = true) {
                    closeFlow()
                }
            ).show()
        } else {
            super.showExitDialog()
        }
    }

    override fun showSubmitDialog() {
        val labOpData = operationData as LabAnalysisTicket
        if (labOpData.processId == null) {
            // Decision table, with none, some or all metrics filled. With no processId: none leads
            // to draft or cancel, all submits directly, and some adds a flagged submit option.
            // With a processId: none shows an alert, all submits a correction directly, and some
            // asks before correcting.
            if (labOpData.noMetricHasValue()) {
                DialogHelper.buttonSheet(
                    this,
                    getStringRes(R.string.lab_submit_title),
                    getStringRes(R.string.reason_offline_submit_off_farm),
                    DialogHelper.DialogAction(getStringRes(R.string.save_operation),
                        isPrimary = false) { submitWithStatus(SubmitStatus.Draft) },
                    DialogHelper.DialogAction(getStringRes(R.string.cancel_b),
                        isPrimary = false) { }
                ).show()
            } else {
                if (labOpData.allMetricsHaveValues()) {
                    submitWithStatus(SubmitStatus.Submit)
                } else {
                    DialogHelper.buttonSheet(
                        this,
                        getStringRes(R.string.lab_submit_title),
                        getStringRes(R.string.reason_offline_submit_off_farm),
                        DialogHelper.DialogAction(getStringRes(R.string.save_operation),
                            isPrimary = false) { submitWithStatus(SubmitStatus.Draft) },
                        DialogHelper.DialogAction(getStringRes(R.string.save_operation_flagged),
                            isPrimary = true) {
                            // The flag must be set before submitting, so it is already in place
                            // when the summary reads isFlagged.
                            flagged = true
                            submitWithStatus(SubmitStatus.Submit)
                        },
                        DialogHelper.DialogAction(getStringRes(R.string.cancel_b),
                            isPrimary = false) { }
                    ).show()
                }
            }
        } else {
            if (labOpData.noMetricHasValue()) {
                DialogHelper.createAlert(
                    this,
                    getStringRes(R.string.cannot_correct_title),
                    getStringRes(R.string.cannot_correct_message)
                ).show()
            } else if (labOpData.allMetricsHaveValues()) {
                submitWithStatus(SubmitStatus.Correct)
            } else {
                DialogHelper.buttonSheet(
                    this,
                    getStringRes(R.string.lab_submit_title),
                    getStringRes(R.string.reason_offline_submit_off_farm),
                    DialogHelper.DialogAction(getStringRes(R.string.submit),
                        isPrimary = true) { submitWithStatus(SubmitStatus.Correct) },
                    DialogHelper.DialogAction(getStringRes(R.string.cancel_b),
                        isPrimary = false) { }
                ).show()
            }
        }
    }

    /**
     * Stores the status on the ticket and then opens the summary. onFilesSubmitted depends on this
     * order to pick its message.
     */
    private fun submitWithStatus(status: SubmitStatus) {
        val labOpData = operationData as LabAnalysisTicket
        labOpData.submitType = status
        showSummary()
    }

    private fun refreshAfterSubmit() {
        // Clearing showMenuAction before invalidateOptionsMenu makes the rebuilt menu drop the
        // overflow item.
        showMenuAction = false
        ActivityHelper.setLoading(this, true)
        val labOpData = operationData as LabAnalysisTicket
        // Removes the details item from the current fragment, if there is one, and makes the
        // ticket editable again.
        findTicketFragment()?.removeDetailsItem()
        labOpData.editState.editable = true
        invalidateOptionsMenu()
        ActivityHelper.setLoading(this, false)
    }

    private fun findTicketFragment(): BrideNiaFragment? {
        return currentFragment as? BrideNiaFragment
    }

    private fun animateToolbar(visible: Boolean) {
        // A visible header slides to its resting position. A hidden one moves up by its own
        // height, matching the initial offset set in buildHeaderView.
        val translation = if (visible) 0f else -headerContainer.height.toFloat()
        headerContainer.animate()
            .translationY(translation)
            .setDuration(250)
            .start()
    }
}
