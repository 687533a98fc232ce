/*
 * Turns BufferedImages, or pages rendered from a ProcessDocument, into TIFF output through a Java
 * Image I/O TIFF writer. WriterState first picks a writer that offers the requested compression.
 * For CCITT compression each image is passed through the ImageFilter built from the dither option;
 * otherwise it may be converted to grayscale. addResolutionMetadata then merges DPI, unit, strip
 * and bit-depth fields into each image's metadata, and applyByteOrder supplies stream metadata for
 * the whole file. A single image goes out in one write call, while page and image lists use the
 * prepareWriteSequence, writeToSequence, endWriteSequence order. readResolution reads DPI back out
 * of metadata.
 */
package com.solvalio.jb.graphics;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TIFFOptions;
import com.solvalio.pdf.image.ImageUtils;
import com.solvalio.graphics.ProcessDocument;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.FileCacheImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes images as TIFF files
 */
public class TiffWriter {
	/**
	 * TIFF tag numbers paired with the field names written into TIFFField nodes; the string copies
	 * are compared with the "number" attribute when metadata is read back, since DOM attributes
	 * are strings.
	 */
	private static final int TAG_X_RESOLUTION = 282;
	private static final String X_RESOLUTION_NAME = "XResolution";
	private static final String X_RESOLUTION_NUMBER = "282";
	private static final int TAG_Y_RESOLUTION = 283;
	private static final String Y_RESOLUTION_NAME = "YResolution";
	private static final String Y_RESOLUTION_NUMBER = "283";
	private static final int TAG_RESOLUTION_UNIT = 296;
	private static final String RESOLUTION_UNIT_NAME = "ResolutionUnit";
	private static final String RESOLUTION_UNIT_NUMBER = "296";
	private static final int TAG_ROWS_PER_STRIP = 278;
	private static final String ROWS_PER_STRIP_NAME = "RowsPerStrip";
	private static final int TAG_BITS_PER_SAMPLE = 258;
	private static final String BITS_PER_SAMPLE_NAME = "BitsPerSample";
	
	public static void writeImage(OutputStream outputStream, BufferedImage imageIn, TIFFOptions options) throws IOException, PDFException {
		boolean blackAndWhite = false;
		
		BufferedImage image = imageIn;
		// The three CCITT names are matched case-insensitively; a match both filters the image and
		// later adds a BitsPerSample field of 1 to the metadata.
		if ("CCITT RLE".equalsIgnoreCase(options.getCompression()) || 
				"CCITT T.4".equalsIgnoreCase(options.getCompression()) ||
						"CCITT T.6".equalsIgnoreCase(options.getCompression())) {
			image = ImageFilter.create(options.getDitherBW()).filter(imageIn);
			blackAndWhite = true;
		} else if (options.isGrayscale()) {
			image = toGrayscale(imageIn);
		}
		
		WriterState ws = new WriterState(options);
		// The memory cache holds the encoded image in memory until flushed; the byte order is set
		// on the stream before the writer is attached.
		MemoryCacheImageOutputStream mios = new MemoryCacheImageOutputStream(outputStream);
		mios.setByteOrder(options.getByteOrder());
		ws.writer.setOutput(mios);
		ImageTypeSpecifier type = ImageTypeSpecifier.createFromRenderedImage(image);
		// Metadata is built from the converted image, not the input, so its type matches the
		// pixels actually written.
		IIOMetadata metadata = ws.writer.getDefaultImageMetadata(type, ws.writeParam);
		addResolutionMetadata(metadata, options.getDPI(), blackAndWhite, image.getHeight(), options.getRowsPerStrip());
		// applyByteOrder returns null when no byte order is set, in which case the writer falls
		// back to its own stream defaults.
		ws.writer.write(applyByteOrder(ws, options), new IIOImage(image, null, metadata), ws.writeParam);
		// Flush and close push the cached bytes to outputStream; closing this cache stream leaves
		// the destination stream open for the caller.
		mios.flush();
		mios.close();
		outputStream.flush();
	}
	
