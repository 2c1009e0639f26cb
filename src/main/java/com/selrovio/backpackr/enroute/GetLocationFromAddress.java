package com.selrovio.backpackr.enroute;

import com.selrovio.backpackr.serverconnector.OkHTTPGet;
import com.selrovio.backpackr.utils.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Geocodes a place name with the Google Geocoding API. Callers read
 * results[0].geometry.location.lat/lng from the returned JSON.
 */
public class GetLocationFromAddress {

    public static JSONObject getLocationInfo(String address) throws IOException, JSONException {
        String url = AppConfig.GOOGLE_MAPS_BASE + "/maps/api/geocode/json?address="
                + URLEncoder.encode(address, "UTF-8") + "&key=" + AppConfig.GOOGLE_API_KEY;
        return new JSONObject(new OkHTTPGet().run(url));
    }
}
