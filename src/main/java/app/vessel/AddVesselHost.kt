package app.vessel

import android.view.ViewGroup
import app.loadup.VesselEntry
import app.main.BaseFragment2
import app.main.HostActivity
import app.model2.FieldConfig

/**
 * The screen that hosts an add-vessel form (tank, barrel/keg/glass, block): the vessel being
 * added, the form's mode, the overlay for live search, and what the form reports back. The form
 * pages take their host as a HostActivity (BaseProcessFragment.onAttach) and read it back as this.
 */
interface AddVesselHost : HostActivity {
    override fun getOverlayViewGroup(): ViewGroup = getOverlayRoot()
    fun getCurrentMode(): FieldConfig
    fun getVesselEntry(): VesselEntry?
    fun getOverlayRoot(): ViewGroup
    fun setActionBarTitle()
    fun setToolbarBackground()
    fun showInfoDialog(title: String, prompt: String, showIcon: Boolean)
    fun onFragmentOffsetChanged(fragment: BaseFragment2, scrolledAmount: Int)
}