	public static void writePages(OutputStream outputStream, ProcessDocument doc, TIFFOptions options) throws PDFException, IOException {
		// Builds a 1-based list of every page, e.g. a 3-page document gives [1, 2, 3], and
		// delegates to writePageList.
		int count = doc.getPageCount();
		List<Integer> pageList = new ArrayList<Integer>();
		
		for (int i = 1; i <= count; i++) {
			pageList.add(i);
		}
		
		writePageList(outputStream, doc, options, pageList);
	}

	/**
	 * Writes the given pages (1-based page numbers) as a multi-page TIFF.
	 */
	public static void writePageList(OutputStream outputStream, ProcessDocument doc, TIFFOptions options, List<Integer> pageNumbers) throws PDFException, IOException {
		WriterState ws = new WriterState(options);
		// A file cache with a null directory uses the default temporary location and keeps large
		// multi-page output out of memory.
		FileCacheImageOutputStream fios = new FileCacheImageOutputStream(outputStream, null);
		fios.setByteOrder(options.getByteOrder());
		ws.writer.setOutput(fios);
		// The sequence must be prepared before any writeToSequence call; the stream metadata given
		// here applies once to the whole file.
		ws.writer.prepareWriteSequence(applyByteOrder(ws, options));
		
		boolean blackAndWhite = false;
		// Compression is fixed for the whole sequence, so the black-and-white decision is made
		// once rather than per page.
		if ("CCITT RLE".equalsIgnoreCase(options.getCompression()) ||
				"CCITT T.4".equalsIgnoreCase(options.getCompression()) ||
						"CCITT T.6".equalsIgnoreCase(options.getCompression())) {
			blackAndWhite = true;
		}
		
		for (Integer pageNumber : pageNumbers) {
			// Page numbers are 1-based, so page 1 maps to index 0; each page is rendered at the
			// same DPI that is then recorded in its metadata.
			BufferedImage image = doc.getPage(pageNumber - 1).getImage(options.getDPI());
			
			if (blackAndWhite) {
				// A new filter is created for every page from the same dither option.
				image = ImageFilter.create(options.getDitherBW()).filter(image);
			} else if (options.isGrayscale()) {
				image = toGrayscale(image);
			}
			
			ImageTypeSpecifier type = ImageTypeSpecifier.createFromRenderedImage(image);
			// Default metadata is requested per page because pages can differ in size and color
			// type.
			IIOMetadata metadata = ws.writer.getDefaultImageMetadata(type, ws.writeParam);
			addResolutionMetadata(metadata, options.getDPI(), blackAndWhite, image.getHeight(), options.getRowsPerStrip());
			ws.writer.writeToSequence(new IIOImage(image, null, metadata), ws.writeParam);
		}
		
		// Ends the sequence before flushing and closing the cache, so all pages reach
		// outputStream; outputStream itself stays open.
		ws.writer.endWriteSequence();
		fios.flush();
		fios.close();
		outputStream.flush();
	}
	
	
	/**
	 * Same sequence as writePageList, but each image comes from the Vector in index order instead
	 * of being rendered from a page.
	 */
	public static void writeImages(OutputStream outputStream, Vector<BufferedImage> imageList, TIFFOptions options) throws PDFException, IOException {
		WriterState ws = new WriterState(options);
		FileCacheImageOutputStream fios = new FileCacheImageOutputStream(outputStream, null);
		fios.setByteOrder(options.getByteOrder());
		ws.writer.setOutput(fios);
		ws.writer.prepareWriteSequence(applyByteOrder(ws, options));
		
		boolean blackAndWhite = false;
		if ("CCITT RLE".equalsIgnoreCase(options.getCompression()) ||
				"CCITT T.4".equalsIgnoreCase(options.getCompression()) ||
						"CCITT T.6".equalsIgnoreCase(options.getCompression())) {
			blackAndWhite = true;
		}
		
		for (int n = 0; n < imageList.size(); n++) {
			BufferedImage image = imageList.get(n);
			if (blackAndWhite) {
				image = ImageFilter.create(options.getDitherBW()).filter(image);
			} else if (options.isGrayscale()) {
				image = toGrayscale(image);
			}
			
			ImageTypeSpecifier type = ImageTypeSpecifier.createFromRenderedImage(image);
			IIOMetadata metadata = ws.writer.getDefaultImageMetadata(type, ws.writeParam);
			addResolutionMetadata(metadata, options.getDPI(), blackAndWhite, image.getHeight(), options.getRowsPerStrip());
			ws.writer.writeToSequence(new IIOImage(image, null, metadata), ws.writeParam);
		}
		
		ws.writer.endWriteSequence();
		fios.flush();
		fios.close();
		outputStream.flush();
	}
	
