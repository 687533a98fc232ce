package com.solvalio.pdf.io;

import com.solvalio.pdf.PDFException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.InflaterInputStream;

/**
 * The content of an embedded file. getData gives the content Flate-encoded, as it is stored in
 * the PDF; getLength and writeTo give the decoded content.
 */
public abstract class InputSource2 {

	/** The content, Flate-encoded. */
	public abstract byte[] getData() throws PDFException, IOException;

	/** The length of the decoded content. */
	public abstract int getLength() throws PDFException, IOException;

	/** Writes the decoded content. */
	public abstract void writeTo(OutputStream out) throws IOException;

	/** Writes the decoded content to file. */
	public void saveFile(File file) throws IOException, PDFException {
		// The stream is closed even when writeTo fails.
		OutputStream out = new FileOutputStream(file);
		try {
			writeTo(out);
		} finally {
			out.close();
		}
	}

	/** The decoded content, read from the encoded data; null when there is no data. */
	public InputStream getInputStream() throws PDFException, IOException {
		byte[] data = getData();
		if (data == null)
			return null;
		// getData is kept Flate-encoded, so it is inflated here as it is read.
		return new InflaterInputStream(new ByteArrayInputStream(data));
	}

	/** The MD5 digest of the decoded content, as kept in the CheckSum entry of embedded file parameters. */
	public byte[] getCheckSum() throws PDFException, IOException {
		MessageDigest md5;
		try {
			// Every Java platform must provide MD5, so the catch is not expected to run.
			md5 = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException e) {
			throw new PDFException(e.getMessage());
		}
		// The digest is taken over the decoded bytes, not over getData.
		InputStream in = getInputStream();
		// No data gives no checksum, unlike empty content, which still has a digest.
		if (in == null)
			return null;
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				md5.update(buf, 0, n);
		} finally {
			in.close();
		}
		return md5.digest();
	}
}
