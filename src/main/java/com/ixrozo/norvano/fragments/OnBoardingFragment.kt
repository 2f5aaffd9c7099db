/*
 * Shows one onboarding page built entirely from its arguments: newInstance stores a drawable id, a
 * title and a text in a Bundle, and onCreateView reads them back into the item layout's image and
 * two text views.
 */
package com.ixrozo.norvano.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixrozo.norvano.R

/**
 * One onboarding page: its picture, title and text.
 */
class OnBoardingFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.onboarding_item, container, false)
        val args = requireArguments()
        // getInt yields 0 when the image key is missing.
        view.findViewById<ImageView>(R.id.onboarding_item_image).setImageResource(args.getInt(KEY_IMAGE))
        view.findViewById<TextView>(R.id.onboarding_item_title).text = args.getString(KEY_TITLE)
        view.findViewById<TextView>(R.id.onboarding_item_text).text = args.getString(KEY_TEXT)
        return view
    }

    companion object {
        private const val KEY_IMAGE = "KEY_IMAGE"
        private const val KEY_TITLE = "KEY_TITLE"
        private const val KEY_TEXT = "KEY_TEXT"

        /**
         * Because everything lives in the arguments, the page can be recreated by the system with
         * no other state.
         */
        fun newInstance(image: Int, title: String, description: String): OnBoardingFragment = OnBoardingFragment().apply {
            arguments = Bundle().apply {
                putInt(KEY_IMAGE, image)
                putString(KEY_TITLE, title)
                putString(KEY_TEXT, description)
            }
        }
    }
}
