package com.solvalio.resize;

import com.solvalio.optimizer.ImageScaler;
import com.solvalio.optimizer.ProgressDialog;
import com.solvalio.optimizer.ScaleResult;

// keeps the image's pixel dimensions
public class OriginalSizeScaler implements ImageScaler {

	@Override
	public ScaleResult apply(ProgressDialog pi) {
		// Width and height are passed through as they are.
		ScaleResult sr = new ScaleResult(3, 4, pi.getPixelWidth(), pi.getPixelHeight());
		return sr;
	}

}
