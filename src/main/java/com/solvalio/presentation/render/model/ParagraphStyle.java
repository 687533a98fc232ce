package com.solvalio.presentation.render.model;

import com.solvalio.drawing.model.FillSpec;
import com.solvalio.drawing.model.ValueLookup;
import com.solvalio.bb.text.Alignment;

/**
 * Provides formatting data related to rendering a paragraph.
 */
public interface ParagraphStyle {
	/**
	 * Returns the horizontal alignment of the paragraph.
	 */
	public Alignment getAlignment();
	
	/**
	 * Returns the default run properties.  
	 */
	public RunProperties getRunProperties();
	
	/**
	 * Return the level (starting at 1) of this paragraph.
	 * @return
	 */
	public int getLevel();
	
	/**
	 * Return the description of the bullet to be shown next to the paragraph.
	 */
	public ValueLookup getBulletLookup();

	/**
	 * Left margin in points, or null when unset.
	 */
	public Float getMarginLeft();
	
	/**
	 * First-line indent in points, or null when unset.
	 */
	public Float getIndent();

	/**
	 * Spacing before the paragraph, in points or as a percentage, or null when unset.
	 */
	public SpacingValue getSpaceBefore();

	/**
	 * Spacing after the paragraph, in points or as a percentage, or null when unset.
	 */
	public SpacingValue getSpaceAfter();

	/**
	 * Returns the color of the bullet.
	 * 
	 * @return
	 */
	public FillSpec getBulletColor();

	/**
	 * Returns the typeface of the bullet.
	 * @return
	 */
	public String getBulletFont();
	
	/**
	 * Return the size of the bullet in points.
	 */
	public Integer getBulletSize();
	
	/**
	 * The charset of the bullet font.
	 */
	public int getBulletCharset();

	/**
	 * Return true if this paragraph is right-to-left.
	 */
	public Boolean isRtl();

	/**
	 * Right margin in points, or null when unset.
	 */
	Float getMarginRight();
}
