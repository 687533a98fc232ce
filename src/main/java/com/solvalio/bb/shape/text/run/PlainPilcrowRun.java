/*
 * A pilcrow mark typed as a row node that does not wrap.
 */
package com.solvalio.bb.shape.text.run;

import com.solvalio.bb.text.TextFrame;
import com.solvalio.bb.text.node.RowNode;

public class PlainPilcrowRun extends PilcrowRun implements RowNode {

	public PlainPilcrowRun(TextFrame font) {
		super(font);
	}

	@Override
	public boolean isWrapping() {
		return false;
	}
	

}
