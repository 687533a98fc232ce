package com.solvalio.ooxml.drawing.text;

import com.solvalio.bb.b.e.paragraph.LayerList;
import com.solvalio.bb.paragraph.ParagraphMarkRun;
import com.solvalio.bb.marker.NamedMarker;
import com.solvalio.bb.text.Alignment;
import com.solvalio.bb.text.EdgeSet;
import com.solvalio.bb.text.LineSpacing;
import com.solvalio.bb.text.ParagraphStyle;
import com.solvalio.bb.text.TextBlockSource;
import com.solvalio.bb.text.TextSection;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.ib.layout4.ParagraphLayout;
import com.solvalio.sheet.Workbook;
import com.solvalio.kb.model.TextRunAttributes;
import com.solvalio.kb.model.RichText;
import com.solvalio.office.OfficeException;
import org.docx4j.dml.CTRegularTextRun;
import org.docx4j.dml.CTTextCharacterProperties;
import org.docx4j.dml.CTTextField;
import org.docx4j.dml.CTTextLineBreak;
import org.docx4j.dml.CTTextParagraph;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paragraph style for a DrawingML text paragraph; every property except alignment is fixed, and
 * runs are built once in the constructor.
 */
public class TextParagraph implements ParagraphStyle {
	private CTTextParagraph paragraph;
	private List<TextSection> runs;
	private Workbook context;
	private ParagraphAlignmentReader paragraphProps;

	public TextParagraph(CTTextParagraph paragraph, Workbook context2) {
		this.paragraph = paragraph;
		this.context = context2;
		this.paragraphProps = new ParagraphAlignmentReader(paragraph.getPPr());
		buildRuns();
	}

	private void buildRuns() {
		runs = new ArrayList<TextSection>();
		List<Object> egTextRun = paragraph.getEGTextRun();
		List<CTRegularTextRun> textRunBuffer = new java.util.ArrayList<CTRegularTextRun>();
		
		// Regular runs are buffered until a line break, so each stretch between breaks becomes one
		// attributed section.
		for (Object object : egTextRun) {
			if (object instanceof CTRegularTextRun) {
				textRunBuffer.add((CTRegularTextRun) object);
			} else if (object instanceof CTTextLineBreak) {
				// A break with nothing buffered, such as two breaks in a row, still produces an
				// entry holding the paragraph mark so the empty line keeps its place.
				if (textRunBuffer.isEmpty()) {
					// If the text buffer is empty place the paragraph mark into the runs.
					runs.add(new RichText(getText(), this)); // TODO: This fakes out the path, we probably need to refactor this
				} else {
					TextSection run = buildRun(textRunBuffer);
					if (run != null)						// Null when the buffered runs carry no text
						runs.add(run);
					textRunBuffer.clear();					
					
				}
			} else if (object instanceof CTTextField) {
				// TODO : Diagnostic if we encounter a text field that's not Rich Text.
				LicenseValidator.rethrowIfDev(new RuntimeException("Text Fields in Spreadsheet Drawing ML TextBodies not handeled yet"));
			} else
				LicenseValidator.rethrowIfDev(new RuntimeException("Unexpected type encountered in TextBody Paragraph, probably malformed OOXML"));
		}
		// After we've found the last object we finish the paragraph
		if (!textRunBuffer.isEmpty()) {
			// As in the break case, nothing is added when the remaining runs carry no text.
			TextSection run = buildRun(textRunBuffer);
			if (run != null)
				runs.add(run);
		}
	}

	private TextSection buildRun(List<CTRegularTextRun> textRunBuffer) {
		StringBuilder builder = new StringBuilder();
		for (CTRegularTextRun run : textRunBuffer) {
			String txt = run.getT();		// There can be junk in the XML without text.
			if (txt != null)
				builder.append(txt);
		}
		// Returns null when no run has text, so callers must check before adding.
		if (builder.length() == 0)
			return null;
		AttributedString string = new AttributedString(builder.toString());
		int prevLength = 0;
		int length = 0;
		// Each run's attributes cover its own span: runs "ab" and "cde" give ranges [0,2) and
		// [2,5). Runs skipped here must be the same ones skipped in the first loop or the ranges
		// would not match the text.
		for (CTRegularTextRun run : textRunBuffer) {
			String t = run.getT();
			if (t == null || t.isEmpty())
				continue;
			length += run.getT().length();
			// buildAttributes can return null after an OfficeException in non-dev builds.
			Map<? extends AttributedCharacterIterator.Attribute, ?> attributes = buildAttributes(run.getRPr());
			string.addAttributes(attributes, prevLength, length);
			prevLength = length;
		}
		return new RichText(string, this);
	}

