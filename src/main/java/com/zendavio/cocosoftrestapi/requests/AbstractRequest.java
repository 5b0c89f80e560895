/*
 * Subclasses choose only the method, a URL built with buildUrl, the answer type and an optional
 * body. Volley then calls getHeaders, getBody and parseNetworkResponse, and hands the result to
 * the subclass's deliverResponse, or through deliverError to deliverRequestError. One shared Gson
 * instance both writes bodies and reads answers, so the Date rule holds both ways. The login is
 * captured at construction, so a later setLogin on RequestParameter does not change requests
 * already built.
 */
package com.zendavio.cocosoftrestapi.requests;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zendavio.cocosoftrestapi.entities.RequestError;
import com.zendavio.cocosoftrestapi.session.Login;
import com.zendavio.cocosoftrestapi.session.RequestParameter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A call to the backend: URL from the base URL of RequestParameter, Basic auth of the current login
 * (or the one given), JSON body for POST, answer parsed with Gson into T. Failures, including the
 * backend's {code, message} answers, arrive in deliverRequestError.
 */
public abstract class AbstractRequest<T> extends Request<T> {

    // dates travel as epoch milliseconds
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                @Override
                public void write(JsonWriter out, Date date) throws IOException {
                    // A Date one second after the epoch is written as 1000.
                    out.value(date.getTime());
                }

                @Override
                public Date read(JsonReader in) throws IOException {
                    // The nullSafe() wrapper below writes and reads JSON null itself, so these
                    // methods never see a null.
                    return new Date(in.nextLong());
                }
            }.nullSafe())
            .create();

    /**
     * A Type rather than a Class, so subclasses can pass TypeToken types such as
     * ListResponse<MapElement>.
     */
    private final Type responseType;
    private final Login login;
    /**
     * Any object Gson can serialize; null means no body, as with every GET here.
     */
    private final Object body;

    public AbstractRequest(Context context, int method, String url, Type responseType, Object body) {
        // Takes whatever login is current at this moment; if it is null, no Authorization header
        // is sent.
        this(context, method, url, responseType, body, RequestParameter.getInstance().getLogin());
    }

    public AbstractRequest(Context context, int method, String url, Type responseType, Object body, Login login) {
        // The Volley error listener is null; failures reach the deliverError override below
        // instead.
        super(method, url, null);
        this.responseType = responseType;
        this.body = body;
        this.login = login;
    }

    /**
     * Base URL + path + query; the query is given as name, value, name, value... Dates are sent as
     * epoch milliseconds.
     */
    protected static String buildUrl(String path, Object... query) {
        // The base URL must be set on RequestParameter first: a null base makes the StringBuilder
        // constructor throw NullPointerException.
        StringBuilder url = new StringBuilder(RequestParameter.getInstance().getBaseUrl()).append(path);
        // Steps by two over name/value pairs. An odd number of arguments makes query[i + 1] run
        // past the end of the array.
        for (int i = 0; i < query.length; i += 2) {
            // Dates become getTime(). Other values go through String.valueOf, so booleans become
            // true/false and null becomes the text null.
            Object value = query[i + 1] instanceof Date ? ((Date) query[i + 1]).getTime() : query[i + 1];
            // Example: buildUrl("/x", "a", 1, "b", "p q") gives base/x?a=1&b=p%20q. Only the
            // values are encoded, not the names.
            url.append(i == 0 ? '?' : '&').append(query[i]).append('=')
                    .append(Uri.encode(String.valueOf(value)));
        }
        return url.toString();
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Without a login the request goes out with no credentials.
        if (login != null) {
            String credentials = login.getUsername() + ":" + login.getPassword();
            // HTTP Basic auth: username:password as UTF-8, then Base64. NO_WRAP keeps a long value
            // free of the line breaks that would break the header.
            headers.put("Authorization", "Basic "
                    + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // Serialized again on each call, from the body's current state.
        return body == null ? null : GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, defaulting to UTF-8 when the header
            // names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // Empty content makes Gson return null, which is then delivered as a successful null
            // result.
            T result = GSON.fromJson(json, responseType);
            // Volley builds the cache entry from the response's cache headers; it is used only
            // when shouldCache is on.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure here, malformed JSON or an unknown charset alike, becomes a ParseError,
            // which Volley then passes to deliverError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // Every failure goes through the same conversion: network error, timeout, HTTP error
        // status or ParseError.
        deliverRequestError(toRequestError(error));
    }

    /**
     * The backend's {code, message} when it answered with one, else the HTTP status (or -1 without
     * an answer) and the error's text.
     */
    private static RequestError toRequestError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        // Timeouts, connection failures and ParseErrors carry no response, and -1 marks them.
        if (response == null) {
            return new RequestError(-1, error.toString());
        }
        try {
            // Error content is always read as UTF-8, whatever charset the header names.
            RequestError requestError = GSON.fromJson(new String(response.data, StandardCharsets.UTF_8), RequestError.class);
            // Empty content parses to null and falls through to the status code. A JSON object
            // without code and message still parses, giving code 0 and a null message.
            if (requestError != null) {
                return requestError;
            }
        } catch (Exception ignore) {
            // not the backend's error format
        }
        // Example: a 500 answer with HTML content makes Gson throw, so the result is code 500 with
        // the error's toString().
        return new RequestError(response.statusCode, error.toString());
    }

    /**
     * Receives the converted error for every failure of this request.
     */
    public abstract void deliverRequestError(RequestError requestError);
}
