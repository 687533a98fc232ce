/*
 * Base for image filters. create returns ImageInverter for type 0 and XfaRtDocument otherwise.
 */
package com.solvalio.jb.graphics;

import java.awt.image.BufferedImage;

public abstract class ImageFilter {
	
	public static ImageFilter create(int filterType) {
		if (filterType == 0)
			return new ImageInverter();
		else
			return new XfaRtDocument();		
	}
	
	public abstract BufferedImage filter(BufferedImage src);

}
