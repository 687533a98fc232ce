/*
 * Supplies one run's data: hidden flag, DpiScale, font layers, marker and visitable run elements,
 * plus its RunNode, which carries a frame, alignment and its own hidden flag.
 */
package com.solvalio.bb.text;

import com.solvalio.bb.b.e.paragraph.LayerList;
import com.solvalio.bb.marker.TextMarker;
import com.solvalio.bb.text.node.RunNode;
import com.solvalio.ib.layout.DpiScale;
import com.solvalio.bb.elements.ElementVisitable;

import java.util.List;

public interface TextRunSource {

	public boolean isHidden();
	
	public DpiScale getColorModel();
	
	public LayerList getFont();
	
	public TextMarker getFrame();

	public List<? extends ElementVisitable> getRuns();

	public RunNode getNodeStyle();

}
