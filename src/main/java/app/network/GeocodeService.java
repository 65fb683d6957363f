/*
 * Declares one GET request whose output, location and key become URL query parameters, returning
 * an unparsed ResponseBody for the caller to read.
 */
package app.network;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GeocodeService {
    @GET("/v3/geocode/regeo")
    Observable<ResponseBody> reverseGeocode(
            @Query("output") String output,
            @Query("location") String location,
            @Query("key") String key
    );
}
