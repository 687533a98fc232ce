package com.solvalio.bb.measure;

/**
 * A length relative to a font size.
 */
public class RelativeLength implements LengthResolver {
	/**
	 * Font-relative value, scaled in resolve.
	 */
	private int value = 0;

	/**
	 * Creates a new RelativeLength object with the given value.
	 * @param value
	 */
	public RelativeLength(int value) {
		this.value = value;
	}
	
	/**
	 * Gets the numerical value.
	 * @return
	 */
	public int getValue() {
		return value;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.LengthResolver#resolve(com.solvalio.bb.measure.Measure)
	 */
	@Override
	public float resolve(Measure fontSize) {
		
		//scale by value
		return value * fontSize.getTwipsFloat() / 4800f;
		
	}
	
}
