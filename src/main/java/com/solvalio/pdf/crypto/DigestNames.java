/*
 * Maps the object identifiers that signatures use to Java (JCA) algorithm names, and checks a
 * certificate's revocation status over OCSP. Two static tables are filled once when the class
 * loads and are only read afterwards. An identifier missing from a table is returned unchanged
 * rather than as null. The OCSP helpers are meant to be chained: getOcspUrl finds the responder,
 * buildOcspRequest and fetchOcspResponse ask it about a certificate, and isValidOcspResponse
 * checks the answer. The same issuer and issuee must be passed to both the request and the check,
 * because both build the certificate ID the same way and the check looks for an equal ID.
 */
package com.solvalio.pdf.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Java (JCA) names of the digest and signature-encryption algorithms that signatures
 * name by object identifier.
 */
public class DigestNames {

	/**
	 * Keys are both plain digest identifiers and signature-algorithm identifiers that also imply a
	 * digest, so either kind taken from a signature resolves to its digest name.
	 */
	private static final Map<String, String> DIGESTS = new HashMap<String, String>();
	/**
	 * Several signature-algorithm identifiers are keys in both tables, so one identifier yields
	 * both the digest and the key algorithm.
	 */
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
		// This identifier maps to "RSAandMGF1" rather than plain "RSA", so callers can tell it
		// apart from the other RSA entries.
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
		// Example: an unknown "1.2.3" comes back as "1.2.3". A null oid finds no entry and comes
		// back as null.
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
		// oid must not be null here, because startsWith is called on the result.
		String name = digestName(oid);
		// Examples: "SHA256" becomes "SHA-256" and "SHA1" becomes "SHA-1". "SHA3-256" is left
		// alone by the SHA3 test, and "MD5" or an unknown identifier passes through unchanged.
		if (name.startsWith("SHA") && !name.startsWith("SHA-") && !name.startsWith("SHA3"))
			return "SHA-" + name.substring(3);
		return name;
	}

	// ------------------------------------------------------------------ OCSP

	/**
	 * The OCSP responder URL of a certificate, from its Authority Information Access extension;
	 * null when the certificate names none.
	 */
	public static String getOcspUrl(X509Certificate cert) {
		try {
			// getExtensionValue returns the extension still wrapped in a DER OCTET STRING, so the
			// octets are unwrapped on the next step before the access descriptions are parsed.
			byte[] ext = cert.getExtensionValue(Extension.authorityInfoAccess.getId());
			if (ext == null) {
				return null;
			}
			ASN1Primitive value = ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(ext).getOctets());
			AccessDescription[] descriptions = AuthorityInformationAccess.getInstance(value).getAccessDescriptions();
			for (int i = 0; i < descriptions.length; i++) {
				AccessDescription ad = descriptions[i];
				// Only an OCSP access method whose location is a URI qualifies, and the first one
				// found wins; other entries, such as issuer-certificate locations, are skipped.
				if (AccessDescription.id_ad_ocsp.equals(ad.getAccessMethod())
						&& ad.getAccessLocation().getTagNo() == GeneralName.uniformResourceIdentifier) {
					return ad.getAccessLocation().getName().toString();
				}
			}
		} catch (IOException e) {
			// An unreadable extension names no responder.
		}
		return null;
	}

	private static CertificateID certificateId(X509Certificate issuer, X509Certificate issuee) throws Exception {
		// The ID hashes the issuer's name and key with SHA-1 and adds the issuee's serial number.
		// The request and the response check both build it here, so equals can match the
		// responder's entry.
		DigestCalculator sha1 = new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1);
		return new CertificateID(sha1, new JcaX509CertificateHolder(issuer), issuee.getSerialNumber());
	}

	/** An OCSP request asking for the status of issuee, which issuer signed. */
	public static OCSPReq buildOcspRequest(X509Certificate issuer, X509Certificate issuee) throws Exception {
		OCSPReqBuilder builder = new OCSPReqBuilder();
		builder.addRequest(certificateId(issuer, issuee));
		return builder.build();
	}

	/** Posts the request to the responder at the URL and reads its answer. */
	public static OCSPResp fetchOcspResponse(String url, OCSPReq request) throws IOException {
		// The cast assumes an http or https URL; any other scheme fails here with a
		// ClassCastException.
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			byte[] body = request.getEncoded();
			con.setDoOutput(true);
			con.setRequestMethod("POST"); //$NON-NLS-1$
			con.setRequestProperty("Content-Type", "application/ocsp-request"); //$NON-NLS-1$ //$NON-NLS-2$
			con.setRequestProperty("Accept", "application/ocsp-response"); //$NON-NLS-1$ //$NON-NLS-2$
			OutputStream out = con.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			// A non-200 answer throws before any body is read, so only a 200 answer is parsed as
			// OCSP.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("OCSP responder answered " + con.getResponseCode()); //$NON-NLS-1$
			}
			InputStream in = con.getInputStream();
			try {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				// The loop ends when read returns -1 at end of stream.
				while ((n = in.read(buf)) > 0) {
					data.write(buf, 0, n);
				}
				// A body that is not a valid OCSP response makes this constructor throw an
				// IOException.
				return new OCSPResp(data.toByteArray());
			} finally {
				in.close();
			}
		} finally {
			// Disconnecting in the outer finally releases the connection whether the request
			// succeeds, gets a bad status or fails to parse.
			con.disconnect();
		}
	}

	/**
	 * True when the response is successful, reports issuee as good, and is signed either by the
	 * issuer or by a responder certificate that the issuer signed.
	 */
	public static boolean isValidOcspResponse(OCSPResp response, X509Certificate issuer, X509Certificate issuee) {
		try {
			if (response == null || response.getStatus() != OCSPResp.SUCCESSFUL) {
				return false;
			}
			// A response of a type other than basic throws ClassCastException, which the catch
			// below turns into false.
			BasicOCSPResp basic = (BasicOCSPResp) response.getResponseObject();
			// The signature is checked before any status is read, so an unsigned "good" is never
			// accepted.
			if (basic == null || !isSignedByIssuer(basic, issuer)) {
				return false;
			}
			CertificateID id = certificateId(issuer, issuee);
			SingleResp[] responses = basic.getResponses();
			for (int i = 0; i < responses.length; i++) {
				// The first entry whose ID matches decides the result. Only GOOD passes; revoked
				// or unknown gives false, and no matching entry reaches the final false.
				if (id.equals(responses[i].getCertID())) {
					return responses[i].getCertStatus() == CertificateStatus.GOOD;
				}
			}
		} catch (Exception e) {
			// A response that cannot be read or checked is not valid.
		}
		return false;
	}

	private static boolean isSignedByIssuer(BasicOCSPResp basic, X509Certificate issuer) throws Exception {
		JcaContentVerifierProviderBuilder verifiers = new JcaContentVerifierProviderBuilder();
		// The response may be signed directly with the issuer's key. Otherwise a delegated
		// responder certificate carried in the response is tried.
		if (basic.isSignatureValid(verifiers.build(issuer.getPublicKey()))) {
			return true;
		}
		// A delegated certificate must have the OCSP-signing purpose, be signed by the issuer, and
		// have signed the response. Only an OCSPException moves on to the next certificate; any
		// other exception leaves through isValidOcspResponse's catch, which returns false.
		X509CertificateHolder[] certs = basic.getCerts();
		for (int i = 0; i < certs.length; i++) {
			try {
				if (isOcspSigner(certs[i])
						&& certs[i].isSignatureValid(verifiers.build(issuer.getPublicKey()))
						&& basic.isSignatureValid(verifiers.build(certs[i]))) {
					return true;
				}
			} catch (OCSPException e) {
				// try the next certificate
			}
		}
		return false;
	}

	private static boolean isOcspSigner(X509CertificateHolder cert) {
		// A certificate with no extensions, or none naming a key usage, is not an OCSP signer.
		ExtendedKeyUsage eku = cert.getExtensions() == null ? null : ExtendedKeyUsage.fromExtensions(cert.getExtensions());
		return eku != null && eku.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning);
	}
}
