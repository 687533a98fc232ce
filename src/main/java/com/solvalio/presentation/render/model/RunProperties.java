package com.solvalio.presentation.render.model;

import com.solvalio.drawing.model.LabeledCount;
import com.solvalio.drawing.model.TextProperties;
import com.solvalio.font.TextDecoration.UnderlineType;

/**
 * Determines how the text in a run will be rendered.
 */
public interface RunProperties extends TextProperties {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public LabeledCount getLabeledCount();
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer getSize();
	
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
	public UnderlineType getUnderline();
}
