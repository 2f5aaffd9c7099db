/*
 * Builds QR code payloads from scanned links and passes them between Android components as
 * Parcelables. fromUri requires non-empty "ctx" and "dn" query parameters and a ScanTarget that
 * parse accepts, or else it returns null. fromUrl converts a URL to a Uri first. Because the
 * primary constructor is private, instances come only from these factories or a Parcel.
 */
package app.model2

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem
import java.net.URL

data class QRCode private constructor(
    val contextString: String,
    val displayName: String,
    val type: ScanTarget
): ParcelableItem {
    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<QRCode> = object : Parcelable.Creator<QRCode> {
            override fun createFromParcel(source: Parcel): QRCode = QRCode(source)
            override fun newArray(size: Int): Array<QRCode?> = arrayOfNulls(size)
        }
        fun fromUri(uri: Uri): QRCode? {
            val ctx = uri.getQueryParameter("ctx") ?: return null
            if (ctx.isEmpty()) return null
            val displayName = uri.getQueryParameter("dn") ?: return null
            if (displayName.isEmpty()) return null
            val type = ScanTarget.parse(uri) ?: return null
            return QRCode(
                contextString = ctx,
                displayName = displayName,
                type = type
            )
        }
        fun fromUrl(url: URL): QRCode? {
            val uri = try {
                Uri.parse(url.toString())
            } catch (_: Exception){
                return null
            }

            return fromUri(uri)
        }
    }
    /**
     * Fields are read in the same order writeToParcel writes them, so both must change together,
     * and the !! throws if the target is null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readParcelable(ScanTarget::class.java.classLoader)!!
    )
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(contextString)
            writeString(displayName)
            writeParcelable(type, flags)
        }
    }
}
