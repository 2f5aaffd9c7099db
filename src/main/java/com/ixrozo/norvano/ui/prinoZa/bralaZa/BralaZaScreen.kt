/*
 * Renders the barrel selection screen. BralaZaScreen reads one snapshot of the view model's state,
 * turns its counts into localized labels and sends every user action back to the view model as a
 * BralaZaIntent. BralaZaContent then shows a loading overlay, one of two full-screen errors, or
 * the barrel content, under a top bar chosen by topBarType. The barrel content stacks a scanning
 * header above a pager with one page per BarrelStore entry, which lists unmoved or moved barrels
 * grouped under their headers, and a sliding chip whose action depends on the current page. Events
 * from the view model's events flow go to a collector that is given the snackbar host which the
 * Scaffold displays.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedQuantityString
import com.ixrozo.norvano.getString
import com.ixrozo.norvano.ui.prinoZa.bralaZa.BralaZaViewModel.BralaZaIntent
import app.ui.component.FullScreenError
import app.ui.component.LoadingOverlay
import app.ui.component.TopBar
import app.ui.theme.ColorPalette.olive
import app.ui.theme.ColorPalette.slate800
import app.ui.theme.ColorPalette.tealDeep
import app.ui.theme.Dimens.xLarge
import app.ui.theme.Dimens.zero
import bralaza.BralaZaSingletons
import barrel.Barrel
import barrel.BarrelHeaders
import barrel.ScannerOption
import prinoZa.component.PrinoZaHeader
import bralaza.BarrelStore
import bralaza.ScreenEvent
import solmelin.BralaZaEmptyState
import solmelin.BralaZaListToggle
import kotlinx.coroutines.launch
import com.ixrozo.norvano.getLocalizedString

/**
 * Adapts the view model to BralaZaContent. State fields pass straight through, string resources
 * are resolved here so the content composable only takes plain strings, and each callback wraps
 * its arguments in the matching BralaZaIntent before calling onIntent.
 */
