package com.ixrozo.norvano.activity

import android.annotation.SuppressLint
import android.content.res.Resources
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import com.ixrozo.norvano.App
import com.ixrozo.norvano.ColorUtils
import com.ixrozo.norvano.DistanceUtils
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ToolbarAction
import com.ixrozo.norvano.addMenuItemForType
import com.ixrozo.norvano.appendSpannedText
import com.ixrozo.norvano.getResourceString
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.setInvisibleWhen
import com.ixrozo.norvano.showFadingOverlayWithCallback
import app.model2.CallbackAsyncTask
import app.model2.DeferredResult
import app.ui.binding.ToolbarScreenBinding
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import app.model.site.Place2
import app.model.site.ReportBlock
import app.model.site.SiteAddress
import com.ixrozo.norvano.getLocalizedString

/**
 * Base screen for picking a place on a map with a fixed center pin. Subclasses supply the starting
 * place, fallback camera and what to do with the result.
 */
abstract class PlacePickerActivity : LocationActivity(), OnMapReadyCallback {

    companion object

    private var editMode = false // indicates whether or not the user is editing the location
    private var selectedPlace: Place? = null // if the user selected a location from the auto complete dialog, the associated Place object is stored here
    private var locationConfirmed = false
    private lateinit var autocompleteFragment: AutocompleteSupportFragment
    private lateinit var pinContainer: ConstraintLayout
    private lateinit var instructionsLabel: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var geoCoder: Geocoder
    private var geocodeTask: CallbackAsyncTask? = null
    private var isProgrammaticMove = false
    private lateinit var binding: ToolbarScreenBinding

    protected val isEditMode: Boolean
        get() = editMode

    protected val isLocationConfirmed: Boolean
        get() = locationConfirmed

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * This constructs the activity. Subclasses load their initial state in [loadInitialState].
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ToolbarScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        bindViews()

