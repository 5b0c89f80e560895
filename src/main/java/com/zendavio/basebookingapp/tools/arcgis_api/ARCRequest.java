package com.zendavio.basebookingapp.tools.arcgis_api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.Charset;

/**
 * A GET request to the ArcGIS-style geocoder whose JSON answer is parsed into resultClass.
 * The geocoder's base URL is a setting that the app sets at start with setBaseUrl.
 */
public abstract class ARCRequest<T> extends Request<T> {

    private static final Gson gson = new Gson();
    private static String baseUrl;

    private final Class<T> resultClass;

    public static void setBaseUrl(String baseUrl) {
        ARCRequest.baseUrl = baseUrl;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    protected ARCRequest(String url, Class<T> resultClass, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.resultClass = resultClass;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
            return Response.success(gson.fromJson(json, resultClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
