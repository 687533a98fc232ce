package com.solvalio.presentation.render.model;

import com.solvalio.drawing.model.LabeledCount;
import com.solvalio.drawing.model.TextProperties;
import com.solvalio.sheet.FontStyle.UnderlineType;

/**
 * Determines how the text in a run will be rendered.
 */
public interface RunProperties extends TextProperties {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public LabeledCount getLabeled();
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer getIndex();
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Boolean isBold();

	/**
	 * {@inheritDoc}
	 */
	@Override
	Boolean isItalic();
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public UnderlineType getFontSpec();
}
