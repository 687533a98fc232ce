/*
 * Drives an IconPropertiesDialog for sticky note annotations. showForEdit fills the controls from
 * an existing annotation, and showForNewNote fills them from the NoteDefaults2 settings. Both
 * rebuild the icon list, attach listeners and show the panel, then return whatever result holds
 * when setVisible returns. actionPerformed handles OK and Cancel. On OK it gathers only the
 * properties that differ from the annotation into a map and wraps them in an
 * AnnotationPropertyEdit. That edit reaches the undo manager only for an editable NotesViewer. OK
 * also stores the dialog values back into NoteDefaults2.
 */
package com.solvalio.annotation.ui;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.NoteDefaults2;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.n.undo.AnnotationPropertyEdit;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.annotation.IconAnnotation;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.ValueLabelRenderer;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.document.LayerVisibilityChange;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class StickyNotePropertiesDialog extends AnnotationDialog implements ActionListener {

	/**
	 * Stays -1 unless OK completes, which sets it to 0. Cancel sets it back to -1.
	 */
	private int result = -1;
	private int pageIndex = 0;
	private boolean bEditable = false;

	public StickyNotePropertiesDialog() {
	}

	/**
	 * setAnnotation runs before the panel exists. Controls are filled before addListeners, so
	 * setting their initial values does not reach listeners added here.
	 */
	public int showForEdit(final Window parent, PdfViewerPanel panel, int pageIndex, boolean editable, IconAnnotation annot, String title) {
		setAnnotation(annot);

		setPanel(IconPropertiesDialog.create(parent));
		getPanel().setTitle(title);
		setDocument(panel);
		this.pageIndex = pageIndex;
		bEditable = editable;

		// This must run before the icon is selected, because installing the new model drops any
		// earlier selection.
		fillIconModel();
		((IconPropertiesDialog) getPanel()).getIconCombo().setSelectedItem(((IconAnnotation) (getAnnotation())).getNoteIcon());

		getPanel().getToolStickyBox().setSelected(NoteDefaults2.isOpen());

		((IconPropertiesDialog) getPanel()).getOpenInitiallyCheck().setSelected(annot.isNoteOpen());
		// The comment area is filled from getIconName, and OK compares the edited text against the
		// same getter.
		getPanel().getCommentArea().setText(annot.getIconName());

		// The spinner shows a percentage taken from getConstantOpacity. For example, 0.25 shows as 75.
		getPanel().getZoomSpinner().setValue(Math.round((1 - annot.getConstantOpacity()) * 100));

		getPanel().getStylePanel().setColor(annot.getColor());

		loadFromAnnotation();

		addListeners();

		// Applied after the listeners are added, so the first enabled state reflects the loaded
		// values.
		updateEnabledState();

		getPanel().pack();
		getPanel().setLocationRelativeTo(parent);
		getPanel().setVisible(true);

		return result;
	}

	private void fillIconModel() {
		// items holds the 17 icon names that are stored in the annotation, and transStrings holds
		// their labels in the same order. ValueLabelRenderer pairs the two lists, so any insertion
		// or removal must be made at the same position in both.
		Vector<String> items = new Vector<String>(17);
		items.add("Check");
		items.add("Checkmark");
		items.add("Circle");
		items.add("Comment");
		items.add("Cross");
		items.add("CrossHairs");
		items.add("Help");
		items.add("Insert");
		items.add("Key");
		items.add("NewParagraph");
		items.add("Note");
		items.add("Paragraph");
		items.add("RightArrow");
		items.add("RightPointer");
		items.add("Star");
		items.add("UpArrow");
		items.add("UpLeftArrow");

		Vector<String> transStrings = new Vector<String>();
		transStrings.add(NoteLabels.translator.translate("Check")); //$NON-NLS-1$
		transStrings.add(NoteLabels.translator.translate("Checkmark")); //$NON-NLS-1$
		transStrings.add(Messages.Localizer.translate("Circle")); //$NON-NLS-1$
		transStrings.add(NoteLabels.translator.translate("Comment")); //$NON-NLS-1$
		transStrings.add(NoteLabels.translator.translate("Cross")); //$NON-NLS-1$
		transStrings.add(NoteLabels.translator.translate("Crosshairs")); //$NON-NLS-1$
		transStrings.add(NoteLabels.translator.translate("Help")); //$NON-NLS-1$
		transStrings.add(NoteLabels.translator.translate("Insert")); //$NON-NLS-1$
		transStrings.add(NoteLabels.translator.translate("Key")); //$NON-NLS-1$
		transStrings.add(NoteLabels.translator.translate("NewParagraph")); //$NON-NLS-1$
		transStrings.add(NoteLabels.translator.translate("Note")); //$NON-NLS-1$
		transStrings.add(NoteLabels.translator.translate("Paragraph")); //$NON-NLS-1$
		transStrings.add(NoteLabels.translator.translate("RightArrow")); //$NON-NLS-1$
		transStrings.add(NoteLabels.translator.translate("RightPointer")); //$NON-NLS-1$
		transStrings.add(NoteLabels.translator.translate("Star")); //$NON-NLS-1$
		transStrings.add(NoteLabels.translator.translate("UpArrow")); //$NON-NLS-1$
		transStrings.add(NoteLabels.translator.translate("UpLeftArrow")); //$NON-NLS-1$

		((IconPropertiesDialog) getPanel()).getIconCombo().setModel(new DefaultComboBoxModel<String>(items));
		((IconPropertiesDialog) getPanel()).getIconCombo().setRenderer(new ValueLabelRenderer(items, transStrings));
	}

	/**
	 * This path never calls setAnnotation, so it relies on the null check in actionPerformed to
	 * skip the property edit. Unlike showForEdit, the spinner takes the stored transparency as is.
	 */
	public int showForNewNote(final Window parent, String title) {
		setPanel(IconPropertiesDialog.create(parent));
		getPanel().setTitle(title);

		((IconPropertiesDialog) getPanel()).getOpenInitiallyCheck().setSelected(NoteDefaults2.isLocked());
		((IconPropertiesDialog) getPanel()).getIconCombo().setSelectedItem(NoteDefaults2.getIconName());
		getPanel().getZoomSpinner().setValue(NoteDefaults2.getTransparency());
		getPanel().getStylePanel().setColor(NoteDefaults2.getFillColor());

		getPanel().getToolStickyBox().setSelected(NoteDefaults2.isOpen());

		// Selects one of three layout radios from the stored mode before the behaviour layout is
		// shown.
		restoreLayoutChoice();

		// the icon model is rebuilt, so the default icon is selected again afterwards
		fillIconModel();
		((IconPropertiesDialog) getPanel()).getIconCombo().setSelectedItem(NoteDefaults2.getIconName());

		addListeners();

		getPanel().showBehaviorLayout();
		getPanel().pack();
		getPanel().setLocationRelativeTo(parent);
		getPanel().setVisible(true);

		return result;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getActionCommand() == "Ok") { //$NON-NLS-1$
			// At 95 or more, the user must confirm. Any answer other than 0 returns early, leaving
			// the dialog open with nothing applied or saved. With showForEdit's mapping, 95
			// corresponds to an opacity of 0.05.
			if (StringUtil.toFloat(getPanel().getZoomSpinner().getValue()) >= 95) {
				if (MessageDialog2.showConfirmDialog(getPanel(), NoteLabels.translator.translate("transparencywarning"),
						2) != 0) {
					return;
				}
			}

			if (getAnnotation() != null) {
				// Only changed values are put in the map. Its string keys are what
				// AnnotationPropertyEdit receives.
				Map<String, Object> safePropertyValues = new HashMap<String, Object>();

				collectChangedProperties(safePropertyValues);

				if (!StringUtil.equalValues(getPanel().getStylePanel().getColor(), getAnnotation().getColor())) {
					safePropertyValues.put("OuterColor", getPanel().getStylePanel().getColor());
				}

				if (!StringUtil.isEqual(getAnnotation().getIconName(), getPanel().getCommentArea().getText())) {
					// A change between two empty values, such as null to "", is not recorded.
					if (!(StringUtil.isEmpty((Object) getAnnotation().getIconName()) && StringUtil.isEmpty((Object) getPanel().getCommentArea().getText()))) {
						safePropertyValues.put("Contens", getPanel().getCommentArea().getText());
					}
				}

				if (((IconAnnotation) getAnnotation()).isNoteOpen() != ((IconPropertiesDialog) getPanel()).getOpenInitiallyCheck().isSelected()) {
					safePropertyValues.put("InitialOpen", Boolean.valueOf(((IconPropertiesDialog) getPanel()).getOpenInitiallyCheck().isSelected()));
				}// layer

				// The sentinel labels are compared by identity. noLayerLabel stores a null value,
				// which HashMap allows. noChangeLabel, and any item that is not a Layer, adds no
				// entry.
				Object layer = getPanel().getLayerComboBox().getSelectedItem();
				if (layer == noLayerLabel) {
					safePropertyValues.put("LayerVisibility", null);
				} else if (layer != noChangeLabel && layer instanceof Layer) {
					safePropertyValues.put("LayerVisibility", new LayerVisibilityChange((Layer) layer));
				} // check iconname change

				if (!StringUtil.isEqual(((IconAnnotation) getAnnotation()).getNoteIcon(), ((IconPropertiesDialog) getPanel()).getIconCombo().getSelectedItem())) {
					safePropertyValues.put("IconName", ((IconPropertiesDialog) getPanel()).getIconCombo().getSelectedItem());
				}

				// An empty map creates no edit at all. The edit goes onto the undo manager only
				// when the document is a NotesViewer and the dialog was opened as editable.
				if (safePropertyValues.size() != 0) {
					AnnotationPropertyEdit pe = new AnnotationPropertyEdit(getAnnotation(), getDocument(), pageIndex, bEditable, safePropertyValues);
					pe.undo();
					if (getDocument() instanceof NotesViewer && bEditable) {
						((NotesViewer) getDocument()).getUndoManager().push(pe);
					}
				}
			}

			// Defaults are also saved when the checkbox is hidden, so dialogs that do not offer
			// the choice always update NoteDefaults2.
			if ((getPanel().getSaveAsDefaultBox().isSelected() || !getPanel().getSaveAsDefaultBox().isVisible())) {
				NoteDefaults2.setFillColor(getPanel().getStylePanel().getColor());
				// The spinner value is stored as an int, so a fractional value is reduced to a
				// whole number.
				NoteDefaults2.setTransparency(StringUtil.toInt(getPanel().getZoomSpinner().getValue()));
				NoteDefaults2.setLocked(((IconPropertiesDialog) getPanel()).getOpenInitiallyCheck().isSelected());
				NoteDefaults2.setIconName((String) ((IconPropertiesDialog) getPanel()).getIconCombo().getSelectedItem());

			}

			// The sticky-tool flag and layout radios are saved only in behaviour mode, which
			// showForNewNote turns on.
			if (getPanel().isBehaviorMode()) {
				NoteDefaults2.setOpen(getPanel().getToolStickyBox().isSelected());
				saveLayoutChoice();
			}

			result = 0;
			getPanel().dispose();

		} else if (event.getActionCommand() == "Cancel") { //$NON-NLS-1$
			result = -1;
			getPanel().dispose();
		}
	}

	@Override
	public void setControlsEnabled(boolean enabled) {
		// Adds the icon combo, open-initially check and style panel to the controls the base class
		// toggles.
		super.setControlsEnabled(enabled);
		((IconPropertiesDialog) getPanel()).getIconCombo().setEnabled(enabled);
		((IconPropertiesDialog) getPanel()).getOpenInitiallyCheck().setEnabled(enabled);
		getPanel().getStylePanel().setEnabled(enabled);
	}

	private void restoreLayoutChoice() {
		// MODE_ON selects the properties radio and MODE_MIXED the popup radio. Any other value
		// selects the nothing radio, which saveLayoutChoice writes back as MODE_OFF.
		int layout = NoteDefaults2.getMode();
		if (layout == NoteDefaults2.MODE_ON)
			getPanel().getPropertiesRadio().setSelected(true);
		else if (layout == NoteDefaults2.MODE_MIXED)
			getPanel().getPopupRadio().setSelected(true);
		else
			getPanel().getNothingRadio().setSelected(true);
	}

	private void saveLayoutChoice() {
		// Defaults to MODE_OFF when neither the properties nor the popup radio is selected.
		int layout = NoteDefaults2.MODE_OFF;
		if (getPanel().getPropertiesRadio().isSelected()) {
			layout = NoteDefaults2.MODE_ON;
		} else if (getPanel().getPopupRadio().isSelected()) {
			layout = NoteDefaults2.MODE_MIXED;
		}

		NoteDefaults2.setMode(layout);
	}
}
