package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.data.ErrorDialogs
import app.form.ServiceProvider
import app.model2.FileUploadResult
import app.model2.UploadableFile
import app.model2.Operation2
import app.pager.ReceivalPagerAdapter
import app.pager.ReceivalPagerAdapter.ReceivalPage
import app.ui.binding.TabbedPagerBinding
import com.ixrozo.norvano.ActionType
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.SpotlightActivity
import com.ixrozo.norvano.addMenuItemWithIcon
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.showFadingOverlay
import com.ixrozo.norvano.fragments.newFruitReceival.BinScaleFragment
import com.ixrozo.norvano.fragments.newFruitReceival.DocketDeliveryFragment
import com.ixrozo.norvano.fragments.newFruitReceival.TruckScaleFragment
import java.lang.ref.WeakReference

/**
 * Receives fruit on the scales: the scale type is chosen (or given by the caller's intake), then
 * the truck or bin scale page takes the weights. Submit, suspend and delete go to intake/...; a
 * done receival returns result 100 with "wasSuccessful" and "KEY_BLOCK_ID". Where the server sends
 * delivery dockets, a submitted receival goes on to its docket page: signed, it is sent to the
 * ticked parties (the signature uploaded first).
 */
class NewFruitReceivalActivity : SpotlightActivity(), FruitReceivalView, ServiceProvider {

    /** New: the scale type can still be chosen again. Edit: the intake was handed in. */
    enum class ReceivalMode { New, Edit }

    companion object {
        const val requestCode = 120
        const val REQUEST_CODE = requestCode
        val resultCode get() = requestCode

        fun getIntent(context: Context, blockId: Int, blockName: String?, scaleType: String): Intent =
            createIntent(context, blockId, blockName, scaleType)

        /** From a job of a work order: [origin] names where the receival was started. */
        fun createIntent(
            context: Context, blockId: Int, blockName: String?, scaleType: String, booking: Operation2?, origin: String
        ): Intent = createIntent(context, blockId, blockName, scaleType, booking).putExtra("KEY_ORIGIN", origin)

        fun createIntent(
            context: Context,
            blockId: Int,
            blockName: String?,
            scaleType: String,
            booking: Operation2? = null,
            bookingId: Int? = null
        ): Intent = Intent(context, NewFruitReceivalActivity::class.java).apply {
            putExtra("KEY_BLOCK_ID", blockId)
            putExtra("KEY_BLOCK_NAME", blockName)
            putExtra("KEY_SCALE_TYPE", scaleType)
            putExtra("ARG_RECEIVAL", booking)
            bookingId?.let { putExtra("KEY_BOOKING_ID", it) }
        }
    }

    private lateinit var binding: TabbedPagerBinding
    private lateinit var pagerAdapter: ReceivalPagerAdapter
    private var receival: Operation2? = null
    private var docket: app.receival.Receival? = null
    private var picker = ReceivalMode.New
    private var page = ReceivalPage.ScaleTypeInit
    private var blockId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TabbedPagerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.includedBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = intent.getStringExtra("KEY_BLOCK_NAME") ?: getLocalizedString(R.string.receival_title)
        binding.tabLayout.setGoneWhen(true)
        // The receival fills no header, so its pages start under the toolbar.
        binding.headerLayout.setGoneWhen(true)
        binding.dividerView.setGoneWhen(true)
        (binding.viewPager.layoutParams as ViewGroup.MarginLayoutParams).topMargin = binding.includedBinding.toolbar.layoutParams.height

        blockId = intent.getIntExtra("KEY_BLOCK_ID", -1)
        @Suppress("DEPRECATION")
        receival = intent.getParcelableExtra("ARG_RECEIVAL")
        receival?.let {
            picker = ReceivalMode.Edit
            page = if (it.mode == Operation2.OperationMode.BinMode) ReceivalPage.BinScale else ReceivalPage.TruckScale
        }

