/*
 * Edits the line style either of an existing annotation or of the stored defaults for a line
 * subtype. showAnnotation or showSubtype fills a LineDialog panel from the annotation or from a
 * defaults class, attaches listeners, shows the panel and returns the result field. On OK,
 * actionPerformed compares the panel with the annotation and collects the differences in a
 * property map, which it hands to an AnnotationPropertyEdit; it may also write the panel back
 * through saveDefaults and saveSelection. The subtype and useDefaults fields pick the defaults
 * class that is read and written.
 */
package com.solvalio.annotation.ui;

import com.solvalio.pdf.Layer;

import com.solvalio.n.defaults.ArrowDefaults;
import com.solvalio.n.defaults.EllipseDefaults;
import com.solvalio.n.defaults.LineArrowDefaults;
import com.solvalio.n.defaults.TextDefaults2;
import com.solvalio.n.undo.AnnotationPropertyEdit;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.annotation.ui.DashStyleRenderer.StrokeStyle;
import com.solvalio.pdf.annotation.TextContentAnnotation;
import com.solvalio.pdf.annotations.Measurable;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.ValueLabelRenderer;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.rb.document.LayerVisibilityChange;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.BasicStroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class LineStyleDialog extends AnnotationDialog implements ActionListener {
	/**
	 * Chooses the defaults branch in showSubtype, saveDefaults and saveSelection: "LineArrow",
	 * "LineDimension", or anything else for the text/general branch.
	 */
	private String subtype;

	/**
	 * Read by both show methods after setVisible; actionPerformed sets it to 0 on Ok and to -1 on
	 * Cancel.
	 */
	private int result = -1;
	private int pageIndex = 0;
	/**
	 * Passed to AnnotationPropertyEdit and also required before the edit is pushed onto a
	 * NotesViewer undo manager.
	 */
	private boolean notifyPage = false;
	/**
	 * When true, the LineArrow and general branches use AnnotationDefaults and
	 * DefaultAnnotationStyle instead of ArrowDefaults and TextDefaults2; the LineDimension branch
	 * ignores it.
	 */
	private boolean useDefaults = false;

	
	/**
	 * Shows this dialog for an existing annotation.
	 * 
	 * @param parent the parent window for this dialog
	 * @param viewer the viewer that holds the annotation
	 * @param pageIndex the page index passed to the edit
	 * @param notifyPage true to notify the page and record the edit in the undo manager
	 * @param annot the annotation
	 * @param useDefaults true to work with the general default settings
	 * @param title the title of this dialog
	 * @return 0 if OK was pressed, -1 otherwise
	 */
	public int showAnnotation(Window parent, PdfViewerPanel viewer, int pageIndex, boolean notifyPage, TextContentAnnotation annot, boolean useDefaults, String title) {
		setAnnotation(annot);
		setPanel(LineDialog.forWindow(parent));
		getPanel().setTitle(title);
		setDocument(viewer);
		this.pageIndex = pageIndex;
		this.notifyPage = notifyPage;
		this.useDefaults = useDefaults;

		// The subtype is derived from the annotation: an end arrow makes it "LineDimension", a
		// start arrow alone makes it "LineArrow", and neither makes it null, which falls through
		// to the general branch when saving.
		if (annot.hasEndArrow()) {
			subtype = "LineDimension"; //$NON-NLS-1$
			getPanel().getToolStickyBox().setSelected(LineArrowDefaults.isClosed());
			((LineDialog)getPanel()).getLengthLabel().setVisible(true);
			((LineDialog)getPanel()).getLengthField().setVisible(true);
			((LineDialog)getPanel()).getUnitLabel().setVisible(true);
			// Expects the caption as length and unit separated by a space, e.g. "12.35 mm" fills
			// the length field with 12.35 and the unit label with mm; element 1 is read
			// unconditionally, so the caption must contain a space.
			String lengUnit[] = annot.getCaptionText().split(" "); //$NON-NLS-1$
			((LineDialog)getPanel()).getLengthField().setText(lengUnit[0]);
			((LineDialog)getPanel()).getUnitLabel().setText(lengUnit[1]);
			getPanel().getCommentArea().setText(annot.getCaptionPrefix());
		} else {
			subtype = annot.hasStartArrow() ? "LineArrow" : null; //$NON-NLS-1$
			// Nested ternary for the sticky box: with a start arrow it reads
			// AnnotationDefaults.isEnabled or ArrowDefaults.isDashed, otherwise
			// DefaultAnnotationStyle.isEnabled or TextDefaults2.isEnabled, depending on
			// useDefaults.
			getPanel().getToolStickyBox().setSelected(annot.hasStartArrow() ? useDefaults ? AnnotationDefaults.isEnabled() : ArrowDefaults.isDashed() : useDefaults ? DefaultAnnotationStyle.isEnabled() : TextDefaults2.isEnabled());
			getPanel().getCommentArea().setText(annot.getCaptionText());
		}

		// Must run before the setSelectedIndex calls below, since JComboBox throws
		// IllegalArgumentException for an index outside its model; arrow types are indexes 0 to 9
		// in populateComboBoxes order. The style combo is briefly made editable below because an
		// uneditable JComboBox ignores setSelectedItem for an item not in its model, so a stroke
		// unlike any predefined style can still be shown.
		populateComboBoxes();

		// The spinner shows (1 - getConstantOpacity()) as a rounded percentage. For example, 0.25 shows
		// as 75.
		getPanel().getZoomSpinner().setValue(Math.round((1 - annot.getConstantOpacity()) * 100));
		((LineDialog)getPanel()).getLineWidthSpinner().setValue((double) annot.getStroke().getLineWidth());
		((LineDialog)getPanel()).getStylePanel().setColor(annot.getColor());
		((LineDialog)getPanel()).getFillColorButton().setColor(annot.getInteriorColor());
		((LineDialog)getPanel()).getLineStartCombo().setSelectedIndex(annot.getStartArrowType());
		((LineDialog)getPanel()).getLineEndCombo().setSelectedIndex(annot.getEndArrowType());
		
		((LineDialog)getPanel()).getStyleCombo().setEditable(true);
		// Line width is set to 1 because we have a separate line width spinner.
		BasicStroke st = new BasicStroke(1, annot.getStroke().getEndCap(), annot.getStroke().getLineJoin(), annot.getStroke().getMiterLimit(), annot.getStroke().getDashArray(), annot.getStroke().getDashPhase());
		((LineDialog)getPanel()).getStyleCombo().setSelectedItem(new StrokeStyle(st, annot.getIconChar()));
		((LineDialog)getPanel()).getStyleCombo().setEditable(false);
		
		loadFromAnnotation();
		addListeners();

		updateEnabledState();

		// For general defaults the behaviour layout is switched off.
		if (useDefaults) {
			getPanel().setBehaviorLayout(false);			
		}
		
		getPanel().pack();
		getPanel().setLocationRelativeTo(parent);
		// The return value is whatever actionPerformed stored last, so it stays -1 unless Ok was
		// handled.
		getPanel().setVisible(true);

		return result;
	}
	
	/**
	 * Builds two parallel lists: stored values (e.g. "ClosedArrow") and translated labels at the
	 * same positions. ValueLabelRenderer shows label i for value i. The position in the list is
	 * also the arrow-type code compared in actionPerformed, so index 5 means "ClosedArrow" both as
	 * an index and as the string written by saveDefaults.
	 */
	private void populateComboBoxes() {
		Vector<String> lineEndingValues = new Vector<String>();
		lineEndingValues.add("None"); //$NON-NLS-1$
		lineEndingValues.add("Square"); //$NON-NLS-1$
		lineEndingValues.add("Circle"); //$NON-NLS-1$
		lineEndingValues.add("Diamond"); //$NON-NLS-1$
		lineEndingValues.add("OpenArrow"); //$NON-NLS-1$
		lineEndingValues.add("ClosedArrow"); //$NON-NLS-1$
		lineEndingValues.add("Butt"); //$NON-NLS-1$
		lineEndingValues.add("ROpenArrow"); //$NON-NLS-1$
		lineEndingValues.add("RClosedArrow"); //$NON-NLS-1$
		lineEndingValues.add("Slash"); //$NON-NLS-1$

		Vector<String> lineEndingLabels = new Vector<String>();
		lineEndingLabels.add(Messages.Localizer.translate("None")); //$NON-NLS-1$NON-NLS-1$
		lineEndingLabels.add(Messages.Localizer.translate("Square")); //$NON-NLS-1$NON-NLS-1$
		lineEndingLabels.add(Messages.Localizer.translate("Circle")); //$NON-NLS-1$NON-NLS-1$
		lineEndingLabels.add(NoteLabels.translator.translate("Diamond")); //$NON-NLS-1$NON-NLS-1$
		lineEndingLabels.add(NoteLabels.translator.translate("OpenArrow")); //$NON-NLS-1$NON-NLS-1$
		lineEndingLabels.add(NoteLabels.translator.translate("CloseArrow")); //$NON-NLS-1$NON-NLS-1$
		lineEndingLabels.add(NoteLabels.translator.translate("Butt")); //$NON-NLS-1$NON-NLS-1$
		lineEndingLabels.add(NoteLabels.translator.translate("ReverseOpenArrow")); //$NON-NLS-1$NON-NLS-1$
		lineEndingLabels.add(NoteLabels.translator.translate("ReverseClosedArrow")); //$NON-NLS-1$NON-NLS-1$
		lineEndingLabels.add(NoteLabels.translator.translate("Slash")); //$NON-NLS-1$NON-NLS-1$

		((LineDialog)getPanel()).getLineStartCombo().setModel(new DefaultComboBoxModel<String>(lineEndingValues));
		((LineDialog)getPanel()).getLineStartCombo().setRenderer(new ValueLabelRenderer(lineEndingValues, lineEndingLabels));
		((LineDialog)getPanel()).getLineEndCombo().setModel(new DefaultComboBoxModel<String>(lineEndingValues));
		((LineDialog)getPanel()).getLineEndCombo().setRenderer(new ValueLabelRenderer(lineEndingValues, lineEndingLabels));

		((LineDialog)getPanel()).getStyleCombo().setModel(new DefaultComboBoxModel<DashStyleRenderer.StrokeStyle>(DashStyleRenderer.createStyles(false, false)));
		((LineDialog)getPanel()).getStyleCombo().setRenderer(new DashStyleRenderer());
	}
	
	/**
	 * Shows this dialog for the default settings of a subtype.
	 * 
	 * @param parent the parent window for this dialog
	 * @param title the title of this dialog
	 * @param subtype the subtype whose settings are edited
	 * @return 0 if OK was pressed, -1 otherwise
	 */
	public int showSubtypeSimple(Window parent, String title, String subtype) {
		// Uses the non-default branches: ArrowDefaults, LineArrowDefaults or TextDefaults2.
		return showSubtype(parent, title, subtype, false);
	}
	
	/**
	 * No annotation is loaded here, so the panel is filled only from the defaults class picked by
	 * subtype and useDefaults. The same class is written back by saveDefaults and saveSelection on
	 * OK.
	 */
	public int showSubtype(Window parent, String title, String subtype, boolean useDefaults) {
		this.useDefaults = useDefaults;
		this.subtype = subtype;

		setPanel(LineDialog.forWindow(parent));
		getPanel().setTitle(title);

		populateComboBoxes();
		// Holds the stored mode of the chosen defaults class; after the branches it picks one of
		// the three behaviour radio buttons.
		int flags = 0;
		
		// Start and end arrows are selected by their string value; JComboBox leaves the selection
		// unchanged for a string that is not among the ten values.
		if (StringUtil.isEqual(subtype, "LineArrow")) { //$NON-NLS-1$
			getPanel().getZoomSpinner().setValue(useDefaults ? AnnotationDefaults.getOpacity() : ArrowDefaults.getOpacity());
			((LineDialog)getPanel()).getLineWidthSpinner().setValue(useDefaults ? AnnotationDefaults.getLineWidth() : ArrowDefaults.getLineWidth());
			((LineDialog)getPanel()).getStylePanel().setColor(useDefaults ? AnnotationDefaults.getBorderColor() : ArrowDefaults.getColor());
			((LineDialog)getPanel()).getFillColorButton().setColor(useDefaults ? AnnotationDefaults.getFillColor() : ArrowDefaults.getFillColor());
			((LineDialog)getPanel()).getLineStartCombo().setSelectedItem(useDefaults ? AnnotationDefaults.getStartArrow() : ArrowDefaults.getStartArrow());
			((LineDialog)getPanel()).getLineEndCombo().setSelectedItem(useDefaults ? AnnotationDefaults.getEndArrow() : ArrowDefaults.getEndArrow());
			getPanel().getToolStickyBox().setSelected(useDefaults ? AnnotationDefaults.isEnabled() : ArrowDefaults.isDashed());
			flags = useDefaults ? AnnotationDefaults.getFlags() : ArrowDefaults.getMode();
			
			((LineDialog)getPanel()).getStyleCombo().setEditable(true);
			// The stored stroke is rebuilt with width 1 so that it can match an entry of the style
			// combo, which is made editable around the selection so a non-matching stroke is still
			// shown. The type char is 'S' for a stroke without a dash array and 'D' for a dashed
			// one.
			BasicStroke st = useDefaults ? AnnotationDefaults.getStroke() : ArrowDefaults.getStroke();
			// Line width is set to 1 because we have a separate line width spinner.
			st = new BasicStroke(1, st.getEndCap(), st.getLineJoin(), st.getMiterLimit(), st.getDashArray(), st.getDashPhase());
			((LineDialog)getPanel()).getStyleCombo().setSelectedItem(new StrokeStyle(st, (st.getDashArray() == null) ? 'S' : 'D'));
			((LineDialog)getPanel()).getStyleCombo().setEditable(false);
 		} else if (StringUtil.isEqual(subtype, "LineDimension")) { //$NON-NLS-1$
			// LineDimension always reads LineArrowDefaults, whatever useDefaults says.
			getPanel().getZoomSpinner().setValue(LineArrowDefaults.getTransparency());
			((LineDialog)getPanel()).getLineWidthSpinner().setValue(LineArrowDefaults.getLineWidth());
			((LineDialog)getPanel()).getStylePanel().setColor(LineArrowDefaults.getStrokeColor());
			((LineDialog)getPanel()).getFillColorButton().setColor(LineArrowDefaults.getFillColor());
			((LineDialog)getPanel()).getLineStartCombo().setSelectedItem(LineArrowDefaults.getStartArrow());
			((LineDialog)getPanel()).getLineEndCombo().setSelectedItem(LineArrowDefaults.getEndArrow());
			getPanel().getToolStickyBox().setSelected(LineArrowDefaults.isClosed());
			flags = LineArrowDefaults.getMode();
			
			((LineDialog)getPanel()).getStyleCombo().setEditable(true);
			BasicStroke st = new BasicStroke(1, LineArrowDefaults.getStroke().getEndCap(), LineArrowDefaults.getStroke().getLineJoin(), LineArrowDefaults.getStroke().getMiterLimit(), LineArrowDefaults.getStroke().getDashArray(), LineArrowDefaults.getStroke().getDashPhase());
			((LineDialog)getPanel()).getStyleCombo().setSelectedItem(new StrokeStyle(st, (LineArrowDefaults.getStroke().getDashArray() == null) ? 'S' : 'D'));
			((LineDialog)getPanel()).getStyleCombo().setEditable(false);
		} else {
			// Without useDefaults the start and end combos take TextDefaults2.getFontName() and
			// getAltText(), which saveDefaults writes back through setFontName and setAltText.
			getPanel().getZoomSpinner().setValue(useDefaults ? DefaultAnnotationStyle.getOpacity() : TextDefaults2.getOpacityLevel());
			((LineDialog)getPanel()).getLineWidthSpinner().setValue(useDefaults ? DefaultAnnotationStyle.getScale() : TextDefaults2.getLineWidth());
			((LineDialog)getPanel()).getStylePanel().setColor(useDefaults ? DefaultAnnotationStyle.getBorderColor() : TextDefaults2.getTextColor());
			((LineDialog)getPanel()).getFillColorButton().setColor(useDefaults ? DefaultAnnotationStyle.getFillColor() : TextDefaults2.getFillColor());
			((LineDialog)getPanel()).getLineStartCombo().setSelectedItem(useDefaults ? DefaultAnnotationStyle.getStartArrow() : TextDefaults2.getFontName());
			((LineDialog)getPanel()).getLineEndCombo().setSelectedItem(useDefaults ? DefaultAnnotationStyle.getEndArrow() : TextDefaults2.getAltText());
			getPanel().getToolStickyBox().setSelected(useDefaults ? DefaultAnnotationStyle.isEnabled() : TextDefaults2.isEnabled());
			flags = useDefaults ? DefaultAnnotationStyle.getDefaultMode() : TextDefaults2.getMode();
			
			((LineDialog)getPanel()).getStyleCombo().setEditable(true);
			BasicStroke st = useDefaults ? DefaultAnnotationStyle.getStroke() : TextDefaults2.getStrokeStyle();
			// Line width is set to 1 because we have a separate line width spinner.
			st = new BasicStroke(1, st.getEndCap(), st.getLineJoin(), st.getMiterLimit(), st.getDashArray(), st.getDashPhase());
			((LineDialog)getPanel()).getStyleCombo().setSelectedItem(new StrokeStyle(st, (st.getDashArray() == null) ? 'S' : 'D'));
			((LineDialog)getPanel()).getStyleCombo().setEditable(false);
		}
		
		// Mode to radio mapping: MODE_ON selects properties, MODE_DASH selects popup, and any
		// other value selects nothing. saveSelection turns the radios back into MODE_OFF,
		// MODE_DEFAULT or MODE_LEGACY.
		if (flags == EllipseDefaults.MODE_ON)
			getPanel().getPropertiesRadio().setSelected(true);
		else if (flags == EllipseDefaults.MODE_DASH)
			getPanel().getPopupRadio().setSelected(true);
		else
			getPanel().getNothingRadio().setSelected(true);
		
		// In the general-defaults mode the popup radio is hidden, so only properties or nothing
		// can be chosen.
		getPanel().getPopupRadio().setVisible(!useDefaults);
		
		addListeners();
		getPanel().showBehaviorLayout();
		
		// With the sticky box hidden, saveSelection still writes its unchanged value.
		if (useDefaults) {
			getPanel().getToolStickyBox().setVisible(false);
		}
		
		getPanel().pack();
		getPanel().setLocationRelativeTo(parent);
		getPanel().setVisible(true);
		return result;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Handles only the "Ok" and "Cancel" commands; any other command leaves the result and the
		// panel as they are.
		if (ae.getActionCommand() == "Ok") { //$NON-NLS-1$
			
			// A spinner value of 95 or more, i.e. an annotation opacity of 0.05 or less by the
			// mapping in showAnnotation, asks for confirmation. Any answer other than 0 returns
			// early with the dialog still open and nothing saved.
			if (StringUtil.toFloat(getPanel().getZoomSpinner().getValue()) >= 95 &&
					MessageDialog2.showConfirmDialog(getPanel(),
							NoteLabels.translator.translate("transparencywarning"), //$NON-NLS-1$NON-NLS-1$
							2) != 0) {
				return;
			}

			// The annotation branch runs only after showAnnotation; each entry in the map is added
			// only when the panel value differs from the annotation, so an unchanged dialog builds
			// no edit.
			if (getAnnotation() != null) {
				Map<String, Object> changes = new HashMap<String, Object>();
				collectChangedProperties(changes);
				

				StrokeStyle ss = (StrokeStyle) ((LineDialog)getPanel()).getStyleCombo().getSelectedItem();
				if (getAnnotation().getIconChar() != ss.getType())
					changes.put("BorderStyle", ss.getType()); //$NON-NLS-1$
				// The combo strokes have width 1, so the real stroke takes the width from the
				// spinner and the cap, join and dash from the chosen style; e.g. 2.5 with a dashed
				// style gives a dashed stroke 2.5 wide.
				float lineWidth = StringUtil.toFloat(((LineDialog)getPanel()).getLineWidthSpinner().getValue());
				BasicStroke stroke = new BasicStroke(lineWidth, ss.getStroke().getEndCap(),
						ss.getStroke().getLineJoin(), ss.getStroke().getMiterLimit(), ss.getStroke().getDashArray(), ss.getStroke().getDashPhase());
				// Check for a change in stroke style
				if (!StringUtil.isEqual(((Measurable) getAnnotation()).getStroke(), stroke))
					changes.put("Stroke", stroke); //$NON-NLS-1$

				if (!((LineDialog)getPanel()).getStylePanel().getColor().equals(getAnnotation().getColor())) {
					changes.put("OuterColor", ((LineDialog)getPanel()).getStylePanel().getColor()); //$NON-NLS-1$
				}

				if (((TextContentAnnotation) getAnnotation()).hasEndArrow()) {
					// Rounds the measured length to two decimals: 12.3456 times 100 is 1234.56,
					// which rounds to 1235, giving 12.35. This rounded value is both the fallback
					// and the baseline for detecting a Length change.
					double length = Math.round(((TextContentAnnotation) getAnnotation()).getLength() * 100.0) / 100.0;
					String lengthText = ((LineDialog)getPanel()).getLengthField().getText();
					if (StringUtil.isEmpty(lengthText)) {
						lengthText = Double.toString(length);
					}

					// Rebuilds the caption: comment "Gap", length "12.35" and unit "mm" give
					// "Gap\n12.35 mm"; with an empty comment it is just "12.35 mm".
					String commentText = getPanel().getCommentArea().getText();
					String contentText = ((LineDialog)getPanel()).getUnitLabel().getText();
					String content = null;

					if (!StringUtil.isEmpty(commentText)) {
						content = commentText + "\n" + lengthText + " " + contentText; //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						content = lengthText + " " + contentText; //$NON-NLS-1$
					}

					if (getPanel().getCommentArea().isEditable() && !StringUtil.isEqual(getAnnotation().getContents(), content)) {
						changes.put("Contens", content); //$NON-NLS-1$
					}

					// A null field value is replaced by the rounded length, so an empty field adds
					// no Length change.
					Double lengthValue =  (Double) ((LineDialog)getPanel()).getLengthField().getValue();
					if (lengthValue == null) {
						lengthValue = length;
					}

					if (length != lengthValue) {
						changes.put("Length", lengthValue); //$NON-NLS-1$
					}
				} else {
					// Contents change only when the area is editable, the text differs, and the
					// two are not both empty by StringUtil.isEmpty.
					if (getPanel().getCommentArea().isEditable()
							&& !StringUtil.isEqual(getAnnotation().getContents(), getPanel().getCommentArea().getText())
							&& !(StringUtil.isEmpty(getAnnotation().getContents()) && StringUtil.isEmpty(getPanel().getCommentArea().getText())))
						changes.put("Contens", getPanel().getCommentArea().getText()); //$NON-NLS-1$
				}

				// Arrow types are compared and stored as combo indexes, which follow the order of
				// populateComboBoxes.
				if (((TextContentAnnotation) getAnnotation()).getStartArrowType() != ((LineDialog)getPanel()).getLineStartCombo().getSelectedIndex())
					changes.put("LineStart", ((LineDialog)getPanel()).getLineStartCombo().getSelectedIndex()); //$NON-NLS-1$
				if (((TextContentAnnotation) getAnnotation()).getEndArrowType() != ((LineDialog)getPanel()).getLineEndCombo().getSelectedIndex())
					changes.put("LineEnd", ((LineDialog)getPanel()).getLineEndCombo().getSelectedIndex()); //$NON-NLS-1$
				if (!StringUtil.isSameColor(((LineDialog)getPanel()).getFillColorButton().getColor(), ((TextContentAnnotation) getAnnotation()).getInteriorColor()))
					changes.put("InnerColor", ((LineDialog)getPanel()).getFillColorButton().getColor()); //$NON-NLS-1$

				// noLayerLabel and noChangeLabel are identity-compared sentinels: the first stores
				// a null LayerVisibility, the second adds nothing, and a Layer adds a
				// LayerVisibilityChange.
				Object layer = getPanel().getLayerComboBox().getSelectedItem();
				if (layer == noLayerLabel) {
					changes.put("LayerVisibility", null); //$NON-NLS-1$
				}	else if (layer != noChangeLabel && layer instanceof Layer) {
					changes.put("LayerVisibility", new LayerVisibilityChange((Layer) layer)); //$NON-NLS-1$
				}

				// The edit is pushed onto the undo manager only when the document is a NotesViewer
				// and notifyPage is true.
				if (changes.size() != 0) {
					// Build an edit from the changes and add it to the undo manager when requested
					AnnotationPropertyEdit edit = new AnnotationPropertyEdit(getAnnotation(), getDocument(), pageIndex, notifyPage, changes);
					edit.undo();
					if (getDocument() instanceof NotesViewer && notifyPage) {
						((NotesViewer) getDocument()).getUndoManager().push(edit);
					}
				}

			} 
			
			// Defaults are saved when the save-as-default box is ticked or hidden, so a panel that
			// hides the box always saves.
			if (getPanel().getSaveAsDefaultBox().isSelected() || !getPanel().getSaveAsDefaultBox().isVisible())
					saveDefaults(subtype);
			
			if (getPanel().isBehaviorMode()) {
				saveSelection(subtype);
			}
			
			// Setting the result before dispose makes the show methods return 0.
			result = 0;
			getPanel().dispose();
		} else if (ae.getActionCommand() == "Cancel") { //$NON-NLS-1$
			result = -1;
			getPanel().dispose();
		}
	}
	
	/**
	 * Mirrors the reads in showSubtype. Each stroke is rebuilt after its line width is stored,
	 * because its width is read back from the defaults class, so the setLineWidth (or setScale)
	 * call must come first.
	 */
	private void saveDefaults(String subtype) {
		StrokeStyle ss = (StrokeStyle) ((LineDialog)getPanel()).getStyleCombo().getSelectedItem();
		if (StringUtil.isEqual(subtype, "LineArrow")) { //$NON-NLS-1$
			if (useDefaults) {
				// The spinner percentage is stored as is and read straight back into the spinner
				// by showSubtype, e.g. 75 is stored as 75.
				AnnotationDefaults.setOpacity(StringUtil.toInt(getPanel().getZoomSpinner().getValue()));
				AnnotationDefaults.setLineWidth(StringUtil.toDouble(((LineDialog)getPanel()).getLineWidthSpinner().getValue()));
				AnnotationDefaults.setBorderColor(getPanel().getStylePanel().getColor());
				AnnotationDefaults.setFillColor(((LineDialog)getPanel()).getFillColorButton().getColor());
				AnnotationDefaults.setStartArrow(StringUtil.asString(((LineDialog)getPanel()).getLineStartCombo().getSelectedItem()));
				AnnotationDefaults.setEndArrow(StringUtil.asString(((LineDialog)getPanel()).getLineEndCombo().getSelectedItem()));
				AnnotationDefaults.setStroke(new BasicStroke((float) AnnotationDefaults.getLineWidth(),ss.getStroke().getEndCap(), ss.getStroke().getLineJoin(), ss.getStroke().getMiterLimit(), ss.getStroke().getDashArray(), ss.getStroke().getDashPhase()));
			} else {
				ArrowDefaults.setOpacity(StringUtil.toInt(getPanel().getZoomSpinner().getValue()));
				ArrowDefaults.setLineWidth(StringUtil.toDouble(((LineDialog)getPanel()).getLineWidthSpinner().getValue()));
				ArrowDefaults.setColor(getPanel().getStylePanel().getColor());
				ArrowDefaults.setFillColor(((LineDialog)getPanel()).getFillColorButton().getColor());
				ArrowDefaults.setStartArrow(StringUtil.asString(((LineDialog)getPanel()).getLineStartCombo().getSelectedItem()));
				ArrowDefaults.setEndArrow(StringUtil.asString(((LineDialog)getPanel()).getLineEndCombo().getSelectedItem()));
				ArrowDefaults.setStroke(new BasicStroke((float) ArrowDefaults.getLineWidth(),ss.getStroke().getEndCap(), ss.getStroke().getLineJoin(), ss.getStroke().getMiterLimit(), ss.getStroke().getDashArray(), ss.getStroke().getDashPhase()));
			}			
		} else if (StringUtil.isEqual(subtype, "LineDimension")) { //$NON-NLS-1$
			// LineDimension always writes LineArrowDefaults, whatever useDefaults says.
			LineArrowDefaults.setTransparency(StringUtil.toInt(getPanel().getZoomSpinner().getValue()));
			LineArrowDefaults.setLineWidth(StringUtil.toDouble(((LineDialog)getPanel()).getLineWidthSpinner().getValue()));
			LineArrowDefaults.setStrokeColor(getPanel().getStylePanel().getColor());
			LineArrowDefaults.setFillColor(((LineDialog)getPanel()).getFillColorButton().getColor());
			LineArrowDefaults.setStartArrow(StringUtil.asString(((LineDialog)getPanel()).getLineStartCombo().getSelectedItem()));
			LineArrowDefaults.setEndArrow(StringUtil.asString(((LineDialog)getPanel()).getLineEndCombo().getSelectedItem()));
			LineArrowDefaults.setStroke(new BasicStroke((float) LineArrowDefaults.getLineWidth(),ss.getStroke().getEndCap(), ss.getStroke().getLineJoin(), ss.getStroke().getMiterLimit(), ss.getStroke().getDashArray(), ss.getStroke().getDashPhase()));
		} else {
			if (useDefaults) {
				DefaultAnnotationStyle.setOpacity(StringUtil.toInt(getPanel().getZoomSpinner().getValue()));
				DefaultAnnotationStyle.setScale(StringUtil.toDouble(((LineDialog)getPanel()).getLineWidthSpinner().getValue()));
				DefaultAnnotationStyle.setBorderColor(getPanel().getStylePanel().getColor());
				DefaultAnnotationStyle.setFillColor(((LineDialog)getPanel()).getFillColorButton().getColor());
				DefaultAnnotationStyle.setStartArrow(StringUtil.asString(((LineDialog)getPanel()).getLineStartCombo().getSelectedItem()));
				DefaultAnnotationStyle.setEndArrow(StringUtil.asString(((LineDialog)getPanel()).getLineEndCombo().getSelectedItem()));
				DefaultAnnotationStyle.setStroke(new BasicStroke((float) DefaultAnnotationStyle.getScale(),ss.getStroke().getEndCap(), ss.getStroke().getLineJoin(), ss.getStroke().getMiterLimit(), ss.getStroke().getDashArray(), ss.getStroke().getDashPhase()));
			} else {
				TextDefaults2.setOpacityLevel(StringUtil.toInt(getPanel().getZoomSpinner().getValue()));
				TextDefaults2.setLineWidth(StringUtil.toDouble(((LineDialog)getPanel()).getLineWidthSpinner().getValue()));
				TextDefaults2.setTextColor(getPanel().getStylePanel().getColor());
				TextDefaults2.setFillColor(((LineDialog)getPanel()).getFillColorButton().getColor());
				TextDefaults2.setFontName(StringUtil.asString(((LineDialog)getPanel()).getLineStartCombo().getSelectedItem()));
				TextDefaults2.setAltText(StringUtil.asString(((LineDialog)getPanel()).getLineEndCombo().getSelectedItem()));
				TextDefaults2.setStrokeStyle(new BasicStroke((float) TextDefaults2.getLineWidth(), ss.getStroke().getEndCap(), ss.getStroke().getLineJoin(), ss.getStroke().getMiterLimit(), ss.getStroke().getDashArray(), ss.getStroke().getDashPhase()));
			}
		}
	}

	private void saveSelection(String subtype) {
		// Nothing radio maps to EllipseDefaults.MODE_OFF, popup to TextDefaults2.MODE_DEFAULT, and
		// any other selection to TextDefaults2.MODE_LEGACY.
		int flags = getPanel().getNothingRadio().isSelected() ? EllipseDefaults.MODE_OFF : getPanel().getPopupRadio().isSelected() ? TextDefaults2.MODE_DEFAULT : TextDefaults2.MODE_LEGACY;
		
		// The sticky box goes to whichever flag showSubtype read it from: isEnabled, isDashed or
		// isClosed.
		if (StringUtil.isEqual(subtype, "LineArrow")) { //$NON-NLS-1$
			if (useDefaults) {
				AnnotationDefaults.setEnabled(getPanel().getToolStickyBox().isSelected());
				AnnotationDefaults.setFlags(flags);
			} else {
				ArrowDefaults.setDashed(getPanel().getToolStickyBox().isSelected());
				ArrowDefaults.setMode(flags);
			}
		} else if (StringUtil.isEqual(subtype, "LineDimension")) { //$NON-NLS-1$
			LineArrowDefaults.setClosed(getPanel().getToolStickyBox().isSelected());
			LineArrowDefaults.setMode(flags);
		} else {
			if (useDefaults) {
				DefaultAnnotationStyle.setEnabled(getPanel().getToolStickyBox().isSelected());
				DefaultAnnotationStyle.setDefaultMode(flags);
			} else {
				TextDefaults2.setEnabled(getPanel().getToolStickyBox().isSelected());
				TextDefaults2.setMode(flags);
			}
		}
	}

	@Override
	public void setControlsEnabled(boolean enabled) {
		// The superclass handles the shared controls first; the line-specific combos, spinner and
		// colour controls follow.
		super.setControlsEnabled(enabled);

		// Then handle special cases
		((LineDialog)getPanel()).getLineEndCombo().setEnabled(enabled);
		((LineDialog)getPanel()).getLineStartCombo().setEnabled(enabled);
		((LineDialog)getPanel()).getLineWidthSpinner().setEnabled(enabled);
		((LineDialog)getPanel()).getStylePanel().setEnabled(enabled);
		((LineDialog)getPanel()).getFillColorButton().setEnabled(enabled);
		((LineDialog)getPanel()).getStyleCombo().setEnabled(enabled);
	}
}
