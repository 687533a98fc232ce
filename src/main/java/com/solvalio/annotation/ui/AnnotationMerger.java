/*
 * Merges the editable properties of several selected PDF annotations, or of the styled text in
 * annotation text editors, and reports which values they share and which vary. mergeProperties
 * walks the annotation wrappers and compares each one with the first. It narrows the caller's key
 * vector to the keys every annotation offers. It writes the shared value into the caller's table,
 * or Boolean false or the MULTIPLE_RESULTS text where values differ. The two collect methods
 * compare Swing character attributes against a reference run and return the keys whose values
 * vary. isEditable, getNoteText and getLayer normalise per-annotation data for these comparisons,
 * and drawMultipleMarker paints the gray asterisk used for a mixed value.
 */
package com.solvalio.annotation.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import com.solvalio.editing.TextAnnotationEditor2;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.annotations.AnnotationWrapper;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotation.AnnotationEditor;
import com.solvalio.pdf.annotation.AnnotationStyleSource;
import com.solvalio.pdf.annotation.CaretAnnotation;
import com.solvalio.pdf.annotation.CommentItem;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.FormTextEditor;
import com.solvalio.pdf.annotation.IconAnnotation;
import com.solvalio.pdf.annotation.LinkAnnotation2;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.annotation.SignatureField;
import com.solvalio.pdf.annots.impl.StampAnnotation;
import com.solvalio.pdf.annotation.StrokeStyle;
import com.solvalio.pdf.annotation.TextContentAnnotation;
import com.solvalio.pdf.annotation.WrappedTextAnnotation;
import com.solvalio.pdf.annotation.XfaFontDocument;
import com.solvalio.pdf.annotation.xfa.XfaStyleUtil;
import com.solvalio.pdf.form.field.SignatureWidget;
import com.solvalio.pdf.io.FontFamilyUtil;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.ViewTool;
import com.solvalio.viewer.PdfViewerPanel;

/**
 * Holds only static helpers and key constants; the string keys below name entries of the
 * properties table written by mergeProperties, or items of the difference lists returned by the
 * two collect methods.
 */
public class AnnotationMerger {
	/**
	 * PROP_LOCKED and PROP_UNEDITABLE become true once any merged annotation is locked or not
	 * editable; ALL_WIDGETS and CONTAINS_WIDGETS record whether every annotation, or at least one,
	 * is a field widget.
	 */
	public static final String PROP_LOCKED = "PropLocked";
	public static final String PROP_UNEDITABLE = "PropUneditable";
	public static final String ALL_WIDGETS = "AllWidgets";
	public static final String CONTAINS_WIDGETS = "ContainsWidgets";
	public static final String FONT_SIZE = "FontSize";
	public static final String FONT_BOLD = "FontBold";
	public static final String FONT_ITALIC = "FontItalic";
	public static final String CARET_SIZE = "CaretSize";
	public static final String MARKUP_TYPE = "MarkupType";
	public static final String ROTATION = "Rotation";
	public static final String ICON_NAME = "IconName";
	public static final String INIT_OPEN = "InitOpen";
	public static final String SHOW_NOTE = "ShowNote";
	public static final String NOTE = "Note";
	public static final String AUTHOR = "Author";
	public static final String SUBJECT = "Subject";
	public static final String LAYER = "Layer";
	/** Layer value of annotations without a layer: the "no layer" entry of the dialogs' layer combo. */
	private static final Object NO_LAYER = AnnotationDialog.noLayerLabel;
	/** Layer value of annotations whose layer has no name. */
	private static final Object UNNAMED_LAYER = new Object();
	public static final String MEASURE_NOTE = "MeasureNote";
	public static final String UNDERLINE = "Underline";
	public static final String STRIKETHROUGH = "Strikethrough";
	public static final String REDACTION_ANNOT_FILL = "RedactionAnnotFill";
	public static final String REDACTION_REPEAT_TEXT = "RedactionRepeatText";
	public static final String REDACTION_TEXT = "RedactionText";
	public static final String INCLUDES_TYPEWRITERS = "IncludesTypewriters";

	/**
	 * Translated text stored in place of a note, author, subject, layer, measurement note or
	 * redaction text when the annotations disagree; the merge also compares against it so that a
	 * value already marked as varying is not compared again.
	 */
	protected static final String MULTIPLE_RESULTS = NoteLabels.translator.getString("MultipleResults");

