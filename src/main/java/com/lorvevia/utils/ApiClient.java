/*
 * Builds one URL-encoded query from all the params, in the map's iteration order. It is appended
 * to the configured address for GET, or sent as a form body for any other method. The whole
 * response is read as UTF-8 and parsed into a JSONObject.
 */
package com.lorvevia.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Calls the JSON service: the params (ssvname names the service) go to the address in the
 * "dir_json" preference, in the query for GET and as a form body otherwise; the answer is a JSON
 * object.
 */
public class ApiClient {

    /**
     * The address is read once, at construction, so a later change to the preference needs a new
     * client.
     */
    private final String url;

    public ApiClient(Context context) {
        url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("dir_json", "https://www.kitchen-app.example/token-secure-ws-json.php");
    }

    public JSONObject makeRequest(String method, Map<String, String> params) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // Keys and values are encoded as UTF-8, so {ssvname: "a b"} becomes ssvname=a+b. A
            // null value makes URLEncoder throw.
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        boolean get = method.equals("GET");
        // With GET and an empty map, the URL ends in a bare "?".
        HttpURLConnection connection = (HttpURLConnection) new URL(get ? url + "?" + query : url).openConnection();
        connection.setRequestMethod(method);
        if (!get) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = connection.getOutputStream()) {
                os.write(query.toString().getBytes("UTF-8"));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getInputStream throws on an error status, so the caller gets an exception rather than
        // JSON. The connection is closed in the finally block either way.
        try (InputStream is = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = is.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        // A body that is not a JSON object, such as an array, empty text or HTML, makes this
        // constructor throw.
        return new JSONObject(body.toString("UTF-8"));
    }
}
