/*
 * A form row with a button and an icon that lets the user pick a date and then a time, and shows
 * the result as underlined button text. A tap on either view opens the date picker, and a
 * confirmed date is passed on to the time picker. Only confirming both stores the date, updates
 * the text and reports milliseconds through onDateTimeSelected; cancelling either picker reports
 * onCancelled. Optional minimum and maximum times bound the pickers, and the select placeholder on
 * the button is what marks the field as having no date.
 */
package app.forms

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import app.ui.binding.ButtonRowBinding
import app.ui.setButtonTextColorRes
import app.ui.setUnderlinedText
import app.ui.showDatePicker
import app.ui.showTimePicker
import app.ui.tintImage
import com.ixrozo.norvano.R
import com.ixrozo.norvano.formatDateRelaxed
import com.ixrozo.norvano.getStringRes
import com.ixrozo.norvano.setInvisibleWhen
import java.util.Calendar
import java.util.Date
import com.ixrozo.norvano.getLocalizedString

class DateTimeField(context: Context, attrs : AttributeSet? = null, defStyle : Int = 0
    ) : LinearLayout(context, attrs, defStyle), View.OnClickListener {

    /**
     * Inflated and attached on first access, which the init block triggers at construction, so the
     * button and icon exist before any listener is set.
     */
    private val binding: ButtonRowBinding by lazy {
        ButtonRowBinding.inflate(LayoutInflater.from(context), this, true)
    }

    private var backDateClickListener: (()-> Unit)? = null
    /**
     * Bounds in epoch milliseconds; null means the pickers get no limit on that side.
     */
    private var minDateTime : Long? = null
    private var maxDateTime : Long? = null

    enum class Placement {
        Start,
        Bottom
    }

    enum class Theme {
        White,
        Green;

        /**
         * Colour resource used by setupStyle both as the button text colour and as the icon tint;
         * any theme other than White gets bg_col5.
         */
        val backgroundColor : Int
            @ColorRes
            get() = when(this) {
                White -> R.color.bg_col
                else -> R.color.bg_col5
            }

    }

    var onBackDateViewClicked : (() -> Unit)?
        get() = backDateClickListener
        set(value) { backDateClickListener = value }

    private var cancelListener : (()-> Unit)? = null
    private var dateTimeListener : ((Long) -> Unit)? = null

    var onCancelled : (() -> Unit)?
        get() = cancelListener
        set(value) { cancelListener = value }

     var onDateTimeSelected : ((Long) -> Unit)?
        get() = dateTimeListener
        set(value) { dateTimeListener = value }


    init {
        binding.button.setOnClickListener(this)
        binding.iconImage.setOnClickListener(this)
    }
    /**
     * Starts as the construction time, so the pickers open on now until setBackDate or a confirmed
     * pick replaces it.
     */
    private var date: Date = Date()

    /**
     * Returns null while the button shows the select placeholder, even though date is non-null.
     */
    fun getUpdatedDateTime() : Long? {
        return if (hasNoDate()) null else date.time
    }
    fun show() {
        setInvisibleWhen(true)
        isEnabled = true
    }
    fun hide() {
        setInvisibleWhen(false)
        isEnabled = false
    }
    /**
     * Relies on setBackDate writing the localized select string as the button text; any other text
     * counts as a date being set.
     */
    fun hasNoDate() = binding.button.text.toString() == getLocalizedString(R.string.select)
    fun clearDates() {
        maxDateTime = null
        minDateTime = null
    }
    /**
     * Hides the field unless hideFirst is false. A null date puts the select placeholder on the
     * button but keeps the previous date value, so reopening the pickers starts from it.
     */
    fun setBackDate(date: Date? = null, hideFirst: Boolean = true) {
        if (hideFirst)
            hide()
        if (date != null) {
            setDateValue(date)
            binding.button.setUnderlinedText(date.formatDateRelaxed())
        }else
            binding.button.setUnderlinedText(getLocalizedString(R.string.select))
    }
    private fun setDateValue(date: Date) {
        this.date = date
    }
    private fun onDatePicked(date: Date) {
        updateBackDateText(date)
    }

    private fun onDateTimePicked(date: Date) {
            showDatePicker(date)
    }

    private fun updateBackDateText(date: Date) {
        binding.button.setUnderlinedText(date.formatDateRelaxed())
    }

    // Shows the time picker; the min/max limits only apply when they fall on the picked day.
    private fun showDatePicker(date: Date) {
        // Calendar.getInstance uses the default time zone, so the same-day test compares local
        // dates. With minDateTime at 09:00 on one day, picking that day limits the time to 09:00
        // or later, while picking the next day leaves it unbounded.
        var minDate : Long? = null
        var maxDate : Long? = null
        if (minDateTime != null) {
            val cal = Calendar.getInstance().apply {
                time = Date(this@DateTimeField.minDateTime!!)
            }
            val cal2 = Calendar.getInstance().apply {
                time = date
            }
            if (cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)) {
                minDate = this@DateTimeField.minDateTime
            }
        }
        if (maxDateTime != null) {
            val cal = Calendar.getInstance().apply {
                time = Date(this@DateTimeField.maxDateTime!!)
            }
            val cal2 = Calendar.getInstance().apply {
                time = date
            }
            if (cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)) {
                maxDate = this@DateTimeField.maxDateTime
            }
        }

        // Without an AppCompatActivity no time picker appears and neither callback fires.
        val activity = (context as? AppCompatActivity) ?: return
        activity.showTimePicker(
            title = getLocalizedString(R.string.back_date),
            currentTime = date,
            minimumTime = minDate,
            maximumTime = maxDate
        ) { okPressed, updatedDate ->
            if (okPressed && updatedDate != null) {
                setDateValue(updatedDate)
                onDatePicked(updatedDate)
                onDateTimeSelected?.invoke(updatedDate.time)
            } else
                onCancelled?.invoke()
        }
    }

    /**
     * backDateClickListener is invoked on every call, even when no picker can be shown because the
     * context is not an AppCompatActivity.
     */
    fun showDateTimePicker() {
        val activity = context as? AppCompatActivity
        activity?.showDatePicker(
            getLocalizedString(R.string.date_time), date,
            minimumDate = minDateTime,
            maximumDate = maxDateTime
        ) { okPressed, updatedDate ->
            if (okPressed && updatedDate != null) {
                // Only a confirmed date moves on to the time picker; nothing is stored yet.
                onDateTimePicked(updatedDate)
            } else {
                onCancelled?.invoke()
            }
        }
        backDateClickListener?.invoke()
    }

    override fun onClick(v: View?) {
        showDateTimePicker()
    }

    fun setMinDateTime(minDateTime: Long) {
        this.minDateTime = minDateTime
    }

    fun setupStyle(style: DateTimeField.Theme) {
        with(binding) {
            button.setButtonTextColorRes(style.backgroundColor)
            iconImage.tintImage(style.backgroundColor)
        }
    }

    companion object

}
