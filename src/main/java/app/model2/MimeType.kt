/*
 * Parses "type/subtype" strings into an image or other MIME type that carries a subtype, and lets
 * both kinds move through kotlinx serialization and Android parcels. parse splits on the slash and
 * needs exactly two parts; otherwise it returns OtherType with SubType.Other. Each subclass
 * parcels only the subtype ordinal, and its private parcel constructor maps that ordinal back,
 * turning a negative value into Other.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.ixrozo.norvano.dataModels.MimeType")
sealed class MimeType: ParcelableItem {


    /** text representation of the type's extension, like "jpeg" or "png" */
    enum class SubType(private val text:String) {
        Jpeg("jpeg"),
        Png("png"),
        Other("");

        /**
         * Jpeg maps to ".jpg" rather than its own text "jpeg"; Other gives an empty extension.
         */
        val extension: String get() = if (this == Jpeg) ".jpg" else if (this == Png) ".png" else ""
        companion object {
            fun fromText(text: String): SubType {
                // Unknown or differently cased text falls back to Other, so "JPEG" gives Other.
                return if (text == "jpeg") Jpeg else if (text == "png") Png else Other
            }
        }
    }

    abstract val subType: SubType

    @Serializable
    @SerialName("com.ixrozo.norvano.dataModels.MimeType.Image")
    class ImageType(override val subType:SubType): MimeType() {


        /**
         * Reads back the ordinal that writeToParcel wrote; a negative value becomes Other, while
         * an ordinal past the enum's end makes the array index throw.
         */
        private constructor(parcel: Parcel) : this(
                parcel.readInt().let { if (it < 0) null else SubType.values()[it] } ?: SubType.Other
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Only the ordinal is stored, so the reader must see the same SubType entry order.
            parcel.writeInt(subType.ordinal)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ImageType> = object : Parcelable.Creator<ImageType> {
                override fun createFromParcel(parcel: Parcel): ImageType {
                    return ImageType(parcel)
                }

                override fun newArray(size: Int): Array<ImageType?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    @Serializable
    @SerialName("com.ixrozo.norvano.dataModels.MimeType.Other")
    class OtherType(override val subType: SubType): MimeType() {

        private constructor(parcel: Parcel) : this(
                parcel.readInt().let { if (it < 0) null else SubType.values()[it] } ?: SubType.Other
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(subType.ordinal)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<OtherType> = object : Parcelable.Creator<OtherType> {
                override fun createFromParcel(parcel: Parcel): OtherType {
                    return OtherType(parcel)
                }

                override fun newArray(size: Int): Array<OtherType?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        fun parse(text: String): MimeType {
            val list = text.split("/")
            // For example, "image/png/x" splits into three parts and "png" into one, and both give
            // OtherType(Other).
            if (list.size != 2) return OtherType(SubType.Other)
            return createSubType(list.first(), SubType.fromText(list.last()))
        }

        private fun createSubType(s: String, e: SubType): MimeType {
            // Only the exact top-level type "image" gives ImageType; "text/png" gives
            // OtherType(Png).
            return if (s == "image") ImageType(e) else OtherType(e)
        }
    }
}
