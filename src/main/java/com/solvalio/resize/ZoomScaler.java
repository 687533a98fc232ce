package com.solvalio.resize;

import com.solvalio.optimizer.ImageScaler;
import com.solvalio.optimizer.ProgressDialog;
import com.solvalio.optimizer.ScaleResult;

public class ZoomScaler implements ImageScaler {
	private int zoom = 1;
	private float quality = 0.8f;

	public ZoomScaler(int zoom, float quality) {
		this.zoom = zoom;
		this.quality = quality;
	}

	@Override
	public ScaleResult apply(ProgressDialog pi) {
		// Same as ScaleFactorScaler except for the first argument, 2.
		ScaleResult sr = new ScaleResult(2, zoom, pi.getPixelWidth(), pi.getPixelHeight());
		sr.setQuality(quality);
		return sr;
	}
}
