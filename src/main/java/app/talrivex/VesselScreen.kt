/*
 * Renders the vessel details screen from a TalriVexViewModel: it collects the model's state flow,
 * turns taps into ViewIntent calls, and passes one-shot SideEffect events to caller-supplied
 * navigation and error callbacks. Label strings are read from resources in VesselScreen and handed
 * by position to the private VesselContent, which draws the header and details list only once
 * state.vesselDetails is non-null. The loading overlay is added whether or not details exist.
 */
package app.talrivex

import androidx.compose.foundation.layout.PaddingValues
import com.ixrozo.norvano.AppError
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import app.model2.FieldModel
import app.ui.component.LoadingOverlay
import app.vessel.header.VesselDetailsList
import app.vessel.header.VesselHeader
import com.ixrozo.norvano.ResourceUtils

/**
 * Entry composable; the view model defaults to a Hilt-provided instance, so tests or previews can
 * pass their own instead.
 */
@Composable
fun VesselScreen(
    onBackPressed: () -> Unit,
    navigateToBarrelList: (FieldModel, Int?) -> Unit,
    showErrorAlert: (AppError) -> Unit,
    viewModel: TalriVexViewModel = hiltViewModel()
) {
    // Observe state changes
    val state by viewModel.state.collectAsState()

    // Handle side effects from ViewModel
    LaunchedEffect(Unit) {
        // Keyed on Unit, the effect starts once when VesselScreen enters composition and keeps
        // collecting until it leaves; it uses the callbacks captured at that first composition, so
        // later changes to them are not seen.
        viewModel.events.collect { event ->
            when (event) {
                is TalriVexViewModel.SideEffect.NavigateToBarrelList -> {
                    // Navigate to the barrel list
                    navigateToBarrelList(event.field, event.id)
                }
                is TalriVexViewModel.SideEffect.NavigateBack -> {
                    // Back navigation goes through the event stream rather than being called
                    // directly from the header tap, which only sends ViewIntent.OnBackPressed to
                    // the model.
                    onBackPressed()
                }
                is TalriVexViewModel.SideEffect.ShowErrorAlert -> {
                    showErrorAlert(event.error)
                }
            }
        }
    }

    // Pass the event handler to the VesselContent
    VesselContent(
        state = state,
        onBackPressed = {
            viewModel.onIntent(TalriVexViewModel.ViewIntent.OnBackPressed)
        },
        onBarrelListPressed = {
            viewModel.onIntent(TalriVexViewModel.ViewIntent.OnBarrelListPressed)
        },
        ResourceUtils.getResString(2131951905),
        ResourceUtils.getResString(2131952912),
        ResourceUtils.getResString(2131952910),
        ResourceUtils.getResString(2131952911),
        ResourceUtils.getResString(2131952908),
        ResourceUtils.getResString(2131952906),
        ResourceUtils.getResString(2131952915),
        ResourceUtils.getResString(2131951965),
        ResourceUtils.getResString(2131952848),
        ResourceUtils.getResString(2131952913),
        ResourceUtils.getResString(2131952919),
        ResourceUtils.getResString(2131952846),
        ResourceUtils.getResString(2131952909),
        ResourceUtils.getResString(2131952907),
        ResourceUtils.getResString(2131952917),
        ResourceUtils.getResString(2131952918),
        ResourceUtils.getResString(2131952916),
        ResourceUtils.getResString(2131952567),
        ResourceUtils.getResString(2131952920),
        ResourceUtils.getResString(2131952914))

    // Show loading indicator when isLoading is true
    if (state.isLoading) {
        // Composed after the content and independent of it, so with isLoading true and no details
        // yet, the overlay is the only thing shown.
        LoadingOverlay()
    }
}

/**
 * All label parameters are plain Strings bound by position from VesselScreen, so reordering either
 * list still compiles but puts labels in the wrong slots; vessel_screen_type is used both as the
 * header's blankLabel and in the details list.
 */
@Composable
private fun VesselContent(
    state: VesselState,
    onBackPressed: () -> Unit,
    onBarrelListPressed: () -> Unit,
    //Headers
    vessel_header_vesselDetailsHeader: String,
    vessel_screen_number: String,
    vessel_screen_volume: String,
    vessel_screen_barrel_count: String,
    vessel_screen_type: String,
    vessel_screen_material: String,
    vessel_screen_toasted: String,
    vessel_screen_gallery_length: String,
    vessel_screen_age: String,
    vessel_screen_mls_status: String,
    vessel_screen_alcohol: String,
    vessel_screen_opacity: String,
    vessel_screen_ph: String,
    vessel_screen_temperature : String,
    vessel_screen_MERCURY: String,
    vessel_screen_METHANOL: String,
    vessel_screen_SENSORY: String,
    palet_body_short_inSpirit: String,
    spirit_flavours_header: String,
    palet_point_short_nose: String
) {
    // Copied into a local so the null check smart-casts it; while details are null, this
    // composable draws nothing.
    val vessel = state.vesselDetails
    if (vessel != null) {
        // Only the Scaffold's top inner padding, which holds the header, is applied to the list;
        // bottom and side insets are not used.
        Scaffold(
            topBar = {
                VesselHeader(
                    backgroundImageRes = vessel.vesselHeaderImage,
                    title = vessel_header_vesselDetailsHeader,
                    vesselLabel = vessel_screen_number,
                    blankLabel = vessel_screen_type,
                    capacityLabel = vessel_screen_volume,
                    barrelCountLabel = vessel_screen_barrel_count,
                    name = vessel.name,
                    capacity = vessel.capacity,
                    onBackPressed = { onBackPressed() },
                    vesselType = vessel.vesselType,
                    barrelGroupName = vessel.barrelCount,
                    onBarrelListPressed = onBarrelListPressed
                )
            },
        ) { paddingValues: PaddingValues ->
            VesselDetailsList(
                vessel_screen_material,
                vessel_screen_toasted,
                vessel_screen_gallery_length,
                vessel_screen_age,
                vessel_screen_mls_status,
                vessel_screen_alcohol,
                vessel_screen_opacity,
                vessel_screen_ph,
                vessel_screen_temperature,
                vessel_screen_MERCURY,
                vessel_screen_METHANOL,
                vessel_screen_SENSORY,
                palet_body_short_inSpirit,
                spirit_flavours_header,
                palet_point_short_nose,
                vessel_screen_type,
                state.vesselDetails,
                Modifier.padding(top = paddingValues.calculateTopPadding())
            )
        }
    }
}
