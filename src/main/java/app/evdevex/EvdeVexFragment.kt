/*
 * Hosts a Compose screen inside a fragment. It inflates a frame binding, sets the compose view's
 * content to EvdeVexScreen inside the app theme, and returns the binding root as the fragment's
 * view.
 */
package app.evdevex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.ui.binding.ComposeFrameBinding
import app.ui.theme.NorvanoTheme
import com.ixrozo.norvano.PrefsStore

class EvdeVexFragment : BaseFragment2() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = ComposeFrameBinding.inflate(inflater, container, false)

        // Disposes the composition when the fragment's view lifecycle is destroyed.
        binding.composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnLifecycleDestroyed(viewLifecycleOwner)
        )

        binding.composeView.setContent {
            // The dark theme follows the stored demo-mode preference.
            NorvanoTheme(
                darkTheme = PrefsStore.isDemoMode(PrefsStore.getPreferences(requireContext())),
                window = requireActivity().window,
            ) {
                // Back finishes the whole host activity.
                EvdeVexScreen(
                    onBackPressed = {
                        requireActivity().finish()
                    },
                )
            }
        }

        return binding.root
    }
}
