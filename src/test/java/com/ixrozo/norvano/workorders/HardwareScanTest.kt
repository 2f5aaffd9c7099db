/*
 * Checks that a scan from the device's built-in scanner, delivered while the main screen is in
 * front just after the splash screen, starts the jobs screen of the scanned work order. The test
 * sets the device maker and marks the scanner alert as shown. It then walks from splash to main
 * through the intent each screen starts, delivers one CODE128 scan and waits for the work order's
 * job text.
 */
package com.ixrozo.norvano.workorders

import com.ixrozo.norvano.SplashScreen
import com.ixrozo.norvano.StubServer
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.activity.MainActivity
import com.ixrozo.norvano.getAppPreferences
import com.ixrozo.norvano.setHardwareScannerAlertShown
import com.ixrozo.norvano.ui.workOrder.jobList.JobsListActivity
import com.symbol.emdk.barcode.ScanDataCollection
import com.symbol.emdk.barcode.Scanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

/** A scan of the device's own scanner (EMDK) reaches the screen in front, here the main screen right after sign-in, which opens the work order. */
@RunWith(RobolectricTestRunner::class)
class HardwareScanTest {

    @get:Rule val stub = StubServer()

    @Test
    fun aDeviceScanRightAfterSignInOpensTheWorkOrderItNames() {
        ShadowBuild.setManufacturer("Zebra")
        Screen.app.getAppPreferences().setHardwareScannerAlertShown(true) // its one-time explanation seen before
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        val main = Screen.start(Screen.next(splash), MainActivity::class.java)
        var read = false
        // The lambda returns the delivery's own result, so the wait repeats the delivery until one
        // is accepted, and read keeps that result for the check below.
        TestSession.awaitMain { Scanner.deliverScan("TWL-0603", ScanDataCollection.LabelType.CODE128).also { read = it } }
        assertTrue(read)
        val opened = Screen.start(Screen.next(main), JobsListActivity::class.java)
        Screen.await(opened, "Crush parcel from Hill Block 3")
        assertEquals(JobsListActivity::class.java, opened.javaClass)
    }
}
