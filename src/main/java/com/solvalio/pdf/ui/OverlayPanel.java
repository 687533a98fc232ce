package com.solvalio.pdf.ui;

import com.solvalio.pdf.action.AnnotationComponent;
import com.solvalio.pdf.annotation.FormTextEditor;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.viewer.ViewerActions;
import com.solvalio.rb.search.SearchBar;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * OverlayPanel is the JComponent that forwards mouse and key input to the active drawing tool.
 * 
 *
 */
public class OverlayPanel extends JPanel implements MouseListener, MouseMotionListener, KeyListener {
	private static final String ESC_ACTION_KEY = "Esc";

	/**
	 * Defines the active tool being used for drawing on this overlay
	 */
	private DrawingTool activeTool;
	
	/**
	 * Reference to the viewer the tools have access to
	 */
	private PdfViewerPanel viewer;

	/**
	 * Tool that was active before the zoom tool was activated with the space bar.
	 * It is restored once the space bar is released.
	 */
	private DrawingTool previousTool;

	/**
	 * Reference to the overlay cursor prior using the zoom tool, so it can be
	 * reverted once the space bar is released
	 */
	private Cursor previousCursor;
	/**
	 * Stores the form component being edited at any point that should be excluded from being contained within this overlay
	 */
	private JComponent excludedComponent = null;
	
