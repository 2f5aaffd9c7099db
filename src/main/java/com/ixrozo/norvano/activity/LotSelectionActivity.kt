/*
 * Lets the user pick lots: the caller passes area, bay, unit, precision and a lot list as one
 * Parcelable extra, the lots are shown in a LotSelectionFragment, and on submit the fragment's
 * lots are sent back as the activity result. restoreState sets the lateinit data and keeps a
 * separate snapshot of the incoming lots. setupViews and getSubtitle both read data, so
 * restoreState has to run before them. shouldConfirmExit compares the fragment's live lots against
 * that snapshot.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.ixrozo.norvano.App
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.fragments.common.BaseGroupItemSelectionListFragment
import com.ixrozo.norvano.fragments.stock.telneRel.LotSelectionFragment
import app.lot.LotSelectionItem
import app.main.ActivityHelper
import theme.ColorResolver
import app.ui.applyFragmentOps
import app.ui.setTextSizeSp
import app.ui.setTextViewColorRes
import com.ixrozo.norvano.getLocalizedString

class LotSelectionActivity : ActivityHelper(), BaseGroupItemSelectionListFragment.IItemSelectionListener {
    /**
     * Parcelable bundle of the screen's input, built by callers and passed through createIntent.
     */
    class SelectionData(
        val area: String,
        val bay: String,
        val unit: String,
        val precision: Int,
        val lots: List<LotSelectionItem>
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SelectionData> = ParcelCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SelectionData) return false
            if (area != other.area) return false
            if (bay != other.bay) return false
            if (unit != other.unit) return false
            if (precision != other.precision) return false
            if (lots != other.lots) return false
            return true
        }

        /**
         * Mixes the same five fields that equals compares, each step multiplying by 31, so objects
         * that are equal also hash equally.
         */
        override fun hashCode(): Int {
            var result = area.hashCode()
            result = 31 * result + bay.hashCode()
            result = 31 * result + unit.hashCode()
            result = 31 * result + precision
            result = 31 * result + lots.hashCode()
            return result
        }

        override fun toString(): String {
            return "Data(area=$area, bay=$bay, unit=$unit, precision=$precision, lots=$lots)"
        }

        /**
         * The order here is the wire format and must match createFromParcel: three strings,
         * precision, the lot count, then each lot. The count goes before the lots so the reader
         * knows how many to read.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(area)
            out.writeString(bay)
            out.writeString(unit)
            out.writeInt(precision)
            out.writeInt(lots.size)
            lots.forEach { it.writeToParcel(out, flags) }
        }

        class ParcelCreator : Parcelable.Creator<SelectionData> {
            override fun createFromParcel(parcel: Parcel): SelectionData {
                // The !! makes a null string in the parcel throw instead of yielding a
                // SelectionData with a null field.
                val area = parcel.readString()!!
                val bay = parcel.readString()!!
                val unit = parcel.readString()!!
                val precision = parcel.readInt()
                val lotCount = parcel.readInt()
                val lots = ArrayList<LotSelectionItem>(lotCount)
                repeat(lotCount) {
                    lots.add(LotSelectionItem.CREATOR.createFromParcel(parcel))
                }
                return SelectionData(area, bay, unit, precision, lots)
            }

            override fun newArray(size: Int): Array<SelectionData?> {
                return arrayOfNulls(size)
            }
        }
    }

    private var busy = false
    private lateinit var data: SelectionData

    private val title by lazy { ResourceUtils.getString(R.string.activity_lot_selection_title) }
    private val originalLots = mutableListOf<LotSelectionItem>()

    private val selectionFragment: LotSelectionFragment?
        get() = getAddedFragment() as? LotSelectionFragment

    override fun getTitleText(): String = title

    override fun getSubmitLabel(): String = getLocalizedString(R.string.done)

    override fun isCompactLayout(): Boolean = false

    override fun cleanUpBeforeFinish() {}

    override fun onValidationRequested(silent: Boolean) {}

    override fun onStepInputChanged() {}

    /**
     * For example, area "A1" with an empty bay gives "A1", and with bay "B2" gives "A1 / B2".
     */
    fun getSubtitle(): String = if (data.bay.isEmpty()) {
        data.area
    } else {
        "${data.area} / ${data.bay}"
    }

    fun isBusy(): Boolean = busy

    // Compares the fragment's current lots with the copies taken when the screen was opened
    override fun shouldConfirmExit(): Boolean {
        // With no fragment attached the list is empty, so no exit confirmation is asked for.
        val currentLots = selectionFragment?.allItems?.map { it.lot } ?: emptyList()
        return currentLots.withIndex().any { (index, item) ->
            val original = originalLots.getOrNull(index) ?: return true
            original.isItemSelected != item.isItemSelected ||
                original.selectedAmount != item.selectedAmount
        }
    }

    override fun onSubmit() {
        val results = selectionFragment?.allItems?.map { it.lot }.orEmpty()
        // The result is put on the activity's own launch intent, so the returned intent still
        // carries the DATA_KEY extra alongside the results.
        val returnIntent = intent.putParcelableArrayListExtra(
            RESULTS_KEY,
            ArrayList(results)
        )
        setResult(RESULT_CODE, returnIntent)
        finish()
    }

    override fun restoreState(bundle: Bundle?) {
        // A missing extra makes the screen fail at once rather than later, when the lateinit data
        // is read.
        data = intent.getParcelableExtra<SelectionData?>(DATA_KEY)
            ?: throw IllegalArgumentException("miss have area, bay and lot data")
        // The snapshot holds copy() results, kept apart from data.lots, which setupViews hands to
        // the fragment.
        data.lots.forEach {
            originalLots.add(it.copy())
        }
    }

    override fun onTotalChanged(total: Double) {
    }

    fun onResumeContent() {
    }

    fun onSelectAllChanged(selected: Boolean) {
    }

    override fun setupViews() {
        super.setupViews()
        supportActionBarCompat?.subtitle = getSubtitle()

        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val textView = TextView(this)
        textView.text = ResourceUtils.getString(R.string.v_lot_head_text)
        textView.setTextSizeSp(13f)
        textView.setTextViewColorRes(R.color.gray_deep)
        textView.gravity = Gravity.CENTER
        // 8 dp of top and bottom padding. At a density of 2.0 that is 16 px each.
        textView.setPadding(
            0,
            DP_8.dpToPx(), 0,
            DP_8.dpToPx()
        )
        textView.layoutParams = layoutParams
        midCustomFrameLayout.setBackgroundResource(R.color.search_bar_background)
        midCustomFrameLayout.addView(textView)

        // Skips adding when a fragment is already found, so the container never ends up with two
        // selection fragments.
        if (selectionFragment == null) {
            val configData = LotSelectionFragment.Data(data.lots, data.unit, data.precision)
            val config = LotSelectionFragment.Config(configData)
            supportFragmentManagerCompat.applyFragmentOps {
                add(
                    fragmentContainer.id,
                    LotSelectionFragment.newInstance(config),
                    ADDED_TAG
                )
            }
        }
    }

    // Converts dp to pixels with the app's display metrics, keeping the raw value when no resources are available
    private fun Int.dpToPx(): Int {
        val resources: Resources? = App.instance.resources
        return if (resources == null) {
            this
        } else {
            // The result is truncated by toInt: 8 dp at a density of 1.5 becomes 12 px, and at
            // 1.33 it becomes 10 px.
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), resources.displayMetrics).toInt()
        }
    }

    companion object {
        /**
         * Read from resources when the companion is first initialized, so App.appContext must
         * already be set by then.
         */
        val REQUEST_CODE = App.appContext.resources.getInteger(R.integer.lot_selection_request_code)
        /**
         * The fixed code passed to setResult on submit. Callers check for it instead of RESULT_OK.
         */
        private const val RESULT_CODE = 100
        private const val ADDED_TAG = "ADDED_FRAGMENT"
        private const val DP_8 = 8
        private const val DATA_KEY = "LOT_SELECTION_PAGE_DATA"
        private const val RESULTS_KEY = "LOT_RESULTS"

        /**
         * Stores the data under DATA_KEY, the same key restoreState reads back.
         */
        fun createIntent(context: Context, data: SelectionData): Intent {
            return Intent(context, LotSelectionActivity::class.java).apply {
                putExtra(DATA_KEY, data)
            }
        }

        fun getRequestCode(): Int = REQUEST_CODE
    }
}
