/*
 * Provides Android UI helpers as Kotlin extension and top-level functions: constraint changes with
 * animated transitions, fades and translations, toasts, date and time pickers that report a Date
 * through a callback, text and color styling, bitmap cropping, centering and caching, and
 * attachment thumbnail loading and cleanup. Several functions call each other. applyConstraintSet
 * goes through animateIfNeeded to beginAutoTransition. recompressAttachments writes each icon
 * through saveBitmapToCache. loadAttachmentDrawables reads thumbnails through decodeBitmap. The
 * file keeps no state of its own; the helpers that take no Context resolve resources through
 * App.appContext.
 */
package app.ui

import android.animation.TimeInterpolator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.style.UnderlineSpan
import android.transition.AutoTransition
import android.transition.Fade
import android.transition.TransitionManager
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import animation.TranslationInterpolator
import app.forms.DateTimeField
import app.forms.DateTimeField.Placement
import app.model2.DownloadableFile
import app.model2.Task
import app.model2.UploadableFile
import app.ui.binding.CardItemBinding
import cache.CacheManager
import com.bumptech.glide.Glide
import com.ixrozo.norvano.App
import com.ixrozo.norvano.TempImageFiles
import com.ixrozo.norvano.appendSpannedText
import com.ixrozo.norvano.setGoneWhen
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import app.res.DrawableResolver
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Arrays
import java.util.Calendar
import java.util.Date

fun ConstraintSet.applyConstraintSet(
    constraintLayout: ConstraintLayout,
    viewGroup: ViewGroup,
    animate: Boolean = true,
    views: Set<View> = setOf(),
    autoTransition: Boolean = true,
    operations: ConstraintSet.() -> Unit = {}
) {
    //Start from the layout's current constraints
    this.clone(constraintLayout)
    // The caller's edits run on the cloned constraints, so they change the layout's current state
    // rather than replace it with an empty set.
    operations()
    // The delayed transition must begin before applyTo. TransitionManager records the layout
    // before the change and animates it to the new constraints; starting it after applyTo would
    // leave nothing to animate.
    if (autoTransition)
        animateIfNeeded(viewGroup, animate, views)
    //Apply constraints to layout
    this.applyTo(constraintLayout)
}

/**
 * Passes each pair's boolean to setGoneWhen on that pair's view, in argument order. A later pair
 * for the same view overrides an earlier one.
 */
fun setVisibilities(vararg viewPairs:Pair<View, Boolean>){
    viewPairs.forEach {
        it.first.setGoneWhen(it.second)
    }
}

fun animateIfNeeded(
    viewGroup: ViewGroup,
    animate: Boolean,
    views: Set<View>
) {
    // When animate is false, no transition is started and the caller's layout change applies
    // instantly.
    if (!animate) return
    beginAutoTransition(viewGroup)
}
fun Context.showToast(msg:String){
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).let {
        // The message TextView is centered only when the toast has a view to search. A null view
        // or a missing message id skips the centering, and the toast is still shown.
        it.view?.findViewById<TextView>(android.R.id.message)?.gravity = Gravity.CENTER
        it.show()
    }
}
fun Activity.showCardToast(
    title: String,
    text: String,
    icon: Drawable?,
    length: Int = Toast.LENGTH_SHORT
){
    // The card layout is inflated without a parent and becomes the toast's whole view. The title
    // argument goes to subtitleText and the text argument goes to titleText.
    val itemView = CardItemBinding.inflate(layoutInflater)
    // A null icon leaves whatever image the inflated layout already shows.
    icon?.let {
        itemView.iconImage.setImageDrawable(it)
    }
    itemView.subtitleText.text = title
    itemView.titleText.text = text

    Toast(this).apply {
        view = itemView.root
        duration = length
        setGravity(Gravity.CENTER, 0, 0)
        show()
    }
}
fun AppCompatActivity.showDatePicker(
    title: String,
    currentDate: Date?,
    minimumDate: Long?,
    maximumDate: Long?,
    onResult: ((Boolean, Date?) -> Unit)?
) {
    // The picker opens on currentDate, or on the current moment when currentDate is null.
    val startCalendar = Calendar.getInstance().also {
        currentDate?.apply {
            it.time = this
        }
    }
    DatePickerDialog.newInstance(
        { view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
            val newCalendar = Calendar.getInstance()
            // monthOfYear follows Calendar's zero-based months (0 is January), so it is passed to
            // set unchanged.
            newCalendar.set(year, monthOfYear, dayOfMonth)
            // Only the date comes from the picker. The hour and minute are carried over from
            // startCalendar, while the seconds and milliseconds stay those of the moment of
            // selection.
            newCalendar.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY))
            newCalendar.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE))
            onResult?.invoke(true, newCalendar.time)
        },
        startCalendar.get(Calendar.YEAR),
        startCalendar.get(Calendar.MONTH),
        startCalendar.get(Calendar.DAY_OF_MONTH)
    ).apply {
        // maximumDate and minimumDate are epoch milliseconds. Each one is turned into a Calendar
        // that bounds the selectable days, and a null leaves that side open.
        maximumDate?.let {
            val dateMax = Calendar.getInstance()
            dateMax.time = Date(it)
            setMaxDate(dateMax)
        }
        minimumDate?.let {
            val dateMin = Calendar.getInstance()
            dateMin.time = Date(it)
            setMinDate(dateMin)
        }
        // Cancelling reports false with a null Date, so the callback can tell a dismissal from a
        // selection.
        setOnCancelListener {
            onResult?.invoke(false, null)
        }
    }.show(
        supportFragmentManager, null
    )
}

