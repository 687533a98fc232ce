/*
 * Edits the text state of embedded PDF text elements: font, size, character spacing, word spacing,
 * rise, line width, horizontal scale and, for one element, the text itself. populate fills fixed
 * preset combos and records each element's current values as display strings. applyChanges reads
 * the combos back, treats any value equal to its recorded string as unchanged, and writes only the
 * differing ones into each TextElement, recording edits in the shared Annotation vector.
 * isSingleTarget picks between a panel with an editable text area and a plain properties panel; in
 * multi-target mode, font family and size go through each target's rich-text editor, which
 * replaces both the targets and annotations lists. The ready flag keeps the action and document
 * listeners from validating while populate is still filling the controls.
 */
package com.solvalio.bookmarks.ui;

import com.solvalio.editor.ContentEditor;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.jb.f.path.AbstractPaintEditor;
import com.solvalio.jb.f.path.ItemVisitor;
import com.solvalio.jb.f.path.TextElement;
import com.solvalio.editing.ColorButton;
import com.solvalio.n.fonts.DocumentFont;
import com.solvalio.n.fonts.FontItem;
import com.solvalio.n.fonts.FontListModel;
import com.solvalio.n.fonts.StandardFont;
import com.solvalio.n.fonts.SystemFont;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.AnnotationEditor;
import com.solvalio.pdf.content.operator.FontOperator;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.font3.FontBase2;
import com.solvalio.rb.command.Annotation;
import com.solvalio.util.LicenseValidator;