	public static Cursor CROSSHAIR_CURSOR = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);

	/**
	 * This constructor sets up the overlay panel
	 * 
	 * @param viewer
	 */
	public OverlayPanel(PdfViewerPanel viewer) {
		setOpaque(false);
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
		// Autoscroll lets a drag that leaves the viewport keep scrolling.
		setAutoscrolls(true); //this is required so we can drag beyond the viewport


		// this removes any layout the overlay may have had
		setLayout(null);
		this.viewer = viewer;

		/*
		 * listener to press escape when using the overlay
		 */
		AbstractAction escK = new AbstractAction(ESC_ACTION_KEY) {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Escape detaches the active tool unless its name matches the viewer's
				// escape-exempt tool.
				if (activeTool != null
						&& !(StringUtil.isEqual(activeTool.toString(), ViewerActions.getEscapeExemptToolName(OverlayPanel.this.viewer)))) {
					activeTool.detach();
				}
			}

		};

		getActionMap().put(ESC_ACTION_KEY, escK);

		// Here the esc key is bound to the action.
		KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// Bound for the whole focused window, so Escape works even when the overlay has no focus.
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(esc, ESC_ACTION_KEY);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (activeTool != null) {
			activeTool.mouseClicked(e);
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if (activeTool != null) {
			activeTool.mouseMoved(e);
		}
	}
	
	@Override
	public boolean contains(int x, int y) {
		// In canvas mode hit-testing ignores the tool and only checks for a label under the point.
		if (ClientProperties.isCanvasMode(viewer) || ClientProperties.isCanvasModeForced(viewer)) {
			return isPointOnCanvas(x, y);
		}
		
		// Redirect to active tool hit-testing if it exists for our point
		if (activeTool != null && activeTool.isActive()) {
			// A tool in use decides for itself which points belong to the overlay.
			return activeTool.hitTest(x, y);
		} else if (activeTool instanceof BaseViewTool) {
			Component c = ((BaseViewTool) activeTool).componentAt(x, y);
			// Returning false lets events fall through to annotations, the form field being
			// edited, or layout panels below the overlay.
			if (c instanceof AnnotationComponent
					|| (c != null && c.getParent() instanceof AnnotationComponent)
					|| (c != null && c.getParent() != null && c.getParent().getParent() instanceof AnnotationComponent)) {
				// Redirect to our viewer canvas below the overlay if we are over an annotation component
				return false;
			} if (c != null && c == excludedComponent) { // the component being edited is not part of the overlay
				return false;
			} if (c instanceof LayoutPanel || (c != null && c.getParent() instanceof LayoutPanel)) {
				return false;
			}
			return isPointOverOverlay(x, y);
		}

		return isPointOverOverlay(x, y);
	}

	
	public boolean isPointOverOverlay(int x, int y) {
		// Redirect to viewer canvas below the overlay if the point is over a search bar
		Point p = new Point(x, y);
		// Search bars live in the layered pane above the content, so points over them are left to
		// the search bar.
		JLayeredPane l = viewer.getRootPane().getLayeredPane();
		p = SwingUtilities.convertPoint(this, p, viewer.getRootPane().getContentPane());
		// Scanned from the last component back to the first.
		for (int i = l.getComponentCount() - 1; i >= 0; i--) {
			if (l.getComponent(i) instanceof SearchBar &&
					l.getComponent(i).getBounds().contains(p)) {
				return false;
			}
		}
		return super.contains(x, y);
	}
	
	private boolean isPointOnCanvas(int x, int y) {
		if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight()) {
			return false;
		}
		
		Point p = new Point(x, y);
		JLayeredPane l = viewer.getRootPane().getLayeredPane();
		p = SwingUtilities.convertPoint(this, p, viewer.getRootPane().getContentPane());
		Component c = SwingUtilities.getDeepestComponentAt(l, p.x, p.y);		
		return !(c != null && c instanceof JLabel);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Focus is taken on press so the key handlers below get space and Escape.
		grabFocus();
		
		if (activeTool != null) {
			activeTool.mousePressed(e);
		}

	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (activeTool != null) {
			activeTool.mouseReleased(e);
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (activeTool != null) {
			activeTool.mouseDragged(e);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		if (activeTool != null) {
			activeTool.mouseEntered(e);
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (activeTool != null) {
			activeTool.mouseExited(e);	
		}
	}
	
	@Override
	public void paint(Graphics g) {
		if (activeTool != null) {
			// Tool graphics are painted before the panel's children.
			activeTool.paintOverlay((Graphics2D) g);
		}

		super.paint(g);
	}

	/**
	 * This function allows the activation of tools within the PDF Viewer
	 * 
	 * @param tool
	 *            set the mode of the tool to be drawn in various ways
	 */
	public void setTool(DrawingTool tool) {
		/*
		 * When switching away from the Selection Tool, we clear all text
		 * selections so the new tool does not persist text selections
		 */
		if (activeTool != null && activeTool instanceof TextSelectionTool
				&& tool != null) {
			((TextSelectionTool) activeTool).clearAllSelections();
		}

		DrawingTool old = activeTool;
		activeTool = tool;
		firePropertyChange("tool", old, tool); //$NON-NLS-1$
	}

	/**
	 * This function retrieves the active tool set on this overlay
	 * 
	 * @return activeTool, the current drawing tool
	 */
	public DrawingTool getTool() {
		return activeTool;
	}

	@Override
	public void keyPressed(KeyEvent e) {

		if (activeTool != null) {

			/*
			 * In use of the space bar gesture to activate zoom, we check if no
			 * other modifiers besides the space bar are been pressed
			 */
			if (e.getKeyCode() == KeyEvent.VK_SPACE && e.getModifiers() == 0 && !activeTool.isEditing()) {
				setVisible(false);
			} else if (!(activeTool instanceof ZoomTool) && e.getKeyCode() == KeyEvent.VK_SPACE
					&& e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() && !activeTool.isEditing()) {

				// we store the active tool and the cursor prior activating the
				// zoom tool
				previousCursor = getCursor();
				previousTool = activeTool;

				// The tool and cursor are saved first so keyReleased can bring them back.
				activeTool = ViewerActions.getDocument(viewer);
				((ZoomTool) activeTool).activate(true, viewer, this);
			} else {
				activeTool.keyPressed(e);
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {		
		if (activeTool != null) {
			// Releasing space restores the saved tool; with nothing saved the zoom tool is
			// detached.
			if (e.getKeyCode() == KeyEvent.VK_SPACE && activeTool instanceof ZoomTool) {
				if (previousTool != null) {
					setCursor(previousCursor);
					previousCursor = null;

					activeTool = previousTool;
					previousTool = null;
				} else {
					activeTool.detach();
				}
			} else {
				activeTool.keyReleased(e);
			}
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public boolean isFocusable() {
		return true; //the overlay is always focusable
	}
	
	@Override
	public boolean isFocusTraversable() {
		return true;
	}
	
	@Override
	public void setVisible(boolean visible) {
		setVisibleInternal(visible, false);
	}
	
	public void setVisibleInternal(boolean visible, boolean dontGrabFocus) {
		// Before hiding, focus moves to the parent pane's content, which assumes the parent is a
		// PaneRootPane.
		if (!visible && !dontGrabFocus && getParent() != null) {
			((PaneRootPane) getParent()).getContentPane().requestFocus();
		}

		super.setVisible(visible);
	}

	public void setExcludedComponent(FormTextEditor c) {
		excludedComponent = c;
	}

}
