/*
 * Builds a paragraph model from a WordprocessingML paragraph node and answers layout queries about
 * it. The constructor resolves the named style and the direct properties, derives the numbering id
 * and list level, and merges these with the table format into one composite layer. It then walks
 * the child XML into runs and last splits those runs into lines. Later steps read fields set by
 * earlier ones: the list label needs the paragraph mark run's style source, and the lines need the
 * finished run list. Child traversal uses a cursor helper with one visitor for ordinary content
 * and one for hyperlinks, and bookmarks are held back until a run can take them. Most getters read
 * the composite layer and fall back to a default when a property is unset.
 */
package com.solvalio.bb.paragraph;

import com.solvalio.layout.ImageSource;
import com.solvalio.layout.StyledNode;
import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.bb.b.formfield.FieldStack;
import com.solvalio.bb.bookmarks.BookmarkName;
import com.solvalio.bb.bookmarks.NamedFlag;
import com.solvalio.word.styles.StyleSheet2;
import com.solvalio.bb.b.e.paragraph.BasedOnStyle;
import com.solvalio.bb.b.e.paragraph.CompositeLayer;
import com.solvalio.bb.b.e.paragraph.Key2;
import com.solvalio.bb.b.e.paragraph.LayerItem;
import com.solvalio.bb.b.e.paragraph.LayerList;
import com.solvalio.bb.b.e.paragraph.EmptyParagraphProperties;
import com.solvalio.bb.b.e.paragraph.ParagraphFormatting;
import com.solvalio.bb.b.e.paragraph.ParagraphPropertiesImpl;
import com.solvalio.bb.b.e.paragraph.ParagraphSettings;
import com.solvalio.bb.b.e.paragraph.RunAndParagraphProperties;
import com.solvalio.bb.b.e.paragraph.RunFormatAdapter;
import com.solvalio.bb.b.e.d.indent.IndentOp;
import com.solvalio.bb.runstyles.RunProperties;
import com.solvalio.bb.table.model.TableFormat;
import com.solvalio.bb.shape.text.run.BreakRun;
import com.solvalio.bb.shape.text.run.EmptyRun;
import com.solvalio.bb.shape.text.run.FormFieldRun;
import com.solvalio.bb.shape.text.run.PilcrowRun;
import com.solvalio.bb.marker.NamedMarker;
import com.solvalio.bb.measure.LengthResolver;
import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.measure.MeasurePair;
import com.solvalio.bb.measure.PercentScalable;
import com.solvalio.bb.measure.TwipsMeasure;
import com.solvalio.bb.text.Alignment;
import com.solvalio.bb.text.EdgeSet;
import com.solvalio.bb.text.LineSpacing;
import com.solvalio.bb.text.ParagraphStyle;
import com.solvalio.bb.text.TextBlockSource;
import com.solvalio.bb.text.TextSection;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.ib.layout4.CachingLayoutWrapper;
import com.solvalio.ib.layout4.ParagraphLayout;
import com.solvalio.office.OfficeException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHyperlink;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTParaRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSimpleField;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSmartTagRun;
import org.apache.poi.xwpf.usermodel.XWPFHyperlink;

