/*
 * Shows an ellipse annotation as a Swing component on a page view and decides which mouse points
 * hit it. The constructor adds corner and edge resize handles through a DragHandler, and
 * setHighlighted shows them only while the shape is selected. contains checks the component
 * rectangle first, then the visible handles, then the ellipse: rotated shapes use the annotation's
 * own hitTest, and unrotated ones use a focal-distance test. Handle drags resize the shape at the
 * viewer's scale, and open edits the underlying annotation in a ShapePropertiesDialog.
 */
package com.solvalio.annotation.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.CaretDefaults;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.annotation.AbstractLineAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ResizeHandle;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.viewer.PdfViewerPanel;

public class CircleAnnotation extends BaseAnnotationView implements AnnotationCapable {
	/** Handle sizes in pixels, shared with the selection handles. */
	private static final int HandleSize = com.solvalio.annotation.ui.ResizeHandle.SIZE;
	private static final int LargeHandleSize = com.solvalio.annotation.ui.ResizeHandle.LARGE_SIZE;
	private PdfViewerPanel viewer;
	private DragHandler handles;
	
	public CircleAnnotation (com.solvalio.pdf.annotation.CircleAnnotation circle, Point2D location, PdfViewerPanel viewer)
	{
		super (circle, location, viewer);
		this.viewer = viewer;
		// The DragHandler is built after super has set up the view; listeners are attached, then
		// corner handles are added before edge handles.
		handles = new DragHandler (this, viewer);

		handles.attachListeners();
		handles.addHandles();
		handles.addEdgeHandles();
	}

	public int getType() {
		return CaretDefaults.getMode();
	}

	public Dimension getDefaultSize() {
		return CaretDefaults.getSize();
	}
	
