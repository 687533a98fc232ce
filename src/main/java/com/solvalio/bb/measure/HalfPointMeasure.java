/*
 * Length held as a whole number of half points, each 10 twips or 6350 EMUs. Conversions to finer
 * units multiply exactly, while the int point form truncates. Sums and differences come back in
 * the finer unit of the two operands. Through double dispatch, points stay half points, twips give
 * twips and EMUs give EMUs.
 */
package com.solvalio.bb.measure;

/**
 * Half points are 1/2 of a printers point, or 144 per inch.
 */
public class HalfPointMeasure implements Measure {
	private int halfPoints = 0;
	
	public HalfPointMeasure(int halfPoints) {
		this.halfPoints = halfPoints;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getPointsInt()
	 */
	@Override
	public int getPointsInt() {
		// Integer division truncates, so 3 half points give 1 point, while getPointsFloat gives
		// 1.5.
		return halfPoints / 2;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getPointsFloat()
	 */
	@Override
	public float getPointsFloat() {
		return halfPoints / 2f;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getTwipsInt()
	 */
	@Override
	public int getTwipsInt() {
		return halfPoints * 10;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getTwipsFloat()
	 */
	@Override
	public float getTwipsFloat() {
		return halfPoints * 10;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getHalfPointsInt()
	 */
	@Override
	public int getHalfPointsInt() {
		return halfPoints;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getHalfPointsFloat()
	 */
	@Override
	public float getHalfPointsFloat() {
		return halfPoints;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#scale(int, int)
	 */
	@Override
	public HalfPointMeasure scale(int numerator, int denominator) {
		// The check turns a zero denominator into IllegalArgumentException before the int division
		// could throw.
		if (denominator == 0) {
			throw new IllegalArgumentException("Can not divide by 0.");
		}
		// Multiplying before dividing keeps precision, and the division truncates: 7 half points
		// scaled by 1/2 give 3.
		return new HalfPointMeasure((numerator * this.halfPoints) / denominator);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#plus(com.solvalio.bb.measure.Measure)
	 */
	@Override
	public Measure plus(Measure lhs) {
		// The argument's plusHalfPoints picks the result unit. Points plus half points give half
		// points; twips plus half points give twips.
		return lhs.plusHalfPoints(this);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#plusTwips(com.solvalio.bb.measure.TwipsMeasure)
	 */
	@Override
	public Measure plusTwips(TwipsMeasure lhs) {
		// 3 half points plus 5 twips give 35 twips.
		return new TwipsMeasure(this.getTwipsInt() + lhs.getTwipsInt());
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#plusPoints(com.solvalio.bb.measure.PointMeasure)
	 */
	@Override
	public Measure plusPoints(PointMeasure lhs) {
		// 3 half points plus 2 points give 7 half points.
		return new HalfPointMeasure(this.halfPoints + lhs.getHalfPointsInt());
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#plusHalfPoints(com.solvalio.bb.measure.HalfPointMeasure)
	 */
	@Override
	public Measure plusHalfPoints(HalfPointMeasure lhs) {
		return new HalfPointMeasure(this.halfPoints + lhs.halfPoints);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#negate()
	 */
	@Override
	public Measure negate() {
		return new HalfPointMeasure(-halfPoints);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#minus(com.solvalio.bb.measure.Measure)
	 */
	@Override
	public Measure minus(Measure lhs) {
		// The argument's minusFromHalfPoints returns this value minus the argument, in the finer
		// of the two units.
		return lhs.minusFromHalfPoints(this);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#minusFromTwips(com.solvalio.bb.measure.TwipsMeasure)
	 */
	@Override
	public Measure minusFromTwips(TwipsMeasure lhs) {
		// Gives the argument minus this value: 100 twips minus 3 half points give 70 twips.
		return new TwipsMeasure(lhs.getTwipsInt() - this.getTwipsInt());
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#minusFromPoints(com.solvalio.bb.measure.PointMeasure)
	 */
	@Override
	public Measure minusFromPoints(PointMeasure lhs) {
		return new HalfPointMeasure(lhs.getHalfPointsInt() - this.halfPoints);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#minusFromHalfPoints(com.solvalio.bb.measure.HalfPointMeasure)
	 */
	@Override
	public Measure minusFromHalfPoints(HalfPointMeasure lhs) {
		// 9 half points minus 4 half points give 5 half points.
		return new HalfPointMeasure(lhs.halfPoints - this.halfPoints);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getEmus()
	 */
	@Override
	public long getEmus() {
		// At 6350 EMUs per half point, 3 half points are 19050 EMUs.
		return halfPoints * 6350;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getEmusFloat()
	 */
	@Override
	public float getEmusFloat() {
		return halfPoints * 6350;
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
		// Gives the argument minus this value, in EMUs.
		return new EmuMeasure(lhs.getEmus() - this.getEmus());
	}

	
}
