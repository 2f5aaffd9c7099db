/*
 * Hosts the Compose screen for choosing barrels and moving them, and turns the activity-scoped
 * BralaZaViewModel's events into navigation, dialogs, camera permission requests and a submit
 * summary overlay. While registered with App as a Navigator, hardware-scanner barcodes arrive
 * through register and go to the view model as barrel scans or location scans. Camera scanning
 * first passes the current barrels and batch code to the shared ScanNavViewModel and then
 * navigates to a scanner destination. Scanner results come back on that view model's flows. A
 * non-null summaryFragment marks the summary overlay as open: while it is open the App listener
 * stays off and back only closes the overlay.
 */
package com.ixrozo.norvano.ui.prinoZa.bralaZa

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.app.ActivityCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import app.analytics.usecase.AnalyticsUseCases
import app.scanner2.ScanNavViewModel
import featureflags.FeatureFlagRepository
import app.ui.theme.NorvanoTheme
import app.ui.binding.ComposeFragmentBinding
import com.ixrozo.norvano.App
import com.ixrozo.norvano.BarcodeNameResolver
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.Navigator
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ScannerController
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.localizedString
import com.ixrozo.norvano.openAppSettings
import com.ixrozo.norvano.activity.BarrelsActivity
import com.ixrozo.norvano.summaryPage.fragments.OperationSummarySubmitFragment
import barrel.ScannerOption
import app.result.ApiResult
import submission.SubmissionResult
import javax.inject.Inject
import kotlinx.coroutines.launch

class BralaZaFragment : BralaZaFragmentBase(), Navigator {

    /**
     * Activity-scoped, so the selection state outlives this fragment's view and is shared with
     * other fragments of the same activity that use activityViewModels.
     */
    private val viewModel: BralaZaViewModel by activityViewModels()
    /**
     * Set in onCreateView and cleared in onDestroyView; requireBinding throws outside that window.
     */
    private var binding: ComposeFragmentBinding? = null

    /**
     * Carries barrels and the batch code to the scanner destinations, and carries their scan
     * results back through shareScannerBralaZaFlow and shareScannerSelectAndMoveFlow.
     */
    private val sharedViewModel: ScanNavViewModel by activityViewModels()

    /**
     * Set by showSummary and cleared by closeSummary; back handling, onResume registration and the
     * submission callbacks all branch on whether it is null.
     */
    private var summaryFragment: OperationSummarySubmitFragment? = null

    /**
     * Logs a cancel whenever the activity is finished without submitting, and a finish after a
     * successful submission.
     */
    @Inject
    lateinit var analyticsUseCases: AnalyticsUseCases

    @Inject
    lateinit var featureFlagRepository: FeatureFlagRepository

    private fun requireBinding(): ComposeFragmentBinding = binding!!

