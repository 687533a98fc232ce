/*
 * Fills a BorderSettingsDialog with values, shows it, and on Ok writes the edited values back.
 * showProperties loads from an existing annotation and its text editor. showDialogWithSettings
 * loads from stored defaults: AnnotationDefaults3 when useSavedDefaults is set, TextBoxDefaults
 * otherwise. Both entry points fill the controls, add listeners, pack and show the dialog, then
 * return result. actionPerformed sets result: OK_OPTION on Ok, -1 on Cancel. On Ok, only the
 * properties that changed are gathered into one AnnotationPropertyEdit, and the saved defaults are
 * updated when asked.
 */
package com.solvalio.annotation.ui;

import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.pdf.Layer;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.undo.AnnotationPropertyEdit;
import com.solvalio.editing.TextAnnotationEditor;
import com.solvalio.n.defaults.TextBoxDefaults;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.annotation.ui.DashStyleRenderer.StrokeStyle;
import com.solvalio.pdf.annotations.Measurable;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.AnnotationEditor;
import com.solvalio.pdf.io.ExtendedStroke;
import com.solvalio.pdf.io.FontFamilyUtil;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.rb.document.LayerVisibilityChange;

import java.awt.BasicStroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;

public class PropertiesDialogController extends AbstractBorderDialog implements ActionListener {
	/**
	 * Stays -1 unless an Ok action is handled.
	 */
	private int result = -1;
	/**
	 * Handed to the AnnotationPropertyEdit so that the edit targets the right page.
	 */
	private int pageIndex = 0;
	private boolean saveToDocument = false;
	/**
	 * Chooses which defaults store actionPerformed writes to, and in behavior mode which store
	 * receives the sticky-box and line-style values.
	 */
	private boolean useSavedDefaults = false;

	public int showProperties(Window parent, PdfViewerPanel pdfViewer, int pageIndex, boolean saveToDocument,
			Annotation annot, TextAnnotationEditor textArea, boolean showDefaultBox, String title) {
		setAnnotation(annot);
		setSettings(textArea);

		setDialog(BorderSettingsDialog.create(parent));
		getDialog().setTitle(title);
		setViewer(pdfViewer);
		this.pageIndex = pageIndex;
		this.saveToDocument = saveToDocument;
		this.useSavedDefaults = showDefaultBox;

		getDialog().getToolStickyBox()
				.setSelected(showDefaultBox ? AnnotationDefaults3.isEnabled() : TextBoxDefaults.isEnabled());
		getDialog().getToolStickyBox().setVisible(!showDefaultBox);

		((BorderSettingsDialog) getDialog()).getBorderWidthSpinner().setValue(annot.getBorderWidth());
		getDialog().getCommentArea().setText(annot.getPlainText());
		((BorderSettingsDialog) getDialog()).getFillColorButton().setColor(annot.getInnerColor());

		// The spinner shows transparency as a whole percent. An opacity of 0.75 gives (1 - 0.75) *
		// 100 = 25.
		getDialog().getZoomSpinner().setValue(Math.round((1.0F - annot.getConstantOpacity()) * 100.0F));
		loadFromAnnotation();

		((BorderSettingsDialog) getDialog()).getBorderColorChooser().setColor(annot.getOuterColor());
		populateAlignmentCombos();
		((BorderSettingsDialog) getDialog()).getVerticalAlignCombo().setSelectedItem(annot.getAlignment());
		((BorderSettingsDialog) getDialog()).getStyleCombo().setModel(new DefaultComboBoxModel<>(DashStyleRenderer.createStyles(true, true)));
		((BorderSettingsDialog) getDialog()).getStyleCombo().setRenderer(new DashStyleRenderer());
		((BorderSettingsDialog) getDialog()).getStyleCombo().setEditable(true);
		// Picks the style entry that matches the border. Style 'C' keeps its intensity. Any other
		// bordered style has a null stroke. Without a border, the dash pattern of the annotation's
		// stroke is copied at width 1. The width itself comes from the border width spinner and is
		// recombined with the pattern on Ok.
		if (annot.getBorderStyle() == 'C') {
			((BorderSettingsDialog) getDialog()).getStyleCombo()
					.setSelectedItem(new StrokeStyle(annot.getBorderIntensity(), annot.getBorderStyle()));
		} else if (annot.hasBorder()) {
			((BorderSettingsDialog) getDialog()).getStyleCombo()
					.setSelectedItem(new StrokeStyle(null, annot.getBorderStyle()));
		} else {
			// A BasicStroke built here makes the annotation's stroke a Measurable-style dash
			// pattern with only end cap, join, miter limit and dash settings carried over.
			BasicStroke stroke = new BasicStroke(1, annot.getStroke().getEndCap(), annot.getStroke().getLineJoin(),
					annot.getStroke().getMiterLimit(), annot.getStroke().getDashArray(),
					annot.getStroke().getDashPhase());
			((BorderSettingsDialog) getDialog()).getStyleCombo()
					.setSelectedItem(new StrokeStyle(stroke, annot.getBorderStyle()));
		}
		((BorderSettingsDialog) getDialog()).getStyleCombo().setEditable(false);

		// loadTextStyle takes a list of editors. Here it holds just the editor state of this text
		// area.
		Vector<AnnotationEditor> selectedAnnotations = new Vector<AnnotationEditor>();
		selectedAnnotations.add((AnnotationEditor) textArea.getEditorState());
		loadTextStyle(selectedAnnotations);
		// Listeners are added only after every control holds its initial value, and
		// updateEnabledState then applies the enabled state to that loaded state.
		addListeners();
		updateEnabledState();

		// Packing happens after population, so the dialog is sized for the filled controls.
		getDialog().pack();
		getDialog().setLocationRelativeTo(parent);
		getDialog().setVisible(true);

		// Holds what actionPerformed set if it ran before this point, and -1 otherwise.
		return result;
	}

