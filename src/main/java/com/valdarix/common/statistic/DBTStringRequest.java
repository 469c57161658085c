/*
 * Volley string request that sends a map of form parameters supplied by the caller, with a
 * 10-second timeout and no retries.
 */
package com.valdarix.common.statistic;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class DBTStringRequest extends StringRequest {

    private static final int TIME_OUT = 10000;
    private HashMap<String, String> paramsMap;

    public DBTStringRequest(int method, String url, HashMap<String, String> params,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.paramsMap = params;
        // Zero retries means a single attempt of up to 10000 ms; the backoff multiplier only
        // matters between retries.
        setRetryPolicy(new DefaultRetryPolicy(
                TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // A null map falls back to the base class's parameters instead of sending an empty body.
        return paramsMap != null ? paramsMap : super.getParams();
    }
}
