/*
 * Shows a list of places on a Google Map inside two bottom sheets: a list card of all places and a
 * detail card for one selected place. The places come from the launching intent and are split into
 * those with a location, which get markers, and those without. Tapping a marker or a list row
 * selects a place. Tapping a place without a location opens BlockMapsEditActivity; its result is
 * applied through onActivityResult using the index saved in pendingResult. Sheet callbacks keep
 * the map's bottom padding in step with whichever sheet is visible. Leaving returns every place,
 * edited or not, under "places" with result code 100.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.core.app.ShareCompat
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.model.site.Place2
import app.ui.binding.MapScreenBinding2
import com.ixrozo.norvano.App
import com.ixrozo.norvano.DistanceUtils
import com.ixrozo.norvano.MapLocationCard
import com.ixrozo.norvano.MapLocationsListCard
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.lerp
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import kotlin.math.min
import com.ixrozo.norvano.ViewEffectsUtils

class MapsActivity : LocationActivity() {
    companion object {
        const val CARD_LIMIT = 8

        /**
         * Read from an integer resource on every access; falls back to -1 when the composition
         * root has no resources.
         */
        val requestCode: Int get() =
            App.instance.compositionRoot.resources?.getInteger(R.integer.maps_request_code) ?: -1

        /**
         * Builds the launch intent; readIntentExtras expects both extras and fails when either is
         * missing or blockId is -1.
         */
        fun createIntent(context: Context, fields: List<Place2>, blockId: Int): Intent =
            Intent(context, MapsActivity::class.java).apply {
                putParcelableArrayListExtra("locations", ArrayList(fields))
                putExtra("blockId", blockId)
            }
    }

    /**
     * The lateinit views below are assigned in onCreate, by the binding inflation and then
     * bindCards, before any other method touches them.
     */
    private lateinit var binding: MapScreenBinding2

    private lateinit var locationCardView: MapLocationCard

    private lateinit var locationsListCardView: MapLocationsListCard

    // Target latlng to animate the camera to once the card sheet has settled
    private var pendingLatLng: LatLng? = null

    // Whether the locations list was shown before a card was selected
    private var listExpandedBeforeCard = false

    /**
     * Set by refreshMarkers(true) when the my-location layer is on, and cleared by the first
     * focusOnLocation, so only the first location fix moves the camera.
     */
    private var shouldFollowLocation = false

    // Index of the clicked place and whether it already had a location
    private var pendingResult: Pair<Int, Boolean>? = null

    // Our places to show in the cards
    private val placesWithLocation: MutableList<Place2> = mutableListOf()
    private val placesWithoutLocation: MutableList<Place2> = mutableListOf()

    /**
     * Stays -1 until readIntentExtras succeeds; it is forwarded to the editor activity.
     */
    private var blockId: Int = -1

    // To detect when our respective cards intersect
    private var locationsListTop: Int = Int.MAX_VALUE
    /**
     * Both tops start at Int.MAX_VALUE, so before either sheet has slid, the other sheet's
     * intersection check in onSlide passes.
     */
    private var locationCardTop: Int = Int.MAX_VALUE

    // Markers shown on the map
    private var markers: MutableList<Marker> = mutableListOf()

    /**
     * Needs binding to be inflated first, because it installs binding.toolbar as the action bar.
     */
    fun setupToolbar() {
        setSupportActionBar(binding.toolbar)

        supportActionBar?.title = getLocalizedString(R.string.locations_on_map)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun bindCards() {
        locationCardView = binding.locationCard
        locationsListCardView = binding.locationsListCard
    }

    /**
     * Partitions the "locations" extra by whether each place has a location, filling both lists in
     * their original relative order. The second block also validates blockId and replaces the
     * lists again. It throws IllegalArgumentException when extras, blockId or locations are
     * missing.
     */
    private fun readIntentExtras() {
        // Handle place(s) from intent
        intent.extras?.also {
            it.getParcelableArrayList<Place2>("locations")?.also { locations ->
                val splitLocations = locations.toList()
                    .partition { p -> p.location != null }

                placesWithLocation.apply {
                    clear()
                    addAll(splitLocations.first)
                }
                placesWithoutLocation.apply {
                    clear()
                    addAll(splitLocations.second)
                }
            }
        }

        intent.extras?.also {
            // -1 is the default for a missing key, so it is treated the same as an absent blockId.
            val blockId = it.getInt("blockId", -1).run {
                if (this == -1)
                    null
                else
                    this
            }

            val places = it.getParcelableArrayList<Place2>("locations")?.toList()

            if ((blockId == null) or (places == null))
                throw IllegalArgumentException("${MapsActivity::class.java.simpleName}: Couldn't find some or all of the following required extras -> 'place','blockId'")

            this.blockId = blockId!!

            val splitLocations = places!!
                .partition { p -> p.location != null }

            placesWithLocation.apply {
                clear()
                addAll(splitLocations.first)
            }
            placesWithoutLocation.apply {
                clear()
                addAll(splitLocations.second)
            }
        }
            ?: throw IllegalArgumentException(
                "${MapsActivity::class.java.simpleName}: extras should not be empty"
            )
    }

    /**
     * Binds the place at index to the detail card; indices out of range are ignored. If the card
     * was not yet collapsed, the list is hidden and the camera move is deferred until the card
     * settles. Otherwise only the padding is recomputed.
     */
    private fun selectPlace(index: Int) {
        val place = placesWithLocation.getOrNull(index) ?: return

        val marker = markers.getOrNull(index)

        locationCardView.bindPlace(place)

        if (!locationCardView.isCollapsed()) {
            // Will need this value after sheet is collapsed
            this.listExpandedBeforeCard = locationsListCardView.isSheetShown()

            // The list sheet is made hideable so hide() can take effect; collapseList sets it back
            // to false when restoring the list.
            locationsListCardView.bottomSheetBehavior.isHideable = true
            locationsListCardView.hide()
            locationCardView.collapse()

            // Consumed by the detail card's onStateChanged once it reaches collapsed or expanded,
            // so the camera animates only after the sheet has stopped moving.
            this.pendingLatLng = marker?.position

            marker?.showInfoWindow()
        } else {
            // Resize map to fit the new collapsedHeight of the card
            locationCardView.post {
                // Posted so the padding is read after the new place's layout has updated the
                // card's heights.
                updateMapPadding()
            }
        }
    }

    /**
     * Sets the top padding to 72dp and the bottom padding to the smaller card height. For example,
     * a peek height of 200 and a sheet height of 150 give a bottom padding of 150 px.
     */
    private fun updateMapPadding() {
        // Bottom padding is the lesser of the card's collapsed and full height
        val collapsedHeight =
            locationCardView.bottomSheetBehavior.peekHeight.toFloat()
        val expandedHeight =
            locationCardView.bottomSheetHeight.toFloat()

        val lesser = min(collapsedHeight, expandedHeight).toInt()

        map?.setPadding(
            0,
            with(App.instance.compositionRoot.resources) {
                if (this != null)
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        72f, this.displayMetrics
                    ).toInt()
                else
                    72
            },
            0,
            lesser
        )
    }

    /**
     * Passes the current camera target and zoom so the editor can open at the same view; both are
     * null if the map is not ready yet.
     */
    private fun openEditor(place: Place2) {
        val coordinates = map?.cameraPosition?.target
        val zoom = map?.cameraPosition?.zoom

        // Let the user pick coordinates here
        startActivityForResult(
            BlockMapsEditActivity.createIntent(
                this@MapsActivity,
                place,
                blockId,
                coordinates,
                zoom
            ),
            BlockMapsEditActivity.maxSize
        )
    }

    /**
     * Turns following off first, so each location update triggers at most one camera move.
     */
    private fun focusOnLocation(lng: LatLng) {
        shouldFollowLocation = false

        if (markers.isEmpty()) {
            // Without markers there are no bounds to fit, so the camera zooms to level 15 on the
            // location over 250 ms.
            map?.animateCamera(CameraUpdateFactory.newLatLngZoom(lng, 15f), 250, null)
            return
        }

        val boundsBuilder = LatLngBounds.builder()

        markers.forEach {
            it.position?.also { pos -> boundsBuilder.include(pos) }
        }

        // Adding the user location guarantees that the bounds contain at least one point.
        boundsBuilder.include(lng)

        // Move camera to show user location and all markers
        map?.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                boundsBuilder.build(), with(App.instance.compositionRoot.resources) {
                    if (this != null)
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            60f, displayMetrics
                        ).toInt()
                    else
                        60
                }
            ), 250, null
        )
    }

    /**
     * Stores a formatted distance under each place's index in placesWithLocation. A place whose
     * distance formats to null keeps whatever entry it had before.
     */
    private fun updateDistances(location: Location) {
        placesWithLocation.forEachIndexed { index, place ->
            place.location?.also {
                DistanceUtils.formatDistance(location, it)?.also { t ->
                    locationsListCardView.distanceMap[index] = t
                }
            }

            locationsListCardView.clearSelection()
        }
    }

    /**
     * Restores the list sheet only when selectPlace recorded that it was showing. The flag is
     * reset first, so a second hide or map tap does nothing.
     */
    private fun collapseList() {
        if (listExpandedBeforeCard) {
            listExpandedBeforeCard = false

            locationsListCardView.bottomSheetBehavior.isHideable = false
            locationsListCardView.collapse()
        }
    }

    /**
     * Removes all existing markers and re-adds one for each located place whose marker options are
     * non-null. When fitBounds is true, it jumps the camera to frame them and enables location
     * following.
     */
    private fun refreshMarkers(fitBounds: Boolean) {
        val map = this.map ?: return

        markers.forEach { it.remove() }
        markers.clear()

        var boundsBuilder: LatLngBounds.Builder? = null

        placesWithLocation.forEach { place ->
            place.location?.also {
                // The builder is created lazily because LatLngBounds.Builder.build throws when no
                // point was included. With no located places, the camera is left as it is.
                if (boundsBuilder == null)
                    boundsBuilder = LatLngBounds.builder()

                boundsBuilder?.include(it)

                val options = PlaceMarkers.toMarkerOptions(place)

                if (options != null) {
                    val marker = map.addMarker(options)

                    if (marker != null)
                        markers.add(marker)
                }
            }
        }

        if (fitBounds) {
            boundsBuilder?.also { builder ->
                // Move camera to show all markers
                map.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        builder.build(),
                        with(App.instance.compositionRoot.resources) {

                            if (this != null)
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    60f, displayMetrics
                                ).toInt()
                            else
                                60
                        }
                    )
                )

                // Cap the zoom at 15
                if (map.cameraPosition.zoom > 15f)
                    map.moveCamera(CameraUpdateFactory.zoomTo(15f))
            }

            if (map.isMyLocationEnabled)
                shouldFollowLocation = true
        }
    }

    /**
     * Places with a location come first, followed by those without, so indices in the returned
     * list differ from those in the launching list.
     */
    fun finishWithResult() {
        val data = Intent().putParcelableArrayListExtra(
            "places", arrayListOf<Place2>().apply {
                this.addAll(placesWithLocation)
                this.addAll(placesWithoutLocation)
            }
        )
        setResult(100, data)

        finish()
    }

    /**
     * Called once by getMapAsync from onCreate. It stores the map for the other methods, wires the
     * map listeners, and draws the markers with fitBounds set to true.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.map = googleMap

        // The built-in my-location button is disabled; the overlay buttons call
        // centerOnUserLocation instead.
        googleMap.uiSettings.isMyLocationButtonEnabled = false

        binding.overlayButtons.setMap(googleMap)

        ensureLocationPermission()

        // To prevent map controls from appearing behind the toolbar
        val outValue = TypedValue()
        // Only when the theme defines actionBarSize is the top padding set to that height.
        if (theme.resolveAttribute(android.R.attr.actionBarSize, outValue, true)) {
            googleMap.setPadding(
                0,
                TypedValue.complexToDimensionPixelSize(outValue.data, resources.displayMetrics),
                0,
                0
            )
        }

        googleMap.setOnMarkerClickListener {
            // The marker's position in markers is used as the place index for selectPlace and
            // pendingResult.
            val index = markers.indexOf(it)

            if (index != -1) {
                this.pendingResult = Pair(index, true)

                selectPlace(index)
            }

            // Returning true suppresses the map's default marker handling of centering and info
            // window. The value is read after selectPlace may have collapsed the card.
            !locationCardView.isCollapsed()
        }

        googleMap.setOnMapClickListener {
            // Hide the locations card
            locationCardView.hide()

            collapseList()
        }

        // Runs after the listeners are attached, so markers are never drawn on a map without click
        // handling.
        refreshMarkers(true)
    }

    /**
     * The base class runs first; following happens before the distances are refreshed.
     */
    override fun onLocationChanged(location: Location) {
        super.onLocationChanged(location)

        if (shouldFollowLocation) {
            focusOnLocation(LatLng(location.latitude, location.longitude))
        }

        updateDistances(location)
    }

    /**
     * Only results from the editor request code with result code 100 are applied; other results
     * and missing data or pendingResult are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            BlockMapsEditActivity.maxSize -> {
                if (resultCode == 100) {
                    // Resultcode needed to proceed
                    val data = data ?: return

                    // Needed for index of place from result
                    val (index, isEdit) = this.pendingResult ?: return

                    // The editor's result must carry a "place" extra, otherwise this throws.
                    val place = data.getParcelableExtra<Place2>("place")!!

                    // isEdit is true for a place that already had a location, in which case only
                    // its location and address are copied in place.
                    if (isEdit) {
                        // Handle edited place, show it again
                        placesWithLocation.getOrNull(index)?.also {
                            it.location = place.location
                            it.address = place.address

                            locationCardView.bindPlace(it)
                        }

                        locationsListCardView.clearSelection()
                    } else {
                        // Handle new location from place without location from user
                        // Remove place from where it came from
                        if (placesWithoutLocation.size >= index) {
                            // The place moves from the unlocated list to the end of the located
                            // list, so its new index is placesWithLocation.size - 1.
                            val place = placesWithoutLocation.removeAt(index)
                                .apply {
                                    location = place.location
                                    address = place.address
                                }

                            placesWithLocation.add(place)

                            // Need to rebind after manipulating the dataset
                            locationsListCardView.setLocations(placesWithLocation, placesWithoutLocation)
                        }
                    }

                    // Reflect changes
                    refreshMarkers(false)

                    // Move camera to the new marker
                    place.location?.also {
                        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(it, 15f))
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        finishWithResult()
    }

    /**
     * The order matters: the binding inflates, then the toolbar and cards are bound, then the
     * extras are read, then listeners are attached, then the map loads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflate map bindings
        binding = MapScreenBinding2.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        bindCards()

        try {
            readIntentExtras()
        } catch (e: Exception) {
            e.printStackTrace()
            // On invalid extras, setup stops here: no listeners are attached and the map is never
            // requested, so onMapReady never runs.
            return
        }

        // Center on the user's location when the button is pressed
        binding.overlayButtons.onUserLocationButtonPressed = {
            centerOnUserLocation()
        }

        locationsListCardView.setLocations(placesWithLocation, placesWithoutLocation)

        // List rows for located places index into placesWithLocation, and rows for unlocated
        // places index into placesWithoutLocation. The Boolean in pendingResult tells
        // onActivityResult which list to use.
        locationsListCardView.onItemClicked = { index, _ ->
            this.pendingResult = Pair(index, true)

            selectPlace(index)
        }

        locationsListCardView.onUnknownItemClicked = { index, place ->
            this.pendingResult = Pair(index, false)

            openEditor(place)
        }

        // Show the locations list collapsed
        locationsListCardView.bottomSheetBehavior.isHideable = false
        locationsListCardView.collapse()

        // Set button clicks on cards
        locationCardView.onDirectionsButtonClicked = {
            it.createNavigationIntent()?.also { intent ->
                startActivity(intent)
            }
        }

        // The chooser shares the place's display text as plain text.
        locationCardView.onShareButtonClicked = {
            ShareCompat.IntentBuilder.from(this)
                .setChooserTitle("Share with:")
                .setText(it.buildDisplayText())
                .setType("text/plain")
                .startChooser()
        }

        locationCardView.onEditButtonClicked = {
            openEditor(it)
        }

        // Fill the map's white space depending on sheet state
        locationCardView.bottomSheetBehavior.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {

            // Both settled states release the deferred camera target from selectPlace. A hidden
            // card brings the list back through collapseList.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED,
                    BottomSheetBehavior.STATE_COLLAPSED -> {

                        pendingLatLng?.also {
                            map?.animateCamera(
                                CameraUpdateFactory.newLatLngZoom(it, 15f), 250, null
                            )

                            pendingLatLng = null
                        }
                    }

                    BottomSheetBehavior.STATE_HIDDEN -> {
                        collapseList()
                    }
                }
            }

            // slideOffset runs from -1 when hidden, through 0 when collapsed, to 1 when expanded.
            // Below 0, -slideOffset is the fraction handed to lerp along with the smaller height
            // and 0.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                locationCardTop = bottomSheet.top

                if (!slideOffset.isInfinite() && !slideOffset.isNaN()) {
                    // Shrink the padding while the card slides down above the list
                    if (bottomSheet.top < locationsListTop && slideOffset <= 0f) {
                        // For example, a peek of 200, a height of 300 and a slideOffset of -0.5
                        // pass 200, 0 and 0.5 to lerp.
                        val h = ViewEffectsUtils.lerp(
                            min(locationCardView.bottomSheetBehavior.peekHeight.toFloat(),
                                bottomSheet.height.toFloat()), 0f, -slideOffset
                        )

                        map?.setPadding(
                            0,
                            with(App.instance.compositionRoot.resources) {
                                if (this != null)
                                    TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        72f, displayMetrics
                                    ).toInt()
                                else
                                    72
                            },
                            0,
                            h.toInt()
                        )
                    }
                    return
                }

                // Reached only when slideOffset is infinite or NaN. Then the padding is reset to
                // the collapsed height and the camera is re-applied at its current target.
                map?.setPadding(
                    0,
                    with(App.instance.compositionRoot.resources) {
                        if (this != null)
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                72f, this.displayMetrics
                            ).toInt()
                        else
                            72
                    },
                    0,
                    min(locationCardView.bottomSheetBehavior.peekHeight.toFloat(),
                        bottomSheet.height.toFloat()).toInt()
                )

                map?.moveCamera(
                    CameraUpdateFactory.newLatLng(map?.cameraPosition?.target!!)
                )
            }

        })

        // Fill the map's white space depending on sheet state
        locationsListCardView.bottomSheetBehavior.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) { }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Recorded for the detail card's onSlide check, which compares it with the card's
                // top.
                locationsListTop = bottomSheet.top

                if (!slideOffset.isInfinite() && !slideOffset.isNaN()) {
                    // Fade out the drag icon as the sheet nears full expansion
                    locationsListCardView.dragIconContainer.alpha = 1.0f - (if (slideOffset >= .75f) {
                        val c = (slideOffset - .75f) / .25f

                        if (c.isInfinite() || c.isNaN()) 0f else c
                    } else
                        0f)

                    // Shrink the padding while the list slides down above the card
                    if (bottomSheet.top <= locationCardTop && slideOffset <= 0f) {
                        map?.setPadding(
                            0,
                            with(App.instance.compositionRoot.resources) {
                                if (this != null)
                                    TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        72f, displayMetrics
                                    ).toInt()
                                else
                                    72
                            },
                            0,
                            ViewEffectsUtils.lerp(
                                min(locationsListCardView.bottomSheetBehavior.peekHeight.toFloat(),
                                    bottomSheet.height.toFloat()), 0f, -slideOffset
                            ).toInt()
                        )
                    }
                    return
                }

                // The fallback for a non-finite offset shows the icon and uses the collapsed list
                // height as the padding.
                locationsListCardView.dragIconContainer.alpha = 1.0f

                map?.setPadding(
                    0,
                    with(App.instance.compositionRoot.resources) {
                        if (this != null)
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                72f, displayMetrics
                            ).toInt()
                        else
                            72
                    },
                    0,
                    min(locationsListCardView.bottomSheetBehavior.peekHeight.toFloat(),
                        bottomSheet.height.toFloat()).toInt()
                )
            }

        })

        // Load the map
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment)
            .getMapAsync(this@MapsActivity)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Up navigation returns the same result as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        finishWithResult()

        return false
    }
}
