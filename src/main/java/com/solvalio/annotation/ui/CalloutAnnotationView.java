package com.solvalio.annotation.ui;

import com.solvalio.pdf.PDFException;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.FreeTextDefaults2;
import com.solvalio.editing.TextBoxView;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.annotation.AbstractLineAnnotation;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotation.AnnotationEditor;
import com.solvalio.pdf.annotation.CalloutAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.action.AnnotationComponent;
import com.solvalio.pdf.content.RenderHints;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.ColorMode;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class CalloutAnnotationView extends AnnotationComponent implements AnnotationCapable, AnnotationEditor, DialogOpener {
	/**
	 * Threshold, in pixels, for watching for line segment hits.
	 */
	protected static final int hitTolerance = (int) (10.0 * PlatformUtils.getUiScale());

	/**
	 * Wider threshold, in pixels, for line segment hits when
	 * {@link ClientProperties#isFlagR} is set.
	 */
	protected static final int hitToleranceWide = (int) (20.0 * PlatformUtils.getUiScale());

	/**
	 * Editor component.
	 */
	private TextBoxView editor;

	/**
	 * Drag handler used for the resize and reshape handles.
	 */
	private DragHandler handles;

	/**
	 * Viewer this view was created in.
	 */
	private PdfViewerPanel viewer;

	/**
	 * Width of the callout box.
	 */
	private int boxWidth = 110;

	/**
	 * Height of the callout box.
	 */
	private int boxHeight = 25;

	/**
	 * Margin from the last leader point to the box.
	 */
	private int margin = 15;

	/**
	 * Constructs the view for `calloutAnnotation`, anchored at `location` within `viewer`.
	 */
	public CalloutAnnotationView(CalloutAnnotation calloutAnnotation, Point2D location, PdfViewerPanel viewer) {
		// Keeps its own reference to the viewer; the handles built next are tied to it.
		super(calloutAnnotation, location, viewer);
		this.viewer = viewer;

		handles = new DragHandler(this, this.viewer);
		handles.addBoundsHandles();

		// Vertex handles use leader indices 0 and 2, so at least four coordinates and a box must
		// already exist; a new callout with no leader gets only the bounds handles here.
		if (getCalloutAnnotation().getRectInsets() != null && getCalloutAnnotation().getRectInsets().length >= 4 && getCalloutAnnotation().getRectBounds() != null) {
			createHandles();
		}

		// A view built before it has a parent opens no editor; callers open it later through
		// showEditor.
		if (getParent() != null) {
			showEditor();
		}
	}

	/**
	 * Returns with this view's annotation cast to {@link CalloutAnnotation}.
	 */
	private CalloutAnnotation getCalloutAnnotation() {
		return (CalloutAnnotation) annotation;
	}

	/**
	 * Returns the text editor, creating it on first use.
	 */
	@Override
	public TextBoxView onEditDone() {
		return getEditor();
	}

	public TextBoxView getEditor() {
		// Built on first use so paint, loadText and the mouse handlers always have an editor, and
		// each view adds only one to itself.
		if (editor == null) {
			editor = new TextBoxView(this);
			editor.setTemplate(getCalloutAnnotation());
			editor.addMouseListener(this);
			add(editor);
			editor.setVisible(false);

			PlatformUtils.configureComponent(editor, true, false, true);
		}
		return editor;
	}

	/**
	 * Returns a copy of this view for the notes viewer, or null when the
	 * annotation could not be copied.
	 */
	@Override
	public AnnotationCapable copyFor(NotesViewer notesViewer, PageView pageView) {
		PdfAnnotation copiedAnnot = getAnnotation().copyDeep();

		if (copiedAnnot != null) {
			CalloutAnnotationView annotView = new CalloutAnnotationView((CalloutAnnotation) copiedAnnot, new Point2D.Double(0, 0), this.viewer);
			annotView.setScale(notesViewer.getZoomPercent() / 100.0);
			return annotView;
		}

		return null;
	}

	/**
	 * Returns the saved default size for new callout annotations.
	 */
	@Override
	public Dimension getDefaultSize() {
		return FreeTextDefaults2.getSize();
	}

	/**
	 * Types 0 and 1 move the box and rebuild the leader points; type 3 selects
	 * the annotation and opens the editor.
	 */
	@Override
	public boolean handleDrag(int cursorType, Point2D pressed, Point2D last, Point2D dragged) {
		// Drag types 0 and 1 rebuild the whole leader from the press point; the two points are
		// first mapped back into annotation space.
		if (cursorType == 0 || cursorType == 1) {
			Point2D pt = getInverseTransform().transform(pressed, null);
			Point2D draggedPt = getInverseTransform().transform(dragged, null);
			double lineWidth = getCalloutAnnotation().getBorderWidth() / 2.0;

			// move handle
			Rectangle2D boxBounds = annotation.getBounds();
			// An all-zero rectangle counts as no bounds, so the box is seeded at the press point,
			// inset by half the border width and shrunk by the full width. With border 2 and
			// 110x25 defaults, the box is 108x23 at the press point plus 1.
			if ((boxBounds == null) || (boxBounds.getX() == 0 && boxBounds.getY() == 0 && boxBounds.getWidth() == 0 && boxBounds.getHeight() == 0)) {
				boxBounds = new Rectangle2D.Double(pt.getX() + lineWidth, pt.getY() + lineWidth, boxWidth - getCalloutAnnotation().getBorderWidth(), boxHeight - getCalloutAnnotation().getBorderWidth());
				annotation.setBounds(boxBounds);
			}

			// Drag the box
			double deltaX = draggedPt.getX() - annotation.getBounds().getX();
			double deltaY = draggedPt.getY() - annotation.getBounds().getY();
			double width = boxWidth;
			double height = boxHeight;
			((CalloutAnnotation) annotation).setRectBounds(new Rectangle2D.Double(deltaX, deltaY, width, height));

			Rectangle2D bounds = ((CalloutAnnotation) annotation).getRectBounds();
			// Find box location
			int left = 0;
			int right = 0;
			int top = 0;
			int bottom = 0;

			// Picks the box side that faces the anchor. Left or right needs the anchor at least a
			// margin beyond that side; otherwise it is top when above the box and bottom in every
			// other case, including inside it.
			if (pt.getX() <= boxBounds.getX() + bounds.getX() - margin) {
				left = 1;
			} else if (pt.getX() >= boxBounds.getX() + bounds.getX() + bounds.getWidth() + margin) {
				right = 1;
			} else if (pt.getY() < boxBounds.getY() + bounds.getY()) {
				top = 1;
			} else {
				bottom = 1;
			}

			// The leader is stored as anchor, bend and box-side midpoint, six values in total, all
			// relative to the annotation bounds. With the box at (40,10) size 110x25 and the
			// anchor on its left, the bend is at (25,22.5) and the midpoint at (40,22.5).
			double x = pt.getX() - boxBounds.getX();
			double y = pt.getY() - boxBounds.getY();
			double endX = 0;
			double endY = 0;
			double midX = 0;
			double midY = 0;

			if (left != 0) {
				midX = bounds.getX();
				midY = bounds.getY() + bounds.getHeight() / 2;
				endX = midX - margin;
				endY = midY;
			} else if (right != 0) {
				midX = bounds.getX() + bounds.getWidth();
				midY = bounds.getY() + bounds.getHeight() / 2;
				endX = midX + margin;
				endY = midY;
			} else if (top != 0) {
				midX = bounds.getX() + bounds.getWidth() / 2;
				midY = bounds.getY();
				endX = midX;
				endY = midY - margin;
			} else if (bottom != 0) {
				midX = bounds.getX() + bounds.getWidth() / 2;
				midY = bounds.getY() + bounds.getHeight();
				endX = midX;
				endY = midY + margin;
			}

			((CalloutAnnotation) annotation).setRectInsets(new double[] { x, y, endX, endY, midX, midY });

			// Offsets and transform must follow the new geometry before the next paint or hit
			// test.
			updateOffsets();

		} else if (cursorType == 3) {
			viewer.getAnnotationSelection().select(this);

			showEditor();
		}
		return true;
	}

	/**
	 * Shows the modal properties dialog for this annotation and returns the
	 * user's choice.
	 */
	@Override
	public int showDialog(Window parent, boolean readOnly) {
		return open(parent, readOnly, false);
	}

	/**
	 * Shows the modal properties dialog for this annotation and returns the
	 * user's choice.
	 */
	@Override
	public int open(Window parent, boolean readOnly, boolean requestFocusOnLeader) {
		// Editing is stopped first so the dialog sees the current text.
		if (getEditor().isAutoSize()) {
			getEditor().stopEditing();
		}

		BorderStyleDialog borderPnl = new BorderStyleDialog();

		PdfPage page = (PdfPage) getPage();
		// With no page, the dialog is shown for page 0.
		int pageIndex = 0;
		if (page != null) {
			pageIndex = page.getPageIndex();
		}

		return borderPnl.showForAnnotation(parent, viewer, pageIndex, readOnly, (CalloutAnnotation) annotation, getEditor(), Messages.bundle.getString("Callout") + " - " + NoteLabels.translator.getString("AnnotationProperties"));
	}

	/**
	 * Moves the annotation location in page space and pushes the new position
	 * through to the leader points.
	 */
	@Override
	public void movePoints(int pageX, int pageY) {
		// After the location moves, the leader is recomputed so its points stay fixed to the box.
		moveBy(pageX, pageY);

		((CalloutAnnotation) annotation).updateCalloutLine();
	}

	@Override
	public void paint(Graphics g) {
		// Handle positions are refreshed before painting so they follow the latest geometry.
		for (int i = 0; i < getComponentCount(); ++i) {
			if (getComponent(i) instanceof ResizeHandle2) {
				((ResizeHandle2) getComponent(i)).refreshLocation();
			}
		}

		Stroke origStroke = ((Graphics2D) g).getStroke();

		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

		if (ColorMode.isEnabled()) {
			g2d.setRenderingHint(RenderHints.HINT_KEY, RenderHints.HINT_VALUE);
		}

		AffineTransform origT = g2d.getTransform();

		g2d.transform(getTransform());
		g2d.translate(offsetX, offsetY);

		// paint the annotation
		if (!(getEditor().isAutoSize())) {
			annotation.paintAppearance(g2d);
		} else {
			drawCallout(g2d);
		}

		// The transform is restored before the highlight and children are painted, so they draw in
		// component space, not annotation space.
		g2d.setTransform(origT);

		if (isHighlighted()) {
			paintHighlight(g2d);
		}

		((Graphics2D) g).setStroke(origStroke);
		paintChildren(g);
	}

	/**
	 * Paints the callout's box and leader lines; failures are logged.
	 */
	public void drawCallout(Graphics2D g2d) {
		try {
			getCalloutAnnotation().paint(g2d);
		} catch (PDFException e) {
			LicenseValidator.handleException(e);
		}
	}

	/**
	 * Activates this annotation and puts the editor's caret at the mouse
	 * pointer.
	 * 
	 * @param me
	 */
	public void editAtPoint(MouseEvent me) {
		// Without edit permission the editor is not opened, but the caret is still placed in it.
		if (PermissionChecks.canEditAnnotation(this.annotation, viewer.getDocument())) {
			showEditor();
		}

		Point pt = SwingUtilities.convertPoint(this, me.getPoint(), getEditor());
		int temp = getEditor().viewToModel(pt);
		// A point that maps to no text position (-1) puts the caret at the start.
		temp = (temp == -1) ? 0 : temp;

		getEditor().setCaretPosition(temp);
	}

	protected void showEditor() {
		TextBoxView textEditor = getEditor();
		textEditor.updateBounds();

		// The editor is added only once; getEditor may already have added it.
		if (textEditor.getParent() == null) {
			add(textEditor);
		}

		reset();
		textEditor.addDocListener();
		textEditor.setVisible(true);
		textEditor.grabFocus();
		textEditor.beginEditing();
	}

	/**
	 * Loads the annotation's contents into the editor, with line breaks
	 * normalised to "\n".
	 */
	@Override
	public void reset() {
		Annotation annot = (Annotation) getAnnotation();
		String txt = StringUtil.toText((Object) annot.getContents());
		// An empty or missing contents string is passed to the editor as null.
		if (txt != null && txt.length() > 0) {
			txt = txt.replaceAll("\r\n", "\n");
		} else {
			txt = null;
		}

		TextBoxView textEditor = getEditor();
		textEditor.setTemplate((CalloutAnnotation) annot);
		textEditor.setText(txt);
	}

	/**
	 * Places the editor over the text box, then refreshes the view.
	 */
	@Override
	protected void refreshAppearance() {
		// The editor is placed before the base refresh so the refresh lays it out over the text
		// area.
		getEditor().setBounds(getEditorBounds());
		super.refreshAppearance();
		updateOffsets();
	}

	/**
	 * Returns the on-screen bounds of the callout's text box.
	 */
	protected Rectangle getEditorBounds() {
		if (((CalloutAnnotation) annotation).getTextBounds() != null) {
			Shape bounds = getTransform().createTransformedShape(((CalloutAnnotation) annotation).getTextBounds().getBounds());
			return bounds.getBounds();
		}
		// With no text area, a zero-size rectangle hides the editor.
		return new Rectangle(0, 0, 0, 0);
	}

	/**
	 * Updates the offsets and transform, and re-lays out the editor while it
	 * is editing.
	 */
	@Override
	public void updateOffsets() {
		super.updateOffsets();
		updateTransform();

		// The editor is laid out again only while it is editing; a view that never created one is
		// left alone.
		if (editor != null && editor.isAutoSize()) {
			editor.updateBounds();
		}
	}

	/**
	 * Stores the new zoom scale on the view.
	 */
	@Override
	public void setScale(double newScale) {
		super.setScale(newScale);
		getEditor().updateBounds();
	}

	/**
	 * Stores the new rotation on the view.
	 */
	@Override
	public void setRotation(double rotation) {
		super.setRotation(rotation);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only a left double click outside the editor starts editing, and only when the annotation
		// is editable and unlocked; the editor's own clicks go to the base handler.
		if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1 && e.getSource() != getEditor()) {
			if (PermissionChecks.canEditAnnotation(annotation, viewer.getDocument()) && !annotation.isLocked()) {
				editAtPoint(e);
			}
		} else {
			super.mouseClicked(e);
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		super.mouseDragged(e);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.getSource() == getEditor() && e.isPopupTrigger()) {
			if (PlatformUtils.isPopupHandled(getEditor())) {
				return;
			}

			getEditor().showPopupMenu(e);
		} else if (getEditor().isAutoSize()) {
			e.consume();
		} else {
			super.mousePressed(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.getSource() == getEditor() && e.isPopupTrigger()) {
			if (PlatformUtils.isPopupHandled(getEditor())) {
				return;
			}

			getEditor().showPopupMenu(e);
		} else {
			super.mouseReleased(e);
		}
	}

	@Override
	public boolean contains(int x, int y) {
		// the traditional bounds check
		if (x < 0 || y < 0 || x >= getBounds().width || y >= getBounds().height) {
			return false;
		}

		try {
			// get the scale transform of the view
			AffineTransform t = new AffineTransform(getTransform());
			// Includes the same offsets paint applies, so hits match what is drawn.
			t.translate(offsetX, offsetY);

			// transform the click point into model space
			Point2D inputPt = t.createInverse().transform(new Point(x, y), null);

			// a hit is inside the callout box or near a leader segment
			if (isInsideBox(inputPt) || isNearLeader(inputPt)) {
				return true;
			}
		} catch (Exception e) {
			// A transform that cannot be inverted counts as a miss.
			LicenseValidator.handleException(e);
		}

		return false;
	}

	/**
	 * Returns true when the given model-space point falls inside the callout's
	 * bounding box.
	 */
	private boolean isInsideBox(Point2D pt) {
		Rectangle2D bounds = getCalloutAnnotation().getRectBounds();

		// Edges are inclusive, so a point on the border is a hit.
		return pt.getX() >= bounds.getX() && pt.getX() <= bounds.getX() + bounds.getWidth() && pt.getY() >= bounds.getY() && pt.getY() <= bounds.getY() + bounds.getHeight();
	}

	/**
	 * Returns true when the given model-space point lies within the hit
	 * tolerance of any leader segment.
	 */
	private boolean isNearLeader(Point2D pt) {
		double[] leaderPts = getCalloutAnnotation().getRectInsets();
		// Each pass tests the segment from point i to point i+2. With six coordinates that makes
		// two segments, anchor to bend and bend to box.
		for (int i = 0; i < (leaderPts.length - 2); i += 2) {

			Point2D p1 = new Point2D.Double(leaderPts[i], leaderPts[i + 1]);
			Point2D p2 = new Point2D.Double(leaderPts[i + 2], leaderPts[i + 3]);

			// test if the point falls with in the line segment bounds
			if (Line2D.ptSegDist(p1.getX(), p1.getY(), p2.getX(), p2.getY(), pt.getX(), pt.getY()) < (ClientProperties.isFlagR(viewer) ? hitToleranceWide : hitTolerance) + ((AbstractLineAnnotation) annotation).getBorderWidth() / 2.0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Create all of the resize handles.
	 */
	private void createHandles() {
		final Vector resizeHandles = new Vector();

		resizeHandles.add(handles.addCursorHandle(new VertexHandle((CalloutAnnotation) annotation, 0, this), createMoveCursor()));

		resizeHandles.add(handles.addCursorHandle(new VertexHandle((CalloutAnnotation) annotation, 2, this), createMoveCursor()));

		resizeHandles.add(handles.addCursorHandle(new AnnotationHandleDrag((CalloutAnnotation) annotation, this), createMoveCursor()));

		// refresh the handle cursors when the window scale changes
		handleScaleListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent pce) {
				if (pce.getPropertyName().equals("windowScale")) {
					for (Object handle : resizeHandles) {
						((ResizeHandle2) handle).setCursor(createMoveCursor());
					}
				}
			}
		};

		handles.addTypedHandle(new EdgeHandle((CalloutAnnotation) annotation, this, EdgeHandle.topRight), 7);
		handles.addTypedHandle(new EdgeHandle((CalloutAnnotation) annotation, this, EdgeHandle.topLeft), 6);
		handles.addTypedHandle(new EdgeHandle((CalloutAnnotation) annotation, this, EdgeHandle.bottomLeft), 4);
		handles.addTypedHandle(new EdgeHandle((CalloutAnnotation) annotation, this, EdgeHandle.bottomRight), 5);

		handles.addTypedHandle(new CalloutHandle((CalloutAnnotation) annotation, this), 13);
	}

	/**
	 * Switches this view's drag handles on or off.
	 */
	@Override
	public void setActive(boolean enabled) {
		handles.setHandlesEnabled(enabled);
		super.setActive(enabled);
	}

	/**
	 * Returns the mode new callout annotations start in.
	 */
	@Override
	public int getType() {
		return FreeTextDefaults2.getMode();
	}

	/**
	 * Passes the value on to the embedded editor.
	 */
	@Override
	public void setEditorFontSize(float fontSize) {
		// The font size goes to setFontSize on the editor, which is created first if need be.
		getEditor().setFontSize(fontSize);
	}
}
