package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.sd.huolient.interact.PersonalCenterActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.LogIn;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void theOwnProfileStoresTheReverseGeocodedFix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LogIn.as("13800000012", "123456");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(113.27);
        fix.setLatitude(23.13);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        Intent intent = new Intent(app, PersonalCenterActivity.class).putExtra("uid", "12");
        Robolectric.buildActivity(PersonalCenterActivity.class, intent).setup();
        TestBackend.idleUntil(() -> AppPreferences.getLocation(app) != null);
        assertArrayEquals(new String[]{"广东省", "广州市", "越秀区", "113.27", "23.13"}, AppPreferences.getLocation(app));
    }
}
