/*
 * Hosts the add-vessel screen. onCreate inflates the scaffold layout, binds the toolbar and submit
 * button, then reads the entry and mode from intent extras. Submit clicks, search picks and the
 * returned result all go to whichever fragment is last in the fragment manager. Back and up
 * navigation first close an open LiveSearchFragment. Scroll offsets reported by fragments fade the
 * toolbar background in.
 */
package app.vessel

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import app.loadup.VesselEntry
import app.main.BaseFragment2
import app.model2.FieldConfig
import app.model2.SimpleSearchResult
import app.ui.binding.ScaffoldBinding
import app.ui.applyFragmentOps
import app.ui.loadDrawable
import app.ui.showCardToast
import com.ixrozo.norvano.App
import com.ixrozo.norvano.FieldEditorLauncher
import com.ixrozo.norvano.R
import com.ixrozo.norvano.SpotlightActivity
import com.ixrozo.norvano.activity.LiveSearchHost
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.fragments.LiveSearchFragment
import com.ixrozo.norvano.fragments.wineLoadUpFragments.IAddVesselFragmentOperation
import com.ixrozo.norvano.getStringRes
import com.ixrozo.norvano.getTintedDrawable
import com.ixrozo.norvano.lerp
import kotlin.math.max
import kotlin.math.min

/**
 * Subclasses supply getToolbarTitle, which is read in onCreate via setupToolbar and again whenever
 * a live search panel closes.
 */