import java.awt.Color;
import java.math.BigInteger;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class Paragraph2 implements ParagraphStyle {
	// Properties that are shared by all runs in the paragraph
	private CompositeLayer props;
	// List of text runs that comprise the paragraph
	private List<OleContext> runs;
	// Renderable numbering label
	private NumberingLabel listInfo;
	// Paragraph mark run
	private ParagraphMarkRun textContent;
	// Reference to the document
	private DocumentContext document;
	// Parsed lines of text in the paragraph
	private List<ParsedLine> lines;
	// Page properties
	private StyledNode pageContext;
	
	/**
	 * Markers handed in through addLines; kept apart from the comments list.
	 */
	private List<NamedMarker> pendingComments = new ArrayList<NamedMarker>();
	/**
	 * Markers handed in through replaceLines, plus bookmarks from a paragraph that ended up with
	 * no runs to hold them.
	 */
	private List<NamedMarker> comments = new ArrayList<NamedMarker>();
	// Section break property
	private boolean sectionStart = false;
	// Numbering level
	private int numberingLevel = -1;

	/**
	 * Constructs a paragraph from a paragraph XML node
	 * 
	 * @throws OfficeException
	 */
	public Paragraph2(DocumentContext context, StyledNode pageContext, CTP p, TableFormat tableFormat, boolean keepTogether) throws OfficeException {
		
		// Set before any runs are built, because the content visitor reads it to look up
		// hyperlinks by relationship id.
		this.document = context;
		this.pageContext = pageContext;

		StyleSheet2 styles = context.getStyleDefinitions();
		// Passed to LineParser both here and again when replaceText rebuilds the lines.
		FieldStack fieldStack = context.getDocumentState().getLayoutEngine();

		// Build paragraph style (includes props for text content)
		RunAndParagraphProperties style = resolveStyle(p, styles); 
				
		// Pull direct formatting properties
		ParagraphFormatting format = resolveParagraphProps(p, styles); 
		
		// Get numbering level
		numberingLevel= resolveNumberingLevel(style, format, styles);   
		
		// Get settings for list numbering
		ParagraphSettings listSettings = resolveListLevel(style, format, styles); 
			
		// Create a merged set of properties
		props = createParagraphProps(styles, tableFormat, style, listSettings, format); 

		// Load paragraph mark properties
		textContent = createTextStyle(styles, style, format.getRunProperties()); 
		
		// Read and parse inline content
		buildRuns(p, styles, style, keepTogether, tableFormat); 
		
		// Numbering label
		listInfo = createListInfo(listSettings, styles, style, textContent.styleSource); 

		// Break content into lines
		lines = LineParser.buildLines(runs, fieldStack, this, false); 
		
		// Section properties inside the paragraph properties mark this paragraph as carrying a
		// section break, which isJustified and isBlankSectionEnd report.
		CTPPr pPr = p.getPPr();
		if (pPr != null && pPr.getSectPr() != null) {
			sectionStart = true;
		}
	}
	
	/**
	 * Fetches the numbering level
	 */
	private static int resolveNumberingLevel(RunAndParagraphProperties style, ParagraphFormatting format, StyleSheet2 styles) {
		// Direct formatting wins over the style. The numbering id itself is returned, not a level
		// index, and -1 means no numbering; e.g. no direct numId and a style numId of 3 gives 3.
		BigInteger numId = format.getNumId();
		if (numId == null) {
			numId = style.getNumId();
		}
		if (numId != null) {
			return numId.intValue();
		}
		return -1;
	}
	
	/**
	 * Creates a set of format properties shared by all runs
	 */
	private static CompositeLayer createParagraphProps(StyleSheet2 styles, TableFormat tableFormat, RunAndParagraphProperties style, ParagraphSettings listSettings, ParagraphFormatting format) {
		
		// Without a list level, the shared empty property set fills the list slot, so
		// CompositeLayer always gets a non-null list source.
		ParagraphFormatting listProps = EmptyParagraphProperties.EMPTY;
		if (listSettings != null) {
			listProps = listSettings.getPropertiesSource();
		}
		
		return new CompositeLayer(styles, tableFormat, style, listProps, format);
	}

	/**
	 * Looks up the level in a numbered list corresponding to the paragraphs style name
	 */
	private static ParagraphSettings resolveListLevel(RunAndParagraphProperties style, ParagraphFormatting format, StyleSheet2 styles) {

		// Two paths. With no direct numId, the style's numId picks a numbering and the level is
		// found by the style's name, ignoring any direct numLevel. With a direct numId, a level is
		// chosen only when numLevel is also set.
		BigInteger numId = format.getNumId();
		Integer numLevel = format.getNumLevel();

		if (numId == null) {
			// Check style for numbering
			numId = style.getNumId();
			if (numId != null) {
				Key2 numbering = styles.getNumbering(numId.intValue());
				if (numbering != null) {
					// Get the numbering id from the named style 
					return numbering.getLevelByName(style.getName());
				}
			}
		} 

		ParagraphSettings listSettings = null;
		// E.g. numId 2 with numLevel 1 returns level 1 of numbering 2, while numId 2 with no
		// numLevel returns null. An unknown numbering id also yields null.
		if (numId != null && numLevel != null) {
			Key2 numbering = styles.getNumbering(numId.intValue());
			if (numbering != null) {
				listSettings = numbering.getLevel(numLevel.intValue());
			} 
		}
		return listSettings;
	}

	/**
	 * Builds properties from paragraph XML node
	 */
	private static ParagraphFormatting resolveParagraphProps(CTP p, StyleSheet2 styles) {
		// Without a pPr element, the shared empty property set is returned, so callers never
		// receive null.
		ParagraphFormatting format = EmptyParagraphProperties.EMPTY;
		CTPPr pPr = p.getPPr();
		if (pPr != null) {
			format = new ParagraphPropertiesImpl(pPr, styles);
		}
		return format;
	}

	/**
	 * Retrieves the paragraph style
	 */
	private static RunAndParagraphProperties resolveStyle(CTP p, StyleSheet2 styles) {
		// Starts from the default paragraph style. A pStyle id missing from the style map leaves
		// that default in place instead of failing.
		RunAndParagraphProperties style = styles.getDefaultParagraphStyle();
		if (p.isSetPPr()) {
			CTPPr pPr = p.getPPr();
			if (pPr.isSetPStyle()) {
				String styleId = pPr.getPStyle().getVal();
				Map<String, ? extends RunAndParagraphProperties> paragraphStyles = styles.getParagraphStyles();
				if (paragraphStyles.containsKey(styleId)) {
					style = paragraphStyles.get(styleId);
				}
			}
		}
		return style;
	}
	
	/**
	 * Builds an element containing paragraph mark properties 
	 * 
	 * @throws OfficeException
	 */
	private ParagraphMarkRun createTextStyle(StyleSheet2 styles, BasedOnStyle style, RunProperties format) throws OfficeException {
		// When the paragraph mark has no run properties, an adapter over a fresh empty CTParaRPr
		// is used, so ParagraphMarkRun always receives a format.
		if (format == null) {
			RunFormatAdapter adapter = new RunFormatAdapter(CTParaRPr.Factory.newInstance(), styles.getThemeStyles());
			format = adapter;
		}
		return new ParagraphMarkRun(styles, style, format, this);
	}

	/**
	 * Creates an object for properties for a list label
	 * 
	 * @throws OfficeException
	 */
	private NumberingLabel createListInfo(ParagraphSettings listSettings, StyleSheet2 styles, BasedOnStyle style, RunProperties format) throws OfficeException
	{
		// Null for an unnumbered paragraph; isWidowControl and getAlignment test for that null.
		if (listSettings != null) {
			return new NumberingLabel(styles, listSettings, style, format, this);
		}
		return null;
	}

	
	/**
	 * Builds text runs from a paragraph XML node
	 * 
	 * @throws OfficeException
	 */
	private void buildRuns(CTP p, StyleSheet2 styles, BasedOnStyle style, boolean keepTogether, TableFormat tableFormat) throws OfficeException {
		runs = new ArrayList<OleContext>();

		// Iterate through the paragraph and create run objects
		ContentVisitor childVisitor = new ContentVisitor(styles, style, tableFormat, keepTogether);
		forEachChild(p, childVisitor);
		
		// Bookmarks still pending after the last child go after the final run as trailing content.
		// If there are no runs at all, they are added to the paragraph's comments list instead.
		if (!childVisitor.pendingBookmarks.isEmpty()) {
			if (!runs.isEmpty()) {
				runs.get(runs.size() - 1).addTrailingRuns(childVisitor.pendingBookmarks);
			} else {
				comments.addAll(childVisitor.pendingBookmarks);
			}
		}
	}

	private interface ChildVisitor {
		void visit(XmlObject n, QName name) throws OfficeException;
	}

	/**
	 * Visits only direct children, in document order. Nested content is reached when a visitor
	 * calls this again, as for smart tags, content controls, fields and hyperlinks.
	 */
	private static void forEachChild(XmlObject p, ChildVisitor visitor) throws OfficeException {

		XmlCursor nodeIter = p.newCursor();
		if (nodeIter.toFirstChild()) {
			do {
				visitor.visit(nodeIter.getObject(), nodeIter.getName());
			} while (nodeIter.toNextSibling());
		}
	}

	/**
	 * Turns each direct child into runs appended to the enclosing paragraph's list, and collects
	 * bookmarks until a suitable run can take them. The table format is passed on to every run it
	 * creates.
	 */
	private class ContentVisitor implements ChildVisitor {
		StyleSheet2 document;
		BasedOnStyle paragraphProps;
		List<BookmarkName> pendingBookmarks = new ArrayList<BookmarkName>();
		boolean keepTogether;
		TableFormat listContext;

		ContentVisitor(StyleSheet2 document, BasedOnStyle props, TableFormat tableFormat, boolean keepTogether) {
			this.document = document;
			this.paragraphProps = props;
			this.keepTogether = keepTogether;
			this.listContext = tableFormat;
		}

		@Override
		public void visit(XmlObject n, QName name) throws OfficeException {
			if (n instanceof CTR) {
				// Run
				
				OleContext node = new OleContext(document, Paragraph2.this, (CTR) n, paragraphProps, keepTogether, listContext);
				
				// A run that needs splitting and holds more than one inner run is replaced by its
				// split pieces. The last piece is then checked as the target for pending
				// bookmarks.
				if (node.needsSplit() && node.runs.size() > 1) {
					// May be multiple ContentRuns
					List<OleContext> splitNodes = node.splitRuns();
					// Get last run in list
					node = splitNodes.get(splitNodes.size() - 1);
					// Add nodes from split
					runs.addAll(splitNodes);
				} else {
					// Add node
					runs.add(node);
				}
					
				// Bookmarks attach as leading content only to a run that does not need splitting.
				// Otherwise they stay pending for a later run, or end up trailing the last run.
				if (!pendingBookmarks.isEmpty() && !node.needsSplit()) {
					node.addLeadingRuns(pendingBookmarks);
					pendingBookmarks.clear();
				}
				
			} else if (n instanceof CTHyperlink) {
				CTHyperlink h = (CTHyperlink) n;

				// Look for the link URL
				NamedFlag linkId = null;

				// An in-document anchor takes priority over a relationship id. The boolean on
				// NamedFlag is true for an anchor and false for a URL.
				if (h.isSetAnchor()) {
					String anchor = h.getAnchor();
					linkId = new NamedFlag(anchor, true);
				} else if (h.isSetId()) {
					XWPFHyperlink hyperlink = Paragraph2.this.document.getHyperlink(h.getId());
					if (hyperlink != null) {
						String link = hyperlink.getURL();
						linkId = new NamedFlag(link, false);
					}
				}

				// A hyperlink with neither target, or whose id has no registered hyperlink, is
				// skipped together with all its child runs and bookmarks.
				if (linkId == null)
					return;


				// The hyperlink visitor shares this pending list, so bookmarks gathered before the
				// link can attach to its first run, and any left over carry forward.
				addHyperlink(h, linkId, document, paragraphProps, pendingBookmarks);

			} else if (n instanceof CTBookmark) {
				CTBookmark bookmark = (CTBookmark) n;
				// Bookmarks stay pending here until a run is added.
				pendingBookmarks.add(new BookmarkName(bookmark));

			} else if (n instanceof CTSmartTagRun) {
				// Smart tag wrappers are transparent: their children are visited by this same
				// visitor.
				forEachChild(n, this);

			} else if (n instanceof CTSdtRun) {
				CTSdtRun sdtRun = (CTSdtRun) n;
				CTSdtPr pPr = sdtRun.getSdtPr();
				if (pPr != null) {
					// A content control with data-bound text becomes a single run built from that
					// text and the control properties. Missing or empty bound text falls back to
					// visiting the control's own content.
					String sdt = com.solvalio.font2.Alignment.readDataBindingText(pPr, Paragraph2.this.document);
					if (sdt != null && !sdt.isEmpty()) {
						runs.add(new OleContext(document, Paragraph2.this, sdt, paragraphProps, keepTogether, listContext, pPr));
					} else {
						forEachChild(sdtRun.getSdtContent(), this);
					}
				} else {
					// No header element, pass children to handler
					forEachChild(sdtRun.getSdtContent(), this);
				}
				
			} else if (n instanceof CTSimpleField) {
				CTSimpleField simple = (CTSimpleField) n;
				String field = simple.getInstr();					
				// A field without an instruction is skipped together with its children. Otherwise
				// it becomes, in order: an empty form-field run, a run holding the instruction
				// text, a break run, the field's child content, and then an empty run.
				if (field != null) {
					FormFieldRun formField = new FormFieldRun(null, null);
					OleContext ole = new OleContext(document, Paragraph2.this, paragraphProps, formField, listContext);
					runs.add(ole);
					
					// Pending bookmarks lead the first run of the field sequence.
					if (!pendingBookmarks.isEmpty()) {
						ole.addLeadingRuns(pendingBookmarks);
						pendingBookmarks.clear();
					}

						
					// Create a run for the field text
					OleContext run = new OleContext(document, Paragraph2.this, paragraphProps, field, listContext);
					runs.add(run);
					
					OleContext last = new OleContext(document, Paragraph2.this, paragraphProps, new BreakRun(), listContext);
					runs.add(last);
					
					
					// The field's own child runs and bookmarks are visited here, between the break
					// run and the closing empty run.
					forEachChild(simple, this);
					
					run = new OleContext(document, Paragraph2.this, paragraphProps, new EmptyRun(), listContext);
					runs.add(run);
				}

			}
		}
	}
	
	/**
	 * Runs inside the link go straight into the paragraph's run list through HyperlinkVisitor.
	 */
	private void addHyperlink(CTHyperlink h, NamedFlag linkId, StyleSheet2 document, BasedOnStyle paragraphProps, List<BookmarkName> pendingBookmarks) throws OfficeException {

		forEachChild(h, new HyperlinkVisitor(document, paragraphProps, linkId, pendingBookmarks));
		
	}

	/**
	 * Handles only runs and bookmarks that sit directly inside a hyperlink; any other child is
	 * passed over.
	 */
	private class HyperlinkVisitor implements ChildVisitor {
		StyleSheet2 document;
		BasedOnStyle paragraphProps;
		NamedFlag target;
		List<BookmarkName> bookmarks;

		HyperlinkVisitor(StyleSheet2 document, BasedOnStyle props, NamedFlag target, List<BookmarkName> bookmarks) {
			this.document = document;
			this.paragraphProps = props;
			this.target = target;
			this.bookmarks = bookmarks;
		}

		@Override
		public void visit(XmlObject n, QName name) throws OfficeException {
			if (n instanceof CTR) {

				// Runs inside links never use keepTogether and take the style sheet's default
				// table style instead of the paragraph's table format. Each run is tagged with the
				// link target.
				OleContext node = new OleContext(document, Paragraph2.this, (CTR)n, paragraphProps, false, document.getDefaultTableStyle());
				runs.add(node);
				node.setMarker(target);

				if (!bookmarks.isEmpty()) {
					node.addLeadingRuns(bookmarks);
					bookmarks.clear();
				}

			} else if (n instanceof CTBookmark) {

				CTBookmark bookmark = (CTBookmark) n;
				bookmarks.add(new BookmarkName(bookmark));
			}
		}
	}

	/**
	 * Fetches the first indent measurement for this paragraph (in points)
	 */
	@Override
	public float getFirstLineIndent() {
		// Auto spacing forces a fixed 14 pt. A relative value is resolved against the 240-twip
		// default, and with no value the indent is 0.
		if (isAutoSpacingBefore()) return 14.0F;
		// Precedence runs from the after-autospacing flag, to the after-lines relative value, to
		// the absolute space-after measure.
		LengthResolver spaceBefore = props.getAfterLines();
		if (spaceBefore != null) return spaceBefore.resolve(defaultMeasure());
		Measure indent = props.getSpaceAfter();
		if (indent != null) return indent.getPointsFloat();
		return 0.0f; 
	}
	
	/**
	 * 240 twips at 20 twips per point is 12 pt. This one instance is the base for every
	 * line-relative and character-relative value in this class.
	 */
	private static final TwipsMeasure defaultWidth = new TwipsMeasure(240); // 12.0f
	
	private Measure defaultMeasure() {
		return defaultWidth;
	}
	
	/**
	 * Fetches the leading float indent (in points)
	 */
	@Override
	public float getLeftIndent() {
		// Auto spacing forces a fixed 14 pt; otherwise the same 12 pt base applies as in
		// getFirstLineIndent.
		if(isAutoSpacingAfter()) return 14.0F;
		// Same precedence as above, but over the before-autospacing flag, the before-lines value
		// and the space-before measure.
		LengthResolver indent = props.getBeforeLines();
		if (indent != null) return indent.resolve(defaultMeasure());
		Measure run = props.getSpaceBefore();
		if (run != null) return run.getPointsFloat();
		return 0.0f;
	}
	
	/**
	 * Answers the after-autospacing flag, which the layout applies to the space above
	 */
	@Override
	public boolean isAutoSpacingBefore() {
		Boolean keep = props.getAfterAutospacing();
		if (keep != null) 	return keep.booleanValue();
		return false;
	}
	
	/**
	 * Answers the before-autospacing flag, which the layout applies to the space below
	 */
	@Override
	public boolean isAutoSpacingAfter() {
		Boolean keep = props.getBeforeAutospacing();
		if (keep != null) 	return keep.booleanValue();
		return false;
	}
	
	@Override
	public float scale(float height) {
		// Maps a natural line height to the laid-out height, and returns it unchanged when no
		// spacing is set. The rule is matched case-insensitively by prefix: "exact" returns the
		// fixed measure unless it is zero, and "at" returns the larger of the measure and the
		// height. Any other or missing rule converts the height to twips and resolves it through
		// the relative value; e.g. 12 pt becomes 240 twips before resolving.
		MeasurePair spacing = props.getLineSpacing();
		if (spacing == null) return height;
		// Check spacing rule
		String rule = props.getLineRule();
		if (rule != null) {
			String lowerRule = rule.toLowerCase();
			if (lowerRule.startsWith("exact")) {
				Measure absolute = spacing.getMeasure();
				float abs = absolute.getPointsFloat();
				if (abs == 0.0f) {
					return height;
				}
				return abs;
			}
			if (lowerRule.startsWith("at")) {
				Measure atleast = spacing.getMeasure();
				float at = atleast.getPointsFloat();
				return Math.max(at, height);
			}
		}
		LengthResolver resolver = spacing.getRelative();
		return resolver.resolve(new TwipsMeasure(height * 20.0f));
	}

	@Override
	public boolean isVertical() {
		// True only when spacing and a rule are both present and the rule is neither exact nor
		// at-least. With no rule this gives false, even though scale then still resolves
		// relatively.
		MeasurePair spacing = props.getLineSpacing();
		String ruleStr = props.getLineRule();
		if (spacing == null || ruleStr == null) return false;
		String rule = ruleStr.toLowerCase();
		return !rule.startsWith("exact") && !rule.startsWith("at");
	}
	
	/**
	 * Base for first-line adjustments: the first run's font size in points, or 12 pt when there
	 * are no runs.
	 */
	private float getBaseWidth() {
		if (!runs.isEmpty()) {
			return runs.get(0).getFontSize().getPointsFloat();
		}
		return defaultMeasure().getPointsFloat();
	}

	@Override
	public float getSpaceBefore() {
		// Starts from the getRightIndent value and lets the first-line operation adjust it against
		// the base width. Without that operation, the value is returned unchanged.
		IndentOp tabs = props.getFirstLineIndent();
		if (tabs != null) {
			return tabs.apply(getRightIndent(), getBaseWidth());
		}
		return getRightIndent();
	}
	
	@Override
	public float getSpaceAfter() {
		// The character-based value, applied to the 12 pt default, wins over the absolute right
		// indent; with neither set the result is 0.
		PercentScalable before = props.getRightCharsIndent();
		if (before != null) {
			Measure measure = before.applyTo(defaultMeasure());
			return measure.getPointsFloat();
		}
		Measure measure = props.getRightIndent();
		if (measure != null) {
			return measure.getPointsFloat();
		}
		return 0.0f;
	}

	/**
	 * Fetches the trailing float indent (in points)
	 */
	@Override
	public float getRightIndent() {
		// Reads the left-side indent: first the character-based value applied to the 12 pt
		// default, then the absolute measure, else 0.
		PercentScalable indent = props.getLeftCharsIndent();
		if (indent != null) {
			Measure measure = indent.applyTo(defaultMeasure());
			return measure.getPointsFloat();
		}
		Measure f = props.getLeftIndent();
		if (f != null) {
			return f.getPointsFloat();
		}
		return 0.0f;
	}

	@Override
	public LayerList getFont() {
		
		// Uses the paragraph's tab stops, or a new list over the style sheet's default tabs. When
		// getSpaceBefore comes out below getRightIndent, a stop is added at the getRightIndent
		// position if none exists; e.g. 36 pt against 18 pt adds a stop at 36.
		LayerList tabs = props.getTabStops();
		if (tabs == null) {
			tabs = new LayerList(document.getStyleDefinitions().getDefaultTabs());
		}
		
		float before = getSpaceBefore();
		float after = getRightIndent();
		if (before < after) {
			// Add LayerItem from the right of previous text to the absolute tab stop
			tabs.addTabIfAbsent(new LayerItem(after));
		}
		return tabs;
	}

	/**
	 * Creates the renderer for the paragraph
	 */
	@Override
	public Flowable createRenderer() {
		// When isKeepLinesTogether is true, the layout is wrapped in a caching layer; otherwise it is used
		// directly.
		if (isKeepLinesTogether()) {
			return new CachingLayoutWrapper(new ParagraphLayout(this));
		}
		return new ParagraphLayout(this);
	}

	@Override
	public Alignment getAlign() {
		// Unset alignment defaults to left.
		Alignment align = props.getAlignment();
		if (align != null) return align;
		return Alignment.LEFT;
	}
	

	@Override
	public boolean isContextualSpacing() {
		Boolean bidi = props.getContextualSpacing();
		if (bidi != null) return bidi;
		return false;
	}


	@Override
	public String getName() {
		return props.getOwnerName();
	}

	@Override
	public boolean isUnderline() {
		// Reports the page-break-before property; unset means false.
		Boolean justify = props.getPageBreakBefore();
		if (justify != null) {
			return justify;
		}
		return false;
	}

	@Override
	public List<? extends TextSection> getRuns() {
		// Returns the parsed lines, not the raw run list.
		return lines;
	}

	public boolean isLastLineBreak() {
		if (!lines.isEmpty()) {
			return lines.get(lines.size()-1).isBreak();
		}
		return false;
	}

	@Override
	public boolean isWidowControl() {
		// True exactly when a numbering label exists.
		if (listInfo != null) return true;
		return false;
	}

	@Override
	public TextBlockSource getAlignment() {
		// The numbering label's text block, or null for an unnumbered paragraph.
		if (listInfo != null) return listInfo.getLabel();
		return null;
	}

	/**
	 * Retrieves an image by name
	 */
	public ImageSource lookupFont(String name) throws com.solvalio.bb.docx.WordDocument2.WordDocumentException {
		return document.getPictureData(name);
	}

	/**
	 * Retrieves the formatted text of the paragraph
	 * @throws OfficeException 
	 */
	@Override
	public AttributedString getText() throws OfficeException {
		// Create a run from the paragraph marker
		PilcrowRun attributedRun = new PilcrowRun(textContent);
		// Built from the paragraph mark run alone; the body text is reached through the lines from
		// getRuns.
		return attributedRun.toAttributedString();
	}
	
	/**
	 * Retrieves the paragraph mark text content of the paragraph
	 */
	@Override
	public ParagraphMarkRun getBorderStyle() {
		return textContent;
	}


	@Override
	public void replaceLines(List<NamedMarker> comments) {
		// Appends to the comments list; nothing already there is removed.
		this.comments.addAll(comments);
	}
	
	@Override
	public void addLines(List<NamedMarker> comments) {
		pendingComments.addAll(comments);
	}

	public DocumentContext getDocument() {
		return document;
	}

	@Override
	public boolean isJustified() {
		// Reports whether the paragraph carries section properties, as found by the constructor.
		return sectionStart;
	}

	@Override
	public Color getColor() throws OfficeException {
		// Paragraph shading colour, falling back to the page context's background colour.
		Color color = props.getShadingColor();
		if (color != null) {
			return color;
		}
		return pageContext.getBackgroundColor();
	}

	@Override
	public EdgeSet getEdges() {
		return props.getParagraphBorders();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("<P>");
		if (listInfo != null) 
			builder.append(listInfo.toString());
		for(ParsedLine line : lines) {
			builder.append(line.toString() + "\n");
		}
		builder.append("</P>");
		return builder.toString();
	}

	@Override
	public boolean isRtl() {
		return true;
	}

	@Override
	public int getOutlineWidth() {
		// Maps outline levels 0 to 8 onto 1 to 9; unset, or 9 and above, gives -1. E.g. level 0
		// returns 1.
		Integer lvl = props.getOutlineLevel();
		if (lvl == null) return -1;
		if (lvl.intValue() >= 9) return -1;
		return lvl.intValue() + 1;
	}
	
	/**
	 * Retrieves the numbering level in effect
	 */
	@Override
	public int getLineSpacingRule() {
		// Returns the numbering id stored by the constructor, or -1 when there is none.
		return numberingLevel;
	}
	
	public boolean isBlankSectionEnd() {
		// A section-break paragraph that has no runs at all.
		return isJustified() && runs.isEmpty();
	}

	@Override
	public LineSpacing getTabs() {
		return props.getFrame();
	}

	@Override
	public boolean isHyphenated() {
		// Reads widow control. Unset defaults to true, unlike the other flags here, which default
		// to false.
		Boolean include = props.getWidowControl();
		if (include != null) return include.booleanValue();
		return true;
	}

	/**
	 * Replaces the paragraph content with the given text, kept in the first run
	 */
	public void replaceText(String text) throws OfficeException {
		// Keeps only the first run, sets the new text on it and rebuilds the lines; every other
		// run is dropped. An empty paragraph is left unchanged, so the text is discarded. The list
		// label is not touched.
		if (!runs.isEmpty()) {
			OleContext first = runs.get(0);
			first.setText(text);
			runs.clear();
			runs.add(first);
			lines = LineParser.buildLines(runs, document.getDocumentState().getLayoutEngine(), this, false);
		}
	}

	@Override
	public boolean isRightToLeft() {
		Boolean include = props.getBidi();
		if (include == null) return false;
		return include.booleanValue();
	}
	
	@Override
	public boolean isKeepLinesTogether() {
		Boolean keepTogether = props.getKeepLines();
		// Only an explicit true counts; createRenderer depends on this to choose the caching
		// wrapper.
		if (keepTogether == null || !keepTogether) return false;
		return true;
	}

	@Override
	public boolean isKeepWithNext() {
		Boolean keepNext = props.getKeepNext();
		if (keepNext == null || !keepNext) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isParagraphMarkHidden() {
		Boolean b = props.getParagraphMarkHidden();
		if (b != null && b) return true;
		return false;
	}
}
