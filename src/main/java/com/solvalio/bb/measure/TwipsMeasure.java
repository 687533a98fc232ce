/*
 * Length held as a whole number of twips, with 20 to a point, 10 to a half point and 635 EMUs to
 * each twip. Reading points or half points divides, and the int forms truncate. Sums and
 * differences with points or half points stay in twips; with EMUs they move to EMUs.
 */
package com.solvalio.bb.measure;

/**
 * Twips are 1/20 of a printers point, or 1440 per inch.
 */
public class TwipsMeasure implements Measure {
	/**
	 * Because the twips field is final, this shared zero never changes.
	 */
	public static final TwipsMeasure ZERO = new TwipsMeasure(0);
	
	private final int twips;
	
	public TwipsMeasure(int twips) {
		this.twips = twips;
	}
	
	public TwipsMeasure(float twips) {
		// The cast truncates toward zero instead of rounding: 19.9f becomes 19 and -19.9f becomes
		// -19.
		this.twips = (int)twips;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getPointsInt()
	 */
	@Override
	public int getPointsInt() {
		// The division truncates, so 30 twips give 1 point here and 1.5 from getPointsFloat.
		return this.twips / 20;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getPointsFloat()
	 */
	@Override
	public float getPointsFloat() {
		return this.twips / 20f;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getTwipsInt()
	 */
	@Override
	public int getTwipsInt() {
		return this.twips;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getTwipsFloat()
	 */
	@Override
	public float getTwipsFloat() {
		return this.twips;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getHalfPointsInt()
	 */
	@Override
	public int getHalfPointsInt() {
		// 25 twips give 2 half points; getHalfPointsFloat gives 2.5.
		return this.twips / 10;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getHalfPointsFloat()
	 */
	@Override
	public float getHalfPointsFloat() {
		return this.twips / 10f;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#scale(int, int)
	 */
	@Override
	public TwipsMeasure scale(int numerator, int denominator) {
		if (denominator == 0) {
			throw new IllegalArgumentException("Can not divide by 0.");
		}
		// Multiplying first, then truncating: 100 twips scaled by 1/3 give 33.
		return new TwipsMeasure((numerator * this.twips) / denominator);
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#plus(com.solvalio.bb.measure.Measure)
	 */
	@Override
	public Measure plus(Measure lhs) {
		// The argument's plusTwips keeps twips unless the argument is in EMUs.
		return lhs.plusTwips(this);
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#plusTwips(com.solvalio.bb.measure.TwipsMeasure)
	 */
	@Override
	public Measure plusTwips(TwipsMeasure lhs) {
		return new TwipsMeasure(this.twips + lhs.twips);
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#plusPoints(com.solvalio.bb.measure.PointMeasure)
	 */
	@Override
	public Measure plusPoints(PointMeasure lhs) {
		// 2 points plus 15 twips give 55 twips.
		return new TwipsMeasure(this.twips + lhs.getTwipsInt());
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#plusHalfPoints(com.solvalio.bb.measure.HalfPointMeasure)
	 */
	@Override
	public Measure plusHalfPoints(HalfPointMeasure lhs) {
		return new TwipsMeasure(this.twips + lhs.getTwipsInt());
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#negate()
	 */
	@Override
	public Measure negate() {
		return new TwipsMeasure(-this.twips);
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#minus(com.solvalio.bb.measure.Measure)
	 */
	@Override
	public Measure minus(Measure lhs) {
		// The argument's minusFromTwips returns this value minus the argument, in twips unless the
		// argument is in EMUs.
		return lhs.minusFromTwips(this);
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#minusFromTwips(com.solvalio.bb.measure.TwipsMeasure)
	 */
	@Override
	public Measure minusFromTwips(TwipsMeasure lhs) {
		return new TwipsMeasure(lhs.twips - this.twips);
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#minusFromPoints(com.solvalio.bb.measure.PointMeasure)
	 */
	@Override
	public Measure minusFromPoints(PointMeasure lhs) {
		// Gives the argument minus this value: 1 point minus 5 twips give 15 twips.
		return new TwipsMeasure(lhs.getTwipsInt() - this.twips);
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#minusFromHalfPoints(com.solvalio.bb.measure.HalfPointMeasure)
	 */
	@Override
	public Measure minusFromHalfPoints(HalfPointMeasure lhs) {
		return new TwipsMeasure(lhs.getTwipsInt() - this.twips);
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getEmus()
	 */
	@Override
	public long getEmus() {
		// 20 twips are 12700 EMUs, one point.
		return twips * 635;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getEmusFloat()
	 */
	@Override
	public float getEmusFloat() {
		return twips * 635;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#plusEmus(com.solvalio.bb.measure.EmuMeasure)
	 */
	@Override
	public Measure plusEmus(EmuMeasure lhs) {
		return new EmuMeasure(this.getEmus() + lhs.getEmus());
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#minusFromEmus(com.solvalio.bb.measure.EmuMeasure)
	 */
	@Override
	public Measure minusFromEmus(EmuMeasure lhs) {
		return new EmuMeasure(lhs.getEmus() - this.getEmus());
	}
	
}
