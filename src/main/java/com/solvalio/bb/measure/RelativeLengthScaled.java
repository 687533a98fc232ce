package com.solvalio.bb.measure;

/**
 * A length relative to a font size, on a different scale than RelativeLength.
 */
public class RelativeLengthScaled implements LengthResolver {
	private int value = 0;

	/**
	 * Creates a new RelativeLengthScaled object with the given value.
	 * @param value
	 */
	public RelativeLengthScaled(int value) {
		this.value = value;
	}
	
	@Override
	public float resolve(Measure fontSize) {
		
		//scale by value
		return value * fontSize.getTwipsFloat() / 2000f;
		
	}
}
