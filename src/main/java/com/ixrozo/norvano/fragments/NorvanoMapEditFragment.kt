/*
 * Lets the user place a location by dragging the map under a fixed pin, optionally jump to a
 * search result, and save the camera centre into the Place2 carried by Config. Config is read from
 * the arguments in onPreInflate. onBindingCreated wires the views and requests the map, and
 * onMapReady pads the map, sets the first camera position and installs the camera listeners. The
 * programmaticMove flag lets those listeners tell user drags from moves made by code. Saving fills
 * in the address, asks the host's IMapEditListener to validate it, and hands the place back
 * through the previous back stack entry before navigating up.
 */
package com.ixrozo.norvano.fragments

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppFonts
import com.ixrozo.norvano.ColorUtils
import com.ixrozo.norvano.DistanceCalculator
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.addMenuItemWithIcon
import com.ixrozo.norvano.appendSpannedText
import app.ui.binding.FragmentMapsEditBinding
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.setInvisibleWhen
import com.ixrozo.norvano.showFadingOverlayWithCallback
import app.data.ErrorDialogs
import app.data.LocationHelper
import app.model.site.Place2
import app.model.site.SiteAddress
import app.model2.CallbackAsyncTask
import app.model2.DeferredResult
import com.ixrozo.norvano.getAppContext

class NorvanoMapEditFragment : BaseMapFragment<FragmentMapsEditBinding>(FragmentMapsEditBinding::inflate) {
  /**
   * Address resolved for the current camera target. It is cleared whenever the user starts a move,
   * and saveLocation reuses it instead of geocoding again.
   */
  private var pendingAddress: SiteAddress? = null
  private val title = ResourceUtils.getString(R.string.adding_location)
  /**
   * Last autocomplete pick. startReverseGeocoding reuses its address while the camera target stays
   * within 10 of its coordinates.
   */
  private var selectedPlace: Place? = null
  private lateinit var autocompleteFragment: AutocompleteSupportFragment
  private lateinit var instructionsLabel: TextView
  private lateinit var geoCoder: Geocoder
  private lateinit var pinContainer: ConstraintLayout
  private lateinit var progressBar: ProgressBar
  /**
   * Non-null while a geocode is in flight. onPrepareOptionsMenu disables Save during that time,
   * and any earlier task is cancelled before a new one starts.
   */
  private var reverseGeocodeTask: CallbackAsyncTask? = null
  private var addressSelected = false
  /**
   * Set before each camera move made by code, so the move-start listener keeps pendingAddress and
   * the next idle event skips geocoding; that idle event resets it to false.
   */
  private var programmaticMove = false

  private lateinit var topContainer: FrameLayout
  private lateinit var mapSearchContainer: FrameLayout
  private var placeAutoLayout: FrameLayout? = null
  private var searchView: View? = null

  /**
   * Launch parameters, passed as the "DATA_CONFIG" argument.
   */
  data class Config(
    val place: Place2,
    val requiredAddress: Boolean,
    val isSatelliteMode: Boolean,
    val shouldInitZoom: Boolean,
    val initPosition: LatLng? = null,
    val initZoom: Float? = null,
    val isFromMapViewPage: Boolean = false
  ) : Parcelable
  {
    override fun describeContents(): Int {
      return 0
    }

    // The write order must match createFromParcel exactly. Booleans are written as 1 or 0, and
    // initZoom gets a presence flag first: null writes a single 0, so the reader returns null
    // without reading a float.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
      place.writeToParcel(parcel, flags)
      parcel.writeInt(if (requiredAddress) 1 else 0)
      parcel.writeInt(if (isSatelliteMode) 1 else 0)
      parcel.writeInt(if (shouldInitZoom) 1 else 0)
      parcel.writeParcelable(initPosition, flags)
      if (initZoom == null) {
        parcel.writeInt(0)
      }
      else {
        parcel.writeInt(1)
        parcel.writeFloat(initZoom)
      }
      parcel.writeInt(if (isFromMapViewPage) 1 else 0)
    }

