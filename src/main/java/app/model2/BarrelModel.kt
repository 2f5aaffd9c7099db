/*
 * Describes one barrel as a checkable, expandable row for a FastAdapter list, built from
 * arguments, from a JSONObject or from a Parcel. Equality and ordering depend only on code and
 * fillType, so two rows with different amounts can still be equal. RowHolder renders the row and
 * switches it in and out of delete mode with a short layout transition. When the row expands,
 * ExtraInfoItem children load HTML into a WebView; after loading, a script reports the page height
 * back through a JavaScript bridge, and the view is then sized and revealed.
 */
package app.model2

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import android.util.TypedValue
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.transition.AutoTransition
import com.mikepenz.fastadapter.expandable.items.AbstractExpandableItem
import com.mikepenz.fastadapter.ISubItem
import app.ui.binding.BarrelRowBinding
import app.ui.binding.WebViewBinding
import com.ixrozo.norvano.App
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.isGone
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.smoothFlashBackground
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONObject
import java.util.Locale

@Serializable
@SerialName("com.ixrozo.norvano.dataModels.BarrelModel")
class BarrelModel : AbstractExpandableItem<BarrelModel.RowHolder>, Comparable<BarrelModel>, ParcelableItem {

    /**
     * Together with fillType, this is the only field used by equals and compareTo.
     */
    var code: String = ""
    var fillType: String = ""
    var fillTypeDisplay: String = ""
    var checked: Boolean = false
    val amount: String
    val extraDetailKey: String
    val preferred: Boolean
    val breakdownMap: Map<String, String>
    @get:JvmName("getSelectedFlag") @set:JvmName("setSelectedFlag")
    var selected: Boolean = false
    /**
     * While true, every bind flashes the row background; the flash callback resets it to false.
     */
    var needsFlash: Boolean = false
    /**
     * Null means the barrel has no details, which dims the expand icon in bindView. The parcel
     * stores a presence flag ahead of the text.
     */
    var extraDetailText: String? = null

    /**
     * A null fillTypeDisplay falls back to fillType, so a model with only fillType "Half" also
     * shows "Half".
     */
    constructor(
        id: String,
        fillType: String = "Full",
        fillTypeDisplay: String? = null,
        checked: Boolean = false,
        amount: String = "",
        extraDetailKey: String = "",
        preferred: Boolean = true,
        breakdownMap: Map<String, String> = emptyMap(),
    ) : super() {
        code = id
        this.fillType = fillType
        this.fillTypeDisplay = fillTypeDisplay ?: fillType
        this.checked = checked
        this.amount = amount
        this.extraDetailKey = extraDetailKey
        this.preferred = preferred
        this.breakdownMap = breakdownMap
    }

