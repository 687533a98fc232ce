package com.solvalio.pdf.crypto;

import com.solvalio.pdf.SignatureValidity;

import java.security.cert.Certificate;

/**
 * Checks a digital signature: the signed bytes are fed through update, then
 * verifySignature checks the signature value and verify the whole signature,
 * certificates included.
 */
public interface SignatureValidator {
	/** The result so far. */
	public SignatureValidity getValidity();

	/** Adds signed bytes. */
	public SignatureValidity update(byte[] b, int off, int len);

	/** Checks the signature value against the bytes added. */
	public SignatureValidity verifySignature();

	/** Checks the signature and its certificates. */
	public SignatureValidity verify();

	/** The signer's certificate chain, signer first; null when there is none. */
	public Certificate[] getCertificateChain();
}