    // Reads the fields back in write order, Place2 first, turning each nonzero int flag into true.
    companion object CREATOR : Parcelable.Creator<Config> {
      override fun createFromParcel(parcel: Parcel): Config {
        return Config(
          Place2.CREATOR.createFromParcel(parcel),
          parcel.readInt() != 0,
          parcel.readInt() != 0,
          parcel.readInt() != 0,
          parcel.readParcelable(Config::class.java.classLoader),
          if (parcel.readInt() == 0) null else parcel.readFloat(),
          parcel.readInt() != 0
        )
      }

      override fun newArray(size: Int): Array<Config?> {
        return arrayOfNulls(size)
      }
    }

  }

  private lateinit var config: Config

  override fun onBindingCreated(binding: FragmentMapsEditBinding) {
    mapButtons = binding.mapButtonsContainer
    super.onBindingCreated(binding)
    // Without a context, the rest of the setup, including the map request, is skipped.
    val ctx = context ?: return

    autocompleteFragment =
      childFragmentManager.findFragmentById(R.id.autocomplete_fragment) as AutocompleteSupportFragment
    pinContainer = binding.mapEditPinContainer
    topContainer = binding.flTopmenu
    placeAutoLayout = binding.placeAutoLayout
    mapSearchContainer = binding.mapEditSearchBarContainer
    instructionsLabel = binding.mapEditInstructionsLabel
    searchView = binding.searchView
    progressBar = binding.mapEditProgressBar
    // Hidden until updateInstructions(true) shows it during a geocode.
    progressBar.setGoneWhen(true)

    geoCoder = Geocoder(ctx)
    (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
    setupAutocomplete()
  }

  private fun setupAutocomplete() {
    // startReverseGeocoding needs LAT_LNG, ADDRESS and ADDRESS_COMPONENTS from a picked place
    // before it can reuse that place's address.
    autocompleteFragment.setPlaceFields(
      listOf(
        Place.Field.ID,
        Place.Field.ADDRESS,
        Place.Field.ADDRESS_COMPONENTS,
        Place.Field.LAT_LNG
      )
    )

    autocompleteFragment.setOnPlaceSelectedListener(object :
      PlaceSelectionListener {
      // The 400 ms animation is not marked as programmatic, so it clears pendingAddress like a
      // drag. On idle, the picked place is then found near the target and its address is used
      // without the Geocoder.
      override fun onPlaceSelected(place: Place) {
        val map = this@NorvanoMapEditFragment.map
        map?.animateCamera(CameraUpdateFactory.newLatLng(place.latLng!!), 400, null)
        selectedPlace = place
      }

      override fun onError(status: Status) {
        // no-op
      }
    })

    autocompleteFragment.view?.let { fragmentView ->
      fragmentView.findViewById<EditText>(com.google.android.libraries.places.R.id.places_autocomplete_search_input)?.apply {
        textSize = 14f
        ellipsize = TextUtils.TruncateAt.END

        // Text set by the widget (setText) is kept; edits of the field's own text are dropped, so the field cannot be edited by typing
        filters = arrayOf(InputFilter { _, _, _, dest, _, _ -> if (dest is Editable) "" else null })
      }
    }

    autocompleteFragment.setHint(ResourceUtils.getString(R.string.search_places))

    autocompleteFragment.view?.let { rootView ->
      rootView.findViewById<ImageView>(com.google.android.libraries.places.R.id.places_autocomplete_search_button)
        ?.let { icon ->
          icon.setColorFilter(ContextCompat.getColor(icon.context, R.color.ios_blue))

          // Converts 16 dp to pixels, falling back to 16 raw pixels if resources are null; at
          // density 2.0 this gives 32 px on each side of the icon.
          val leftPadding = App.getAppContext()
            .resources
            ?.let {
              TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, it.displayMetrics)
                .toInt()
            } ?: 16

          val rightPadding = App.getAppContext()
            .resources
            ?.let {
              TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, it.displayMetrics)
                .toInt()
            } ?: 16

          icon.setPadding(leftPadding, 0, rightPadding, 0)
        }
    }

    autocompleteFragment.view?.let { rootView ->
      rootView.findViewById<ImageView>(com.google.android.libraries.places.R.id.places_autocomplete_clear_button)
        ?.let { icon ->
          icon.setImageResource(R.drawable.ic_clear)
        }
    }
  }

  /**
   * Does nothing without a map camera. Otherwise it stores the camera target, then either uses
   * pendingAddress or geocodes through LocationHelper. The listener is notified even when that
   * lookup returns no address, and the place then keeps whatever address it already had.
   */
  private fun saveLocation() {
    val map = this.map
    val target = map?.cameraPosition?.target ?: return
    val configPlace = config.place
    configPlace.location = LatLng(target.latitude, target.longitude)
    pendingAddress?.let {
      configPlace.address = it
      notifyListener(configPlace)
    } ?: run {
      val ctx = requireContext()
      LocationHelper(ctx).reverseGeocode(target.latitude, target.longitude) { _, _, address ->
        address?.let { configPlace.address = SiteAddress(it) }
        notifyListener(configPlace)
      }
    }
  }

  /**
   * A null address still counts as a result: the label shows the where-is-this prompt and
   * pendingAddress becomes null.
   */
  private fun setAddress(address: SiteAddress?) {
    addressSelected = true
    updateInstructions(false)
    val formatted = address?.formattedAddress
    if (formatted != null) {
      instructionsLabel.text = formatted
    } else instructionsLabel.text = ResourceUtils.getString(R.string.where_is_this_located)
    pendingAddress = address
  }

  /**
   * Only an IMapEditListener host is asked. A null error stores IS_INIT_LOADING=false and
   * LOCATION_RESULT on the previous entry and navigates up; any other error shows a dialog and the
   * screen stays open.
   */
  private fun notifyListener(place: Place2) {
    val listener = getListener()
    if (listener is IMapEditListener) {
      listener.validatePlace(place) { error ->
        if (error == null) {
          val navController = findNavController()

          navController.previousBackStackEntry?.savedStateHandle?.set("IS_INIT_LOADING", false)
          navController.previousBackStackEntry?.savedStateHandle?.set("LOCATION_RESULT", place)
          navController.navigateUp()
        } else {
          parentActivity?.let { ErrorDialogs.showError(it, error) }
        }
      }
    }
  }

  override fun onMapReady(googleMap: GoogleMap) {
    val activity = parentActivity ?: return
    map = googleMap
    googleMap.uiSettings.isMyLocationButtonEnabled = false
    mapButtons.setMap(googleMap)
    mapButtons.setMapTypeButtonState(config.isSatelliteMode)

    val doNotAskAgain =
      PrefsStore.isLocationDoNotAskAgain(PrefsStore.getPreferences(activity))
    checkLocationPermission(!doNotAskAgain)

    // Posted so the top bar and search bar are measured first. The pin container and the map get
    // the same padding, so the pin sits over the camera target; a bar bottom of 120 and a search
    // height of 200 leave the target midway between them.
    topContainer.post {
      val pinParent = this.pinContainer
      pinParent.setPadding(
        0,
        topContainer.bottom,
        0,
        mapSearchContainer.height
      )
      map?.let { map ->
        map.setPadding(
          0,
          topContainer.bottom,
          0,
          mapSearchContainer.height
        )
        // The first camera position is the place's own location at zoom 17, else initPosition at
        // initZoom or 17, else the last device location when my-location is on. If none applies,
        // programmaticMove stays false.
        config.place.location?.let { loc ->
          programmaticMove = true
          map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 17f))
        } ?: run {
          config.initPosition?.let { initPos ->
            programmaticMove = true
            map.moveCamera(
              CameraUpdateFactory.newLatLngZoom(
                initPos,
                config.initZoom ?: 17f
              )
            )
          } ?: run {
            if (map.isMyLocationEnabled) {
              programmaticMove = true
              centerOnLastLocation(
                conditionallyShowDialog = !doNotAskAgain,
                isClearingTrack = true
              )
            }
          }
        }
      }
    }

    googleMap.setOnCameraMoveListener { }

    // Every move the flag does not cover, whatever its reason, cancels geocoding and drops the
    // pending address. The loading state appears only when an address is required.
    googleMap.setOnCameraMoveStartedListener { reason ->
      if (programmaticMove) {
        return@setOnCameraMoveStartedListener
      }

      reverseGeocodeTask?.cancel(true)
      pendingAddress = null
      if (config.requiredAddress) {
        updateInstructions(true)
      }
    }

    googleMap.setOnCameraIdleListener {
      if (programmaticMove) {
        programmaticMove = false
        return@setOnCameraIdleListener
      }

      // When no address is required, pendingAddress stays null and saveLocation geocodes at save
      // time instead.
      if (config.requiredAddress) {
        startReverseGeocoding(false) { _, _ -> }
      }
    }
  }

  /**
   * Invalidating the options menu makes onPrepareOptionsMenu update Save's enabled state. While
   * loading, the label is blanked and hidden behind the progress bar.
   */
  protected fun updateInstructions(isLoading: Boolean) {
    val activity = parentActivity
    activity?.invalidateOptionsMenu()
    if (isLoading) instructionsLabel.text = " "
    progressBar.setGoneWhen(!isLoading)
    instructionsLabel.setInvisibleWhen(isLoading)
  }

  /**
   * Every path completes the DeferredResult, which ends the fading overlay when showLoading is
   * true. onComplete gets true as its second argument only when the task reports an exception.
   */
  protected fun startReverseGeocoding(showLoading: Boolean, onComplete: ((SiteAddress?, Boolean) -> Unit)?) {
    val map = this.map
    val target: LatLng = map?.cameraPosition?.target ?: return
    val result = DeferredResult()

    reverseGeocodeTask?.cancel(true)

    val place = selectedPlace
    val latLng = place?.latLng
    val address = place?.address
    val addressComponents = place?.addressComponents

    // A picked place counts only when all three fields are present; with the target 50 away, the
    // Geocoder is used instead.
    val useSelectedPlace = latLng != null
        && address != null
        && addressComponents != null
        && DistanceCalculator.distanceBetween(latLng, target) < 10f

    if (useSelectedPlace) {
      val site = SiteAddress(
        address!!,
        addressComponents!!
      )
      setAddress(site)
      onComplete?.invoke(site, false)
      result.complete(null)
    } else {
      reverseGeocodeTask = CallbackAsyncTask(
        onResult = { addr ->
          reverseGeocodeTask = null
          val site = addr?.let { SiteAddress(it) }
          setAddress(site)
          onComplete?.invoke(site, false)
          result.complete(null)
        },
        onException = {
          reverseGeocodeTask = null
          onComplete?.invoke(null, true)
          result.complete(null)
        }
      ).apply {
        execute({
          try {
            // Asks for at most one result. A thrown exception becomes null, so setAddress(null)
            // shows the prompt.
            geoCoder.getFromLocation(target.latitude, target.longitude, 1)?.firstOrNull()
          } catch (e: Exception) {
            null
          }
        })
      }
    }

    if (showLoading) {
      parentActivity?.let { activity ->
        activity.showFadingOverlayWithCallback(result)
      }
    }
  }

  override val screenTitle: String get() {
    return title
  }

  override fun onPreInflate() {
    // A missing or unreadable config stops the screen with an exception.
    config = arguments?.getParcelable<Config>("DATA_CONFIG")
      ?: throw IllegalArgumentException("config data cannot be null")
  }

  override fun updateActionBar(menu: Menu?, inflater: MenuInflater?) {
    super.updateActionBar(menu, inflater)
    // The menu is replaced by the single Save item. ADJUST_NOTHING keeps the keyboard from
    // resizing the map, which would move the padded pin.
    menu?.clear()
    val item = menu?.addMenuItemWithIcon(R.id.action_save, R.string.save, null)
    item?.title = SpannableStringBuilder().apply {
      appendSpannedText(ResourceUtils.getString(R.string.save), AppFonts.getDefaultSpan())
    }
    activity?.window?.setSoftInputMode(
      WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
          or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
    )
  }

  override fun isFollowingUser(): Boolean {
    // Whether the base map follows the user comes from shouldInitZoom.
    return config.shouldInitZoom
  }

  override fun onLocationChanged(location: Location) {
    super.onLocationChanged(location)
    // Biases search results toward a zero-size rectangle at the newest device location.
    autocompleteFragment.setLocationBias(
      RectangularBounds.newInstance(
        LatLngBounds.builder().include(LatLng(location.latitude, location.longitude)).build()
      )
    )
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The host activity is checked at attach time, so notifyListener can rely on it.
    if (context !is IMapEditListener) {
      throw IllegalArgumentException("Your activity must implement IMapEditListener")
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    val navController = findNavController()
    if (item.itemId == R.id.action_save) {
      saveLocation()
      return true
    }

    // Up navigation stores a null LOCATION_RESULT, so the previous screen receives no location.
    if (item.itemId == android.R.id.home) {
      navController.previousBackStackEntry?.savedStateHandle?.set<Boolean>("IS_INIT_LOADING", false)
      navController.previousBackStackEntry?.savedStateHandle?.set<Parcelable>("LOCATION_RESULT", null)
      navController.navigateUp()
      return true
    }
    return super.onOptionsItemSelected(item)
  }

  override fun onPrepareOptionsMenu(menu: Menu) {
    menu.findItem(R.id.action_save)?.let { save ->
      save.isEnabled = reverseGeocodeTask == null
      // The title is drawn at full alpha when enabled and at 0.5 alpha while a geocode runs.
      val spanBuilder = SpannableStringBuilder().apply {
        appendSpannedText(
          ResourceUtils.getString(R.string.save_location),
          ForegroundColorSpan(
            ColorUtils.withAlpha(
              App.getAppContext(),
              R.color.toolbar_text,
              if (save.isEnabled) 1f else 0.5f
            )
          ),
          AppFonts.getDefaultSpan()
        )
      }
      save.title = spanBuilder
    }
  }

  companion object
}
