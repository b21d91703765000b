/*
 * Receives location fixes from the platform and keeps only the newest in the shared
 * LocationHelper; the listener has no state of its own, and status or provider changes, including
 * a disabled provider, leave the stored fix untouched.
 */
package co.torvalor.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Stores each new fix in the helper, where getCoordinates reads it.
 */
class LocationUpdateListener implements LocationListener {
   final LocationHelper helper;

   LocationUpdateListener(LocationHelper helper) {
      this.helper = helper;
   }

   @Override
   public void onLocationChanged(Location location) {
      // Each fix replaces the previous one whatever its accuracy or age, so readers see only the
      // latest.
      helper.lastLocation = location;
   }

   @Override
   public void onStatusChanged(String provider, int status, Bundle extras) {
   }

   @Override
   public void onProviderEnabled(String provider) {
   }

   @Override
   public void onProviderDisabled(String provider) {
   }
}
