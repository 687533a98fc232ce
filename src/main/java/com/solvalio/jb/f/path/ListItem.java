/*
 * Adds a caller-supplied list of marked-content operators to the text-show render element and
 * returns it by reference from getEntries.
 */
package com.solvalio.jb.f.path;

import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.MarkedContentOperator;
import com.solvalio.pdf.content.operator.TextShowOperator;
import com.solvalio.pdf.content.render.GraphicsState;

import java.util.List;
import java.util.Vector;

public class ListItem extends ShapeItem implements ItemListSource {

	private List<MarkedContentOperator> elements;

	public ListItem (TextShowOperator op, GraphicsState graphicsState, RenderContext pdfDocSpecifics,
			List<ContentOperator> items, Vector<AbstractRenderObject> result,
			ChangeListener2 flowOptions, List<MarkedContentOperator> elements) {
	
		super(op, graphicsState, pdfDocSpecifics, items, result, flowOptions);
		// Assigned after the superclass constructor has computed bounds, so that computation
		// cannot see this list.
		this.elements = elements;
	}

	@Override
	public List<MarkedContentOperator> getEntries() {
		return elements;
	}
}
