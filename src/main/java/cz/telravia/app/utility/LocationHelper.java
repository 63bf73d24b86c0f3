/*
 * Reads and follows the device location through the system LocationManager, using static helpers
 * that first check the context and either location permission. getLast picks the newest cached fix
 * among the enabled providers. startUpdating registers one listener with each enabled provider
 * except passive, and stopUpdating removes that listener from all of them. The same listener
 * instance must therefore be passed to both.
 */
package cz.telravia.app.utility;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * Device location through LocationManager (network and GPS providers). Without the location
 * permission nothing is read or requested.
 */
public class LocationHelper {

    /**
     * Passed to each provider as the minimum interval and distance between updates: 10000 ms and
     * 50 m.
     */
    private static final long MIN_TIME_MS = 10000;
    private static final float MIN_DISTANCE_M = 50;

    private static boolean hasPermission(Context context) {
        // Coarse permission alone passes this check, so the providers may deliver only coarse
        // fixes.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest last known fix of the enabled providers, or null.
     */
    @SuppressWarnings("MissingPermission")
    public static Location getLast(Context context) {
        if (context == null || !hasPermission(context))
            return null;
        Location last = null;
        LocationManager lm = manager(context);
        // getProviders(true) lists only enabled providers, so a disabled provider's cached fix is
        // never considered.
        for (String provider : lm.getProviders(true)) {
            Location location = lm.getLastKnownLocation(provider);
            // Only timestamps are compared, not accuracy. For example, a GPS fix from time 1000
            // and a network fix from time 5000 give the network fix. On equal times, the earlier
            // provider in the list wins.
            if (location != null && (last == null || location.getTime() > last.getTime()))
                last = location;
        }
        return last;
    }

    /**
     * Registers the listener with every enabled provider; false when none could be used.
     */
    @SuppressWarnings("MissingPermission")
    public static boolean startUpdating(Context context, LocationListener listener) {
        if (context == null || !hasPermission(context))
            return false;
        boolean started = false;
        LocationManager lm = manager(context);
        for (String provider : lm.getProviders(true)) {
            // Passive is skipped because it only relays fixes that others request, so it alone
            // does not count as started.
            if (LocationManager.PASSIVE_PROVIDER.equals(provider))
                continue;
            // Updates are delivered on the calling thread's looper, so this must be called from a
            // thread that has one, such as the main thread.
            lm.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, listener);
            started = true;
        }
        // Returns false when no provider is enabled, or when only passive is.
        return started;
    }

    public static void stopUpdating(Context context, LocationListener listener) {
        // Runs without a permission check; removing a listener that was never registered has no
        // effect.
        if (context != null)
            manager(context).removeUpdates(listener);
    }
}
