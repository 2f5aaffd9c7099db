/*
 * Hosts a Compose screen for selecting and moving barrels, and passes data in and out through two
 * view models. The fragment-scoped ScannerSelectAndMoveViewModel holds the screen state. The
 * activity-scoped ScanNavViewModel carries barrels and a batch code from the previous screen into
 * that state. Moved barrels go back out on leaving, whether by the system back button or by a
 * NavigateBack effect. Both observers start in onViewCreated and run only while the view is at
 * least STARTED.
 */
package com.ixrozo.norvano.ui.prinoZa.scannerSelectAndMove

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.ixrozo.norvano.ui.prinoZa.scannerSelectAndMove.ScannerSelectAndMoveViewModel.UiEffect
import com.ixrozo.norvano.ui.prinoZa.scannerSelectAndMove.ScannerSelectAndMoveViewModel.UiIntent
import app.ui.binding.ComposeBinding
import kotlinx.coroutines.launch
import base.BaseActivity
import app.scanner2.ScanNavViewModel
import app.scanner2.ScanNavViewModel.NavIntent
import app.ui.theme.NorvanoTheme

class ScannerSelectAndMoveFragment :
    ScannerSelectAndMoveFragmentBase() {
        /**
         * The scanner view model lives as long as this fragment, while the move view model is
         * shared through the activity, so it connects this screen to the one before it.
         */
        private val scannerViewModel: ScannerSelectAndMoveViewModel by viewModels()
        private val moveViewModel: ScanNavViewModel by activityViewModels()

        // VBinding
        private var _binding: ComposeBinding? = null

        /**
         * Throws if read before onCreateView or after onDestroyView, because the backing field is
         * null then.
         */
        val binding: ComposeBinding
            get() = _binding!!

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
        ): View {
            _binding = ComposeBinding.inflate(layoutInflater, container, false)
            binding.composeView.apply {
                // Ties disposal of the composition to the view lifecycle, not the fragment, so the
                // composition ends with the view that owns it.
                setViewCompositionStrategy(
                    ViewCompositionStrategy.DisposeOnLifecycleDestroyed(
                        viewLifecycleOwner,
                    ),
                )
                setContent {
                    NorvanoTheme {
                        ScannerSelectAndMoveScreen(scannerViewModel)
                    }
                }
            }
            // Registered with the view lifecycle owner, so the callback goes away with the view.
            // Being enabled, it takes every back press instead of the default pop, so moved
            // barrels are handed back first.
            requireActivity().onBackPressedDispatcher.addCallback(
                viewLifecycleOwner,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        confirmMove()
                    }
                },
            )
            return binding.root
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // Drops the binding so it does not outlive the destroyed view.
            _binding = null
        }

        override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?,
        ) {
            super.onViewCreated(view, savedInstanceState)
            observeSideEffects()
            observeResults()
        }

        private fun observeSideEffects() {
            viewLifecycleOwner.lifecycleScope.launch {
                // Collection stops when the view drops below STARTED and restarts when it returns.
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    scannerViewModel.events.collect { effect ->
                        if (effect is UiEffect.NavigateBack) {
                            confirmMove()
                        } else if (effect is UiEffect.TriggerScanFeedback) {
                            _startScanning()
                        }
                    }
                }
            }
        }

        private fun observeResults() {
            viewLifecycleOwner.lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    moveViewModel.shareBralaZaToScannerFlow.collect {
                        // Only the SelectAndMove variant seeds the screen; any other variant is
                        // ignored.
                        when (it) {
                            is ScanNavViewModel.ShareBralaZaToScanner.ShareBralaZaToScannerSelectAndMove ->
                                scannerViewModel.dispatch(
                                    UiIntent.OnScreenInit(
                                        barrels = it.barrels,
                                        batchCode = it.batchCode,
                                    ),
                                )
                            else -> Unit
                        }
                    }
                }
            }
        }

        private fun confirmMove() {
            // Reads the current state snapshot. With nothing moved, no intent is sent and the
            // screen just navigates up; with two moved barrels, a list of those two is handed
            // back.
            if (scannerViewModel.state.value.movedBarrels
                    .isNotEmpty()
            ) {
                moveViewModel.dispatch(
                    NavIntent.OnNavigateScannerSelectAndMoveToBralaZa(
                        barrels = scannerViewModel.state.value.movedBarrels.toList(),
                    ),
                )
            }
            // Runs in both cases, so leaving never depends on whether anything was moved.
            findNavController().navigateUp()
        }

        private fun _startScanning() {
            // The vibration runs before the beep.
            BaseActivity.provideScanFeedback(this)
            BaseActivity.completeScanFeedback(this)
        }
    }
