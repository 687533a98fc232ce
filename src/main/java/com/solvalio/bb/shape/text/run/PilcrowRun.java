/*
 * Measures and renders a single pilcrow character in its frame's text attributes. Subclasses
 * change only the node type or the wrapping and fixed flags.
 */
package com.solvalio.bb.shape.text.run;

import com.solvalio.font2.TextLayoutUtils;
import com.solvalio.office.OfficeException;
import com.solvalio.bb.text.TextFrame;
import com.solvalio.bb.text.node.LayoutNode;

import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.text.AttributedString;

public class PilcrowRun implements LayoutNode {
	
	private final static char PILCROW = '\u00B6';
	TextFrame font;
	
	public PilcrowRun(TextFrame font) {
		this.font = font;
	}
	

	@Override
	public float measure(FontRenderContext frc) throws OfficeException {
		// The height comes from laying out the one-character string with the frame's attributes,
		// so it follows that font's line height. Reading the attributes may throw OfficeException.
		TextLayout layout = new TextLayout(PILCROW + "", font.getProperties(), frc);
		return TextLayoutUtils.getLineHeight(layout);
	}

	@Override
	public boolean isWrapping() {
		return false;
	}

	public AttributedString toAttributedString() throws OfficeException {
		return new AttributedString(PILCROW + "", font.getProperties());
	}


	@Override
	public boolean isFixed() {
		return false;
	}
	
	
}
