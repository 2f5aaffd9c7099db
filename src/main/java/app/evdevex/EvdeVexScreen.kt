/*
 * Renders a calculator screen with two rows. In the upper row a dip field and a volume field each
 * send a conversion intent; in the lower row two dip fields send one intent whose result fills a
 * read-only volume field. Every displayed value comes from two view-model state flows collected as
 * Compose state, so the fields show what the view model last published rather than holding their
 * own text. Each edit becomes an EvdeVexEvent passed to handleIntent, and the screen computes
 * nothing itself. Back navigation also goes through the view model: the button sends ResetDip, and
 * the screen leaves only when a ResetDip event arrives on eventFlow.
 */
package app.evdevex

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ui.component.TopBar
import app.ui.theme.ColorPalette
import app.ui.theme.Dimens
import app.ui.theme.Typography
import com.ixrozo.norvano.R as appR
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.ViewEffectsUtils

/*
 UI entry for Dip Calculator:
 - Top bar with back action
 - Single dip widget (dip/volume two-way)
 - Two dip widget (compute volume)
 Inputs wired to VM handleIntent.
*/

@Composable
fun EvdeVexScreen(
    onBackPressed: () -> Unit,
    viewModel: EvdeVexViewModel = viewModel()
) {
    // Keyed on Unit, so the collector starts once when the screen enters composition and is
    // cancelled when it leaves; recomposition does not restart it.
    LaunchedEffect(Unit) {
        // Only ResetDip triggers onBackPressed here; this collector ignores any other event on
        // eventFlow.
        viewModel.eventFlow.collect { event ->
            if (event is EvdeVexEvent.ResetDip) onBackPressed()
        }
    }

    // Both flows are read as State, so any new emission recomposes the screen. The first flow
    // holds the dip/volume pair and its errors; the second holds the two dip inputs, their result
    // and their errors.
    val dipVolumeState by viewModel.evdeVexStateFlow.collectAsState()
    val twoDipVolumeState by viewModel.volumeCalcStateFlow.collectAsState()

    // The topBar slot holds the back and reset actions. The content lambda receives the scaffold
    // padding, and only its top value is applied below.
    Scaffold(
        topBar = {
            TopBar(
                title = ViewEffectsUtils.getString(appR.string.dip_calculator_volume_calculation_widget_title),
                containerColor = ColorPalette.tealDeep,
                navigationIcon = {
                    IconButton(onClick = { viewModel.handleIntent(EvdeVexEvent.ResetDip) }) {
                        // contentDescription is null, so accessibility services get no label for
                        // this icon; tests find it by its backIcon tag.
                        Icon(
                            painter = painterResource(appR.drawable.back),
                            contentDescription = null,
                            modifier = Modifier
                                .testTag("backIcon")
                                .background(ColorPalette.tealDeep)
                        )
                    }
                },
                actionIcon = {
                    IconButton(
                        onClick = { viewModel.handleIntent(EvdeVexEvent.ResetCalcStates) },
                    ) {
                        // Reset sends ResetCalcStates and leaves the choice of what to clear to
                        // the view model; the fields change only once the state flows emit.
                        Icon(
                            painter = painterResource(appR.drawable.reset),
                            contentDescription = null,
                            modifier = Modifier
                                .testTag("resetIcon")
                        )
                    }
                },
            )
        }
    ) { padding ->
        EvdeVexContent(
                dipValue = dipVolumeState.dipValue,
                volumeValue = dipVolumeState.volumeValue,
                dip1Value = twoDipVolumeState.dip1Value,
                dip2Value = twoDipVolumeState.dip2Value,
                volumeBetweenDipsValue = twoDipVolumeState.volumeFromTwoDipsValue,
                volumeSuffix = dipVolumeState.volumeUnit,
                twoDipVolumeSuffix = twoDipVolumeState.volumeUnit,
                showSupporting = (dipVolumeState.errorState?.calculateDipOrVolumeErrorMessage != null),
                supportingText = when {
                    // The checks run in order: invalid volume wins over overfill, and both win
                    // over the free-text message; the first two each map to a fixed string
                    // resource id. The text is shown only when showSupporting is true, and that
                    // flag tests calculateDipOrVolumeErrorMessage alone. So if showInvalidVolume
                    // is true but the message is null, nothing is displayed.
                    dipVolumeState.errorState?.showInvalidVolume == true ->
                        ViewEffectsUtils.getString(2131952631)
                    // Reached only when showInvalidVolume is not true, which includes a null
                    // errorState.
                    dipVolumeState.errorState?.showVolumeOverfillError == true ->
                        ViewEffectsUtils.getString(2131952049)
                    else -> dipVolumeState.errorState?.calculateDipOrVolumeErrorMessage
                },
                twoDipSupportingText = twoDipVolumeState.errorState?.calculateTwoDipErrorMessage,
                onFirstChange = { v ->
                    viewModel.handleIntent(EvdeVexEvent.CalculateDip(v))
                },
                onSecondChange = { v -> viewModel.handleIntent(EvdeVexEvent.CalculateVolume(v)) },
                onDipsChange = { dip1, dip2 -> viewModel.handleIntent(EvdeVexEvent.CalculateVolumeBetweenDips(dip1, dip2)) },
                modifier = Modifier.padding(top = padding.calculateTopPadding())
            )
    }
}

