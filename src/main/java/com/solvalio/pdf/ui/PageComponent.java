package com.solvalio.pdf.ui;

import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.action.Committable;
import com.solvalio.pdf.annotation.RenderingHintKeys;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.document.BasePage;
import com.solvalio.rendering.watermark.CacheEntry;
import com.solvalio.rendering.watermark.PageRenderer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.RepaintManager;

/**
 * Page view that draws annotations over the rendered page but does not allow adding them.
 */
public class PageComponent extends PageView {
	private boolean annotationsVisible = true;
	
	public PageComponent(IPDFPage pdfPage, PdfViewerPanel viewer, boolean defer, PageRenderer prender) {
		super(pdfPage, viewer, defer, prender);
		loadAnnotations();
		
		setBorder(null);
	}

	@Override
	protected boolean canAddAnnotations() {
		return false;
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
	
		Graphics2D g2d = (Graphics2D) g;
		
		AffineTransform at = getTransform();
		g2d.transform(at);
		// Annotations are in page display coordinates, so the display origin is shifted to the
		// component origin after the view transform.
		g2d.translate(-getShownPage().getDisplayX(), -getShownPage().getDisplayY());
		g2d.addRenderingHints(PDFRenderHints.getRenderingHints());
		
		g2d.setRenderingHint(RenderingHintKeys.ON_KEY, RenderingHintKeys.ON_TOKEN);
		if(PlatformUtils.isSpecialEnvironment()){
			g2d.setRenderingHint(RenderingHintKeys.OFF_KEY, RenderingHintKeys.OFF_TOKEN);
		}
		
		((BasePage) getShownPage()).paintAnnotations(new ContentProcessor(g2d), false, annotationsVisible, true);
	}

	public void setAnnotationsVisible(boolean visible) {
		annotationsVisible = visible;
	}

	/**
	 * Sets the tile renderer of this page (null paints the page directly) and drops the tiles of
	 * the previous one.
	 */
	public void setRenderer(PageRenderer renderer) {
		if (renderer != tileCache) {
			clearCache();
			tileCache = renderer;
			repaint();
		}
	}

	/**
	 * Drops the rendered tiles of this page, so it is rendered again on the next paint.
	 */
	public void clearCache() {
		if (tileCache != null && tileCache.isActive()) {
			synchronized (tileCache.getLock()) {
				clearTiles();
				tileCache.clear();
			}
		} else {
			clearTiles();
		}
		repaint();
	}

	@Override
	public boolean isTileVisible(CacheEntry ce) {
		// Every tile counts as visible, so all tiles are rendered and none are skipped.
		return true;
	}

	@Override
	public void repaintRegion(Rectangle bounds) {
		RepaintManager rm = RepaintManager.currentManager(this);
		// One pixel is added to the width and height so the right and bottom edges of the bounds
		// are repainted.
		rm.addDirtyRegion(this, bounds.x, bounds.y, bounds.width + 1, bounds.height + 1);		
	}

	@Override
	public void setScale(double scale) {
		// Cached tiles belong to the old scale; they are dropped under the cache lock so rendering
		// threads cannot use them during the change.
		if (tileCache != null && tileCache.isActive()) {
			synchronized (tileCache.getLock()) {
				clearTiles();
				tileCache.clear();
			}
		}
		
		super.setScale(scale);
	}

	/**
	 * Commits the pending edits of the editors on this page (text typed into an annotation or a
	 * form field, at any depth of the page's components), which also ends their editing.
	 */
	public void commitEdits() {
		commitEdits(this);
	}

	private static void commitEdits(Container parent) {
		for (Component child : parent.getComponents()) {
			if (child instanceof Committable) {
				((Committable) child).commitEdit();
			}
			if (child instanceof Container) {
				commitEdits((Container) child);
			}
		}
	}
}
