/*
 * Runs a fermentation operation screen on top of OperationBaseScreen. It shows the operation's
 * details in an overlay and adds a FermentFragment, which reads the operation and the product
 * version code back through the listener properties. restoreState takes a JSON snapshot of
 * operationData, and shouldConfirmExit compares against that snapshot to detect edits. onSubmit
 * either resets the summary fragment or shows a leave-page dialog, depending on the fragment's
 * state. Once files are submitted, observeSubmit sends the operation through ApiClient and, on
 * success, finishes the activity with a result.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.OverlayDetailsLayout
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.fragments.ferment.FermentFragment
import app.ferment.FermentOperation
import app.main.OperationBaseScreen
import app.model2.OperationType
import app.ui.applyFragmentOps
import java.lang.ref.WeakReference
import java.util.Date
import com.ixrozo.norvano.getLocalizedString

class FermentActivity :
    OperationBaseScreen<FermentOperation>(),
    FermentFragment.IFermentListener {
    private var photoEnabled = false
    private var contentView: OverlayDetailsLayout? = null
    private var productVersionCode: String? = null

    /**
     * Looked up through getAddedFragment on every read, so it is null until setupViews has added
     * the fragment.
     */
    private val fermentFragment: FermentFragment?
        get() = getAddedFragment() as? FermentFragment

    private val title: String = getLocalizedString(R.string.fermentation)

    override fun getTitleText(): String = title

    private val subtitle: String = getLocalizedString(R.string.label_lab_analysis_title)

    private val titleVisible: Boolean = true

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)

        // Only an empty snapshot is replaced, so a non-empty initJson that is already held stays
        // the baseline for shouldConfirmExit.
        if (initJson.isEmpty()) {
            initJson =
                DataHolder.json.encodeToString(
                    FermentOperation.serializer(),
                    operationData
                )
        }

        // Null when the intent carries no code; the fragment receives it through fermentName.
        productVersionCode = intent.getStringExtra("PRODUCT_VERSION_CODE")
    }

    private fun observeSubmit() {
        // The callback holds the activity only weakly, so a reply that arrives after the activity
        // is gone or finishing is dropped instead of touching a dead screen.
        val me = WeakReference(this)

        val op = ApiClient.saveFermentActivity(operationData) { data, error ->
            val activity = me.get() ?: return@saveFermentActivity

            if (activity.isFinishing) return@saveFermentActivity

            // On error the summary fragment is finished with that error and the activity stays
            // open.
            if (error != null) {
                activity.summaryFragment?.finish(error)
                return@saveFermentActivity
            }

            // On success the finish callback logs completion, then returns result code 100 with
            // FETCH_PRODUCT set to true before closing.
            activity.summaryFragment?.finish(null) {
                activity.presenter.logFinish()

                val resultIntent =
                    Intent().apply {
                        putExtra("FETCH_PRODUCT", true)
                    }

                activity.setResult(100, resultIntent)
                activity.finish()
            }
        }

        searchState = op
    }

    private fun setupContentView() {
        contentView =
            OverlayDetailsLayout(this).apply {
                attachTo(midCustomLayout.apply { visibility = android.view.View.VISIBLE })
                setItems(operationData.getDetails())
                setBackground(ContextCompat.getDrawable(this@FermentActivity, R.color.light_grey))
                setOverlayVisible(true)
            }
    }

    override fun setupViews() {
        super.setupViews()
        supportActionBarCompat?.subtitle = subtitle

        setupContentView()

        // Skips the add when a fragment is already present, such as one the fragment manager
        // restored after recreation, so two copies are never stacked in the container.
        if (fermentFragment == null) {
            supportFragmentManagerCompat.applyFragmentOps {
                add(
                    fragmentContainer.id,
                    FermentFragment.newInstance(),
                    "ADDED_FRAGMENT"
                )
            }
        }
    }

    override fun onSubmit() {
        val fragment = fermentFragment ?: return

        // Branches are checked in order, so a stopped fermentation wins over a complete lab
        // analysis; only the complete-analysis case returns without showing a dialog.
        val builder =
            when {
                fragment.isFermentationStopped() -> {
                    DialogHelper.infoDialog(
                        this,
                        ResourceUtils.getString(R.string.leave_page),
                        ResourceUtils.getString(R.string.cancel_fermentation)
                    )
                }

                fragment.isLabAnalysisComplete() -> {
                    resetSummaryFragment()
                    return
                }

                else -> {
                    DialogHelper.infoDialog(
                        this,
                        ResourceUtils.getString(R.string.leave_page),
                        ResourceUtils.getString(R.string.cancel_lab_edit)
                    )
                }
            }

        builder.show()
    }

    override val fermentModel: FermentOperation get() = operationData

    override val fermentName: String? get() = productVersionCode

    override fun cleanUpBeforeFinish() {
        presenter.logStepCompleted()
    }

    override fun getOperationType(): OperationType = OperationType.FermentActivity

    override fun canBackDate(): Boolean = titleVisible

    /**
     * True whenever the current data serializes differently from the snapshot taken in
     * restoreState, so any change to a serialized field asks for confirmation.
     */
    override fun shouldConfirmExit(): Boolean =
        DataHolder.json.encodeToString(
            FermentOperation.serializer(),
            operationData
        ) != initJson

    override fun canAttachFiles(): Boolean = false

    fun isPhotoEnabled(): Boolean = photoEnabled

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // A restored start time keeps the presenter from starting again.
        if (lastDate != null) return

        // On a first start, the current time is recorded before the presenter logs the start.
        lastDate = Date(System.currentTimeMillis())

        presenter.logStart()
    }

    override fun onFilesSubmitted(confirmedExceptions: Set<*>) {
        super.onFilesSubmitted(confirmedExceptions)

        // Sending starts only after the base class has handled the submitted files.
        observeSubmit()
    }

    companion object {
        fun createIntent(
            context: Context,
            fermentOperation: FermentOperation,
            productVersionCode: String?
        ): Intent =
            Intent(context, FermentActivity::class.java).apply {
                putExtra(
                    "OPERATION_DATA",
                    fermentOperation
                )
                // This key must match the one read in restoreState.
                putExtra("PRODUCT_VERSION_CODE", productVersionCode)
            }
    }
}