	private Map<? extends AttributedCharacterIterator.Attribute, ?> buildAttributes(CTTextCharacterProperties rPr) {
		// Convert the style, default our new object will figure it out
		TextRunStyle style = new TextRunStyle(rPr);
		try {
			// Build the attribute map
			TextRunAttributes attributeBuilder = new TextRunAttributes(style, context.getDefaultStyle(), context);
			// Build it and return
			return attributeBuilder.getAttributes();
		} catch (OfficeException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException("Unexpected error processing run attributes"));
		}
		return null;
	}

	@Override
	public Flowable createRenderer() {
		return new ParagraphLayout(this);
	}

	@Override
	public void replaceLines(List<NamedMarker> lines) {
		// TODO - ParagraphStyle has an odd bolt on method, and it ended up in this interface. Why?
		LicenseValidator.rethrowIfDev(new UnsupportedOperationException("REFACTOR!!!!!!!!!"));		
	}

	@Override
	public void addLines(List<NamedMarker> lines) {
		// TODO - ParagraphStyle has an odd bolt on method, and it ended up in this interface. Why?
		LicenseValidator.rethrowIfDev(new UnsupportedOperationException("REFACTOR!!!!!!!!!"));
	}

	@Override
	public boolean isVertical() {
		return false;
	}

	@Override
	public boolean isAutoSpacingBefore() {
		return false;
	}

	@Override
	public boolean isAutoSpacingAfter() {
		return false;
	}

	@Override
	public float getLeftIndent() {
		return 0;
	}

	@Override
	public float getRightIndent() {
		return 0;
	}

	@Override
	public float getSpaceBefore() {
		return 0;
	}

	@Override
	public float getFirstLineIndent() {
		return 0;
	}

	@Override
	public float getSpaceAfter() {
		// See if you can flag off a stupid hack
		Alignment align = getAlign();
		if (align == Alignment.RIGHT) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public Alignment getAlign() {
		return (paragraphProps.getAlignment());
	}

	@Override
	public boolean isRtl() {
		return false;
	}

	@Override
	public TextBlockSource getAlignment() {
		return null;
	}

	@Override
	public float scale(float scale) {
		return scale;
	}

	@Override
	public boolean isContextualSpacing() {
		return false;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public boolean isParagraphMarkHidden() {
		return false;
	}

	@Override
	public boolean isJustified() {
		return false;
	}

	@Override
	public boolean isKeepLinesTogether() {
		return false;
	}

	@Override
	public boolean isUnderline() {
		return false;
	}

	@Override
	public boolean isRightToLeft() {
		return false;
	}

	@Override
	public boolean isKeepWithNext() {
		return false;
	}

	@Override
	public int getLineSpacingRule() {
		return 0;
	}

	@Override
	public Color getColor() {
		return null;
	}

	@Override
	public int getOutlineWidth() {
		return -1;
	}

	@Override
	public boolean isHyphenated() {
		return false;
	}

	@Override
	public boolean isWidowControl() {
		return false;
	}

	@Override
	public ParagraphMarkRun getBorderStyle() {
		// TODO - ParagraphStyle has an odd bolt on method, and it ended up in this interface. Why?
		throw new UnsupportedOperationException("REFACTOR!!!!!!!!!");
	}

	@Override
	public LineSpacing getTabs() {
		return null;
	}

	@Override
	public AttributedString getText() {
		// The pilcrow stands in as the paragraph mark text for an empty line.
		return new AttributedString("\u00b6", createEmptyAttributes());
	}

	private Map<? extends AttributedCharacterIterator.Attribute, ?> createEmptyAttributes() {
		return new HashMap<AttributedCharacterIterator.Attribute, Object>();
	}
	
	@Override
	public LayerList getFont() {
		return new LayerList();
	}

	@Override
	public EdgeSet getEdges() {
		return null;
	}

	protected Alignment getDefaultAlignment() {
		return Alignment.LEFT;
	}

	@Override
	public List<? extends TextSection> getRuns() {
		return runs;
	}

}