abstract class BaseAddVesselActivity : SpotlightActivity(),
    LiveSearchFragment.OnLiveSearchInteractionListener,
    AddVesselHost {
    /**
     * Lazy keeps the first value it reads, so the first access must come after setSupportActionBar
     * in setupToolbar, or the null is kept.
     */
    protected val toolbarActionBar by lazy { supportActionBar }
    private val helper = FieldEditorLauncher()
    protected val supportFragments: FragmentManager by lazy { supportFragmentManager }
    /**
     * The cast throws if R.id.nav_host is not a NavHostFragment; only setupSubmitButton touches
     * it.
     */
    private val navHostFragment by lazy { supportFragments.findFragmentById(R.id.nav_host) as NavHostFragment }

    // UI Views
    protected lateinit var fragmentContainerBinding: FrameLayout
    private lateinit var btnSubmit: AppCompatButton
    private lateinit var customToolbarBinding: Toolbar
    /**
     * Last alpha applied by onFragmentOffsetChanged; that method keeps it between 0 and 170.
     */
    private var currentAlpha: Int = 255
    // Data
    protected lateinit var vesselToAddItem: VesselEntry
    protected lateinit var mode: FieldConfig
    protected lateinit var overlayViewGroup: ConstraintLayout

    override fun getCurrentMode(): FieldConfig = mode

    /**
     * Marks the panel as closing and hides the keyboard before the delayed close animation; the
     * panel is removed and the title restored only once the animation finishes.
     */
    private fun startLiveSearch(fragment: LiveSearchFragment) {
        fragment.closing = true
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(window.decorView.windowToken, 0)
        postWithDelay(0.1f) {
            fragment.animateClose {
                supportFragments.applyFragmentOps { remove(fragment) }
                setActionBarTitle()
            }
        }
    }

    override fun setActionBarTitle() {
        toolbarActionBar?.title = getToolbarTitle()
    }

    override fun setToolbarBackground() {
        // mutate gives a drawable whose alpha can change without affecting other users of the same
        // resource; this one keeps its alpha untouched.
        val baseDrawable = ContextCompat.getDrawable(this, R.color.toolbar_gradient_background)!!.mutate()
        postWithDelay(0.3f) {
            customToolbarBinding.background = baseDrawable
        }
    }

    private fun returnAddedVessels() {
        // Only the topmost fragment is asked; if it lacks the interface, its items are not an
        // ArrayList, or the list is empty, no result is set.
        val myList = supportFragments.fragments.last() as? IAddVesselFragmentOperation
        myList?.getItems()?.let {
            it as? ArrayList<Parcelable>
        }?.let { list ->
            if(list.isNotEmpty()){
                val returnIntent = Intent().apply {
                    putParcelableArrayListExtra("NEW_ADDED_VESSELS", list)
                }
                // The list is returned with result code 100 under the key NEW_ADDED_VESSELS.
                setResult(100, returnIntent)
            }
        }
    }

    override fun finish() {
        // Runs before super.finish so the result is set before the activity closes;
        // onSupportNavigateUp also comes through here.
        returnAddedVessels()
        super.finish()
    }



    override fun onSearchResultSelected(result: SimpleSearchResult?) {
        // The open live search panel is itself the last fragment; the pick goes to the form below it.
        val fragment = supportFragments.fragments.lastOrNull { it !is LiveSearchFragment }
        if (fragment != null) {
            val listener = fragment as? LiveSearchFragment.OnLiveSearchInteractionListener
            listener?.onSearchResultSelected(result)
        }
    }

    companion object {
        // Scroll distance over which the toolbar background fades in
        val scrollRange: Int = App.compositionRoot.resources?.let {
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                120f,
                it.displayMetrics
            ).toInt()
        } ?: 120
    }

    override fun onBackPressed() {
        // A back press with the panel open only closes the panel; the next press leaves the
        // screen.
        if (tryOpenLiveSearch()) return
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val main = ScaffoldBinding.inflate(layoutInflater)
        setContentView(main.root)
        fragmentContainerBinding = main.sortFrame
        btnSubmit = main.applyButton
        overlayViewGroup = main.filterLayout
        customToolbarBinding = main.toolbar
        setupToolbar()
        setupSubmitButton()
        try {
            // A missing extra throws here, so mode stays unset and any later getCurrentMode or
            // showInfoDialog call throws on the lateinit access.
            vesselToAddItem = intent.getParcelableExtra("VESSEL_TO_ADD_ITEM")!!
            mode = intent.getParcelableExtra("ADD_VESSEL_MODE")!!
        } catch (ex: Exception) {
            // Missing extras leave the properties uninitialized
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // When a panel was closed, up navigation stops here and returns false without finishing.
        if (tryOpenLiveSearch()) return false
        finish()
        return super.onSupportNavigateUp()
    }


    protected open fun setupSubmitButton() {
        // The nav host is removed only when it is added. The button then acts on whatever fragment
        // is last at click time.
        if (navHostFragment.isAdded) supportFragments.applyFragmentOps {
            remove(navHostFragment)
        }
        btnSubmit.text = getStringRes(R.string.submit_items)
        btnSubmit.setOnClickListener {
            val myList = supportFragments.fragments.last() as? IAddVesselFragmentOperation
            myList?.submit()
        }
    }


    abstract fun getToolbarTitle(): String

    private fun tryOpenLiveSearch(): Boolean {
        val fragment = supportFragments.fragments.lastOrNull()
            ?: return false

        if (fragment !is LiveSearchFragment){
            return false
        }
        startLiveSearch(fragment)
        return true
    }

    override fun showInfoDialog(
        title: String,
        prompt: String,
        showIcon: Boolean
    ) {
        // The card is shown in QR code mode or when showIcon is true; otherwise nothing happens.
        if (mode.qrCode == FieldConfig.QrCodeMode.QRCodeMode || showIcon)
            showCardToast(title, prompt, loadDrawable(R.drawable.ic_reds_drawable))
    }

    // Helper functions
    protected fun setupToolbar() {
        setSupportActionBar(customToolbarBinding)
        toolbarActionBar?.apply {
            setHomeAsUpIndicator(R.drawable.vector_arrow_back_white.getTintedDrawable(R.color.black))
            setDisplayHomeAsUpEnabled(true)
            title = getToolbarTitle()
        }
    }

    override fun onFragmentOffsetChanged(fragment: BaseFragment2, scrolledAmount: Int) {
        // 150 is used when there is no action bar.
        val toolbarHeight = toolbarActionBar?.height ?: 150
        // Scroll progress from the top to the toolbar, clamped to [0,1]
        val progress = max(0f, min(1f, scrolledAmount.toFloat() / (scrollRange - toolbarHeight)))
        // A new mutated drawable is made for each call, so setting its alpha never touches the
        // shared resource.
        val drawable = ContextCompat.getDrawable(this, R.color.toolbar_gradient_background)!!.mutate()
        currentAlpha = lerp(0f, 170f, progress * progress).toInt()

        drawable.alpha = currentAlpha
        customToolbarBinding.background = drawable
    }


}
