/*
 * Supplies ready-made composable lambdas for list items, snackbars and icons, plus one composable
 * that fills BralaZaContent with fixed sample data. Every field is a property of a Kotlin object,
 * so it is built once when the object is first used, and every caller shares the same instance.
 * bralaZaContentLambda assembles two headers, an empty header list, three barrels, a scanner
 * option, a snackbar host state and resolved resource strings. It then passes all of them
 * positionally, together with no-op callbacks.
 */
package bralaza

import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHostState
import app.ui.theme.ColorPalette
import app.ui.theme.Dimens
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import barrel.Barrel
import barrel.BarrelHeaders
import barrel.ScannerOption
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ui.prinoZa.bralaZa.BralaZaContent
import ui.snackbar.CustomSnackbar

object BralaZaSingletons {
     /**
      * Takes the SnackbarData given by its caller and renders it through CustomSnackbar, so the
      * snackbar look is decided in one place.
      */
     val scaffoldContentLambda = @Composable { scaffoldContent: SnackbarData ->
        CustomSnackbar(scaffoldContent)
    }

     /**
      * The second argument is the image's content description, which accessibility services read
      * aloud instead of the icon.
      */
     val chevronDownIconLambda = @Composable { -> Image(painterResource(R.drawable.ic_chevron_down_filled), "Chevron down") }

     /**
      * The lone semicolon is an empty statement, so this lambda emits no UI and returns Unit.
      */
     val emptyContentLambda = @Composable { -> ; }

     /**
      * This lambda and the group, divider and barrel-section lambdas draw the same clay divider,
      * but each is a separate object, so restyling one leaves the others unchanged. The
      * LazyItemScope receiver means they can only be invoked inside a lazy list item.
      */
     val barrelItemLambda: @Composable LazyItemScope.() -> Unit = {
            HorizontalDivider(color = ColorPalette.clay)
    }

     val groupItemLambda: @Composable LazyItemScope.() -> Unit = {
            HorizontalDivider(color = ColorPalette.clay)
    }

     /**
      * This spacer matches spacerSectionLambda, and both take their height from Dimens.display.
      */
     val spacerItemLambda: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(Dimens.display)) }

     val dividerItemLambda: @Composable LazyItemScope.() -> Unit = {
            HorizontalDivider(color = ColorPalette.clay)
    }

     val barrelSectionLambda: @Composable LazyItemScope.() -> Unit = {
            HorizontalDivider(color = ColorPalette.clay)
    }

     val spacerSectionLambda: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(Dimens.display)) }

     /**
      * The first header has no group id or name and is checked, while the second uses group 3424
      * named "Group 1" and is unchecked. Kotlin accepts the unnamed trailing arguments only
      * because they sit in their declared positions, so reordering them changes which parameter
      * receives which value.
      */
     val bralaZaContentLambda = @Composable { ->
        val headers: List<BarrelHeaders> = listOf(BarrelHeaders(
            groupId = null,
            groupName = null,
            isChecked = true,
            true,
            0,
            1,
        ), BarrelHeaders(
            groupId = 3424,
            groupName = "Group 1",
            isChecked = false,
            true,
            0,
            2,
        ))
        // This list is typed as headers but holds nothing, and it fills the parameter right after
        // the real headers.
        val emptyItems: List<BarrelHeaders> = emptyList()

        // Barrel1 and Barrel3 carry groupId 3424, matching the "Group 1" header, while Barrel4 has
        // no group and is the only one moved.
        val barrels: List<Barrel> = listOf(Barrel(
            id = 9293,
            name = "Barrel1",
            code = null,
            currentVolume = "20 litres",
            locationDisplay = null,
            location = null,
            groupId = 3424,
            isChecked = false,
            isMoved = false,
        ), Barrel(
            id = 27373,
            name = "Barrel3",
            code = null,
            currentVolume = "400 litres",
            locationDisplay = null,
            location = null,
            groupId = 3424,
            isChecked = false,
            isMoved = false,
        ), Barrel(
            id = 18388,
            name = "Barrel4",
            code = null,
            currentVolume = "110 litres",
            locationDisplay = null,
            location = null,
            groupId = null,
            isChecked = true,
            isMoved = false,
        ))
        val scannerOption: ScannerOption = ScannerOption.ScanToSelect
        
        val snackBarHostState = SnackbarHostState()

        // stringResource is itself composable, so the strings are resolved during composition and
        // handed on as plain text.
        val groupBarrelLabel = stringResource(R.string.lbl_group_barrel)
        val singleBarrelLabel = stringResource(R.string.lbl_single_barrel)
        val connectScanPrintServerMessage = stringResource(R.string.msg_connect_scan_print_server)
        val bralaZaLabel = stringResource(R.string.lbl_select_barrel)
        // Quantity 5 selects the plural form for five, and the second 5 fills that form's count
        // placeholder.
        val barrelText = pluralStringResource(R.plurals.lbl_barrels, 5, 5)
        // The trailing arguments of this call and the calls below fill format placeholders in the
        // resource text, for example 5 here and "2" in the last-scanned label.
        val btnCountCheckDigital = stringResource(R.string.lbl_scanned_checkbox, 5)
        val hintDigitalScan = stringResource(R.string.hint_digital_scan, 5)
        val dismissPopupMessage = stringResource(R.string.msg_dismiss_popup)
        val lastScannedValue = stringResource(R.string.lbl_last_scanned_barrel_value, "2")
        val selectTransferredFromLocation = stringResource(R.string.msg_select_transferred_from_location, 4)
        val newLocationBottom = stringResource(R.string.hint_select_new_location)
        val warningScanSelectedMessage = stringResource(R.string.warn_scan_selected)
        val permissionLocation = stringResource(R.string.msg_permission_location)
        val errorBarrelDuplicate = stringResource(R.string.error_barrel_duplicate)

        // The arguments are positional, so reordering this list shifts values into the wrong
        // parameters.
        BralaZaContent(
            ScreenEvent.BralaZa,
            "1JX239",
            { },
            {},
            {},
            true,
            false,
            false,
            false,
            {},
            headers,
            emptyItems,
            barrels,
            { _, _, _ -> },
            { _, _ -> },
            { _, _ -> },
            { _, _ -> },
            { _, _ -> },
            { _, _, _ -> },
            true,
            {},
            false,
            {},
            false,
            false,
            {},
            {},
            scannerOption,
            {},
            snackBarHostState,
            false,
            false,
            true,
            groupBarrelLabel,
            singleBarrelLabel,
            connectScanPrintServerMessage,
            bralaZaLabel,
            barrelText,
            btnCountCheckDigital,
            hintDigitalScan,
            dismissPopupMessage,
            lastScannedValue,
            selectTransferredFromLocation,
            newLocationBottom,
            warningScanSelectedMessage,
            permissionLocation,
            errorBarrelDuplicate,
            "",
            ""
        )
    }
}
