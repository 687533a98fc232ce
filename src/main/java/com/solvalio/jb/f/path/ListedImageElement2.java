/*
 * A paragraph text item built from a text-array operator that also carries a list of
 * marked-content operators, supplied at construction and returned by getEntries.
 */
package com.solvalio.jb.f.path;

import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.MarkedContentOperator;
import com.solvalio.pdf.content.operator.TextArrayOperator;
import com.solvalio.pdf.content.render.GraphicsState;

import java.util.List;
import java.util.Vector;

public class ListedImageElement2 extends ParagraphItem implements ItemListSource {
	/**
	 * Stored exactly as passed, with no copy and no null check, so the caller and this element
	 * share one list instance.
	 */
	private List<MarkedContentOperator> entries;

	public ListedImageElement2(TextArrayOperator textArrayOperator, GraphicsState state, RenderContext context, List<ContentOperator> contentOperations, Vector<AbstractRenderObject> parentList, ChangeListener2 lsnr, List<MarkedContentOperator> entries) {
		super(textArrayOperator, state, context, contentOperations, parentList, lsnr);
		this.entries = entries;
	}

	@Override
	public List<MarkedContentOperator> getEntries() {
		return entries;
	}

}
