/*
 * Builds the layout children for a list of Word paragraphs, such as one footnote's text.
 * Paragraphs in a table are grouped into a single TableElement per table, looked up in the given
 * range. All other paragraphs become WordParagraph nodes styled by this group, which reports no
 * background colour.
 */
package com.solvalio.word.reader.footnote;

import com.solvalio.bb.d.style.WordParagraph;
import com.solvalio.bb.d.table.TableElement;
import com.solvalio.bb.elements.ElementContainer;
import com.solvalio.layout.ParagraphNode;
import com.solvalio.layout.StyledNode;
import com.solvalio.bb.word.WordDocument2;
import com.solvalio.office.OfficeException;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Table;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class ParagraphGroup implements ElementContainer, StyledNode {
	List<ParagraphNode> children = new ArrayList<ParagraphNode>();
	private Range range;
	
	public ParagraphGroup(List<Paragraph> parlist, String objId, Range range, WordDocument2 source) throws OfficeException {
		this.range = range;
		
		// A null or empty list, or a null first entry, leaves the group without children.
		if (parlist == null || parlist.isEmpty() || parlist.get(0) == null) {
			return;
		}
		
		for (int i = 0; i < parlist.size(); i++) {
			Paragraph par = parlist.get(i);
			if (par.isInTable()) {
				Table table = this.range.getTable(par);
				Paragraph last = table.getParagraph(table.numParagraphs()-1);
				children.add(new TableElement(table, source, last.getTableLevel()));
				// Skips the table's other paragraphs, which relies on them following par
				// contiguously in the list: a 6-paragraph table met at i = 1 moves i to 6, and the
				// loop resumes at 7.
				i += table.numParagraphs() - 1;
			} else {
				children.add(new WordParagraph(par, source, this));
			}
		}
		
	}

	@Override
	public List<? extends ParagraphNode> getChildren() {
		return children;
	}

	@Override
	public Color getBackgroundColor() throws OfficeException {
		return null;
	}
}
