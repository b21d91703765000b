/*
 * Reads the device's last known location through LocationManager and returns it as longitude and
 * latitude strings. getCoordinates first asks getBestLocation, which prefers the network provider
 * over GPS, then retries on the provider picked by a fine-accuracy, low-power Criteria. It
 * registers LocationUpdateListener on that provider and removes it again once a location has been
 * found.
 */
package co.torvalor.location;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

public class LocationHelper {
   public Activity activity = null;
   private LocationManager locationManager = null;

   Location lastLocation = null;

   public LocationHelper(Activity pActivity) {
      this.activity = pActivity;
      locationManager = (LocationManager) activity
            .getSystemService(Context.LOCATION_SERVICE);
   }

   private boolean isGpsEnabled() {
      return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
   }

   private boolean isNetworkEnabled() {
      return locationManager
            .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
   }

   /**
    * Network first, then GPS; null when neither is enabled or the chosen provider has no cached
    * fix.
    */
   private Location getBestLocation() {
      if (isNetworkEnabled()) { // network
         return locationManager
               .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      } else if (isGpsEnabled()) { // gps
         return locationManager
               .getLastKnownLocation(LocationManager.GPS_PROVIDER);
      }
      return null;
   }

   // Returns { longitude, latitude } as strings, or null when no location is known.
   public String[] getCoordinates() {
      String coordinates[] = null;
      Criteria criteria = new Criteria();

      criteria.setAccuracy(Criteria.ACCURACY_FINE);
      criteria.setAltitudeRequired(false);
      criteria.setBearingRequired(false);
      criteria.setCostAllowed(true);
      criteria.setPowerRequirement(Criteria.POWER_LOW);
      // Best enabled provider for these criteria; getBestProvider returns null when none
      // qualifies, and this value drives the retries and update request below.
      String provider = locationManager.getBestProvider(criteria, true);
      if (isNetworkEnabled() || isGpsEnabled()) {
         lastLocation = getBestLocation();
         // Up to 99 further lookups; getLastKnownLocation only reads a cached fix, so the loop
         // does not wait for a new one.
         int maxTry = 0;
         int MAX_TRY = 100;
         while (true) {
            if (lastLocation != null) {
               break;
            }
            if (++maxTry == MAX_TRY) {
               break;
            }
            lastLocation = locationManager.getLastKnownLocation(provider);
         }
         LocationUpdateListener locationListener = new LocationUpdateListener(this);
         // Updates at most every 1000 ms or 10 m; when no location was found, the listener stays
         // registered after this method returns.
         locationManager.requestLocationUpdates(provider, 1000L, 10.0F,
               locationListener);

         if (lastLocation != null) {
            double latitude = lastLocation.getLatitude();
            double longitude = lastLocation.getLongitude();
            coordinates = new String[2];
            // Longitude first, then latitude, as decimal strings from double concatenation.
            coordinates[0] = longitude + "";
            coordinates[1] = latitude + "";
            locationManager.removeUpdates(locationListener);
         }
      }
      return coordinates;
   }
}
