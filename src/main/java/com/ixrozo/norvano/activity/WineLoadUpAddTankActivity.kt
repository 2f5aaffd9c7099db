/*
 * Screen for adding a tank to a wine load-up. It places a single AddTankFragment into the fragment
 * container under a fixed tag when the submit button is set up, and its intent carries the vessel
 * entry and the add mode.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.wineLoadUpFragments.AddTankFragment
import com.ixrozo.norvano.getResString
import app.vessel.BaseAddVesselActivity
import app.loadup.VesselEntry
import app.model2.FieldConfig
import app.ui.applyFragmentOps

class WineLoadUpAddTankActivity : BaseAddVesselActivity() {
    private val addTankFragment
        get() = supportFragmentManager.findFragmentByTag("ADD_TANK_FRAGMENT_TAG") as? AddTankFragment
    override fun getVesselEntry(): VesselEntry = vesselToAddItem
    override fun getOverlayRoot(): ViewGroup = fragmentContainerBinding

    override fun setupSubmitButton() {
        super.setupSubmitButton()
        // The tag lookup keeps a second AddTankFragment from being added when one is already
        // attached, for example after the fragment manager restores it.
        if (addTankFragment == null) {
            supportFragments.applyFragmentOps {
                add(fragmentContainerBinding.id, AddTankFragment.newInstance(), "ADD_TANK_FRAGMENT_TAG")
            }
        }
    }

    override fun getToolbarTitle(): String {
        return getResString(R.string.add_tank)
    }

    companion object IntentFactory {
        /**
         * Puts the vessel entry and the mode into the intent under "VESSEL_TO_ADD_ITEM" and
         * "ADD_VESSEL_MODE".
         */
        fun createIntent(context: Context, vesselToAddItem: VesselEntry, mode: FieldConfig): Intent {
            val intent = Intent(context, WineLoadUpAddTankActivity::class.java)
            intent.putExtra("VESSEL_TO_ADD_ITEM", vesselToAddItem)
            intent.putExtra("ADD_VESSEL_MODE", mode)
            return intent
        }
    }


}
