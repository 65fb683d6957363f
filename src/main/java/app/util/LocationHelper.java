/*
 * Tracks the device's network-provider location and turns each fix into a stored and reported
 * region. A fix comes from the last known location or from the listener, goes through
 * processLocation to a remote reverse-geocode request, and the parsed province, city and district
 * are saved to AppPreferences before a location report is sent. One shared instance is created by
 * getInstance, and building it starts locating at once. stopUpdates removes the listener and
 * clears the instance, so the next getInstance starts over. A second path, reverseGeocode, uses
 * the platform Geocoder and saves through saveRegion.
 */
package app.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import app.network.ApiService2;
import app.network.LoadingObserver;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationHelper {
    private LocationManager locationManager;

    private Context context;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built helper to
     * other threads.
     */
    private static volatile LocationHelper instance;

    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Building the helper starts locating right away, so the first getInstance call already
     * registers for updates.
     */
    private LocationHelper(Context context) {
        this.context = context;
        startLocating();
    }

    private void startLocating() {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // Only enabled providers are returned, so a disabled network provider takes the else
            // branch.
            List<String> providers = locationManager.getProviders(true);

            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                System.out.println("=====NETWORK_PROVIDER=====");
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // A cached fix is processed at once; without one, the helper waits for the
                // listener to deliver a fix.
                if (location != null) {
                    System.out.println("==显示当前设备的位置信息==");
                    processLocation(location);
                } else {
                    System.out.println("==Google服务被墙的解决办法==");
                    requestNetworkLocation();
                }
                // Asks for updates at most every 5000 ms and only after a move of at least 10
                // metres.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10,  locationListener);
            } else {
                System.out.println("=====NO_PROVIDER=====");
                // Clearing the manager here makes stopUpdates skip removing the listener.
                locationManager = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a local manager rather than the field, registers the listener first, and then processes
     * a cached fix if one has appeared by now.
     */
    private void requestNetworkLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);// 初始化LocationManager
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, locationListener);// 注册位置监听器
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            processLocation(location);
        }
    }

    /**
     * Every fix delivered here takes the same upload path as a cached fix. The provider and status
     * callbacks are left empty.
     */
    private LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            System.out.println("==onLocationChanged==");

            processLocation(location);
        }

        public void onProviderDisabled(String arg0) {
        }

        public void onProviderEnabled(String arg0) {
        }

        public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
        }

    };

    private void processLocation(Location location) {
        //调用后台定位接口
        uploadLocation(location.getLatitude(), location.getLongitude());
    }

    /**
     * The request takes longitude before latitude, the reverse of this method's parameters. The
     * captured values are passed on so that the stored coordinates match the ones that were sent.
     */
    private void uploadLocation(final double latitude, final double longitude) {
        //高德地图解析
        ApiService2.requestRegeocode(context, longitude, latitude, new Observer<ResponseBody>() {

            @Override
            public void onSubscribe(Disposable d) {
                Log.e("mamz", "onSubscribe d=" + d);
            }

            @Override
            public void onNext(ResponseBody response) {
                try {
                    // response.string() reads the whole body and can throw IOException, which is
                    // only printed, so no region is saved for that fix.
                    String gaodeLocation = response.string();
                    parseGaodeLocation(latitude, longitude, gaodeLocation);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e("mamz", "onerror e=" + e.getMessage());
            }

            @Override
            public void onComplete() {
                Log.e("mamz", "onComplete ");
            }
        });

    }

    private void parseGaodeLocation(double latitude, double longitude, String gaodeLocation) {
        Log.e("mamz", "onSubscribe gaodeLocation=" + gaodeLocation);
        JSONObject json = null;
        try {
            json = new JSONObject(gaodeLocation);

            // A missing status gives null, which does not equal "1", so only responses with status
            // "1" are parsed.
            String status = json.optString("status", null);
            if ("1".equals(status)) {
                JSONObject regeocode = json.optJSONObject("regeocode");
                JSONObject addressComponent = regeocode.optJSONObject("addressComponent");
                String province = addressComponent.optString("province");
                // A field without a value reaches optString as an empty JSON array, whose text is
                // "[]", so it is stored as an empty string instead.
                province = "[]".equals(province) ? "" : province;
                String city = addressComponent.optString("city");
                city = "[]".equals(city) ? "" : city;
                String district = addressComponent.optString("district");
                district = "[]".equals(district) ? "" : district;

                // Coordinates are stored as text, for example 116.4 becomes "116.4", next to the
                // cleaned region names.
                AppPreferences.setDetailedLocation(context, province, city, district, String.valueOf(longitude), String.valueOf(latitude));

                reportLocationInfo();


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Sends an empty parameter map, so this class adds no fields to the report. Success and
     * failure are only logged.
     */
    private void reportLocationInfo() {//上报定位信息
        ApiService2.reportLocation(context.getApplicationContext(), new HashMap<>(),

                new LoadingObserver<Object>(context.getApplicationContext()) {
                    @Override
                    public void onSuccess(Object bean) {
                        Log.e("mamz", "onSuccess:");
                    }

                    @Override
                    public void onFailure(Throwable e, String msg) {
                        Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                    }
                });
    }


    private void reverseGeocode(double latitude, double longitude) {
        // 解析相应的经纬度值
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());// 初始化Geocoder
        try {
            // Asks for at most one address; a null or empty list means nothing is saved or logged.
            List<Address> addressList = geocoder.getFromLocation(latitude,
                    longitude, 1);
            if (addressList != null && addressList.size() > 0) {
                Address address = addressList.get(0);
                String countryName = address.getCountryName();
                String countryCode = address.getCountryCode();
                String adminArea = address.getAdminArea();
                String locality = address.getLocality();
                String subAdminArea = address.getSubAdminArea();

                if (adminArea.equals(locality)) {//locality is 济南市 subAdminArea is 济南市 就取：subLocality is 槐荫区

                    subAdminArea = address.getSubLocality();
                } else if (subAdminArea.equals(adminArea)) {//subAdminArea is 状元府 adminAre is 状元府  就取：locality is 花家地

                    subAdminArea = address.getLocality();
                }

                String featureName = address.getFeatureName();

                saveRegion(adminArea, locality, subAdminArea);

                int index = 0;
                // Reads address lines from index 0 upward until one is null, logging each one.
                while (address.getAddressLine(index) != null) {
                    String addressLine = address.getAddressLine(index);
                    index++;
                    System.out.println("addressLine=====" + addressLine);
                }

                String showArea = "latitude is " + latitude + "\n"
                        + "longitude is " + longitude + "\n" + "countryName is "
                        + countryName + "\n"
                        + "countryCode is " + countryCode + "\n"
                        + "adminArea is " + adminArea + "\n"
                        + "locality is " + locality + "\n"
                        + "subAdminArea is " + subAdminArea + "\n"
                        + "featureName is " + featureName;
                System.out.println(showArea);
                Log.e("mamz", showArea);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Normalises the Geocoder region names before storing them, then triggers the same report as
     * the remote path.
     */
    private void saveRegion(String adminArea, String locality, String subAdminArea) {

        // For the six listed regions, the locality is replaced by subAdminArea, as already chosen
        // in reverseGeocode.
        if (adminArea.contains("北京") || adminArea.contains("天津")
                || adminArea.contains("上海") || adminArea.contains("重庆")
                || adminArea.contains("香港") || adminArea.contains("澳门")) {

            locality = subAdminArea;
        }

        // Drops the last character whenever either suffix character appears in the name. For
        // example, "山东省" (length 3) becomes substring(0, 2), which is "山东".
        if (adminArea.contains("省") || adminArea.contains("市")) {

            adminArea = adminArea.substring(0, adminArea.length() - 1);
        } else if (adminArea.contains("新疆")) {

            adminArea = "新疆";
        } else if (adminArea.contains("西藏")) {

            adminArea = "西藏";
        } else if (adminArea.contains("宁夏")) {

            adminArea = "宁夏";
        } else if (adminArea.contains("广西")) {

            adminArea = "广西";
        } else if (adminArea.contains("内蒙古")) {

            adminArea = "内蒙古";
        }

        AppPreferences.setLocation(context, adminArea, locality);

        reportLocationInfo();
    }

    /**
     * 清除定位监听
     */
    public void stopUpdates() {
        // Clearing the instance means a later getInstance builds a new helper and registers again.
        if (locationManager != null) {
            instance = null;
            locationManager.removeUpdates(locationListener);
        }
    }


}
