package com.solvalio.security.keys;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

/**
 * Reads the digital IDs of a PKCS#12 key store (.p12 or .pfx file).
 */
public final class KeyStoreUtil {

	private KeyStoreUtil() {
	}

	/**
	 * Opens a PKCS#12 key store file.
	 *
	 * @param file     the .p12 or .pfx file
	 * @param password the password of the file
	 * @throws GeneralSecurityException when the password is wrong or the file is not a key store
	 * @throws IOException              when the file cannot be read
	 */
	public static KeyStore loadKeyStore(File file, String password) throws GeneralSecurityException, IOException {
		// Always PKCS12, whatever the file extension.
		KeyStore ks = KeyStore.getInstance("PKCS12"); //$NON-NLS-1$
		// The stream is closed even when load() throws, e.g. on a wrong password.
		try (InputStream in = new FileInputStream(file)) {
			// A null password is passed as null, not as an empty char array.
			ks.load(in, password == null ? null : password.toCharArray());
		}
		return ks;
	}

	/**
	 * Lists the entries of a key store that can sign: private keys with an X.509 certificate.
	 *
	 * @return a vector of SignerInfo, in the key store's alias order
	 */
	public static Vector<SignerInfo> getSigners(KeyStore keyStore) throws GeneralSecurityException {
		// Aliases without a private key, or whose certificate is not X.509, are skipped, so the
		// result may be empty.
		Vector<SignerInfo> signers = new Vector<SignerInfo>();
		Enumeration<String> aliases = keyStore.aliases();
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			if (!keyStore.isKeyEntry(alias))
				continue;
			Certificate cert = keyStore.getCertificate(alias);
			if (!(cert instanceof X509Certificate))
				continue;
			X509Certificate x509 = (X509Certificate) cert;
			// Subject and issuer are shortened to their CN, e.g. "CN=Signer,O=Org" gives "Signer".
			// The expiry date comes from getNotAfter().
			signers.add(new SignerInfo(alias, commonName(x509.getSubjectX500Principal()), commonName(x509.getIssuerX500Principal()), x509.getNotAfter()));
		}
		return signers;
	}

	/**
	 * The CN part of a distinguished name, or the whole name when it has none.
	 */
	static String commonName(X500Principal principal) {
		// In RFC 2253 form, RDNs are separated by commas.
		String dn = principal.getName(X500Principal.RFC2253);
		// Splits only on commas followed by an even number of quotes, i.e. commas outside a quoted
		// value.
		for (String part : dn.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) { //$NON-NLS-1$
			String p = part.trim();
			// "CN=" is matched case-insensitively, and the first CN part in the string wins.
			if (p.regionMatches(true, 0, "CN=", 0, 3)) //$NON-NLS-1$
				return p.substring(3).replace("\\,", ","); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// With no CN part, the whole DN is returned, never null.
		return dn;
	}
}
