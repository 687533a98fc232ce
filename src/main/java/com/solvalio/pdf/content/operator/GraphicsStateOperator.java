package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.render.GraphicsState;

/**
 * An operator that can also be replayed onto a standalone GraphicsState without a
 * ContentProcessor.
 */
public interface GraphicsStateOperator extends ContentOperator {
	/**
	 Applies this operator to a <code>GraphicsState</code>.
	 @param graphicsState The graphics state to modify.
	 */
	default void applyTo(GraphicsState graphicsState) {
		apply(graphicsState);
	}

	/** Other names of applyTo; an operator implements one of the three. */
	default void apply(GraphicsState graphicsState) {
		applyToState(graphicsState);
	}

	default void applyToState(GraphicsState graphicsState) {
		applyTo(graphicsState);
	}
}
