/*
 * Steps floating-point values onto multiples of the step size instead of adding the step to the
 * raw value, and steps integer values by plain addition. Both directions go through stepValue,
 * which returns null, the model's way of saying there is no further value, when the result passes
 * the minimum or maximum or the value isn't a Number.
 */
package com.solvalio.editing;

import com.solvalio.pdf.io.StringUtil;

import javax.swing.SpinnerNumberModel;

/**
 * Number spinner model that steps decimal values rounded to a
 * configurable number of decimals.
 */
public class DecimalSpinnerModel extends SpinnerNumberModel {
	/**
	 * 10 to the power of the decimal count, 1000 by default; value and step are rounded at this
	 * precision before snapping.
	 */
	private double scale = Math.pow(10, 3);
	
	public DecimalSpinnerModel() {
		super();
	}
	
	public DecimalSpinnerModel(Number value, Comparable minimum, Comparable maximum, Number stepSize) {
		super (value, minimum, maximum, stepSize);
	}
	
	public DecimalSpinnerModel(int value, int minimum, int maximum, int stepSize) {
		super (value, minimum, maximum, stepSize);
	}
	
	public DecimalSpinnerModel(double value, double minimum, double maximum, double stepSize) {
		super (value, minimum, maximum, stepSize);
	}
	
	@Override
	public Object getNextValue() {
		return stepValue (1);
	}

	@Override
	public Object getPreviousValue() {
		return stepValue (-1);
	}
	
	private Number stepValue(int dir){
		Object value  = getValue();
		Number nextVal;
		if (value instanceof Float || value instanceof Double) {
			double newValue = Math.round (StringUtil.toDouble (value) * scale);
			double step = Math.round (getStepSize().doubleValue() * scale);
			// Value 1.25 with step 0.5 gives newValue 1250, step 500 and fVal 2; up gives 3 times
			// 0.5, which is 1.5, and down, since 1250 % 500 is not zero, gives 2 times 0.5, which
			// is 1.0. From 1.0, down gives 1 times 0.5, which is 0.5.
			double offset = Math.floor (newValue / step) * step;
			double fVal = Math.round (offset / step);
			if (newValue % step != 0 && dir < 0)
				newValue = fVal;
			else
				newValue = fVal + dir;
			
			newValue *= getStepSize().doubleValue();
			
			if (value instanceof Double)
				nextVal = Double.valueOf(newValue);
			else
				nextVal = Float.valueOf((float)newValue);
		} else if (value instanceof Number) {
			// The sum is done in long and then narrowed to the value's own type.
			long nextLongValue =  ((Number) value).longValue() + (getStepSize().longValue() * dir);
			if (value instanceof Long) 
				nextVal = Long.valueOf ( nextLongValue);
			else if (value instanceof Integer)
				nextVal = Integer.valueOf ((int) nextLongValue);
			else if (value instanceof Short) 
				nextVal = Short.valueOf((short) nextLongValue);
			else 
				nextVal = Byte.valueOf((byte) nextLongValue);
		} else {
			return null;
		}
		
		// Bounds are compared through their Comparable; a null bound means no limit on that side.
		if (getMaximum() != null && ((Comparable) getMaximum()).compareTo(nextVal) < 0) {
			return null;
		}
		
		if (getMinimum() != null && ((Comparable) getMinimum()).compareTo(nextVal) > 0) {
			return null;
		}
		
		return nextVal;
	}
	
	public void setDecimals(int nDecimals) {
		// For example 2 decimals gives a scale of 100.
		scale = Math.pow (10, nDecimals);
	}
}
