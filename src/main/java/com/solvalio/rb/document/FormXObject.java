package com.solvalio.rb.document;

import com.solvalio.rb.colorspace.Colors;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.OperationRecorder;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.PdfTokenReader;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.util.LicenseValidator;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A form XObject parsed into a list of content operators, with its matrix, bounding box, optional
 * content state and transparency group flags, able to paint itself directly or through an
 * offscreen group image.
 */
public class FormXObject {
	private List<ContentOperator> operators;
	private Rectangle2D bbox;
	private Rectangle2D transformedBBox;
	private LayerVisibilityChange ocState;
	private AffineTransform matrix;
	private boolean group;
	private boolean isolated;
	private PdfDictionary dictionary;
	private PageResources resources;

	// Was this appearance stream modified by user operations?
	private boolean dirty = false;

	private PageResourceManager renderContext;

	public FormXObject(PdfDictionary formDict, PageResources parentResources, PageResourceManager renderContext) throws PDFException {
		this.dictionary = formDict;

		// read matrix
		matrix = ContentProcessor.DEFAULT_MATRIX;

		if (formDict.getResolved("Matrix") instanceof PdfArray) {
			// update transformation
			PdfArray xfrmArr = (PdfArray) formDict.getResolved("Matrix");
			matrix = new AffineTransform(StringUtil.toDouble(xfrmArr.getElement(0)), StringUtil.toDouble(xfrmArr.getElement(1)),
					StringUtil.toDouble(xfrmArr.getElement(2)), StringUtil.toDouble(xfrmArr.getElement(3)),
					StringUtil.toDouble(xfrmArr.getElement(4)), StringUtil.toDouble(xfrmArr.getElement(5)));
		}

		// resources
		resources = new PageResources(formDict, parentResources);

		// read bounding box
		if (formDict.getResolved("BBox") instanceof PdfArray)
			bbox = PdfConversions.toRectangle((PdfArray) formDict.getResolved("BBox"));
		else
			bbox = new Rectangle2D.Double();

		// Cached axis-aligned bounds of the BBox after the form matrix; setMatrix and setBBox
		// recompute it.
		transformedBBox = matrix.createTransformedShape(bbox).getBounds2D();

		this.renderContext = renderContext;

		// operators
		operators = parseOperators();

		// See if this form has an OC dictionary
		PdfDictionary ocDict = (PdfDictionary) formDict.getResolvedExact("OC");

		// The OC entry is cast to PdfDictionary without a check, so another object type throws
		// ClassCastException.
		if (ocDict != null) {
			ocState = new LayerVisibilityChange(ocDict, renderContext.getCacheStore());
		}

		group = false;
		isolated = false;

		// check for group dictionary
		PdfObject groupObj = formDict.getResolved("Group");
		if (groupObj != null && groupObj instanceof PdfDictionary) {
			group = true;
			isolated = StringUtil.toBoolean(((PdfDictionary) groupObj).getResolved("I"), false);
		}
	}

	/**
	 * Parse the operators of the rendering stream.
	 */
	private List<ContentOperator> parseOperators() throws PDFException {
		// The form's own stream is used first; a plain dictionary falls back to its Contents
		// entry.
		PdfObject contentsObj;
		PdfTokenReader reader = null;

		// parse operators
		if (dictionary instanceof PdfStream)
			reader = new PdfTokenReader(((PdfStream) dictionary).openContentStream());
		else {
			contentsObj = dictionary.getResolved("Contents");
			if (contentsObj instanceof PdfStream)
				reader = new PdfTokenReader(((PdfStream) contentsObj).openContentStream());
		}

		// With no content stream the form has no operators and paints nothing.
		if (reader == null)
			return new ArrayList<ContentOperator>(0);

		// Parse the appearance stream operators into a list
		OperationRecorder optrRecorder = new OperationRecorder(resources, renderContext, dictionary);

		optrRecorder.processContentStream(reader);

		return optrRecorder.getOperations();
	}

	public PdfDictionary getDictionary() {
		return dictionary;
	}

