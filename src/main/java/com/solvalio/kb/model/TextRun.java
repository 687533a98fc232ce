package com.solvalio.kb.model;

import com.solvalio.bb.b.e.paragraph.LayerList;
import com.solvalio.bb.marker.TextMarker;
import com.solvalio.bb.text.TextRunSource;
import com.solvalio.bb.text.node.RunNode;
import com.solvalio.render.layout.ColorModel;
import com.solvalio.ib.layout2.LayoutItem;

import java.text.AttributedString;
import java.util.Collections;
import java.util.List;

public class TextRun implements TextRunSource {
	private com.solvalio.bb.shape.text.RichText layout;

	public TextRun(AttributedString attributedString) {
		layout = new com.solvalio.bb.shape.text.RichText(attributedString);
	}
	
	@Override
	public List<? extends LayoutItem> getRuns() {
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
	public ColorModel getColorModel() {
		return new ColorModel(this);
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
