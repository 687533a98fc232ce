/*
 * Runs a Swing dialog that edits a redaction annotation's colors, opacity, overlay text and
 * annotation details, or edits the stored TextDefaults when no annotation is involved. showEditor
 * fills the panel controls from the annotation, and showNewEditor fills them from TextDefaults;
 * both then show the dialog and return the result code set when it is dismissed. On Ok,
 * actionPerformed compares each control with the annotation's current value and puts only the
 * differing ones into one map keyed by property name, which goes into a single
 * AnnotationPropertyEdit. It then writes the controls back to TextDefaults unless the
 * save-as-default box is visible and unchecked. The fontChooser field is rebuilt whenever fields
 * are filled and must exist before loadFromAnnotation runs.
 */
package com.solvalio.overlay;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.TextDefaults;
import com.solvalio.n.fonts.DocumentFont;
import com.solvalio.n.fonts.FontItem;
import com.solvalio.n.fonts.FontListModel;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.annotation.ui.AnnotationDialog;
import com.solvalio.n.undo.AnnotationPropertyEdit;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.ui.ValueLabelRenderer;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.StandardFont;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * Implements ActionListener so that actionPerformed can react to the Ok and Cancel commands.
 * Nearly every control access casts getDialog() to RedactPropertiesPanel, so the dialog set by
 * either show method must be of that type.
 */
public class OverlayDialogPresenter extends AnnotationDialog implements ActionListener {
	/**
	 * Returned by both show methods once showDialog returns; only dismiss changes it, to 0 on Ok
	 * or -1 on Cancel.
	 */
	private int result = -1;
	/**
	 * Passed unchanged to the AnnotationPropertyEdit built in applyChanges.
	 */
	private int pageIndex = 0;
	/**
	 * Set from the isNew argument of showEditor; besides going into the AnnotationPropertyEdit, it
	 * decides whether that edit is pushed onto the viewer's undo manager.
	 */
	private boolean inPlace = false;

	/**
	 * Replaced on every call to createFontChooser; loadFromAnnotation and the default-loading code
	 * call into it, so createFontChooser must have run first.
	 */
	private FontListModel fontChooser;
	/**
	 * First entry of the size combo; it maps to a font size of 0 when read and 0 maps back to it
	 * when shown.
	 */
	public static final String AUTO = "Auto"; //$NON-NLS-1$

	public OverlayDialogPresenter() {
	}

	/**
	 * The annotation, dialog and viewer are set before applyAppearance because populating reads
	 * all three, and createFontChooser looks at the viewer's document to choose its font list.
	 */
	public int showEditor(Window parent, PdfViewerPanel viewer, int pageIndex, boolean isNew, RedactAnnotation annot,
			String title) {
		setAnnotation((PdfAnnotation) annot);
		setDialog(RedactPropertiesPanel.forWindow(parent));
		getDialog().setTitle(title);
		setViewer(viewer);

		this.pageIndex = pageIndex;
		this.inPlace = isNew;

		applyAppearance(annot);

		addListeners();
		updateEnabledState();
		showDialog(parent, false);

		return result;
	}

	private void setOuterColor(Color outerColor) {
		((RedactPropertiesPanel) getDialog()).getOutlineColorChooser().setColor(outerColor);
	}

	private void setContents(String contents) {
		getDialog().getCommentArea().setText(contents);
	}

	private void setOpacity(float opacity) {
		// The slider shows transparency, not opacity, so the value is converted first.
		getDialog().getZoomSpinner().setValue(opacityToSlider(opacity));
	}

	/**
	 * Converts an opacity (0..1) into the transparency percentage shown on the slider.
	 */
	private Integer opacityToSlider(float opacity) {
		// Math.round on a float yields an int that is boxed here; for example opacity 0.75 gives
		// (1 - 0.75) * 100 = 25, and full opacity 1.0 gives 0.
		return Math.round((1 - opacity) * 100);
	}