fun AppCompatActivity.showTimePicker(
    title: String,
    currentTime: Date?,
    minimumTime: Long?,
    maximumTime: Long?,
    onResult: ((Boolean, Date?) -> Unit)?
) {
    // The picker opens on currentTime, or on the current moment when it is null. Its date part is
    // kept for the result.
    val startCalendar = Calendar.getInstance().also {
        currentTime?.apply {
            it.time = this
        }
    }

    TimePickerDialog.newInstance(
        { view: TimePickerDialog, hour: Int, minute: Int, second: Int ->
            val newCalendar = Calendar.getInstance()
            // Only the hour and minute come from the picker. The year, month and day are copied
            // from startCalendar, so the returned Date keeps the original day.
            newCalendar.set(Calendar.HOUR_OF_DAY, hour)
            newCalendar.set(Calendar.MINUTE, minute)

            newCalendar.set(Calendar.DAY_OF_WEEK, startCalendar.get(Calendar.DAY_OF_WEEK))
            newCalendar.set(Calendar.DAY_OF_MONTH, startCalendar.get(Calendar.DAY_OF_MONTH))
            newCalendar.set(Calendar.MONTH, startCalendar.get(Calendar.MONTH))
            newCalendar.set(Calendar.YEAR, startCalendar.get(Calendar.YEAR))
            onResult?.invoke(true, newCalendar.time)
        },
        startCalendar[Calendar.HOUR_OF_DAY],
        startCalendar[Calendar.MINUTE], false
    ).apply {
        // Seconds are disabled, and the false passed to newInstance selects 12-hour mode.
        enableSeconds(false)
        // Only the hour and minute of the bound's milliseconds are used, so a maximum of 17:30 on
        // any day limits the picker to 17:30 regardless of date.
        maximumTime?.let { max ->
            val dateMax = Calendar.getInstance()
            dateMax.time = Date(max)
            setMaxTime(
                dateMax[Calendar.HOUR_OF_DAY],
                dateMax[Calendar.MINUTE], 0
            )
        }
        minimumTime?.let { min ->
            val dateMin = Calendar.getInstance()
            dateMin.time = Date(min)
            setMinTime(
                dateMin[Calendar.HOUR_OF_DAY],
                dateMin[Calendar.MINUTE], 0
            )
        }
        setOnCancelListener {
            onResult?.invoke(false, null)
        }
    }.show(supportFragmentManager, null)
}

fun View.fadeIn(duration: Long, interpolator: TimeInterpolator = AccelerateDecelerateInterpolator(), endAction: (()->Unit)? = null){
    // Starting from alpha 0 makes the fade run from fully transparent even if the view was already
    // visible.
    alpha = 0f
    animate().setInterpolator(interpolator)
        .alpha(1f).setDuration(duration)
        .withEndAction {
            endAction?.invoke()
        }
        .start()
}

