/*
 * Relays data between screens as one-shot events. dispatch maps each NavIntent to a private
 * launcher. The launcher may convert or filter the barrel list, then starts a coroutine in
 * viewModelScope that sends a sealed event on one of four channels. Screens collect the matching
 * public flows. Both intents coming from the BralaZa side use the same channel and differ only by
 * event subtype. Each dispatch starts its own coroutine, so several undelivered events can wait at
 * once, and all of them are cancelled when the ViewModel is cleared.
 */
package app.scanner2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.barcode.location.LocationDetails
import barrel.Barrel
import barrel.ScannerBralaZa
import barrel.SelectAndMoveMovedBarrel
import barrel.SelectAndPrinoZa
import barrel.toScannerBarrels
import barrel.toSelectAndMireVel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class ScanNavViewModel : ViewModel() {

    /**
     * The two subtypes travel on one channel, so a collector must branch on the subtype to know
     * which scanner mode was requested.
     */
    sealed class ShareBralaZaToScanner {
        data class ShareBralaZaToScannerBralaZa(
            val barrels: List<ScannerBralaZa>,
            val batchCode: String
        ) : ShareBralaZaToScanner()

        data class ShareBralaZaToScannerSelectAndMove(
            val barrels: List<SelectAndPrinoZa>,
            val batchCode: String
        ) : ShareBralaZaToScanner()
    }

    /**
     * With no capacity argument this is a rendezvous channel: send suspends until a collector
     * takes the event, nothing is buffered and nothing is replayed to a later collector.
     */
    private val shareBralaZaToScannerChannel = Channel<ShareBralaZaToScanner>()
    /**
     * Because receiveAsFlow consumes from the channel, each event reaches exactly one collector,
     * even if several screens collect this flow at the same time.
     */
    val shareBralaZaToScannerFlow =
        shareBralaZaToScannerChannel.receiveAsFlow()

    sealed class ShareScannerBralaZa {
        data class ShareScannerBralaZaToBralaZa(
            val barrels: List<ScannerBralaZa>
        ) : ShareScannerBralaZa()
    }

    /**
     * Rendezvous channel, like the one above: the event waits in a suspended sender until the
     * receiving screen collects.
     */
    private val shareScannerBralaZaChannel = Channel<ShareScannerBralaZa>()
    val shareScannerBralaZaFlow =
        shareScannerBralaZaChannel.receiveAsFlow()

    sealed class ShareScannerSelectAndMove {
        data class ShareScannerSelectAndMoveToBralaZa(
            val barrels: List<SelectAndMoveMovedBarrel>
        ) : ShareScannerSelectAndMove()
    }

    /**
     * Carries the moved-barrel list back unchanged, in contrast to the filtered list on the
     * channel above.
     */
    private val shareScannerSelectAndMoveChannel = Channel<ShareScannerSelectAndMove>()
    val shareScannerSelectAndMoveFlow =
        shareScannerSelectAndMoveChannel.receiveAsFlow()

    sealed class ShareScannerSelectLocation {
        data class ShareScannerSelectLocationToSelectLocation(
            val locationDetails: LocationDetails
        ) : ShareScannerSelectLocation()
    }

    /**
     * A single LocationDetails travels per event here; no list handling is involved.
     */
    private val shareScannerSelectLocationChannel =
        Channel<ShareScannerSelectLocation>()
    val shareScannerSelectLocationFlow =
        shareScannerSelectLocationChannel.receiveAsFlow()

    sealed class NavIntent {
        data class OnNavigateBralaZaToScannerBralaZa(
            val barrels: List<Barrel>,
            val batchCode: String
        ) : NavIntent()

        data class OnNavigateBralaZaToScannerSelectAndMove(
            val barrels: List<Barrel>,
            val batchCode: String
        ) : NavIntent()

        data class OnNavigateScannerBralaZaToBralaZa(
            val barrels: List<ScannerBralaZa>
        ) : NavIntent()

        data class OnNavigateScannerSelectAndMoveToBralaZa(
            val barrels: List<SelectAndMoveMovedBarrel>
        ) : NavIntent()

        data class OnNavigateScannerSelectLocationToSelectLocation(
            val locationDetails: LocationDetails
        ) : NavIntent()
    }

    /**
     * Returns at once. Any list conversion runs synchronously on the caller's thread, and only the
     * send is deferred to a coroutine.
     */
    fun dispatch(intent: NavIntent) {
        when (intent) {
            is NavIntent.OnNavigateBralaZaToScannerBralaZa -> {
                launchBralaZaToScannerBralaZa(
                    intent.barrels,
                    intent.batchCode
                )
            }

            is NavIntent.OnNavigateBralaZaToScannerSelectAndMove -> {
                launchBralaZaToScannerSelectAndMove(
                    intent.barrels,
                    intent.batchCode
                )
            }

            is NavIntent.OnNavigateScannerBralaZaToBralaZa -> {
                launchShareScannerBralaZa(
                    intent.barrels
                )
            }

            is NavIntent.OnNavigateScannerSelectAndMoveToBralaZa -> {
                launchShareScannerSelectAndMove(intent.barrels)
            }

            is NavIntent.OnNavigateScannerSelectLocationToSelectLocation -> {
                launchShareScannerSelectLocation(intent.locationDetails)
            }
        }
    }

    private fun launchBralaZaToScannerSelectAndMove(
        barrels: List<Barrel>,
        batchCode: String
    ) {
        // This conversion runs before launch, so a failure inside it surfaces in dispatch's caller
        // and not inside the coroutine.
        val filteredBarrels = barrels.toSelectAndMireVel()
        viewModelScope.launch {
            shareBralaZaToScannerChannel.send(
                ShareBralaZaToScanner.ShareBralaZaToScannerSelectAndMove(
                    barrels = filteredBarrels,
                    batchCode = batchCode
                )
            )
        }
    }

    private fun launchBralaZaToScannerBralaZa(
        barrels: List<Barrel>,
        batchCode: String
    ) {
        // Same route as the select-and-move launcher, but the list is converted with
        // toScannerBarrels and wrapped in the other subtype of the shared event.
        val filteredBarrels = barrels.toScannerBarrels()
        viewModelScope.launch {
            shareBralaZaToScannerChannel.send(
                ShareBralaZaToScanner.ShareBralaZaToScannerBralaZa(
                    barrels = filteredBarrels,
                    batchCode = batchCode
                )
            )
        }
    }

    private fun launchShareScannerBralaZa(
        barrels: List<ScannerBralaZa>
    ) {
        // Only the selected barrels are shared back
        val filteredBarrels = barrels.filter { it.isSelected }
        // The event is sent even when the filter leaves nothing. For example, three barrels with
        // none selected produce an event with an empty list.
        viewModelScope.launch {
            shareScannerBralaZaChannel.send(
                ShareScannerBralaZa.ShareScannerBralaZaToBralaZa(
                    barrels = filteredBarrels
                )
            )
        }
    }

    private fun launchShareScannerSelectAndMove(
        barrels: List<SelectAndMoveMovedBarrel>
    ) {
        // Unlike the select-barrel path, the whole list of moved barrels is sent back here.
        viewModelScope.launch {
            // The caller's list is passed into the event as it is, without conversion or
            // filtering.
            shareScannerSelectAndMoveChannel.send(
                ShareScannerSelectAndMove.ShareScannerSelectAndMoveToBralaZa(
                    barrels = barrels
                )
            )
        }
    }

    private fun launchShareScannerSelectLocation(
        locationDetails: LocationDetails
    ) {
        viewModelScope.launch {
            // If the ViewModel is cleared before a collector receives this event, the suspended
            // send is cancelled and the location is never delivered.
            shareScannerSelectLocationChannel.send(
                ShareScannerSelectLocation.ShareScannerSelectLocationToSelectLocation(
                    locationDetails = locationDetails
                )
            )
        }
    }
}
