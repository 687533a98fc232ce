package com.solvalio.bb.text;

import com.solvalio.word.docx.content.paragraph.LayoutList;
import com.solvalio.bb.marker.TextMarker;
import com.solvalio.bb.text.node.RunNode;
import com.solvalio.render.layout.LayoutContext;
import com.solvalio.bb.elements.ElementVisitable;

import java.util.List;

public interface TextRunSource {

	public boolean isHidden();
	
	public LayoutContext getColorModel();
	
	public LayoutList getFont();
	
	/**
	 * The frame is returned as a TextMarker.
	 */
	public TextMarker getFrame();

	/**
	 * Runs in order as layout elements.
	 */
	public List<? extends ElementVisitable> getRuns();

	public RunNode getNodeStyle();

}
