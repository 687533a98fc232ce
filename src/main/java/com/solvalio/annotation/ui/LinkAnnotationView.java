/*
 * Shows a link annotation as a clickable button on the page and lets the user edit it. A double
 * click opens the properties dialog, and in link edit mode a highlight activates the drag handler
 * so handles 0 and 1 can resize the rectangle. Activation is held in the inherited suppressed
 * flag, which activate sets and any unhighlight clears; while it is set, mouse enter and exit no
 * longer toggle the hover highlight.
 */
package com.solvalio.annotation.ui;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.annotation.defaults.LinkDefaults;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.action.ButtonWidget;
import com.solvalio.pdf.annot.impl.ToggleAnnotation;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class LinkAnnotationView extends ButtonWidget implements AnnotationCapable, DialogOpener, ToggleAnnotation {

	private PdfViewerPanel viewer;
	private DragHandler dragHandler;
	private String caption = "";
	/**
	 * Last cursor passed to setCursor, compared by reference, so setting the same instance again
	 * skips the Swing call.
	 */
	private Cursor lastCursor;
	/**
	 * When true, paint skips the centered label even if link labels are shown.
	 */
	private boolean suppressLabel = false;

	public LinkAnnotationView(LinkAnnotation a, Point2D anchor, PdfViewerPanel viewer) {
		super(a, anchor, viewer);
		this.viewer = viewer;

		dragHandler = new DragHandler(this, viewer);
		dragHandler.initialize();

		// Handles start disabled; listeners and visible handles are set up later, by ensureHandles
		// on activation.
		dragHandler.setHandlesEnabled(false);
	}

	@Override
	public Dimension getDefaultSize() {
		return LinkDefaults.getSize();
	}

	@Override
	public int getType() {
		return LinkDefaults.getMode();
	}

	@Override
	public void movePoints(int deltaX, int deltaY) {
		moveBy(deltaX, deltaY);
	}
	
	@Override
	public boolean handleDrag(int handle, Point2D originPos, Point2D delta, Point2D current) {
		
		// Only handles 0 and 1 resize, yet true is returned for any handle. The box spans origin
		// and current point in either order: origin (10,20) and current (4,30) give x 4, y 20,
		// width 6, height 10, passed with the zoom factor, 1.5 at 150 percent.
		if (handle == 0 || handle == 1) {
		
			setBoundsWithScale((int)Math.min(originPos.getX(), current.getX()), (int)Math.min(originPos.getY(), current.getY()),
				(int)Math.abs(current.getX() - originPos.getX()), (int)Math.abs(current.getY() - originPos.getY()), viewer.getZoomPercent() / 100d);
		}
		return true;
	}
	
	@Override
	public int showDialog(Window owner, boolean select) {
		return open(owner, select, false);
	}

	@Override
	public int open(Window owner, boolean select, boolean hidePageField) {

		PropertiesDialog2 dialog2 = new PropertiesDialog2();
		PdfPage page = (PdfPage) getPage();
		int pageIndex = 0;
		// With no page the dialog gets page index 0.
		if (page != null) {
			pageIndex = page.getPageIndex();
		}

		// Passes !select as an extra flag alongside select, the viewer's document, and the current
		// caption on to the dialog.
		return dialog2.showDialog(owner, viewer, pageIndex, select, (LinkAnnotation) annotation, !select, viewer.getDocument(), caption);
	}

	@Override
	public void paint(Graphics g) {
		// The stroke is saved before super.paint and restored before the children paint, so
		// handles draw with the original stroke.
		Stroke old = ((Graphics2D) g).getStroke();
		super.paint(g);

		if (ClientProperties.showLinkLabels(viewer) && !suppressLabel) {
			g.setColor(Color.black);
			// The inner outline is drawn only for links with a border width of 0.
			if (annotation.getOutlineWidth() == 0) {
				g.drawRect(3, 3, getWidth() - 6, getHeight() - 6);
			}

			g.setFont(new Font("SansSerif", Font.BOLD, (int) PlatformUtils.computeRatio(new JLabel().getFont().getSize(), 9)));
			// The black box is the text bounds padded by 2 pixels each side and centered: in a
			// 100x30 view with 40x12 text it fills 28,7 at 44x16, and the white text baseline
			// falls at 19.
			Rectangle2D rc = g.getFontMetrics().getStringBounds(" " + Messages.translator.getString("Link") + " ", g);
			((Graphics2D) g).fill(new Rectangle2D.Double((getWidth() - rc.getWidth()) / 2. - 2, (getHeight() - rc.getHeight()) / 2. - 2, rc.getWidth() + 4,
					rc.getHeight() + 4));
			g.setColor(Color.white);
			((Graphics2D) g).drawString(" " + Messages.translator.getString("Link") + " ", (float) (getWidth() - rc.getWidth()) / 2,
					(float) ((getHeight() - rc.getHeight()) / 2 + rc.getHeight()) - 2);
		}

		((Graphics2D) g).setStroke(old);
		paintChildren(g);
		
		// An active link draws its highlight only in 'U' highlight mode or when its border width
		// is 0; while highlighted it always does.
		if (isHighlighted() || (isActive() && (getAnnotation().getBorderStyle() == 'U' || annotation.getOutlineWidth() == 0))) {

			paintHighlight((Graphics2D) g);
		}
	}
	
	@Override
	public AnnotationCapable copyFor(NotesViewer viewer, PageView pageView) {
		PdfAnnotation annot = getAnnotation().getRelated();
		if (annot != null) {
			// The copy wraps the related annotation at origin (0,0) and scales by the target
			// viewer's zoom; without a related annotation nothing is copied.
			LinkAnnotationView newAnnot = new LinkAnnotationView((LinkAnnotation)annot, new Point2D.Double(0, 0), viewer);
			
			newAnnot.setScale(viewer.getZoomPercent() / 100.0);
			
			return newAnnot;
		}
		return null;
	}

	/**
	 * Enabling only calls the base highlight, skipping this class's setHighlighted, so hovering
	 * never activates handles; disabling also turns handles off and clears suppressed.
	 */
	public void setHovered(boolean hovered) {
		if (!hovered) {
			dragHandler.setHandlesEnabled(hovered);
			suppressed = hovered;
		}
		
		super.setHighlighted(hovered);
	}
	
	@Override
	public void setHighlighted(boolean highlighted) {
		if (!highlighted) {
			dragHandler.setHandlesEnabled(highlighted);
			suppressed = highlighted;
		} else {
			// In link edit mode a highlight also activates the link, setting suppressed so later
			// enter and exit events leave it highlighted.
			if (ClientProperties.isLinkEditMode(viewer)) {
				activate();
			}
		}
		
		super.setHighlighted(highlighted);
	}
	
	/**
	 * Rebuilds the appearance of the link from its annotation and repaints it.
	 */
	public void rebuildAppearance() {
		refresh();
	}

	/**
	 * Rebuilds the link view from its annotation: bounds and appearance.
	 */
	public void rebuild() {
		updateOffsets();
		refresh();
	}

	public void setCaption(String l) {
		this.caption = l;
	}

	public void activate() {
		ensureHandles();
		dragHandler.setHandlesEnabled(true);
		suppressed = true;
	}

	/**
	 * Guarded by the child count: listeners are attached and handles shown only while the view has
	 * no child components.
	 */
	private void ensureHandles() {
		if (getComponentCount() == 0) {
			dragHandler.attachListeners();
			dragHandler.showHandles();
		}
	}
	
	@Override
	public Cursor getCursor() {
		// Overrides whatever cursor was set, the arrow while active and the hand otherwise;
		// mouseEntered feeds this back into setCursor.
		if (isActive()) {
			return createDefaultCursor();
		}
		return createHandCursor();
	}

	@Override
	public void setCursor(Cursor cursor) {
		if (lastCursor != cursor) {
			lastCursor = cursor;
			super.setCursor(cursor);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0 && e.getClickCount() == 2) {
			showDialog(SwingUtilities.windowForComponent(this), true);

		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		setCursor(getCursor());
		super.mouseEntered(e);

		// An activated link has suppressed set, so its hover highlight is not toggled here.
		if (ClientProperties.isLinkEditMode(viewer) && !suppressed) {
			setHovered(true);
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		super.mouseExited(e);

		if (ClientProperties.isLinkEditMode(viewer) && !suppressed) {
			setHovered(false);
		}

	}

	/**
	 * Opens the link properties dialog for this link, as a double click on it does.
	 */
	public void editLink() {
		showDialog(SwingUtilities.windowForComponent(this), true);
	}

	public void deactivate() {
		// Unhighlighting through setHighlighted(false) also clears suppressed, so hovering works
		// again after deactivation.
		dragHandler.setDraggable(false);
		dragHandler.setHandlesEnabled(false);
		setHighlighted(false);
		repaint();
	}

	// Checked = selected for editing, as a new link placed with its dialog starts out (AddAnnotationTool).
	@Override
	public void setChecked(boolean checked) {
		if (checked)
			activate();
		else
			deactivate();
	}

	public void setSuppressLabel(boolean suppressLabel) {
		this.suppressLabel = suppressLabel;
	}

}
