/*
 * Fills in map coordinates for a block's addresses: each address without a location is
 * forward-geocoded from its formatted text, keeping only the first match, and the function returns
 * true whether or not any lookup succeeds. The Geocoder call is synchronous, so invoke belongs off
 * the main thread.
 */
package app.model2

import android.content.Context
import android.location.Geocoder
import com.google.android.gms.maps.model.LatLng

class GeocodeAddressesFunction(
    val context: Context,
    val host: VineyardBlock
) : () -> Boolean {

    override fun invoke(): Boolean {
        val geocoder = Geocoder(context)
        host.addresses
            .filter { it.location == null } // Skip already resolved addresses
            .forEach { site ->
                val address = site.address?.formattedAddress ?: return@forEach
                // A failed lookup leaves location null, so a later run retries that site.
                try {
                    geocoder.getFromLocationName(address, 1)
                        ?.firstOrNull()
                        ?.let { location ->
                            site.location = LatLng(
                                location.latitude,
                                location.longitude
                            )
                        }
                } catch (e: Exception) {
                    // Addresses that cannot be geocoded are left without a location
                }
            }
        return true
    }
}
