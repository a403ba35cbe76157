/*
 * Combines Volley's String response callback and its error callback into one type.
 */
package com.quavavia.volley;

import com.android.volley.Response;

public interface VolleyListener extends Response.Listener<String>,
		com.android.volley.Response.ErrorListener {
}
