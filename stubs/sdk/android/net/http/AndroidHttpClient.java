/*
 * Wraps Apache's DefaultHttpClient behind the HttpClient interface. newInstance fixes the
 * settings, and every other method passes straight to that delegate.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

/**
 * Stand-in for the platform's AndroidHttpClient, which API 35 no longer has: an HttpClient with
 * the given user agent, 60 s timeouts and no redirect following, handing every request on to
 * Apache HttpClient.
 */
public final class AndroidHttpClient implements HttpClient {
	private final HttpClient delegate;

	private AndroidHttpClient(HttpClient delegate) {
		this.delegate = delegate;
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
		HttpConnectionParams.setSoTimeout(params, 60 * 1000);
		HttpClientParams.setRedirecting(params, false);
		HttpProtocolParams.setUserAgent(params, userAgent);
		// The platform class also turns off stale-connection checking and sets an 8 KB socket
		// buffer; this stub leaves both at the library defaults.
		return new AndroidHttpClient(new DefaultHttpClient(new PoolingClientConnectionManager(), params));
	}

	public void close() {
		getConnectionManager().shutdown();
	}

	public HttpParams getParams() {
		return delegate.getParams();
	}

	public ClientConnectionManager getConnectionManager() {
		return delegate.getConnectionManager();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException {
		return delegate.execute(request);
	}

	public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException, ClientProtocolException {
		return delegate.execute(request, context);
	}

	public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException, ClientProtocolException {
		return delegate.execute(target, request);
	}

	public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException, ClientProtocolException {
		return delegate.execute(target, request, context);
	}

	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler) throws IOException, ClientProtocolException {
		return delegate.execute(request, handler);
	}

	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler, HttpContext context) throws IOException, ClientProtocolException {
		return delegate.execute(request, handler, context);
	}

	public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler) throws IOException, ClientProtocolException {
		return delegate.execute(target, request, handler);
	}

	public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler, HttpContext context) throws IOException, ClientProtocolException {
		return delegate.execute(target, request, handler, context);
	}
}
