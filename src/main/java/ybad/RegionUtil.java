/*
 * Returns the ISO country code of the configuration's primary locale, or an empty string when that
 * locale has no country.
 */
package ybad;

import android.content.Context;

public class RegionUtil {
    /**
     * The country of the device's current locale, e.g. "CN".
     */
    public static String getRegion(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }
}
