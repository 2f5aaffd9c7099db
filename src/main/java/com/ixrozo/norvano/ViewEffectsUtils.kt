/*
 * Extension and top-level helpers for Android views: main-thread posting, keyboard hiding, alpha
 * and colour animations, tinted drawables, relative dates and string lookups through
 * `App.instance.lokaliseResources`. Colour animations share the path
 * `createBackgroundColorAnimatorFromRes` → `createBackgroundColorAnimator` →
 * `createColorAnimator`, which builds an ARGB `ValueAnimator` without starting it, so each public
 * wrapper calls `start()`. The string getters share a fallback chain: formatted text, then raw
 * unformatted text on a format error, then an empty string.
 */
package com.ixrozo.norvano

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.TransitionDrawable
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.text.HtmlCompat

import app.res.DrawableResolver

import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.IllegalFormatException

/**
 * Needs `App.appContext` to be set; when it is null the safe call skips everything and the
 * keyboard stays open.
 */
fun View.hideKeyboard() {
    val imm = App.appContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * `delay` is in seconds. A `Handler` on the main looper means `block` always runs on the UI
 * thread, even when this is called from a background thread.
 */
fun postWithDelay(delay: Float, block: () -> Unit) {
    val handler = Handler(Looper.getMainLooper())
    if (delay > 0.0f) {
        // The conversion truncates toward milliseconds: 0.25 becomes 250 ms, while 0.0004 passes
        // the `> 0` check but becomes 0 ms.
        handler.postDelayed({ block() }, (delay * 1000).toLong())
    } else {
        handler.post { block() }
    }
}

/**
 * Same as the top-level `postWithDelay`; the receiver context is never read.
 */
fun Context.postWithDelay(delay: Float, block: () -> Unit) {
    val handler = Handler(Looper.getMainLooper())
    if (delay > 0.0f) {
        handler.postDelayed({ block() }, (delay * 1000).toLong())
    } else {
        handler.post { block() }
    }
}

/**
 * Unlike `postWithDelay`, this takes its delay in milliseconds and always goes through
 * `postDelayed`.
 */
fun Context.postDelayed2(delayMs: Long, block: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed({ block() }, delayMs)
}

/**
 * Dims the view to [minAlpha] and brings it back, each way taking [duration] ms.
 */
fun View.animatePulse(minAlpha: Float, duration: Long) {
    // The fade back to full opacity starts only when the first animation completes, so a pulse
    // lasts twice `duration`.
    animate().alpha(minAlpha).setDuration(duration).withEndAction {
        animate().alpha(1f).setDuration(duration).start()
    }.start()
}

/**
 * Zero, negatives and NaN all return an empty string, since none of them is `> 0`.
 */
fun signPrefix(value: Double) = if (value > 0) "+" else ""

/**
 * Replaces the background for good with a `TransitionDrawable`; a second call wraps that drawable
 * as the new second layer.
 */
fun View.leftRightBackgroundCrossfade(duration: Int = 250) {
    // 如果目前 background 为 null 的，就直接跳出
    if (this.background == null) return
    val right = ContextCompat.getDrawable(App.appContext, android.R.color.darker_gray)!!
    val left = this.background
    val list = arrayOf(right, left)
    // The transition fades from the first layer (grey) to the second (the old background), so the
    // view flashes grey and settles back.
    val backgroundCrossfade = TransitionDrawable(list)
    this.background = backgroundCrossfade
    backgroundCrossfade.callback
    backgroundCrossfade.startTransition(duration)
}

/**
 * Linear interpolation, e.g. a=10, b=20, fraction 0.25 gives 7.5 + 5 = 12.5. Fractions outside
 * 0..1 extrapolate.
 */
fun lerp(a: Float, b: Float, fraction: Float): Float =
    (a multiply (1 - fraction)) + (b multiply fraction)

infix fun Float.multiply(b: Float): Float = this * b

/**
 * Returns the relative phrase only when the date falls on yesterday, today or tomorrow; any other
 * date gets a medium date in the default locale.
 */
fun formatRelativeDate(date: Date): String {
    val cal = Calendar.getInstance()
    // 取得相對時間
    val relative = DateUtils.getRelativeTimeSpanString(
        date.time,
        Date().time,
        DateUtils.DAY_IN_MILLIS,
        DateUtils.FORMAT_ABBREV_RELATIVE
    ).toString()
    // Shifting the calendar by +1 and then −2 days gives both neighbours from one instance. If
    // either neighbour is today, the date is within one calendar day of today.
    cal.setTime(date)
    cal.add(Calendar.DAY_OF_YEAR, 1)
    val tomorrow = cal.time
    cal.add(Calendar.DAY_OF_YEAR, -2)
    val yesterday = cal.time
    return when {
        // 如果與今天相差不超過一天
        DateUtils.isToday(date.time) || DateUtils.isToday(tomorrow.time) || DateUtils.isToday(yesterday.time) -> relative
        // 显示 Date
        else -> {
            val dateFormat: DateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
            dateFormat.format(date)
        }
    }
}

/**
 * 設定 animator 的 listener
 */
fun Animator.setAnimationListeners(func: AnimatorCallbacks.() -> Unit) = addListener(
    AnimatorCallbacks().apply(func)
)

// 创建 ValueAnimator
fun View.dimTemporarily(
    duration: Long = 600,
    startDelay: Long = 0,
    onEnd: ((View) -> Unit)? = null
): ValueAnimator = ValueAnimator().apply {
    // Animates from the current alpha up to fully opaque, so it only has a visible effect when the
    // view is already partly transparent.
    setFloatValues(this@dimTemporarily.alpha, 1.0F)
    addUpdateListener { this@dimTemporarily.alpha = it.animatedValue as Float }
    // A factor of 2 starts slowly and speeds up toward the end.
    setInterpolator(AccelerateInterpolator(2.0f))
    setDuration(duration)  // 動畫長度
    setStartDelay(startDelay)
    setAnimationListeners {
        // `onEnd` receives the view, not the animator. The animator is returned already started so
        // callers can cancel it.
        doOnEnd { onEnd?.let { it(this@dimTemporarily) } }
    }
    start()
}

// 創建動畫
private fun createColorAnimator(
    v: View,
    startColor: Int,
    endColor: Int,
    duration: Long,
    startDelay: Long,
    updateListener: (ValueAnimator) -> Unit,
    end: (() -> Unit)?
) = ValueAnimator().apply {
    // `ArgbEvaluator` is needed because plain int interpolation would blend the packed colour
    // numerically and produce wrong hues partway through.
    setIntValues(startColor, endColor)
    setEvaluator(ArgbEvaluator())
    addUpdateListener(updateListener)
    setDuration(duration)  // 動畫長度
    setStartDelay(startDelay)
    setAnimationListeners {
        doOnEnd { end?.let { it() } }
    }
}


/**
 * Turns colour resource ids into colour ints with the view's context. A null start id stays null,
 * so the start colour is then read from the background.
 */
private fun createBackgroundColorAnimatorFromRes(
    v: View,
    startColorId: Int? = null,
    endColorId: Int,
    duration: Long = 600L,
    startDelay: Long = 0L,
    updateListener: (ValueAnimator) -> Unit,
    end: (() -> Unit)? = null
) = createBackgroundColorAnimator(
    v,
    startColorId?.let { ContextCompat.getColor(v.context, it) },
    ContextCompat.getColor(v.context, endColorId),
    duration,
    startDelay,
    updateListener,
    end
)

private fun createBackgroundColorAnimator(
    v: View,
    startColor: Int? = null,
    endColor: Int,
    duration: Long = 600L,
    startDelay: Long = 0L,
    updateListener: (ValueAnimator) -> Unit,
    end: (() -> Unit)? = null
): ValueAnimator = createColorAnimator(
    v,
    startColor ?: run {
        // Start colour when none is given: a plain colour background gives its colour; a state
        // list gives the colour of its current state only if that is a `ColorDrawable`; anything
        // else starts from white.
        when(val bg = v.background) {
            is ColorDrawable -> {
                bg.color
            }
            is StateListDrawable -> {
                (bg.current as? ColorDrawable)?.color ?: Color.WHITE
            }
            else -> {
                Color.WHITE
            }
        }
    },
    endColor,
    duration,
    startDelay,
    updateListener,
    end
)

/**
 * Starts from `textColors.defaultColor`, not from the colour of the current state, and ends at the
 * resolved `endColorId`.
 */
fun TextView.animateTextColor(
    endColorId: Int,
    duration: Long = 600,
    startDelay: Long = 0,
    end: (() -> Unit)? = null
) = createColorAnimator(
    this,
    textColors.defaultColor,
    ContextCompat.getColor(context, endColorId),
    duration,
    startDelay,
    { setTextColor(it.animatedValue as Int) },
    end
).start()

//noinspection ResourceType
fun ImageView.animateImageTint(
    startColorId: Int,
    endColorId: Int,
    duration: Long = 600,
    startDelay: Long = 0,
    end: (() -> Unit)? = null
) = createColorAnimator(
        this,
        ContextCompat.getColor(context, startColorId),
        ContextCompat.getColor(context, endColorId),
        duration,
        startDelay,
    { setColorFilter(it.animatedValue as Int) },
    end
).start()

//noinspection ResourceType
fun View.animateBackgroundColorRes(
    @ColorRes colorId: Int,
    duration: Long = 600,
    startDelay: Long = 0,
    end: (() -> Unit)? = null
) = createBackgroundColorAnimatorFromRes(
    this,
    null,
    colorId,
    duration,
    startDelay,
    updateListener = { setBackgroundColor(it.animatedValue as Int) },
    end
).start()

//noinspection ResourceType
fun View.animateBackgroundColor(
    @ColorInt color: Int,
    duration: Long = 600,
    startDelay: Long = 0,
    end: (() -> Unit)? = null
) = createBackgroundColorAnimator(
    this,
    null,
    color,
    duration,
    startDelay,
    updateListener = { setBackgroundColor(it.animatedValue as Int) },
    end
).start()

/**
 * 設定 回傳 Drawable
 */
//noinspection ResourceType
fun @receiver:DrawableRes Int.getTintedDrawable(
    @ColorRes tint: Int?,
    tintMode: PorterDuff.Mode? = null
): Drawable = DrawableResolver.getDrawable(App.appContext!!, this)!!
    .mutate()
    .let {
    // `mutate()` above keeps the tint from spreading to other drawables that share the same
    // constant state; `wrap` makes tinting work through `DrawableCompat`.
    val drawable = DrawableCompat.wrap(it)
    // A null `tint` returns the wrapped drawable untinted, and `tintMode` is then ignored too.
    tint?.let {
        tintMode?.let { mode ->
            DrawableCompat.setTintMode(drawable, mode)
        }
        // `tint` is a colour resource here, resolved through `theme.ColorResolver` rather than
        // passed as a colour int.
        DrawableCompat.setTint(drawable, theme.ColorResolver.resolve(it))
    }
    return@let drawable
}

/**
 * Same as `getTintedDrawable`, but takes a ready colour int and always tints.
 */
fun @receiver:DrawableRes Int.getDrawableWithTint(@ColorInt tint: Int): Drawable = DrawableResolver.getDrawable(App.appContext!!, this)!!
    .mutate()
    .let {
        val drawable = DrawableCompat.wrap(it)
        DrawableCompat.setTint(drawable, tint)
        return@let drawable
    }

/**
 * 設定 Menu Item 的 icon 顏色
 */
fun tintIcon(context: Context, item: MenuItem, @ColorInt tintColor: Int) {
    // An item with no icon is left as it is. The icon is reassigned because `wrap` may return a
    // different drawable object.
    item.icon?.let {
        DrawableCompat.wrap(it.mutate())?.let { wrapped ->
            DrawableCompat.setTint(wrapped, tintColor)
            item.icon = wrapped
        }
    }
}

fun View.smoothFlashBackground(
    duration: Long = 600,
    startDelay: Long = 0,
    end: ((View) -> Unit)? = null
) {
    // Only colour backgrounds can flash: a `ColorDrawable`, or a state list whose current state is
    // one; otherwise the function returns without animating.
    val drawable = background as? ColorDrawable ?: (background as? StateListDrawable)?.current as? ColorDrawable ?: return
    val startColor = drawable.color

    val alpha = drawable.alpha
    val red = Color.red(startColor)
    val green = Color.green(startColor)
    val blue = Color.blue(startColor)
    // 閃爍時的中間色：每個通道往灰色靠近
    val midR = red + 51 - red * 2 / 5
    val midG = green + 51 - green * 2 / 5
    val midB = blue + 51 - blue * 2 / 5

    ValueAnimator().apply {
        // Three keyframes make the colour go to the midpoint and come back within one `duration`.
        setIntValues(
            startColor,
            Color.argb(alpha, midR, midG, midB),
            startColor
        )
        setEvaluator(ArgbEvaluator())
        addUpdateListener { setBackgroundColor(it.animatedValue as Int) }
        setDuration(duration)  // 動畫長度
        setStartDelay(startDelay)
        setAnimationListeners {
            doOnEnd { end?.let { it(this@smoothFlashBackground) } }
        }
        start()
    }
}

//noinspection ResourceType
fun View.smoothFlashViewBackgroundWithCustomColor(
    startColor: Int,
    endColor: Int,
    duration: Long = 600,
    startDelay: Long = 0,
    end: (() -> Unit)? = null
) {
    ValueAnimator().apply {
        // `endColor` is reached halfway through `duration`, and the background finishes on
        // `startColor`.
        setIntValues(startColor, endColor, startColor)
        setEvaluator(ArgbEvaluator())
        addUpdateListener { setBackgroundColor(it.animatedValue as Int) }
        setDuration(duration)  // 動畫長度
        setStartDelay(startDelay)
        setAnimationListeners {
            doOnEnd { end?.let { it() } }
        }
        start()
    }
}


/**
 * The receiver is not looked up as a key. It is passed as the single format argument to one fixed
 * string resource and substituted into that text.
 */
fun String.localize() = getLocalizedString(2131951934, this)

/**
 * With no arguments the string is read without formatting, so `%` signs in it are left as they
 * are.
 */
fun getLocalizedString(@StringRes id: Int, vararg formatArgs: Any?): String {
    val resources = App.instance.lokaliseResources
    return try {
        if (formatArgs.isEmpty()) resources.getString(id)
        else resources.getString(id, *formatArgs)
    } catch (e: IllegalFormatException) {
        // A format mismatch falls back to the raw resource text with the placeholders left in; if
        // that also fails, the result is empty.
        e.printStackTrace()
        try {
            resources.getText(id).toString()
        } catch (e: Exception) {
            ""
        }
    } catch (e: Resources.NotFoundException) {
        e.printStackTrace()
        ""
    }
}

/**
 * The plural form is picked from `count`, but `count` is only substituted if it is also passed in
 * `formatArgs`.
 */
fun getLocalizedQuantityString(@PluralsRes id: Int, count: Int, vararg formatArgs: Any?): String {
    val resources = App.instance.lokaliseResources
    return try {
        resources.getQuantityString(id, count, *formatArgs)
    } catch (e: IllegalFormatException) {
        e.printStackTrace()
        try {
            resources.getQuantityText(id, count).toString()
        } catch (e: Exception) {
            ""
        }
    } catch (e: Resources.NotFoundException) {
        e.printStackTrace()
        ""
    }
}

/**
 * The fallback text after a format error is not passed through `fromHtml`, and `toString` drops
 * any styling spans.
 */
fun getHtmlString(@StringRes id: Int, vararg formatArgs: Any?): CharSequence {
    val resources = App.instance.lokaliseResources
    return try {
        HtmlCompat.fromHtml(
            if (formatArgs.isEmpty()) resources.getString(id) else resources.getString(id, *formatArgs),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
    } catch (e: IllegalFormatException) {
        e.printStackTrace()
        try {
            resources.getText(id).toString()
        } catch (e: Exception) {
            ""
        }
    } catch (e: Resources.NotFoundException) {
        e.printStackTrace()
        ""
    }
}

fun getQuantityHtmlString(@PluralsRes id: Int, count: Int, vararg formatArgs: Any?): CharSequence {
    val resources = App.instance.lokaliseResources
    return try {
        // A null result is sent to the not-found branch, so it returns an empty string.
        val quantityString = resources.getQuantityString(id, count, *formatArgs) ?: throw Resources.NotFoundException()
        HtmlCompat.fromHtml(quantityString, HtmlCompat.FROM_HTML_MODE_LEGACY)
    } catch (e: IllegalFormatException) {
        e.printStackTrace()
        try {
            resources.getQuantityText(id, count).toString()
        } catch (e: Exception) {
            ""
        }
    } catch (e: Resources.NotFoundException) {
        e.printStackTrace()
        ""
    }
}

/** Widens the view's touch target by the given pixels on each side, through its parent. */
fun View.expandTouchArea(width: Int, height: Int) {
    // A view with no `View` parent is left unchanged.
    val parentView = parent as? View ?: return
    // Posting waits for layout, so `getHitRect` reads real bounds rather than zeros.
    parentView.post {
        val rect = android.graphics.Rect()
        getHitRect(rect)
        // Negative insets grow the rectangle: width 10 turns a left/right of 100/200 into 90/210.
        // Setting `touchDelegate` replaces any delegate the parent already had, so only one child
        // per parent can be widened.
        rect.inset(-width, -height)
        parentView.touchDelegate = android.view.TouchDelegate(rect, this)
    }
}

/** Fades the image's tint from one colour resource to another. */
fun ImageView.animateTint(@ColorRes fromColorId: Int, @ColorRes toColorId: Int, duration: Long) {
    // Unlike `animateImageTint`, this uses `SRC_IN`, so the tint replaces the image colours and
    // keeps only the image's alpha.
    ValueAnimator.ofArgb(ContextCompat.getColor(context, fromColorId), ContextCompat.getColor(context, toColorId)).apply {
        this.duration = duration
        addUpdateListener { setColorFilter(it.animatedValue as Int, PorterDuff.Mode.SRC_IN) }
    }.start()
}
