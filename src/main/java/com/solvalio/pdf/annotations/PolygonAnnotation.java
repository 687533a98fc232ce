package com.solvalio.pdf.annotations;

import com.solvalio.pdf.PDFException;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Date;
import java.util.Vector;

/**
 * Polygon width is an int while Annotation.getBorderLineWidth is a double, so fractional widths do not
 * round-trip through setPolygonWidth.
 */
public interface PolygonAnnotation extends Measurable {
	/**
	 * VERTEX_NONE is 0, so an unset int reads as no vertex; START and END follow as 1 and 2.
	 */
	public final static int VERTEX_NONE = 0;
	public final static int VERTEX_START = 1;
	public final static int VERTEX_END = 2;
	
	/**
	 * 
	 * @return vector of line paths, each line path has start and end point
	 */
	Vector<Point2D[]> getVertices();
	
	/**
	 * Set the text contents.
	 */
	void setPolygonText(String text);
	
	/**
	 * Gets the text
	 */
	String getPolygonText();
	
	/**
	 * 
	 * @param fontName
	 * @param size
	 * @throws PDFException 
	 */
	void setPolygonFont(String fontName, float size) throws PDFException;
	
	/**
	 * 
	 * @return font name
	 */
	String getPolygonFont();

	/**
	 * 
	 * @return font size
	 */
	float getPolygonFontSize();
	
	

	/**
	 * Sets the color
	 * @param polygonColor
	 */
	void setPolygonColor(Color polygonColor);
	
	/**
	 * Gets the color
	 * @return
	 */
	Color getPolygonColor();

	/**
	 * 
	 * @param width
	 */
	void setPolygonWidth(int width);
	
	/**
	 * 
	 * @return width of the line
	 */
	int getPolygonWidth();


	/**
	 * Sets if the shape is closed
	 */
	void setPolygonClosed(boolean closed);
	
	/**
	 * 
	 * @return closed value
	 */
	boolean isPolygonClosed();
	
	/**
	 * 
	 * @return the date
	 */
	Date getPolygonDate();
	
	/**
	 * Set the border color
	 * @param color
	 */
	void setPolygonBorder(Color color);

	/**
	 * 
	 * @return the border color
	 */
	Color getPolygonBorder();
}
