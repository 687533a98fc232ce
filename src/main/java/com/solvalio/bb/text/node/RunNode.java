/*
 * Marker for a run that exposes its TextMarker, TextFrame, Alignment and hidden flag.
 */
package com.solvalio.bb.text.node;

import com.solvalio.bb.marker.TextMarker;
import com.solvalio.bb.text.Alignment;
import com.solvalio.bb.text.TextFrame;

public interface RunNode extends Marker {

	public TextMarker getColorModel();

	public TextFrame getFrame();

	public Alignment getNodeStyle();

	public boolean isHidden();

}
