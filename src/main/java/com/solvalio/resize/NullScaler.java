package com.solvalio.resize;

import com.solvalio.optimizer.ImageScaler;
import com.solvalio.optimizer.ProgressDialog;
import com.solvalio.optimizer.ScaleResult;

/**
 * Returns null for every image, which callers must handle.
 */
public class NullScaler implements ImageScaler {
	@Override
	public ScaleResult apply(ProgressDialog image) {
		return null;
	}
}
