package com.solvalio.pdf.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.action.ButtonWidget;
import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.pdf.annotation.Selectable;
import com.solvalio.viewer.PdfViewerPanel;

/**
 * Base for viewer tools. attach() must run first, because every other method reads viewer and
 * host.
 */
public abstract class BaseViewTool implements DrawingTool {
	protected static final Color fillColor = new Color(205, 213, 255, 160);
	protected static final Color borderColor = new Color(116, 165, 215);
	protected static final Stroke borderStroke = new BasicStroke(1);

	protected PdfViewerPanel viewer;
	protected OverlayPanel host;

	/**
	 * The overlay the tool works on: the same panel as host, under the name the tools use.
	 */
	protected OverlayPanel overlay;

	@Override
	public void attach(PdfViewerPanel v, OverlayPanel c) {
		attachWithReset(v, c, true);
	}
	
	/**
	 * With clearUndoStack false, the annotation and content selections are kept.
	 */
	public void attachWithReset(PdfViewerPanel v, OverlayPanel c, boolean clearUndoStack) {
		viewer = v;
		host = c;
		overlay = c;

		if (clearUndoStack) {
			/*
			 * Clear AnnotationSelection.
			 */
			viewer.getAnnotationSelection().clear();
			viewer.getContentPanel().clearSelection();
		}

		/**
		 * Remove a label left on the host and repaint the area it covered.
		 */
		if (host.getComponentCount() > 0 && host.getComponent(0) instanceof JLabel) {
			// Only the first child is tested, but removeAll drops every child. The bounds are read
			// before removal so the repaint covers the vacated area.
			Rectangle r = ((JLabel) host.getComponent(0)).getBounds();
			host.removeAll();
			host.paintImmediately(r);
		}
	}
	
	
	/**
	 * Converts host coordinates into the root pane's layered pane and returns the deepest
	 * component there, or null. The viewer must already be inside a root pane.
	 */
	public Component componentAt(int x, int y) {
		//the coordinates are relative to the host
		Point point = new Point(x, y);
		JLayeredPane pane = viewer.getRootPane().getLayeredPane();
		Point viewerPoint = SwingUtilities.convertPoint(host, point, viewer.getRootPane().getLayeredPane());
		Component comp = SwingUtilities.getDeepestComponentAt(pane, viewerPoint.x, viewerPoint.y);
		SwingUtilities.convertPoint(host, point, viewer.getRootPane().getLayeredPane());
		
		return comp;
	}

	/**
	 * Returns whether the component is a form widget or an annotation
	 * component, or lies inside one.
	 */
	protected boolean acceptsTool(Component comp) {
		// Button widgets and widgets inside a WidgetComponent are excluded. A Selectable matches
		// up to two levels above the component.
		if (comp != null && ((comp instanceof AbstractWidget && !(comp instanceof ButtonWidget) && !(comp instanceof WidgetComponent))
				|| (comp.getParent() instanceof AbstractWidget && !(comp.getParent() instanceof ButtonWidget) && !(comp.getParent() instanceof WidgetComponent))
				|| comp instanceof Selectable || comp.getParent() instanceof Selectable || comp.getParent().getParent() instanceof Selectable)) {
			return true;
		}
		return false;
	}

	/**
	 * Attaches the tool to the viewer and its overlay, clearing the current selections (same as
	 * attach).
	 */
	public void activate(PdfViewerPanel v, OverlayPanel c) {
		attach(v, c);
	}

	/**
	 * Ends the current selection of the tool; the base tool keeps no selection of its own, so it
	 * only resets its state.
	 */
	public void cancelSelection() {
		reset();
	}

	/**
	 * Continues a selection while the mouse is dragged; the base tool has no selection.
	 */
	public void dragSelection(MouseEvent e) {
	}

	/**
	 * Handles a key press while the tool is active.
	 */
	public void handleKeyPressed(KeyEvent e) {
	}

	/**
	 * Handles a key release while the tool is active.
	 */
	public void handleKeyReleased(KeyEvent e) {
	}

	/**
	 * Paints the tool's current selection on the overlay; the base tool has none.
	 */
	public void paintSelection(Graphics2D g2d) {
	}

	/**
	 * @return true while the tool is in the middle of a selection
	 */
	public boolean isSelecting() {
		return false;
	}

	/**
	 * Sets the cursor the tool shows on the overlay; the base tool keeps the overlay's cursor.
	 */
	public void refreshCursor() {
	}

	/**
	 * Brings the cursor up to date after a change of zoom or modifier keys.
	 */
	public void updateCursor() {
		refreshCursor();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		dragSelection(e);
	}

	@Override
	public void keyPressed(KeyEvent e) {
		handleKeyPressed(e);
	}

	@Override
	public void keyReleased(KeyEvent e) {
		handleKeyReleased(e);
	}

	@Override
	public void paintOverlay(Graphics2D g) {
		paintSelection(g);
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * A viewing tool edits nothing, so the space bar and shortcuts stay with the overlay.
	 */
	@Override
	public boolean isEditing() {
		return false;
	}

	/**
	 * Ends the tool: its selection is cancelled and, if it is still the overlay's tool, the overlay
	 * is hidden again.
	 */
	@Override
	public void detach() {
		cancelSelection();
		if (host != null && host.getTool() == this) {
			host.setTool((DrawingTool) null);
			host.setVisible(false);
		}
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public boolean hitTest(int x, int y) {
		return host.isPointOverOverlay(x, y);
	}

	@Override
	public void reset() {
	}
}