	/**
	 * Linear case-insensitive scan; an empty array returns false.
	 */
	private static boolean containsIgnoreCase(String array[], String target) {
		for(int n = 0; n < array.length; ++n) {
			if (array[n].equalsIgnoreCase(target)) {
				return true;
			}
		}
		
		return false;
	}

	

	/**
	 * For the two TIFF native formats it builds a TIFFIFD holding XResolution and YResolution as
	 * dpi/1 rationals, ResolutionUnit 2, RowsPerStrip and, for black and white, BitsPerSample 1,
	 * then merges it into the writer's defaults. Any other format is handed to
	 * ImageUtils.setDpiMetadata. The same metadata object is changed and returned.
	 */
	private static IIOMetadata addResolutionMetadata(IIOMetadata metadata, int dpi, boolean blackAndWhite, int imageHeight, int rowsPerStrip) throws IIOInvalidTreeException {
		String format = metadata.getNativeMetadataFormatName();
		if (format.equals("com_sun_media_imageio_plugins_tiff_image_1.0") || format.equals("javax_imageio_tiff_image_1.0")) {
			IIOMetadataNode xFraction = new IIOMetadataNode("TIFFRational");
			// A dpi of 300 gives the rational string "300/1".
			xFraction.setAttribute("value", Integer.toString(dpi) + "/1");
			IIOMetadataNode xFractionList = new IIOMetadataNode("TIFFRationals");
			xFractionList.appendChild(xFraction);
			IIOMetadataNode xResolutionField = new IIOMetadataNode("TIFFField");
			xResolutionField.setAttribute("number", Integer.toString(TAG_X_RESOLUTION));
			xResolutionField.setAttribute("name", X_RESOLUTION_NAME);
			xResolutionField.appendChild(xFractionList);
			
			
			IIOMetadataNode yFraction = new IIOMetadataNode("TIFFRational");
			yFraction.setAttribute("value", Integer.toString(dpi) + "/1");
			IIOMetadataNode yFractionList = new IIOMetadataNode("TIFFRationals");
			yFractionList.appendChild(yFraction);
			IIOMetadataNode yResolutionField = new IIOMetadataNode("TIFFField");
			yResolutionField.setAttribute("number", Integer.toString(TAG_Y_RESOLUTION));
			yResolutionField.setAttribute("name", Y_RESOLUTION_NAME);
			yResolutionField.appendChild(yFractionList);
			
			
			IIOMetadataNode resolutionValue = new IIOMetadataNode("TIFFShort");
			// Under the TIFF standard, ResolutionUnit 2 means inches, which matches dpi being in
			// dots per inch.
			resolutionValue.setAttribute("value", "2");
			IIOMetadataNode resolutionValueList = new IIOMetadataNode("TIFFShorts");
			resolutionValueList.appendChild(resolutionValue);
			IIOMetadataNode resolutionField = new IIOMetadataNode("TIFFField");
			resolutionField.setAttribute("number", Integer.toString(TAG_RESOLUTION_UNIT));
			resolutionField.setAttribute("name", RESOLUTION_UNIT_NAME);
			resolutionField.appendChild(resolutionValueList);
			
			// A value of -1 means one strip holding the whole image, e.g. a height of 1100 gives
			// RowsPerStrip 1100.
			if (rowsPerStrip == -1) {
				rowsPerStrip = imageHeight;
			}
			
			IIOMetadataNode rowsPerStripValue = new IIOMetadataNode("TIFFShort");
			rowsPerStripValue.setAttribute("value", Integer.toString(rowsPerStrip));
			IIOMetadataNode rowsPerStripValueList = new IIOMetadataNode("TIFFShorts");
			rowsPerStripValueList.appendChild(rowsPerStripValue);
			IIOMetadataNode rowsPerStripField = new IIOMetadataNode("TIFFField");
			rowsPerStripField.setAttribute("number", Integer.toString(TAG_ROWS_PER_STRIP));
			rowsPerStripField.setAttribute("name", ROWS_PER_STRIP_NAME);
			rowsPerStripField.appendChild(rowsPerStripValueList);
			
			IIOMetadataNode ifd = new IIOMetadataNode("TIFFIFD");
			// The tagSets attribute must name the BaselineTIFFTagSet class belonging to the same
			// plugin family as the metadata format.
			if (format.equals("com_sun_media_imageio_plugins_tiff_image_1.0")) {
				ifd.setAttribute("tagSets", "com.sun.media.imageio.plugins.tiff.BaselineTIFFTagSet");
			} else {
				ifd.setAttribute("tagSets", "javax.imageio.plugins.tiff.BaselineTIFFTagSet");
			}
			ifd.appendChild(xResolutionField);
			ifd.appendChild(yResolutionField);
			ifd.appendChild(resolutionField);
			ifd.appendChild(rowsPerStripField);

			if (blackAndWhite) {
				IIOMetadataNode bitsPerSample = new IIOMetadataNode("TIFFShort");
				bitsPerSample.setAttribute("value", "1");
				IIOMetadataNode bitsPerSampleList = new IIOMetadataNode("TIFFShorts");
				bitsPerSampleList.appendChild(bitsPerSample);
				IIOMetadataNode bitsPerSampleField = new IIOMetadataNode("TIFFField");
				bitsPerSampleField.setAttribute("number", Integer.toString(TAG_BITS_PER_SAMPLE));
				bitsPerSampleField.setAttribute("name", BITS_PER_SAMPLE_NAME);
				bitsPerSampleField.appendChild(bitsPerSampleList);
				ifd.appendChild(bitsPerSampleField);
			}
			
			// The wrapper root carries the format name so mergeTree accepts it; the fields are
			// merged into the default IFD rather than replacing it.
			IIOMetadataNode ioro = new IIOMetadataNode(format);
			ioro.appendChild(ifd);
			metadata.mergeTree(format, ioro);
		} else {
			ImageUtils.setDpiMetadata(dpi, dpi, metadata);
		}
		
		return metadata;
	}

