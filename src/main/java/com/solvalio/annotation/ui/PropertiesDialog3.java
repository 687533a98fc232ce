package com.solvalio.annotation.ui;

import com.solvalio.pdf.Layer;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.AnnotationEditor;
import com.solvalio.pdf.io.FontFamilyUtil;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.n.defaults.FreeTextDefaults;
import com.solvalio.editing.TextAnnotationEditor;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.n.undo.AnnotationPropertyEdit;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.rb.document.LayerVisibilityChange;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Properties dialog for free text annotations. It is also used to edit the
 * free text defaults, either the regular ones (FreeTextDefaults) or the saved
 * ones (SavedTextDefaults).
 * 
 * Implements ActionListener so that we can watch the buttons.
 */
public class PropertiesDialog3 extends AbstractBorderDialog implements ActionListener {

	/**
	 * Stays -1 unless OK is pressed; the show methods return it after the modal dialog closes, so
	 * -1 also means cancelled or closed.
	 */
	private int result = -1;
	/**
	 * Flags for the Annotation Being Modified
	 */
	private int flags = 0;

	private boolean applyToAll = false;

	// True if you use SavedTextDefaults; False if using FreeTextDefaults
	private boolean useSaved = false;

	/**
	 * Shows the dialog for the given annotation and returns the dialog state.
	 */
	public int showForAnnotation(Window parent, PdfViewerPanel pdfReaderPro, int flags, boolean applyToAll,
			Annotation annotation, TextAnnotationEditor textEditor, boolean saved, String title) {

		setAnnotation(annotation);
		setSettings(textEditor);
		setDialog(FreeTextDialog.createFor(parent));

		getDialog().setTitle(title);

		// Retain a handle to the source
		setViewer(pdfReaderPro);

		// Retain a handle to the annotation flags
		this.flags = flags;
		// Whether apply to all
		this.applyToAll = applyToAll;

		// Chooses which defaults store (SavedTextDefaults or FreeTextDefaults) is read here and
		// written on OK.
		useSaved = saved;

		getDialog().getVisibleCheckBox().setSelected(useSaved ? SavedTextDefaults.isVisible() : FreeTextDefaults.isVisible());
		// Opacity 0..1 becomes a transparency percent, e.g. opacity 0.25 gives round(0.75 * 100) =
		// 75.
		getDialog().getZoomSpinner().setValue(Math.round((1 - annotation.getConstantOpacity()) * 100));

		// Logic to set background color editor
		loadFromAnnotation();

		// The editor list must be set before initLineSettings and initApplyToAll, which run next
		// and may read it.
		Vector<AnnotationEditor> annotations = new Vector<AnnotationEditor>();
		annotations.add((AnnotationEditor) textEditor.getEditorState());
		loadTextStyle(annotations);

		// Set Line Width, Colour, and Text Color UI
		addListeners();
		// Set "Apply to All"
		updateEnabledState();
		// Editing saved defaults never offers apply-to-all, whatever initApplyToAll chose.
		if (useSaved) {
			getDialog().getSaveAsDefaultBox().setEnabled(false);
		}
		getDialog().pack();

		// Center the dialog relative to the parent
		getDialog().setLocationRelativeTo(parent);
		// Blocks here until actionPerformed disposes the dialog, so result already holds the
		// button outcome on return.
		getDialog().setVisible(true);

		// Return the dialog state
		return result;
	}

	/**
	 * Shows the dialog for the regular free text defaults.
	 */
	public int showDialog(Window parent, String title) {
		return showDialogWithDefaults(parent, title, false);
	}

	/**
	 * Edits defaults only; no annotation is set, so OK skips the property edit and only stores
	 * defaults.
	 */
	public int showDialogWithDefaults(Window parent, String title, boolean saved) {
		useSaved = saved;

		setDialog(FreeTextDialog.createFor(parent));
		getDialog().setTitle(title);

		getDialog().getVisibleCheckBox().setSelected(useSaved ? SavedTextDefaults.isVisible() : FreeTextDefaults.isVisible());

		// select the alignment and set the font settings from the defaults
		selectDefaultOption();
		populateFields(new FontFamilyUtil((useSaved ? SavedTextDefaults.getFontName() : FreeTextDefaults.getFontName()),
				useSaved ? SavedTextDefaults.getFontSize() : FreeTextDefaults.getFontSize()), useSaved ? SavedTextDefaults.isBold() : FreeTextDefaults.isBold(),
				useSaved ? SavedTextDefaults.isItalic() : FreeTextDefaults.isItalic());

		((FreeTextDialog) getDialog()).getTextColorEditor().setColor(useSaved ? SavedTextDefaults.getColor() : FreeTextDefaults.getColor());

		// set the transparency value
		getDialog().getZoomSpinner().setValue(useSaved ? SavedTextDefaults.getTransparency() : FreeTextDefaults.getJustification());

		// set line width, colour, and text colour UI
		addListeners();

		// create color editor layout
		getDialog().showBehaviorLayout();
		getDialog().pack();
		// Center the dialog relative to the parent
		getDialog().setLocationRelativeTo(parent);
		getDialog().setVisible(true);

		// Return the dialog state
		return result;
	}

