package com.solvalio.pdf.annotations;

import java.util.Date;

/**
 * LINE_ARROW and LINE_DIMENSION are the two line modes. Each end point is set one coordinate at a
 * time.
 */
public interface EditableComment extends Measurable {
	/**
	 * Value used to set arrow mode.
	 */
	public static final String LINE_ARROW = "LineArrow"; //$NON-NLS-1$
	/**
	 * Value used to set dimension mode.
	 */
	public static final String LINE_DIMENSION = "LineDimension"; //$NON-NLS-1$

	public double getStartX();

	public double getEndY();

	public double getEndX();

	public double getStartY();

	public void setStartX(double startX);

	public void setEndX(double endX);

	public void setEndY(double endY);

	public void setStartY(double startY);

	/**
	 * Arrow ends are read back as int types but set by name strings; Measurable holds both sets of
	 * constants.
	 */
	public int getStartArrowType();

	public int getEndArrowType();

	public void setStartArrowType(int type);

	public void setEndArrowType(int type);

	public void setStartArrowName(String startArrowName);

	public void setEndArrowName(String endArrowName);

	public void reverseLine();

	public String getLineText();

	/** The subtype the line stands for: its intent (getLineText), or null. */
	public default String getCommentSubtype() {
		return getLineText();
	}

	public boolean hasStartArrow();

	public boolean hasEndArrow();

	public default Date getLineDate() {
		return getCreationTime();
	}
}
