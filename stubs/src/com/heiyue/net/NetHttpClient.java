// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Sends requests to paths under one base URL with loopj android-async-http. The system property
 * "oneshow.api.base", when set, replaces the base URL given to the constructor (this is how runs
 * and tests point the app at a server on this machine).
 */
public class NetHttpClient {
	public static final String BASE_URL_PROPERTY = "oneshow.api.base";

	/**
	 * loopj hands every request the client's one HttpContext. The HttpClient 4.5 that stands in for
	 * Android's on the JVM keeps each request's connection in that context, so requests at the same
	 * time would read one another's; each gets a context of its own on top of the shared one.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

	private final Context context;
	private final String baseUrl;

	public NetHttpClient(Context context, String baseUrl) {
		this.context = context;
		String override = System.getProperty(BASE_URL_PROPERTY);
		this.baseUrl = override != null && override.length() > 0 ? override : baseUrl;
	}

	public <T> RequestHandle get(String url, RequestParams params, MAsyncHttpResponseHandler<T> handler) {
		return client.get(context, getAbsoluteUrl(url), params, handler);
	}

	public <T> RequestHandle post(String url, RequestParams params, MAsyncHttpResponseHandler<T> handler) {
		return client.post(context, getAbsoluteUrl(url), params, handler);
	}

	/** The base URL and the path joined by exactly one "/"; a full URL is used as it is. */
	private String getAbsoluteUrl(String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		String base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
		return url.startsWith("/") ? base + url : base + "/" + url;
	}
}
