package com.solvalio.ib.layout;

import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.ib.text.layout.TextLayoutSource;

/**
 * Interface for layout objects which layout text.
 */
public interface TextContainer extends ItemPredicate {

	/**
	 * Source of the text this object lays out.
	 */
	public TextLayoutSource textData();
}
