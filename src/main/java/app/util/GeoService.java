package app.util;

import android.net.Uri;
import android.util.Log;

import h.Call;
import h.Callback;
import h.OkHttpClient;
import h.Request;
import h.Response;

import java.io.IOException;

public class GeoService {
    public static double longitude; // 经度
    public static double latitude; // 纬度

    public static String reverseGeocode(String latitude, String longitude) {
        String backUpURLstr = "http://ditu.google.cn/maps/geo?output=csv&key=abcdef&q=%s,%s";
        String url = String.format(backUpURLstr, latitude, longitude);
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().p(url).f().b();
        Call call = client.f(request);
        call.j(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("mamz", "onResponse: " + response.a().string());
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("mamz", "onFailure: ");
            }
        });
        return "";
    }

    public static double[] geocode(String address) {
        String backUpURLstr = "http://maps.googleapis.com/maps/api/geocode/json?address=" + Uri.encode(address) + "&sensor=false";
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().p(backUpURLstr).f().b();
        Call call = client.f(request);
        call.j(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("mamz", "onResponse: " + response.a().string());
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("mamz", "onFailure: ");
            }
        });
        return null;
    }
}
