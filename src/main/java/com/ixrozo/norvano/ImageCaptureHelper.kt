/*
 * Gets photos from the camera or the gallery, or saves a given bitmap, and passes each one to
 * caller callbacks as a thumbnail bitmap, a URI and an attachment source. For a capture,
 * launchCamera must run before handleActivityResult: it creates a temp file, stores that file's
 * URI in captureUri and gives the camera app a FileProvider content URI. handleActivityResult
 * later reads captureUri back, so the same helper instance must live across the round trip.
 * Gallery results and loadGalleryImages decode each picked URI through loadScaledBitmap, and
 * saveBitmapToFile also overwrites captureUri.
 */
package com.ixrozo.norvano

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import app.model2.AttachmentSource
import request.RequestCodes
import app.ui.showToast
import java.io.FileOutputStream
import java.io.IOException
import com.ixrozo.norvano.resString

class ImageCaptureHelper {
    /**
     * Shared by createCaptureUri, saveBitmapToFile and the capture branch of handleActivityResult.
     * It holds the plain file URI, not the FileProvider URI given to the camera.
     */
    private var captureUri: Uri? = null

    /**
     * Returns null and leaves captureUri unchanged when creating the temp file throws IOException.
     * Otherwise it sets captureUri as a side effect.
     */
    private fun createCaptureUri(context: Context): Uri? {
        val file = try {
            TempImageFiles.createImageFileForContext(context)
        } catch (e: IOException) {
            null
        }
        return file?.let {
            captureUri = Uri.fromFile(it)
            FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", it)
        }
    }

    /**
     * Always scales to exactly 120 x 138 whatever the source aspect, then rotates per EXIF.
     * Returns null when the first stream cannot be opened or its data cannot be decoded.
     */
    private fun loadScaledBitmap(uri: Uri): Bitmap? {
        val contentResolver = App.compositionRoot.contentResolver
        val inputStream = contentResolver.openInputStream(uri) ?: return null
        val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }?.let { raw ->
            Bitmap.createScaledBitmap(raw, 120, 138, false)
        } ?: return null
        // Decoding exhausts the stream, so the orientation is read from a fresh one
        val orientation = contentResolver.openInputStream(uri)?.use {
            ExifInterface(it).getAttributeInt(
                "Orientation", ExifInterface.ORIENTATION_NORMAL
            )
        } ?: ExifInterface.ORIENTATION_NORMAL
        // The first stream is closed as soon as decoding finishes.
        return BitmapUtils.rotateBitmap(bitmap, orientation, true)
    }

    private fun showCameraError(context: Context) {
        DialogHelper.createAlertDialog(
            context,
            R.string.open_camera.resString(),
            R.string.camera_failed_msg.resString()
        ).show()
    }


    fun launchCamera(context: Context, startActivityForResult: (Intent, Int) -> Unit) {
        val uri = createCaptureUri(context)
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        // If no app handles the capture intent, nothing is shown and no result arrives, even
        // though the temp file was already created above.
        if (intent.resolveActivity(context.packageManager) != null) {
            if (uri != null) {
                intent.putExtra("output", uri)
                startActivityForResult(
                    intent,
                    RequestCodes.IMAGE_CAPTURE_REQUEST_CODE.code()
                )
            } else {
                showCameraError(context)
            }
        }
    }

    fun loadGalleryImages(
        uris: List<Uri>,
        onSuccess: (Bitmap, Uri, AttachmentSource) -> Unit
    ) {
        // A URI that fails to open or decode is skipped without notice, and the remaining URIs
        // still load.
        uris.forEach { uri ->
            loadScaledBitmap(uri)?.let { bitmap ->
                onSuccess(
                    bitmap,
                    uri,
                    AttachmentSource.Gallery
                )
            }
        }
    }

    fun handleActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        onSuccess: (Bitmap, Uri, AttachmentSource) -> Unit
    ): Boolean {
        // Any cancelled or failed result returns false before the request code is examined.
        if (resultCode != Activity.RESULT_OK) return false
        when (requestCode) {
            RequestCodes.IMAGE_CAPTURE_REQUEST_CODE.code() -> {
                val uri = captureUri ?: return false
                val bitmap = loadScaledBitmap(uri) ?: return false
                onSuccess(bitmap, uri, AttachmentSource.Camera)
                return true
            }

            RequestCodes.EXTERNAL_CONTENT_REQUEST_CODE.code() -> {
                if (data == null) return false
                // A single pick may arrive only through data.data when clipData is absent.
                val clipData = data.clipData
                // The loop count is clipData's itemCount, or 1 when clipData is null.
                for (i in 0 until (clipData?.itemCount ?: 1)) {
                    val uri = (if (clipData != null) clipData.getItemAt(i).uri else data.data) ?: return false
                    // A failing item stops the loop with false. Items before it have already been
                    // passed to onSuccess, so a false return can follow partial delivery.
                    val bitmap = loadScaledBitmap(uri) ?: return false
                    onSuccess(
                        bitmap,
                        uri,
                        AttachmentSource.Gallery
                    )
                }
                return true
            }
        }

        return false
    }


    fun saveBitmapToFile(
        activity: Activity,
        bitmap: Bitmap,
        onSuccess: (Bitmap, Uri) -> Unit
    ) {
        val file = try {
            TempImageFiles.createImageFileForActivity(activity)
        } catch (e: IOException) {
            null
        }
        file?.let {
            // captureUri is replaced here, so a camera result handled after this call would load
            // this saved file.
            captureUri = Uri.fromFile(it)
            try {
                val fos = FileOutputStream(file)
                // Use the compress method on the BitMap object to write image to the OutputStream
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)

                // Flush the output stream
                fos.flush()
                // Close the output stream
                fos.close()
                captureUri?.let {
                    onSuccess(bitmap, it)
                }
            } catch (e: IOException) {
                // On a write failure a localized toast is shown and onSuccess is not called.
                activity.showToast(getLocalizedString(R.string.error_saving_image))
                e.printStackTrace()
            }
        }
    }
}
