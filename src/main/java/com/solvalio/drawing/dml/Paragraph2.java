package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.Reserved;
import org.docx4j.dml.CTRegularTextRun;
import org.docx4j.dml.CTTextLineBreak;
import org.docx4j.dml.CTTextParagraph;
import org.docx4j.dml.CTTextParagraphProperties;
import com.solvalio.presentation.render.model.ParagraphStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts a DrawingML paragraph, giving its properties as a ParagraphStyle and its content as a
 * list of render items.
 */
public class Paragraph2 implements com.solvalio.presentation.render.model.Paragraph2 {
	private CTTextParagraph paragraph;

	public Paragraph2(CTTextParagraph paragraph) {
		this.paragraph = paragraph;
	}

	@Override
	public ParagraphStyle getParagraphStyle() {
		CTTextParagraphProperties pPr = paragraph.getPPr();
		if (pPr != null) {
			return new ParagraphStyleImpl(pPr);
		}
		return null;
	}

	@Override
	public List<Object> getItems() {
		// A new list is built on each call, in document order. Regular runs become TextRun, line
		// breaks become markers, and any other content is dropped.
		List<Object> list = new ArrayList<Object>();
		List<Object> content = paragraph.getEGTextRun();
		for (Object textObject : content) {
			if (textObject instanceof CTRegularTextRun) {
				list.add(new TextRun((CTRegularTextRun) textObject));
			} else if (textObject instanceof CTTextLineBreak) {
				// This anonymous Reserved has no members; it only marks where a line break falls
				// among the runs.
				list.add(new Reserved() {
					
				});
			}
		}

		return list;
	}

}
