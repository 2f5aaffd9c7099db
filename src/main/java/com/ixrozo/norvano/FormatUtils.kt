/*
 * Kotlin extensions and top-level helpers shared across screens: locale-aware date and number
 * formatting, view visibility and fade or shake animations, one-shot view-tree listeners, spans
 * and menu items, query-string parsing, bitmap scaling and small Realm lookups. Most helpers are
 * independent; the number formatters read the locale from SessionManager and the decimal separator
 * from a string resource, while dp conversions and tint colours come from App.appContext. The two
 * overlay helpers add a spinner view over the activity's content frame, block touches, and remove
 * both when the given request or deferred result finishes.
 */
package com.ixrozo.norvano

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.net.Uri
import android.provider.Settings
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.ibm.icu.number.NumberFormatter
import com.ibm.icu.number.Precision

import database.RealmProvider
import app.ui.binding.ImageOverlayBinding
import app.model2.DeferredResult
import app.model2.whenRemoved
import network.RequestHandle
import com.ibm.icu.text.DecimalFormatSymbols
import com.ibm.icu.text.SimpleDateFormat

import io.realm.RealmObject
import io.realm.RealmQuery

import java.lang.ref.WeakReference
import java.math.RoundingMode
import java.net.URI
import java.net.URLDecoder
import java.text.Collator
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Each formatter delegates to the named DateFormats member, so output depends only on how that
 * member is set up; the extension name does not describe the pattern used.
 */
fun Date.formatDateWeekday(): String = DateFormats.timePosixFormat.format(this)
fun Date.formatDateMonth(): String = DateFormats.time24Format.format(this)
fun Date.formatDateMedium(): String = DateFormats.dateDefault.format(this)
fun Date.formatDateRelaxed(): String = DateFormats.monthDayFormat.format(this)
fun Date.formatDateShort(): String = DateFormats.time12Format.format(this)
fun Date.formatDateDefault(): String = DateFormats.dateStyle3.format(this)
fun Date.formatDateYear(): String = DateFormats.yearFormat.format(this)
fun Date.formatDateWithPattern(pattern: String): String {
    // A new ICU SimpleDateFormat is built on every call with the default locale, so a pattern such
    // as "d MMM" works without any shared formatter.
    return SimpleDateFormat(pattern).format(this)
}
fun View.fadeTo(
    from: Float = this.alpha,
    to: Float = 1f,
    duration: Long = 250L,
    end: (() -> Unit)? = null
) {
    // Alpha is set to from first so the fade always starts there, even if the view currently shows
    // another value.
    alpha = from
    val animator = animate().alpha(to).setDuration(duration)
    // The end action runs only if the fade finishes; a cancelled animation never calls it.
    end?.let { animator.withEndAction(it) }
    animator.start()
}

fun View.animateFade(
    from: Float = this.alpha,
    to: Float = 0f,
    duration: Long = 250L,
    end: (() -> Unit)? = null
) {
    // Same as fadeTo but defaults the target to 0, so calling it with no arguments fades the view
    // out from its current alpha.
    fadeTo(from, to, duration, end)
}
fun Date.daysSince(): Int {
    val diffMillis = Date().time - this.time
    // toDays truncates, so 36 hours ago gives 1 and any future date gives 0 or a negative count.
    return TimeUnit.MILLISECONDS.toDays(diffMillis).toInt()
}

fun View.onPreDrawOnce(closure: () -> Boolean) {
    viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            // The listener removes itself before the closure runs, so the closure sees exactly one
            // pre-draw; its return value decides whether that frame is drawn (false cancels it).
            viewTreeObserver.removeOnPreDrawListener(this)
            return closure()
        }
    })
}
fun Rect.inflateRectDp(dp: Int, yDp: Int = dp) {
    var xPx = dp
    var yPx = yDp
    App.appContext.resources?.let {
        // When resources are present the dp values become pixels at the screen density; otherwise
        // the raw numbers are used as pixels. At density 2, dp 8 grows each side by 16 px.
        xPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), it.displayMetrics).toInt()
    }
    App.appContext.resources?.let {
        yPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, yDp.toFloat(), it.displayMetrics).toInt()
    }
    // The rect grows on every side, so its width increases by twice xPx and its height by twice
    // yPx.
    top -= yPx
    bottom += yPx
    left -= xPx
    right += xPx
}

