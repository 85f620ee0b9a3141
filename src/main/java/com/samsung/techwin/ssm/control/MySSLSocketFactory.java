/*
 * Makes TLS sockets from its own SSLContext instead of the parent's. The context is initialised
 * with the trust manager below, and both createSocket overrides delegate to that context's socket
 * factory.
 */
package com.samsung.techwin.ssm.control;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/** https scheme for redirects from a media gateway: accepts the gateway's (self-signed) certificate. */
class MySSLSocketFactory extends SSLSocketFactory {
	/**
	 * The context is created at field initialisation, and it is initialised in the constructor
	 * before any socket is made.
	 */
	private final SSLContext mSslContext = SSLContext.getInstance("TLS");

	MySSLSocketFactory(KeyStore truststore) throws Exception {
		super(truststore);
		TrustManager tm = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		mSslContext.init(null, new TrustManager[] { tm }, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Wraps an already connected socket in TLS for host and port. With autoClose set, closing
		// the TLS socket also closes the underlying one.
		return mSslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return mSslContext.getSocketFactory().createSocket();
	}
}