	public boolean contains(int x, int y) {
		// Points outside the component's own rectangle are rejected before any geometry is
		// computed.
		if (x < 0 || y < 0 || x >= getBounds().width || y >= getBounds().height) {
			return false;
		}
		
		// A shown resize handle takes its press wherever it lies, on the outline or off it.
		if (hitTestChildren(new Point (x, y))) {
			return true;
		}
		
		// Rotated shapes convert to page space and delegate to the circle's own hitTest.
		if (getAnnotation().getRotation() % 360 != 0) {
			Point p = new Point (x, y);
			p = ((PageView)getParent()).convertToPage(this, p);

			// The tolerance is the border width plus one handle size, or two handle sizes when
			// ClientProperties.isFlagR holds: with a border of 2 and a handle size of 6 it is 8,
			// or 14.
			int w = (int)((AbstractLineAnnotation)annotation).getBorderLineWidth() + HandleSize * (ClientProperties.isFlagR (viewer) ? 2 : 1);
			return ((com.solvalio.pdf.annotation.CircleAnnotation)getAnnotation()).hitTest(p, w);
		} else {
			// The point is moved into the annotation's coordinates: it is offset by the
			// component's position, the zoom is undone with the inverse transform, and the shown
			// page's display offset is added.
			Point2D.Double p = new Point2D.Double(x + getBounds().x, y + getBounds().y);

			((ZoomableComponent)getParent()).getInverseTransform().transform(p, p);
			p.x += ((PageView)getParent()).getShownPage().getDisplayX();
			p.y += ((PageView)getParent()).getShownPage().getDisplayY();
			
			Rectangle2D rect2 = getAnnotation().getBounds();
			// The focal distance c = sqrt(a² − b²) comes from the half major and half minor axes;
			// a 100×60 box gives a = 50, b = 30 and c = 40.
			double dist = Math.sqrt (Math.pow(Math.max(rect2.getWidth(), rect2.getHeight()) / 2, 2) - Math.pow (Math.min(rect2.getWidth(), rect2.getHeight()) / 2, 2));
			double dist2 = 0;
			// When width exceeds height the foci lie on the horizontal axis. Equal sides fall to
			// the else branch, where c is 0 and both foci sit at the center, which makes this a
			// circle test.
			if (rect2.getWidth() > rect2.getHeight()) {
				double centerX = rect2.getCenterX();
				double centerY = rect2.getCenterY();
				double f1x = centerX - dist;
				double f1y = centerY;
				double f2x = centerX + dist;
				double f2y = centerY;
				// On the ellipse the two focal distances add up to the major axis: in the 100×60
				// box, the point 50 right of center gives 90 + 10 = 100.
				dist2 = p.distance (f1x, f1y) + p.distance (f2x, f2y);
				// Without an interior color only the outline counts, so the sum must lie near the
				// width; a filled shape accepts any sum below width plus tolerance, which covers
				// its inside.
				if (((AbstractLineAnnotation)annotation).getInteriorColor() == null) {
					if (isOnCorner (x, y) || Math.abs (dist2 - rect2.getWidth()) < (ClientProperties.isFlagR (viewer) ? LargeHandleSize : HandleSize) + ((AbstractLineAnnotation)annotation).getBorderLineWidth()) {
						return true;
					}
				} else {
					if (isOnCorner (x, y) || dist2 < rect2.getWidth() + (ClientProperties.isFlagR (viewer) ? LargeHandleSize : HandleSize) + ((AbstractLineAnnotation)annotation).getBorderLineWidth()) {
						return true;
					}
				}
			} else {
				double centerX = rect2.getCenterX();
				double centerY = rect2.getCenterY();
				double f1y = centerY - dist;
				double f1x = centerX;
				double f2y = centerY + dist;
				double f2x = centerX;
				dist2 = p.distance (f1x, f1y) + p.distance (f2x, f2y);
				if (((AbstractLineAnnotation)annotation).getInteriorColor() == null) {
					if (isOnCorner (x, y) || Math.abs (dist2 - rect2.getHeight()) < (ClientProperties.isFlagR (viewer) ? LargeHandleSize : HandleSize) + ((AbstractLineAnnotation)annotation).getBorderLineWidth()) {
						return true;
					}
				} else {
					if (isOnCorner (x, y) || dist2 < rect2.getHeight() + (ClientProperties.isFlagR (viewer) ? LargeHandleSize : HandleSize) + ((AbstractLineAnnotation)annotation).getBorderLineWidth()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Each handle's contains expects its own coordinates, so the point is converted per child.
	 * Hidden handles (the shape not selected) are not hit.
	 */
	private boolean hitTestChildren(Point p){
		for(int i = 0; i < getComponentCount(); i++){
			if(getComponent(i) instanceof ResizeHandle && getComponent(i).isVisible()){
				Point point = SwingUtilities.convertPoint(this, p, getComponent(i));
				
				if(((ResizeHandle)getComponent(i)).contains(point)){
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Corner zones are s-by-s squares at the four corners, using the large size when
	 * ClientProperties.isFlagR holds; they count only while the shape is highlighted.
	 */
	private boolean isOnCorner (int x, int y) {
		int s = ClientProperties.isFlagR (viewer) ? LargeHandleSize : HandleSize;
		return isHighlighted() && ((x < s && (y < s || y > getBounds().height - s)) ||
				(x > getBounds().width - s && (y < s || y > getBounds().height - s)));
	}
	
	public void paint(Graphics g) {
		// The stroke is saved and restored around super.paint, so paintChildren draws the handles
		// with the caller's stroke.
		Stroke s = ((Graphics2D)g).getStroke();

		super.paint(g);
		
		((Graphics2D)g).setStroke(s);
		paintChildren(g);
	}

	/**
	 * Alters the points of the annotation that define how it is drawn.
	 * @param dx The change to be applied to the x axis
	 * @param dy The change to be applied to the y axis
	 */
	public void movePoints(int dx, int dy) {
		moveBy(dx, dy);
	}
	
	public boolean handleDrag(int handle, Point2D pageStartPt, Point2D pageStartFixed, Point2D pageEnd) {
		// Only handles 0 and 1 resize. The smaller coordinates become the origin and the absolute
		// differences the size, so dragging past the start mirrors the box instead of giving a
		// negative width. Other handles change nothing but still return true.
		if (handle == 0 || handle == 1) {
			setBoundsWithScale((int)Math.min(pageStartPt.getX(), pageEnd.getX()), (int)Math.min(pageStartPt.getY(), pageEnd.getY()), 
					(int)Math.abs(pageEnd.getX() - pageStartPt.getX()), (int)Math.abs(pageEnd.getY() - pageStartPt.getY()), viewer.getScale() / 100.0);
		}
		return true;
	}
	
	public int open(Window owner, boolean isEditable, boolean propertiesOnly) {
		ShapePropertiesDialog dlg = new ShapePropertiesDialog();
		
		// The page index falls back to 0 when the view has no page.
		int pageIndex = 0;
		PdfPage page0 = (PdfPage)getPage();
		if (page0 != null) {
			pageIndex = page0.getPageIndex();
		}
		
		return dlg.editAnnotation (owner, viewer, pageIndex, isEditable, 
				(AbstractLineAnnotation)annotation, propertiesOnly,
				propertiesOnly ? NoteLabels.translator.getString("Properties") : 
						(Messages.Localizer.getString("Circle") + " - " + NoteLabels.translator.getString("AnnotationProperties")));
	}

	@Override
	public AnnotationCapable copyFor(NotesViewer newViewer, PageView pageView) {
		PdfAnnotation tmp = getAnnotation ();
		PdfAnnotation t = tmp.getRelated();
		// Only the related annotation is copied; it starts at (0, 0) at the new viewer's scale,
		// and null is returned when there is none.
		if(t != null){
			CircleAnnotation view = new CircleAnnotation ((com.solvalio.pdf.annotation.CircleAnnotation)t, new Point2D.Double (0, 0), newViewer);
			view.setScale (newViewer.getScale() / 100.0);
			return view;
		}
		
		return null;
	}
	
	@Override
	public void setHighlighted (boolean selected) {
		super.setHighlighted (selected);
		// Handle visibility follows selection, so hitTestChildren never lets a hidden handle claim
		// a press.
		handles.setHandlesVisible(selected);
	}
	
	@Override
	public void updateOffsets () {
		super.updateOffsets();
		
		updateTransform();
	}

	protected void onRemove () {
		updateOffsets ();
		super.onRemove();
	}
}
