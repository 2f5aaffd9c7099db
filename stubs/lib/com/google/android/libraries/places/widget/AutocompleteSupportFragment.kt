// Stand-in for the Places SDK's AutocompleteSupportFragment (Places 3.x/4.x are not served, and
// searching needs Google's Places service, which can't be reached from here). It shows the search
// bar: a search icon, the input with its hint, and a clear button that empties the input. With no
// service to ask, a search finds nothing, so no place is ever selected; the place fields and
// location bias that a search would send are taken and not used.
package com.google.android.libraries.places.widget

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.google.android.libraries.places.R
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener

class AutocompleteSupportFragment : Fragment() {
    private var hint: CharSequence? = null
    private var listener: PlaceSelectionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val clear = ImageView(context).apply {
            id = R.id.places_autocomplete_clear_button
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            visibility = View.GONE
        }
        val input = EditText(context).apply {
            id = R.id.places_autocomplete_search_input
            hint = this@AutocompleteSupportFragment.hint
            isSingleLine = true
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) {
                    clear.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                }
            })
        }
        clear.setOnClickListener { input.text = null }
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(ImageView(context).apply {
                id = R.id.places_autocomplete_search_button
                setImageResource(android.R.drawable.ic_menu_search)
            })
            addView(input, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(clear)
        }
    }

    fun setPlaceFields(placeFields: List<Place.Field>) = Unit

    fun setLocationBias(locationBias: RectangularBounds?) = Unit

    fun setHint(hint: CharSequence?) {
        this.hint = hint
        view?.findViewById<EditText>(R.id.places_autocomplete_search_input)?.hint = hint
    }

    fun setOnPlaceSelectedListener(listener: PlaceSelectionListener) {
        this.listener = listener
    }
}
