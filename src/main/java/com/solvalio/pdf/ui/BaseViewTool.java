package com.solvalio.pdf.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;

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
				|| (comp.getParent() instanceof AbstractWidget && !(comp instanceof ButtonWidget) && !(comp.getParent() instanceof WidgetComponent))
				|| comp instanceof Selectable || comp.getParent() instanceof Selectable || comp.getParent().getParent() instanceof Selectable)) {
			return true;
		}
		return false;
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
