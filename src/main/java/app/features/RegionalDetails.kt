package app.features

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class RegionalDetails (
    /**
     * String representation of the user's locale
     */
    val locale: String,
    /**
     * String representation of the user's time zone.
     */
    val timeZone: String,
    /**
     * The metric scheme setting, may be null
     */
    val metricScheme: MetricScheme?,
) : Parcelable {

    /**
     * The metric scheme setting
     *
     * @param wireValue Value from the server to be used to look up the enum
     */
    enum class MetricScheme(
        val wireValue: String
    ) {
        /**
         * Metric scheme
         */
        Metric("METRIC"),

        /**
         * US imperial scheme
         */
        Imperial("IMPERIAL_US");

        companion object MetricSchemeParser {
            /**
             * Look up the scheme matching a server value
             *
             * @param rawValue the raw server value
             * @return the matching scheme, or null if none matches
             */
            fun fromWireValue(rawValue: String): MetricScheme? {
                // Matching is exact and case-sensitive, so "METRIC" gives Metric, but "metric" or
                // any unknown value gives null.
                return when (rawValue) {
                    Metric.wireValue -> Metric
                    Imperial.wireValue -> Imperial
                    else -> null
                };
            }
        }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(locale);
        out.writeString(timeZone);
        // A 0/1 flag comes before the optional scheme so the reader knows whether a string
        // follows. createFromParcel must read in the same order.
        if (metricScheme == null)
            out.writeInt(0);
        else
        {
            out.writeInt(1);
            // The enum name is written rather than the wire value, because createFromParcel
            // restores it with valueOf.
            out.writeString(metricScheme.name);
        }
    }

    companion object RegionalDetailsParser {
        @JvmField
        val CREATOR: Parcelable.Creator<RegionalDetails> = RegionalDetailsCreator();

        fun parse(obj: JSONObject?) : RegionalDetails?
        {
            if (obj == null) return null;

            // Missing, JSON null or non-string values count as absent
            val rawLocale = obj.opt("locale");
            // Absent values become an empty string, so locale and timeZone are never null and the
            // parcel reader's !! holds.
            val locale = (if (rawLocale != null && rawLocale != JSONObject.NULL)
                rawLocale as? String
            else
                null) ?: "";
            val rawTimeZone = obj.opt("timeZone");
            val timeZone = (if (rawTimeZone != null && rawTimeZone != JSONObject.NULL)
                rawTimeZone as? String
            else
                null) ?: "";
            val rawMetricScheme = obj.opt("metricScheme");
            val metricSchemeValue = if (rawMetricScheme != null && rawMetricScheme != JSONObject.NULL)
                rawMetricScheme as? String
            else
                null;
            // An unrecognised server value yields a null scheme rather than failing the whole
            // parse.
            val metricScheme = metricSchemeValue?.let { MetricScheme.fromWireValue(it); };

            return RegionalDetails(locale, timeZone, metricScheme);
        }
    }

    class RegionalDetailsCreator : Parcelable.Creator<RegionalDetails>
    {
        override fun createFromParcel(parcel: Parcel): RegionalDetails {
            return RegionalDetails(
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0)
                    null
                else
                    MetricScheme.valueOf(parcel.readString()!!),
            );
        }

        override fun newArray(size: Int): Array<RegionalDetails?> {
            return arrayOfNulls(size);
        }
    }
}
