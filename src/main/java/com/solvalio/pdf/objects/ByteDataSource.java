/*
 * Serves a stream's bytes from an in-memory array. Once readInto has recorded a crypt filter and
 * the object and generation numbers, readBytes and openStream return the decrypted bytes. Before
 * that, they return the stored array as it is.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.CryptFilter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteDataSource implements PdfStreamSource {
	private byte[] data;
	private CryptFilter encryptor;
	private int objectNumber;
	private int generation;

	public ByteDataSource(byte[] _data) {
		data = _data;
	}

	@Override
	public byte[] readBytes(int limit) throws PDFException {
		if (encryptor != null) {
			try {
				// Decryption uses the object and generation numbers given to readInto. An
				// IOException from the filter is rewrapped as a PDFException that carries its
				// message.
				return encryptor.decrypt(objectNumber, generation, data);
			} catch (java.io.IOException e) {
				throw new PDFException("Error decrypting stream data: " + e.getMessage(), e);
			}
		}

		return data;
	}

	@Override
	public InputStream openStream(int limit) throws PDFException {
		// The stream yields the same bytes as readBytes, decrypted when an encryptor is set.
		return new ByteArrayInputStream(readBytes(limit));
	}

	@Override
	public void readInto(CryptFilter _encryptor, int _objectNumber, int _generation) {
		this.encryptor = _encryptor;
		this.objectNumber = _objectNumber;
		this.generation = _generation;
	}
}
