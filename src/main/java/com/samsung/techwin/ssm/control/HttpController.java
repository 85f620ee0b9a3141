/*
 * Sends one authenticated HTTP GET per query to a device CGI and wraps the outcome in a
 * ResponseData holding a status code and, on success, the body text. Before the request, query may
 * resolve the device's address through Redirection using its DDNS id and write the resolved host
 * and port back into the HttpConnectionConfig. A new DefaultHttpClient is built for each call with
 * the configured timeouts and basic credentials. Its redirect handler records the last Location
 * URI and reports it to the listener, and that URI drives a single credential retry on 401. A
 * timeout set through setTimeOut applies to the next query only.
 */
package com.samsung.techwin.ssm.control;

import android.text.TextUtils;
import android.util.Log;

import com.samsung.techwin.ssm.config.HttpConnectionConfig;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.security.KeyStore;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.ProtocolException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Handles HTTP Data Query to the server
 */
class HttpController {
	private static final String TAG = "HttpController";
	/**
	 * Default connect, socket and connection-wait timeout in milliseconds; query restores mTimeOut
	 * to it after building each client.
	 */
	private static final int TIMEOUT = 20000;
	/**
	 * Static, so it is shared by every instance; query recomputes it from the config at the start
	 * of each call.
	 */
	private static boolean mCheckDdns = false;
	/**
	 * Last URI taken from a redirect Location header. It stays set across queries until
	 * setConnectionConfig clears it, and while it is set, a 401 answer triggers one retry.
	 */
	private URI mLocationUri;
	private int mTimeOut = TIMEOUT;
	private ServerController.onRedirectLocationListener mRedirectLocationListener = null;

	protected HttpController() { }

	/**
	 * Resets the stored redirect location.
	 * 
	 * @param httpConnectionConfig Reference of {@link HttpConnectionConfig}
	 */
	protected void setConnectionConfig(HttpConnectionConfig httpConnectionConfig) {
		mLocationUri = null;
	}
	
	/**
	 * Sets Redirect Location listener.
	 * 
	 * @param listener reference of {@link ServerController.onRedirectLocationListener}
	 */
	protected void setRedirectLocationListener(ServerController.onRedirectLocationListener listener) {
		mRedirectLocationListener = listener;
	}
	
	/**
	 * Sets time out.
	 * 
	 * @param timeOut time out
	 */
	protected void setTimeOut(int timeOut) {
		mTimeOut = timeOut;
	}
	
	
	private static void setCheckDdns(boolean checkDdns) {
		mCheckDdns = checkDdns;
	}
	
