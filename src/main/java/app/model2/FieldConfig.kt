/*
 * FieldConfig holds three enum settings for a field and parcels them as ordinals. The Parcel
 * constructor reads the ordinals in the order writeToParcel writes them and passes them to the
 * main constructor. Changing the order on either side, or reordering an enum's constants, would
 * restore the wrong values.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem

class FieldConfig : ParcelableItem {
    enum class OakFieldType {
        PickList, LiveSearch
    }

    enum class AddAnotherMode {
        Always, Conditionally
    }

    enum class QrCodeMode {
        QRCodeMode, NonQRCodeMode
    }

    /**
     * A negative ordinal falls back to a fixed default for each setting: Always, LiveSearch and
     * NonQRCodeMode.
     */
    constructor(source: Parcel) : this(
        addAnotherMode = source.readInt().takeIf { it >= 0 }?.let { AddAnotherMode.values()[it] } ?: AddAnotherMode.Always,
        oakFieldType = source.readInt().takeIf { it >= 0 }?.let { OakFieldType.values()[it] } ?: OakFieldType.LiveSearch,

        qrCode = source.readInt().takeIf { it >= 0 }?.let { QrCodeMode.values()[it] } ?: QrCodeMode.NonQRCodeMode

    )

    constructor(addAnotherMode: AddAnotherMode, oakFieldType: OakFieldType, qrCode: QrCodeMode) {
        this.addAnotherMode = addAnotherMode
        this.oakFieldType = oakFieldType
        this.qrCode = qrCode
    }

    /**
     * These are assigned only in the three-argument constructor, which the Parcel constructor also
     * goes through.
     */
    val addAnotherMode: AddAnotherMode
    val oakFieldType: OakFieldType
    val qrCode: QrCodeMode

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(addAnotherMode.ordinal)
        dest.writeInt(oakFieldType.ordinal)
        dest.writeInt(qrCode.ordinal)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FieldConfig> = object : Parcelable.Creator<FieldConfig> {
            override fun createFromParcel(source: Parcel): FieldConfig {
                return FieldConfig(source)
            }

            override fun newArray(size: Int): Array<FieldConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