	public List<ContentOperator> getOperators() {
		return operators;
	}

	public void setOperators(Vector<ContentOperator> vOperators) {
		operators = vOperators;
	}

	public Rectangle2D getBBox() {
		return bbox;
	}

	public boolean isVisible() {
		if (ocState != null && ocState.isVisible() == false) {
			return false;
		}

		return true;
	}

	public boolean isPrintable() {
		if (ocState != null && ocState.isPrintable() == false) {
			return false;
		}

		return true;
	}
	
	public boolean isExportable() {
		if (ocState != null && ocState.isExportable() == false) {
			return false;
		}

		return true;
	}

	public Rectangle2D getTransformedBBox() {
		return transformedBBox;
	}

	public void paintInRect(ContentProcessor cp, Rectangle2D rect) {
		paintInRectClipped(cp, rect, 0);
	}

	public void paintInRectClipped(ContentProcessor cp, Rectangle2D rect, int clipWidth) {
		Rectangle2D rbBbox = transformedBBox;
		// get rb and tl of boundingbox
		double bboxOffsx = rbBbox.getMinX() - rbBbox.getMaxX();
		double bboxOffsy = rbBbox.getMinY() - rbBbox.getMaxY();

		double scalex, scaley;

		// get rb and tl of target rectangle
		double rectOffsx = rect.getMinX() - rect.getMaxX();
		double rectOffsy = rect.getMinY() - rect.getMaxY();

		// if rect has area and bbox has area
		if (Math.abs(bboxOffsx) < 1e-16 || Math.abs(bboxOffsy) < 1e-16 || Math.abs(rectOffsx) <= 1e-16
				|| Math.abs(rectOffsy) <= 1e-16)
			return;

		// calculate scalars - don't use matrix since Rectangle() uses
		// left,right,top,bottom instead of rb and tl
		scalex = rectOffsx / bboxOffsx;
		scaley = rectOffsy / bboxOffsy;

		// Flips y and moves the origin to the rect height, so PDF's upward y maps onto the
		// downward device y inside the target.
		AffineTransform paintMatrix = new AffineTransform(1, 0, 0, -1, 0, rect.getHeight());
		paintMatrix.scale(scalex, scaley);
		// The box origin is moved to zero before scaling; for example a box of 100 by 50 at (10,
		// 20) drawn into a 200 by 100 rect scales by 2 after shifting by (-10, -20).
		paintMatrix.translate(-rbBbox.getX(), -rbBbox.getY());

		paintTransformedClipped(cp, paintMatrix, clipWidth);
	}

	public void paintTransformed(ContentProcessor cp, AffineTransform matrix) {
		paintTransformedClipped(cp, matrix, 0);
	}

	public void paintTransformedClipped(ContentProcessor cp, AffineTransform matrix, int clipWidth) {
		if (operators == null || operators.size() == 0)
			return;

		if (group) {
			// a non-opaque composite needs the group rendered separately
			Composite comp = cp.getComposite();
			// The offscreen group path is taken only when the composite is not a plain
			// AlphaComposite or has alpha below 1; opaque groups draw directly.
			if (!(comp instanceof AlphaComposite) || comp instanceof AlphaComposite && ((AlphaComposite) comp).getAlpha() < 1) {
				// render into separate graphics
				if (cp.hasImage()) {
					try {
						renderGroup(matrix, cp, comp);
						return;
					} catch (Throwable t) {
						// Any failure in the group path falls through to direct drawing, so the
						// form is still painted, without group compositing.
						LicenseValidator.logThrowable(t); // group failed to render, fall back to direct rendering
					}
				}
			}
		}

		ContentProcessor newCP;

		// Transparency groups are supposed to be initially clear
		// It's OK to turn transparency off when rendering though
		// since the group will only affect the backdrop upon completion
		if (group)
			newCP = cp.copyForGroup(true);
		else newCP = cp.copy(true);

		// concat with argument transform
		if (matrix != null)
			newCP.graphics.transform(matrix);

		// concat with matrix of the form xObject
		newCP.graphics.transform(this.matrix);

		// Initialize the graphics state to its initial state
		newCP.resetGraphicsState();

		// Setup clipping to bounding box
		newCP.graphics.clip(new Rectangle2D.Double(bbox.getX() - clipWidth, bbox.getY() - clipWidth, bbox.getWidth() + clipWidth * 2,
				bbox.getHeight() + clipWidth * 2));

		// render operators
		for (int c = 0; c < operators.size(); c++)
			operators.get(c).execute(newCP);
	}

