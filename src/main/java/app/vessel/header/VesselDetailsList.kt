/*
 * Turns a vessel details model into labelled rows and shows them in a lazily laid out, scrolling
 * column. The public composable uses the model's container type to pick which fields apply,
 * pairing each label the caller passes in with the matching model value. The private helper
 * renders every pair in order, shows the blank label for a missing value, and follows each row
 * with a hairline spacer.
 */
package app.vessel.header

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.model2.ContainerType
import app.ui.theme.Dimens
import app.vessel3.VesselDetailsModel
import androidx.compose.foundation.layout.Spacer

/**
 * Every label must be passed even when the type ignores it: instructions appear only for a barrel
 * group, max bottle capacity only for a bin, and the wood and history labels only for a barrel.
 */
@Composable
fun VesselDetailsList(
    brandLabel: String,
    ownerLabel: String,
    locationLabel: String,
    yearLabel: String,
    lastContainedLabel: String,
    usageCounterLabel: String,
    oakTypeLabel: String,
    forestLabel: String,
    cooperLabel: String,
    seasoningLabel: String,
    toastingLabel: String,
    sanitationStateLabel: String,
    instructionsLabel: String,
    wineryBuildingLabel: String,
    maxBottleCapacityLabel: String,
    blankLabel: String,
    vesselDetailsModel: VesselDetailsModel,
    modifier: Modifier = Modifier
) {
    // Any container type not matched below falls to the empty else branch and emits nothing, not
    // even an empty column.
    when (vesselDetailsModel.vesselType) {
        ContainerType.Barrel -> DetailsList(
            listOf(
                brandLabel to vesselDetailsModel.brand,
                ownerLabel to vesselDetailsModel.owner,
                locationLabel to vesselDetailsModel.location,
                yearLabel to vesselDetailsModel.year,
                lastContainedLabel to vesselDetailsModel.lastContained,
                usageCounterLabel to vesselDetailsModel.usageCounter,
                oakTypeLabel to vesselDetailsModel.oakTypeDisplay,
                forestLabel to vesselDetailsModel.forest,
                cooperLabel to vesselDetailsModel.cooper,
                seasoningLabel to vesselDetailsModel.seasoning,
                toastingLabel to vesselDetailsModel.toasting,
                sanitationStateLabel to vesselDetailsModel.sanitationStateDisplay
            ),
            blankLabel,
            modifier
        )

        // A barrel group shows only location and instructions, with none of the ownership or
        // sanitation rows that the other types share.
        ContainerType.BarrelGroup -> DetailsList(
            listOf(
                locationLabel to vesselDetailsModel.location,
                instructionsLabel to vesselDetailsModel.instructions
            ),
            blankLabel,
            modifier
        )

        ContainerType.Tank -> DetailsList(
            listOf(
                brandLabel to vesselDetailsModel.brand,
                ownerLabel to vesselDetailsModel.owner,
                wineryBuildingLabel to vesselDetailsModel.wineryBuilding,
                sanitationStateLabel to vesselDetailsModel.sanitationStateDisplay
            ),
            blankLabel,
            modifier
        )

        ContainerType.Bin -> DetailsList(
            listOf(
                brandLabel to vesselDetailsModel.brand,
                ownerLabel to vesselDetailsModel.owner,
                wineryBuildingLabel to vesselDetailsModel.wineryBuilding,
                maxBottleCapacityLabel to vesselDetailsModel.maxBottles,
                sanitationStateLabel to vesselDetailsModel.sanitationStateDisplay
            ),
            blankLabel,
            modifier
        )

        // Tanker rows are identical to the tank rows.
        ContainerType.Tanker -> DetailsList(
            listOf(
                brandLabel to vesselDetailsModel.brand,
                ownerLabel to vesselDetailsModel.owner,
                wineryBuildingLabel to vesselDetailsModel.wineryBuilding,
                sanitationStateLabel to vesselDetailsModel.sanitationStateDisplay
            ),
            blankLabel,
            modifier
        )

        else -> {}
    }
}

/**
 * Values are nullable, so a detail the model lacks still gets its row instead of being dropped,
 * and rows appear in list order.
 */
@Composable
private fun DetailsList(
    details: List<Pair<String, String?>>,
    blankLabel: String,
    modifier: Modifier = Modifier
) {
    // The modifier the caller passes is always extended to fill the available size.
    LazyColumn(modifier = modifier.fillMaxSize()) {
        // Each pair is destructured; for example, ownerLabel with a null owner shows ownerLabel
        // with blankLabel as its description.
        items(details) { (label, value) ->
            VesselDetailField(
                title = label,
                description = value ?: blankLabel
            )
            // The spacer sits inside each item, so a hairline also follows the last row.
            Spacer(Modifier.height(Dimens.hairline))
        }
    }
}
