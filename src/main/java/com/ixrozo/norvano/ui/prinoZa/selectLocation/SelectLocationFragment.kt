/*
 * Hosts the Compose location form and turns everything outside it into view-model intents: the
 * arguments on first creation, whether a hardware scanner exists, hardware scans, camera scans and
 * the back press. The view model answers with side effects, collected only while the view is
 * started and turned into navigation, pickers, an alert or the storage-area overlay. A camera scan
 * goes from the permission request to the scanner destination and comes back through
 * ScanNavViewModel's flow. All three view models are activity-scoped, so form state outlives this
 * fragment's view and the barrel list can receive the move result.
 */
package com.ixrozo.norvano.ui.prinoZa.selectLocation

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import app.analytics.usecase.AnalyticsUseCases
import app.barrel.model.StorageAreaType
import app.model2.FieldModel
import app.scanner2.ScanNavViewModel
import app.ui.binding.ComposeFragmentBinding
import app.ui.theme.NorvanoTheme
import com.ixrozo.norvano.App
import com.ixrozo.norvano.BarcodeNameResolver
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.Navigator
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ScannerController
import com.ixrozo.norvano.fragments.LiveSearchFragment
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.ui.prinoZa.bralaZa.BralaZaViewModel
import com.ixrozo.norvano.ui.prinoZa.selectLocation.SelectLocationViewModel.Intent
import com.ixrozo.norvano.ui.prinoZa.selectLocation.SelectLocationViewModel.SideEffect
import javax.inject.Inject
import kotlinx.coroutines.launch
import selectlocation.SelectLocationFragmentArgs

/**
 * Where the checked barrels go: building, storage area, bay, stack, level and orientation, typed,
 * picked or scanned. Move hands the location to the barrel list as OnBarrelsMoved and goes back
 * to it. The storage-area search is shown over the form; its result comes back through the
 * activity, which shares this screen's view model.
 */
class SelectLocationFragment : SelectLocationFragmentBase(), Navigator {

    /**
     * Activity-scoped, so what was typed survives the trip to the camera scanner and back, and a
     * recreated view finds the same state.
     */
    private val viewModel: SelectLocationViewModel by activityViewModels()
    private val bralaZaViewModel: BralaZaViewModel by activityViewModels()
    private val sharedViewModel: ScanNavViewModel by activityViewModels()

    /**
     * Set only between onCreateView and onDestroyView; the overlay helpers return early while it
     * is null.
     */
    private var binding: ComposeFragmentBinding? = null

    @Inject
    lateinit var analyticsUseCases: AnalyticsUseCases

    /**
     * Registered when the fragment is constructed, which the Activity Result API requires before
     * the fragment starts; a refused permission leaves the form as it is, with no message.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) findNavController().navigate(R.id.action_to_scanner_location)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = ComposeFragmentBinding.inflate(inflater, container, false)
        this.binding = binding
        // Ties disposal of the composition to the view lifecycle, so the Compose content goes away
        // together with the view that onDestroyView releases.
        binding.composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnLifecycleDestroyed(viewLifecycleOwner)
        )
        binding.composeView.setContent {
            NorvanoTheme {
                SelectLocationScreen(viewModel)
            }
        }
        // Bound to viewLifecycleOwner, so the callback is removed along with the view. Back never
        // pops the screen directly: it becomes an intent, and the fragment navigates only when a
        // NavigateBack or MireVel effect arrives.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    viewModel.onIntent(Intent.OnBackPressed)
                }
            })
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The form is filled from the arguments once; a recreated view keeps what was entered.
        if (savedInstanceState == null) {
            // selectedBuildingId arrives as a string, and toIntOrNull turns a non-numeric value
            // into null instead of throwing.
            val args = SelectLocationFragmentArgs.fromBundle(requireArguments())
            viewModel.onIntent(
                Intent.OnScreenInit(
                    selectedBuildingId = args.selectedBuildingId?.toIntOrNull(),
                    buildings = args.buildings.toList(),
                    batchCode = args.batchCode,
                    numberOfBarrels = args.selectedBarrels,
                    isToStackFieldAvailable = args.isToStackFieldAvailable
                )
            )
        }
        // Sent on every view creation, unlike the init intent above, so even a restored form knows
        // whether a hardware scanner is present.
        viewModel.onIntent(Intent.SetHardwareScannerAvailability(App.isEnterpriseDevice()))
        // Both collectors start here, once viewLifecycleOwner exists, and each stops with that
        // view.
        observeEffects()
        observeScannedLocation()
    }

    override fun onResume() {
        super.onResume()
        // Listening only while resumed means hardware scans reach register only while this screen
        // is in front. onPause removes the listener again.
        App.addListener(this)
    }

    override fun onPause() {
        super.onPause()
        App.removeListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment instance can outlive its view, so the binding is dropped here to keep it
        // from holding a destroyed view hierarchy.
        binding = null
    }

    /**
     * A hardware scan on this screen is a location barcode.
     */
    override fun register(newBarcode: String, barcodeResult: BarcodeNameResolver?) {
        // The resolver argument is ignored; only the raw barcode string goes to the view model.
        viewModel.onIntent(Intent.OnLocationScannedWithDevice(newBarcode))
    }

