/*
 * Builds the Compose screen where a location and stack are entered for a batch, driven entirely by
 * SelectLocationViewModel. SelectLocationScreen collects the view model's state, turns it into
 * display strings and TextFieldState values, and hands them to the stateless SelectLocationContent
 * together with callbacks that send Intent objects back to the view model. The view model's events
 * flow is collected once to show an error snackbar, and every other side effect is ignored here.
 * SelectLocationContent places a top bar chosen by the current Screen value, a header, a scrolling
 * form and a bottom bar that sends the move intent.
 */
package com.ixrozo.norvano.ui.prinoZa.selectLocation

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getString
import prinoZa.component.PrinoZaBottomBar
import prinoZa.component.PrinoZaHeader
import app.ui.component.TopBar
import textfield.ClickableTextField
import ui.component.textfield.InputTextField
import ui.snackbar.CustomSnackbarVisuals
import ui.snackbar.SnackbarType
import selectlocation.Screen
import selectlocation.TextFieldState
import app.ui.theme.ColorPalette
import app.ui.theme.Dimens
import app.ui.theme.Typography
import kotlinx.coroutines.launch

@Composable
fun SelectLocationScreen(viewModel: SelectLocationViewModel) {
    // Each emission of the state flow recomposes the screen, so every field and label below
    // reflects the latest state.
    val state by viewModel.state.collectAsState()

    // The host is remembered so the queued and current snackbars survive recomposition; it is
    // shared with the Scaffold through SelectLocationContent.
    val snackbarHostState = remember { SnackbarHostState() }
    // Scope tied to this composition, used to show snackbars without blocking event collection.
    val scope = rememberCoroutineScope()

    // The Unit key starts the collector once when the screen enters composition and cancels it
    // when the screen leaves, so recomposition never adds a second collector.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            when (event) {
                is SelectLocationViewModel.SideEffect.ShowInvalidLocationBarcodeSnackbar -> {
                    // showSnackbar suspends until the snackbar goes away, so it runs in its own
                    // coroutine and the collect loop can keep taking new events meanwhile.
                    scope.launch {
                        // Dismissing the visible snackbar first makes a new invalid-barcode error
                        // replace the old one at once rather than wait in the host's queue behind
                        // it.
                        snackbarHostState.currentSnackbarData?.dismiss()
                        snackbarHostState.showSnackbar(
                            CustomSnackbarVisuals(
                                duration = SnackbarDuration.Short,
                                message = getString(R.string.select_location_barcode_invalid_error_message),
                                snackbarType = SnackbarType.Error,
                                description = getString(R.string.select_location_barcode_invalid_error_description)
                            )
                        )
                    }
                }
                // The fragment handles the other effects.
                else -> Unit
            }
        }
    }

    // Each callback is wrapped in remember with no key, so the same lambda instance is passed on
    // every recomposition and always calls the view model captured on first composition. The
    // number-of-barrels text uses the singular string only for exactly 1; any other count,
    // including 0, goes through the formatted string with the count as its argument, e.g. 3 gives
    // settings_title formatted with 3. isScanButtonVisible and isHardwareScannerAvailable both
    // come from the same state flag.
    SelectLocationContent(
        snackbarHostState = snackbarHostState,
        screen = state.topBarType,
        title = getString(R.string.batch_details_title),
        notesTitle = getString(R.string.add_notes),
        onBackClick = remember { { viewModel.onIntent(SelectLocationViewModel.Intent.OnBackPressed) } },
        onNotesClick = remember { { viewModel.onIntent(SelectLocationViewModel.Intent.OnNotesPressed) } },
        onNotesBackClick = remember { { viewModel.onIntent(SelectLocationViewModel.Intent.OnNotesBackPressed) } },
        onSaveNotesClick = remember { { viewModel.onIntent(SelectLocationViewModel.Intent.OnNotesSavePressed) } },
        onEditNotesClick = remember { { viewModel.onIntent(SelectLocationViewModel.Intent.OnNotesEditPressed) } },
        onMoveClick = remember { { viewModel.onIntent(SelectLocationViewModel.Intent.OnMovePressed) } },
        batchCode = state.batchCode,
        bayLabel = "${getString(R.string.bay)}:",
        buildingLabel = "${getString(R.string.building)}:",
        levelLabel = "${getString(R.string.level)}:",
        orientationLabel = "${getString(R.string.orientation)}:",
        storageAreaLabel = "${getString(R.string.live_search_title)}:",
        toStackLabel = "${getString(R.string.to_stack)}:",
        stackLabel = "${getString(R.string.stack)}:",
        locationSectionTitle = getString(R.string.location_details),
        stackSectionTitle = getString(R.string.stack_details),
        numberOfBarrels = if(state.numberOfBarrels == 1) { getString(R.string.settings_one_barrel) } else { getString(R.string.settings_title, state.numberOfBarrels) },
        moveLabel = getString(R.string.send),
        notesEnabled = state.hasNotes,
        isEditingNotes = state.isEditingNotes,
        bayTextField = state.bayTextField,
        buildingTextField = state.buildingTextField,
        levelTextField = state.levelTextField,
        orientationTextField = state.orientationTextField,
        storageAreaTextField = state.storageAreaTextField,
        toStackTextField = state.toStackTextField,
        onBuildingClick = remember { { viewModel.onIntent(SelectLocationViewModel.Intent.OnBuildingTextFieldCleared) } },
        onOrientationClick = remember { { viewModel.onIntent(SelectLocationViewModel.Intent.OnOrientationTextFieldCleared) } },
        onStackChange = remember<(String) -> Unit> { { viewModel.onIntent(SelectLocationViewModel.Intent.OnStackTextFieldChange(it)) } },
        onLiveSearchCreateClick = remember { { viewModel.onIntent(SelectLocationViewModel.Intent.OnLiveSearchCreatePressed) } },
        onLiveSearchBackClick = remember { { viewModel.onIntent(SelectLocationViewModel.Intent.OnLiveSearchBackPressed) } },
        onScanClick = remember { { viewModel.onIntent(SelectLocationViewModel.Intent.OnScanPressedIntent) } },
        stackTextField = state.stackTextField,
        isToStackFieldAvailable = state.isToStackFieldAvailable,
        onBuildingChange = remember { { viewModel.onIntent(SelectLocationViewModel.Intent.OnBuildingTextFieldPressed) } },
        onOrientationChange = remember { { viewModel.onIntent(SelectLocationViewModel.Intent.OnOrientationTextFieldPressed) } },
        onStorageAreaChange = remember { { viewModel.onIntent(SelectLocationViewModel.Intent.OnStorageAreaTextFieldPressed) } },
        onLevelChange = remember<(String) -> Unit> { { viewModel.onIntent(SelectLocationViewModel.Intent.OnLevelTextFieldChange(it)) } },
        onBayChange = remember<(String) -> Unit> { { viewModel.onIntent(SelectLocationViewModel.Intent.OnBayTextFieldChange(it)) } },
        onToStackChange = remember<(String) -> Unit> { { viewModel.onIntent(SelectLocationViewModel.Intent.OnToStackTextFieldChange(it)) } },
        isHardwareScannerAvailable = state.isHardwareScannerAvailable,
        isScanButtonVisible = state.isHardwareScannerAvailable,
        liveSearchTitle = getString(R.string.live_search_title),
        stackTitle = getString(R.string.stack_selection_title),
    )


}

