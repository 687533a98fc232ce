/*
 * Paints a tiling pattern. The constructor reads the pattern stream's bounding box, steps, paint
 * type and matrix, and records the stream's content operators once. fillShape then replays those
 * operators for every tile position that can touch the painted area, either by stamping one
 * pre-rendered tile image or by replaying the operators directly in pattern space. For uncoloured
 * patterns, setPaint supplies the colour that paintChildren applies before each replay.
 * writeStream serialises the recorded operators back into the stream.
 */
package com.solvalio.rb.shading;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.PdfTokenReader;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.render.DefaultPaints;
import com.solvalio.pdf.content.OperationRecorder;
import com.solvalio.pdf.content.ShapePainter;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;

public class Painter extends AbstractShading {

	/**
	 * Maps pattern space to default space; identity when the stream has no Matrix.
	 */
	protected AffineTransform matrix;
	
	/**
	 * Recorded once and replayed for every tile; writeStream writes this same list, so edits to it
	 * show in both.
	 */
	protected List<ContentOperator> children;
	protected double xStep;
	protected double yStep;

	private ShapePainter paint;
	private Rectangle2D bbox;
	private PageResources resources;

	private PdfStream stream;

	/**
	 * 2 marks an uncoloured pattern, the only value isUncolored and paintChildren react to.
	 */
	private int paintType;

	/**
	 * Fully transparent white, used to clear the tile image before drawing into it.
	 */
	private static final Color TRANSPARENT = new Color(255, 255, 255, 0);
	
	/*
	 * 256 * 256
	 */
	private static final int MAX_PIXELS = 65536;

	public Painter(PdfStream tilingStream, PageResourceManager loader) throws PDFException {
		
		this.stream = tilingStream;
		bbox = PdfConversions.toRectangle((PdfArray)tilingStream.getResolved("BBox"));
		//Ensure positive
		xStep = Math.abs(StringUtil.toDouble(tilingStream.getResolved("XStep")));
		yStep = Math.abs(StringUtil.toDouble(tilingStream.getResolved("YStep")));
		paintType = StringUtil.toInt(tilingStream.getResolved("PaintType"));
		
		matrix = new AffineTransform();
		if (tilingStream.getResolved("Matrix") != null) {
			PdfArray mArray = (PdfArray)tilingStream.getResolved("Matrix");
			matrix = new AffineTransform(StringUtil.toDouble(mArray.getResolved(0)), StringUtil.toDouble(mArray.getResolved(1)),
					StringUtil.toDouble(mArray.getResolved(2)), StringUtil.toDouble(mArray.getResolved(3)), StringUtil.toDouble(mArray.getResolved(4)), StringUtil.toDouble(mArray.getResolved(5)));
		}
		
		// Resources come from the pattern stream itself, so its operators resolve names against
		// the pattern's own Resources.
		resources = new PageResources(tilingStream);
		OperationRecorder or = new OperationRecorder(resources, loader, tilingStream);

		// Parsing happens here, once, so each fill replays the same list without decoding the
		// stream again.
		or.processContentStream(new PdfTokenReader(tilingStream.getDecodedStream()));
		
		children = or.getOperations();
	}
	
	public void setPaint(ShapePainter paint) {
		this.paint = paint;
	}
	