	/**
	 * Looks only at direct children and returns the first whose name matches exactly, or null when
	 * there is none.
	 */
	private static Node findChildNode(Node node, String name) {
		for(int n = 0; n < node.getChildNodes().getLength(); ++n) {
			Node child = node.getChildNodes().item(n);
			if (name.equals(child.getNodeName())) {
				return child;
			}
		}
		
		return null;
	}


	/**
	 * Reads the horizontal and vertical resolution (DPI) from image metadata, defaulting to 72.
	 */
	public static int[] readResolution(IIOMetadata metadata) throws IOException {
		// Only the com.sun plugin's native tree is walked here; every other format goes straight
		// to the standard-metadata path below, as does this one when no usable values are found.
		String format = metadata.getNativeMetadataFormatName();
		if (format.equals("com_sun_media_imageio_plugins_tiff_image_1.0")) {
		Node root = metadata.getAsTree("com_sun_media_imageio_plugins_tiff_image_1.0");
		
		Node tiffDirectory = findChildNode(root, "TIFFIFD");
		
		if (tiffDirectory != null) {
			String xFractionNumber = null;
			String yFractionNumber = null;
			// The unit defaults to 2 when no ResolutionUnit field exists; an unparsable value
			// keeps whatever value was already held.
			int scalar = 2;
			
			NodeList list = tiffDirectory.getChildNodes();
			for(int n = 0; n < list.getLength(); ++n) {
				Node field = list.item(n);
				
				if ("TIFFField".equals(field.getNodeName())) {
					String number = field.getAttributes().getNamedItem("number").getNodeValue();
					
					if (X_RESOLUTION_NUMBER.equals(number)) {
						Node fractions = findChildNode(field, "TIFFRationals");
						if (fractions != null) {
							Node fraction = findChildNode(fractions, "TIFFRational");
							if (fraction != null) {
								xFractionNumber = fraction.getAttributes().getNamedItem("value").getNodeValue();
							}
						}
					}
					
					if (Y_RESOLUTION_NUMBER.equals(number)) {
						Node fractions = findChildNode(field, "TIFFRationals");
						if (fractions != null) {
							Node fraction = findChildNode(fractions, "TIFFRational");
							if (fraction != null) {
								yFractionNumber = fraction.getAttributes().getNamedItem("value").getNodeValue();
							}
						}						
					}
					
					if (RESOLUTION_UNIT_NUMBER.equals(number)) {
						
						Node values = findChildNode(field, "TIFFShorts");
						
						if (values != null) {
							Node value = findChildNode(values, "TIFFShort");
							if (value != null) {
								try {
									scalar = Integer.parseInt(value.getAttributes().getNamedItem("value").getNodeValue());
								} catch (NumberFormatException ex) {									
								}
							} 
						}
					}
				}
			}
			
			// A unit of 0 makes the rational values meaningless as DPI, so 72 is returned for both
			// axes.
			if (scalar == 0) {
				// No scalar units
				return new int[] {72, 72};
			}			
			
			// Both axes are needed. A value of exactly 1 is treated as unset and becomes 72. Unit
			// 3 is pixels per centimeter, so multiplying by 2.54 gives pixels per inch, e.g.
			// 118.11 becomes about 300. The int cast then truncates. Any exception from parsing
			// abandons this path for the fallback below.
			if (xFractionNumber != null && yFractionNumber != null) {
				try {
					float x = parseFraction(xFractionNumber);
					float y = parseFraction(yFractionNumber);
					if (x == 1f) {
						x = 72f;
					} else if (scalar == 3) {
						// Centimeters
						x = (float)(x * 2.54);
					} 
					
					if (y == 1f) {
						y = 72f;
					} else if (scalar == 3) {
						// Centimeters
						y = (float)(y * 2.54);
					} 					
					return new int[] {(int)x, (int)y};
				} catch (Exception ex) {
				}
			}			
		}
		}
		
		// Fallback: takes dimensions from the standard metadata tree and replaces any -1 with 72.
		if (metadata.isStandardMetadataFormatSupported()) {
			Dimension metaDpi = ImageUtils.readDimensionsFromMetadata(metadata);
			metaDpi.width = metaDpi.width == -1 ? 72 : metaDpi.width;
			metaDpi.height = metaDpi.height == -1 ? 72 : metaDpi.height;
			
			return new int[] {metaDpi.width, metaDpi.height};
		} else {
			return new int[] {72, 72};
		}
	}

