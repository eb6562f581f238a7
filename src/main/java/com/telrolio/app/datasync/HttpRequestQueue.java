package com.telrolio.app.datasync;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The one Volley queue the models send their background server calls through (services, orders,
 * tech dailies, Datacap transactions pushed by NetworkStateChecker). Requests run in the order
 * added; a failed one is only logged by its error listener, and the unsynced local row is sent
 * again on the next sync pass.
 */
public class HttpRequestQueue {
    private static HttpRequestQueue instance;

    private Context mContext;
    private RequestQueue mRequestQueue;

    private HttpRequestQueue() {
    }

    public static synchronized HttpRequestQueue getInstance() {
        if (instance == null) {
            instance = new HttpRequestQueue();
        }
        return instance;
    }

    /**
     * The queue is made from the first context given (its application context) and kept for the
     * life of the process; later contexts are only remembered.
     */
    public void setContext(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // as Volley.newRequestQueue builds it on SDK 9+, without linking its pre-9 branch to the
            // Apache HttpClient, which newer boot class paths lack
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(mContext.getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
