package base

import android.content.Context
import android.media.MediaPlayer
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.fragment.app.Fragment
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.R

/**
 * Scan feedback for the camera scanner screens that are fragments, the same the scanner activities
 * give: a short vibration when a code is read, then the beep when the beep-on-scan setting is on.
 */
object BaseActivity {
    fun provideScanFeedback(fragment: Fragment) {
        val vibrator = fragment.requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    fun completeScanFeedback(fragment: Fragment) {
        val context = fragment.requireContext()
        if (PrefsStore.isBeepOnScan(PrefsStore.getPreferences(context))) {
            MediaPlayer.create(context, R.raw.beep2)?.apply {
                setOnCompletionListener { it.release() }
                start()
            }
        }
    }
}
