/*
 * Holds a PDF image (or one built from scratch in memory) and paints it onto a ContentProcessor's
 * Graphics2D. The constructor reads the size, bits per component, color space, alpha mask and
 * decode array from the stream dictionary. paint picks one of three paths: drawDirect for printer
 * graphics when direct printing is on, toImage for graphics classes under com.solvalio, or
 * drawScaled, which works in device pixels. Subclasses supply createPainter, whose RenderParams
 * renderer draws the pixels from its source. Errors during painting are logged and a red crossed
 * box is drawn instead. writeInline writes the image back as a BI … ID … EI inline image.
 */
package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.ColorModelBase;
import com.solvalio.rb.colorspace.PdfNull;
import com.solvalio.rb.document.LayerVisibilityChange;
import com.solvalio.render.imaging.PlaceholderImage;
import com.solvalio.util.LicenseValidator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterGraphics;

public abstract class ImageBase {
	protected PdfStream dict;
	protected int bitsPerComponent;
	protected int width;
	protected int height;
	/**
	 * Stays null when the dictionary has no Decode entry.
	 */
	protected double decode[];
	protected ColorConverter colorSpace;
	protected AlphaMask mask = null;
	/**
	 * The padded size equals the image size unless the alpha mask is larger, so the image and its
	 * mask share one drawing area; for example, width 100 with a 200-wide mask gives paddedWidth
	 * 200.
	 */
	protected int paddedWidth;
	protected int paddedHeight;
	/**
	 * Optional layer visibility that isVisible checks.
	 */
	private LayerVisibilityChange clip;

	static protected final Color boundsColor = Color.red.darker();
	static protected final BasicStroke boundsStroke = new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
	
	/**
	 * Unit vectors used to measure how far the current transform stretches each axis.
	 */
	private final static Point2D.Double unitX = new Point2D.Double(1, 0), unitY = new Point2D.Double(0, 1); 

	/**
	 * The color space is resolved before AlphaMask.create because it is passed in there; when
	 * ColorSpace is absent, PdfNull stands in for it.
	 */
	public ImageBase(PdfStream dict, PageResourceManager rm, PageResources parent) throws PDFException {
		this.dict = dict;

		bitsPerComponent = StringUtil.toInt(dict.get("BitsPerComponent"));
		width = paddedWidth = StringUtil.toInt(dict.get("Width"));
		height = paddedHeight = StringUtil.toInt(dict.get("Height"));

		colorSpace = PdfNull.getInstance();
		PdfObject colorSpace2 = dict.get("ColorSpace");
		if (colorSpace2 != null)
			colorSpace = rm.loadAppearance(colorSpace2, parent);

		mask = AlphaMask.create(dict, colorSpace, rm, parent);

		if (mask != null) {
			paddedWidth = Math.max(width, mask.getWidth());
			paddedHeight = Math.max(height, mask.getHeight());
		}

		decode = readDecode((PdfArray) dict.get("Decode"));
	}

	// call this when creating images from scratch
	protected ImageBase(int width, int height, int bitsPerComponent, ColorConverter colorSpace) {
		this.bitsPerComponent = bitsPerComponent;
		this.paddedWidth = this.width = width;
		this.paddedHeight = this.height = height;
		this.colorSpace = colorSpace;
	}

	abstract public int getComponentCount();

	abstract public PixelSource getDecoder() throws PDFException;

	public int getBitsPerComponent() {
		return bitsPerComponent;
	}

	/**
	 * Converts each array entry to a double, so [1 0] becomes {1.0, 0.0}; returns null when the
	 * array is absent.
	 */
	protected double[] readDecode(PdfArray arr) throws PDFException {
		if (arr != null) {
			double ret[] = new double[arr.size()];
			for (int i = 0; i < arr.size(); i++)
				ret[i] = StringUtil.toDouble(arr.get(i));
			return ret;
		}

		return null;
	}

	public LayerVisibilityChange getClip() {
		return clip;
	}

	public void setClip(LayerVisibilityChange clip) {
		this.clip = clip;
	}

	/**
	 * An image is visible unless a clip is set and that clip reports itself invisible.
	 */
	public boolean isVisible() {
		if (clip != null && !clip.isVisible())
			return false;

		return true;
	}

