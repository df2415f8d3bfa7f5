/*
 * Builds request strings and sends form POST requests through the application's shared Volley
 * queue. getJson reuses postRequest and adds a JSON-parsing step, so its listener only ever
 * receives a parsed JSONObject, while unparsable bodies go to the error listener. buildQueryString
 * and encodeForm both join map entries as key=value pairs, the first without URL encoding and the
 * second with UTF-8 encoding.
 */
package com.solrimex.www.util;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solrimex.www.activity.base.APP;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

    /**
     * 将传入的键/值对参数转换为提交参数字符串
     */
    public static String buildQueryString(Map<String, String> params) {
        // Null or empty maps give ""; otherwise pairs follow the map's iteration order and the
        // leading '&' is cut off: {a=1, b=2} builds "&a=1&b=2", then returns "a=1&b=2".
        if (params == null)
            return "";
        String key;
        StringBuffer sb = new StringBuffer();
        Iterator<String> paramkeys = params.keySet().iterator();
        while (paramkeys.hasNext()) {
            key = paramkeys.next().toString();
            sb.append("&" + key + "=" + params.get(key));
        }
        if (sb.length() == 0)
            return "";
        return sb.toString().substring(1);
    }

    public static void getJson(String url, Map<String, String> params, final Response.Listener<JSONObject> listener,
                               final Response.ErrorListener errorListener) {
        postRequest(url, params, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                parseJson(response);
            }

            public void parseJson(String response) {
                JSONObject json;
                try {
                    json = new JSONObject(response);

                } catch (JSONException e) {
                    // Turns a body that is not a JSON object into a VolleyError, and the return
                    // keeps the success listener from also firing.
                    errorListener.onErrorResponse(new VolleyError("服务器提了一个问题."));
                    return;
                }
                listener.onResponse(json);
            }
        }, errorListener);
    }

    private static String encodeForm(Map<String, String> form) {
        String ENCODING = "utf-8";
        StringBuilder encoded = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : form.entrySet()) {
                encoded.append(URLEncoder.encode(field.getKey(), ENCODING));
                encoded.append('=');
                encoded.append(URLEncoder.encode(field.getValue(), ENCODING));
                // Every pair ends with '&', so {a=1} encodes to "a=1&" with a trailing separator.
                encoded.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + ENCODING, e);
        }
        return encoded.toString();
    }

    public static void postRequest(final String url, final Map<String, String> params, final Response.Listener<String> listener,
                                   final Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        APP.getInstance().getmQueue().add(request);
    }
}