@Composable
fun BralaZaScreen(viewModel: BralaZaViewModel) {
    // collectAsState subscribes to the state flow while this composable is composed. Reading value
    // below makes the screen recompose on each new state. The State holder itself, not a snapshot,
    // is what the event collector receives.
    val state = viewModel.state.collectAsState()
    // remember keeps one SnackbarHostState across recompositions. The event collector and the
    // Scaffold's SnackbarHost must share this instance, or snackbars shown by the collector would
    // have no host on screen.
    val snackbarHostState = remember { SnackbarHostState() }
    // Copying the state's value into a local means every field below is read from the same state
    // object during this composition.
    val uiState = state.value

    // This scope belongs to the composition rather than to the LaunchedEffect, so coroutines
    // started on it are cancelled once the screen leaves the composition.
    val coroutineScope = rememberCoroutineScope()

    // The collector lives for as long as this composable stays in the composition. showSnackbar
    // suspends until the snackbar is dismissed, so each event is shown in its own coroutine and
    // collection never waits on it.
    LaunchedEffect(Unit) {
        // The Unit key means recomposition never restarts this effect, so the events flow has a
        // single collector for the screen's lifetime.
        viewModel.events.collect(SnackbarEventCollector(coroutineScope, snackbarHostState, viewModel, state))
    }

    // Labels are recomputed from the current uiState on each recomposition, so the counts inside
    // them follow the latest state. Both isNextEnabled and canSubmit are fed from
    // uiState.canSubmit.
    BralaZaContent(
        topBarType = uiState.topBarType,
        onBralaZaBack = { viewModel.onIntent(BralaZaIntent.OnBralaZaBackPressed) },
        onSubmitBack = { viewModel.onIntent(BralaZaIntent.OnSubmitBackPressed) },
        onSubmit = { viewModel.onIntent(BralaZaIntent.OnSubmitPressed) },
        isNextEnabled = uiState.canSubmit,
        isLoading = uiState.isLoading,
        showNetworkError = uiState.showNetworkError,
        showGenericError = uiState.showGenericError,
        onErrorRetry = { viewModel.onIntent(BralaZaIntent.OnErrorRetryPressed) },
        barrels = uiState.barrels,
        unmovedHeaders = uiState.unmovedBarrelHeaders,
        movedHeaders = uiState.movedBarrelHeaders,
        batchCode = uiState.batchCode,
        onUnmovedBarrelPressed = { barrelId, headerId, value ->
            viewModel.onIntent(
                BralaZaIntent.OnUnmovedBarrelPressed(
                    barrelId, headerId, value
                )
            )
        },
        onHeaderCheckBoxPressed = { headerId, value ->
            viewModel.onIntent(
                BralaZaIntent.OnHeaderCheckBoxPressed(
                    headerId, value
                )
            )
        },
        onHeaderExpandPressed = { headerId, value ->
            viewModel.onIntent(
                BralaZaIntent.OnHeaderExpandPressed(
                    headerId, value
                )
            )
        },
        showPrinoZaButton = uiState.showPrinoZaButton,
        onPrinoZaPressed = { viewModel.onIntent(BralaZaIntent.OnPrinoZaPressed) },

        onMovedBarrelPressed = { barrelId, headerId, value ->
            viewModel.onIntent(
                BralaZaIntent.OnMovedBarrelPressed(
                    barrelId, headerId, value
                )
            )
        },
        onMovedHeaderExpandPressed = { headerId, value ->
            viewModel.onIntent(
                BralaZaIntent.OnMovedHeaderExpandPressed(
                    headerId, value
                )
            )
        },
        onMovedHeaderCheckBoxPressed = { headerId, value ->
            viewModel.onIntent(
                BralaZaIntent.OnMovedHeaderCheckBoxPressed(
                    headerId, value
                )
            )
        },

        showUndoPrinoZaButton = uiState.showUndoPrinoZaButton,
        onUndoPrinoZaPressed = { viewModel.onIntent(BralaZaIntent.OnUndoPrinoZaPressed) },
        isSelectionDisabled = uiState.isSelectionDisabled,
        isScanOptionsMenuExpanded = uiState.isScanOptionsMenuExpanded,
        onScanOptionsMenuExpanded = { expanded ->
            viewModel.onIntent(BralaZaIntent.OnScannerOptionsMenuPressed(expanded)
            ) },
        onScannerOptionPressed = {
            viewModel.onIntent(BralaZaIntent.OnScannerOptionPressed(it))
        },
        selectedScannerOption = uiState.selectedScannerOption,
        onScanPressed = { viewModel.onIntent(BralaZaIntent.OnScanPressed) },
        snackbarHostState = snackbarHostState,
        canSubmit = uiState.canSubmit,
        allowPartialBarrelsMove = uiState.allowPartialBarrelsMove,
        isHardwareScannerAvailable = uiState.isHardwareScannerAvailable,
        title = getString(R.string.select_barrel_title),
        submitTitle = getString(R.string.select_barrel_submit_title),
        cancelLabel = getString(R.string.cancel),
        nextLabel = getString(R.string.next),
        barrelCountLabel = getLocalizedQuantityString(R.plurals.barrel_count, uiState.numberOfBarrels, uiState.numberOfBarrels),
        unmovedEmptySubtitle = getString(R.string.select_barrel_unmoved_empty_subtitle),
        movedEmptySubtitle = getString(R.string.select_barrel_moved_empty_subtitle),
        unmovedLabel = getLocalizedString(R.string.select_barrel_unmoved_tab, uiState.numberOfUnmovedBarrels),
        movedLabel = getLocalizedString(R.string.select_barrel_moved_tab, uiState.numberOfMovedBarrels),
        headerLabel = getString(R.string.select_barrel_header_label),
        moveButtonLabel = if (uiState.numberOfSelectedBarrels == 1) {
            // Exactly one selected barrel picks the fixed singular string. Any other count, zero
            // included, formats select_barrel_move_many with the count; 3 selected gives that
            // string formatted with 3.
            getString(R.string.select_barrel_move_one)
        } else {
            getLocalizedString(R.string.select_barrel_move_many, uiState.numberOfSelectedBarrels)
        },
        undoButtonLabel = if (uiState.numberOfSelectedMovedBarrels == 1) {
            // The moved page follows the same rule. A count of 1 takes the fixed undo string,
            // while 0 or 2 and above format select_barrel_undo_many with the count.
            getString(R.string.select_barrel_undo_one)
        } else {
            getLocalizedString(R.string.select_barrel_undo_many, uiState.numberOfSelectedMovedBarrels)
        },
        emptyTitle = getString(R.string.select_barrel_empty_title),
        barrelLabel = getString(R.string.select_barrel_barrel_label),
        scanLabel = getString(R.string.select_barrel_scan_label),
        scanHint = getString(R.string.select_barrel_scan_hint),
    )

}

