/*
 * Image factory that acts only on images whose resolution is above maxSize on either axis. It
 * scales both dimensions by the tighter ratio, rounded to nearest. A resolution exactly equal to
 * maxSize counts as within the limit and gets null.
 */
package com.solvalio.resize;

import com.solvalio.optimizer.ImageOptionsFactory;
import com.solvalio.optimizer.ImageInfo;
import com.solvalio.optimizer.ImageOutputOptions;

public class ThresholdScaler implements ImageOptionsFactory {
	private int maxSize;

	public ThresholdScaler(int maxSize) {
		this.maxSize = maxSize;
	}

	@Override
	public ImageOutputOptions createOptions(ImageInfo pi) {
		if (pi.getHorizontalResolution() > maxSize || pi.getVerticalResolution() > maxSize) {
			float scr = Math.min(maxSize/pi.getHorizontalResolution(), maxSize/pi.getVerticalResolution());

			int bw = (int) ((pi.getWidth() * scr) + 0.5);
			int bh = (int) ((pi.getHeight() * scr) + 0.5);

			return new ImageOutputOptions(0, 0, bw, bh);
		} else
			return null;
	}
}