	public int showDialog(Window parent, String title) {
		return showDialogWithSettings(parent, title, false);
	}

	public int showDialogWithSettings(Window parent, String title, boolean useSavedDefaults) {
		// Every value below is read from the store chosen here, and actionPerformed later writes
		// back to the same store.
		this.useSavedDefaults = useSavedDefaults;
		setDialog(BorderSettingsDialog.create(parent));
		getDialog().setTitle(title);
		((BorderSettingsDialog) getDialog()).getBorderWidthSpinner()
				.setValue(useSavedDefaults ? AnnotationDefaults3.getOpacity() : TextBoxDefaults.getLineWidth());
		((BorderSettingsDialog) getDialog()).getFillColorButton()
				.setColor(useSavedDefaults ? AnnotationDefaults3.getFillColor() : TextBoxDefaults.getFillColor());

		((BorderSettingsDialog) getDialog()).getTextColorButton()
				.setColor(useSavedDefaults ? AnnotationDefaults3.getLineColor() : TextBoxDefaults.getTextColor());
		((BorderSettingsDialog) getDialog()).getBorderColorChooser()
				.setColor(useSavedDefaults ? AnnotationDefaults3.getTextColor() : TextBoxDefaults.getStrokeColor());

		getDialog().getToolStickyBox()
				.setSelected(useSavedDefaults ? AnnotationDefaults3.isEnabled() : TextBoxDefaults.isEnabled());
		// The zoom spinner is paired with transparency or font style, and it is saved back through
		// toInt.
		getDialog().getZoomSpinner().setValue(
				useSavedDefaults ? AnnotationDefaults3.getTransparency() : TextBoxDefaults.getFontStyle());
		// The radio state is set from the saved mode before the behavior layout is shown.
		selectLineStyle();

		populateAlignmentCombos();
		((BorderSettingsDialog) getDialog()).getVerticalAlignCombo().setSelectedItem(
				useSavedDefaults ? AnnotationDefaults3.getLineEnding() : TextBoxDefaults.getAlignment());
		((BorderSettingsDialog) getDialog()).getHorizontalAlignCombo().setSelectedItem(
				useSavedDefaults ? AnnotationDefaults3.getLineWidth() : TextBoxDefaults.getRotation());
		((BorderSettingsDialog) getDialog()).getStyleCombo()
				.setModel(new DefaultComboBoxModel<>(DashStyleRenderer.createStyles(true, true)));
		((BorderSettingsDialog) getDialog()).getStyleCombo().setRenderer(new DashStyleRenderer());
		((BorderSettingsDialog) getDialog()).getStyleCombo().setEditable(true);

		// Maps the stored stroke to a style entry. An ExtendedStroke with nonzero intensity
		// becomes 'C'. A rounded ExtendedStroke becomes 'S' with a null stroke. Any other stroke
		// keeps its dash pattern at width 1 and becomes 'S' when there is no dash array, 'D' when
		// there is one.
		BasicStroke stroke = useSavedDefaults ? AnnotationDefaults3.getStroke() : TextBoxDefaults.getStroke();
		if (stroke instanceof ExtendedStroke && ((ExtendedStroke) stroke).getIntensity() != 0) {
			((BorderSettingsDialog) getDialog()).getStyleCombo()
					.setSelectedItem(new StrokeStyle(((ExtendedStroke) stroke).getIntensity(), 'C'));
		} else if (stroke instanceof ExtendedStroke && ((ExtendedStroke) stroke).isRounded()) {
			((BorderSettingsDialog) getDialog()).getStyleCombo().setSelectedItem(new StrokeStyle(null, 'S'));
		} else {
			BasicStroke pen = new BasicStroke(1, stroke.getEndCap(), stroke.getLineJoin(), stroke.getMiterLimit(),
					stroke.getDashArray(), stroke.getDashPhase());
			((BorderSettingsDialog) getDialog()).getStyleCombo()
					.setSelectedItem(new StrokeStyle(pen, stroke.getDashArray() == null ? 'S' : 'D'));
		}
		((BorderSettingsDialog) getDialog()).getStyleCombo().setEditable(false);

		// The first boolean feeds the underline button and the second the strike button. For saved
		// defaults these are lockAspect and locked, which actionPerformed writes back from the
		// same buttons.
		if (useSavedDefaults) {
			populateFields(new FontFamilyUtil(AnnotationDefaults3.getFontName(), AnnotationDefaults3.getFontSize()),
					AnnotationDefaults3.isLockAspect(), AnnotationDefaults3.isLocked());
		} else {
			populateFields(new FontFamilyUtil(TextBoxDefaults.getFontName(), TextBoxDefaults.getFontSize()),
					TextBoxDefaults.isUnderline(), TextBoxDefaults.isStrikethrough());
		}

		addListeners();
		// Switches the dialog into behavior mode. That makes actionPerformed also save the sticky
		// box and line style.
		getDialog().showBehaviorLayout();
		if (this.useSavedDefaults) {
			getDialog().getToolStickyBox().setVisible(false);
		}
		// The sticky box is hidden when editing saved defaults and shown otherwise.
		getDialog().getToolStickyBox().setVisible(!useSavedDefaults);

		getDialog().pack();
		getDialog().setLocationRelativeTo(parent);
		getDialog().setVisible(true);

		return result;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the "Ok" and "Cancel" commands are handled. Any other command does nothing.
		if (e.getActionCommand() == "Ok") {
			// A transparency of 95 or more asks for confirmation first. Any answer other than OK
			// returns early, leaving the dialog open with nothing applied.
			if (StringUtil.toFloat(getDialog().getZoomSpinner().getValue()) >= 95.0f) {
				int opc = MessageDialog2.showConfirmDialog(getDialog(),
						NoteLabels.translator.getString("transparencywarning"), JOptionPane.OK_CANCEL_OPTION);
				if (opc != JOptionPane.OK_OPTION) {
					return;
				}
			}

			// Read before the annotation branch because the defaults code below also needs them.
			Integer hoz = (Integer) ((BorderSettingsDialog) getDialog()).getHorizontalAlignCombo().getSelectedItem();
			Integer vert = (Integer) ((BorderSettingsDialog) getDialog()).getVerticalAlignCombo().getSelectedItem();

			if (getAnnotation() != null) {
				// Keys are property names. A value is put only when it differs from the
				// annotation, so an empty map means no edit is made.
				Map<String, Object> m = new HashMap<String, Object>();

				collectChangedProperties(m);
				collectTextStyleChanges(m, getSettings());

				StrokeStyle strokeStyle = (StrokeStyle) ((BorderSettingsDialog) getDialog()).getStyleCombo()
						.getSelectedItem();

				// RoundedCorners is recorded only when the selected style's border state differs
				// from hasBorder(). Its value is that same state.
				if (((strokeStyle.getType() != 'C' && strokeStyle.getStroke() == null) != getAnnotation()
						.hasBorder())) {
					m.put("RoundedCorners", strokeStyle.getType() != 'C' && strokeStyle.getStroke() == null);
				}

				// Compares the annotation's border style against the type of the chosen style
				// entry.
				if (getAnnotation().getBorderStyle() != strokeStyle.getType()) {
					m.put("BorderStyle", strokeStyle.getType());
				}

				if (strokeStyle.getSize() != getAnnotation().getBorderIntensity()) {
					m.put("BEIntensity", strokeStyle.getSize());
				}

				// The spinner width is combined with the chosen pattern. A null pattern gives a
				// solid BasicStroke with Java's default cap and join.
				float width = StringUtil.toFloat(((BorderSettingsDialog) getDialog()).getBorderWidthSpinner().getValue());
				java.awt.BasicStroke stroke = null;
				if (strokeStyle.getStroke() == null) {
					stroke = new java.awt.BasicStroke(width);
				} else {
					stroke = new java.awt.BasicStroke(width, strokeStyle.getStroke().getEndCap(),
							strokeStyle.getStroke().getLineJoin(), strokeStyle.getStroke().getMiterLimit(),
							strokeStyle.getStroke().getDashArray(), strokeStyle.getStroke().getDashPhase());
				}

				// The annotation must also be Measurable, or this cast throws.
				if (!StringUtil.isEqual(((Measurable) getAnnotation()).getStroke(), stroke)) {
					m.put("Stroke", stroke);
				}

				if (!StringUtil.isSameColor(((BorderSettingsDialog) getDialog()).getFillColorButton().getColor(),
						getAnnotation().getInnerColor())) {
					m.put("InnerColor",
							((BorderSettingsDialog) getDialog()).getFillColorButton().getColor());
				}

				if (!StringUtil.isSameColor(((BorderSettingsDialog) getDialog()).getBorderColorChooser().getColor(),
						getAnnotation().getOuterColor())) {
					m.put("OuterColor",
							((BorderSettingsDialog) getDialog()).getBorderColorChooser().getColor());
				}
				// A text change is recorded only when the texts differ and not both count as
				// empty. Switching between two empty forms records nothing.
				if (!StringUtil.isEqual(((Annotation) getAnnotation()).getPlainText(),
						getDialog().getCommentArea().getText())
						&& !(StringUtil.isEmpty((Object) ((Annotation) getAnnotation()).getPlainText())
								&& StringUtil.isEmpty((Object) getDialog().getCommentArea().getText()))) {
					m.put("Contens", getDialog().getCommentArea().getText());
				}

				// The layer combo holds sentinels. noLayerLabel records a null layer, while
				// noChangeLabel or any non-Layer item records nothing. Both are compared by
				// identity.
				Object nm = getDialog().getLayerComboBox().getSelectedItem();
				if (nm == noLayerLabel) {
					m.put("LayerVisibility", null);
				} else if (nm != noChangeLabel && nm instanceof Layer) {
					m.put("LayerVisibility", new LayerVisibilityChange((Layer) nm));
				}

				if (m.size() != 0) {
					// A single edit carries all changed properties.
					AnnotationPropertyEdit te = new AnnotationPropertyEdit(getAnnotation(), getViewer(), pageIndex,
							saveToDocument, m);
					te.undo();

					// The edit goes to the undo manager only for a NotesViewer when saving to the
					// document.
					if (getViewer() instanceof NotesViewer && saveToDocument) {
						((NotesViewer) getViewer()).getUndoManager().addEdit(te);
					}
				}
			}

			// Defaults are written when the box is ticked, or whenever the box is hidden, so
			// dialogs without it always save.
			if (getDialog().getSaveAsDefaultBox().isSelected() || !getDialog().getSaveAsDefaultBox().isVisible()) {

				// Save these settings as default for future annotations

				if (useSavedDefaults) {
					AnnotationDefaults3.setOpacity(StringUtil
							.toDouble(((BorderSettingsDialog) getDialog()).getBorderWidthSpinner().getValue()));
					AnnotationDefaults3
							.setTextColor(((BorderSettingsDialog) getDialog()).getBorderColorChooser().getColor());
					AnnotationDefaults3
							.setFillColor(((BorderSettingsDialog) getDialog()).getFillColorButton().getColor());
					AnnotationDefaults3
							.setLineColor(((BorderSettingsDialog) getDialog()).getTextColorButton().getColor());

					// Each default is written from the same control it was loaded from in
					// showDialogWithSettings.
					AnnotationDefaults3.setTransparency(StringUtil.toInt(getDialog().getZoomSpinner().getValue()));

					AnnotationDefaults3.setFontName(buildFontSpec());
					AnnotationDefaults3.setFontSize(getFontSize());

					// The underline and strike buttons store into lockAspect and locked, matching
					// the populateFields call that loaded them.
					AnnotationDefaults3.setLockAspect(((BaseDialog) getDialog()).getUnderlineButton()
							.isSelected());
					AnnotationDefaults3.setLocked(((BaseDialog) getDialog()).getStrikeButton()
							.isSelected());
					AnnotationDefaults3.setLineEnding(vert);
					AnnotationDefaults3.setLineWidth(hoz);
				} else {
					TextBoxDefaults.setLineWidth(StringUtil
							.toDouble(((BorderSettingsDialog) getDialog()).getBorderWidthSpinner().getValue()));
					TextBoxDefaults
							.setStrokeColor(((BorderSettingsDialog) getDialog()).getBorderColorChooser().getColor());
					TextBoxDefaults.setFillColor(((BorderSettingsDialog) getDialog()).getFillColorButton()
							.getColor());
					TextBoxDefaults.setTextColor(((BorderSettingsDialog) getDialog()).getTextColorButton()
							.getColor());

					TextBoxDefaults.setFontStyle(StringUtil.toInt(getDialog().getZoomSpinner().getValue()));
					TextBoxDefaults.setFontName(buildFontSpec());
					TextBoxDefaults.setFontSize(getFontSize());

					TextBoxDefaults.setUnderline(
							((BaseDialog) getDialog()).getUnderlineButton().isSelected());
					TextBoxDefaults.setStrikethrough(
							((BaseDialog) getDialog()).getStrikeButton().isSelected());
					TextBoxDefaults.setAlignment(vert);
					TextBoxDefaults.setRotation(hoz);

				}
				StrokeStyle strokeStyle = (StrokeStyle) ((BorderSettingsDialog) getDialog()).getStyleCombo()
						.getSelectedItem();
				java.awt.BasicStroke obj = null;
				if (strokeStyle.getStroke() == null) {
					if (strokeStyle.getType() == 'C') {
						obj = new ExtendedStroke((float) TextBoxDefaults.getLineWidth(),
								strokeStyle.getSize());
					} else {
						obj = new ExtendedStroke((float) TextBoxDefaults.getLineWidth(), 0.0);
						((ExtendedStroke) obj).setRounded(true);
					}
				} else {
					obj = new java.awt.BasicStroke((float) TextBoxDefaults.getLineWidth(),
							strokeStyle.getStroke().getEndCap(), strokeStyle.getStroke().getLineJoin(),
							strokeStyle.getStroke().getMiterLimit(), strokeStyle.getStroke().getDashArray(),
							strokeStyle.getStroke().getDashPhase());
				}

				if (useSavedDefaults) {
					AnnotationDefaults3.setStroke(obj);
				} else {
					TextBoxDefaults.setStroke(obj);
				}
			}
			// Only in behavior mode, which showDialogWithSettings turns on.
			if (getDialog().isBehaviorMode()) {
				if (useSavedDefaults) {
					AnnotationDefaults3.setShowBorder(getDialog().getToolStickyBox().isSelected());
				} else {
					TextBoxDefaults.setEnabled(getDialog().getToolStickyBox().isSelected());
				}

				saveLineStyle();
			}

			// Set before dispose so that the showing call returns OK_OPTION.
			result = JOptionPane.OK_OPTION;

			getDialog().dispose();
		} else if (e.getActionCommand() == "Cancel") {
			result = -1;

			getDialog().dispose();
		}
	}

