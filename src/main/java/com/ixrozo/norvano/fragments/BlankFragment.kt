/*
 * An empty navigation host page whose NavController is looked up in onViewCreated. It then moves
 * to the note or summary screen, passing the given config in a bundle under a fixed key. Both
 * navigate methods work only after onViewCreated, because reading the lateinit controller before
 * then throws.
 */
package com.ixrozo.norvano.fragments

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.ixrozo.norvano.R
import com.ixrozo.norvano.summaryPage.fragments.OperationSummarySubmitFragment

class BlankFragment : Fragment(R.layout.fragment_blank) {

    lateinit var naviController: NavController

    fun navigateToNote(config: NorvanoNoteFragment.Config) {
        // bundleOf throws IllegalArgumentException if config is of a type a Bundle cannot hold.
        naviController.navigate(R.id.action_blankFragment_to_noteFragment, bundleOf("NOTE_CONFIG" to config))
    }

    fun navigateToSummary(config: OperationSummarySubmitFragment.Config) {
        naviController.navigate(R.id.action_blankFragment_to_operationSummarySubmitFragment, bundleOf("DATA_CONFIG" to config))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        naviController = NavHostFragment.findNavController(this)
    }
}
