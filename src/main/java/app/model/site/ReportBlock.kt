package app.model.site

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem

/**
 * Block.
 */
sealed class ReportBlock(val text: String) : ParcelableItem {

    /**
     * This constructor unflattens Parcel values into an instance of this type.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "")

    /**
     * Only "Vineyard" and "Block" map to dedicated subclasses. Any other text, including
     * "BlockAssessmentNotes" and "BlockAssessmentAttachment", becomes a TextBlock.
     */
    companion object Factory {
        fun fromText(text: String): ReportBlock {
            return if (text == "Vineyard") {
                VineyardBlock()
            } else if (text == "Block") {
                PlainBlock()
            } else {
                TextBlock(text)
            }
        }
    }

    /**
     * Plain block.
     */
    class PlainBlock : ReportBlock {
        constructor() : super("Block")

        /**
         * This constructor unflattens Parcel values into an instance of this type.
         */
        private constructor(parcel: Parcel) : super(parcel)

        /**
         * This is the [Parcelable.Creator] implementation to support [PlainBlock].
         */
        companion object {
            // @JvmField exposes CREATOR as a static field, which Android looks up by reflection
            // when unparcelling.
            @JvmField
            val CREATOR = object : Parcelable.Creator<PlainBlock> {
                override fun createFromParcel(source: Parcel): PlainBlock = PlainBlock(source)
                override fun newArray(size: Int): Array<PlainBlock?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Assessment attachment block.
     */
    class AssessmentAttachmentBlock : ReportBlock {
        constructor() : super("BlockAssessmentAttachment")

        /**
         * This constructor unflattens Parcel values into an instance of this type.
         */
        private constructor(parcel: Parcel) : super(parcel)

        /**
         * This is the [Parcelable.Creator] implementation to support [AssessmentAttachmentBlock].
         */
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<AssessmentAttachmentBlock> {
                override fun createFromParcel(source: Parcel): AssessmentAttachmentBlock = AssessmentAttachmentBlock(source)
                override fun newArray(size: Int): Array<AssessmentAttachmentBlock?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Assessment notes block.
     */
    class AssessmentNotesBlock : ReportBlock {
        constructor() : super("BlockAssessmentNotes")

        /**
         * This constructor unflattens Parcel values into an instance of this type.
         */
        private constructor(parcel: Parcel) : super(parcel)

        /**
         * This is the [Parcelable.Creator] implementation to support [AssessmentNotesBlock].
         */
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<AssessmentNotesBlock> {
                override fun createFromParcel(source: Parcel): AssessmentNotesBlock = AssessmentNotesBlock(source)
                override fun newArray(size: Int): Array<AssessmentNotesBlock?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Vineyard block.
     */
    class VineyardBlock : ReportBlock {
        constructor() : super("Vineyard")

        /**
         * This constructor unflattens Parcel values into an instance of this type.
         */
        private constructor(parcel: Parcel) : super(parcel)

        /**
         * This is the [Parcelable.Creator] implementation to support [VineyardBlock].
         */
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<VineyardBlock> {
                override fun createFromParcel(source: Parcel): VineyardBlock = VineyardBlock(source)
                override fun newArray(size: Int): Array<VineyardBlock?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Free-text block.
     */
    class TextBlock(rawText: String) : ReportBlock(rawText) {
        /**
         * This constructor unflattens Parcel values into an instance of this type.
         */
        private constructor(parcel: Parcel) : this(parcel.readString() ?: "")

        /**
         * This is the [Parcelable.Creator] implementation to support [TextBlock].
         */
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<TextBlock> {
                override fun createFromParcel(source: Parcel): TextBlock = TextBlock(source)
                override fun newArray(size: Int): Array<TextBlock?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * @see Parcelable.writeToParcel
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only the text is written; which subclass comes back depends on the CREATOR used, not on
        // parcel content. A null string read back becomes "".
        dest.writeString(text)
    }

    /**
     * Labels icon
     */
    val iconRes: Int
        get() {
            // PlainBlock is checked first. Both assessment blocks share one value, and Vineyard
            // and free-text blocks fall through to the default.
            return if (this is PlainBlock)
                2131035369
            else if (this is AssessmentNotesBlock || this is AssessmentAttachmentBlock)
                2131034259
            else
                2131034702
        }

    /**
     * Labels label
     */
    val labelRes: Int
        get() = 2131035400

    /**
     * Labels background
     */
    val backgroundRes: Int
        get() = if (this is PlainBlock)
            /**
             * Only PlainBlock gets a distinct value; every other subclass shares the default.
             */
            2131165523
        else
            2131165624
}
