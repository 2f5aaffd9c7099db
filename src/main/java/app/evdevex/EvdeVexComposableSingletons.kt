/*
 * Holds composable lambdas as properties of a singleton object, so each lambda is created once and
 * the same instance is reused wherever it is passed. Two of them build top-bar content: a white
 * back arrow and a white reset label. The other four call the form's composables with fixed text,
 * sample values and callbacks that do nothing.
 */
package app.evdevex

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.ui.theme.ColorPalette
import app.ui.theme.Dimens
import app.ui.theme.Typography
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack

object EvdeVexComposableSingletons {

    /**
     * The test tag topBarBackButton lets UI tests find the icon, and the content description
     * "Back" is the text given to accessibility services.
     */
    val backButtonLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            modifier = Modifier.testTag("topBarBackButton"),
            tint = Color.White
        )
    }

    /**
     * The label text comes from the string resource title_reset_form rather than being hard-coded
     * like the other texts in this object.
     */
    val resetButtonLambda: @Composable () -> Unit = {
        Text(
            text = ResourceUtils.getString(R.string.title_reset_form),
            style = Typography.typography.o(),
            color = Color.White,
            modifier = Modifier.testTag("topBarResetButton")
        )
    }

    /**
     * Every amount is passed as the string "100" with "gal" units, isDipMorThanVolume is true and
     * both error messages are filled in. The form is therefore drawn with fixed data, and its
     * change and calculate callbacks discard their arguments. Only top padding of Dimens.compact
     * is applied.
     */
    val formLambda: @Composable () -> Unit = {
        showEvdeVexContent(
            tankLiquidLevel = "100",
            tankWaterLevel = "100",
            tankLiquidsOnBoard = "100",
            tankAvailableSpace = "100",
            tankWastewater = "100",
            tankLiquidLevelUnit = "gal",
            tankLiquidsOnBoardUnit = "gal",
            isDipMorThanVolume = true,
            dipRangeError = "Dip value is outside the range for this tank",
            volumeError = "Dip value is outside the range for this tank",
            onTankLiquidLevelChange = { },
            onTankLiquidsOnBoardChange = { },
            onCalculateResult = {_ , _ -> },
            modifier = Modifier.padding(
                start = 0.dp,
                top = Dimens.compact,
                end = 0.dp,
                bottom = 0.dp,
            )
        )
    }

    /**
     * Modifier order matters here: background comes before padding, so the aqua colour also fills
     * the padded area. fillMaxWidth then stretches the header across the available width.
     */
    val calculateButtonLambda: @Composable () -> Unit = {
        showEvdeVexHeader(
            tankName = "Calculate from dip or volume",
            modifier = Modifier
                .background(ColorPalette.aqua)
                .padding(Dimens.compact)
                .fillMaxWidth()
        )
    }

    /**
     * The entered value and label are empty strings, so the box is drawn with no input. Both
     * callbacks ignore their single argument.
     */
    val volumeFieldLambda: @Composable () -> Unit = {
        showDipOrVolumeBox(
            tankLiquidLevel = "Volume (litres)",
            tankLiquidLevelUnit = "Dip",
            tankLiquidLevelLabel = "",
            dipValueSubmitting = "",
            isDipMorThanVolume = true,
            minMaxErrorDip = "Dip value is outside the range for this tank",
            onTankLiquidLevelChange = { _ -> },
            onCalculateResult = { _ -> },
            modifier = Modifier
                .background(Color.White)
                .fillMaxWidth()
        )
    }

    /**
     * Both dip values and the volume value start empty. The two-argument change callback discards
     * what it receives.
     */
    val dipFieldsLambda: @Composable () -> Unit = {
        showVolumeBetweenTwoDipsBox(
            tankLiquidLevel = "Dip 1",
            tankLiquidWaterLevel = "Dip 2",
            tankVolume = "Volume (litres)",
            value1 = "",
            value2 = "",
            tankVolumeValue = "",
            minMaxErrorDip = "Dip value is outside the range for this tank",
            onTankLiquidLevelChange = { _, _ -> },
            modifier = Modifier
                .background(Color.White)
                .fillMaxWidth()
        )
    }

}
