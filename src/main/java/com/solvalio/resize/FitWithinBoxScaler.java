/*
 * Image factory that always resizes by one factor: scr is the smaller of maxSize divided by each
 * resolution, and both pixel dimensions are multiplied by it and rounded to the nearest whole
 * number. Example: scr 2 turns 1000×500 into 2000×1000.
 */
package com.solvalio.resize;

import com.solvalio.optimizer.ImageOptionsFactory;
import com.solvalio.optimizer.ImageInfo;
import com.solvalio.optimizer.ImageOutputOptions;

public class FitWithinBoxScaler implements ImageOptionsFactory {
	private int type = 1;
	private float scale = 0.8f;
	private int maxSize;

	public FitWithinBoxScaler(int type, float scale, int maxSize) {
		this.scale = scale;
		this.maxSize = maxSize;
		this.type = type;
	}

	@Override
	public ImageOutputOptions createOptions(ImageInfo pi) {

		float scr = Math.min(maxSize/pi.getHorizontalResolution(), maxSize/pi.getVerticalResolution());

		int bw = (int) ((pi.getWidth() * scr) + 0.5);
		int bh = (int) ((pi.getHeight() * scr) + 0.5);

		ImageOutputOptions sr = new ImageOutputOptions(1, type, bw, bh);
		// The scale field becomes the quality, and type is the second constructor argument.
		sr.setQuality(scale);
		return sr;
	}
}
