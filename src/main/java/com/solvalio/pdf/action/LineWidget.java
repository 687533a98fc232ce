/*
 * Line annotation widget whose hit test follows the drawn line rather than its bounding box, and
 * which keeps the annotation's fractional bounds in step with the widget's integer bounds.
 * contains maps a component point into page space and measures its distance to the line's
 * segments. updateAnnotationBounds and updateOffsets convert between model bounds and annotation
 * bounds in opposite directions through origin. A centred note icon marks lines without an end
 * arrow that have contents.
 */
package com.solvalio.pdf.action;

import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotation.AbstractLineAnnotation;
import com.solvalio.pdf.annotation.TextContentAnnotation;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ZoomableComponent;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class LineWidget extends TextAwareAnnotation {
	private static final int TOLERANCE = 4;
	// Larger hit distance for finger input in touch mode.
	private final int touchTolerance = 3 * TOLERANCE;

	public LineWidget(TextContentAnnotation line, Point2D loc, ActionVisitor v) {
		super(line, loc, v);
	}
	
	@Override
	public boolean contains(int x, int y) {
		if (x < 0 || y < 0 || x >= getBounds().width || y >= getBounds().height) return false;
		
		// Adding the component's position gives parent coordinates, which the parent's inverse
		// transform expects.
		Point2D.Double transPoint = new Point2D.Double(x + getBounds().x, y + getBounds().y);
		
		// Convert the point to page coordinates.
		((ZoomableComponent) getParent()).getInverseTransform().transform(transPoint, transPoint);
		transPoint.x += ((PageView) getParent()).getPage().getDisplayX();
		transPoint.y += ((PageView) getParent()).getPage().getDisplayY();
		
		TextContentAnnotation line = (TextContentAnnotation) getAnnotation();

		if (line.hasEndArrow()) {
			// With an end arrow, the drawn segment gets twice the base tolerance, 8 or 24 in touch
			// mode, and no border term.
			if (Line2D.ptSegDist(line.getDrawStartX(), line.getDrawStartY(), line.getDrawEndX(), line.getDrawEndY(), 
					transPoint.x, transPoint.y) < 2 * (ClientProperties.isTouchMode(getDocumentModel()) ? touchTolerance : TOLERANCE)) {
				return true;
			}
						
			// The stubs between the drawn ends and the true start and end points use the base
			// tolerance plus half the border width.
			if (Line2D.ptSegDist(line.getDrawStartX(), line.getDrawStartY(), line.getStartX(), line.getStartY(), transPoint.x, transPoint.y) < (ClientProperties.isTouchMode(getDocumentModel()) ? touchTolerance : TOLERANCE) + ((AbstractLineAnnotation) annotation).getBorderLineWidth() / 2) {
				return true;
			}

		
			if (Line2D.ptSegDist(line.getDrawEndX(), line.getDrawEndY(), line.getEndX(), line.getEndY(), transPoint.x, transPoint.y) < (ClientProperties.isTouchMode(getDocumentModel()) ? touchTolerance : TOLERANCE) + ((AbstractLineAnnotation) annotation).getBorderLineWidth() / 2) {
				return true;
			}
		} else {
			// Without an arrow only one segment is tested; with TOLERANCE 4 and a border 2 wide,
			// any point closer than 5 page units hits.
			if (Line2D.ptSegDist(line.getStartX(), line.getStartY(), line.getEndX(), line.getEndY(), transPoint.x, transPoint.y)  < (ClientProperties.isTouchMode(getDocumentModel()) ? touchTolerance : TOLERANCE) + ((AbstractLineAnnotation) annotation).getBorderLineWidth() / 2) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected void updateAnnotationBounds() {
		Rectangle2D.Double newBounds = new Rectangle2D.Double();

		newBounds.setRect(getModelBounds());
		newBounds.x += origin.getX();
		newBounds.y += origin.getY();
		
		annotation.setBounds(newBounds);
		offsetY = 0;
		offsetX = 0;
	}
	
	
	@Override
	public void updateOffsets() {
		Rectangle2D annotBounds = annotation.getBounds();
		Rectangle2D.Double widgetBounds = new Rectangle2D.Double(annotBounds.getX() - origin.getX(),
				 													annotBounds.getY() - origin.getY(),
																	annotBounds.getWidth(),
																   annotBounds.getHeight());
		// getBounds floors the origin and widens the size to cover the double rectangle; the lost
		// fraction goes into offsetX and offsetY, so an x of 10.6 gives bounds x 10 and offsetX
		// 0.6.
		Rectangle newBounds = widgetBounds.getBounds();
		
		this.offsetX = widgetBounds.getX() - newBounds.x;
		this.offsetY = widgetBounds.getY() - newBounds.y;
		
		setModelBounds(newBounds);
		updateBounds();
	}

	@Override
	public void paintHighlight(Graphics2D g) {
		// Lines with contents get an icon in their center.
		if (ClientProperties.isShowNoteIcons(getDocumentModel()) && !((TextContentAnnotation) annotation).hasEndArrow()
				&& !StringUtil.isEmpty(annotation.getContents())) {
			// Integer centring: a widget 40 wide and an icon 16 wide give iconX 12.
			int iconX = getWidth() / 2 - PathIcon.regularPaint.getIconWidth() / 2;
			int iconY = getHeight() / 2 - PathIcon.regularPaint.getIconHeight() / 2;

			PathIcon.regularPaint.paintIcon(this, g, iconX, iconY);
		}
	}
}
