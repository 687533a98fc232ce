package com.solvalio.drawing.dml;

import org.docx4j.dml.CTTextListStyle;
import org.docx4j.dml.CTTextParagraphProperties;
import com.solvalio.presentation.render.model.ParagraphStyle;
import com.solvalio.presentation.render.model.Slide;

/**
 * Looks up paragraph properties in a DrawingML list style, either by one-based indent level or
 * from its default entry. Each match is wrapped in a new ParagraphStyleImpl.
 */
public class ListStyle implements Slide {
	private CTTextListStyle listStyle;

	public ListStyle(CTTextListStyle listStyle) {
		this.listStyle = listStyle;
	}

	/**
	 * Levels 1 to 9 map to lvl1pPr through lvl9pPr. Level 0, negative values and anything above 9
	 * match no case and give null.
	 */
	private CTTextParagraphProperties getLevelProperties(int indentLevel) {
		CTTextParagraphProperties pPr = null;
		switch (indentLevel) {
		case 1:
			pPr = listStyle.getLvl1PPr();
			break;
		case 2:
			pPr = listStyle.getLvl2PPr();
			break;
		case 3:
			pPr = listStyle.getLvl3PPr();
			break;
		case 4:
			pPr = listStyle.getLvl4PPr();
			break;
		case 5:
			pPr = listStyle.getLvl5PPr();
			break;
		case 6:
			pPr = listStyle.getLvl6PPr();
			break;
		case 7:
			pPr = listStyle.getLvl7PPr();
			break;
		case 8:
			pPr = listStyle.getLvl8PPr();
			break;
		case 9:
			pPr = listStyle.getLvl9PPr();
			break;
		}

		return pPr;
	}

	@Override
	public ParagraphStyle getLevel(int indentLevel) {

		// Null is returned both for an out-of-range level and for a level the style leaves
		// undefined.
		CTTextParagraphProperties pPr = getLevelProperties(indentLevel);

		if (pPr != null) {
			return new ParagraphStyleImpl(pPr);
		}
		return null;
	}

	@Override
	public ParagraphStyle getDefaultProperties() {
		CTTextParagraphProperties pPr = listStyle.getDefPPr();
		if (pPr != null) {
			return new ParagraphStyleImpl(pPr);
		}
		return null;
	}

}
