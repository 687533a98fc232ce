/*
 * Base for overlay tools that draw an annotation over a PDF page view and commit it to the
 * document. attachWithReset installs the tool on the overlay panel and connects the measurement
 * result sink. Subclasses drive drawing through trackMouse, which caches snap vertices and
 * segments taken from the hovered page's vector shapes, and through snapToAngle. commitAnnotation
 * finishes one shape: it may open a dialog, adds the annotation through an undoable command, and
 * then either chains a fresh callback for the next shape or hides the editor. In continuous
 * drawing mode every command goes into one shared list, is executed at once, and is recorded for
 * undo only when editing is cancelled.
 */
package com.solvalio.annotation.tool;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.EllipseDefaults;
import com.solvalio.n.defaults.UnitsDefaults;
import com.solvalio.editing.GridPageView;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.n.thumbnail.ThumbnailPanel;
import com.solvalio.annotation.ui.AnnotationCapable;
import com.solvalio.annotation.ui.AnnotationDefaults;
import com.solvalio.annotation.ui.CloudAnnotation;
import com.solvalio.annotation.ui.DefaultAnnotationStyle;
import com.solvalio.annotation.ui.DefaultStrokeStyle;
import com.solvalio.annotation.ui.DialogOpener;
import com.solvalio.annotation.ui.DimensionDefaults;
import com.solvalio.annotation.ui.LineAnnotationWidget;
import com.solvalio.annotation.ui.PolygonAnnotationView;
import com.solvalio.annotation.ui.PolylineAnnotationWidget;
import com.solvalio.annotation.ui.Refreshable;
import com.solvalio.annotation.ui.SelectionController;
import com.solvalio.annotation.ui.ShapeAnnotation;
import com.solvalio.annotation.ui.ShapeDefaults;
import com.solvalio.n.undo.AddAnnotationsCommand;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.ActionDialog;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.AnnotationWrapper;
import com.solvalio.pdf.annotations.EditableComment;
import com.solvalio.pdf.annotations.FileComment;
import com.solvalio.pdf.annotations.PolyLineAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.PolygonAnnotation;
import com.solvalio.pdf.annotation.PolygonCloudAnnotation;
import com.solvalio.pdf.annotation.TextContentAnnotation;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.ui.BaseViewTool;
import com.solvalio.pdf.ui.DrawingTool;
import com.solvalio.pdf.ui.OverlayPanel;
import com.solvalio.pdf.ui.OverlayTool;
import com.solvalio.pdf.ui.PageTransformListener;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.viewer.ViewerActions;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Subclasses supply mouse handling, angle snapping, resize handling and createTool, which
 * commitAnnotation uses to chain the next callback.
 */
public abstract class CalibrateCallback extends BaseViewTool implements PageTransformListener, OverlayTool {

	protected static final String crosshairName = "Crosshair"; //$NON-NLS-1$
	protected static final String crosshairFinishName = "CrosshairFinish"; //$NON-NLS-1$
	
	protected NotesViewer view;
	protected AnnotationCapable tool;
	/**
	 * Set once the user starts a shape; while it is null, paintOverlay paints nothing and
	 * isEditing reports false.
	 */
	protected java.awt.geom.Point2D.Double startPoint;
	/**
	 * Replayed as a synthetic mouse event after the page transform changes, so the shape follows
	 * the new zoom or rotation.
	 */
	protected java.awt.geom.Point2D.Double anchorPoint;
	protected PageView targetComponent;
	/**
	 * Whether commitAnnotation chains a new callback for another shape; startDrawing overwrites it
	 * from the matching defaults class.
	 */
	protected boolean keepTool;
	private boolean drawing = false, keepColors = false;
	/**
	 * Commands executed while drawing; chained callbacks are given this same list, so it gathers
	 * every shape drawn in one drawing session.
	 */
	private ArrayList<AddAnnotationsCommand> annotations;
	/**
	 * True between scaleChanged and the deferred work queued by transformChanged.
	 */
	protected boolean transforming = false;
	protected Rectangle bounds;
	/**
	 * Snap point currently under the mouse, or null; paintHandle draws it and trackMouse repaints
	 * its area when it changes.
	 */
	protected SortablePoint hoverPoint = null;
	/**
	 * Index of the page under the mouse, or -1 when the mouse is over no page.
	 */
	private int hoverIndex = -1;
	/**
	 * These hold the hovered page's zoom and rotation, not coordinates; a change means the cached
	 * snap geometry is stale.
	 */
	private double lastX = 0, lastY = 0;
	/**
	 * Snap geometry in host coordinates: snapPoints is sorted for the range search, and snapLines
	 * holds Line2D segments.
	 */
	private Vector snapPoints = null, snapLines = null;
	/**
	 * Reused as an output buffer for getInsets so that no new Insets is allocated on each rebuild.
	 */
	private java.awt.Insets insets = new java.awt.Insets(0, 0, 0, 0);
	
