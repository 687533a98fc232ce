/*
 * A pilcrow mark typed as a shape node that does not wrap, taking an OleContext as its text frame.
 */
package com.solvalio.bb.shape.text.run;

import com.solvalio.bb.paragraph.OleContext;
import com.solvalio.bb.text.node.ShapeNode;

public class StyledPilcrowRun extends PilcrowRun implements ShapeNode {

	public StyledPilcrowRun(OleContext font) {
		super(font);
	}

	@Override
	public boolean isWrapping() {
		return false;
	}
	

}