	@Override
	public void fillShape(ContentProcessor cp, Shape pathPainted, AffineTransform pathPageTransform) {
		try {
			
			// Transform into tiling pattern space by concatenating the pattern matrix
			// to the base transform
			AffineTransform baseTransform = new AffineTransform(cp.getBaseTransform());
			baseTransform.concatenate(matrix);

			// Work on a copy so the clip and transform changes below do not reach the caller's
			// processor.
			ContentProcessor contentProcessor = cp.copy(false);
			// use the clipped shape to set the bounds
			contentProcessor.graphics.clip(pathPainted);

			Shape clip = contentProcessor.graphics.getClip();
			// The clip goes to page space, then through the render matrix, then through the
			// inverse pattern matrix, giving rect as the area to cover in pattern space.
			Shape pCl = pathPageTransform.createTransformedShape(clip);
			Shape pTCl = contentProcessor.getRenderState().getMatrix().createTransformedShape(pCl);
	
			Rectangle2D rect = matrix.createInverse().createTransformedShape(pTCl).getBounds2D();
	
			//if xStep is zero, then paint only once.
			double startX = xStep == 0 ? 0 : Math.ceil((rect.getX() - bbox.getMaxX()) / xStep) * xStep;
			double startY = yStep == 0 ? 0 : Math.ceil((rect.getY() - bbox.getMaxY()) / yStep) * yStep;
			// Last step multiple whose tile left edge still lies at or before rect's right edge.
			double endX = Math.floor((rect.getMaxX() - bbox.getMinX())/xStep) * xStep;
			double endY = Math.floor((rect.getMaxY() - bbox.getMinY()) / yStep) * yStep;
			
			// The optimized tile image is created with the base transform, so every item
			// is drawn already rotated and scaled.
			Rectangle2D tileRect1 = baseTransform.createTransformedShape(bbox).getBounds2D();
			
			// Tile size in whole device pixels, from the bounds of the bbox under the base
			// transform.
			int rbbx = tileRect1.getBounds().width;
			int rbby = tileRect1.getBounds().height;
			
			BufferedImage optImage = null;
			// If the total number of pixels is too large, just have the content processor
			// draw each tile + box directly.
			if ((startX != endX || startY != endY) && (rbbx * rbby <= MAX_PIXELS)) {
				optImage = new BufferedImage(rbbx, rbby, BufferedImage.TYPE_INT_ARGB);
				ContentProcessor subProcessor = new ContentProcessor(optImage);
				subProcessor.graphics.setRenderingHints(PDFRenderHints.getRenderingHints());
	
				// Src makes the transparent fill replace pixels rather than blend; SrcOver then
				// restores normal blending for the tile content.
				subProcessor.graphics.setComposite(AlphaComposite.Src);
				subProcessor.graphics.setColor(TRANSPARENT);	
				subProcessor.graphics.fillRect(0, 0, optImage.getWidth(), optImage.getHeight());
				subProcessor.graphics.setComposite(AlphaComposite.SrcOver);
				
				// Translating first moves the bbox's device bounds to the image origin, so nothing
				// drawn is cut off at negative coordinates.
				subProcessor.graphics.translate(-tileRect1.getX(), -tileRect1.getY());
				subProcessor.graphics.transform(baseTransform);
	
				paintChildren(subProcessor);
				// Identity lets each drawImage call below place the tile directly in device
				// pixels.
				contentProcessor.graphics.setTransform(ContentProcessor.IDENTITY);
			} else {
				// Move the graphics into pattern space so that tiles are painted directly
				contentProcessor.graphics.transform(pathPageTransform.createInverse());
				contentProcessor.graphics.transform(contentProcessor.getRenderState().getMatrix().createInverse());
				contentProcessor.graphics.transform(matrix);
				// Paints are reset and then set to defaults so tile content starts from default
				// colours, not the paint that invoked the pattern.
				contentProcessor.getRenderState().setFillPaint(DefaultPaints.RESET);
				contentProcessor.getRenderState().setStrokePaint(DefaultPaints.RESET);
				contentProcessor.getRenderState().setFillPaint(DefaultPaints.DEFAULT);
				contentProcessor.getRenderState().setStrokePaint(DefaultPaints.DEFAULT);
			}
					
			// Reused for every tile: moved to the tile's bbox offset, and its base-transformed
			// bounds give the image's device position.
			Rectangle2D.Double tileRect = new Rectangle2D.Double(0, 0, bbox.getWidth(), bbox.getHeight());
			AffineTransform at = new AffineTransform();

			
			// The branches cover both steps positive, only x, only y, or neither; loop limits are
			// rect's max minus bbox min, as in endX and endY.
			if (xStep > 0 && yStep > 0) {
				for (double y = startY, maxy = rect.getMaxY() - bbox.getMinY(); y <= maxy; y += yStep) {
					tileRect.y = y + bbox.getMinY();
					
					for (double x = startX, maxx = rect.getMaxX() - bbox.getMinX(); x <= maxx; x += xStep) {
						tileRect.x = x + bbox.getMinX();
						
						if (optImage != null) {
							Rectangle2D tileRect2 = baseTransform.createTransformedShape(tileRect).getBounds2D();
							at.setToTranslation(tileRect2.getMinX(), tileRect2.getMinY());
							contentProcessor.graphics.drawImage(optImage, at, null);
						} else {
							// A fresh copy per tile keeps each translation from adding up across
							// tiles.
							ContentProcessor patternCP = contentProcessor.copy(true);
							patternCP.graphics.translate(x, y);
							paintChildren(patternCP);
						}
					}
				}
			} else if (xStep > 0) {
				// Only x repeats, so a single row is drawn at startY.
				tileRect.y = startY + bbox.getMinY();

				for (double x = startX, maxx = rect.getMaxX() - bbox.getMinX(); x <= maxx; x += xStep) {
					tileRect.x = x + bbox.getMinX();
					
					if (optImage != null) {
						Rectangle2D tileRect2 = baseTransform.createTransformedShape(tileRect).getBounds2D();
						at.setToTranslation(tileRect2.getMinX(), tileRect2.getMinY());
						contentProcessor.graphics.drawImage(optImage, at, null);
					} else {
						ContentProcessor patternCP = contentProcessor.copy(true);
						patternCP.graphics.translate(x, 0);
						paintChildren(patternCP);
					}
				}
			} else if (yStep > 0) {
				// Only y repeats; x stays fixed and tileRect.y is advanced by hand with each step.
				tileRect.y = startY + bbox.getMinY();
				tileRect.x = startX + bbox.getMinX();
				for (double y = startY , maxy = rect.getMaxY() - bbox.getMinY(); y <= maxy; y += yStep) {
					if (optImage != null) {
						Rectangle2D tileRect2 = baseTransform.createTransformedShape(tileRect).getBounds2D();
						at.setToTranslation(tileRect2.getMinX(), tileRect2.getMinY());
						contentProcessor.graphics.drawImage(optImage, at, null);
					} else {
						ContentProcessor patternCP = contentProcessor.copy(true);
						patternCP.graphics.translate(0, y);
						paintChildren(patternCP);
					}
					
					tileRect.y += yStep;
				}
			} else { // if (xStep == 0 && yStep == 0)
				// Neither step is positive, so a single tile is drawn at the origin.
				if (optImage != null) {
					contentProcessor.graphics.drawImage(optImage, 0, 0, null);
				} else {
					ContentProcessor patternCP = contentProcessor.copy(true);
					paintChildren(patternCP);
				}
			}
		} catch (NoninvertibleTransformException e) {
			// A non-invertible transform is reported only on the error stream; the fill stops at
			// that point.
			e.printStackTrace();
		}
	}
	
