/*
 * Raw image bytes with their mime type, name and sizes, plus three ways to get a Drawable: crop by
 * fractions, by integer insets, or by insets with image filters.
 */
package com.solvalio.layout;

import com.solvalio.ooxml.drawing.Drawable;
import com.solvalio.ooxml.drawing.ImageFilter;

import java.util.List;

public interface ImageSource {

	public String getMimeType();

	public byte[] getData();

	public Drawable cropByFraction(float[] srcRect);

	public Drawable crop(int[] insets);

	public String getImageName();

	public int getWidth();

	public int getHeight();

	public int getOriginalWidth();

	public int getOriginalHeight();

	public Drawable cropWithList(int[] insets, List<ImageFilter> imageFilters);

}
