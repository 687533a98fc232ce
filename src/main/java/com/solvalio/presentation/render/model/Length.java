package com.solvalio.presentation.render.model;

/**
 * An immutable value expressing a length, given in English
 * Metric Units.
 * 
 *
 */
public class Length {
	/**
	 * The length in English Metric Units (12700 per point).
	 */
	private int value;
	
	/**
	 * The value is in EMU, for example 12700 is one point.
	 */
	public Length(int value){
		this.value = value;
	}
	
	/**
	 * Divides by 12700 EMU per point, so 25400 gives 2.0.
	 */
	public float toPoints(){
		return emu()/12700F;
	}
	
	public int emu(){
		return value;
	}
	
	/**
	 * Decimal integers only, so input such as "1.5" is read as zero.
	 */
	public static Length parse(String text) {
		/*
		 * Invalid input is logged and read as zero.
		 */
		try {
			return new Length(Integer.parseInt(text));
		} catch (NumberFormatException e){
			com.solvalio.util.LicenseValidator.logThrowable(e);
			return new Length(0);
		}
	}
}
