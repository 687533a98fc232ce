/*
 * Writes a BufferedImage as PNG with DPI metadata, borrowing a pooled PNG writer keyed by the
 * image's type specifier and returning it to the pool after the write.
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

public class PngEncoder {

    public static void writePng(OutputStream outStream, BufferedImage image, float dpiX, float dpiY) throws PDFException, IOException {
    	ImageTypeSpecifier specifier = ImageTypeSpecifier.createFromRenderedImage(image);
    	ImageWriter writer = KeyedWriterPool.acquire("png", specifier, true);

    	ImageWriteParam writeParam = writer.getDefaultWriteParam();
    	IIOMetadata meta = writer.getDefaultImageMetadata(specifier, writeParam);
    	ImageUtils.setDpiMetadata(dpiX, dpiY, meta);

    	// Closing this cache stream flushes it but, per the ImageIO contract, leaves outStream
    	// open, which is why outStream is flushed separately and stays usable by the caller.
    	MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(outStream);
    	writer.setOutput(stream);
    	writer.write(null, new IIOImage(image, null, meta), writeParam);
    	stream.flush();
    	stream.close();
    	outStream.flush();

    	KeyedWriterPool.release(writer, "png");
    }
}
