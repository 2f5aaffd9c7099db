package app.model.site

import android.location.Address
import android.os.Parcel
import android.os.Parcelable
import app.form.formatAddress
import com.google.android.libraries.places.api.model.AddressComponents
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.withTrailingSpace

/**
 * Item type that handles site addresses.
 */
class SiteAddress : ParcelableItem {

    /**
     * This is the formatted address.
     */
    val formattedAddress: String?

    /**
     * This is the street # & name string.
     */
    val streetAddress: String?

    /**
     * This is the optional addl. address line.
     */
    val addressLine2: String?

    /**
     * This is the city/locale.
     */
    val locality: String?

    /**
     * This is the state/administrative area.
     */
    val adminArea: String?

    /**
     * This is the postal code.
     */
    val postalCode: String?

    /**
     * This is the country.
     */
    val country: String?

    /**
     * Return a combo of locality & admin area.
     */
    val localityAndRegion: String
        get() = when {
            // Both parts must be non-empty to be joined, e.g. "Napa, CA". An empty (not null)
            // locality is returned as is, so locality "" with adminArea "CA" gives "".
            !locality.isNullOrEmpty() && !adminArea.isNullOrEmpty() -> "$locality, $adminArea"
            else -> locality ?: adminArea ?: ""
        }

    /**
     * The class constructor.
     */
    constructor(formattedAddress: String?) {

        // Only the formatted text is known here; every part is null, so localityAndRegion is "".
        this.formattedAddress = formattedAddress

        streetAddress = null
        addressLine2 = null
        locality = null
        adminArea = null
        country = null
        postalCode = null
    }

    /**
     * The class constructor accepting a geocoded address.
     */
    @Suppress("deprecation")
    constructor(address: Address) {

        formattedAddress = address.formatAddress()

        // A missing house number contributes nothing, leaving only the thoroughfare.
        val streetNumber = "${address.subThoroughfare.orEmpty().withTrailingSpace()}${address.thoroughfare.orEmpty()}"

        streetAddress = streetNumber
        // addressLine2 is never filled by any constructor; it only comes back from a parcel.
        addressLine2 = null

        locality = address.locality

        adminArea = address.adminArea

        country = address.countryName

        postalCode = address.postalCode
    }

    /**
     * The class constructor accepting a formatted address and a user autocomplete entry.
     */
    constructor(formattedAddress: String, addressComponents: AddressComponents) {

        var streetNumber: String? = null
        var route: String? = null
        var locality: String? = null
        var adminArea: String? = null
        var country: String? = null
        var postalCode: String? = null
        // A later component of the same type overwrites an earlier one.
        for (component in addressComponents.asList()) {
            val value = component.name
            val types = component.types
            // The first matching branch wins, so a component listing several types fills only one
            // field.
            when {
                types.contains("street_number") -> {
                    streetNumber = value
                }
                types.contains("route") -> {
                    route = value
                }
                types.contains("locality") -> {
                    locality = value
                }
                types.contains("administrative_area_level_1") -> {
                    adminArea = value
                }
                types.contains("country") -> {
                    country = value
                }
                types.contains("postal_code") -> {
                    postalCode = value
                }
            }
        }

        this.formattedAddress = formattedAddress

        // Without a street number, streetAddress is the route alone, or null if there was no
        // route.
        if (streetNumber != null) {
            // The suffixed number is prefixed to the route; with no route only the suffixed number
            // remains. If withTrailingSpace yields null the route is kept unchanged.
            val sn = streetNumber.withTrailingSpace()
                    ?.let { streetNumber ->
                        "$streetNumber${route.orEmpty()}"
                    }
            if (sn != null) {
                route = sn
            }
        }

        streetAddress = route
        addressLine2 = null

        this.locality = locality

        this.adminArea = adminArea

        this.country = country

        this.postalCode = postalCode
    }

    /**
     * @see android.os.Parcelable.writeToParcel
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {

        // Each field is written as a 1/0 presence flag followed by the string only when present.
        // The order here must match the parcel constructor exactly.
        formattedAddress?.let { item ->
            dest.writeInt(1)
            dest.writeString(item)
        } ?: let { dest.writeInt(0) }

        streetAddress?.let { item ->
            dest.writeInt(1)
            dest.writeString(item)
        } ?: let { dest.writeInt(0) }

        addressLine2?.let { item ->
            dest.writeInt(1)
            dest.writeString(item)
        } ?: let { dest.writeInt(0) }

        locality?.let { item ->
            dest.writeInt(1)
            dest.writeString(item)
        } ?: let { dest.writeInt(0) }

        adminArea?.let { item ->
            dest.writeInt(1)
            dest.writeString(item)
        } ?: let { dest.writeInt(0) }

        // postalCode is written before country, unlike the declaration order; the reader follows
        // this order.
        postalCode?.let { item ->
            dest.writeInt(1)
            dest.writeString(item)
        } ?: let { dest.writeInt(0) }

        country?.let { item ->
            dest.writeInt(1)
            dest.writeString(item)
        } ?: let { dest.writeInt(0) }
    }

    /**
     * This is the [Parcelable.Creator] implementation to support [SiteAddress].
     */
    companion object {

        /**
         * @see Parcelable.Creator
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<SiteAddress> {
            override fun createFromParcel(source: Parcel): SiteAddress = SiteAddress(source)
            override fun newArray(size: Int): Array<SiteAddress?> = arrayOfNulls(size)
        }
    }

    /**
     * This constructor unflattens Parcel values into an instance of this type.
     */
    private constructor(parcel: Parcel) {
        // Reads the fields in the same order writeToParcel wrote them; a 0 flag means no string
        // follows.
        formattedAddress = if (parcel.readInt() != 0) parcel.readString() else null
        streetAddress = if (parcel.readInt() != 0) parcel.readString() else null
        addressLine2 = if (parcel.readInt() != 0) parcel.readString() else null
        locality = if (parcel.readInt() != 0) parcel.readString() else null
        adminArea = if (parcel.readInt() != 0) parcel.readString() else null
        postalCode = if (parcel.readInt() != 0) parcel.readString() else null
        country = if (parcel.readInt() != 0) parcel.readString() else null
    }
}
