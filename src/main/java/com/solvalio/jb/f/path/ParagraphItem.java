/*
 * Render element for a text-array operator that computes its bounds as soon as it is constructed.
 */
package com.solvalio.jb.f.path;

import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.TextArrayOperator;
import com.solvalio.pdf.content.render.GraphicsState;

import java.util.List;
import java.util.Vector;

public class ParagraphItem extends TextElement {

	public ParagraphItem(TextArrayOperator op, GraphicsState graphicsState, RenderContext context,
			List<ContentOperator> items, Vector<AbstractRenderObject> result, ChangeListener2 options) {
		super(graphicsState, context, items, result, op, options);
				
		// Bounds are updated only after the superclass has stored the operator and the state.
		updateBounds(true);
	}	
}