	//merges the properties of Annotations from a PDF to keep only the intersection
	public static void mergeProperties(Vector<StrokeStyle.PropertyKey> props, Hashtable<Object, Object> properties, Vector<AnnotationWrapper> aws,
			PdfViewerPanel viewerPanel, boolean bContent) {
		// props is narrowed in place and properties only receives entries, so callers pass in the
		// full key list and a table to fill; bContent turns on the content comparisons (note,
		// author, subject, layer and the per-type settings). An empty wrapper vector leaves both
		// untouched.
		if (aws.size() == 0) {
			return;
		}
		
		// The first annotation is the reference: every later annotation is compared against it,
		// never against its neighbour. The loop below starts at index 0, so the first is compared
		// with itself, which writes its own values into the table and clears the per-type flags it
		// does not qualify for.
		PdfAnnotation anFirst = annotationAt(aws, 0);
		
		boolean propsAreSame = true;
		// Despite the names, each flag means "every annotation so far matches the first": it
		// starts true, turns false at the first mismatch and is never checked again, so false is
		// written at most once for each key through its flag.
		boolean colorDiff = true, dashDiff = true, textColorDiff = true, widthEqual = true, internalColDiff = true, opacDiff= true, 
				fontDiff = true, fontSizeDiff = true, fontBoldDiff = true, fontItalicDiff = true, underlineDiff = true, strikethroughDiff = true,
				lineStartDiff = true, lineEndDiff = true, horizontalAlignDiff = true, verticalAlignDiff = true;
		// Notes count as shown unless the first annotation is an Annotation whose note is hidden.
		boolean showNoteSame = !(anFirst instanceof Annotation && ((Annotation)anFirst).isNoteHidden());
		
		String note = getNoteText(anFirst);
		String author = anFirst.getCreator();
		String subject = anFirst.getSubject();
		Object layer = getLayer(anFirst);
		// Only text content and wrapped text annotations supply a measurement note here; any other
		// first annotation starts with null.
		String measureNote = anFirst instanceof TextContentAnnotation ? ((TextContentAnnotation)anFirst).getCaptionPrefix() : 
			(anFirst instanceof WrappedTextAnnotation ? ((WrappedTextAnnotation)anFirst).getLeadingText() : null);
		
		// Per-type flags and values start set only in content mode and only when the first
		// annotation has the type; a later annotation of another type turns the flag false or the
		// value null, meaning the setting is not offered.
		boolean sharedCaretSize = bContent && anFirst instanceof CaretAnnotation && !((CaretAnnotation)anFirst).supportsReply();
		boolean sharedRotation = bContent && anFirst instanceof StampAnnotation;
		boolean sharedMarkupType = bContent && anFirst instanceof CommentItem && !((CommentItem)anFirst).supportsReply();
		boolean sharedInitOpen = bContent && anFirst instanceof IconAnnotation;
		String sharedIconName = bContent && anFirst instanceof IconAnnotation ? ((IconAnnotation)anFirst).getNoteIcon() : null;
		String sharedLinkIconName = bContent && anFirst instanceof LinkAnnotation2 ? ((LinkAnnotation2)anFirst).getFileName() : null;
		
		boolean colorDiffRedaction = bContent && anFirst instanceof RedactAnnotation;
		String redactionText = bContent && anFirst instanceof RedactAnnotation ? ((RedactAnnotation)anFirst).getOverlayText() : null;
		boolean sharedRepeatText = bContent && anFirst instanceof RedactAnnotation;

		for (int i = 0; i < aws.size(); ++i) {
			PdfAnnotation ann = annotationAt(aws, i);
			// The key vector keeps only keys every annotation offers; in content mode redactions
			// contribute their extended entry list instead of getPropertyKeys. The style checks
			// below run only for keys still in the vector.
			props.retainAll(ann instanceof RedactAnnotation && bContent ? ((RedactAnnotation)ann).getExtendedEntries() : ann.getPropertyKeys());
			
			// The entry is read with a default of false and written only while it does not read
			// true, so the first locked annotation sets it and later unlocked ones cannot reset
			// it; PROP_UNEDITABLE follows the same rule using isEditable.
			if (StringUtil.toBoolean(properties.get(PROP_LOCKED), false) == false && ann.isLocked())
				properties.put(PROP_LOCKED, ann.isLocked());
			
			boolean contentLocked = !isEditable(ann, viewerPanel);
			if (StringUtil.toBoolean(properties.get(PROP_UNEDITABLE), false) == false && contentLocked) {
				properties.put(PROP_UNEDITABLE, contentLocked);
			}
			
			// ALL_WIDGETS is overwritten while it still reads true, so one non-widget makes it
			// false for good; CONTAINS_WIDGETS is overwritten while false, so one widget makes it
			// true for good. Example: widget, text, widget ends with ALL_WIDGETS false and
			// CONTAINS_WIDGETS true.
			if (StringUtil.toBoolean(properties.get(ALL_WIDGETS), true))
				properties.put(ALL_WIDGETS, ann instanceof FieldWidget);
			
			if (StringUtil.toBoolean(properties.get(CONTAINS_WIDGETS), false) == false)
				properties.put(CONTAINS_WIDGETS, ann instanceof FieldWidget);

			// Once propsAreSame is false every compared value already varies, so the remaining
			// annotations only update the key intersection and the lock and widget entries above.
			if (propsAreSame) {
				if (props.size() > 0) {
					
					if (colorDiff && props.contains(StrokeStyle.colorKey)) {
						// Equal colors store the first annotation's color, or Boolean true when it
						// has none, so a stored false always means the colors differ.
						Color comparisonColor = anFirst.getColor();
						colorDiff = StringUtil.areEqual(comparisonColor, ann.getColor());
						if (!colorDiff)
							properties.put(StrokeStyle.colorKey, false);
						else
							properties.put(StrokeStyle.colorKey, comparisonColor == null ? Boolean.valueOf(true) : comparisonColor);
					}
					
					if (dashDiff && props.contains(StrokeStyle.borderStyleKey)) {
						// Border styles match only when style, intensity, border presence, stroke
						// presence and dash presence all agree; dash arrays are then compared
						// element by element, e.g. {3,2} and {3,2,1} differ by length. Nothing is
						// written when they match.
						dashDiff = anFirst.getBorderStyle() == ann.getBorderStyle() && anFirst.getIntensity() == ann.getIntensity()
								&& anFirst.hasBorder() == ann.hasBorder()
								&& (anFirst.getStroke() == null) == (ann.getStroke() == null)
								&& (anFirst.getStroke() == null || (anFirst.getStroke().getDashArray() == null) == (ann.getStroke().getDashArray() == null));
						
						if (dashDiff && ann.getStroke() != null && ann.getStroke().getDashArray() != null) {
							
							// dashDiff already required equal stroke and dash presence, so the
							// first annotation's dash array is non-null here as well.
							float[] fa1 = anFirst.getStroke().getDashArray();
							float[] fa2 = ann.getStroke().getDashArray();
							
							if (fa1.length == fa2.length) {
								for (int fai = 0; fai < fa1.length; ++fai) {
									if (fa1[fai] != fa2[fai]) {
										dashDiff = false;
										break;
									}
								}
							} else {
								dashDiff = false;
							}
						}
							
						if (!dashDiff)
							properties.put(StrokeStyle.borderStyleKey, Boolean.FALSE);
					}
					
					if (textColorDiff && props.contains(StrokeStyle.textColorKey)) {
						textColorDiff = StringUtil.areEqual(anFirst.getTextColor(), ann.getTextColor());
						if (!textColorDiff)
							properties.put(StrokeStyle.textColorKey, false);
						else
							properties.put(StrokeStyle.textColorKey, anFirst.getTextColor());
					}
					
					if (widthEqual && props.contains(StrokeStyle.lineWidthKey)) {
						// For this key the value comes from getBorderWidth on field widgets and
						// from getOpacity otherwise, chosen separately for each side, and the two
						// are compared with ==.
						double lineWidth = anFirst instanceof FieldWidget ? anFirst.getBorderWidth() : anFirst.getOpacity();
						widthEqual = lineWidth == (ann instanceof FieldWidget ? ann.getBorderWidth() : ann.getOpacity());
						if (!widthEqual)
							properties.put(StrokeStyle.lineWidthKey, false);
						else
							properties.put(StrokeStyle.lineWidthKey, lineWidth);
					}
					
					if (internalColDiff && props.contains(StrokeStyle.internalColorKey)) {
						// Field widgets contribute their background color and others their
						// interior color; a missing color on the first annotation is stored as
						// Boolean true, as for the main color.
						Color interiorColor = anFirst instanceof FieldWidget ? ((FieldWidget) anFirst).getBackgroundColor() : anFirst.getInteriorColor();
						internalColDiff = StringUtil.areEqual(interiorColor,
								(ann instanceof FieldWidget ? ((FieldWidget) ann).getBackgroundColor() : ann.getInteriorColor()));
						if (!internalColDiff)
							properties.put(StrokeStyle.internalColorKey, false);
						else {
							properties.put(StrokeStyle.internalColorKey, interiorColor == null ? Boolean.valueOf(true) : interiorColor);
						}
					}
					
					if (opacDiff && props.contains(StrokeStyle.opacityKey)) {
						// The value under opacityKey is taken from getBorderLineWidth and compared
						// with ==.
						opacDiff = anFirst.getBorderLineWidth() == ann.getBorderLineWidth();
						if (!opacDiff)
							properties.put(StrokeStyle.opacityKey, false);
						else
							properties.put(StrokeStyle.opacityKey, anFirst.getBorderLineWidth());
					}
					
					// The casts require every annotation offering fontKey to implement
					// AnnotationStyleSource, otherwise a ClassCastException follows. Only false is
					// written for a differing font attribute; matching values are not stored here.
					if (props.contains(StrokeStyle.fontKey)) {
						FontFamilyUtil aFirst = ((AnnotationStyleSource) anFirst).getFontInfo();
						FontFamilyUtil ann2 = ((AnnotationStyleSource) ann).getFontInfo();
						if (fontDiff) {
							fontDiff = StringUtil.areEqual(aFirst.getFamily(), ann2.getFamily());
							if (!fontDiff)
								properties.put(StrokeStyle.fontKey, false);
						}
						if (fontSizeDiff) {
							fontSizeDiff = aFirst.getSize() == ann2.getSize();
							if (!fontSizeDiff)
								properties.put(FONT_SIZE, false);
						}
						if (fontBoldDiff) {
							fontBoldDiff = aFirst.isBold() == ann2.isBold();
							if (!fontBoldDiff)
								properties.put(FONT_BOLD, false);
						}
						if (fontItalicDiff) {
							fontItalicDiff = aFirst.isItalic() == ann2.isItalic();
							if (!fontItalicDiff)
								properties.put(FONT_ITALIC, false);
						}
						if (underlineDiff) {
							underlineDiff = ((AnnotationStyleSource) anFirst).isUnderline() == ((AnnotationStyleSource) ann)
									.isUnderline();
							if (!underlineDiff)
								properties.put(UNDERLINE, false);
						}
						if (strikethroughDiff) {
							strikethroughDiff = ((AnnotationStyleSource) anFirst).isStrikethrough() == ((AnnotationStyleSource) ann)
									.isStrikethrough();
							if (!strikethroughDiff)
								properties.put(STRIKETHROUGH, false);
						}
					}
					
					// Line ends and alignments are compared with ==, and a mismatch stores
					// Boolean.FALSE only.
					if (lineStartDiff && props.contains(StrokeStyle.lineStartKey)) {
						lineStartDiff = anFirst.getLineStart() == ann.getLineStart();
						if (!lineStartDiff)
							properties.put(StrokeStyle.lineStartKey, Boolean.FALSE);
					}
					
					if (lineEndDiff && props.contains(StrokeStyle.lineEndKey)) {
						lineEndDiff = anFirst.getLineEnd() == ann.getLineEnd();
						if (!lineEndDiff)
							properties.put(StrokeStyle.lineEndKey, Boolean.FALSE);
					}
					
					if (horizontalAlignDiff && props.contains(StrokeStyle.alignHorizontalKey)) {
						horizontalAlignDiff = anFirst.getHorizontalAlign() == ann.getHorizontalAlign();
						if (!horizontalAlignDiff)
							properties.put(StrokeStyle.alignHorizontalKey, Boolean.FALSE);
					}
					
					if (verticalAlignDiff && props.contains(StrokeStyle.alignVerticalKey)) {
						verticalAlignDiff = anFirst.getVerticalAlign() == ann.getVerticalAlign();
						if (!verticalAlignDiff)
							properties.put(StrokeStyle.alignVerticalKey, Boolean.FALSE);
					}
				}
				
				if (bContent) {
					// A single hidden note turns showNoteSame off; the note text is then no longer
					// merged and SHOW_NOTE is stored as false at the end.
					if (showNoteSame && ann instanceof Annotation && ((Annotation) ann).isNoteHidden()) {
						showNoteSame = false;
					}

					if (showNoteSame && !StringUtil.areEqual(note, MULTIPLE_RESULTS)) {
						// equalOrBothEmpty lets null and an empty text match, keeping the first
						// value; any other difference stores MULTIPLE_RESULTS, after which the
						// text is not compared again. Author and subject follow the same rule.
						note = equalOrBothEmpty(note, getNoteText(ann)) ? note : MULTIPLE_RESULTS;
					}
					
					if (!StringUtil.areEqual(author, MULTIPLE_RESULTS)) {
						author = equalOrBothEmpty(author, ann.getCreator()) ? author : MULTIPLE_RESULTS;
					}
					
					if (!StringUtil.areEqual(subject, MULTIPLE_RESULTS)) {
						subject = equalOrBothEmpty(subject, ann.getSubject()) ? subject : MULTIPLE_RESULTS;
					}
					
					// A null layer is final: once a redaction has been seen, no LAYER entry is
					// written.
					if (layer != null) {
						if (getLayer(ann) == null) { // The other annotation is a redaction, which has no layer
							layer = null;
						}
						else if (!StringUtil.areEqual(layer, MULTIPLE_RESULTS)) { // We haven't set to multiple yet
							// set to multiple if the layer doesn't match the one in this other annotation
							layer = StringUtil.areEqual(layer, getLayer(ann)) ? layer : MULTIPLE_RESULTS;
						}
					}
					
					// Any annotation that is neither a text content annotation with an end arrow
					// nor a dimension wrapped text annotation sets measureNote to null; because
					// the first annotation is checked here too, a non-measurement first leaves it
					// null from the start.
					if (!StringUtil.areEqual(measureNote, MULTIPLE_RESULTS)) {
						if (ann instanceof TextContentAnnotation && ((TextContentAnnotation)ann).hasEndArrow() ||
								ann instanceof WrappedTextAnnotation && ((WrappedTextAnnotation)ann).isDimension()) {
							measureNote = equalOrBothEmpty(measureNote, ann instanceof TextContentAnnotation ? ((TextContentAnnotation)ann).getCaptionPrefix() : ((WrappedTextAnnotation)ann).getLeadingText()) ? 
									measureNote :
									MULTIPLE_RESULTS;
						} else {
							measureNote = null;
						}
					}
					
					// Caret size is compared only while every annotation so far is a caret without
					// reply support; another annotation turns the flag false without writing
					// CARET_SIZE, so no entry means not applicable, while a false entry means the
					// sizes differ.
					if (sharedCaretSize && ann instanceof CaretAnnotation && !((CaretAnnotation)ann).supportsReply()) {
						sharedCaretSize = ((CaretAnnotation)anFirst).getAttachmentSize() == ((CaretAnnotation)ann).getAttachmentSize();
						if (!sharedCaretSize)
							properties.put(CARET_SIZE, Boolean.FALSE);
					} else {
						sharedCaretSize = false;
					}
					
					if (sharedRotation && ann instanceof StampAnnotation) {
						// Rotations are taken modulo 360 and negated on both sides, e.g. 450 and
						// 90 both give -90 and count as equal, while -90 and 270 give 90 and -270
						// and differ.
						sharedRotation = ((StampAnnotation)anFirst).getRotation() % 360 * -1 == ((StampAnnotation)ann).getRotation() % 360 * -1;
						if (!sharedRotation)
							properties.put(ROTATION, Boolean.FALSE);
					} else {
						sharedRotation = false;
					}
					
					if (sharedMarkupType && ann instanceof CommentItem && !((CommentItem)ann).supportsReply()) {
						// The markup subtype is compared only among comment items without reply
						// support, using objectsEqual.
						sharedMarkupType = StringUtil.objectsEqual((Object) anFirst.getSubtype(), (Object) ann.getSubtype());
						if (!sharedMarkupType)
							properties.put(MARKUP_TYPE, Boolean.FALSE);
					} else {
						sharedMarkupType = false;
					}
					
					if (sharedInitOpen && ann instanceof IconAnnotation) {
						sharedInitOpen = ((IconAnnotation)anFirst).isNoteOpen() == ((IconAnnotation)ann).isNoteOpen();
						if (!sharedInitOpen)
							properties.put(INIT_OPEN, Boolean.FALSE);
					} else {
						sharedInitOpen = false;
					}
					
					// The icon name survives only while every annotation is an icon annotation
					// with the same icon; the link file name below follows the same rule for
					// LinkAnnotation2.
					if (sharedIconName != null) {
						sharedIconName = ann instanceof IconAnnotation && StringUtil.areEqual(sharedIconName, ((IconAnnotation)ann).getNoteIcon()) ? sharedIconName : null;
					}
					
					if (sharedLinkIconName != null) {
						sharedLinkIconName = ann instanceof LinkAnnotation2 && StringUtil.areEqual(sharedLinkIconName, ((LinkAnnotation2)ann).getFileName()) ? sharedLinkIconName : null;
					}
					
					// Redaction values are compared only when both are redactions; a non-redaction
					// anywhere clears all three. The overlay font name and font size value feed
					// fontDiff and fontSizeDiff, shared with the style checks above, so either
					// path writes false once.
					if (ann instanceof RedactAnnotation && anFirst instanceof RedactAnnotation) {
						if (colorDiffRedaction) {
							colorDiffRedaction = StringUtil.areEqual(((RedactAnnotation)anFirst).getFillColor(), ((RedactAnnotation)ann).getFillColor());
							if (!colorDiffRedaction)
								properties.put(REDACTION_ANNOT_FILL, Boolean.FALSE);
						}
						
						if (!StringUtil.areEqual(redactionText, MULTIPLE_RESULTS)) {
							redactionText = equalOrBothEmpty(redactionText, ((RedactAnnotation)ann).getOverlayText()) ? redactionText : MULTIPLE_RESULTS;
						}
						
						if (sharedRepeatText) {
							sharedRepeatText  = ((RedactAnnotation)anFirst).isRepeatText() == ((RedactAnnotation)ann).isRepeatText();
							if (!sharedRepeatText)
								properties.put(REDACTION_REPEAT_TEXT, Boolean.FALSE);
						}
						
						if (fontDiff) {
							fontDiff = StringUtil.areEqual(((RedactAnnotation)anFirst).getOverlayFont().getFontName(), ((RedactAnnotation)ann).getOverlayFont().getFontName());
							if (!fontDiff)
								properties.put(StrokeStyle.fontKey, Boolean.FALSE);
						}

						if (fontSizeDiff) {
							fontSizeDiff = ((RedactAnnotation)anFirst).getFontSizeValue() == ((RedactAnnotation)ann).getFontSizeValue();
							if (!fontSizeDiff)
								properties.put(FONT_SIZE, false);
						}
					} else {
						colorDiffRedaction = false;
						redactionText = null;
						sharedRepeatText = false;
					}
				}
				
				// Comparing stops only when layer is null, every flag is false, the note is hidden
				// or at MULTIPLE_RESULTS, both icon names are null, and redaction text, author,
				// subject and measurement note all equal MULTIPLE_RESULTS; if any value could
				// still match, the loop keeps comparing.
				if (layer == null && colorDiff == false && dashDiff == false && textColorDiff == false && opacDiff == false && fontDiff == false && fontSizeDiff == false
						&& fontBoldDiff == false && fontItalicDiff == false && underlineDiff == false && strikethroughDiff == false
						&& lineStartDiff == false && lineEndDiff == false && horizontalAlignDiff == false && verticalAlignDiff == false 
						&& sharedCaretSize == false && sharedRotation == false && !sharedMarkupType && sharedInitOpen == false && internalColDiff == false
						&& widthEqual == false && (!showNoteSame || StringUtil.areEqual(note, MULTIPLE_RESULTS)) && sharedIconName == null && sharedLinkIconName == null
						&& !colorDiffRedaction && !sharedRepeatText && StringUtil.areEqual(redactionText, MULTIPLE_RESULTS)
						&& StringUtil.areEqual(author, MULTIPLE_RESULTS) && StringUtil.areEqual(subject, MULTIPLE_RESULTS) 
						&& StringUtil.areEqual(measureNote, MULTIPLE_RESULTS)) {
					propsAreSame = false;
				}
			}
		}
		
		// Merged texts are written only in content mode and only when non-null, since null means
		// unset or not applicable. The note is written only while notes are shown. Both icon names
		// share ICON_NAME; when both remain, the link file name is written second and replaces the
		// icon name.
		if (bContent) {
			if (!showNoteSame)
				properties.put(SHOW_NOTE, Boolean.FALSE);
			else if (note != null)
				properties.put(NOTE, note);
			
			if (author != null)
				properties.put(AUTHOR, author);
			
			if (subject != null)
				properties.put(SUBJECT, subject);
			
			if (measureNote != null)
				properties.put(MEASURE_NOTE, measureNote);
			
			if (sharedIconName != null)
				properties.put(ICON_NAME, sharedIconName);
			
			if (sharedLinkIconName != null)
				properties.put(ICON_NAME, sharedLinkIconName);
			
			if (redactionText != null)
				properties.put(REDACTION_TEXT, redactionText);
			
			if (layer != null)
				properties.put(LAYER, layer);
		}
	}
	
