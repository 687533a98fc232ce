/*
 * Turns one WordprocessingML run, a field node, a plain string or a content-control value into
 * Marker objects in the inherited runs list, with a run style resolved from the stylesheet. Every
 * constructor resolves style first, through initStyleFromRun or initStyleFromSdt, and then calls
 * applyText. The run constructor also walks the run's children twice: once in extractText to
 * collect characters and once in buildRuns to turn each child into markers. hasFieldContent
 * records field characters and instructions, and needsSplit and splitRuns use it to separate field
 * nodes from other content into sibling contexts that share one style source.
 */
package com.solvalio.bb.paragraph;

import com.solvalio.office.OfficeException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDrawing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFldChar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSym;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText;
import org.apache.xmlbeans.XmlBeans;
import com.solvalio.parts.OleObject;
import com.solvalio.shapes.DefaultLayoutProperties;
import com.solvalio.util.LicenseValidator;
import com.solvalio.layout.ContentAdapter;
import com.solvalio.bb.docx.ThemeResolver;
import com.solvalio.bb.footnotes.FootnoteLayoutFactory;
import com.solvalio.bb.footnotes.FootnoteReference;
import com.solvalio.bb.footnotes.FootnoteSeparator;
import com.solvalio.bb.b.formfield.FieldLabel;
import com.solvalio.bb.shape.text.DrawingParser;
import com.solvalio.bb.shape.text.VmlShapeParser;
import com.solvalio.bb.shape.text.run.BreakRun;
import com.solvalio.bb.shape.text.run.EmptyRun;
import com.solvalio.bb.shape.text.run.FormFieldRun;
import com.solvalio.bb.shape.text.run.HiddenPilcrowRun;
import com.solvalio.bb.shape.text.run.ListMarkerRun;
import com.solvalio.bb.shape.text.run.PlainPilcrowRun;
import com.solvalio.bb.shape.text.run.StyledPilcrowRun;
import com.solvalio.bb.shape.text.run.SymbolRun;
import com.solvalio.bb.shape.text.run.ParagraphStyle;
import com.solvalio.bb.shape.text.run.TextRun;
import com.solvalio.word.styles.StyleSheet2;
import com.solvalio.bb.b.e.paragraph.BasedOnStyle;
import com.solvalio.bb.runstyles.CascadingRunProperties;
import com.solvalio.bb.runstyles.EmptyRunProperties2;
import com.solvalio.bb.runstyles.RunProperties;
import com.solvalio.bb.runstyles.XmlRunProperties;
import com.solvalio.bb.table.model.TableFormat;
import com.solvalio.bb.marker.TextMarker;
import com.solvalio.bb.text.Alignment;
import com.solvalio.bb.text.node.ContainerNode;
import com.solvalio.bb.text.node.Marker;
import com.solvalio.xml.XmlUtil;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * Run built from a run element, a field node, plain text or a content control. isFieldContent reports
 * whether any field content was seen.
 */
public class OleContext extends BaseTextRun {

	/**
	 * Set through setMarker and handed back by getFont; it is null until setMarker is called.
	 */
	private TextMarker owner;
	/**
	 * Theme lookup passed to DrawingParser for drawings found directly in the run or in an
	 * AlternateContent choice.
	 */
	private ThemeResolver themeResolver;
	/**
	 * Set by field chars, instruction text, the field and text constructors, and the field pieces
	 * made by splitRuns; read by isFieldContent and needsSplit.
	 */
	private boolean hasFieldContent;

	public OleContext(StyleSheet2 styles, Paragraph2 owner, CTR run, BasedOnStyle basedOn, boolean ignoreBreaks,
			TableFormat tableFormat) throws OfficeException {
		super(owner);

		// Text is gathered before style resolution and applied afterwards; markers are built last,
		// once style and text are in place.
		String text = extractText(run, ignoreBreaks);
		themeResolver = styles.getThemeStyles();

		initStyleFromRun(basedOn, run, styles, tableFormat);

		applyText(text);

		buildRuns(run, ignoreBreaks);
	}

	protected OleContext(StyleSheet2 styles, Paragraph2 owner, BasedOnStyle basedOn, ContainerNode field, TableFormat tableFormat)
			throws OfficeException {
		super(owner);
		themeResolver = styles.getThemeStyles();

		// With no run element, no direct run properties or run character style apply, only the
		// defaults, basedOn and table format.
		initStyleFromRun(basedOn, (CTR) null, styles, tableFormat);

		applyText("");
		hasFieldContent = true;

		// The field node is the only marker, and because hasFieldContent is set, needsSplit
		// reports false for this context.
		runs.add(field);
	}