    /**
     * Each key is read with opt. Both JSON null and a value of the wrong type fall back to the
     * default through the as? cast. For example, {"code": 5} gives code "0", because 5 is not a
     * String. The "confirmed" key fills checked.
     */
    constructor(dict: JSONObject) : super() {
        code = dict.opt("code").takeUnless { it == JSONObject.NULL } as? String ?: "0"
        fillType = dict.opt("fillType").takeUnless { it == JSONObject.NULL } as? String ?: "Full"
        // without a display text the fill type itself is shown
        fillTypeDisplay = dict.opt("fillTypeDisplay").takeUnless { it == JSONObject.NULL } as? String ?: fillType
        checked = dict.opt("confirmed").takeUnless { it == JSONObject.NULL } as? Boolean ?: false
        amount = dict.opt("amount").takeUnless { it == JSONObject.NULL } as? String ?: ""
        extraDetailKey = dict.opt("extraDetailKey").takeUnless { it == JSONObject.NULL } as? String ?: ""
        preferred = dict.opt("preferred").takeUnless { it == JSONObject.NULL } as? Boolean ?: true
        val breakdown = dict.opt("breakdownMap").takeUnless { it == JSONObject.NULL } as? JSONObject
        breakdownMap = if (breakdown != null) {
            val map = LinkedHashMap<String, String>()
            // only string values are kept
            for (key in breakdown.keys()) {
                // Values that are not strings are skipped: {"a":"x","b":2} becomes {a=x}.
                val value = breakdown.opt(key).takeUnless { it == JSONObject.NULL } as? String
                if (value != null) {
                    map[key] = value
                }
            }
            map
        } else {
            emptyMap()
        }
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so any change to one side
     * must be mirrored in the other.
     */
    private constructor(parcel: Parcel) : super() {
        code = parcel.readString() ?: ""
        fillType = parcel.readString() ?: ""
        fillTypeDisplay = parcel.readString() ?: ""
        checked = parcel.readBoolean()
        amount = parcel.readString() ?: ""
        extraDetailKey = parcel.readString() ?: ""
        preferred = parcel.readBoolean()
        val map = LinkedHashMap<String, String>()
        parcel.readMap(map, Map::class.java.classLoader)
        breakdownMap = map
        selected = parcel.readBoolean()
        needsFlash = parcel.readBoolean()
        // A 0 flag means no text was written, so nothing more is read.
        extraDetailText = if (parcel.readInt() != 0) parcel.readString() else null
    }

    /**
     * The copy receives no fillTypeDisplay, so its display text becomes fillType. Its breakdownMap
     * defaults to empty, and extraDetailText, sectionPosition and sub-items are not carried over.
     */
    fun copyWithoutFlags(): BarrelModel = BarrelModel(
        id = code,
        fillType = fillType,
        checked = checked,
        amount = amount,
        extraDetailKey = extraDetailKey,
        preferred = preferred,
    ).also {
        it.selected = false
        it.needsFlash = false
    }

    fun hasExtraDetailText() = null != extraDetailText

    /** The barrel's place in the list: its section and its index there. */
    var sectionPosition: Pair<Int, Int>? = null

    /**
     * Returns this, so the call can be chained during construction.
     */
    fun withSectionPosition(position: Pair<Int, Int>) = apply { sectionPosition = position }

    /** A tap checks the barrel; only its expand icon shows the details (BarrelsActivity.expandItem). */
    override val isAutoExpanding: Boolean get() = false

    /** The rows shown under the barrel when it is expanded (its extra details). */
    fun withDetailItems(items: List<ExtraInfoItem>) = apply { subItems = items.toMutableList<ISubItem<*>>() }

    /**
     * The key here is "checked", while the JSON constructor reads the same value from "confirmed".
     */
    fun toMap(): Map<String, Any> {
        return mapOf(
            "code" to code,
            "fillType" to fillType,
            "checked" to checked,
            "preferred" to preferred
        )
    }

    /**
     * Orders by code and then by fillType, comparing strings lexicographically. ("A","Full")
     * against ("A","Half") gives -1, and ("B",x) against ("A",y) gives 1. The result is 0 exactly
     * when equals is true.
     */
    override fun compareTo(other: BarrelModel): Int {
        if (code < other.code) {
            return -1
        }

        if (code == other.code && fillType < other.fillType) return -1

        return if (code == other.code && fillType == other.fillType) {
            0
        } else {
            1
        }
    }

    override fun equals(other: Any?): Boolean {
        val model = other as? BarrelModel ?: return false
        return code == model.code && fillType == model.fillType
    }

    /**
     * The write order defines the parcel layout that the private constructor reads back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeString(fillType)
        dest.writeString(fillTypeDisplay)
        dest.writeBoolean(checked)
        dest.writeString(amount)
        dest.writeString(extraDetailKey)
        dest.writeBoolean(preferred)
        dest.writeMap(breakdownMap)
        dest.writeBoolean(selected)
        dest.writeBoolean(needsFlash)
        // presence flag followed by the nullable text
        val text = extraDetailText
        if (text != null) {
            dest.writeInt(1)
            dest.writeString(text)
        } else {
            dest.writeInt(0)
        }
    }

    val isSwipeEnabled get() = false

    override val layoutRes: Int get() = R.layout.checkable_item

    override val type: Int get() = R.id.barrelCheckListItem

    /**
     * Hides checkboxRoot on each view as its holder is created.
     */
    override fun getViewHolder(v: View) = RowHolder(BarrelRowBinding.bind(v)).also { v.findViewById<View>(R.id.checkboxRoot).visibility = View.GONE }

    override fun bindView(holder: RowHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        val binding = holder.binding

        binding.actionButton.text = fillTypeDisplay

        // Upper-casing uses the device's default locale.
        binding.labelView.text = code.uppercase(Locale.getDefault())

        binding.captionView.text = amount

        binding.checkBox.isChecked = checked
        binding.barrelsListRowDeleteCheckbox.isChecked = selected

        // The expand icon points the other way while expanded. It is dimmed to 0.65 when there is
        // no extra detail text.
        binding.iconView.rotation = if (isExpanded) -180f else 0f
        binding.iconView.alpha = if (hasExtraDetailText()) 1f else 0.65f

        // rows that are neither preferred nor checked are dimmed and their button disabled
        when {
            // Only a row that is both not preferred and not checked is dimmed to 0.65 with its
            // button disabled. Either flag alone restores full opacity.
            preferred || checked -> {
                holder.itemView.alpha = 1f
                binding.actionButton.setUserInteractionEnabled(true)
            }
            else -> {
                holder.itemView.alpha = 0.65f
                binding.actionButton.setUserInteractionEnabled(false)
            }
        }

        // the callback clears the flag
        if (needsFlash) {
            // If the row is rebound before the flash callback runs, the flag is still true and the
            // flash starts again.
            holder.itemView.smoothFlashBackground { needsFlash = false }
        }


    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BarrelModel> = object : Parcelable.Creator<BarrelModel> {
            override fun createFromParcel(source: Parcel): BarrelModel = BarrelModel(source)

            override fun newArray(size: Int): Array<BarrelModel?> = arrayOfNulls(size)
        }
    }

    class RowHolder(val binding: BarrelRowBinding) :
        RecyclerView.ViewHolder(binding.getRoot()) {

        /**
         * Tracks the current mode so repeated calls with the same value return early without
         * animating.
         */
        private var deleteMode = false

        init {
            // Rows start outside delete mode, so the delete checkbox starts hidden.
            binding.barrelsListRowDeleteCheckbox.setGoneWhen(true)
        }

        fun setDeleteMode(checked: Boolean) {
            if(deleteMode == checked) return
            // The transition must begin before the views change so those changes animate over 180
            // ms.
            TransitionManager.beginDelayedTransition(
                binding.root,
                TransitionSet().addTransition(AutoTransition().setDuration(180L)),
            )
            deleteMode = checked
            binding.barrelsListRowDeleteCheckbox.setGoneWhen(!checked)
            // negative end padding of 40dp while in delete mode
            val endPadding = if (checked) {
                -(App.compositionRoot().resources?.let {
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        40f,
                        it.displayMetrics,
                    ).toInt()
                } ?: 40)
            } else {
                0
            }
            binding.checkBox.setPadding(0,0,endPadding,0)
            binding.actionButton.alpha = if(checked)0.75f else 1f
            // The action button cannot be tapped while in delete mode.
            binding.actionButton.setUserInteractionEnabled(!checked)
        }
    }

