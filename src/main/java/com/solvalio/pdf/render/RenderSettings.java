package com.solvalio.pdf.render;

/**
 * Holds a rendering mode and a resolution ratio.
 *
 */
public class RenderSettings implements Cloneable {
	
	public final static int LEVEL_ONE = 1;
	
	public final static int LEVEL_TWO = 2;
	
	public final static int LEVEL_THREE = 3;
	
	public final static int LEVEL_FOUR = 4;

	/**
	 * Defaults are LEVEL_FOUR and ratio 0.8.
	 */
	private int mode = LEVEL_FOUR;
	private float ratio = 0.8f;
	
	public RenderSettings() {
		
	}
	
	public RenderSettings(int mode) {
		setMode(mode);
	}
	
	public RenderSettings(int mode, float ratio) {
		setMode(mode);
		setRatio(ratio);
	}

	/**
	 * @return the mode
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * @param mode the mode to set
	 */
	public void setMode(int mode) {
		// Stored unchecked, so values outside the LEVEL constants are kept.
		this.mode = mode;
	}

	public float getRatio() {
		return ratio;
	}

	/** Other names of getMode and getRatio, as the image compression and JPEG quality settings. */
	public int getCompression() {
		return getMode();
	}

	public float getQuality() {
		return getRatio();
	}

	/**
	 * Set the resolution ratio.
	 * <p>
	 * The valid ratio range is 1-0.1; other values are clamped to it.
	 * @param ratio the ratio to set
	 */
	public void setRatio(float ratio) {
		// 1.5 becomes 1 and 0.05 becomes 0.1. NaN passes through both bounds unchanged.
		this.ratio = Math.min(1,  Math.max(ratio, 0.1f));
	}
	
	@Override
	public Object clone() {
		// Fields are copied directly; both are primitives, so the clone is independent.
		RenderSettings clone = new RenderSettings();
		clone.mode = this.mode;
		clone.ratio = this.ratio;
		return clone;
	}
}
