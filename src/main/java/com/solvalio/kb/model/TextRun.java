/*
 * Adapts an attributed string into a run source with exactly one run, a layout-level RichText
 * built from that string. The run is never hidden, and font, frame and node style are all null.
 * getColorModel creates a new DpiScale bound to this run on every call.
 */
package com.solvalio.kb.model;

import com.solvalio.bb.b.e.paragraph.LayerList;
import com.solvalio.bb.marker.TextMarker;
import com.solvalio.bb.text.TextRunSource;
import com.solvalio.bb.text.node.RunNode;
import com.solvalio.ib.layout.DpiScale;
import com.solvalio.bb.elements.ElementVisitable;

import java.text.AttributedString;
import java.util.Collections;
import java.util.List;

public class TextRun implements TextRunSource {
	private com.solvalio.bb.shape.text.RichText layout;

	public TextRun(AttributedString attributedString) {
		layout = new com.solvalio.bb.shape.text.RichText(attributedString);
	}
	
	@Override
	public List<? extends ElementVisitable> getRuns() {
		return Collections.singletonList(layout);
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public LayerList getFont() {
		return null;
	}

	@Override
	public DpiScale getColorModel() {
		return new DpiScale(this);
	}

	@Override
	public TextMarker getFrame() {
		return null;
	}

	@Override
	public RunNode getNodeStyle() {
		return null;
	}

}