fun View.fadeOut(duration: Long, interpolator: TimeInterpolator = AccelerateDecelerateInterpolator(), endAction: (()->Unit)? = null){
    // Starting from alpha 1 makes the fade run from fully opaque even if the view was partly
    // faded.
    alpha = 1f
    animate().setInterpolator(interpolator)
        .alpha(0f).setDuration(duration)
        .withEndAction {
            endAction?.invoke()
        }
        .start()
}

fun View.animateTranslation(dX: Float, dY: Float, duration: Long, endAction: (()->Unit)? = null){
    // translationX and translationY set absolute offsets from the layout position, not increments.
    // Calling this twice with dX 50 therefore leaves the view at 50, not 100.
    animate()
        .setInterpolator(TranslationInterpolator())
        .translationX(dX)
        .translationY(dY)
        .setDuration(duration)
        .withEndAction {
            endAction?.invoke()
        }
        .start()
}
fun beginAutoTransition(viewGroup: ViewGroup){
    val mSet = AutoTransition()
    // All auto transitions started here last 250 ms.
    mSet.duration = 250
    TransitionManager.beginDelayedTransition(viewGroup, mSet)
}

fun ViewGroup.removeViewFaded(index: Int, duration: Long) {
    val transition = Fade()
    transition.duration = duration
    // The fade is registered before removeViewAt so the removal is captured and animated instead
    // of happening at once.
    TransitionManager.beginDelayedTransition(this, transition)
    this.removeViewAt(index)
}
fun ViewGroup.addViewFaded(view: View, duration: Long = 300) {
    val transition = Fade()
    transition.duration = duration
    TransitionManager.beginDelayedTransition(this, transition)
    // The view is appended at the end of the group. As with removal, the fade begins first so the
    // insertion is animated.
    this.addView(view)
}

fun Button.setButtonTextColorRes(@ColorRes id: Int) {
    setTextColor(
        ContextCompat.getColor(context, id)
    )
}

fun TextView.setTextViewColorRes(@ColorRes id: Int) {
    setTextColor(
        ContextCompat.getColor(context, id)
    )
}

/**
 * The Int overload converts to Float and delegates, so both overloads treat the value as scaled
 * pixels.
 */
fun TextView.setTextSizeSp(textSize: Int) = setTextSizeSp(textSize.toFloat())

fun TextView.setTextSizeSp(textSize:Float){
    setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize)
}
fun Button.disableButton(){
    // INVISIBLE hides the button but keeps its layout space, unlike GONE. The button is also
    // disabled so it cannot receive clicks.
    visibility = View.INVISIBLE
    isEnabled = false
}

fun Button.setUnderlinedText(text: String) {
    val spannableStringBuilder = SpannableStringBuilder()
    // The whole text is appended as a single underlined span.
    spannableStringBuilder.appendSpannedText(text, UnderlineSpan())
    this.text = spannableStringBuilder
}

fun ImageView.tintImage(id: Int) {
    // SRC_IN paints the resolved color only where the image has pixels, keeping their alpha, so
    // the image's shape is recolored.
    this.setColorFilter(
        ContextCompat.getColor(context, id),
        PorterDuff.Mode.SRC_IN
    )
}

fun View.visibleRectOf(): Rect {
    // The boolean result of getGlobalVisibleRect is dropped; only the filled rectangle is
    // returned, in window coordinates.
    return Rect().also {
        getGlobalVisibleRect(it)
    }
}

fun createColorDrawable(@ColorRes id: Int): ColorDrawable {
    return ColorDrawable(
        ContextCompat.getColor(
            App.appContext,
            id
        )
    )
}
fun loadDrawable(@DrawableRes id: Int): Drawable {
    // The double-bang turns a null from DrawableResolver into a NullPointerException, so callers
    // always receive a non-null Drawable.
    return DrawableResolver.getDrawable(
        App.appContext,
        id
    )!!
}

/**
 *[decodeBitmap] decodes local file to a bitmap from the given [Uri], or null when it can't
 *
 */
fun decodeBitmap(uri: Uri): Bitmap? {
    // Only the Uri's path is used. This works for file paths, and BitmapFactory returns null when
    // the path is null or the file can't be decoded.
    return BitmapFactory.decodeFile(uri.path)
}