/**
 * Stateless layout for both widgets. It takes every value and callback as a parameter and holds no
 * view model, so it can be composed on its own. Each section is an aqua header strip followed by a
 * white row.
 */
@Composable
private fun EvdeVexContent(
    dipValue: String,
    volumeValue: String,
    dip1Value: String,
    dip2Value: String,
    volumeBetweenDipsValue: String,
    volumeSuffix: String,
    twoDipVolumeSuffix: String,
    showSupporting: Boolean,
    supportingText: String?,
    twoDipSupportingText: String?,
    onFirstChange: (String) -> Unit,
    onSecondChange: (String) -> Unit,
    onDipsChange: (String, String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The column scrolls vertically, so both widgets stay reachable when their combined height
    // exceeds the space below the top bar.
    Column(
        modifier = modifier.verticalScroll(rememberScrollState()).fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        EvdeVexHeader(
            title = ViewEffectsUtils.getString(appR.string.dip_calculation_title_text),
            modifier = Modifier
                .background(ColorPalette.aqua)
                .padding(Dimens.compact)
                .fillMaxWidth()
        )
        // Labels are built by plain concatenation: the localized volume word followed directly by
        // volumeSuffix. No separator is added here, so any spacing must already be in the unit
        // string.
        CalculateDipOrVolumeBox(
            volumeLabel =
                ViewEffectsUtils.getString(appR.string.volume)
                    + volumeSuffix,
            dipLabel =
                ViewEffectsUtils.getString(appR.string.dip),
            dipValue = dipValue,
            volumeValue = volumeValue,
            showSupporting = showSupporting,
            supportingText = supportingText,
            onFirstChange = onFirstChange,
            onSecondChange = onSecondChange,
            modifier = Modifier.background(Color.White).fillMaxWidth()
        )

        EvdeVexHeader(
            title =
                ViewEffectsUtils.getString(
                    appR.string.title_volume_calculation_two_dip_widget
                ),
            modifier = Modifier
                .background(ColorPalette.aqua)
                .padding(Dimens.compact)
                .fillMaxWidth()
        )
        // This volume label uses twoDipVolumeSuffix from the second state flow, which can differ
        // from the upper widget's unit.
        CalculateVolumeBetweenTwoDipsBox(
            dip1Label =
                ViewEffectsUtils.getString(appR.string.dip_1),
            dip2Label =
                ViewEffectsUtils.getString(appR.string.dip_2),
            volumeLabel =
                ViewEffectsUtils.getString(appR.string.volume)
                    + twoDipVolumeSuffix,
            dip1Value = dip1Value,
            dip2Value = dip2Value,
            volumeValue = volumeBetweenDipsValue,
            supportingText = twoDipSupportingText,
            onDipsChange = onDipsChange,
            modifier = Modifier.background(Color.White).fillMaxWidth()
        )
    }
}

/**
 * A Box holding one white small-label Text; background, padding and width come entirely from the
 * caller's modifier. Both headers carry the evdeVexHeader and evdeVexHeaderTitle tags, so a tag
 * lookup matches two nodes.
 */
@Composable
private fun EvdeVexHeader(title: String, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.testTag("evdeVexHeader")
    ) {
        Text(
            text = title,
            modifier = Modifier.testTag("evdeVexHeaderTitle"),
            style = Typography.typography.labelSmall,
            color = Color.White
        )
    }
}

