package com.solvalio.pdf;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The certificates trusted when signatures are validated. They start as the trusted
 * certificates of the Java runtime (its cacerts key store); more can be added.
 * Certificates are keyed by getUniqueIdentifier.
 */
public class SignatureSettings {

	/**
	 * Created on first use by getTrustedCertificates; Hashtable methods are synchronized, so add
	 * and remove can run from several threads.
	 */
	private static Hashtable<String, X509Certificate> trustedCertificates;

	private SignatureSettings() {
	}

	/** The trusted certificates by unique identifier. */
	public static synchronized Hashtable<String, X509Certificate> getTrustedCertificates() {
		if (trustedCertificates == null) {
			trustedCertificates = new Hashtable<String, X509Certificate>();
			// Runs once, since the field is no longer null afterwards, even when loading fails.
			loadRuntimeTrustStore();
		}
		return trustedCertificates;
	}

	public static void addTrustedCertificate(X509Certificate cert) {
		getTrustedCertificates().put(getUniqueIdentifier(cert), cert);
	}

	public static void removeTrustedCertificate(X509Certificate cert) {
		getTrustedCertificates().remove(getUniqueIdentifier(cert));
	}

	/** The issuer name and serial number, which identify a certificate. */
	public static String getUniqueIdentifier(X509Certificate cert) {
		// Example: issuer CN=Test CA and serial 255 give "CN=Test CA#ff"; the serial is
		// hexadecimal.
		return cert.getIssuerX500Principal().getName() + "#" + cert.getSerialNumber().toString(16);
	}

	private static void loadRuntimeTrustStore() {
		// Only the runtime's cacerts file is read; if it is not a file nothing is loaded.
		File f = new File(System.getProperty("java.home"), "lib" + File.separator + "security" + File.separator + "cacerts");
		if (!f.isFile())
			return;
		try {
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			InputStream in = new FileInputStream(f);
			try {
				// A null password loads the entries without an integrity check of the store.
				ks.load(in, null);
			} finally {
				in.close();
			}
			for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
				Certificate c = ks.getCertificate(e.nextElement());
				if (c instanceof X509Certificate)
					trustedCertificates.put(getUniqueIdentifier((X509Certificate) c), (X509Certificate) c);
			}
		} catch (Exception e) {
			// no runtime trust store: only certificates added later are trusted
		}
	}
}