        // The scale pages fill their rows from the receival once their views exist.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                when (f) {
                    is TruckScaleFragment -> f.reloadFields2()
                    is BinScaleFragment -> f.loadReceival()
                }
            }
        }, false)
        binding.viewPager.pagingEnabled = false
        pagerAdapter = ReceivalPagerAdapter(supportFragmentManager)
        binding.viewPager.adapter = pagerAdapter
        binding.actionButton.text = getLocalizedString(2131952561)
        binding.actionButton.setOnClickListener { if (docket != null) sendDocket() else submit(ActionType.Save) }
        setFilter(page)
    }

    override fun getReceival(): Operation2? = receival

    override fun getDeliveryDocket(): app.receival.Receival? = docket

    override fun getPicker(): ReceivalMode = picker

    override fun getPosition(): Int = page.getPosition()

    override fun getScaleId(): Int = blockId

    /** The booking the caller opened this screen from: the intake the scale type starts carries it. */
    override fun getBookingId(): Int? = intent.getIntExtra("KEY_BOOKING_ID", -1).takeIf { it != -1 }

    override fun getOverlayViewGroup(): ViewGroup = binding.frameLayout

    override fun bindReceival(receival: Operation2, page: ReceivalPage) {
        this.receival = receival
        // The pages read the receival when they are made, so they are made again for the new one.
        refresh()
        setFilter(page)
    }

    override fun setFilter(page: ReceivalPage) {
        this.page = page
        binding.viewPager.setCurrentItem(page.getPosition(), false)
        binding.actionButton.setGoneWhen(receival?.canEdit != true || page == ReceivalPage.ScaleTypeInit)
        invalidateOptionsMenu()
    }

    override fun refresh() {
        pagerAdapter = ReceivalPagerAdapter(supportFragmentManager)
        binding.viewPager.adapter = pagerAdapter
        binding.viewPager.setCurrentItem(page.getPosition(), false)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (receival?.canEdit == true && page != ReceivalPage.ScaleTypeInit && docket == null) {
            menu.add(0, R.id.suspendItem, 0, getLocalizedString(2131952106))
        }
        if (receival?.canDelete == true && docket == null) {
            menu.addMenuItemWithIcon(R.id.delItem, 2131952880, 2131165556)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.suspendItem -> submit(ActionType.Suspend)
            R.id.delItem -> DialogHelper.confirmDenySheet(
                this,
                getLocalizedString(2131951880),
                getLocalizedString(2131951895),
                getLocalizedString(R.string.cancel),
                getLocalizedString(2131952107),
                true,
                { delete() },
                {}
            ).show()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        // The receival is in once its docket shows; leaving the docket unsent keeps it so.
        if (docket != null) finishWithSuccess() else finish()
        return true
    }

    private fun submit(actionType: ActionType) {
        val operation = receival ?: return
        // The bins go as the bin scale page holds them (the add-bins screen returns copies).
        if (operation.mode == Operation2.OperationMode.BinMode) supportFragmentManager.fragments.filterIsInstance<BinScaleFragment>().firstOrNull()?.let { operation.binFields = it.binGroups }
        val ref = WeakReference(this)
        showFadingOverlay(ApiClient.submitReceival(operation, actionType) { _, error ->
            val activity = ref.get() ?: return@submitReceival
            if (activity.isFinishing) return@submitReceival
            val operationId = operation.operationId
            if (error == null && actionType == ActionType.Save && operationId != null && SessionManager.hasSendDeliveryDocket()) {
                activity.openDocket(operationId)
            } else if (error == null) {
                activity.finishWithSuccess()
            } else if (error is AppError.MultiError) {
                // Accepted warnings go with the next try.
                ErrorDialogs.showError(activity, error, confirmCallback = { proceed, _ ->
                    if (proceed) {
                        operation.exceptionList.addAll(error.exceptions)
                        activity.submit(actionType)
                    }
                })
            } else {
                ErrorDialogs.showError(activity, error)
            }
        })
    }

    /** Fetches the submitted receival's docket and shows it on the docket page. */
    private fun openDocket(operationId: Int) {
        val ref = WeakReference(this)
        showFadingOverlay(ApiClient.startDeliveryDocket(operationId) { result, error ->
            val activity = ref.get() ?: return@startDeliveryDocket
            if (activity.isFinishing) return@startDeliveryDocket
            val started = result as? app.receival.Receival
            if (started == null) {
                ErrorDialogs.showError(activity, error)
                return@startDeliveryDocket
            }
            activity.docket = started
            activity.refresh()
            activity.setFilter(ReceivalPage.DocketDelivery)
        })
    }

    /**
     * Sends the docket to the parties ticked on its page: without a signature the page points at
     * it; a new signature is uploaded first and goes by the id the upload gives it.
     */
    private fun sendDocket() {
        val docket = docket ?: return
        val docketPage = supportFragmentManager.fragments.filterIsInstance<DocketDeliveryFragment>().firstOrNull() ?: return
        val signature = docket.signature
        if (signature == null) {
            docketPage.scrollToSignatureAndWobble()
            return
        }
        docket.growerEnabled = docketPage.growerName != null
        docketPage.growerName?.let { docket.grower?.email = it }
        docket.carrierEnabled = docketPage.carrierName != null
        docketPage.carrierName?.let { docket.carrier?.email = it }
        docket.userEnabled = docketPage.mandatoryEmailName != null
        docketPage.mandatoryEmailName?.let { docket.user?.email = it }
        docket.additionalFields = docketPage.fieldGroups()
        if (signature !is UploadableFile || signature.id != null) return saveDocket(docket)
        val ref = WeakReference(this)
        ApiClient.uploadFileAsync(signature, {}, {}) { result, error ->
            val activity = ref.get() ?: return@uploadFileAsync
            if (activity.isFinishing) return@uploadFileAsync
            val uploaded = result as? FileUploadResult
            if (uploaded == null || error != null) {
                ErrorDialogs.showError(activity, error)
            } else {
                signature.id = uploaded.fileGuid
                activity.saveDocket(docket)
            }
        }
    }

    private fun saveDocket(docket: app.receival.Receival) {
        val ref = WeakReference(this)
        showFadingOverlay(ApiClient.saveDeliveryDocket(docket) { _, error ->
            val activity = ref.get() ?: return@saveDeliveryDocket
            if (activity.isFinishing) return@saveDeliveryDocket
            if (error == null) {
                activity.finishWithSuccess()
            } else if (error is AppError.MultiError) {
                // Accepted warnings go with the next try.
                ErrorDialogs.showError(activity, error, confirmCallback = { proceed, _ ->
                    if (proceed) {
                        (docket.confirmedExceptions as MutableSet<String>).addAll(error.exceptions)
                        activity.saveDocket(docket)
                    }
                })
            } else {
                ErrorDialogs.showError(activity, error)
            }
        })
    }

    private fun delete() {
        val operation = receival ?: return
        val ref = WeakReference(this)
        showFadingOverlay(ApiClient.deleteReceival(operation) { _, error ->
            val activity = ref.get() ?: return@deleteReceival
            if (activity.isFinishing) return@deleteReceival
            if (error == null) activity.finishWithSuccess() else ErrorDialogs.showError(activity, error)
        })
    }

    private fun finishWithSuccess() {
        setResult(100, Intent().apply {
            putExtra("wasSuccessful", true)
            (receival?.blockId ?: blockId.takeIf { it != -1 })?.let { putExtra("KEY_BLOCK_ID", it) }
        })
        finish()
    }
}
