package com.solvalio.presentation.render.model;

import com.solvalio.font2.Alignment.VerticalAlignment;
import com.solvalio.office.OfficeException;

/**
 * Describes the layout and rendering attributes of a text area.
 * 
 */
public interface ShapeProperties {
	/**
	 * Returns the text body held in this area.
	 */
	public TextBody getTextBody();
	
	/**
	 * The four insets give the space between the area edge and its text.
	 */
	float getLeftInset();
	
	float getRightInset();

	float getTopInset();

	float getBottomInset();

	/**
	 * Returns the number of text columns.
	 */
	int getGridSpan();
	
	boolean isVerticallyMerged();
		
	boolean isVerticalMergeContinued();
	
	/**
	 * Each bullet accessor may throw OfficeException while reading the style.
	 */
	public BulletStyle getLeftBorder() throws OfficeException;
	
	public BulletStyle getRightBorder() throws OfficeException;
	
	public BulletStyle getTopBorder() throws OfficeException;
	
	/**
	 * Covers every level past the third.
	 */
	public BulletStyle getBottomBorder() throws OfficeException;
	
	/**
	 * Get the vertical anchor justification for the text 
	 * @return the anchor justification for the text
	 */
	public VerticalAlignment getVerticalAlignment();
	
	/**
	 * Returns the marker, and may throw OfficeException while reading it.
	 */
	public Marker getFill() throws OfficeException;
	
	public boolean isHorizontallyMerged();
}