	/**
	 * Result codes: 0 with the body on HTTP 200; the HTTP status for other answers; -10000 when
	 * the body is empty or starts with "NG"; the Redirection code when the DDNS lookup does not
	 * return ON; 404, 408, 400 or -1000000 for exceptions. A 200 answer with no entity returns
	 * null instead of a ResponseData.
	 */
	protected ResponseData query(HttpConnectionConfig httpConfig, String cgiurl) {
		ResponseData res = new ResponseData();
		
		int addressType = httpConfig.getAddressType();
		
		// The DDNS lookup runs only for address type 1 when the config is not yet marked as
		// checked; getRedirectionUrl sets that mark on success, so later queries with the same
		// config go straight to the stored host.
		if (addressType != 1 || httpConfig.isCheckDdns()) {
			setCheckDdns(true);
		} else {
			setCheckDdns(false);
		}
		
		if(!mCheckDdns)
		{
			setCheckDdns(true);
			int ret = getRedirectionUrl(httpConfig, httpConfig.getDdnsId());
			if(ret != Redirection.ON) {
				res.setData(ret, null);
				return res;
			}
		}
		String host = String.format("http://%s:%d", httpConfig.getHost(), httpConfig.getPort());
		
		String url = host + cgiurl;
		Log.d(TAG, "[query] Request : " + url);
		
		HttpParams httpParameters = new BasicHttpParams(); // Create HTTP request params
		ClientConnectionManager connectionManager = null;
		// If building the scheme registry fails, connectionManager stays null and
		// DefaultHttpClient creates its own default manager.
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null, null);
			SchemeRegistry schreg = new SchemeRegistry();
			SSLSocketFactory sf = new MySSLSocketFactory(keyStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			schreg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schreg.register(new Scheme("https", sf, 443));
			connectionManager = new SingleClientConnManager(httpParameters, schreg);
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
		ConnManagerParams.setTimeout(httpParameters, mTimeOut); // Set the timeout in milliseconds used when retrieving a connection from the ClientConnectionManager
		HttpConnectionParams.setSoTimeout(httpParameters, mTimeOut); // Set the default socket timeout (SO_TIMEOUT)
		HttpConnectionParams.setConnectionTimeout(httpParameters, mTimeOut); // Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setTcpNoDelay(httpParameters, true);
		DefaultHttpClient client = new DefaultHttpClient( connectionManager, httpParameters);
		CredentialsProvider cp = client.getCredentialsProvider();
		// Credentials are scoped to the configured host and port only, so a redirect to another
		// host gets none until the 401 retry below adds them.
		cp.setCredentials(
				new AuthScope(httpConfig.getHost(), httpConfig.getPort()),
				new UsernamePasswordCredentials(httpConfig.getId(), httpConfig.getPassword()));
		
		// Reset right after use so a value from setTimeOut affects this query only.
		mTimeOut = TIMEOUT;
		
		client.setRedirectHandler(new RedirectHandler() {
			public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
				int statusCode = response.getStatusLine().getStatusCode();
				
				Log.i(TAG, "[query] isRedirectRequested statusCode : " + statusCode);
				
				// Only 301, 302, 303 and 307 are followed; any other status is handed back to the
				// code after execute.
				switch (statusCode) {
				case HttpStatus.SC_MOVED_TEMPORARILY:
				case HttpStatus.SC_MOVED_PERMANENTLY:
				case HttpStatus.SC_SEE_OTHER:
				case HttpStatus.SC_TEMPORARY_REDIRECT:
					return true;
				default:
					return false;
				}
			}

			public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
				URI uri = null;
				String location;

				try {
					// A redirect without a Location header makes getValue throw; the exception is
					// logged and null is returned as the URI.
					Header header = response.getFirstHeader("location");
					location = header.getValue();
					Log.i(TAG, "[query] getLocationURI : " + location);
					uri = new URI(location);
					mLocationUri = uri;
					if (mRedirectLocationListener != null) {
						mRedirectLocationListener.onRedirectLocation(uri.toURL());
					}
				} catch (Exception e) {
					Log.e(TAG, Log.getStackTraceString(e));
				}
				return uri;
			}
		});
		
		try {
			HttpGet httpget = new HttpGet(url);

			HttpResponse response = client.execute(httpget);
			
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED && mLocationUri != null) {
				// After a redirect the server asks for authentication again; retry once with the same credentials for the redirected host
				Log.e(TAG, "[query] UNAUTHORIZED. retry Query!!");
				// The first response's body is consumed so the single connection held by
				// SingleClientConnManager is released before the retry.
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					entity.consumeContent();
				}
				
				cp.setCredentials(new AuthScope(mLocationUri.getHost(), mLocationUri.getPort()), new UsernamePasswordCredentials(httpConfig.getId(), httpConfig.getPassword()));
				Log.d(TAG, "[query] Request : " + url);
				httpget = new HttpGet(url);
				response = client.execute(httpget);
				if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					Log.e(TAG, "[query] Query Response Status : " + response.getStatusLine().getStatusCode());
					res.setData(response.getStatusLine().getStatusCode(), null);
					return res;
				}
			} else if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.e(TAG, "[query] Query Response Status : " + response.getStatusLine().getStatusCode());
				res.setData(response.getStatusLine().getStatusCode(), null);
				return res;
			}
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				res = null;
			} else {
				String retBuf = EntityUtils.toString(entity, "UTF-8");
				// An empty body, or one beginning with "NG", counts as a device-side failure and
				// is reported as -10000 with no data.
				if (TextUtils.isEmpty(retBuf) || retBuf.startsWith("NG")){
					res.setData(-10000, null);
				}
				else{
					res.setData(0, retBuf);
				}
			}

		} catch (IllegalArgumentException iae) {
			// A malformed URL makes the HttpGet constructor throw IllegalArgumentException, which
			// is reported as 404.
			Log.e(TAG, Log.getStackTraceString(iae));
			res.setData(404, null);
		} catch (SocketTimeoutException ste) {
			Log.e(TAG, Log.getStackTraceString(ste));
			res.setData(408, null);
		} catch (ConnectTimeoutException cte) {
			Log.e(TAG, Log.getStackTraceString(cte));
			res.setData(408, null);
		} catch (ClientProtocolException cpe) {
			Log.e(TAG, Log.getStackTraceString(cpe));
			res.setData(400, null);
		} catch (IOException ie) {
			// This clause follows the timeout and protocol clauses because those exceptions are
			// IOException subclasses and would otherwise be reported as -1000000.
			Log.e(TAG, Log.getStackTraceString(ie));
			res.setData(-1000000, null);
		} catch (ParseException pe) {
			Log.e(TAG, Log.getStackTraceString(pe));
			res.setData(-1000000, null);
		} finally {
			// Each query has its own client; its connection is closed once the answer is read.
			client.getConnectionManager().shutdown();
		}
		return res;
	}
	
	
	/**
	 * Asks Redirection for the host and web port behind the DDNS id; on ON it stores them in
	 * httpConfig and marks it as checked. Any exception leaves the result at SERVER_ERROR, which
	 * query then returns as the status code.
	 */
	private int getRedirectionUrl(HttpConnectionConfig httpConfig, String ddnsId) {
		int ret = Redirection.SERVER_ERROR;
		try {
			Redirection redirection = new Redirection(ddnsId);

			ret = redirection.setRedirection();
			if (ret == Redirection.ON) {
				Log.i(TAG, "[getRedirectionUrl] Redirection.ON");
				httpConfig.setHost(redirection.getRedirectionHost());
				httpConfig.setPort(redirection.getRedirectionWebPort());
				httpConfig.setCheckDdns(true);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
