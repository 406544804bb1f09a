/*
 * Reads one certificate from the stream, stores it in an in-memory key store, and builds a TLS
 * context over trust managers made from that store.
 */
package com.drataro.sdk.common.security;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Socket factory for a server whose self-signed certificate (X.509, PEM or DER) is given: that
 * certificate is the only one trusted.
 */
public class SelfSignedSocketFactory {

	public static SSLSocketFactory getSSLSocketFactory(InputStream certificate, String storePassword) throws Exception {
		// Reads a single certificate and does not close the stream, so the caller keeps ownership
		// of it.
		Certificate ca = CertificateFactory.getInstance("X.509").generateCertificate(certificate);

		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// A key store must be loaded before entries can be set; loading from null creates an empty
		// one.
		keyStore.load(null, storePassword == null ? null : storePassword.toCharArray());
		keyStore.setCertificateEntry("ca", ca);

		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(keyStore);

		SSLContext context = SSLContext.getInstance("TLS");
		// Null key managers mean no client certificate is offered.
		context.init(null, trustManagerFactory.getTrustManagers(), null);
		return context.getSocketFactory();
	}
}
