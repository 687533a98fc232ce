package com.solvalio.notes.tools;

import com.solvalio.pdf.annotation.AbstractLineAnnotation;
import com.solvalio.pdf.annotation.CaretAnnotation;
import com.solvalio.pdf.annotation.CommentItem;
import com.solvalio.pdf.annotation.IconAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.PolyLineAnnotation;
import com.solvalio.pdf.annotation.PolygonAnnotation;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.annots.impl.StampAnnotation;
import com.solvalio.pdf.annotation.TextContentAnnotation;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.ThemeSettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

/**
 * A thumbnail of an annotation. The AnnotationThumbnail provides a rendered image of an annotation, sized according to
 * the designated iconSize.
 */
public class AnnotationThumbnail {
	/**
	 * The annotation to show as a thumbnail.
	 */
	private PdfAnnotation annotation = null;
	
	/**
	 * Alternate annotation kept alongside the main annotation.
	 */
	private PdfAnnotation preview = null;

	/**
	 * Rotation of the annotation in degrees.
	 */
	private int rotation = 0;

	/**
	 * The cached thumbnail image.
	 */
	private BufferedImage image = null;

	/**
	 * Default size of the thumbnail icon.
	 */
	public final static int ICON_SIZE = (int) (40.0 * PlatformUtils.getUiScale ());

	/**
	 * The physical size of the thumbnail
	 */
	private Dimension iconDimension = new Dimension (ICON_SIZE, ICON_SIZE);

	/**
	 * The icon size of the thumbnail
	 */
	private int iconSize = ICON_SIZE;

	/**
	 * Border color of the thumbnail rendering.
	 */
	private final static Color BORDER_COLOR = ThemeSettings.getColor ("ToolChestAnnot.borderColor", new Color (150, 150, 150));


	/**
	 * Construct a AnnotationThumbnail based off of the provided annotation. The preferred size of the AnnotationThumbnail will
	 * be ICON_SIZE.
	 * 
	 * @param annt
	 *            The annotation to show.
	 * @param preview
	 *            The alternate annotation.
	 * @param rotation
	 *            The rotation of the annotation.
	 */
	public AnnotationThumbnail (PdfAnnotation annt, PdfAnnotation preview, int rotation) {
		annotation = annt;
		this.preview = preview;
		this.rotation = rotation;
	}

	/**
	 * Construct a AnnotationThumbnail based off of the provided annotation. The preferred size of the AnnotationThumbnail will
	 * be the provided iconSize.
	 * 
	 * @param annt
	 *            The annotation to show.
	 * @param preview
	 *            The alternate annotation.
	 * @param rotation
	 *            The rotation of the annotation.
	 * @param iconSize
	 *            Custom size of the icon.
	 */
	public AnnotationThumbnail (PdfAnnotation annt, PdfAnnotation preview, int rotation, int iconSize) {
		// Sets iconSize through setIconSize so the preferred Dimension is rebuilt to match;
		// assigning the field directly would leave it at ICON_SIZE.
		annotation = annt;
		this.preview = preview;
		this.rotation = rotation;
		setIconSize (iconSize);
	}

	/**
	 * Get the annotation that this icon is rendering.
	 * 
	 * @return The annotation.
	 */
	public PdfAnnotation getAnnotation () {
		return annotation;
	}

	/**
	 * Get the preview version of the annotation.
	 * 
	 * @return The preview version.
	 */
	public PdfAnnotation getPreview () {
		return preview;
	}

	/**
	 * Get that preferred size of the thumbnail
	 * 
	 * @return A Dimension that is of size iconSize, iconSize.
	 */
	public Dimension getPreferredSize () {
		return iconDimension;
	}

	/**
	 * Get the size of the thumbnail
	 * 
	 * @return The iconSize
	 */
	public int getIconSize () {
		return iconSize;
	}

	/**
	 * Set the size of the thumbnail
	 * 
	 * @param iconSize
	 *            The size of the thumbnail
	 */
	public void setIconSize (int iconSize) {
		// Size changes discard the cached image, and renderIcon redraws it at the new size on its
		// next call.
		this.iconSize = iconSize;
		iconDimension = new Dimension (this.iconSize, this.iconSize);

		// Force old cached image to regenerate
		image = null;
	}

