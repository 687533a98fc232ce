package com.solvalio.metafile.codec;

import com.solvalio.content.ContentReader;
import com.solvalio.emf.parser.EmfParser;
import com.solvalio.font2.FontResolver;
import com.solvalio.hb.decoder.ImageDecoder;
import com.solvalio.hb.wmf.WmfRecordReader;
import com.solvalio.ooxml.drawing.Drawable;
import com.solvalio.ooxml.drawing.ImageDrawable;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Turns embedded picture data into a Drawable: enhanced metafiles (EMF) and Windows metafiles
 * (WMF) are drawn record by record, other pictures are read as bitmaps (PNG, JPEG, GIF, BMP).
 */
public class DefaultImageDecoder implements ImageDecoder {

	@Override
	public Drawable decode(byte[] imageData, int[] size, FontResolver fontResolver) throws IOException {
		// Null or empty data gives null rather than an error.
		if (imageData == null || imageData.length == 0) {
			return null;
		}
		// EMF is tested first; its records are replayed into a WMF record reader, which builds the
		// drawable.
		if (EmfParser.isEmf(imageData)) {
			WmfRecordReader reader = new WmfRecordReader();
			EmfParser.parse(imageData, reader);
			return reader.createRenderer(size, fontResolver);
		}
		if (isWmf(imageData)) {
			return ContentReader.DEFAULT.read(imageData, size, fontResolver);
		}
		// ImageIO returns null for data it cannot read, and that null is passed on.
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(imageData));
		return image == null ? null : new ImageDrawable(image);
	}

	/** A placeable metafile, or a bare metafile header (type 1 or 2, header size 9 words). */
	private static boolean isWmf(byte[] d) {
		// Fewer than 18 bytes cannot hold the header tested below.
		if (d.length < 18) {
			return false;
		}
		// The first four bytes are read little-endian as the placeable-file key.
		int key = (d[0] & 0xff) | ((d[1] & 0xff) << 8) | ((d[2] & 0xff) << 16) | ((d[3] & 0xff) << 24);
		if (key == 0x9AC6CDD7) {
			return true;
		}
		int type = (d[0] & 0xff) | ((d[1] & 0xff) << 8);
		int headerSize = (d[2] & 0xff) | ((d[3] & 0xff) << 8);
		// Otherwise the first two 16-bit little-endian words must give type 1 or 2 and header size
		// 9.
		return (type == 1 || type == 2) && headerSize == 9;
	}
}
