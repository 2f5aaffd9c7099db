/*
 * Turns a text key into one of five group key kinds (source, destination, route, empty or other),
 * each holding a display text and a group number. parse lowercases the input, reads a number after
 * a single hyphen and picks the kind by the key's start. Each kind writes its fields to a Parcel
 * in a fixed order, and its private Parcel constructor, reached through its CREATOR, reads them
 * back in that order. Source and destination keys also hold a GroupType taken from the key's
 * ending, and build an icon by drawing a tinted marker over that type's icon.
 */
package app.model2

import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.App
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getTintedDrawable
import androidx.appcompat.content.res.AppCompatResources
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial names are the type tags kotlinx.serialization writes, so renaming one stops data
 * saved under the old name from decoding.
 */
@Serializable
@SerialName("com.ixrozo.norvano.dataModels.GroupKey")
sealed class GroupKey : ParcelableItem {
    /**
     * EmptyKey, RouteKey and OtherKey do not override this, so callers get null for them and must
     * handle it.
     */
    open fun createIcon(): Drawable? {
        return null
    }

    companion object {
        // A trailing "-<number>" in the key gives the group number; otherwise it is -1.
        fun parse(s: String?): GroupKey? {
            // A null input skips every branch and reaches the final return null.
            val keyStr = s?.lowercase()
            if (keyStr != null) {
                val split = keyStr.split("-")
                // Only a key with exactly one hyphen can carry a number: "src-4" gives 4, while
                // "src-a" and "a-b-4" give -1.
                val number: Int = if (split.size == 2) {
                    split[1].toIntOrNull() ?: -1
                } else {
                    -1
                }

                // GroupType is read from the end of the whole lowered key, so "dest-barrel" gives
                // Barrel with number -1, but "dest-2" gives Unknown with number 2.
                return if (keyStr.startsWith("src")) {
                    SourceKey(
                        keyText = "Source",
                        groupType = GroupType.fromString(keyStr),
                        groupNumber = number
                    )
                } else if (keyStr.startsWith("dest")) {
                    Destination(
                        keyText = "Destination",
                        groupType = GroupType.fromString(keyStr),
                        groupNumber = number
                    )
                } else if (keyStr.startsWith("route")) {
                    // The suffix comes from the original-case input with every "route" removed,
                    // ignoring case, so "Route-7" gives suffix "-7" and number 7. The !! holds
                    // because keyStr is non-null only when s is.
                    RouteKey(
                        keyText = "Route",
                        suffix = s!!.replace("route", "", ignoreCase = true),
                        groupNumber = number
                    )
                } else if (keyStr == "") {
                    // An empty input splits into one part, so the number here is always -1.
                    EmptyKey(
                        keyText = "",
                        groupNumber = number
                    )
                } else {
                    // keyText keeps the lowercased input, so "Pump-2" is stored as "pump-2" with
                    // number 2.
                    OtherKey(
                        keyText = keyStr,
                        groupNumber = number
                    )
                }
            }
            return null
        }
    }

    @Serializable
    @SerialName("com.ixrozo.norvano.dataModels.GroupKey.Destination")
    class Destination(
        val keyText: String,
        val groupType: GroupType,
        val groupNumber: Int
    ) : GroupKey() {

        /**
         * Reads text, type ordinal and number, in the order writeToParcel writes them. A null text
         * becomes "" and a negative ordinal becomes Unknown.
         */
        private constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readInt().let { x ->
                if (x >= 0) GroupType.values()[x] else GroupType.Unknown
            },
            parcel.readInt()
        )

        override fun writeToParcel(
            dest: Parcel,
            flags: Int
        ) {
            dest.writeString(keyText)
            dest.writeInt(groupType.ordinal)
            dest.writeInt(groupNumber)
        }

