/*
 * Lets the user move a block's map pin and saves the new coordinate, with an optional address, to
 * the server, then returns the updated place to the caller. createIntent packs the required place
 * and block id plus the optional initial position and zoom, and loadInitialState reads them back,
 * throwing if a required one is missing. runWhenMapReady either saves with the current address,
 * reverse-geocodes the pin first, or shows an info dialog. saveLocation changes the local place
 * only after a successful request, and applyResult returns it under "place".
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import app.data.ErrorDialogs
import app.model.site.Place2
import app.model.site.SiteAddress
import app.model2.DeferredResult
import com.google.android.gms.maps.model.LatLng
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.App
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.showFadingOverlayWithCallback
import java.lang.ref.WeakReference
import com.ixrozo.norvano.resolveString

class BlockMapsEditActivity : PlacePickerActivity() {
    companion object {
        /**
         * Optional extras are left out when null, so loadInitialState sees them as absent rather
         * than as values.
         */
        fun createIntent(
            context: Context,
            place: Place2,
            blockId: Int,
            initialPosition: LatLng?,
            initialZoom: Float?
        ): Intent {
            val mapsEditIntent = Intent(context, BlockMapsEditActivity::class.java)
            mapsEditIntent.putExtra("location", place)
            mapsEditIntent.putExtra("blockId", blockId)
            if (initialPosition != null) {
                mapsEditIntent.putExtra("initialPosition", initialPosition)
            }
            if (initialZoom != null) {
                mapsEditIntent.putExtra("initialZoom", initialZoom)
            }
            return mapsEditIntent
        }

        val maxSize by lazy {
            // Evaluated once on first access; falls back to -1 when resources are null.
            App.compositionRoot.resources?.getInteger(R.integer.max_effective_blocks) ?: -1
        }
    }

    /**
     * Stays -1 until loadInitialState copies the intent's block id.
     */
    private var blockId = -1
    override lateinit var locationSource: Place2
    override var lastKnownLatLng: LatLng? = null
    override var zoomLevel: Float? = null

    override fun loadInitialState() {
        intent.extras?.let { bundle ->
            val id = bundle.getInt("blockId", -1).takeIf { it != -1 }
            val place = bundle.getParcelable<Place2>("location")
            if (id == null || place == null) {
                throw IllegalArgumentException(
                    "${javaClass.simpleName}: Couldn't find some or all of the following required extras -> 'place','blockId'"
                )
            }
            blockId = id
            locationSource = place
            // Stays null when the intent carried no initial position.
            lastKnownLatLng = bundle.getParcelable("initialPosition")

            // -1 marks a missing zoom level
            val initialZoom = bundle.getFloat("initialZoom", -1f)
            zoomLevel = if (initialZoom == -1f) null else initialZoom
        } ?: throw IllegalArgumentException("${javaClass.simpleName}: extras should not be empty")
    }

    override fun runWhenMapReady(onSuccess: () -> Unit) {
        // Nothing happens until a pin has been placed.
        val latLong = pinLocation ?: return
        if (isEditMode) {
            val address = currentLocation
            locationSource.address

            // With a known address it saves at once; if the location is not yet confirmed it
            // reverse-geocodes and retries; otherwise it shows the info dialog and saves nothing.
            val result: DeferredResult? = if (address != null) {
                val saved = saveLocation(latLong, address)
                System.out.print("Pin was moved after selecting location")
                saved
            } else if (!isLocationConfirmed) {
                showProgress(true)

                val weakThis = WeakReference(this)
                // When an address is found the method calls itself again, so the address branch
                // then performs the save; this pass yields a null result.
                reverseGeocodeCurrentPin(true) { addr, _ ->
                    val strongThis = weakThis.get() ?: return@reverseGeocodeCurrentPin
                    if (addr != null) {
                        strongThis.runWhenMapReady(onSuccess)
                    }
                }
                null
            } else {
                DialogHelper.infoDialog(
                    this,
                    resolveString(R.string.send_to_norvano_title),
                    resolveString(R.string.norvano_geocoding_failed_location_to_norvano)
                ).show()
                null
            }

            // A null result skips both the error dialog and onSuccess.
            result?.whenComplete { error ->
                if (error != null) {
                    ErrorDialogs.showError(this, error as? AppError)
                } else {
                    onSuccess()
                }
            }
            // Receives the result, which is null in the geocoding and dialog branches.
            showFadingOverlayWithCallback(result)
        } else {
            // Outside edit mode the coordinate is saved without an address.
            val result = saveLocation(latLong, null)
            result.whenComplete { error ->
                if (error != null) {
                    ErrorDialogs.showError(this, error as? AppError)
                } else {
                    onSuccess()
                }
            }
            showFadingOverlayWithCallback(result)
        }
    }

    fun saveLocation(
        coordinate: LatLng,
        location: SiteAddress?
    ): DeferredResult {
        // Completed with the request's error, or with null on success.
        val result = DeferredResult()
        val weakThis = WeakReference(this)
        val apiClient = ApiClient
        val placeUpdate = Place2.PlaceUpdate(locationSource, coordinate, location)
        apiClient.updateBlockLocation(blockId, placeUpdate) { _, error ->
            val strongThis = weakThis.get()
            // The local place changes only if the save succeeded and the activity is still alive;
            // after a failure locationSource keeps its old values.
            if (strongThis != null && !strongThis.isFinishing && error == null) {
                strongThis.locationSource.location = coordinate
                strongThis.locationSource.address = location
            }

            // Completes in every case, so whenComplete handlers always run.
            result.complete(error)
        }

        return result
    }

    override fun applyResult(editingFinished: Boolean) {
        // No result is set when editing did not finish.
        if (editingFinished) {
            val updateIntent = Intent()
            updateIntent.putExtra("place", locationSource)
            setResult(100, updateIntent)
        }
    }
}