	/**
	 * Draws the group offscreen at device resolution and composites it onto cp's image with comp;
	 * it always returns null and writes its result straight into cp's image.
	 */
	public BufferedImage renderGroup(AffineTransform matrix, ContentProcessor cp, Composite comp) {
		// render group into image
		// get current transformation into page
		AffineTransform surfaceTransform = new AffineTransform(cp.graphics.getTransform());
		// The concatenation order here matches the direct path: argument matrix, then
		// form matrix.
		if (matrix != null)
			surfaceTransform.concatenate(matrix);
		surfaceTransform.concatenate(this.matrix);

		// get area covered by form
		Rectangle2D outerRect = surfaceTransform.createTransformedShape(bbox).getBounds2D();
		Rectangle formBounds = outerRect.getBounds();
		Rectangle groupBounds = formBounds;

		// check clipping constraints
		Shape clip = null;

		if (cp.graphics.getClip() != null) {
			clip = cp.graphics.getTransform().createTransformedShape(cp.graphics.getClip());

			Rectangle clipBounds = clip.getBounds();

			groupBounds = clipBounds.intersection(groupBounds);

			Rectangle newclip = cp.graphics.getTransform().createTransformedShape(cp.graphics.getClipBounds()).getBounds2D().getBounds();

			groupBounds = newclip.intersection(groupBounds);

			// A clip that does not overlap the form leaves nothing to draw.
			if (groupBounds.isEmpty())
				return null;
		}

		BufferedImage out = cp.getImage();

		Rectangle imgBounds = new Rectangle(out.getWidth(), out.getHeight());

		// Limiting the image to the target keeps the later raster reads inside the destination
		// image.
		groupBounds = groupBounds.intersection(imgBounds);

		if (groupBounds.isEmpty())
			return null;

		// render separate group
		BufferedImage img = new BufferedImage(groupBounds.width, groupBounds.height, BufferedImage.TYPE_INT_ARGB);
		ContentProcessor groupCP;

		groupCP = new ContentProcessor(img);

		// Src with a fully transparent color clears the new image, so the group starts transparent
		// as the spec requires.
		groupCP.graphics.setComposite(AlphaComposite.Src);
		groupCP.graphics.setColor(new Color(255, 255, 255, 0));
		groupCP.graphics.fillRect(0, 0, groupBounds.width, groupBounds.height);

		groupCP.graphics.setComposite(AlphaComposite.SrcOver);

		groupCP.graphics.setRenderingHints(PDFRenderHints.getRenderingHints());

		// These two translations shift device space so groupBounds.x,y becomes pixel 0,0 of the
		// offscreen image.
		groupCP.graphics.translate(-outerRect.getX(), -outerRect.getY());
		groupCP.graphics.translate(formBounds.x - groupBounds.x, formBounds.y - groupBounds.y);

		// apply matrix transform
		groupCP.graphics.transform(surfaceTransform);

		// Initialize the graphics state to its initial state
		groupCP.resetGraphicsState();

		// render operators
		for (int c = 0; c < operators.size(); c++)
			operators.get(c).execute(groupCP);

		// For a non-isolated group the backdrop is copied from the destination and the operators
		// are drawn again over it, so the group is composed against what lies under it.
		if (!isolated) {
			BufferedImage backDrop = new BufferedImage(groupBounds.width, groupBounds.height, BufferedImage.TYPE_INT_ARGB);
			ContentProcessor backDropCP = new ContentProcessor(backDrop);

			backDropCP.graphics.drawImage(out, 0, 0, groupBounds.width, groupBounds.height, groupBounds.x, groupBounds.y, groupBounds.x
					+ groupBounds.width, groupBounds.y + groupBounds.height, null);

			backDropCP.graphics.setRenderingHints(PDFRenderHints.getRenderingHints());

			backDropCP.graphics.translate(-outerRect.getX(), -outerRect.getY());
			backDropCP.graphics.translate(formBounds.x - groupBounds.x, formBounds.y - groupBounds.y);

			// apply matrix transform
			backDropCP.graphics.transform(surfaceTransform);

			// Initialize the graphics state to its initial state
			backDropCP.resetGraphicsState();

			// render operators
			for (int c = 0; c < operators.size(); c++)
				operators.get(c).execute(backDropCP);

			int width = backDrop.getWidth();
			int height = backDrop.getHeight();

			WritableRaster backdropRaster = backDrop.getRaster();
			WritableRaster outRaster = out.getRaster();

			int[] ibuffer = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();

			int[] alphaResult = new int[4 * width];
			int[] opacRow = new int[4 * width];

			for (int cy = 0; cy < height; cy++) {
				outRaster.getPixels(groupBounds.x, groupBounds.y + cy, width, 1, opacRow);
				backdropRaster.getPixels(0, cy, width, 1, alphaResult);

				int ybase = cy * width;

				for (int cx = 0; cx < width; cx++) {
					int idx = cx * 4;
					// Alpha of the isolated group render at this pixel; where it is 0 the color
					// stays as drawn over the backdrop.
					int ibase = ibuffer[ybase + cx] >> 24 & 0xff;

					if (ibase > 0) {
						// The factor grows as the group's own alpha falls below the destination
						// alpha; for example destination alpha 255 and group alpha 128 gives about
						// 1.99 - 1 = 0.99.
						float factor = opacRow[idx + 3] / (float) ibase - opacRow[idx + 3] / 255f;

						// Calc destination + ((destination - backdrop) * alpha)
						alphaResult[idx + 0] += (alphaResult[idx + 0] - opacRow[idx + 0]) * factor;
						// Each channel is clamped to 0..255 because the adjustment can overshoot.
						alphaResult[idx + 0] = alphaResult[idx + 0] < 0 ? 0 : alphaResult[idx + 0] > 255 ? 255 : alphaResult[idx + 0];
						alphaResult[idx + 1] += (alphaResult[idx + 1] - opacRow[idx + 1]) * factor;
						alphaResult[idx + 1] = alphaResult[idx + 1] < 0 ? 0 : alphaResult[idx + 1] > 255 ? 255 : alphaResult[idx + 1];
						alphaResult[idx + 2] += (alphaResult[idx + 2] - opacRow[idx + 2]) * factor;
						alphaResult[idx + 2] = alphaResult[idx + 2] < 0 ? 0 : alphaResult[idx + 2] > 255 ? 255 : alphaResult[idx + 2];
					}

					// The result takes the group's own alpha, so drawing with comp afterwards
					// blends only the group's coverage.
					alphaResult[idx + 3] = ibase;
				}

				backdropRaster.setPixels(0, cy, width, 1, alphaResult);
			}

			Graphics2D g2 = out.createGraphics();

			g2.setComposite(comp);

			if (clip != null)
				g2.setClip(clip);

			g2.setRenderingHints(PDFRenderHints.getRenderingHints());

			g2.drawImage(backDrop, groupBounds.x, groupBounds.y, null);
		} else {
			Graphics2D g2 = out.createGraphics();

			g2.setComposite(comp);

			if (clip != null)
				g2.setClip(clip);

			g2.setRenderingHints(PDFRenderHints.getRenderingHints());

			g2.drawImage(img, groupBounds.x, groupBounds.y, null);
		}

		return null;
	}

