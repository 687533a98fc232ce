package com.solvalio.resize;

import com.solvalio.optimizer.ImageScaler;
import com.solvalio.optimizer.ProgressDialog;
import com.solvalio.optimizer.ScaleResult;

/**
 * Returns null when both dpi values are within maxSize, otherwise reduces the image to fit that
 * limit.
 */
public class ThresholdScaler implements ImageScaler {
	private int maxSize;

	public ThresholdScaler(int maxSize) {
		this.maxSize = maxSize;
	}

	@Override
	public ScaleResult apply(ProgressDialog pi) {
		if (pi.getHorizontalDpi() > maxSize || pi.getVerticalDpi() > maxSize) {
			// Example: maxSize 150 and dpi 300 by 300 give 0.5, so 1200x800 becomes 600x400.
			float scr = Math.min(maxSize/pi.getHorizontalDpi(), maxSize/pi.getVerticalDpi());

			int bw = (int) ((pi.getPixelWidth() * scr) + 0.5);
			int bh = (int) ((pi.getPixelHeight() * scr) + 0.5);

			return new ScaleResult(0, 0, bw, bh);
		} else
			return null;
	}
}
