/*
 * Place2 holds a map place's title, optional address, coordinates, artwork type, optional colours
 * and description. It passes through an Android Parcel, and instances are built from JSON objects
 * or from search results. The private Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, with an int flag ahead of each nullable field, and CREATOR hands that
 * constructor to the Parcelable machinery. createMarkerIcon, buildDisplayText and
 * createNavigationIntent turn a place into a marker bitmap, a text block and a Google Maps intent.
 * PlaceUpdate packs the artwork text, new coordinates and an optional address into a map.
 */
package app.model.site

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.LatLng
import com.ixrozo.norvano.App
import com.ixrozo.norvano.BitmapUtils
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import app.data.MyLocation
import org.json.JSONException
import org.json.JSONObject
import com.ixrozo.norvano.getLocalizedString

// A place shown as a marker on the map.
class Place2(var titleText: String, var address: SiteAddress?, var location: LatLng?,
                                          var artworkType: ReportBlock,
                                          val backgroundColour: Int?,
                                          val foregroundColour: Int?,
                                          var description: String?) : ParcelableItem {

    /**
     * A nonzero flag means the value follows, so a missing address reads as the single int 0. The
     * artworkType has no flag because it is always written. A null title string becomes an empty
     * title.
     */
    private constructor(source: Parcel) : this(source.readString() ?: "",
        if (source.readInt() != 0) source.readParcelable<SiteAddress>(SiteAddress::class.java.classLoader)!! else null,
        if (source.readInt() != 0) source.readParcelable<LatLng>(LatLng::class.java.classLoader)!! else null,
        source.readParcelable(ReportBlock::class.java.classLoader)!!,
        if (source.readInt() != 0) source.readInt() else null,
        if (source.readInt() != 0) source.readInt() else null,
        if (source.readInt() != 0) source.readString() else null)

    /**
     * Reordering any of these writes, or dropping a flag, would make the private constructor read
     * the wrong values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(titleText)

            if (address != null) {
                writeInt(1)
                writeParcelable(address, flags)
            }
            else writeInt(0)

            if (location != null) {
                writeInt(1)
                writeParcelable(location, flags)
            }
            else writeInt(0)

            writeParcelable(artworkType, flags)

            if (backgroundColour != null) {
                writeInt(1)
                writeInt(backgroundColour)
            }
            else writeInt(0)

            if (foregroundColour != null) {
                writeInt(1)
                writeInt(foregroundColour)
            }
            else writeInt(0)

            if (description != null) {
                writeInt(1)
                writeString(description)
            }
            else writeInt(0)
        }
    }

    // Method used to create a navigation intent to this point from their current location
    internal fun createNavigationIntent(): Intent? {
        // Without coordinates no intent can be built, so callers must handle null.
        val l = location ?: return null

        // Latitude comes first, so a location of 51.5, -0.12 gives google.navigation:q=51.5,-0.12.
        val intentUri = Uri.parse("google.navigation:q=${l.latitude},${l.longitude}")
        val mapIntent = Intent(Intent.ACTION_VIEW, intentUri)
        // Setting the package aims the intent only at the Google Maps app, not any map viewer.
        mapIntent.setPackage("com.google.android.apps.maps")

        return mapIntent
    }

    internal fun createMarkerIcon(): BitmapDescriptor {
        BitmapDescriptorFactory.defaultMarker()
        val resId = artworkType.backgroundRes

        // Colours given on the place win. Otherwise artworkType's iconRes is resolved as the
        // background colour and labelRes as the foreground.
        val background = backgroundColour ?:
                        ContextCompat.getColor(App.appContext(), artworkType.iconRes)
        val foreground = foregroundColour ?:
                        ContextCompat.getColor(App.appContext(), artworkType.labelRes)

        // backgroundRes supplies the shape, tinted with the two chosen colours.
        return BitmapDescriptorFactory.fromBitmap(BitmapUtils.createPlaceholder(resId, background, foreground))
    }

    internal fun buildDisplayText() : String {
        var text = titleText
        // Sections are joined by blank lines. For example, title "Shop" with description "Open
        // late" gives "Shop\n\nOpen late".
        if (description != null) text = "$text\n\n$description"

        val addressText = address?.formattedAddress
        if (addressText != null) text = "$text\n\n$addressText"

        // Now we finally want to add a line for the lat/lon
        text = "$text\n\n"
        val l = location
        if (l != null) {
            // The coordinates are placed into localized format strings, and each ends up on its
            // own line.
            val latitudeLine = getLocalizedString(R.string.b_latitude_title, l.latitude.toString())
            val longitudeLine = getLocalizedString(R.string.b_longitude_title, l.longitude.toString())

            text = "$text$latitudeLine\n$longitudeLine"
        }

        return text
    }

    // Model representing the call body for any update
    class PlaceUpdate(place: Place2, newCoordinates: LatLng, address: SiteAddress?) {
        /**
         * The keys are addressType and coordinates, plus address only when an address is passed.
         */
        internal val payload = mutableMapOf<String, Any>()

        init {
            // Add the address type first
            payload["addressType"] = place.artworkType.text

            // Now the new coordinates
            val coordinates = JSONObject(
                mapOf(
                    "latitude" to newCoordinates.latitude,
                    "longitude" to newCoordinates.longitude
                )
            )

            payload["coordinates"] = coordinates

            // Now the address, if we have one
            if (address != null) {
                val addressJson = JSONObject(
                    mapOf(
                        "street1" to address.streetAddress,
                        "street2" to address.addressLine2,
                        "city" to address.locality,
                        "state" to address.adminArea,
                        "postalCode" to address.postalCode,
                        "country" to address.country
                    )
                )

                payload["address"] = addressJson
            }
        }
    }

    companion object FACTORY {
        /**
         * A missing or non-string title or addressType throws JSONException, which the outer catch
         * turns into null. Only JSONException is caught, so other exceptions reach the caller.
         */
        fun fromJson(data: JSONObject) : Place2? {
            return try {
                val title = data["title"] as? String ?: run {
                    Log.d("norvanoLog", "No value for title")
                    throw JSONException("No value for title")
                }
                // A SiteAddress is always built, even when addressText is absent or not a string.
                val address = SiteAddress(data.opt("addressText") as? String) // may be null
                // The location is only set when both coordinates are present
                val rawLat = (data.opt("latitude") as? Number)?.toDouble()
                // Any numeric value is accepted, so an integer-valued coordinate such as 5 still
                // yields a location.
                val rawLon = if (rawLat != null) (data.opt("longitude") as? Number)?.toDouble() else null

                // With latitude 5 and no longitude, coordinate is null while the place is still
                // returned.
                val coordinate = if (rawLat != null && rawLon != null) LatLng(rawLat, rawLon) else null
                val type = ReportBlock.fromText(data["addressType"] as? String ?: run {
                    Log.d("norvanoLog", "No value for addressType")
                    throw JSONException("No value for addressType")
                })

                // When we attempt to parse the colour, we run the risk of it failing if say we get some type of text we can't parse
                // In that circumstance we just assume that the colour isn't set
                var maybeBackground: Int? = null
                val backgroundStr = data.opt("backgroundColour") as? String
                try {maybeBackground = backgroundStr?.let {Color.parseColor(it)}} catch(e: Exception) {}

                var maybeForeground: Int? = null
                val foregroundStr = data.opt("foregroundColour") as? String
                // As with the background, any parse failure leaves the foreground null, so
                // createMarkerIcon falls back to the artworkType colours.
                try {maybeForeground = foregroundStr?.let {Color.parseColor(it)}} catch(e: Exception) {}

                // If we have a description, add it to the places as well
                val maybeDescription: String? = data.opt("description") as? String

                Place2(title, address, coordinate, type, maybeBackground, maybeForeground, maybeDescription)
            }
            catch (e: JSONException) { null }
        }

        /**
         * Colours and description are left null, so the marker and text use the artworkType
         * defaults. Any exception while building returns null.
         */
        fun fromSearchResult(location: MyLocation?, type: ReportBlock) : Place2? {
            return try {
                // This return leaves the whole function, not just the try block.
                if (location == null) return null

                Place2(
                    titleText = ResourceUtils.getString(R.string.b_find_a_location_unsaved),
                    address = SiteAddress(location.address),
                    location = LatLng(location.latitude, location.longitude),
                    artworkType = type,
                    backgroundColour = null,
                    foregroundColour = null,
                    description = null)
            }
            catch (e: Exception) { null }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Place2> {
            override fun createFromParcel(source: Parcel) = Place2(source)
            // The array starts filled with nulls for the caller to populate.
            override fun newArray(size: Int) = Array<Place2?>(size) {null}
        }
    }
}
