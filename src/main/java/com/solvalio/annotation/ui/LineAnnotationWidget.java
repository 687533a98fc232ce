/*
 * On-page widget for line, arrow and distance annotations that keeps draggable handles in step
 * with the annotation's endpoints. Drags and moves turn screen points into annotation coordinates
 * through the inverse transform, update the annotation, then reposition the handles through
 * updateHandles. Distance lines, which are those with an end arrow, also push their coordinates
 * and length to a measurement sink stored in the view's client properties.
 */
package com.solvalio.annotation.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import com.solvalio.graphics.PdfPage;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.ArrowDefaults;
import com.solvalio.n.defaults.LineArrowDefaults;
import com.solvalio.n.defaults.TextDefaults2;
import com.solvalio.annotation.tool.MeasureResultSink;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.annotations.EditableComment;
import com.solvalio.pdf.annotation.AbstractLineAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.TextContentAnnotation;
import com.solvalio.pdf.action.LineWidget;
import com.solvalio.pdf.action.PopupEditor;
import com.solvalio.pdf.font3.PdfFontFactory;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.viewer.PdfViewerPanel;

public class LineAnnotationWidget extends LineWidget implements AnnotationCapable, DialogOpener, Refreshable {

	/**
	 * Only distance lines can start with this set, and the value is read from LineArrowDefaults.
	 */
	private boolean nativeDialog;
	private ResizeHandle startHandle;
	private ResizeHandle midHandle;
	private ResizeHandle endHandle;
	private ResizeHandle dimensionHandle;
	/**
	 * These hold the arrow types recorded when handle 0 is dragged. handleDrag reuses them to
	 * assign the endings whenever the two points swap.
	 */
	private int savedX;
	private int savedY;
	private PdfViewerPanel view;
	private DragHandler handles;
	private boolean propertiesMode = false;
 
