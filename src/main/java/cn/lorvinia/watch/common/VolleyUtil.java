/*
 * Keeps one process-wide Volley RequestQueue behind a lazily created singleton and adds and
 * cancels requests by tag.
 */
package cn.lorvinia.watch.common;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyUtil {
    static VolleyUtil volleyUtil = null;
    static RequestQueue queue = null;

    private VolleyUtil() {
    }

    public synchronized static VolleyUtil getInstance(Context context) {
        if (volleyUtil == null) {
            volleyUtil = new VolleyUtil();
            // Built from the application context, so the queue does not hold the caller's
            // Activity.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return volleyUtil;
    }

    public RequestQueue getRequestQueue() {
        return queue;
    }

    public void addRequest(Request<?> request, Object tag) {
        // A null tag leaves the request's existing tag untouched, so cancelAll cannot reach it by
        // any caller tag.
        if (tag != null) {
            request.setTag(tag);
        }
        getRequestQueue().add(request);
    }

    public void cancelAll(Object tag) {
        getRequestQueue().cancelAll(tag);
    }
}
