package com.solvalio.resize;

import com.solvalio.optimizer.ImageScaler;
import com.solvalio.optimizer.ProgressDialog;
import com.solvalio.optimizer.ScaleResult;

/**
 * Scales so that both dpi values fit within maxSize, keeping the aspect ratio.
 */
public class FitWithinBoxScaler implements ImageScaler {
	private int type = 1;
	private float scale = 0.8f;
	private int maxSize;

	public FitWithinBoxScaler(int type, float scale, int maxSize) {
		this.scale = scale;
		this.maxSize = maxSize;
		this.type = type;
	}

	@Override
	public ScaleResult apply(ProgressDialog pi) {

		// Example: maxSize 150, dpi 300 by 200 gives min(0.5, 0.75) = 0.5, so a 2000x1000 image
		// becomes 1000x500. Unlike ThresholdScaler, this also scales up when the dpi is below
		// maxSize.
		float scr = Math.min(maxSize/pi.getHorizontalDpi(), maxSize/pi.getVerticalDpi());

		int bw = (int) ((pi.getPixelWidth() * scr) + 0.5);
		int bh = (int) ((pi.getPixelHeight() * scr) + 0.5);

		ScaleResult sr = new ScaleResult(1, type, bw, bh);
		sr.setQuality(scale);
		return sr;
	}
}
