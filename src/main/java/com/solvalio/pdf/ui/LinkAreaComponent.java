/*
 * Places a clickable rectangle over a page that runs a URI action through the viewer when clicked.
 * The rectangle, shifted by an offset, becomes the inherited model bounds, which ZoomableComponent
 * maps to pixels. The cursor is sized from the viewer's scale at construction and on each attach.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.action.LinkAreaListener;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.actions.UriAction;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.icons.SteppedIcon;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class LinkAreaComponent extends ZoomableComponent implements LinkAreaListener {
	/**
	 * Setting the system property solvalio.debug.urlbounds=true tints every link area so its bounds
	 * can be seen.
	 */
	private static final boolean DEBUG_BOUNDS = "true".equals(System.getProperty("solvalio.debug.urlbounds"));
	private static final Color DEBUG_COLOR = new Color(100, 128, 255, 64);

	/**
	 * The link rectangle before the offset is subtracted, so each new offset is applied to it
	 * rather than to an already shifted one.
	 */
	private Rectangle2D originalBounds;

	private Point2D offset;

	private final PdfViewerPanel viewer;

	private final PropertyChangeListener scaleListener;

	public LinkAreaComponent(final PdfViewerPanel viewer, Rectangle2D r, Point2D offset, final UriAction uri) {
		this.viewer = viewer;
		originalBounds = r;
		setOffset(offset);
		// The hotspot scales with the icon: a scaled size of 32 gives (8, 2), and 16 gives (4, 1).
		setCursor(IconSizes.createCursor(new SteppedIcon(IconSizes.scaledSize(16, viewer)), new Point((int) (4 * IconSizes.scaledSize(16, viewer) / 16.0),
				(int) (IconSizes.scaledSize(16, viewer) / 16.0))));

		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The viewer is resolved at click time from the component hierarchy, not taken
				// from the constructor argument.
				PdfViewerPanel dm = getDocumentModel();
				if (dm != null) {
					dm.performAction(uri);
				}
			}
		});

		// While the component is displayed, the cursor is rebuilt whenever the viewer's window
		// scale changes, so its size follows the scale.
		scaleListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("windowScale"))
					setCursor(IconSizes.createCursor(new SteppedIcon(IconSizes.scaledSize(16, viewer)), new Point((int) (4 * IconSizes
							.scaledSize(16, viewer) / 16.0), (int) (IconSizes.scaledSize(16, viewer) / 16.0))));
			}

		};
	}

	@Override
	public void addNotify() {
		super.addNotify();
		viewer.addPropertyChangeListener("windowScale", scaleListener);
		// Rebuilds the cursor at once, since the scale may have changed while the component was
		// detached.
		scaleListener.propertyChange(new PropertyChangeEvent(viewer, "windowScale", null, null));
	}

	@Override
	public void removeNotify() {
		// Unregisters before detaching so the viewer keeps no listener for a component no longer
		// shown.
		viewer.removePropertyChangeListener("windowScale", scaleListener);
		super.removeNotify();
	}

	@Override
	public void setOffset(Point2D offset) {
		this.offset = offset;
		// Example: bounds at (100, 200) with offset (10, 20) give model bounds at (90, 180) with
		// the same size.
		Rectangle2D modelBounds = new Rectangle2D.Double(originalBounds.getX()
				- this.offset.getX(), originalBounds.getY()
				- this.offset.getY(), originalBounds.getWidth(),
				originalBounds.getHeight());

		setModelBounds(modelBounds);
		updateBounds();
	}

	public void paint(Graphics g) {
		super.paint(g);

		if (DEBUG_BOUNDS) {
			g = g.create();
			g.setColor(DEBUG_COLOR);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}
}