	/**
	 * Populates all the fields in OverlayDialog for the appearance tab. This is mainly colors (outer, fill, inner),
	 * opacity and the overlay text settings.
	 * 
	 * @param annot
	 */
	private void populateFields(RedactAnnotation annot) {
		setOuterColor(annot.getColor());
		setFillColor(annot.getFillColor());
		setOpacity(annot.getConstantOpacity());
		setInnerColor(annot.getInteriorColor());

		// The font model is built here, before any font selection below, because selecting needs
		// the new fontChooser bound to the overlay font combo.
		createFontChooser();
		fillSizeCombo();
		fillAlignCombo();

		((RedactPropertiesPanel) getDialog()).getOverlayTextField().setText(annot.getOverlayText());
		FontBase2 font = annot.getOverlayFont();
		// An annotation without an overlay font shows Helvetica.
		if (font != null) {
			fontChooser.selectForFont(font);
		} else {
			fontChooser.selectFontByName("Helvetica"); //$NON-NLS-1$
		}
		((RedactPropertiesPanel) getDialog()).getFontSizeCombo().setSelectedItem(Integer.toString((int) annot.getFontSizeValue()));
		((RedactPropertiesPanel) getDialog()).getFontColorChooser().setColor(annot.getTextColor());
		((RedactPropertiesPanel) getDialog()).getAlignCombo().setSelectedItem(annot.getAlignment());
		((RedactPropertiesPanel) getDialog()).getRepeatTextCheck().setSelected(annot.isRepeatText());
	}

	/**
	 * Mode 11 with the viewer's document is used only when a viewer with a document exists;
	 * otherwise mode 1 with no document is used.
	 */
	private void createFontChooser() {
		try {
			ProcessDocument doc = null;
			// the font list mode depends on whether the viewer has a document
			int mode = 1;
			if (getViewer() != null && getViewer().getDocument() != null) {
				doc = (ProcessDocument) getViewer().getDocument();
				mode = 11;
			}
			fontChooser = new FontListModel(mode, doc, ((RedactPropertiesPanel) getDialog()).getOverlayFontCombo());

		} catch (Exception e) {
			// On any exception from the first attempt, a second model in mode 1 without a document
			// is tried, and a PDFException from it is ignored.
			try {
				fontChooser = new FontListModel(1, null, ((RedactPropertiesPanel) getDialog()).getOverlayFontCombo());
			} catch (PDFException ex2) {
				// We do nothing because this is a 2nd shot.
			}
		}
		// Helvetica is preselected here; callers that know a stored font select it afterwards.
		fontChooser.selectFontByName("Helvetica"); //$NON-NLS-1$
	}

	private void fillSizeCombo() {
		// A new model replaces the old one on each call, so filling the combo repeatedly never
		// duplicates entries.
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();
		model.addElement(AUTO);
		model.addElement("6"); //$NON-NLS-1$
		model.addElement("8"); //$NON-NLS-1$
		model.addElement("10"); //$NON-NLS-1$
		model.addElement("12"); //$NON-NLS-1$
		model.addElement("14"); //$NON-NLS-1$
		model.addElement("16"); //$NON-NLS-1$
		model.addElement("18"); //$NON-NLS-1$
		((RedactPropertiesPanel) getDialog()).getFontSizeCombo().setModel(model);
	}

	@SuppressWarnings("unchecked")
	private void fillAlignCombo() {
		// The combo items are the Integers 0, 1 and 2, which is why other methods cast
		// getSelectedItem() to Integer; the renderer shows the label with the same index.
		Vector<Integer> vals = new Vector<Integer>();
		vals.add(0);
		vals.add(1);
		vals.add(2);
		Vector<String> names = new Vector<String>();
		names.add(Messages.translator.translate("Left")); //$NON-NLS-1$
		names.add(NoteLabels.translator.translate("Center")); //$NON-NLS-1$
		names.add(Messages.translator.translate("Right")); //$NON-NLS-1$
		((RedactPropertiesPanel) getDialog()).getAlignCombo().setModel(new DefaultComboBoxModel<>(vals));
		((RedactPropertiesPanel) getDialog()).getAlignCombo().setRenderer(new ValueLabelRenderer(vals, names));
	}

