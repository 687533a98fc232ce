package com.solvalio.jb.graphics;

import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.content.operator.PathPaintMode;
import com.solvalio.pdf.content.operator.PathPaintOperator;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.rb.colorspace.CmykColorSpace;
import com.solvalio.rb.colorspace.ColorSpaceBase;
import com.solvalio.rb.colorspace.OutputIntentChecker;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Draws the evaluation watermark onto a page.
 * Interface {@link PageProcessor}
 */
public class EvaluationWatermark implements PageProcessor {

	/** The document. */
	private ProcessDocument document;

	/** The resources. */
	private PdfDictionary resources;

	/** The icc color space. */
	private PdfReference iccColorSpace = null;

	/** The evaluation message. */
	protected static String evaluationMessage;
	
	
	static {
		if (PlatformUtils.isPdfStudio()) {
			evaluationMessage =  "Sample Editor - PDF Editor for Mac, Windows, Linux. For Evaluation. https://www.sample-vendor.example/editor"; //$NON-NLS-1$
		} else {
			evaluationMessage =  "Sample Vendor - For Evaluation Only - https://www.sample-vendor.example"; //$NON-NLS-1$
		}
	}
	
	/**
	 * Gets the icc color space.
	 * 
	 * @return the icc color space
	 */
	private PdfReference getIccColorSpace() {
		// Built once per watermark and reused; the array is registered with the document before
		// its entries are added.
		if (iccColorSpace == null) {
			// Not done yet. Construct now..
			ICC_Profile iccProfile = ICC_Profile.getInstance(ColorSpace.CS_sRGB);

			// Create the stream for the ICC profile..
			PdfStream iccProfileStream = new PdfStream();
			iccProfileStream.setData(iccProfile.getData());
			// N is 3 because the sRGB profile has three components.
			iccProfileStream.put("N", new PdfInteger(3)); //$NON-NLS-1$

			// Create the colorspace..
			PdfArray arr = new PdfArray();
			iccColorSpace = ((PageResourceManager) document.getLayerContext()).getDocument().addObject(arr);

			arr.add(new PdfName("ICCBased")); //$NON-NLS-1$

			try {
				// The profile stream goes in as an indirect object, as streams must.
				arr.addReference(iccProfileStream);
			} catch (PDFException ex) {
				
			}
		}

		return iccColorSpace;
	}

	/**
	 * Constructor.
	 * 
	 * @param doc
	 *            the doc
	 * @param resources
	 *            the resources
	 */
	public EvaluationWatermark(ProcessDocument doc, PdfDictionary resources) {
		document = doc;
		this.resources = resources;
	}

	/**
	 * Gets the page transform.
	 * @param page 
	 * 
	 * @param bounds
	 *            the bounds
	 * @return the page transform
	 */
	private AffineTransform getPageTransform(PdfPage page, Rectangle2D bounds) {

		// Rotations that are multiples of 360 skip this and get the identity; the order of the
		// checks matters, since 270 must be tested before 90.
		if (page.getPageRotation() % 360 != 0) {
			AffineTransform transformation = StringUtil.createRotation(Math.toRadians(page.getPageRotation()),
					page.getDisplayWidth(), page.getDisplayHeight()).transform;

			if (page.getPageRotation() % 270 == 0) {
				// The shift is a quarter of the crop-box centre, signed so the rotated box moves
				// back towards the page.
				double transX = bounds.getCenterX() / 4;
				double transY = bounds.getCenterY() / 4;

				double s = -1d;

				if (transX > transY)
					s = 1d;

				transformation.translate(s * transX, s * transY);
			} else if (page.getPageRotation() % 180 == 0) {
				double transX = bounds.getCenterX() / 4;
				double transY = bounds.getCenterY() / 4;

				transformation.translate(transX, transY);
			} else if (page.getPageRotation() % 90 == 0) {
				double transX = bounds.getCenterX() / 4;
				double transY = bounds.getCenterY() / 4;

				double s = 1d;

				if (transX > transY)
					s = -1d;

				transformation.translate(s * transX, s * transY);
			}

			return transformation;
		}

		return new AffineTransform();
	}