/**
 * Shared numeric input. The label is passed as a placeholder, not a floating label, so it shows
 * only while value is empty and disappears once text is present. Borders and container are
 * transparent, so the field sits flat on the row's white background.
 */
@Composable
private fun TransparentNumberTextField(
    label: String,
    onValueChange: (String) -> Unit,
    value: String,
    modifier: Modifier = Modifier,
    readOnly: Boolean = false
) {
    // Can be null when no software keyboard controller is available, hence the safe call in
    // onDone.
    val keyboardController = LocalSoftwareKeyboardController.current
    // KeyboardType.Number only selects the on-screen keyboard; onValueChange still receives
    // whatever text the field produces, so any numeric checking happens after handleIntent.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        readOnly = readOnly,
        placeholder = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center
            ) {
                // The Row with Arrangement.Center centres the placeholder, matching the centred
                // textStyle used for typed text.
                Text(
                    text = label,
                    color = ColorPalette.indigo,
                    textAlign = TextAlign.Center,
                    style = Typography.typography.bodyMedium
                )
            }
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        // hide the soft keyboard when the user presses done
        keyboardActions = KeyboardActions(onDone = { keyboardController?.hide() }),
        colors = OutlinedTextFieldDefaults.colors(
            // border colors
            focusedBorderColor = Color.Transparent,
            unfocusedBorderColor = Color.Transparent,
            disabledBorderColor = Color.Transparent,

            // text color
            focusedTextColor = ColorPalette.forest,
            unfocusedTextColor = ColorPalette.forest,
            disabledTextColor = Color.Transparent,

            // background
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent
        ),
        textStyle = Typography.typography.bodyMedium.copy(textAlign = TextAlign.Center)
    )
}

/**
 * Upper widget. The dip field is bound to onSecondChange and the volume field to onFirstChange.
 * Traced from EvdeVexScreen, typing 12 in the dip field sends CalculateVolume("12"), and typing
 * 500 in the volume field sends CalculateDip("500").
 */
