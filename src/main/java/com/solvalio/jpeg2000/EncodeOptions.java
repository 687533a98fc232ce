package com.solvalio.jpeg2000;

/**
 * Settings of a JPEG 2000 encoding: the number of wavelet decomposition levels (0 or less for
 * the encoder's default) and the quality ratio, from 0 to 1, where 1 is lossless and lower values
 * keep that fraction of the source's bits.
 */
public class EncodeOptions
{
	private final int levels;
	private final float ratio;

	/**
	 * Nothing is range-checked here; ImageEncoder floors the derived rate itself.
	 */
	public EncodeOptions(int levels, float ratio)
	{
		this.levels = levels;
		this.ratio = ratio;
	}

	public int getLevels()
	{
		return levels;
	}

	public float getRatio()
	{
		return ratio;
	}

	public boolean isLossless()
	{
		// Any ratio of 1 or above counts as lossless; larger values are not clamped.
		return ratio >= 1f;
	}
}