	protected OleContext(StyleSheet2 styles, Paragraph2 owner, BasedOnStyle basedOn, String text, TableFormat tableFormat)
			throws OfficeException {
		super(owner);
		themeResolver = styles.getThemeStyles();

		initStyleFromRun(basedOn, (CTR) null, styles, tableFormat);

		applyText(text);
		hasFieldContent = true;

		// Adds a single TextRun, the same marker type addInstruction uses for instruction text.
		runs.add(new TextRun(text, this));
	}

	/**
	 * Used only by splitRuns, which copies the shared state into each new instance field by field.
	 */
	private OleContext() {
	}

	public OleContext(StyleSheet2 styles, Paragraph2 owner, String text, BasedOnStyle basedOn, boolean ignoreBreaks,
			TableFormat tableFormat, CTSdtPr field) throws OfficeException {
		super(owner);
		String fieldValue = text;
		themeResolver = styles.getThemeStyles();

		initStyleFromSdt(basedOn, field, styles, tableFormat);

		applyText(fieldValue);

		// Unlike the field and text constructors, this one leaves hasFieldContent false and stores
		// the value as one SymbolRun.
		runs.add(new SymbolRun(fieldValue, this));
	}

	private String extractText(CTR run, boolean ignoreBreaks) throws OfficeException {
		String text = ""; //$NON-NLS-1$

		// Collects the text of every w:t and w:instrText child, since both are CTText, plus each
		// w:sym character; field chars, drawings, breaks and all other children add nothing.
		XmlCursor cur = run.newCursor();
		if (cur.toFirstChild()) {
			do {
				XmlObject obj = cur.getObject();
				if (obj instanceof CTText) {
					CTText node = (CTText) obj;
					text += node.getStringValue();
				} else if (obj instanceof CTSym) {
					CTSym node = (CTSym) obj;
					byte[] charArr = node.getChar();

					if (charArr != null) {
						// Builds the char from the first two bytes, high byte first: bytes 0x00,
						// 0x41 give U+0041. The array needs at least two bytes.
						char ch = (char) (((0xFF & charArr[0]) << 8) | (0xFF & charArr[1]));
						text += ch;
					}
				} else if (!(obj instanceof CTFldChar) && !(obj instanceof CTDrawing) && !(obj instanceof CTBr)) {

					QName name = cur.getName();
					// if it's a tabstop or carriage return we don't care
					// about it for our label
					if (name.getLocalPart().equals("cr") || name.getLocalPart().equals("tab")) {
						// Do nothing
					} else

					if (name.getLocalPart().equals("object") || name.getLocalPart().equals("pict")) {

					}

					if (name.getLocalPart().equals("AlternateContent")) {
					}
				}

			} while (cur.toNextSibling());
		}

		return text;
	}

