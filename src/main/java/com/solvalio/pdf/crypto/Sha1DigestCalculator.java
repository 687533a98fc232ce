/*
 * Buffers everything written to its output stream in memory. When the digest is requested, it
 * hashes the buffered bytes with SHA-1 and clears the buffer, so one instance serves successive
 * digests.
 */
package com.solvalio.pdf.crypto;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.operator.DigestCalculator;

public class Sha1DigestCalculator implements DigestCalculator{

	private ByteArrayOutputStream digestBuffer = new ByteArrayOutputStream();
	
	public AlgorithmIdentifier getAlgorithmIdentifier() {
		return new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1);
	}
	

	@Override
	public OutputStream getOutputStream() {
		return digestBuffer;
	}

	
	@Override
	public byte[] getDigest() {
		byte[] zip = digestBuffer.toByteArray();
		
		// Resetting before hashing means the next digest starts empty, and bytes written after
		// this call belong to the next digest.
		digestBuffer.reset();

		Digest digest = new SHA1Digest();
		byte[] res = new byte[digest.getDigestSize()];

		digest.update(zip, 0, zip.length);
		digest.doFinal(res, 0);
		return res;
	}

}