/**
 * Loads a thumbnail drawable for every [UploadableFile] with a local thumbnail,
 * skipping [DownloadableFile]s that already have a non-blank thumbnail
 */
fun Context.loadAttachmentDrawables(attachments: MutableList<Task>) {
    // Each task that is an UploadableFile with a thumbEndPoint is decoded into its icon. If the
    // same task is also a DownloadableFile with a non-blank thumbEndpoint, the return moves on to
    // the next task without decoding. A failed decode leaves the icon unchanged.
    attachments.forEach {
        (it as? UploadableFile)?.thumbEndPoint?.let { uri ->
            (it as? DownloadableFile)?.thumbEndpoint?.let{ thumbUri ->
                if(!thumbUri.isBlank()) return@forEach
            }
            decodeBitmap(uri)?.let { bmp ->
                it.icon = BitmapDrawable(resources, bmp)
            }
        }
    }
}

fun Bitmap.cropBitmapBorder(borderColor: Int): Bitmap {
    // The four edges start at the full image. Each scan below narrows one edge until it finds a
    // line that differs from the border color.
    var top = 0
    var bottom = this.height
    var left = 0
    var right = this.width
    var newWidth = 0
    var newHeight = 0

    // first check at the top of image
    var reference = IntArray(this.width)
    // A row counts as border only when every pixel's ARGB int equals borderColor exactly, so a
    // single pixel differing in alpha ends the scan.
    for (i in reference.indices) {
        reference[i] = borderColor
    }

    var row = IntArray(this.width)
    for (y in 0 until this.height) {
        getPixels(row, 0, this.width, 0, y, this.width, 1)
        // The first row that is not entirely border sets top. If every row matches, top stays 0.
        if (!Arrays.equals(reference, row)) {
            top = y
            break
        }
    }

    // check to the bottom
    for (y in this.height - 1 downTo top) {
        getPixels(row, 0, this.width, 0, y, this.width, 1)
        if (!Arrays.equals(reference, row)) {
            bottom = y + 1
            break
        }
    }
    newHeight = bottom - top

    //now check left side
    reference = IntArray(newHeight)
    for (i in reference.indices) {
        reference[i] = borderColor
    }
    val col = IntArray(newHeight)
    for (x in 0 until this.width) {
        // A stride of 1 with a width of 1 reads one column of newHeight pixels starting at (x,
        // top).
        getPixels(col, 0, 1, x, top, 1, newHeight)
        if (!Arrays.equals(reference, col)) {
            left = x
            break
        }
    }

    //check to the right side
    for (x in this.width - 1 downTo left) {
        getPixels(col, 0, 1, x, top, 1, newHeight)
        if (!Arrays.equals(reference, col)) {
            right = x + 1
            break
        }
    }
    newWidth = right - left
    // For an image made entirely of borderColor, no scan finds a difference, every edge keeps its
    // initial value, and the full-size bitmap comes back.
    return Bitmap.createBitmap(this, left, top, newWidth, newHeight)
}

//Draws the bitmap centered on a new transparent bitmap of the given size
fun centerBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap {
    // The offsets center the source in the new canvas. Drawing a 100x100 bitmap into 120x80 gives
    // x = 10 and y = max(-10, 0) = 0, so a source larger than the canvas is anchored at that edge
    // and clipped on the far side.
    val centered = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    Canvas(centered).drawBitmap(
        bitmap,
        maxOf((width - bitmap.width) / 2, 0).toFloat(),
        maxOf((height - bitmap.height) / 2, 0).toFloat(),
        null
    )
    return centered
}

fun Context.deleteAttachmentFiles(attachments: MutableList<Task>){
    // Only UploadableFile entries are touched. For each, the main file and then its thumbnail file
    // are deleted when they exist.
    attachments.filterIsInstance(UploadableFile::class.java).forEach {
        File(it.fileEndpoint.path).run{
            if(exists()) delete()
        }
        it.thumbEndPoint?.path?.let{ path ->
            File(path).run{
                if(exists()) delete()
            }
        }
    }
    // After the files are removed, the CacheManager instance and Glide's memory cache are cleared
    // so no cached copy of the deleted images stays in memory. Glide expects clearMemory to be
    // called on the main thread.
    CacheManager.getInstance().clear()
    Glide.get(this).clearMemory()
}