	/**
	 * Walks the run's children in document order and appends markers for each one. The
	 * noBreakHyphen and AlternateContent checks sit outside the else-if chain, so they are tested
	 * for every child that reaches the final else branch.
	 */
	private void buildRuns(CTR run, boolean ignoreBreaks) throws OfficeException {
		XmlCursor cur = run.newCursor();
		if (cur.toFirstChild()) {
			do {
				XmlObject obj = cur.getObject();
				QName name = cur.getName();

				if (obj instanceof CTFldChar) {
					addFieldChar((CTFldChar) obj);
				} else if (obj instanceof CTText) {
					if (name.getLocalPart().equals("instrText")) {
						addInstruction((CTText) obj);
					} else {
						addText((CTText) obj);
					}
				} else if (obj instanceof CTSym) {
					CTSym node = (CTSym) obj;
					addSymbol(node);
				} else if (obj instanceof CTDrawing) {
					CTDrawing drawing = (CTDrawing) obj;
					Marker marker = DrawingParser.parseDrawing(drawing, this, themeResolver, context.getDocument());
					if (marker == null) {
						LicenseValidator.debugPrint("Unable to parse Word Drawing element: " + obj); //$NON-NLS-1$
					} else {
						runs.add(marker);
					}
				} else {
					if (name.getLocalPart().equals("noBreakHyphen")) {
						// U+2011 is the non-breaking hyphen character.
						runs.add(new SymbolRun("\u2011", this));
					}

					if (obj instanceof CTBr) {
						addBreak((CTBr) obj, ignoreBreaks);
					} else if (name.getLocalPart().equals("cr")) {
						runs.add(new StyledPilcrowRun(this));
					} else if (name.getLocalPart().equals("tab")) {
						runs.add(new ParagraphStyle(this));
					} else if (name.getLocalPart().equals("ptab")) {
						// Only the alignment attribute is read: center and right map to their
						// Alignment values, and any other value gives LEFT. No marker is added
						// when the attribute is absent.
						XmlCursor cursor = obj.newCursor();
						if (cursor.toFirstAttribute()) {
							do {
								if (cursor.getName().getLocalPart().equals("alignment")) {
									String val = cursor.getTextValue();
									Alignment a = Alignment.LEFT;
									if ("center".equals(val)) {
										a = Alignment.CENTER;
									} else if ("right".equals(val)) {
										a = Alignment.RIGHT;
									}
									runs.add(new ParagraphStyle(this, true, a));
									break;
								}
							} while (cursor.toNextAttribute());
						}
					} else if (name.getLocalPart().equals("footnoteReference")) {
						// The reference marker is followed by a SymbolRun that shows the footnote
						// id in a reduced, raised font.
						FootnoteReference reference = new FootnoteReference(obj.xmlText(), context.getDocument());
						String footnoteId = reference.getFootnoteId();
						runs.add(reference);
						runs.add(new SymbolRun(footnoteId, this) {
							@Override
							public java.util.Map<? extends AttributedCharacterIterator.Attribute, Object> getProperties()
									throws OfficeException {
								Map<? extends AttributedCharacterIterator.Attribute, Object> styleAttributes = super.getProperties();
								Map<AttributedCharacterIterator.Attribute, Object> updated = new HashMap<AttributedCharacterIterator.Attribute, Object>(styleAttributes);
								Object fontValue = updated.get(TextAttribute.FONT);
								if (fontValue instanceof Font) {
									Font correctedFont = (Font) fontValue;
									// Scales the font to two thirds and shifts it by minus a third
									// of its size on y, which is upward in Java2D; a 12 pt font
									// draws at 8 pt, 4 pt higher.
									correctedFont = correctedFont.deriveFont(
											new AffineTransform(0.66666666666666666, 0, 0, .66666666666666666, 0,
													((-1.0 / 3.0) * correctedFont.getSize2D())));
									updated.put(TextAttribute.FONT, correctedFont);
								}
								return updated;
							}
						});
					} else if (name.getLocalPart().equals("footnoteRef")) {
						runs.add(new FootnoteLayoutFactory(this));
					} else if (name.getLocalPart().equals("separator")) {
						runs.add(new ContentAdapter(new FootnoteSeparator(), new DefaultLayoutProperties(0F, 0F)));
					} else if (name.getLocalPart().equals("object") || name.getLocalPart().equals("pict")) {
						// check for an embedded object first, then fall back to the vml shape
						OleObject ole = VmlShapeParser.parseOleObject(obj, context.getDocument(), this);

						ContentAdapter shape = VmlShapeParser.parseVmlShape(obj, context.getDocument(), this);
						if (shape != null) {
							if (ole != null) {
								shape.setResources(ole);
							}
							runs.add(shape);
						} else if (ole != null) {
							LicenseValidator.rethrowIfDev(
									new RuntimeException("Embedded file found, but not graphical content representation was able to be created")); //$NON-NLS-1$
						} else {
							LicenseValidator.debugPrint(
									"Unable to parse xml element that appears to represent a VML object, currently we do not support all VML objects and data: " //$NON-NLS-1$
											+ obj);
						}
					}
					if (name.getLocalPart().equals("AlternateContent")) {
						addAlternateContent(obj);
					}
				}
			} while (cur.toNextSibling());
		}
	}

	private void addText(CTText node) {
		String text = node.getStringValue();
		if (text != null && text.length() > 0) {
			// split based on tab character
			String toks[] = text.split("\t", -1); //$NON-NLS-1$
			for (int i = 0; i < toks.length; i++) {

				if (toks[i].length() > 0) {
					runs.add(new SymbolRun(toks[i], this));
					if (i < toks.length - 1) {
						runs.add(new ParagraphStyle(this));
					}
				} else if (i < toks.length - 1) {
					runs.add(new ParagraphStyle(this));
				}
			}
		}
	}

	private void addInstruction(CTText node) {
		// Marks field content, so needsSplit never splits this context.
		hasFieldContent = true;

		String text = node.getStringValue();
		runs.add(new TextRun(text, this));
	}

