/*
 * Runs one Volley request synchronously on the calling thread. It copies the URL and headers, then
 * picks the OkHttp method from Volley's method constant, together with the serialized body. It
 * turns OkHttp's status, headers and body stream into Volley's HttpResponse. One OkHttpClient per
 * stack instance serves every call, so its connection pool is shared.
 */
package com.zendavio.cocosoftrestapi.tools;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley's HTTP stack on OkHttp: sends the request's method, headers and body and hands back
 * status, response headers and content.
 */
public class OkHttpStack extends BaseHttpStack {

    private final OkHttpClient client = new OkHttpClient();

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            // header() replaces any earlier value of the same name, so the additionalHeaders set
            // next override the request's own.
            builder.header(header.getKey(), header.getValue());
        }
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }

        byte[] body = request.getBody();
        // Null becomes zero bytes because post, put and patch need a body object. The media type
        // comes from getBodyContentType, which is JSON for AbstractRequest.
        RequestBody requestBody = RequestBody.create(body == null ? new byte[0] : body,
                MediaType.parse(request.getBodyContentType()));
        switch (request.getMethod()) {
            case Request.Method.POST:
                builder.post(requestBody);
                break;
            case Request.Method.PUT:
                builder.put(requestBody);
                break;
            case Request.Method.PATCH:
                builder.patch(requestBody);
                break;
            case Request.Method.DELETE:
                // DELETE carries a body only when the request has one.
                builder.delete(body == null ? null : requestBody);
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            // GET and any other method constant end up here, with no body.
            default:
                builder.get();
        }

        // Blocks until the response headers arrive. Error statuses return normally too, and Volley
        // turns them into errors from the code.
        Response response = client.newCall(builder.build()).execute();
        List<Header> headers = new ArrayList<>();
        Headers responseHeaders = response.headers();
        for (int i = 0; i < responseHeaders.size(); i++) {
            headers.add(new Header(responseHeaders.name(i), responseHeaders.value(i)));
        }
        // Volley reads the content to its end and closes it, which releases the connection.
        ResponseBody responseBody = response.body();
        // contentLength is -1 when the length is unknown, for example on a chunked response; the
        // stream is passed on unread.
        return new HttpResponse(response.code(), headers, (int) responseBody.contentLength(), responseBody.byteStream());
    }
}
