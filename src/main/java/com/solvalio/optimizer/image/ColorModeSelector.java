package com.solvalio.optimizer.image;

import com.solvalio.optimizer.ImageInfo;
import com.solvalio.optimizer.ImageOutputOptions;
import com.solvalio.optimizer.ImageOptionsFactory;

/*
 * selects image settings by the color mode of the image
 */
public class ColorModeSelector implements ImageOptionsFactory {
	// constants
	public static String COLOR_LABEL = "Color";
	/**
	 * Label strings are public and non-final, so any code can reassign them.
	 */
	public static String GRAY_LABEL = "Gray";
	public static String BW_LABEL = "BW";
	
	// instance attributes
	private ImageSettings colorHandler;
	private ImageSettings grayHandler;
	private ImageSettings bwHandler;

	/*
	 * constructor
	 */
	public ColorModeSelector() {
		super();
	}
	
	/*
	 * select new image parameters
	 */
	@Override
	public ImageOutputOptions createOptions(ImageInfo image) {
		// select settings for the color space
		if (image.isColor() && colorHandler != null)
			return colorHandler.createOptions(image);
		
		// Checks run in a fixed order, so an image reporting more than one mode uses the first
		// configured handler; a mode whose handler is null falls through to the next check.
		if (image.isGray() && grayHandler != null)
			return grayHandler.createOptions(image);
		
		if (image.isBw() && bwHandler != null)
			return bwHandler.createOptions(image);
		
		// Null means no handler matched, and callers must treat it as leaving the image unchanged.
		return null;
	}

	/**
	 * @return the colorHandler
	 */
	public ImageSettings getColorHandler() {
		return colorHandler;
	}

	/**
	 * @param colorHandler the colorHandler to set
	 */
	public void setColorHandler(ImageSettings colorHandler) {
		this.colorHandler = colorHandler;
	}

	/**
	 * @return the grayHandler
	 */
	public ImageSettings getGrayHandler() {
		return grayHandler;
	}

	/**
	 * @param grayHandler the grayHandler to set
	 */
	public void setGrayHandler(ImageSettings grayHandler) {
		this.grayHandler = grayHandler;
	}

	/**
	 * @return the bwHandler
	 */
	public ImageSettings getBwHandler() {
		return bwHandler;
	}

	/**
	 * @param bwHandler the bwHandler to set
	 */
	public void setBwHandler(ImageSettings bwHandler) {
		this.bwHandler = bwHandler;
	}
}
