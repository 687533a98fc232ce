package com.solvalio.graphics;

import com.solvalio.jb.graphics.ContentStream;
import com.solvalio.jb.graphics.FontEncodingUtil;
import com.solvalio.jb.graphics.FontMetricsImpl;
import com.solvalio.jb.graphics.PageDevice;
import com.solvalio.graphics.graphics.StandardFont;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font2.OpenTypeFont2;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.blend.SoftMask;
import com.solvalio.pdf.font3.PdfFont;
import com.solvalio.pdf.font3.PdfFontResource;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.RenderingHints.Key;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.text.AttributedCharacterIterator.Attribute;
import java.text.CharacterIterator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Bridges the Graphics and Graphics2D objects off to the canvas.
 */
public class PdfGraphics2D extends Graphics2D {
	/**
	 * Page that every drawing call goes to; each drawing path sets this object's clip on it before
	 * drawing.
	 */
	private PdfPage canvas;
	/**
	 * Content stream that holds the composite and blend mode; copies made by create() pass on the
	 * same stream, so composite changes are seen by every copy.
	 */
	private ContentStream state;
	private PageDevice device;

	// Font states that should be saved and restored
	private Font font;

	// Stroke states that should be saved and restored
	private static Stroke DEFAULT_STROKE;
	private Stroke stroke;

	/**
	 * Clip kept in device space: each clip setter maps its shape through the current transform
	 * before storing it, and getClip maps it back through the inverse.
	 */
	private Area clipArea;

	private Color color;
	private Color background;
	private Paint paint;
	private RenderingHints renderingHints;
	private AffineTransform transform;

	public static final Font ITALIC_FONT = new StandardFont(Font.ITALIC, 0, 12);
	public static final Font PLAIN_FONT = new StandardFont(Font.PLAIN, 0, 12);
	public static final Font BOLD_FONT = new StandardFont(Font.BOLD, 0, 12);

	public static final Font UNDERLINE_FONT = new StandardFont(4, 0, 12);

	public static final Font BOLD_ITALIC_FONT = new StandardFont(Font.BOLD | Font.ITALIC, 0, 12);
	private static Font defaultFont = ITALIC_FONT;

	public static final int MODE_NONE = 0;
	public static final int MODE_ONE = 1;
	public static final int MODE_SINGLE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
	public static final int MODE_FOUR = 4;
	public static final int MODE_FIVE = 5;
	public static final int MODE_SIX = 6;

	private int blendMode = MODE_NONE;

	private SoftMask softMask;

	public static final String BLEND_NORMAL = "Normal";
	public static final String BLEND_MULTIPLY = "Multiply";
	public static final String BLEND_SCREEN = "Screen";
	public static final String BLEND_OVERLAY = "Overlay";
	public static final String BLEND_DARKEN = "Darken";
	public static final String BLEND_LIGHTEN = "Lighten";
	public static final String BLEND_COLOR_DODGE = "ColorDodge";
	public static final String BLEND_COLOR_BURN = "ColorBurn";
	public static final String BLEND_HARD_LIGHT = "HardLight";
	public static final String BLEND_SOFT_LIGHT = "SoftLight";
	public static final String BLEND_DIFFERENCE = "Difference";
	public static final String BLEND_EXCLUSION = "Exclusion";
	

	/**
	 * Creates a new PdfGraphics2D object
	 * 
	 * @param canvas
	 *            The page to draw to
	 * @param cs
	 *            The state content stream.
	 */
	PdfGraphics2D(PdfPage canvas, ContentStream cs) {
		this.canvas = canvas;
		state = cs;
		device = new PageDevice((int) StringUtil.pageWidth(canvas), (int) StringUtil.pageHeight(canvas));
		// A fresh graphics starts with the italic standard font, which is also what setFont(null)
		// falls back to.
		font = ITALIC_FONT;
		color = Color.black;
		background = Color.white; // Initialize to white
		paint = color;
		transform = new AffineTransform();

		// The default stroke is made once and shared, because draw() and setStroke() test for it
		// by reference; only that exact object takes the direct stroke path.
		if (DEFAULT_STROKE == null) {
			DEFAULT_STROKE = new BasicStroke();
		}

		stroke = DEFAULT_STROKE;
		renderingHints = new RenderingHints(null);
		// The first clip covers the whole page, from the origin to the page width and height.
		Rectangle2D rect = new Rectangle2D.Double(0, 0, StringUtil.pageWidth(canvas), StringUtil.pageHeight(canvas));
		clipArea = new Area(rect);
	}

	/**
	 * @see java.awt.Graphics2D#addRenderingHints(java.util.Map)
	 */
	@Override
	public void addRenderingHints(Map<?, ?> hints) {
		// The map is wrapped in a RenderingHints first, so its entries are merged into the current
		// hints and the rest are kept.
		renderingHints.add(new RenderingHints((Map) hints));
	}

	/**
	 * @see java.awt.Graphics#clearRect(int, int, int, int)
	 */
	@Override
	public void clearRect(int x, int y, int width, int height) {
		// The background colour is painted over the rectangle rather than clearing it, so the area
		// becomes background-coloured under the current clip and transform.
		fillShapeInternal(new Rectangle2D.Double(x, y, width, height), background, 0, 0, transform);
	}

	/**
	 * This intersects the area specified by the given path with the current clip. Note that this method can only be
	 * used to make the current clip smaller, to set a completely different clip use setclip().
	 * 
	 * @see java.awt.Graphics#clip(Shape)
	 */
	@Override
	public void clip(Shape s) {
		// The new shape is mapped to device space before the intersection, because the stored clip
		// is in device space.
		Area area = new Area(s).createTransformedArea(transform);
		// Intersecting can only shrink the clip; use setClip to widen it.
		area.intersect(clipArea);
		clipArea = area;
	}