/**
 * Chooses the top bar from the Screen value: SelectLocation shows a back button and a notes
 * button, Notes shows back plus save or edit, and LiveSearch shows back with an empty action slot.
 * Any other Screen value renders no top bar. Every variant shares the teal container colour, and
 * each back button sends a different intent, so back from notes or live search goes to its own
 * handler rather than onBackClick.
 */
@Composable
private fun SelectLocationTopBar(
    screen: Screen,
    title: String,
    notesTitle: String,
    liveSearchTitle: String,
    stackTitle: String,
    onBackClick: () -> Unit,
    onNotesClick: () -> Unit,
    onNotesBackClick: () -> Unit,
    onSaveNotesClick: () -> Unit,
    onEditNotesClick: () -> Unit,
    onLiveSearchCreateClick: () -> Unit,
    onLiveSearchBackClick: () -> Unit,
    notesEnabled: Boolean,
    isEditingNotes: Boolean,
    isHardwareScannerAvailable: Boolean
) {
    val topBarColor = ColorPalette.teal
    when(screen) {
        Screen.SelectLocation -> {
            TopBar(
                title = title,
                containerColor = topBarColor,
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_back),
                            contentDescription = null
                        )
                    }
                },
                actionIcon = {
                    IconButton(onClick = onNotesClick) {
                        // The notes icon switches to the added variant when state reports existing
                        // notes, so users can tell notes exist without opening them.
                        val notesIcon = if (notesEnabled) R.drawable.ic_notes_added else R.drawable.ic_notes
                        Image(
                            painter = painterResource(id = notesIcon),
                            contentDescription = "Open notes"
                        )
                    }
                }
            )
        }
        // The action button, its icon and its description all test the same condition. With
        // notesEnabled false the save action is shown even when not editing, because there is
        // nothing to edit yet; with notesEnabled true and isEditingNotes false it offers edit.
        // Example: notesEnabled = true, isEditingNotes = true gives save.
        Screen.Notes -> {
            TopBar(
                title = notesTitle,
                containerColor = topBarColor,
                navigationIcon = {
                    IconButton(onClick = onNotesBackClick) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_back),
                            contentDescription = null
                        )
                    }
                },
                actionIcon = {
                    IconButton(
                        onClick = if (isEditingNotes || !notesEnabled) onSaveNotesClick else onEditNotesClick
                    ) {
                        // The tint forces the chosen drawable to white regardless of its own
                        // colours.
                        val icon = if (isEditingNotes || !notesEnabled) R.drawable.ic_save_dark else R.drawable.ic_edit
                        Image(
                            painter = painterResource(id = icon),
                            contentDescription = if (isEditingNotes || !notesEnabled) "Save note" else "Edit note",
                            colorFilter = ColorFilter.tint(Color.White)
                        )
                    }
                }
            )
        }
        Screen.LiveSearch -> {
            TopBar(
                title = liveSearchTitle,
                containerColor = topBarColor,
                navigationIcon = {
                    IconButton(onClick = onLiveSearchBackClick) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_back),
                            contentDescription = null
                        )
                    }
                },
                actionIcon = {}
            )
        }
        else -> {}
    }
}
/**
 * Stateless layout for the whole screen: every value and callback arrives as a parameter, so it
 * holds no state of its own except the scroll position.
 */
