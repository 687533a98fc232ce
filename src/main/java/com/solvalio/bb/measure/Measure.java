/*
 * Contract for lengths in points, half points, twips or EMUs. plus and minus hand off to the
 * argument's plusX or minusFromX method for this operand's unit, so each class only converts
 * between its own unit and the unit named in the method.
 */
package com.solvalio.bb.measure;

/**
 * Interface for all measures.
 */
public interface Measure {
	
	int getPointsInt();
	float getPointsFloat();
	
	int getTwipsInt();
	float getTwipsFloat();
	
	int getHalfPointsInt();
	float getHalfPointsFloat();
	
	long getEmus();
	float getEmusFloat();
	
	Measure scale(int numerator, int denominator);
	
	Measure plus(Measure lhs);
	Measure plusEmus(EmuMeasure lhs);
	Measure plusTwips(TwipsMeasure lhs);
	Measure plusPoints(PointMeasure lhs);
	Measure plusHalfPoints(HalfPointMeasure lhs);
	
	Measure minus(Measure lhs);
	Measure minusFromTwips(TwipsMeasure lhs);
	Measure minusFromPoints(PointMeasure lhs);
	Measure minusFromHalfPoints(HalfPointMeasure lhs);
	Measure minusFromEmus(EmuMeasure lhs);
	
	Measure negate();
}
