/*
 * Adapts one HWPF paragraph to the ParagraphStyle interface used by layout. The constructor builds
 * the tab list from the paragraph's tab stops and splits its character runs into TextFrames at
 * field, picture and soft-hyphen characters. It then sets up list formatting and hands the frames
 * to LineParser, whose lines getRuns returns. Most getters read paragraph properties on demand and
 * divide twentieths of a point by 20 to get points. CharacterRunSegment calls back into getContext
 * and getColor while it is being built.
 */
package com.solvalio.bb.d.style;

import com.solvalio.layout.StyledNode;
import com.solvalio.bb.docx.FrameProperties;
import com.solvalio.bb.paragraph.LineParser;
import com.solvalio.bb.paragraph.ParagraphMarkRun;
import com.solvalio.bb.paragraph.ParsedLine;
import com.solvalio.bb.b.e.paragraph.LayerItem;
import com.solvalio.bb.b.e.paragraph.LayerItem.TabAlignment;
import com.solvalio.bb.b.e.paragraph.LayerItem.TabLeader;
import com.solvalio.bb.b.e.paragraph.LayerList;
import com.solvalio.bb.b.formfield.FieldStack;
import com.solvalio.bb.text.Alignment;
import com.solvalio.bb.text.EdgeSet;
import com.solvalio.bb.text.LineSpacing;
import com.solvalio.bb.text.ParagraphStyle;
import com.solvalio.bb.text.TextBlockSource;
import com.solvalio.bb.text.TextEdge;
import com.solvalio.bb.text.TextEdge.EdgeSide;
import com.solvalio.bb.text.TextFrame;
import com.solvalio.bb.text.TextSection;
import com.solvalio.bb.marker.NamedMarker;
import com.solvalio.bb.word.WordDocument2;
import com.solvalio.shapes.TextLayoutProperties.HorizontalPosition;
import com.solvalio.shapes.TextLayoutProperties.HorizontalRelativeTo;
import com.solvalio.shapes.TextLayoutProperties.VerticalPosition;
import com.solvalio.shapes.TextLayoutProperties.VerticalRelativeTo;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.ib.layout4.CachingLayoutWrapper;
import com.solvalio.ib.layout4.ParagraphLayout;
import com.solvalio.office.OfficeException;
import org.apache.poi.hwpf.model.StyleDescription;
import org.apache.poi.hwpf.usermodel.BorderCode;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.LineSpacingDescriptor;
import org.apache.poi.hwpf.usermodel.ListEntry;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.ParagraphProperties;
import org.apache.poi.hwpf.usermodel.ShadingDescriptor;
import org.apache.poi.hwpf.model.TabDescriptor;
import com.microsoft.schemas.office.word.STWrapType;

