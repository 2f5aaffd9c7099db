/*
 * Shows a list of places on a Google map, with a bottom-sheet card for one chosen place and a
 * bottom-sheet list of every place, split by whether each has a location. The Parcelable Config
 * passed in the arguments is read before inflation. The binding callback then splits the places,
 * wires both sheets and asks for the map. The map callback draws markers, fits the camera and, for
 * a single place, opens its card. Taps on markers or list rows open the card or navigate to the
 * edit screen. That screen's result comes back through the nav back stack's saved state and is
 * merged into the two place lists before markers are redrawn. Both sheets' slide callbacks share
 * the recorded sheet tops and map padding, so whichever sheet sits higher on screen sets the map's
 * bottom padding.
 */
package com.ixrozo.norvano.fragments

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.app.ShareCompat
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ixrozo.norvano.App
import com.ixrozo.norvano.DistanceCalculator
import com.ixrozo.norvano.MapLocationCard
import com.ixrozo.norvano.MapLocationsListCard
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.lerp
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.activity.PlaceMarkers
import com.ixrozo.norvano.addMenuItemWithIcon
import app.ui.binding.MapOverlayBinding as FragmentMapsBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.model.site.Place2
import app.model.site.ReportBlock
import kotlin.math.min
import com.ixrozo.norvano.ResourceUtils

/**
 * Displays the places of a [Config] on a map.
 *
 * Places with a location are shown as markers and, when selected, in a
 * [MapLocationCard]; places without a location are listed in a
 * [MapLocationsListCard], from where they can be placed on the map.
 *
 * @see NorvanoMapEditFragment
 */