	/**
	 * The handle is a 7-pixel square drawn 3 pixels up and left of the point, so it is centred on
	 * it; snapping accepts points within 9 pixels.
	 */
	private static final int handleOffset = 3, handleSize = 7, handleDrawSize = handleSize, snapDistance = 9;
	
	protected ComponentAdapter resizeListener = new ComponentAdapter() {
		@Override
		public void componentResized(ComponentEvent e) {
			if (e.getSource() instanceof PageView)
				onComponentResized((PageView) e.getSource());
		}
	};

	public CalibrateCallback(AnnotationCapable tool, boolean keepTool, boolean keepColors) {
		this.keepTool = keepTool;
		this.tool = tool;
		this.keepColors = keepColors;
	}

	@Override
	public void startDrawing() {
		// Switches to continuous mode: commits run their command directly and are collected for
		// addAnnotationsToPage.
		drawing = true;
		if (annotations == null)
			annotations = new ArrayList<AddAnnotationsCommand>();
		PdfAnnotation a = ((AbstractWidget)tool).getAnnotation();
		// The user's colour is saved before the defaults are applied, so it can be put back
		// afterwards when keepColors is set.
		Color color = keepColors ? a.getColor() : null;			
		// The instanceof tests run in order and only the first match applies its defaults, so a
		// type listed earlier takes precedence over any later type it also matches.
		if (a instanceof PolygonCloudAnnotation) {
			DefaultStrokeStyle.applyTo((FileComment) a);
			keepTool = DefaultStrokeStyle.isEnabled();
		} else if (a instanceof FileComment) {
			ShapeDefaults.applyDefaults((FileComment) a);
			keepTool = ShapeDefaults.isAvailable();
		} else if (a instanceof PolyLineAnnotation) {
			DimensionDefaults.applyTo((PolyLineAnnotation) a);
			keepTool = DimensionDefaults.isDashed();
		} else if (a instanceof EditableComment) {
			Color scolor = keepColors ? a.getInteriorColor() : null;
			if (((EditableComment) a).hasStartArrow()) {
				AnnotationDefaults.applyTo((EditableComment) a);
				keepTool = AnnotationDefaults.isEnabled();
			} else {
				DefaultAnnotationStyle.applyTo((EditableComment) a);
				keepTool = DefaultAnnotationStyle.isEnabled();
			}
			// With no saved colour, the default interior colour that was just applied is kept.
			a.setInteriorColor(scolor == null ? a.getInteriorColor() : scolor);
		}
		a.setColor(color == null ? a.getColor() : color);
	}
	
	@Override
	public boolean isDrawing() {
		return drawing;
	}
	
