/*
 * Wraps a list of paragraph styles into one text block. Its placeholder renderer uses a layout
 * frame built from the first paragraph's getTabs spacing, and the marker callbacks are ignored.
 */
package com.solvalio.bb.paragraph;

import com.solvalio.layout.ParagraphNode;
import com.solvalio.bb.marker.NamedMarker;
import com.solvalio.bb.text.LineSpacing;
import com.solvalio.bb.text.ParagraphStyle;
import com.solvalio.ib.layout2.ParagraphFormatAdapter;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.ib.layout4.PlaceholderElement;
import com.solvalio.shapes.TextBlock;
import com.solvalio.shapes.TextLayoutProperties;

import java.awt.geom.Rectangle2D;
import java.util.List;

public class ParagraphGroup implements ParagraphNode {
	private TextBlock runList;
	private int runCount;
	private TextLayoutProperties layoutContext;
	
	public ParagraphGroup(List<? extends ParagraphStyle> list) {
		runList = new TextBlock(list);
		runCount = list.size();
		// The list must be non-empty and its first entry's getTabs must not return null, or
		// construction throws. The frame sits at 0,0, with its width from getMinimum and its
		// height from getValue.
		LineSpacing borderSize = list.get(0).getTabs();
		layoutContext = new ParagraphFormatAdapter(borderSize.getUnit(), new Rectangle2D.Double(0, 0, borderSize.getMinimum(), borderSize.getValue()));
	}

	@Override
	public Flowable createRenderer() {
		return new PlaceholderElement(runList, layoutContext);
	}

	@Override
	public void replaceLines(List<NamedMarker> comments) {
		// Not needed
	}
	
	@Override
	public void addLines(List<NamedMarker> comments) {
		// Not needed
	}
	
	public int getRunCount() {
		return runCount;
	}
}
