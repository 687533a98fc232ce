/*
 * Package-private render element for one text-show operator; ContentCollector creates one for each
 * such operator, and ListItem extends it.
 */
package com.solvalio.jb.f.path;

import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.TextShowOperator;
import com.solvalio.pdf.content.render.GraphicsState;

import java.util.List;
import java.util.Vector;

class ShapeItem extends TextElement {
	
	public ShapeItem(TextShowOperator op, GraphicsState graphicsState, 
			RenderContext context, List<ContentOperator> items, 
			Vector<AbstractRenderObject> result, ChangeListener2 options) {
		super(graphicsState, context, items, result, op, options);
		
		// Bounds are computed once, during construction.
		updateBounds(true);
	}
}
