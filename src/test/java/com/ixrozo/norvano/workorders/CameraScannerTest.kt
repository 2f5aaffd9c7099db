/*
 * Tests the barcode scanner screens under Robolectric with a stub server rule, passing decoded
 * ZXing Results straight into each screen's handleResult. One test follows the work order list's
 * action button to the scanner and checks that a lab request code starts LabAnalysisActivity with
 * a matching ticket. Another checks that the simple scanner hands its code back as the result. The
 * last sends a storage area QR code and waits for the area to be looked up and returned.
 */
package com.ixrozo.norvano.workorders

import android.content.Intent
import android.os.Build
import bridenia.LabAnalysisTicket
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.ixrozo.norvano.R
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.StubServer
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.activity.AreaBarcodeScanningActivity
import com.ixrozo.norvano.activity.BarcodeScannerActivity
import com.ixrozo.norvano.activity.LabAnalysisActivity
import com.ixrozo.norvano.activity.SimpleBarcodeScannerActivity
import com.ixrozo.norvano.ui.workOrder.WorkOrdersListActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The camera scanner screens. No camera here: a code reaches each screen through the scanner
 * view's result callback (handleResult), as the decoder hands it on.
 */
@RunWith(RobolectricTestRunner::class)
class CameraScannerTest {

    @get:Rule val stub = StubServer()

    @Before fun startServer() {
        // Gives any media a 200 ms length and no preparation delay, so the beep can play without a
        // sound device.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) } // the beep: no sound device here
    }

    /**
     * A Result with text only, no raw bytes and no result points; CODE_128 unless another format
     * is given.
     */
    private fun code(text: String, format: BarcodeFormat = BarcodeFormat.CODE_128) = Result(text, null, null, format)

    @Test
    fun aScannedLabRequestCodeOpensTheLabRequest() {
        val list = Screen.start(Intent(), WorkOrdersListActivity::class.java)
        list.findViewById<android.view.View>(R.id.fab)!!.performClick()
        val scanner = Screen.start(Screen.next(list), BarcodeScannerActivity::class.java)
        scanner.handleResult(code("LAB-0901"))
        val opened = Screen.next(scanner)
        assertEquals(LabAnalysisActivity::class.java.name, opened.component!!.className)
        // The ticket is found by type among all the extras, whatever its key; single() fails
        // unless there is exactly one.
        assertEquals("LAB-0901", opened.extras!!.keySet().map { opened.extras!!.get(it) }.filterIsInstance<LabAnalysisTicket>().single().requestId)
    }

    @Test
    fun theSimpleScannerReturnsTheCode() {
        val scanner = Screen.start(Intent(), SimpleBarcodeScannerActivity::class.java)
        scanner.handleResult(code("T1"))
        assertEquals(100, shadowOf(scanner).resultCode)
        assertEquals("T1", shadowOf(scanner).resultIntent.getStringExtra(SimpleBarcodeScannerActivity.SIMPLE_BARCODE_RESULT))
    }

    @Test
    fun aScannedStorageAreaIsLookedUpAndReturned() {
        val scanner = Screen.start(AreaBarcodeScanningActivity.createIntent(Screen.app, true), AreaBarcodeScanningActivity::class.java)
        // ctx carries the current session name, or a fixed name when there is none; the other
        // parameters carry storage id 12, its name and bay 3.
        val qr = "https://norvano.example/qr?ctx=${SessionManager.sessionName ?: "hillside"}&dn=Hall%20A%20bay%203&t=STORAGE-LOCATION&storageId=12&storageName=Hall%20A&bay=3"
        scanner.handleResult(code(qr, BarcodeFormat.QR_CODE))
        // The area is looked up through the server, so wait for the result code.
        TestSession.awaitMain { shadowOf(scanner).resultCode == 100 }
        val data = shadowOf(scanner).resultIntent.getParcelableExtra<AreaBarcodeScanningActivity.Data>("RETURNED_STORAGE_AREA_DATA")!!
        // The building name is not in the QR code, so it must come from the lookup.
        assertEquals(listOf(12, "Hall A", "Barrel Hall", "3"), listOf(data.area.id, data.area.name, data.area.building.name, data.bay))
    }
}