	/**
	 * create a alpha mask for this Form
	 * Returned alpha mask should have filled 0xff for areas that are visible and 0x00 for hidden areas
	 */
	public WritableRaster renderAlphaMask(ContentProcessor cp, AffineTransform matrix) {
		// render bounding shape into mask image

		Rectangle2D outerRect = matrix.createTransformedShape(this.matrix.createTransformedShape(bbox)).getBounds2D();

		// Mask bounds are in device pixels; the returned raster is translated so its coordinates
		// match the device position.
		Rectangle formBounds = outerRect.getBounds();
		Rectangle softMaskBounds = formBounds;

		if (cp.getClipShape() != null) {
			softMaskBounds = cp.graphics.getTransform().createTransformedShape(cp.getClipShape()).getBounds().intersection(softMaskBounds);

			if (softMaskBounds.isEmpty())
				return null;
		}

		BufferedImage maskImage = new BufferedImage(softMaskBounds.width, softMaskBounds.height, BufferedImage.TYPE_INT_ARGB);

		// render separate group
		ContentProcessor maskCP = new ContentProcessor(maskImage);

		// clear to transparent
		maskCP.graphics.setColor(new Color(255, 255, 255, 0));
		maskCP.graphics.setComposite(AlphaComposite.Src);
		maskCP.graphics.fillRect(0, 0, softMaskBounds.width, softMaskBounds.height);
		maskCP.graphics.setComposite(AlphaComposite.SrcOver);

		// apply bounding box
		maskCP.graphics.clipRect(0, 0, softMaskBounds.width, softMaskBounds.height);
		maskCP.graphics.setRenderingHints(PDFRenderHints.getRenderingHints());
		maskCP.graphics.translate(-outerRect.getX(), -outerRect.getY());
		maskCP.graphics.translate(formBounds.x - softMaskBounds.x, formBounds.y - softMaskBounds.y);

		// apply matrix transform
		maskCP.graphics.transform(this.matrix);

		// apply argument matrix: can be XObject matrix or Shading matrix
		maskCP.graphics.transform(matrix);

		// Initialize the graphics state to its initial state
		maskCP.resetGraphicsState();

		// render operators
		for (int c = 0; c < operators.size(); c++)
			operators.get(c).execute(maskCP);

		// turn the image into raster for alpha info
		WritableRaster maskRaster = maskImage.getAlphaRaster();
		WritableRaster alphaRaster;

		// One-band byte raster; setRect copies only the alpha values of the ARGB mask image.
		alphaRaster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, softMaskBounds.width, softMaskBounds.height, 1, null);
		alphaRaster.setRect(maskRaster);