	/**
	 * This is used by the dialogs to listen to button clicks, which are mostly
	 * OK and Cancel
	 * 
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		// Compares references, so this only matches when the command string is the same interned
		// literal.
		if (e.getActionCommand() == "Ok") {
			// Transparency of 95 percent or more asks for confirmation; any answer other than 0
			// leaves the dialog open with nothing saved.
			if (StringUtil.toPercent(StringUtil.toInt(getDialog().getZoomSpinner().getValue())) >= 95
					&& MessageDialog2.showConfirm(getDialog(), NoteLabels.translator.getString("transparencywarning"),
							2) != 0) {
				return;
			}
			// Apply the annotation properties
			if (getAnnotation() != null) {
				Map<String, Object> settings = new HashMap<String, Object>();

				// Collect the edited properties
				collectChangedProperties(settings);

				// Merges the text editor's own settings into the same map so one edit carries
				// everything.
				collectTextStyleChanges(settings, getSettings());

				// Get the layer selection from the layer combobox
				Object comboEntry = getDialog().getLayerComboBox().getSelectedItem();
				// LAYER_NONE stores a null value, which still counts as a change in the size check
				// below; LAYER_UNCHANGED adds no key.
				if (comboEntry == noLayerLabel) {
					settings.put("LayerVisibility", null);
				} else if (comboEntry != noChangeLabel && comboEntry instanceof Layer) {
					Layer newVisibility = (Layer) comboEntry;
					LayerVisibilityChange newSettings = new LayerVisibilityChange(newVisibility);
					settings.put("LayerVisibility", newSettings);
				}

				// If we made property changes, send an undoable edit
				if (settings.size() != 0) {
					AnnotationPropertyEdit edit = new AnnotationPropertyEdit(getAnnotation(), getViewer(),
							flags, applyToAll, settings);

					// Carry out the property changes
					edit.execute();

					// Register the edit for undo when using the NotesViewer and
					// applying to all annotations
					if (getViewer() instanceof NotesViewer
							&& applyToAll) {
						((NotesViewer) getViewer()).getUndoManager().registerEdit(edit);
					}
				}
			}

			// Save the user's choices as the defaults
			if (getDialog().getSaveAsDefaultBox().isSelected() || !getDialog().getSaveAsDefaultBox().isVisible()) {
				if (useSaved) {
					SavedTextDefaults.setFontName(buildFontSpec());
					SavedTextDefaults.setFontSize(getFontSize());
					SavedTextDefaults.setColor(((FreeTextDialog) getDialog()).getTextColorEditor().getColor());
					SavedTextDefaults.setTransparency(StringUtil.toTransparency(StringUtil.toInt(getDialog().getZoomSpinner().getValue())));
					SavedTextDefaults.setBold(((BaseDialog) getDialog()).getBoldButton().isSelected());
					SavedTextDefaults.setItalic(((BaseDialog) getDialog()).getItalicButton().isSelected());
				} else {
					FreeTextDefaults.setFontName(buildFontSpec());
					FreeTextDefaults.setFontSize(getFontSize());
					FreeTextDefaults.setColor(((FreeTextDialog) getDialog()).getTextColorEditor().getColor());
					FreeTextDefaults.setJustification(StringUtil.toTransparency(StringUtil.toInt(getDialog().getZoomSpinner().getValue())));
					FreeTextDefaults.setBold(((BaseDialog) getDialog()).getBoldButton().isSelected());
					FreeTextDefaults.setItalic(((BaseDialog) getDialog()).getItalicButton().isSelected());
				}
			}

			// Save the visibility selection, but only if the field is shown
			if (getDialog().isVisibleOptionShown()) {
				if (useSaved) {
					SavedTextDefaults.setVisible(getDialog().getVisibleCheckBox().isSelected());
				} else {
					FreeTextDefaults.setVisible(getDialog().getVisibleCheckBox().isSelected());
				}
				saveUnitChoice();
			}

			// Set before dispose so the blocked show method returns 0 for OK.
			result = 0;
			getDialog().dispose();

		} else if (e.getActionCommand() == "Cancel") {
			result = -1;
			getDialog().dispose();
		}
	}

	/**
	 * Extends the base controls with the free text font, color, style and alignment editors.
	 */
	@Override
	public void setControlsEnabled(boolean enabled) {
		// Set all the editors
		super.setControlsEnabled(enabled);

		// Enable or disable the free text editors too
		((FreeTextDialog) getDialog()).getFontNameCombo().setEnabled(enabled);
		((FreeTextDialog) getDialog()).getFontSizeCombo().setEnabled(enabled);
		((FreeTextDialog) getDialog()).getTextColorEditor().setEnabled(enabled);
		((FreeTextDialog) getDialog()).getFontStylePanel().setEnabled(enabled);
		((FreeTextDialog) getDialog()).getAlignmentPanel().setEnabled(enabled);
	}

	/**
	 * Selects the alignment radio button that matches the defaults
	 */
	private void selectDefaultOption() {
		// Any layout mode other than ALIGN_CENTER, including unknown ones, selects the left radio.
		int option = useSaved ? SavedTextDefaults.getLayoutMode() : FreeTextDefaults.getLayoutMode();
		// If it is FreeTextDefaults.ALIGN_CENTER, then need to set centre
		// radio button
		if (option == FreeTextDefaults.ALIGN_CENTER) {
			((FreeTextDialog) getDialog()).getCenterRadio().setSelected(true);
		} else {
			// Otherwise set the left radio button
			((FreeTextDialog) getDialog()).getLeftRadio().setSelected(true);
		}
	}

	/**
	 * Saves the settings of selected radio button on ok click.
	 */
	private void saveUnitChoice() {
		// The alignment is written to the same store that was read when the dialog opened.
		if (useSaved) {
			SavedTextDefaults.setLayoutMode(((FreeTextDialog) getDialog()).getCenterRadio().isSelected() ? SavedTextDefaults.ALIGN_CENTER
					: SavedTextDefaults.ALIGN_LEFT);
		} else {
			FreeTextDefaults.setLayoutMode(((FreeTextDialog) getDialog()).getCenterRadio().isSelected() ? FreeTextDefaults.ALIGN_CENTER
					: FreeTextDefaults.ALIGN_LEFT);
		}

	}
}
