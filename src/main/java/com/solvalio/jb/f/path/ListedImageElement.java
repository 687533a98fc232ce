/*
 * A shading element that also carries a list of marked-content operators. The list is handed in at
 * construction, and getEntries returns it.
 */
package com.solvalio.jb.f.path;

import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.MarkedContentOperator;
import com.solvalio.pdf.content.operator.ShadingOperator;
import com.solvalio.pdf.content.render.GraphicsState;

import java.util.List;
import java.util.Vector;

public class ListedImageElement extends ShadingObject implements ItemListSource {

	/**
	 * Stored exactly as passed, with no copy and no null check, so callers share the same list.
	 */
	private List<MarkedContentOperator> entries;

	public ListedImageElement(ShadingOperator shadingOperator, GraphicsState state, RenderContext context, List<ContentOperator> contentOperations, Vector<AbstractRenderObject> parentList, ChangeListener2 lsnr, List<MarkedContentOperator> entries) {
		super(shadingOperator, state, context, contentOperations, parentList, lsnr);
		this.entries = entries;
	}

	@Override
	public List<MarkedContentOperator> getEntries() {
		return entries;
	}
}
