package com.solvalio.annotation.ui;

import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.model.SelectionStyle;
import com.solvalio.pdf.action.PathIcon;
import com.solvalio.pdf.annotation.AbstractAnnotation;
import com.solvalio.pdf.annotation.CommentItem;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * View component for a text markup annotation, drawn in page space shifted by offsetX and offsetY.
 */
public class TextMarkupAnnotation extends BaseAnnotationView implements AnnotationCapable {

	private PdfViewerPanel owner;

	public TextMarkupAnnotation(CommentItem comment, Point2D drawPage, PdfViewerPanel owner) {
		super(comment, drawPage, owner);
		 
		this.owner = owner;
		
		new DragHandler(this, owner).attachListeners();
	}

	@Override
	public Dimension getDefaultSize() {
		// A size of -1 by -1 is returned because markup bounds come from the annotation, not from
		// an initial drag size.
		return new Dimension(-1, -1);
	}

	@Override
	public void movePoints(int drawWidth, int drawHeight) {
		// Text markup is not resized.
	}

	@Override
	public boolean handleDrag(int kind, Point2D mouse, Point2D start, Point2D prev) {		
		// Hit testing always succeeds here; the exact shape test is done in contains.
		return true;
	}

	@Override
	public int open(java.awt.Window window, boolean isUndoable, boolean isTextSelected) {
		MarkupDialog dialog = new MarkupDialog();
		
		PdfPage page = (PdfPage) getPage();
		
		// Page index 0 is used when the view is not on a page.
		int pageIdx = 0;
		if (page != null) {
			pageIdx = page.getPageIndex();
		}
		
		return dialog.showEditDialog(window, owner, pageIdx, isUndoable, (AbstractAnnotation) annotation, NoteLabels.translator.getString("TextMarkup") + " - " + NoteLabels.translator.getString("AnnotationProperties"));
	}

	@Override
	public AnnotationCapable copyFor(NotesViewer viewer, PageView pageView) {
		return null;
	}
	
	/**
	 * Points are mapped back from screen to page coordinates so the test uses the annotation
	 * rectangle, not the component bounds.
	 */
	@Override
	public boolean contains(int x, int y) {
		// Return false if out of bounds
		if (x < 0 || y < 0 || x >= getBounds().width || y >= getBounds().height)
			return false;

		// else create an AffineTransform from this component's transform with
		// the CropBox translation
		AffineTransform rt = new AffineTransform(getTransform());
		// The translation is added after the component transform, so it applies in page units,
		// matching paint.
		rt.translate(offsetX, offsetY);
		
		try {
			// Transform the click point (x, y) from screen space into the
			// PDFPage point (selectedX, selectedY)
			Point2D selectedPoint = rt.createInverse().transform(new Point(x, y), null);

			// Return true if the bound intersect the specified coordinates
			return annotation.getRectangle().contains(selectedPoint);
		} catch (NoninvertibleTransformException e) {
			// Should not happen
		}

		return false;
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		
		AffineTransform at = g2d.getTransform();
		g2d.transform(getTransform());
		g2d.translate(offsetX, offsetY);
		
		
		// When region repaint is on, highlights are drawn by the page view itself, so drawing them
		// here would draw them twice.
		if (!PlatformUtils.isRegionRepaintEnabled() || !StringUtil.areEqual((Object) annotation.getSubtype(), (Object) "Highlight")) {
			annotation.paint(g2d);
		}
		
		// The saved transform is restored before the outline and icon because those do their own
		// transforming.
		g2d.setTransform(at);
		
		if (isHighlighted()) {
			paintHighlight(g2d);
		}
		
		paintNoteIcon(g);
	}
	
	/**
	 * Draws the outline of the annotation shape.
	 * 
	 * @param g2d
	 *            the graphics to draw on
	 */
	@Override
	public void paintHighlight(Graphics2D g2d) {
		if (hasHighlightStyle()) {
			g2d.setStroke(SelectionStyle.getStroke());
			g2d.setColor(SelectionStyle.getColor());
			Shape sh = annotation.getLocalShapeWithMargin();
			GeneralPath gp = new GeneralPath(sh);
			// The offset is applied before the component transform so the outline matches the drawn
			// annotation.
			gp.transform(AffineTransform.getTranslateInstance(offsetX, offsetY));
			gp.transform(getTransform());
			g2d.draw(gp);
		}
	}

