/*
 * Static java.awt text helpers: one sums a TextLayout's ascent, descent and leading into a line
 * height; the other makes DefaultLayoutSettings whose root element lays out the given text at a
 * given width.
 */
package com.solvalio.font2;

import com.solvalio.text.layout.DefaultLayoutSettings;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.ib.layout2.TextLayoutElement;

import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;

public class TextLayoutUtils {

	public static float getLineHeight(TextLayout layout){
		return layout.getAscent()+layout.getDescent()+layout.getLeading();
	}
	
	
	public static LayoutSettings createLayout(AttributedCharacterIterator text, FontRenderContext frc, float width) {
		DefaultLayoutSettings screen = new DefaultLayoutSettings ();

		// The element is given the settings object it is installed in, so the two refer to each
		// other.
		screen.setRootElement (new TextLayoutElement (text, frc, screen));
		screen.setLineWidth (width);
		return screen;
	}

	
	
}