	/**
	 * Width, height and bits per component are read again from the dictionary, not from the
	 * fields. For Filter, Decode, DecodeParms and ImageMask, the abbreviated key (F, D, DP, IM)
	 * wins when both forms are present.
	 */
	public void writeInline(ContentStreamWriter szw) throws PDFException {
		szw.writeOperator("BI");

		PdfName.writeEscaped(szw, "W");
		szw.writeString(" ");
		new PdfNumber2(StringUtil.toInt(dict.get("Width"))).writeTo(szw);
		szw.writeString(" ");
		PdfName.writeEscaped(szw, "H");
		szw.writeString(" ");
		new PdfNumber2(StringUtil.toInt(dict.get("Height"))).writeTo(szw);
		szw.writeString(" ");

		if (dict.get("F") != null || dict.get("Filter") != null) {
			PdfName.writeEscaped(szw, "Filter");
			szw.writeString(" ");
			if (dict.get("F") != null) {
				dict.get("F").writeTo(szw);
			} else {
				dict.get("Filter").writeTo(szw);
			}
			szw.writeString(" ");
		}

		if (dict.get("D") != null || dict.get("Decode") != null) {
			PdfName.writeEscaped(szw, "Decode");
			szw.writeString(" ");
			if (dict.get("D") != null) {
				dict.get("D").writeTo(szw);
			} else if (dict.get("Decode") != null) {
				dict.get("Decode").writeTo(szw);
			}
		}

		if (dict.get("DP") != null || dict.get("DecodeParms") != null) {
			PdfName.writeEscaped(szw, "DP");
			szw.writeString(" ");
			if (dict.get("DP") != null) {
				dict.get("DP").writeTo(szw);
			} else if (dict.get("DecodeParms") != null) {
				dict.get("DecodeParms").writeTo(szw);
			}
		}

		if (dict.get("IM") != null || dict.get("ImageMask") != null) {
			PdfName.writeEscaped(szw, "ImageMask");
			szw.writeString(" ");
			if (dict.get("IM") != null) {
				dict.get("IM").writeTo(szw);
			} else if (dict.get("ImageMask") != null) {
				dict.get("ImageMask").writeTo(szw);
			}
		}

		PdfName.writeEscaped(szw, "BPC");
		szw.writeString(" ");
		new PdfNumber2(StringUtil.toInt(dict.get("BitsPerComponent"))).writeTo(szw);
		szw.writeString(" ");

		// Array color spaces are written as they are and names are written escaped; any other type
		// is only logged, and no value follows the CS key.
		if (dict.get("ColorSpace") != null) {
			PdfName.writeEscaped(szw, "CS");
			szw.writeString(" ");
			if (dict.get("ColorSpace") instanceof PdfArray) {
				dict.get("ColorSpace").writeTo(szw);
			} else if (dict.get("ColorSpace") instanceof PdfName) {
				PdfName.writeEscaped(szw, ((PdfName) dict.get("ColorSpace")).getName());
			} else {
				LicenseValidator.logThrowable(new RuntimeException("CS PDFObject entry has wrong type"));
			}
			szw.writeString(" ");
		}

		szw.writeString("ID");
		szw.writeString(" ");

		// The raw stream bytes are written still encoded, so the Filter written above decodes
		// them.
		szw.writeData(dict.getRawData());

		szw.writeString(" ");
		szw.writeString("EI");
		szw.writeString(" ");
	}

	public PdfStream getDictionary() {
		return dict;
	}

	public PdfReference getStream() {
		return dict != null ? dict.getReference() : null;
	}

	/**
	 * Falls back to DeviceRGB when ColorSpace is absent or not a name or array; for an array such
	 * as [/Indexed …], the first name, "Indexed", is returned.
	 */
	public String getColorSpaceName() throws PDFException {
		String name = "DeviceRGB";
		PdfObject colorSpace = dict.get("ColorSpace");
		if (colorSpace instanceof PdfName) {
			name = ((PdfName) colorSpace).getName();
		} else if (colorSpace instanceof PdfArray) {
			if (((PdfArray) colorSpace).size() > 0 && ((PdfArray) colorSpace).get(0) instanceof PdfName) {
				name = ((PdfName) ((PdfArray) colorSpace).get(0)).getName();
			}
		}
		return name;
	}

	/**
	 * Joins the names in a Filter array with ", ", skipping entries that are not names, so
	 * [/FlateDecode /DCTDecode] gives "FlateDecode, DCTDecode"; returns null when there is no
	 * Filter.
	 */
	public String getFilterName() throws PDFException {
		String filterName = null;

		PdfObject filterObj = dict.get("Filter");
		if (filterObj instanceof PdfArray) {
			PdfArray fo = (PdfArray) filterObj;
			for (int i = 0; i < fo.size(); i++) {
				PdfObject subFilter = fo.get(i);
				if (subFilter instanceof PdfName) {
					filterName = (filterName == null ? "" : filterName) + ((PdfName) subFilter).getName() + ", ";
				}
			}
			if (!StringUtil.isEmpty(filterName)) {
				// Strips the separator left after the last name.
				if (filterName.endsWith(", ")) {
					filterName = filterName.substring(0, filterName.length() - 2);
				}
			}
		} else if (filterObj instanceof PdfName) {
			filterName = ((PdfName) filterObj).getName();
		}

		return filterName;
	}

