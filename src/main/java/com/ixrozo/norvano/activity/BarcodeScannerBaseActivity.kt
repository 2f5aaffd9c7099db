/*
 * Hosts a barcode scanner whose implementation is fixed once in onCreate. With
 * MLKIT_BARCODE_SCANNER enabled, a Compose BarcodeScannerScreen inside the inflated binding
 * reports results. Otherwise a ZXingScannerView fills the window, and the same binding is added
 * over it as an overlay carrying the toolbar and torch button. The lifecycle methods check
 * useMlKit because scannerView exists only on the ZXing path, and the torch helpers assume that
 * path. Compose results reach onBarcodeScanned only while resultHandled is false, and
 * beepAndVibrate relies on the MediaPlayer that onCreate creates and onDestroy releases.
 */
package com.ixrozo.norvano.activity

import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.ixrozo.norvano.App
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.R
import app.ui.binding.BarcodeFoundBinding
import featureflags.FeatureFlag
import featureflags.FeatureFlagRepository
import javax.inject.Inject
import app.scanner.BarcodeScannerScreen
import app.ui.theme.NorvanoTheme

/**
 * Base for scanner screens. A feature flag chooses between a Compose scanner screen and a ZXingScannerView
 * view with a layout drawn on top of it. Subclasses receive each result through onBarcodeScanned.
 */
abstract class BarcodeScannerBaseActivity : HiltActivityBase(), me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler {

    /**
     * Inflated in onCreate on both paths. In the Compose path it is the whole content; in the
     * ZXing path it is only the overlay.
     */
    protected lateinit var binding: BarcodeFoundBinding
    /**
     * While true, Compose results are dropped before they reach onBarcodeScanned; subclasses
     * change it through setResultHandled.
     */
    protected var resultHandled:

            Boolean = false

    protected var useMlKit = false
        private set

    /** The same flag in the getter and setter forms the subclasses call. */
    protected val isUseMlKit: Boolean get() = useMlKit

    /**
     * The var already produces a JVM setter named setResultHandled, so this function needs another
     * JVM name to avoid a signature clash.
     */
    @JvmName("setResultHandledFlag")
    protected fun setResultHandled(handled: Boolean) {
        resultHandled = handled
    }

    /**
     * Read right after super.onCreate, so injection has to be complete by then.
     */
    @Inject
    lateinit var featureFlagRepository: FeatureFlagRepository

    abstract fun onBarcodeScanned(text: String, format: String?)

    /**
     * Only assigned in the ZXing path. Touching it while useMlKit is true throws
     * UninitializedPropertyAccessException, which is why onPause and onResume check the flag
     * first.
     */
    lateinit var scannerView: me.dm7.barcodescanner.zxing.ZXingScannerView

    private lateinit var barcodeScreenOverlay: ConstraintLayout

    // used for beeping when scanned
    private lateinit var mediaPlayer: MediaPlayer

