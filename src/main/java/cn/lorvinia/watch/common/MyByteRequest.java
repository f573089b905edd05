/*
 * A Volley request whose result is the raw response body as a byte array, handed unchanged to a
 * success listener along with cache data parsed from the response headers.
 */
package cn.lorvinia.watch.common;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class MyByteRequest extends Request<byte[]> {

	public MyByteRequest(int method, String url, Response.ErrorListener listener) {
		super(method, url, listener);
	}
	
	Response.Listener<byte[]> lis = null;
	public MyByteRequest(int method, String url, Response.Listener<byte[]> lis,Response.ErrorListener listener){
		this(method, url, listener);
		// Delegates to the three-argument constructor, then stores the success listener that
		// deliverResponse calls.
		this.lis = lis;
	}

	@Override
	protected void deliverResponse(byte[] response) {
		lis.onResponse(response);
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
	}

}
