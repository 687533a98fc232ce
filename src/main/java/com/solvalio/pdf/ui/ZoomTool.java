/*
 * Zoom tool for the PDF viewer. A click zooms one step in or out and then recenters the viewport
 * on the click point. A dragged rectangle is handed to viewer.zoomToRect, after being widened
 * first when in zoom-out mode. While a modifier key is held, the overlay shows the zoom-out
 * cursor: Control off macOS, and Alt on macOS or after activation with Alt. The click and drag
 * handlers compare the overlay cursor with the zoom-out cursor to pick the direction. Step zooming
 * selects either an entry of the status bar's zoom combo box or a level from a fixed candidate
 * list.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.viewer.ViewerActions;
import com.solvalio.rb.icons.ZoomIcon;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JViewport;

public class ZoomTool extends RectangleSelectTool {
	/**
	 * Identity-only client property keys on the status bar's zoom combo box. mouseClicked sets
	 * them around its zoom and scroll steps and clears them afterwards.
	 */
	public final static Object IGNORE_SCROLL_KEY = new Object();
	public final static Object ZOOMING_KEY = new Object();
	/**
	 * In zoomStep, two zoom values closer than 0.05 count as equal.
	 */
	private static double ZOOM_TOLERANCE = .05;
	/**
	 * Formats a level with at most one decimal before selecting it in the combo box; for example,
	 * 66.7 stays 66.7 and 2400.0 becomes 2400.
	 */
	private static final DecimalFormat ZOOM_FORMAT = new DecimalFormat("##.#");
	/**
	 * Set only by the three-argument activate. When true, Alt toggles zoom-out on every platform,
	 * not only on macOS.
	 */
	private boolean altPressed = false;

	@Override
	public void activate(PdfViewerPanel inViewer, OverlayPanel overlayPane) {
		// Cleared first, so the plain activate always starts outside Alt mode.
		altPressed = false;
		super.activate(inViewer, overlayPane);
		viewer.getToolbar().getToolsPanel().getZoomToolButton().setSelected(true);
		overlay.setCursor(zoomCursor(true));
	}
	
	public void activate(boolean inAltPressed, PdfViewerPanel inViewer, OverlayPanel overlayPane) {
		activate(inViewer, overlayPane);
		// Assigned after activate because activate clears it.
		altPressed = inAltPressed;
	}

	private Cursor zoomCursor(boolean inZoomIn) {
		// Scales the hotspot from (9,9) at base size 24; for example, an icon size of 48 puts the
		// hotspot at (18,18).
		return IconSizes.createCursor(new ZoomIcon(IconSizes.getViewerIconSize(24, viewer), inZoomIn), new Point((int)(9 * IconSizes.getViewerIconSize(24, viewer) / 24.0), (int)(9 * IconSizes.getViewerIconSize(24, viewer) / 24.0)));
	}

	@Override
	protected Rectangle selectContent(IPDFPage page, JComponent overlayDocPane, Rectangle2D rect, boolean preview) throws PDFException {
		// Does nothing without a rectangle, or when either side of the drag is 2 or less.
		if (rect == null || !(rect.getWidth() > 2 && rect.getHeight() > 2))
			return null;

		if (overlay.getCursor() == zoomCursor(false)) {
			// The usable viewport is the viewport minus the border insets and a further 10 on each
			// axis.
			Insets insets = viewer.getScrollPane().getBorder().getBorderInsets(viewer.getScrollPane());
			int viewportHeight = viewer.getScrollPane().getViewport().getHeight() - insets.bottom - insets.top;
			viewportHeight = viewportHeight - 10;
			int viewportWidth = viewer.getScrollPane().getViewport().getWidth() - insets.left - insets.right;
			viewportWidth = viewportWidth - 10;

			// Zooming out: enlarge the selected area relative to the visible area
			double rectWidth = (viewportWidth - rect.getWidth()) * 2 + rect.getWidth();
			// Each side grows by twice its gap to the viewport. Example: a usable 800x600 viewport
			// and a 200x100 drag at zoom 100 give 1400x1100.
			double rectHeight = (viewportHeight - rect.getHeight()) * 2 + rect.getHeight();

			double rectX = rect.getX();
			double rectY = rect.getY();

			double zoomedWidth = viewportWidth / (rectWidth * 100 / viewer.getZoom());
			double zoomedHeight = viewportHeight / (rectHeight * 100 / viewer.getZoom());

			// The axis with the larger fit ratio keeps its size, and the other is recomputed from
			// the viewport's proportions. In the example 800/1400 > 600/1100, so the height
			// becomes about 1050, the origin moves left by 600 and up by about 525.
			if (zoomedWidth > zoomedHeight) {
				rectHeight = viewportHeight * viewer.getZoom() / (100 * zoomedWidth);
				rectY = rect.getY() - rectHeight / 2;
				rectX = rect.getX() - (rectWidth - viewportWidth);
			} else {
				rectWidth = viewportWidth * viewer.getZoom() / (100 * zoomedHeight);
				rectX = rect.getX() - rectWidth / 2;
				rectY = rect.getY() - (rectHeight - viewportHeight);
			}

			// The origin is clamped so it never becomes negative.
			rect.setRect(Math.max(rectX, 0), Math.max(rectY, 0), rectWidth, rectHeight);
		}

		// The rectangle goes to zoomToRect in both modes, and the method always returns null.
		viewer.zoomToRect(rect);
		return null;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// With && binding tighter than ||, Control counts only off macOS, and Alt counts on macOS
		// or in Alt mode; any other key goes to the rectangle tool.
		if (!PlatformUtils.isMac() && e.getKeyCode() == KeyEvent.VK_CONTROL
				|| (PlatformUtils.isMac() || altPressed) && e.getKeyCode() == KeyEvent.VK_ALT)
			overlay.setCursor(zoomCursor(false));
		else
			super.keyPressed(e);
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Releasing the same key restores the zoom-in cursor; other key releases are ignored.
		if (!PlatformUtils.isMac() && e.getKeyCode() == KeyEvent.VK_CONTROL
				|| (PlatformUtils.isMac() || altPressed) && e.getKeyCode() == KeyEvent.VK_ALT)
			overlay.setCursor(zoomCursor(true));
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Ignores popup triggers, any button other than the left, and Control-click on macOS.
		if (e.isPopupTrigger() || e.getButton() != MouseEvent.BUTTON1 || PlatformUtils.isMac() && e.isControlDown())
			return;

		JViewport viewport = viewer.getScrollPane().getViewport();

		// The view size is captured before zooming so that the click point can be scaled to the
		// new size.
		Dimension originalViewportSize = viewport.getViewSize();

		// IGNORE_SCROLL_KEY is FALSE during the zoom step and is removed afterwards; ZOOMING_KEY
		// is TRUE only while the view position is set.
		viewer.getStatusBar().getZoomComboBox().putClientProperty(IGNORE_SCROLL_KEY, Boolean.FALSE);

		if (overlay.getCursor() == zoomCursor(false))
			zoomStep(-1);
		else
			zoomStep(1);

		// Track the change in viewport dimensions after zooming, so we can reposition
		// the viewport in a way that the mouse pointer is in the center
		Dimension newViewportSize = viewport.getViewSize();

		// The click is scaled by the growth of the view and moved back by half the visible width.
		// Example: click x 300 while the view grows from 1000 to 2000 wide, with a 600-wide view
		// rect, gives 600 - 300 = 300.
		int newViewportX = (int) ((double) e.getPoint().x * newViewportSize.width / originalViewportSize.width) - viewport.getViewRect().width / 2;
		int newViewportY = (int) ((double) e.getPoint().y * newViewportSize.height / originalViewportSize.height) - viewport.getViewRect().height / 2;

		// With no horizontal scroll bar, the view is pinned at x 0.
		if (!viewer.getScrollPane().getHorizontalScrollBar().isVisible())
			newViewportX = 0;

		viewer.getStatusBar().getZoomComboBox().putClientProperty(IGNORE_SCROLL_KEY, null);
		viewer.getStatusBar().getZoomComboBox().putClientProperty(ZOOMING_KEY, Boolean.TRUE);
		viewport.setViewPosition(new Point (Math.max(newViewportX, 0), Math.max(newViewportY, 0)));
		viewer.getStatusBar().getZoomComboBox().putClientProperty(ZOOMING_KEY, null);
	}
	
	/**
	 * Selects a lower zoom for a negative step and a higher one otherwise. actualZoom and
	 * pageFitZoom come from getZoomFactor modes 2 and 1 and are sorted in with the fixed levels.
	 * If no combo item qualifies, nothing is selected and the zoom stays as it is.
	 */
	private void zoomStep(int step) {
		int zoomMode = viewer.getZoomMode();
		double actualZoom = ViewerActions.getZoomFactor(viewer, 2);
		double pageFitZoom = ViewerActions.getZoomFactor(viewer, 1);
		
		double currentZoom = ViewerActions.getZoomFactor(viewer, zoomMode);
		// Candidate zoom levels, sorted in descending order
		Double[] zoomLevels = { 2400d, 1200d, 600d, 300d, 66.7d, 33.3d, actualZoom , pageFitZoom };
		Arrays.sort(zoomLevels, Collections.reverseOrder());
		double currentActualZoom = viewer.getZoom();

		// Takes the first combo item below the current zoom, skipping items that parse to 0. It
		// then picks the largest candidate level strictly between that item and the current zoom;
		// for example, with zoom 100 and item 50, the level 66.7 is chosen.
		if (step < 0) {
			for (int i = 0; i < viewer.getStatusBar().getZoomComboBox().getItemCount(); i++){
				if (StringUtil.parseDouble(viewer.getStatusBar().getZoomComboBox().getItemAt(i)) < currentActualZoom && StringUtil.parseDouble(viewer.getStatusBar().getZoomComboBox().getItemAt(i)) != 0)	{
					for (int j = 0; j < zoomLevels.length; j++){
						if (zoomLevels[j] > StringUtil.parseDouble(viewer.getStatusBar().getZoomComboBox().getItemAt(i)) && zoomLevels[j] < currentActualZoom && Math.abs(zoomLevels[j] - currentActualZoom) > ZOOM_TOLERANCE){
							viewer.getStatusBar().getZoomComboBox().setSelectedItem(ZOOM_FORMAT.format(zoomLevels[j]));
							return;
						}
					}

					// With no such level, the item itself is selected unless it lies within
					// tolerance of the current zoom, in which case the scan moves to the next
					// item.
					if (!(Math.abs(StringUtil.parseDouble(viewer.getStatusBar().getZoomComboBox().getItemAt(i)) - currentActualZoom) < ZOOM_TOLERANCE)){
						viewer.getStatusBar().getZoomComboBox().setSelectedIndex(i);
						return;
					}
				}
			}
		} else {
			// Mirrors the zoom-out scan: items are read from the last one and levels from the
			// smallest, so the chosen level is the smallest one above the current zoom and below
			// the item.
			for (int i = viewer.getStatusBar().getZoomComboBox().getItemCount() - 1; i >= 0; i--){
				if (StringUtil.parseDouble(viewer.getStatusBar().getZoomComboBox().getItemAt(i)) > currentActualZoom && StringUtil.parseDouble(viewer.getStatusBar().getZoomComboBox().getItemAt(i)) != 0){
					for (int j = zoomLevels.length - 1; j >= 0; j--){
						if (zoomLevels[j] < StringUtil.parseDouble(viewer.getStatusBar().getZoomComboBox().getItemAt(i)) && zoomLevels[j] > currentActualZoom && Math.abs(zoomLevels[j] - currentActualZoom) > ZOOM_TOLERANCE){
							viewer.getStatusBar().getZoomComboBox().setSelectedItem(ZOOM_FORMAT.format(zoomLevels[j]));
							return;
						}
					}

					if (!(Math.abs(StringUtil.parseDouble(viewer.getStatusBar().getZoomComboBox().getItemAt(i)) - currentActualZoom) < ZOOM_TOLERANCE)){
						viewer.getStatusBar().getZoomComboBox().setSelectedIndex(i);
						return;
					}
				}
			}
		}
	}

	@Override
	protected String getToolTitle() {
		return Messages.bundle.getString("ZoomTool"); //$NON-NLS-1$
	}

	@Override
	public void updateCursor() {

		// Rebuilds the cursor at the current icon size, keeping zoom-in when the current cursor's
		// name ends with "In".
		overlay.setCursor(IconSizes.createCursor(new ZoomIcon(IconSizes.getViewerIconSize(24, viewer), overlay.getCursor().getName().endsWith("In")), new Point((int)(9 * IconSizes.getViewerIconSize(24, viewer) / 24.0), (int)(9 * IconSizes.getViewerIconSize(24, viewer) / 24.0))));
	}
}