	/**
	 * Renders an icon of the annotation that fits inside the iconSize.
	 * 
	 * @return A rendered icon of the annotation, fit for iconSize.
	 */
	public synchronized BufferedImage renderIcon () {
		// The image is built once and reused until setIconSize or setAnnotation clears it;
		// rotation and preview changes never invalidate it.
		if (image == null) {
			// dimensions of the anchor/thumbnail
			final int width = iconSize - 4; // Width - border
			// Two pixels come off each side for the border, so a 40 pixel icon gives a 36 by 36
			// image.
			final int height = iconSize - 4; // Height - border

			// offset positions for x and y differences
			double deltaY = 0.0;
			double deltaX = 0.0;

			// Scale factor that fits the annotation rectangle inside the image less padding; a
			// zero width or height rectangle divides by zero here.
			double size = 0.0;

			// amount of padding on each side
			final int padding = 3;

			// reducing size due to padding
			size = Math.min ((width - padding * 2) / annotation.getRectangle ().getWidth (), (height - padding * 2) / annotation.getRectangle ().getHeight ());

			// centering height
			deltaY = height - (annotation.getRectangle ().getHeight () * size);

			// centering width
			deltaX = width - (annotation.getRectangle ().getWidth () * size);

			// Drawn with ARGB so the corners outside the rounded rectangle stay transparent.
			image = new BufferedImage (width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics ();
			g.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			g.setColor (ThemeSettings.getColor ("ToolChestAnnot.background", Color.white));
			// Both rectangles use width-1 and height-1 so the one pixel outline stays inside the
			// image.
			g.fillRoundRect (0, 0, width - 1, height - 1, 5, 5);

			g.setColor (BORDER_COLOR);
			g.drawRoundRect (0, 0, width - 1, height - 1, 5, 5);

			// Text markup samples use a fixed box rather than the annotation geometry; for a 36
			// pixel image this spans x 5.4 to 30.6 and y 9 to 27.
			double left = height * 0.15;
			double right = height - left;
			double top = width * 0.25;
			double bottom = width * 0.75;

			Point2D[] points = new Point2D[4];
			points[0] = new Point2D.Double (left, top);
			points[1] = new Point2D.Double (right, top);
			points[2] = new Point2D.Double (left, bottom);
			points[3] = new Point2D.Double (right, bottom);
			

			// Specialized drawing cases for certain annotations
			if (annotation instanceof CommentItem) {
				// Sample text is drawn in black under the markup so the highlight, underline or
				// strike shape has something to mark.
				g.setColor (Color.BLACK);
				g.setFont (new Font ("SansSerif", Font.PLAIN, (int) PlatformUtils.computeRatio (new JLabel ().getFont ().getSize (), 14)));
				Rectangle2D rect = g.getFontMetrics ().getStringBounds ("Abc", g);
				// Centres "Abc" horizontally and centres its line box vertically between top and
				// bottom, adding the ascent because drawString takes the baseline.
				g.drawString ("Abc", (int) ((width / 2) - rect.getBounds ().getWidth () / 2.0), (int) (top + (bottom - top - g.getFontMetrics ().getHeight ()) / 2.0 + g
						.getFontMetrics ().getAscent ()));

				// Keeps the annotation hue but turns opacity from 0 to 1 into an alpha of 0 to
				// 255.
				g.setColor (new Color (annotation.getColor ().getRed (), annotation.getColor ().getGreen (), annotation.getColor ().getBlue (),
						(int) (255.0F * annotation.getBorderLineWidth ())));

				String name = annotation.getSubtype();
				if (StringUtil.areEqual (name, "Squiggly")) {
					g.draw (((CommentItem) annotation).buildSquigglyShape (0, 1, points));
				} else if (StringUtil.areEqual (name, "StrikeOut")) {
					g.draw (((CommentItem) annotation).buildStrikeOutShape (0, 1, points));
				} else if (StringUtil.areEqual (name, "Underline")) {
					g.draw (((CommentItem) annotation).buildUnderlineShape (0, 1, points));
				} else {
					g.setComposite (CommentItem.highlightComposite);
					g.fill (((CommentItem) annotation).buildHighlightShape (0, 0, points));
				}

			} else if (annotation instanceof RedactAnnotation && !((RedactAnnotation) annotation).isClosed ()) {
				// An open redaction is shown over sample text so its outline has content to cover.
				g.setFont (new Font ("SansSerif", Font.PLAIN, (int) PlatformUtils.computeRatio (new JLabel ().getFont ().getSize (), 14)));
				Rectangle2D rect = g.getFontMetrics ().getStringBounds ("Abc", g);
				g.drawString ("Abc", (int) ((width / 2) - rect.getBounds ().getWidth () / 2.0), (int) (top + (bottom - top - g.getFontMetrics ().getHeight ()) / 2.0 + g
						.getFontMetrics ().getAscent ()));

				((RedactAnnotation) annotation).paint (g, new Rectangle2D.Double (left, top, right - left, bottom - top));
			} else {
				// apply rotation and scaling transforms
				g.rotate (Math.toRadians (rotation), 18, 18);
				// Scaling comes after the rotation and before the translate, so the translate is
				// measured in annotation units.
				g.scale (size, size);

				// cancel double margin offsets
				g.translate (deltaX / (size * 2), deltaY / (size * 2));

				// Paints the annotation's own appearance into the transformed graphics; g is never
				// disposed here.
				annotation.paintAppearance (g);
			} 
		} 

		return image;
	}

	/**
	 * Updates the annotation present in the icon. Do not forget to repaint the component containing the thumbnail afterwards.
	 * 
	 * @param annt
	 *            The new annotation to show.
	 */
	public synchronized void setAnnotation (PdfAnnotation annt) {
		annotation = annt;
		// Clears the cached image so the next renderIcon draws the new annotation.
		image = null;
	}

	/**
	 * Checks whether the annotation can be shown as a thumbnail. Annotations with replies, callout text annotations and
	 * dimension line annotations are not previewable.
	 * 
	 * @param annotation
	 *            The annotation to check for previewability.
	 * @return true if the annotation is previewable, false if it is not previewable.
	 */
	public static boolean isPreviewable (PdfAnnotation annotation) {
		// Checked first, so an annotation with replies is never previewable whatever its type.
		if ( annotation.hasReplies () ) {
			return false;
		}

		// Line based annotations pass unless they are callout text or dimension polylines or
		// polygons.
		if ( annotation instanceof AbstractLineAnnotation ) {

			if ( annotation instanceof TextContentAnnotation ) {
				TextContentAnnotation tca = (TextContentAnnotation) annotation;
				if ( tca.hasEndArrow () ) {
					return false;
				}
			}

			if ( annotation instanceof PolyLineAnnotation ) {
				PolyLineAnnotation pla = (PolyLineAnnotation) annotation;
				if ( pla.isDimension () ) {
					return false;
				}
			}

			if ( annotation instanceof PolygonAnnotation ) {
				PolygonAnnotation pga = (PolygonAnnotation) annotation;
				if ( pga.isDimension () ) {
					return false;
				}
			}
			return true;
		} else if ( annotation instanceof StampAnnotation ) {
			return true;
		} else if ( annotation instanceof IconAnnotation ) {
			// A set custom icon makes an icon annotation not previewable; one flag without the
			// other still allows it.
			if ( (annotation.getCustomIcon () != null) && annotation.isCustomIcon () ) {
				return false;
			} else {
				return true;
			}
		} else if ( annotation instanceof CommentItem ){
			// Text markup is previewable only when it does not support replies.
			return ! ( (CommentItem) annotation ).supportsReply();
		} else if ( annotation instanceof CaretAnnotation ){
			return ! annotation.supportsReply();
		}

		// Types not listed here are never previewable.
		return false;
	}

}
