/*
 * Drives a Swing dialog for the stroke, colour, transparency, arrow and comment settings of
 * polyline and line-style annotations, or of the defaults used for new ones. There are two entry
 * paths: showForAnnotation fills the controls from an existing PolyLineAnnotation, and showDialog
 * fills them from one of three defaults groups picked by dimensionType and useDefaults. Both build
 * a LineEndingDialog, wire the controls and show it, then return result. actionPerformed sets
 * result on Ok or Cancel; on Ok it gathers the changed properties into one AnnotationPropertyEdit
 * and may write the values back into the defaults groups. The fields set by the show methods are
 * read later by actionPerformed, saveDefaults and saveDisplayFlags, so a show method must run
 * before any button event.
 */
package com.solvalio.annotation.ui;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.EllipseDefaults;
import com.solvalio.n.defaults.LineDefaults;
import com.solvalio.n.defaults.PolylineDefaults;
import com.solvalio.n.undo.AnnotationPropertyEdit;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.annotation.ui.DashStyleRenderer.StrokeStyle;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.ui.ValueLabelRenderer;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.annotations.Measurable;
import com.solvalio.pdf.annotation.PolyLineAnnotation;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.document.LayerVisibilityChange;

import java.awt.BasicStroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class DimensionDialog extends AnnotationDialog implements ActionListener {
	/**
	 * Selects the defaults group: "PolyLineDimension" means PolylineDefaults, and any other value
	 * means DimensionDefaults or LineDefaults, depending on useDefaults.
	 */
	private String dimensionType;
	/**
	 * The last call to showDialog or showForAnnotation result 
	 */
	private int result = -1;
	/**
	 * Page of the edited annotation, passed unchanged to the AnnotationPropertyEdit.
	 */
	private int pageIndex = 0;
	/**
	 * When true and the viewer is a NotesViewer, the property edit is also registered with that
	 * viewer's undo manager.
	 */
	private boolean forDocument = false;
	/**
	 * Chooses DimensionDefaults over LineDefaults for non-polyline types, and hides the sticky and
	 * popup controls.
	 */
	private boolean useDefaults = false;

	/**
	 * Fills the controls from the annotation, shows the dialog and returns whatever
	 * actionPerformed last stored in result; forDimension becomes useDefaults, so saving defaults
	 * afterwards targets DimensionDefaults.
	 */
	public int showForAnnotation(Window flatParent, PdfViewerPanel viewer, int pageIndex, boolean forDocument, PolyLineAnnotation annotation,
			boolean forDimension, String title) {
		setAnnotation(annotation);
		setDialog(LineEndingDialog.createFor(flatParent));
		getDialog().setTitle(title);
		setViewer(viewer);
		
		this.pageIndex = pageIndex;
		this.forDocument = forDocument;
		this.useDefaults = forDimension;
		
		// Dimension annotations get a leading-text field instead of arrow controls, and the
		// comment area is disabled because the leading text and comment are recombined into
		// Contens on Ok.
		if (annotation.isDimension()) {
			dimensionType = "PolyLineDimension";
			getDialog().getToolStickyBox().setSelected(PolylineDefaults.isDashed());
			
			// show the dimension text field
			getDialog().getHiddenNoteField().setVisible(true);
			getDialog().getHiddenNoteField().setText((annotation).getLeadingText());
			getDialog().getCommentArea().setEnabled(false);
			
			((LineEndingDialog)getDialog()).getLineStartLabel().setVisible(false);
			((LineEndingDialog)getDialog()).getLineStartCombo().setVisible(false);
			((LineEndingDialog)getDialog()).getLineEndLabel().setVisible(false);
			((LineEndingDialog)getDialog()).getLineEndCombo().setVisible(false);
		} else {
			// populate the combo boxes with additional choices
			populateArrowStyles();
			
			((LineEndingDialog) getDialog()).getLineStartCombo().setSelectedIndex(annotation.getHeadStyle());
			((LineEndingDialog) getDialog()).getLineEndCombo().setSelectedIndex(annotation.getTailStyle());
		}
		
		((LineEndingDialog) getDialog()).getStyleCombo().setModel(
				new DefaultComboBoxModel<StrokeStyle>(DashStyleRenderer.createStyles(false, false)));
		((LineEndingDialog) getDialog()).getStyleCombo().setRenderer(new DashStyleRenderer());

		// The spinner shows transparency as a percentage: an opacity of 0.8 gives Math.round(0.2 *
		// 100) = 20.
		getDialog().getZoomSpinner().setValue(Math.round(((1 - annotation.getConstantOpacity()) * 100)));
		((LineEndingDialog) getDialog()).getLineWidthSpinner().setValue((double) annotation.getStroke().getLineWidth());
		((LineEndingDialog) getDialog()).getStylePanel().setColor(annotation.getColor());
		getDialog().getCommentArea().setText(annotation.getContents());

		((LineEndingDialog) getDialog()).getStyleCombo().setEditable(true);
		// Width is fixed at 1 so that the combo entry carries only cap, join, miter and dash data;
		// the real width lives in the line width spinner and is recombined on Ok.
		BasicStroke origStroke = new BasicStroke(
				1.0f, annotation.getStroke().getEndCap(), 
				annotation.getStroke().getLineJoin(),
				annotation.getStroke().getMiterLimit(), 
				annotation.getStroke().getDashArray(),
				annotation.getStroke().getDashPhase());
		((LineEndingDialog) getDialog()).getStyleCombo().setSelectedItem(
				new StrokeStyle(origStroke, annotation.getBorderStyle()));
		((LineEndingDialog) getDialog()).getStyleCombo().setEditable(false);
		
		// Runs after every control holds the annotation's values, so the inherited loading,
		// listeners and enabled state see the filled-in dialog.
		loadFromAnnotation();
		addListeners();
		updateEnabledState();
		
		if(forDimension) {
			getDialog().setBehaviorLayout(false);
		}
					
		getDialog().pack();
		getDialog().setLocationRelativeTo(flatParent);
		getDialog().setVisible(true);
		return result;
	}
	
	/**
	 * Shortcut for showDialog with forDimension false, so non-polyline types use LineDefaults.
	 */
	public int showForType(Window flatParent, String title, String dimensionType) {
		return showDialog(flatParent, title, dimensionType, false);
	}

	/**
	 * Fills the controls from the defaults group named by dimensionType and forDimension rather
	 * than from an annotation; no annotation is set here, so Ok only saves defaults and display
	 * flags.
	 */
	public int showDialog(Window flatParent, String title, String dimensionType, boolean forDimension) {
		useDefaults = forDimension;
		this.dimensionType = dimensionType;
		
		setDialog(LineEndingDialog.createFor(flatParent));
		getDialog().setTitle(title);
		
		((LineEndingDialog) getDialog()).getStyleCombo().setModel(
				new DefaultComboBoxModel<StrokeStyle>(DashStyleRenderer.createStyles(false, false)));
		((LineEndingDialog) getDialog()).getStyleCombo().setRenderer(new DashStyleRenderer());

		int displayMode = 0;
		
		if (com.solvalio.pdf.io.StringUtil.equal(dimensionType, "PolyLineDimension")) {
			getDialog().getZoomSpinner().setValue(PolylineDefaults.getOpacity());
			((LineEndingDialog) getDialog()).getLineWidthSpinner().setValue(PolylineDefaults.getLineWidth());
			((LineEndingDialog) getDialog()).getStylePanel().setColor(PolylineDefaults.getColor());
			((LineEndingDialog) getDialog()).getStyleCombo().setEditable(true);
			// A border type of 'S' is chosen when the default stroke has no dash array and 'D'
			// when it has one.
			BasicStroke origStroke = new BasicStroke(1, PolylineDefaults.getStroke().getEndCap(),
					PolylineDefaults.getStroke().getLineJoin(), PolylineDefaults.getStroke().getMiterLimit(),
					PolylineDefaults.getStroke().getDashArray(), PolylineDefaults.getStroke().getDashPhase());
			((LineEndingDialog) getDialog()).getStyleCombo().setSelectedItem(
					new StrokeStyle(origStroke, PolylineDefaults.getStroke().getDashArray() == null ? 'S' : 'D'));
			((LineEndingDialog) getDialog()).getStyleCombo().setEditable(false);
			getDialog().getToolStickyBox().setSelected(PolylineDefaults.isDashed());
			displayMode = PolylineDefaults.getMode();
	
			((LineEndingDialog) getDialog()).getLineStartLabel().setVisible(false);
			((LineEndingDialog) getDialog()).getLineStartCombo().setVisible(false);
			((LineEndingDialog) getDialog()).getLineEndLabel().setVisible(false);
			((LineEndingDialog) getDialog()).getLineEndCombo().setVisible(false);
		} else {
			// Each value comes from DimensionDefaults when useDefaults is set and from
			// LineDefaults otherwise; the spinner receives the stored opacity number directly.
			getDialog().getZoomSpinner().setValue(
					useDefaults ? DimensionDefaults.getOpacity() : LineDefaults.getOpacity());
			((LineEndingDialog) getDialog()).getLineWidthSpinner().setValue(
					useDefaults ? DimensionDefaults.getLineWidth() : LineDefaults.getLineWidth());
			((LineEndingDialog) getDialog()).getStylePanel().setColor(
					useDefaults ? DimensionDefaults.getColor() : LineDefaults.getColor());
			((LineEndingDialog) getDialog()).getStyleCombo().setEditable(true);
		
			BasicStroke stroke = useDefaults ? DimensionDefaults.getStroke() : LineDefaults.getStroke(); 

			BasicStroke origStroke = new BasicStroke(1, stroke.getEndCap(), stroke.getLineJoin(),
					stroke.getMiterLimit(), stroke.getDashArray(), stroke.getDashPhase());
			((LineEndingDialog) getDialog()).getStyleCombo().setSelectedItem(
					new StrokeStyle(origStroke, stroke.getDashArray() == null ? 'S' : 'D'));
			((LineEndingDialog) getDialog()).getStyleCombo().setEditable(false);
			getDialog().getToolStickyBox().setSelected(useDefaults ? DimensionDefaults.isDashed() : LineDefaults.isDashed());
			displayMode = useDefaults ? DimensionDefaults.getMode() : LineDefaults.getMode();
			
			// The popup radio is hidden for dimension defaults; it is still selected below when
			// the stored mode is MODE_DASH.
			getDialog().getPopupRadio().setVisible(!forDimension);
			
			// populate the combo boxes with additional choices
			populateArrowStyles();
			
			((LineEndingDialog)getDialog()).getLineStartCombo().setSelectedItem(
					useDefaults ? DimensionDefaults.getStartArrow() : LineDefaults.getStartArrow());
			((LineEndingDialog)getDialog()).getLineEndCombo().setSelectedItem(
					useDefaults ? DimensionDefaults.getEndArrow() : LineDefaults.getEndArrow());
		}
		
		// Maps the stored mode to a radio button: MODE_ON selects properties, MODE_DASH selects
		// popup, and any other value selects nothing; saveDisplayFlags applies the reverse
		// mapping.
		if (displayMode == EllipseDefaults.MODE_ON) {
			getDialog().getPropertiesRadio().setSelected(true);
		} else if (displayMode == EllipseDefaults.MODE_DASH) {
			getDialog().getPopupRadio().setSelected(true);
		} else { // MODE_OFF
			getDialog().getNothingRadio().setSelected(true);
		}
		
		addListeners();
		
		getDialog().showBehaviorLayout();
		
		// Dimension defaults do not expose the sticky option; saveDisplayFlags still stores the
		// box's current state.
		if(useDefaults) {
			getDialog().getToolStickyBox().setVisible(false);
		}
	
		getDialog().pack();
		getDialog().setLocationRelativeTo(flatParent);
		getDialog().setVisible(true);
		return result;
	}
	
	@Override
	@SuppressWarnings("nls")
	public void actionPerformed(ActionEvent e) {
		// Ok path: confirm high transparency, apply the changed annotation properties as one edit,
		// save defaults and display flags, then close.
		if (e.getActionCommand() == "Ok") {
			// warn about high transparency
			if (com.solvalio.pdf.io.StringUtil.toFloat(getDialog().getZoomSpinner().getValue()) >= 95) {
				if (com.solvalio.pdf.io.MessageDialog2.showConfirmDialog(getDialog(), NoteLabels.translator.translate("transparencywarning"),
						2) != 0) {
					return;
				}
			}
			
			if (getAnnotation() != null) {
				// Only properties that differ from the annotation are put into this map, so an
				// unchanged dialog produces no edit.
				HashMap<String, Object> properties = new HashMap<String, Object>();
				collectChangedProperties(properties);
				
				// check the stroke
				StrokeStyle ss = (StrokeStyle)((LineEndingDialog)getDialog()).getStyleCombo().getSelectedItem();
				if (getAnnotation().getBorderStyle() != ss.getType()) {
					properties.put("BorderStyle", ss.getType());
				}
				
				// check line width
				float width = com.solvalio.pdf.io.StringUtil.toFloat(((LineEndingDialog)getDialog()).getLineWidthSpinner().getValue());
				// Combines the spinner width with the chosen pattern; for example, 2.5 with a
				// dashed style gives a 2.5-wide dashed stroke, which is compared with the
				// annotation's current stroke.
				BasicStroke stroke = new BasicStroke(
						width, ss.getStroke().getEndCap(), ss.getStroke().getLineJoin(),
												ss.getStroke().getMiterLimit(), ss.getStroke().getDashArray(),
												ss.getStroke().getDashPhase());
				if (!com.solvalio.pdf.io.StringUtil.equal(((Measurable) getAnnotation()).getStroke(), stroke)) {
					properties.put("Stroke", stroke);
				}
				
				if (!((LineEndingDialog)getDialog()).getStylePanel().getColor().equals(getAnnotation().getColor())) {
					properties.put("OuterColor", ((LineEndingDialog)getDialog()).getStylePanel().getColor());
				}
	
				// check the comment
				if (getDialog().getCommentArea().isEditable()) {
					// A change is recorded only when the texts differ and at least one is
					// non-empty by StringUtil.isEmpty, so moving between two empty values records
					// nothing.
					if (!com.solvalio.pdf.io.StringUtil.equal(getAnnotation().getContents(), getDialog().getCommentArea().getText())
							&& (!com.solvalio.pdf.io.StringUtil.isEmpty((Object) getAnnotation().getContents()) || !com.solvalio.pdf.io.StringUtil.isEmpty((Object) getDialog()
									.getCommentArea().getText()))) {
						properties.put("Contens", getDialog().getCommentArea().getText());
					}
				}
				
				// Arrow styles are stored as combo indices, which match the positions listed in
				// populateArrowStyles; for example, 4 stands for "OpenArrow". Index -1 means no
				// selection and is skipped.
				if (((PolyLineAnnotation) getAnnotation()).getHeadStyle() != ((LineEndingDialog) getDialog()).getLineStartCombo().getSelectedIndex() &&
						((LineEndingDialog) getDialog()).getLineStartCombo().getSelectedIndex() != -1) {
						properties.put("LineStart", ((LineEndingDialog) getDialog()).getLineStartCombo().getSelectedIndex());
				}
				
				// LineEnd gets the end combo's index when it differs from the tail style and the
				// start combo has a selection.
				if (((PolyLineAnnotation) getAnnotation()).getTailStyle() != ((LineEndingDialog) getDialog()).getLineEndCombo().getSelectedIndex() &&
						((LineEndingDialog) getDialog()).getLineStartCombo().getSelectedIndex() != -1) {
						properties.put("LineEnd", ((LineEndingDialog) getDialog()).getLineEndCombo().getSelectedIndex());
				}
				
				// For dimensions the stored contents are the leading text, a newline, then the
				// comment, so "12 mm" plus "check" becomes "12 mm\ncheck"; an empty leading text
				// leaves just the comment. This overwrites any Contens entry set above.
				if (getDialog().getHiddenNoteField().isVisible()) { 
					if (!com.solvalio.pdf.io.StringUtil.equal(getDialog().getHiddenNoteField().getText(), ((PolyLineAnnotation)getAnnotation()).getLeadingText()) &&
						(!com.solvalio.pdf.io.StringUtil.isEmpty((Object) ((PolyLineAnnotation)getAnnotation()).getLeadingText()) || !com.solvalio.pdf.io.StringUtil.isEmpty((Object) getDialog().getHiddenNoteField().getText()))) {
						properties.put("Contens", (com.solvalio.pdf.io.StringUtil.isEmpty((Object) getDialog().getHiddenNoteField().getText()) ? "" :
							getDialog().getHiddenNoteField().getText() + "\n") + getDialog().getCommentArea().getText());
					}
				}
				
				// The sentinel labels are compared by identity: the no-layer label stores null,
				// the no-change label stores nothing, and a Layer stores a visibility change for
				// it.
				Object selectedItem = ((LineEndingDialog)getDialog()).getLayerComboBox().getSelectedItem();
				if(selectedItem == noLayerLabel) {
					properties.put("LayerVisibility", null);	// no layer
				} else if(selectedItem != noChangeLabel && selectedItem instanceof Layer) {
					properties.put("LayerVisibility", new LayerVisibilityChange((Layer)selectedItem));
				}
				
				// All changes go into one AnnotationPropertyEdit, so they are undone together.
				if (properties.size() != 0) {
					AnnotationPropertyEdit propertyEdit = new AnnotationPropertyEdit(getAnnotation(), getViewer(), pageIndex, forDocument, properties);
					propertyEdit.undo();
					if (getViewer() instanceof NotesViewer && forDocument) {
						((NotesViewer) getViewer()).getUndoManager().addEdit(propertyEdit);
					}
				}
			}
			
			// Defaults are saved when the box is ticked, or unconditionally when the box is
			// hidden.
			if (getDialog().getSaveAsDefaultBox().isSelected() || !getDialog().getSaveAsDefaultBox().isVisible()) {
				saveDefaults(dimensionType);
			}

			if(getDialog().isBehaviorMode()) {
				saveDisplayFlags(dimensionType);
			}
			
			result = 0;
			// Both buttons dispose the dialog, which ends the wait in the show method that then
			// returns result.
			getDialog().dispose();
		} else if (e.getActionCommand() == "Cancel") {
			result = -1;
			getDialog().dispose();
		}
	}
	
	/**
	 * Copies the current control values into the defaults group chosen by dimensionType and
	 * useDefaults, using the same selection rule as showDialog.
	 */
	@SuppressWarnings("nls")
	private void saveDefaults(String dimensionType) {
		if (com.solvalio.pdf.io.StringUtil.equal(dimensionType, "PolyLineDimension")) {
			// Opacity is stored as the integer spinner value, the same number showDialog later
			// writes back into the spinner.
			PolylineDefaults.setOpacity(com.solvalio.pdf.io.StringUtil.toInt(getDialog().getZoomSpinner().getValue()));
			PolylineDefaults.setLineWidth(com.solvalio.pdf.io.StringUtil.toDouble(((LineEndingDialog) getDialog()).getLineWidthSpinner().getValue()));
			PolylineDefaults.setColor(getDialog().getStylePanel().getColor());
			StrokeStyle ss = (StrokeStyle)((LineEndingDialog)getDialog()).getStyleCombo().getSelectedItem();
	
			// The saved stroke takes its width from the line width just stored, cast to float, and
			// its pattern from the selected style entry.
			PolylineDefaults.setStroke(new BasicStroke((float)(PolylineDefaults.getLineWidth()),
					ss.getStroke().getEndCap(),
					ss.getStroke().getLineJoin(),
					ss.getStroke().getMiterLimit(),
					ss.getStroke().getDashArray(),
					ss.getStroke().getDashPhase()));
		} else {
			StrokeStyle ss = (StrokeStyle)((LineEndingDialog)getDialog()).getStyleCombo().getSelectedItem();
			if (useDefaults) {
				DimensionDefaults.setOpacity(com.solvalio.pdf.io.StringUtil.toInt(getDialog().getZoomSpinner().getValue()));
				DimensionDefaults.setLineWidth(com.solvalio.pdf.io.StringUtil.toDouble(((LineEndingDialog) getDialog()).getLineWidthSpinner().getValue()));
				DimensionDefaults.setColor(getDialog().getStylePanel().getColor());
				DimensionDefaults.setStroke(new BasicStroke((float)(DimensionDefaults.getLineWidth()), ss.getStroke().getEndCap(),
						ss.getStroke().getLineJoin(), ss.getStroke().getMiterLimit(), ss.getStroke().getDashArray(),
						ss.getStroke().getDashPhase()));
				
				// Stores the combo's value string, such as "ClosedArrow", not the translated
				// label; showDialog reselects the arrow by this string.
				DimensionDefaults.setStartArrow(com.solvalio.pdf.io.StringUtil.toText(((LineEndingDialog)getDialog()).getLineStartCombo().getSelectedItem()));
				DimensionDefaults.setEndArrow(com.solvalio.pdf.io.StringUtil.toText(((LineEndingDialog)getDialog()).getLineEndCombo().getSelectedItem()));
			} else {
				LineDefaults.setOpacity(com.solvalio.pdf.io.StringUtil.toInt(getDialog().getZoomSpinner().getValue()));
				LineDefaults.setLineWidth(com.solvalio.pdf.io.StringUtil.toDouble(((LineEndingDialog)getDialog()).getLineWidthSpinner().getValue()));
				LineDefaults.setColor(getDialog().getStylePanel().getColor());
				LineDefaults.setStroke(new BasicStroke((float)(LineDefaults.getLineWidth()),
						ss.getStroke().getEndCap(),
						ss.getStroke().getLineJoin(),
						ss.getStroke().getMiterLimit(),
						ss.getStroke().getDashArray(),
						ss.getStroke().getDashPhase()));
				
				LineDefaults.setStartArrow(com.solvalio.pdf.io.StringUtil.toText(((LineEndingDialog)getDialog()).getLineStartCombo().getSelectedItem()));
				LineDefaults.setEndArrow(com.solvalio.pdf.io.StringUtil.toText(((LineEndingDialog)getDialog()).getLineEndCombo().getSelectedItem()));
			}
		}
	}
	
	/**
	 * Stores the sticky box state and the display mode in the same defaults group that
	 * saveDefaults would use for this type.
	 */
	@SuppressWarnings("nls")
	private void saveDisplayFlags(String type) {
		// Nothing maps to MODE_OFF, popup maps to MODE_DASH, and anything else maps to MODE_ON.
		int displayMode = getDialog().getNothingRadio().isSelected() ? LineDefaults.MODE_OFF :
			getDialog().getPopupRadio().isSelected() ? LineDefaults.MODE_DASH : LineDefaults.MODE_ON;
		
		if(com.solvalio.pdf.io.StringUtil.equal(type, "PolyLineDimension")) {
			PolylineDefaults.setDashed(getDialog().getToolStickyBox().isSelected());
			PolylineDefaults.setMode(displayMode);
		} else if(useDefaults) {
			DimensionDefaults.setDashed(getDialog().getToolStickyBox().isSelected());
			DimensionDefaults.setMode(displayMode);
		} else {
			LineDefaults.setDashed(getDialog().getToolStickyBox().isSelected());
			LineDefaults.setMode(displayMode);
		}
	}
	
	@Override
	public void setControlsEnabled(boolean enabled) {
		super.setControlsEnabled(enabled);

		((LineEndingDialog) getDialog()).getLineWidthSpinner().setEnabled(enabled);
		((LineEndingDialog) getDialog()).getStylePanel().setEnabled(enabled);
		((LineEndingDialog) getDialog()).getStyleCombo().setEnabled(enabled);
		((LineEndingDialog) getDialog()).getLineEndCombo().setEnabled(enabled);
		((LineEndingDialog) getDialog()).getLineStartCombo().setEnabled(enabled);
	}

	/**
	 * Installs the arrow choices in both line-ending combos, plus a fresh style model and
	 * renderer.
	 */
	@SuppressWarnings("nls")
	private void populateArrowStyles() {
		// The order of this list defines the arrow indices read and written as head and tail
		// styles, so entries must not be reordered or removed without changing those stored
		// values.
		Vector<String> values = new Vector<String>();
		values.add("None");
		values.add("Square");
		values.add("Circle");
		values.add("Diamond");
		values.add("OpenArrow");
		values.add("ClosedArrow");
		values.add("Butt");
		values.add("ROpenArrow");
		values.add("RClosedArrow");
		values.add("Slash");
		
		// Display labels run parallel to values by position; ValueLabelRenderer pairs them, so
		// both lists must keep the same length and order.
		Vector<String> labels = new Vector<String>();
		labels.add(Messages.translator.translate("None"));
		labels.add(Messages.translator.translate("Square"));
		labels.add(Messages.translator.translate("Circle"));
		labels.add(NoteLabels.translator.translate("Diamond"));
		labels.add(NoteLabels.translator.translate("OpenArrow"));
		labels.add(NoteLabels.translator.translate("CloseArrow"));
		labels.add(NoteLabels.translator.translate("Butt"));
		labels.add(NoteLabels.translator.translate("ReverseOpenArrow"));
		labels.add(NoteLabels.translator.translate("ReverseClosedArrow"));
		labels.add(NoteLabels.translator.translate("Slash"));

		((LineEndingDialog)getDialog()).getLineStartCombo().setModel(new DefaultComboBoxModel<String>(values));
		((LineEndingDialog)getDialog()).getLineStartCombo().setRenderer(new ValueLabelRenderer(values, labels));
		((LineEndingDialog)getDialog()).getLineEndCombo().setModel(new DefaultComboBoxModel<String>(values));
		((LineEndingDialog)getDialog()).getLineEndCombo().setRenderer(new ValueLabelRenderer(values, labels));
		
		((LineEndingDialog)getDialog()).getStyleCombo().setModel(
				new DefaultComboBoxModel<StrokeStyle>(DashStyleRenderer.createStyles(false, false)));
		((LineEndingDialog)getDialog()).getStyleCombo().setRenderer(new DashStyleRenderer());
	}
}
