/*
 * Static helpers for image files and image metadata. They decode a file using a decoder chosen by
 * its extension, and read sizes from JPEG and JPEG 2000 headers or resolution from ImageIO
 * metadata. They also write resolution into ImageIO metadata, tint or convert AWT images, label a
 * stream compression filter, and stamp a diagonal text mark. The only shared state is the tables
 * and option lists built once when the class loads.
 */
package com.solvalio.pdf.image;

import com.solvalio.jpeg2000.CodecException;
import com.solvalio.jpeg2000.Jpeg2000Decoder;
import com.solvalio.jpeg2000.ByteBufferInput;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.jpeg.JpegException;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.codec.JpegHeaderReader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImageUtils {
	public static int[] identityMap = new int[256];
	static {
		for(int x = 0; x < 256; x++) {
			identityMap[x] = x;
		}
	}
	
	/**
	 * Keys are lower-cased filter names, so the lookup in getCompressionLabel ignores case. The
	 * values are display names.
	 */
	private static final Hashtable<String, String> filterNames;
	static {
		filterNames = new Hashtable<String, String>();
		filterNames.put("ASCIIHexDecode".toLowerCase(), "ASCII Hexadecimal");
		filterNames.put("ASCII85Decode".toLowerCase(), "ASCII base-85");
		filterNames.put("LZWDecode".toLowerCase(), "LZW");
		filterNames.put("FlateDecode".toLowerCase(), "Flate");
		filterNames.put("RunLengthDecode".toLowerCase(), "Run-Length");
		filterNames.put("CCITTFaxDecode".toLowerCase(), "CCITT");
		filterNames.put("JBIG2Decode".toLowerCase(), "JBIG2 B&W");
		filterNames.put("DCTDecode".toLowerCase(), "JPEG");
		filterNames.put("JPXDecode".toLowerCase(), "JPEG 2000");
		filterNames.put("Crypt".toLowerCase(), "Crypt");
	}
	
	public static final String noChangeLabel = Messages.instance.getString("NoChange"); //$NON-NLS-1$
	public static final String otherLabel = Messages.instance.getString("Other"); //$NON-NLS-1$
	
	/**
	 * The localised no-change label comes first, then the resolutions as strings, then the
	 * localised other label last.
	 */
	public static final Vector<String> dpiOptions = new Vector<String>(Arrays.asList(new String[] {noChangeLabel, "50", "100", "150", "200", "300", "600", otherLabel})); //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	
	public static final int DEFAULT_DPI = 300;
	public static final int BITS_PER_COMPONENT = 8;
	
	public static final String IMAGE_CONVERT_KEY = "ImageConvert"; //$NON-NLS-1$
	public static final String COMPRESSION_KEY = "Compression"; //$NON-NLS-1$
	public static final String QUALITY_KEY = "Quality"; //$NON-NLS-1$
	public static final String DPI_KEY = "DPI"; //$NON-NLS-1$
	public static final String FILTER_KEY = "Filter"; //$NON-NLS-1$
	public static final String COLOR_SPACE_KEY = "ColorSpace"; //$NON-NLS-1$
	
	/**
	 * Case-insensitive test for the .jpg, .jpe or .jpeg suffix. A null name gives false.
	 */
	public static boolean isJpegName(String filename) {
		if (filename != null) {
			String name = filename.toLowerCase();
			if (name.endsWith(".jpg") || name.endsWith(".jpe") || name.endsWith(".jpeg")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return true;
			}
		}
		return false;
	}
	
	public static boolean isJpeg2000Name(String filename) {
		if (filename != null) {
			String name = filename.toLowerCase();
			if (name.endsWith(".jp2") || name.endsWith(".j2k") || name.endsWith(".j2c") || name.endsWith(".jpx")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The decoder is chosen by file name alone. JPEG names try JpegImageSource first, fall back to
	 * ImageIO on a JpegException, and close the stream in either case. JPEG 2000 names are decoded
	 * from a read-only memory map of the whole file. Other files go to ImageIO.read, which returns
	 * null when no reader accepts the data.
	 */
	public static BufferedImage readImage(File imgFile) throws IOException, CodecException {		
		if (isJpegName(imgFile.getName())) {
			// Decode with our own JPEG decoder, falling back to ImageIO
			BufferedInputStream in = null;
			try {
				in = new BufferedInputStream(new FileInputStream(imgFile));
				return JpegImageSource.decodeImage(in);
			} catch (JpegException je) { //$NON-HTML-LOCALE                
				return ImageIO.read(imgFile);
			} finally{
				if( in != null ){
					in.close();
				}
			}
		} else if(isJpeg2000Name(imgFile.getName())) {
			RandomAccessFile raf = new RandomAccessFile(imgFile, "r"); //$NON-NLS-1$
	        ByteBufferInput ds = new ByteBufferInput(raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, raf.length()));
			BufferedImage image = Jpeg2000Decoder.decodeImage(ds, null);
			raf.close();
			return image;
		}
		
		return ImageIO.read(imgFile);
	}
	
	/**
	 * Multiplies each color channel by the tint's channel divided by 255 and keeps the original
	 * alpha. A red of 128 under a tint red of 200 becomes (128/255)*200 = 100.4, truncated to 100.
	 */
	public static BufferedImage tintImage(Image image, Color color) {
		// A BufferedImage argument comes back as the same object, so its pixels are changed in
		// place.
		BufferedImage bimg = toBufferedImage(image);
		int w = bimg.getWidth(null);
		int h = bimg.getHeight(null);
		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();

		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				int p = bimg.getRGB(x, y);
				Color c = new Color(p);
				int cr = c.getRed();
				int cg = c.getGreen();
				int cb = c.getBlue();
				int nr = (int) (((double) cr / 255.0) * r);
				int ng = (int) (((double) cg / 255.0) *  g);
				int nb = (int) (((double) cb / 255.0) * b); 
				Color t = new Color (nr,ng,nb);
				int np = (p & 0xFF000000) | (t.getRGB() & 0x00FFFFFF);
				bimg.setRGB(x, y, np);
			}
		}
		return bimg;
	}

	/**
	 * A BufferedImage is returned unchanged. Any other image is drawn once into a new ARGB image
	 * of the same size.
	 */
	public static BufferedImage toBufferedImage(Image image) {
		if (image instanceof BufferedImage) {
			return (BufferedImage)image;
		}
	
		// Create a buffered image with transparency
		BufferedImage bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
	
		// Draw the image on to the buffered image
		Graphics2D bGr = bimage.createGraphics();
		bGr.drawImage(image, 0, 0, null);
		bGr.dispose();
	
		// Return the buffered image
		return bimage;
	}
	
	public static void writeTempJpeg(BufferedImage image, String name, String parent) {
		try {
			// The tmp_ prefix meets the three-character minimum that createTempFile requires, even
			// for an empty name. Failures are printed, not thrown.
			ImageIO.write(image, "jpeg", File.createTempFile("tmp_" + name, ".jpg", new File(parent))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-HTML-LOCALE
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * The file name decides the source: the JPEG 2000 codestream, the JPEG header rounded to the
	 * nearest integer, or ImageIO metadata through readDimensions. Any side that is zero or
	 * negative becomes 72, and any exception is logged and yields 72 by 72.
	 */
	public static Dimension getImageDimensions(String file) {
		try {
			if (isJpeg2000Name(file)) {
				RandomAccessFile raf = new RandomAccessFile(file, "r"); //$NON-NLS-1$
		        ByteBufferInput ds = new ByteBufferInput(raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, raf.length()));
				Dimension dim = Jpeg2000Decoder.readDimensions(ds);	
				raf.close();
				dim.width = dim.width > 0? dim.width : 72;
				dim.height = dim.height > 0? dim.height : 72;
				return dim;
			} else if (isJpegName(file)) {
				FileInputStream fin = new FileInputStream(file);
				JpegHeaderReader.JpegHeader jpegHeader = JpegHeaderReader.readHeader(fin);
				fin.close();
				
				Dimension dim = new Dimension((int) (jpegHeader.width + 0.5), (int) (jpegHeader.height + 0.5));
				dim.width = dim.width > 0? dim.width : 72;
				dim.height = dim.height > 0? dim.height : 72;
				return dim;
			}
			FileInputStream fin = new FileInputStream(file);
			Dimension dim = readDimensions(fin);
			fin.close();
			
			dim.width = dim.width > 0? dim.width : 72;
			dim.height = dim.height > 0? dim.height : 72;
			return dim;
		} catch (Exception e) {
			LicenseValidator.logThrowable(e);
		}
		
		return new Dimension(72, 72);
	}

	/**
	 * Uses the first ImageIO reader for the stream and reads resolution from the metadata of image
	 * 0, so the result holds dots per inch, not pixel counts. With no reader, next() throws, and
	 * the exception is caught and logged. Both streams are closed, and if either side is still -1
	 * the result is 72 by 72.
	 */
	public static Dimension readDimensions(InputStream in) {
		Dimension dim = null;
		ImageInputStream imageIn = null;
		try {
			imageIn = ImageIO.createImageInputStream(in);
			Iterator<ImageReader> readers = ImageIO.getImageReaders(imageIn);
			ImageReader reader = readers.next();
			reader.setInput(imageIn);
			dim = readDimensionsFromMetadata(reader.getImageMetadata(0)); 
		} catch (Exception e) {
			LicenseValidator.logThrowable(e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ioe) {
				LicenseValidator.logThrowable(ioe);
			}
			try {
				if (imageIn != null) {
					imageIn.close();
				}
			} catch (IOException ioe) {
				LicenseValidator.logThrowable(ioe);
			}
		}
		if (dim == null || dim.getWidth() == -1 || dim.getHeight() == -1) {
			dim = new Dimension(72, 72);
		}
		return dim;
	}
	
	public static Dimension readDimensionsFromMetadata(IIOMetadata metadata) {
		// Reads the format-neutral standard tree, with -1 marking a side that has not been found
		// yet.
		Node format = metadata.getAsTree("javax_imageio_1.0"); //$NON-NLS-1$
		Dimension size = new Dimension(-1, -1);
		
		return findPixelSize(format, size);
	}
	
	/**
	 * Depth-first search that fills size in place and stops once both sides are set. Only the
	 * first attribute of a matching node is read. A value that does not parse stays -1 and is
	 * ignored.
	 */
	private static Dimension findPixelSize(Node node, Dimension size) {
		if (size.getHeight() > -1 && size.getWidth() > -1) {
			return size; // no longer need to look
		}
		
		if (node.getNodeName().equalsIgnoreCase("HorizontalPixelSize")) { //$NON-HTML-LOCALE
			NamedNodeMap attrs = node.getAttributes();
			if (attrs != null && attrs.getLength() > 0) {
				Node attr = attrs.item(0);
				double value = -1;
				try {
					value = Double.parseDouble(attr.getNodeValue());
				} catch (NumberFormatException e) {
					if (LicenseValidator.isDebugEnabled()) {
						e.printStackTrace();
					}
				}
				
				// Horizontal and Vertical pixel sizes are in mm
				if (value > -1) {
					int dpi = toDpi(value);
					size.setSize(dpi, size.getHeight());
				}
			}
		} else if (node.getNodeName().equalsIgnoreCase("VerticalPixelSize")) { //$NON-HTML-LOCALE
			NamedNodeMap attrs = node.getAttributes();
			if (attrs != null && attrs.getLength() > 0) {
				Node attr = attrs.item(0);
				double value = -1;
				try {
					value = Double.parseDouble(attr.getNodeValue());
				} catch (NumberFormatException e) {
					if (LicenseValidator.isDebugEnabled()) {
						e.printStackTrace();
					}
				}
				
				// Horizontal and Vertical pixel sizes are in mm
				if (value > -1) {
					int dpi = toDpi(value);
					size.setSize(size.getWidth(), dpi);
				}
			}
		}
		
		NodeList childNodes = node.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			findPixelSize(childNodes.item(i), size);
			if (size.getHeight() > -1 && size.getWidth() > -1) {
				return size; // no longer need to look
			}
		}
		
		return size;
	}
	
	/**
	 * Converts millimetres per pixel to dots per inch as 25.4 / mm. For example, 0.0847 mm gives
	 * 299.9, which rounds to 300.
	 */
	private static int toDpi(double pixelSize) { 
		//convert mm to dpi
		return (int) Math.round(1/(pixelSize/10/2.54));
	}
	
	/**
	 * A null or empty name gives the localised no-compression label. A known filter gets its
	 * display name with the raw name in parentheses, so FlateDecode becomes Flate (FlateDecode).
	 * An unknown name comes back unchanged.
	 */
	public static String getCompressionLabel(ImageBase image) throws PDFException {
		String imageFilterName = image.getFilterName();
		if (StringUtil.isNullOrEmpty((Object) imageFilterName)) {
			imageFilterName = Messages.instance.getString("NoCompression"); //$NON-HTML-LOCALE
		} else {
			/* Check to see if basic filter has an additional name */
			String filterName = filterNames.get(imageFilterName.toLowerCase());
			if (filterName != null) {
				imageFilterName = filterName + " (" + imageFilterName + ")"; //$NON-HTML-LOCALE $NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
		return imageFilterName;
	}
	
	/**
	 * Sets DPI metadata on supplied IIOMetadata
	 */
	public static void setDpiMetadata(float xDpi, float yDpi, IIOMetadata metadata) throws IIOInvalidTreeException {
		// The standard tree takes millimetres per pixel as 25.4 / dpi, so 300 dpi is written as
		// about 0.0847.
		float xDpiValue = 25.4f / xDpi;
		// For the JDK PNG metadata class, the value written is dpi / 25.4 instead, so 300 dpi
		// gives about 11.81.
		if (metadata.getClass().getName().equals("com.sun.imageio.plugins.png.PNGMetadata")) { //$NON-HTML-LOCALE
			xDpiValue = xDpi / 25.4f;
		}
		IIOMetadataNode horizontalDpiNode = new IIOMetadataNode("HorizontalPixelSize"); //$NON-HTML-LOCALE
        horizontalDpiNode.setAttribute("value", Float.toString(xDpiValue)); //$NON-HTML-LOCALE
        
        float yDpiValue = 25.4f / yDpi;
		if (metadata.getClass().getName().equals("com.sun.imageio.plugins.png.PNGMetadata")) { //$NON-HTML-LOCALE
			yDpiValue = yDpi / 25.4f;
		}
        IIOMetadataNode verticalDpiNode = new IIOMetadataNode("VerticalPixelSize"); //$NON-HTML-LOCALE
        verticalDpiNode.setAttribute("value", Float.toString(yDpiValue)); //$NON-HTML-LOCALE
        
        // Both pixel-size nodes go under a Dimension node, which is merged into the metadata's
        // standard-format tree.
        IIOMetadataNode dpiNode = new IIOMetadataNode("Dimension"); //$NON-HTML-LOCALE
        dpiNode.appendChild(horizontalDpiNode);
        dpiNode.appendChild(verticalDpiNode);
        
        IIOMetadataNode formatNode = new IIOMetadataNode("javax_imageio_1.0"); //$NON-HTML-LOCALE
        formatNode.appendChild(dpiNode);
        
        metadata.mergeTree("javax_imageio_1.0", formatNode); //$NON-HTML-LOCALE
	}
	
	/**
	 * Draws a fixed gray label along the diagonal from bottom left to top right. Images under 20
	 * pixels on either side are left untouched.
	 */
	public static void addWatermark(BufferedImage img) {
		if (img.getHeight() < 20 || img.getWidth() < 20) {
			return; // Don't add a watermark if the image is too small
		}
		String label = "Acme Widgets"; //$NON-NLS-1$
		Graphics2D gr = img.createGraphics();
		
		// The text must span the diagonal less 10% at each end. A 300 by 400 image has a diagonal
		// of 500 and padding of 50, so the text spans 400.
		double pathLen = Math.sqrt(img.getWidth()*img.getWidth() + img.getHeight()*img.getHeight());
		double pathPadding = (pathLen * 0.10);
		pathLen -= (pathPadding * 2);
		
		Font f = new Font("Lucida Sans", Font.PLAIN, 10);
		FontMetrics fm = gr.getFontMetrics(f);
		int len = fm.stringWidth(label);
		// The font is scaled from 10 points by the path length divided by the label's width at 10
		// points. A 60-pixel label over a 400-pixel path gives about 66.7 points.
		f = f.deriveFont(( (float) (pathLen / len)) * 10);
		gr.setFont(f);
		
		// Rotating about the bottom-left corner by minus the diagonal's angle lays the baseline
		// along that diagonal.
		gr.rotate(-1*Math.atan(img.getHeight() / (double) img.getWidth()), 0, img.getHeight());
		gr.setColor(new Color(100, 100, 100));
		gr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// The baseline offset comes from the metrics of the 10-point font measured earlier.
		gr.drawString(label, (float) pathPadding, img.getHeight() + fm.getHeight());
	}
}