/**
 * Lays out the whole screen from parameters alone. The only state it owns is the pager state, so
 * the page being viewed is held here rather than in the view model.
 */
@Composable
internal fun BralaZaContent(
    topBarType: ScreenEvent,
    batchCode: String,
    onBralaZaBack: () -> Unit,
    onSubmitBack: () -> Unit,
    onSubmit: () -> Unit,
    isNextEnabled: Boolean,
    isLoading: Boolean,
    showNetworkError: Boolean,
    showGenericError: Boolean,
    onErrorRetry: () -> Unit,
    unmovedHeaders: List<BarrelHeaders>,
    movedHeaders: List<BarrelHeaders>,
    barrels: List<Barrel>,
    onUnmovedBarrelPressed: (barrelId: Int, headerId: Int?, value: Boolean) -> Unit,
    onHeaderCheckBoxPressed: (headerId: Int?, value: Boolean) -> Unit,
    onHeaderExpandPressed: (headerId: Int?, value: Boolean) -> Unit,
    onMovedHeaderCheckBoxPressed: (headerId: Int?, value: Boolean) -> Unit,
    onMovedHeaderExpandPressed: (headerId: Int?, value: Boolean) -> Unit,
    onMovedBarrelPressed: (
        barrelId: Int,
        headerId: Int?,
        value: Boolean,
    ) -> Unit,
    showPrinoZaButton: Boolean,
    onPrinoZaPressed: () -> Unit,
    showUndoPrinoZaButton: Boolean,
    onUndoPrinoZaPressed: () -> Unit,
    isSelectionDisabled: Boolean,
    isScanOptionsMenuExpanded: Boolean,
    onScanOptionsMenuExpanded: (Boolean) -> Unit,
    onScannerOptionPressed: (ScannerOption) -> Unit,
    selectedScannerOption: ScannerOption,
    onScanPressed: () -> Unit,
    snackbarHostState: SnackbarHostState,
    canSubmit: Boolean,
    allowPartialBarrelsMove: Boolean,
    isHardwareScannerAvailable: Boolean,
    title: String,
    submitTitle: String,
    cancelLabel: String,
    nextLabel: String,
    barrelCountLabel: String,
    unmovedLabel: String,
    movedLabel: String,
    headerLabel: String,
    moveButtonLabel: String,
    undoButtonLabel: String,
    emptyTitle: String,
    unmovedEmptySubtitle: String,
    movedEmptySubtitle: String,
    barrelLabel: String,
    scanLabel: String,
    scanHint: String,
) {
    // pageCount is a lambda over BarrelStore.entries, so there is one page per enum constant. Page
    // indices are compared with entry ordinals both in the pager and in the chip choice below.
    val pagerState = rememberPagerState(pageCount = { BarrelStore.entries.size })

    // The content lambda's parameter carries the Scaffold's insets, and only its top value is
    // used, in the header. The snackbar host drops its bottom padding to zero while scan-to-move
    // is selected and selection is disabled, and keeps xLarge padding otherwise.
    Scaffold(
        topBar = {
            BralaZaTopBar(
                topBarType = topBarType,
                title = title,
                onBralaZaBack = onBralaZaBack,
                cancelLabel = cancelLabel,
                onSubmit = onSubmit,
                isNextEnabled = isNextEnabled,
                nextLabel = nextLabel,
                submitTitle = submitTitle,
                onSubmitBack = onSubmitBack,
                canSubmit = canSubmit,
            )
        },

    snackbarHost = {
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.padding(
                bottom = if (selectedScannerOption == ScannerOption.ScanToMove && isSelectionDisabled) zero else xLarge
            ),
            snackbar = { data ->
                Snackbar(
                    snackbarData = data,
                    contentColor = Color.White,
                    containerColor = slate800
                )
            }
        )
    }) {


        // The branch order sets the priority. Loading hides both error screens, and a network
        // error hides a generic one when both flags are set. The barrel content appears only when
        // none are set, and not under the submit summary.
        when {
            // The top bar sits in the Scaffold's own slot, so it stays visible over the loading
            // overlay and the error screens.
            isLoading -> { LoadingOverlay() }
            showNetworkError -> {
                // Both error screens retry through the same onErrorRetry callback. They differ
                // only in image, title and message.
                FullScreenError(
                    imageRes = R.drawable.ic_internet__no,
                    titleRes = R.string.connection_error_title,
                    messageRes = R.string.connection_error_message,
                    buttonTextRes = R.string.try_again,
                    onClick = onErrorRetry
                )
            }
            showGenericError -> {
                FullScreenError(
                    imageRes = R.drawable.ic_error,
                    titleRes = R.string.generic_error_title,
                    messageRes = R.string.generic_error_message,
                    buttonTextRes = R.string.try_again,
                    onClick = onErrorRetry
                )
            }
            // There is no else branch, so for Submit or any other topBarType the body is blank.
            // pagerState is remembered above this when, so the page being viewed is kept while the
            // body is hidden and shown again on return.
            topBarType == ScreenEvent.BralaZa -> {
                // The Box lets the chip overlay the column at its bottom end instead of being laid
                // out after the list.
                Box(modifier = Modifier.fillMaxWidth()) {
                    // The Column stacks the header above the toggle and pager that
                    // SelectBarrelsHorizontalPager emits without a container of its own.
                    Column {

                        // Only the Scaffold's top inset is applied, which keeps the header below
                        // the top bar. Scanner options are shown with a hardware scanner.
                        PrinoZaHeader(
                            modifier = Modifier.padding(
                                top = it.calculateTopPadding(),
                            ),
                            batchCode = batchCode,
                            subText = barrelCountLabel,
                            showScanOptions = isHardwareScannerAvailable,
                            isScanning = isSelectionDisabled,
                            dropdownExpanded = isScanOptionsMenuExpanded,
                            onScanPressed = { onScanPressed() },
                            onDropdownExpandedChange = onScanOptionsMenuExpanded,
                            onModeSelected = onScannerOptionPressed,
                            scanMode = selectedScannerOption,
                            scanToSelectLabel = scanLabel,
                            scanToMoveLabel = scanHint,
                        )
                        // The same pagerState also drives the chip choice below, so changing page
                        // swaps the move chip for the undo chip.
                        SelectBarrelsHorizontalPager(
                            unmovedHeaders = unmovedHeaders,
                            movedHeaders = movedHeaders,
                            barrels = barrels,
                            onHeaderCheckChange = onHeaderCheckBoxPressed,
                            onHeaderExpandChange = onHeaderExpandPressed,
                            onBarrelCheckChange = onUnmovedBarrelPressed,
                            onMovedHeaderCheckChange = onMovedHeaderCheckBoxPressed,
                            onMovedHeaderExpandChange = onMovedHeaderExpandPressed,
                            onMovedBarrelCheckChange = onMovedBarrelPressed,
                            pagerState = pagerState,
                            allowPartialBarrelsMove = allowPartialBarrelsMove,
                            unmovedLabel = unmovedLabel,
                            movedLabel = movedLabel,
                            headerLabel = headerLabel,
                            emptyTitle = emptyTitle,
                            unmovedEmptySubtitle = unmovedEmptySubtitle,
                            movedEmptySubtitle = movedEmptySubtitle,
                            barrelLabel = barrelLabel,
                        )
                    }
                    // The unmoved page offers moving the selection, the moved page offers undoing it
                    if (pagerState.currentPage == BarrelStore.UnmovedBarrels.ordinal) {
                        // Offsetting by fullHeight puts the chip just below its resting place, so
                        // it slides in from and out through the bottom edge of the Box.
                        // AnimatedVisibility keeps it composed until the exit animation ends.
                        AnimatedVisibility(
                            visible = showPrinoZaButton,
                            modifier = Modifier.align(Alignment.BottomEnd),
                            enter = slideInVertically { fullHeight -> fullHeight },
                            exit = slideOutVertically { fullHeight -> fullHeight }
                        ) {
                            // with makes the new BralaZaChipVisibilityContent the receiver, so
                            // renderChip resolves against the object built from the move label and
                            // onPrinoZaPressed. A fresh object is built whenever this block
                            // recomposes.
                            with(BralaZaChipVisibilityContent(moveButtonLabel, onPrinoZaPressed)) {
                                renderChip()
                            }
                        }
                    } else {
                        // Every page whose index is not the unmoved ordinal lands here, and each
                        // one shows the undo chip controlled by showUndoPrinoZaButton.
                        AnimatedVisibility(
                            visible = showUndoPrinoZaButton,
                            modifier = Modifier.align(Alignment.BottomEnd),
                            enter = slideInVertically { fullHeight -> fullHeight },
                            exit = slideOutVertically { fullHeight -> fullHeight }
                        ) {
                            // Built the same way as the move chip, but from the undo label and
                            // onUndoPrinoZaPressed.
                            with(BralaZaChipVisibilityContent(undoButtonLabel, onUndoPrinoZaPressed)) {
                                renderChip()
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Picks the top bar for topBarType. On the selection bar, Cancel calls onBralaZaBack and Next
 * calls onSubmit while enabled. On the Submit bar, a chevron calls onSubmitBack and there are no
 * actions.
 */
@Composable
private fun BralaZaTopBar(
    topBarType: ScreenEvent,
    title: String,
    onBralaZaBack: () -> Unit,
    cancelLabel: String,
    onSubmit: () -> Unit,
    isNextEnabled: Boolean,
    nextLabel: String,
    submitTitle: String,
    onSubmitBack: () -> Unit,
    canSubmit: Boolean,
) {
    // Any ScreenEvent other than BralaZa or Submit renders no top bar at all.
    when (topBarType) {
        ScreenEvent.BralaZa -> {
            TopBar(
                title = title,
                containerColor = tealDeep,
                navigationIcon = {
                    TextButton(
                        onClick = { onBralaZaBack() }
                    ) {
                        // The text colour is set explicitly to white so it stays readable on the
                        // tealDeep bar.
                        Text(text = cancelLabel, color = Color.White)
                    }
                },
                actionIcon = {
                    TextButton(
                        onClick = { onSubmit() },
                        enabled = isNextEnabled
                    ) {
                        // The label colour is set explicitly, so a disabled Next shows white at
                        // half alpha instead of the button's own disabled colour.
                        Text(
                            text = nextLabel,
                            color = if (isNextEnabled) Color.White else Color.White.copy(alpha = 0.5f)
                        )
                    }
                }
            )
        }

        ScreenEvent.Submit -> {
            // The bar is olive when canSubmit is true and tealDeep otherwise. BralaZaScreen feeds
            // this flag and the selection bar's isNextEnabled from the same uiState.canSubmit.
            TopBar(
                title = submitTitle,
                containerColor = if (canSubmit) olive else tealDeep,
                navigationIcon = {
                    IconButton(
                        onClick = { onSubmitBack() }
                    )
                    {
                        Icon(
                            painter = painterResource(R.drawable.chevron_down_30dp),
                            contentDescription = null,
                            tint = Color.White,
                        )
                    }
                },
                actionIcon = { }
            )
        }

        else -> {}
    }
}

/**
 * Emits the toggle and the pager as siblings into the caller's layout, so inside BralaZaContent's
 * Column they stack vertically. The modifier parameter is applied only to the pager.
 */
@Composable
private fun SelectBarrelsHorizontalPager(
    unmovedHeaders: List<BarrelHeaders>,
    movedHeaders: List<BarrelHeaders>,
    barrels: List<Barrel>,
    onHeaderCheckChange: (headerId: Int?, value: Boolean) -> Unit,
    onHeaderExpandChange: (headerId: Int?, value: Boolean) -> Unit,
    onBarrelCheckChange: (barrelId: Int, headerId: Int?, value: Boolean,) -> Unit,
    onMovedHeaderCheckChange: (headerId: Int?, value: Boolean) -> Unit,
    onMovedHeaderExpandChange: (headerId: Int?, value: Boolean) -> Unit,
    onMovedBarrelCheckChange: (barrelId: Int, headerId: Int?, value: Boolean,) -> Unit,
    pagerState: PagerState,
    allowPartialBarrelsMove: Boolean,
    unmovedLabel: String,
    movedLabel: String,
    headerLabel: String,
    emptyTitle: String,
    unmovedEmptySubtitle: String,
    movedEmptySubtitle: String,
    barrelLabel: String,
    modifier: Modifier = Modifier
) {

    // The toggle is handed the very PagerState instance the pager uses below.
    BralaZaListToggle(
        unmovedBarrelsLabel = unmovedLabel,
        movedBarrelsLabel = movedLabel,
        pagerState = pagerState,
    )

    // Pages are composed on demand by index, and the lambda maps each index to one of the two
    // lists.
    HorizontalPager(state = pagerState, modifier = modifier) { pageIndex ->
        when(pageIndex) {
            // A page index equal to UnmovedBarrels' ordinal shows the unmoved list, and every
            // other index falls through to the moved list. Both lists get the full barrels list
            // and filter it themselves.
            BarrelStore.UnmovedBarrels.ordinal -> {
                // The unmoved list is wired to the plain header and barrel callbacks, which
                // BralaZaScreen maps to the unmoved intents.
                UnmovedBarrelsList(
                    headers = unmovedHeaders,
                    barrels = barrels,
                    onHeaderCheckChange = onHeaderCheckChange,
                    onHeaderExpandChange = onHeaderExpandChange,
                    onBarrelCheckChange = onBarrelCheckChange,
                    allowPartialBarrelsMove = allowPartialBarrelsMove,
                    headerLabel = headerLabel,
                    emptyTitle = emptyTitle,
                    emptySubtitle = unmovedEmptySubtitle,
                    barrelLabel = barrelLabel
                )
            }
            else -> {
                // The moved list is wired to the moved callbacks. The title, header label and
                // barrel label are shared with the unmoved page, and only the empty subtitle
                // differs.
                MovedBarrelsList(
                    headers = movedHeaders,
                    barrels = barrels,
                    onHeaderCheckChange = onMovedHeaderCheckChange,
                    onHeaderExpandChange = onMovedHeaderExpandChange,
                    onBarrelCheckChange = onMovedBarrelCheckChange,
                    allowPartialBarrelsMove = allowPartialBarrelsMove,
                    headerLabel = headerLabel,
                    emptyTitle = emptyTitle,
                    emptySubtitle = movedEmptySubtitle,
                    barrelLabel = barrelLabel
                )
            }
        }
    }


}

/**
 * Shows unmoved barrels grouped by header, or an empty state. The empty check looks at barrels,
 * not headers. A single unmoved barrel is enough to show the list even when headers is empty, and
 * then only the fixed spacer and group items render.
 */
@Composable
private fun UnmovedBarrelsList(
    headers: List<BarrelHeaders>,
    barrels: List<Barrel>,
    onHeaderCheckChange: (headerId: Int?, value: Boolean) -> Unit,
    onHeaderExpandChange: (headerId: Int?, value: Boolean) -> Unit,
    onBarrelCheckChange: (barrelId: Int, headerId: Int?, value: Boolean) -> Unit,
    allowPartialBarrelsMove: Boolean,
    headerLabel: String,
    emptyTitle: String,
    emptySubtitle: String,
    barrelLabel: String,
    modifier: Modifier = Modifier,
) {

    // Density is read once per composition of this list and handed to every group's rows.
    val density = LocalDensity.current
    // For example, barrels with isMoved values [true, false] show the list, while [true, true] or
    // an empty list show BralaZaEmptyState.
    if (barrels.any { !it.isMoved }) {
    // LazyColumn composes only the items in view, so long barrel lists do not compose every row up
    // front.
    LazyColumn(
        modifier = modifier.fillMaxWidth(),
    ) {

        // A leading spacer sits before the first header. It comes from BralaZaSingletons rather
        // than being built here.
        item(content = BralaZaSingletons.spacerItemLambda)
        // The whole barrels list is emitted under every header; a row shows only under its own
        // group's header while the group is expanded.
        headers.forEach { header ->
            val headerId = header.groupId
            // Header items are added without a key, so their identity is their position in the
            // list. UnmovedItemContent is built with the header, and its first action is wired to
            // the checkbox handler and its second to the expand handler.
            item(
                content = UnmovedItemContent(
                    header = header,
                    label = barrelLabel,
                    detail = headerLabel,
                    selectable = allowPartialBarrelsMove,
                    onFirstAction = onHeaderCheckChange,
                    onSecondAction = onHeaderExpandChange,
                )
            )
            // Each barrel row is keyed by its id and shown only under its own group's header.
            UnmovedListItems(
                density = density,
                items = barrels,
                header = header,
                packageGroupId = headerId,
                selectable = allowPartialBarrelsMove,
                content = onBarrelCheckChange
            )
        }
        // After all groups, a fixed group item closes the list. It is read from BralaZaSingletons
        // like the other fixed items.
        item(content = BralaZaSingletons.groupItemLambda)
        // A trailing spacer ends the list after the group item.
        item(content = BralaZaSingletons.spacerItemLambda)
    }} else {
        // The empty state uses the title shared by both pages and this page's own subtitle.
        BralaZaEmptyState(
            title = emptyTitle,
            description = emptySubtitle
        )
    }
}

/**
 * Mirrors UnmovedBarrelsList with the check inverted to isMoved. A divider opens the list instead
 * of a spacer, and two section items close it.
 */
@Composable
private fun MovedBarrelsList(
    headers: List<BarrelHeaders>,
    barrels: List<Barrel>,
    onHeaderCheckChange: (headerId: Int?, value: Boolean) -> Unit,
    onHeaderExpandChange: (headerId: Int?, value: Boolean) -> Unit,
    onBarrelCheckChange: (barrelId: Int, headerId: Int?, value: Boolean,) -> Unit,
    allowPartialBarrelsMove: Boolean,
    headerLabel: String,
    emptyTitle: String,
    emptySubtitle: String,
    barrelLabel: String,
    modifier: Modifier = Modifier,

    ) {

    // As in the unmoved list, density is read once and passed to every group's rows.
    val density = LocalDensity.current

    // For example, barrels with isMoved values [false, true] show the list, while all false or an
    // empty list show the empty state. An empty headers list with moved barrels still renders only
    // the fixed items.
    if (barrels.any { it.isMoved }) {
        // This list composes lazily in the same way as the unmoved page.
        LazyColumn(
            modifier = modifier
                .fillMaxWidth(),
        ) {
            // The opening divider comes from BralaZaSingletons, like the closing items.
            item(content = BralaZaSingletons.dividerItemLambda)
            // One group is emitted per header, in the order the headers list gives.
            headers.forEach { header ->
                val headerId = header.groupId
                // MovedItemContent takes the same arguments as its unmoved counterpart and is
                // wired to the moved header handlers passed down by the pager. Like the unmoved
                // headers, it is added without a key.
                item(
                    content = MovedItemContent(
                        header = header,
                        label = barrelLabel,
                        detail = headerLabel,
                        selectable = allowPartialBarrelsMove,
                        onFirstAction = onHeaderCheckChange,
                        onSecondAction = onHeaderExpandChange
                    )
                )
                // This mirrors the unmoved list with the filter inverted.
                MovedListItems(
                    density = density,
                    items = barrels,
                    header = header,
                    packageGroupId = headerId,
                    selectable = allowPartialBarrelsMove,
                    content = onBarrelCheckChange
                )
            }
            // A fixed barrel section item follows the last group.
            item(content = BralaZaSingletons.barrelSectionLambda)
            // A fixed spacer section item ends the list.
            item(content = BralaZaSingletons.spacerSectionLambda)
        }
    } else {
        // The empty state shows the shared title with the moved page's subtitle.
        BralaZaEmptyState(
            title = emptyTitle,
            description = emptySubtitle
        )
    }
}