	/**
	 * See clip, this just creates a rectangle and intersects it with the current clip.
	 * 
	 * @see java.awt.Graphics#clipRect(int, int, int, int)
	 */
	@Override
	public void clipRect(int x, int y, int width, int height) {
		Area areaRect = new Area(new Rectangle2D.Double(x, y, width, height));
		Area area = areaRect.createTransformedArea(transform);
		area.intersect(clipArea);
		clipArea = area;
	}

	/**
	 * This operation is not supported
	 * 
	 * @see java.awt.Graphics#copyArea(int, int, int, int, int, int)
	 */
	@Override
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
		// Not possible
	}

	/**
	 * @see java.awt.Graphics#create()
	 */
	@Override
	public Graphics create() {
		// The copy is built with the same page and content stream, then given this object's state.
		PdfGraphics2D newVersion = new PdfGraphics2D(canvas, state);

		newVersion.font = font;
		newVersion.stroke = stroke;
		newVersion.color = color;
		newVersion.paint = paint;
		newVersion.background = background;
		// The clip Area object is shared, not copied. This is harmless only because every clip
		// change puts a new Area in the field instead of editing the old one.
		newVersion.clipArea = clipArea;
		// The hints object is shared, so a hint set on either object is seen by both.
		newVersion.renderingHints = renderingHints;
		// The transform is cloned, because rotate, scale, shear and translate change it in place;
		// a shared instance would move both objects.
		newVersion.transform = (AffineTransform) transform.clone();
		newVersion.blendMode = blendMode;
		newVersion.softMask = softMask;

		return newVersion;
	}

	/**
	 * @see java.awt.Graphics#dispose()
	 */
	@Override
	public void dispose() {
		// After dispose, further drawing through this object will fail, since the page and clip
		// are gone.
		canvas = null;
		font = null;
		color = null;
		background = null;
		paint = null;
		clipArea = null;
	}

	/**
	 * Draws the shape with the current stroke set and the current paint object.
	 * 
	 * @see java.awt.Graphics2D#draw(Shape)
	 */
	@Override
	public void draw(Shape shape) {
		// Only the shared default stroke is drawn as a native stroke on the page. Any other stroke
		// is turned into its outline and filled, so its width, dashes, caps and joins are kept.
		if (stroke != DEFAULT_STROKE) {
			Shape drawShape = stroke.createStrokedShape(shape);
			fillShapeInternal(drawShape, paint, 0, 0, transform);
		} else {
			strokeShapeInternal(shape, paint, 0, 0, transform);
		}
	}

	/**
	 * @see java.awt.Graphics#drawArc(int, int, int, int, int, int)
	 */
	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		Arc2D arc = new Arc2D.Double(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN);
		draw(arc);
	}

	/**
	 * @see java.awt.Graphics2D#drawGlyphVector(GlyphVector, float, float)
	 */
	@Override
	public void drawGlyphVector(GlyphVector g, float x, float y) {
		// Glyphs are drawn as filled outlines, not as text, so the PDF holds shapes for them.
		fillShapeInternal(g.getOutline(x, y), paint, 0, 0, transform);
	}

	/**
	 * * @see java.awt.Graphics2D#drawImage(BufferedImage, BufferedImageOp, int, int)
	 */
	@Override
	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
		// The filter makes a new image, which is then drawn at x, y using the current transform.
		img = op.filter(img, null);
		drawImage(img, x, y, null);
	}

	/**
	 * @see java.awt.Graphics2D#drawImage(Image, AffineTransform, ImageObserver)
	 */
	@Override
	public boolean drawImage(Image img, AffineTransform transform, ImageObserver observer) {
		// The image's transform is applied after the current one, in user space. The field is
		// swapped for one call and then put back, so later drawing is not affected.
		AffineTransform imgTransform = new AffineTransform(this.transform);
		imgTransform.concatenate(transform);
		AffineTransform curTransform = this.transform;
		this.transform = imgTransform;
		boolean completed = drawImage(img, 0, 0, observer);
		this.transform = curTransform;
		return completed;
	}

	/**
	 * Draws a image with the alpha specified by the alpha composite in our state.
	 * 
	 * @see java.awt.Graphics#drawImage(java.awt.Image, int, int, java.awt.Color, java.awt.image.ImageObserver)
	 */
	@Override
	public boolean drawImage(Image img, int x, int y, Color c, ImageObserver observer) {
		try {
			// Only an AlphaComposite gives its alpha to the image. With any other composite, null
			// is passed and no alpha is applied.
			if (state.getComposite() instanceof AlphaComposite) {
				float a = ((AlphaComposite) state.getComposite()).getAlpha();
				drawImageInternal(img, x, y, 0, 0, c, transform, softMask, a);
			} else {
				drawImageInternal(img, x, y, 0, 0, c, transform, softMask, null);
			}

			// Returns false even after drawing, whereas the sized overload returns true.
			return false;

		} catch (PDFException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Draw an image to the canvas
	 * 
	 * @param img
	 *            The image to draw
	 * @param dx1
	 *            The x location
	 * @param dy1
	 *            The y location
	 * @param dx2
	 *            The width
	 * @param dy2
	 *            The height
	 * @param bg
	 *            The background color, set to null to have no background
	 * @param gt
	 *            The transform to apply to the drawn image
	 * @param softMask
	 *            The Soft mask to apply to the drawn image
	 * @param alpha
	 *            The alpha value to draw the image with
	 * 
	 * @throws PDFException
	 */
	private void drawImageInternal(Image img, int dx1, int dy1, int dx2, int dy2, Color bg, AffineTransform gt,
			SoftMask softMask, Float alpha) throws PDFException {
		// The clip is pushed to the page before every image, because several graphics objects may
		// share the page with different clips.
		canvas.setClipArea(clipArea);
		canvas.drawImage(img, dx1, dy1, dx2, dy2, bg, gt, softMask, alpha);
	}

	/**
	 * Draws the specified String of text to the canvas.
	 * 
	 * @param str
	 *            The text
	 * @param font
	 *            The font
	 * @param syntheticBold
	 *            a flag indicating if synthetic bold should be used when drawing the text
	 * @param paint
	 *            The paint color
	 * @param x
	 *            The x location
	 * @param y
	 *            The y location
	 * @param transform
	 *            The transform to apply to the drawn text
	 * @param bidiFlag
	 *            Passed on to the canvas when drawing with a PDF font
	 * @throws PDFException
	 */
	private void drawTextInternal(String str, Font font, boolean syntheticBold, Paint paint, double x, double y,
			AffineTransform transform, boolean bidiFlag) throws PDFException {
		canvas.setClipArea(clipArea);

		// PdfFont text goes through the PDF text path, which takes the synthetic-bold and bidi
		// flags; any other AWT font takes a separate path that ignores both.
		if (font instanceof PdfFont) {
			canvas.drawText(str, (PdfFont) font, syntheticBold, paint, x, y, transform, bidiFlag);
		} else {
			canvas.drawAwtText(str, font, paint, x, y, transform);
		}
	}

	/**
	 * Fill a shape
	 * 
	 * @param s
	 *            The shape
	 * @param paint
	 *            The paint color
	 * @param x
	 *            The x location
	 * @param y
	 *            The y location
	 * @param transform
	 *            The transform to apply
	 */
	private void fillShapeInternal(Shape s, Paint paint, double x, double y, AffineTransform transform) {
		try {
			// The clip is pushed before each fill. A PDFException is wrapped in an unchecked
			// exception, because the Graphics2D methods cannot throw checked ones.
			canvas.setClipArea(clipArea);
			canvas.fillShape(s, paint, x, y, transform);
		} catch (PDFException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Stroke a shape
	 * 
	 * @param s
	 *            The shape
	 * @param paint
	 *            The paint to stroke the shape with
	 * @param x
	 *            The x location
	 * @param y
	 *            The y location
	 * @param transform
	 *            The transform to apply
	 */
	private void strokeShapeInternal(Shape s, Paint paint, double x, double y, AffineTransform transform) {
		try {
			canvas.setClipArea(clipArea);
			canvas.strokeShape(s, paint, x, y, transform);
		} catch (PDFException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * @see java.awt.Graphics#drawImage(java.awt.Image, int, int, java.awt.image.ImageObserver)
	 */
	@Override
	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		return drawImage(img, x, y, (Color) null, observer);
	}

	/**
	 * Draw the image
	 * 
	 * @see java.awt.Graphics#drawImage(java.awt.Image, int, int, int, int, java.awt.Color, java.awt.image.ImageObserver)
	 */
	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, Color bgcolor, ImageObserver observer) {
		try {
			// The alpha rule is the same as in the position-only drawImage; here the two ints
			// after the position are passed as width and height.
			if (state.getComposite() instanceof AlphaComposite) {
				float a = ((AlphaComposite) state.getComposite()).getAlpha();
				drawImageInternal(img, dx1, dy1, dx2, dy2, bgcolor, transform, softMask, a);
			} else {
				drawImageInternal(img, dx1, dy1, dx2, dy2, bgcolor, transform, softMask, null);
			}

			return true;

		} catch (PDFException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * @see java.awt.Graphics#drawImage(java.awt.Image, int, int, int, int, java.awt.image.ImageObserver)
	 */
	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		return drawImage(img, x, y, width, height, (Color) null, observer);
	}

	/**
	 * Draws the subregion of the image with the corners (sx1, sy1) and (sx2, sy2) into the rectangle with the corners
	 * (dx1, dy1) and (dx2, dy2).
	 */
	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			Color bgcolor, ImageObserver observer) {
		BufferedImage subImage = null;

		// A mirrored destination is turned around together with the source, which keeps the
		// same mapping.
		if (dx2 < dx1) {
			int t = dx1; dx1 = dx2; dx2 = t;
			t = sx1; sx1 = sx2; sx2 = t;
		}
		if (dy2 < dy1) {
			int t = dy1; dy1 = dy2; dy2 = t;
			t = sy1; sy1 = sy2; sy2 = t;
		}

		// The width and height are worked out from corner coordinates whose far corner is
		// exclusive. For example, sx1 = 10 and sx2 = 20 give a width of 10.
		int width = Math.abs(sx2 - sx1);
		int height = Math.abs(sy2 - sy1);

		if (width == 0 || height == 0 || dx1 == dx2 || dy1 == dy2) {
			return true;
		}

		if (img instanceof BufferedImage) {
			BufferedImage bw = (BufferedImage) img;
			// A subimage is only taken when the region is not mirrored and the far corner lies
			// inside the image. Otherwise the fallback below copies the region into a new image.
			if (sx1 < sx2 && sy1 < sy2 && sx2 <= bw.getWidth() && sy2 <= bw.getHeight()) {
				subImage = bw.getSubimage(sx1, sy1, width, height);
			}
		}

		if (subImage == null) {
			// Fall back on creating a new Buffered image.
			subImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D sg = subImage.createGraphics();
			// Src copies the pixels exactly, including alpha, rather than blending them over the
			// empty image.
			sg.setComposite(AlphaComposite.Src);
			sg.drawImage(img, 0, 0, width, height, sx1, sy1, sx2, sy2, bgcolor, observer);

		}

		// The destination far corner is exclusive in the same way. For example, dx1 = 0 and
		// dx2 = 100 give a width of 100.
		width = dx2 - dx1;
		height = dy2 - dy1;

		try {

			// No composite alpha is passed here, unlike the other drawImage overloads.
			drawImageInternal(subImage, dx1, dy1, width, height, bgcolor, transform, softMask, null);

			return true;
		} catch (PDFException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * @see java.awt.Graphics#drawImage(java.awt.Image, int, int, int, int, int, int, int, int, java.awt.image.ImageObserver)
	 */
	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			ImageObserver observer) {
		return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, (Color) null, observer);
	}

	/**
	 * Draw a PDF line
	 * 
	 * @see java.awt.Graphics#drawLine(int, int, int, int)
	 */
	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		Line2D line = new Line2D.Double(x1, y1, x2, y2);
		draw(line);
	}

	/**
	 * @see java.awt.Graphics#drawOval(int, int, int, int)
	 */
	@Override
	public void drawOval(int x, int y, int width, int height) {
		Arc2D arc = new Arc2D.Double(x, y, width, height, 0, 360, Arc2D.OPEN);
		draw(arc);
	}

	/**
	 * @see java.awt.Graphics#drawPolygon(int[], int[], int)
	 */
	@Override
	public void drawPolygon(int[] xpoints, int[] ypoints, int npoints) {
		Polygon poly = new Polygon(xpoints, ypoints, npoints);
		draw(poly);
	}

	/**
	 * @see java.awt.Graphics#drawPolyline(int[], int[], int)
	 */
	@Override
	public void drawPolyline(int[] xpoints, int[] ypoints, int npoints) {
		// The points are joined one pair at a time. With npoints below 2 nothing is drawn, and the
		// last point is never joined back to the first.
		for (int i = 0; i < npoints - 1; ++i) {
			drawLine(xpoints[i], ypoints[i], xpoints[i + 1], ypoints[i + 1]);
		}
	}

	/**
	 * @see java.awt.Graphics#drawRect(int, int, int, int)
	 */
	@Override
	public void drawRect(int x, int y, int width, int height) {
		Rectangle rect = new Rectangle(x, y, width, height);
		draw(rect);
	}

	/**
	 * @see java.awt.Graphics2D#drawRenderableImage(RenderableImage, AffineTransform)
	 */
	@Override
	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
		// The image is rendered at its own size with the identity transform. The xform argument is
		// not used, and the result is drawn at 0, 0.
		BufferedImage bufImg = new BufferedImage((int) img.getWidth(), (int) img.getHeight(),
				BufferedImage.TYPE_INT_ARGB);
		bufImg.createGraphics().drawRenderableImage(img, new AffineTransform());

		drawImage(bufImg, 0, 0, null);
	}

	/**
	 * @see java.awt.Graphics2D#drawRenderedImage(RenderedImage, AffineTransform)
	 */
	@Override
	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
		Image awtImg = null;
		if (img instanceof Image) {
			awtImg = (Image) img;
		} else {
			// A RenderedImage that is not an AWT Image is copied into a BufferedImage with the
			// same colour model.
			WritableRaster raster = img.copyData(null);
			awtImg = new BufferedImage(img.getColorModel(), raster, false, null);
		}

		AffineTransform curTransform = transform;
		// A null xform leaves the current transform as it is. Either way, the transform is put
		// back after drawing.
		if (xform != null) {
			AffineTransform imgTransform = new AffineTransform(transform);
			imgTransform.concatenate(xform);
			transform = imgTransform;
		}

		drawImage(awtImg, 0, 0, null);
		transform = curTransform;
	}

	/**
	 * @see java.awt.Graphics#drawRoundRect(int, int, int, int, int, int)
	 */
	@Override
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		RoundRectangle2D rect = new RoundRectangle2D.Double(x, y, width, height, arcWidth, arcHeight);
		draw(rect);
	}

	/**
	 * @see java.awt.Graphics2D#drawString(java.lang.String, float, float)
	 */
	@Override
	public void drawString(String str, float x, float y) {
		// A null string draws nothing instead of throwing.
		if (str == null) {
			return;
		}

		try {
			drawTextInternal(str, font, false, paint, x, y, transform, true);
		} catch (PDFException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	@Override
	public void drawString(String str, int x, int y) {
		drawString(str, (float) x, (float) y);
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, float x, float y) {
		// The whole text is copied first, so each run can later be cut out of it by index; the
		// runs are offset by the iterator's begin index.
		StringBuffer strBuffer = new StringBuffer(iterator.getEndIndex() - iterator.getBeginIndex());
		for (char c = iterator.first(); c != CharacterIterator.DONE; c = iterator.next()) {
			strBuffer.append(c);
		}
		iterator.first(); // reset to the beginning

		Font oldFont = font;
		Color oldColor = color;
		Paint oldPaint = paint;

		// A text run ends wherever any of these attributes changes, so each piece is drawn with a
		// single font, colour and decoration.
		Set<Attribute> contextAttributes = new HashSet<Attribute>();
		contextAttributes.add(TextAttribute.FONT);
		contextAttributes.add(TextAttribute.SIZE);
		contextAttributes.add(TextAttribute.WEIGHT);
		contextAttributes.add(TextAttribute.POSTURE);
		contextAttributes.add(TextAttribute.FAMILY);
		contextAttributes.add(TextAttribute.FOREGROUND);
		contextAttributes.add(TextAttribute.UNDERLINE);
		contextAttributes.add(TextAttribute.STRIKETHROUGH);
		contextAttributes.add(TextAttribute.BIDI_EMBEDDING);

		// Bidi splits the text into runs of one direction. The runs are drawn one after another,
		// moving x forward by each run's advance.
		java.text.Bidi bidiArrangement = new java.text.Bidi(iterator);
		// Bidi takes the base direction from RUN_DIRECTION, or from the text when it is not set.
		boolean docIsRTL = !bidiArrangement.baseIsLeftToRight();

		for (int runIdx = 0; runIdx < bidiArrangement.getRunCount(); ++runIdx) {

			// With a right-to-left run direction the runs are processed in reverse order
			int virtualRunIdx = runIdx;
			if (docIsRTL) {
				// When the paragraph runs right to left, the runs are drawn from last to first, so
				// the leftmost drawn run is the last one in logical order.
				virtualRunIdx = bidiArrangement.getRunCount() - runIdx - 1;
			}

			// Bidi offsets start at 0, so the iterator's begin index is added to turn them into
			// iterator positions.
			int runStart = bidiArrangement.getRunStart(virtualRunIdx) + iterator.getBeginIndex();
			int runLimit = bidiArrangement.getRunLimit(virtualRunIdx) + iterator.getBeginIndex();

			// An odd embedding level means the run goes right to left.
			boolean runIsRTL = bidiArrangement.getRunLevel(virtualRunIdx) % 2 != 0;

			if (runIsRTL) {
				// A right-to-left run is walked backward from its limit, so its attribute pieces
				// come out left to right on the page.
				iterator.setIndex(runLimit);
			} else {
				iterator.setIndex(runStart);
			}

			do {
				if (runIsRTL) {
					// Going backward, the index is first stepped onto the last character of the
					// previous piece; otherwise it would sit at the exclusive limit.
					iterator.setIndex(iterator.getIndex() - 1);
				}

				// Each attribute piece is clipped to the current bidi run, so one drawText call
				// never crosses into another run.
				int charPosition = Math.max(iterator.getRunStart(contextAttributes), runStart);

				int charLimit = Math.min(iterator.getRunLimit(contextAttributes), runLimit);

				Font textFont = null;

				FontRenderContext frc = null;
				boolean syntheticBold = false; // default value
				if (iterator.getAttribute(TextAttribute.FONT) != null) {
					textFont = (Font) iterator.getAttribute(TextAttribute.FONT);

					Float posture = (Float) iterator.getAttribute(TextAttribute.POSTURE);
					if (posture != null) {
						// Posture is compared by reference to the shared regular constant; any
						// other Float value counts as slanted.
						if (posture != TextAttribute.POSTURE_REGULAR) {
							// italic or oblique font, apply or change current italic transform
							AffineTransform italicTransform;
							if (textFont instanceof PdfFont) {
								italicTransform = new AffineTransform();

								// A PdfFont is slanted by a horizontal shear equal to the posture
								// value, so a larger posture gives a steeper slant.
								italicTransform.shear(-1 * posture.doubleValue(), 0);

								textFont = ((PdfFont) textFont).deriveConcatenatedFont(italicTransform);
							} else {
								textFont = textFont.deriveFont(Font.ITALIC | textFont.getStyle());
							}

						}
					}

				} else {
					// With no FONT attribute, the font is built from the family, size, weight and
					// posture attributes, starting from the italic default.
					textFont = defaultFont;
					if (iterator.getAttribute(TextAttribute.FAMILY) != null) {
						String sName = (String) iterator.getAttribute(TextAttribute.FAMILY);
						textFont = new Font(sName, textFont.getStyle(), textFont.getSize());
					}

					if (iterator.getAttribute(TextAttribute.SIZE) != null) {
						float fontSize = ((Float) iterator.getAttribute(TextAttribute.SIZE)).floatValue();
						textFont = textFont.deriveFont(fontSize);
					}

					if (iterator.getAttribute(TextAttribute.WEIGHT) != null) {
						Float weight = (Float) iterator.getAttribute(TextAttribute.WEIGHT);
						if (TextAttribute.WEIGHT_BOLD.equals(weight) || TextAttribute.WEIGHT_DEMIBOLD.equals(weight)
								|| TextAttribute.WEIGHT_EXTRABOLD.equals(weight)
								|| TextAttribute.WEIGHT_HEAVY.equals(weight)
								|| TextAttribute.WEIGHT_ULTRABOLD.equals(weight)) {
							textFont = textFont.deriveFont(Font.BOLD);
							// A bold weight here also sets syntheticBold, which only makes
							// underline and strikethrough lines thicker; the text itself is drawn
							// with displaySynthBold.
							syntheticBold = true;
						}
					}

					if (iterator.getAttribute(TextAttribute.POSTURE) != null) {
						if (TextAttribute.POSTURE_OBLIQUE.equals(iterator.getAttribute(TextAttribute.POSTURE))) {
							textFont = textFont.deriveFont(textFont.getStyle() | Font.ITALIC);
						}
					}
				}
				// setFont and setColor change this object's state for each piece. The font, colour
				// and paint are put back after the loop.
				setFont(textFont);

				if (iterator.getAttribute(TextAttribute.FOREGROUND) != null) {
					setColor((Color) iterator.getAttribute(TextAttribute.FOREGROUND));
				} else {
					setColor(oldColor);
				}

				String text = strBuffer.substring(charPosition - iterator.getBeginIndex(), charLimit
						- iterator.getBeginIndex());

				boolean displaySynthBold = false;
				Object weight = iterator.getAttribute(TextAttribute.WEIGHT);
				if (weight != null && weight == TextAttribute.WEIGHT_BOLD && !textFont.isBold()) {
					displaySynthBold = true;
				}

				// The advance is measured with the font just set. This moves x to the next piece
				// and sets the length of any underline or strikethrough.
				int increment = getFontMetrics().stringWidth(text);

				boolean isArabic;
				// Arabic or Persian is only detected for a PdfFont whose OpenType data says so.
				// Every other font counts as non-Arabic.
				if (this.font instanceof PdfFont) {
					PdfFont pdffont = (PdfFont) this.font;
					PdfFontResource pdfFontResource = pdffont.getFontEntry();

					if (pdfFontResource != null) {
						OpenTypeFont2 ft = pdfFontResource.getFontProgram();
						if (ft != null) {
							isArabic = ft.isVariantA() || ft.isVariantB();
						} else {
							isArabic = false;
						}
					} else {
						isArabic = false;
					}
				} else {
					isArabic = false;
				}

				try {

					if (isArabic) {
						// Reverse the text of runs marked with a BIDI_EMBEDDING of -1
						Object bidiEmbeddingObj = iterator.getAttribute(TextAttribute.BIDI_EMBEDDING);
						// An Arabic-script font turns the characters of a run around when
						// BIDI_EMBEDDING is exactly -1.
						if (bidiEmbeddingObj instanceof Integer && ((Integer) bidiEmbeddingObj).intValue() == -1) {
							StringBuilder reverse = new StringBuilder();
							for (int i = text.length() - 1; i >= 0; --i) {
								reverse.append(text.charAt(i));
							}
							text = reverse.toString();
						}
					}

					Font drawFont = font;
					// Arabic text in a right-to-left run, drawn with a font that is not marked
					// Arabic, is measured with TextLayout, so its shaped advance replaces the
					// simple string width.
					if (runIsRTL && !isArabic && FontEncodingUtil.containsArabic(text)) {
						if (displaySynthBold && !drawFont.isBold()) {
							int style = font.getStyle() | Font.BOLD;
							drawFont = font.deriveFont(style);
						}
						increment = (int) new TextLayout(text, drawFont, getFontRenderContext()).getAdvance();
					}

					// runIsRTL goes in as the bidi flag, so the page can order a right-to-left run
					// itself.
					drawTextInternal(text, drawFont, displaySynthBold, paint, x, y, transform, runIsRTL);
				} catch (PDFException e) {
					throw new RuntimeException(e.getMessage());
				}

				if (iterator.getAttribute(TextAttribute.UNDERLINE) != null
						&& iterator.getAttribute(TextAttribute.UNDERLINE) == TextAttribute.UNDERLINE_ON) {
					// Underline at the font's descent below the baseline
					BasicStroke undStroke = (BasicStroke) getStroke();
					// The line is one twelfth of the font size thick, and 1.5 times that for bold.
					// For example, a 24 pt bold font gives 24 / 12 × 1.5 = 3.
					float strokeWidth = textFont.getSize2D() / 12.0f;
					if (syntheticBold || textFont.isBold()) {
						strokeWidth *= 1.5;
					}

					BasicStroke stroke = new BasicStroke(strokeWidth, undStroke.getEndCap(), undStroke.getLineJoin(),
							undStroke.getMiterLimit(), undStroke.getDashArray(), undStroke.getDashPhase());

					LineMetrics lMetrics = textFont
							.getLineMetrics(text, frc == null ? (frc = getFontRenderContext()) : frc);

					float vPos = lMetrics.getDescent();
					Shape line = stroke.createStrokedShape(new Line2D.Float(x, y + vPos, x + increment, y + vPos));
					fillShapeInternal(line, paint, 0, 0, transform);
				}

				if (iterator.getAttribute(TextAttribute.STRIKETHROUGH) != null && iterator.getAttribute(TextAttribute.STRIKETHROUGH) == TextAttribute.STRIKETHROUGH_ON) {

					// Strike through at a quarter of the font's ascent above the baseline
					BasicStroke undStroke = (BasicStroke) getStroke();
					float strokeWidth = textFont.getSize2D() / 12.0f;
					if (syntheticBold || textFont.isBold()) {
						strokeWidth *= 1.5;
					}

					BasicStroke stroke = new BasicStroke(strokeWidth, undStroke.getEndCap(), undStroke.getLineJoin(),
							undStroke.getMiterLimit(), undStroke.getDashArray(), undStroke.getDashPhase());

					LineMetrics lMetrics = textFont.getLineMetrics(text, frc == null ? (frc = getFontRenderContext())
							: frc);

					// The strikethrough sits a quarter of the ascent above the baseline. For
					// example, an ascent of 10 puts it 2.5 units up.
					float vPos = lMetrics.getAscent() / 4;
					Shape line = stroke.createStrokedShape(new Line2D.Float(x, y - vPos, x + increment, y
							- vPos));
					fillShapeInternal(line, paint, 0, 0, transform);
				}

				// The next piece starts at this piece's start when walking backward, or at its
				// limit when walking forward. The loop stops when a run boundary is reached.
				if (runIsRTL) {
					iterator.setIndex(charPosition);
				} else {
					iterator.setIndex(charLimit);
				}

				x += increment;
			} while (iterator.getIndex() != runLimit && iterator.getIndex() != runStart);
		}
		// The font, colour and paint are put back after the loop.
		setFont(oldFont);
		color = oldColor;
		paint = oldPaint;
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		drawString(iterator, (float) x, (float) y);
	}

	/**
	 * @see java.awt.Graphics2D#fill(Shape)
	 */
	@Override
	public void fill(Shape shape) {
		fillShapeInternal(shape, paint, 0, 0, transform);
	}

	/**
	 * @see java.awt.Graphics#fillArc(int, int, int, int, int, int)
	 */
	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		Shape arc = new Arc2D.Double(x, y, width, height, startAngle, arcAngle, Arc2D.PIE);
		fillShapeInternal(arc, paint, 0, 0, transform);
	}

	/**
	 * @see java.awt.Graphics#fillOval(int, int, int, int)
	 */
	@Override
	public void fillOval(int x, int y, int width, int height) {
		// The oval is filled as a closed 360-degree arc.
		Shape oval = new Arc2D.Double(x, y, width, height, 0, 360, Arc2D.OPEN);
		fillShapeInternal(oval, paint, 0, 0, transform);
	}

	/**
	 * @see java.awt.Graphics#fillPolygon(int[], int[], int)
	 */
	@Override
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		Shape polygon = new Polygon(xPoints, yPoints, nPoints);
		fillShapeInternal(polygon, paint, 0, 0, transform);
	}

	/**
	 * @see java.awt.Graphics#fillRect(int, int, int, int)
	 */
	@Override
	public void fillRect(int x, int y, int width, int height) {
		Shape rect = new Rectangle2D.Double(x, y, width, height);
		fillShapeInternal(rect, paint, 0, 0, transform);
	}

	/**
	 * @see java.awt.Graphics#fillRoundRect(int, int, int, int, int, int)
	 */
	@Override
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		Shape rect = new RoundRectangle2D.Double(x, y, width, height, arcWidth, arcHeight);
		fillShapeInternal(rect, paint, 0, 0, transform);
	}

	/**
	 * No op
	 */
	@Override
	public void finalize() {
	}

	/**
	 * @see java.awt.Graphics#getBackground()
	 */
	@Override
	public Color getBackground() {
		return background;
	}

	/**
	 * Returns the clip in user-space
	 * 
	 * @see java.awt.Graphics#getClip()
	 */
	@Override
	public Shape getClip() {
		try {
			// The stored device-space clip is mapped back to user space. A transform that cannot
			// be inverted ends in an unchecked exception instead of a null clip.
			return clipArea.createTransformedArea(transform.createInverse());
		} catch (NoninvertibleTransformException e) {
			// do nothing
		}

		throw new RuntimeException("Error");
	}

	/**
	 * Get the clip bounds in user-space.
	 * 
	 * @see java.awt.Graphics#getClipBounds()
	 */
	@Override
	public Rectangle getClipBounds() {
		try {
			Area userSpaceClipArea = clipArea.createTransformedArea(transform.createInverse());
			return userSpaceClipArea.getBounds();
		} catch (NoninvertibleTransformException e) {
			// do nothing
		}

		throw new RuntimeException("Error");
	}

	/**
	 * @see java.awt.Graphics#getColor()
	 */
	@Override
	public Color getColor() {
		return color;
	}

	/**
	 * Returns the composite in use
	 * 
	 * @see java.awt.Graphics2D#getComposite()
	 */
	@Override
	public Composite getComposite() {
		return state.getComposite();
	}

	@Override
	public GraphicsConfiguration getDeviceConfiguration() {
		return device.getDefaultConfiguration();
	}

	/**
	 * @see java.awt.Graphics#getFont()
	 */
	@Override
	public Font getFont() {
		return font;
	}

	/**
	 * @see java.awt.Graphics#getFontMetrics(java.awt.Font)
	 */
	@Override
	public FontMetrics getFontMetrics(Font f) {
		// Standard fonts and PdfFonts give their own metrics. Any other font is measured with a
		// render context built from the current transform.
		if (f instanceof StandardFont) {
			return ((StandardFont) f).getFontMetrics();
		}

		if (f instanceof PdfFont) {
			return ((PdfFont) f).getGlyphMetrics();
		}

		return new FontMetricsImpl(f, new FontRenderContext(transform, true, true));
	}

	/**
	 * @see java.awt.Graphics2D#getFontRenderContext()
	 */
	@Override
	public FontRenderContext getFontRenderContext() {
		return new FontRenderContext(transform, true, true);
	}

	/**
	 * Returns the paint
	 * 
	 * @see java.awt.Graphics2D#getPaint()
	 */
	@Override
	public Paint getPaint() {
		return paint;
	}

	/**
	 * @see java.awt.Graphics2D#getRenderingHint(Key)
	 */
	@Override
	public Object getRenderingHint(Key hintKey) {
		return renderingHints.get(hintKey);
	}

	/**
	 * @see java.awt.Graphics2D#getRenderingHints()
	 */
	@Override
	public RenderingHints getRenderingHints() {
		return renderingHints;
	}

	/**
	 * @see java.awt.Graphics2D#getStroke()
	 */
	@Override
	public Stroke getStroke() {
		return stroke;
	}

	/**
	 * @see java.awt.Graphics2D#getTransform()
	 */
	@Override
	public AffineTransform getTransform() {
		// A copy is returned, so callers cannot change this object's transform.
		return (AffineTransform) transform.clone();
	}

	/**
	 * Returns true if the shape intersects
	 * 
	 * @see java.awt.Graphics2D#hit(Rectangle, Shape, boolean)
	 */
	@Override
	public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
		// Only tests whether the shape and the rectangle overlap; onStroke, the stroke and the
		// transform are not considered.
		return s.intersects(new Rectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight()));
	}

	/**
	 * Rotate
	 * 
	 * @see java.awt.Graphics2D#rotate(double)
	 */
	@Override
	public void rotate(double theta) {
		AffineTransform rotTransform = new AffineTransform();
		rotTransform.setToRotation(theta);
		transform.concatenate(rotTransform);
	}

	/**
	 * Rotate
	 * 
	 * @see java.awt.Graphics2D#rotate(double, double, double)
	 */
	@Override
	public void rotate(double theta, double x, double y) {
		AffineTransform rotTransform = new AffineTransform();
		rotTransform.setToRotation(theta, x, y);
		transform.concatenate(rotTransform);
	}

	/**
	 * Scale
	 * 
	 * @see java.awt.Graphics2D#scale(double, double)
	 */
	@Override
	public void scale(double x, double y) {
		AffineTransform scaleTransform = new AffineTransform();
		scaleTransform.setToScale(x, y);
		transform.concatenate(scaleTransform);
	}

	/**
	 * Set the background color
	 * 
	 * @see java.awt.Graphics#setBackground(java.awt.Color)
	 */
	@Override
	public void setBackground(Color color) {
		background = color;
	}

	/**
	 * Set the clip with the given rectangle
	 * 
	 * @see java.awt.Graphics#setClip(int, int, int, int)
	 */
	@Override
	public void setClip(int x, int y, int width, int height) {
		Rectangle2D rect = new Rectangle2D.Double(x, y, width, height);
		// Unlike clip(), this replaces the clip completely; the rectangle is first mapped to
		// device space.
		clipArea = new Area(rect).createTransformedArea(transform);
	}

	/**
	 * Set the clip
	 * 
	 * @see java.awt.Graphics#setClip(java.awt.Shape)
	 */
	@Override
	public void setClip(Shape clip) {
		if (clip == null) {
			// A null clip is reset to the page's crop box, which is already in device space.
			clipArea = new Area(canvas.getCropBox());
			return;
		}

		clipArea = new Area(clip).createTransformedArea(transform);
	}

	/**
	 * Set the current color
	 * 
	 * @see java.awt.Graphics#setColor(java.awt.Color)
	 */
	@Override
	public void setColor(Color c) {
		color = c;
		// Setting a colour also replaces any gradient or texture paint.
		paint = c;
	}

	/**
	 * Sets the composite for PDF2D
	 * 
	 * @see java.awt.Graphics2D#setComposite(Composite)
	 */
	@Override
	public void setComposite(Composite comp) {
		state.setComposite(comp);
	}

	/**
	 * Sets the font
	 * 
	 * @see java.awt.Graphics#setFont(java.awt.Font)
	 */
	@Override
	public void setFont(Font font) {
		this.font = font;
		if (this.font == null) {
			this.font = PdfGraphics2D.ITALIC_FONT;
		}
	}

	/**
	 * Sets the paint
	 * 
	 * @see java.awt.Graphics2D#setPaint(Paint)
	 */
	@Override
	public void setPaint(Paint paint) {
		// A null paint is ignored, and the previous paint stays.
		if (paint == null) {
			return;
		}

		this.paint = paint;
		// A colour paint also sets the colour. A non-colour paint leaves the old colour, which
		// getColor still returns.
		if (paint instanceof Color) {
			color = (Color) paint;
		}
	}

	/**
	 * @see java.awt.Graphics#setPaintMode()
	 */
	@Override
	public void setPaintMode() {
	}

	/**
	 * @see java.awt.Graphics2D#setRenderingHint(Key, Object)
	 */
	@Override
	public void setRenderingHint(Key hintKey, Object hintValue) {
		renderingHints.put(hintKey, hintValue);
	}

	/**
	 * @see java.awt.Graphics2D#setRenderingHints(Map)
	 */
	@Override
	public void setRenderingHints(Map<?, ?> hints) {
		renderingHints.clear();
		renderingHints.putAll(hints);
	}

	/**
	 * @see java.awt.Graphics2D#setStroke(Stroke)
	 */
	@Override
	public void setStroke(Stroke s) {
		// A stroke equal to the default one is swapped for the shared instance, so draw() still
		// takes the direct stroke path.
		if (s == null || s.equals(DEFAULT_STROKE)) {
			stroke = DEFAULT_STROKE;
		} else {
			stroke = s;
		}
	}

	/**
	 * @see java.awt.Graphics2D#setTransform(AffineTransform)
	 */
	@Override
	public void setTransform(AffineTransform Tx) {
		// The given transform is copied, so the caller's object is never changed.
		transform = new AffineTransform(Tx);
	}

	/**
	 * @see java.awt.Graphics#setXORMode(java.awt.Color)
	 */
	@Override
	public void setXORMode(Color c1) {
	}

	/**
	 * Shear
	 * 
	 * @see java.awt.Graphics2D#shear(double, double)
	 */
	@Override
	public void shear(double shx, double shy) {
		AffineTransform shearTransform = new AffineTransform();
		shearTransform.setToShear(shx, shy);
		transform.concatenate(shearTransform);
	}

	/**
	 * Transform
	 * 
	 * @see java.awt.Graphics2D#transform(AffineTransform)
	 */
	@Override
	public void transform(AffineTransform Tx) {
		// The given transform is applied before the current one, in user space. The transform
		// object is changed in place.
		transform.concatenate(Tx);
	}

	/**
	 * Translate
	 * 
	 * @see java.awt.Graphics2D#translate(double, double)
	 */
	@Override
	public void translate(double x, double y) {
		AffineTransform translationTransform = new AffineTransform(1, 0, 0, 1, x, y);
		transform.concatenate(translationTransform);
	}

	/**
	 * Translate integer values
	 * 
	 * @see java.awt.Graphics#translate(int, int)
	 */
	@Override
	public void translate(int x, int y) {
		translate((double) x, (double) y);
	}

	public SoftMask getSoftMask() {
		return softMask;
	}

	public void setSoftMask(SoftMask softaMask) {
		this.softMask = softaMask;
	}

	public void setBlendMode(int blendMode) {
		// The blend mode is stored on the shared content stream only; the blendMode field is not
		// changed.
		state.setBlendMode(blendMode);
	}

	/**
	 * Sets the text to be shown using the canvas
	 * 
	 * @param txt
	 *            The text
	 * @throws PDFException
	 */
	public void showText(String txt) throws PDFException {
		state.showText(txt, canvas);
	}

	/**
	 * Gets the graphics command count
	 * 
	 * @return Opcount
	 */
	public int getOpCount() {
		return state.getOpCount();
	}

	/**
	 * Gets the current graphics resources
	 * 
	 * @return ProcessDocument
	 */
	public ProcessDocument getPageResources() {
		return canvas.getDocument();
	}

	/**
	 * Gets the current PDF canvas
	 * 
	 * @return PDF Canvas
	 */
	public PdfPage getCanvas() {
		return canvas;
	}
}
