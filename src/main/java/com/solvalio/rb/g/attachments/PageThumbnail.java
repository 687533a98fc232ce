/*
 * Draws one page thumbnail in a list, rendering the page image on a background executor the first
 * time it is painted. paint asks getRenderedImage, which returns the cached image or null and
 * schedules at most one render at a time. The render task skips disposed or off-screen pages and
 * stores the image, and a later event-thread repaint of the owning list picks it up. The image is
 * held softly, so when memory is short it is reclaimed and simply rendered again on the next
 * paint. Once a render throws, the thumbnail stops rendering for good.
 */
package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.AffineTransformHolder;
import com.solvalio.pdf.io.ColorMode;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.rb.document.BasePage;
import com.solvalio.rb.panels.PagePreview;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.viewer.ViewerActions;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.lang.ref.SoftReference;
import java.util.concurrent.ThreadPoolExecutor;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public class PageThumbnail implements PagePreview {
	private int pageWidth;
	private int pageHeight;
	private boolean needsRender = true;
	/**
	 * A soft reference lets the image be reclaimed when memory is short; a null value then
	 * triggers another render on the next paint.
	 */
	private SoftReference<Image> cachedImage = new SoftReference<Image>(null);
	/**
	 * Set while a render task is queued or running, so repeated paints do not queue duplicate
	 * work.
	 */
	private boolean rendering = false;

	private boolean renderFailed = false;

	private boolean highlighted;

	private Dimension size;

	private PdfViewerPanel document;

	private BasePage page;

	private PageListView owner;

	private JViewport viewport;

	private ThreadPoolExecutor executor;

	private boolean disposed = false;

	private static final int HORIZONTAL_PADDING = 20;
	/**
	 * The preferred size adds this space around the image; the vertical part grows with the UI
	 * scale.
	 */
	private static final int VERTICAL_PADDING = 20 + (int) (19 * PlatformUtils.getUiScale());

	public PageThumbnail(IPDFPage page, int targetWidth, int targetHeight, PageListView pageListView, JViewport pageScrollPane, ThreadPoolExecutor executor, PdfViewerPanel viewer) {
		this.page = (BasePage) page;
		this.owner = pageListView;
		this.viewport = pageScrollPane;
		this.executor = executor;
		this.document = viewer;

		computeSize(page, targetWidth, targetHeight);

		size = new Dimension(pageWidth + HORIZONTAL_PADDING, pageHeight + VERTICAL_PADDING);
	}

	@Override
	public Dimension getPreferredSize() {
		return size;
	}

	@Override
	public int getHeight() {
		return pageHeight;
	}

	@Override
	public int getWidth() {
		return pageWidth;
	}

	public void resetSize(int width, int height) {
		computeSize(page, width, height);

		size = new Dimension(pageWidth + HORIZONTAL_PADDING, pageHeight + VERTICAL_PADDING);
		invalidate();
		// Dropping the old image makes paint show the background until the new size is rendered.
		cachedImage = new SoftReference<Image>(null);
	}

	private synchronized Image getRenderedImage() {
		if (renderFailed)
			return null;

		Image img = cachedImage.get();

		if ((needsRender || img == null) && !rendering) {
			rendering = true;
			executor.execute(new Runnable() {
				@Override
				public void run() {
					renderInBackground();
				}
			});
		}

		return img;
	}

	/**
	 * Causes the rendered image to be discarded and regenerated. This is
	 * usually called when page size changes.
	 */
	public synchronized void invalidate() {
		needsRender = true;
	}

	/**
	 * Updates cached image to the rendered one
	 */
	private synchronized void setCachedImage(Image img) {
		cachedImage = new SoftReference<Image>(img);
		rendering = false;
		needsRender = false;
	}

	private void renderInBackground() {
		if (disposed || !isVisibleInViewport()) {
			// Clearing the flag lets a later paint, for example after scrolling the page into
			// view, schedule the render again.
			rendering = false;
			return;
		}
		
		int width = pageWidth;
		int height = pageHeight;

		try {
			// Renders at the display scale and draws back at 1/scale, so with a scale of 2 a
			// 100x140 thumbnail is rendered as 200x280 pixels for sharp output.
			int tw = (int) (width * ViewerActions.getScale(document));
			int th = (int) (height * ViewerActions.getScale(document));

			// render the page
			setCachedImage(page.renderImage(tw, th, false, ColorMode.useHighQuality()));
		} catch (Throwable t) {
			renderFailed = true;
		}

		// check if page size has changed
		if (width != pageWidth || height != pageHeight)
			invalidate();

		try {
			// The repaint must run on the Swing event thread, since this method runs on the
			// executor.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					owner.revalidate();
					owner.repaint();
				}
			});
		} catch (Throwable t) {
		}
	}

	private boolean isVisibleInViewport() {
		try {
			Point pt = owner.indexToLocation(page.getPageIndex());
			if (pt == null)
				return false;

			Rectangle r = new Rectangle(pt.x, pt.y, pageWidth, pageHeight);
			Rectangle vr = viewport.getViewRect();
			return vr.intersects(r);
		} catch (Throwable t) {
			LicenseValidator.logThrowable(t);
			return false;
		}
	}

	private void computeSize(IPDFPage page, int thumbnailWidth, int thumbnailHeight) {
		if (page != null) {
			// Uses the rotated page size, so a page turned by 90 degrees fits the box by its
			// displayed shape.
			AffineTransformHolder ath = StringUtil.createRotation(Math.toRadians(page.getPageRotation()), page.getDisplayWidth(), page.getDisplayHeight());

			double cellWidth = Math.abs(ath.size.getX());
			double cellHeight = Math.abs(ath.size.getY());

			// Fits the aspect ratio into the target box. For example, a 600x800 page in a 100x100
			// box gives a width of min(100, 75) = 75 and a height of min(100, 100) = 100.
			pageWidth = (int) Math.min(thumbnailWidth, thumbnailWidth * cellWidth / cellHeight);

			pageHeight = (int) (Math.min(thumbnailHeight, pageWidth * cellHeight / cellWidth));
		} else {
			pageWidth = thumbnailWidth;
			pageHeight = thumbnailHeight;
		}
	}

	public void paintWithHighlight(Graphics g, int x, int y, Color background, boolean isSelected) {
		paint(g, x, y, background);

		if (isSelected) {
			// XOR against white with a black fill inverts the colors of the thumbnail area to mark
			// the selection.
			g.setXORMode(Color.white);
			g.setColor(Color.black);
			((Graphics2D) g).fill(new Rectangle2D.Double(x, y, pageWidth, pageHeight));
		}
	}

	@Override
	public void paint(Graphics g, int x, int y, Color background) {
		// After a failed render the area is painted white; getRenderedImage then returns null, so
		// the background fill below covers it.
		if (renderFailed) {
			g.setColor(Color.white);
			g.fillRect(x, y, pageWidth, pageHeight);
		}

		Image img = getRenderedImage();
		if (img == null) {
			g.setColor(background);
			g.fillRect(x, y, pageWidth, pageHeight);
		} else {
			Graphics2D g2 = (Graphics2D) g;
			AffineTransform af = AffineTransform.getTranslateInstance(x, y);
			af.scale(1 / ViewerActions.getScale(document), 1 / ViewerActions.getScale(document));
			g2.drawImage(img, af, null);
		}
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	@Override
	public IPDFPage getPage() {
		return page;
	}

	public void dispose() {
		// Stops pending and later renders; a render already running still completes.
		disposed = true;
	}
}
