package com.solvalio.pdf.annotations;

import java.util.Date;

public interface PolyLineAnnotation extends Measurable {
	
	/**
	 * Value used to set dimension mode.
	 */
	public static final String POLYLINE_DIMENSION_TYPE = "PolyLineDimension";

	public void refreshBounds();

	/**
	 * getIntent
	 * 
	 * @return String
	 */
	public String getIntent();

	/**
	 * isDimension
	 * 
	 * @return boolean
	 */
	public boolean isDimension();

	public PathPoints getVertices();

	public default Date getCreationDate() {
		return getCreationTime();
	}

	/**
	 * @param headArrowStyle
	 */
	public void setTailStyleByName(String headArrowStyle);

	/**
	 * @param endArrowStyle
	 */
	public void setHeadStyleByName(String endArrowStyle);
	
	/**
	 * Tail and head styles are set by name but read back as int codes; Measurable defines both
	 * forms.
	 */
	public int getTailStyle();
	
	public int getHeadStyle();


}
