package com.solvalio.pdf.crypto;

import java.util.HashMap;
import java.util.Map;

/**
 * Java (JCA) names of the digest and signature-encryption algorithms that signatures
 * name by object identifier.
 */
public class DigestNames {

	private static final Map<String, String> DIGESTS = new HashMap<String, String>();
	private static final Map<String, String> ENCRYPTIONS = new HashMap<String, String>();

	static {
		DIGESTS.put("1.2.840.113549.2.5", "MD5");
		DIGESTS.put("1.2.840.113549.2.2", "MD2");
		DIGESTS.put("1.3.14.3.2.26", "SHA1");
		DIGESTS.put("2.16.840.1.101.3.4.2.4", "SHA224");
		DIGESTS.put("2.16.840.1.101.3.4.2.1", "SHA256");
		DIGESTS.put("2.16.840.1.101.3.4.2.2", "SHA384");
		DIGESTS.put("2.16.840.1.101.3.4.2.3", "SHA512");
		DIGESTS.put("2.16.840.1.101.3.4.2.8", "SHA3-256");
		DIGESTS.put("2.16.840.1.101.3.4.2.9", "SHA3-384");
		DIGESTS.put("2.16.840.1.101.3.4.2.10", "SHA3-512");
		DIGESTS.put("1.3.36.3.2.1", "RIPEMD160");
		// signature algorithm identifiers that also name the digest
		DIGESTS.put("1.2.840.113549.1.1.4", "MD5");
		DIGESTS.put("1.2.840.113549.1.1.5", "SHA1");
		DIGESTS.put("1.2.840.113549.1.1.14", "SHA224");
		DIGESTS.put("1.2.840.113549.1.1.11", "SHA256");
		DIGESTS.put("1.2.840.113549.1.1.12", "SHA384");
		DIGESTS.put("1.2.840.113549.1.1.13", "SHA512");
		DIGESTS.put("1.2.840.10045.4.1", "SHA1");
		DIGESTS.put("1.2.840.10045.4.3.2", "SHA256");
		DIGESTS.put("1.2.840.10045.4.3.3", "SHA384");
		DIGESTS.put("1.2.840.10045.4.3.4", "SHA512");

		ENCRYPTIONS.put("1.2.840.113549.1.1.1", "RSA");
		ENCRYPTIONS.put("1.2.840.113549.1.1.4", "RSA");
		ENCRYPTIONS.put("1.2.840.113549.1.1.5", "RSA");
		ENCRYPTIONS.put("1.2.840.113549.1.1.11", "RSA");
		ENCRYPTIONS.put("1.2.840.113549.1.1.12", "RSA");
		ENCRYPTIONS.put("1.2.840.113549.1.1.13", "RSA");
		ENCRYPTIONS.put("1.2.840.113549.1.1.14", "RSA");
		ENCRYPTIONS.put("1.2.840.113549.1.1.10", "RSAandMGF1");
		ENCRYPTIONS.put("1.2.840.10040.4.1", "DSA");
		ENCRYPTIONS.put("1.2.840.10040.4.3", "DSA");
		ENCRYPTIONS.put("1.2.840.10045.2.1", "ECDSA");
		ENCRYPTIONS.put("1.2.840.10045.4.1", "ECDSA");
		ENCRYPTIONS.put("1.2.840.10045.4.3.2", "ECDSA");
		ENCRYPTIONS.put("1.2.840.10045.4.3.3", "ECDSA");
		ENCRYPTIONS.put("1.2.840.10045.4.3.4", "ECDSA");
		ENCRYPTIONS.put("1.3.101.112", "Ed25519");
	}

	private DigestNames() {
	}

	/** The digest name for an object identifier; the identifier itself when it is unknown. */
	public static String digestName(String oid) {
		String name = DIGESTS.get(oid);
		return name != null ? name : oid;
	}

	/** The encryption (key) algorithm name for an object identifier; the identifier itself when unknown. */
	public static String encryptionName(String oid) {
		String name = ENCRYPTIONS.get(oid);
		return name != null ? name : oid;
	}

	public static String getDigestName(String oid) {
		return digestName(oid);
	}

	public static String getEncryptionName(String oid) {
		return encryptionName(oid);
	}

	/** The name MessageDigest.getInstance accepts ("SHA-256" for SHA256). */
	public static String toJavaName(String oid) {
		String name = digestName(oid);
		if (name.startsWith("SHA") && !name.startsWith("SHA-") && !name.startsWith("SHA3"))
			return "SHA-" + name.substring(3);
		return name;
	}
}