	private void setInnerColor(Color innerColor) {
		((RedactPropertiesPanel) getDialog()).getRedactFillColorChooser().setColor(innerColor);
	}

	private void setFillColor(Color fillColor) {
		((RedactPropertiesPanel) getDialog()).getFillColorChooser().setColor(fillColor);
	}

	private void applyContents(RedactAnnotation annot) {
		// The comment area is filled from getIconName, and addContentsChange later compares
		// against that same value.
		setContents(annot.getIconName());
		// loadFromAnnotation also resets the overlay text, font, size, color, alignment and repeat
		// controls set just before by populateFields.
		loadFromAnnotation();
	}

	private void applyAppearance(RedactAnnotation annot) {
		populateFields(annot);
		applyContents(annot);
	}

	private float getSettingsOpacity() {
		// Converts the stored transparency percentage back to opacity; for example 30 gives (100 -
		// 30) / 100 = 0.7, which setOpacity shows again as 30.
		return (100.0f - TextDefaults.getTransparency()) / 100.0f;
	}

	private void loadDefaults() {
		setOuterColor(TextDefaults.getBorderColor());
		// When the visible flag is off, the fill color chooser gets null, meaning no fill; the
		// same holds for the inner color below.
		setFillColor(TextDefaults.isVisible() ? TextDefaults.getTextColor() : null);
		setOpacity(getSettingsOpacity());
		setInnerColor(TextDefaults.isEnabled() ? TextDefaults.getShadowColor() : null);
		((RedactPropertiesPanel) getDialog()).getOverlayTextField().setText(TextDefaults.getLabel());

		createFontChooser();
		fillSizeCombo();
		fillAlignCombo();
		((RedactPropertiesPanel) getDialog()).getOverlayTextField().setText(TextDefaults.getLabel());
		// Replaces the Helvetica preselection made by createFontChooser with the stored font name.
		fontChooser.selectFontByName(TextDefaults.getFontName());
		String val;
		// A stored size of 0 shows as Auto; any other size is truncated, so 10.5 shows as "10".
		if (TextDefaults.getFontSize() == 0)
			val = AUTO;
		else
			val = Integer.toString((int) TextDefaults.getFontSize());
		((RedactPropertiesPanel) getDialog()).getFontSizeCombo().setSelectedItem(val);
		((RedactPropertiesPanel) getDialog()).getFontColorChooser().setColor(TextDefaults.getBackgroundColor());
		((RedactPropertiesPanel) getDialog()).getAlignCombo().setSelectedItem(TextDefaults.getAlignment());
		((RedactPropertiesPanel) getDialog()).getRepeatTextCheck().setSelected(TextDefaults.isOutlined());
	}

	/**
	 * Displays the overlay editor for the default settings. The properties tab is disabled here.
	 * 
	 * @param parent
	 * @param title
	 * @return
	 */
	public int showNewEditor(Window parent, String title) {
		// No annotation is set here; when getAnnotation() is null on Ok, actionPerformed stores
		// only the sticky box instead of applying annotation changes.
		setDialog(RedactPropertiesPanel.forWindow(parent));
		getDialog().setTitle(title);

		loadDefaults();
		addListeners();
		// The sticky box reflects TextDefaults.isFilled and is written back in actionPerformed.
		getDialog().getToolStickyBox().setSelected(TextDefaults.isFilled());

		restoreAlignmentChoice();

		// Passing true switches the dialog to its behavior layout, which also makes
		// actionPerformed save the radio choice on Ok.
		showDialog(parent, true);

		return result;
	}

	private void showDialog(Window parent, boolean disableFormProperties) {
		if (disableFormProperties)
			getDialog().showBehaviorLayout();

		// Packing before positioning gives the dialog its final size, so centering relative to the
		// parent uses the right bounds.
		getDialog().pack();
		getDialog().setLocationRelativeTo(parent);
		getDialog().setVisible(true);
	}