	/**
	 * Operators run in recorded order on the given processor; for an uncoloured pattern with a
	 * paint set, fill and stroke paint are set first.
	 */
	private void paintChildren(ContentProcessor contentProcessor) {
		if (paintType == 2 && paint != null) {
			contentProcessor.getRenderState().setFillPaint(paint);
			contentProcessor.getRenderState().setStrokePaint(paint);
		}

		for (int i = 0; i < children.size(); i++) {
			children.get(i).execute(contentProcessor);
		}
	}
	
	public List<ContentOperator> getChildren() {
		return children;
	}

	/**
	 * @return the resources
	 */
	public PageResources getResources() {
		return resources;
	}

	public PdfStream getStream() {
		return stream;
	}

	public AffineTransform getMatrix() {
		return matrix;
	}

	public Rectangle2D getBBox() {
		return bbox;
	}

	public boolean isUncolored() {
		if (paintType == 2) {
			return true;
		}
		return false;
	}

	/**
	 * Writes the content operators back to the pattern's stream.
	 * 
	 * @throws PDFException
	 */
	public void writeStream() throws PDFException {
		ContentStreamWriter csw = new ContentStreamWriter();
		List<ContentOperator> cos = getChildren();
		for(ContentOperator co : cos) {
			co.write(csw);
		}
		getStream().setCompressedData(csw.getRawBytes());
	}
	
}
