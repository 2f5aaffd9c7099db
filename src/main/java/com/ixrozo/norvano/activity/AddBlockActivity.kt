/*
 * Hosts block selection inside the shared add-vessel page. createIntent packs a BlockRecord and a
 * mode. setupSubmitButton reads both back, then adds the block fragment once under its tag and
 * calls the base setup. getBlockRecord exposes the record, while the vessel entry stays null
 * because nothing here assigns it.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import norvano.block.BlockRecord
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.AddBlockFragment
import com.ixrozo.norvano.getLocalizedString
import app.form.StatefulListener
import app.loadup.VesselEntry
import app.model2.FieldConfig
import app.ui.applyFragmentOps
import app.vessel.BaseAddVesselActivity

class AddBlockActivity : BaseAddVesselActivity(), StatefulListener {

    companion object {
        fun createIntent(context: Context, addBlockOperation: BlockRecord, mode: FieldConfig): Intent {
            val intent = Intent(context, AddBlockActivity::class.java)
            intent.putExtra("ADD_BLOCK_OPERATION", addBlockOperation)
            intent.putExtra("ADD_VESSEL_MODE", mode)
            return intent
        }
    }

    private lateinit var addBlockOperation: BlockRecord
    /**
     * Read when the activity object is built and returned as the toolbar title.
     */
    private val title = getLocalizedString(R.string.select_a_block)
    private fun findFragment() = hostFragmentManager.findFragmentByTag("ADD_BLOCK_FRAGMENT")
            ?.takeIf { it is AddBlockFragment }

    private var vessel: VesselEntry? = null

    // The base's fragment manager, container and mode under the names this screen uses.
    private val hostFragmentManager get() = supportFragments
    private val fragmentContainer get() = fragmentContainerBinding

    /**
     * The JVM name applyMode keeps this method's signature from colliding with a setMode setter
     * generated for the mode property.
     */
    @JvmName("applyMode")
    private fun setMode(mode: FieldConfig) {
        this.mode = mode
    }

    override fun getBlockRecord() = addBlockOperation
    override fun getOverlayRoot() = overlayViewGroup
    override fun getToolbarTitle() = title
    override fun getVesselEntry() = vessel
    override fun setupSubmitButton() {
        try {
            // A missing record or mode returns early, skipping both the fragment add and the base
            // setup.
            addBlockOperation = intent.getParcelableExtra<BlockRecord>("ADD_BLOCK_OPERATION") ?: return
            setMode(intent.getParcelableExtra<FieldConfig>("ADD_VESSEL_MODE") ?: return)
        } catch (e: Exception) {
            return
        }
        // The fragment is added only when the tag lookup finds no AddBlockFragment.
        findFragment() ?: hostFragmentManager.applyFragmentOps {
            add(fragmentContainer.id, AddBlockFragment.create(), "ADD_BLOCK_FRAGMENT")
        }
        super.setupSubmitButton()
    }
}