	/**
	 * Auto-size editors compare the range between caret dot and mark, others the whole document.
	 * Each later position is compared with the attributes at minPos, and a key is added once, when
	 * its flag first turns false. Example: dot 7 and mark 3 compare positions 4, 5 and 6 with 3;
	 * an empty selection compares nothing. INCLUDES_TYPEWRITERS is added for TextAnnotationEditor2
	 * whatever the text holds.
	 */
	public static Vector<Object> collectCaretDifferences(FormTextEditor textAnnotationEditor) {
		int startPos = textAnnotationEditor.isAutoSize() ? textAnnotationEditor.getCaret().getDot() : 0;
		int endPos = textAnnotationEditor.isAutoSize() ? textAnnotationEditor.getCaret().getMark() : textAnnotationEditor.getDocument().getLength();
		int minPos = Math.min(startPos, endPos);
		int maxPos = Math.max(startPos, endPos);
				
		boolean colorDiff = true, fontSizeDiff = true, fontFamilyDiff = true, fontBoldDiff = true, fontItalicDiff = true, 
				underlineDiff = true, strikethroughDiff = true;

		// pInsertRTL tracks whether paragraph alignment matches, reported under
		// alignHorizontalKey.
		boolean pInsertRTL = true;
		
		// The cast requires the editor's document to be an XfaFontDocument; getCharacterElement
		// returns the run containing the given offset.
		XfaFontDocument doc = (XfaFontDocument) textAnnotationEditor.getDocument();
		AttributeSet commonAttributeSet = doc.getCharacterElement(minPos).getAttributes();
		Vector<Object> diffProps = new Vector<Object>();
		
		if (textAnnotationEditor instanceof TextAnnotationEditor2)
			diffProps.add(INCLUDES_TYPEWRITERS);
		
		for (int i = minPos + 1; i < maxPos; i++) {
			AttributeSet thisAttributeSet = doc.getCharacterElement(i).getAttributes();
			
			if (colorDiff) {
				colorDiff = StringUtil.areEqual(StyleConstants.getForeground(commonAttributeSet),
						StyleConstants.getForeground(thisAttributeSet));
				if (!colorDiff)
					diffProps.add(StrokeStyle.textColorKey);
			}
			
			if (fontFamilyDiff) {
				fontFamilyDiff = StringUtil.areEqual(StyleConstants.getFontFamily(commonAttributeSet),
						StyleConstants.getFontFamily(thisAttributeSet));
				if (!fontFamilyDiff)
					diffProps.add(StrokeStyle.fontKey);
			}
			
			if (fontSizeDiff) {
				fontSizeDiff = StringUtil.areEqual(XfaStyleUtil.getFontSize(commonAttributeSet),
						XfaStyleUtil.getFontSize(thisAttributeSet));
				if (!fontSizeDiff)
					diffProps.add(FONT_SIZE);
			}
			
			if (fontBoldDiff) {
				fontBoldDiff = StringUtil.areEqual(StyleConstants.isBold(commonAttributeSet),
						StyleConstants.isBold(thisAttributeSet));
				if (!fontBoldDiff)
					diffProps.add(FONT_BOLD);
			}
			
			if (fontItalicDiff) {
				fontItalicDiff = StringUtil.areEqual(StyleConstants.isItalic(commonAttributeSet),
						StyleConstants.isItalic(thisAttributeSet));
				if (!fontItalicDiff)
					diffProps.add(FONT_ITALIC);
			}
			
			if (underlineDiff) {
				underlineDiff = StringUtil.areEqual(StyleConstants.isUnderline(commonAttributeSet),
						StyleConstants.isUnderline(thisAttributeSet));
				if (!underlineDiff)
					diffProps.add(UNDERLINE);
			}
			
			if (strikethroughDiff) {
				strikethroughDiff = StringUtil.areEqual(StyleConstants.isStrikeThrough(commonAttributeSet),
						StyleConstants.isStrikeThrough(thisAttributeSet));
				if (!strikethroughDiff)
					diffProps.add(STRIKETHROUGH);
			}
			
			if (pInsertRTL) {
				pInsertRTL = StringUtil.areEqual(StyleConstants.getAlignment(commonAttributeSet),
						StyleConstants.getAlignment(thisAttributeSet));
				if (!pInsertRTL)
					diffProps.add(StrokeStyle.alignHorizontalKey);
			}
			
			// every property already differs, nothing more to find
			if (!colorDiff && !fontSizeDiff && !fontBoldDiff && !fontItalicDiff && !fontFamilyDiff && !pInsertRTL && !underlineDiff && !strikethroughDiff) {
				// All eight keys are already in the list, so no further position can add anything.
				return diffProps;
			}
		}
		
		return diffProps;
	}

