/*
 * Wraps a Task by delegation and adds a view endpoint, an optional thumbnail endpoint and a
 * changed flag, all of which take part in equality, hashing, isSameAs and parcelling. fromJson
 * builds an instance from a server object, and CREATOR with the private Parcel constructor
 * rebuilds one from the layout written by writeToParcel. load fetches the thumbnail through
 * ApiClient and stores it as icon. The pending request and callback are transient state, so only
 * one fetch runs at a time and the latest callback receives the result.
 */
package app.model2

import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import network.RequestHandle
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getTintedDrawable
import java.lang.ref.WeakReference
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import org.json.JSONException
import org.json.JSONObject

@Serializable
@SerialName("com.ixrozo.norvano.dataModels.DownloadableFile")
class DownloadableFile(
    /* The underlying object */
    private val transferable: Task,
    val viewEndpoint: String,
    val thumbEndpoint: String?,
    private var hasChanged: Boolean = false
) : Task by transferable {
    companion object {

        val placeholder: Drawable
            get() = R.drawable.icon_empty_state_no_images.getTintedDrawable(
                R.color.textSecondary
            )

        /**
         * Returns null instead of throwing: any JSONException, whether from
         * TransferableFile.fromJson or from a missing or mistyped key, is caught. Example: {"id":
         * 7, "viewEndpoint": "v"} gives a file with id 7 and a null thumbEndpoint.
         */
        fun fromJson(data: JSONObject): DownloadableFile? {
            return try {
                val file = TransferableFile.fromJson(data) ?: return null
                // Indexing a JSONObject throws when the key is absent, and "as? Int" turns a
                // non-Int value into null, which is then rethrown. Either way the result is null.
                file.id = data["id"] as? Int ?: run {
                    Log.d("norvanoLog", "No value for id")
                    throw JSONException("No value for id")
                }
                DownloadableFile(
                    file,
                    data["viewEndpoint"] as? String ?: run {
                        Log.d("norvanoLog", "No value for viewEndpoint")
                        throw JSONException("No value for viewEndpoint")
                    },
                    data.opt("thumbEndpoint") as? String
                )
            } catch (ignored: JSONException) {
                null
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<DownloadableFile> = object : Parcelable.Creator<DownloadableFile> {
            override fun createFromParcel(source: Parcel): DownloadableFile {
                return DownloadableFile(source)
            }

            override fun newArray(size: Int): Array<DownloadableFile?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Transient fields are left out of serialization and parcelling; they only track an in-flight
     * thumbnail fetch.
     */
    @Transient
    private var request: RequestHandle? = null
    @Transient
    private var callback: ((AppError?) -> Unit)? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them. The int read first acts as a
     * presence marker for thumbEndpoint, and a null viewEndpoint falls back to "".
     */
    private constructor(parcel: Parcel) : this(
        parcel.readParcelable(Task::class.java.classLoader)!!,
        parcel.readString() ?: "",
        if (parcel.readInt() == 0) null else parcel.readString(),
        parcel.readBoolean()
    )

    /**
     * The callback is stored before the in-flight check. A second call during a pending fetch
     * therefore replaces the earlier callback rather than starting another request, and only the
     * latest callback is invoked.
     */
    fun load(callback: (AppError?) -> Unit) {
        // Assign callback to afterwards run;
        this.callback = callback
        if (request != null) {
            return
        }

        // Without a thumbnail endpoint there is nothing to fetch, so the icon is cleared and an
        // offline error is reported at once.
        if (thumbEndpoint == null) {
            icon = null
            this.callback?.invoke(AppError.OfflineError())
            return
        }

        // The weak reference keeps the pending request from holding this object alive. If it has
        // been collected, the response is dropped.
        val weakReference = WeakReference<DownloadableFile>(this)
        request = ApiClient.getThumbnail(this.thumbEndpoint) { bitmap, error ->
            weakReference.get()?.apply {
                icon = bitmap?.let { android.graphics.drawable.BitmapDrawable(App.appContext.resources, it) }
                this.callback?.invoke(error)
                // Clearing request here lets the next load call start a fresh fetch.
                this.callback = null
                this.request = null
            }
        }
    }

    fun setHasChanged(hasChanged: Boolean) {
        this.hasChanged = hasChanged
    }

    val isChanged: Boolean
        get() = hasChanged


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DownloadableFile) return false

        if (transferable != other.transferable) return false
        if (viewEndpoint != other.viewEndpoint) return false
        if (thumbEndpoint != other.thumbEndpoint) return false
        if (hasChanged != other.hasChanged) return false

        return true
    }

    override fun hashCode(): Int {
        var result = transferable.hashCode()
        result = 31 * result + viewEndpoint.hashCode()
        result = 31 * result + (thumbEndpoint?.hashCode() ?: 0)
        result = 31 * result + hasChanged.hashCode()
        return result
    }

    override fun toString(): String {
        return "DownloadableFile(transferable=$transferable, viewEndpoint=$viewEndpoint, thumbEndpoint=$thumbEndpoint, hasChanged=$hasChanged)"
    }

    /**
     * Defers to the wrapped Task, since it is the only nested Parcelable written.
     */
    override fun describeContents(): Int {
        return transferable.describeContents()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(this.transferable, flags)
        dest.writeString(this.viewEndpoint)
        if (this.thumbEndpoint == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(this.thumbEndpoint)
        }
        dest.writeBoolean(this.hasChanged)
    }

    /**
     * Only another DownloadableFile can match. It needs the Task default comparison plus equal
     * endpoints and an equal changed flag.
     */
    override fun isSameAs(other: Task): Boolean {
        return if (other is DownloadableFile) {
            super<Task>.isSameAs(other) && (
                    this.viewEndpoint == other.viewEndpoint && this.thumbEndpoint == other.thumbEndpoint && this.hasChanged == other.hasChanged)
        } else {
            false
        }
    }
}
