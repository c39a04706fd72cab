/*
 * A Robolectric test: fine location is granted and both GPS and network providers are enabled, but
 * only the network provider holds a last location. LocationHelper's getLastKnownLocation must pass
 * that network location to its callback.
 */
package app.battery.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The last known location that LocationHelper hands on. */
@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @Test
    public void gpsWithoutAFixFallsBackToTheNetworksLastLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        // GPS is enabled but given no last location, so it has no fix to offer.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(52.5);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // The holder is read right after the call, so the test expects the callback to have run
        // before getLastKnownLocation returns.
        Location[] got = new Location[1];
        LocationHelper.getInstance().getLastKnownLocation(app, location -> got[0] = location);
        assertNotNull(got[0]);
        // Latitude 52.5 is the network fix's, checked with a delta of 0, so it must match exactly.
        assertEquals(52.5, got[0].getLatitude(), 0);
    }
}
