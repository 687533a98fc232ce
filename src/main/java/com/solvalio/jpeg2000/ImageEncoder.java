package com.solvalio.jpeg2000;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DirectColorModel;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import com.github.jaiimageio.jpeg2000.J2KImageWriteParam;
import com.github.jaiimageio.jpeg2000.impl.J2KImageWriter;
import com.github.jaiimageio.jpeg2000.impl.J2KImageWriterSpi;

/**
 * Encodes an image as a JP2 file through the javax.imageio JPEG 2000 writer.
 */
public class ImageEncoder
{
	/**
	 * Writes the image to the sink. Messages of the encoder go to log when it is not null.
	 * The sink is neither flushed nor closed.
	 */
	public static void encode(BufferedImage image, EncodeOptions options, OutputSink sink, MessageSink log) throws CodecException, IOException
	{
		if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0)
			throw new CodecException("Empty image");
		// Packed-pixel images are redrawn first, because the writer reads them wrongly (see
		// toComponentImage).
		image = toComponentImage(image);
		J2KImageWriter writer = new J2KImageWriter(new J2KImageWriterSpi());
		try {
			J2KImageWriteParam param = (J2KImageWriteParam) writer.getDefaultWriteParam();
			// Levels of 0 or less leave the writer's default decomposition count in place.
			if (options.getLevels() > 0)
				param.setNumDecompositionLevels(options.getLevels());
			if (options.isLossless()) {
				param.setLossless(true);
			} else {
				param.setLossless(false);
				param.setFilter(J2KImageWriteParam.FILTER_97);
				// The rate is in bits per pixel: the ratio times the source pixel size. For
				// example, ratio 0.1 on a 24-bit image gives 2.4, and the 0.01 floor keeps the
				// rate positive when the ratio is 0 or below.
				int bitsPerPixel = image.getColorModel().getPixelSize();
				double rate = Math.max(0.01, options.getRatio() * bitsPerPixel);
				param.setEncodingRate(rate);
			}
			if (log != null)
				log.info("JPEG 2000 encoding " + image.getWidth() + "x" + image.getHeight() + (options.isLossless() ? " lossless" : " ratio " + options.getRatio()));
			// The cached bytes reach the sink through SinkStream when the flush below runs.
			ImageOutputStream ios = new MemoryCacheImageOutputStream(new SinkStream(sink));
			writer.setOutput(ios);
			// With null metadata and a bare IIOImage, no thumbnails or image metadata are written.
			writer.write(null, new IIOImage(image, null, null), param);
			ios.flush();
		} catch (RuntimeException e) {
			// The writer reports bad images and settings with unchecked exceptions.
			if (log != null)
				log.severe(String.valueOf(e.getMessage()));
			throw new CodecException("JPEG 2000 encoding failed", e);
		} finally {
			// The writer is disposed after a failure as well as after success.
			writer.dispose();
		}
	}

	/**
	 * The writer reads packed pixels (TYPE_INT_RGB and the like) wrongly, so such images are
	 * redrawn into one byte per component first.
	 */
	private static BufferedImage toComponentImage(BufferedImage image)
	{
		// Only direct (packed) colour models are redrawn; indexed, component and other models pass
		// through unchanged.
		if (!(image.getColorModel() instanceof DirectColorModel))
			return image;
		// An ABGR target keeps the alpha channel; images without alpha get 3-byte BGR.
		int type = image.getColorModel().hasAlpha() ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_3BYTE_BGR;
		BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), type);
		Graphics2D g = copy.createGraphics();
		try {
			g.drawImage(image, 0, 0, null);
		} finally {
			g.dispose();
		}
		return copy;
	}

	/** Passes the bytes of an OutputStream on to a sink. */
	private static class SinkStream extends OutputStream
	{
		private final OutputSink sink;

		SinkStream(OutputSink sink)
		{
			this.sink = sink;
		}

		@Override
		public void write(int b) throws IOException
		{
			// A single byte is passed to the sink as a one-element array.
			sink.write(new byte[] { (byte) b });
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException
		{
			sink.write(b, off, len);
		}

		@Override
		public void flush() throws IOException
		{
			sink.flush();
		}
	}
}
