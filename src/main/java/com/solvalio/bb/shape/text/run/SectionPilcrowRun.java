/*
 * A pilcrow mark typed as a link node, taking a paragraph mark run as its text frame.
 */
package com.solvalio.bb.shape.text.run;

import com.solvalio.bb.paragraph.ParagraphMarkRun;
import com.solvalio.bb.text.node.LinkNode;

public class SectionPilcrowRun extends PilcrowRun implements LinkNode {

	public SectionPilcrowRun(ParagraphMarkRun font) {
		super(font);
	}
	

}
