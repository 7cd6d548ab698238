package com.rensatec.sl.ar.android.sslpinning.net;

import com.rensatec.sl.ar.android.sslpinning.exception.SSLPinningCertRetrievalException;

import java.net.URL;
import java.security.cert.Certificate;

/**
 * An SSL connection whose server certificates are checked against the site catalog.
 */
public interface SSLPinningConnection {

	/**
	 * @return The URL the connection goes to
	 */
	URL getURL();

	/**
	 * @return The cipher suite agreed with the server
	 */
	String getCipherSuite() throws SSLPinningCertRetrievalException;

	/**
	 * @return The server's certificate chain, its own certificate first
	 */
	Certificate[] getServerCertificates() throws SSLPinningCertRetrievalException;
}
