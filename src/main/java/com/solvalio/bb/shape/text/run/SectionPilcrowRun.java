package com.solvalio.bb.shape.text.run;

import com.solvalio.word.docx.paragraph.SectionFrame;
import com.solvalio.bb.text.node.LinkNode;

/**
 * Takes a section frame as its font source.
 */
public class SectionPilcrowRun extends PilcrowRun implements LinkNode {

	public SectionPilcrowRun(SectionFrame font) {
		super(font);
	}
	

}