	@Override
	public void process(PdfPage page) throws PDFException {
		Rectangle2D bounds = page.getCropBox();

		AffineTransform pageRotation = getPageTransform(page, bounds);

		// Never null here, so the bounds are always replaced by the box of the transformed crop
		// box.
		if (pageRotation != null) {
			Shape s = pageRotation.createTransformedShape(bounds);
			bounds = s.getBounds2D();
		}

		// Sizes are scaled against a 612 by 792 point page; for example a 1224 by 792 box gives
		// scale 2, so the large text is 144 points.
		PageScale scale = new PageScale(bounds);

		Graphics2D g2d = page.getGraphics();
		Font font = new Font("Helvetica", Font.PLAIN, 1); //$NON-NLS-1$
		font = font.deriveFont((float)scale.scale * 72f);
		GlyphVector v = font.createGlyphVector(g2d.getFontRenderContext(), "Sample Vendor"); //$NON-NLS-1$

		// we need to figure out how far to translate before we rotate
		// Measured with the font whose outlines are drawn (Helvetica at the same size).
		Rectangle2D r2D = font.getStringBounds("Sample Vendor", g2d.getFontRenderContext()); //$NON-NLS-1$

		// Width of the text's bounding box after a 45 degree turn: each side contributes its
		// length divided by root two.
		double x = Math.sqrt(r2D.getWidth() * r2D.getWidth() / 2) + Math.sqrt(r2D.getHeight() * r2D.getHeight() / 2);
		double transX = (bounds.getWidth() - x) / 2
				+ Math.sqrt(r2D.getHeight() * r2D.getHeight() / 2) - 10 * scale.widthScale + bounds.getX();
		double transY = (bounds.getHeight() - x) / 2 + 10 * scale.heightScale + bounds.getY();

		Shape shp = v.getOutline();
		// Rotates 45 degrees and flips y, as glyph outlines grow downward while PDF user space
		// grows upward.
		AffineTransform af0 = new AffineTransform(0.707, 0.707, 0.707, -0.707, transX, transY);
		shp = af0.createTransformedShape(shp);

		PathPaintOperator op = new PathPaintOperator(shp, PathPaintMode.FILL_NON_ZERO, null);
		ContentStream cs = ImagePlacer.getContentStream(page);
		cs.saveState();

		if (PlatformUtils.isPdfStudio()) {
			// This marked-content sequence must stay paired with the EMC written before cs.end().
			cs.append("/WI5dtTmiNf BMC\n"); //$NON-NLS-1$
		}

		// Set the color
		WatermarkColor wc = new WatermarkColor(page);
		// The light grey fill is set even when the large text is skipped.
		wc.setColor(cs, new float[] { 0.85f, 0.85f, 0.85f });

		// draw the large watermark
		if (!PlatformUtils.isPdfStudio()) {
			op.writeTo(cs);
		}

		// draw the evaluation notice near the top edge
		font = font.deriveFont((float)scale.scale * 12f);
		v = font.createGlyphVector(g2d.getFontRenderContext(), evaluationMessage);
		r2D = font.getStringBounds(evaluationMessage, g2d.getFontRenderContext());
		transX = (bounds.getWidth() - r2D.getWidth()) / 2 + bounds.getX();
		// The notice baseline sits 20 points, scaled by height, below the top of the box.
		transY = bounds.getHeight() - 20 * scale.heightScale + bounds.getY();

		shp = v.getOutline();
		af0 = new AffineTransform(1.0f, 0.0f, 0.0f, -1.0f, transX, transY);
		shp = af0.createTransformedShape(shp);
		op = new PathPaintOperator(shp, PathPaintMode.FILL_NON_ZERO, null);

		wc.setColor(cs, new float[] { 0.61f, 0.73f, 0.85f });
		op.writeTo(cs);

		if (PlatformUtils.isPdfStudio()) {
			cs.append("EMC\n"); //$NON-NLS-1$
		}

		cs.restoreState();
	}

	/**
	 * The Class WatermarkColor.
	 */
	private class WatermarkColor {

		/** The page. */
		private PdfPage page;

		/**
		 * Constructor.
		 * 
		 * @param page
		 *            the page
		 */
		public WatermarkColor(PdfPage page) {
			this.page = page;
		}

		/**
		 * Sets the color.
		 * 
		 * @param cs
		 *            the content stream
		 * @param rgb
		 *            the RGB color components
		 */
		public void setColor(ContentStream cs, float[] rgb) throws PDFException {

			// Create the colorspaces for text..
			OutputIntentChecker outputIntentChecker = new OutputIntentChecker(resources);

			// An RGB output intent takes rg, a CMYK one takes k; otherwise the page's DefaultRGB
			// or DefaultCMYK decides, and an embedded sRGB ICC space is the last resort.
			if (outputIntentChecker.hasRgbIntent()) {
				cs.append(rgb[0] + " " + rgb[1] + " " + rgb[2] + " rg\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

			} else if (outputIntentChecker.hasCmykIntent()) {
				float[] cmyk = CmykColorSpace.fromRgb(rgb);
				cs.append(cmyk[0] + " " + cmyk[1] + " " + cmyk[2] + " " + cmyk[3] + " k\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

			} else {
				if (((PageResourceManager) document.getLayerContext()).loadAppearance(new PdfName("DefaultRGB"), ImagePlacer.getResources(page)) instanceof ColorSpaceBase) { //$NON-NLS-1$
					cs.append(rgb[0] + " " + rgb[1] + " " + rgb[2] + " rg\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

				} else if (((PageResourceManager) document.getLayerContext()).loadAppearance(new PdfName("DefaultCMYK"), //$NON-NLS-1$
						ImagePlacer.getResources(page)) instanceof ColorSpaceBase) {
					float[] cmyk = CmykColorSpace.fromRgb(rgb);
					cs.append(cmyk[0] + " " + cmyk[1] + " " + cmyk[2] + " " + cmyk[3] + " k\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

				} else {
					PdfReference iccColorSpace = getIccColorSpace();

					if (iccColorSpace == null) {
						cs.append(rgb[0] + " " + rgb[1] + " " + rgb[2] + " rg\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

					} else {
						String iccName = ImagePlacer.getResources(page).nameColorSpace(iccColorSpace);
						// The ICC space must be added to the page resources first so the cs
						// operator can name it.
						cs.append(new StringBuilder("/").append(iccName).append(" cs\n").append(rgb[0]).append(" ").append(rgb[1]).append(" ").append(rgb[2]).append(" scn\n").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
					}
				}
			}
		}
	}

	private static class PageScale {
		final double widthScale;
		final double heightScale;
		final double scale;
		
		/**
		 * The larger of the two ratios wins, so text follows the longer-relative side of the page.
		 */
		PageScale (Rectangle2D bounds) {
			widthScale = bounds.getWidth() / 612D;
			heightScale = bounds.getHeight() / 792D;
			scale = Math.max(widthScale, heightScale);
		}
	}
}