	/**
	 * Compares text style across all selected editors against the attributes at the start of the
	 * first editor's document, so differences between editors are found as well as within one. The
	 * list must not be empty, since get(0) throws otherwise. Each style key is added at most once.
	 */
	public static Vector<Object> collectSelectionDifferences(List<AnnotationEditor> selectedEditors) {
		boolean colorDiff = true, fontSizeDiff = true, fontFamilyDiff = true, fontBoldDiff = true, 
			fontItalicDiff = true, underlineDiff = true, strikethroughDiff = true;

		boolean pInsertRTL = true;
		// includesTypewriters starts from the first editor and is ORed for each editor; from the
		// first typewriter on, INCLUDES_TYPEWRITERS is appended once per editor, so it can appear
		// more than once.
		boolean includesTypewriters = selectedEditors.get(0) instanceof TypewriterEditor;
		
		Vector<Object> diffProps = new Vector<Object>();
		FormTextEditor fte = selectedEditors.get(0).getTextEditor();
		XfaFontDocument doc = (XfaFontDocument)(fte.getDocument());
		AttributeSet commonAttributeSet = doc.getCharacterElement(fte.getDocument().getStartPosition().getOffset()).getAttributes();

		for (AnnotationEditor editor : selectedEditors) {
			FormTextEditor textAnnotationEditor = editor.getTextEditor();
			int minPos = textAnnotationEditor.getDocument().getStartPosition().getOffset();
			// The end offset is reduced by one to leave out the implicit trailing newline of a
			// Swing document, but an empty document still compares its one element, which holds
			// its style.
			int maxPos = Math.max(minPos + 1, textAnnotationEditor.getDocument().getEndPosition().getOffset() - 1);
			// Only the document is switched to the current editor; the reference attributes stay
			// those of the first editor.
			doc = (XfaFontDocument) textAnnotationEditor.getDocument();
			
			includesTypewriters |= editor instanceof TypewriterEditor;
			if (includesTypewriters)
				diffProps.add(INCLUDES_TYPEWRITERS);
			
			// Example with start offset 0: "abc" has end offset 4, so maxPos is 3 and positions 0
			// to 2 are compared; an empty document has end offset 1, so maxPos is max(1, 0) = 1
			// and only position 0 is compared.
			for (int i = minPos; i < maxPos; i++) {
				AttributeSet thisAttributeSet = doc.getCharacterElement(i).getAttributes();
				
				if (colorDiff) {
					colorDiff = StringUtil.areEqual(StyleConstants.getForeground(commonAttributeSet),
							StyleConstants.getForeground(thisAttributeSet));
					if (!colorDiff)
						diffProps.add(StrokeStyle.textColorKey);
				}
				
				if (fontFamilyDiff) {
					fontFamilyDiff = StringUtil.areEqual(StyleConstants.getFontFamily(commonAttributeSet),
							StyleConstants.getFontFamily(thisAttributeSet));
					if (!fontFamilyDiff)
						diffProps.add(StrokeStyle.fontKey);
				}
				
				if (fontSizeDiff) {
					fontSizeDiff = StringUtil.areEqual(XfaStyleUtil.getFontSize(commonAttributeSet),
							XfaStyleUtil.getFontSize(thisAttributeSet));
					if (!fontSizeDiff)
						diffProps.add(FONT_SIZE);
				}
				
				if (fontBoldDiff) {
					fontBoldDiff = StringUtil.areEqual(StyleConstants.isBold(commonAttributeSet),
							StyleConstants.isBold(thisAttributeSet));
					if (!fontBoldDiff)
						diffProps.add(FONT_BOLD);
				}
				
				if (fontItalicDiff) {
					fontItalicDiff = StringUtil.areEqual(StyleConstants.isItalic(commonAttributeSet),
							StyleConstants.isItalic(thisAttributeSet));
					if (!fontItalicDiff)
						diffProps.add(FONT_ITALIC);
				}
				
				if (underlineDiff) {
					underlineDiff = StringUtil.areEqual(StyleConstants.isUnderline(commonAttributeSet),
							StyleConstants.isUnderline(thisAttributeSet));
					if (!underlineDiff)
						diffProps.add(UNDERLINE);
				}
				
				if (strikethroughDiff) {
					strikethroughDiff = StringUtil.areEqual(StyleConstants.isStrikeThrough(commonAttributeSet),
							StyleConstants.isStrikeThrough(thisAttributeSet));
					if (!strikethroughDiff)
						diffProps.add(STRIKETHROUGH);
				}
				
				if (pInsertRTL) {
					pInsertRTL = StringUtil.areEqual(StyleConstants.getAlignment(commonAttributeSet),
							StyleConstants.getAlignment(thisAttributeSet));
					if (!pInsertRTL)
						diffProps.add(StrokeStyle.alignHorizontalKey);
				}
				
				// every property already differs and typewriters are known to be included
				if (!colorDiff && !fontSizeDiff && !fontBoldDiff && !fontItalicDiff && !fontFamilyDiff && !pInsertRTL
						&& !underlineDiff && !strikethroughDiff && includesTypewriters) {
					// Unlike the caret variant, returning early also needs includesTypewriters,
					// since a later editor could otherwise still add INCLUDES_TYPEWRITERS.
					return diffProps;
				}
			}
		}
		
		return diffProps;
	}

