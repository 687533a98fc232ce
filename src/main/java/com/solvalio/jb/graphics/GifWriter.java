/*
 * Encodes a BufferedImage as GIF, with horizontal and vertical DPI written into the image
 * metadata. A pooled writer is obtained for the image's type, and no stream metadata is written.
 */
package com.solvalio.jb.graphics;

import com.solvalio.render.imaging.KeyedWriterPool;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class GifWriter {

	public static void writeGif(OutputStream os, BufferedImage img, float dpiX, float dpiY) throws PDFException, IOException {

		ImageTypeSpecifier its = ImageTypeSpecifier.createFromRenderedImage(img);
		ImageWriter writer = KeyedWriterPool.acquire("gif", its, true); //$NON-NLS-1$
		ImageWriteParam wparams = writer.getDefaultWriteParam();
		IIOMetadata imageMetaData = writer.getDefaultImageMetadata(its, wparams);

		ImageUtils.setDpiMetadata(dpiX, dpiY, imageMetaData);

		MemoryCacheImageOutputStream mios = new MemoryCacheImageOutputStream(os);
		writer.setOutput(mios);
		writer.write((IIOMetadata) null, new IIOImage(img, null, imageMetaData), wparams);
		
		mios.flush();
		// Closing the MemoryCacheImageOutputStream flushes its cache but leaves os open, so the
		// caller still owns os.
		mios.close();
		os.flush();
	}
}
