/*
 * Records the distinct characters used with one font in a set, along with a flag that starts as
 * the font's isEmbedded result and can be changed later.
 */
package com.solvalio.pdf.content;

import com.solvalio.font3.FontBase2;

import java.util.HashSet;
import java.util.Set;

public class GlyphTracker {
	private FontBase2 state;
	private Set<Character> chars;
	private boolean flagged;
	
	public GlyphTracker(FontBase2 state){
		this.state = state;
		chars = new HashSet<Character>();
		flagged = state.isEmbedded();
	}
	
	
	public FontBase2 getState() {
		return state;
	}
	public Set<Character> getChars() {
		return chars;
	}
	public void addChar(char ch) {
		this.chars.add(ch);
	}
	public boolean isFlagged() {
		return flagged;
	}
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
}