	public int getPaddedWidth() {
		return paddedWidth;
	}

	public int getPaddedHeight() {
		return paddedHeight;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public void paint(ContentProcessor processor) {
		// Saved so the finally block can undo the scaling that the draw paths apply.
		AffineTransform originalTransform = processor.graphics.getTransform();

		try {
			if (processor.graphics instanceof PrinterGraphics && PlatformUtils.useDirectPrinting()) {
				drawDirect(processor);
			} else if (processor.graphics.getClass().getName().startsWith("com.solvalio")) {
				processor.drawImageAtOrigin(toImage());
			} else {
				// The scale is the length of a transformed unit vector; a transform that doubles x
				// gives scaleX 2.
				float scaleX = (float) originalTransform.deltaTransform(unitX, null).distance(0, 0);
				float scaleY = (float) originalTransform.deltaTransform(unitY, null).distance(0, 0);
				// On a printer, a masked image whose padded width times either scale is below one
				// device pixel is skipped entirely.
				if (processor.graphics instanceof PrinterGraphics && ((paddedWidth * scaleX < 1f || paddedWidth * scaleY < 1f) && mask != null)) {
					return;
				}

				if (processor.graphics instanceof PrinterGraphics) {
					drawForPrinter(processor, scaleX, scaleY);
				} else {
					drawScaled(processor, scaleX, scaleY);
				}
			}
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
			// The transform is restored first, so the placeholder box covers the image area in
			// image space.
			processor.graphics.setTransform(originalTransform);
			drawPlaceholder(processor.graphics);
		} catch (Throwable e) {
			LicenseValidator.logThrowable(e);
			processor.graphics.setTransform(originalTransform);
			drawPlaceholder(processor.graphics);
		} finally {
			processor.graphics.setTransform(originalTransform);
		}
	}

	/**
	 * Draws a 4-pixel red frame inset by 2 pixels plus both diagonals across the padded area.
	 */
	private void drawPlaceholder(Graphics2D g2d) {
		g2d.setStroke(boundsStroke);
		g2d.setColor(boundsColor);
		g2d.drawRect(2, 2, paddedWidth - 4, paddedHeight - 4);
		g2d.drawLine(2, 2, paddedWidth - 4, paddedHeight - 4);
		g2d.drawLine(2, paddedHeight - 4, paddedWidth - 4, 2);
	}

	// Intersects the image area with the current clip of the graphics
	protected Rectangle getClippedBounds(Graphics2D g2d, int scaledWidth, int scaledHeight) {
		Rectangle clip = g2d.getClipBounds();
		if (clip == null)
			return new Rectangle(scaledWidth, scaledHeight);

		int y = Math.max(0, clip.y);
		int x = Math.max(0, clip.x);

		int width = (int) Math.min(scaledWidth, clip.getMaxX()) - x;
		int height = (int) Math.min(scaledHeight, clip.getMaxY()) - y;

		return new Rectangle(x, y, width, height);
	}

	// Scales the rectangle, rounding its far edges up
	private Rectangle scaleRect(Rectangle clip, float scaleX, float scaleY) {
		int x = (int) (clip.x * scaleX);
		int y = (int) (clip.y * scaleY);
		int x2 = (int) Math.ceil((clip.x + clip.width) * scaleX);
		int y2 = (int) Math.ceil((clip.y + clip.height) * scaleY);

		return new Rectangle(x, y, x2 - x, y2 - y);
	}

	/**
	 * Clips in image space, converts to device pixels, then scales the graphics by the inverse so
	 * the renderer paints one device pixel per unit.
	 */
	protected void drawScaled(ContentProcessor processor, float scaleX, float scaleY) throws PDFException {
		Rectangle rect = getClippedBounds(processor.graphics, paddedWidth, paddedHeight);
		if (rect.width <= 0 || rect.height <= 0)
			return;
		Rectangle scaledRect = scaleRect(rect, scaleX, scaleY);
		if (scaledRect.width <= 0 || scaledRect.height <= 0)
			return;

		// The padding ratio stretches a smaller image over the padded area: width 50, padded 100
		// and scaleX 2 give 4.
		RenderParams painter = createPainter(processor, scaledRect, scaleX * ((float) paddedWidth / width), scaleY * ((float) paddedHeight / height));
		processor.graphics.scale(1f / scaleX, 1f / scaleY);

		MaskSource maskDecoder = null;
		if (mask != null) {
			// The mask gets its own ratio, so a smaller mask is stretched to the same padded area.
			float maskScaleX = scaleX * ((float) paddedWidth / mask.getWidth());
			float maskScaleY = scaleY * ((float) paddedHeight / mask.getHeight());
			maskDecoder = mask.render(processor, scaledRect, maskScaleX, maskScaleY);
		}

		Object interpHint = null;
		int txType = processor.graphics.getTransform().getType();
		// Rotated or general transforms switch interpolation to bilinear while painting; a
		// previous hint, if any, is put back afterwards.
		if (txType == AffineTransform.TYPE_GENERAL_TRANSFORM || (txType & AffineTransform.TYPE_GENERAL_ROTATION) != 0) {
			interpHint = processor.graphics.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
			processor.graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		}
		painter.renderer.paint(processor, scaledRect, painter.source, maskDecoder);

		if (interpHint != null)
			processor.graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpHint);

		// The source is closed only after the renderer has finished with it.
		painter.source.close();
	}

