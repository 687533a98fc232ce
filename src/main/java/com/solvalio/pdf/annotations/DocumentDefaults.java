package com.solvalio.pdf.annotations;

import java.util.Date;

public interface DocumentDefaults extends Measurable {
	
	/**
	 * Value used to set dimension mode.
	 */
	public static final String POLYGON_DIMENSION_TYPE = "PolygonDimension";

	public void refreshBounds();

	/**
	 * @param dimensionText
	 * @param modelviewScale
	 */
	public void setDimensionText(String dimensionText, double modelviewScale);

	public String getDimensionText();

	public boolean isDimension();

	/**
	 * This returns PathPoints, whose modified flag stays set until setModified(false) clears it.
	 */
	public PathPoints getVertices();

	public Date getDimensionDate();

}