import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.Bidi;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.PlainDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class TextFontDialog extends AnnotationDialog implements DocumentListener {
	
	// Original Values of Set properties
	private String originalText;
	/**
	 * Recorded values are kept as the strings the combos display, so applyChanges can detect edits
	 * by plain string equality; in multi-target mode an empty string means the selected elements
	 * disagree.
	 */
	private String originalFontSize;
	private String originalCharSpacing;
	private String originalTracking;
	private String originalRise;
	private String originalScaleOffset;
	private String originalHorizontalScale;
	
	/**
	 * Formats with up to three fraction digits and no trailing zeros, so 12.0 gives "12", 0.1f
	 * gives "0.1" and 1.23456 gives "1.235".
	 */
	public final static DecimalFormat NUMBER_FORMAT = new DecimalFormat("#0.###");
	/**
	 * Built from the format's own decimal separator plus "0", so it is two characters long (".0"
	 * in a locale using a period); callers strip exactly two characters when a value ends with it.
	 */
	public final static String DECIMAL_ZERO_SUFFIX = new StringBuilder().append(NUMBER_FORMAT.getDecimalFormatSymbols().getDecimalSeparator()).append("0").toString();
	/**
	 * Null when several targets use different fonts; applyChanges compares it to the chooser's
	 * selection by reference, not by equality.
	 */
	private FontItem originalFontChoice;
	
	/**
	 * Stays null if its construction in createDialog throws.
	 */
	private FontListModel fontMapper;

	/**
	 * False while populate fills the controls, so listener events fired by setSelectedItem and
	 * setText during that phase are not validated here.
	 */
	private boolean ready = false;
	/**
	 * Text area font captured in populate; preview updates derive from it and keep its size.
	 */
	private Font previewFont;

	// List of annotations to update after modifying embedded text.
	private List<AnnotationBox> targets = null;
	
	public TextFontDialog(ContentEditor editor) {
		super(editor);
	}

	// Store the annotations to update, then initialize the dialog with the given text lines.
	public void setTargets(List<AbstractPaintEditor> textLines, List<AnnotationBox> targets, PageView view, boolean dispatch, ItemVisitor visitor) {
		
		// applyChanges reads targets.get(i) for annotations.get(i), so this list must be in the
		// same order as textLines.
		this.targets = targets;
		super.open(textLines, view, dispatch, visitor);
		
	}

	@Override
	protected void disableControls() {
		// Disables the font and spacing controls in addition to whatever the base dialog disables;
		// only the text-style panel has a text area to disable.
		super.disableControls();
		((BasePropertiesPanel)dialog).getFontChooser().setEnabled(false);
		((BasePropertiesPanel)dialog).getTextSizeCombo().setEnabled(false);
		((BasePropertiesPanel)dialog).getCharacterSpacingCombo().setEnabled(false);
		((BasePropertiesPanel)dialog).getBaselineOffsetCombo().setEnabled(false);
		((BasePropertiesPanel)dialog).getHorizontalScalingCombo().setEnabled(false);
		((BasePropertiesPanel)dialog).getOutlineWidthCombo().setEnabled(false);
		((BasePropertiesPanel)dialog).getWordSpacingCombo().setEnabled(false);
		if(dialog instanceof TextStylePanel){
			((TextStylePanel) dialog).getTextArea().setEnabled(false);
		}
	}

	/**
	 * Single-target mode gets the panel with an editable text area. Every later call casts dialog
	 * to BasePropertiesPanel, so both panel kinds are used through that type.
	 */
	@Override
	protected void createDialog(Window parent) {
		
		if(isSingleTarget()){
			dialog = new TextStylePanel(parent);
		} else {
			dialog = new BasePropertiesPanel(parent);
		}
		
		ProcessDocument doc = viewer.getDocument();
		
		int fontListMode = 15;
		
		try {			
			// If the model cannot be built, the exception is printed only in debug mode and
			// fontMapper stays null.
			fontMapper = new FontListModel(fontListMode, doc, ((BasePropertiesPanel)dialog).getFontChooser());
		} catch (PDFException e) {
			if (LicenseValidator.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
		
		((BasePropertiesPanel)dialog).getTextSizeCombo().addActionListener(this);
		((BasePropertiesPanel)dialog).getFontChooser().addActionListener(this);
		
		// Add document listener to see if user's text is encodable
		if(dialog instanceof TextStylePanel){
			((PlainDocument)((TextStylePanel) dialog).getTextArea().getDocument()).addDocumentListener(this);
		}
		
	}
	
	/**
	 * Reads every control, turns each into a "new value or null" by comparing against the recorded
	 * originals, applies font and text changes first, then pushes the remaining numeric values
	 * into each element. A false result from a font step, or a cleared text, returns before the
	 * per-element loop and before the base dialog's applyChanges.
	 */
	@Override
	protected void applyChanges(Vector<Annotation> ar) {

		// Get properties from components.
		String newFontSize = ((BasePropertiesPanel)dialog).getTextSizeCombo().getSelectedItem().toString();
		String newHorizontalScale = ((BasePropertiesPanel)dialog).getHorizontalScalingCombo().getSelectedItem().toString();
		FontItem newFontChoice = (FontItem) ((BasePropertiesPanel)dialog).getFontChooser().getSelectedItem();
		
		// NUMBER_FORMAT.parse returns a Long for whole numbers, so "2" stays "2" rather than
		// "2.0", and "2.50" becomes Double 2.5, giving "2.5"; both match the form used for the
		// originals. An unparsable or blank entry throws ParseException and leaves the original,
		// which then counts as unchanged.
		String newCharacterSpacing = originalCharSpacing;
		try {
			newCharacterSpacing = NUMBER_FORMAT.parse(((BasePropertiesPanel)dialog).getCharacterSpacingCombo().getSelectedItem().toString()).toString();
		} catch (ParseException e) {
		}
		
		String newTrackingSpacing = originalTracking;
		try {
			newTrackingSpacing = NUMBER_FORMAT.parse(((BasePropertiesPanel)dialog).getWordSpacingCombo().getSelectedItem().toString()).toString();
		} catch (ParseException e) {
		}
		
		String newRise = originalRise;
		try {
			newRise = NUMBER_FORMAT.parse(((BasePropertiesPanel)dialog).getBaselineOffsetCombo().getSelectedItem().toString()).toString();
		} catch (ParseException e) {
		}
		
		String newScaleOffset = originalScaleOffset;
		try {
			newScaleOffset = NUMBER_FORMAT.parse(((BasePropertiesPanel)dialog).getOutlineWidthCombo().getSelectedItem().toString()).toString();
		} catch (ParseException e) {
		}
		
		// Retrieve new values, if any
		String retrievedFontSize = (newFontSize.equals(originalFontSize)) ? null : newFontSize;
		// Font size and horizontal scale are compared as raw combo text without parsing, so "12.0"
		// typed over an original "12" counts as a change.
		String retrievedCharacterSpacing = (newCharacterSpacing.equals(originalCharSpacing)) ? null : newCharacterSpacing;
		String retrievedTrackingSpacing = (newTrackingSpacing.equals(originalTracking)) ? null : newTrackingSpacing;
		String retrievedRise = (newRise.equals(originalRise)) ? null : newRise;
		String retrievedScaleOffset = (newScaleOffset.equals(originalScaleOffset)) ? null : newScaleOffset;
		String retrievedHorizontalScale = (newHorizontalScale.equals(originalHorizontalScale)) ? null : newHorizontalScale;
		// The chooser's items are compared by identity, so only selecting a different FontItem
		// object counts as a change.
		FontItem retrievedFontChoice = (newFontChoice == originalFontChoice) ? null : newFontChoice;
		
		// Multi-target mode changes family and size through each target's rich-text editor rather
		// than the per-element loop below; the loop sets size only for a single target.
		if (!isSingleTarget()) {
			
			// Change font across multiple targets
			if (retrievedFontChoice != null) {
				// A PDFException here is logged and processing continues; only a false return,
				// which happens when targets is null, aborts the whole apply.
				try {
					if (!applyFontFamily(retrievedFontChoice, ar)) {
						// Font change can fail if we fail to apply font to selected annotation
						return;
					}
					modified = true;
				} catch (PDFException e) {
					LicenseValidator.logThrowable(e);
				}
			}
			
			// Change font size across multiple targets
			if (retrievedFontSize != null) {
				// Runs after applyFontFamily may already have replaced targets and annotations, so
				// the size is applied to the replacement boxes.
				try {
					if (!applyFontSize(retrievedFontSize, ar)) {
						// Font change can fail if we fail to apply font to selected annotation
						return;
					}
					modified = true;	
				} catch (PDFException e) {
					LicenseValidator.logThrowable(e);
				}
			}
		} else {
			// Single target, change font for the selected text.
			String newText = StringUtil.escapeText(((TextStylePanel) dialog).getTextArea().getText());
			String retrievedText = ((TextStylePanel) dialog).getTextArea().getText().equals(StringUtil.escapeText(originalText)) ? null : newText;
			if (retrievedFontChoice != null || retrievedText != null) {
				// Change font for selected text
				try {
					// Font and text are applied together to the one element; a false return means
					// the user cancelled the encoding warning, so nothing else is written.
					if (!applyFontToText(retrievedFontChoice, retrievedText, (TextElement) annotations.get(0), ar)) {
						// Font change can fail if we fail to apply font to selected text
						return;
					}
					modified = true;
				} catch (PDFException e) {
					LicenseValidator.logThrowable(e);
				}
				
				// This branch runs when the text was cleared. It updates bounds,
				// refreshes the view and closes the dialog, and it skips the per-element loop and
				// super.applyChanges.
				if (retrievedText != null && StringUtil.isEmpty(retrievedText)){
					// Update the first target, refresh the view and close the dialog.
					if (targets != null && targets.size() > 0){
						AnnotationBox ab = targets.get(0);
						ab.updateBounds(viewer);
					}
					
					if (editSession != null){
						editSession.refreshTiles();
					}
					
					dialog.dispose();
					return;
				}
			}
		}
		
		// Each remaining value is written only when it differs from its original and is not empty;
		// in multi-target mode an empty original and an empty entry compare equal and yield null.
		for (int i = 0; i < annotations.size(); i++) {
			
			TextElement element = (TextElement) annotations.get(i);
	
			// Set new values (if not null) for the current element
			
			// if only one thing selected, add font size
			if (!StringUtil.isEmpty(retrievedFontSize) && isSingleTarget()) {
				// The size is read with Float.valueOf, so it has to be plain numeric text such as
				// "12" or "10.5".
				element.setFontSize(Float.valueOf(retrievedFontSize).floatValue(), ar);
				modified = true;
			}
			
			if (!StringUtil.isEmpty(retrievedCharacterSpacing)) {
				// Spacing, rise and line width strings come from
				// NUMBER_FORMAT.parse(...).toString(), so they are already in the form
				// Float.valueOf and Double.valueOf accept.
				element.setCharSpacing(Float.valueOf(retrievedCharacterSpacing).floatValue(), ar);
				modified = true;
			}
			
			if (!StringUtil.isEmpty(retrievedTrackingSpacing)) {
				element.setWordSpacing(Double.valueOf(retrievedTrackingSpacing).doubleValue(), ar);
				modified = true;
			}
			
			if (!StringUtil.isEmpty(retrievedRise)) {
				element.setTextRise(Double.valueOf(retrievedRise).doubleValue(), ar);
				modified = true;
			}
			
			if (!StringUtil.isEmpty(retrievedScaleOffset)) {
				// The outline-width combo value is written as the element's line width.
				element.setLineWidth(Float.valueOf(retrievedScaleOffset).floatValue(), ar);
				modified = true;
			}
			
			if (!StringUtil.isEmpty(retrievedHorizontalScale)) {
				// A trailing "%" is removed before parsing; "110" with no sign is still read as a
				// percentage.
				String modifiedScale = retrievedHorizontalScale;
				if (retrievedHorizontalScale.endsWith("%")) {
					modifiedScale = retrievedHorizontalScale.substring(0, retrievedHorizontalScale.length() - 1);
				}
				// Percent text becomes a factor, so "110%" becomes 110 / 100 = 1.1. A value
				// without "%" is read the same way, in the locale PercentComboBox writes it in.
				element.setHorizontalScale(NumberFormat.getInstance().parse(modifiedScale, new ParsePosition(0)).doubleValue() / 100, ar);
				modified = true;
			}
			
			// modified is a field that stays true once set, so after the first change every
			// following element also has its bounds refreshed; targets must have at least as many
			// entries as annotations.
			if (modified && targets != null) {
				AnnotationBox ab = targets.get(i);
				ab.updateBounds(viewer);
			}	
		}
	
		// The base dialog runs last, with the same recording vector, after all text properties are
		// written.
		super.applyChanges(ar);
	}

	/**
	 * For each target, applies the family name as a rich-text attribute, marks the editor
	 * modified, notifies the text editor, finishes editing, collects operations and commits
	 * through applyEdit, which returns the replacement boxes. A target whose commit throws is
	 * logged and drops out of the new list. targets and annotations are then rebuilt from the
	 * replacements so their indices stay aligned.
	 */
	private boolean applyFontFamily(FontItem retrievedFontChoice, Vector<Annotation> ar) throws PDFException {
		// Apply font to multiple embedded text lines.
		if (targets != null) {
			List<AnnotationBox> updatedTargets = new Vector<AnnotationBox>();
			for (AnnotationBox ab : targets) {
				PageEditor pe = ((RichTextView) ab).getView();
				String fontFamily = retrievedFontChoice.getName();
				
				// With a null family name no attribute is applied, but the target is still
				// committed and replaced.
				if (fontFamily != null) {
					SimpleAttributeSet set = new SimpleAttributeSet();
					StyleConstants.setFontFamily(set, fontFamily);
					pe.applyAttributes(set);
				}
				
				pe.markModified();
				((AnnotationEditor) ab).getTextEditor().onDocumentChanged();
				
				pe.finishEditing();
				pe.collectOperations();
				
				try {
					updatedTargets.addAll(pe.applyEdit(ar));
				} catch (PDFException e) {
					LicenseValidator.logThrowable(e);
				}
			}
			
			targets = updatedTargets;
			
			annotations.clear();
			for (AnnotationBox ab : targets)
				annotations.add((AbstractPaintEditor)ab.getAnnotation());
			
			return true;
		}		
		
		return false;
	}

	/**
	 * Same commit-and-replace sequence as applyFontFamily, applying a size attribute instead.
	 */
	private boolean applyFontSize(String retrievedFontSize, Vector<Annotation> ar) throws PDFException {

		// Apply font to multiple embedded text lines.
		if (targets != null) {
			List<AnnotationBox> updatedTargets = new Vector<AnnotationBox>();
			for (AnnotationBox ab : targets) {
				PageEditor pe = ((RichTextView) ab).getView();
				
				if (retrievedFontSize != null) {
					SimpleAttributeSet set = new SimpleAttributeSet();
					// The attribute takes an int, so the size is truncated: "10.5" becomes 10 and
					// "9.99" becomes 9.
					StyleConstants.setFontSize(set, (int) Float.parseFloat(retrievedFontSize));
					pe.applyAttributes(set);
				}
				
				pe.markModified();
				((AnnotationEditor) ab).getTextEditor().onDocumentChanged();
				
				pe.finishEditing();
				pe.collectOperations();
				
				try {
					updatedTargets.addAll(pe.applyEdit(ar));
				} catch (PDFException e) {
					LicenseValidator.logThrowable(e);
				}
			}
			
			targets = updatedTargets;
			
			annotations.clear();
			for (AnnotationBox ab : targets)
				annotations.add((AbstractPaintEditor)ab.getAnnotation());
			
			return true;
		}		
		
		return false;
	}

	/**
	 * Returns false only when the text cannot be encoded in the target font and the user cancels
	 * the warning. A new font keeps the element's current font size, and its dictionary is used
	 * both to build the font object and to register it on the page.
	 */
	private boolean applyFontToText(FontItem retrievedFontChoice, String retrievedText, TextElement te, Vector<Annotation> ar) throws PDFException {

		FontBase2 font = te.getFont();
		
		PdfDictionary fontDict = null;
		
		if (retrievedFontChoice != null) {
			float fsize = font.getSize();
			fontDict = resolveFont(retrievedFontChoice);
			font = loadFont(fontDict, fsize);
		}
		
		// With no text change, the original text is checked against the new font, since changing
		// only the font still has to render the existing characters.
		String encodable = (retrievedText == null) ? originalText : retrievedText;
		// Newlines, returns, tabs, backspace, form feeds and all other whitespace are removed
		// before the check, so "A b\n" is checked as "Ab".
		if (!font.canEncode(encodable.replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "").replaceAll("\b", "").replaceAll("\f", "").replaceAll("\\s", ""))) {
			// can't be encoded
			if (!confirmFontMismatch()) {
				return false;
			}
		}
		
		if (retrievedFontChoice != null) {
			// The font is registered on the current page before the font operator is built from
			// the returned value; the font is set before any new text is written.
			String encoded = getEncodedText(fontDict);
			te.setFontElement(new FontOperator(font, encoded), ar);
		}
		
		if (retrievedText != null)
			te.setText(retrievedText, ar, context);
		
		return true;
	}

	/**
	 * The page index is the viewer's 1-based page number minus one, so page 3 uses index 2.
	 */
	private String getEncodedText(PdfDictionary fontDict) throws PDFException {
		return ImagePlacer.addFontResource(
				(PdfPage) viewer.getDocument().getIPage(viewer.getPageNumber() - 1),
				fontDict);
	}


	/**
	 * Builds a renderable font from the dictionary at the given size, passing null for the third
	 * argument.
	 */
	private FontBase2 loadFont(PdfDictionary fontDict, float size) throws PDFException {
		return (viewer.getDocument().getResourceManager()).getTextRenderer().createFont(fontDict, size, null);	
	}

	/**
	 * Standard and system fonts are looked up through the page set with WinAnsiEncoding; document
	 * fonts supply their existing dictionary. Any other FontItem kind yields null.
	 */
	private PdfDictionary resolveFont(FontItem font) throws PDFException {
		PdfDictionary fontDict = null;

		if (font instanceof StandardFont) {
			StandardFont sf = (StandardFont) font;
			String encoding = "WinAnsiEncoding";
			fontDict = viewer.getDocument().getResourceManager().getPageSet().getFont(FontEmbedder.standardFontIndex(sf.getFontInfo().getStandardName()), encoding).getFontDictionary();

		} else if (font instanceof DocumentFont) {
			fontDict = ((DocumentFont) font).getFont();

		} else if (font instanceof SystemFont) {
			SystemFont sf = (SystemFont) font;
			String encoding = "WinAnsiEncoding";
			fontDict = viewer.getDocument().getResourceManager().getPageSet().loadSystemFont(sf.toString(), encoding).getFontDictionary();
		}

		return fontDict;
	}
	
	/**
	 * ready is cleared first so listener events fired while the combos are refilled and
	 * preselected are not treated as edits. The combos are filled before values are loaded so
	 * setSelectedItem can find preset entries.
	 */
	@Override
	protected void populate() {
		ready = false;
		
		super.populate();
		
		populateComboBoxes();
		
		if (isSingleTarget()) {
			previewFont = ((TextStylePanel) dialog).getTextArea().getFont();
			loadSelectedValues();
		} else {
			loadCommonValues(annotations);
		}
		
		ready = true;
	}

	/**
	 * Does nothing in multi-target mode. The font comes from the chooser but keeps the captured
	 * preview size, so changing the size combo does not resize the preview.
	 */
	private void updatePreviewFont() {
		if (!isSingleTarget()) {
			return;
		}
		FontBase2 selectedFont = null;
		try {
			selectedFont = loadFont(
					resolveFont((FontItem) ((BasePropertiesPanel)dialog).getFontChooser().getSelectedItem()),
					previewFont.getSize2D());
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}		
		
		Font newFont = ThemeSettings.toAwtFont(selectedFont, previewFont.getSize2D(), previewFont);
		
		// canDisplayUpTo returns -1 only when every character can be shown; otherwise the original
		// area font is kept with just the new style.
		if (-1 != newFont.canDisplayUpTo(((TextStylePanel) dialog).getTextArea().getText())) {
			// Keep the base font, if it cannot display the text
			newFont = previewFont.deriveFont(newFont.getStyle());
		}
		
		((TextStylePanel) dialog).getTextArea().setFont(newFont);
	}
	
	/**
	 * Records the single element's values in the same string form the combos use, selects them in
	 * the combos, and sets text direction and color labels.
	 */
	private void loadSelectedValues() {
		TextElement text = (TextElement) annotations.get(0);
		FontBase2 selectedFont = text.getFont();
		originalText = text.getTextString();
		// The area shows the escaped text, which is why applyChanges compares its content with the
		// escaped original.
		String escaped = StringUtil.escapeText(originalText);
		((TextStylePanel) dialog).getTextArea().setText(escaped);
		updateFitWarning(selectedFont, escaped);
		originalFontSize = NUMBER_FORMAT.format(text.getFontSize());
		
		if (originalFontSize.endsWith(DECIMAL_ZERO_SUFFIX)) {
			originalFontSize = originalFontSize.substring(0, originalFontSize.length() - 2);
		}
		
		((TextStylePanel) dialog).getTextSizeCombo().setSelectedItem(originalFontSize);
		
		originalCharSpacing = NUMBER_FORMAT.format(text.getCharSpacing());
		
		if (originalCharSpacing.endsWith(DECIMAL_ZERO_SUFFIX)) {
			originalCharSpacing = originalCharSpacing.substring(0, originalCharSpacing.length() - 2);
		}
		
		((TextStylePanel) dialog).getCharacterSpacingCombo().setSelectedItem(originalCharSpacing);
		
		// Word spacing, rise and line width are not stripped of the decimal-zero suffix, unlike
		// font size and character spacing.
		originalTracking = NUMBER_FORMAT.format(text.getWordSpacing());
		((TextStylePanel) dialog).getWordSpacingCombo().setSelectedItem(originalTracking);
		originalRise = NUMBER_FORMAT.format(text.getTextRise());
		((TextStylePanel) dialog).getBaselineOffsetCombo().setSelectedItem(originalRise);

		originalScaleOffset = NUMBER_FORMAT.format(text.getLineWidth());
		((TextStylePanel) dialog).getOutlineWidthCombo().setSelectedItem(originalScaleOffset);
		
		// Rounded to a whole percentage, so a scale of 1.1 (110.00000000000001 after multiplying)
		// becomes "110%", matching the preset entries.
		originalHorizontalScale = new StringBuilder().append(String.valueOf(Math.round(text.getHorizontalScale() * 100.0))).append("%").toString();
		((TextStylePanel) dialog).getHorizontalScalingCombo().setSelectedItem(originalHorizontalScale);
		
		// The chooser item matching the element's font is kept by reference for the identity check
		// in applyChanges.
		originalFontChoice = fontMapper.selectForFont(selectedFont);
		
		updatePreviewFont();
	
		// Text that needs bidirectional layout gets a right-to-left area; all other text is shown
		// left-to-right.
		if (Bidi.requiresBidi(originalText.toCharArray(), 0, originalText.length())) {
			((TextStylePanel) dialog).getTextArea().setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		} else {
			((TextStylePanel) dialog).getTextArea().setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);				
		}	
		
		// The fill color's description goes on the outline color label and the stroke color's on
		// the text color label.
		String colorSpaceFill = TextTargetAdapter.describeColor(text.getState().fillPaint.color);
		((BasePropertiesPanel)dialog).getOutlineColorSwatch().setText(colorSpaceFill);
		
		String  colorSpaceStroke = TextTargetAdapter.describeColor(text.getState().strokePaint.color);
		((BasePropertiesPanel)dialog).getTextColorSwatch().setText(colorSpaceStroke);
		
	}
	
	/**
	 * Starts from the first element's values and blanks each one as soon as any later element
	 * differs, so the combos show only values shared by all. For sizes 12, 12 and 14,
	 * originalFontSize is "12" until the third element makes it "".
	 */
	private void loadCommonValues(List<AbstractPaintEditor> annotations) {
		TextElement element = (TextElement) annotations.get(0);
		originalTracking = NUMBER_FORMAT.format(element.getWordSpacing());
		originalRise = NUMBER_FORMAT.format(element.getTextRise());
		originalScaleOffset = NUMBER_FORMAT.format(element.getLineWidth());
		// The cast truncates toward zero instead of rounding, and the comparison in the loop below
		// uses the same cast so the elements are compared consistently.
		originalHorizontalScale = new StringBuilder().append(String.valueOf((int) (element.getHorizontalScale() * 100.0))).append("%").toString();

		FontBase2 font = element.getFont();
		originalFontChoice = fontMapper.selectForFont(font);

		originalFontSize = NUMBER_FORMAT.format(element.getFontSize());
		if (originalFontSize.endsWith(DECIMAL_ZERO_SUFFIX)) {
			originalFontSize = originalFontSize.substring(0, originalFontSize.length() - 2);
		}

		originalCharSpacing = NUMBER_FORMAT.format(element.getCharSpacing());
		if (originalCharSpacing.endsWith(DECIMAL_ZERO_SUFFIX)) {
			originalCharSpacing = originalCharSpacing.substring(0, originalCharSpacing.length() - 2);
			
		}
		
		String colorSpaceFill = TextTargetAdapter.describeColor(element.getState().fillPaint.color);
		String colorSpaceStroke = TextTargetAdapter.describeColor(element.getState().strokePaint.color);
		// Colors are not blanked; differing colors are flagged and later shown as a translated
		// "Various".
		boolean fillTypeChanged = false;
		boolean strokeTypeChanged = false;
		
		// Remove values that are different for a given key.
		for (int i = 1; i < annotations.size(); i++) {
			TextElement te2 = (TextElement) annotations.get(i);
			// Once a value is blank it is no longer compared, so one mismatch is enough to blank
			// it for good.
			if (!StringUtil.isEmpty(originalTracking) && !NUMBER_FORMAT.format(te2.getWordSpacing()).equals(originalTracking)) {
				originalTracking = "";
			}
			if (!StringUtil.isEmpty(originalRise) && !NUMBER_FORMAT.format(te2.getTextRise()).equals(originalRise)) {
				originalRise = "";
			}
			if (!StringUtil.isEmpty(originalScaleOffset) && !NUMBER_FORMAT.format(te2.getLineWidth()).equals(originalScaleOffset)) {
				originalScaleOffset = "";
			}
			if (!StringUtil.isEmpty(originalHorizontalScale) && !new StringBuilder().append(String.valueOf((int) (te2.getHorizontalScale() * 100.0))).append("%").toString().equals(originalHorizontalScale)) {
				originalHorizontalScale = "";
			}
			if (originalFontChoice != null) {
				FontBase2 font2 = te2.getFont();
				// On a font mismatch the chooser is cleared with index -1, so it shows no
				// selection and applyChanges sees a change only if the user picks a font.
				if (fontMapper.findFontFor(font2) != originalFontChoice) {
					originalFontChoice = null;
					fontMapper.setSelectedIndex(-1);
				}
			}
			// Each element's size and spacing are formatted and stripped the same way as the first
			// element's before comparing.
			if (!StringUtil.isEmpty(originalFontSize)) {
				String fs = NUMBER_FORMAT.format(te2.getFontSize());
				if (fs.endsWith(DECIMAL_ZERO_SUFFIX)) {
					fs = fs.substring(0, fs.length() - 2);
				}
				
				if (!fs.equals(originalFontSize)) {
					originalFontSize = "";
				}
			}
			if (!StringUtil.isEmpty(originalCharSpacing)) {
				String cs = NUMBER_FORMAT.format(te2.getCharSpacing());
				if (cs.endsWith(DECIMAL_ZERO_SUFFIX)) {
					cs = cs.substring(0, cs.length() - 2);
				}
				if (!cs.equals(originalCharSpacing)) {
					originalCharSpacing = "";
				}
			}
			
			
			String colorSpaceFill2 = TextTargetAdapter.describeColor(te2.getState().fillPaint.color);
			if (!colorSpaceFill2.equals(colorSpaceFill))
				fillTypeChanged = true;
			
			String  colorSpaceStroke2 = TextTargetAdapter.describeColor(te2.getState().strokePaint.color);
			if (!colorSpaceStroke2.equals(colorSpaceStroke) )
				strokeTypeChanged = true;				
		}

		// Display values for properties not removed
		((BasePropertiesPanel)dialog).getTextSizeCombo().setSelectedItem(originalFontSize);
		((BasePropertiesPanel)dialog).getCharacterSpacingCombo().setSelectedItem(originalCharSpacing);
		((BasePropertiesPanel)dialog).getWordSpacingCombo().setSelectedItem(originalTracking);
		((BasePropertiesPanel)dialog).getBaselineOffsetCombo().setSelectedItem(originalRise);
		((BasePropertiesPanel)dialog).getOutlineWidthCombo().setSelectedItem(originalScaleOffset);
		((BasePropertiesPanel)dialog).getHorizontalScalingCombo().setSelectedItem(originalHorizontalScale);
		// A differing color on any element replaces that label with the translated "Various".
		if (fillTypeChanged) colorSpaceFill = NoteLabels.translator.translate("Various");
		if (strokeTypeChanged) colorSpaceStroke = NoteLabels.translator.translate("Various");
		
		((BasePropertiesPanel)dialog).getOutlineColorSwatch().setText(colorSpaceFill);
		((BasePropertiesPanel)dialog).getTextColorSwatch().setText(colorSpaceStroke);
		
	}

	/**
	 * Clears and refills each combo with fixed presets, so repeated populate calls do not
	 * duplicate entries. Numeric presets go through NUMBER_FORMAT so they match the originals'
	 * form, e.g. -0.10f shows as "-0.1"; scale presets use the same "NNN%" form as
	 * loadSelectedValues. The font list is refreshed last; a failure is printed only in debug
	 * mode.
	 */
	private void populateComboBoxes() {
		// Populate Horizontal Scale
		((BasePropertiesPanel)dialog).getHorizontalScalingCombo().removeAllItems();
		((BasePropertiesPanel)dialog).getHorizontalScalingCombo().addItem("75%");
		((BasePropertiesPanel)dialog).getHorizontalScalingCombo().addItem("80%");
		((BasePropertiesPanel)dialog).getHorizontalScalingCombo().addItem("85%");
		((BasePropertiesPanel)dialog).getHorizontalScalingCombo().addItem("90%");
		((BasePropertiesPanel)dialog).getHorizontalScalingCombo().addItem("95%");
		((BasePropertiesPanel)dialog).getHorizontalScalingCombo().addItem("100%");
		((BasePropertiesPanel)dialog).getHorizontalScalingCombo().addItem("105%");
		((BasePropertiesPanel)dialog).getHorizontalScalingCombo().addItem("110%");
		((BasePropertiesPanel)dialog).getHorizontalScalingCombo().addItem("115%");
		((BasePropertiesPanel)dialog).getHorizontalScalingCombo().addItem("120%");
		((BasePropertiesPanel)dialog).getHorizontalScalingCombo().addItem("125%");

		// Populate Scale Offset
		((BasePropertiesPanel)dialog).getOutlineWidthCombo().removeAllItems();
		((BasePropertiesPanel)dialog).getOutlineWidthCombo().addItem(NUMBER_FORMAT.format(-1));
		((BasePropertiesPanel)dialog).getOutlineWidthCombo().addItem(NUMBER_FORMAT.format(-0.75f));
		((BasePropertiesPanel)dialog).getOutlineWidthCombo().addItem(NUMBER_FORMAT.format(-0.5f));
		((BasePropertiesPanel)dialog).getOutlineWidthCombo().addItem(NUMBER_FORMAT.format(-0.25f));
		((BasePropertiesPanel)dialog).getOutlineWidthCombo().addItem(NUMBER_FORMAT.format(-0.10f));
		((BasePropertiesPanel)dialog).getOutlineWidthCombo().addItem(NUMBER_FORMAT.format(0));
		((BasePropertiesPanel)dialog).getOutlineWidthCombo().addItem(NUMBER_FORMAT.format(0.10f));
		((BasePropertiesPanel)dialog).getOutlineWidthCombo().addItem(NUMBER_FORMAT.format(0.25f));
		((BasePropertiesPanel)dialog).getOutlineWidthCombo().addItem(NUMBER_FORMAT.format(0.5f));
		((BasePropertiesPanel)dialog).getOutlineWidthCombo().addItem(NUMBER_FORMAT.format(0.75f));
		((BasePropertiesPanel)dialog).getOutlineWidthCombo().addItem(NUMBER_FORMAT.format(1));

		// Populate Rise
		((BasePropertiesPanel)dialog).getBaselineOffsetCombo().removeAllItems();
		((BasePropertiesPanel)dialog).getBaselineOffsetCombo().addItem(NUMBER_FORMAT.format(-1));
		((BasePropertiesPanel)dialog).getBaselineOffsetCombo().addItem(NUMBER_FORMAT.format(-0.75f));
		((BasePropertiesPanel)dialog).getBaselineOffsetCombo().addItem(NUMBER_FORMAT.format(-0.5f));
		((BasePropertiesPanel)dialog).getBaselineOffsetCombo().addItem(NUMBER_FORMAT.format(-0.25f));
		((BasePropertiesPanel)dialog).getBaselineOffsetCombo().addItem(NUMBER_FORMAT.format(-0.10f));
		((BasePropertiesPanel)dialog).getBaselineOffsetCombo().addItem(NUMBER_FORMAT.format(0));
		((BasePropertiesPanel)dialog).getBaselineOffsetCombo().addItem(NUMBER_FORMAT.format(0.10f));
		((BasePropertiesPanel)dialog).getBaselineOffsetCombo().addItem(NUMBER_FORMAT.format(0.25f));
		((BasePropertiesPanel)dialog).getBaselineOffsetCombo().addItem(NUMBER_FORMAT.format(0.5f));
		((BasePropertiesPanel)dialog).getBaselineOffsetCombo().addItem(NUMBER_FORMAT.format(0.75f));
		((BasePropertiesPanel)dialog).getBaselineOffsetCombo().addItem(NUMBER_FORMAT.format(1));

		// Populate Tracking Spacing
		((BasePropertiesPanel)dialog).getWordSpacingCombo().removeAllItems();
		((BasePropertiesPanel)dialog).getWordSpacingCombo().addItem(NUMBER_FORMAT.format(-5));
		((BasePropertiesPanel)dialog).getWordSpacingCombo().addItem(NUMBER_FORMAT.format(-4));
		((BasePropertiesPanel)dialog).getWordSpacingCombo().addItem(NUMBER_FORMAT.format(-3));
		((BasePropertiesPanel)dialog).getWordSpacingCombo().addItem(NUMBER_FORMAT.format(-2));
		((BasePropertiesPanel)dialog).getWordSpacingCombo().addItem(NUMBER_FORMAT.format(-1));
		((BasePropertiesPanel)dialog).getWordSpacingCombo().addItem(NUMBER_FORMAT.format(0));
		((BasePropertiesPanel)dialog).getWordSpacingCombo().addItem(NUMBER_FORMAT.format(1));
		((BasePropertiesPanel)dialog).getWordSpacingCombo().addItem(NUMBER_FORMAT.format(2));
		((BasePropertiesPanel)dialog).getWordSpacingCombo().addItem(NUMBER_FORMAT.format(4));
		((BasePropertiesPanel)dialog).getWordSpacingCombo().addItem(NUMBER_FORMAT.format(6));
		((BasePropertiesPanel)dialog).getWordSpacingCombo().addItem(NUMBER_FORMAT.format(8));
		((BasePropertiesPanel)dialog).getWordSpacingCombo().addItem(NUMBER_FORMAT.format(10));

		// populate Character Spacing
		((BasePropertiesPanel)dialog).getCharacterSpacingCombo().removeAllItems();
		((BasePropertiesPanel)dialog).getCharacterSpacingCombo().addItem(NUMBER_FORMAT.format(0));
		((BasePropertiesPanel)dialog).getCharacterSpacingCombo().addItem(NUMBER_FORMAT.format(0.2f));
		((BasePropertiesPanel)dialog).getCharacterSpacingCombo().addItem(NUMBER_FORMAT.format(0.5f));
		((BasePropertiesPanel)dialog).getCharacterSpacingCombo().addItem(NUMBER_FORMAT.format(1));
		((BasePropertiesPanel)dialog).getCharacterSpacingCombo().addItem(NUMBER_FORMAT.format(2));
		((BasePropertiesPanel)dialog).getCharacterSpacingCombo().addItem(NUMBER_FORMAT.format(3));
		((BasePropertiesPanel)dialog).getCharacterSpacingCombo().addItem(NUMBER_FORMAT.format(4));

		// populate the Font Size combo
		((BasePropertiesPanel)dialog).getTextSizeCombo().removeAllItems();
		((BasePropertiesPanel)dialog).getTextSizeCombo().addItem(NUMBER_FORMAT.format(8));
		((BasePropertiesPanel)dialog).getTextSizeCombo().addItem(NUMBER_FORMAT.format(10));
		((BasePropertiesPanel)dialog).getTextSizeCombo().addItem(NUMBER_FORMAT.format(12));
		((BasePropertiesPanel)dialog).getTextSizeCombo().addItem(NUMBER_FORMAT.format(14));
		((BasePropertiesPanel)dialog).getTextSizeCombo().addItem(NUMBER_FORMAT.format(18));
		((BasePropertiesPanel)dialog).getTextSizeCombo().addItem(NUMBER_FORMAT.format(24));
		((BasePropertiesPanel)dialog).getTextSizeCombo().addItem(NUMBER_FORMAT.format(36));
		((BasePropertiesPanel)dialog).getTextSizeCombo().addItem(NUMBER_FORMAT.format(48));
		((BasePropertiesPanel)dialog).getTextSizeCombo().addItem(NUMBER_FORMAT.format(72));


		try {
			fontMapper.refresh();
		} catch (PDFException e) {
			if (LicenseValidator.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only an explicit OK proceeds; cancel or any other result returns false.
	 */
	private boolean confirmFontMismatch() {
		int result = MessageDialog2.showConfirmDialog(dialog,
				NoteLabels.translator.translate("CharacterFontMismatchMsg"),
				JOptionPane.OK_CANCEL_OPTION);

		if (result != JOptionPane.OK_OPTION) {
			return false;
		}

		return true;
	}

	/*
	 * Handle change of font family or size
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Size changes refresh the preview. Events arriving before ready, and font changes in
		// multi-target mode, fall through to the base dialog.
		if (ready && e.getSource() == ((BasePropertiesPanel)dialog).getTextSizeCombo()) {
			try {
				updatePreviewFont();
			} catch (Exception e1) {
				LicenseValidator.logThrowable(e1);
			}
		} else if (ready && e.getSource() == ((BasePropertiesPanel)dialog).getFontChooser() && dialog instanceof TextStylePanel) {
			// Hides all three warnings, re-enables the text area, then checks in order: the font
			// must encode the text at all, then must have every character, then the encoded result
			// must be usable. Each later step runs only if the earlier one passed.
			try {
				String text = null;
				
				Object theItem = ((BasePropertiesPanel)dialog).getFontChooser().getSelectedItem();
				if (theItem instanceof FontItem) {
					// The check font is built at the first element's scaled font size.
					FontBase2 fontDict = loadFont(resolveFont((FontItem) theItem), ((TextElement)annotations.get(0)).getScaledFontSize());					
					text = ((TextStylePanel) dialog).getTextArea().getText();
					
					((BasePropertiesPanel)dialog).getNoEditFontLabel().setVisible(false);
					((BasePropertiesPanel)dialog).getCharacterFontMismatchLabel().setVisible(false);
					((BasePropertiesPanel)dialog).getInvalidFontLabel().setVisible(false);
					
					((TextStylePanel) dialog).getTextArea().setEnabled(true);
					if (updateFontEnabled(fontDict, text)) {
						updatePreviewFont();
						if (updateMissingCharWarning(fontDict, text)) {
							updateFitWarning(fontDict, text);
						}
					}
					
					((BasePropertiesPanel)dialog).pack();
				}
			} catch (PDFException e1) {
				LicenseValidator.logThrowable(e1);
			}
		} else {
			super.actionPerformed(e);
		}
	}
	
	/**
	 * Encodes the text and asks the font whether the result is usable; if not, the no-edit label
	 * is shown and the text area is disabled.
	 */
	private boolean updateFitWarning(FontBase2 fontDict, String text) {
		boolean enable = fontDict.isEncodable(fontDict.encodeString(text, false));
		((BasePropertiesPanel)dialog).getNoEditFontLabel().setVisible(!enable);
		((TextStylePanel) dialog).getTextArea().setEnabled(enable);
		return enable;
	}
	
	/**
	 * Shows the mismatch label when the font cannot encode every character of the text.
	 */
	private boolean updateMissingCharWarning(FontBase2 fontDict, String text) {
		boolean enableFont = fontDict.canEncode(text);
		((BasePropertiesPanel)dialog).getCharacterFontMismatchLabel().setVisible(!enableFont);
		return enableFont;
	}
	
	/**
	 * A null encoding disables the OK button and shows the invalid-font label, so the dialog
	 * cannot be confirmed with that font.
	 */
	private boolean updateFontEnabled(FontBase2 fontDict, String text) {
		boolean enableFont = fontDict.encodeString(text, false) != null;
		
		dialog.getOkButton().setEnabled(enableFont);
		((BasePropertiesPanel)dialog).getInvalidFontLabel().setVisible(!enableFont);
		
		return enableFont;
	}
	

	/**
	 * The fill options button updates the outline color label; every other button updates the text
	 * color label.
	 */
	@Override
	public void gridChanged(ColorButton btn) {
		
		String colorSpaceTitle = "DeviceRGB (" + Messages.translator.translate("Color") + ")";
		if (btn == dialog.getFillOptions()) {
			((BasePropertiesPanel)dialog).getOutlineColorSwatch().setText(colorSpaceTitle);
		} else {
			((BasePropertiesPanel)dialog).getTextColorSwatch().setText(colorSpaceTitle);
		}
	}

	/**
	 * Any Throwable from validation is logged so it does not escape the document's change
	 * notification.
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		try{
			validateText();
		} catch(Throwable t){
			LicenseValidator.logThrowable(t);
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		try{
			validateText();
		} catch(Throwable t){
			LicenseValidator.logThrowable(t);
		}
		
	}

	/**
	 * Attribute changes do not affect encodability, so only inserts and removals are validated.
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
		// nothing to do here.
	}
	
	/**
	 * Strips the escaped area text the same way applyFontToText does, so the mismatch label agrees
	 * with the check made on OK. Does nothing until both a font and a size are selected.
	 */
	private void validateText() throws PDFException{
		// Only check once the dialog has been populated.
		if(ready){
			// The size combo's item is cast to String and parsed with Float.parseFloat, so it must
			// be plain numeric text.
			FontItem currentItem = (FontItem) ((BasePropertiesPanel)dialog).getFontChooser().getSelectedItem();
			String selectedFontSize = (String) ((BasePropertiesPanel)dialog).getTextSizeCombo().getSelectedItem();

			if (currentItem != null && selectedFontSize != null){
				PdfDictionary fontDict = resolveFont(currentItem);
				FontBase2 selectedFont = loadFont(fontDict, Float.parseFloat(selectedFontSize));
				String text = StringUtil.escapeText(((TextStylePanel) dialog).getTextArea().getText()).replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "").replaceAll("\b", "").replaceAll("\f", "").replaceAll("\\s", "");
				((BasePropertiesPanel)dialog).getCharacterFontMismatchLabel().setVisible(!selectedFont.canEncode(text));
			}
		}
	}
	
	/**
	 * True only for exactly one annotation with the inherited multiple flag unset.
	 */
	private boolean isSingleTarget() {
		if (annotations.size() == 1 && !multiple) {
			return true;
		}
		
		return false;
	}
}
