package com.solvalio.content.emf;

import com.solvalio.metafile.emf.EmfPathBuilder;
import com.solvalio.metafile.emf.EmfRenderer;
import com.solvalio.metafile.emf.RecordList;
import com.solvalio.ooxml.drawing.Drawable;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Helper class to draw images that have a cropping specified on them
 */
public class CroppedImageDrawer implements Drawable {
	private EmfRenderer source;
	private int[] cropValues;

	public CroppedImageDrawer(EmfRenderer source, int[] cropValues) {
		this.source = source;
		this.cropValues = cropValues;
	}

	@Override
	public void draw(Graphics2D g, float w, float h) {

		RecordList ml = source.getMetaFile();
		Rectangle2D bounds = new EmfPathBuilder(ml).getBounds();
		float imageWidth = (float) Math.abs(bounds.getWidth());
		float imageHeight = (float) Math.abs(bounds.getHeight());

		AffineTransform tx = g.getTransform();

		// Without crop values the whole metafile bounds are stretched to w by h, so the aspect
		// ratio is not kept.
		if (cropValues != null) {
			Shape clip = g.getClip();
			// The clip stops cropped-away content from showing outside the w by h box; the old
			// clip is put back after rendering.
			g.clipRect(0, 0, Math.round(w), Math.round(h));

			// Crop values are given in thousandths of a percent of the image size
			float visLeft = imageWidth * ((float) cropValues[0] / 100000f);
			// Index order is left, top, right, bottom. A right crop of 20000 on a 500-wide image
			// leaves visRight at 400.
			float visRight = imageWidth * (1f - (float) cropValues[2] / 100000f);
			float visTop = imageHeight * (cropValues[1] / 100000f);
			float visBottom = imageHeight * (1f - (float) cropValues[3] / 100000f);

			Rectangle2D visibleRect = new Rectangle2D.Float(visLeft, visTop, visRight - visLeft, visBottom - visTop);

			// Get ratio of output size to cropped image size
			float scaleX = w / (float) visibleRect.getWidth();
			float scaleY = h / (float) visibleRect.getHeight();

			// Build our scale and translate transform
			AffineTransform at2 = new AffineTransform();
			at2.scale(scaleX, scaleY);
			// Translate is applied to points before the scale, so the point visLeft, visTop lands
			// on the origin.
			at2.translate(-visLeft, -visTop);

			// Adjust our graphics transform and render the EmfRenderer
			g.transform(at2);
			source.render(g);
			g.setTransform(tx);
			g.setClip(clip);
		} else {

			float scaleX = w / imageWidth;
			float scaleY = h / imageHeight;

			// Build our scale transform
			AffineTransform at2 = new AffineTransform();
			at2.scale(scaleX, scaleY);

			// Adjust our graphics transform and render the EmfRenderer
			g.transform(at2);
			source.render(g);
			g.setTransform(tx);

		}
	}

	@Override
	public int getHeight() {
		return source.getMetaFile().getHeight();
	}

	@Override
	public int getWidth() {
		return source.getMetaFile().getWidth();
	}
}