	private Color getCurrentOuterColor() {
		return ((RedactPropertiesPanel) getDialog()).getOutlineColorChooser().getColor();
	}

	private Color getOriginalOuterColor() {
		return getAnnotation().getColor();
	}

	private void addOuterColorChange(Map<String, Object> changes) {
		// equals is called on the current color, so the outline chooser must not return null here.
		if (!getCurrentOuterColor().equals(getOriginalOuterColor()))
			changes.put("OuterColor", getCurrentOuterColor()); //$NON-NLS-1$
	}

	private Color getCurrentFillColor() {
		return ((RedactPropertiesPanel) getDialog()).getFillColorChooser().getColor();
	}

	private Color getOriginalFillColor() {
		return ((RedactAnnotation) getAnnotation()).getFillColor();
	}

	private void addFillColorChange(Map<String, Object> changes) {
		// A null fill color is a valid value in this class: loadDefaults shows null for no fill
		// and saveDefaults stores null as not visible.
		if (!StringUtil.colorsEqual(getCurrentFillColor(), getOriginalFillColor()))
			changes.put("FillColor", getCurrentFillColor()); //$NON-NLS-1$
	}

	private void addContentsChange(Map<String, Object> changes) {
		// Records the comment text only when it differs from the annotation value and at least one
		// of the two is non-empty by StringUtil.isEmpty, so two empty values never count as a
		// change.
		if (!StringUtil.objectsEqual(getAnnotation().getIconName(), getDialog().getCommentArea().getText())
				&& (!StringUtil.isEmpty((Object) getAnnotation().getIconName())
						|| !StringUtil.isEmpty((Object) getDialog().getCommentArea().getText()))) {
			changes.put("Contens", getDialog().getCommentArea().getText()); //$NON-NLS-1$
		}
	}

	private void applyChanges(Map<String, Object> changes) {
		// An empty map creates no edit at all.
		if (changes.size() != 0) {
			AnnotationPropertyEdit annotationChange = new AnnotationPropertyEdit(getAnnotation(), getViewer(), pageIndex,
					inPlace, changes);
			annotationChange.undo();

			// The edit is pushed onto the undo manager only when the viewer is a NotesViewer and
			// inPlace is true.
			if (this.getViewer() instanceof NotesViewer) {
				if (inPlace) {
					((NotesViewer) getViewer()).getUndoManager().push(annotationChange);
				}
			}
		}
	}

	/**
	 * Covers the appearance tab only; applyAllChanges adds the contents and remaining properties
	 * to the same map.
	 */
	private void collectChanges(Map<String, Object> changes) {
		addOuterColorChange(changes);
		addFillColorChange(changes);
		addInnerColorChange(changes);
		addTextChanges(changes);
	}

