/*
 * Turns a scanned barcode string into a storage location by reading it as a URI. parseBarcode
 * requires the ctx query parameter to equal the store's contextId() and t to be exactly
 * STORAGE-LOCATION, then passes the URI to parseLocation for the remaining fields. Every
 * rejection, including any exception thrown while parsing, becomes a Failure carrying
 * InvalidLocationBarcode, so callers see one error kind.
 */
package app.barcode.location

import android.net.Uri
import app.barcode.BarcodeResult
import app.prefs.PreferencesStore
import app.result.ApiResult2

class LocationBarcodeParser(private val sharedPreferencesRepository: PreferencesStore) {

    /**
     * storageName and storageId are required, while bay, stack and level stay null when absent.
     * For example, ?storageName=Cold&storageId=12&bay=3 yields LocationDetails("Cold", 12, "3",
     * null, null).
     */
    private fun parseLocation(uri: Uri): ApiResult2<LocationDetails> {
        val storageArea = uri.getQueryParameter("storageName")
        val storageAreaId = uri.getQueryParameter("storageId")
        val bay = uri.getQueryParameter("bay")
        val stack = uri.getQueryParameter("stack")
        val level = uri.getQueryParameter("level")

        return try {
            // A non-numeric id throws NumberFormatException, which the catch below turns into
            // InvalidLocationBarcode.
            val storageAreaId = storageAreaId?.toInt()

            if (storageArea == null || storageAreaId == null) return ApiResult2.Failure(error = BarcodeResult.InvalidLocationBarcode)

            ApiResult2.Success(LocationDetails(storageArea, storageAreaId, bay, stack, level))
        } catch (e: NumberFormatException) {
            ApiResult2.Failure(error = BarcodeResult.InvalidLocationBarcode)
        }
    }

    fun parseBarcode(barcode: String): ApiResult2<LocationDetails> {
        return try {
            // Parse the URI
            val uri = Uri.parse(barcode)

            // Search for the query parameter
            val type = uri.getQueryParameter("t")
            val ctx = uri.getQueryParameter("ctx")

            if (ctx != sharedPreferencesRepository.contextId()) return ApiResult2.Failure(error = BarcodeResult.InvalidLocationBarcode)

            if(type != "STORAGE-LOCATION") return ApiResult2.Failure(error = BarcodeResult.InvalidLocationBarcode)

            parseLocation(uri)
        } catch (e: Exception) {
            ApiResult2.Failure(error = BarcodeResult.InvalidLocationBarcode)
        }
    }

    private companion object
}
