/*
 * Hosts an AddEditDistributionFragment that edits a list of parcelable fields. It reads its
 * starting Data from an intent extra and returns the edited visible fields as a result under the
 * same key. Barcodes arrive either from a hardware scanner through register or from the camera
 * scanner activity through onActivityResult. Both paths hand the area, bay and name to the
 * fragment as a StringCallback. The awaitingScan flag is cleared when a hardware scan starts a
 * lookup and set again on success or when the error dialog's callback runs. The scanner helper and
 * the App listener are attached in onResume and detached in onPause.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.data.FeatureFlags
import app.form.StringCallback
import app.main.ActivityHelper
import app.model2.FieldModel
import app.stock2.Area
import app.ui.applyFragmentOps
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.BarcodeLookup
import com.ixrozo.norvano.BarcodeNameResolver
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.Navigator
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.fragments.IOperationValidator
import com.ixrozo.norvano.fragments.stock.adjustment.AddEditDistributionFragment
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.showFadingOverlay
import network.RequestHandle
import java.lang.ref.WeakReference
import com.ixrozo.norvano.ResourceUtils

class AddEditDistributionActivity : ActivityHelper(), AddEditDistributionFragment.IAddEditDistributionListener,
    Navigator, BarcodeLookup.BarcodeLookupListener {

    companion object {
        /**
         * Stores data under "DISTRIBUTION_DATA", the key that restoreState reads and returnResult
         * writes back.
         */
        fun createIntent(context: Context, data: Data): Intent =
            Intent(context, AddEditDistributionActivity::class.java).putExtra("DISTRIBUTION_DATA", data)
    }

    /**
     * Looked up on every access, so it is null before setupViews adds the fragment, or when the
     * added fragment is some other type.
     */
    private val fragment: AddEditDistributionFragment?
        get() = getAddedFragment() as? AddEditDistributionFragment

    private lateinit var data: Data
    private var autoScanEnabled = false
    private val scannerHelper = BarcodeLookup()

    /**
     * The lazy delegate defers reading data until first use, which must come after restoreState
     * has assigned it. The JvmName keeps this property's getter from clashing on the JVM with the
     * getFields override below.
     */
    @get:JvmName("fieldList")
    private val fields: List<Parcelable> by lazy { data.fields }

    /**
     * Entries that are not FieldModel are dropped, so a mixed list yields only its FieldModel
     * entries.
     */
    override fun getFields(): List<FieldModel> = fields.filterIsInstance<FieldModel>()

    override fun register(
        newBarcode: String,
        resolver: BarcodeNameResolver?
    ) {
        // While a lookup is pending, further scans are discarded rather than queued.
        if (!awaitingScan) return
        awaitingScan = false
        scannerHelper.onBarcodeScanned(newBarcode, true, BarcodeLookup.DeviceMode.Scanner)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        // savedInstanceState is ignored and the intent is always reread. An activity started
        // without the extra throws, so callers must use createIntent.
        data = intent.getParcelableExtra("DISTRIBUTION_DATA") ?:
                throw IllegalArgumentException("Initial fields cannot be null.")
    }

    fun onSetupHook() {
        /* No-op */
    }

    /**
     * The scanner's answer comes back through onActivityResult under SCAN_VIEW_ID.
     */
    override fun startBarcodeScanner() {
        startActivityForResult(
            AreaBarcodeScanningActivity.createIntent(this@AddEditDistributionActivity, true),
            AreaBarcodeScanningActivity.SCAN_VIEW_ID
        )
    }

    override fun setupViews() {
        super.setupViews()
        supportActionBarCompat?.subtitle = toolbarSubtitle
        // The barcode button is hidden when the camera-or-extra feature flag is off.
        btnBarcode.setGoneWhen(!FeatureFlags.isCameraOrExtra())
        // The fragment is added only when none is found, so running setupViews again does not
        // stack a second copy.
        if (fragment == null) {
            supportFragmentManagerCompat.applyFragmentOps {
                add(
                    fragmentContainer.id,
                    AddEditDistributionFragment.newInstance(itemId = data.itemId),
                    "ADDED_FRAGMENT"
                )
            }
        }
    }

    fun getShouldShowSearch() = true

    /**
     * Edit mode takes one title string, while Add and Select share the other.
     */
    private val toolbarTitle: String by lazy {
        if (data.mode == Mode.Edit) ResourceUtils.getString(2131952562)
        else ResourceUtils.getString(2131951881)
    }

    private val toolbarSubtitle: String by lazy { data.mode.getLabel() }

    override fun getTitleText(): String = toolbarTitle

    override fun getSubmitLabel(): String = getLocalizedString(R.string.done)

    override fun isCompactLayout(): Boolean = true

    override fun shouldConfirmExit(): Boolean = false

    override fun cleanUpBeforeFinish() {}

    fun isAutoScanEnabled() = autoScanEnabled

    /**
     * Set to false while a scanned barcode is being looked up, so that further scans
     * are ignored until the lookup has finished.
     */
    private var awaitingScan = true

    override fun onFound(
        area: Area,
        bay: String,
        displayedName: String
    ) {
        // Re-arms scanning before forwarding, so the next hardware scan is accepted even if the
        // fragment is not a StringCallback.
        awaitingScan = true
        (getAddedFragment() as? StringCallback)?.onSelected(area, bay, displayedName)
    }

    override fun onLookupFailed(displayedName: String, error: AppError) {
        // The weak reference keeps the dialog callback from holding the activity. If the activity
        // is gone or finishing, the flag is left as it is.
        val weakActivity = WeakReference(this)
        val callback: () -> Unit = {
            val strongActivity = weakActivity.get()
            // Just in case it's been killed off, check for null.
            if (strongActivity != null && !strongActivity.isFinishing) {
                strongActivity.awaitingScan = true
            }
        }
        DialogHelper.showScanError(this, error, displayedName, callback)
    }

    override fun showError(title: String, prompt: String) {
        val weakActivity = WeakReference(this)
        // Dismissing the confirm dialog re-arms scanning under the same weak-reference guard as
        // onLookupFailed.
        DialogHelper.confirmDialog(this, title, prompt) {
            val strongActivity = weakActivity.get()
            if (strongActivity != null && !strongActivity.isFinishing) {
                strongActivity.awaitingScan = true
            }
        }.show()
    }

    override fun onSubmit() {
        // If the fragment is missing or does not implement IOperationValidator, submit does
        // nothing.
        val validator = fragment as? IOperationValidator ?: return
        if (validator.isValid()) {
            returnResult()
        } else {
            validator.showErrors()
        }
    }

    private fun returnResult() {
        val fragment = fragment ?: return
        val visibleFields = fragment.visibleFields
        (visibleFields as? ArrayList<Parcelable> ?: arrayListOf()).let {
            val intent = Intent().putExtra(
                "DISTRIBUTION_DATA", Data(
                    fields = it,
                    mode = data.mode,
                    itemId = data.itemId
                )
            )
            // The result code is 100, not RESULT_OK (-1), so the caller must compare against 100.
            setResult(100, intent)
        }
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result without an intent is ignored. resultCode is not checked, so a non-null intent
        // from the scanner is used whatever its code.
        data ?: return

        when (requestCode) {
            AreaBarcodeScanningActivity.SCAN_VIEW_ID -> {
                (data.getParcelableExtra<AreaBarcodeScanningActivity.Data>("RETURNED_STORAGE_AREA_DATA") ?: return).run {
                    (getAddedFragment() as? StringCallback)
                        ?.onSelected(
                            area,
                            bay,
                            displayedName
                        )
                }
            }
        }
    }

    override fun onPause() {
        // Detaching here means no scans are delivered while the activity is in the background.
        // onResume reattaches both.
        App.removeListener(this)
        this.scannerHelper.release()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        this.scannerHelper.setListener(this)
        App.addListener(this)
    }

    override fun onSubscribed(requestHandle: RequestHandle?) { showFadingOverlay(requestHandle) }

    data class Data(
        val fields: List<Parcelable>,
        val mode: Mode,
        val itemId: Int,
    ) : Parcelable {
        /**
         * The fields are read in exactly the order writeToParcel writes them: count, each
         * parcelable, mode name, itemId. readParcelable may add nulls, which the unchecked cast
         * does not catch.
         */
        @Suppress("UNCHECKED_CAST")
        constructor(parcel: Parcel) : this(
            parcel.readInt().let { size ->
                ArrayList<Parcelable?>(size).apply {
                    repeat(size) { add(parcel.readParcelable(Data::class.java.classLoader)) }
                }
            } as List<Parcelable>,
            Mode.valueOf(parcel.readString()!!),
            parcel.readInt()
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(fields.size)
            fields.forEach { dest.writeParcelable(it, flags) }
            // The mode is written by name, and Mode.valueOf throws if the name read back matches
            // no constant.
            dest.writeString(mode.name)
            dest.writeInt(itemId)
        }

        override fun describeContents(): Int = 0

        /**
         * Android finds the parcel factory through a static field named CREATOR, which this named
         * companion provides.
         */
        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data = Data(parcel)
            override fun newArray(size: Int): Array<Data?> = arrayOfNulls(size)
        }
    }

    enum class Mode {
        Add,
        Edit,
        Select;

        /**
         * Supplies the toolbar subtitle, with a separate string resource for each mode.
         */
        fun getLabel() =
            when (this) {
                Add -> ResourceUtils.getString(2131952729)
                Edit -> ResourceUtils.getString(2131952730)
                Select -> ResourceUtils.getString(2131952731)
            }
    }
}