fun TextView.setTextOrHide(text: CharSequence?) {
    this.text = text
    // The text is assigned even when it is blank, so the hidden view still holds it; a
    // whitespace-only string also hides the view.
    visibility = if (!text.isNullOrBlank()) View.VISIBLE else View.GONE
}

fun ViewGroup.newConstraintParams(): ConstraintLayout.LayoutParams =
    ConstraintLayout.LayoutParams(0, 0)

fun View.shake() {
    val offsetPx = App.appContext.resources?.let {
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            10f,
            it.displayMetrics
        ).toInt()
    } ?: 10
    // The offset is 10 dp in pixels, or 10 px when resources are missing.
    val moveAmount = offsetPx.toFloat()

    // The view jumps to +offset, then swings to -offset over 100 ms, to +offset/2 over 66 ms and
    // back to 0 over 33 ms, each step chained from the previous end action.
    translationX = moveAmount
    animate()
        .translationX(-moveAmount)
        .setDuration(100L)
        .withEndAction {
            animate()
                .translationX(moveAmount / 2)
                .setDuration(66L)
                .withEndAction {
                    animate()
                        .translationX(0f)
                        .setDuration(33L)
                        .start()
                }
                .start()
        }
        .start()
}
fun Menu.addMenuItemWithIcon(
    id: Int,
    titleRes: Int,
    iconRes: Int?
): MenuItem {
    return add(0, id, 0, titleRes).apply {
        // A null iconRes leaves the item with no icon; otherwise the drawable comes from
        // getTintedDrawable with the primary colour.
        icon = iconRes?.let {
            it.getTintedDrawable(R.color.color_primary)
        }
        // Every item made here is always shown in the bar, never in the overflow.
        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }
}

fun TextView.addTextChangeListener(action: (Editable?) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        // Only the after-change callback is forwarded, with the final Editable; the other two
        // callbacks do nothing.
        override fun afterTextChanged(s: Editable?) { action(s) }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}

fun CharSequence.appendIfNotEmpty(other: CharSequence?): CharSequence =
    if (!this.isBlank() && other != null) {
        // Inserting at length appends, so "a" with "b" gives "ab"; a blank receiver or null other
        // gives "" rather than the receiver.
        this.replaceRange(this.length, this.length, other)
    } else ""

fun Activity.showConfirmDialog(messageResId: Int, onConfirmed: () -> Unit) {
    // The title and confirm label come from localized strings, the prompt from the given resource,
    // and dismissing the sheet does nothing.
    DialogHelper.confirmSheet(
        this,
        title = ResourceUtils.getLocalizedString(R.string.remindme_screen_confirmation_title),
        confirm = getLocalizedString(R.string.action_yes),
        prompt = getText(messageResId),
        confirmAction = { onConfirmed() },
        onDismiss = {}
    ).show()
}

fun Menu.addMenuItemForType(type: ToolbarAction): MenuItem {
    // Every branch passes textResId as the item id and descriptionResId as the title, so callers
    // match clicks on textResId.
    return when (type) {
        ToolbarAction.TextDone -> {
            addMenuItemWithIcon(type.textResId, type.descriptionResId, null).apply {
                // The Done title is replaced by the same localized text wrapped in a
                // primary-colour span, giving a coloured text button with no icon.
                title = SpannableStringBuilder().apply {
                    appendSpannedText(
                        ResourceUtils.getLocalizedString(type.descriptionResId),
                        ForegroundColorSpan(ContextCompat.getColor(App.appContext, R.color.color_primary))
                    )
                }
            }
        }
        ToolbarAction.TextCancel -> {
            addMenuItemWithIcon(type.textResId, type.descriptionResId, null)
        }
        ToolbarAction.Edit -> addMenuItemWithIcon(
            type.textResId,
            type.descriptionResId,
            R.drawable.bx_edit
        )
        ToolbarAction.Info -> {
            addMenuItemWithIcon(
                type.textResId,
                type.descriptionResId,
                R.drawable.bx_info
            )
        }
        ToolbarAction.Add -> {
            addMenuItemWithIcon(type.textResId, type.descriptionResId, R.drawable.bx_plus)
        }
        ToolbarAction.Filters -> {
            addMenuItemWithIcon(type.textResId, type.descriptionResId, R.drawable.bx_filter)
        }
    }

}