@Composable
private fun CalculateDipOrVolumeBox(
    volumeLabel: String,
    dipLabel: String,
    dipValue: String,
    volumeValue: String,
    showSupporting: Boolean,
    supportingText: String?,
    onFirstChange: (String) -> Unit,
    onSecondChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The outer Box only carries the caller's modifier and this widget's test tag.
    Box(
        modifier = modifier.testTag(
            "evdeVexDipOrVolumeBox"
        )
    ) {
        Column {
            // Both text fields take weight 1f, so they split equally the width left after the
            // fixed-size icons.
            Row(
                modifier = Modifier.padding(Dimens.xSmall).fillMaxSize(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A fixed width of compact and height of small keep this icon's footprint constant
                // beside the weighted field.
                Image(
                    painter = painterResource(appR.drawable.third),
                    contentDescription = "Dip icon",
                    modifier = Modifier
                        .width(Dimens.compact)
                        .height(Dimens.small)
                        .testTag("evdeVexDipIcon")
                )
                TransparentNumberTextField(
                    label = dipLabel,
                    onValueChange = onSecondChange,
                    value = dipValue,
                    modifier = Modifier.weight(1f).testTag("evdeVexDipTextField")
                )
                // The chevron pair has no click handler and only sits between the two fields.
                Image(
                    painter = painterResource(appR.drawable.chevronleft),
                    contentDescription = "Chevron left icon",
                    modifier = Modifier
                        .size(Dimens.compact)
                        .testTag("chevronLeft")
                )
                Image(
                    painter = painterResource(appR.drawable.chevronright),
                    contentDescription = "Chevron right icon",
                    modifier = Modifier
                        .size(Dimens.compact)
                        .testTag("chevronRight")
                )
                TransparentNumberTextField(
                    label = volumeLabel,
                    onValueChange = onFirstChange,
                    value = volumeValue,
                    modifier = Modifier.weight(1f).testTag("evdeVexVolumeTextField")
                )
                // No size modifier, so this icon is measured at its drawable's intrinsic size.
                Image(
                    painter = painterResource(appR.drawable.sixth),
                    contentDescription = "Volume icon",
                    modifier = Modifier.testTag("evdeVexVolumeIcon")
                )
            }

            // Shown only when showSupporting is set and the text has non-whitespace content; a
            // null or blank message adds nothing below the row.
            if (showSupporting && !supportingText.isNullOrBlank()) {
                Text(
                    text = supportingText,
                    style = Typography.typography.bodySmall,
                    color = ColorPalette.aqua,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )
                // The spacer sits inside the condition, so the bottom gap exists only while a
                // message is shown.
                Spacer(modifier = Modifier.height(Dimens.xSmall))
            }
        }
    }
}

/**
 * Lower widget: two stacked dip fields on the left and a read-only result field on the right.
 * Every edit reports both dips together, so onDipsChange always receives a full pair.
 */
@Composable
private fun CalculateVolumeBetweenTwoDipsBox(
    dip1Label: String,
    dip2Label: String,
    volumeLabel: String,
    dip1Value: String,
    dip2Value: String,
    volumeValue: String,
    supportingText: String?,
    onDipsChange: (String, String) -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier.testTag(
            "evdeVexVolumeBetweenTwoDipsBox"
        )
    ) {
        Column {
            Row(
                modifier = Modifier.padding(Dimens.xSmall).fillMaxSize(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icons are stacked with the same compact spacer as the text fields beside
                // them, so each icon lines up with its field.
                Column {
                    Image(
                        painter = painterResource(appR.drawable.third),
                        contentDescription = "First dip icon",
                        modifier = Modifier
                            .width(Dimens.compact)
                            .height(Dimens.small)
                            .testTag("dipCalcDip1Icon")
                    )
                    Spacer(modifier = Modifier.height(Dimens.compact))
                    Image(
                        painter = painterResource(appR.drawable.third),
                        contentDescription = "Second dip icon",
                        modifier = Modifier
                            .width(Dimens.compact)
                            .height(Dimens.small)
                            .testTag("dipCalcDip2Icon")
                    )
                }
                // Weight 1f shares the leftover width equally with the result field; the two dip
                // fields stack inside this column.
                Column(modifier = Modifier.weight(1f)) {
                    // The new text is paired with dip2Value from the latest composition. For
                    // example, if dip1 becomes 3 while dip2 shows 7, onDipsChange("3", "7") is
                    // sent.
                    TransparentNumberTextField(
                        label = dip1Label,
                        onValueChange = { onDipsChange(it, dip2Value) },
                        value = dip1Value,
                        modifier = Modifier.testTag("dipCalcDip1TextField")
                    )
                    Spacer(modifier = Modifier.height(Dimens.compact))
                    // Mirror of the first field: the new text goes second and dip1Value is taken
                    // as shown. With dip1 showing 3 and 9 typed here, ("3", "9") is sent.
                    TransparentNumberTextField(
                        label = dip2Label,
                        onValueChange = { onDipsChange(dip1Value, it) },
                        value = dip2Value,
                        modifier = Modifier.testTag("dipCalcDip2TextField")
                    )
                }
                // Uses the same chevronRight test tag as the upper widget, so a lookup by that tag
                // matches two nodes.
                Image(
                    painter = painterResource(appR.drawable.chevronright),
                    contentDescription = "Chevron right icon",
                    modifier = Modifier
                        .size(Dimens.compact)
                        .testTag("chevronRight")
                )
                // readOnly with a no-op onValueChange, so the field can take focus but its text
                // changes only when volumeFromTwoDipsValue changes in the state flow.
                TransparentNumberTextField(
                    label = volumeLabel,
                    onValueChange = {},
                    readOnly = true,
                    value = volumeValue,
                    modifier = Modifier.weight(1f).testTag("evdeVexTwoDipVolumeField")
                )
                // Tagged evdeVexVolumeResultIcon, so tests can tell it apart from the upper
                // widget's evdeVexVolumeIcon.
                Image(
                    painter = painterResource(appR.drawable.sixth),
                    contentDescription = "Volume icon",
                    modifier = Modifier.testTag("evdeVexVolumeResultIcon")
                )
            }

            // There is no separate flag here, unlike the upper widget: any non-blank
            // calculateTwoDipErrorMessage is shown.
            if (!supportingText.isNullOrBlank()) {
                Text(
                    text = supportingText,
                    style = Typography.typography.bodySmall,
                    color = ColorPalette.aqua,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )
                Spacer(modifier = Modifier.height(Dimens.xSmall))
            }
        }
    }
}