	@Override
	public void attachWithReset(PdfViewerPanel host0, OverlayPanel panel, boolean reset) {
		super.attachWithReset(host0, panel, reset);
		// Requires the host panel to be a NotesViewer; any other host fails this cast.
		view = (NotesViewer)host0;
		view.getEditToolbar().getDocumentModel().clearSelection();
		MeasureResultSink results = getDimensionController();
		// A line tool gets a distance readout only when its annotation has an end arrow; shape
		// tools get a readout only while they show dimensions.
		if (tool instanceof LineAnnotationWidget && ((EditableComment)((AbstractWidget)tool).getAnnotation()).hasEndArrow()) {
			if (UnitsDefaults.isUnitsEnabled() && results != null)
				results.attach(view, host, this, "Distance");  //$NON-NLS-1$
		} else if (tool instanceof ShapeAnnotation && ((ShapeAnnotation)tool).isShowingDimensions()) {
			((ShapeAnnotation)tool).getAnnotation().setComponent((ShapeAnnotation) tool);
			// This if has no braces, so the Perimeter and Area branches run only when units are
			// enabled and a result sink exists.
			if (UnitsDefaults.isUnitsEnabled() && results != null)
				if (((ShapeAnnotation)tool).getAnnotation() instanceof PolyLineAnnotation)
					results.attach(view, host, this, "Perimeter"); //$NON-NLS-1$
				else if (((ShapeAnnotation)tool).getAnnotation() instanceof PolygonAnnotation)
					results.attach(view, host, this, "Area"); //$NON-NLS-1$
		}
		panel.setTool(this);
		
		panel.setVisible(true);
		panel.grabFocus();
        // The window and focus requests are deferred to the event queue, so they run after the
        // panel has been shown and laid out.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                Window w = SwingUtilities.getWindowAncestor(view);
                if (w != null) {
                	w.setVisible(true);
                }
                CalibrateCallback.this.host.grabFocus();
            }
        });
	}
	
	public void deactivate() {
		removeResizeListener();
		unbindTarget();
	}
	
	/**
	 * Moves the observer point so that the line from the anchor snaps to the nearest preset angle.
	 */
	protected void snapToAngle(java.awt.geom.Point2D.Double anchor, java.awt.geom.Point2D.Double observer) {
		double[] angles = new double[] { 0.0, 0.2617993877991494, 0.39269908169872414, 0.5235987755982988, 0.7853981633974483,
				1.0471975511965976, 1.1780972450961724, 1.3089969389957472, 1.5707963267948966, 1.832595714594046,
				1.9634954084936207, 2.0943951023931953, 2.356194490192345, 2.6179938779914944, 2.748893571891069,
				2.8797932657906435, 3.141592653589793, 3.4033920413889427, 3.5342917352885173, 3.665191429188092,
				3.926990816987241, 4.1887902047863905, 4.319689898685965, 4.4505895925855405, 4.71238898038469,
				4.974188368183839, 5.105088062083414, 5.235987755982989, 5.497787143782138, 5.759586531581287,
				5.890486225480862, 6.021385919380436, 6.283185307179586 };
		// Example: target 0.3 compares with entry 0 (difference 0.3) and entry 1 (difference about
		// 0.038), advances, then stops because entry 2 is farther (about 0.093); the observer is
		// then placed on the angle at index 1.
		double target = computeAngle(anchor.x, anchor.y, observer.x, observer.y);
		double smallestDifference = Double.MAX_VALUE;
		int angle = 0;
		// Walks forward through the ascending table while the next entry is closer to the target,
		// so it stops at the first entry nearer than its successor.
		while(angle + 1 < angles.length && Math.abs(target - angles[angle]) < smallestDifference && Math.abs(target - angles[angle + 1]) < Math.abs(target - angles[angle]))
			++angle;
		// The length of the anchor-to-observer line is kept; only its direction changes to the
		// chosen table angle.
		observer.setLocation(anchor.x + Math.cos(angles[angle]) * anchor.distance(observer), anchor.y + Math.sin(angles[angle]) * anchor.distance(observer));
	}

	protected void trackMouse(MouseEvent e) {
		int newIndex = view.pageIndexAt(e.getX(), e.getY());
		// Snap geometry is rebuilt only when the hovered page changes, or when the same page's
		// zoom or rotation changes, because it is stored in host pixels.
		if (newIndex != hoverIndex) {
			hoverIndex = newIndex;
			if (hoverIndex != -1) {
				PdfPage page = (PdfPage) view.getDocument().getIPage(hoverIndex);
				// The page component is looked up at hoverIndex + 1, while the document page is
				// looked up at hoverIndex.
				GridPageView comp = (GridPageView) view.getPageComponent(hoverIndex + 1);
				collectSnapPoints(page, comp);
				lastX = comp.getZoom();
				lastY = comp.getRotation();
			} else {
				// Before the cache is dropped, the old handle's area, grown by one pixel on each
				// side, is repainted to erase it.
				if (hoverPoint != null)
					host.repaint((int) hoverPoint.x - handleOffset - 1, (int) hoverPoint.y - handleOffset - 1, handleSize + 2, handleSize + 2);
				snapPoints = null;
				hoverPoint = null;
			}
		} else {
			if (hoverIndex != -1) {
				GridPageView comp = (GridPageView)view.getPageComponent(hoverIndex + 1);
				if (lastX != comp.getZoom() || lastY != comp.getRotation()) {
					collectSnapPoints((PdfPage) view.getDocument().getIPage(hoverIndex), comp);
					lastX = comp.getZoom();
					lastY = comp.getRotation();
				}
			}
		}
		if (snapPoints != null || snapLines != null) {
			SortablePoint p = findSnapPoint(e.getX(), e.getY(), snapPoints, snapLines);
			// The points are compared by reference, so the area is repainted only when the snap
			// target changes.
			if (hoverPoint != p) {
				if (hoverPoint != null)
					host.repaint((int) hoverPoint.x - handleOffset - 1, (int) hoverPoint.y - handleOffset - 1, handleDrawSize + 2, handleDrawSize + 2);
				hoverPoint = p;
				if (hoverPoint != null)
					host.repaint((int) hoverPoint.x - handleOffset, (int) hoverPoint.y - handleOffset, handleDrawSize + 1, handleDrawSize + 1);
			}
		}
	}
	
	private SortablePoint findSnapPoint(int x, int y, Vector points, Vector lines) {
		SortablePoint point = null;
		if (points != null) {
			int range[] = new int[2];
			// Narrows the sorted points to the candidate slice within snapDistance; range[0] of -1
			// means no candidates.
			ToleranceComparator.findRange(points, x, y, snapDistance, range);
			if (range[0] != -1) {
				// The closest point in that slice is still checked against the true Euclidean
				// distance, because the slice only bounds the search.
				point = (SortablePoint)java.util.Collections.min(points.subList(range[0], range[1] + 1), new DistanceComparator(x, y));
				if (java.awt.geom.Point2D.distance(x, y, point.x, point.y) <= snapDistance)
					return point;
			}
		}
		// Vertices take priority; a segment is tried only when no vertex is within range.
		if (lines != null && lines.size() > 0) {
			Line2D line = (Line2D)java.util.Collections.min(lines, new SegmentDistanceComparator(x, y));
			if (line.ptSegDist(x, y) <= snapDistance) {
				// Project the point onto the nearest line
				double dx = line.getX2() - line.getX1(), dy = line.getY2() - line.getY1();
				// The parameter t projects the mouse onto the line through the segment. Example:
				// segment (0,0)-(10,0), mouse (4,5): the distance is 5, t = 40/100 = 0.4, and the
				// snap point is (4,0).
				double t = ((x - line.getX1()) * dx + (y - line.getY1()) * dy) / (dx * dx + dy * dy);
				double sx = line.getX1() + t * dx, sy = line.getY1() + t * dy;
				// Points projected onto a segment are flagged false, so paintHandle draws them as
				// an outline rather than a filled square.
				point = new SortablePoint(sx, sy, false);
				return point;
			}
		}
		return null;
	}
	
	private void collectSnapPoints(PdfPage page, GridPageView p) {
		// Both caches are cleared first, so an early return or an exception leaves no geometry
		// from the previous page.
		snapPoints = null;
		snapLines = null;
		try {
			Vector shapes = page.getVectorShapes();
			if (shapes == null || shapes.size() == 0)
				return;
			Rectangle2D pageBounds = page.getMediaBox();
			// The bottom edge of the media box; it is used to flip PDF's upward y axis into the
			// downward screen axis.
			double pageHeight = pageBounds.getHeight() + pageBounds.getY();
	
			// Built from left to right: component position, insets, page view transform, display
			// offset, then the y flip, so page-space points end up in host pixels.
			java.awt.geom.AffineTransform transform = AffineTransform.getTranslateInstance(p.getX(), p.getY());
			p.getInsets(insets);
			transform.translate(insets.left, insets.top);
			transform.concatenate(p.getPageTransform());
			transform.translate(-page.getDisplayX(), -page.getDisplayY());
			transform.concatenate(new AffineTransform(1, 0, 0, -1, 0, pageHeight));
			float coords[] = new float[6], cur[] = new float[2];
			Vector points = new Vector(), lines = new Vector();
			for (int s = 0; s < shapes.size(); ++s) {
				PathIterator it = ((Shape) shapes.get(s)).getPathIterator(null);
				while (!it.isDone()) {
					int type = it.currentSegment(coords);
					if (type == PathIterator.SEG_CUBICTO ||
							type == PathIterator.SEG_QUADTO ||
							type == PathIterator.SEG_MOVETO ||
							type == PathIterator.SEG_LINETO) {
						// Only the end point of each segment is used: index 4 for a cubic, 2 for a
						// quad and 0 for move and line. Control points never become snap targets.
						transform.transform(coords, type == PathIterator.SEG_CUBICTO ? 4 : type == PathIterator.SEG_QUADTO ? 2 : 0, cur, 0, 1);
						SortablePoint pp = new SortablePoint(cur[0], cur[1], true);
						points.add(pp);
						// A line-to segment joins the previously collected end point to this one;
						// close segments are skipped, so closing edges add no snap line.
						if (type == PathIterator.SEG_LINETO && points.size() > 1) {
							SortablePoint p0 = (SortablePoint)points.get(points.size() - 2);
							lines.add(new Line2D.Double(p0.x, p0.y, pp.x, pp.y));
						}
					}
					it.next();
				}
			}
			if (points != null && points.size() > 0) {
				snapPoints = points;
				// Sorting orders the points as findRange's range search requires.
				java.util.Collections.sort(snapPoints);
			}
			if (lines != null)
				snapLines = lines;
		} catch (Throwable t) {
			// Any failure is only logged, and the caches are left null, so snapping simply stays
			// off for this page.
			LicenseValidator.logThrowable(t);
		}
	}
	
	/**
	 * Unlike deactivate, this also forgets the target page and all cached snap state.
	 */
	public void detachFromPage() {
		removeResizeListener();
		unbindTarget();
		targetComponent = null;
		snapPoints = snapLines = null;
		hoverPoint = null;
	}
	
	/**
	 * Commits the drawing on the screen to the document
	 */
	protected void commitAnnotation() {
		removeResizeListener();
		unbindTarget();
		AbstractWidget source = (AbstractWidget) tool;
		Rectangle bounds = source.getBounds();
		// A box whose squared diagonal is under 50 counts as a click: 4x5 gives 41 and is treated
		// as zero-size, while 5x5 gives exactly 50 and is not. Null bounds are never zero-size.
		boolean zeroSize = bounds != null && Math.pow(bounds.getWidth(), 2) + Math.pow(bounds.getHeight(), 2) < 50;
		if (zeroSize) {
			// Add default size
			Dimension s0 = tool.getDefaultSize();
			// Example: a default size of 100x50 at UI scale 2 becomes 200x100, and the box is
			// moved 100 left and 50 up, so it is centred on the original corner.
			Dimension size = new Dimension((int)(s0.getWidth() * PlatformUtils.getUiScale()), (int)(s0.getHeight() * PlatformUtils.getUiScale()));
			bounds.setLocation(bounds.x - (int) (size.getWidth() / 2), bounds.y - (int) (size.getHeight() / 2));
			bounds.setSize((int) size.getWidth(), (int) size.getHeight());
			// The view scale is a percentage, so it is divided by 100 to give a factor.
			source.setBoundsWithScale(bounds.x, bounds.y, bounds.width, bounds.height, view.getScale() / 100.0);
		}
		try {
			int result = 0;
			// In drawing mode the mode comes from the defaults classes through getToolMode;
			// otherwise it comes from the tool itself. The dialog is never opened on a thumbnail
			// panel.
			if ((drawing ? getToolMode() : tool.getType()) == EllipseDefaults.MODE_ON && !(view instanceof ThumbnailPanel))
				result = ((DialogOpener)tool).open(SwingUtilities.windowForComponent(view), false, drawing);
			// Only a result of 0, either no dialog or one that was accepted, adds the annotation.
			if (result == 0) {
				if (targetComponent != null) {
					tool.scrollToShow(targetComponent);

					IPDFPage page = targetComponent.getPdfPage();
					PdfAnnotation a = source.getAnnotation();
					// Moves the annotation from the page view's coordinates into page coordinates
					// by adding the page's display offset.
					a.translate(page.getDisplayX(), page.getDisplayY());
					// a measured shape had this tool's overlay view as its component while drawn;
					// the page view makes it its own, placed on the page
					if (a.getComponent() == source)
						a.setComponent(null);
					Vector vc = new Vector();
					vc.add(a);
					// Register the added annotation so that it can be undone
					AddAnnotationsCommand command = new AddAnnotationsCommand(vc, view, page.getPageIndex(), true, !drawing);
					command.setName(MessageFormat.format(NoteLabels.translator
								.getString("AddAnnotation"), a
								.defaultSubject())); 
					if (drawing)
						command.execute();
					else
						view.getUndoManager().execute(command);
					if (drawing) {
						annotations.add(command);
						// Refreshing is deferred so that it runs after the command's changes have
						// reached the page view.
						SwingUtilities.invokeLater(() -> {
							if (a.getComponent() instanceof Refreshable)
								((Refreshable) a.getComponent()).onChanged(drawing);
						});
					} else if (tool.getType() == EllipseDefaults.MODE_DASH)
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								// The popup is opened at the bottom-right corner of the new
								// annotation's component once that component exists.
								Rectangle bounds = a.getComponent().getBounds();
								((AbstractWidget) a.getComponent()).showPopupAt((int) bounds.getWidth(), (int) bounds.getHeight());
							}
						});
				}
				
			} else if (keepTool)
				host.repaint();
		} catch (PDFException pdfe) {
			MessageDialog2.showErrorWithException(view, MessageFormat.format(NoteLabels.translator
							.getString("AddAnnotation"), source.getAnnotation()
							.defaultSubject()), pdfe.getMessage(), pdfe); 
		} finally {
			// The finally block runs after every path, including a cancelled dialog or an error,
			// so the tool is always either chained or hidden.
			if (keepTool) {
				AnnotationCapable newTool = tool.copyFor(view, targetComponent);
				if (newTool != null) {
					CalibrateCallback newCallback = createTool(newTool);
					if (newCallback != null) {
						// The new callback carries on the session: it shares the same drawing
						// flag, command list and colour choice.
						newCallback.drawing = drawing;
						newCallback.annotations = annotations;
						newCallback.keepColors = keepColors;
						// Attached with reset false, so the chained tool continues on the same
						// host rather than starting from scratch.
						newCallback.attachWithReset(view, host, false);
						if (newCallback.drawing)
							newCallback.startDrawing();
					}
				} else
					hideEditor();
			} else
				hideEditor();
		}
	}
	
	private int getToolMode() {
		// Selects the default mode value from the defaults class matching the tool type; any tool
		// not matched earlier must be a line widget, because of the final cast.
		return tool instanceof CloudAnnotation ? DefaultStrokeStyle.getDefaultMode() : 
			tool instanceof PolygonAnnotationView ? ShapeDefaults.getLineCap() :
				tool instanceof PolylineAnnotationWidget ? DimensionDefaults.getRotation() :
					((TextContentAnnotation)((LineAnnotationWidget) tool).getAnnotation()).hasStartArrow() ? AnnotationDefaults.getFlags() :
						DefaultAnnotationStyle.getDefaultMode();
	}
	
	protected abstract CalibrateCallback createTool(AnnotationCapable newTool);

	/**
	 * Helper that performs actions common for both exiting the tool or
	 * continuing it. Hides editing window (if visible).
	 */
	private void hideEditor() {
		// Shared by the exit paths of commitAnnotation; unlike cancelEditing, it does not stop
		// measuring and does not add drawn annotations.
		host.setVisible(false);
		host.setTool((DrawingTool) null);
		ViewerActions.refresh(view);
		MeasureResultSink results = getDimensionController();
		if (results != null) {
			results.clearResults(); 
			results.setDisplayed(false);
		}		
	}

	@Override
	public void paintOverlay(Graphics2D g) {
		if (startPoint != null) {
			AbstractWidget source = (AbstractWidget) tool;
			Rectangle bounds = source.getBounds();
			Rectangle viewPort = view.getPageScrollPane().getViewport().getViewRect();
			
			// The clip keeps the widget from painting above the visible viewport or past its right
			// edge, and it never starts left of x 0.
			g.setClip(Math.max(bounds.x, 0), Math.max(bounds.y, viewPort.y), Math.min(bounds.width, viewPort.width + viewPort.x - bounds.x), bounds.height);
			// The widget paints in its own coordinates, so the origin is moved to its top-left
			// corner.
			g.translate(bounds.x, bounds.y);
			source.paint(g);
		}
	}
	
	protected void paintHandle(Graphics2D g) {
		if (hoverPoint != null) {
			// XOR mode lets the same handle be drawn twice to erase it. Snapped vertices are
			// filled and segment projections are outlined.
			g.setXORMode(Color.white);
			g.setColor(Color.black);
			if (hoverPoint.hidden)
				g.fillRect((int) hoverPoint.x - handleOffset, (int) hoverPoint.y - handleOffset, handleDrawSize, handleDrawSize);
			else
				g.drawRect((int) hoverPoint.x - handleOffset, ((int) hoverPoint.y) - handleOffset, handleDrawSize, handleDrawSize);
		}
	}
	
	@Override
	public void detach() {
		// Escape and every external detach end up here, with a refresh.
		cancelEditing(true);
	}
	
	public void cancelEditing(boolean refresh) {
		removeResizeListener();
		unbindTarget();
		host.setVisible(false);
		host.setTool((DrawingTool) null);
		if (refresh)
			ViewerActions.refresh(view);
		MeasureResultSink results = getDimensionController();
		if (results != null) {
			// Measuring is stopped before the results are cleared, and the panel is hidden only on
			// refresh and only when it is shown.
			results.stopMeasuring();
			results.clearResults();
			if (refresh)
				if (results.isDisplayed())
					results.setDisplayed(false);
		}
		
		// If drawing, add the annotations
		addAnnotationsToPage();
	}
	
	/**
	 * Add all annotations to the page.
	 */
	private void addAnnotationsToPage() {
		// Outside drawing mode each commit has already gone through the undo manager, so there is
		// nothing to do.
		if (!drawing)
			return;
		
		if (annotations != null && !annotations.isEmpty()) {
			// Pending edits are committed first so that each annotation has its wrapper before it
			// is looked up.
			view.commitPendingEdits();
			// Mark the drawn annotations in the selection controller
			SelectionController selection = view.getSidebar();
			for (AddAnnotationsCommand command : annotations) {
				selection.refresh();
				Collection c = command.getAnnotationLists();
				// Only commands holding exactly one list with exactly one annotation that has a
				// wrapper are selected and recorded for undo; any other command is skipped.
				if (c.size() == 1) {
					for (Object object : c) {
						Vector v = (Vector) object;
						if (v.size() == 1) {
							AnnotationWrapper ann = ((Annotation) v.get(0)).getWrapper();
							if (ann != null) {
								selection.select(ann);
								// The command was already executed in commitAnnotation, so it is
								// recorded here for undo without being run again.
								view.getUndoManager().record(command);
							}
						}
					}
				}
			}
			view.getSidebar().refresh();
			
			// The action dialog is optional; when present, its state is updated to reflect the
			// added annotations.
			ActionDialog updater = ClientProperties.getConfigL(view);
			if (updater != null)
				updater.updateState(view);
		}
	}

	protected MeasureResultSink getDimensionController() {
		// Returns null when the view has no such client property, and every caller checks for
		// that.
		return (MeasureResultSink) view.getClientProperty("DimensionController"); //$NON-NLS-1$
	}
	
	/**
	 * Handles the Escape key on editing components
	 * for canceling the tool
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			detach();
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	protected double computeAngle(double x1, double y1, double x2, double y2) {
		// Returns an angle in [0, 2π) measured in screen axes, where y points down. Example: dx
		// -1, dy 1 gives atan(-1) + π = 3π/4, and dx 1, dy -1 gives 7π/4. A zero-length line gives
		// 0.
		double dx = x2 - x1;
		double dy = y2 - y1;
		double angle = 0;
		if (dx == 0) {
			if (dy == 0)
				angle = 0;
			else if (dy > 0)
				angle = Math.PI / 2;
			else
				angle = 3 * Math.PI / 2;
		} else if (dy == 0) {
			if (dx > 0)
				angle = 0;
			else
				angle = Math.PI;
		} else {
			if (dx < 0)
				angle = Math.atan(dy / dx) + Math.PI;
			else if (dy < 0)
				angle = Math.atan(dy / dx) + 2 * Math.PI;
			else
				angle = Math.atan(dy / dx);
		}
		
		return angle;
	}
	
	public AnnotationCapable getTool() {
		return tool;
	}

	protected abstract void onComponentResized(PageView component);	
	
	/**
	 * Returns an instance of PageView, if one is at location x,y in the
	 * viewer. Returns null if it finds none.
	 */
	public PageView findComponentAt(int x, int y) {
		// Every child of the content pane is cast to PageView; the first visible one containing
		// the point wins, so child order decides overlaps.
		for (int i = 0; i < view.getRootPane().getContentPane().getComponentCount(); ++i) {
			PageView tmpView = (PageView) view.getRootPane().getContentPane().getComponent(i);
			if (tmpView.isVisible() && tmpView.getBounds().contains(x, y))
				return tmpView;
		}
		return null;
	}
	
	private void removeResizeListener() {
		if (targetComponent != null)
			targetComponent.removeComponentListener(resizeListener);
	}
	
	private void unbindTarget() {
		if (targetComponent != null)
			targetComponent.removeTransformListener(this);
	}

	private MouseEvent createMouseEvent(java.awt.geom.Point2D.Double p) {
		// A synthetic drag with no modifiers and no clicks, positioned at the given point.
		return new MouseEvent(host, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), 0, (int)p.x, (int)p.y, 0, false);
	}
	
	@Override
	public void scaleChanged(double dx, AffineTransform trans) {
		// Marks the transform as in progress; it is cleared only once transformChanged's deferred
		// work runs.
		transforming = true;
	}

	@Override
	public void transformChanged(double dx, AffineTransform trans) {
		// Deferred so that the replay runs after the page views have applied the new transform.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				transforming = false;
				handleMouseMove(createMouseEvent(anchorPoint));
			}
		});
	}

	@Override
	public boolean isActive() {
		// While angle snapping or continuous drawing, the tool takes all events; otherwise it
		// steps aside when drawing over existing annotations is enabled.
		if (isAngleSnapped())
			return true;
		if (drawing) // Accept click events over existing tools while drawing
			return true;
		return !com.solvalio.n.defaults.AnnotationDefaults.isDrawOverlappingEnabled();
	}
	
	@Override
	public boolean hitTest(int x, int y) {
		// Points outside the host never hit; this check runs before any component lookup.
		if (x < 0 || x >= host.getWidth() || y < 0 || y >= host.getHeight())
			return false;
		// During angle snapping, labelled buttons still receive their own clicks.
		if (isAngleSnapped()) {
			if (componentAt(x, y) instanceof ActionDialog.LabeledButton)
				return false;
			return host.isPointOverOverlay(x, y);
		} else if (startPoint == null && acceptsTool(componentAt(x, y)))
			return false;
		return host.isPointOverOverlay(x, y);
	}
	
	@Override
	public boolean isEditing() {
		if (startPoint != null)
			return true;
		return false;
	}

	protected abstract boolean isAngleSnapped();

	/**
	 * Moves the shape being drawn to the mouse position of the event; also called with a
	 * synthetic event at the anchor point after the page transform changed.
	 */
	public abstract void handleMouseMove(MouseEvent e);

}
