package com.solvalio.pdf;

import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What is needed to sign a document: the signer's private key and certificate chain
 * (from a key store entry), the signature format and the details written into the
 * signature dictionary (reason, location, contact, custom entries, certification).
 */
public class SigningInformation {
	/** A detached PKCS#7 signature (adbe.pkcs7.detached). */
	public static final int FORMAT_PKCS7 = 0;
	/** A CAdES signature for PAdES (ETSI.CAdES.detached). */
	public static final int FORMAT_PADES = 1;
	/** A document time stamp (ETSI.RFC3161). */
	public static final int FORMAT_DOCUMENT_TIMESTAMP = 2;

	private final KeyStore keyStore;
	private final String alias;
	/**
	 * Turned into a char array on each getPrivateKey call; null passes a null key password.
	 */
	private final String password;
	/**
	 * One of the FORMAT_ constants; the setter accepts any int.
	 */
	private int signatureFormat = FORMAT_PKCS7;
	private String reason;
	private String location;
	private String contactInformation;
	private boolean certifyingSignature;
	/**
	 * Default 2: form filling and signing allowed after certification.
	 */
	private int permissions = 2;
	private TimestampServer timestampServer;
	/**
	 * Insertion-ordered, and the live map is returned, so callers add entries directly and they
	 * keep that order.
	 */
	private final Map<String, String> customProperties = new LinkedHashMap<String, String>();

	public SigningInformation(KeyStore keyStore, String alias, String password) {
		this.keyStore = keyStore;
		this.alias = alias;
		this.password = password;
	}

	public KeyStore getKeyStore() { return keyStore; }
	public String getAlias() { return alias; }

	/** The signer's certificate; null when the key store has not been loaded. */
	public Certificate getSignerCertificate() {
		try {
			// KeyStoreException (store not loaded) becomes null; an unknown alias also gives null.
			return keyStore.getCertificate(alias);
		} catch (KeyStoreException e) {
			return null;
		}
	}

	/**
	 * The signer's certificate chain, signer first; just the signer's certificate if the
	 * entry has no chain; null when the key store has not been loaded.
	 */
	public Certificate[] getCertificateChain() {
		try {
			Certificate[] chain = keyStore.getCertificateChain(alias);
			// An unknown alias gives a one-element array holding null, not null itself.
			return chain != null ? chain : new Certificate[] { keyStore.getCertificate(alias) };
		} catch (KeyStoreException e) {
			return null;
		}
	}

	public PrivateKey getPrivateKey() throws GeneralSecurityException {
		// getKey gives null for an unknown alias, so this returns null then.
		return (PrivateKey) keyStore.getKey(alias, password != null ? password.toCharArray() : null);
	}

	/**
	 * A signer using SHA-256 with the key's algorithm (RSA, ECDSA or DSA), from the given
	 * JCA provider (null for the default providers).
	 */
	public ContentSigner getContentSigner(String providerName) throws Exception {
		PrivateKey key = getPrivateKey();
		String keyAlg = key.getAlgorithm();
		// Examples: an RSA key gives SHA256withRSA, an EC key SHA256withECDSA, a DSA key
		// SHA256withDSA.
		String alg = "EC".equals(keyAlg) ? "SHA256withECDSA" : "SHA256with" + keyAlg;
		JcaContentSignerBuilder builder = new JcaContentSignerBuilder(alg);
		// Without a provider the builder picks from the installed JCA providers.
		if (providerName != null)
			builder.setProvider(providerName);
		return builder.build(key);
	}

	public int getSignatureFormat() { return signatureFormat; }
	public void setSignatureFormat(int signatureFormat) { this.signatureFormat = signatureFormat; }

	public String getReason() { return reason; }
	public void setReason(String reason) { this.reason = reason; }

	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }

	public String getContactInformation() { return contactInformation; }
	public void setContactInformation(String contactInformation) { this.contactInformation = contactInformation; }

	/** True for a certification signature, which also says what changes are allowed later. */
	public boolean isCertifyingSignature() { return certifyingSignature; }
	public void setCertifyingSignature(boolean certifyingSignature) { this.certifyingSignature = certifyingSignature; }

	/** Changes allowed after certification: 1 none, 2 form filling and signing, 3 also annotating. */
	public int getPermissions() { return permissions; }
	public void setPermissions(int permissions) { this.permissions = permissions; }

	public TimestampServer getTimestampServer() { return timestampServer; }
	public void setTimestampServer(TimestampServer timestampServer) { this.timestampServer = timestampServer; }

	/** Extra entries written into the signature dictionary. */
	public Map<String, String> getCustomProperties() { return customProperties; }
}
