/*
 * Checks a raw SHA-1 RSA signature whose signer certificate is given as a PDF string or array of
 * strings. The constructor reads the certificates, the optional signing time and the octet-string
 * signature value, failing with a PDFException when any of them cannot be read. verify() creates
 * the Signature object and records certificate results in the shared SignatureValidity that every
 * method returns. update() and verifySignature() leave that result untouched while the Signature
 * object is still null, so verify() has to run before them and must succeed.
 */
package com.solvalio.pdf.crypto;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.util.LicenseValidator;

import java.io.ByteArrayInputStream;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1OctetString;

/**
 * Verifier for the adbe.x509.rsa_sha1 format: Contents holds a DER octet string with the raw
 * RSA signature (SHA-1) of the byte ranges, and Cert holds the signer certificate (a string, or
 * an array of strings whose first one is the signer's).
 * <p>
 * verify() checks the certificate and prepares the signature, update() feeds the signed bytes
 * as the file is read, and verifySignature() checks the signature value.
 */
public class X509RsaVerifier implements SignatureValidator {

	private final X509Certificate[] chain;
	private final byte[] signatureValue;
	private final Vector<SignatureEntry> ranges;
	private int signedLength;
	private Date signingTime;
	private Signature signature;
	private final SignatureValidity result = new SignatureValidity();

	public X509RsaVerifier(PdfObject certObj, PdfObject signingTimeObj, byte[] contents, Vector<SignatureEntry> ranges) throws PDFException {
		this.ranges = ranges;
		for (int i = 0; i < ranges.size(); i++) {
			// signedLength ends up as the largest range end (ranges ending at 100 and 500 give
			// 500); update() compares chunk ends against it to flag bytes past the signed area as
			// appended content.
			signedLength = Math.max(signedLength, ranges.get(i).getEnd());
		}
		if (signingTimeObj != null) {
			signingTime = PdfConversions.parsePdfDate(signingTimeObj.getText());
		}
		try {
			chain = readCertificates(certObj);
			signatureValue = ASN1OctetString.getInstance(contents).getOctets();
		} catch (PDFException e) {
			throw e;
		} catch (Exception e) {
			LicenseValidator.logThrowable(e);
			throw new PDFException("Error reading Signature: " + e.getMessage(), e); //$NON-NLS-1$
		}
	}

	private static X509Certificate[] readCertificates(PdfObject certObj) throws Exception {
		Vector<byte[]> encoded = new Vector<byte[]>();
		if (certObj instanceof PdfString) {
			encoded.add(((PdfString) certObj).getBytes());
		} else if (certObj instanceof PdfArray) {
			PdfArray array = (PdfArray) certObj;
			for (int i = 0; i < array.size(); i++) {
				// Entries that are not strings are skipped, so chain[0] is the first string in the
				// array.
				if (array.get(i) instanceof PdfString) {
					encoded.add(((PdfString) array.get(i)).getBytes());
				}
			}
		}
		// Failing here guarantees that chain[0] exists when verify() reads it.
		if (encoded.isEmpty()) {
			throw new PDFException("No signer certificate in Signature."); //$NON-NLS-1$
		}
		CertificateFactory factory = CertificateFactory.getInstance("X.509"); //$NON-NLS-1$
		X509Certificate[] certs = new X509Certificate[encoded.size()];
		for (int i = 0; i < certs.length; i++) {
			certs[i] = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(encoded.get(i)));
		}
		return certs;
	}

	@Override
	public SignatureValidity getValidity() {
		return result;
	}

	@Override
	public SignatureValidity verify() {
		result.setTested(true);
		try {
			X509Certificate signer = chain[0];
			signature = Signature.getInstance("SHA1withRSA"); //$NON-NLS-1$
			signature.initVerify(signer.getPublicKey());
			result.setValidSignatureObject(true);

			try {
				// Expiry is judged at the signing time when Contents gave one, otherwise at the
				// current time.
				signer.checkValidity(signingTime != null ? signingTime : new Date());
				result.setValidExpiration(true);
			} catch (Exception e) {
				result.setValidExpiration(false);
			}

			boolean[] keyUsage = signer.getKeyUsage();
			// In the X.509 key usage bits, index 0 is digitalSignature and index 1 is
			// nonRepudiation; a certificate without the extension counts as allowed.
			result.setValidKeyUsage(keyUsage == null || keyUsage[0] || keyUsage[1]);

			// Each certificate of the chain must be signed by the next one.
			boolean chainValid = true;
			// Only adjacent pairs are checked, so a single certificate yields a valid chain.
			for (int i = 0; i + 1 < chain.length; i++) {
				try {
					chain[i].verify(chain[i + 1].getPublicKey());
				} catch (Exception e) {
					chainValid = false;
				}
			}
			result.setValidCertificateChain(chainValid);
		} catch (Throwable t) {
			result.setValidSignatureObject(false);
			result.setException(t, "Error reading Signature."); //$NON-NLS-1$
		}
		return result;
	}

	@Override
	public SignatureValidity update(byte[] bytes, int offset, int length) {
		if (signature == null) {
			return result;
		}
		try {
			int end = offset + length;
			for (int i = 0; i < ranges.size(); i++) {
				SignatureEntry range = ranges.get(i);
				// The chunk covers offset to end; each range overlapping it is clipped. Example:
				// offset 1000, length 500 and a range from 1200 to 2000 give start 1200 and stop
				// 1500, so 300 bytes are fed from index 200 of the array.
				if (range.getStart() > end || range.getEnd() < offset) {
					continue;
				}
				int start = Math.max(offset, range.getStart());
				int stop = Math.min(end, range.getEnd());
				signature.update(bytes, start - offset, stop - start);
			}
			if (end > signedLength) {
				result.setContentAppended(true);
			}
		} catch (Throwable e) {
			result.setValidSignatureHash(false);
			result.setException(e, "Error Calculating Signature Hash."); //$NON-NLS-1$
		}
		return result;
	}

	@Override
	public SignatureValidity verifySignature() {
		if (signature == null) {
			return result;
		}
		try {
			// Signature.verify returns false for a mismatch and throws for a malformed value; both
			// leave the hash marked invalid.
			result.setValidSignatureHash(signature.verify(signatureValue));
		} catch (Throwable e) {
			result.setValidSignatureHash(false);
			result.setException(e, "Error Verifying Signature."); //$NON-NLS-1$
		}
		return result;
	}

	@Override
	public Certificate[] getCertificateChain() {
		return chain;
	}
}
