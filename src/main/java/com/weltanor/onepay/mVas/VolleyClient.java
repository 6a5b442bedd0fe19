/*
 * Posts JSON objects through a Volley queue created on first use, and reports each request's
 * start, response or error to the VolleyListener given at construction. Requests carry a caller
 * tag so pending ones can be cancelled together.
 */
package com.weltanor.onepay.mVas;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class VolleyClient {
    private Context context;
    private RequestQueue requestQueue;
    private VolleyListener listener;
    /**
     * Milliseconds; the initial timeout for the retry policy.
     */
    private int requestTimeout = 45000;

    public VolleyClient(Context context, VolleyListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void request(String tag, JSONObject content) {
        // Read on every call from the onepay.gateway system property, otherwise the built-in test
        // gateway.
        final String url = System.getProperty("onepay.gateway", "https://uat.gateway.example:65002/tpv3r01/pp.aspx");

        listener.requestStarted();
        getRequestQueue();

        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, content, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.requestCompleted(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.requestEndedWithError(error);
            }
        });
        // One retry; multiplier 1.0 doubles the timeout, so 45000 ms then 90000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(requestTimeout, 1, 1.0f));

        addToRequestQueue(request, tag);
    }

    /**
     * Lazy creation lets cancelAllRequests or addToRequestQueue run before any request call.
     */
    public RequestQueue getRequestQueue() {
        if(requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }

        return requestQueue;
    }

    public void addToRequestQueue(Request request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public void cancelAllRequests(String tag) {
        getRequestQueue().cancelAll(tag);
    }
}