    // == Initialization and Lifecycle ==

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Copies the product id from the activity intent into this fragment's arguments, creating
        // a Bundle if there are none; it runs on every view creation, so a missing extra writes
        // null over any earlier value.
        val productId = requireActivity().intent.getStringExtra("prinoZaProductId")
        val args = arguments ?: Bundle()
        args.putString("prinoZaProductId", productId)
        arguments = args
        binding = ComposeFragmentBinding.inflate(inflater, container, false)
        val composeView = requireBinding().composeView
        // Ties disposal of the composition to the view lifecycle, so a view rebuilt from the back
        // stack gets a fresh composition.
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnLifecycleDestroyed(viewLifecycleOwner)
        )
        composeView.setContent {
            NorvanoTheme(
                PrefsStore.isDemoMode(PrefsStore.getPreferences(requireContext())),
                requireActivity().window
            ) {
              BralaZaScreen(viewModel)
            }
        }
        // Registered against viewLifecycleOwner so it is removed with the view; enabled from the
        // start, it intercepts every back press while the view exists.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back while the summary overlay is open only closes the overlay; a further
                    // press then goes through handleBack.
                    if (summaryFragment != null) {
                        closeSummary()
                    } else {
                        handleBack()
                    }
                }
            })
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops App from delivering barcodes to a fragment whose view is gone; clearing binding
        // drops the view references.
        App.removeListener(this)
        binding = null
    }

    /**
     * Registration is repeated on every resume unless the summary is open. Unregistering happens
     * on pause, in onDestroyView() or when the summary opens.
     */
    override fun onResume() {
        super.onResume()
        if (summaryFragment == null) {
            App.addListener(this)
        }
    }

    override fun onPause() {
        super.onPause()
        App.removeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sent before the collectors start, so the screen state knows about the hardware scanner
        // from its first collected frame.
        sendCameraStatus()
        observeUiEvents()
        observeStateAndEvents()
    }

    // == Permission Handling ==

    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        onPermissionResult(isGranted)
    }

    /**
     * With the permission granted, ScanToSelect opens the multi-barrel scanner and every other
     * option opens the move-destination scanner. With it denied, the choice is between asking
     * again and sending the user to app settings.
     */
    private fun onPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            when (viewModel.state.value.selectedScannerOption) {
                ScannerOption.ScanToSelect -> {
                    // Dispatched before navigate so the scanner destination can read these barrels
                    // and the batch code from the shared view model when it starts.
                    sharedViewModel.dispatch(
                        ScanNavViewModel.NavIntent.OnNavigateBralaZaToScannerBralaZa(
                            viewModel.state.value.barrels,
                            viewModel.state.value.batchCode
                        )
                    )
                    findNavController().navigate(R.id.action_to_scanner_multi)
                }

                else -> {
                    // The move path clears the current selection, so pending selection changes
                    // need confirmation first. Example: with one entry in selectedPairs, the
                    // dialog appears; Yes clears the selection and navigates, while dismissing
                    // keeps the selection and stays here.
                    if (viewModel.selectedPairs.isEmpty() && viewModel.deselectedPairs.isEmpty()) {
                        navigateToMoveDestination()
                    } else {
                        confirmAction {
                            viewModel.onIntent(BralaZaViewModel.BralaZaIntent.OnClearSelectedBarrels)
                            navigateToMoveDestination()
                        }
                    }
                }
            }
        } else {
            // Android returns true here after an ordinary denial and false once the system will no
            // longer show the prompt, so the false branch can only point to settings.
            val dialog =
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        requireActivity(),
                        Manifest.permission.CAMERA
                    )
                ) {
                    // The repeated request goes through ActivityCompat with the activity's request
                    // code, so its result reaches the activity's permission callback rather than
                    // onPermissionResult.
                    DialogHelper.confirmDialog(
                        context = requireActivity(),
                        title = localizedString(R.string.camera_permission_required),
                        message = localizedString(R.string.camera_needed_description),
                        positiveButtonText = localizedString(R.string.ok),
                        negativeButtonText = localizedString(R.string.camera_permission_cancel),
                        onPositive = {
                            ActivityCompat.requestPermissions(
                                requireActivity(),
                                arrayOf(Manifest.permission.CAMERA),
                                BarrelsActivity.getCameraRequestCode()
                            )
                        },
                        onNegative = {}
                    )
                } else {
                    // Has no negative button; the only offered route is the system settings page
                    // for this app.
                    DialogHelper.warningDialog(
                        context = requireActivity(),
                        title = localizedString(R.string.permission_required),
                        message = localizedString(R.string.please_open_app_settings_to_grant_camera_access_),
                        positiveButtonText = localizedString(R.string.go_to_settings),
                        onPositive = { openAppSettings(requireActivity()) }
                    )
                }
            dialog.show()
        }
    }

    // == Permission & Scanner ==

    private fun sendCameraStatus() {
        // App.isEnterpriseDevice() is used as the hardware-scanner availability flag, the same
        // test that picks the scan button behaviour.
        viewModel.onIntent(
            BralaZaViewModel.BralaZaIntent.SetHardwareScannerAvailability(
                App.isEnterpriseDevice()
            )
        )
    }

    // == Navigation ==

    private fun handleBack() {
        // Unsaved changes get the exit confirmation; with none, the cancel is logged and the
        // activity finishes at once.
        if (viewModel.state.value.hasChanges) {
            showExitDialog()
        } else {
            analyticsUseCases.logOperationCancel.cancel()
            requireActivity().finish()
        }
    }

    /**
     * Runs for the NavigateToSelectLocation event and builds the location-selection action from
     * one snapshot of the state.
     */
    private fun navigateToSubmit() {
        val state = viewModel.state.value
        val buildingIds = state.availableBuildings
        // selectedBuildingId holds the selected building id as text, or null when none is selected.
        val moveDetails = BralaZaFragmentDirections.actionToSelectLocation(
            batchCode = state.batchCode,
            selectedBarrels = state.numberOfSelectedBarrels,
            selectedBuildingId = state.selectedBuildingId?.toString(),
            buildings = buildingIds.toTypedArray(),
            isToStackFieldAvailable = state.isToStackFieldAvailable
        )
        findNavController().navigate(moveDetails)
    }

    /**
     * The contract returns true without showing a prompt when the camera permission is already
     * held, so onPermissionResult runs in both cases.
     */
    private fun requestCameraPermission() {
        permissionLauncher.launch(Manifest.permission.CAMERA)
    }

    // == Navigator Implementation ==

    override fun register(newBarcode: String, barcodeResult: BarcodeNameResolver?) {
        val state = viewModel.state.value
        // A barcode counts as a barrel in ScanToSelect mode, or in the move mode while a barrel is
        // still being scanned; otherwise it is read as a location. Example: move mode with
        // scanToMoveScanningBarrel false sends OnLocationScannedWithDevice.
        if (state.selectedScannerOption == ScannerOption.ScanToSelect
            || state.scanToMoveScanningBarrel) {
            viewModel.onIntent(
                BralaZaViewModel.BralaZaIntent.OnBarrelScannedWithDevice(newBarcode)
            )
        } else {
            viewModel.onIntent(
                BralaZaViewModel.BralaZaIntent.OnLocationScannedWithDevice(newBarcode)
            )
        }
    }

    // == Navigation ==

    private fun navigateToMoveDestination() {
        // Uses the same dispatch-then-navigate order as the multi scanner path, handing over
        // barrels and batch code for the select-and-move scanner.
        sharedViewModel.dispatch(
            ScanNavViewModel.NavIntent.OnNavigateBralaZaToScannerSelectAndMove(
                viewModel.state.value.barrels,
                viewModel.state.value.batchCode
            )
        )
        findNavController().navigate(R.id.action_to_scanner_moveDestination)
    }

    // == Summary & Submission ==

    private fun showSummary() {
        // The overlay receives its Config as a Parcelable under "DATA_CONFIG", with an empty
        // title.
        val data = OperationSummarySubmitFragment.Config(title = "")
        val fragment = OperationSummarySubmitFragment().apply {
            arguments = Bundle().apply { putParcelable("DATA_CONFIG", data) }
        }
        // Assigned before the transaction commits, so a back press right after this call already
        // closes the overlay instead of leaving the screen.
        summaryFragment = fragment
        // Added to the overlay container inside this fragment's layout through the parent manager;
        // it enters with the up animation and has no exit animation here, because closeSummary
        // sets that when removing it.
        parentFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.up, 0)
            .add(requireBinding().overlayNavigationHost.id, fragment)
            .commit()
    }

    private fun submitOperation(data: ApiResult) {
        // Hands the error result to the open overlay, which stays open; it does nothing when no
        // summary is shown.
        summaryFragment?.let { it.processSubmission(data) }
    }

    private fun submitAndFinish() {
        // On success the overlay processes a null result, then the completion sets the success
        // code with FETCH_PRODUCT before finishing, so the calling activity receives the result.
        // It then closes the overlay and logs the finish.
        summaryFragment?.let {
            it.processSubmission(null, completion = {
                val resultIntent = Intent().apply {
                    putExtra("FETCH_PRODUCT", true)
                }
                requireActivity().setResult(
                    SubmissionResult.SUCCESS.code,
                    resultIntent
                )
                closeSummary()
                analyticsUseCases.logOperationFinish.log()
                requireActivity().finish()
            })
        }
    }

    /**
     * Single-button error dialog whose button only dismisses it.
     */
    private fun showErrorDialog(title: String, message: String) {
        DialogHelper.errorDialog(
            context = requireContext(),
            title = title,
            message = message,
            buttonText = localizedString(com.ixrozo.norvano.R.string.cancel),
            onButtonClick = {}
        ).show()
    }

    // == Dialogs ==

    private fun confirmAction(confirm: () -> Unit) {
        // confirm runs only from the positive button; dismissing the dialog leaves all state
        // unchanged.
        DialogHelper.warningDialog(
            context = requireContext(),
            title = localizedString(R.string.confirmation),
            message = localizedString(R.string.are_you_certain_you_want_to_proceed_),
            positiveButtonText = localizedString(R.string.yes),
            onPositive = { confirm() }
        ).show()
    }

    private fun showExitDialog() {
        // Confirming takes the same exit path as a back press without changes: log the cancel and
        // finish the activity.
        DialogHelper.warningDialog(
            context = requireContext(),
            title = localizedString(R.string.click_the_back_button_again_to_exit),
            message = localizedString(R.string.cancel),
            positiveButtonText = localizedString(R.string.yes_exit),
            onPositive = {
                analyticsUseCases.logOperationCancel.cancel()
                requireActivity().finish()
            }
        ).show()
    }

    // == Utilities & UI State ==

    private fun closeSummary() {
        // Removal happens only when an overlay exists, but OnSubmitClosed is still sent and the
        // field reset, as when a NavigateBack event arrives with no overlay open.
        summaryFragment?.let {
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(0, R.anim.down)
                .remove(it)
                .commit()
        }
        viewModel.onIntent(BralaZaViewModel.BralaZaIntent.OnSubmitClosed)
        // With the field null, the next onResume registers the App listener again.
        summaryFragment = null
    }

    // == Event Observers ==

    private fun observeUiEvents() {
        // Collection is cancelled when the view drops below STARTED and restarts when it returns,
        // so events are handled only while the screen is visible.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { event ->
                    when (event) {
                        is BralaZaViewModel.BralaZaEvent.CloseSubmit -> {
                            analyticsUseCases.logOperationCancel.cancel()
                            requireActivity().finish()
                        }

                        is BralaZaViewModel.BralaZaEvent.ShowNavigateBackWarning -> showExitDialog()

                        is BralaZaViewModel.BralaZaEvent.NavigateToSelectLocation -> {
                            navigateToSubmit()
                        }

                        is BralaZaViewModel.BralaZaEvent.NavigateToSubmit -> {
                            // Unregistering before the overlay opens keeps hardware scans from
                            // changing the selection behind the summary; onResume skips
                            // registration for the same reason.
                            App.removeListener(this@BralaZaFragment)
                            showSummary()
                        }

                        is BralaZaViewModel.BralaZaEvent.NavigateBack -> {
                            // Re-registers so hardware scanning resumes as soon as the overlay
                            // closes.
                            App.addListener(this@BralaZaFragment)
                            closeSummary()
                        }

                        is BralaZaViewModel.BralaZaEvent.ShowFixedBarrelCoordinatesError -> {
                            showErrorDialog(
                                localizedString(R.string.selected_barrel_location),
                                localizedString(R.string.barrels_can_not_be_moved_as_they_alread_have_coordinates_)
                            )
                        }

                        is BralaZaViewModel.BralaZaEvent.OnScanButtonPressed -> {
                            // Enterprise devices use the built-in scanner prompt and never ask for
                            // the camera; other devices go through the camera permission flow.
                            if (App.isEnterpriseDevice()) {
                                ScannerController.showPromptIfNeeded(requireContext())
                            } else {
                                requestCameraPermission()
                            }
                        }

                        is BralaZaViewModel.BralaZaEvent.SubmitBarrelLocationSuccess -> {
                            submitAndFinish()
                        }

                        is BralaZaViewModel.BralaZaEvent.SubmitBarrelLocationError -> {
                            submitOperation(event.error)
                        }

                        is BralaZaViewModel.BralaZaEvent.ShowDeselectAllBarrelsWarning -> {
                            // Clearing every selected barrel happens only after the user confirms.
                            confirmAction {
                                viewModel.onIntent(BralaZaViewModel.BralaZaIntent.OnClearSelectedBarrels)
                            }
                        }

                        else -> Unit
                    }
                }
            }
        }
    }

    // == Shared ViewModel Observers ==

    private fun observeStateAndEvents() {
        // Each flow gets its own coroutine because collect suspends for as long as the flow runs,
        // so a second collect in the same block would never start.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Only ShareScannerBralaZaToBralaZa results update the selection, and other results
                // are ignored. The same applies below for ShareScannerSelectAndMoveToBralaZa.
                sharedViewModel.shareScannerBralaZaFlow.collect { result ->
                    if (result is ScanNavViewModel.ShareScannerBralaZa.ShareScannerBralaZaToBralaZa) {
                        viewModel.onIntent(
                            BralaZaViewModel.BralaZaIntent.OnMultiBarrelScanned(
                                result.barrels
                            )
                        )
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                sharedViewModel.shareScannerSelectAndMoveFlow.collect { result ->
                    if (result is ScanNavViewModel.ShareScannerSelectAndMove.ShareScannerSelectAndMoveToBralaZa) {
                        // Barrels returned by the select-and-move scanner reach the view model as
                        // OnSelectAndMireVel.
                        viewModel.onIntent(
                            BralaZaViewModel.BralaZaIntent.OnSelectAndMireVel(
                                result.barrels
                            )
                        )
                    }
                }
            }
        }
    }

    private companion object
}
