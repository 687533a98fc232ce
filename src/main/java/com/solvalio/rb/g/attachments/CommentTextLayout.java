package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.io.IconSizes;
import com.solvalio.viewer.IconSettings;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import javax.swing.UIManager;

/**
 * Layout of the comment rows of the comments tree: the width a row is laid out in, the part of it
 * taken before the text, and the wrapping of a row's text into the rest.
 */
public class CommentTextLayout {

	/**
	 * Width a comment row is laid out in: the default width of the comments panel.
	 */
	public static final int TOTAL_WIDTH = CommentsPanel.DEFAULT_WIDTH;

	/**
	 * Width before the text of a comment row: the tree indent of its two levels (page, comment),
	 * its icon and the gap between icon and text.
	 */
	public static final int INSET_WIDTH = 2 * (UIManager.getInt("Tree.leftChildIndent") + UIManager.getInt("Tree.rightChildIndent")) //$NON-NLS-1$ //$NON-NLS-2$
			+ IconSizes.getIconSize(IconSettings.getStandardCommentTreeSize()) + UIManager.getInt("Label.iconTextGap"); //$NON-NLS-1$

	/**
	 * Wraps text at word boundaries into lines no wider than width when drawn in font, and joins
	 * the lines with "&lt;br&gt;". A word wider than width is broken inside.
	 */
	public static String wrapText(String text, FontRenderContext frc, Font font, int width) {
		// Null, empty text or a width of 0 or less comes back unchanged, without wrapping.
		if (text == null || text.length() == 0 || width <= 0) {
			return text;
		}

		AttributedString attributed = new AttributedString(text);
		// The font covers the whole text, so every line is measured with it.
		attributed.addAttribute(TextAttribute.FONT, font);
		AttributedCharacterIterator it = attributed.getIterator();
		LineBreakMeasurer measurer = new LineBreakMeasurer(it, frc);

		StringBuilder wrapped = new StringBuilder();
		int end = it.getEndIndex();
		while (measurer.getPosition() < end) {
			int start = measurer.getPosition();
			// Breaks after the last whole word that fits, or inside a word when not even one fits.
			int next = measurer.nextOffset(width);
			if (next == start) {
				// Nothing fits at all: the line takes one character, so the loop always advances.
				next = start + 1;
			}
			measurer.setPosition(next);
			if (wrapped.length() > 0) {
				// The lines are joined with a break tag, which takes effect only where the text is
				// shown as HTML.
				wrapped.append("<br>"); //$NON-NLS-1$
			}
			wrapped.append(text, start, next);
		}
		return wrapped.toString();
	}
}