fun Activity.saveBitmapToCache(
    bitmap: Bitmap?,
    format: Bitmap.CompressFormat
): Uri? {
    var uri: Uri? = null
    var localFile: File? = null
    bitmap?.let{
        try {
            localFile = TempImageFiles.createImageFileForActivity(this)
        } catch (ii: IOException) {
            /*No file, so nothing is written and null is returned*/
        }
        localFile?.let {
            try {
                // write the bytes in file
                val fos = FileOutputStream(it)
                val saved = try {
                    // Quality 100 applies to lossy formats such as JPEG; PNG ignores it. The
                    // finally block closes the stream whether or not compress succeeds.
                    bitmap.compress(format, 100, fos).also { fos.flush() }
                } finally {
                    fos.close()
                }
                // The Uri is set only after compress succeeds and flush and close finish. A failed
                // compress, any IOException, a null bitmap or a failed file creation all return null.
                if (saved) uri = Uri.fromFile(it)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
    return uri
}

fun Activity.hideKeyboard(){
    // With no focused view there is no window token to use, so nothing happens.
    val view = currentFocus ?: return

    // Close the keyboard
    val imgr = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imgr?.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Activity.recompressAttachments(attachments: MutableList<Task>, format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG) {
    attachments.filterIsInstance(UploadableFile::class.java).forEach {
        // Every UploadableFile with an icon bitmap gets a new thumbEndPoint from
        // saveBitmapToCache. That value is null when saving fails, and it replaces the previous
        // value either way.
        it.icon?.bitmap?.let {bmp ->
            it.thumbEndPoint =
                saveBitmapToCache(
                    bmp,
                    format
                )
        }
    }
}

/*Adds the date field to the container and places it below or before otherView*/
fun constrainBackDateView(
    date: Long,
    view: DateTimeField?,
    backDateContainer: ConstraintLayout,
    otherView: View,
    marginTop: Int,
    marginBottom: Int,
    location: Placement = Placement.Bottom,
    isOutlined: Boolean = false
){
    view?.let {
        // A date of 0 is passed on as null, meaning no date.
        it.setBackDate(if(date == 0L) null else Date(date), isOutlined)
        // The view is added before clone, so the cloned set already contains it and the connect
        // calls can refer to its id.
        backDateContainer.addView(it)
        ConstraintSet().apply {
            clone(backDateContainer)
            when (location) {
                Placement.Bottom -> {
                    connect(it.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                    connect(it.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                    // In Bottom placement, otherView's bottom is tied to the top of the date
                    // field. marginTop is converted from dp to pixels, so 8 dp at density 2.0
                    // gives a 16 px gap; the raw value is used if resources are null.
                    connect(
                        otherView.id,
                        ConstraintSet.BOTTOM,
                        it.id,
                        ConstraintSet.TOP,
                        App.appContext.resources?.let { res ->
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                marginTop.toFloat(),
                                res.displayMetrics
                            ).toInt()
                        } ?: marginTop
                    )
                    connect(
                        it.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,
                        App.appContext.resources?.let { res ->
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                marginBottom.toFloat(),
                                res.displayMetrics
                            ).toInt()
                        } ?: marginBottom
                    )
                }
                // In Start placement, marginTop becomes the field's start margin from the parent
                // and marginBottom becomes the gap before otherView. The field is centered
                // vertically by its top and bottom parent constraints.
                Placement.Start -> {
                    connect(
                        it.id,
                        ConstraintSet.START,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.START,
                        App.appContext.resources?.let { res ->
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                marginTop.toFloat(),
                                res.displayMetrics
                            ).toInt()
                        } ?: marginTop
                    )
                    connect(it.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    connect(it.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    connect(otherView.id, ConstraintSet.START, it.id, ConstraintSet.END,
                        App.appContext.resources?.let { res ->
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                marginBottom.toFloat(),
                                res.displayMetrics
                            ).toInt()
                        } ?: marginBottom
                    )
                }
                else -> {
                }
            }
        }.applyTo(backDateContainer)
    }
}

/**
 * All operations run on one transaction, followed by a single commit. Because the function is
 * inline, the lambda adds no extra object.
 */
inline fun FragmentManager.applyFragmentOps(operations: FragmentTransaction.()->Unit) {
    this.beginTransaction().run {
        operations()
        commit()
    }
}