	private void addTextChanges(Map<String, Object> changes) {
		if (!StringUtil.objectsEqual(((RedactPropertiesPanel) getDialog()).getOverlayTextField().getText(),
				((RedactAnnotation) getAnnotation()).getOverlayText())) {
			changes.put("OverlayText", ((RedactPropertiesPanel) getDialog()).getOverlayTextField().getText()); //$NON-NLS-1$
		}
		// size starts at the annotation's value, so an unparsable entry keeps it unchanged and
		// records no size change; "12" gives 12.0 and Auto gives 0.
		String val = (String) ((RedactPropertiesPanel) getDialog()).getFontSizeCombo().getSelectedItem();
		Float size = ((RedactAnnotation) getAnnotation()).getFontSizeValue();
		if (StringUtil.objectsEqual(val, AUTO)) {
			size = (float) 0.0;
		} else {
			try {
				size = Float.valueOf(val);
			} catch (NumberFormatException e) {
			}
		}
		if (size != ((RedactAnnotation) getAnnotation()).getFontSizeValue()) {
			changes.put("OverlaySize", size); //$NON-NLS-1$
		}
		// The font is resolved at the newly chosen size, so the comparison with the annotation's
		// font depends on both the selected item and the size.
		FontBase2 font = resolveFont((FontItem) ((RedactPropertiesPanel) getDialog()).getOverlayFontCombo().getSelectedItem(), size);
		if (!StringUtil.objectsEqual(font, ((RedactAnnotation) getAnnotation()).getOverlayFont())) {
			changes.put("OverlayFont", font); //$NON-NLS-1$
		}
		if (!StringUtil.objectsEqual(((RedactPropertiesPanel) getDialog()).getFontColorChooser().getColor(),
				((RedactAnnotation) getAnnotation()).getTextColor())) {
			changes.put("TextColor", ((RedactPropertiesPanel) getDialog()).getFontColorChooser().getColor()); //$NON-NLS-1$
		}
		// The selected item is one of the Integers put in by fillAlignCombo.
		if (((Integer) ((RedactPropertiesPanel) getDialog()).getAlignCombo().getSelectedItem()).intValue() != ((RedactAnnotation) getAnnotation())
				.getAlignment()) {
			changes.put("AlignHoriz", ((RedactPropertiesPanel) getDialog()).getAlignCombo().getSelectedItem()); //$NON-NLS-1$
		}
		if (((RedactPropertiesPanel) getDialog()).getRepeatTextCheck().isSelected() != ((RedactAnnotation) getAnnotation()).isRepeatText()) {
			changes.put("OverlayRepeat", ((RedactPropertiesPanel) getDialog()).getRepeatTextCheck().isSelected()); //$NON-NLS-1$
		}
	}

	/**
	 * Creates the document font for the selected font list item at the given size.
	 */
	private FontBase2 resolveFont(FontItem selectedItem, float size) {
		// Standard fonts are fetched from the document's page set by standard index with
		// WinAnsiEncoding and then derived at the size; document fonts are laid out through the
		// layer context. Any other item type, or a reported PDFException, gives null.
		try {
			ProcessDocument doc = (ProcessDocument) getViewer().getDocument();
			// Fully qualified to tell the font list item class apart from the imported font3
			// StandardFont.
			if (selectedItem instanceof com.solvalio.n.fonts.StandardFont) {
				StandardFont sf = ((com.solvalio.n.fonts.StandardFont) selectedItem).getFontInfo();
				com.solvalio.pdf.font3.PdfFontResource font = doc.getLayerContext().getPageSet().getFont(
						FontEmbedder.standardFontIndex(sf.getStandardName()), "WinAnsiEncoding"); //$NON-NLS-1$
				return font.deriveFont(size);
			} else if (selectedItem instanceof DocumentFont) {
				PdfDictionary font = ((DocumentFont) selectedItem).getFont();
				return (doc.getLayerContext()).layoutText(font, size, null);
			}
		} catch (PDFException e) {
			LicenseValidator.report(e);
		}
		return null;
	}

	private void addInnerColorChange(Map<String, Object> changes) {
		if (!StringUtil.colorsEqual(getCurrentInnerColor(), getOriginalInnerColor()))
			changes.put("InnerColor", getCurrentInnerColor()); //$NON-NLS-1$
	}

	private Color getOriginalInnerColor() {
		return getAnnotation().getInteriorColor();
	}

	private Color getCurrentInnerColor() {
		return ((RedactPropertiesPanel) getDialog()).getRedactFillColorChooser().getColor();
	}

	/**
	 * Applies all changes done thru the overlay editor on the various tabs
	 */
	private void applyAllChanges() {

		// One map collects every tab's changes so applyChanges wraps them in a single edit.
		HashMap<String, Object> changes = new HashMap<String, Object>();
		collectChanges(changes);
		addContentsChange(changes);
		collectChangedProperties(changes);

		applyChanges(changes);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Ok applies annotation changes when an annotation is being edited; otherwise it only
		// stores the sticky box setting.
		if (e.getActionCommand() == "Ok") { //$NON-NLS-1$
			if (getAnnotation() != null)
				applyAllChanges();
			else {
				TextDefaults.setFilled(getDialog().getToolStickyBox().isSelected());
			}

			// Runs on Ok for both editors; saveDefaults checks the save-as-default box itself.
			saveDefaults();
			// The radio choice is stored only in the behavior layout, where those radios are in
			// use.
			if (getDialog().isBehaviorMode()) {
				saveAlignmentChoice();
			}
			confirm();
		} else if (e.getActionCommand() == "Cancel") { //$NON-NLS-1$
			cancel();
		}
	}

