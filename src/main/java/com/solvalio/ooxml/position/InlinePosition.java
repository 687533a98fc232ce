package com.solvalio.ooxml.position;

import com.solvalio.bb.text.TextFrame;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPositiveSize2D;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTInline;

/**
 * An inline drawing (wp:inline): it flows with the text of its paragraph, is sized by its extent
 * and sits on the baseline, so its offset is minus its height (all of it above the baseline).
 */
public class InlinePosition extends DrawingPosition {

	private TextFrame textFrame;

	public InlinePosition(CTInline inline, TextFrame textFrame) {
		this.textFrame = textFrame;
		// Inline drawings always anchor to the character and the line; the position types stay
		// Absolute.
		hAnchor = HorizontalRelativeTo.Character;
		vAnchor = VerticalRelativeTo.Line;

		CTPositiveSize2D extent = inline.getExtent();
		// Without an extent, the size stays 0.
		if (extent != null) {
			width = toPoints(extent.getCx());
			height = toPoints(extent.getCy());
		}
		distTop = toPoints(inline.getDistT());
		distBottom = toPoints(inline.getDistB());
		distLeft = toPoints(inline.getDistL());
		distRight = toPoints(inline.getDistR());
		// This must follow the extent read, since height is 0 before it. For example, cy of 635000
		// gives height 50 and posY -50.
		posY = -height;
	}

	/** Inline drawings are laid out as part of the line. */
	@Override
	public boolean isLaidOutInLine() {
		return true;
	}

	@Override
	public boolean isInline() {
		return true;
	}

	public TextFrame getTextFrame() {
		return textFrame;
	}
}
