/*
 * Drives the properties dialog for redaction annotations. When commonType is "AllRedaction" it
 * builds a RedactPropertiesPanel in place of the inherited dialog, and it fills that panel's font,
 * size and alignment combos. It loads each control from the annotation and the shared
 * propertyValues map, then reports back only the fields the user changed. onRedactionType relies
 * on fontChooser, which setupComboBoxes creates. The fillChanged flag, set by gridChanged, decides
 * whether the fill color is reported at all. resolveFont turns the chosen font entry and size into
 * a font object through the viewer's document.
 */
package com.solvalio.overlay;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.editing.ColorButton;
import com.solvalio.n.fonts.DocumentFont;
import com.solvalio.n.fonts.FontItem;
import com.solvalio.n.fonts.FontListModel;
import com.solvalio.n.fonts.StandardFont;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.annotation.ui.AnnotationPropertiesDialog2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.annotation.StrokeStyle;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.pdf.ui.ValueLabelRenderer;
import com.solvalio.util.LicenseValidator;
import com.solvalio.font3.FontBase2;

import java.awt.Window;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class RedactPropertiesController extends AnnotationPropertiesDialog2 {
	/**
	 * Created in setupComboBoxes around the panel's overlay font combo; onRedactionType uses it to
	 * select the annotation's current overlay font.
	 */
	private FontListModel fontChooser;
	/**
	 * Stays false until the redaction panel's fill color button reports a change through
	 * gridChanged. Until then addRedactionChanges never writes FillColor, even when the button's
	 * color differs from the annotation.
	 */
	private boolean fillChanged = false;
	
	/***********************************************************************************************
	 * {@inheritDoc}
	 **********************************************************************************************/
	@Override
	protected void createDialog(Window owner) {
		// Any other commonType falls back to the inherited dialog. That is why setControlsEnabled,
		// gridChanged, addListeners and setupComboBoxes test getDialog() with instanceof before
		// casting.
		if (commonType == "AllRedaction") {
			setDialog(RedactPropertiesPanel.forWindow(owner));
		} else {
			super.createDialog(owner);
		}
	}
	
	/***********************************************************************************************
	 * {@inheritDoc}
	 **********************************************************************************************/
	@Override
	public void setControlsEnabled(boolean enabled) {
		super.setControlsEnabled(enabled);
		
		// The superclass call does not reach the redaction-only controls, so they are toggled
		// here; the check skips them when the inherited dialog is in use.
		if (getDialog() instanceof RedactPropertiesPanel) {
			((RedactPropertiesPanel) getDialog()).getRedactFillColorChooser().setEnabled(enabled);
			((RedactPropertiesPanel) getDialog()).getOutlineColorChooser().setEnabled(enabled);
			((RedactPropertiesPanel) getDialog()).getFillColorChooser().setEnabled(enabled);
	
			((RedactPropertiesPanel) getDialog()).getOverlayTextField().setEnabled(enabled);
			((RedactPropertiesPanel) getDialog()).getOverlayFontCombo().setEnabled(enabled);
			((RedactPropertiesPanel) getDialog()).getFontSizeCombo().setEnabled(enabled);
			((RedactPropertiesPanel) getDialog()).getTextColorButton().setEnabled(enabled);
			((RedactPropertiesPanel) getDialog()).getAlignCombo().setEnabled(enabled);
			((RedactPropertiesPanel) getDialog()).getRepeatTextCheck().setEnabled(enabled);
		}
	}	
	
	/***********************************************************************************************
	 * {@inheritDoc}
	 **********************************************************************************************/
	@Override
	protected void onRedactionType() {
		// When the RedactionAnnotFill value converts to true, with true passed as the fallback,
		// the button shows the annotation's fill color; otherwise it is put into its
		// drawn-selected state instead.
		if (StringUtil.toBoolean(propertyValues.get("RedactionAnnotFill"), true)) {
			((RedactPropertiesPanel) getDialog()).getFillColorChooser().setColor(((RedactAnnotation) getAnnotation()).getFillColor());
		} else {
			((RedactPropertiesPanel) getDialog()).getFillColorChooser().setDrawnSelected(true);
		}
		
		// The text color button is driven by the same RedactionAnnotFill test as the fill button,
		// not by a key of its own.
		if (StringUtil.toBoolean(propertyValues.get("RedactionAnnotFill"), true)) {
			((RedactPropertiesPanel) getDialog()).getFontColorChooser().setColor(((RedactAnnotation) getAnnotation()).getTextColor());
		} else {
			((RedactPropertiesPanel) getDialog()).getFontColorChooser().setDrawnSelected(true);
		}

		((RedactPropertiesPanel) getDialog()).getOverlayTextField().setText(StringUtil.asString(propertyValues.get("RedactionText")));

		// If the test fails the check box is marked rather than set; addRedactionChanges then
		// ignores it unless the user changes it.
		if (StringUtil.toBoolean(propertyValues.get("RedactionRepeatText"), true)) {
			((RedactPropertiesPanel) getDialog()).getRepeatTextCheck().setSelected(((RedactAnnotation) getAnnotation()).isRepeatText());
		} else {
			((RedactPropertiesPanel) getDialog()).getRepeatTextCheck().mark();
		}

		((RedactPropertiesPanel) getDialog()).getAlignCombo().setSelectedItem(propertyValues.containsKey(StrokeStyle.alignHorizontalKey) ? null : Integer.valueOf(((RedactAnnotation) getAnnotation()).getAlignment()));
		// The font combo is only moved to the annotation's font when fontKey is absent. The
		// alignment combo above follows the same rule: if the key is present the selection is
		// null, otherwise it is the annotation's value.
		if (!propertyValues.containsKey(StrokeStyle.fontKey)) {
			fontChooser.selectForFont(((RedactAnnotation) getAnnotation()).getOverlayFont());
		}
		((RedactPropertiesPanel) getDialog()).getFontSizeCombo().setSelectedItem(propertyValues.containsKey("FontSize") ? null : Integer.toString((int) ((RedactAnnotation) getAnnotation()).getFontSizeValue()));

	}

	/***********************************************************************************************
	 * {@inheritDoc}
	 **********************************************************************************************/
	@Override
	protected void addRedactionChanges(HashMap<String, Object> output, PdfAnnotation note) {
		// Text equal to multipleResultsLabel counts as untouched and is skipped. Other text is
		// written under OverlayText only when it differs from the annotation's overlay text.
		if (!StringUtil.areEqual(multipleResultsLabel, ((RedactPropertiesPanel) getDialog()).getOverlayTextField().getText())) {
			if (!StringUtil.areEqual(((RedactPropertiesPanel) getDialog()).getOverlayTextField().getText(), ((RedactAnnotation) note).getOverlayText())) {
				output.put("OverlayText", ((RedactPropertiesPanel) getDialog()).getOverlayTextField().getText());
			}
		}

		// The size combo holds the strings installed by setupComboBoxes. A null selection, left by
		// onRedactionType when FontSize is in propertyValues, writes no size.
		String fontSize = (String) ((RedactPropertiesPanel) getDialog()).getFontSizeCombo().getSelectedItem();
		// fs starts at the annotation's own size, so the font lookup below still has a size when
		// the combo is empty or its text does not parse.
		Float fs = ((RedactAnnotation) note).getFontSizeValue();
		if (fontSize != null) {
			// "Auto" maps to 0 and numeric text is parsed. For example, "12" gives 12.0f, and
			// against an annotation size of 10 that puts OverlaySize = 12.0 in the output.
			// Unparsable text keeps the old size, so nothing is written.
			if (StringUtil.areEqual(fontSize, "Auto")) {
				fs = 0.0f;
			} else {
				try {
					fs = Float.valueOf(fontSize);
				} catch (NumberFormatException e1) {}
			}

			if (fs.floatValue() != ((RedactAnnotation) note).getFontSizeValue()) {
				output.put("OverlaySize", fs);
			}
		}

		// The selected entry is resolved at size fs and compared with the annotation's overlay
		// font; OverlayFont is written only when they differ.
		FontItem items = (FontItem) ((RedactPropertiesPanel) getDialog()).getOverlayFontCombo().getSelectedItem();
		if (items != null) {
			FontBase2 fontBase = resolveFont(items, fs.floatValue());

			if (!StringUtil.areEqual(fontBase, ((RedactAnnotation) note).getOverlayFont())) {
				output.put("OverlayFont", fontBase);
			}
		}

		// The items are the Integers 0, 1 and 2 from setupComboBoxes. A null selection, which
		// onRedactionType sets when alignHorizontalKey is present, writes nothing.
		Integer align = (Integer) ((RedactPropertiesPanel) getDialog()).getAlignCombo().getSelectedItem();
		if (align != null) {
			if (align.intValue() != ((RedactAnnotation) note).getAlignment()) {
				output.put("AlignHoriz", align);
			}
		}

		// A marked check box (see mark() in onRedactionType) is left out. Otherwise its selected
		// state is written under OverlayRepeat when it differs from the annotation.
		if (!((RedactPropertiesPanel) getDialog()).getRepeatTextCheck().isMarked()) {
			if (((RedactPropertiesPanel) getDialog()).getRepeatTextCheck().isSelected() != ((RedactAnnotation) note).isRepeatText()) {
				output.put("OverlayRepeat", ((RedactPropertiesPanel) getDialog()).getRepeatTextCheck().isSelected());
			}
		}
		
		// Both conditions must hold: the user touched the fill button, and its color differs from
		// the annotation's according to StringUtil.equalColors.
		if(fillChanged && !StringUtil.equalColors(((RedactPropertiesPanel) getDialog()).getFillColorChooser().getColor(), ((RedactAnnotation) note).getFillColor())){
			output.put("FillColor", ((RedactPropertiesPanel) getDialog()).getFillColorChooser().getColor());
		}	
	}
	
	/***********************************************************************************************
	 * {@inheritDoc}
	 **********************************************************************************************/
	@Override
	public void gridChanged(ColorButton source) {
		// Only the redaction panel's fill button sets the flag, and its events do not reach the
		// superclass; every other button goes to super.gridChanged.
		if (getDialog() instanceof RedactPropertiesPanel && source == ((RedactPropertiesPanel) getDialog()).getFillColorChooser()) {
			fillChanged = true;
		} else {
			super.gridChanged(source);
		}
	}
	
	/***********************************************************************************************
	 * {@inheritDoc}
	 **********************************************************************************************/
	@Override
	protected void addListeners() {
		// The inherited listeners are attached first. Registering this controller on the fill
		// button is what lets gridChanged see its changes.
		super.addListeners();
		
		if(getDialog() instanceof RedactPropertiesPanel) {
			((RedactPropertiesPanel) getDialog()).getFillColorChooser().addColorListener(this);
		}
	}

	/***********************************************************************************************
	 * {@inheritDoc}
	 **********************************************************************************************/
	@Override
	protected void setupComboBoxes() {
		if (getDialog() instanceof RedactPropertiesPanel) {
			try {
				// flags starts at 1. When a viewer with a document exists, bit 2 is added (giving
				// 3) and the document is passed in; otherwise the list is built from flags 1 and
				// no document.
				ProcessDocument doc = null;
				int flags = 1;
				if (getViewer() != null && getViewer().getDocument() != null) {
					doc = (ProcessDocument)getViewer().getDocument();
					flags |= 2;
				} 
				
				fontChooser = new FontListModel(flags, doc, ((RedactPropertiesPanel) getDialog()).getOverlayFontCombo());
			} catch (Exception e) {
				// Any failure in the first attempt retries without a document. If the retry also
				// throws a PDFException, fontChooser is left unassigned.
				try {
					fontChooser = new FontListModel(1, null, ((RedactPropertiesPanel) getDialog()).getOverlayFontCombo());
				} catch (PDFException e1) {
				}
			}
			
			// Size entries are strings with "Auto" first, matching the "Auto" text that
			// addRedactionChanges treats as 0. onRedactionType selects Integer.toString of the
			// integer size, so a size of 12.7 selects "12". A non-editable JComboBox keeps its
			// current selection when asked for an item that is not in its model.
			DefaultComboBoxModel sizeModel = new DefaultComboBoxModel();
			sizeModel.addElement("Auto");
			sizeModel.addElement("6");
			sizeModel.addElement("8");
			sizeModel.addElement("10");
			sizeModel.addElement("12");
			sizeModel.addElement("14");
			sizeModel.addElement("16");
			sizeModel.addElement("18");
			
			((RedactPropertiesPanel) getDialog()).getFontSizeCombo().setModel(sizeModel);
			
			// Values and names pair up by position, so 0, 1 and 2 display as Left, Center and
			// Right through ValueLabelRenderer. "Center" comes from NoteLabels; the other two come
			// from the Messages bundle.
			Vector<Integer> alignOptions = new Vector<Integer>();
			alignOptions.add(Integer.valueOf(0));
			alignOptions.add(Integer.valueOf(1));
			alignOptions.add(Integer.valueOf(2));
			
			Vector<String> alignNames = new Vector<String>();
			alignNames.add(Messages.bundle.getString("Left"));
			alignNames.add(NoteLabels.translator.getString("Center"));
			alignNames.add(Messages.bundle.getString("Right"));
			
			((RedactPropertiesPanel) getDialog()).getAlignCombo().setModel(new DefaultComboBoxModel(alignOptions));
			((RedactPropertiesPanel) getDialog()).getAlignCombo().setRenderer(new ValueLabelRenderer(alignOptions, alignNames));
		}

		// Runs for both dialog kinds, after the redaction combos are in place.
		super.setupComboBoxes();
	}

	/**
	 * Standard fonts are fetched from the document's page set by their standard index with
	 * WinAnsiEncoding and derived at the given size. Document fonts are laid out from their font
	 * dictionary at that size. Any other entry type, or a PDFException (which is logged), yields
	 * null.
	 */
	private FontBase2 resolveFont(FontItem items, float size) {
		try {
			ProcessDocument doc = (ProcessDocument)getViewer().getDocument();
			if (items instanceof StandardFont) {
				com.solvalio.font3.StandardFont fontInfo = ((StandardFont)items).getFontInfo();
				return (doc.getLayerContext()).getPageSet().getFont(FontEmbedder.standardFontIndex(fontInfo.getStandardName()), 
						"WinAnsiEncoding").deriveFont(size);
			} else if (items instanceof DocumentFont) {
				PdfDictionary item = ((DocumentFont)items).getFont();
		
				return (doc.getLayerContext()).layoutText(item, size, null);
			}
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}
		return null;
	}
}