    /**
     * Vibrates for 150 ms on every call, then beeps only when the beep preference is on; call it
     * only after onCreate has created mediaPlayer.
     */
    protected fun beepAndVibrate() {
        // From Android O a one-shot effect is used, where -1 is VibrationEffect.DEFAULT_AMPLITUDE;
        // older releases fall back to the deprecated millisecond overload.
        if (SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(VIBRATOR_SERVICE) as Vibrator)
                .vibrate(
                    VibrationEffect.createOneShot(150, -1)
                )
        } else {
            @Suppress("DEPRECATION")
            (getSystemService(VIBRATOR_SERVICE) as Vibrator).vibrate(
                150
            )
        }
        val prefs = PrefsStore.getPreferences(this)
        if (PrefsStore.isBeepOnScan(prefs)) {
            mediaPlayer.start() // play beep
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Decided once, before any view exists, so the layout and every later branch agree.
        useMlKit =

            featureFlagRepository.isEnabled(

                FeatureFlag.MLKIT_BARCODE_SCANNER)

        // Notification usage with the sonification content type plays the beep as a UI sound; the
        // trailing 0 is the audio session id argument.
        mediaPlayer = MediaPlayer.create(
            this, R.raw.beep,
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build(), 0
        )

        binding = BarcodeFoundBinding.inflate(layoutInflater)

        if (useMlKit) {
            setContentView(binding.root)
            binding.container.isVisible = false
            binding.composeView.apply {
                isVisible = true
                setContent {
                    NorvanoTheme {
                        // Back navigation finishes the activity, and each result is forwarded only
                        // while resultHandled is false, so a subclass can stop repeated callbacks
                        // by setting it.
                        BarcodeScannerScreen(
                            onNavigateBack = { finish() },
                            onBarcodeResult = { barcode, format ->
                                if (!resultHandled) {
                                    onBarcodeScanned(barcode, format)
                                }
                            }
                        )
                    }
                }
            }
        } else {
            binding.container.isVisible = true
            binding.composeView.isVisible = false

            scannerView = me.dm7.barcodescanner.zxing.ZXingScannerView(this)
            scannerView.setBorderColor(ContextCompat.getColor(this, android.R.color.white))
            scannerView.setLaserColor(ContextCompat.getColor(this, R.color.red))
            // 2 dp is converted to pixels and truncated, e.g. at density 2.625 it gives 5.25, so 5
            // px; if the app resources are null, the raw 2 is used as pixels.
            scannerView.setBorderStrokeWidth(
                App.appContext.resources?.let {
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        2f,
                        it.displayMetrics
                    ).toInt()
                } ?: 2
            )
            scannerView.setIsBorderCornerRounded(true)
            // Same conversion for a 4 dp corner radius, e.g. 10 px at density 2.625, with 4 as the
            // fallback.
            scannerView.setBorderCornerRadius(
                App.appContext.resources?.let {
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        4f,
                        it.displayMetrics
                    ).toInt()
                } ?: 4
            )

            scannerView.background = ContextCompat.getDrawable(this, android.R.color.black)
            // The camera view becomes the content first and the overlay is added afterwards, so
            // the overlay is drawn above the preview.
            setContentView(scannerView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
            barcodeScreenOverlay = binding.root
            addContentView(
                barcodeScreenOverlay,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            // With a flash, the saved torch state is reapplied with save false so the stored value
            // is not rewritten, and closeButton works as the torch toggle. Without a flash the
            // button is hidden but keeps its layout space.
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                setTorch(PrefsStore.isTorchEnabled(PrefsStore.getPreferences(this)), false)
                binding.closeButton.setOnClickListener(this::onFlashClick)
            } else binding.closeButton.isInvisible = true

            setupActionBar()
        }
    }

    override fun onPause() {
        super.onPause()
        if (!useMlKit) {
            // Releases the camera when the activity leaves the foreground; onResume starts it
            // again.
            scannerView.stopCamera()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!useMlKit) {
            // The handler is re-registered on every resume, paired with stopCamera() in onPause.
            scannerView.setResultHandler(this)
            scannerView.startCamera()
        }
    }

    override fun onDestroy() {
        // Guards against onDestroy running before onCreate reached the MediaPlayer assignment.
        if (::mediaPlayer.isInitialized) {
            mediaPlayer.release()
        }
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun onFlashClick(v: View?) {
        toggleTorch()
    }

    /**
     * Applies the torch state to the camera and swaps the button icon to match. Unless save is
     * false, it also stores the state as the preference that the next onCreate restores.
     */
    private fun setTorch(flash: Boolean, save: Boolean = true) {
        scannerView.setFlash(flash)
        binding.closeButton.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                if (flash) R.drawable.flash_on else R.drawable.flash_off
            )
        )
        if (save)
            PrefsStore.setTorchEnabled(PrefsStore.getPreferences(this), flash)
    }

    private fun toggleTorch() {
        // Inverts the state reported by the scanner view rather than a stored field, so the toggle
        // follows the camera's actual flash setting.
        val flag = !scannerView.getFlash()
        setTorch(flag)
    }

    fun setupActionBar() {
        // In the Compose path the toolbar is not in the window, so no action bar is set.
        if (!useMlKit) {
            setSupportActionBar(binding.toolbar)
            supportActionBar?.title = ""
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }
}
