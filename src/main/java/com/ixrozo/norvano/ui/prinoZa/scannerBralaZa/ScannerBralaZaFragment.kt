/*
 * Hosts the barrel scanner screen as a Compose view inside a fragment, and connects a
 * fragment-scoped ScannerBralaZaViewModel to an activity-scoped ScanNavViewModel. Barrels and a
 * batch code arriving on the shared view model's flow start the scanner view model. The scanner's
 * effects either trigger scan feedback or end the screen. Leaving, by back press or by the
 * NavigateBack effect, hands the scanner's current barrels back through the shared view model and
 * then pops this destination.
 */
package com.ixrozo.norvano.ui.prinoZa.scannerBralaZa

import base.BaseActivity
import app.prefs.PreferencesStore
import app.scanner2.ScanNavViewModel
import app.ui.binding.ComposeHostBinding
import app.ui.theme.NorvanoTheme
import com.ixrozo.norvano.R
import android.media.AudioAttributes
import android.media.MediaPlayer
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
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class ScannerBralaZaFragment : ScannerBralaZaFragmentBase() {

    private var _binding: ComposeHostBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, since the backing field is
     * cleared there.
     */
    private val binding get() = _binding!!

    @Inject
    lateinit var viewModelFactory: PreferencesStore

    private val scannerViewModel : ScannerBralaZaViewModel by viewModels()
    private val sharedViewModel: ScanNavViewModel by activityViewModels()

    private lateinit var mediaPlayer: MediaPlayer

    private fun collectEffects() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED and restarts on each return
            // to STARTED.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                scannerViewModel.uiEventFlow.collect { effect ->
                    when (effect) {
                        is ScannerBralaZaViewModel.ViewEffect.NavigateBack -> confirmSelection()
                        is ScannerBralaZaViewModel.ViewEffect.TriggerScanFeedback -> {
                            // Both feedback calls receive this fragment, in this order, once per
                            // TriggerScanFeedback effect.
                            BaseActivity.provideScanFeedback(this@ScannerBralaZaFragment)
                            BaseActivity.completeScanFeedback(this@ScannerBralaZaFragment)
                        }
                    }
                }
            }
        }
    }

    private fun collectEvents() {
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                sharedViewModel.shareBralaZaToScannerFlow.collect { event ->
                    when (event){
                        is ScanNavViewModel.ShareBralaZaToScanner.ShareBralaZaToScannerBralaZa -> {
                            // Only ShareBralaZaToScannerBralaZa events reach the scanner, as its
                            // init intent; every other subtype is ignored.
                            scannerViewModel.dispatch(ScannerBralaZaViewModel.ScannerIntent.OnScreenInit(event.barrels, event.batchCode))
                        }
                        else -> Unit
                    }
                }
            }
        }
    }

    private fun confirmSelection() {
        // The barrels are dispatched before navigateUp. The activity-scoped view model outlives
        // this fragment, so the previous screen can read them after the pop.
        sharedViewModel.dispatch(
            ScanNavViewModel.NavIntent.OnNavigateScannerBralaZaToBralaZa(scannerViewModel.state.value.barrels)
        )
        findNavController().navigateUp()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = ComposeHostBinding.inflate(inflater, container, false)
        binding.composeView.apply {
            // Ties the composition to the view lifecycle rather than the fragment, so it is
            // disposed along with the view.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnLifecycleDestroyed(viewLifecycleOwner)
            )
            setContent {
                NorvanoTheme {
                    ScannerBralaZaScreen(
                        viewModel = scannerViewModel,
                    )
                }
            }
        }

        // Handle back press
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                // Back press takes the same path as NavigateBack, so the current barrels are
                // returned rather than discarded. The callback is bound to viewLifecycleOwner, so
                // it is removed when the view is destroyed.
                override fun handleOnBackPressed() {
                    confirmSelection()
                }
            }
        )
        mediaPlayer = MediaPlayer.create(
                        requireContext(),
                        R.raw.beep2,
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build(),
                        0,
                    )
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // Safe to reach because onCreateView always assigns mediaPlayer before the view can be
        // destroyed.
        mediaPlayer.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Started here because viewLifecycleOwner is available only once the view exists.
        collectEffects()
        collectEvents()
    }
}
