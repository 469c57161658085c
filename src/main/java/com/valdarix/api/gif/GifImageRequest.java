/*
 * Volley GET request whose result is the raw response body as bytes, handed unchanged to the
 * listener on the main thread when Volley delivers it.
 */
package com.valdarix.api.gif;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * 请求gif图片，返回图片的原始数据
 */
public class GifImageRequest extends Request<byte[]> {
	private final Response.Listener<byte[]> mListener;

	public GifImageRequest(String url, Response.Listener<byte[]> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		mListener = listener;
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		// No decoding happens here; the cache entry comes from the HTTP cache headers, so Volley
		// can answer repeat requests from its cache.
		return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(byte[] response) {
		mListener.onResponse(response);
	}
}
