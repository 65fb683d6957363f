/*
 * Sends asynchronous OkHttp GET requests to map web services for reverse geocoding and geocoding,
 * and logs either the response body or a failure. Both methods return as soon as the call is
 * enqueued: reverseGeocode returns an empty string and geocode returns null. The results therefore
 * only ever reach the log. The static longitude and latitude fields are not written by these
 * methods.
 */
package app.util;

import android.net.Uri;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class GeoService {
    public static double longitude; // 经度
    public static double latitude; // 纬度

    public static String reverseGeocode(String latitude, String longitude) {
        String backUpURLstr = "http://ditu.google.cn/maps/geo?output=csv&key=abcdef&q=%s,%s";
        // The first %s receives latitude and the second longitude; e.g. "39.9" and "116.4" give
        // q=39.9,116.4.
        String url = String.format(backUpURLstr, latitude, longitude);
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url(url).get().build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread; string() reads the whole body once.
                Log.d("mamz", "onResponse: " + response.body().string());
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("mamz", "onFailure: ");
            }
        });
        return "";
    }

    public static double[] geocode(String address) {
        // Uri.encode percent-escapes the address so spaces and other reserved characters fit in
        // the query string.
        String backUpURLstr = "http://maps.googleapis.com/maps/api/geocode/json?address=" + Uri.encode(address) + "&sensor=false";
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url(backUpURLstr).get().build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("mamz", "onResponse: " + response.body().string());
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("mamz", "onFailure: ");
            }
        });
        return null;
    }
}
