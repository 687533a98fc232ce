package com.solvalio.annotation.ui;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.InkDefaults;
import com.solvalio.icons.RotateIcon;
import com.solvalio.notes.tools.NoOpDocumentListener;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.n.undo.AnnotationPropertyEdit;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.action.AnnotationComponent;
import com.solvalio.pdf.annotations.AnnotationWrapper;
import com.solvalio.pdf.annotations.SelectionStyle;
import com.solvalio.pdf.annotation.InkAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.Rotatable;
import com.solvalio.pdf.action.SelectionListener;
import com.solvalio.pdf.annots.impl.StampAnnotation;
import com.solvalio.pdf.annotation.WrappedTextAnnotation;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ResizeHandle;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.document.FormXObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

/**
 * A small overlay on the viewer's popup layer that shows a rotation knob for the single selected
 * rotatable annotation, and passes other mouse events through to that annotation.
 */
public class RotationHandle extends JComponent
		implements ComponentListener, AnnotationComponent, MouseListener, MouseMotionListener, PropertyChangeListener, SelectionListener {
	
	/**
	 * The viewer to which this rotation handle belongs to 
	 */
	private PdfViewerPanel viewer;
	
	/**
	 * The component which this rotation handle rotates
	 */
	private AbstractWidget annotationComponent;
	
	/**
	 * The page view on which the the PDF annotation is located
	 */
	private PageView pageComponent;
	
	/**
	 * The default component size in unscaled pixels. 
	 * 
	 * This value is multiplied by 2 if high DPI mode is enabled.
	 */
	private final static int DEFAULT_SIZE = (int) (36 * PlatformUtils.getUiScale());

	/**
	 * The default size of the rotation handle in unscaled pixels. 
	 * 
	 * This value is multiplied by 2 if high DPI mode is enabled.
	 */
	private static final int DEFAULT_HANDLE_SIZE = (int) (12 * PlatformUtils.getUiScale());

	
	/**
	 * The size of the component which contains the whole rotation edit tool.
	 * 
	 * This size is automatically computed depending on High DPI mode.
	 */
	private int componentSize = DEFAULT_SIZE;

	/**
	 * The size of the rotation handle (the small circle)
	 * 
	 * This size is automatically computed depending on High DPI mode.
	 */
	private int handleSize = DEFAULT_HANDLE_SIZE;
	
	/**
	 * Rotate-Drag state
	 */
	private boolean rotating;
	
	/**
	 * The last grabbed component by this rotation handle. Useful in case a
	 * different object is being dragged such as a handle.
	 */
	private Component grabbedComponent;

	/**
	 * The rotation angle that the annotation had before starting dragging
	 */
	private int startRotation;
	
	/**
	 * Create a new rotation handle for the given PDF viewer.
	 * @param viewer
	 */
	public static RotationHandle create (PdfViewerPanel viewer) {
		return new RotationHandle(viewer);
	}
	
	/**
	 * Creates a new rotation edit tool for the given PDF viewer
	 * @param viewer
	 */
	private RotationHandle (PdfViewerPanel viewer) {
		this.viewer = viewer;
		
		addMouseListener(this);
		addMouseMotionListener(this);
	
		// The handle follows selection changes and the viewer's high DPI property for as long as
		// the viewer exists.
		this.viewer.getSelectionManager().addSelectionListener(this);
		
		((NotesViewer) this.viewer).addComponentListener(this);
		setHighDpi(ClientProperties.isHighDpi(this.viewer));
		this.viewer.addPropertyChangeListener(ClientProperties.getHighDpiKey().toString(), this);
		
		((NotesViewer) this.viewer).addViewerListener(new NoOpDocumentListener() {
			@Override
			public void onPageRemoved(NotesViewer pdfViewerPanel,
					Annotation annot, int oldpageIndex) {
				// When the annotation this handle tracks leaves its page, the target is
				// re-evaluated from the current selection.
				if (annotationComponent != null && annot == annotationComponent.getPdfAnnotation()) {
					refreshTarget();
				}
			}
	
			@Override
			public void onPageAdded(NotesViewer pdfViewerPanel, Annotation annot, int pageIndex) {
				if (annotationComponent != null && annot == annotationComponent.getPdfAnnotation())
					updateLocation();
			}
		});

		
		setVisible(false);
		// The handle starts hidden and sits on the popup layer, so it paints above the page and
		// annotation components.
		this.viewer.getRootPane().getLayeredPane().add(this, JLayeredPane.POPUP_LAYER);
	}
	
	/**
	 * Updates the location of the rotation handle to the calculated screen
	 * location which is a function of the annotation's rotation angle. 
	 */
	private void updateLocation() {
		if(annotationComponent == null) return;
		PdfAnnotation pdfAnnot = annotationComponent.getPdfAnnotation();
		
		FormXObject formXobj = pdfAnnot.getWidgetFormAppearance();
		if(formXobj == null || annotationComponent.getParent() == null) 
			return;
		
		Rectangle2D rect = formXobj.getBBox();
		// Wrapped text and ink annotations use their own content bounds instead of the appearance
		// bounding box.
		if(pdfAnnot instanceof WrappedTextAnnotation) {
			rect = ((WrappedTextAnnotation)pdfAnnot).getTextBounds();
		} 
		
		if(pdfAnnot instanceof InkAnnotation) {
			rect = ((InkAnnotation)pdfAnnot).getInkBounds();
		}
		
		PageView park = (PageView) annotationComponent.getParent();
		
		// The knob sits at the top middle of the bounds, nudged 0.01 inward from the top edge.
		Point2D annotHandleLocation = new Point2D.Double(rect.getX() + rect.getWidth()/2, rect.getY() + 0.01);
		
		AffineTransform rat = pdfAnnot.getRotationTransform();
		// The page rotation is applied after the annotation's own rotation, so the point ends up
		// in rotated page space.
		rat.preConcatenate(StringUtil.createRotation(-park.getRotationRadians(), park.getBounds()).transform);
		rat.transform(annotHandleLocation, annotHandleLocation);
		
		Shape rshape = rat.createTransformedShape(rect);
		Rectangle2D transRect = rshape.getBounds2D();
		
		// These are fractions from 0 to 1 of the rotated bounds, with X mirrored; a point at the
		// centre gives 0.5 and 0.5.
		double normalizedX = 1.0 - ((annotHandleLocation.getX() - transRect.getX()) / transRect.getWidth());
		double normalizedY = ((annotHandleLocation.getY() - transRect.getY()) / transRect.getHeight());
		
		
		double newX = park.getX() + annotationComponent.getX() + (annotationComponent.getWidth() * normalizedX);
		double newY = park.getY() + annotationComponent.getY() + (annotationComponent.getHeight() * normalizedY);
		// Subtracting half this component's size centres the handle component on the computed
		// point.
		setLocation((int) newX - getWidth()/2, (int) newY - getHeight()/2);
	}
	
	/**
	 * Returns the handle circle in this component's coordinates, placed
	 * around the centre according to the annotation's rotation.
	 * @return the handle's location relative to this component.
	 */
	private Ellipse2D getHandleShape() {
		// The angle combines the annotation rotation, in degrees, with the page view rotation, in
		// radians.
		double rotAngleRadians = Math.toRadians(annotationComponent.getPdfAnnotation().getRotation()) -
				+ ((PageView) annotationComponent.getParent()).getRotationRadians();
		// The radius is half the height minus half the knob, using integer division; with sizes 36
		// and 12 it is 18 - 6 = 12.
		double relativeX = (getHeight() / 2 - handleSize/2) * Math.sin(rotAngleRadians);
		double relativeY = (getHeight() / 2 - handleSize/2) * Math.cos(rotAngleRadians);
	
		double handleX = (getWidth() / 2 - (relativeX));
		double handleY = (getHeight() / 2 - (relativeY));
		double handleWidth= handleSize;
		double handleHeight= handleSize;

		// The knob is one pixel smaller than handleSize in each direction.
		return new Ellipse2D.Double(Math.round(handleX - handleSize/2), Math.round(handleY - handleSize/2), handleWidth - 1, handleHeight - 1);
	}
	
	@Override
	protected void paintComponent (Graphics g) {
		Graphics2D g2d = (Graphics2D) g;

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Point2D centerPoint = new Point2D.Double (getWidth () / 2, getHeight () / 2);

		Color c = SelectionStyle.getColor();

		// Only the red, green and blue parts are copied, so the line and knob are drawn fully
		// opaque.
		g2d.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue()));
		g2d.setStroke(SelectionStyle.getStroke());

		Ellipse2D handle = getHandleShape();
		
		// draw the line from the center of this component to the center of the handle
		float lineSize = SelectionStyle.getStroke ().getLineWidth ();
		g2d.drawLine((int) (centerPoint.getX() - lineSize/2), (int) (centerPoint.getY() - lineSize/2), (int) (handle.getX() + handle.getWidth()/2), (int) (handle.getY() + handle.getHeight()/2));

		// fill the handle
		g2d.fill (handle);

		// draw the handle's outline over the fill
		g2d.setColor(Color.black);
		g2d.setStroke(new BasicStroke(1.0f));
		g2d.draw(handle);
	}
	
	@Override
	public void componentResized (ComponentEvent e) {
		updateLocation();
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		updateLocation();
	}

	@Override
	public void componentShown (ComponentEvent e) {
		updateLocation();
		// The handle is shown again only when an applicable widget, or the page holding the
		// current target, becomes visible.
		if(e.getSource() instanceof AbstractWidget && isApplicableTo((AbstractWidget)e.getSource())) {
			setVisible(true);
		} else if (e.getSource() instanceof PageView && annotationComponent != null && isApplicableTo(annotationComponent))  {
			setVisible(true);
		}
	}

	@Override
	public void componentHidden (ComponentEvent e) {
		if(e.getSource() instanceof AbstractWidget && isApplicableTo((AbstractWidget)e.getSource())) {
			setVisible(false);
		} else if (e.getSource() instanceof PageView)  {
			// Hiding a page always hides the handle, even when the page does not hold the current
			// target.
			setVisible(false);
		}
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		forwardEvent(e);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// A press on the knob starts rotating; any other press is forwarded so the annotation or
		// its resize handles still react.
		if (canRotate() && getHandleShape().contains(e.getPoint())) {
			rotating = true;
			startRotation = annotationComponent.getPdfAnnotation().getRotation();
			
			// With deferred refresh, ink stops recomputing its shape during the drag; the matching
			// release turns it back on.
			if (annotationComponent.getPdfAnnotation () instanceof InkAnnotation && InkDefaults.isRefreshDeferred ()) {
				((InkAnnotation)annotationComponent.getPdfAnnotation ()).setAutoRefresh (false);
			}
		} else {
			grabbedComponent = findTargetComponent(e);
			forwardEvent(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// An undo edit is recorded only when the rotation actually changed, and it stores the
		// starting rotation as the value to restore.
		if (rotating && annotationComponent.getPdfAnnotation().getRotation() != startRotation) {

			if (viewer instanceof NotesViewer) {
				Map<String, Object> changedAttrs = new HashMap<String, Object>();
				changedAttrs.put("Rotation", startRotation);
				
				AnnotationPropertyEdit undoObject = new AnnotationPropertyEdit(annotationComponent.getPdfAnnotation(), viewer,
						viewer.getPageNumber() - 1, true, changedAttrs);
			
				UndoManager undoManager = (UndoManager) ((NotesViewer) viewer).getUndoManager();
				undoManager.registerEdit(undoObject);
			}

			viewer.documentChanged(new DocumentEvent(null, 12, viewer.getPageNumber() - 1, annotationComponent.getPdfAnnotation()));
		}
		
		// This runs on every release, including ones that were not a rotation, and rebuilds the
		// ink appearance once.
		if(annotationComponent.getPdfAnnotation () instanceof InkAnnotation && InkDefaults.isRefreshDeferred ()) {
			((InkAnnotation)annotationComponent.getPdfAnnotation ()).setAutoRefresh (true);
			((InkAnnotation)annotationComponent.getPdfAnnotation ()).invalidateAppearance ();
			((InkAnnotation)annotationComponent.getPdfAnnotation ()).updateShape ();
			annotationComponent.repaint ();
		}
		
		rotating = false;
		// The release is forwarded to the grabbed component, if any, before the grab is cleared.
		forwardEvent(e);
		grabbedComponent = null;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// Do nothing
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// Do nothing
		
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		if (canRotate() && rotating && !isEditing()) {
			//convert the event from this component to the annotation component
			Point2D annotEv = SwingUtilities.convertMouseEvent(this, e, annotationComponent).getPoint();
			
			Point2D origin = new Point2D.Double(annotationComponent.getWidth()/2, annotationComponent.getHeight()/2);
			Point2D verticalAxisLocation = new Point2D.Double(origin.getX(), annotEv.getY());
			
			//Calculate the new rotation angle
			double c = Point2D.distance(origin.getX(), origin.getY(),annotEv.getX(), annotEv.getY());
			double a = Point2D.distance(verticalAxisLocation.getX(), verticalAxisLocation.getY(),annotEv.getX(), annotEv.getY());
			double b = Point2D.distance(origin.getX(), origin.getY(), verticalAxisLocation.getX(), verticalAxisLocation.getY());
			// The law of cosines gives the angle at the centre between the vertical axis and the
			// pointer. A pointer straight above the centre gives a = 0, so the angle is 0. A
			// pointer level with the centre gives b = 0, which makes the result NaN.
			double newAngle = Math.toDegrees(Math.acos((Math.pow(c, 2) + Math.pow(b, 2) - Math.pow(a, 2))/(2*c*b)));
			
			// Use geometry to determine which quadrant on the UI the user's mouse is.
			if (Double.isNaN(newAngle)) {
				// When the angle is NaN, the pointer is level with the centre, so the side it is
				// on chooses 90 or 270.
				if (annotEv.getX() > origin.getX()) {
					newAngle = 90.0;
				} else {
					newAngle = 270.0;
				}
			} else if (annotEv.getX() >= origin.getX() && annotEv.getY() > origin.getY()) { //event is in quad 1
				newAngle = 180 - newAngle;
			} else if (annotEv.getX() <= origin.getX() && annotEv.getY() > origin.getY()) { //event is in quad 2
				newAngle += 180;
			} else if (annotEv.getX() <= origin.getX() && annotEv.getY() < origin.getY()) { //event is in quad 3
				newAngle = 360 - newAngle;
			}
			
			// If shift is held down, snap to 22.5 degree deltas
			if (e.isShiftDown())
				newAngle = snapAngle(newAngle);
			
			// Rotate the PDF annotation
			
			double pageRotation = viewer.getRotation();
			double componentRotation = ((PdfPage) annotationComponent.getPage()).getPageRotation();
			// The page and viewer rotations are removed, and the sign is flipped when stored,
			// because annotation rotation runs the other way.
			double rotationAdjustment = newAngle - pageRotation - componentRotation;

			annotationComponent.getPdfAnnotation().setRotation((int)-rotationAdjustment);
			
			// Update the rotation handle and highlight rendering
			annotationComponent.updateSize();
			annotationComponent.updateHighlight();
			updateLocation();
			annotationComponent.refresh();
	
		} else {
			forwardEvent(e);
		}
	}
	
	private double snapAngle (double angle) {
		// Will snap angle to the closest multiple of 22.5
		// Ensure angle is within 0 and 360
		double deltaAngle = 22.5;
		// The angle is wrapped into 0 to 360 before snapping. For example 35 snaps to 45, and -10
		// becomes 350, which snaps to 360, so 360 can be returned.
		double clampedAngle = angle % 360.0D;
		if (clampedAngle < 0)
			clampedAngle += 360.0D;
		
		double normalizedAngle = clampedAngle % deltaAngle;
		
		// Snap to the closest angle
		if (normalizedAngle > (deltaAngle/2D))
			angle = clampedAngle + (deltaAngle - normalizedAngle);
		else
			angle = clampedAngle - normalizedAngle;
		
		return angle;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Take over the cursor of whatever is under the mouse
		Component component = findTargetComponent(e);
		
		if(component != null) {
			setCursor(component.getCursor());
		} else if (getHandleShape().contains(e.getPoint())) {
            setCursor(IconSizes.createCursor(
                    new RotateIcon(IconSizes.getScaledSize(16, viewer)),
                    new Point((int) (8 *IconSizes.getScaledSize(16, viewer) / 16.0), (int) (8 * IconSizes.getScaledSize(16, viewer) / 16.0))));			
		} else {
			
			//if not on the handle, check if we are inside the annotation otherwise use the page's cursor.
			MouseEvent annotEvent = SwingUtilities.convertMouseEvent(this, e, annotationComponent);

			if(annotationComponent.contains(annotEvent.getPoint()))
				setCursor(annotationComponent.getCursor());
			else {
				setCursor(viewer.getPageView(viewer.getPageNumber()).getCursor());
			}
		}	
	}
	/**
	 * Returns true if this rotation handle can rotate the annotation based on the
	 * annotation's permissions
	 */	
	private boolean canRotate() {
		// Rotation needs both permission to modify the annotation and this component being
		// enabled.
		if (PermissionChecks.canModify(annotationComponent.getPdfAnnotation(), viewer.getDocument()) && isEnabled()) {
			return true;
		}
		
		return false;
	}

	@Override
	public void annotationSelected(AnnotationWrapper annotation) {
		refreshTarget();
	}

	/**
	 * Update the component that is being rotated by this rotation handle
	 */
	private void refreshTarget() {
		// Rotation is offered only when exactly one applicable widget is selected.
		boolean tool = true;
		
		Vector<Object> selection = viewer.getSelectionManager().getSelection();
		if(selection.size() != 1) {
			tool = false;
		} else if (!(selection.get(0) instanceof AbstractWidget)) {
			tool = false;
		}else if (!isApplicableTo((AbstractWidget)selection.get(0))) {
			tool = false;
		}
			
		if(tool) {
			if(annotationComponent != null) {
				annotationComponent.removeComponentListener(this);
				if(pageComponent != null) 
					pageComponent.removeComponentListener(this);
				if(annotationComponent instanceof EditableWidget) 
					((EditableWidget)annotationComponent).getEditor().removePropertyChangeListener(this);
			}
			annotationComponent = (AbstractWidget) selection.get(0);
			annotationComponent.addComponentListener(this);
			// The page is also listened to, so that hiding or moving the page hides or moves the
			// handle.
			annotationComponent.getParent().addComponentListener(this);
			pageComponent = (PageView) annotationComponent.getParent();
			
			updateLocation();
			
			if(annotationComponent.isVisible() && pageComponent.isVisible()) {
				setVisible(true);
				if(annotationComponent instanceof EditableWidget) {
					((EditableWidget)annotationComponent).getEditor().addPropertyChangeListener(this);	
					// While an editable widget is being edited, the handle stays hidden.
					setVisible(!((EditableWidget)annotationComponent).getEditor().isEditing());
				}	
			}
		} else {
			// Listeners added for the previous target are removed here, so events from a
			// deselected widget are no longer received.
			if(annotationComponent != null) {
				annotationComponent.removeComponentListener(this);
				if(pageComponent != null) 
					pageComponent.removeComponentListener(this);
				if(annotationComponent instanceof EditableWidget) 
					((EditableWidget)annotationComponent).getEditor().removePropertyChangeListener(this);		
				annotationComponent = null;
			}
			
			setVisible(false);
		}
	}

	@Override
	public void selectionChanged(Vector<AnnotationWrapper> annot) {
		refreshTarget();
		
	}
	
	/**
	 * Returns any component that is located under the supplied event
	 * 
	 * @param e Event used to detect a component under it
	 * @return one of the component's handles which is under the given event
	 */
	private Component findTargetComponent (MouseEvent e){
		// Convert the event to the annotation component's coordinate system
		MouseEvent annotEv = SwingUtilities.convertMouseEvent (this, e, annotationComponent);
		
		//check if we are inside the annotation
		if (annotationComponent.contains (annotEv.getPoint ())) {
			// Only resize handles and north-resize side handles count as targets; other children
			// return null, so the event goes to the annotation itself.
			Component handler = annotationComponent.getComponentAt (annotEv.getPoint ());
			
			//only resize handles count; other children are used as selection guides
			if (handler instanceof ResizeHandle || handler instanceof com.solvalio.annotation.ui.ResizeHandle) {
				return handler;
			} else if (handler instanceof SideHandle && ((SideHandle)handler).getCursor().getType() == Cursor.N_RESIZE_CURSOR) {
				return handler;
			}
		}
		return null;
	}
	
	/**
	 * Pass on the given event to the grabbedComponent or the annotationComponent
	 * if no grabbedComponent is found.
	 * 
	 * @param e The event to be forwarded
	 */
	private void forwardEvent(MouseEvent e) {
		if(grabbedComponent != null) {
			//pass the event to the grabbed component
			MouseEvent btEv = SwingUtilities.convertMouseEvent (this, e, grabbedComponent);
			grabbedComponent.dispatchEvent (btEv);
		} else if(annotationComponent != null) {
			//only forward the event if it is inside the annotation
			MouseEvent annotEv = SwingUtilities.convertMouseEvent (this, e, annotationComponent);
			
			// Events outside the annotation are dropped when nothing is grabbed.
			if (annotationComponent.contains (annotEv.getPoint ())) {
				annotationComponent.dispatchEvent(annotEv);
			}
		}
	}
	/**
	 * Sets whether the rotation handle is high DPI or not.
	 * A high DPI rotation handles require 2x the dimensions as the normal ones.
	 * 
	 * @param highDpi flag to indicate if the rotation handle is in high DPI mode or not.
	 */
	public void setHighDpi(boolean highDpi) {
		// High DPI doubles both sizes; at a UI scale of 1, 36 and 12 become 72 and 24.
		componentSize = DEFAULT_SIZE * (highDpi ? 2 : 1);
		handleSize = DEFAULT_HANDLE_SIZE * (highDpi ? 2: 1);
		setSize(componentSize, componentSize);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Editor edit-state events toggle visibility; every other registered property is treated
		// as a high DPI change.
		if(StringUtil.areEqual("isEditing", evt.getPropertyName())) {
			setVisible(!((Boolean)evt.getNewValue()).booleanValue());
		} else {
			setHighDpi(ClientProperties.isHighDpi(viewer));
			updateLocation();
		}
	}
	
	/**
	 * Checks if the rotation handle applies to the given PDF annotation
	 * 
	 * @param widget
	 * 			The annotation component to check
	 * @return True if this rotation handle can rotate this annotation, otherwise
	 * false.
	 */
	private boolean isApplicableTo(AbstractWidget widget) {
		// Stamps are applicable once the rotation-enabled and locked checks pass, before the type
		// checks are applied.
		if(!ClientProperties.isRotationEnabled(viewer))
			return false;
		else if (widget.getPdfAnnotation().isLocked())
			return false;
		else if(widget.getPdfAnnotation() instanceof StampAnnotation)
			return true;
		else if (!(widget.getPdfAnnotation() instanceof Rotatable))
			return false;
		else if (widget instanceof CalloutAnnotationView)
			return false;
		else if (widget instanceof NonRotatableWidget)
			return false;
		return true;	
	}

	/**
	 * Return true if the annotation that this rotation handle interacts with is
	 * in edit mode, false otherwise.
	 */
	private boolean isEditing() {
		boolean retVal = false;
		
		if(annotationComponent instanceof EditableWidget) {
			if(((EditableWidget)annotationComponent).getEditor().isEditing())
				retVal = true;
		}
		
		return retVal;
	}
}
