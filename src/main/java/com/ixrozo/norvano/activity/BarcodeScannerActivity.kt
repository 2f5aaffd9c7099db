/*
 * Turns a scanned barcode into a lookup and then opens the screen for what was found. Scans arrive
 * through onBarcodeScanned or handleResult, and both pass the text and format to a
 * BarcodeResultHandler, which calls back one of the on...Code or on...Number methods while this
 * activity is resumed. Each of those methods starts a found-barcode animation and a network lookup
 * at the same time. The shared scanJob field, read and written under a lock on the activity, stops
 * a second scan from starting another lookup while one is pending. The result screen opens once
 * both the animation and the lookup are done, whichever ends last; a failed lookup shows an error
 * dialog and resumes scanning after the dialog is dismissed.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.BarcodeNameResolver
import com.ixrozo.norvano.BarcodeResultHandler
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.showFadingOverlayWithCallback
import com.ixrozo.norvano.ui.workOrder.jobList.JobsListActivity
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import bridenia.LabAnalysisTicket
import app.main.TabHostActivity
import app.model2.Booking
import app.model2.ContentSource
import app.model2.DeferredResult
import app.model2.ProductBatch
import app.model2.VineyardBlock
import app.stock.Stock
import workorder.WorkOrderModel

class BarcodeScannerActivity : BarcodeScannerBaseActivity(), BarcodeResultHandler.Listener {
    /**
     * Origin of the scan, parsed in onCreate from the intent extra and passed with every scan to
     * barcodeRouter; it is lateinit, so reading it before onCreate throws.
     */
    private lateinit var source: ContentSource
    /**
     * Chooses which listener callback runs for each barcode. It has this activity as its listener
     * only between onResume and onPause.
     */
    private val barcodeRouter = BarcodeResultHandler()
    /**
     * Non-null while a lookup is in flight, and every handler ignores a new scan while it is set.
     * It is completed with null and cleared when the lookup ends, or in openJobAndFinish for work
     * orders. It is also handed to the fading overlay when the animation ends before the lookup
     * does.
     */
    var scanJob: DeferredResult? = null

    /**
     * Navigation for each kind of lookup result: each lambda starts the matching screen and
     * finishes this scanner, so a successful scan always leaves the scanner.
     */
    val onBookingSelected: (Booking) -> Unit = { booking ->
        startActivityForResult(BookingsActivity.createIntent(this, booking), BookingsActivity.requestCode)
        supportFinishAfterTransition()
    }
    val onProductSelected: (ProductBatch) -> Unit = { product ->
        val productIntent = Intent(this, ProductActivity::class.java)
        productIntent.putExtra("Product", product)
        supportFinishAfterTransition()
        startActivity(productIntent)
    }
    val onBlockSelected: (VineyardBlock) -> Unit = { block ->
        supportFinishAfterTransition()
        startActivity(BlockActivity.getIntent(this, block))
    }
    val onLabSelected: (LabAnalysisTicket) -> Unit = { ticket ->
        supportFinishAfterTransition()
        startActivity(LabAnalysisActivity.createIntent(this, ticket))
    }
    val onStockSelected: (Stock) -> Unit = { stock ->
        supportFinishAfterTransition()
        val config = StockActivity.Config(TabHostActivity.defaultHeaderConfig(), TabHostActivity.defaultTintColor, stock)
        val intent = StockActivity.newIntent(this, config)
        startActivity(intent)
    }

    /**
     * Part numbers resolve to a booking. The handlers below all follow this pattern, which races
     * the found animation against the lookup. hasFinished records that the animation ended, and
     * pendingResult holds a booking that arrived first. Both captured locals are touched only
     * inside synchronized on the activity, so whichever event runs second sees what the first one
     * left.
     */
    override fun onPartNumber(barcode: String) =
        synchronized(this) {
            if (scanJob == null) {
                var hasFinished = false
                var pendingResult: Booking? = null

                // Runs when the animation ends. For example, if the lookup returns at 300 ms and
                // the animation ends at 600 ms, pendingResult is already set and the booking opens
                // here. If the animation ends first, the overlay is shown with the still-open
                // scanJob, and the lookup callback opens the booking later.
                launchLookup(barcode) {
                    synchronized(this) {
                        hasFinished = true
                        if (pendingResult != null) {
                            onBookingSelected(pendingResult!!)
                        } else {
                            // This branch is also reached after a failed lookup. By then scanJob
                            // has been cleared, so no overlay is shown.
                            scanJob?.let { scanJob ->
                                showFadingOverlayWithCallback(scanJob)
                            }
                        }
                    }
                }
                // The lookup callback holds only a weak reference, so a pending request does not
                // keep the activity alive, and its result is dropped once the activity has been
                // collected.
                val activityRef = WeakReference(this)

                // Set before the request is made so the callback finds the job to complete. If the
                // callback runs on another thread, the lock held here makes it wait until this
                // method returns.
                scanJob = DeferredResult()

                // ---- LOOK UP BOOKING ----
                ApiClient.getBookingsByBarcode(barcode) { booking, error ->
                    val instance = activityRef.get() ?: return@getBookingsByBarcode
                    // Results that arrive while the activity is finishing are dropped, so a
                    // closing screen neither navigates nor shows a dialog.
                    if (instance.isFinishing) return@getBookingsByBarcode

                    synchronized(instance) {
                        // Completes the job with null before clearing it. Clearing scanJob is what
                        // lets the next scan start a lookup.
                        instance.scanJob?.complete(null)
                        instance.scanJob = null

                        if (booking != null) {
                            if (hasFinished) {
                                instance.onBookingSelected(booking)
                            } else {
                                pendingResult = booking
                            }
                        } else {
                            // A null error is reported as AppError.OfflineError. Scanning stays
                            // paused until the dialog's dismiss callback runs resumeAfterDismiss.
                            DialogHelper.showBookingError(
                                instance, error ?: AppError.OfflineError(), barcode
                            ) {
                                instance.resumeAfterDismiss()
                            }
                        }
                    }
                }
            }
        }

    /**
     * Serial numbers resolve to a work order. Unlike the other handlers, a successful lookup does
     * not clear scanJob in its callback, so scanJob stays set until the job screen has been
     * started.
     */
    override fun onSerialNumber(barcode: String) =
        synchronized(this) {
            if (scanJob == null) {
                var hasFinished = false
                var pendingResult: WorkOrderModel? = null

                launchLookup(barcode) {
                    synchronized(this) {
                        hasFinished = true
                        if (pendingResult != null) {
                            openJobAndFinish(pendingResult!!)
                        } else {
                            scanJob?.let { scanJob ->
                                showFadingOverlayWithCallback(scanJob)
                            }
                        }
                    }
                }
                val activityRef = WeakReference(this)

                scanJob = DeferredResult()

                // ---- LOOK UP JOB ----
                ApiClient.getWorkorderByBarcode(barcode) { job, error ->
                    val instance = activityRef.get() ?: return@getWorkorderByBarcode
                    if (instance.isFinishing) return@getWorkorderByBarcode

                    // This callback holds the lock and leaves scanJob set on success;
                    // openJobAndFinish clears it.
                    synchronized(instance) {
                        if (job != null) {
                            if (hasFinished) {
                                openJobAndFinish(job)
                            } else {
                                pendingResult = job
                            }
                        } else {
                            // Here scanJob is cleared only on failure, letting a later scan start
                            // a new lookup.
                            instance.scanJob?.complete(null)
                            instance.scanJob = null
                            DialogHelper.showJobError(
                                instance, error ?: AppError.OfflineError(), barcode
                            ) {
                                instance.resumeAfterDismiss()
                            }
                        }
                    }
                }
            }
        }

    /**
     * Lot numbers resolve to a lab analysis ticket, using the same animation and lookup race as
     * onPartNumber.
     */
    override fun onLotNumber(barcode: String) =
        synchronized(this) {
            if (scanJob == null) {
                var hasFinished = false
                var pendingResult: LabAnalysisTicket? = null

                launchLookup(barcode) {
                    synchronized(this) {
                        hasFinished = true
                        if (pendingResult != null) {
                            onLabSelected(pendingResult!!)
                        } else {
                            scanJob?.let { scanJob ->
                                showFadingOverlayWithCallback(scanJob)
                            }
                        }
                    }
                }
                val activityRef = WeakReference(this)

                scanJob = DeferredResult()

                // ---- LOOK UP LAB REQUEST ----
                ApiClient.getLabRequest(barcode) { result, error ->
                    val lab = result as? LabAnalysisTicket
                    val instance = activityRef.get() ?: return@getLabRequest
                    if (instance.isFinishing) return@getLabRequest

                    synchronized(instance) {
                        instance.scanJob?.complete(null)
                        instance.scanJob = null

                        // lab is null both when nothing came back and when the result was not a
                        // LabAnalysisTicket, and either case shows the lab error dialog.
                        if (lab != null) {
                            if (hasFinished) {
                                instance.onLabSelected(lab)
                            } else {
                                pendingResult = lab
                            }
                        } else {
                            DialogHelper.showLabError(
                                instance, error ?: AppError.OfflineError(), barcode
                            ) {
                                instance.resumeAfterDismiss()
                            }
                        }
                    }
                }
            }
        }

    /**
     * The animation and the error dialog show displayedName, while the stock lookup uses the raw
     * barcode.
     */
    override fun onPrefixedCode(barcode: String, displayedName: String) =
        synchronized(this) {
            if (scanJob == null) {
                var hasFinished = false
                var pendingResult: Stock? = null

                launchLookup(displayedName) {
                    synchronized(this) {
                        hasFinished = true
                        if (pendingResult != null) {
                            onStockSelected(pendingResult!!)
                        } else {
                            scanJob?.let { scanJob ->
                                showFadingOverlayWithCallback(scanJob)
                            }
                        }
                    }
                }
                val activityRef = WeakReference(this)

                scanJob = DeferredResult()

                // ---- LOOK UP STOCK ----
                ApiClient.getStock(barcode) { stock, error ->
                    val instance = activityRef.get() ?: return@getStock
                    if (instance.isFinishing) return@getStock

                    synchronized(instance) {
                        instance.scanJob?.complete(null)
                        instance.scanJob = null

                        if (stock != null) {
                            if (hasFinished) {
                                instance.onStockSelected(stock)
                            } else {
                                pendingResult = stock
                            }
                        } else {
                            DialogHelper.showStockError(
                                instance,
                                error ?: AppError.OfflineError(),
                                displayedName
                            ) { instance.resumeAfterDismiss() }
                        }
                    }
                }
            }
        }

    /**
     * Builds the dialog inside lifecycleScope on the main dispatcher, which ties it to this
     * activity's lifecycle. Retry resumes scanning the same way resumeAfterDismiss does, but
     * leaves the found-barcode view as it is.
     */
    override fun showMessage(title: String, prompt: String) {
        lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                DialogHelper.promptDialog(
                    this@BarcodeScannerActivity,
                    title,
                    prompt,
                    onRetry = {
                        if (isUseMlKit) {
                            resultHandled = false
                        } else {
                            scannerView.resumeCameraPreview(this@BarcodeScannerActivity)
                        }
                    }
                ).show()
            }
        }
    }

    override fun onBarcodeScanned(barcode: String, format: String?) {
        // Set before routing. On the ML Kit path, resumeAfterDismiss or a retry in showMessage
        // sets it back to false to resume scanning.
        resultHandled = true
        beepAndVibrate()
        // The format may be null here. The resolver built from it, together with source, lets the
        // router pick the callback.
        val codes = BarcodeNameResolver(format)
        barcodeRouter.onBarcodeScanned(barcode, codes, source)
    }

    /**
     * Quantity codes look up a vineyard block by the numeric value, and displayedName is what the
     * animation and the error dialog show.
     */
    override fun onQuantityCode(value: Int, displayedName: String) =
        synchronized(this) {
            if (scanJob == null) {
                var hasFinished = false
                var pendingResult: VineyardBlock? = null

                launchLookup(displayedName) {
                    synchronized(this) {
                        hasFinished = true
                        if (pendingResult != null) {
                            onBlockSelected(pendingResult!!)
                        } else {
                            scanJob?.let { scanJob ->
                                showFadingOverlayWithCallback(scanJob)
                            }
                        }
                    }
                }
                val activityRef = WeakReference(this)
                scanJob = DeferredResult()
                //LOOK UP BLOCK.
                ApiClient.getBlockTab(value) { block, error ->
                    val instance = activityRef.get() ?: return@getBlockTab
                    if (instance.isFinishing) return@getBlockTab

                    synchronized(instance) {
                        instance.scanJob?.complete(null)
                        instance.scanJob = null

                        if (block != null) {
                            if (hasFinished) {
                                instance.onBlockSelected(block)
                            } else {
                                pendingResult = block
                            }
                        } else {
                            DialogHelper.showBlockError(
                                instance, error ?: AppError.OfflineError(), displayedName
                            ) {
                                instance.resumeAfterDismiss()
                            }
                        }
                    }
                }
            }
        }

    /**
     * Barcodes routed here are searched as products, with the same race as onPartNumber.
     */
    override fun onDefaultCode(barcode: String) =
        synchronized(this) {
            if (scanJob == null) {
                var hasFinished = false
                var pendingResult: ProductBatch? = null
                launchLookup(barcode) {
                    synchronized(this) {
                        hasFinished = true
                        if (pendingResult != null) {
                            onProductSelected(pendingResult!!)
                        } else {
                            scanJob?.let { scanJob ->
                                showFadingOverlayWithCallback(scanJob)
                            }
                        }
                    }
                }
                val activityRef = WeakReference(this)

                scanJob = DeferredResult()

                // ---- LOOK UP PRODUCT ----
                ApiClient.searchProductByBarcode(barcode) { product, error ->
                    val instance = activityRef.get() ?: return@searchProductByBarcode
                    if (instance.isFinishing) return@searchProductByBarcode

                    synchronized(instance) {
                        instance.scanJob?.complete(null)
                        instance.scanJob = null

                        if (product != null) {
                            if (hasFinished) {
                                instance.onProductSelected(product)
                            } else {
                                pendingResult = product
                            }
                        } else {
                            DialogHelper.showProductError(
                                instance,
                                error ?: AppError.OfflineError(),
                                barcode
                            ) { instance.resumeAfterDismiss() }
                        }
                    }
                }
            }
        }

    /**
     * Does not touch resultHandled. After a failed lookup, this path resumes through
     * scannerView.resumeCameraPreview.
     */
    override fun handleResult(rawResult: com.google.zxing.Result) {
        beepAndVibrate()
        val barcode = rawResult.text
        val format = rawResult.barcodeFormat
        val codes = BarcodeNameResolver(format)
        barcodeRouter.onBarcodeScanned(barcode, codes, source)
    }

    /**
     * Order of steps: start the job screen, then complete and clear scanJob, then finish the
     * scanner. Both callers run inside synchronized on the activity, so the scanJob update is made
     * under the lock.
     */
    private fun openJobAndFinish(job: WorkOrderModel) {
        startActivity(JobsListActivity.newIntent(this, job))
        scanJob?.complete(null)
        scanJob = null
        supportFinishAfterTransition()
    }


    /**
     * Switches to the main thread whatever thread the caller is on. onFinished is passed to
     * animateShow, and the handlers treat that call as the end of the animation.
     */
    private fun launchLookup(name: String, onFinished: () -> Unit) {
        lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                binding.barcodeFoundView.animateShow(name, onFinished)
            }
        }
    }

    companion object ScannerIntents {
        /**
         * The source string must be the name of a ContentSource constant. onCreate reads the extra
         * with !! and ContentSource.valueOf, so a missing extra throws NullPointerException and an
         * unknown name throws IllegalArgumentException.
         */
        fun createIntent(context: Context, source: String): Intent {
            val intent = Intent(context, BarcodeScannerActivity::class.java)
            intent.putExtra("PRIMARY_BARCODE_SCAN_SOURCE", source)
            return intent
        }
    }

    /**
     * Called from the error dialogs' dismiss callbacks. It hides the found-barcode view, then
     * restarts scanning: ML Kit scanning restarts by clearing resultHandled, and otherwise the
     * camera preview is resumed.
     */
    private fun resumeAfterDismiss() {
        binding.barcodeFoundView.animateHide()

        if (isUseMlKit) {
            resultHandled = false
        } else {
            scannerView.resumeCameraPreview(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source = intent.getStringExtra("PRIMARY_BARCODE_SCAN_SOURCE")!!
        this.source = ContentSource.valueOf(source)
    }

    override fun onPause() {
        // Detaching the listener before pausing keeps scans from reaching a paused activity.
        // onResume attaches it again after super.onResume.
        barcodeRouter.clearListener()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        barcodeRouter.setListener(this)
    }
}