    private fun observeEffects() {
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // repeatOnLifecycle stops collecting below STARTED and starts again on return, so
                // no dialog or navigation is attempted while the fragment is stopped.
                viewModel.events.collect { effect ->
                    when (effect) {
                        is SideEffect.MireVel -> {
                            // The location and notes are handed to the activity-scoped barrel-list
                            // view model before navigating up, so they are already there when that
                            // screen shows again.
                            bralaZaViewModel.onIntent(
                                BralaZaViewModel.BralaZaIntent.OnBarrelsMoved(
                                    location = effect.location,
                                    notes = effect.notes,
                                    notesAttachments = effect.notesAttachments
                                )
                            )
                            findNavController().navigateUp()
                        }

                        is SideEffect.NavigateBack -> findNavController().navigateUp()
                        is SideEffect.OnScanPressed -> startScan()
                        is SideEffect.ShowBuildingPicker -> showBuildingPicker()
                        is SideEffect.ShowOrientationPicker -> showOrientationPicker()
                        is SideEffect.ShowMandatoryFieldsAlert -> DialogHelper.infoDialog(
                            requireContext(),
                            getLocalizedString(R.string.dialog_mandatory_empty_title),
                            getLocalizedString(R.string.dialog_mandatory_empty_message)
                        ).show()

                        is SideEffect.ShowLiveSearch -> showStorageAreaSearch()
                        is SideEffect.CloseLiveSearch,
                        is SideEffect.LiveSearchResultSelected -> closeOverlay()

                        else -> Unit
                    }
                }
            }
        }
    }

    /**
     * A location scanned with the camera comes back from the scanner screen.
     */
    private fun observeScannedLocation() {
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Only the variant addressed to this screen is handled; any other result on the
                // shared flow is skipped here.
                sharedViewModel.shareScannerSelectLocationFlow.collect { result ->
                    if (result is ScanNavViewModel.ShareScannerSelectLocation.ShareScannerSelectLocationToSelectLocation) {
                        viewModel.onIntent(Intent.OnLocationScanned(result.locationDetails))
                    }
                }
            }
        }
    }

    // Enterprise devices scan with the hardware scanner; elsewhere the camera scanner opens.
    private fun startScan() {
        if (App.isEnterpriseDevice()) {
            ScannerController.showPromptIfNeeded(requireContext())
        } else {
            // The scanner destination opens only from the launcher's callback, and only after the
            // camera permission is granted.
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    private fun showBuildingPicker() {
        // Read once when the dialog opens, so the picker shows the buildings as they were then.
        // With no building selected it starts on the first row, index 0.
        val state = viewModel.state.value
        val names = state.buildings.map { it.name }.toTypedArray()
        // Only the chosen index goes back to the view model; the name is ignored.
        DialogHelper.showStringPicker(
            context = requireContext(),
            title = getLocalizedString(R.string.building),
            items = names,
            selectedIndex = state.selectedBuildingIndex ?: 0,
            selectAction = { (index, _) -> viewModel.onIntent(Intent.OnBuildingSelected(index)) }
        ).show()
    }

    private fun showOrientationPicker() {
        // The choices are StorageAreaType entries in declaration order, so the index sent back
        // together with the name follows that order.
        val names = StorageAreaType.entries.map { it.name }.toTypedArray()
        DialogHelper.showStringPicker(
            context = requireContext(),
            title = getLocalizedString(R.string.orientation),
            items = names,
            selectedIndex = viewModel.state.value.selectedOrientationIndex ?: 0,
            selectAction = { (index, name) -> viewModel.onIntent(Intent.OnOrientationSelected(name, index)) }
        ).show()
    }

    private fun showStorageAreaSearch() {
        val field = FieldModel.createLiveSearch(
            getLocalizedString(R.string.live_search_title),
            LiveSearchFragment.LiveSearchType.StorageArea.value,
            true
        )
        // If the view is already gone, the search is not shown and nothing else happens.
        val container = binding?.overlayNavigationHost ?: return
        // replace leaves at most one fragment in the overlay container, so repeated ShowLiveSearch
        // effects do not stack searches.
        childFragmentManager.beginTransaction()
            .replace(container.id, LiveSearchFragment.create(field, null, requiresKnownResult = true))
            .commit()
    }

    private fun closeOverlay() {
        val container = binding?.overlayNavigationHost ?: return
        // Clears whatever fragment is in the overlay, both when the search is closed and when a
        // result is picked; if the overlay is already empty, nothing happens.
        childFragmentManager.findFragmentById(container.id)?.let {
            childFragmentManager.beginTransaction().remove(it).commit()
        }
    }
}
