/*
 * Hosts a Compose screen inside a fragment and turns the screen view model's one-off effects into
 * keyboard hiding, scan feedback and navigation. The view binding is valid only between
 * onCreateView and onDestroyView. Effects are collected only while the view lifecycle is at least
 * STARTED. A chosen location is passed to an activity-scoped navigation view model before the
 * fragment navigates up.
 */
package com.ixrozo.norvano.ui.prinoZa.scannerSelectLocation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import app.ui.binding.ComposeHostBinding
import kotlinx.coroutines.launch
import app.scanner2.ScanNavViewModel
import app.ui.hideKeyboard
import app.ui.theme.NorvanoTheme
import base.BaseActivity

class ScannerSelectLocationFragment : ScannerSelectLocationFragmentBase() {
    private var _binding: ComposeHostBinding? = null
    /**
     * The non-null assertion throws if the binding is read before onCreateView or after
     * onDestroyView.
     */
    private val binding get() = _binding!!

    private val viewModel: ScannerSelectLocationViewModel by viewModels()
    /**
     * Activity-scoped, so this instance is shared with other fragments of the same activity and
     * outlives this fragment.
     */
    private val sharedViewModel: ScanNavViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = ComposeHostBinding.inflate(layoutInflater, container, false)

        binding.composeView.apply {
            // Ties disposal of the composition to the view lifecycle rather than the fragment
            // lifecycle, because the fragment can outlive its view.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnLifecycleDestroyed(viewLifecycleOwner)
            )
            setContent {
                NorvanoTheme {
                    ScannerSelectLocationScreen(viewModel)
                }
            }
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeState()
    }

    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and begins again on the next
            // start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.effects.collect { effect ->
                    when (effect) {
                        is ScannerSelectLocationViewModel.ScanEffect.ShowInvalidBarcodeSnackbar -> {
                            requireActivity().hideKeyboard()
                            BaseActivity.provideScanFeedback(this@ScannerSelectLocationFragment)
                        }
                        is ScannerSelectLocationViewModel.ScanEffect.NavigateBack -> {
                            findNavController().navigateUp()
                        }
                        is ScannerSelectLocationViewModel.ScanEffect.ShareLocationDetails -> {
                            // Dispatched before navigateUp, so the location details are already in
                            // the shared model when this fragment leaves.
                            sharedViewModel.dispatch(
                                ScanNavViewModel.NavIntent.OnNavigateScannerSelectLocationToSelectLocation(
                                    effect.locationDetails)
                            )
                            requireActivity().hideKeyboard()
                            BaseActivity.provideScanFeedback(this@ScannerSelectLocationFragment)
                            findNavController().navigateUp()
                        }
                        // Other effects are not handled here
                        else -> Unit
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held while the fragment
        // instance lives on.
        _binding = null
    }
}
