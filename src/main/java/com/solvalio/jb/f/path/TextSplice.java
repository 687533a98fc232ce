package com.solvalio.jb.f.path;

import com.solvalio.rb.command.Annotation;

import java.util.Vector;

/**
 * Replaces the text between a start and an end offset of a TextElement with a replacement string.
 */
public class TextSplice {
	private TextElement source;
	private String replacement;
	private int start;
	private int end;
	
	public TextSplice(TextElement source, String replacement, int start, int end) {
		this.source = source;
		this.replacement = replacement;
		this.start = start;
		this.end = end;
	}
	
	public void apply(Vector<Annotation> commands) {
		// Requires 0 <= start <= end <= text length; start 2, end 4 on "abcdef" with "X" gives
		// "abXef".
		source.setText( source.getTextString().substring(0, start) + replacement + source.getTextString().substring(end), commands,  null );
	}
}
