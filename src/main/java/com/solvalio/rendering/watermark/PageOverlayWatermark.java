/*
 * Renders page tiles into cached images, optionally blending a second page over each one. A
 * PageRenderTask made per cache entry skips tiles that are already current, hidden, discarded or
 * for another page; otherwise, holding the cache's lock, it takes an image from the cache, paints
 * the shown page, multiplies an overlay page on top and adds highlights and the text watermark.
 * The finished image is stored on the entry and put into the cache before the tile is repainted
 * and its id dropped from the pending set.
 */
package com.solvalio.rendering.watermark;

import com.solvalio.pdf.blend.BlendComposite;
import com.solvalio.pdf.blend.MultiplyBlend;
import com.solvalio.pdf.content.RenderHints;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.overlay.OverlaySettings;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.viewer.ViewerActions;
import com.solvalio.rb.document.BasePage;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.util.LicenseValidator;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public class PageOverlayWatermark extends TextWatermark {
	/**
	 * Filling with this zero-alpha color under AlphaComposite.Src sets pixels fully clear; under
	 * source-over it would leave them unchanged. The image cache's background fill uses it too.
	 */
	static final Color transparent = new Color(0, 0, 0, 0);

	/**
	 * Used only to draw the overlay image onto the page image, so overlay colors are multiplied
	 * into the page beneath.
	 */
	private static final Composite overlayComposite = new BlendComposite(1, new MultiplyBlend(), null, 0, null, false);

	private PDFDocumentBase document;
	private OverlaySettings overlaySettings;

	public PageOverlayWatermark(PDFDocumentBase document, OverlaySettings overlaySettings) {
		this.document = document;
		this.overlaySettings = overlaySettings;
	}
	
	public PDFDocumentBase getDocument() {
		return document;
	}

	public OverlaySettings getOverlaySettings() {
		return overlaySettings;
	}
	
	@Override
	protected Runnable createTask(CacheEntry entry, PageView page) {
		return new PageRenderTask(entry, page);
	}

	/**
	 * An image handed out by acquireImage may still hold pixels of an evicted tile; the old
	 * composite is restored afterwards so later drawing blends normally.
	 */
	private void clearTransparent(Graphics2D g2d) {
		Composite oldComposite = g2d.getComposite();
		g2d.setComposite(AlphaComposite.Src);
		g2d.setColor(transparent);
		g2d.fillRect(0, 0, pageWidth, pageHeight);
		g2d.setComposite(oldComposite);
	}

	@Override
	public boolean isCacheEnabled() {
		return true;
	}

	public void fillImages() {
		cache.fillAllImages();
	}
	
	public void releaseImages() {
		cache.clear();
	}
	
	private class PageRenderTask extends RenderTask {

		/** The tile this task renders (the same as tile). */
		private final CacheEntry entry;

		public PageRenderTask(CacheEntry entry, PageView page) {
			super(entry, page);
			this.entry = entry;
		}

		@Override
		public void run() {
			// Every return below still reaches the finally block, which removes the tile from the
			// pending set.
			try {
				// Check if the bitmap is visible now
				if (entry.getImage() != null && entry.isDirty() == false) {
					// An entry that has an image and is not dirty is already current.
					return;
				} else if (!page.isTileVisible(entry) || entry.isDiscard()) {
					return;
				} else if (page.getPageNumber() != entry.getPage().getPageNumber()) {
					// The view now shows a different page than the entry was made for, so its
					// image would be wrong.
					return;
				}

				// The cache's methods lock on the cache itself, so holding its monitor here keeps
				// other tasks from evicting or reusing the acquired image until put below; the
				// nested calls re-enter the same lock.
				synchronized (cache) {
					// May evict the least recently used entry and hand back its image, which
					// clearTransparent then wipes.
					BufferedImage cacheImage = cache.acquireImage();
					Graphics2D g2d = cacheImage.createGraphics();
					clearTransparent(g2d);

					g2d.setRenderingHint(RenderHints.KEY_ANTIALIAS, RenderHints.VALUE_ANTIALIAS_ON);

					// Page transform
					double scale = ViewerActions.getScale(page.getViewerContext());
					g2d.scale(scale, scale);
					// Scale first, then shift by the tile's origin: with scale 2 and bounds.x 100,
					// page x 100 maps to pixel 0 and x 150 to pixel 100, so bounds are in unscaled
					// units.
					g2d.translate(-entry.getBounds().x, -entry.getBounds().y);

					// Set after the translate, so the clip is in the same units as the bounds and
					// painting outside this tile is cut off.
					g2d.setClip(entry.getBounds().x, entry.getBounds().y, entry.getBounds().width, entry.getBounds().height);
					g2d.transform(page.getPageTransform());

					Graphics2D overlayGraphics = null;
					
					if (PlatformUtils.isSpecialEnvironment()) {
						// save the transform so we can paint highlights
						overlayGraphics = (Graphics2D)g2d.create();
					}

					// render page into cache image
					if (overlaySettings.isPageEnabled()) {
						page.getShownPage().paintPage(g2d);
						// The page filter runs only when the overlay is drawn too, and filters the
						// image in place.
						if (overlaySettings.getPageFilter() != null && overlaySettings.isOverlayEnabled()) {
							new ImageFilter(overlaySettings.getPageFilter()).filter(cacheImage, cacheImage);
						}
					}

					// render overlay page onto separate image
					if (overlaySettings.isOverlayEnabled()) {
						// A second image from the cache, which can evict another entry; it goes
						// back to the spares once composited.
						BufferedImage overlayImage = cache.acquireImage();
						Graphics2D overlayG2d = overlayImage.createGraphics();
						clearTransparent(overlayG2d);

						overlayG2d.setRenderingHint(RenderHints.KEY_ANTIALIAS, RenderHints.VALUE_ANTIALIAS_ON);

						// Page transform
						overlayG2d.scale(scale, scale);
						overlayG2d.translate(-entry.getBounds().x, -entry.getBounds().y);

						overlayG2d.setClip(entry.getBounds().x, entry.getBounds().y, entry.getBounds().width, entry.getBounds().height);
						overlayG2d.transform(page.getPageTransform());
						
						// Order matters: offset, then rotation about the centre of the scaled
						// overlay page, then scale; e.g. a 612 by 792 page at scale 0.5 rotates
						// about (153, 198).
						overlayG2d.translate(overlaySettings.getOffsetX(), overlaySettings.getOffsetY());

						IPDFPage overlayPage = document.getIPage(page.getShownPage().getPageIndex());
						double overlayPageWidth = overlayPage.getDisplayWidth();
						double overlayPageHeight = overlayPage.getDisplayHeight();
						// At rotation 90 a 612 by 792 page is treated as 792 by 612 when finding
						// the rotation centre.
						if (overlayPage.getPageRotation() % 180 != 0) {
							// page with non-multiple of 180 rotation - width and height are swapped
							overlayPageWidth = overlayPage.getDisplayHeight();
							overlayPageHeight = overlayPage.getDisplayWidth();
						}

						overlayG2d.transform(AffineTransform.getRotateInstance(Math.toRadians(overlaySettings.getRotation()), overlayPageWidth * overlaySettings.getScaleX() / 2, overlayPageHeight * overlaySettings.getScaleY() / 2));
						overlayG2d.scale(overlaySettings.getScaleX(), overlaySettings.getScaleY());

						overlayPage.paintPage(overlayG2d);


						// Mirrors the page filter: the overlay filter applies only when the page
						// layer is drawn.
						if (overlaySettings.getOverlayFilter() != null && overlaySettings.isPageEnabled()) {
							new ImageFilter(overlaySettings.getOverlayFilter()).filter(overlayImage, overlayImage);
						}
						
						// composite overlay image onto cache image
						Graphics2D cacheG2d = cacheImage.createGraphics();
						cacheG2d.setComposite(overlayComposite);
						cacheG2d.drawImage(overlayImage, 0, 0, null);

						cache.recycle(overlayImage);
					}
					
					// paint highlights on cache image
					if (PlatformUtils.isSpecialEnvironment() && page.getShownPage() instanceof BasePage) {
						((BasePage)page.getShownPage()).paintHighlights(overlayGraphics);
					}

					// render watermark onto cache image
					paintPage(g2d, page.getShownPage());

					// The watermark was painted last, above page, overlay and highlights; put may
					// then evict the least recently used entry to make room.
					entry.setImage(cacheImage);
					cache.put(entry);
				}
				// Done after the lock is released; the repaint covers exactly this tile's bounds.
				entry.setDirty(false);
				page.repaintRegion(entry.getBounds());

			} catch (Throwable t) {
				LicenseValidator.logThrowable(t);
			} finally {
				// Runs whether rendering finished, returned early or threw, so the id never stays
				// pending after this task.
				pendingTiles.remove(entry.id);
			}
		}
	}

}
