/*
 * Pairs a list of element runs with an optional run node and the owning paragraph style, and
 * exposes them as a text run source. Whether the run node is present drives isHidden, getFrame and
 * hasContent, while tab stops come from the paragraph.
 */
package com.solvalio.bb.paragraph;

import com.solvalio.bb.b.e.paragraph.LayerList;
import com.solvalio.bb.marker.TextMarker;
import com.solvalio.bb.text.ParagraphStyle;
import com.solvalio.bb.text.TextRunSource;
import com.solvalio.bb.text.node.InlineNode;
import com.solvalio.bb.text.node.RunNode;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.bb.elements.ElementVisitable;
import com.solvalio.ib.layout.DpiScale;

import java.util.List;

public class ParagraphContent implements TextRunSource {
	RunNode layout;
	List<? extends ElementVisitable> elements;
	private ParagraphStyle paragraph;
	
	public ParagraphContent(List<? extends ElementVisitable> runs, RunNode nodeLayout, ParagraphStyle paragraph) {
		this.layout = nodeLayout;
		this.elements = runs;
		this.paragraph = paragraph;
	}
	
	@Override
	public boolean isHidden() {
		// Any non-null run node counts as hidden.
		if (layout != null) return true;
		return false;
	}

	@Override
	public LayerList getFont() {
		return paragraph.getFont();
	}

	@Override
	public DpiScale getColorModel() {
		return new DpiScale(this);
	}

	@Override
	public TextMarker getFrame() {
		if (layout != null) {
			return layout.getColorModel();
		}
		return null;
	}

	@Override
	public List<? extends ElementVisitable> getRuns() {
		return elements;
	}

	public boolean hasContent() {
		// True if a run node is present or any element is not an InlineNode. An empty list with no
		// node gives false.
		if (isHidden()) return true;
		for(ElementVisitable run : elements) {
			if (!(run instanceof InlineNode)) {
				return true;
			}	
		}
		return false;
	}

	@Override
	public RunNode getNodeStyle() {
		return layout;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for(ElementVisitable run : elements) {
			builder.append(run.toString());
		}
		return builder.toString();
	}
}
