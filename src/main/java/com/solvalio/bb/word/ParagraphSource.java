/*
 * Supplies a POI range and the paragraphs found at an absolute character position.
 */
package com.solvalio.bb.word;

import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;

import java.util.List;

public interface ParagraphSource {
	public Range getRange ();
	public List<Paragraph> getParagraphs (int absoluteCp);
	

}
