/*
 * A ParagraphMark whose getDefaultAlignment gives RIGHT instead of LEFT; everything else is
 * inherited unchanged.
 */
package com.solvalio.kb.model;

import com.solvalio.bb.text.Alignment;
import com.solvalio.sheet.CellStyleProvider;

public class RightAlignedParagraphMark extends ParagraphMark {

	public RightAlignedParagraphMark(CellStyleProvider styleSource) {
		super(styleSource);
	}

	@Override
	protected Alignment getDefaultAlignment() {
		return Alignment.RIGHT;
	}
}
