package com.solvalio.annotation.ui;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.FreeTextDefaults2;
import com.solvalio.editing.TextAnnotationEditor;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.annotation.ui.DashStyleRenderer.StrokeStyle;
import com.solvalio.n.undo.AnnotationPropertyEdit;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.annotations.Measurable;
import com.solvalio.pdf.annotation.AnnotationEditor;
import com.solvalio.pdf.annotation.CalloutAnnotation;
import com.solvalio.pdf.io.ExtendedStroke;
import com.solvalio.pdf.io.FontFamilyUtil;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.document.LayerVisibilityChange;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;

/**
 * Dialog for a callout annotation's border, fill, opacity, text style and alignment, or for the
 * defaults used by new free text annotations. showForAnnotation loads the controls from a
 * CalloutAnnotation and showForNewAnnotation loads them from FreeTextDefaults2; both wire
 * listeners, show the dialog and return result once setVisible returns. On Ok, actionPerformed
 * gathers only the properties that differ from the annotation into one AnnotationPropertyEdit,
 * then may store the dialog's values as defaults. The pageIndex and applyToDocument fields carry
 * state from the show call into actionPerformed.
 */
public class BorderStyleDialog extends AbstractBorderDialog implements ActionListener {
	/**
	 * Stays -1 unless Ok sets it to 0; Cancel sets it back to -1.
	 */
	private int result = -1;
	private int pageIndex = 0;
	private boolean applyToDocument = false;

	public int showForAnnotation(Window owner, PdfViewerPanel pdfViewerPanel, int pageIndex, boolean applyToDocument, CalloutAnnotation calloutAnnot, TextAnnotationEditor settings, String title) {
		setAnnotation(calloutAnnot);
		setSettings(settings);
		// A new dialog is built on each call, so no control state carries over from an earlier
		// call.
		setDialog(BorderSettingsDialog.create(owner));
		getDialog().setTitle(title);
		setViewer(pdfViewerPanel);
		this.pageIndex = pageIndex;
		this.applyToDocument = applyToDocument;

		getDialog().getToolStickyBox().setSelected(FreeTextDefaults2.isEnabled());
		((BorderSettingsDialog) getDialog()).getLineWidthSpinner().setValue(calloutAnnot.getBorderWidth());
		getDialog().getCommentArea().setText(calloutAnnot.getContents());
		// The spinner holds transparency in percent, so an opacity of 0.75 is shown as round(25.0)
		// = 25.
		getDialog().getZoomSpinner().setValue(Math.round((1 - calloutAnnot.getConstantOpacity()) * 100));

		loadFromAnnotation();
		((BorderSettingsDialog) getDialog()).getFillColorButton().setColor(calloutAnnot.getInnerColor());
		// A missing border color is shown as black.
		if (calloutAnnot.getOuterColor() == null) {
			((BorderSettingsDialog) getDialog()).getBorderColorChooser().setColor(Color.black);
		} else {
			((BorderSettingsDialog) getDialog()).getBorderColorChooser().setColor(calloutAnnot.getOuterColor());
		}
		((BorderSettingsDialog) getDialog()).getStyleCombo().setModel(new DefaultComboBoxModel<StrokeStyle>(DashStyleRenderer.createStyles(true, true)));
		((BorderSettingsDialog) getDialog()).getStyleCombo().setRenderer(new DashStyleRenderer());
		((BorderSettingsDialog) getDialog()).getStyleCombo().setEditable(true);
		// A non-editable JComboBox ignores setSelectedItem for an object not in its model, which
		// is why the combo is made editable around this choice. A cloudy style keeps its
		// intensity, a bordered annotation gets a null-stroke entry, and any other stroke is
		// copied at width 1 while the real width stays in the line width spinner.
		if (calloutAnnot.getBorderStyle() == 'C') {
			((BorderSettingsDialog) getDialog()).getStyleCombo().setSelectedItem(new StrokeStyle(calloutAnnot.getBorderIntensity(), calloutAnnot.getBorderStyle()));
		} else if (calloutAnnot.hasBorder()) {
			((BorderSettingsDialog) getDialog()).getStyleCombo().setSelectedItem(new StrokeStyle(null, calloutAnnot.getBorderStyle()));
		} else {
			BasicStroke stroke = new BasicStroke(1f, calloutAnnot.getStroke().getEndCap(), calloutAnnot.getStroke().getLineJoin(), calloutAnnot.getStroke().getMiterLimit(), calloutAnnot.getStroke().getDashArray(), calloutAnnot.getStroke().getDashPhase());

			((BorderSettingsDialog) getDialog()).getStyleCombo().setSelectedItem(new StrokeStyle(stroke, calloutAnnot.getBorderStyle()));
		}
		((BorderSettingsDialog) getDialog()).getStyleCombo().setEditable(false);

		// The combo models must exist before an alignment code can be selected.
		populateAlignmentCombos();
		((BorderSettingsDialog) getDialog()).getVerticalAlignCombo().setSelectedItem(calloutAnnot.getVerticalAlignment());

		// The settings' editor state is passed to loadTextStyle as a one-element vector.
		Vector<AnnotationEditor> params = new Vector<AnnotationEditor>();
		params.add((AnnotationEditor) settings.getEditorState());
		loadTextStyle(params);
		addListeners();
		updateEnabledState();
		getDialog().pack();
		getDialog().setLocationRelativeTo(owner);
		getDialog().setVisible(true);

		return result;
	}