	/**
	 * Without a viewer panel nothing is editable, and a signed signature field never is (the cast
	 * requires its field to be a SignatureWidget). Otherwise the document permissions must allow
	 * editing and, when the overlay's active tool is a ViewTool, its canEdit must agree; other
	 * tools or no overlay do not block.
	 */
	public static boolean isEditable(PdfAnnotation an, PdfViewerPanel viewerPanel) {
		if (viewerPanel == null)
			return false;
		
		if (an instanceof SignatureField && ((SignatureWidget) ((SignatureField)an).getField()).isSigned())
			return false;
				
		return PermissionChecks.isAnnotationEditable(an, viewerPanel.getPermissions()) &&
				(!(getEditHandler(viewerPanel) instanceof ViewTool) || ((ViewTool) getEditHandler(viewerPanel)).canEdit());
	}

	/**
	 * The edit handler is the tool active on the viewer's overlay (it may refuse editing, e.g. while
	 * a fast signature is being placed), or null.
	 */
	private static Object getEditHandler(PdfViewerPanel viewerPanel) {
		return viewerPanel.getOverlay() == null ? null : viewerPanel.getOverlay().getTool();
	}

	/**
	 * Values that StringUtil.isEmpty counts as empty all match each other; anything else must
	 * satisfy StringUtil.areEqual.
	 */
	private static boolean equalOrBothEmpty(String str1, String str2) {
		if ((StringUtil.isEmpty((Object) str1) && StringUtil.isEmpty((Object) str2)) || StringUtil.areEqual(str1, str2))
			return true;

		return false;
	}
	
