/*
 * Draws a full-width teal header with an icon, a batch code above a subtext line, a scan button
 * and, when showScanOptions is true, a button that opens a scan-mode menu. The composable keeps no
 * state: the caller owns isScanning, dropdownExpanded and scanMode, receives requests through
 * onScanPressed, onDropdownExpandedChange and onModeSelected, and must pass updated values back
 * before the view changes. Picking a menu item first asks for the menu to close, then reports the
 * chosen mode.
 */
package prinoZa.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import app.ui.theme.ColorPalette
import app.ui.theme.Dimens
import app.ui.theme.Typography
import barrel.ScannerOption
import com.ixrozo.norvano.R

@Composable
fun PrinoZaHeader(
    modifier: Modifier = Modifier,
    batchCode: String,
    subText: String,
    isScanning: Boolean,
    showScanOptions: Boolean = false,
    dropdownExpanded: Boolean = false,
    onScanPressed: () -> Unit,
    onDropdownExpandedChange: (Boolean) -> Unit = {},
    onModeSelected: (ScannerOption) -> Unit = {},
    scanMode: ScannerOption = ScannerOption.ScanToSelect,
    scanToSelectLabel: String = "",
    scanToMoveLabel: String = ""
) {
    // The caller's modifier is applied before background, so any padding it adds lies outside the
    // teal fill.
    Box(
        modifier = modifier
            .background(ColorPalette.tealDeep)
            .fillMaxWidth()
    ) {
        Row(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = Dimens.small, end = Dimens.small, bottom = Dimens.small)
        ) {
            Image(
                painter = painterResource(R.drawable.ic_barrel_barrelmove),
                contentDescription = "Barrel icon"
            )

            Spacer(modifier = Modifier.width(Dimens.small))

            // Weight 1 gives the text column only the width left after the icon, spacer and
            // buttons are measured, so a long batch code wraps or ellipsizes instead of pushing
            // the buttons off the row.
            Column(modifier = Modifier.weight(1f)) {
                // Capped at two lines; longer codes end in an ellipsis.
                Text(
                    text = batchCode,
                    color = ColorPalette.white,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = Typography.semiBoldLarge
                )
                Spacer(modifier = Modifier.height(Dimens.hairline))
                // No line limit is set here, so a long subtext wraps and makes the header taller.
                Text(
                    text = subText,
                    color = ColorPalette.haze,
                    style = Typography.semiBoldSmall
                )

            }

            // The press is passed on unchanged; starting or stopping a scan and updating
            // isScanning are left to the caller.
            IconButton(onClick = { onScanPressed() }) {
                // The icon shows the selected scan mode when options are shown, else whether scanning is active
                val scanIcon = painterResource(
                    when {
                        // The first true branch wins, so while options are shown the mode icon
                        // takes the place of the scanning icon: showScanOptions true, scanMode
                        // ScanToMove and isScanning true selects the second branch.
                        showScanOptions && scanMode == ScannerOption.ScanToSelect -> 2131165514
                        showScanOptions && scanMode == ScannerOption.ScanToMove -> 2131165511
                        isScanning -> 2131165510
                        else -> 2131165405
                    }
                )
                // The tint paints whichever drawable was chosen white, whatever its own colors.
                Image(
                    painter = scanIcon,
                    contentDescription = "Barcode scan icon",
                    colorFilter = ColorFilter.tint(Color.White)
                )
            }

            if (showScanOptions) {
                // The Box wraps the button and the menu so the DropdownMenu popup is placed
                // relative to this button.
                Box {
                    // Sends the negation of the current flag; the menu opens or closes only once
                    // the caller passes the new value back.
                    IconButton(onClick = { onDropdownExpandedChange(!dropdownExpanded) }) {
                        PrinoZaHeaderSingletons.scannerOptionsIconLambda()
                    }

                    // Taps outside the menu or a back press request closing through the same
                    // callback.
                    DropdownMenu(
                        expanded = dropdownExpanded,
                        onDismissRequest = { onDropdownExpandedChange(false) },
                        modifier = Modifier.background(Color.White)
                    ) {
                        // Closing is requested before the mode is reported; the item matching the
                        // current scanMode gets a sand background, the other one white.
                        DropdownMenuItem(
                            text = { DropdownLabelContent(scanToSelectLabel).renderLabel() },
                            onClick = {
                                onDropdownExpandedChange(false)
                                onModeSelected(ScannerOption.ScanToSelect)
                            },
                            modifier = Modifier.background(if (scanMode == ScannerOption.ScanToSelect) ColorPalette.sand else Color.White),
                            leadingIcon = PrinoZaHeaderSingletons.scanToSelectIconLambda
                        )
                        // Same pattern for the move mode, with its label drawn by
                        // DropdownLabelContent2.
                        DropdownMenuItem(
                            text = { DropdownLabelContent2(scanToMoveLabel).renderLabel() },
                            onClick = {
                                onDropdownExpandedChange(false)
                                onModeSelected(ScannerOption.ScanToMove)
                            },
                            modifier = Modifier.background(if (scanMode == ScannerOption.ScanToMove) ColorPalette.sand else Color.White),
                            leadingIcon = PrinoZaHeaderSingletons.scanToMoveOptionIconLambda
                        )
                    }
                }
            }
        }

    }
}