	/**
	 * Hook for printer output; by default it paints exactly like the screen path.
	 */
	protected void drawForPrinter(ContentProcessor processor, float scaleX, float scaleY) throws PDFException {
		drawScaled(processor, scaleX, scaleY);
	}

	/**
	 * Splits the image into horizontal strips of at most 2,097,152 pixels each; width 4096 gives
	 * 512 rows per band.
	 */
	protected void drawInBands(ContentProcessor processor, BufferedImage image) {
		final long MAX_BAND_SIZE = 2097152l; // 2m

		long bandHeight = MAX_BAND_SIZE / (long) image.getWidth();

		for (int y = 0; y < image.getHeight();) {
			int h = (int) Math.min(bandHeight, image.getHeight() - y);
			processor.drawImage(image.getSubimage(0, y, image.getWidth(), h), 0, y);
			y += h;
		}
	}

	/**
	 * Paints at image resolution in the current space without rescaling the graphics. Only the
	 * padding ratio is applied, and only a negative clipped size stops drawing.
	 */
	protected void drawDirect(ContentProcessor processor) throws PDFException {
		Rectangle rect = getClippedBounds(processor.graphics, paddedWidth, paddedHeight);
		if (rect.width < 0 || rect.height < 0)
			return;

		RenderParams painter = createPainter(processor, rect, (float) paddedWidth / width, (float) paddedHeight / height);
		MaskSource matteDecoder = null;
		if (mask != null) {
			float scaleX = (float) paddedWidth / mask.getWidth();
			float scaleY = (float) paddedHeight / mask.getHeight();
			matteDecoder = mask.render(processor, rect, scaleX, scaleY);
		}

		painter.renderer.paint(processor, rect, painter.source, matteDecoder);

		painter.source.close();
	}

	public ColorModelBase getColorSpaceModel() {
		return colorSpace.getColorDecoder();
	}

	public ColorConverter getColorSpace() {
		return colorSpace;
	}

	/**
	 * Synchronized so concurrent callers each render in turn. An alpha channel is used only when
	 * there is a mask, and any failure yields a placeholder of the padded size.
	 */
	public synchronized BufferedImage toImage() {
		try {
			int imgType = mask == null ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
			BufferedImage result = new BufferedImage(getPaddedWidth(), getPaddedHeight(), imgType);
			ContentProcessor processor = new ContentProcessor(result);
			drawDirect(processor);
			return result;
		} catch (Throwable e) {
			LicenseValidator.logThrowable(e);
			return PlaceholderImage.create(getPaddedWidth(), getPaddedHeight()).toImage();
		}
	}

	abstract protected RenderParams createPainter(ContentProcessor processor, Rectangle rect, float scaleX, float scaleY) throws PDFException;

	public AlphaMask getSoftMask() {
		return mask;
	}

	/**
	 * Returns a localized label with fixed precedence: Mask (array for color key, otherwise
	 * explicit), then SMask, then ImageMask; returns null when none is present.
	 */
	public String getMaskType() {
		{
			PdfObject maskEntry = dict.get("Mask");
			if (maskEntry != null) {
				if (maskEntry instanceof PdfArray)
					return Messages.bundle.getString("ColorKey");
				else 
					return Messages.bundle.getString("Explicit");
			}

			if (dict.get("SMask") != null)
				return Messages.bundle.getString("Soft");

			if (dict.get("ImageMask") != null)
				return Messages.bundle.getString("Stencil");
		}
		return null;
	}
}
