package com.solvalio.rendering.watermark;

import com.solvalio.pdf.ui.PageView;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A tile of a page view together with its rendered image and its render state.
 */
public class CacheEntry {
	private final PageView page;
	private final Rectangle bounds;
	private double scale;
	private boolean dirty, discard;
	/**
	 * RenderTask uses these offsets as the clip width and height.
	 */
	private float offsetX, offsetY;
	private BufferedImage image;

	private static AtomicInteger idCounter = new AtomicInteger(0);
	/**
	 * Unique for each instance, counting from 1 across all tiles. It is the key in the renderer's
	 * pendingTiles set.
	 */
	public int id = idCounter.incrementAndGet();

	/**
	 * Painting order among the tiles of a page; lower values are painted first.
	 */
	public int priority;

	/**
	 * Creates a new instance of a tile.
	 */
	public CacheEntry(PageView page, Rectangle bounds, float offsetX, float offsetY, double scale) {
		this.page = page;
		this.bounds = bounds;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.scale = scale;
		// A new tile starts dirty, so its first render is never skipped.
		dirty = true;
		discard = false;
	}

	/**
	 * Checks if the tile needs repainting.
	 * @return true if the tile needs to be repainted, false otherwise.
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Sets if this tile needs repainting.
	 * @param dirty true if repainting is needed, false otherwise.
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Sets if this tile should be discarded.
	 * @param discard
	 */
	public void setDiscard(boolean discard) {
		this.discard = discard;
	}

	/**
	 * Checks if this tile should be discarded.
	 * @return
	 */
	public boolean isDiscard() {
		return discard;
	}

	/**
	 * Returns the bounds of the tile
	 * @return
	 */
	public Rectangle getBounds() {
		return bounds;
	}

	/**
	 * Returns the scale of the tile
	 * @return
	 */
	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	/**
	 * Returns the page this tile is on
	 * @return
	 */
	public PageView getPage() {
		return page;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("[TileID: ");
		buf.append(id);
		buf.append(", pageix=");
		buf.append(page.getShownPage().getPageIndex());
		buf.append(", ");
		buf.append(", Bounds=");
		buf.append(bounds);
		buf.append(", Scale=");
		buf.append(scale);
		buf.append(", Dirty=");
		buf.append(dirty);
		buf.append(", Discard=");
		buf.append(discard);
		buf.append("]");

		return buf.toString();
	}

	public BufferedImage getImage() {
		return image;
	}

	public void setImage(BufferedImage image) {
		this.image = image;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}
}
