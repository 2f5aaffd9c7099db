/*
 * Hosts the barrel, keg and glass form inside the shared add-vessel page. createIntent packs the
 * vessel entry, oak types, vessel types and mode under string keys. setupSubmitButton unpacks the
 * two lists, adds the form fragment once under its tag, then hands over to the base setup.
 * getEntries gives the base the oak list.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.wineLoadUpFragments.AddBarrelKegGlassFragment
import com.ixrozo.norvano.getLocalizedString
import app.form.ListListener
import app.loadup.VesselEntry
import app.model2.FieldConfig
import app.ui.applyFragmentOps
import app.vessel.BaseAddVesselActivity

class AddBarrelKegGlassActivity : BaseAddVesselActivity(), ListListener {

    companion object {
        fun createIntent(context: Context, vesselToAddItem: VesselEntry, oakTypes: ArrayList<out Parcelable>, types: ArrayList<out Parcelable>, mode: FieldConfig): Intent {
            val intent = Intent(context, AddBarrelKegGlassActivity::class.java)
            intent.putExtra("VESSEL_TO_ADD_ITEM", vesselToAddItem)
            intent.putExtra("OAK_TYPES", oakTypes)
            intent.putExtra("VESSEL_TYPES", types)
            intent.putExtra("ADD_VESSEL_MODE", mode)
            return intent
        }
    }

    private lateinit var oakTypes: List<Parcelable>
    private lateinit var vesselTypes: List<Parcelable>

    /**
     * Null when the tag is free or held by another fragment type, which lets setupSubmitButton add
     * the form.
     */
    private fun findFragment() =
            supportFragmentManager
                    .findFragmentByTag("ADD_BARREL_KEG_GLASS_FRAGMENT_TAG")
                    ?.takeIf { it is AddBarrelKegGlassFragment }

    override fun getEntries() = oakTypes
    override fun getOverlayRoot() = overlayViewGroup
    override fun getToolbarTitle() = getLocalizedString(R.string.barrel_keg_glass)
    override fun getVesselEntry() = vesselToAddItem

    override fun setupSubmitButton() {
        try {
            // A missing extra becomes an empty list, so the lateinit field is always set on this
            // path.
            oakTypes = intent.getParcelableArrayListExtra<Parcelable>("OAK_TYPES") ?: listOf()
            vesselTypes = intent.getParcelableArrayListExtra<Parcelable>("VESSEL_TYPES") ?: listOf()
            // The tag lookup stops a second copy being added when the fragment already exists, for
            // example after recreation.
            findFragment() ?: supportFragments.applyFragmentOps {
                add(fragmentContainerBinding.id, AddBarrelKegGlassFragment.newInstance(), "ADD_BARREL_KEG_GLASS_FRAGMENT_TAG")
            }
        } catch (e: Exception) {
            // Any failure returns before super.setupSubmitButton, so the base setup is skipped.
            return
        }
        super.setupSubmitButton()
    }
}
