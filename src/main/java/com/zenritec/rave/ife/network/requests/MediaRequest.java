package com.zenritec.rave.ife.network.requests;

import com.android.volley.Response;
import com.zenritec.rave.ife.model.Media;

/**
 * Fetches a Media item by URL, fixing the GsonRequest model type so callers pass only the URL and
 * listeners.
 */
public class MediaRequest extends GsonRequest<Media> {

    public MediaRequest(String url, Response.Listener<Media> listener, Response.ErrorListener errorListener) {
        super(url, Media.class, listener, errorListener);
    }
}
