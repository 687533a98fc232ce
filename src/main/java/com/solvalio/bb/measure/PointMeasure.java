/*
 * Length held as a whole number of points, each 2 half points, 20 twips or 12700 EMUs, so every
 * conversion out of it is an exact multiplication. Sums and differences come back in the finer
 * unit of the two operands. Points with points stay points; a mix with half points, twips or EMUs
 * yields that other unit.
 */
package com.solvalio.bb.measure;

/**
 * Point measures are based on a point of printers point, 1/72 of an inch.
 */
public class PointMeasure implements Measure {
	private int points;
	
	public PointMeasure(int points) {
		this.points = points;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getPointsInt()
	 */
	@Override
	public int getPointsInt() {
		return points;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getPointsFloat()
	 */
	@Override
	public float getPointsFloat() {
		return points;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getTwipsInt()
	 */
	@Override
	public int getTwipsInt() {
		return points * 20;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getTwipsFloat()
	 */
	@Override
	public float getTwipsFloat() {
		return points * 20;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getHalfPointsInt()
	 */
	@Override
	public int getHalfPointsInt() {
		return points * 2;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getHalfPointsFloat()
	 */
	@Override
	public float getHalfPointsFloat() {
		return points * 2;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#scale(int, int)
	 */
	@Override
	public PointMeasure scale(int numerator, int denominator) {
		// The check turns a zero denominator into IllegalArgumentException before the int division
		// could throw.
		if (denominator == 0) {
			throw new IllegalArgumentException("Can not divide by 0.");
		}
		// The division truncates after the multiply: 5 points at 1/2 give 2, and 5 points at
		// 150/100 give 7.
		return new PointMeasure((numerator * points) / denominator);
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#plus(com.solvalio.bb.measure.Measure)
	 */
	@Override
	public Measure plus(Measure lhs) {
		// The argument's plusPoints decides the unit: points plus points stay points, while half
		// points or twips plus points give half points or twips.
		return lhs.plusPoints(this);
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#plusTwips(com.solvalio.bb.measure.TwipsMeasure)
	 */
	@Override
	public Measure plusTwips(TwipsMeasure lhs) {
		// 10 points plus 5 twips give 205 twips.
		return new TwipsMeasure(this.getTwipsInt() + lhs.getTwipsInt());
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#plusPoints(com.solvalio.bb.measure.PointMeasure)
	 */
	@Override
	public Measure plusPoints(PointMeasure lhs) {
		return new PointMeasure(this.points + lhs.getPointsInt());
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#plusHalfPoints(com.solvalio.bb.measure.HalfPointMeasure)
	 */
	@Override
	public Measure plusHalfPoints(HalfPointMeasure lhs) {
		// 2 points plus 3 half points give 7 half points.
		return new HalfPointMeasure(this.getHalfPointsInt() + lhs.getHalfPointsInt());
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#negate()
	 */
	@Override
	public Measure negate() {
		return new PointMeasure(-points);
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#minus(com.solvalio.bb.measure.Measure)
	 */
	@Override
	public Measure minus(Measure lhs) {
		// The argument's minusFromPoints returns this value minus the argument; for example, 2
		// points minus 3 half points give 1 half point.
		return lhs.minusFromPoints(this);
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#minusFromTwips(com.solvalio.bb.measure.TwipsMeasure)
	 */
	@Override
	public Measure minusFromTwips(TwipsMeasure lhs) {
		// Gives the argument minus this value: 100 twips minus 2 points give 60 twips.
		return new TwipsMeasure(lhs.getTwipsInt() - this.getTwipsInt());
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#minusFromPoints(com.solvalio.bb.measure.PointMeasure)
	 */
	@Override
	public Measure minusFromPoints(PointMeasure lhs) {
		// 5 points minus 2 points give 3 points.
		return new PointMeasure(lhs.getPointsInt() - this.points);
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#minusFromHalfPoints(com.solvalio.bb.measure.HalfPointMeasure)
	 */
	@Override
	public Measure minusFromHalfPoints(HalfPointMeasure lhs) {
		// 7 half points minus 2 points give 3 half points.
		return new HalfPointMeasure(lhs.getHalfPointsInt() - this.getHalfPointsInt());
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getEmus()
	 */
	@Override
	public long getEmus() {
		// At 12700 EMUs per point, 2 points are 25400 EMUs.
		return points * 12700;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.bb.measure.Measure#getEmusFloat()
	 */
	@Override
	public float getEmusFloat() {
		return points * 12700;
	}

	/*
	 * (non-Javadoc)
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