	/**
	 * Parses either a plain number or "numerator/denominator" as floats, e.g. "300/1" gives 300.0
	 * and "72" gives 72.0; a zero denominator gives infinity under float division rather than an
	 * exception.
	 */
	private static float parseFraction(String fractionNumber) {
		int index = fractionNumber.indexOf('/');
		if (index == -1) {
			return Float.parseFloat(fractionNumber);
		} else {
			String left = fractionNumber.substring(0, index);
			String right = fractionNumber.substring(index + 1);
			return Float.parseFloat(left) / Float.parseFloat(right);
		}
	}

	
	/**
	 * Builds stream metadata carrying the requested byte order, or returns null if none is set.
	 */
	private static IIOMetadata applyByteOrder(WriterState ws, TIFFOptions options) throws IIOInvalidTreeException {
		// Returns null when no byte order is requested; for stream formats other than the two TIFF
		// ones it returns the writer's default stream metadata unchanged.
		IIOMetadata metadata = null;
		
		if (options.getByteOrder() != null) {
			metadata = ws.writer.getDefaultStreamMetadata(ws.writeParam);
			String format = metadata.getNativeMetadataFormatName();
			if (format.equals("com_sun_media_imageio_plugins_tiff_stream_1.0") || format.equals("javax_imageio_tiff_stream_1.0")) {
				Node root = metadata.getAsTree(format);
				Node orderNode = findChildNode(root, "ByteOrder");
				IIOMetadataNode node = new IIOMetadataNode("ByteOrder");
				if (options.getByteOrder() == ByteOrder.BIG_ENDIAN) {
					node.setAttribute("value", "BIG_ENDIAN");
				} else {
					node.setAttribute("value", "LITTLE_ENDIAN");
				}
				
				if (orderNode == null) {
					root.appendChild(node);
				} else {
					// An existing ByteOrder node is replaced rather than joined by a second one,
					// so the tree holds exactly one.
					root.replaceChild(node, orderNode);
				}				

				// Merges the edited tree back, since getAsTree returns a tree whose edits are not
				// reflected in the metadata until then.
				metadata.mergeTree(format, root);
			}
		}
		
		return metadata;
	}
	
