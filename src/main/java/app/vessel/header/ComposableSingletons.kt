/*
 * Keeps composable lambdas as single shared instances inside an object, so each lambda is built
 * once and then reused rather than recreated. There are four: an empty slot, a back arrow, a
 * barrel-list icon, and a VesselHeader preview filled with sample data.
 */
package app.vessel.header

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.model2.ContainerType
import com.ixrozo.norvano.R
import androidx.compose.ui.graphics.Color
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack

object ComposableSingletons {
    val emptyContent: @Composable () -> Unit =
        {}
    /**
     * The testTag gives UI tests a handle on the back button; the icon is tinted white.
     */
    val backIcon: @Composable () -> Unit =
        {
            Icon(modifier = Modifier.testTag("headerBackButton"), imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
        }
    /**
     * The RowScope receiver means this lambda can only be invoked inside a Row-like scope, such as
     * an action slot.
     */
    val barrelListIcon: @Composable RowScope.() -> Unit =
        {
            Icon(
                painter = painterResource(id = R.drawable.ic_barrel_list),
                contentDescription = "Barrel List Icon")
        }
    /**
     * Renders VesselHeader with fixed sample values and no-op callbacks, as a BarrelGroup vessel
     * with group name 10.
     */
    val vesselHeaderPreview: @Composable () -> Unit =
        {
            VesselHeader(
                backgroundImageRes = R.drawable.default_vessel_image,
                vesselLabel = stringResource(id = R.string.add_vessel_type_vessel),
                title = stringResource(id = R.string.app_details_disclosure_text),
                blankLabel = stringResource(id = R.string.report_loss_disclosure_text_barrel),
                barrelCountLabel = stringResource(id = R.string.download_qrcode_disclosure_text),
                capacityLabel = stringResource(id = R.string.idLabel),
                name = "TestVessel",
                capacity = "1000 L",
                onBarrelListPressed = {},
                vesselType = ContainerType.BarrelGroup,
                barrelGroupName = "10",
                onBackPressed = {}
            )
        }

}