	public LineAnnotationWidget(TextContentAnnotation a, Point2D location, PdfViewerPanel view) {
		super(a, location, view);
		this.view = view;
		nativeDialog = isDistance() ? LineArrowDefaults.isEnabled() : false;

		handles = new DragHandler(this, view);
		handles.attachListeners();
		startHandle = handles.addPositionedHandle(0, 0, createMoveCursor(), 1);
		endHandle = handles.addPositionedHandle(0, 0, createMoveCursor(), 2);
		// Distance lines get a dimension handle and all other lines get a midpoint handle, so
		// exactly one of dimensionHandle and midHandle is set. updateHandles relies on this split.
		if (a.hasEndArrow()) {			
			dimensionHandle = handles.addPositionedHandle(0, 0, createMoveCursor(), 3);		
		} else {			
			midHandle = handles.addHandle(0, 0, 13);
		}		
		// On a windowScale change the move cursors are rebuilt to suit the new scale. The midpoint
		// handle has no such cursor.
		handleScaleListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("windowScale")) { //$NON-NLS-1$
					startHandle.setCursor(createMoveCursor());
					endHandle.setCursor(createMoveCursor());
					if (dimensionHandle != null) {
						dimensionHandle.setCursor(createMoveCursor());
					}
				}
			}
		};

		updateHandles();
	}

	@Override
	protected PopupEditor createPopup() {
		return new PropertiesDialog(annotation, this, true, view);
	}

	public boolean isDistance() {
		return ((TextContentAnnotation) annotation).hasEndArrow();
	}

	public boolean isNativeDialog() {
		return nativeDialog;
	}

	/**
	 * Also stores the flag in LineArrowDefaults and sets the annotation's caption flag to the same
	 * value.
	 */
	public void setNativeDialog(boolean modeless) {
		nativeDialog = modeless;
		LineArrowDefaults.setEnabled(nativeDialog);
		((TextContentAnnotation) annotation).setCaption(nativeDialog);
	}

	@Override
	public int getType() {
		// The start-arrow test comes first, so an annotation with both arrow flags is treated as
		// an arrow.
		if (((EditableComment) annotation).hasStartArrow()) {
			return ArrowDefaults.getMode();
		} else if (((EditableComment) annotation).hasEndArrow()) {
			return LineArrowDefaults.getMode();			
		} else {
			return TextDefaults2.getMode();
		}

	}

	@Override
	public Dimension getDefaultSize() {
		if (((EditableComment) annotation).hasStartArrow()) {
			return ArrowDefaults.getSize();
		} else if (((EditableComment) annotation).hasEndArrow()) {
			return LineArrowDefaults.getSize();			
		} else {
			return TextDefaults2.getSize();
		}
	}

	@Override
	public void paint(Graphics g) {
		// Restores the stroke that was in effect before super.paint, so the children are painted
		// with it.
		Stroke st = ((Graphics2D) g).getStroke();
		super.paint(g);
		((Graphics2D) g).setStroke(st);

		// If painting the children changes the handle size, the handles are repositioned to match.
		int storeHandleSize = startHandle.getWidth();
		paintChildren(g);
		if (storeHandleSize != startHandle.getWidth()) {
			updateHandles();
		}
	}

	@Override
	public void movePoints(int offX, int offY) {
		// Both the component and the annotation move by the offsets that clampOffset returns, not
		// by the raw offsets.
		int[] coords = clampOffset(offX, offY);
		int dX = coords[0];
		int dY = coords[1];
		translate(dX, dY);

		Point2D p = new Point2D.Double(dX, dY);
		// deltaTransform ignores translation, so only scale and rotation turn the pixel offset
		// into annotation units. Both endpoints shift by the same amount.
		getInverseTransform().deltaTransform(p, p);
		TextContentAnnotation a = (TextContentAnnotation) annotation;
		a.setCoordinates(a.getStartX() + p.getX(), a.getEndX() + p.getX(), 
				a.getStartY() + p.getY(), a.getEndY() + p.getY());

		notifyListeners();
	}

	@Override
	public void scrollToShow(ZoomableComponent source) {
		// Moves the endpoints by the source's negated position in annotation units. It then
		// applies the source's rotated transform to each point when that transform is not the
		// identity.
		Point2D p = new Point2D.Double(-source.getX(), -source.getY());
		getInverseTransform().deltaTransform(p, p);
		TextContentAnnotation a = (TextContentAnnotation) annotation;
		Point2D np1 = new Point2D.Double(a.getStartX() + p.getX(), a.getStartY() + p.getY()); 
		Point2D np2 = new Point2D.Double(a.getEndX() + p.getX(), a.getEndY() + p.getY());

		AffineTransform at = source.getRotatedTransform();
		if (!at.isIdentity()) {
			at.transform(np1, np1);
			at.transform(np2, np2);
		}
		a.setCoordinates(np1.getX(), np2.getX(), np1.getY(), np2.getY());
	}

	@Override
	public boolean handleDrag(int handleIndex, Point2D anchorPoint,
			Point2D handlePoint, Point2D finalPoint) {
		// Only handle indices 0 and 1 change the line; any other index returns true and changes
		// nothing. Index 1 uses the savedX and savedY values left by the last drag of index 0.
		if (handleIndex == 0 || handleIndex == 1) {
			Point2D p = null;
			TextContentAnnotation a = (TextContentAnnotation) annotation;

			if (handleIndex == 0) {
				p = getInverseTransform().transform(anchorPoint, null);
				a.setStartX(p.getX());
				a.setStartY(p.getY());	
				if (a.hasEndArrow()) {
					MeasureResultSink mrt = getDimensionController();
					if (mrt != null) {
						mrt.setAnnotation((AbstractLineAnnotation)annotation);
					}					
				}
				savedX = a.getStartArrowType();
				savedY = a.getEndArrowType();
			}

			// Keep the start point on the left; swap the line endings along with the points
			if (anchorPoint.getX() > finalPoint.getX()) {
				p = new Point2D.Double(anchorPoint.getX(), anchorPoint.getY());
				anchorPoint = new Point2D.Double(finalPoint.getX(), finalPoint.getY());
				finalPoint = new Point2D.Double(p.getX(), p.getY());
				// The endings come from the types saved at index 0. Crossing back over the other
				// point therefore restores the first order rather than swapping a second time.
				a.setStartArrowType(savedY);
				a.setEndArrowType(savedX);
			} else {
				a.setStartArrowType(savedX);
				a.setEndArrowType(savedY);
			}

			Point2D a1 = getInverseTransform().transform(anchorPoint, null);
			Point2D a2 = getInverseTransform().transform(finalPoint, null);

			a.setCoordinates(a1.getX(), a2.getX(), a1.getY(), a2.getY());

			// The leader length is -15 when the stored start X ends up greater than the end X, and
			// 15 otherwise.
			if (a.hasEndArrow()) {
				if (a.getStartX() > a.getEndX()) {
					a.setLeaderLength(-15.0d);
				} else {
					a.setLeaderLength(15.0d);
				}
				updateDimensionLabel();
			} 

			updateOffsets();
		}
		return true;
	}    

	public void updateDimensionLabel() {
		MeasureResultSink mrt = getDimensionController();
		if (mrt != null && mrt.isActive()) {
			TextContentAnnotation ann = (TextContentAnnotation) getAnnotation();

			// X is scaled by getBaseX and Y by getEffectiveScale before measuring. For example,
			// start (0,0) and end (3,4) with base 2 and scale 1 become (0,0) and (6,4), a length
			// of about 7.21.
			Point2D upper = new Point2D.Double(ann.getStartX() * ann.getBaseX(), ann.getStartY() * ann.getEffectiveScale());
			Point2D lower = new Point2D.Double(ann.getEndX() * ann.getBaseX(), ann.getEndY() * ann.getEffectiveScale());

			mrt.setCoordinates(upper.getX(), upper.getY(), lower.getX(), lower.getY());
			mrt.setLength(upper.distance(lower));
		}
	}

	private MeasureResultSink getDimensionController() {
		// Returns null when the view has no such client property, and every caller checks for
		// null.
		return (MeasureResultSink) view.getClientProperty("DimensionController"); //$NON-NLS-1$
	}

	/**
	 * Shifts both endpoints into widget-local coordinates by subtracting the minimum of the
	 * annotation bounds. It then maps them to pixels through the widget transform and keeps each
	 * handle inside the widget.
	 */
	private void updateHandles() {
		TextContentAnnotation a = (TextContentAnnotation) this.annotation;
		Point2D.Double s = new Point2D.Double(a.getStartX(), a.getStartY());
		Point2D.Double e = new Point2D.Double(a.getEndX(), a.getEndY());
		s.x -= a.getBounds().getMinX();
		s.y -= a.getBounds().getMinY();
		e.x -= a.getBounds().getMinX();
		e.y -= a.getBounds().getMinY();
		getTransform().transform(s, s);
		getTransform().transform(e, e);			

		int offset = 0;
		// With large handles, the offset of 8 is taken off the width used for clamping. It is also
		// taken off each coordinate that lies past that width.
		if (ClientProperties.hasLargeHandles(view)) {
			offset = 8;
		}

		int width = startHandle.getWidth() - offset;

		// Pulls a point back so that a handle placed there still fits. For example, with offset 0,
		// a widget width of 100, a handle width of 10 and s.x at 95, s.x becomes 90.
		if (s.x + width > getWidth()) {
			s.x = getWidth() - width;
		}
		if (s.y + width > getHeight()) {
			s.y = getHeight() - width;
		}
		if (e.x + width > getWidth()) {
			e.x = getWidth() - width;
		}
		if (e.y + width > getHeight()) {
			e.y = getHeight() - width;
		}

		startHandle.setLocation((int) ((s.getX() <= width) ? s.getX()
				: s.getX() - offset),
				(int) ((s.getY() <= width) ? s.getY()
						: s.getY() - offset));

		endHandle.setLocation((int) ((e.getX() <= width) ? e.getX()
				: e.getX() - offset),
				(int) ((e.getY() <= width) ? e.getY()
						: e.getY() - offset));

		if (!a.hasEndArrow()) {

			// The midpoint handle sits halfway between the clamped endpoints, moved back by half
			// the offset.
			midHandle.setLocation((int) ((s.x + e.x - offset) / 2),
					(int) ((s.y + e.y - offset) / 2));

		} else {		

			Point2D.Double i = new Point2D.Double(a.getDrawStartX(), a.getDrawStartY());
			Point2D.Double j = new Point2D.Double(a.getDrawEndX(), a.getDrawEndY());

			i.x -= a.getBounds().getMinX();
			i.y -= a.getBounds().getMinY();
			j.x -= a.getBounds().getMinX();
			j.y -= a.getBounds().getMinY();

			double hyp = PdfFontFactory.getDefaultFont().getLineHeight();

			// Place the handle half a line height off the leader line's midpoint, perpendicular to it
			Point2D.Double mid = new Point2D.Double((i.x + j.x) / 2.0, (i.y + j.y) / 2.0);
			Point2D.Double diff = new Point2D.Double();

			// diff gets length hyp/2 along the line, pointing from mid toward i. For example, with
			// hyp 10, i at (0,0) and j at (4,0), m is 0 and diff is (-5,0). A vertical line has no
			// finite slope, so its diff is set along y.
			if (mid.x != i.x) {
				double m = (i.y - mid.y) / (i.x - mid.x);
				diff.x = (float) Math.sqrt(Math.pow(hyp / 2.0, 2) / (Math.pow(m, 2) + 1));
				diff.x *= sign(i.x - mid.x);
				diff.y = m * diff.x;
			} else {
				diff.x = 0.0;
				diff.y = (float) (hyp / 2.0) * sign(i.y - mid.y);
			}

			// Rotating by -90 degrees makes diff perpendicular to the line. In the example, (-5,0)
			// becomes (0,5), which puts the handle at (2,5) before the widget transform.
			AffineTransform at = AffineTransform.getRotateInstance(-Math.PI / 2.0);
			at.transform(diff, diff);
			mid.x += diff.x;
			mid.y += diff.y;
			
			getTransform().transform(i, i);
			getTransform().transform(j, j);
			getTransform().transform(mid, mid);

			dimensionHandle.setLocation((int)mid.x, (int)mid.y);
		}		

	}	

	private int sign(double d) {
		if (d < 0) {
			return -1;
		}

		if (d > 0) {
			return 1;
		}

		return 0;
	}

	public void refreshFrom(ZoomableComponent source) {
		// Copies scale and rotation from the source, then recomputes the offsets before the handle
		// positions.
		setScale(source.getScale());
		setRotation(source.getRotation());
		updateOffsets();
		updateHandles();		
	}

	@Override
	public int showDialog(Window parent, boolean movable) {
		return open(parent, movable, propertiesMode);
	}

	@Override
	public int open(Window parent, boolean movable, boolean editOnly) {
		// The title names the kind of line, checking the start arrow first as getType does. In
		// edit-only mode a plain Properties title is used, and the page index falls back to 0 when
		// no page is attached.
		LineStyleDialog d = new LineStyleDialog();
		
		String title = null;
		if (((EditableComment) annotation).hasStartArrow()) {
			title = Messages.translator.getString("Arrow") + " - " + NoteLabels.translator.getString("AnnotationProperties");  //$NON-NLS-1$//$NON-NLS-2$			
		} else if (((EditableComment) annotation).hasEndArrow()) {
			title = Messages.translator.getString("Distance") + " - " + NoteLabels.translator.getString("AnnotationProperties");  //$NON-NLS-1$//$NON-NLS-2$			
		} else {
			title = Messages.translator.getString("Line") + " - " + NoteLabels.translator.getString("AnnotationProperties"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		int pageIndex = 0;
		PdfPage page = (PdfPage)getPage();
		if (page != null) {
			pageIndex = page.getPageIndex();			
		}
		
		return d.showAnnotation(parent, view, pageIndex, movable, (TextContentAnnotation) annotation, editOnly, editOnly ? NoteLabels.translator.getString("Properties") : title);
	}

	@Override
	public void onChanged(boolean propertiesMode) {
		this.propertiesMode = propertiesMode;
	}
	
	@Override
	public void setScale(double zoom) {
		super.setScale(zoom);
		updateHandles();
	}

	@Override
	public void setRotation(double rotation) {
		super.setRotation(rotation);
		updateHandles();
	}

	public void refreshAll() {
		updateOffsets();
		updateHandles();
		notifyListeners();
		repaint();
	}

	@Override
	public AnnotationCapable copyFor(NotesViewer viewer, PageView view) {
		// Returns null when the deep copy is null. Otherwise the copy's arrow names are reset from
		// the defaults for its kind, and it is wrapped in a new widget at the origin, scaled from
		// the zoom percent (150 gives 1.5).
		PdfAnnotation pdfAnnot = getAnnotation().copyDeep();
		
		if (pdfAnnot != null) {
			TextContentAnnotation annot = (TextContentAnnotation)pdfAnnot; 
			
			if (annot.hasStartArrow()) {
				annot.setStartArrowName(ArrowDefaults.getStartArrow());
				annot.setEndArrowName(ArrowDefaults.getEndArrow());				
			} else if (annot.hasEndArrow()) {
				annot.setStartArrowName(LineArrowDefaults.getStartArrow());
				annot.setEndArrowName(LineArrowDefaults.getEndArrow());				
			} else {
				annot.setStartArrowName(TextDefaults2.getFontName());
				annot.setEndArrowName(TextDefaults2.getAltText());				
			}
			
			LineAnnotationWidget orphan = new LineAnnotationWidget(annot, new Point2D.Double(0, 0), viewer);
			orphan.setScale(viewer.getZoomPercent() / 100.0);
			return orphan;
		}
		return null;
	}
	
	@Override
	public void setHighlighted(boolean b) {
		// Highlighting with an active sink clears the sink, and for distance lines loads the type,
		// the ratio value and the coordinates. Removing the highlight leaves the sink as it is,
		// and handle visibility follows the highlight.
		if (b) {
			MeasureResultSink mrt = getDimensionController();
			if (null != mrt && mrt.isActive()) {
				mrt.clear();
				
				TextContentAnnotation a = (TextContentAnnotation)getAnnotation();
				
				if (a.hasEndArrow()) {
					mrt.setType("Distance"); //$NON-NLS-1$
					mrt.setValue(a.getRatio());
					updateDimensionLabel();
				}
			}
		}		
		
		super.setHighlighted(b);

		handles.setHandlesVisible(b);
	}
	
	@Override
	public void refresh() {
		refreshAll();		
	}
	
	@Override
	public void updateOffsets() {
		super.updateOffsets();
		refreshAppearance();
	}
}
