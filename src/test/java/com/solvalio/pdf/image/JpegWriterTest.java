/*
 * Writes a 30 x 20 image with JpegWriter.writeJpegWithDpi and reads it back with the first ImageIO
 * reader for the stream. It checks the width and the densities in the JFIF APP0 marker of the
 * standard JPEG metadata tree.
 */
package com.solvalio.pdf.image;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * JPEG pages as the PDF-to-JPEG export writes them, with the dpi in the JFIF marker.
 */
public class JpegWriterTest {

	@Test
	public void writesDpiIntoJfifMarker() throws Exception {
		BufferedImage img = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		JpegWriter.writeJpegWithDpi(out, img, 150, 300, 0.8f);

		ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray()));
		Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
		ImageReader reader = readers.next();
		reader.setInput(in);
		assertEquals(30, reader.getWidth(0));
		IIOMetadata meta = reader.getImageMetadata(0);
		// The native javax_imageio_jpeg_image_1.0 tree exposes the APP0 marker as an app0JFIF
		// node.
		Element root = (Element) meta.getAsTree("javax_imageio_jpeg_image_1.0");
		Element jfif = (Element) root.getElementsByTagName("app0JFIF").item(0);
		assertEquals("150", jfif.getAttribute("Xdensity"));
		assertEquals("300", jfif.getAttribute("Ydensity"));
		// In JFIF, resUnits 1 means the densities are dots per inch. The unequal 150 and 300 show
		// that x and y are written separately.
		assertEquals("1", jfif.getAttribute("resUnits"));
	}
}