	private void cancel() {
		dismiss(-1);
	}

	private void confirm() {
		dismiss(0);
	}

	private void dismiss(int result) {
		// The result is set before dispose so the value the show methods return matches the button
		// pressed.
		this.result = result;
		getDialog().dispose();
	}

	private void restoreAlignmentChoice() {
		// MODE_ON selects the properties radio and MODE_BOTH selects the popup radio; any other
		// value selects the nothing radio.
		int mode = TextDefaults.getMode();
		if (mode == TextDefaults.MODE_ON)
			getDialog().getPropertiesRadio().setSelected(true);
		else if (mode == TextDefaults.MODE_BOTH)
			getDialog().getPopupRadio().setSelected(true);
		else
			getDialog().getNothingRadio().setSelected(true);
	}

	private void saveAlignmentChoice() {

		// With neither the properties nor the popup radio selected, MODE_OFF is stored, matching
		// how restoreAlignmentChoice reads it back.
		int mode = TextDefaults.MODE_OFF;
		if (getDialog().getPropertiesRadio().isSelected())
			mode = TextDefaults.MODE_ON;
		else if (getDialog().getPopupRadio().isSelected())
			mode = TextDefaults.MODE_BOTH;

		TextDefaults.setMode(mode);
	}

	private boolean isSaveDefaultsChecked() {
		// Returns false only when the box is both visible and unchecked, so a hidden box always
		// counts as checked.
		if (!getDialog().getSaveAsDefaultBox().isSelected() && getDialog().getSaveAsDefaultBox().isVisible())
			return false;
		return true;
	}

	private void saveDefaults() {
		if (!isSaveDefaultsChecked()) {
			return;
		}

		TextDefaults.setBorderColor(getCurrentOuterColor());
		TextDefaults.setTextColor(getCurrentFillColor());
		TextDefaults.setVisible(getCurrentFillColor() != null);
		TextDefaults.setShadowColor(getCurrentInnerColor());
		TextDefaults.setEnabled(getCurrentInnerColor() != null);

		// Stores the slider's transparency percentage, the unit getSettingsOpacity converts back
		// from.
		TextDefaults.setTransparency(getSliderOpacity());
		TextDefaults.setLabel(((RedactPropertiesPanel) getDialog()).getOverlayTextField().getText());
		// The selected font item must be a com.solvalio.n.fonts.StandardFont, or this cast throws
		// ClassCastException.
		TextDefaults.setFontName(((com.solvalio.n.fonts.StandardFont) ((RedactPropertiesPanel) getDialog()).getOverlayFontCombo()
				.getSelectedItem()).getKey());
		String val = (String) ((RedactPropertiesPanel) getDialog()).getFontSizeCombo().getSelectedItem();
		// An unparsable size keeps the previously stored default, while Auto stores 0.
		float size = TextDefaults.getFontSize();
		if (StringUtil.objectsEqual(val, AUTO)) {
			size = (float) 0.0;
		} else {
			try {
				size = Float.parseFloat(val);
			} catch (NumberFormatException e) {
			}
		}
		TextDefaults.setFontSize(size);
		TextDefaults.setBackgroundColor(((RedactPropertiesPanel) getDialog()).getFontColorChooser().getColor());
		TextDefaults.setAlignment(((Integer) ((RedactPropertiesPanel) getDialog()).getAlignCombo().getSelectedItem()).intValue());
		TextDefaults.setOutlined(((RedactPropertiesPanel) getDialog()).getRepeatTextCheck().isSelected());
	}

