package com.solvalio.resize;

import com.solvalio.optimizer.ImageScaler;
import com.solvalio.optimizer.ProgressDialog;
import com.solvalio.optimizer.ScaleResult;

/**
 * Passes the scale and the pixel size through with the first argument 4; no quality is set.
 */
public class SizeScaler implements ImageScaler {
	private int scale = 1;
	
	public SizeScaler(int scale){
		this.scale = scale;
	}
	
	@Override
	public ScaleResult apply(ProgressDialog pi) {
		ScaleResult sr = new ScaleResult(4, scale, pi.getPixelWidth(), pi.getPixelHeight());
		return sr;
	}
}
