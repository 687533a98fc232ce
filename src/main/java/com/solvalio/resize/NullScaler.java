/*
 * Image factory that returns null for every image, producing no output options.
 */
package com.solvalio.resize;

import com.solvalio.optimizer.ImageOptionsFactory;
import com.solvalio.optimizer.ImageInfo;
import com.solvalio.optimizer.ImageOutputOptions;

public class NullScaler implements ImageOptionsFactory {
	@Override
	public ImageOutputOptions createOptions(ImageInfo image) {
		return null;
	}
}
