/*
 * A pilcrow mark typed as a decoration that, unlike its base class, reports itself as wrapping.
 */
package com.solvalio.bb.shape.text.run;

import com.solvalio.bb.text.TextFrame;
import com.solvalio.bb.text.node.Decoration;

public class ListMarkerRun extends PilcrowRun implements Decoration {

	public ListMarkerRun(TextFrame font) {
		super(font);
	}

	@Override
	public boolean isWrapping() {
		return true;
	}
	

}