fun formatNumberWithRounding(
    value: Double,
    maxDecimals: Int = 2,
    minDecimals: Int = 0,
    mode: RoundingMode = RoundingMode.HALF_EVEN,
    isGroupingUsed: Boolean = false,
    signMode: NumberFormatter.SignDisplay = NumberFormatter.SignDisplay.AUTO
): String {
    // Grouping is off unless asked, the decimal separator comes from a string resource, and
    // negative decimal limits are raised to 0. With defaults 3.14159 gives "3.14" and 12345.6
    // gives "12345.6"; with HALF_EVEN and maxDecimals 0, 2.5 gives "2".
    val locale = SessionManager.locale

    val numberer = NumberFormatter
        .withLocale(locale)
        .grouping(if (isGroupingUsed) NumberFormatter.GroupingStrategy.AUTO else NumberFormatter.GroupingStrategy.OFF)
        .symbols(
            DecimalFormatSymbols.getInstance(locale).apply {
                setDecimalSeparatorString(getLocalizedString(R.string.number_decimal))
                setMonetaryDecimalSeparator('.')
            })
        .precision(
            Precision.minMaxFraction(
                minDecimals.coerceAtLeast(0),
                maxDecimals.coerceAtLeast(0)
            )
        )
        .roundingMode(mode)
        .sign(signMode)

    // An ArithmeticException while formatting yields an empty string instead of propagating.
    return try {
        with(numberer.format(value)) {
            toString()
        }
    } catch (e: ArithmeticException) {
        ""
    }
}

fun formatNumberPlain(
    value: Int,
    isGroupingUsed: Boolean = false,
    signMode: NumberFormatter.SignDisplay = NumberFormatter.SignDisplay.AUTO
): String {
    // Same symbol and grouping setup as formatNumberWithRounding, but the Int is widened to Long
    // and printed with integer precision, so no decimals appear.
    val locale = SessionManager.locale

    val numberer = NumberFormatter
        .withLocale(locale)
        .grouping(if (isGroupingUsed) NumberFormatter.GroupingStrategy.AUTO else NumberFormatter.GroupingStrategy.OFF)
        .symbols(
            DecimalFormatSymbols.getInstance(locale).apply {
                setDecimalSeparatorString(getLocalizedString(R.string.number_decimal))
                setMonetaryDecimalSeparator('.')
            })
        .precision(
            Precision.integer()
        )
        .sign(signMode)

    return try {
        with(numberer.format(value.toLong())) {
            toString()
        }
    } catch (e: ArithmeticException) {
        ""
    }
}
fun ActionBar.crossfadeBackground(
    startColor: ColorDrawable,
    endColor: ColorDrawable,
    duration: Long
) {
    // Layer 0 is startColor and layer 1 endColor; the Long duration is truncated to Int
    // milliseconds for the transition.
    TransitionDrawable(arrayOf(startColor, endColor)).run {
        setBackgroundDrawable(this)
        startTransition(duration.toInt())
    }
}

