package com.solvalio.pdf.annotation;

import java.awt.Font;
import java.util.List;

/**
 * Holds a list of text runs, each pairing a string with the AWT Font used for it. The list is
 * stored by reference and stays null until setRuns is called.
 */
public class TextRunList {
	private List<TextRun> runs;

	public void setRuns(List<TextRun> runs) {
		this.runs = runs;
	}

	public List<TextRun> getRuns() {
		return runs;
	}

	public static class TextRun {
		private String text;
		private Font font;

		public TextRun(String text, Font font) {
			this.text = text;
			this.font = font;
		}

		public String getText() {
			return text;
		}

		public Font getFont() {
			return font;
		}
	}
}