	@Override
	public void setControlsEnabled(boolean enabled) {
		// The superclass handles the shared controls. This adds the ones specific to the border
		// dialog.
		super.setControlsEnabled(enabled);

		((BorderSettingsDialog) getDialog()).getHorizontalAlignCombo().setEnabled(enabled);
		((BorderSettingsDialog) getDialog()).getVerticalAlignCombo().setEnabled(enabled);
		((BorderSettingsDialog) getDialog()).getFontCombo().setEnabled(enabled);
		((BorderSettingsDialog) getDialog()).getSizeCombo().setEnabled(enabled);
		((BorderSettingsDialog) getDialog()).getBorderWidthSpinner().setEnabled(enabled);
		((BorderSettingsDialog) getDialog()).getBorderColorChooser().setEnabled(enabled);
		((BorderSettingsDialog) getDialog()).getFillColorButton().setEnabled(enabled);
		((BorderSettingsDialog) getDialog()).getTextColorButton().setEnabled(enabled);
		((BorderSettingsDialog) getDialog()).getBoldButton().setEnabled(enabled);
		((BorderSettingsDialog) getDialog()).getItalicButton().setEnabled(enabled);
		((BorderSettingsDialog) getDialog()).getStyleCombo().setEnabled(enabled);
	}

	/**
	 * Selects the line style radio button from the saved default.
	 */
	private void selectLineStyle() {
		int style = useSavedDefaults ? AnnotationDefaults3.getStyle() : TextBoxDefaults.getMode();
		// Any stored value other than MODE_ON selects the nothing radio, for either store.
		if (style == TextBoxDefaults.MODE_ON) {
			getDialog().getPropertiesRadio().setSelected(true);
		} else {
			getDialog().getNothingRadio().setSelected(true);
		}
	}

	/**
	 * Saves the selected line style as the default.
	 */
	private void saveLineStyle() {
		// The properties radio maps to STYLE_DASHED or MODE_ON, and the nothing radio to
		// STYLE_SOLID or MODE_OFF.
		if (useSavedDefaults) {
			AnnotationDefaults3.setStyle(
					getDialog().getPropertiesRadio().isSelected() ? AnnotationDefaults3.STYLE_DASHED : AnnotationDefaults3.STYLE_SOLID);
		} else {
			TextBoxDefaults.setMode(
					getDialog().getPropertiesRadio().isSelected() ? TextBoxDefaults.MODE_ON : TextBoxDefaults.MODE_OFF);
		}
	}
}
