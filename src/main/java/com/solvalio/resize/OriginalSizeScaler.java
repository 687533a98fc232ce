/*
 * Returns a new options object on each call, with the constructor's first two arguments fixed at 3
 * and 4.
 */
package com.solvalio.resize;

import com.solvalio.optimizer.ImageOptionsFactory;
import com.solvalio.optimizer.ImageInfo;
import com.solvalio.optimizer.ImageOutputOptions;

// keeps the image's pixel dimensions
public class OriginalSizeScaler implements ImageOptionsFactory {

	@Override
	public ImageOutputOptions createOptions(ImageInfo pi) {
		return new ImageOutputOptions(3, 4, pi.getWidth(), pi.getHeight());
	}

}
