/*
 * Adapts a picture from a binary Word document into an image source for layout, passing its size,
 * data, name and MIME type straight through from the picture. When a caller asks for a crop but
 * gives none, the crop stored in the picture is applied instead, as fractions of the picture size.
 */
package com.solvalio.bb.word;

import com.solvalio.font2.FontResolver;
import com.solvalio.layout.AbstractImageSource;
import com.solvalio.ooxml.drawing.Drawable;
import org.apache.poi.hwpf.usermodel.Picture;

public class PictureImage extends AbstractImageSource {

	private Picture picture;

	public PictureImage(Picture pic, int resolution) {
		this(pic, resolution, null);
	}

	public PictureImage(Picture pic, int resolution, FontResolver frame) {
		super(frame);
		this.picture = pic;
		// The resolution field is inherited from the base image source; the document context
		// passes its maximum DPI here.
		this.resolution = resolution;
	}

	@Override
	public Drawable cropByFraction(float[] crop) {
		// A null crop means none was requested, so the picture's own crop is used; if the picture
		// is uncropped too, null still reaches the base class.
		if (crop == null) {
			crop = getPictureCrop();
		}

		return super.cropByFraction(crop);
	}

	@Override
	public Drawable crop(int[] crops) {
		// Only a stored picture crop replaces a null pixel crop, and it goes through the
		// fractional path because the stored values are fractions, not pixel offsets.
		if(crops == null) {
			float[] bounds = getPictureCrop();
			if(bounds != null) {
				return super.cropByFraction(bounds);
			}
		}
		
		return super.crop(crops);
	}

	@Override
	public String getMimeType() {
		return picture.getMimeType();
	}

	@Override
	public byte[] getData() {
		return picture.getContent();
	}

	@Override
	public String getImageName() {
		return picture.suggestFullFileName();
	}

	@Override
	public int getWidth() {
		return picture.getDxaGoal();
	}

	@Override
	public int getHeight() {
		return picture.getDyaGoal();
	}

	@Override
	public int getOriginalWidth() {
		return picture.getVerticalScalingFactor();
	}

	@Override
	public int getOriginalHeight() {
		return picture.getHorizontalScalingFactor();
	}

	/**
	 * The crop stored in the picture as fractions of the picture size (left, top, right, bottom);
	 * null when the picture is not cropped.
	 */
	private float[] getPictureCrop() {
		float[] crop = { (float) picture.getCropLeft(), (float) picture.getCropTop(), (float) picture.getCropRight(),
				(float) picture.getCropBottom() };
		// One non-zero side is enough for the picture to count as cropped, so (0, 0.1, 0, 0) is
		// returned as a whole.
		for (float c : crop) {
			if (c != 0f)
				return crop;
		}
		return null;
	}
}
