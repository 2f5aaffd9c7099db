/*
 * A bottom sheet card that shows a place's title, description, address, distance and a tinted
 * badge. Its directions, share and edit buttons pass the bound place to the caller's callbacks.
 * bindPlace keeps the place only through a WeakReference, so clicks do nothing before a place is
 * bound or after it has been collected.
 */
package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import app.model.site.Place2
import app.ui.binding.ButtonPanelBinding
import java.lang.ref.WeakReference
import android.graphics.drawable.GradientDrawable

class MapLocationCard(
    context: Context,
    attributeSet: AttributeSet
) : BottomSheetCard(context, attributeSet) {

    private val binding by lazy(MapLocationCardInflater(this))

    init {
        // This is skipped in the layout editor preview, where isInEditMode is true.
        if(!isInEditMode){
            binding.primaryButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_direction_arrow_icon.getTintedDrawable(R.color.darkIcon),
                null,
                null,
                null)
        }
        binding.primaryButton.setOnClickListener {
            val place = this.place?.get() ?: return@setOnClickListener
            onDirectionsButtonClicked?.invoke(place)
        }
        binding.actionButton.setOnClickListener {
            val place = this.place?.get() ?: return@setOnClickListener
            onShareButtonClicked?.invoke(place)
        }
        binding.secondaryButton.setOnClickListener {
            // The button is disabled at once so that repeated taps cannot fire the edit callback
            // again before it is re-enabled.
            it.isEnabled = false
            this.place?.get()?.let { place ->
                onEditButtonClicked?.invoke(place)
            }
            // The button is enabled again shortly after the click.
            it.context?.run {
                postWithDelay(0.3f, EnableViewAction(it))
            }
        }
    }

    /**
     * These are declared after init, but the listeners read them only when clicked, so values
     * assigned after construction are the ones used.
     */
    var onDirectionsButtonClicked: ((Place2) -> Unit)? = null
    var onShareButtonClicked: ((Place2) -> Unit)? = null

    var onEditButtonClicked: ((Place2) -> Unit)? = null

    private var place: WeakReference<Place2>? = null

    fun showEditButton(){
        binding.secondaryButton.setGoneWhen(false)
    }

    fun hideEditButton() {
        binding.secondaryButton.setGoneWhen(true)
    }

    fun bindPlace(place: Place2, distance: String? = null){
        this.place = WeakReference(place)
        with(binding){
            hint.text = place.titleText
            description.setTextOrHide(place.description)
            caption.setTextOrHide(place.address?.formattedAddress)
            label.setTextOrHide(distance)
            val iconRes = place.artworkType.backgroundRes
            // Colours set on the place take priority. Otherwise the foreground comes from
            // artworkType.labelRes and the background from artworkType.iconRes.
            val tintCol = place.foregroundColour ?: ContextCompat.getColor(App.appContext, place.artworkType.labelRes)
            badge.setImageDrawable(
                iconRes.getDrawableWithTint(tintCol))
            // If the badge background is not a GradientDrawable, the background colour is not
            // applied.
            val shape = badge.background as? GradientDrawable
            shape?.setColor(place.backgroundColour ?: ContextCompat.getColor(App.appContext, place.artworkType.iconRes))
        }
    }
}
