package com.solvalio.bb.word;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.FileInformationBlock;
import org.apache.poi.hwpf.model.GenericPropertyNode;
import org.apache.poi.hwpf.model.PlexOfCps;
import org.apache.poi.hwpf.model.SubdocumentType;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.util.LittleEndian;

import java.util.ArrayList;
import java.util.List;

/**
 * The text box stories of a Word binary document, for the main document and for the headers. Each
 * story is found through the text box PLCF (one FTXBXS per story), whose lid field holds the id of
 * the shape that shows the text box.
 */
public class TextBoxes {

	// FibRgFcLcb97 starts at byte 154 of the FIB; each entry is an fc/lcb pair of 8 bytes.
	private static final int FIB_RG_FC_LCB = 154;
	/**
	 * Entry indexes into FibRgFcLcb97, not byte offsets: readStories turns them into byte
	 * positions.
	 */
	private static final int PLCFTXBXTXT = 56;
	private static final int PLCFHDRTXBXTXT = 58;
	// FTXBXS: cTxbx/iNextReuse (4), cReusable (4), fReusable (2), reserved (4), lid (4), txidUndo (4)
	private static final int FTXBXS_SIZE = 22;
	/**
	 * lid follows cTxbx (4), cReusable (4), fReusable (2) and reserved (4): 4 + 4 + 2 + 4 = 14.
	 */
	private static final int FTXBXS_LID = 14;

	private final HWPFDocument document;
	private final Range mainRange;
	private final Range headerRange;
	private final PlexOfCps mainStories;
	private final PlexOfCps headerStories;

	public TextBoxes(HWPFDocument document) {
		this.document = document;
		FileInformationBlock fib = document.getFileInformationBlock();
		this.mainRange = document.getMainTextboxRange();
		// Header text box text comes straight after the main text box text, so its range starts
		// where the main one ends.
		int headerStart = mainRange.getEndOffset();
		int headerLength = fib.getSubdocumentTextStreamLength(SubdocumentType.HEADER_TEXTBOX);
		this.headerRange = new Range(headerStart, headerStart + headerLength, document);
		this.mainStories = readStories(PLCFTXBXTXT);
		this.headerStories = readStories(PLCFHDRTXBXTXT);
	}

	private PlexOfCps readStories(int entry) {
		byte[] fibBytes = document.getMainStream();
		// Each pair is 8 bytes: the main entry sits at 154 + 56 * 8 = 602 and the header entry at
		// 154 + 58 * 8 = 618.
		int at = FIB_RG_FC_LCB + entry * 8;
		if (fibBytes == null || at + 8 > fibBytes.length)
			return null;
		int fc = LittleEndian.getInt(fibBytes, at);
		int lcb = LittleEndian.getInt(fibBytes, at + 4);
		// A zero or negative fc or lcb means there are no such stories; getStory then returns an
		// empty list.
		if (fc <= 0 || lcb <= 0)
			return null;
		return new PlexOfCps(document.getTableStream(), fc, lcb, FTXBXS_SIZE);
	}

	/** Paragraphs of the main-document text box shown by the shape with the given id. */
	public List<Paragraph> getTextBox(int shapeId) {
		return getStory(mainStories, mainRange, shapeId);
	}

	public Range getTextBoxesRange() {
		return mainRange;
	}

	/** Paragraphs of the header text box shown by the shape with the given id. */
	public List<Paragraph> getHeaderTextBox(int shapeId) {
		return getStory(headerStories, headerRange, shapeId);
	}

	public Range getHeaderTextBoxesRange() {
		return headerRange;
	}

	private static List<Paragraph> getStory(PlexOfCps stories, Range range, int shapeId) {
		List<Paragraph> out = new ArrayList<Paragraph>();
		if (stories == null)
			return out;
		for (int i = 0; i < stories.length(); i++) {
			GenericPropertyNode node = stories.getProperty(i);
			byte[] data = node.getBytes();
			// Entries too short to hold a lid are skipped rather than read past their end.
			if (data == null || data.length < FTXBXS_LID + 4)
				continue;
			if (LittleEndian.getInt(data, FTXBXS_LID) != shapeId)
				continue;
			// Story positions are relative to the start of the text box sub-document.
			int start = range.getStartOffset() + node.getStart();
			int end = range.getStartOffset() + node.getEnd();
			for (int p = 0; p < range.numParagraphs(); p++) {
				Paragraph para = range.getParagraph(p);
				// Paragraphs are matched by start offset only, so one that starts in the story is
				// kept even if it runs past end.
				if (para.getStartOffset() >= start && para.getStartOffset() < end)
					out.add(para);
			}
			// Only the first story with the shape id is used.
			break;
		}
		return out;
	}
}