	/**
	 * Loads every control from FreeTextDefaults2 and does not call setAnnotation.
	 */
	public int showForNewAnnotation(Window owner, String title) {
		setDialog(BorderSettingsDialog.create(owner));
		getDialog().setTitle(title);

		((BorderSettingsDialog) getDialog()).getLineWidthSpinner().setValue(FreeTextDefaults2.getLineWidth());
		((BorderSettingsDialog) getDialog()).getFillColorButton().setColor(FreeTextDefaults2.getFillColor());

		((BorderSettingsDialog) getDialog()).getTextColorButton().setColor(FreeTextDefaults2.getTextColor());
		((BorderSettingsDialog) getDialog()).getBorderColorChooser().setColor(FreeTextDefaults2.getStrokeColor());
		getDialog().getToolStickyBox().setSelected(FreeTextDefaults2.isEnabled());
		// Read from getFontStyle; Ok writes the spinner back through setFontStyle, so the value
		// round-trips.
		getDialog().getZoomSpinner().setValue(FreeTextDefaults2.getFontStyle());
		selectDefaultStyleRadio();

		populateAlignmentCombos();
		((BorderSettingsDialog) getDialog()).getVerticalAlignCombo().setSelectedItem(FreeTextDefaults2.getVerticalAlignment());
		((BorderSettingsDialog) getDialog()).getHorizontalAlignCombo().setSelectedItem(FreeTextDefaults2.getAlignment());

		((BorderSettingsDialog) getDialog()).getStyleCombo().setModel(new DefaultComboBoxModel<StrokeStyle>(DashStyleRenderer.createStyles(true, true)));
		((BorderSettingsDialog) getDialog()).getStyleCombo().setRenderer(new DashStyleRenderer());
		((BorderSettingsDialog) getDialog()).getStyleCombo().setEditable(true);

		BasicStroke stroke = FreeTextDefaults2.getStroke();

		// A nonzero cloud intensity selects a cloudy 'C' entry and rounded corners select the
		// null-stroke 'S' entry. Any other stroke is copied at width 1 and typed 'S' with no dash
		// array or 'D' with one.
		if (stroke instanceof ExtendedStroke && ((ExtendedStroke) stroke).getCloudIntensity() != 0.0) {
			((BorderSettingsDialog) getDialog()).getStyleCombo().setSelectedItem(new StrokeStyle(((ExtendedStroke) stroke).getCloudIntensity(), 'C'));
		} else if (stroke instanceof ExtendedStroke && ((ExtendedStroke) stroke).isRoundedCorners()) {
			((BorderSettingsDialog) getDialog()).getStyleCombo().setSelectedItem(new StrokeStyle(null, 'S'));
		} else {
			BasicStroke stroke2 = new BasicStroke(1f, stroke.getEndCap(), stroke.getLineJoin(), stroke.getMiterLimit(), stroke.getDashArray(), stroke.getDashPhase());
			((BorderSettingsDialog) getDialog()).getStyleCombo().setSelectedItem(new DashStyleRenderer.StrokeStyle(stroke2, stroke.getDashArray() == null ? 'S' : 'D'));
		}

		((BorderSettingsDialog) getDialog()).getStyleCombo().setEditable(false);

		populateFields(new FontFamilyUtil(FreeTextDefaults2.getFontName(), FreeTextDefaults2.getFontSize()), FreeTextDefaults2.isUnderline(), FreeTextDefaults2.isStrikethrough());
		addListeners();

		// Hide the icon options
		getDialog().hideIconOption();

		getDialog().pack();
		getDialog().setLocationRelativeTo(owner);
		getDialog().setVisible(true);

		return result;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Check the action and dispose the dialog accordingly
		if (e.getActionCommand() == "Ok") { //$NON-NLS-1$
			// A transparency of 95 or more needs confirmation; any answer other than the first
			// option returns early and leaves the dialog open.
			if (StringUtil.parseFloat(getDialog().getZoomSpinner().getValue()) >= 95) {
				if (MessageDialog2.showConfirmDialog(getDialog(), NoteLabels.translator.getString("transparencywarning"), JOptionPane.WARNING_MESSAGE) != 0) //$NON-NLS-1$
					return;
			}
			// The casts hold because populateAlignmentCombos filled both models with Integers; the
			// values are read here because the defaults block below also uses them.
			Integer horizontalAlignValue = ((Integer) ((BorderSettingsDialog) getDialog()).getHorizontalAlignCombo().getSelectedItem());
			Integer verticalAlignValue = ((Integer) ((BorderSettingsDialog) getDialog()).getVerticalAlignCombo().getSelectedItem());

			// Undo edit
			AnnotationPropertyEdit undoredoEdit = null;
			if (getAnnotation() != null) {

				// Keys name the properties that AnnotationPropertyEdit applies; only values that
				// differ from the annotation are put.
				Map<String, Object> properties = new HashMap<String, Object>();
				collectChangedProperties(properties);
				collectTextStyleChanges(properties, getSettings());

				StrokeStyle style = (StrokeStyle) ((BorderSettingsDialog) getDialog()).getStyleCombo().getSelectedItem();
				// A non-cloudy style with a null stroke means a plain border. The entry is added
				// only when that differs from hasBorder; for example, picking that entry for an
				// annotation without a border puts true.
				if ((style.getType() != 'C' && style.getStroke() == null) != getAnnotation().hasBorder()) {
					Boolean iRounded = Boolean.valueOf(style.getType() != 'C' && style.getStroke() == null);
					properties.put("RoundedCorners", iRounded); //$NON-NLS-1$
				}
				if (getAnnotation().getBorderStyle() != style.getType()) {
					Character ret = Character.valueOf(style.getType());
					properties.put("BorderStyle", ret); //$NON-NLS-1$
				}
				if (style.getSize() != getAnnotation().getBorderIntensity()) {
					Double size = Double.valueOf(style.getSize());
					properties.put("BEIntensity", size); //$NON-NLS-1$
				}

				// The stroke is rebuilt at the spinner's width. A dashed style with the spinner at
				// 3 gives a 3-unit stroke with the same dash pattern, and a null-stroke style
				// gives a solid stroke.
				float lineWidth = StringUtil.parseFloat(((BorderSettingsDialog) getDialog()).getLineWidthSpinner().getValue());
				BasicStroke stroke;
				if (style.getStroke() == null) {
					stroke = new BasicStroke(lineWidth);
				} else {
					stroke = new BasicStroke(lineWidth, style.getStroke().getEndCap(), style.getStroke().getLineJoin(), style.getStroke().getMiterLimit(), style.getStroke().getDashArray(), style.getStroke().getDashPhase());
				}
				if (!StringUtil.areEqual(((Measurable) getAnnotation()).getStroke(), stroke)) {
					properties.put("Stroke", stroke); //$NON-NLS-1$
				}
				if (!StringUtil.colorEquals(((BorderSettingsDialog) getDialog()).getFillColorButton().getColor(), getAnnotation().getInnerColor())) {
					properties.put("InnerColor", ((BorderSettingsDialog) getDialog()).getFillColorButton().getColor()); //$NON-NLS-1$
				}
				if (!StringUtil.colorEquals(((BorderSettingsDialog) getDialog()).getBorderColorChooser().getColor(), getAnnotation().getOuterColor())) {
					properties.put("OuterColor", ((BorderSettingsDialog) getDialog()).getBorderColorChooser().getColor()); //$NON-NLS-1$
				}
				if (!StringUtil.areEqual(getAnnotation().getContents(), getDialog().getCommentArea().getText())) {
					// Both sides being empty (for example null against "") does not count as a
					// change.
					if (!(StringUtil.isEmpty((Object) getAnnotation().getContents()) && StringUtil.isEmpty((Object) getDialog().getCommentArea().getText()))) {
						properties.put("Contens", getDialog().getCommentArea().getText()); //$NON-NLS-1$
					}
				}

				// The noLayerLabel sentinel clears the layer with null; noChangeLabel or any
				// non-Layer item adds nothing.
				Object layerObj = getDialog().getLayerComboBox().getSelectedItem();
				if (layerObj == noLayerLabel) {
					properties.put("LayerVisibility", null); //$NON-NLS-1$
				} else if (layerObj != noChangeLabel && layerObj instanceof Layer) {
					properties.put("LayerVisibility", new LayerVisibilityChange((Layer) layerObj)); //$NON-NLS-1$
				}

				// With no changes, no edit is made and the annotation is left untouched.
				if (properties.size() != 0) {
					undoredoEdit = new AnnotationPropertyEdit(getAnnotation(), getViewer(), pageIndex, applyToDocument, properties);
					// execute
					undoredoEdit.execute();

					// The edit runs either way, but it joins the undo history only for a
					// NotesViewer with applyToDocument set.
					if (getViewer() instanceof NotesViewer && applyToDocument) {
						((NotesViewer) getViewer()).getUndoManager().addEdit(undoredoEdit);
					}
				}

			}

			// --- Set the new annotation defaults
			if (getDialog().getSaveAsDefaultBox().isSelected() || !getDialog().getSaveAsDefaultBox().isVisible()) {
				// Runs when the save-as-default box is ticked or hidden.
				FreeTextDefaults2.setLineWidth(StringUtil.parseDouble(((BorderSettingsDialog) getDialog()).getLineWidthSpinner().getValue()));
				FreeTextDefaults2.setStrokeColor(((BorderSettingsDialog) getDialog()).getBorderColorChooser().getColor());
				FreeTextDefaults2.setFillColor(((BorderSettingsDialog) getDialog()).getFillColorButton().getColor());
				FreeTextDefaults2.setTextColor(((BorderSettingsDialog) getDialog()).getTextColorButton().getColor());
				FreeTextDefaults2.setFontStyle(StringUtil.parseInt(((BorderSettingsDialog) getDialog()).getZoomSpinner().getValue()));
				FreeTextDefaults2.setFontName(buildFontSpec());
				FreeTextDefaults2.setFontSize(getFontSize());
				FreeTextDefaults2.setUnderline(((BaseDialog) getDialog()).getUnderlineButton().isSelected());
				FreeTextDefaults2.setStrikethrough(((BaseDialog) getDialog()).getStrikeButton().isSelected());
				FreeTextDefaults2.setVerticalAlignment(verticalAlignValue.intValue());
				FreeTextDefaults2.setAlignment(horizontalAlignValue.intValue());
				StrokeStyle style = (StrokeStyle) ((BorderSettingsDialog) getDialog()).getStyleCombo().getSelectedItem();
				// A cloudy style is stored as an ExtendedStroke with its intensity, and another
				// null-stroke style as a rounded-corner ExtendedStroke with zero intensity, which
				// showForNewAnnotation reads back as 'S'. Every other style becomes a BasicStroke
				// copy. Each width comes from the line width stored above, so that call must stay
				// first.
				if (style.getStroke() == null) {
					if (style.getType() == 'C') {
						FreeTextDefaults2.setStroke(new ExtendedStroke((float) FreeTextDefaults2.getLineWidth(), style.getSize()));
					} else {
						ExtendedStroke extendedStroke = new ExtendedStroke((float) FreeTextDefaults2.getLineWidth(), 0.0);
						extendedStroke.setRoundedCorners(true);
						FreeTextDefaults2.setStroke(extendedStroke);
					}
				} else {
					FreeTextDefaults2.setStroke(new BasicStroke((float) FreeTextDefaults2.getLineWidth(), style.getStroke().getEndCap(), style.getStroke().getLineJoin(), style.getStroke().getMiterLimit(), style.getStroke().getDashArray(), style.getStroke().getDashPhase()));
				}
			}

			// Only in behavior mode are the sticky-tool flag and the radio-selected mode saved.
			if (getDialog().isBehaviorMode()) {
				// Save defaults
				FreeTextDefaults2.setEnabled(getDialog().getToolStickyBox().isSelected());
				saveStyleDefaults();
			}

			// After dispose, the show method that opened the dialog returns 0.
			result = 0;
			getDialog().dispose();

		} else if (e.getActionCommand() == "Cancel") { //$NON-NLS-1$
			result = -1;
			getDialog().dispose();
		}
	}

