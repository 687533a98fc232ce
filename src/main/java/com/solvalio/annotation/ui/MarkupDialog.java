/*
 * Runs the markup-annotation dialog for highlight, underline, strike-out, squiggly and
 * text-replacement markups. It can edit one existing annotation, or set tool defaults when a
 * markup is created. showEditDialog and showCreateDialog fill the MarkUpTypeDialog, fix the
 * subtype and textEdit fields, register this object as a listener, and call setVisible(true). They
 * then return the result field, which actionPerformed sets on Ok or Cancel. On Ok, changed
 * properties go through AnnotationPropertyEdit, and the color, spinner value, sticky option and
 * radio mode are stored in MarkupDefaults under the chosen subtype.
 */
package com.solvalio.annotation.ui;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.undo.AnnotationPropertyEdit;
import com.solvalio.n.defaults.MarkupDefaults;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.annotation.AbstractAnnotation;
import com.solvalio.pdf.annotation.CommentItem;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.ValueLabelRenderer;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.document.LayerVisibilityChange;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;

public class MarkupDialog extends AnnotationDialog implements ActionListener,
		ItemListener {
	private String subtype;
	private boolean textEdit = false;
	/**
	 * Stays -1 unless Ok is pressed; Cancel sets it back to -1.
	 */
	private int result = -1;

	/**
	 * pageIndex and attached are only passed on to AnnotationPropertyEdit; attached also decides
	 * whether the edit goes to the undo manager.
	 */
	private int pageIndex = 0;
	private boolean attached = false;

	/**
	 * Loads the annotation's color, contents and transparency into the controls, then returns
	 * result as it stands when setVisible(true) returns.
	 */
	public int showEditDialog(Window po, PdfViewerPanel pdfViewerPanel,
			int pageNumber, boolean attached, AbstractAnnotation aa, String title) {
		setAnnotation(aa);

		subtype = aa.getSubtype();

		setDialog(MarkUpTypeDialog.forWindow(po));		
		getDialog().setTitle(title);

		setViewer(pdfViewerPanel);
		pageIndex = pageNumber;
		this.attached = attached;

		getDialog().getStylePanel().setColor(aa.getColor());
		getDialog().getCommentArea().setText(aa.getContents());
		// The spinner holds transparency as a percent, so an opacity of 0.75 shows as round(0.25 *
		// 100) = 25.
		getDialog().getZoomSpinner().setValue(Math.round((1.0f - aa.getConstantOpacity()) * 100f));

		loadFromAnnotation();

		// if we're editing a text replacement markup
		// then set the boolean so the dialog is shown with the correct
		// defaults
		textEdit = getAnnotation().supportsReply();
		// the replacing text of a text replacement is kept by the caret its strike-out is grouped with
		if (textEdit)
			getDialog().getCommentArea().setText(getAnnotation().getReplyTo().getContents());

		// This must run after textEdit is known, because the combo's model depends on it.
		setupTypeCombo();

		((MarkUpTypeDialog) getDialog()).getMarkUpTypeCombo().setSelectedItem(aa.getSubtype());

		// Listeners are added only after the annotation's subtype is selected, so that selection
		// does not fire itemStateChanged and overwrite the annotation's color and spinner with
		// stored defaults.
		addListeners();
		updateEnabledState();

		getDialog().getToolStickyBox().setSelected(isOptionSelected());

		getDialog().pack();
		getDialog().setLocationRelativeTo(po);

		getDialog().setVisible(true);

		return result;
	}

	/**
	 * Highlight and Squiggly are tested before textEdit, so an edited StrikeOut that supports
	 * replies reads isDashed, not isDeletable. Any subtype not matched, such as Underline, falls
	 * through to isMovable.
	 */
	private boolean isOptionSelected() {
		boolean optionSel = false;
		if (subtype.equals("Highlight"))
			optionSel = MarkupDefaults.isSelectable();
		else if (subtype.equals("Squiggly"))
			optionSel = MarkupDefaults.isFilled();
		else if (textEdit)
			optionSel = MarkupDefaults.isDashed();
		else if (subtype.equals("StrikeOut"))
			optionSel = MarkupDefaults.isDeletable();
		else
			optionSel = MarkupDefaults.isMovable();

		return optionSel;
	}

	/**
	 * Uses the same branch order as isOptionSelected, so each subtype writes back the flag it
	 * read.
	 */
	private void setOptionSelected(boolean sel) {
		if (subtype.equals("Highlight")) {
			MarkupDefaults.setSelectable(sel);
		} else if (subtype.equals("Squiggly")) {
			MarkupDefaults.setFilled(sel);
		} else if (textEdit) {
			MarkupDefaults.setDashed(sel);
		} else if (subtype.equals("StrikeOut")) {
			MarkupDefaults.setDeletable(sel);
		} else {
			MarkupDefaults.setMovable(sel);
		}
	}

	/**
	 * No annotation is set on this path; the dialog only records defaults for the tool given by
	 * subtype.
	 */
	public int showCreateDialog(Window po, String title, String subtype) {
		this.subtype = subtype;
		setDialog(MarkUpTypeDialog.forWindow(po));
		getDialog().setTitle(title);

		if (this.subtype.equals("StrikeOutTextEdit"))
			textEdit = true;
		else
			textEdit = false;

		setupTypeCombo();

		// Listeners go on before the selection below. Selecting null first makes selecting the
		// subtype a real change even if it was already selected, so itemStateChanged loads that
		// subtype's stored color and spinner value.
		addListeners();

		((MarkUpTypeDialog) getDialog()).getMarkUpTypeCombo().setSelectedItem(null);
		((MarkUpTypeDialog) getDialog()).getMarkUpTypeCombo().setSelectedItem(subtype);
		((MarkUpTypeDialog) getDialog()).getMarkUpTypeCombo().setEnabled(false);

		getDialog().getToolStickyBox().setSelected(isOptionSelected());

		syncRadioButtons();

		getDialog().showBehaviorLayout();

		getDialog().pack();
		getDialog().setLocationRelativeTo(po);

		getDialog().setVisible(true);

		return result;
	}
	
	/**
	 * Maps the subtype's stored mode to a radio button: MODE_ON selects properties, MODE_MIXED
	 * selects popup, and any other value selects nothing.
	 */
	private void syncRadioButtons() {
		int markupResult = MarkupDefaults.MODE_OFF;

		if (subtype.equals("Highlight"))
			markupResult = MarkupDefaults.getOpacityMode();
		else if (subtype.equals("Squiggly"))
			markupResult = MarkupDefaults.getTextMode();
		else if (textEdit)
			markupResult = MarkupDefaults.getSizeMode();
		else if (subtype.equals("StrikeOut"))
			markupResult = MarkupDefaults.getScaleMode();
		else
			markupResult = MarkupDefaults.getRotationMode();

		if (markupResult == MarkupDefaults.MODE_ON)
			getDialog().getPropertiesRadio().setSelected(true);
		else if (markupResult == MarkupDefaults.MODE_MIXED)
			getDialog().getPopupRadio().setSelected(true);
		else
			getDialog().getNothingRadio().setSelected(true);
	}

	@Override
	protected void addListeners() {
		super.addListeners();

		((MarkUpTypeDialog) getDialog()).getMarkUpTypeCombo().addItemListener(this);
	}

	/**
	 * model holds subtype keys and labels holds the display text at the same index;
	 * ValueLabelRenderer pairs them. A text replacement gets a single disabled entry, and the
	 * other four markups can be switched freely.
	 */
	private void setupTypeCombo() {
		// set the subtype combo to the proper values/labels

		Vector<String> model = new Vector<String>();
		Vector<String> labels = new Vector<String>();

		if (textEdit) {
			model.add("StrikeOutTextEdit");
			labels.add(NoteLabels.translator.translate("ReplaceText"));

			((MarkUpTypeDialog) getDialog()).getMarkUpTypeCombo().setEnabled(false);

		} else {
			model.add("Highlight");
			model.add("Underline");
			model.add("StrikeOut");
			model.add("Squiggly");

			labels.add(CommentItem.highlightLabel);
			labels.add(CommentItem.underlineLabel);
			labels.add(CommentItem.strikeOutLabel);
			labels.add(CommentItem.squigglyLabel);

			((MarkUpTypeDialog) getDialog()).getMarkUpTypeCombo().setEnabled(true);
		}

		((MarkUpTypeDialog) getDialog()).getMarkUpTypeCombo().setModel(new DefaultComboBoxModel<String>(model));

		((MarkUpTypeDialog) getDialog()).getMarkUpTypeCombo().setRenderer(new ValueLabelRenderer(model, labels));

	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == "Ok") {
			if (getAnnotation() != null) {
				Map<String, Object> changeSet = new HashMap<String, Object>();

				// Adds the changes gathered by the base dialog; the markup-specific keys are added
				// below.
				collectChangedProperties(changeSet);

				// The subtype is re-read from the combo, so the default-saving branches below
				// follow the newly chosen type, not the original one.
				subtype = (String) ((MarkUpTypeDialog) getDialog()).getMarkUpTypeCombo().getSelectedItem();

				if (!StringUtil.nullSafeEquals(subtype, getAnnotation().getSubtype())) {
					changeSet.put("Subtype", subtype);
				}

				if (!getDialog().getStylePanel().getColor().equals(getAnnotation().getColor())) {
					changeSet.put("OuterColor", getDialog().getStylePanel().getColor());
				}

				// A change from null contents to empty contents, or the reverse, is not recorded
				// as an edit. A text replacement's text goes to its caret.
				PdfAnnotation commented = textEdit ? getAnnotation().getReplyTo() : getAnnotation();
				// For a text replacement the contents go into a separate map, so they are applied
				// to the caret rather than to the strike-out.
				Map<String, Object> commentSet = textEdit ? new HashMap<String, Object>() : changeSet;
				if (!StringUtil.valuesEqual(commented.getContents(), getDialog().getCommentArea()
						.getText())
						&& !(StringUtil.isNullOrEmpty(commented.getContents()) && StringUtil
								.isNullOrEmpty(getDialog().getCommentArea().getText())))
                {
                    commentSet.put("Contens", getDialog().getCommentArea().getText());
                }

				// layer visibility
				Object layer = getDialog().getLayerComboBox().getSelectedItem();

				// The layer combo can hold two label entries: the no-layer label stores a null
				// LayerVisibility, and the no-change label adds nothing to the map.
				if (layer == noLayerLabel) {
					// none

					changeSet.put("LayerVisibility", null);
				} else if (layer != noChangeLabel && layer instanceof Layer) {
					LayerVisibilityChange change = new LayerVisibilityChange((Layer)layer);
					changeSet.put("LayerVisibility", change);
				}

				// An edit is built only when something changed. It is registered for undo only
				// when the viewer is a NotesViewer and the annotation is attached.
				if (changeSet.size() != 0) {
					AnnotationPropertyEdit edit = new AnnotationPropertyEdit(getAnnotation(), getViewer(),
						pageIndex, attached, changeSet);
					edit.undo();

					if (getViewer() instanceof NotesViewer
								&& attached) {
						(((NotesViewer) getViewer())
								.getUndoManager()).registerEdit(edit);
					}
				}
				// the caret's text is its own edit
				if (commentSet != changeSet && commentSet.size() != 0) {
					AnnotationPropertyEdit edit = new AnnotationPropertyEdit(commented, getViewer(), pageIndex, attached, commentSet);
					edit.undo();
					if (getViewer() instanceof NotesViewer && attached)
						((NotesViewer) getViewer()).getUndoManager().registerEdit(edit);
				}
			}

			// Defaults are saved when the save-as-default box is checked or hidden. Each subtype
			// writes color and spinner value into its own pair, the same pair itemStateChanged
			// reads back; for example, Highlight uses HighlightColor and BorderWidth. parseInt
			// expects the spinner to hold integer text.
			if (subtype.equals("Highlight")) {
				if (getDialog().getSaveAsDefaultBox().isSelected()
						|| !getDialog()
								.getSaveAsDefaultBox().isVisible()) {
					MarkupDefaults.setHighlightColor(getDialog()
							.getStylePanel().getColor());

					MarkupDefaults.setBorderWidth(Integer
							.parseInt(getDialog().getZoomSpinner()
									.getValue().toString()));
				}
			} else if (subtype.equals("Squiggly")) {
				if (getDialog().getSaveAsDefaultBox().isSelected()
						|| !getDialog()
								.getSaveAsDefaultBox().isVisible()) {
					MarkupDefaults.setTextColor(getDialog()
							.getStylePanel().getColor());

					MarkupDefaults.setAlignment(Integer
							.parseInt(getDialog().getZoomSpinner()
									.getValue().toString()));
				}
			}

			else if (textEdit) {
				if (getDialog().getSaveAsDefaultBox().isSelected()
						|| !getDialog()
								.getSaveAsDefaultBox().isVisible()) {
					MarkupDefaults.setIconColor(getDialog()
							.getStylePanel().getColor());

					MarkupDefaults.setRotation(Integer
							.parseInt(getDialog().getZoomSpinner()
									.getValue().toString()));
				}
			}

			else if (subtype.equals("StrikeOut")) {
				if (getDialog().getSaveAsDefaultBox().isSelected()
						|| !getDialog()
								.getSaveAsDefaultBox().isVisible()) {
					MarkupDefaults.setStrokeColor(getDialog()
							.getStylePanel().getColor());

					MarkupDefaults.setFontStyle(Integer
							.parseInt(getDialog().getZoomSpinner()
									.getValue().toString()));
				}
			} else {
				if (getDialog().getSaveAsDefaultBox().isSelected()
						|| !getDialog()
								.getSaveAsDefaultBox().isVisible()) {
					MarkupDefaults.setBorderColor(getDialog()
							.getStylePanel().getColor());

					MarkupDefaults.setFontSize(Integer
							.parseInt(getDialog().getZoomSpinner()
									.getValue().toString()));
				}
			}

			// In behavior mode the sticky box and the radio group are stored as defaults; with no
			// radio selected, the mode stays MODE_OFF.
			if (getDialog().isBehaviorMode()) {
				setOptionSelected(getDialog().getToolStickyBox()
						.isSelected());

				int result = MarkupDefaults.MODE_OFF;

				if (getDialog().getPropertiesRadio().isSelected())
					result = MarkupDefaults.MODE_ON;
				else if (getDialog().getPopupRadio().isSelected())
					result = MarkupDefaults.MODE_MIXED;

				// Uses the same subtype order as syncRadioButtons, so the mode is stored where it
				// will be read next time.
				if (subtype.equals("Highlight"))
					MarkupDefaults.setOpacityMode(result);
				else if (subtype.equals("Squiggly"))
					MarkupDefaults.setTextMode(result);
				else if (textEdit)
					MarkupDefaults.setSizeMode(result);
				else if (subtype.equals("StrikeOut"))
					MarkupDefaults.setScaleMode(result);
				else
					MarkupDefaults.setRotationMode(result);
			}

			// OK_OPTION is what the show methods return to their caller.
			result = JOptionPane.OK_OPTION;
			getDialog().dispose();

		} else if (e.getActionCommand() == "Cancel") {
			result = -1;
			getDialog().dispose();
		}

	}

	/**
	 * Reads the current selection rather than the event item, so both the deselect and select
	 * events load the same defaults. A null selection falls into the last branch and loads the
	 * underline defaults until the next selection replaces them.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object obj = ((MarkUpTypeDialog) getDialog()).getMarkUpTypeCombo().getSelectedItem();
		if (StringUtil.valuesEqual(obj, "Highlight")) {
			// get the default highlight color
			getDialog().getStylePanel().setColor(MarkupDefaults.getHighlightColor());
			getDialog().getZoomSpinner().setValue(MarkupDefaults.getBorderWidth());

		} else if (StringUtil.valuesEqual(obj, "StrikeOut")) {
			getDialog().getStylePanel().setColor(MarkupDefaults.getStrokeColor());
			getDialog().getZoomSpinner().setValue(MarkupDefaults.getFontStyle());

		} else if (StringUtil.valuesEqual(obj, "Squiggly")) {
			getDialog().getStylePanel().setColor(MarkupDefaults.getTextColor());
			getDialog().getZoomSpinner().setValue(MarkupDefaults.getAlignment());

		} else if (StringUtil.valuesEqual(obj, "StrikeOutTextEdit")) {
			getDialog().getStylePanel().setColor(MarkupDefaults.getIconColor());
			getDialog().getZoomSpinner().setValue(MarkupDefaults.getRotation());

		} else {
			// get the default underline color
			getDialog().getStylePanel().setColor(MarkupDefaults.getBorderColor());
			getDialog().getZoomSpinner().setValue(MarkupDefaults.getFontSize());
		}

	}

	/**
	 * When the layer is not active, the type combo and color panel are disabled along with the
	 * base controls.
	 */
	@Override
	public void setControlsEnabled(boolean activeLayer){
		super.setControlsEnabled(activeLayer);
		
		((MarkUpTypeDialog) getDialog()).getMarkUpTypeCombo().setEnabled(activeLayer);
		getDialog().getStylePanel().setEnabled(activeLayer);
	}

}
