package com.solvalio.optimizer.image;

import com.solvalio.optimizer.ImageInfo;
import com.solvalio.optimizer.ImageOutputOptions;
import com.solvalio.optimizer.ImageOptionsFactory;
import com.solvalio.image.encode.ImageEncoder;
import com.solvalio.jb.graphics.LayoutParams;
import com.solvalio.xml.Attributes2;

import java.awt.Dimension;

/**
 * multiple instances of this class are configured to allow different
 * model parameters for image compression, size, and downsampling for
 * different classes of images
 */
public class ImageSettings implements ImageOptionsFactory {
	// keys
	public static final String KEY_COMPRESSION = "Compression";
	public static final String KEY_QUALITY = "Quality";
	public static final String KEY_DPI = "DPI";
	public static final String KEY_COLOR_SPACE = "ColorSpace";

	// instance attributes
	private LayoutParams settings;
	
	/*
	 * constructors
	 */
	public ImageSettings() {
		super();
		settings = new LayoutParams();
	}
	/**
	 * The given parameters are held, not copied, so later changes to them show up here.
	 */
	public ImageSettings(LayoutParams settings) {
		super();
		this.settings = settings;
	}
	
	/*
	 * compute the new image parameters
	 */
	@Override
	public ImageOutputOptions createOptions(ImageInfo image) {
		// bail if no image
		if (image.getWidth() <= 0 || image.getHeight() <= 0)
			return null;
		
		// assert fit image to bounds
		Dimension dim = ImageEncoder.fitDimension(image.getWidth(), image.getHeight(), image.getWidth() / image.getHorizontalResolution() * 72f, 
				image.getHeight() / image.getVerticalResolution() * 72f, settings.getCount());
		
		// build image spec
		ImageOutputOptions spec = new ImageOutputOptions(settings.getLevel(), settings.getSize(), dim.width, dim.height);
		
		// set quality
		if (settings.getScale() > 0)
			spec.setQuality(settings.getScale());
		
		return spec;
	}
	/**
	 * @return the settings
	 */
	public LayoutParams getSettings() {
		return settings;
	}
	/**
	 * @param settings the settings to set
	 */
	public void setSettings(LayoutParams settings) {
		this.settings = settings;
	}
	
	/**
	 * write to dictionary
	 * 
	 * @param name the dictionary name
	 * @return the attributes
	 */
	public Attributes2 toDictionary(String name) {
		// attributes
		Attributes2 atts = new Attributes2(name);
		// The same four keys are read back in fromDictionary; renaming one loses that value on a
		// round trip.
		atts.put(KEY_COMPRESSION, settings.getLevel());
		atts.put(KEY_COLOR_SPACE, settings.getSize());
		atts.put(KEY_DPI, settings.getCount());
		atts.put(KEY_QUALITY, settings.getScale());
		return atts;
	}
	
	/**
	 * read from dictionary
	 * 
	 * @param atts the attributes to read
	 */
	public void fromDictionary(Attributes2 atts) {
		// refresh fields
		settings.setSize(atts.getInt(KEY_COLOR_SPACE, 0));
		settings.setLevel(atts.getInt(KEY_COMPRESSION, 0));
		settings.setCount(atts.getInt(KEY_DPI, 0));
		settings.setScale((float) atts.getDouble(KEY_QUALITY, 0.0));
	}
}
