package com.ixrozo.norvano.workorders

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.ixrozo.norvano.App
import com.ixrozo.norvano.BarcodeNameResolver
import com.ixrozo.norvano.TestSession
import com.ixrozo.norvano.ui.prinoZa.PrinoZaActivity
import com.ixrozo.norvano.ui.prinoZa.bralaZa.BralaZaViewModel
import com.ixrozo.norvano.ui.prinoZa.bralaZa.BralaZaViewModel.BralaZaIntent
import com.ixrozo.norvano.ui.prinoZa.selectLocation.SelectLocationViewModel
import norvano.server.NorvanoServer
import app.model2.SimpleSearchResult
import selectlocation.StorageKind
import norvano.server.i
import norvano.server.s
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * J46: a batch's barrels moved, as the Compose screens' taps send their intents: one selected by
 * tap, one by a device scan, both moved to Hall B, one moved back (undo), the move submitted.
 */
@RunWith(RobolectricTestRunner::class)
class MoveBarrelsTest {

    private lateinit var server: NorvanoServer

    @Before fun startServer() { server = NorvanoServer(port = 0).start(); TestSession.logIn(server) }
    @After fun stopServer() = server.stop()

    @Test
    fun selectMoveUndoAndSubmit() {
        val screen = Screen.start(Intent().putExtra("prinoZaProductId", "103"), PrinoZaActivity::class.java)
        val barrels = ViewModelProvider(screen)[BralaZaViewModel::class.java]
        TestSession.awaitMain { barrels.state.value.numberOfBarrels == 4 }

        barrels.onIntent(BralaZaIntent.OnUnmovedBarrelPressed(11, 10, true))
        App.instance.frontScreen.register("B002", BarcodeNameResolver("1"))
        TestSession.awaitMain { barrels.state.value.numberOfSelectedBarrels == 2 }

        barrels.onIntent(BralaZaIntent.OnPrinoZaPressed)
        val location = ViewModelProvider(screen)[SelectLocationViewModel::class.java]
        TestSession.awaitMain { location.state.value.buildings.isNotEmpty() }
        location.onIntent(SelectLocationViewModel.Intent.OnBuildingSelected(location.state.value.buildings.indexOfFirst { it.name == "Barrel Hall" }))
        location.onIntent(SelectLocationViewModel.Intent.OnStorageAreaTextFieldPressed)
        TestSession.awaitMain { location.state.value.selectedSearchField == StorageKind.StorageArea }
        screen.onSearchResultSelected(SimpleSearchResult(13, "Hall B")) // the area picked in the live search
        TestSession.awaitMain { location.state.value.storageAreaTextField.text == "Hall B" }
        location.onIntent(SelectLocationViewModel.Intent.OnMovePressed)
        TestSession.awaitMain { barrels.state.value.numberOfMovedBarrels == 2 }

        barrels.onIntent(BralaZaIntent.OnMovedBarrelPressed(12, 10, true))
        TestSession.awaitMain { barrels.state.value.barrels.single { it.id == 12 }.isChecked }
        barrels.onIntent(BralaZaIntent.OnUndoPrinoZaPressed)
        TestSession.awaitMain { barrels.state.value.numberOfMovedBarrels == 1 }

        barrels.onIntent(BralaZaIntent.OnSubmitPressed)
        TestSession.awaitMain { Screen.texts(screen).contains("Submit") }
        Screen.click(screen.window.decorView, "Submit")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the summary starts its uploads after half a second
        TestSession.awaitMain { server.store.vessel(11)?.i("area") == 13 }
        assertEquals(12, server.store.vessel(12)?.i("area"))
        assertEquals("A1", server.store.vessel(12)?.s("bay"))
    }
}
