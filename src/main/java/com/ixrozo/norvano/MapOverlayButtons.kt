/*
 * Holds two floating buttons over a map. The top button switches the map type and changes its own
 * colours to match. The focus button forwards presses to an optional callback. The map is held
 * only by a weak reference, so the map type changes only after setMap has been called and while
 * the map is still alive.
 */
package com.ixrozo.norvano

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.ui.binding.FabPairBinding
import app.ui.tintImage
import java.lang.ref.WeakReference
import com.google.android.gms.maps.GoogleMap

class MapOverlayButtons@JvmOverloads constructor(context: Context,
                        attrs: AttributeSet): FrameLayout(context, attrs){

    /**
     * Stays null until setMapTypeButtonState is first called.
     */
    var mapTypeButtonState: Boolean? = null
        private set

    fun setMapTypeButtonState(value: Boolean) {
        mapTypeButtonState = value
        val binding = this.binding
        if (value) {
            // If no map is set or it has been collected, only the button's appearance changes.
            mapRef?.get()?.mapType = 4
            binding.top.setBackgroundTintList(
                ColorStateList.valueOf(
                    ContextCompat.getColor(context, R.color.map_button)
                )
            )
            binding.top.setImageResource(R.drawable.ic_globe)
            binding.top.tintImage(R.color.mapButtonBackground)
        } else {
            mapRef?.get()?.mapType = 1
            binding.top.setBackgroundTintList(
                ColorStateList.valueOf(
                    ContextCompat.getColor(context, R.color.mapButtonBackground)
                )
            )
            binding.top.setColorFilter(
                ContextCompat.getColor(context, R.color.map_button)
            )
            binding.top.setImageResource(R.drawable.ic_globe)
        }

        binding.top.setOn(value)
    }

    /**
     * This is lazy, but init reads it, so the inflation happens while the view is being
     * constructed.
     */
    private val binding: FabPairBinding by lazy {
        OverlayBindingFactory(this)()
    }
    private var mapRef: WeakReference<GoogleMap>? = null
    var onUserLocationButtonPressed: (()->Unit)? = null

    fun setMap(map: GoogleMap) {
        this.mapRef = WeakReference(map)
    }

    init {
        // State changes on the top button go to a listener that is given this view.
        binding.top.setOnStateChandeListener(MapTypeButtonListener(this))
        binding.focusFab.setOnClickListener(::onUserLocationButtonClick)

    }

    private fun onUserLocationButtonClick(view: View) {
        onUserLocationButtonPressed?.invoke()
    }
}