	private static PdfAnnotation annotationAt(Vector<AnnotationWrapper> aws, int i) {
		// The cast requires each wrapper to hold a PdfAnnotation.
		return (PdfAnnotation) aws.get(i).getAnnotation();
	}

	/**
	 * For measurement annotations whose contents hold a newline followed by more text, only the
	 * part after the last newline is returned, e.g. "12 mm\nWall" gives "Wall"; "Wall\n" ends in
	 * its newline and is returned whole. All other annotations return their contents unchanged,
	 * null included.
	 */
	public static String getNoteText(PdfAnnotation ana) {
		String iconName = ana.getContents();
		if (iconName != null && iconName.indexOf('\n') != -1 && iconName.length() > iconName.lastIndexOf('\n') + 1) {
			if (ana instanceof TextContentAnnotation && ((TextContentAnnotation)ana).hasEndArrow() ||
					ana instanceof WrappedTextAnnotation && ((WrappedTextAnnotation)ana).isDimension()) {
				iconName = iconName.substring(iconName.lastIndexOf('\n') + 1);
			}
		}
		
		return iconName;
	}

	/**
	 * Draws a gray bold asterisk at the graphics origin, sized by PlatformUtils.computeRatio from
	 * the current font size and 15. Color and font are restored afterwards; the stroke and
	 * antialiasing hint set on a Graphics2D remain in place.
	 */
	public static void drawMultipleMarker(Graphics g) {
		Color origCol = g.getColor();
		Font origFont = g.getFont();

		if (g instanceof Graphics2D) {
			((Graphics2D)g).setStroke(new BasicStroke(3f));
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}
		
		g.setFont(g.getFont().deriveFont(Font.BOLD, PlatformUtils.computeRatio(g.getFont().getSize(), 15)));
		g.setColor(Color.GRAY);
		
		// The baseline is placed at the new font size so the glyph sits below the origin instead
		// of above it.
		g.drawString("*", 0, g.getFont().getSize());

		g.setColor(origCol);
		g.setFont(origFont);
	}

	/**
	 * Returns null for redactions, NO_LAYER when there is no layer or no single layer,
	 * UNNAMED_LAYER when the single layer has no name, and otherwise the name. The shared
	 * UNNAMED_LAYER object lets unnamed layers match each other but never a named layer or
	 * NO_LAYER.
	 */
	protected static Object getLayer(PdfAnnotation ann) {
		if (ann instanceof RedactAnnotation)
			return null;
		else
			return ann.getLayer() == null || ann.getLayer().getSingleLayer() == null ? NO_LAYER : (ann.getLayer().getSingleLayer().getName() == null ? UNNAMED_LAYER : ann.getLayer().getSingleLayer().getName());
	}
}
