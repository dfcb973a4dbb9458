// Stand-in for the location SDK's client (Baidu location SDK): hands on to Android's LocationManager and Geocoder; fixes arrive on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private static Geocoder geocoder;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    /** Listens to the GPS (when the option opens it) and network providers, every scan span. */
    public void start() {
        if (started) return;
        started = true;
        int requested = 0;
        for (String provider : providers()) {
            try {
                // The scan span is used as the minimum time between updates, so 0 or less gives
                // updates as often as the provider sends them. The Baidu SDK instead takes a span
                // under 1000 ms to mean a single fix.
                manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0, updates, Looper.getMainLooper());
                requested++;
            } catch (RuntimeException e) { // no such provider, or no permission
            }
        }
        if (requested == 0)
            main.post(new Runnable() {
                @Override
                public void run() {
                    // locType 0: none of the fix types, no coordinates, no address
                    if (started) notifyListeners(new BDLocation());
                }
            });
    }

    public void stop() {
        started = false;
        manager.removeUpdates(updates);
    }

    /** Answers at once with the newest last known fix, if any; else the next update answers. */
    public void requestLocation() {
        if (!started) return;
        Location newest = null;
        for (String provider : providers()) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (newest == null || l.getTime() > newest.getTime())) newest = l;
            } catch (RuntimeException e) {
            }
        }
        if (newest != null) {
            final Location fix = newest;
            main.post(new Runnable() {
                @Override
                public void run() {
                    deliver(fix);
                }
            });
        }
    }

    /** The one Geocoder every client asks for addresses, so a test can give it answers. */
    public static synchronized Geocoder getGeocoder(Context context) {
        if (geocoder == null)
            geocoder = new Geocoder(context.getApplicationContext());
        return geocoder;
    }

    private String[] providers() {
        return option.openGps ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER};
    }

    private void deliver(Location location) {
        if (!started) return;
        BDLocation bd = new BDLocation();
        bd.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        bd.latitude = location.getLatitude();
        bd.longitude = location.getLongitude();
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = getGeocoder(context).getFromLocation(bd.latitude, bd.longitude, 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    bd.addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                    bd.province = a.getAdminArea();
                    bd.city = a.getLocality();
                    bd.district = a.getSubLocality();
                    bd.street = a.getThoroughfare();
                }
            } catch (Exception e) { // no geocoder service: the address stays unknown
            }
        }
        notifyListeners(bd);
    }

    private void notifyListeners(BDLocation location) {
        for (BDLocationListener listener : listeners)
            listener.onReceiveLocation(location);
    }
}
