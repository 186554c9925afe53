/*
 * Apache HttpClient subclass that each instance configures once. The constructor puts both
 * timeouts into the client's parameters. The overridden factory builds the connection manager from
 * those same parameters. Several threads can send requests through one instance at the same time.
 */
package com.selnenia.jawwal.server;

import android.content.Context;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The HTTP client every ServerProxy request runs on: a DefaultHttpClient with connection and read
 * timeouts and a thread-safe connection manager for plain http and https. A request that times out
 * fails like any unreachable server, as a connectivity error.
 */
public class JawwalHttpClient extends DefaultHttpClient {

	/**
	 * Milliseconds to wait for the connection to open.
	 */
	private static final int CONNECTION_TIMEOUT = 20000;

	/**
	 * Milliseconds to wait for data once connected.
	 */
	private static final int SOCKET_TIMEOUT = 30000;

	/**
	 * The context is taken to match the callers; the client itself needs nothing from it.
	 */
	public JawwalHttpClient(Context context) {
		super();
		HttpParams params = getParams();
		// 20000 ms gives 20 s to connect. 30000 ms allows 30 s of silence on an open socket before
		// the request fails.
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
	}

	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		// Only these two schemes are registered, each on its standard port: 80 for http and 443
		// for https.
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// The manager gets the client's own parameters, the same object the constructor put the
		// timeouts into.
		return new ThreadSafeClientConnManager(getParams(), registry);
	}
}