class NorvanoMapViewFragment : BaseMapFragment<FragmentMapsBinding>(
    FragmentMapsBinding::inflate
) {
    companion object

    /**
     * Navigation argument stored under "DATA_CONFIG". Parcels field by field, so writeToParcel and
     * createFromParcel must keep the same order: place count, each place, then the three flags.
     */
    data class Config(
        val places: List<Place2>,
        val hasClearTitle: Boolean,
        val initFitAllScreen: Boolean,
        val canEditMap: Boolean
    ) : Parcelable {
        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup needs.
             */
            @JvmField
            val CREATOR = object : Parcelable.Creator<Config> {
                override fun createFromParcel(parcel: Parcel): Config {
                    // The count written first tells the reader how many Place2 records follow
                    // before the flags.
                    val placeCount = parcel.readInt()
                    val listPlaces = mutableListOf<Place2>()
                    repeat(placeCount) { listPlaces += Place2.CREATOR.createFromParcel(parcel) }
                    // The three flags are read in the order they were written, with each int other
                    // than 0 meaning true.
                    return Config(
                        listPlaces,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0
                    )
                }

                override fun newArray(size: Int): Array<Config?> = arrayOfNulls(size)
            }

        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(places.size)
            places.forEach { it.writeToParcel(dest, flags) }
            // Booleans are written as 1 or 0 ints, which createFromParcel turns back with != 0.
            dest.writeInt(if (hasClearTitle) 1 else 0)
            dest.writeInt(if (initFitAllScreen) 1 else 0)
            dest.writeInt(if (canEditMap) 1 else 0)
        }
    }

    /**
     * Resolved once when the fragment is constructed, and returned by screenTitle.
     */
    private val mapTitle = ResourceUtils.getString(R.string.mapview_title)

    private lateinit var config: Config
    private lateinit var locationCardView: MapLocationCard
    private lateinit var locationsListCardView: MapLocationsListCard
    /**
     * Int.MAX_VALUE until a sheet first slides, so the other sheet's "top <= / < other top" check
     * passes before any layout is known.
     */
    private var listCardTop = Int.MAX_VALUE
    private var locationCardTop = Int.MAX_VALUE
    /**
     * Records whether the list sheet was open when the place card replaced it, so collapseListCard
     * restores it only in that case.
     */
    private var listCardWasOpen = false
    /**
     * Marker position to animate to once the place card settles in the expanded or collapsed
     * state.
     */
    private var pendingLatLng: LatLng? = null

    private var lastLocation: Location? = null
    private var markers = mutableListOf<Marker>()
    private var loadJob: Job? = null

    private var selectedPlace: Place2? = null

    private var placesWithLocation = mutableListOf<Place2>()
    private var placesWithoutLocation = mutableListOf<Place2>()
    /**
     * Index of the tapped list row, plus true when it indexes placesWithLocation and false when it
     * indexes placesWithoutLocation. onPlaceResult uses it to decide which list the edited place
     * updates.
     */
    private var pendingClick: Pair<Int, Boolean>? = null
    private var pendingFitBounds = false
    /**
     * Captured before navigating to the edit screen and reapplied to the map buttons in onMapReady
     * when the view is rebuilt.
     */
    private var mapTypeButtonEnabled = false

    override fun onPreInflate() {
        // A missing config is fatal, since every later step reads it.
        config = arguments?.getParcelable<Config>("DATA_CONFIG")
            ?: throw IllegalArgumentException("config data cannot be null")
    }

    override fun updateActionBar(menu: Menu?, inflater: MenuInflater?) {
        super.updateActionBar(menu, inflater)

        // Cleared first so only this screen's item stays. The edit item is added only when the
        // config allows both a clear title and map editing.
        menu?.clear()
        if (config.hasClearTitle && config.canEditMap) {
            menu?.addMenuItemWithIcon(
                id = R.id.edit_map_info,
                titleRes = R.string.edit_map_button_desc,
                iconRes = null
            )
        }
    }

    override fun onBindingCreated(binding: FragmentMapsBinding) {
        // Assigned ahead of the superclass call, so anything in that call that reads mapButtons
        // sees this binding's buttons.
        mapButtons = binding.mapOverlayButtons
        super.onBindingCreated(binding)
        // Without an attached activity the rest of setup is skipped, leaving the sheets unwired.
        val context = parentActivity ?: return

        locationCardView = binding.mapLocationCard
        locationsListCardView = binding.mapSpotsListCard

        if (!config.canEditMap) {
            locationCardView.hideEditButton()
        }

        try {
            // Throws on an empty place list. The error is printed and setup stops before the list
            // is filled or any listener is set.
            splitPlacesByLocation()
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        locationsListCardView.setLocations(placesWithLocation, placesWithoutLocation)

        locationsListCardView.onItemClicked = { index, _ ->
            pendingClick = index to true
            showPlaceCard(index)
        }


        locationsListCardView.onUnknownItemClicked = { index, place ->
            mapTypeButtonEnabled = mapButtons.mapTypeButtonState ?: false
            pendingClick = index to false

            val navController = locationsListCardView.findNavController()
            navController.navigate(
                R.id.editMapLocationFragment, bundleOf(
                    "DATA_CONFIG" to NorvanoMapEditFragment.Config(
                        place,
                        requiredAddress = place.artworkType !is ReportBlock.AssessmentNotesBlock && place.artworkType !is ReportBlock.PlainBlock && place.artworkType !is ReportBlock.AssessmentAttachmentBlock,
                        isSatelliteMode = (place.artworkType is ReportBlock.AssessmentNotesBlock || place.artworkType is ReportBlock.PlainBlock || place.artworkType is ReportBlock.AssessmentAttachmentBlock),
                        shouldInitZoom = true,
                        initPosition = map?.getCameraPosition()?.target,
                        initZoom = map?.getCameraPosition()?.zoom,
                        isFromMapViewPage = true
                    )
                )
            )
        }


        locationsListCardView.bottomSheetBehavior.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(
                bottomSheet: View,
                newState: Int
            ) {
            }

            override fun onSlide(
                bottomSheet: View,
                slideOffset: Float
            ) {
                // Stored so the place card's slide callback can compare it with its own top.
                listCardTop =
                    bottomSheet.top

                // A non-finite offset falls back to full opacity for the drag handle and the
                // sheet's peek height, or its height if smaller, as bottom padding.
                if (slideOffset.isInfinite() || slideOffset.isNaN()) {
                    locationsListCardView.dragIconContainer.alpha = 1.0f
                    map?.setPadding(
                        0,
                        dpToPx(72), 0,
                        min(
                            locationsListCardView.bottomSheetBehavior.peekHeight.toFloat(),
                            bottomSheet.height.toFloat()
                        )
                            .toInt()
                    )
                } else {

                    // The drag handle fades out over the top quarter of the slide. For example,
                    // offset 0.875 gives fade 0.5 and alpha 0.5, and offset 1.0 gives alpha 0.
                    // Below 0.75 it stays opaque.
                    locationsListCardView.dragIconContainer.alpha = if (slideOffset >= 0.75f)
                        1.0f - run {
                            var fade = ((slideOffset - 0.75f) / 0.25f)
                            if (fade.isInfinite() || fade.isNaN()) fade = 0.0f
                            fade
                        }
                    else 1.0f

                    // Only while this sheet is at or above the place card and between hidden (-1)
                    // and collapsed (0) does it drive padding. The padding is interpolated by
                    // -slideOffset between the peek height and zero.
                    if (bottomSheet.top <= locationCardTop && slideOffset <= 0.0f) {
                        val overflow =
                            slideOffset
                        map?.setPadding(
                            0,
                            dpToPx(72),
                            0,
                            ResourceUtils.lerp(
                                (min(
                                    locationsListCardView.bottomSheetBehavior.peekHeight.toFloat(),
                                    bottomSheet.height.toFloat()
                                )),
                                0.0f,
                                -overflow
                            )
                                .toInt()
                        )
                    }
                }
            }
        })

        locationCardView.onDirectionsButtonClicked = {
            it.createNavigationIntent()?.let { startActivity(it) }
        }
        // Shares the card's display text as plain text through the system chooser.
        locationCardView.onShareButtonClicked = {
            ShareCompat.IntentBuilder.from(context)
                .setChooserTitle("Share with:")
                .setText(it.buildDisplayText())
                .setType("text/plain")
                .startChooser()
        }
        locationCardView.onEditButtonClicked = {
            mapTypeButtonEnabled = mapButtons.mapTypeButtonState ?: false
            val navController = locationCardView.findNavController()
            navController.navigate(
                R.id.editMapLocationFragment, bundleOf(
                    "DATA_CONFIG" to NorvanoMapEditFragment.Config(
                        place = it,
                        requiredAddress = it.artworkType !is ReportBlock.AssessmentNotesBlock && it.artworkType !is ReportBlock.PlainBlock && it.artworkType !is ReportBlock.AssessmentAttachmentBlock,
                        isSatelliteMode = (it.artworkType is ReportBlock.AssessmentNotesBlock || it.artworkType is ReportBlock.PlainBlock || it.artworkType is ReportBlock.AssessmentAttachmentBlock),
                        shouldInitZoom = false,
                        initPosition = map?.getCameraPosition()?.target,
                        initZoom = map?.getCameraPosition()?.zoom,
                        isFromMapViewPage = true
                    )
                )
            )
        }


        locationCardView.bottomSheetBehavior.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(
                bottomSheet: View,
                newState: Int
            ) {
                when (newState) {
                    // Hiding the place card brings the list sheet back only if it was open before
                    // the card appeared.
                    BottomSheetBehavior.STATE_HIDDEN ->
                        collapseListCard()

                    BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.STATE_COLLAPSED -> {
                        // The camera animates to the chosen marker only after the card has
                        // settled, and then the pending position is cleared so it runs once.
                        pendingLatLng?.let {
                            map?.animateCamera(
                                CameraUpdateFactory.newLatLngZoom(it, 15f),
                                250,
                                null
                            )
                            pendingLatLng = null
                        }
                    }
                }
            }

            override fun onSlide(
                bottomSheet: View,
                slideOffset: Float
            ) {
                // Shared with the list sheet's slide callback for the which-sheet-is-higher check.
                locationCardTop =
                    bottomSheet.top

                if (slideOffset.isInfinite() || slideOffset.isNaN()) {
                    map?.setPadding(
                        0,
                        dpToPx(72),
                        0,
                        min(
                            locationCardView.bottomSheetBehavior.peekHeight.toFloat(),
                            bottomSheet.height.toFloat()
                        )
                            .toInt()
                    )
                    // After the padding change, the camera is moved to its own current target.
                    map?.cameraPosition?.target?.let { map?.moveCamera(CameraUpdateFactory.newLatLng(it)) }
                } else {
                    // Strict < here, against <= in the list callback, so when both tops are equal
                    // only the list sheet sets padding.
                    if (bottomSheet.top < listCardTop && slideOffset <= 0.0f) {
                        val overflow =
                            slideOffset
                        val bottomPadding = ResourceUtils.lerp(
                            (min(
                                locationCardView.bottomSheetBehavior.peekHeight.toFloat(),
                                bottomSheet.height.toFloat()
                            )),
                            0.0f,
                            -overflow
                        )
                        map?.setPadding(
                            0,
                            dpToPx(72), 0,
                            bottomPadding.toInt()
                        )
                    }
                }

            }
        })

        // Deferred until the list view has been posted to its looper. The list starts collapsed
        // and not draggable, and becomes draggable only while the place card replaces it
        // (showPlaceCard) until collapseListCard locks it again.
        locationsListCardView.post {
            locationsListCardView.bottomSheetBehavior.setDraggable(false)
            locationsListCardView.collapse()
        }

        (childFragmentManager.findFragmentById(R.id.map_view) as SupportMapFragment)
            .getMapAsync(this)

        try {
            // The edit screen's result is read from this entry's saved state when the view is
            // rebuilt. remove() makes sure it is handled only once.
            findNavController().currentBackStackEntry?.savedStateHandle?.remove<Place2>("LOCATION_RESULT")
                ?.let {
                    onPlaceResult(it)
                }
        } catch (e: IllegalStateException) {
            // no NavController available
        }
    }

    override fun isFollowingUser(): Boolean = false

    override fun onLocationChanged(location: Location) {
        // Besides keeping the latest fix for distance text and the single-place poll, the first
        // fix after a fit-all request widens the camera to include the user.
        super.onLocationChanged(location)
        lastLocation = location

        if (pendingFitBounds) {
            val latlng = LatLng(location.latitude, location.longitude)
            fitBoundsToPlaces(latlng)
        }

        updateDistances(location)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        val context = parentActivity ?: return

        map = googleMap
        googleMap.uiSettings.isMyLocationButtonEnabled = false

        mapButtons.setMap(googleMap)
        mapButtons.setMapTypeButtonState(mapTypeButtonEnabled)

        // A permission prompt may be shown unless the user has chosen "do not ask again" in stored
        // preferences.
        checkLocationPermission(
            allowPermissionRequest = !PrefsStore.isLocationDoNotAskAgain(
                PrefsStore.getPreferences(context)
            )
        )

        val typedValue = TypedValue()
        if (context.getTheme().resolveAttribute(
                android.R.attr.actionBarSize,
                typedValue,
                true
            )
        ) {
            // The action bar height becomes the initial top padding. Later padding updates use 72
            // dp instead.
            val actionBarHeight = TypedValue.complexToDimensionPixelSize(
                typedValue.data,
                resources.displayMetrics
            )
            googleMap.setPadding(0, actionBarHeight, 0, 0)
        }

        googleMap.setOnMarkerClickListener { marker ->
            markers.indexOf(marker).takeIf { it != -1 }?.let { showPlaceCard(it) }
            !locationCardView.isCollapsed()
        }
        googleMap.setOnMapClickListener { _ ->
            locationCardView.hide()
            collapseListCard()
        }
        // The camera is fitted to all markers only when the config asks for it.
        refreshMarkers(config.initFitAllScreen)

        // With exactly one place, its card opens automatically once the list sheet has been laid
        // out and after a short delay. A place without a location makes showPlaceCard and the
        // later rebind do nothing.
        if (config.places.size == 1) {
            locationsListCardView.post {
                parentActivity?.let {
                    it.postWithDelay(
                        delay = 0.1f
                    ) {
                        pendingClick = 0 to true
                        showPlaceCard(0)
                        // Waits in the background for the first location, then rebinds the card on
                        // the main thread with the distance text. The job is kept so onDestroyView
                        // can cancel the wait.
                        loadJob = GlobalScope.launch(Dispatchers.Default) {
                            val loc = checkIfCurrentLocationIsAvailable()
                            launch(Dispatchers.Main) {
                                placesWithLocation.getOrNull(0)?.let { place ->
                                    locationCardView.bindPlace(
                                        place,
                                        place.location?.let { l ->
                                            DistanceCalculator.formatDistance(
                                                loc,
                                                l
                                            )
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override val screenTitle: String? get() = mapTitle

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val navController = findNavController()
        if (item.itemId == R.id.edit_map_info) {
            // Editing the map tells the previous screen to clear (SHOULD_CLEAR) and skip its
            // initial loading state.
            navController.previousBackStackEntry?.savedStateHandle?.set("IS_INIT_LOADING", false)
            navController.previousBackStackEntry?.savedStateHandle?.set("SHOULD_CLEAR", true)
            navController.navigateUp()
            return true
        }
        if (item.itemId == android.R.id.home) {
            navController.previousBackStackEntry?.savedStateHandle?.set("IS_INIT_LOADING", false)
            // Going back returns the last place received from the edit screen, if any, as
            // LOCATION_RESULT.
            selectedPlace?.let {
                navController.previousBackStackEntry?.savedStateHandle?.set(
                    "LOCATION_RESULT",
                    it
                )
            }
            navController.navigateUp()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the single-place location wait, whose poll otherwise never ends if no location
        // arrives.
        cancelLoadJob()
    }

    private fun cancelLoadJob() {
        val job = loadJob ?: return
        if (job.isActive) {
            job.cancel()
        }
    }

    // polls every 500 ms until a location has been received
    private suspend fun checkIfCurrentLocationIsAvailable(): Location = coroutineScope { async {
        // delay is cancellable, so cancelling loadJob ends this loop.
        var location: Location?
        do {
            delay(500L)
            location = lastLocation
        } while (location == null)
        location
    }.await() }

    // split provided places into mapped and unmapped
    private fun splitPlacesByLocation() {
        // An empty list is rejected here and caught by onBindingCreated.
        if (config.places.isEmpty()) {
            throw IllegalArgumentException("${NorvanoMapViewFragment::class.java.simpleName}: Couldn't find some or all of the following required extras -> 'place','blockId'")
        }

        // Both lists are cleared and refilled from the config, keeping the config's order within
        // each.
        config.places.partition { it.location != null }.let {
            placesWithLocation.clear()
            placesWithoutLocation.clear()
            placesWithLocation.addAll(it.first)
            placesWithoutLocation.addAll(it.second)
        }
    }

    private fun refreshMarkers(fitScreen: Boolean) {
        val map = map ?: return

        // Every old marker is removed from the map before the list is rebuilt, so a redraw leaves
        // no duplicates.
        val iterator = markers.iterator()
        while (iterator.hasNext()) {
            val marker = iterator.next()
            marker.remove()
        }
        markers.clear()

        // fit screen to all locations. initial load only.
        var boundsBuilder: LatLngBounds.Builder? = null
        // The bounds builder is created lazily, so with no located places it stays null and no
        // camera fit happens.
        placesWithLocation.forEach { place ->
            place.location?.let { location ->
                (boundsBuilder ?: LatLngBounds.builder().also { boundsBuilder = it })
                    .include(location)

                val markerOptions = PlaceMarkers.toMarkerOptions(place)
                if (markerOptions != null) {
                    map.addMarker(markerOptions)?.let { markers.add(it) }
                }
            }
        }
        if (fitScreen) {
            boundsBuilder?.build()?.let { latLngBounds ->
                val padding = dpToPx(60)
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding))

                // Zoom is capped at 15: a single place or close cluster would otherwise fit far
                // tighter.
                if (map.cameraPosition.zoom > 15f) {
                    map.moveCamera(CameraUpdateFactory.zoomTo(15.0f))
                }
            }
            // With the my-location layer on, the next location fix refits the bounds to include
            // the user (see onLocationChanged).
            if (map.isMyLocationEnabled) {
                pendingFitBounds = true
            }
        }
    }

    private fun showPlaceCard(index: Int) {
        // Indexes placesWithLocation, markers and the list's distanceMap with the same index.
        // Out-of-range indexes do nothing.
        val place = placesWithLocation.getOrNull(index) ?: return
        val marker = markers.getOrNull(index)
        val dist = locationsListCardView.distanceMap[index]
        locationCardView.bindPlace(place, dist)

        // If the card is already collapsed, only its content and the map padding change. Otherwise
        // the list sheet is hidden, its open state saved, and the card collapsed, with the camera
        // move deferred to the card's state callback.
        if (locationCardView.isCollapsed()) {
            locationCardView.post { updateMapPadding() }
        } else {
            listCardWasOpen = locationsListCardView.isOpen()
            locationsListCardView.bottomSheetBehavior.setDraggable(true)
            locationsListCardView.hide()
            locationCardView.collapse()
            pendingLatLng = marker?.position
            marker?.showInfoWindow()
        }
    }

    private fun updateMapPadding() {
        val map = map ?: return
        val top = dpToPx(72)
        // Bottom padding is the card's peek height, or its full height if smaller.
        val bottomSheetPeekHeight = min(
            locationCardView.bottomSheetBehavior.peekHeight.toFloat(),
            locationCardView.bottomSheetHeight.toFloat()
        )
        map.setPadding(0, top, 0, bottomSheetPeekHeight.toInt())
    }

    private fun collapseListCard() {
        // A no-op unless showPlaceCard recorded that the list was open, and the flag is reset so
        // the restore runs once.
        if (listCardWasOpen) {
            listCardWasOpen = false
            locationsListCardView.bottomSheetBehavior.setDraggable(false)
            locationsListCardView.collapse()
        }
    }

    private fun updateDistances(location: Location) {
        // Distance text is stored by place index, which is the same index showPlaceCard reads from
        // distanceMap.
        placesWithLocation.forEachIndexed { index, place ->
            place.location?.let {
                DistanceCalculator.formatDistance(location, it)
            }?.let {
                locationsListCardView.distanceMap[index] = it
            }
            locationsListCardView.refresh()
        }
    }

    private fun fitBoundsToPlaces(center: LatLng) {
        // Cleared first so one fit request is handled by only one location update. With no
        // markers, the camera simply centres on the user at zoom 15.
        pendingFitBounds = false
        if (markers.isEmpty()) {
            map?.animateCamera(
                /* cameraUpdate = */
                CameraUpdateFactory.newLatLngZoom(center, 15f),
                /* milliseconds = */
                250, null
            )
            return
        }

        // Includes every marker plus the user's position, with 60 dp padding on each side.
        val bounds = LatLngBounds.builder()
        markers.forEach { marker ->
            marker.position?.let { bounds.include(it) }
        }
        bounds.include(center)
        map?.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                /* latLngBounds = */
                bounds.build(),
                /* padding = */
                dpToPx(60)
            ),
            250, null
        )
    }

    private fun onPlaceResult(place: Place2) {
        // Kept for the back navigation result even when no pending row tap exists to apply it to.
        selectedPlace = place

        val (index, isMappedEntry) = pendingClick ?: return
        // A mapped row is updated in place. An unmapped row is moved to the end of
        // placesWithLocation, so its new index is the old list size, and the list sheet is
        // rebuilt.
        if (isMappedEntry) {
            val updated = placesWithLocation.getOrNull(index)?.apply {
                location = place.location
                address = place.address
            }
            updated?.let { p ->
                val distText = lastLocation
                    ?.takeIf { place.location != null }
                    ?.let { DistanceCalculator.formatDistance(it, place.location!!) }
                locationCardView.bindPlace(p, distText)
            }
            locationsListCardView.refresh()
        } else {
            if (placesWithoutLocation.size > index) {
                val movedEntry = placesWithoutLocation.removeAt(index).apply {
                    location = place.location
                    address = place.address
                }
                placesWithLocation.add(movedEntry)
                locationsListCardView.setLocations(placesWithLocation, placesWithoutLocation)
            }
        }

        // Markers are redrawn without refitting, and the camera then jumps to the edited location
        // at zoom 15.
        refreshMarkers(false)
        place.location?.let { loc ->
            val update = CameraUpdateFactory.newLatLngZoom(loc, 15f)
            map?.moveCamera(update)
        }
    }

    // converts dp to px with the app's resources, or returns the dp value when they are unavailable
    private fun dpToPx(dp: Int): Int {
        // Uses the display density, truncating toward zero. For example, 72 dp at density 2.0
        // gives 144 px and at 1.5 gives 108 px.
        val appResources = App.instance.resources ?: return dp
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            appResources.displayMetrics
        ).toInt()
    }
}