	@Override
	public int getType() {
		return 0;
	}
	
	@Override
	public void refresh() {
		updateBounds();
		// With region repaint the parent page view redraws the new bounds, since highlights are
		// drawn there.
		if (PlatformUtils.isRegionRepaintEnabled() && getParent() != null && getParent() instanceof PageView) {
			((PageView) getParent()).repaintRegion(getBounds());
		} else {
			repaint();
		}
	}
	

	/**
	 * Paints the note flag icon near the top-right corner of the topmost quad
	 * when note flags are enabled and the annotation has contents.
	 * @param g
	 *            the graphics to paint on
	 */
	protected void paintNoteIcon(Graphics g) {
		if (ClientProperties.isFlagDB(getViewer()) && !StringUtil.isEmpty((Object) annotation.getContents())) {
			int height = PathIcon.regularPaint.getIconHeight();
			int width = PathIcon.regularPaint.getIconWidth();
			
			// getTopmostQuad returns null without quads, which would throw here, so text with
			// contents is expected to have quads.
			Point2D[] topmostQuad = getTopmostQuad();
			// Assumes quad points 0 and 2 lie on opposite horizontal edges; the height is used to
			// keep the icon a quarter of the quad height above its top.
			int quadHeight = (int) (topmostQuad[2].getY() - topmostQuad[0].getY());
			
			// The icon box is placed from the annotation origin in page units and then mapped to
			// screen pixels by this component's transform, so it follows the view rotation.
			double scale = getEffectiveScale();
			Rectangle icon = getTransform().createTransformedShape(new Rectangle2D.Double(topmostQuad[1].getX() - annotation.getOrigin().getX(), Math.abs(quadHeight) / 4.0 - height / scale, width / scale, height / scale)).getBounds();
			int x = icon.x;
			int y = icon.y;
			
			Rectangle clip = g.getClipBounds();
			// The clip is cleared only when the icon would fall outside the component, and it is
			// always restored after painting.
			if (!clip.contains(x, y, width, height)) {
				// The top right will most likely be outside of the annotation bounds
				g.setClip(null);
			}
			PathIcon.regularPaint.paintIcon(this, g, x, y);
			g.setClip(clip.x, clip.y, clip.width, clip.height);
		}
	}
	
	/**
	 * Returns the quad whose top-right point (max x, min y) is the topmost,
	 * preferring the rightmost one on ties.
	 * 
	 * Handling all possible orientations of quads is not attempted; the top
	 * right is calculated by minY and maxX.
	 * 
	 * @return the quad, or null when there are no quads
	 */
	private Point2D[] getTopmostQuad() {
		Vector quadPointsv = ((CommentItem) annotation).getInkPaths();
		if (quadPointsv != null && quadPointsv.size() > 0) {
			Point2D[] topMostQuad = (Point2D[]) quadPointsv.get(0);
			
			Point topMostQuadPoint = getTopRightPoint(topMostQuad);
			
			int topX = topMostQuadPoint.x;
			int topY = topMostQuadPoint.y;
			// The loop starts at 0 and rechecks the first quad; that is harmless because equal
			// points never replace it.
			for (int i = 0; i < quadPointsv.size(); ++i) {
				Point2D[] qi = (Point2D[]) quadPointsv.get(i);
				Point currentTopRightPoint = getTopRightPoint(qi);
				if (currentTopRightPoint.y < topY) {
					topMostQuad = qi;
					topX = currentTopRightPoint.x;
					topY = currentTopRightPoint.y;
				} else if (currentTopRightPoint.y == topY) {
					if (currentTopRightPoint.x > topX) {
						topMostQuad = qi;
						topX = currentTopRightPoint.x;
					}
				}
			}
			return topMostQuad;
		}
		
		return null;
	}
	
	private Point getTopRightPoint(Point2D[] quad) {
		// Only the first three points are read; the fourth is ignored.
		double maxX = Math.max(quad[0].getX(), Math.max(quad[1].getX(), quad[2].getX()));
		double minY = Math.min(quad[0].getY(), Math.min(quad[1].getY(), quad[2].getY()));
		return new Point((int) maxX, (int) minY);
	}

}
