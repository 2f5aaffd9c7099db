/*
 * Provides a screen for drawing or replacing a signature on an ink pad. It receives an optional
 * Task and shows it when it is an UploadableFile, decoded locally, or a DownloadableFile, fetched
 * with Glide through SignatureImageTarget. Saving crops the drawn bitmap and writes it to a file
 * through ImageCaptureHelper. The file is wrapped as a PNG UploadableFile and returned under
 * "NEW_SIGNATURE" with result code 100. The cleared flag is shared with SignatureImageTarget so
 * that a late download does not overwrite ink the user has wiped.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.Menu
import android.view.MenuItem
import androidx.core.content.ContextCompat
import app.model2.DownloadableFile
import app.model2.ItemCategory
import app.model2.MimeType
import app.model2.Task
import app.model2.UploadableFile
import app.ui.binding.InkScreenBinding
import app.ui.cropBitmapBorder
import app.ui.decodeBitmap
import app.ui.recompressAttachments
import app.ui.centerBitmap
import app.ui.showToast
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.SpotlightActivity
import com.ixrozo.norvano.BitmapUtils
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.ImageCaptureHelper
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.getTintedDrawable
import com.ixrozo.norvano.addMenuItemWithIcon
import com.ixrozo.norvano.appendSpannedText
import com.ixrozo.norvano.formatDateWithPattern
import com.ixrozo.norvano.setGoneWhen
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.util.Date
import com.ixrozo.norvano.ResourceUtils

class SignatureActivity : SpotlightActivity() {
    companion object {
        /**
         * The Task travels as a parcelable extra under "SIGNED_SIGNATURE", which onCreate reads
         * back. A null task opens an empty pad.
         */
        fun createIntent(context: Context, task: Task?): Intent {
            return Intent(context, SignatureActivity::class.java).apply {
                putExtra("SIGNED_SIGNATURE", task)
            }
        }
    }

    /**
     * This is set when the user clears the pad. SignatureImageTarget reads it and skips drawing a
     * download that arrives afterwards.
     */
    internal var cleared: Boolean = false
    private var signature: Task? = null
    /**
     * This holds the centered copy of the loaded signature. saveSignature checks it to allow
     * leaving when nothing new was drawn.
     */
    private var signatureBitmap: Bitmap? = null
    private lateinit var binding: InkScreenBinding
    private val imageCapture = ImageCaptureHelper()

    /**
     * Shows the progress indicator, then fills the pad from the current signature according to its
     * concrete type.
     */
    private fun loadSignatureImage() {
        binding.loadingProgress.setGoneWhen(false)

        val item = signature
        // There is nothing to load, so progress is hidden again. Neither branch below matches
        // null.
        if (item == null) {
            binding.loadingProgress.setGoneWhen(true)
        }

        if (item is UploadableFile) {
            val bitmap = decodeBitmap(item.fileEndpoint)
            binding.loadingProgress.setGoneWhen(true)
            // The draw is posted so it runs after layout, when the pad's width and height used by
            // centerBitmap are known.
            binding.inkView.post {
                bitmap?.let { drawBitmap(it) }
            }
        } else if (item is DownloadableFile) {
            val imageUrl = ApiClient.buildUrl(item.viewEndpoint)
            // Memory and disk caches are both bypassed, so each load fetches the image again. The
            // target hides the progress indicator and draws the image unless the pad was cleared.
            Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(SignatureImageTarget(binding, this))
        }
    }

    /**
     * This also drops the loaded signature, so saveSignature no longer counts the pad as filled by
     * it.
     */
    private fun clearInk() {
        signatureBitmap = null
        binding.inkView.clear()
        cleared = true
    }

    private fun saveSignature() {
        // Only a drawing with at least one non-zero pixel is saved.
        if (!binding.inkView.bitmap.isBlank()) {
            val backgroundColor = ContextCompat.getColor(this, 2131035400)
            // The drawing is rendered over the same color used as the pad background in onCreate,
            // so cropBitmapBorder can trim that color from the edges.
            val rawBitmap = binding.inkView.getBitmap(backgroundColor)
            val finalBitmap = rawBitmap.cropBitmapBorder(backgroundColor)

            // The callback gets the saved file's Uri; its bitmap argument is ignored.
            imageCapture.saveBitmapToFile(this, finalBitmap) { _: Bitmap, photoUri ->
                val name =
                    "signature_image_${Date().formatDateWithPattern("yyMMddHHmmss")}"
                val uploadableFile = UploadableFile(
                    fileEndpoint = photoUri,
                    name = name,
                    mimeType = MimeType.ImageType(MimeType.SubType.Png),
                    context = ItemCategory.Photo
                ).apply {
                    // A downsampled thumbnail becomes the icon, and High quality is set, only when
                    // the Uri has a file path.
                    photoUri.path?.let { path ->
                        val bitmap = BitmapUtils.decodeSampled(path, 240, 60)
                        icon = BitmapDrawable(resources, bitmap)
                        quality = UploadableFile.Quality.High
                    }
                }

                signature = uploadableFile
                // The attachment is recompressed, returned under "NEW_SIGNATURE" with result code
                // 100, and the screen closes.
                signature?.let { savedSignature ->
                    recompressAttachments(mutableListOf(savedSignature))
                    val resultIntent = Intent().apply {
                        putExtra("NEW_SIGNATURE", savedSignature)
                    }
                    setResult(100, resultIntent)
                    finish()
                }
            }
        } else if (!binding.inkView.bitmap.isBlank() || signatureBitmap != null) {
            // This branch is reached only when the pad is blank, so in effect it closes with no
            // result when signatureBitmap is set.
            finish()
        } else {
            // The pad is blank and nothing was loaded, so a message is shown and the screen stays
            // open.
            showToast(ResourceUtils.getString(2131952689))
        }
    }

    /**
     * Returns true only when every pixel is 0. Each pixel is read, so a blank 1000 by 300 pad
     * costs 300,000 getPixel calls.
     */
    private fun Bitmap.isBlank(): Boolean {
        for (x in 0 until this.width) {
            for (y in 0 until this.height) {
                if (this.getPixel(x, y) != 0) {
                    return false
                }
            }
        }
        return true
    }

    private fun setupActionBar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setHomeAsUpIndicator(2131165545.getTintedDrawable(2131035400))
            setDisplayHomeAsUpEnabled(true)
            title = ResourceUtils.getString(2131952691)
        }
    }

    /**
     * This is offered when the download fails: one choice retries loadSignatureImage and the other
     * clears the pad. It is internal so SignatureImageTarget can call it.
     */
    internal fun showClearDialog() {
        val title = ResourceUtils.getString(2131951676)
        val message = ResourceUtils.getString(2131952686)
        val positiveText = ResourceUtils.getString(2131952198)
        val negativeText = ResourceUtils.getString(2131952687)

        DialogHelper.confirmDenySheet(
            this,
            title,
            negativeText,
            positiveText,
            message,
            false,
            { loadSignatureImage() },
            { clearInk() }
        ).show()
    }

    /**
     * Centers the bitmap to the pad's current size, keeps it as signatureBitmap, and paints it at
     * the origin. Any exception is swallowed and the method just returns.
     */
    internal fun drawBitmap(bitmap: Bitmap) {
        try {
            val paddedBitmap = centerBitmap(bitmap, binding.inkView.width, binding.inkView.height)
            signatureBitmap = paddedBitmap
            binding.inkView.drawBitmap(paddedBitmap, 0f, 0f, Paint())
        } catch (_: Exception) {
        }
    }

    /* Overridden methods */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must exist before setupActionBar and the pad setup below use it.
        binding = InkScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The signature must be read before loadSignatureImage, which depends on it.
        @Suppress("DEPRECATION")
        signature = intent.getParcelableExtra("SIGNED_SIGNATURE")

        setupActionBar()

        binding.inkView.apply {
            setColor(ContextCompat.getColor(this@SignatureActivity, 2131035383))
            // This background color is the one saveSignature renders over and then crops away.
            setBackgroundColor(ContextCompat.getColor(this@SignatureActivity, 2131035400))
            setMinStrokeWidth(1.5f)
            setMaxStrokeWidth(6.0f)
        }

        loadSignatureImage()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The first item clears the pad and the second saves. The save item's title is restyled
        // with DialogHelper's typeface span.
        menu.addMenuItemWithIcon(2131297282, 2131952198, null)
        val titleItem = menu.addMenuItemWithIcon(2131297267, 2131952882, null)

        val spannable = SpannableStringBuilder()
        spannable.appendSpannedText(
            ResourceUtils.getString(2131952882),
            DialogHelper.typefaceSpan()
        )
        titleItem.title = spannable

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Clearing from the menu acts at once, without the confirmation shown after a failed load.
        when (item.itemId) {
            2131297267 -> saveSignature()
            2131297282 -> clearInk()
            else -> return false
        }
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        // Leaving goes through a confirmation whose first action finishes the screen. Returning
        // false leaves the actual exit to that dialog.
        DialogHelper.confirmSheet(
            this,
            ResourceUtils.getString(2131952554),
            ResourceUtils.getString(2131951884),
            getText(2131952553),
            { finish() },
            {}
        ).show()
        return false
    }
}
