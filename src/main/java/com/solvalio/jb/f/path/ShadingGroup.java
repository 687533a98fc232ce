/*
 * An ImageElement that also carries a list of marked-content operators. The list is handed in at
 * construction and is what getEntries returns for ItemListSource.
 */
package com.solvalio.jb.f.path;

import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.MarkedContentOperator;
import com.solvalio.pdf.content.operator.XObjectOperator2;
import com.solvalio.pdf.content.render.GraphicsState;

import java.util.List;
import java.util.Vector;

public class ShadingGroup extends ImageElement implements ItemListSource{
	
	/**
	 * The same list reference the caller passed in. Later changes to that list show through
	 * getEntries.
	 */
	private List<MarkedContentOperator> shadings;
	/**
	 * Creates an image element that also keeps a list of entries.
	 */
	public ShadingGroup (XObjectOperator2 imageOperator, GraphicsState state, RenderContext context, List<ContentOperator> operations, Vector<AbstractRenderObject> children, ChangeListener2 listener, List<MarkedContentOperator> shadings){
		super (imageOperator, state, context, operations, children, listener);
		this.shadings = shadings;
	}

	@Override
	public List<MarkedContentOperator> getEntries() {
		return shadings;
	}
}