        // If loadInitialState throws, onCreate stops here, so the map is never requested and
        // onMapReady never runs.
        try {
            loadInitialState()
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        // Only VineyardBlock sources start in edit mode, where moving the map resolves a new
        // address for the pin.
        editMode = locationSource.artworkType is ReportBlock.VineyardBlock

        geoCoder = Geocoder(this)

        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(listOf(Place.Field.ID, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS, Place.Field.LAT_LNG))
        autocompleteFragment.setHint(getResourceString(R.string.search_title))

        // Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(object : PlaceSelectionListener {
            override fun onPlaceSelected(place: Place) {
                // isProgrammaticMove is not set, so this move is handled like a user drag. In edit
                // mode the idle listener then resolves the pin, usually reusing this place because
                // the pin lands on it.
                map?.animateCamera(CameraUpdateFactory.newLatLng(place.latLng!!), 400, null)
                selectedPlace = place
            }

            override fun onError(status: Status) {
            }
        })

        autocompleteFragment.view?.findViewById<EditText>(com.google.android.libraries.places.R.id.places_autocomplete_search_input)?.apply {
            textSize = 14f
            ellipsize = TextUtils.TruncateAt.END
            filters = arrayOf(InputFilter { source, _, _, dest, _, _ ->
                // source is the new character(s) being typed
                source
            })
        }

        autocompleteFragment.view?.findViewById<ImageView>(com.google.android.libraries.places.R.id.places_autocomplete_search_button)?.apply {
            setColorFilter(ContextCompat.getColor(context, R.color.primary_dark))
            // 16dp converted to pixels, or 16 when no resources are available
            val startResources: Resources? = App.appContext.resources
            val startPadding = if (startResources == null) 16 else TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, startResources.displayMetrics).toInt()
            val endResources: Resources? = App.appContext.resources
            val endPadding = if (endResources == null) 16 else TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, endResources.displayMetrics).toInt()
            setPadding(startPadding, 0, endPadding, 0)
        }
        autocompleteFragment.view?.findViewById<ImageView>(com.google.android.libraries.places.R.id.places_autocomplete_clear_button)?.apply {
            setImageResource(R.drawable.ic_clear_black_24dp)
        }
    }

    abstract fun loadInitialState()

    @SuppressLint("MissingSuperCall")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.addMenuItemForType(ToolbarAction.TextDone)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == ToolbarAction.TextDone.textResId) {
            requestFinish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.save)?.apply {
            // Done stays disabled while a reverse geocode is pending. showProgress invalidates the
            // menu so this is checked again.
            isEnabled = geocodeTask == null

            val sb = SpannableStringBuilder()
            sb.appendSpannedText(
                getResourceString(R.string.done),
                ForegroundColorSpan(ColorUtils.resolveColorWithAlpha(App.appContext, R.color.primary, if (isEnabled) 1f else 0.5f)),
                DialogHelper.typefaceSpan()
            )
            title = sb
        }
        return true
    }

    /**
     * This listener captures any clicks on the back button in the action bar and simply finishes
     * the activity. This allows the back button to behave just like hitting finish when the user
     * uses the back button to exit the page.
     */

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return false
    }

    /**
     * This method is fired when the user locatopn has changed. The search bar is updated to use
     * the location as a bias for the search query.
     * @param location
     */
    override fun onLocationChanged(location: Location) {
        super.onLocationChanged(location)

        // The bounds hold a single point, so the search is biased toward the user's position
        // rather than limited to an area.
        val b = LatLngBounds.builder().include(LatLng(location.latitude, location.longitude)).build()
        autocompleteFragment.setLocationBias(RectangularBounds.newInstance(b))
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        googleMap.uiSettings.isMyLocationButtonEnabled = false

        binding.overlayButtons.apply {
            setMap(googleMap)
            setMapTypeButtonState(locationSource.artworkType is ReportBlock.PlainBlock)
        }

        ensureLocationPermission()

        // Posted so the app bar and bottom frame have been laid out and their bottom and height
        // are real values.
        binding.appBarLayout.post {
            // The pin and the map get the same padding, so the pin's visual center matches the
            // camera target used for geocoding.
            pinContainer.setPadding(0, binding.appBarLayout.bottom, 0, binding.frameLayout.height)

            map?.let { googleMap ->
                googleMap.setPadding(0, binding.appBarLayout.bottom, 0, binding.frameLayout.height)
                locationSource.location?.let { location ->
                    isProgrammaticMove = true
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 17f))
                } ?: run {
                    val lastKnown = lastKnownLatLng
                    // If there is no last known position and no location fix, the camera stays
                    // where it is and the flag stays false.
                    when {
                        lastKnown != null -> {
                            isProgrammaticMove = true
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastKnown, zoomLevel ?: 17f))
                        }
                        googleMap.myLocation != null -> {
                            isProgrammaticMove = true
                            centerOnUserLocation(true)
                        }
                    }
                }

            }
        }

        googleMap.apply {
            setOnMapClickListener {
                // map clicks are ignored
            }

            setOnCameraMoveStartedListener {

                if (isProgrammaticMove) return@setOnCameraMoveStartedListener

                // A pending lookup belongs to the old pin position, so it is dropped.
                geocodeTask?.cancel(true)
                if (editMode) {
                    showProgress(true)
                }
            }
            setOnCameraIdleListener {
                // The first idle after a programmatic move clears the flag, so later user drags
                // are handled.
                if (isProgrammaticMove) { isProgrammaticMove = false; return@setOnCameraIdleListener }
                if (editMode) {
                    reverseGeocodeCurrentPin(false) { _, _ -> }
                }
            }
        }
    }

    /**
     * Sets the [currentLocation] and updates the text on the page to reflect the given address.
     * @param address
     */
    private fun showLocation(address: SiteAddress?) {
        // The location counts as confirmed even when no address was found.
        locationConfirmed = true
        showProgress(false)

        // A null address shows the move-map prompt instead of an address.
        instructionsLabel.text = address?.formattedAddress ?: getResourceString(R.string.move_map)
        currentLocation = address
    }

    /**
     * Only showLocation writes this value.
     */
    protected var currentLocation: SiteAddress? = null // the address resolved for the pin
        private set

    /**
     * The pin's coordinates: the map's centre, or while no map is ready, the place picked in the
     * search, else where onMapReady would have put the camera.
     */
    protected val pinLocation: LatLng?
        get() = map?.cameraPosition?.target ?: selectedPlace?.latLng ?: locationSource.location ?: lastKnownLatLng

    abstract val lastKnownLatLng: LatLng?
    abstract val zoomLevel: Float?

    abstract fun runWhenMapReady(runnable: () -> Unit)

    protected abstract fun applyResult(apply: Boolean)

    abstract val locationSource: Place2

    /**
     * This method sets visibility for all the various page features between a spinning processing
     * icon and a clickable done icon / selectmodel instruction.
     * @param loading
     */
    protected fun showProgress(loading: Boolean) {
        invalidateOptionsMenu()
        if (loading) {
            // The old address text is cleared so it does not reappear when the label is shown
            // again.
            instructionsLabel.text = " "
        }

        progressBar.setGoneWhen(!loading)
        instructionsLabel.setInvisibleWhen(loading)
    }

    fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(getLocalizedString(R.string.location_search_title))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun bindViews() {
        autocompleteFragment = supportFragmentManager.findFragmentById(R.id.autocomplete_fragment) as AutocompleteSupportFragment
        pinContainer = binding.contentLayout
        instructionsLabel = binding.titleView
        progressBar = binding.progressBar
        progressBar.setGoneWhen(true)
    }

    /**
     * This method fires off a reverse geocode for the center pin coordinates. This allows us to
     * take the user's desired coordinates and convert them into an address. Additionally, we're
     * doing some checks to potentially let the autocomplete place object behave as the selected
     * model before performing the reverse geocode call to get more information about it.
     * @param isSaving whether to show the fading overlay until the lookup has completed
     */
    protected fun reverseGeocodeCurrentPin(isSaving: Boolean, result: ((SiteAddress?, Boolean) -> Unit)?) {

        // With no map or camera yet, nothing happens: result is not called and no overlay is
        // shown.
        val pin = pinLocation ?: return

        // Every path below completes this, so the fading overlay started when saving is always
        // released.
        val deferredResult = DeferredResult()

        geocodeTask?.cancel(true)

        // if the coordinate of the map pin are within a few meters of the place, re-use the selected place
        // instead of doing a reverse geocode again

        val latLng = selectedPlace?.latLng
        val address = selectedPlace?.address
        val components = selectedPlace?.addressComponents

        // For example, a pin 6 m from the selected place reuses its address, while 15 m triggers a
        // new lookup.
        if (latLng != null && address != null && components != null && DistanceUtils.distance(latLng, pin) < 10f) {
            val siteAddress = SiteAddress(address, components)
            showLocation(siteAddress)
            result?.invoke(siteAddress, false)
            deferredResult.complete(null)
        } else {

            // Clearing geocodeTask in both callbacks enables Done again.
            CallbackAsyncTask({ address ->
                geocodeTask = null
                val resolved = (address as? Address)?.let { addressEx -> SiteAddress(addressEx) }
                showLocation(resolved)
                result?.invoke(resolved, false)
                deferredResult.complete(null)
            }, {
                geocodeTask = null
                result?.invoke(null, true)
                deferredResult.complete(null)
            }).also { geocodeTask = it }.execute({
                // Geocoder exceptions become a null address, so they go to the success callback
                // and show the move-map prompt, not the failure callback.
                try {
                    geoCoder.getFromLocation(
                        pin.latitude,
                        pin.longitude,
                        1
                    )?.firstOrNull()
                } catch (e: Exception) {
                    null
                }
            })
        }

        // On the reuse path the result is already complete before the overlay is shown.
        if (isSaving) {
            showFadingOverlayWithCallback(deferredResult)
        }
    }

    /**
     * Finishing waits for the map, because applyResult may read the camera or pin state.
     */
    private fun requestFinish() = runWhenMapReady {
        finishWithResult(true)
    }

    private fun finishWithResult(apply: Boolean) {
        // applyResult runs before finish so subclasses can still set the activity result.
        applyResult(apply)
        finish()
    }
}
