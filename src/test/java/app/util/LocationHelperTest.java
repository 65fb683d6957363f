/*
 * Checks that a location reaches the backend and the profile screen. The first test logs in,
 * grants location permissions, gives the network provider a last known fix and opens the profile
 * for uid 12. It waits until the backend holds a province for that uid, then pauses and resumes
 * the profile and waits for the city view to show the province and city. The second test stores a
 * province and city in preferences, reports them through ApiService2 and reads them back from the
 * backend.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.interact.PersonalCenterActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

import app.network.ApiService2;

import testsupport.BackendSeed;
import testsupport.LogIn;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void aFixIsReportedAndTheOwnProfileShowsItsPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LogIn.as("13800000012", "123456");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(113.27);
        fix.setLatitude(23.13);
        // Registered as the provider's last known location rather than delivered as a live update.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        Intent intent = new Intent(app, PersonalCenterActivity.class).putExtra("uid", "12");
        ActivityController<PersonalCenterActivity> profile = Robolectric.buildActivity(PersonalCenterActivity.class, intent).setup();
        // Polls the backend's stored profile until the province is set, showing the fix was turned
        // into a place and reported.
        TestBackend.idleUntil(() -> "广东省".equals(BackendSeed.post("/home/getInfo", "uid", "12").get("province")));
        // back to the front: the profile reloads
        profile.pause().resume();
        TextView city = profile.get().findViewById(R.id.city);
        TestBackend.idleUntil(() -> "广东省 广州市".contentEquals(city.getText()));
    }

    @Test
    public void aProvinceAndCityAloneAreReportedToo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LogIn.as("13800000012", "123456");
        // An empty map is passed to reportLocation, so any province the backend then holds must
        // come from the preferences set here.
        AppPreferences.setLocation(app, "湖南", "长沙");
        TestBackend.call(observer -> ApiService2.reportLocation(app, new HashMap<>(), observer));
        assertEquals("湖南", BackendSeed.post("/home/getInfo", "uid", "12").get("province"));
    }
}