@Composable
private fun SelectLocationContent(
    snackbarHostState: SnackbarHostState,
    screen: Screen,
    title: String,
    notesTitle: String,
    numberOfBarrels: String,
    onBackClick: () -> Unit,
    onNotesBackClick: () -> Unit,
    onSaveNotesClick: () -> Unit,
    onEditNotesClick: () -> Unit,
    onNotesClick: () -> Unit,
    notesEnabled: Boolean,
    isEditingNotes: Boolean,
    bayLabel: String,
    buildingLabel: String,
    levelLabel: String,
    storageAreaLabel: String,
    toStackLabel: String,
    orientationLabel: String,
    stackLabel: String,
    locationSectionTitle: String,
    stackSectionTitle: String,
    moveLabel: String,
    batchCode: String,
    bayTextField: TextFieldState,
    buildingTextField: TextFieldState,
    levelTextField: TextFieldState,
    orientationTextField: TextFieldState,
    storageAreaTextField: TextFieldState,
    stackTextField: TextFieldState,
    toStackTextField: TextFieldState,
    onBuildingClick: () -> Unit,
    onOrientationClick: () -> Unit,
    onBayChange: (String) -> Unit,
    onLevelChange: (String) -> Unit,
    onStackChange: (String) -> Unit,
    onToStackChange: (String) -> Unit,
    onLiveSearchCreateClick: () -> Unit,
    onLiveSearchBackClick: () -> Unit,
    onScanClick: () -> Unit,
    isToStackFieldAvailable: Boolean,
    isHardwareScannerAvailable: Boolean,
    isScanButtonVisible: Boolean,
    liveSearchTitle: String,
    stackTitle: String,
    onBuildingChange: () -> Unit,
    onOrientationChange: () -> Unit,
    onStorageAreaChange: () -> Unit,
    onMoveClick: () -> Unit
) {
    // The Scaffold reserves the top bar slot and hosts snackbars from the shared host; the padding
    // values it passes are used only for the header's top offset below.
    Scaffold(
        topBar = {
            SelectLocationTopBar(
                screen = screen,
                title = title,
                notesTitle = notesTitle,
                liveSearchTitle = liveSearchTitle,
                stackTitle = stackTitle,
                onBackClick = onBackClick,
                onNotesClick = onNotesClick,
                onNotesBackClick = onNotesBackClick,
                onSaveNotesClick = onSaveNotesClick,
                onEditNotesClick = onEditNotesClick,
                onLiveSearchCreateClick = onLiveSearchCreateClick,
                onLiveSearchBackClick = onLiveSearchBackClick,
                notesEnabled = notesEnabled,
                isEditingNotes = isEditingNotes,
                isHardwareScannerAvailable = isHardwareScannerAvailable
            )
        },
        snackbarHost = {
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier.padding(bottom = Dimens.small),
                snackbar = { Snackbar(it) }
            )
        }
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize()) {
            // The header stays fixed above the scrolling form, since only the inner Column
            // scrolls.
            Column {
                // Only the top inset from the Scaffold is applied, which keeps the header clear of
                // the top bar; the scan callback is wrapped in a new lambda on each composition.
                PrinoZaHeader(
                    modifier = Modifier.padding(top = paddingValues.calculateTopPadding()),
                    batchCode = batchCode,
                    subText = numberOfBarrels,
                    isScanning = isScanButtonVisible,
                    onScanPressed = { onScanClick() },
                )
                // rememberScrollState keeps the scroll position across recompositions, and
                // imePadding adds the keyboard height at the bottom so focused fields can be
                // scrolled above the on-screen keyboard.
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .imePadding()
                ) {
                    // For the building field, a value change sends the building-cleared intent
                    // while a tap sends the building-pressed intent; the field itself never edits
                    // text locally, it only reports to the view model.
                    ClickableTextField(
                        textFieldState = buildingTextField,
                        onValueChange = { onBuildingClick() },
                        title = buildingLabel,
                        trailingIcon = {
                            Icon(
                                painter = painterResource(id = R.drawable.ic_chevron_down),
                                contentDescription = null
                            )
                        },
                        onClick = onBuildingChange,
                        buttonEnabled = true,
                    )
                    LocationHeader(text = locationSectionTitle)
                    // The storage area field ignores value changes and is given buttonEnabled
                    // false, unlike the building and orientation fields; taps go to
                    // onStorageAreaChange.
                    ClickableTextField(
                        textFieldState = storageAreaTextField,
                        onValueChange = {},
                        title = storageAreaLabel,
                        trailingIcon = {
                            Icon(
                                painter = painterResource(id = R.drawable.ic_search),
                                contentDescription = null
                            )
                        },
                        onClick = onStorageAreaChange,
                        buttonEnabled = false,
                    )
                    // Bay and level are free-text inputs whose every keystroke is forwarded as a
                    // change intent carrying the new string, so the displayed text comes back
                    // through state.
                    InputTextField(
                        textFieldState = bayTextField,
                        onTextFieldChange = onBayChange,
                        placeholder = bayLabel,
                        icon = {},
                    )
                    InputTextField(
                        textFieldState = levelTextField,
                        onTextFieldChange = onLevelChange,
                        placeholder = levelLabel,
                        icon = {},
                    )
                    // The to-stack input is composed only when state allows it; when absent,
                    // nothing reserves its space and the fields below move up.
                    if (isToStackFieldAvailable) {
                        InputTextField(
                            textFieldState = toStackTextField,
                            onTextFieldChange = onToStackChange,
                            placeholder = toStackLabel,
                            icon = {},
                        )
                    }
                    // Second section: the stack input followed by the orientation picker.
                    LocationHeader(text = stackSectionTitle)
                    InputTextField(
                        textFieldState = stackTextField,
                        onTextFieldChange = onStackChange,
                        placeholder = stackLabel,
                        icon = {},
                    )
                    // Orientation follows the same pattern as building: a value change sends the
                    // orientation-cleared intent, a tap sends the orientation-pressed intent.
                    ClickableTextField(
                        textFieldState = orientationTextField,
                        onValueChange = { onOrientationClick() },
                        title = orientationLabel,
                        trailingIcon = {
                            Icon(
                                painter = painterResource(id = R.drawable.ic_chevron_down),
                                contentDescription = null
                            )
                        },
                        onClick = { onOrientationChange() },
                        buttonEnabled = true,
                    )
                    // Trailing space at the end of the scroll column so the last field can be
                    // scrolled clear of the bottom bar, which is drawn over the column inside the
                    // same Box.
                    Spacer(modifier = Modifier.height(Dimens.display))
                }
            }
            // Declared after the Column in the Box, so it draws on top of the form, pinned to the
            // bottom centre; pressing it sends the move intent.
            PrinoZaBottomBar(
                title = moveLabel,
                onPressed = { onMoveClick() },
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        }
    }
}

/**
 * Section divider used between form groups: a full-width teal band with white semi-bold text.
 */
@Composable
private fun LocationHeader(
    text: String,
    modifier: Modifier = Modifier
) {
    // fillMaxWidth is applied after any caller modifier, so the band spans the width even if the
    // caller passes size constraints first; the text has start, top and bottom padding but none at
    // the end.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(ColorPalette.teal)
    )  {
        Text(
            text = text,
            modifier = Modifier.padding(
                start = Dimens.small,
                top = Dimens.xSmall,
                bottom = Dimens.xSmall
            ),
            color = Color.White,
            style = Typography.semiBoldLarge
        )
    }

}
