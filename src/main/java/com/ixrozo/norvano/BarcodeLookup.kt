/*
 * Turns a scanned barcode into a storage area for a listener. A storage-location QR code either
 * goes straight to onFound with an area built from the code, or starts an area lookup through
 * ApiClient.listDynaAreas. In camera mode the listener is shown a pending state, and the result is
 * held until the listener resumes the lookup. In scanner mode the previous request is cancelled,
 * and the result is delivered as soon as it arrives. Callbacks hold this object only weakly, and
 * they reach no one after release().
 */
package com.ixrozo.norvano

import app.model2.DeferredResult
import app.model2.ScanTarget
import app.stock2.Area
import app.stock2.Areas
import app.stock2.Building
import network.RequestHandle
import java.lang.ref.WeakReference

class BarcodeLookup {

  /**
   * Non-null while a camera lookup is running, so a second camera scan during that time is
   * ignored.
   */
  private var activeRequest: DeferredResult? = null
  /**
   * The latest scanner request, cancelled when the next scanner scan starts.
   */
  private var subscription: RequestHandle? = null

  interface BarcodeLookupListener {

    /**
     * Emitted for camera lookups when the lookup is resumed via [onPending] before the
     * [request] has delivered its result.
     */
    fun onRequestReady(request: DeferredResult) {}

    /**
     * Emitted for scanner lookups. Use [handle] to interrupt the subscription if needed via
     * [RequestHandle.stop].
     */
    fun onSubscribed(handle: RequestHandle?) {}

    /**
     * Emitted for camera lookups when the request is started.
     *
     * Call [then] to receive the result, either right away or once the request has completed.
     */
    fun onPending(displayedName: String, then: () -> Unit) {}

    fun showError(title: String, message: String)
    fun onFound(area: Area, bay: String, displayName: String)

    fun onLookupFailed(displayedName: String, error: AppError) {}
  }

  enum class DeviceMode {
    Camera, Scanner
  }

  private var listener: BarcodeLookupListener? = null

  fun setListener(listener: BarcodeLookupListener) {
    this.listener = listener
  }

  fun onBarcodeScanned(
      newBarcode: String,
      barcodeToWorkItem: Boolean,
      deviceMode: DeviceMode,
  ) {
    try {
      val parsed = BarcodeResolver.parseUrl(newBarcode)
      val qrCode = parsed?.qrCode
      val targetType = qrCode?.type

      if (qrCode != null && targetType is ScanTarget.StorageLocationTarget) {
        // A code without a bay gives an empty one.
        val bay = targetType.bay.orEmpty()

        if (barcodeToWorkItem) {

          when (deviceMode) {
            DeviceMode.Camera -> subscribeCamera(targetType.storageId, bay, qrCode.displayName)
            DeviceMode.Scanner -> subscribeScanner(targetType.storageId, bay, qrCode.displayName)
          }

        } else {
          // The area comes from the code's own id and name with no server call, and it carries a
          // placeholder building.
          val dummyArea =
              Area(
                  id = targetType.storageId,
                  name = targetType.name,
                  building = Building(-1, ""))
          listener?.onFound(dummyArea, bay, qrCode.displayName)
        }
      } else {
        // Reached when parsing yields no QR code or the code is not a storage location.
        listener?.showError(localizedString(2131951678), localizedString(2131951755))
      }
    } catch (e: DipLookupError) {
      // A code that could not be checked (Unavailable) gets its own title and message. Every other
      // parse failure uses the invalid-QR
      // text.
      val (title, message) =
          if (e is DipLookupError.Unavailable) {
            localizedString(R.string.invalid_qr_timeout_title) to
                localizedString(R.string.invalid_qr_timeout_message)
          } else {
            localizedString(R.string.invalid_qr_title) to
                localizedString(R.string.invalid_qr_message)
          }
      listener?.showError(title, message)
    }
  }

  private fun subscribeCamera(storageId: Int, bay: String, displayName: String) {
    // Both callbacks below also synchronize on this instance, so the handoff of the result between
    // them cannot interleave with this setup.
    synchronized(this) {

      if (activeRequest == null) {
        val ref = WeakReference(this)
        // Holds a result that arrived before the listener resumed the lookup
        var areas: Areas? = null
        // Whichever callback runs second delivers the result. If the response comes first, it is
        // stored in areas and handed over when the listener resumes. If the listener resumes
        // first, isResume makes the response handler call handleResult directly.
        var isResume = false

        activeRequest = DeferredResult()
        listener?.onPending(displayName) {
          val con = ref.get() ?: return@onPending
          synchronized(con) {
            isResume = true

            val deferred = con.activeRequest
            val loaded = areas
            if (loaded != null) {
              con.handleResult(loaded, bay, displayName)
            } else if (deferred != null) {
              con.listener?.onRequestReady(deferred)
            }
          }
        }

        ApiClient.listDynaAreas(storageId) { result, err ->
          val con = ref.get() ?: return@listDynaAreas
          synchronized(con) {

            // On any outcome the pending request is completed with null and cleared, which lets a
            // later camera scan start a new lookup.
            con.activeRequest?.complete(null)
            con.activeRequest = null

            if (result != null) {
              if (isResume) {
                con.handleResult(result, bay, displayName)
              } else {
                areas = result
              }
            } else {
              // A failure without an error object is reported as an offline error.
              con.listener?.onLookupFailed(
                  displayName, err ?: AppError.OfflineError())
            }
          }
        }
      }
    }
  }

  private fun subscribeScanner(storageId: Int, bay: String, displayName: String) {
    subscription?.cancel()

    val ref = WeakReference(this)
    val subscription =
        ApiClient.listDynaAreas(storageId) { areas, e ->
          val con = ref.get() ?: return@listDynaAreas

          if (areas != null && e == null) {
            con.handleResult(areas, bay, displayName)
          } else {
            con.listener?.onLookupFailed(displayName, e ?: AppError.OfflineError())
          }
        }

    this.subscription = subscription
    listener?.onSubscribed(subscription)
  }

  private fun handleResult(areas: Areas, bay: String, displayName: String) {
    // Only the first area is used. An empty list is shown as an invalid code with no area.
    val area = areas.areas.firstOrNull()
    if (area != null) {
      listener?.onFound(area, bay, displayName)
    } else {
      listener?.showError(
          localizedString(R.string.invalid_qr_title), localizedString(R.string.invalid_qr_no_area))
    }
  }

  /**
   * Drops only the listener. A running request still completes, but its results are then passed to
   * no one.
   */
  fun release() {
    this.listener = null
  }
}
