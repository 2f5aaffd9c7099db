/*
 * Wraps an image attachment for upload, delegating Task behaviour to the wrapped transferable
 * while adding its source Uri, upload type, quality and compressed bytes. upload hands a job to
 * CallbackAsyncTask. When the schedule is an image type, decodeOriented reads the image and
 * applies its EXIF orientation, compressImages encodes the full image and a thumbnail as JPEG, and
 * the bytes land in data and thumb. Parcel writing and the private parcel constructor share a
 * fixed field order, and data and thumb stay out of the parcel.
 */
package app.model2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.exifinterface.media.ExifInterface
import network.RequestHandle
import app.ui.Serializers
import com.ixrozo.norvano.App
import com.ixrozo.norvano.BitmapUtils
import com.ixrozo.norvano.scaleBitmap
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import java.io.ByteArrayOutputStream
import com.ixrozo.norvano.getAppContext

@Serializable
@SerialName("com.ixrozo.norvano.dataModels.UploadableFile")
class UploadableFile(
    private val transferable: Task,
    var data: ByteArray? = null,  // Compressed to quality
    var thumb: ByteArray? = null,  // Compressed to quality
    val uploadType: AttachmentType,
    @Serializable(with = Serializers.UriSerializer::class)
    val fileEndpoint: Uri,
    @Serializable(with = Serializers.UriSerializer::class)
    var thumbEndPoint: Uri? = null,
    var quality: Quality = Quality.Medium
) : Task by transferable {
    @Transient
    private var thumbCache: RequestHandle? = null
    @Transient
    private var pendingTask: (() -> Unit)? = null

    /**
     * Builds a TransferableFile whose name is the given name plus the mime subtype's extension,
     * owned by context, with the mime type as its schedule, which upload later tests for an image
     * type.
     */
    constructor(
        fileEndpoint: Uri, name: String, uploadFileType: AttachmentType = AttachmentType.Image,
        mimeType: MimeType = MimeType.ImageType(MimeType.SubType.Jpeg),
        context: ItemCategory
    ) : this(transferable = TransferableFile(
        name = "$name${mimeType.subType.extension}",
        owner = context,
        schedule = mimeType
    ),
        uploadType = uploadFileType,
        fileEndpoint = fileEndpoint
    )


    /** A camera photo named for its section, in the section it was taken for. */
    constructor(fileEndpoint: Uri, name: String, owner: ItemCategory) : this(fileEndpoint, name, context = owner)

    // Compression stuff happens here

    @SerialName("com.ixrozo.norvano.dataModels.UploadableFile.Quality")
    enum class Quality {
        High,
        Medium;

        // Full-size JPEG quality on Bitmap.compress's 0 to 100 scale, so Medium trades detail for
        // size.
        fun jpegQuality(): Int {
            return when (this) {
                High -> 100
                Medium -> 40
            }
        }

        fun thumbnailQuality(): Int {
            return when (this) {
                High -> 80
                Medium -> 20
            }
        }
    }

    /**
     * Returns null when the Uri cannot be opened or does not decode to a bitmap; a missing EXIF
     * orientation defaults to 1, the normal orientation.
     */
    private fun decodeOriented(): Bitmap? {
        val context = App.getAppContext()
        val imageStream = context.contentResolver.openInputStream(fileEndpoint) ?: return null
        val bitmap = BitmapFactory.decodeStream(imageStream)
        // The decoder has consumed imageStream, so the EXIF data is read from a fresh stream
        val orientation = context.contentResolver.openInputStream(fileEndpoint)?.use {
            val exif = ExifInterface(it)
            exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                1
            )
        } ?: 1
        imageStream.close()
        return BitmapUtils.rotateBitmap(bitmap ?: return null, orientation, true)
    }

    private fun compressImages(quality: Quality): Pair<ByteArray?, ByteArray?> {
        // Decode Bitmap
        val bitMap = decodeOriented()
        val outStream = ByteArrayOutputStream()

        // Compress high resolution image
        val compressed = bitMap?.let {
            it.compress(Bitmap.CompressFormat.JPEG, quality.jpegQuality(), outStream)
            val compressedData = outStream.toByteArray()
            // Clearing the buffer keeps the thumbnail bytes written next from being appended to
            // the full image's bytes.
            outStream.reset()
            return@let compressedData
        }

        // Get thumbnail
        val thumbnail: Bitmap? =
            icon?.bitmap ?: bitMap?.let { bitmap -> scaleBitmap(bitmap, 80, 92, false) }
        // The thumbnail is the existing icon's bitmap when one is set, otherwise the decoded image
        // passed through scaleBitmap, so repeat calls reuse the first thumbnail.
        thumbnail?.compress(Bitmap.CompressFormat.JPEG, quality.thumbnailQuality(), outStream)
        // The decoded bitmap is released only when it is not the thumbnail, since the thumbnail
        // may still become the icon below.
        if (thumbnail !== bitMap) bitMap?.recycle()

        // Compress thumbnail
        val thumbNail = thumbnail?.let {
            outStream.toByteArray().let { data ->
                if (icon == null)
                    // A thumbnail made in this call becomes the icon, which is what lets later
                    // calls skip rescaling.
                    icon = BitmapDrawable(App.getAppContext().resources, thumbnail)
                data
            }
        }
        outStream.close()
        return Pair(compressed, thumbNail)
    }

    /**
     * completion gets true only when the schedule is an image type and both byte arrays came out
     * non-null; data and thumb are overwritten even when compression yields null, and a result
     * that is not a Boolean counts as false.
     */
    fun upload(completion: (Boolean) -> Unit) {
        CallbackAsyncTask({ result: Any? -> completion(result as? Boolean ?: false) }).execute({

            val mimeType = schedule

            // Decode, compress image
            if (mimeType is MimeType.ImageType) {

                val (fullSizeImageData, thumbnailData) = compressImages(quality)
                data = fullSizeImageData
                thumb = thumbnailData
                fullSizeImageData != null && thumbnailData != null
            } else {
                false
            }

        })
    }

    /**
     * Writes transferable, type ordinal, file Uri and quality ordinal, then a 1 or 0 flag followed
     * by the thumbnail Uri only when present; the parcel constructor must read in this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(transferable, flags)
        dest.writeInt(uploadType.ordinal)
        dest.writeParcelable(fileEndpoint, flags)
        dest.writeInt(quality.ordinal)
        val endPoint = thumbEndPoint
        if (endPoint != null) {
            dest.writeInt(1)
            dest.writeParcelable(endPoint, flags)
        } else {
            dest.writeInt(0)
        }
    }

    /**
     * A negative stored ordinal falls back to AttachmentType.Other or Quality.Medium.
     */
    private constructor(parcel: Parcel) : this(transferable = parcel.readParcelable<Task>(Task::class.java.classLoader)!!,
        uploadType = parcel.readInt().let { if (it >= 0) AttachmentType.values()[it] else null } ?: AttachmentType.Other,
        fileEndpoint = parcel.readParcelable<Uri>(Uri::class.java.classLoader)!!,
        quality = parcel.readInt().let { if (it >= 0) Quality.values()[it] else null } ?: Quality.Medium,
        thumbEndPoint = if (parcel.readInt() != 0)
            parcel.readParcelable<Uri>(Uri::class.java.classLoader)!!
        else
            null
    )

    /**
     * thumbEndPoint is compared as text, so two null endpoints both become "null" and match.
     */
    override fun isSameAs(other: Task): Boolean {
        return if (other !is UploadableFile)
            return false
        else (super<Task>.isSameAs(other) &&
                fileEndpoint.toString() == other.fileEndpoint.toString() &&
                thumbEndPoint.toString() == other.thumbEndPoint.toString() &&
                quality == other.quality &&
                uploadType == other.uploadType)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UploadableFile> = object : Parcelable.Creator<UploadableFile> {
            override fun createFromParcel(source: Parcel): UploadableFile {
                return UploadableFile(source)
            }

            override fun newArray(size: Int): Array<UploadableFile?> {
                return arrayOfNulls(size)
            }
        }
    }
}
