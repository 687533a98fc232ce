/*
 * Locates footnote text in a Word binary document. The constructor reads the footnote text
 * positions table from the table stream when the file information block lists one. getContainer
 * turns a footnote index into the paragraphs inside that footnote's slice of the footnote story,
 * or into the separator story for -1, and wraps them in a ParagraphGroup. footnoteIndexAt maps a
 * story position back to an index. Without the table, every lookup reports nothing.
 */
package com.solvalio.word.reader.footnote;

import com.solvalio.bb.elements.ElementContainer;
import com.solvalio.bb.elements.ElementContainerFactory;
import com.solvalio.bb.word.WordDocument2;
import com.solvalio.office.OfficeException;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.FileInformationBlock;
import org.apache.poi.hwpf.model.GenericPropertyNode;
import org.apache.poi.hwpf.model.NoteType;
import org.apache.poi.hwpf.model.PlexOfCps;
import org.apache.poi.hwpf.usermodel.HeaderStories;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import com.solvalio.util.LicenseValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * .doc format storage/finder for footnotes 
 *
 */
public class FootnoteStore implements ElementContainerFactory {
	private Range footnoteRange;
	/**
	 * Null when the document has no footnote positions table; both lookups check this first.
	 */
	private PlexOfCps footnoteTable;
	private HWPFDocument document;
	private WordDocument2 source;
	
	public FootnoteStore(WordDocument2 document) {
		this.source = document;
		
		this.document = document.getDocument();
		footnoteRange = this.document.getFootnoteRange();
		FileInformationBlock fileInformationBlock = this.document.getFileInformationBlock();
		int n = fileInformationBlock.getNotesTextPositionsOffset(NoteType.FOOTNOTE);
		// The table is read only when both its offset and its size are non-zero.
		if (n != 0 && fileInformationBlock.getNotesTextPositionsSize(NoteType.FOOTNOTE) != 0) {
			footnoteTable = new PlexOfCps(document.getDocument().getTableStream(),
											fileInformationBlock.getNotesTextPositionsOffset(NoteType.FOOTNOTE), 
											fileInformationBlock.getNotesTextPositionsSize(NoteType.FOOTNOTE), 0);
		}
	}
	
	@Override
	public ElementContainer getContainer(String objId) {
		if (footnoteTable == null) {
			return null;
		}
		
		int footnoteIndex = Integer.parseInt(objId);
		// The separator is reached only when the positions table exists, since the null check
		// above comes first; an id that is not a decimal integer has already thrown
		// NumberFormatException.
		if (footnoteIndex == -1) {
			// this is a position for the footnote separator
			List<Paragraph> paragraphs = paragraphsOf(new HeaderStories(document).getFootnoteSeparatorSubrange()); 
			try {
				return new ParagraphGroup(paragraphs, objId, footnoteRange, source);
			} catch (OfficeException e) {
				LicenseValidator.rethrowIfDev(new RuntimeException(e));
				return null;
			}
		}
		GenericPropertyNode node = footnoteTable.getProperty(footnoteIndex);
		// Table positions are relative to the footnote story, so the story start is added: with a
		// story starting at 5000 and a node spanning 10 to 40, paragraphs within 5010 to 5040 are
		// taken.
		int search_start = footnoteRange.getStartOffset() + node.getStart();
		int search_end = footnoteRange.getStartOffset() + node.getEnd();
		// collect the paragraphs of the footnote range that lie within these start, end offsets

		List<Paragraph> footnotes = new ArrayList<Paragraph>();		
		for (int i = 0; i < footnoteRange.numParagraphs(); i++) {
			Paragraph paragraph = footnoteRange.getParagraph(i);
			// Only paragraphs wholly inside the span count, and one crossing either bound is left
			// out; every paragraph of the story is scanned on each call.
			if (paragraph.getStartOffset() >= search_start && paragraph.getEndOffset() <= search_end) {
				// skip a lone trailing CR (0x0D) paragraph at the end of the range
				if (paragraph.getEndOffset() == search_end && paragraph.text().length() == 1 && paragraph.text().charAt(0) == 0x0D) {
					continue;
				}
				footnotes.add(paragraph);
			}
		}

		try {
			// The list can be empty, and ParagraphGroup then has no children.
			return new ParagraphGroup(footnotes, objId, footnoteRange, source);
		} catch (OfficeException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
			return null;
		}
	}

	public int footnoteIndexAt(int charPos) {
		if (footnoteTable == null) {
			return -1;
		}
		for (int i = 0; i < footnoteTable.length(); i++) {
			GenericPropertyNode node = footnoteTable.getProperty(i);
			// Intervals are half-open and compared without the story offset: with nodes 0 to 20
			// and 20 to 45, position 20 gives index 1.
			if (node.getStart() <= charPos && node.getEnd() > charPos) {
				return i;
			}
		}
		return -1;
	}

	/** The paragraphs of a story range; empty when the document has no such story. */
	private static List<Paragraph> paragraphsOf(Range range) {
		List<Paragraph> out = new ArrayList<Paragraph>();
		if (range != null) {
			for (int i = 0; i < range.numParagraphs(); i++)
				out.add(range.getParagraph(i));
		}
		return out;
	}
}