	private void addBreak(CTBr node, boolean ignoreBreaks) {
		// A missing type, or one that fails validate, falls to the default PlainPilcrowRun, which
		// ignoreBreaks never suppresses.
		if (node.isSetType() && node.validate()) {
			switch (node.getType().intValue()) {
			case 1:
				// If ignoring breaks don't add this
				if (!ignoreBreaks) {
					runs.add(new ListMarkerRun(this));
				}
				break;
			case 2:
				// If ignoring breaks don't add this
				if (!ignoreBreaks) {
					runs.add(new HiddenPilcrowRun(this));
				}
				break;
			case 3:
			case 0:
			default:
				runs.add(new PlainPilcrowRun(this));
				break;
			}
		} else {
			// If no break type is given then we add the default break
			runs.add(new PlainPilcrowRun(this));
		}
	}

	private void addSymbol(CTSym node) throws OfficeException {

		byte[] charArr = node.getChar();
		if (charArr == null) {
			return;
		}
		// Uses the same two-byte decoding as extractText, then ORs the result with 0xF000: bytes
		// 0x00, 0x41 give 0xF041.
		char ch = (char) (((0xFF & charArr[0]) << 8) | (0xFF & charArr[1]) | 0xF000);
		String str = "" + ch; //$NON-NLS-1$
		String fontName = node.getFont();

		// A symbol without a font name adds no marker, although extractText has already counted
		// its character in the text.
		if (fontName == null) {
			return;
		}
		buildAttributes(str, fontName);

		runs.add(new SymbolRun(str, this));
	}

	private void addAlternateContent(XmlObject obj) throws OfficeException {
		// The drawing in the Choice branch is preferred; the VML Fallback is parsed only when no
		// drawing marker was added.
		if (!addDrawingChoice(obj)) {
			addVmlFallback(obj);
		}
	}

	private boolean addVmlFallback(XmlObject run) throws OfficeException {
		boolean hasContent = false;

		// try vml object
		XmlObject fallback = XmlUtil.findChild(run, "Fallback"); //$NON-NLS-1$
		if (fallback != null) {
			XmlObject vml = XmlUtil.findChild(fallback, "pict"); //$NON-NLS-1$
			if (vml != null) {
				ContentAdapter shape = VmlShapeParser.parseVmlShape(vml, context.getDocument(), this);
				if (shape != null) {
					runs.add(shape);
				} else {
					LicenseValidator
							.debugPrint("Failed to parse VML object " + vml); //$NON-NLS-1$
				}
			}
		}

		return hasContent;
	}

	private boolean addDrawingChoice(XmlObject run) {

		boolean hasContent = false;
		// try drawing
		XmlObject choice = XmlUtil.findChild(run, "Choice"); //$NON-NLS-1$
		if (choice != null) {
			XmlObject drawing = XmlUtil.findChild(choice, "drawing"); //$NON-NLS-1$
			if (drawing != null) {
				// parse and use drawing as choice
				try {
					// Re-parses the found element's XML as CTDrawing so DrawingParser gets the
					// typed bean. A parse failure is swallowed and leaves hasContent false, which
					// sends the caller to the VML fallback.
					CTDrawing ctDrawing = (CTDrawing) XmlBeans.getContextTypeLoader().parse(drawing.xmlText(),
							CTDrawing.type, null);
					Marker marker = DrawingParser.parseDrawing(ctDrawing, this, themeResolver, context.getDocument());
					if (marker != null) {
						runs.add(marker);
						hasContent = true;
					}
				} catch (XmlException e) {
				}
			}
		}

		return hasContent;
	}

	private void addFieldChar(CTFldChar node) {
		// Set before the switch, so field char types outside 1 to 3, which add no marker, still
		// count as field content.
		hasFieldContent = true;

		switch (node.getFldCharType().intValue()) {
		case 1:
			runs.add(new FormFieldRun(node.getFfData(), this));
			break;
		case 2:
			runs.add(new BreakRun());
			break;
		case 3:
			runs.add(new EmptyRun());
			break;
		}
	}

	/**
	 * True when field content was seen: a field char, an instruction, or one of the field or
	 * text constructors.
	 */
	@Override
	public boolean isFieldContent() {
		return hasFieldContent;
	}

