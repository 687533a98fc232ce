/*
 * Image factory that keeps the source width and height, with 4 as the first argument and scale as
 * the second. Unlike ZoomScaler, it sets no quality; ScalingDemo uses it with 2.
 */
package com.solvalio.resize;

import com.solvalio.optimizer.ImageOptionsFactory;
import com.solvalio.optimizer.ImageInfo;
import com.solvalio.optimizer.ImageOutputOptions;

public class SizeScaler implements ImageOptionsFactory {
	private int scale = 1;
	
	public SizeScaler(int scale){
		this.scale = scale;
	}
	
	@Override
	public ImageOutputOptions createOptions(ImageInfo pi) {
		return new ImageOutputOptions(4, scale, pi.getWidth(), pi.getHeight());
	}
}
