/*
 * Parcelable, serializable title and description pair whose serial name is pinned to a fixed
 * string independent of this package.
 */
package app.model2

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
@SerialName("com.ixrozo.norvano.dataModels.TextLayerInfo")
data class TextLayerInfo(
    private val title: String,
    private var description: String
) : Parcelable