		return alphaRaster.createWritableTranslatedChild(softMaskBounds.x, softMaskBounds.y);
	}

	/**
	 * create a color mask for this Form, drawn over a background of the given fill color
	 */
	public WritableRaster renderColorMask(ContentProcessor cp, AffineTransform matrix, Color fillColor) {
		// render bounding shape into mask image

		Rectangle2D outerRect = matrix.createTransformedShape(this.matrix.createTransformedShape(bbox)).getBounds2D();

		Rectangle formBounds = outerRect.getBounds();
		Rectangle softMaskBounds = formBounds;

		if (cp.getClipShape() != null) {
			softMaskBounds = cp.graphics.getTransform().createTransformedShape(cp.getClipShape()).getBounds().intersection(softMaskBounds);

			if (softMaskBounds.isEmpty())
				return null;
		}

		if (fillColor == null)
			fillColor = Color.black;

		// The gray image wraps this raster directly, so drawing on maskImage fills the raster that
		// is returned.
		WritableRaster maskRaster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, softMaskBounds.width,
				softMaskBounds.height, 1, null);
		ComponentColorModel grayCM = new ComponentColorModel(Colors.colorSpace, false, false, ComponentColorModel.OPAQUE,
				DataBuffer.TYPE_BYTE);
		BufferedImage maskImage = new BufferedImage(grayCM, maskRaster, false, null);

		// render separate group
		ContentProcessor maskCP = new ContentProcessor(maskImage);

		// clear to the fill color
		maskCP.graphics.setColor(fillColor);
		maskCP.graphics.fillRect(0, 0, softMaskBounds.width, softMaskBounds.height);

		// apply bounding box
		maskCP.graphics.clipRect(0, 0, softMaskBounds.width, softMaskBounds.height);
		maskCP.graphics.setRenderingHints(PDFRenderHints.getRenderingHints());
		maskCP.graphics.translate(-outerRect.getX(), -outerRect.getY());
		maskCP.graphics.translate(formBounds.x - softMaskBounds.x, formBounds.y - softMaskBounds.y);

		// apply matrix transform
		maskCP.graphics.transform(this.matrix);

		// apply argument matrix: can be XObject matrix or Shading matrix
		maskCP.graphics.transform(matrix);

		// Initialize the graphics state to its initial state
		maskCP.resetGraphicsState();

		// render operators
		for (int c = 0; c < operators.size(); c++)
			operators.get(c).execute(maskCP);

		maskRaster = maskImage.getRaster();
		return maskRaster.createWritableTranslatedChild(softMaskBounds.x, softMaskBounds.y);
	}

	public AffineTransform getMatrix() {
		return matrix;
	}

	public void setBBox(Rectangle2D rect) {
		bbox = rect;
		// The dictionary, bbox and cached transformedBBox are all updated.
		dictionary.putEntry("BBox", PdfConversions.rectangleToPdfArray(rect));
		transformedBBox = matrix.createTransformedShape(bbox).getBounds2D();
	}

	public String getResourceName(PdfReference ref) throws PDFException {
		return resources.nameImage(ref);
	}

	public PageResources getResources() {
		return resources;
	}

	public void setMatrix(AffineTransform matrix) {
		this.matrix = matrix;

		PdfArray matArr = new PdfArray();
		// Written in PDF matrix order a b c d e f, which matches AffineTransform scaleX, shearY,
		// shearX, scaleY, translateX, translateY.
		matArr.add(new PdfNumber(matrix.getScaleX()));
		matArr.add(new PdfNumber(matrix.getShearY()));
		matArr.add(new PdfNumber(matrix.getShearX()));
		matArr.add(new PdfNumber(matrix.getScaleY()));
		matArr.add(new PdfNumber(matrix.getTranslateX()));
		matArr.add(new PdfNumber(matrix.getTranslateY()));

		dictionary.putEntry("Matrix", matArr);

		transformedBBox = this.matrix.createTransformedShape(bbox).getBounds2D();
	}

	public boolean isDirty() {
		return dirty;
	}

	public void markDirty() {
		dirty = true;
	}

	public void setGroup(boolean f) {
		if (f) {
			PdfDictionary groupDict = new PdfDictionary();
			groupDict.putEntry("S", new PdfName("Transparency"));

			dictionary.putEntry("Group", groupDict);
			group = true;
		} else {
			dictionary.removeIgnoreCase("Group");
			group = false;
		}
	}

	public void clearDirty() {
		dirty = false;
	}

	public boolean isGroup() {
		return group;
	}

	/**
	 * Update this xobject's content stream from its set of operators.
	 * 
	 * @throws PDFException
	 */
	public void writeOperators() throws PDFException {
		ContentStreamWriter writer = new ContentStreamWriter();

		// Write out the XObject's content stream
		for (int i = 0; i < getOperators().size(); ++i) {
			// Written to the dictionary itself when it is a stream, otherwise to its Contents
			// entry.
			getOperators().get(i).write(writer);
		}

		PdfObject target = getDictionary() instanceof PdfStream ? getDictionary() : getDictionary().getResolved("Contents");
		((PdfStream) target).setStreamData(writer.getRawBytes());
	}

	/**
	 * Ask this xobject to re-read its operators from its content stream. This is necessary after writing operators with writeOperators.
	 * 
	 * @throws PDFException
	 */
	public void reloadOperators() throws PDFException {
		operators = parseOperators(); // Cause the operators to be parsed
	}

	/**
	 * Updates the XObject's contents and then reloads its operators
	 * 
	 * @throws PDFException
	 */
	public void commit() throws PDFException {
		// Operators are reparsed after writing so the list matches the stream bytes just written.
		writeOperators();
		reloadOperators();
	}
}
