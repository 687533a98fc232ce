/*
 * Lets an operator decide whether to render from the processor's graphics hints: rendering is
 * enabled only when the stroke control hint holds the normalize value.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.RenderHints;

public interface ConditionalOperator extends ContentOperator {
	
	public default boolean isRenderingEnabled (ContentProcessor processor){
		if (processor.graphics.getRenderingHint(RenderHints.KEY_STROKE_CONTROL) ==  RenderHints.VALUE_STROKE_NORMALIZE){
			return true;
		}
		return false;
		
	}

}
