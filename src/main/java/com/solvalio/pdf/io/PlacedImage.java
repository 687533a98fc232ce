package com.solvalio.pdf.io;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfStream;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;

/**
 * An image XObject stream made from an AWT image, ready to be added to a document and drawn on a
 * page. The samples are stored as DeviceGray (one component) or DeviceRGB. With a JPEG quality
 * above 0 and no transparency they are JPEG (DCTDecode) compressed, otherwise Flate compressed;
 * an alpha channel becomes a soft mask (SMask).
 */
public class PlacedImage extends PdfStream {
	/** Default resolution, in pixels per inch. */
	public static final int DEFAULT_DPI = 72;

	private final int pixelWidth;
	private final int pixelHeight;
	private final double dpiX;
	private final double dpiY;

	/**
	 * @param image      the image
	 * @param dpiX       horizontal resolution in pixels per inch (72 when not positive)
	 * @param dpiY       vertical resolution in pixels per inch (72 when not positive)
	 * @param components 1 stores gray samples, any other value RGB samples
	 * @param quality    JPEG quality 0..1; 0 (or less) stores the samples losslessly
	 */
	public PlacedImage(BufferedImage image, int dpiX, int dpiY, int components, float quality) throws PDFException {
		this.pixelWidth = image.getWidth();
		this.pixelHeight = image.getHeight();
		this.dpiX = dpiX > 0 ? dpiX : DEFAULT_DPI;
		this.dpiY = dpiY > 0 ? dpiY : DEFAULT_DPI;
		encode(image, components == 1, quality);
	}

	/**
	 * An RGB image at 72 pixels per inch, Flate compressed. The settings argument is accepted for
	 * callers that pass image settings and is not used.
	 */
	public PlacedImage(Image image, Object settings) throws PDFException {
		this(toBufferedImage(image), DEFAULT_DPI, DEFAULT_DPI, 3, 0f);
	}

	/** An RGB image at 72 pixels per inch with the given JPEG quality (0 = lossless). */
	public static PlacedImage fromImage(BufferedImage image, float quality) throws PDFException {
		return new PlacedImage(image, DEFAULT_DPI, DEFAULT_DPI, 3, quality);
	}

	/** Reads an image file (any format ImageIO knows) as an RGB image at 72 pixels per inch. */
	public static PlacedImage read(InputStream input) throws PDFException, IOException {
		BufferedImage image = ImageIO.read(input);
		if (image == null)
			throw new PDFException("Unsupported image format.");
		return new PlacedImage(image, DEFAULT_DPI, DEFAULT_DPI, 3, 0f);
	}

	public int getPixelWidth() {
		return pixelWidth;
	}

	public int getPixelHeight() {
		return pixelHeight;
	}

	/** Width in inches at the image resolution. */
	public double getWidthInches() {
		return pixelWidth / dpiX;
	}

	/** Height in inches at the image resolution. */
	public double getHeightInches() {
		return pixelHeight / dpiY;
	}

	/** Same as getWidthInches(). */
	public double getWidth() {
		return getWidthInches();
	}

	/** Same as getHeightInches(). */
	public double getHeight() {
		return getHeightInches();
	}

	public double getDpiX() {
		return dpiX;
	}

	public double getDpiY() {
		return dpiY;
	}

	private void encode(BufferedImage image, boolean gray, float quality) throws PDFException {
		int w = pixelWidth;
		int h = pixelHeight;
		boolean hasAlpha = image.getColorModel().hasAlpha();

		putEntry("Type", new PdfName("XObject"));
		putEntry("Subtype", new PdfName("Image"));
		putEntry("Width", new PdfNumber(w));
		putEntry("Height", new PdfNumber(h));
		putEntry("BitsPerComponent", new PdfNumber(8));
		putEntry("ColorSpace", new PdfName(gray ? "DeviceGray" : "DeviceRGB"));

		int[] argb = image.getRGB(0, 0, w, h, null, 0, w);

		if (quality > 0 && !hasAlpha) {
			byte[] jpeg = writeJpeg(image, gray, quality);
			if (jpeg != null) {
				setFilteredData(jpeg, "DCTDecode");
				return;
			}
		}

		int comps = gray ? 1 : 3;
		byte[] samples = new byte[w * h * comps];
		byte[] alpha = hasAlpha ? new byte[w * h] : null;
		boolean translucent = false;
		for (int i = 0, j = 0; i < argb.length; i++) {
			int p = argb[i];
			int r = (p >> 16) & 0xFF;
			int g = (p >> 8) & 0xFF;
			int b = p & 0xFF;
			if (gray) {
				samples[j++] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
			} else {
				samples[j++] = (byte) r;
				samples[j++] = (byte) g;
				samples[j++] = (byte) b;
			}
			if (alpha != null) {
				int a = (p >>> 24) & 0xFF;
				alpha[i] = (byte) a;
				if (a != 0xFF)
					translucent = true;
			}
		}
		setFilteredData(deflate(samples), "FlateDecode");

		if (translucent) {
			PdfStream mask = new PdfStream();
			mask.putEntry("Type", new PdfName("XObject"));
			mask.putEntry("Subtype", new PdfName("Image"));
			mask.putEntry("Width", new PdfNumber(w));
			mask.putEntry("Height", new PdfNumber(h));
			mask.putEntry("BitsPerComponent", new PdfNumber(8));
			mask.putEntry("ColorSpace", new PdfName("DeviceGray"));
			mask.setFilteredData(deflate(alpha), "FlateDecode");
			putEntry("SMask", mask);
		}
	}

	private static byte[] writeJpeg(BufferedImage image, boolean gray, float quality) {
		BufferedImage plain = new BufferedImage(image.getWidth(), image.getHeight(), gray ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = plain.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();

		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
		if (!writers.hasNext())
			return null;
		ImageWriter writer = writers.next();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
			writer.setOutput(out);
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(Math.min(1f, quality));
			writer.write(null, new IIOImage(plain, null, null), param);
		} catch (IOException e) {
			return null;
		} finally {
			writer.dispose();
		}
		return bytes.toByteArray();
	}

	private static BufferedImage toBufferedImage(Image image) {
		if (image instanceof BufferedImage)
			return (BufferedImage) image;
		// Make sure the image is fully loaded so its size is known
		Image loaded = new ImageIcon(image).getImage();
		int w = Math.max(1, loaded.getWidth(null));
		int h = Math.max(1, loaded.getHeight(null));
		BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.drawImage(loaded, 0, 0, null);
		g.dispose();
		return result;
	}
}
