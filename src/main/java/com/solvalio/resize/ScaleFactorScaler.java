/*
 * Image factory that keeps the image's own width and height. It passes 1 and zoom as the first two
 * constructor arguments and sets quality on each new result.
 */
package com.solvalio.resize;

import com.solvalio.optimizer.ImageOptionsFactory;
import com.solvalio.optimizer.ImageInfo;
import com.solvalio.optimizer.ImageOutputOptions;

public class ScaleFactorScaler implements ImageOptionsFactory {
	private int zoom = 1;
	private float quality = 0.8f;

	public ScaleFactorScaler(int zoom, float quality) {
		this.quality = quality;
		this.zoom = zoom;
	}

	@Override
	public ImageOutputOptions createOptions(ImageInfo pi) {
		ImageOutputOptions sr = new ImageOutputOptions(1, zoom, pi.getWidth(), pi.getHeight());
		sr.setQuality(quality);
		return sr;
	}
}