	private void initStyleFromSdt(BasedOnStyle basedOn, CTSdtPr pr, StyleSheet2 styles, TableFormat tableFormat) {
		RunProperties otherStyle = EmptyRunProperties2.EMPTY;
		RunProperties defaultChar = styles.getDefaultCharacterStyle();

		CTRPr rPr = null;
		if (pr != null) {
			// Only the content control's own rPr is used, and only when it is set; its first
			// rStyle replaces the default character style if the stylesheet defines that style.
			List<CTRPr> builtInRPrList = pr.isSetRPr() ? java.util.Collections.singletonList(pr.getRPr()) : null;
			if (builtInRPrList != null && !builtInRPrList.isEmpty()) {
				rPr = builtInRPrList.get(0);
			}
		}

		if (rPr != null) {
			otherStyle = new XmlRunProperties(rPr, styles);

			if (rPr.sizeOfRStyleArray() > 0) {
				String rStyle = rPr.getRStyleArray(0).getVal();
				if (styles.getCharacterStyles().containsKey(rStyle)) {
					defaultChar = styles.getCharacterStyles().get(rStyle);
				}
			}
		}

		styleSource = new CascadingRunProperties(styles.getProperties().getRunProperties(), basedOn, defaultChar,
				otherStyle, tableFormat);
	}

	private void initStyleFromRun(BasedOnStyle basedOn, CTR run, StyleSheet2 styles, TableFormat tableFormat) {
		RunProperties otherStyle = EmptyRunProperties2.EMPTY;
		RunProperties defaultChar = styles.getDefaultCharacterStyle();

		CTRPr rPr = null;
		// The field and text constructors pass null here, which keeps EMPTY run properties and the
		// default character style.
		if (run != null) {
			rPr = run.getRPr();
		}

		if (rPr != null) {
			otherStyle = new XmlRunProperties(rPr, styles);

			// Only the first rStyle entry is consulted; an unknown style id keeps the default
			// character style.
			if (rPr.sizeOfRStyleArray() > 0) {
				String rStyle = rPr.getRStyleArray(0).getVal();
				if (styles.getCharacterStyles().containsKey(rStyle)) {
					defaultChar = styles.getCharacterStyles().get(rStyle);
				}
			}
		}

		styleSource = new CascadingRunProperties(styles.getProperties().getRunProperties(), basedOn, defaultChar,
				otherStyle, tableFormat);
	}

	@Override
	public void setMarker(TextMarker tm) {
		this.owner = tm;
	}

	@Override
	public TextMarker getFont() {
		return owner;
	}

	@Override
	public void setLabel(FieldLabel label) {
	}

	@Override
	public void layout() throws OfficeException {
		// Removes hyperlink styling from the style source, then calls applyText with an empty
		// string. Because splitRuns shares styleSource, this also affects sibling contexts from
		// the same split.
		styleSource.stripHyperlinkStyle();
		applyText("");
	}

	/**
	 * True when this run holds a field (a ContainerNode) and is not itself the field part of a
	 * split, so splitRuns has to separate the field from the other content.
	 */
	public boolean needsSplit() {
		// hasFieldContent is checked before the scan: a run that saw a field char or instruction
		// is never split, even when it holds a ContainerNode.
		if (hasFieldContent) {
			return false;
		}
		for (Marker marker : runs) {
			if (marker instanceof ContainerNode) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Groups consecutive non-container markers into one context and gives each ContainerNode its
	 * own context flagged as field content. For markers [A, B, F, C] with F a container, the
	 * result is [A, B], [F], [C]. An empty runs list yields an empty result.
	 */
	public List<OleContext> splitRuns() {
		List<OleContext> rv = new ArrayList<OleContext>();

		ListIterator<Marker> it = runs.listIterator();
		while (it.hasNext()) {
			OleContext newContext = new OleContext();
			// All pieces share the same attribute, owner, context, style source and theme objects
			// by reference.
			newContext.attributes = attributes;
			newContext.owner = owner;
			newContext.context = context;
			newContext.styleSource = styleSource;
			newContext.themeResolver = themeResolver;

			Marker akse = it.next();
			if (!(akse instanceof ContainerNode)) {
				newContext.runs.add(akse);
				while (it.hasNext()) {
					akse = it.next();
					if (akse instanceof ContainerNode) {
						// Steps back so the next outer pass starts its own context with this
						// container.
						it.previous();
						break;
					}
					newContext.runs.add(akse);
				}
			} else {
				newContext.runs.add(akse);
				newContext.hasFieldContent = true;
			}

			rv.add(newContext);
		}

		return rv;
	}

	public void setText(String text) {
		// Replaces all markers. Null or empty text leaves none, and hasFieldContent is left as it
		// was.
		runs.clear();
		if (text != null && text.length() > 0) {
			runs.add(new SymbolRun(text, this));
		}
	}
}
