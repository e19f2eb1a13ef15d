/*
 * Keeps a static reference to the application, set in onCreate, and lazily builds one Volley
 * request queue that activities reach through getInstance. Callers of addToRequestQueue therefore
 * share that single queue.
 */
package privotor.app.com.ui;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley request queue that the screens share, made on first use.
 */
public class ApplicationController extends Application {
    /**
     * Assigned in onCreate; getInstance returns null before the application has been created.
     */
    private static ApplicationController instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized ApplicationController getInstance() {
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        // The check runs inside a synchronized method, so concurrent first callers still get one
        // queue; the application context keeps the queue from holding any activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
