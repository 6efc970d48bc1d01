/*
 * Owns the app's single Volley request queue and a random session id, both tied to the current App
 * instance. Requests go through addRequest with a tag that cancelRequests can later cancel by.
 * handleError logs a failure and shows its HTTP status in a long toast.
 */
package com.zenritec.rave.ife.manager;

import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.application.App;

import java.util.UUID;

import timber.log.Timber;

public class RequestManager {

    private static RequestManager instance;

    private final App app = App.getInstance();
    private final RequestQueue queue = Volley.newRequestQueue(app);
    private final String sessionId = UUID.randomUUID().toString();

    public static RequestManager getInstance() {
        // When the App instance changes, the old queue is stopped before a new manager, queue and
        // session id are made.
        if (instance == null || instance.app != App.getInstance()) {
            if (instance != null) {
                instance.queue.stop();
            }
            instance = new RequestManager();
        }
        return instance;
    }

    public static void addRequest(Request<?> request, Object tag) {
        request.setTag(tag);
        getInstance().queue.add(request);
    }

    public static void cancelRequests(Object tag) {
        getInstance().queue.cancelAll(tag);
    }

    public String getSessionId() {
        return sessionId;
    }

    public void handleError(VolleyError error) {
        Timber.e("Request failed: %s", error);
        // Status is 0 when no HTTP response arrived.
        final int status = error.networkResponse != null ? error.networkResponse.statusCode : 0;
        Toast.makeText(app, app.getString(R.string.message_request_failed, status), Toast.LENGTH_LONG).show();
    }
}
