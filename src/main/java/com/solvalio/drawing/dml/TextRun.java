package com.solvalio.drawing.dml;

import com.solvalio.presentation.render.model.RunProperties;
import org.docx4j.dml.CTRegularTextRun;
import org.docx4j.dml.CTTextCharacterProperties;

/**
 * A regular text run (a:r) of a paragraph: its text and its character properties.
 */
public class TextRun implements com.solvalio.presentation.render.model.TextRun {
	private CTRegularTextRun run;

	/**
	 * run must not be null, since getProperties and getText dereference it without a check.
	 */
	public TextRun(CTRegularTextRun run) {
		this.run = run;
	}

	/**
	 * Null when the run has no rPr element.
	 */
	@Override
	public RunProperties getProperties() {
		CTTextCharacterProperties rPr = run.getRPr();
		return rPr != null ? new TextRunProperties(rPr) : null;
	}

	@Override
	public String getText() {
		return run.getT();
	}
}
