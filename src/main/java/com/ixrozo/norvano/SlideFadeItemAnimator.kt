/*
 * Animates RecyclerView items: added ones slide down from one item height above while fading in,
 * and removed ones slide up by their height, fade out and drop in z. Additions start at once,
 * while removals wait half their duration. Both cleanups restore offset, opacity and z, so that
 * recycled views appear normally.
 */
package com.ixrozo.norvano

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.itemanimators.DefaultAnimator

class SlideFadeItemAnimator: DefaultAnimator<SlideFadeItemAnimator>() {
    /**
     * Example: a remove duration of 300 gives a delay of 150.
     */
    override fun getRemoveDelay(removeDuration: Long, moveDuration: Long, changeDuration: Long) = removeDuration/2

    override fun getAddDelay(addDuration: Long, moveDuration: Long, changeDuration: Long) = 0L

    /**
     * The add animation runs for the move duration, not the add duration.
     */
    override fun addAnimation(holder: RecyclerView.ViewHolder) =
        ViewCompat.animate(holder.itemView)
            .translationY(0f)
            .alpha(1f)
            .setDuration(moveDuration)
            .setInterpolator(interpolator)

    override fun removeAnimation(holder: RecyclerView.ViewHolder) =
        ViewCompat.animate(holder.itemView)
            .setDuration(removeDuration)
            .alpha(0f)
            .translationY(-holder.itemView.height.toFloat())
            .setInterpolator(interpolator)
            .translationZ(-10f)

    override fun addAnimationCleanup(holder: RecyclerView.ViewHolder) {

        holder.itemView.translationY = 0f
        holder.itemView.alpha = 1f
        holder.itemView.translationZ = 0f
    }

    override fun removeAnimationCleanup(holder: RecyclerView.ViewHolder) {

        holder.itemView.translationY = 0f
        holder.itemView.alpha = 1f
        holder.itemView.translationZ = 0f
    }

    /**
     * Start state for the add animation, which then returns the offset to 0 and the alpha to 1.
     */
    override fun addAnimationPrepare(holder: RecyclerView.ViewHolder) {

        holder.itemView.translationY =  -holder.itemView.height.toFloat()
        holder.itemView.alpha = 0f
        holder.itemView.translationZ = -10f
    }
}
