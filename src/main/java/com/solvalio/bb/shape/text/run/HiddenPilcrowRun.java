/*
 * A pilcrow mark that also acts as a table node and, unlike its base class, reports itself as
 * fixed.
 */
package com.solvalio.bb.shape.text.run;

import com.solvalio.bb.text.TextFrame;
import com.solvalio.bb.text.node.TableNode;

public class HiddenPilcrowRun extends PilcrowRun implements TableNode {

	public HiddenPilcrowRun(TextFrame font) {
		super(font);
	}

	@Override
	public boolean isFixed() {
		return true;
	}
	

}
