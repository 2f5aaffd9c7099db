package com.ixrozo.norvano.workorders

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import app.model2.SimpleSearchResult
import com.ixrozo.norvano.App
import com.ixrozo.norvano.BarcodeNameResolver
import com.ixrozo.norvano.StubServer
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.ui.prinoZa.PrinoZaActivity
import com.ixrozo.norvano.ui.prinoZa.bralaZa.BralaZaViewModel
import com.ixrozo.norvano.ui.prinoZa.bralaZa.BralaZaViewModel.BralaZaIntent
import com.ixrozo.norvano.ui.prinoZa.selectLocation.SelectLocationViewModel
import com.ixrozo.norvano.ui.prinoZa.selectLocation.SelectLocationViewModel.Intent as Location
import norvano.server.i
import norvano.server.s
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import selectlocation.StorageKind
import java.util.concurrent.TimeUnit

/**
 * J46: a batch's barrels moved, the Compose screens' taps sent as their intents: selected by tap
 * or by a device scan, given a destination, moved back (undo), submitted; a taken position is
 * refused with the server's 422 messages listed, and moved once they are confirmed.
 */
@RunWith(RobolectricTestRunner::class)
class MoveBarrelsTest {

    @get:Rule val stub = StubServer()
    private val server get() = stub.server
    private lateinit var screen: PrinoZaActivity
    private lateinit var barrels: BralaZaViewModel

    @Before fun start() {
        screen = Screen.start(Intent().putExtra("prinoZaProductId", "103"), PrinoZaActivity::class.java)
        barrels = ViewModelProvider(screen)[BralaZaViewModel::class.java]
        TestSession.awaitMain { barrels.state.value.numberOfBarrels == 4 }
    }

    /** The selected barrels moved to [area] (picked in the live search) at [bay]/[stack]. */
    private fun moveTo(areaId: Int, area: String, bay: String = "", stack: String = "") {
        barrels.onIntent(BralaZaIntent.OnPrinoZaPressed)
        val location = ViewModelProvider(screen)[SelectLocationViewModel::class.java]
        TestSession.awaitMain { location.state.value.buildings.isNotEmpty() }
        location.onIntent(Location.OnBuildingSelected(location.state.value.buildings.indexOfFirst { it.name == "Barrel Hall" }))
        location.onIntent(Location.OnStorageAreaTextFieldPressed)
        TestSession.awaitMain { location.state.value.selectedSearchField == StorageKind.StorageArea }
        screen.onSearchResultSelected(SimpleSearchResult(areaId, area))
        location.onIntent(Location.OnBayTextFieldChange(bay))
        location.onIntent(Location.OnStackTextFieldChange(stack))
        TestSession.awaitMain { location.state.value.storageAreaTextField.text == area && location.state.value.stackTextField.text == stack }
        location.onIntent(Location.OnMovePressed)
    }

    private fun submit() {
        barrels.onIntent(BralaZaIntent.OnSubmitPressed)
        TestSession.awaitMain { Screen.texts(screen).contains("Submit") }
        Screen.click(screen.window.decorView, "Submit")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the summary starts its uploads after half a second
    }

    @Test
    fun selectMoveUndoAndSubmit() {
        barrels.onIntent(BralaZaIntent.OnUnmovedBarrelPressed(11, 10, true))
        App.instance.frontScreen.register("B002", BarcodeNameResolver("1")) // the device scanner's scan
        TestSession.awaitMain { barrels.state.value.numberOfSelectedBarrels == 2 }
        moveTo(13, "Hall B")
        TestSession.awaitMain { barrels.state.value.numberOfMovedBarrels == 2 }

        barrels.onIntent(BralaZaIntent.OnMovedBarrelPressed(12, 10, true))
        TestSession.awaitMain { barrels.state.value.barrels.single { it.id == 12 }.isChecked }
        barrels.onIntent(BralaZaIntent.OnUndoPrinoZaPressed)
        TestSession.awaitMain { barrels.state.value.numberOfMovedBarrels == 1 }

        submit()
        TestSession.awaitMain { server.store.vessel(11)?.i("area") == 13 }
        assertEquals(12, server.store.vessel(12)?.i("area"))
        assertEquals("A1", server.store.vessel(12)?.s("bay"))
    }

    @Test
    fun aTakenPositionIsListedAndMovedOnceConfirmed() {
        barrels.onIntent(BralaZaIntent.OnUnmovedBarrelPressed(13, 10, true))
        TestSession.awaitMain { barrels.state.value.numberOfSelectedBarrels == 1 }
        moveTo(12, "Hall A", "A1", "2") // B002's place
        TestSession.awaitMain { barrels.state.value.numberOfMovedBarrels == 1 }
        submit()
        TestSession.awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        val warning = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals(true, Screen.texts(warning).contains("Hall A A1/2 already holds a barrel; move B003 there anyway?"))
        assertEquals("A2", server.store.vessel(13)?.s("bay"))
        Screen.click(warning, getLocalizedString(R.string.confirm_button))
        TestSession.awaitMain { server.store.vessel(13)?.s("stack") == "2" }
        assertEquals(listOf(12, "A1"), listOf(server.store.vessel(13)?.i("area"), server.store.vessel(13)?.s("bay")))
    }
}
