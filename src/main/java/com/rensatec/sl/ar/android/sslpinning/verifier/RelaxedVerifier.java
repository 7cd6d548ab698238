package com.rensatec.sl.ar.android.sslpinning.verifier;

import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager and hostname verifier that let the handshake through, for connections that are
 * checked against the site catalog once established (see SSLChecker.checkEstablished). It must
 * never be used on a connection that is not checked that way.
 */
public class RelaxedVerifier implements X509TrustManager, HostnameVerifier {

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return true;
	}
}
