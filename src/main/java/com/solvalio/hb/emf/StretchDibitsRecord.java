/*
 * Draws the bitmap inside a stretch-DIB record. draw reads the eleventh header value as the bitmap
 * offset, copies the bytes from there, decodes them with createImage and paints the image at the
 * origin. Failures go to rethrowIfDev.
 */
package com.solvalio.hb.emf;

import com.solvalio.emf.parser.RecordType;
import com.solvalio.metafile.wmf.WmfReader;
import com.solvalio.util.LicenseValidator;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

public class StretchDibitsRecord extends EmfDrawRecord {

	private byte[] data;

	public StretchDibitsRecord(byte[] d) {
		if (d == null) {
			throw new NullPointerException("error: data can't be null");
		}
		data = d;
	}

	@Override
	public RecordType getType() {
		return RecordType.STRETCHDIBITS;
	}

	@Override
	public void draw(Graphics2D g, float w, float h) {
		WmfReader reader = new WmfReader(new ByteArrayInputStream(data));
		try {
			// skip the first ten values; the eleventh is the bitmap offset
			reader.readValue();
			reader.readValue();
			reader.readValue();
			reader.readValue();
			reader.readValue();
			reader.readValue();
			reader.readValue();
			reader.readValue();
			reader.readValue();
			reader.readValue();
			// Like the other offsets, this one includes eight bytes that come before data, so 8 is
			// subtracted below.
			int bmpOffset = reader.readValue();
			if (bmpOffset < 8 || bmpOffset - 8 > data.length) {
				return;
			}

			byte[] bitmap = new byte[data.length - (bmpOffset - 8)];
			// For example, bmpOffset 88 with 200 bytes of data copies the last 120 bytes, starting
			// at data[80].
			System.arraycopy(data, bmpOffset - 8, bitmap, 0, data.length - (bmpOffset - 8));

			try {
				BufferedImage image = createImage(bitmap);
				if (image != null) {
					// The image is scaled to the rounded w and h; if createImage returns null,
					// nothing is drawn.
					g.drawImage(image, 0, 0, Math.round(w), Math.round(h), null);
				}
			} catch (RuntimeException f) {
				LicenseValidator.rethrowIfDev(new RuntimeException("Exception encountered trying to create/draw BufferedImage for EMF record of type StrectchDIBITS", f));
			}
		} catch (IOException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException("IOException encountered trying to read byte data for EMF record of type StrectchDIBITS", e));
		}

	}

}
