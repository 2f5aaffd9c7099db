/*
 * Edits the stock distribution of one item through an AdjustmentFragment and submits it to the
 * server. It is started with createIntent. setupViews attaches the fragment once, and scanned or
 * camera-picked areas are passed to that fragment when it implements StringCallback. Hardware
 * scans go through BarcodeLookup, which reports to onFound or onLookupFailed; the scanReady flag
 * allows only one lookup at a time. Submitting first validates the distributions. onFilesSubmitted
 * then copies the valid distributions into the operation, calls ApiClient.adjustStock and finishes
 * with the returned items. The lookup listener is registered in onResume and removed in onPause.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.ViewGroup
import app.data.FeatureFlags
import app.form.StringCallback
import app.main.OperationBaseScreen
import app.model2.OperationType
import app.stock2.Area
import app.stock2.StockAdjustmentOperation
import app.ui.applyFragmentOps
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.BarcodeLookup
import com.ixrozo.norvano.BarcodeNameResolver
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.Navigator
import com.ixrozo.norvano.R
import app.model2.ContentSource
import com.ixrozo.norvano.fragments.stock.adjustment.AdjustmentFragment
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.setGoneWhen
import java.lang.ref.WeakReference
import java.util.Date
import com.ixrozo.norvano.resString

class StockAdjustmentActivity : OperationBaseScreen<StockAdjustmentOperation>(),
    AdjustmentFragment.IAdjustmentFragmentListener,
    Navigator,
    BarcodeLookup.BarcodeLookupListener {

    /**
     * Comes from saved state when there is some, otherwise from the intent. It decides whether the
     * barcode button shows and is passed on to the fragment.
     */
    private var canAddAnother = false
    /**
     * Evaluated on first access only, so later changes to itemCode do not change the title.
     */
    private val titleLazy = lazy {
        val op = operationData
        resString(R.string.operation_adjust_stock, op.itemCode)
    }
    private val subtitleLazy = lazy {
        resString(R.string.operation_page_title)
    }
    private val showsNavigation = true
    override fun getOperationType() = OperationType.StockAdjustment
    private val barcodeScannerHelper = BarcodeLookup()
    /**
     * Cleared by register before a lookup starts. It is set again by onFound, by onLookupFailed's
     * dialog and by the error dialog's confirm action.
     */
    private var scanReady = true
    val actionBarTitle: String
        get() = subtitleLazy.value
    override fun getTitleText(): String = titleLazy.value
    val isBackEnabled: Boolean
        get() = showsNavigation
    val container: ViewGroup?
        get() = rootContainer

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        // Only a restore that finds initJson empty stores the serialized operation, so an earlier
        // snapshot is kept across later restores.
        if (initJson.isEmpty()) {
            initJson = DataHolder.json.encodeToString(StockAdjustmentOperation.serializer(), operationData)
        }
        // A saved bundle takes precedence even when it lacks the key (then false). The intent
        // extra is read only on a fresh start, when savedInstanceState is null.
        canAddAnother = savedInstanceState?.getBoolean("CAN_ADD_ANOTHER", false) ?: intent.getBooleanExtra("CAN_ADD_ANOTHER", false)
        savedInstanceState?.let { bundle ->
            if (bundle.containsKey("OPERATION_START_TIME")) {
                lastDate = Date(bundle.getLong("OPERATION_START_TIME"))
            }
        }
    }

    override fun setupViews() {
        super.setupViews()
        supportActionBarCompat?.subtitle = actionBarTitle
        // The barcode button is visible only when the feature flag check passes and canAddAnother
        // is true.
        btnBarcode.setGoneWhen(!(FeatureFlags.isCameraOrExtra() && canAddAnother))
        // Skips adding when getAddedFragment already yields an AdjustmentFragment, for example
        // after the fragment manager restores it, so no second copy is stacked in the container.
        if (getAdjustmentFragment() == null) {
            val operationData = operationData
            val adjustmentData = AdjustmentFragment.Data(
                isLotTracked = operationData.isLotTracked,
                canAddAnother = canAddAnother,
                locations = operationData.locationList,
                unit = operationData.unit,
                itemCode = operationData.itemCode,
                itemId = operationData.itemId
            )
            val adjustmentConfig = AdjustmentFragment.Config(adjustmentData)
            supportFragmentManagerCompat.applyFragmentOps {
                add(
                    fragmentContainer.id,
                    AdjustmentFragment.newInstance(adjustmentConfig),
                    "ADDED_FRAGMENT"
                )
            }
        }
    }

    override fun showError(title: String, prompt: String) {
        // A weak reference, checked together with isFinishing, keeps the dialog callback from
        // touching a finished activity.
        val activityRef = WeakReference(this)
        DialogHelper.confirmDialog(this, title, prompt) {
            val activity = activityRef.get()
            if (activity != null && !activity.isFinishing) {
                activity.setScanReady()
            }
        }.show()
    }

    override fun shouldConfirmExit(): Boolean {
        val fragment = getAdjustmentFragment()
        val operationData = operationData
        // Exit needs confirmation if any one of these holds: the fragment reports edited
        // distributions, there are attachments, or the notes are non-empty.
        return fragment?.wasDistributionEdited() == true ||
                operationData.attachments.isNotEmpty() ||
                operationData.notes.stringValue.isNotEmpty()
    }

    override fun onSubmit() {
        val adjustmentFragment = getAdjustmentFragment()
        // A missing fragment or failed validation leaves the summary untouched.
        if (adjustmentFragment?.validateDistributions() == true) {
            resetSummaryFragment()
        }
    }

    override fun startBarcodeScanner() {
        val companion = AreaBarcodeScanningActivity.Companion
        val intent = companion.createIntent(this, true)
        // The chosen area comes back through onActivityResult under SCAN_VIEW_ID.
        startActivityForResult(intent, companion.SCAN_VIEW_ID)
    }

    override fun canAttachFiles(): Boolean = false

    override fun canBackDate(): Boolean = false

    override fun onFilesSubmitted(confirmedExceptions: Set<*>) {
        super.onFilesSubmitted(confirmedExceptions)
        val activityRef = WeakReference(this)
        val adjustmentFragment = getAdjustmentFragment()
        if (adjustmentFragment != null) {
            val operationData = operationData
            // Only the distributions that the fragment reports as valid are sent, and they replace
            // any earlier locations.
            operationData.locations = adjustmentFragment.getValidDistributions()
            run {
                // If the activity is gone or finishing, the response is dropped. An error goes to
                // the summary fragment. On success the summary fragment finishes first, and only
                // then does the activity log, return the items and close.
                ApiClient.adjustStock(operationData) { listResponse, error ->
                    val activity = activityRef.get()
                    if (activity != null && !activity.isFinishing) {
                        if (error != null) {
                            activity.summaryFragment?.let { it.finish(error) }
                        } else {
                            activity.summaryFragment?.let { fragment ->
                                fragment.finish(null) {
                                    activity.presenter.logPause()
                                    val responseItems = listResponse?.items ?: emptyList()
                                    activity.finishWithOperationItems(responseItems)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onLookupFailed(displayedName: String, error: AppError) {
        val activityRef = WeakReference(this)
        DialogHelper.showScanError(this, error, displayedName) {
            val activity = activityRef.get()
            if (activity != null && !activity.isFinishing) {
                activity.setScanReady()
            }
        }
    }

    override fun register(newBarcode: String, source: BarcodeNameResolver?) {
        // Scans that arrive while a lookup is pending are dropped, not queued.
        if (scanReady) {
            scanReady = false
            barcodeScannerHelper.onBarcodeScanned(newBarcode, true, BarcodeLookup.DeviceMode.Scanner)
        }
    }

    override fun onFound(area: Area, bay: String, displayedName: String) {
        setScanReady()
        val companion = getAddedFragment()
        if (companion is StringCallback) {
            companion.onSelected(area, bay, displayedName)
        }
    }

    private fun getAdjustmentFragment(): AdjustmentFragment? {
        val companion = getAddedFragment()
        return if (companion is AdjustmentFragment) companion else null
    }

    /**
     * Returns result code 100 with the refresh flag. For example, the emptyList() fallback above
     * is not an ArrayList, so an empty ArrayList is sent.
     */
    private fun finishWithOperationItems(newItems: List<Parcelable>) {
        val result = Intent().apply {
            putExtra("IS_REFRESH_NEEDED", true)
            // Anything that is not already an ArrayList is replaced by an empty list
            putParcelableArrayListExtra(
                "OPERATION_ITEMS_RESPONSE",
                (newItems as? ArrayList<Parcelable>) ?: ArrayList<Parcelable>()
            )
        }
        setResult(100, result)
        finish()
    }

    private fun setScanReady() {
        if (!scanReady) {
            scanReady = true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results without data or with another request code are ignored. The result code itself is
        // not checked.
        if (data != null) {
            val requestId = AreaBarcodeScanningActivity.Companion.SCAN_VIEW_ID
            if (requestCode == requestId) {
                val area = data.getParcelableExtra<AreaBarcodeScanningActivity.Data>("RETURNED_STORAGE_AREA_DATA")
                if (area != null) {
                    val companion = getAddedFragment()
                    if (companion is StringCallback) {
                        companion.onSelected(area.area, area.bay, area.displayedName)
                    }
                }
            }
        }
    }

    override fun onPause() {
        // Lookup callbacks are detached while paused and reattached in onResume.
        App.removeListener(this)
        barcodeScannerHelper.release()
        super.onPause()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs only when no start time was restored, so a restored start time is kept and
        // logCancel is not repeated.
        if (lastDate == null) {
            lastDate = Date()
            presenter.logCancel()
        }
    }

    override fun onResume() {
        super.onResume()
        App.addListener(this)
        barcodeScannerHelper.setListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so that restoreState can prefer it over the intent extra.
        outState.putBoolean("CAN_ADD_ANOTHER", canAddAnother)
        lastDate?.let { date ->
            outState.putLong("OPERATION_START_TIME", date.time)
        }
    }

    companion object {
        fun createIntent(context: Context, operation: StockAdjustmentOperation, canAddAnother: Boolean): Intent {
            return Intent(context, StockAdjustmentActivity::class.java).apply {
                putExtra("OPERATION_DATA", operation)
                putExtra("CAN_ADD_ANOTHER", canAddAnother)
            }
        }
    }
}