fun SpannableStringBuilder.appendSpannedText(
    string: CharSequence,
    vararg spans: Any
) {
    append(
        SpannableString(string).apply {
            // Each span covers the whole appended string, from 0 to its length, and is exclusive
            // at both ends so text typed next to it does not inherit it.
            spans.forEach { span ->
                setSpan(span, 0, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    )
}

fun Drawable.tintDrawable(): Drawable =
    DrawableCompat.wrap(this).apply {
        DrawableCompat.setTint(
            this,
            ContextCompat.getColor(
                App.appContext,
                R.color.color_primary
            )
        )
    }

fun String.boldRange(start: Int, length: Int): SpannableStringBuilder =
    SpannableStringBuilder(this).apply {
        val boldSpan = StyleSpan(Typeface.BOLD)
        val normalSpan = StyleSpan(Typeface.NORMAL)

        // A start of -1 means no match and makes the whole string normal. For "Hello world" with
        // start 0, length 5, 5 < 10 so 5..11 gets a normal span; with start 6, length 5, 11 < 10
        // is false and no trailing span is set.
        if (start != -1) {
            setSpan(normalSpan, 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(boldSpan, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (start + length < this.length - 1) {
                setSpan(normalSpan, start + length, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            setSpan(normalSpan, 0, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

fun indexOfIgnoreCase(target: String, original: String): Int {
    // An empty target or one longer than the text yields -1 before any comparison.
    if (target.isEmpty() || target.length > original.length) {
        return -1
    }

    val collator = Collator.getInstance().apply {
        // Primary strength ignores case and accent differences, so "ab" in "xAb" compares equal at
        // index 1 and 1 is returned.
        strength = Collator.PRIMARY
    }

    // Each window of target length is compared in turn, so the first matching index wins.
    for (i in 0..original.length - target.length) {
        if (collator.compare(target, original.substring(i, i + target.length)) == 0) {
            return i
        }
    }
    return -1
}

fun <T> List<T>.singleOrNull(): T? {
    // Returns the element only when the list has exactly one; an empty or longer list gives null.
    return if (isNotEmpty() && this.size <= 1) this[0] else null
}

fun URI.parseQueryParams(): Map<String, String?> =
    HashMap<String, String?>().apply {
        // The raw query is split first so that encoded separators survive, then each part is decoded once
        rawQuery?.split("&")?.forEach { param ->
            val parts = param.split("=")
            // "a=1&b" gives a to "1" and b to null; text after a second "=" is dropped, and a
            // repeated key keeps its last value.
            this[URLDecoder.decode(parts[0], "UTF-8")] =
                if (parts.size > 1) URLDecoder.decode(parts[1], "UTF-8") else null
        }
    }

fun Context.openAppDetailsSettings() {
    startActivity(
        Intent().apply {
            // The data URI names this context's own package, so the system opens this app's detail
            // page.
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = Uri.fromParts("package", packageName, null)
            // NEW_TASK lets this start from a context that is not an activity.
            flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_NO_HISTORY
                    or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        }
    )
}

/** The same settings screen, in the call form the permission prompts use. */
fun openAppSettings(activity: Context) = activity.openAppDetailsSettings()

fun PackageManager.isPackageNeverUpdated(packageName: String): Boolean =
    try {
        // A package whose first install and last update times are equal counts as never updated; a
        // package that cannot be found also counts as true.
        getPackageInfo(packageName, 0).firstInstallTime == getPackageInfo(packageName, 0).lastUpdateTime
    } catch (e: PackageManager.NameNotFoundException) {
        true
    }

/**
 * The country code is upper-cased before the check, so an empty or other code gives false.
 */
fun Locale.isImperialCountry(): Boolean = country.uppercase() in listOf("US", "LR", "MM", "GB")

/**
 * Only the receiver's class is used for the query; the first match is returned as a detached copy
 * via copyFromRealm because the realm is closed when use ends, and no match gives null. realmMin
 * and realmMax return the field's extreme over matches, null when there are none.
 */
fun <T : RealmObject> T.realmFindFirst(query: RealmQuery<T>.() -> Unit): T? =
    RealmProvider.open(this).use { realm ->
        realm.where(javaClass)
            .apply(query)
            .findAll()
            .let { results -> if (results != null && !results.isEmpty()) realm.copyFromRealm(results.first()) else null }
    }

fun <T : RealmObject> T.realmMin(fieldName: String, query: RealmQuery<T>.() -> Unit): Number? =
    RealmProvider.open(this).use { realm ->
        realm.where(javaClass)
            .apply(query)
            .min(fieldName)
    }

fun <T : RealmObject> T.realmMax(fieldName: String, query: RealmQuery<T>.() -> Unit): Number? =
    RealmProvider.open(this).use { realm ->
        realm.where(javaClass)
            .apply(query)
            .max(fieldName)
    }

/** Scales the bitmap to fit into the given box, keeping its aspect ratio. */
fun Bitmap.scaleToFit(maxWidth: Int, maxHeight: Int, recycleOriginal: Boolean): Bitmap? {
    // A zero or negative box returns the receiver unscaled and never recycles it.
    if (maxHeight > 0 && maxWidth > 0) {
        val ratio = width.toFloat() / height
        var targetWidth = maxWidth
        var targetHeight = maxHeight
        // The side that limits the fit is kept. A 400x200 bitmap (ratio 2) in a 100x100 box gives
        // 100x50; in a 300x100 box it gives 200x100.
        if (maxWidth.toFloat() / maxHeight.toFloat() > ratio) {
            targetWidth = (maxHeight.toFloat() * ratio).toInt()
        } else {
            targetHeight = (maxWidth.toFloat() / ratio).toInt()
        }
        var scaled: Bitmap? = null
        try {
            scaled = Bitmap.createScaledBitmap(this, targetWidth, targetHeight, true)
        } catch (e: Exception) {
            // Scaling failed; null is returned
        }
        // The identity check keeps the original when scaling returned the same bitmap; if scaling
        // failed, scaled is null, so with recycleOriginal the original is recycled and null
        // returned.
        if (scaled !== this && recycleOriginal) {
            recycle()
        }
        return scaled
    }
    return this
}

fun View.setGoneWhen(condition: Boolean) {
    visibility = if (condition) View.GONE else View.VISIBLE
}
/** For a view that may not exist (such as the back-date field): does nothing then. */
@JvmName("setGoneWhenIfPresent")
fun View?.setGoneWhen(condition: Boolean) {
    // A null receiver does nothing; otherwise this calls the non-null overload.
    this?.setGoneWhen(condition)
}
fun View.setInvisibleWhen(condition: Boolean) {
    visibility = if (condition) View.INVISIBLE else View.VISIBLE
}

fun View.setGoneWhenFlag(condition: Boolean) {
    visibility = if (condition) View.GONE else View.VISIBLE
}
fun View.setInvisibleWhenFlag(condition: Boolean) {
    visibility = if (condition) View.INVISIBLE else View.VISIBLE
}
fun RecyclerView.enableDefaultItemAnimator() {
    // A fresh DefaultItemAnimator is installed each time, replacing any custom animator.
    itemAnimator = DefaultItemAnimator()
}

fun RecyclerView.disableItemAnimator() {
    itemAnimator = null
}
/**
 * Only GONE counts here; INVISIBLE views return false, and isInvisible treats GONE the same way.
 */
fun View.isGone(): Boolean = this.run { visibility == View.GONE }
fun View.isInvisible(): Boolean = this.run { visibility == View.INVISIBLE }

fun View.safeOnGlobalLayout(closure: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The closure runs before the listener is removed, so if it throws, the listener stays
            // and runs again on the next layout.
            closure()
            viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    })
}

fun RecyclerView.performWithoutAnimation(block: RecyclerView.() -> Unit) {
    // The current animator is kept so the block's changes run unanimated; it is restored 100 ms
    // later so items changed in the block are not animated afterwards.
    val animationsToRestore = itemAnimator
    itemAnimator = null
    block()
    postDelayed({ itemAnimator = animationsToRestore }, 100)
}

fun View.increaseTouchArea(extraPaddingXDp: Int, extraPaddingYDp: Int) {
    (parent as? ViewGroup)?.let { parentView ->
        parentView.post {
            // Posting to the parent lets the hit rect be read after layout; the rect then grows by
            // the dp padding on each side.
            val rect = Rect().also { getHitRect(it) }
                .apply { inflateRectDp(extraPaddingXDp, extraPaddingYDp) }
            // A parent holds one touch delegate, so the last view enlarged under the same parent
            // replaces earlier ones.
            parentView.touchDelegate = TouchDelegate(rect, this)
        }
    }
}

val CharSequence.isValidEmail: Boolean
    get() = Pattern.compile(
        "^([^ @]+)@" +                               // Local part: no spaces and no '@'
                "[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*" +
                "(" +
                "\\.[A-Za-z]{2,}" +
                ")$"
    ).matcher(this).matches()
/** Appends [string] to [builder] with every span over the whole string; the form that names the builder first. */
@JvmName("appendSpannedTextTo")
fun appendSpannedText(builder: SpannableStringBuilder, string: CharSequence, vararg spans: Any) = builder.appendSpannedText(string, *spans)

/** A decimal as the forms show it. */
fun Double.fmtDecimal(): String = formatNumberWithRounding(this)

/** A decimal as the forms show it. */
fun formatDouble(value: Double): String = formatNumberWithRounding(value)

/** Runs [request] under the screen's fading overlay. */
fun Activity.execute(request: RequestHandle?): RequestHandle? = showFadingOverlay(request)

/** The overlay over [activity] while [request] runs; the form that names the activity first. */
@JvmName("showFadingOverlayOn")
fun showFadingOverlay(activity: Activity, request: RequestHandle?): RequestHandle? = activity.showFadingOverlay(request)

fun Activity.showFadingOverlay(request: RequestHandle?): RequestHandle? {
    // The overlay fills the activity's content frame and sits above its views because it is added
    // last.
    val binding = ImageOverlayBinding.inflate(layoutInflater).apply {
        findViewById<FrameLayout>(android.R.id.content).addView(
            root,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }
    AnimatedVectorDrawableCompat.create(this, R.drawable.avd_blob_spin).apply {
        binding.image.setImageDrawable(this)
        // create may return null, in which case the image gets no drawable and nothing starts.
        this?.start()
    }
    // The overlay starts transparent and fades in over 500 ms, so a request that finishes quickly
    // barely shows it.
    binding.root.alpha = 0F
    // Block touches while the overlay is shown
    window.setFlags(16, 16)
    binding.root.animate().alpha(1.0F).setDuration(500).start()
    // The finisher holds the activity only weakly, so a long request does not keep a finished
    // activity alive; if it is gone, cleanup is skipped.
    val activityRef = WeakReference(this)
    val finisher = {
        activityRef.get()?.run {
            val removeView = {
                findViewById<FrameLayout>(android.R.id.content).removeView(binding.root)
            }
            // A visible overlay fades out over 250 ms before removal; at alpha 0, as with a null
            // request handled straight away, it is removed at once.
            if (binding.root.alpha > 0) {
                binding.root.animate().alpha(0F).withEndAction { removeView() }
                    .setDuration(250).start()
            } else removeView()
            // The touch flag is cleared at once, not after the fade, so the screen takes touches
            // while the overlay is still fading.
            window.clearFlags(16)
        }
    }
    if (request != null) {
        request.whenRemoved {
            // The finisher is posted through postWithDelay with 0 rather than run inside the
            // removal callback; the same request is returned for chaining.
            App.appContext.postWithDelay(0f) { finisher() }
        }
    } else {
        finisher()
    }
    return request
}
/**
 * Same overlay flow as showFadingOverlay, but cleanup is tied to the deferred result's completion
 * and runs directly in that callback.
 */
fun Activity.showFadingOverlayWithCallback(request: DeferredResult?): DeferredResult? {
    val binding = ImageOverlayBinding.inflate(layoutInflater).apply {
        findViewById<FrameLayout>(android.R.id.content).addView(
            root,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }
    AnimatedVectorDrawableCompat.create(this, R.drawable.avd_blob_spin).apply {
        binding.image.setImageDrawable(this)
        this?.start()
    }
    binding.root.alpha = 0F
    // Block touches while the overlay is shown
    window.setFlags(16, 16)
    binding.root.animate().alpha(1.0F).setDuration(500).start()
    val activityRef = WeakReference(this)
    val finisher = {
        activityRef.get()?.run {
            val removeView = {
                findViewById<FrameLayout>(android.R.id.content).removeView(binding.root)
            }
            if (binding.root.alpha > 0) {
                binding.root.animate().alpha(0F).withEndAction { removeView() }
                    .setDuration(250).start()
            } else removeView()
            window.clearFlags(16)
        }
    }
    if (request != null) {
        // The finisher runs when the result completes; a null result runs it straight away,
        // removing the overlay.
        request.whenComplete {
            finisher()
        }
    } else {
        finisher()
    }
    return request
}

/**
 * Empty strings stay empty so no stray space appears; "L" gives "L " here and " L" with
 * withLeadingSpace.
 */
fun String.withTrailingSpace(): String = if (length > 0) "$this " else ""

fun String.withLeadingSpace(): String = if (length > 0) " $this" else ""

/** Fades the view out to transparent, starting at [from]. */
fun View.animateFadeOut(
    from: Float = this.alpha,
    duration: Long = 250L,
    end: (() -> Unit)? = null
) {
    // The target is fixed at 0, so only the start alpha and duration can vary.
    fadeTo(from, 0f, duration, end)
}

/** Runs [closure] once, on the next global layout pass of this view's tree. */
fun View.onGlobalLayoutOnce(closure: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener is removed before the closure runs, so an exception in the closure
            // cannot make it run again.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            closure()
        }
    })
}

/** A value with its unit after it, e.g. "480 L"; no unit gives the value alone. */
fun appendUnit(text: String, unit: String): String = if (unit.isEmpty()) text else "$text $unit"

/** The symbol of a unit given by name or symbol ("Liters" or "L" give "L"); an unknown unit is kept. */
fun unitSymbol(unit: String): String =
    app.features.FeatureFlag.values().firstOrNull { it.name.equals(unit, true) || it.symbol == unit }?.symbol ?: unit