        override fun createIcon(): Drawable {
            val typeIcon: Drawable =
                AppCompatResources.getDrawable(App.context, groupType.iconRes)!!
            val bg = R.drawable.ic_destination.getTintedDrawable(R.color.tertiary_green)
            // The marker sits at the left edge and is centered vertically. For a 48x48 type icon
            // and a 24x24 marker, wInset is 24 and hInset is 12, so the marker fills the left half
            // and the middle 24 rows.
            val wInset = typeIcon.intrinsicWidth - bg.intrinsicWidth
            val hInset = (typeIcon.intrinsicHeight - bg.intrinsicHeight) / 2
            // Layers are drawn in array order, so the marker at index 1 is drawn over the type
            // icon, and setLayerInset(1, ...) moves only the marker.
            val layer = LayerDrawable(arrayOf(typeIcon, bg))
            layer.setLayerInset(1, 0, hInset, wInset, hInset)
            return layer
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Destination> =
                object : Parcelable.Creator<Destination> {
                    override fun createFromParcel(source: Parcel): Destination {
                        return Destination(source)
                    }

                    // The framework fills this array later, so it starts with every slot null.
                    override fun newArray(size: Int): Array<Destination?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    @SerialName("com.ixrozo.norvano.dataModels.GroupKey.GroupType")
    enum class GroupType(private val label: String, val iconRes: Int) {
        Tank("Tank", R.drawable.ic_tank),
        Barrel("Barrel", R.drawable.ic_barrel),
        Unknown("", R.drawable.ic_no_icon);

        companion object {
            /**
             * A null or unmatched string gives Unknown. Only the very end counts, so "tank-1"
             * gives Unknown.
             */
            fun fromString(str: String?): GroupType {
                return if (str != null) {
                    val lower = str.lowercase()
                    if (lower.endsWith("barrel", ignoreCase = true)) {
                        Barrel
                    } else if (lower.endsWith("tank", ignoreCase = true)) {
                        Tank
                    } else {
                        Unknown
                    }
                } else Unknown
            }
        }
    }

    @Serializable
    @SerialName("com.ixrozo.norvano.dataModels.GroupKey.Source")
    class SourceKey(
        val keyText: String,
        val groupType: GroupType,
        val groupNumber: Int
    ) : GroupKey() {

        /**
         * Uses the same field layout as Destination. Nothing in the written data names the kind,
         * so a parcel must be read with the CREATOR that matches the kind that wrote it.
         */
        private constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readInt().let { x ->
                if (x >= 0) GroupType.values()[x] else GroupType.Unknown
            },
            parcel.readInt()
        )

        override fun writeToParcel(
            dest: Parcel,
            flags: Int
        ) {
            dest.writeString(keyText)
            dest.writeInt(groupType.ordinal)
            dest.writeInt(groupNumber)
        }

        /**
         * Builds the same layering as Destination.createIcon, but with the source marker tinted
         * tertiary_blue.
         */
        override fun createIcon(): Drawable {
            val typeIcon: Drawable =
                AppCompatResources.getDrawable(App.context, groupType.iconRes)!!
            val bg = R.drawable.ic_source.getTintedDrawable(R.color.tertiary_blue)
            val wInset = typeIcon.intrinsicWidth - bg.intrinsicWidth
            val hInset = (typeIcon.intrinsicHeight - bg.intrinsicHeight) / 2
            val layer = LayerDrawable(arrayOf(typeIcon, bg))
            layer.setLayerInset(1, 0, hInset, wInset, hInset)
            return layer
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<SourceKey> =
                object : Parcelable.Creator<SourceKey> {
                    override fun createFromParcel(source: Parcel): SourceKey {
                        return SourceKey(source)
                    }

                    override fun newArray(size: Int): Array<SourceKey?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    @Serializable
    @SerialName("com.ixrozo.norvano.dataModels.GroupKey.Empty")
    class EmptyKey(
        val keyText: String,
        val groupNumber: Int
    ) : GroupKey() {

        /**
         * Reads text, then number, the order writeToParcel uses.
         */
        private constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readInt()
        )

        override fun writeToParcel(
            dest: Parcel,
            flags: Int
        ) {
            dest.writeString(keyText)
            dest.writeInt(groupNumber)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<EmptyKey> =
                object : Parcelable.Creator<EmptyKey> {
                    override fun createFromParcel(source: Parcel): EmptyKey {
                        return EmptyKey(source)
                    }

                    override fun newArray(size: Int): Array<EmptyKey?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    @Serializable
    @SerialName("com.ixrozo.norvano.dataModels.GroupKey.Route")
    class RouteKey(
        val keyText: String,
        val suffix: String?,
        val groupNumber: Int
    ) : GroupKey() {

        /**
         * The int flag decides whether a suffix string follows, so it must be read before the
         * suffix and before the number.
         */
        private constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            when (parcel.readInt()) {
                0 -> null
                else -> parcel.readString()
            },
            parcel.readInt()
        )

        override fun writeToParcel(
            dest: Parcel,
            flags: Int
        ) {
            dest.writeString(keyText)
            // The 0/1 flag lets the reader give back a null suffix separately from an empty one.
            when (suffix) {
                null -> dest.writeInt(0)
                else -> {
                    dest.writeInt(1)
                    dest.writeString(suffix)
                }
            }
            dest.writeInt(groupNumber)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<RouteKey> =
                object : Parcelable.Creator<RouteKey> {
                    override fun createFromParcel(source: Parcel): RouteKey {
                        return RouteKey(source)
                    }

                    override fun newArray(size: Int): Array<RouteKey?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    @Serializable
    @SerialName("com.ixrozo.norvano.dataModels.GroupKey.Other")
    class OtherKey(
        val keyText: String,
        val groupNumber: Int
    ) : GroupKey() {

        /**
         * Reads text, then number, to match writeToParcel.
         */
        private constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readInt()
        )

        override fun writeToParcel(
            dest: Parcel,
            flags: Int
        ) {
            dest.writeString(keyText)
            dest.writeInt(groupNumber)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<OtherKey> =
                object : Parcelable.Creator<OtherKey> {
                    override fun createFromParcel(source: Parcel): OtherKey {
                        return OtherKey(source)
                    }

                    override fun newArray(size: Int): Array<OtherKey?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }
}
