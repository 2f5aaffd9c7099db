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

    private val binding by lazy {
        ButtonPanelBinding.inflate(
            LayoutInflater.from(context),
            this,
            true)
    }

    init {
        // Tinting is skipped in the layout editor preview; the click listeners are set either way.
        if(!isInEditMode){
            binding.primaryButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                getTintedDrawable(R.drawable.ic_direction_arrow_icon, R.color.darkIcon),
                null,
                null,
                null)
        }
        binding.primaryButton.setOnClickListener {
            // The place is held weakly, so once it is collected these buttons do nothing rather
            // than keep it alive.
            val place = this.place?.get() ?: return@setOnClickListener
            onDirectionsButtonClicked?.invoke(place)
        }
        binding.actionButton.setOnClickListener {
            val place = this.place?.get() ?: return@setOnClickListener
            onShareButtonClicked?.invoke(place)
        }
        binding.mapLocationCardEdit.setOnClickListener {
            // Disabling before the callback stops a quick double tap from invoking the edit
            // callback twice. It stays disabled until EnableViewAction runs.
            it.isEnabled = false
            this.place?.get()?.let { place ->
                onEditButtonClicked?.invoke(place)
            }
            // The button is enabled again shortly after the click.
            it.context?.run {
                0.3f.postWithDelay(EnableViewAction(it))
            }
        }
    }

    var onDirectionsButtonClicked: ((Place2) -> Unit)? = null
    var onShareButtonClicked: ((Place2) -> Unit)? = null

    var onEditButtonClicked: ((Place2) -> Unit)? = null

    /**
     * Set only by bindPlace. Until then it is null, and all three buttons ignore clicks.
     */
    private var place: WeakReference<Place2>? = null

    fun showEditButton(){
        binding.mapLocationCardEdit.setVisibleWhen(true)
    }

    fun bindPlace(place: Place2, distance: String? = null){
        this.place = WeakReference(place)
        with(binding){
            hint.text = place.title
            mapLocationCardExtraInfo.setOrHide(place.description)
            mapLocationCardAddress.setOrHide(place.address?.formattedAddress)
            mapLocationCardDistance.setOrHide(distance)
            val iconRes = place.artworkType.iconRes
            // A colour set on the place wins; otherwise the artwork type's default is used. The
            // badge background follows the same rule.
            val tintCol = place.foregroundColour ?: ContextCompat.getColor(App.appContext, place.artworkType.foregroundColorRes)
            badge.setImageDrawable(
                iconRes.getDrawableWithTint(tintCol))
            // Only a GradientDrawable background is recoloured; any other background is left as it
            // is.
            val shape = badge.background as? GradientDrawable
            shape?.setColor(place.backgroundColour ?: ContextCompat.getColor(App.appContext, place.artworkType.backgroundColorRes))
        }
    }
}
