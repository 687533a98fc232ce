package com.solvalio.bb.elements;

import com.solvalio.bb.text.node.Marker;
import com.solvalio.ib.text.layout.TextLayoutSource;

/**
 * A piece of paragraph content (text, inline image, anchored shape, footnote mark...) that is a
 * marker in the run list and supplies a fresh layout source for each layout pass.
 */
public interface ElementVisitable extends Marker {

	/** A new source that produces this content's layout items. */
	public TextLayoutSource createLayoutSource();

}
