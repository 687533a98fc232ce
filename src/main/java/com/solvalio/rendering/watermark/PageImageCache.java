package com.solvalio.rendering.watermark;

import com.solvalio.pdf.ui.PageView;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Keeps a fixed-size pool of tile images. Images move between cached entries and a spare list, so
 * no more than capacity images are normally held by entries.
 */
public class PageImageCache {
	/**
	 * Image cache, orders entries from least recently used to most recently used.
	 */
	private LinkedList<CacheEntry> entries = new LinkedList<CacheEntry>();
	/**
	 * Images taken out of entries but still reusable. They have the cache's width and height, so
	 * any caller of acquireImage can take one.
	 */
	private LinkedList<BufferedImage> spareImages = new LinkedList<BufferedImage>();

	private int capacity;
	private int imageWidth;
	private int imageHeight;

	public PageImageCache(int capacity, int imageWidth, int imageHeight) {
		this.capacity = capacity;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	/**
	 * Moves an entry already in the cache to the most-recently-used end. Returns false, and adds
	 * nothing, when the entry is not cached.
	 */
	public synchronized boolean touch(CacheEntry entry) {
		boolean exists = entries.remove(entry);
		if (exists) {
			entries.add(entry);
		}
		return exists;
	}

	public synchronized boolean isFull() {
		if (entries.size() >= capacity) {
			return true;
		}
		return false;
	}

	/**
	 * A new entry evicts the least recently used one once size reaches capacity. An entry already
	 * present is only moved to the end.
	 */
	public synchronized void put(CacheEntry entry) {
		// if it's touch(), then it's already in the list and we don't have to increase the size
		if (!touch(entry)) {
			if (entries.size() >= capacity) {
				CacheEntry entryToDiscard = entries.removeFirst();
				// The evicted image goes to the spare list, and the entry's image is nulled so the
				// entry and the spare list never share one image.
				recycle(entryToDiscard.getImage());
				entryToDiscard.setImage(null);
			}

			entries.add(entry);
		}
	}

	/**
	 * The image is returned to the spares, and the entry's reference to it is nulled.
	 */
	public synchronized void discard(CacheEntry entryToDiscard) {
		entries.remove(entryToDiscard);
		recycle(entryToDiscard.getImage());
		entryToDiscard.setImage(null);
	}

	public synchronized void discardForPage(PageView page) {
		for (Iterator<CacheEntry> iter = entries.iterator(); iter.hasNext();) {
			CacheEntry entry = iter.next();
			if (entry.getPage() == page) {
				recycle(entry.getImage());
				entry.setImage(null);
				iter.remove();
			}
		}
	}

	public synchronized void discardForSession(PdfViewerPanel viewer) {
		for (Iterator<CacheEntry> iter = entries.iterator(); iter.hasNext();) {
			CacheEntry entry = iter.next();
			if (entry.getPage().getDocumentModel() == viewer) {
				recycle(entry.getImage());
				entry.setImage(null);
				iter.remove();
			}
		}
	}

	/**
	 * Returns a copy, so callers can iterate without holding the cache lock.
	 */
	public synchronized CacheEntry[] getEntries() {
		return entries.toArray(new CacheEntry[entries.size()]);
	}

	public synchronized BufferedImage acquireImage() {
		// if we have used up the capacity of the cache, then recycle an existing image, effectively putting it first in
		// the queue since no one has a handle on it yet than the callee
		if (entries.size() >= capacity) {
			// This takes the least recently used entry's image directly instead of going through
			// the spare list. The entry leaves the list and its image is nulled, so nothing else
			// paints it.
			CacheEntry toRecycle = entries.removeFirst();
			BufferedImage image = toRecycle.getImage();
			toRecycle.setImage(null);
			if (image != null) {
				return image;
			}
		}

		if (spareImages.size() > 0) {
			return spareImages.removeFirst();
		}

		// New images are allocated only when no evicted image and no spare is available.
		return createImage();
	}

	public synchronized void recycle(BufferedImage image) {
		if (image != null) {
			spareImages.add(image);
		}
	}

	private BufferedImage createImage() {
		return new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
	}

	/**
	 * The image is drawn at oversample times the tile's size. For example, with oversample 2 a
	 * 256-unit tile image is scaled by 0.5 after the tile offset is applied.
	 */
	public synchronized void drawEntry(Graphics2D g2d, CacheEntry entry, double scale, double oversample) {
		BufferedImage img = entry.getImage();
		if (img != null) {
			AffineTransform tx = g2d.getTransform();

			g2d.scale(scale, scale);
			g2d.translate(entry.getBounds().x, entry.getBounds().y);
			g2d.scale(1.0 / oversample, 1.0 / oversample);
			g2d.drawImage(img, 0, 0, null);

			g2d.setTransform(tx); // Restore the transform
		}
	}

	public synchronized void fillAllImages() {
		for (CacheEntry entry : entries) {
			BufferedImage image = entry.getImage();
			if (image != null) {
				Graphics2D g2d = image.createGraphics();
				fillBackground(g2d);
			}
		}

		for (BufferedImage image : spareImages) {
			Graphics2D g2d = image.createGraphics();
			fillBackground(g2d);
		}
	}

	private void fillBackground(Graphics2D g2d) {
		// Src replaces the pixels instead of blending, so the fully transparent colour clears old
		// content. A normal SrcOver fill would leave it unchanged.
		g2d.setComposite(AlphaComposite.Src);
		g2d.setColor(PageOverlayWatermark.transparent);
		g2d.fillRect(0, 0, imageWidth, imageHeight);
	}

	/**
	 * Cached entries lose their images but stay in the list. Their images are not returned to the
	 * spares.
	 */
	public synchronized void clear() {
		for (CacheEntry entry : entries) {
			entry.setImage(null);
		}
		spareImages.clear();
	}
}