import java.awt.Color;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class WordParagraph implements ParagraphStyle {

	private Paragraph paragraph;
	/**
	 * Copied from the latest kept CharacterRunNode's endsSection in flushText; isJustified returns
	 * it and isBlank checks it first.
	 */
	private boolean lastRunHasBreak;

	private List<ParsedLine> segments;
	private List<TextFrame> runs;

	private StyledNode document;

	private ListLevelStyle listFormat;

	private WordDocument2 context;

	LayerList tabs;

	private static final char FIELD_BEGIN_CHAR = 0x0013;
	private static final char FIELD_SEPARATOR_CHAR = 0x0014;
	private static final char FIELD_END_CHAR = 0x0015;

	private static final char PICTURE_CHAR = 0x0001;
	private static final char OPTIONAL_HYPHEN_CHAR = 0x001f;

	private LineSpacing frame = null;

	public WordParagraph(Paragraph p, WordDocument2 context, StyledNode document) throws OfficeException {
		// The frame, if any, comes from the paragraph's own absolute-position properties.
		this(p, context, document, WordParagraph.createFrame(p));
	}

	public WordParagraph(Paragraph paragraph, WordDocument2 context, StyledNode document, LineSpacing frame)
			throws OfficeException {

		this.context = context;
		this.paragraph = paragraph;
		this.document = document;

		tabs = new LayerList();
		int[] tabStops = HwpfParagraphs.getTabStops(paragraph);
		for (int n = 0; n < tabStops.length; n++) {
			TabDescriptor tab = HwpfParagraphs.getTabDescriptor(paragraph, n);

			// Codes 1 to 4 give center, right, decimal and bar; 0 and any other code leave the tab
			// left-aligned.
			int tabType = tab.getJc();

			TabAlignment a = TabAlignment.Left;
			switch (tabType) {
			case 1:
				a = TabAlignment.Center;
				break;
			case 2:
				a = TabAlignment.Right;
				break;
			case 3:
				a = TabAlignment.Decimal;
				break;
			case 4:
				a = TabAlignment.Bar;
				break;

			}

			TabLeader l = null;
			// Codes 1 and 5 give dots, 2 gives hyphens, 3 and 4 give underscores; any other code
			// leaves the leader null.
			switch (tab.getTlc()) {
			case 1:
			case 5:
				l = TabLeader.Dot;
				break;
			case 2:
				l = TabLeader.Hyphen;
				break;
			case 3:
			case 4:
				l = TabLeader.Underscore;
				break;
			}

			// Positions are passed as the stored stop values, without the division by 20 used for
			// indents.
			tabs.addTab(new LayerItem(tabStops[n], a, l));
		}

		// a first line that starts left of the indent gets an implicit tab at the indent
		float indent = getSpaceBefore();
		float right = getRightIndent();
		if (indent < right) {
			tabs.addTabIfAbsent(new LayerItem(right));
		}

		loadRuns(context);
		initListFormat();

		FieldStack gen = context.getDocumentState().getLayoutEngine();

		// Runs must exist before LineParser consumes them; frame is assigned only afterwards, so
		// getTabs yields null until the constructor returns.
		segments = LineParser.buildLines(runs, gen, this, true);

		this.frame = frame;

	}

	private void initListFormat() throws OfficeException {

		// Only a ListEntry whose list level resolves gets a ListLevelStyle; otherwise listFormat
		// stays null, which turns off widow control and makes getAlignment return null.
		if (paragraph instanceof ListEntry && HwpfLists.getListLevel((ListEntry) paragraph) != null) {
			listFormat = new ListLevelStyle(this, (ListEntry) paragraph, context);
		}
	}

	private void splitRuns(List<TextFrame> runs, ListIterator<CharacterRun> runIdx, WordDocument2 context)
			throws OfficeException {
		// inField is set from a field begin until its separator or end; fields is a stack of open
		// field frames, so nested fields pop innermost first.
		boolean inField = false;

		ArrayList<TextRunStyle> fields = new ArrayList<TextRunStyle>();

		while (runIdx.hasNext()) {

			StringBuilder builder = new StringBuilder();
			CharacterRun run = runIdx.next();

			String text = run.text();

			// Offset in this run's text where the buffered text starts, or -1 while the buffer is
			// empty; it is passed as the origin of a CharacterRunNode.
			int lastLocation = -1;
			for (int i = 0; i < text.length(); i++) {

				char c = text.charAt(i);

				switch (c) {
				case PICTURE_CHAR:
					// Each special character first flushes the buffered text, so that text becomes
					// its own frame ahead of the marker.
					flushText(runs, builder, run, context, false, inField, lastLocation);
					lastLocation = -1;

					// Inside a field, the innermost open field takes the picture and is popped, so
					// a second picture goes to the next outer field; elsewhere the character stays
					// in the text.
					if (inField && !fields.isEmpty()) {
						TextRunStyle field = fields.remove(fields.size() - 1);
						field.applyRun(context, run);
					} else {
						if (builder.length() == 0)
							lastLocation = i;

						builder.append(c);
					}
					break;
				case FIELD_BEGIN_CHAR:
					flushText(runs, builder, run, context, false, inField, lastLocation);
					lastLocation = -1;

					// The new field is added both to runs and to the stack; text up to the
					// separator becomes CharacterRunSegment frames.
					TextRunStyle newField = new TextRunStyle(context, run);
					runs.add(newField);
					fields.add(newField);

					inField = true;
					break;
				case FIELD_SEPARATOR_CHAR:
					flushText(runs, builder, run, context, false, inField, lastLocation);
					lastLocation = -1;

					// The separator ends the field code; a BulletStyle frame marks where the
					// result begins, and the field stays on the stack.
					inField = false;
					runs.add(new BulletStyle());
					break;
				case FIELD_END_CHAR:
					flushText(runs, builder, run, context, false, inField, lastLocation);
					lastLocation = -1;
					inField = false;
					runs.add(new DefaultTextStyle());
					// An end with no open field just adds the DefaultTextStyle frame.
					if (!fields.isEmpty()) {
						fields.remove(fields.size() - 1);
					}

					break;
				case OPTIONAL_HYPHEN_CHAR:
					// ignore these soft hyphens.
					break;
				default:
					if (builder.length() == 0)
						lastLocation = i;

					builder.append(c);
					break;
				}
			}

			// Text left at the end of each run is flushed here; the flag is true only for the
			// paragraph's last run.
			flushText(runs, builder, run, context, !runIdx.hasNext(), inField, lastLocation);

		}
	}

	private void flushText(List<TextFrame> runs, StringBuilder builder, CharacterRun run, WordDocument2 context,
			boolean flush, boolean inField, int origin) throws OfficeException {
		if (builder.length() > 0) {
			// Outside a field, hidden runs are dropped and only kept nodes update lastRunHasBreak;
			// field text becomes a CharacterRunSegment even when hidden.
			if (!inField) {

				if (!run.isVanished()) {

					CharacterRunNode node = new CharacterRunNode(run, builder.toString(), this,
							paragraph.isInTable(), context, flush, origin);

					runs.add(node);
					lastRunHasBreak = node.endsSection();
				}
			} else {
				runs.add(new CharacterRunSegment(run, builder.toString(), this));
			}

			// Clearing the shared buffer lets splitRuns keep appending to it after a flush.
			builder.setLength(0);
		}
	}

	private void loadRuns(WordDocument2 context) throws OfficeException {

		runs = new ArrayList<TextFrame>();

		int localCount = paragraph.numCharacterRuns();
		List<CharacterRun> list = new ArrayList<CharacterRun>();
		// Copied into a list so that the ListIterator's hasNext can tell splitRuns which run is
		// last.
		for (int i = 0; i < localCount; i++) {
			list.add(paragraph.getCharacterRun(i));
		}

		ListIterator<CharacterRun> c = list.listIterator();
		splitRuns(runs, c, context);
	}

	@Override
	public Flowable createRenderer() {
		// Paragraphs that keep their lines together are wrapped in a caching layout.
		if (isKeepLinesTogether()) {
			return new CachingLayoutWrapper(new ParagraphLayout(this));
		}
		return new ParagraphLayout(this);
	}

	@Override
	public boolean isContextualSpacing() {
		return HwpfParagraphs.isContextualSpacing(paragraph);
	}

	@Override
	public boolean isAutoSpacingBefore() {
		return HwpfParagraphs.isSpacingBeforeAuto(paragraph);
	}

	@Override
	public boolean isAutoSpacingAfter() {
		return HwpfParagraphs.isSpacingAfterAuto(paragraph);
	}

	@Override
	public boolean isWidowControl() {
		if (listFormat != null) {
			return true;
		}
		return false;
	}

	@Override
	public float getFirstLineIndent() {
		// Reads spacing before, not an indent: 14 when spacing is automatic, otherwise twips in
		// points, so 240 gives 12.
		if (isAutoSpacingBefore()) {
			return 14;
		}
		return paragraph.getSpacingBefore() / 20f;
	}

	@Override
	public float getLeftIndent() {
		// Reads spacing after the same way: 14 when automatic, otherwise the value divided by 20.
		if (isAutoSpacingAfter()) {
			return 14;
		}
		return paragraph.getSpacingAfter() / 20f;
	}

	@Override
	public boolean isUnderline() {
		return paragraph.pageBreakBefore();
	}

	@Override
	public float getRightIndent() {
		// Indent on the reading-start side: the right indent for bidi paragraphs, the left
		// otherwise; getSpaceAfter takes the opposite side.
		if (isRightToLeft()) {
			return paragraph.getIndentFromRight() / 20f;
		}
		return paragraph.getIndentFromLeft() / 20f;
	}

	@Override
	public float getSpaceBefore() {

		// Start of the first line: an indent of 720 with a first-line value of -360 gives 36 - 18
		// = 18 points.
		return getRightIndent() + (paragraph.getFirstLineIndent() / 20f);
	}

	@Override
	public TextBlockSource getAlignment() {
		if (listFormat != null) {
			return listFormat.getLayout();
		}

		return null;
	}

	@Override
	public AttributedString getText() throws OfficeException {
		// The paragraph mark is styled with the last frame's attributes, or left plain when the
		// paragraph produced no frames.
		if (!runs.isEmpty()) {
			Map<? extends AttributedCharacterIterator.Attribute, Object> attributes = runs.get(runs.size() - 1).getProperties();
			return new AttributedString("\r", attributes);
		}
		return new AttributedString("\r");
	}

	@Override
	public float getSpaceAfter() {
		if (isRightToLeft()) {
			return paragraph.getIndentFromLeft() / 20f;
		}
		return paragraph.getIndentFromRight() / 20f;
	}

	@Override
	public Alignment getAlign() {

		// Right justification is mirrored for bidi paragraphs, and any code other than 1 to 3
		// falls back to the reading-start side.
		switch (paragraph.getJustification()) {
		case 1:
			return Alignment.CENTER;
		case 2:
			if (isRightToLeft())
				return Alignment.LEFT;
			return Alignment.RIGHT;
		case 3:
			return Alignment.BOTH;
		}

		if (isRightToLeft())
			return Alignment.RIGHT;
		return Alignment.LEFT;
	}

	@Override
	public boolean isRightToLeft() {
		/**
		 * RightToLeft(RTL) == true
		 */
		return HwpfParagraphs.isBidi(paragraph);
	}

	@Override
	public boolean isKeepLinesTogether() {
		return paragraph.keepOnPage();
	}

	public boolean keepsWithNext() {
		return paragraph.keepWithNext();
	}

	@Override
	public float scale(float fontSize) {

		LineSpacingDescriptor line = paragraph.getLineSpacing();

		// A negative dyaLine is a fixed height: -300 gives 15 points whatever the font size. A
		// multiplier of 0 means at least dyaLine/20; otherwise the font size is scaled by
		// dyaLine/240, so 12 pt at 360 gives 18.
		short dyaLine = HwpfParagraphs.getDyaLine(line);
		if (dyaLine < 0 || dyaLine > 506895) {
			return Math.abs(dyaLine) / 20f;
		}

		if (HwpfParagraphs.getMultiSpace(line) == 0) {
			return Math.max(fontSize, dyaLine / 20f);
		}

		return fontSize * dyaLine / 240f;
	}

	@Override
	public boolean isVertical() {
		LineSpacingDescriptor line = paragraph.getLineSpacing();
		// True exactly when scale takes the proportional branch.
		short dyaLine = HwpfParagraphs.getDyaLine(line);
		if (dyaLine < 0 || dyaLine > 506895) {
			return false;
		}
		if (HwpfParagraphs.getMultiSpace(line) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public EdgeSet getEdges() {

		TextEdge lft = createBorder(paragraph.getLeftBorder(), EdgeSide.LEFT);
		TextEdge rgt = createBorder(paragraph.getRightBorder(), EdgeSide.RIGHT);
		TextEdge top = createBorder(paragraph.getTopBorder(), EdgeSide.TOP);
		TextEdge btm = createBorder(paragraph.getBottomBorder(), EdgeSide.BOTTOM);
		// The bar border becomes the BETWEEN edge; null is returned when all five sides are
		// absent.
		TextEdge fst = createBorder(paragraph.getBarBorder(), EdgeSide.BETWEEN);

		if (lft == null && rgt == null && top == null && btm == null && fst == null) {
			return null;
		}

		return new EdgeSet(lft, rgt, top, btm, fst);
	}

	private TextEdge createBorder(BorderCode br, EdgeSide side) {

		// Null and empty borders, and those BorderCodes.isNegativeOne accepts, yield no edge.
		if (br == null || br.isEmpty() || BorderCodes.isNegativeOne(br)) {
			return null;
		}

		return new ParagraphBorder(br, side);
	}

	@Override
	public ParagraphMarkRun getBorderStyle() {
		return null;
	}

	@Override
	public Color getColor() throws OfficeException {

		// CharacterRunSegment uses this as the background when no highlight applies, and as the
		// base for a contrasting automatic text color.
		ShadingDescriptor shading = paragraph.getShading();

		if (shading != null) {
			return HwpfParagraphs.getBackground(shading);
		}

		return document.getBackgroundColor();
	}

	@Override
	public LayerList getFont() {
		return tabs;
	}

	@Override
	public List<? extends TextSection> getRuns() {
		return segments;
	}

	@Override
	public String getName() {
		short style = paragraph.getStyleIndex();
		StyleDescription description = context.getStyleSheet().getStyleDescription(style);
		// Null when the stylesheet has no description for the index.
		if (description != null) {
			return description.getName();
		}

		return null;
	}

	public boolean endsWithBreak() {
		// False for a paragraph that produced no lines.
		if (!segments.isEmpty()) {
			ParsedLine last = segments.get(segments.size() - 1);

			return last.isBreak();
		}

		return false;
	}

	@Override
	public boolean isJustified() {
		return lastRunHasBreak;
	}

	@Override
	public int getLineSpacingRule() {
		// The list's lsid for list paragraphs, -1 for all others.
		if (paragraph instanceof ListEntry) {
			return ((ListEntry) paragraph).getList().getLsid();
		}
		return -1;
	}

	@Override
	public LineSpacing getTabs() {
		return frame;
	}

	@Override
	public boolean isHyphenated() {
		return paragraph.isWidowControlled();
	}

	public static LineSpacing createFrame(Paragraph p) {

		// pcHorz and pcVert both 3, or all seven values zero, means no frame; otherwise the
		// offsets go to ParagraphFrame less one, so a dxaAbs of 1441 becomes 72 points.
		ParagraphProperties pr = p.cloneProperties();

		byte pcHorz = pr.getPcHorz();
		byte pcVert = pr.getPcVert();

		if (pcHorz == 3 && pcVert == 3)
			return null;

		int dxaAbs = pr.getDxaAbs();
		int dyaAbs = pr.getDyaAbs();
		int dxaWidth = pr.getDxaWidth();
		byte wr = pr.getWr();
		int dyaHeight = pr.getDyaHeight();

		if (pcHorz == 0 && pcVert == 0 && dxaAbs == 0 && dyaAbs == 0 && dxaWidth == 0 && wr == 0 && dyaHeight == 0)
			return null;

		return new ParagraphFrame(pcHorz, pcVert, dxaAbs - 1, dyaAbs - 1, dxaWidth, wr, dyaHeight);
	}

	private static class ParagraphFrame implements LineSpacing {

		private FrameProperties position;
		private float height, width;

		public ParagraphFrame(byte pcHorz, byte pcVert, int dxaAbs, int dyaAbs, int dxaWidth, byte wr, int dyaHeight) {
			// Twips become points: a dyaHeight of 400 gives a value of 20.
			height = dyaHeight / 20f;
			width = dxaWidth / 20f;

			HorizontalRelativeTo hRelation = HorizontalRelativeTo.Margin;

			// pcHorz 0 is column, 2 page, 3 character and any other value margin; pcVert 1 is
			// page, 2 and 3 paragraph and any other value margin; wr 3 turns wrapping off.
			switch (pcHorz) {
			case 0:
				hRelation = HorizontalRelativeTo.Column;
				break;
			case 2:
				hRelation = HorizontalRelativeTo.Page;
				break;
			case 3:
				hRelation = HorizontalRelativeTo.Character;
				break;

			}

			VerticalRelativeTo vRelation = VerticalRelativeTo.Margin;

			switch (pcVert) {
			case 1:
				vRelation = VerticalRelativeTo.Page;
				break;
			case 2:
			case 3:
				vRelation = VerticalRelativeTo.Paragraph;
				break;

			}

			position = new FrameProperties(dxaAbs / 20f, dyaAbs / 20f, 0, 0, 0, 0, hRelation,
					vRelation, wr != 3 ? STWrapType.SQUARE : STWrapType.NONE, HorizontalPosition.Absolute,
					VerticalPosition.Absolute, 0);

		}

		@Override
		public float getValue() {
			return height;
		}

		@Override
		public int getPrecision() {
			return 0;
		}

		@Override
		public LineSpacingRule getRule() {
			// Zero width reports AUTO and any other width EXACT; getMinimum returns the width and
			// getValue the height.
			return width == 0 ? LineSpacingRule.AUTO : LineSpacingRule.EXACT;
		}

		@Override
		public float getMinimum() {
			return width;
		}

		@Override
		public FrameProperties getUnit() {
			return position;
		}

		@Override
		public boolean sameAs(LineSpacing r) {
			// All four values must match, with the positions compared through
			// FrameProperties.sameAs.
			if (r.getValue() == getValue() && r.getRule() == getRule() && r.getMinimum() == getMinimum()
					&& r.getUnit().sameAs(getUnit())) {
				return true;
			}

			return false;
		}

	}

	@Override
	public void replaceLines(List<NamedMarker> linkedMarkers) {

	}

	@Override
	public void addLines(List<NamedMarker> linkedMarkers) {

	}

	public WordDocument2 getContext() {
		return context;
	}

	public boolean isBlank() {
		// Blank only when lastRunHasBreak is set and there are either no lines or a single line
		// with no paragraphs.
		if (isJustified()) {
			if (segments.isEmpty())
				return true;

			if (segments.size() == 1 && segments.get(0).getParagraphs().isEmpty())
				return true;
		}
		return false;
	}

	@Override
	public boolean isRtl() {
		return true;
	}

	@Override
	public boolean isParagraphMarkHidden() {

		return false;
	}

	@Override
	public int getOutlineWidth() {
		int outLevel = HwpfParagraphs.getOutlineLevel(paragraph);

		// Outline levels 0 to 8 become 1 to 9; any other value gives -1.
		if (outLevel < 9 && outLevel >= 0)
			return outLevel + 1;

		return -1;
	}

	@Override
	public boolean isKeepWithNext() {
		// Line numbering suppressed for this paragraph.
		return paragraph.isLineNotNumbered();
	}
}