	/**
	 * Draws the image onto a TYPE_BYTE_GRAY canvas and lets Java2D convert the colors; transparent
	 * areas end up over the initially black canvas. Out-of-memory and negative-size errors from
	 * allocating the canvas are wrapped in PDFException.
	 */
	public static BufferedImage toGrayscale(BufferedImage image) throws PDFException {
		try {
			BufferedImage grayscaleImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
			
			Graphics2D g2d = grayscaleImage.createGraphics();
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
			g2d.drawImage(image, 0, 0, null);
			
			return grayscaleImage;
		} catch (OutOfMemoryError ex) {
			throw new PDFException("Error creating buffered image.", ex);
		} catch (NegativeArraySizeException ex) {
			throw new PDFException("Error creating buffered image.", ex);
		}		
	}
	
	
	/**
	 * Picks a TIFF image writer and write parameters supporting the requested compression.
	 */
	private static class WriterState {
		/**
		 * Shared by all write calls on one output: the writer and the parameters that carry its
		 * compression settings.
		 */
		public ImageWriter writer;
		public ImageWriteParam writeParam;
		
		/**
		 * With no compression set, the first TIFF writer is used in default mode. Otherwise
		 * writers are tried in turn until one lists the compression. If none does, the loop ends
		 * on the last writer and the check below throws.
		 */
		public WriterState(TIFFOptions options) throws PDFException {			
			Iterator<?> tifWriters = ImageIO.getImageWritersByFormatName("TIFF");
			if (!tifWriters.hasNext()) {
				throw new PDFException("No TIFF Writers Available.");
			}
			
			if (options.getCompression() == null) {
				writer = (ImageWriter)tifWriters.next();
				writeParam = writer.getDefaultWriteParam();
				writeParam.setCompressionMode(ImageWriteParam.MODE_DEFAULT);
				
			} else {			
				while (tifWriters.hasNext()) {
					writer = (ImageWriter)tifWriters.next();
					writeParam = writer.getDefaultWriteParam();
					
					if (containsIgnoreCase(writeParam.getCompressionTypes(), options.getCompression())) {
						break;
					}
				}
				
				// The check is repeated because leaving the loop does not show whether it broke on
				// a match or ran out of writers.
				if (!containsIgnoreCase(writeParam.getCompressionTypes(), options.getCompression())) {
					throw new PDFException("No TIFF Writer Available for " + options.getCompression() + " compression."); 
				} else {
					writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					// The writer's own spelling is passed, because setCompressionType accepts only
					// the exact strings from getCompressionTypes and the option may differ in
					// case.
					for (String compressionType : writeParam.getCompressionTypes()) {
						if (compressionType.equalsIgnoreCase(options.getCompression())) {
							writeParam.setCompressionType(compressionType);
							break;
						}
					}
					
					// Quality applies only to JPEG compression, so other types leave the writer's
					// default untouched.
					if ("JPEG".equalsIgnoreCase(options.getCompression())) {
						writeParam.setCompressionQuality(options.getJPEGQuality());
					}
				}
			}
		}
	}
}
