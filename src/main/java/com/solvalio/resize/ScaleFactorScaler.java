package com.solvalio.resize;

import com.solvalio.optimizer.ImageScaler;
import com.solvalio.optimizer.ProgressDialog;
import com.solvalio.optimizer.ScaleResult;

/**
 * Passes the zoom and the pixel size through unchanged, in a result of kind 1 with the given
 * quality.
 */
public class ScaleFactorScaler implements ImageScaler {
	private int zoom = 1;
	private float quality = 0.8f;

	public ScaleFactorScaler(int zoom, float quality) {
		this.quality = quality;
		this.zoom = zoom;
	}

	@Override
	public ScaleResult apply(ProgressDialog pi) {
		// The first argument 1 sets the kind of result; ZoomScaler uses 2 with the same fields.
		ScaleResult sr = new ScaleResult(1, zoom, pi.getPixelWidth(), pi.getPixelHeight());
		sr.setQuality(quality);
		return sr;
	}
}
