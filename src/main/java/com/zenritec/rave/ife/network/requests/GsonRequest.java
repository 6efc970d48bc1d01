/*
 * A Volley GET request that parses the response body into the given model class with Gson. Parsing
 * happens in parseNetworkResponse on Volley's network thread, and the parsed object reaches the
 * listener through deliverResponse. Caching is turned off for every request, so each one goes to
 * the server.
 */
package com.zenritec.rave.ife.network.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.StandardCharsets;

public class GsonRequest<T> extends Request<T> {

    private final Class<T> modelClass;
    private final Response.Listener<T> listener;

    public GsonRequest(String url, Class<T> modelClass, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.modelClass = modelClass;
        this.listener = listener;
        setShouldCache(false);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is always decoded as UTF-8 regardless of any charset header; a JSON syntax
            // error becomes a ParseError delivered to the error listener, while an empty body
            // yields a null model.
            return Response.success(new Gson().fromJson(new String(response.data, StandardCharsets.UTF_8), modelClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