	private int getSliderOpacity() {
		// The slider value is a transparency percentage, not an opacity fraction.
		return StringUtil.toInt(getDialog().getZoomSpinner().getValue());
	}

	@Override
	public void setControlsEnabled(boolean enabled) {
		// The base class handles the shared controls; the redaction colors and overlay text
		// controls are added here.
		super.setControlsEnabled(enabled);
		((RedactPropertiesPanel) getDialog()).getRedactFillColorChooser().setEnabled(enabled);
		((RedactPropertiesPanel) getDialog()).getOutlineColorChooser().setEnabled(enabled);
		((RedactPropertiesPanel) getDialog()).getFillColorChooser().setEnabled(enabled);
		((RedactPropertiesPanel) getDialog()).getOverlayTextField().setEnabled(enabled);
		((RedactPropertiesPanel) getDialog()).getOverlayFontCombo().setEnabled(enabled);
		((RedactPropertiesPanel) getDialog()).getFontSizeCombo().setEnabled(enabled);
		((RedactPropertiesPanel) getDialog()).getTextLabel().setEnabled(enabled);
		((RedactPropertiesPanel) getDialog()).getAlignCombo().setEnabled(enabled);
		((RedactPropertiesPanel) getDialog()).getRepeatTextCheck().setEnabled(enabled);
	}

	@Override
	protected void loadFromAnnotation() {
		getDialog().getAuthorField().setText(getAnnotation().getCreator());
		getDialog().getSubjectField().setText(getAnnotation().getSubject());
		getDialog().setHistory(getAnnotation());
		getDialog().setDate(getAnnotation().getModifiedDate());
		// The creation date is shown only for a singleton annotation with a creation time;
		// otherwise its text is cleared and both labels are hidden.
		if (getAnnotation().isSingleton() && getAnnotation().getCreationTime() != null) {
			getDialog().getCreationDateValueLabel().setText(PdfAnnotation.dateFormat.format(getAnnotation().getCreationTime()));
			getDialog().getCreationDateLabel().setVisible(true);
			getDialog().getCreationDateValueLabel().setVisible(true);
		} else {
			getDialog().getCreationDateValueLabel().setText(null);
			getDialog().getCreationDateLabel().setVisible(false);
			getDialog().getCreationDateValueLabel().setVisible(false);
		}
		getDialog().getLockedBox().setSelected(getAnnotation().isLocked());
		((RedactPropertiesPanel) getDialog()).getOverlayTextField().setText(((RedactAnnotation) getAnnotation()).getOverlayText());
		// Needs fontChooser from an earlier createFontChooser call; a missing overlay font shows
		// Helvetica.
		if (((RedactAnnotation) getAnnotation()).getOverlayFont() == null) {
			fontChooser.selectFontByName("Helvetica"); //$NON-NLS-1$
		} else {
			fontChooser.selectForFont(((RedactAnnotation) getAnnotation()).getOverlayFont());
		}
		float fsize = ((RedactAnnotation) getAnnotation()).getFontSizeValue();
		String val = null;
		// A size of 0 shows as Auto; any other size is truncated to an integer string, so 10.5
		// selects "10".
		if (fsize == 0f) {
			val = AUTO;
		} else {
			val = Integer.toString((int) fsize);
		}
		((RedactPropertiesPanel) getDialog()).getFontSizeCombo().setSelectedItem(val);

		((RedactPropertiesPanel) getDialog()).getFontColorChooser().setColor(((RedactAnnotation) getAnnotation()).getTextColor());
		((RedactPropertiesPanel) getDialog()).getAlignCombo().setSelectedItem(((RedactAnnotation) getAnnotation()).getAlignment());
		((RedactPropertiesPanel) getDialog()).getRepeatTextCheck().setSelected(((RedactAnnotation) getAnnotation()).isRepeatText());

		// The status history section also holds the replies.
		getDialog().getStatusSection().setVisible(false);
	}

}
