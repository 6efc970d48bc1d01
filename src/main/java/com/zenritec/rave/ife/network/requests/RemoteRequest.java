/*
 * Sends an uncached GET to a path relative to the server URL and reports success as true without
 * reading the body. Failures reach only the error listener, so the success listener never receives
 * false.
 */
package com.zenritec.rave.ife.network.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zenritec.rave.ife.application.App;

public class RemoteRequest extends Request<Boolean> {

    private final Response.Listener<Boolean> listener;

    public RemoteRequest(String path, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        // The server URL is read when the request is built and joined by plain concatenation, so
        // path must be relative to that base.
        super(Method.GET, App.getInstance().getServerUrl() + path, errorListener);
        this.listener = listener;
        setShouldCache(false);
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        return Response.success(true, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Boolean response) {
        listener.onResponse(response);
    }
}
