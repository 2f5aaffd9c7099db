package app.vessel

import android.view.ViewGroup
import app.loadup.VesselEntry
import app.main.BaseFragment2
import app.model2.FieldConfig

/**
 * The screen that hosts an add-vessel form (tank, barrel/keg/glass, block): the vessel being
 * added, the form's mode, the overlay for live search, and what the form reports back.
 */
interface AddVesselHost {
    fun getCurrentMode(): FieldConfig
    fun getVesselEntry(): VesselEntry?
    fun getOverlayRoot(): ViewGroup
    fun setActionBarTitle()
    fun setToolbarBackground()
    fun showInfoDialog(title: String, prompt: String, showIcon: Boolean)
    fun onFragmentOffsetChanged(fragment: BaseFragment2, scrolledAmount: Int)
}
