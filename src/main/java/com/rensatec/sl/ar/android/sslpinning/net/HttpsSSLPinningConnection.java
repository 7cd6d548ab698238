package com.rensatec.sl.ar.android.sslpinning.net;

import com.rensatec.sl.ar.android.sslpinning.exception.SSLPinningCertRetrievalException;

import java.io.IOException;
import java.net.URL;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;

/**
 * {@link SSLPinningConnection} over an {@link HttpsURLConnection}. The connection is opened on the
 * first read if it is not open yet; the cipher suite and certificates are kept from then on, so
 * they can still be read after the response has been consumed.
 */
public class HttpsSSLPinningConnection implements SSLPinningConnection {

	private final HttpsURLConnection connection;
	private String cipherSuite;
	private Certificate[] serverCertificates;

	public HttpsSSLPinningConnection(HttpsURLConnection connection) {
		this.connection = connection;
	}

	@Override
	public URL getURL() {
		return connection.getURL();
	}

	@Override
	public String getCipherSuite() throws SSLPinningCertRetrievalException {
		retrieve();
		return cipherSuite;
	}

	@Override
	public Certificate[] getServerCertificates() throws SSLPinningCertRetrievalException {
		retrieve();
		return serverCertificates;
	}

	private synchronized void retrieve() throws SSLPinningCertRetrievalException {
		if (serverCertificates != null) {
			return;
		}
		try {
			// connect is ignored when the connection is already open
			connection.connect();
			cipherSuite = connection.getCipherSuite();
			serverCertificates = connection.getServerCertificates();
		} catch (IOException e) {
			throw new SSLPinningCertRetrievalException("Error connecting to [" + connection.getURL().getHost() + "]: " + e.getMessage(), e);
		} catch (IllegalStateException e) {
			throw new SSLPinningCertRetrievalException("Connection to [" + connection.getURL().getHost() + "] not open: " + e.getMessage(), e);
		}
	}
}