    /**
     * A child row showing one barrel's details as HTML. A null html loads an empty page.
     */
    class ExtraInfoItem(
        private val html: String?
    ) : AbstractExpandableItem<ExtraInfoItem.ExtraInfoHolder>() {
        override val layoutRes: Int get() = R.layout.web_view
        override val type: Int get() = R.id.extraDetailView

        override fun getViewHolder(v: View) = ExtraInfoHolder(WebViewBinding.bind(v))

        override fun bindView(holder: ExtraInfoHolder, payloads: List<Any>) {
            super.bindView(holder, payloads)
            // With the asset base URL, relative references in the HTML resolve against the app's
            // bundled assets.
            holder.binding.webView.loadDataWithBaseURL(
                "file:///android_asset/",
                html ?: "",
                "text/html",
                "UTF-8",
                null,
            )
        }

        @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface")
        class ExtraInfoHolder(val binding: WebViewBinding) : RecyclerView.ViewHolder(binding.root) {
            /**
             * The WebView is transparent and disabled, with JavaScript on and this holder exposed
             * as "MyApp". Once a page finishes loading, the injected script passes
             * document.body.scrollHeight to resize. The view stays GONE until that first call.
             */
            init {
                binding.webView.apply {
                    setBackgroundColor(0x00000000)
                    isEnabled = false
                    settings.setJavaScriptEnabled(true)
                    addJavascriptInterface(this@ExtraInfoHolder, "MyApp")
                    webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView, url: String?) {
                            super.onPageFinished(view, url)
                            binding.webView.loadUrl(
                                "javascript:MyApp.resize(document.body.scrollHeight)",
                            )
                        }
                    }
                }
                binding.webView.visibility = View.GONE
            }

            // called from the page with its content height in dp
            @JavascriptInterface
            fun resize(height: Float) {
                itemView.post {
                    val webView = binding.webView
                    val layoutParams = webView.layoutParams
                    // The reported height is truncated and then converted from dp to pixels, so
                    // 120.7 becomes 120 dp, or 360 px at density 3. Without resources, the dp
                    // value is used as pixels.
                    val heightDp = height.toInt()
                    layoutParams.height = App.compositionRoot().resources?.run {
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            heightDp.toFloat(),
                            displayMetrics,
                        ).toInt()
                    } ?: heightDp
                    // Only the first reveal animates; later calls just update the height.
                    if (webView.isGone()) {
                        TransitionManager.beginDelayedTransition(
                            binding.contentLayout,
                            TransitionSet().addTransition(AutoTransition().setDuration(250L)),
                        )
                        // Visibility is set through a ConstraintSet cloned from contentLayout, so
                        // the constraint layout applies the change during the transition.
                        val constraintSet = ConstraintSet()
                        constraintSet.clone(binding.contentLayout)
                        constraintSet.setVisibility(webView.id, View.VISIBLE)
                        constraintSet.applyTo(binding.contentLayout)
                    }
                }
            }
        }
    }
}
