/*
 * Image factory like ScaleFactorScaler but with 2 as the first constructor argument. Width and
 * height are kept, zoom is the second argument, and quality is set on each new result.
 */
package com.solvalio.resize;

import com.solvalio.optimizer.ImageOptionsFactory;
import com.solvalio.optimizer.ImageInfo;
import com.solvalio.optimizer.ImageOutputOptions;

public class ZoomScaler implements ImageOptionsFactory {
	private int zoom = 1;
	private float quality = 0.8f;

	public ZoomScaler(int zoom, float quality) {
		this.zoom = zoom;
		this.quality = quality;
	}

	@Override
	public ImageOutputOptions createOptions(ImageInfo pi) {
		ImageOutputOptions sr = new ImageOutputOptions(2, zoom, pi.getWidth(), pi.getHeight());
		sr.setQuality(quality);
		return sr;
	}
}
