/*
 * Fetches a series collection by URL and parses it into SeriesCollectionMedia, reusing the generic
 * JSON parsing and uncached GET behavior of its parent.
 */
package com.zenritec.rave.ife.network.requests;

import com.android.volley.Response;
import com.zenritec.rave.ife.model.SeriesCollectionMedia;

public class SeriesCollectionRequest extends GsonRequest<SeriesCollectionMedia> {

    public SeriesCollectionRequest(String url, Response.Listener<SeriesCollectionMedia> listener,
                                   Response.ErrorListener errorListener) {
        super(url, SeriesCollectionMedia.class, listener, errorListener);
    }
}
