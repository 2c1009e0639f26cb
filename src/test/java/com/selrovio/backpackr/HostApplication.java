package com.selrovio.backpackr;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;

import com.facebook.FacebookSdk;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric: what a device would give it.
 * A folder for native libraries (Fresco's SoLoader), a package signature (the key-hash loops),
 * granted storage and location permissions, a position (its country: HostGeocoder), and a
 * Facebook SDK that sends nothing off this machine.
 */
public class HostApplication extends BackpackrApplication {

    public static final double LATITUDE = 48.8566;
    public static final double LONGITUDE = 2.3522;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        FacebookSdk.setExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
            }
        });
        FacebookSdk.setAutoLogAppEventsEnabled(false);
    }

    @Override
    public void onCreate() {
        Locale.setDefault(Locale.US);
        File nativeDir = new File(getFilesDir(), "native");
        nativeDir.mkdirs();
        getApplicationInfo().nativeLibraryDir = nativeDir.getPath();
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        shadowOf(this).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(locationManager).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(LATITUDE);
            location.setLongitude(LONGITUDE);
            location.setTime(System.currentTimeMillis());
            shadowOf(locationManager).setLastKnownLocation(provider, location);
        }
        super.onCreate();
    }
}
