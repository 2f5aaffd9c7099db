/*
 * Holds ready-made composable lambdas for the PrinoZa header. Three of them draw the scanner,
 * radio-button and pallet drawables with fixed content descriptions for accessibility, and one
 * renders a sample header.
 */
package prinoZa.component

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import barrel.ScannerOption
import com.ixrozo.norvano.R

object PrinoZaHeaderSingletons {
val scannerOptionsIconLambda: @Composable () -> Unit = {
    Image(
        painter = painterResource(id = R.drawable.scanner),
        contentDescription = "Scanner options",
    )
}

val scanToSelectIconLambda: @Composable () -> Unit = {
    Image(
        painter = painterResource(id = R.drawable.radio_button_checked),
        contentDescription = "Scan to select icon",
    )
}

val scanToMoveOptionIconLambda: @Composable () -> Unit = {
    Image(
        painter = painterResource(id = R.drawable.pallet),
        contentDescription = "Scan to move option icon",
    )
}

/**
 * Sample header with fixed batch text, scanning idle, scan options hidden, every callback a no-op
 * and ScanToSelect mode, so it needs no state.
 */
val batchItemPreviewLambda: @Composable () -> Unit = {
    PrinoZaHeader(
        batchCode = "Batch 9",
        subText = "10 barrels",
        isScanning = false,
        showScanOptions = false,
        onScanPressed = {},
        onDropdownExpandedChange = {},
        onModeSelected = {},
        scanMode = ScannerOption.ScanToSelect,
    )
}
}
