/*
 * Turns one coordinate pair into a place label and reports it through a ThumbnailCallback, which
 * gets either the label or onDismissed.
 */
package co.torvalor.album;

import android.location.Address;
import android.location.Geocoder;

import java.util.List;

class GeocodeRunnable implements Runnable {
    final DataCache owner;

    private final String firstValue;
    private final String secondValue;

    private final ThumbnailCallback callback;

    GeocodeRunnable(DataCache dataCache, String first, String second, ThumbnailCallback callback) {
        owner = dataCache;
        firstValue = first;
        secondValue = second;
        this.callback = callback;
    }

    @Override
    public void run() {
        String geocodeText = null;
        try {
            Geocoder geocoder = new Geocoder(owner.context);
            List<Address> list = null;
            try {
                // firstValue is parsed as latitude and secondValue as longitude, asking for at
                // most one address. A bad number or a failed lookup is caught here and leaves list
                // null.
                list = geocoder.getFromLocation(Double.parseDouble(firstValue), Double.parseDouble(secondValue), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (list != null && list.size() > 0) {
                // An address with both parts gives "locality, country", such as "Lyon, France",
                // and ends the loop. Otherwise the locality alone, or else the country alone, is
                // kept, a later address overwriting an earlier one.
                for (int i = 0; i < list.size(); i++) {
                    Address address = list.get(i);
                    String locality = address.getLocality();
                    String country = address.getCountryName();
                    if (locality != null && !locality.isEmpty() && country != null && !country.isEmpty()) {
                        geocodeText = locality + ", " + country;
                        break;
                    }
                    if (locality != null && !locality.isEmpty())
                        geocodeText = locality;
                    else if (country != null && !country.isEmpty())
                        geocodeText = country;
                }
            }
        } catch (Exception e) {
            // Reached only if creating the Geocoder or reading an address throws; the dismissal is
            // reported below.
        }
        // An empty or missing label, including when the Geocoder itself failed, ends in
        // onDismissed; a found label goes to onThumbnailReady with a null second argument.
        if (callback != null) {
            if (geocodeText != null && !geocodeText.isEmpty())
                callback.onThumbnailReady(geocodeText, null);
            else
                callback.onDismissed();
        }
    }

}