	@Override
	public void setControlsEnabled(boolean bEnabled) {
		// Extends the superclass's enabling to this dialog's alignment, font, size, width, color,
		// bold, italic and style controls.
		super.setControlsEnabled(bEnabled);
		((BorderSettingsDialog) getDialog()).getHorizontalAlignCombo().setEnabled(bEnabled);
		((BorderSettingsDialog) getDialog()).getVerticalAlignCombo().setEnabled(bEnabled);
		((BorderSettingsDialog) getDialog()).getFontCombo().setEnabled(bEnabled);
		((BorderSettingsDialog) getDialog()).getSizeCombo().setEnabled(bEnabled);
		((BorderSettingsDialog) getDialog()).getLineWidthSpinner().setEnabled(bEnabled);
		((BorderSettingsDialog) getDialog()).getBorderColorChooser().setEnabled(bEnabled);
		((BorderSettingsDialog) getDialog()).getFillColorButton().setEnabled(bEnabled);
		((BorderSettingsDialog) getDialog()).getTextColorButton().setEnabled(bEnabled);
		((BorderSettingsDialog) getDialog()).getBoldButton().setEnabled(bEnabled);
		((BorderSettingsDialog) getDialog()).getItalicButton().setEnabled(bEnabled);
		((BorderSettingsDialog) getDialog()).getStyleCombo().setEnabled(bEnabled);
		((BorderSettingsDialog) getDialog()).getStyleCombo().setEnabled(bEnabled);
	}

	/**
	 * Maps the stored mode onto the radios; saveStyleDefaults maps them back, with MODE_ON for the
	 * properties radio and MODE_OFF otherwise.
	 */
	private void selectDefaultStyleRadio() {
		if (FreeTextDefaults2.getMode() == FreeTextDefaults2.MODE_ON) {
			getDialog().getPropertiesRadio().setSelected(true);
		} else {
			getDialog().getNothingRadio().setSelected(true);
		}
	}

	private void saveStyleDefaults() {
		FreeTextDefaults2.setMode(getDialog().getPropertiesRadio().isSelected() ? FreeTextDefaults2.MODE_ON : FreeTextDefaults2.MODE_OFF);
	}
}
