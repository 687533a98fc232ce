/*
 * Length held as a whole number of EMUs, with 635 to a twip, 6350 to a half point and 12700 to a
 * point. Conversions to coarser units divide, and their int forms round half up. Every sum with
 * another measure comes back as an EmuMeasure, because each unit's plusEmus converts it exactly.
 */
package com.solvalio.bb.measure;

/**
 * A measure in EMUs, 12700 to a printer's point.
 */
public class EmuMeasure implements Measure {
	public static final EmuMeasure ZERO = new EmuMeasure(0);
	private long emus;
	
	public EmuMeasure(long emus) {
		this.emus = emus;
	}
	
	public EmuMeasure(float emus) {
		// Adding .5 before the cast rounds half up for non-negative input, so 2.5f becomes 3.
		// Negative input is still truncated toward zero, so -2.7f becomes -2.
		this.emus = (long)(emus + .5);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getPointsInt()
	 */
	@Override
	public int getPointsInt() {
		// 19050 EMUs are 1.5 points, so this returns 2.
		return (int)(getPointsFloat() + .5);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getPointsFloat()
	 */
	@Override
	public float getPointsFloat() {
		return emus / 12700f;		
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getTwipsInt()
	 */
	@Override
	public int getTwipsInt() {
		// 1000 EMUs are about 1.57 twips, so this returns 2.
		return (int)(getTwipsFloat() + .5);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getTwipsFloat()
	 */
	@Override
	public float getTwipsFloat() {
		return emus / 635f;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getHalfPointsInt()
	 */
	@Override
	public int getHalfPointsInt() {
		return (int)(getHalfPointsFloat() + .5);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getHalfPointsFloat()
	 */
	@Override
	public float getHalfPointsFloat() {
		return emus / 6350f;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#scale(int, int)
	 */
	@Override
	public Measure scale(int numerator, int denominator) {
		// The product is taken in long before the division, which truncates: 1000 EMUs scaled by
		// 1/3 give 333. A zero denominator throws ArithmeticException.
		return new EmuMeasure((numerator * emus) / denominator);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#plus(com.solvalio.bb.measure.Measure)
	 */
	@Override
	public Measure plus(Measure lhs) {
		// The argument adds this value through its plusEmus, and every plusEmus shown returns an
		// EmuMeasure.
		return lhs.plusEmus(this);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getEmus()
	 */
	@Override
	public long getEmus() {
		return emus;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getEmusFloat()
	 */
	@Override
	public float getEmusFloat() {
		// Widening to float drops the low digits once the count passes 2^24 EMUs.
		return emus;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#plusEmus(com.solvalio.bb.measure.EmuMeasure)
	 */
	@Override
	public Measure plusEmus(EmuMeasure lhs) {
		return new EmuMeasure(this.emus + lhs.emus);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#plusTwips(com.solvalio.bb.measure.TwipsMeasure)
	 */
	@Override
	public Measure plusTwips(TwipsMeasure lhs) {
		// The other measure converts itself to EMUs; this is exact because each coarser unit is a
		// whole number of EMUs.
		return new EmuMeasure(this.emus + lhs.getEmus());
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#plusPoints(com.solvalio.bb.measure.PointMeasure)
	 */
	@Override
	public Measure plusPoints(PointMeasure lhs) {
		return new EmuMeasure(this.emus + lhs.getEmus());
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#plusHalfPoints(com.solvalio.bb.measure.HalfPointMeasure)
	 */
	@Override
	public Measure plusHalfPoints(HalfPointMeasure lhs) {
		return new EmuMeasure(this.emus + lhs.getEmus());
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#minus(com.solvalio.bb.measure.Measure)
	 */
	@Override
	public Measure minus(Measure lhs) {
		return new EmuMeasure(lhs.getEmus() - this.emus);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#minusFromEmus(com.solvalio.bb.measure.EmuMeasure)
	 */
	@Override
	public Measure minusFromEmus(EmuMeasure lhs) {
		// Gives the argument minus this value, in EMUs.
		return new EmuMeasure(lhs.getEmus() - this.emus);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#minusFromTwips(com.solvalio.bb.measure.TwipsMeasure)
	 */
	@Override
	public Measure minusFromTwips(TwipsMeasure lhs) {
		return new EmuMeasure(lhs.getEmus() - this.emus);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#minusFromPoints(com.solvalio.bb.measure.PointMeasure)
	 */
	@Override
	public Measure minusFromPoints(PointMeasure lhs) {
		return new EmuMeasure(lhs.getEmus() - this.emus);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#minusFromHalfPoints(com.solvalio.bb.measure.HalfPointMeasure)
	 */
	@Override
	public Measure minusFromHalfPoints(HalfPointMeasure lhs) {
		return new EmuMeasure(lhs.getEmus() - this.emus);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#negate()
	 */
	@Override
	public Measure negate() {
		return new EmuMeasure(-this.emus);
	}

}
