/*
 * Shows one properties dialog for a selection of annotations and writes the user's edits back as
 * one undoable command. showDialog runs a fixed sequence: computeCommonType picks a shared group,
 * loadProperties merges the property keys and values, createDialog picks a dialog class from that
 * group, and initControls, setupComboBoxes and populateFields fill it. On Ok, applyChanges builds
 * a separate map of changed values for each annotation, skipping fields that still show a mixed
 * value, and runs all of them as one AnnotationList that goes onto the viewer's undo manager. The
 * three color flags set by gridChanged and the lock and uneditable flags from the merge are state
 * shared between loading and applying.
 */
package com.solvalio.annotation.ui;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.editing.ColorButton;
import com.solvalio.editing.GridListener;
import com.solvalio.editing.TextAnnotationEditor;
import com.solvalio.n.undo.AnnotationPropertyEdit;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.AnnotationWrapper;
import com.solvalio.pdf.annotations.EditableComment;
import com.solvalio.pdf.annotations.FileComment;
import com.solvalio.pdf.annotations.Measurable;
import com.solvalio.pdf.annotation.AnnotationEditor;
import com.solvalio.pdf.annotation.StrokeStyle;
import com.solvalio.pdf.annotation.CalloutAnnotation;
import com.solvalio.pdf.annotation.CaretAnnotation;
import com.solvalio.pdf.annotation.CommentItem;
import com.solvalio.pdf.annotations.FreeTextAnnotation;
import com.solvalio.pdf.annotation.IconAnnotation;
import com.solvalio.pdf.annotation.TextContentAnnotation;
import com.solvalio.pdf.annotation.LinkAnnotation2;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.PolyLineAnnotation;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.annotation.SoundAnnotation;
import com.solvalio.pdf.annots.impl.StampAnnotation;
import com.solvalio.pdf.annotation.WrappedTextAnnotation;
import com.solvalio.pdf.ui.ValueLabelRenderer;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.rb.command.AnnotationList;
import com.solvalio.rb.document.LayerVisibilityChange;

import java.awt.BasicStroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JSpinner;
import javax.swing.JSpinner.NumberEditor;

/**
 * Acts as its own GridListener for the color buttons and its own FocusListener for the spinner
 * text fields; addListeners registers both.
 */
public class AnnotationPropertiesDialog2 extends AnnotationDialog implements GridListener, FocusListener {
	/**
	 * The selection being edited; index 0 supplies the values shown when a property is the same on
	 * all of them, so the vector must not be empty.
	 */
	private Vector<AnnotationWrapper> annotations = null;
	/**
	 * Property keys taken from the first annotation; each style control is shown and applied only
	 * when its key is in this list.
	 */
	private Vector<StrokeStyle.PropertyKey> propertyKeys = null;
	/**
	 * Null, or one of the group constants below; this class only assigns it from those constants,
	 * which is why createDialog and the redaction checks can compare it with ==.
	 */
	protected String commonType = null;
	/**
	 * Merged values per key from AnnotationMerger; the layer entry uses
	 * AnnotationMerger.MULTIPLE_RESULTS rather than Boolean.FALSE for a mixed value.
	 */
	protected Hashtable<Object, Object> propertyValues = null;
	/**
	 * Starting state of the Locked check box, read from the merged PropLocked value.
	 */
	private boolean propsLocked = false;
	/**
	 * When true, Ok is disabled, every control is disabled and applyChanges never writes the
	 * Locked value.
	 */
	private boolean propsUneditable = false;
	/**
	 * Set by gridChanged once the user touches the outline color; without it applyChanges would
	 * copy the first annotation's color, which is what the panel shows, onto every other
	 * annotation.
	 */
	private boolean outerColorChanged = false;
	/**
	 * Same role as outerColorChanged for the fill color button.
	 */
	private boolean innerColorChanged = false;
	/**
	 * Same role for the text color button; nothing here loads a color into that button, so this
	 * flag alone decides whether its color is written.
	 */
	private boolean textColorChanged = false;

	/**
	 * Group tags held in commonType; each one selects a dialog class in createDialog.
	 */
	private final static String ALL_SOUND_TYPE = "AllSound";
	private final static String ALL_ATTACH_TYPE = "AllAttach";
	private final static String ALL_CALLOUT_TYPE = "AllCallout";
	private final static String FREE_TEXT_AND_CALLOUT_TYPE = "FreeTextAndCallout";
	private final static String ALL_CARET_TYPE = "AllCaret";
	private final static String ALL_LINE_TYPE = "AllLine";
	private final static String ALL_STAMP_TYPE = "AllStamp";
	private final static String ALL_TEXT_MARKUP_NO_REPLACE_TYPE = "AllTextMarkUpNoReplace";
	private final static String ALL_NOTE_TYPE = "AllNote";
	private final static String ALL_POLYLINE_TYPE = "AllPolyline";
	protected final static String ALL_REDACTION_TYPE = "AllRedaction";

	/**
	 * Text a field shows when the selected annotations disagree; applyChanges skips any text field
	 * still showing it, so each annotation keeps its own value.
	 */
	protected final String multipleResultsLabel = NoteLabels.translator.getString("MultipleResults");

	/**
	 * The order is required: loadProperties needs the viewer for merging, createDialog reads
	 * commonType and propertyKeys, initControls needs the dialog, and updateEnabledState reads the
	 * Locked box that initControls sets. pack runs before setLocationRelativeTo so the dialog is
	 * centred at its final size.
	 */
	public void showDialog(Window owner, NotesViewer nv1, Vector<AnnotationWrapper> annotations) {
		this.annotations = annotations;

		setViewer(nv1);
		computeCommonType();
		loadProperties();
		createDialog(owner);
		getDialog().setTitle(NoteLabels.translator.getString("AnnotationProperties"));
		initControls();
		updateEnabledState();
		getDialog().pack();
		getDialog().setLocationRelativeTo(owner);
		getDialog().setVisible(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		// Ok applies only after the transparency check passes; Cancel closes the dialog without
		// writing anything.
		if (ae.getActionCommand() == "Ok") {
			// Warns when the transparency spinner reads 95 or more, so 96 warns and 94 does not; a
			// blank field, meaning mixed values, skips the warning. Any confirm result other than
			// 0 returns and leaves the dialog open.
			if (propertyKeys.contains(StrokeStyle.opacityKey)
					&& !StringUtil.isEmpty((Object) ((NumberEditor) getPropertiesPanel().getZoomSpinner().getEditor())
							.getTextField().getText()) && StringUtil.asFloat(getPropertiesPanel().getZoomSpinner().getValue())>=95f) {
				if (MessageDialog2.showConfirmDialog(getDialog(), NoteLabels.translator.getString("transparencywarning"), 2) != 0) {
					return;
				}
			}
			applyChanges();
		} else if (ae.getActionCommand() == "Cancel") {
			getDialog().dispose();
		}
	}

	/**
	 * setupComboBoxes must run before populateFields, which selects indexes in the combo models it
	 * installs; JComboBox.setSelectedIndex throws IllegalArgumentException for an index past the
	 * end of the model.
	 */
	private void initControls() {
		getDialog().getLockedBox().setSelected(propsLocked);
		addListeners();
		setupComboBoxes();

		// Drops the third tab, the status section and the date rows, none of which this class
		// fills.
		getDialog().getTabbedPane().remove(2);
		getDialog().getStatusSection().setVisible(false);

		populateFields();

		getDialog().getCreationDateLabel().setVisible(false);
		getDialog().getCreationDateValueLabel().setVisible(false);
		getDialog().getModifiedLabel().setVisible(false);
		getDialog().getDateLabel().setVisible(false);

	}

	/**
	 * Fills the controls with the merged values; a value of Boolean.FALSE
	 * marks a property that differs between the selected annotations.
	 */
	private void populateFields() {
		// When the merged ShowNote flag is off the note editor is hidden, and if the first
		// annotation also has no property keys the first tab is removed as well.
		if (StringUtil.asBoolean(propertyValues.get("ShowNote"), true)) { // $NON-NLS-1$
			getDialog().getCommentArea().setText(StringUtil.asString(propertyValues.get("Note"))); // $NON-NLS-1$
		} else {
			getDialog().hideNoteEditor(false);
			if (propertyKeys.size() == 0) {
				getDialog().getTabbedPane().remove(0);
			}
		}
		getDialog().getAuthorField().setText(StringUtil.asString(propertyValues.get("Author"))); // $NON-NLS-1$
		getDialog().getSubjectField().setText(StringUtil.asString(propertyValues.get("Subject"))); // $NON-NLS-1$

		// Layer entries are the document's layers in order; the combo is shown only when the
		// document has at least one layer and the merge produced a Layer value.
		Vector<Object> ls = new Vector<Object>();
		for (int z = 0; z < ((ProcessDocument) getViewer().getDocument()).getLayerCount(); z++) {
			ls.add(((ProcessDocument) getViewer().getDocument()).getLayer(z));
		}

		// Example: layers A and B with differing layers give [MULTIPLE_RESULTS, noLayerLabel, A,
		// B] with nothing selected; with a shared layer the list is [noLayerLabel, A, B] and that
		// layer is selected.
		if (ls.size() > 0 && propertyValues.get("Layer") != null) { // $NON-NLS-1$
			ls.add(0, noLayerLabel);
			Object layer = propertyValues.get("Layer"); // $NON-NLS-1$
			if (layer == AnnotationMerger.MULTIPLE_RESULTS) {
				ls.add(0, AnnotationMerger.MULTIPLE_RESULTS);
			}
			getDialog().getLayerComboBox().setModel(new DefaultComboBoxModel<Object>(ls));
			getDialog().getLayerComboBox().setSelectedItem(
					StringUtil.isEqual(layer, AnnotationMerger.MULTIPLE_RESULTS) ? null : layer);
		} else {
			getDialog().getLayerLabel().setVisible(false);
			getDialog().getLayerComboBox().setVisible(false);
		}

		// The hidden-note field becomes visible only when the merge produced a MeasureNote value;
		// applyChanges uses that visibility to decide whether to write it.
		if (propertyValues.get("MeasureNote") != null) {
			getDialog().getHiddenNoteField().setText(
					StringUtil.asString(propertyValues.get("MeasureNote")));
			getDialog().getHiddenNoteField().setVisible(true);
		}

		// The color comes from the first annotation, using getOuterColor for
		// com.solvalio.pdf.annotation.Annotation instances and getColor otherwise, the same choice
		// applyChanges compares against; differing colors leave the panel in its drawn-selected
		// state.
		if (propertyKeys.contains(StrokeStyle.colorKey)) {
			if (propertyValues.get(StrokeStyle.colorKey) != Boolean.FALSE) {
				getPropertiesPanel().getStylePanel().setColor(getAnnotation() instanceof com.solvalio.pdf.annotation.Annotation ? getAnnotation().getOuterColor() : getAnnotation().getColor());
			} else {
				getPropertiesPanel().getStylePanel().setDrawnSelected(true);
			}
		} else if (getDialog() instanceof BaseDialog) {
			getPropertiesPanel().getStylePanel().setVisible(false);
			getPropertiesPanel().getColorLabel().setVisible(false);
		}

		// The style entries offered depend on whether the key list allows rounded corners and
		// cloud borders.
		if (propertyKeys.contains(StrokeStyle.borderStyleKey)) {
			getPropertiesPanel().getStyleCombo().setModel(
					new DefaultComboBoxModel<>(DashStyleRenderer
							.createStyles(propertyKeys.contains(StrokeStyle.roundableCornersKey), 
									propertyKeys.contains(StrokeStyle.canCloudKey))));
			getPropertiesPanel().getStyleCombo().setRenderer(
					new DashStyleRenderer());
			// The combo is editable only while selecting: a non-editable JComboBox ignores
			// setSelectedItem for an object not in its model, and the StrokeStyle built below is a
			// new object.
			getPropertiesPanel().getStyleCombo().setEditable(true);
			if (StringUtil.asBoolean(propertyValues.get(StrokeStyle.borderStyleKey), true)) {
				// Type 'C' is described by its intensity, rounded corners by a null stroke, and
				// any other style by a copy of the annotation's dash pattern at width 1.0, so the
				// line width, edited separately, does not change which style is shown.
				if (getAnnotation().getBorderStyle() == 'C') {
					getPropertiesPanel().getStyleCombo().setSelectedItem(
							new DashStyleRenderer.StrokeStyle(getAnnotation()
									.getBorderIntensity(), getAnnotation().getBorderStyle()));
				} else {
					if (getAnnotation().hasRoundedCorners()) {
						getPropertiesPanel().getStyleCombo().setSelectedItem(
								new DashStyleRenderer.StrokeStyle(null,
										getAnnotation().getBorderStyle()));
					} else {
						BasicStroke stroke = new BasicStroke(1.0f,
								getAnnotation().getStroke().getEndCap(),
								getAnnotation().getStroke().getLineJoin(),
								getAnnotation().getStroke().getMiterLimit(),
								getAnnotation().getStroke().getDashArray(),
								getAnnotation().getStroke().getDashPhase());
						getPropertiesPanel().getStyleCombo().setSelectedItem(
								new DashStyleRenderer.StrokeStyle(stroke,
										getAnnotation().getBorderStyle()));
					}
				}
			} else {
				// Differing styles select nothing; applyChanges then skips all border style keys
				// and only checks the line width.
				getPropertiesPanel().getStyleCombo().setSelectedItem(null);
			}
			getPropertiesPanel().getStyleCombo().setEditable(false);
		} else if (getDialog() instanceof BaseDialog) {
			getPropertiesPanel().getStyleCombo().setVisible(false);
			getPropertiesPanel().getStyleLabel().setVisible(false);
		}

		// The text color row stays visible only for annotations that have a text color key.
		if (getDialog() instanceof BaseDialog) {
			if (!propertyKeys.contains(StrokeStyle.textColorKey)) {
				getPropertiesPanel().getTextColorButton().setVisible(false);
				getPropertiesPanel().getTextColorLabel().setVisible(false);
			}
		}

		// A differing width shows value 0 with a blank text field; applyChanges and focusGained
		// test that text with StringUtil.isEmpty, so the 0 is not applied unless the user focuses
		// the field.
		if (propertyKeys.contains(StrokeStyle.lineWidthKey)) {
			if (propertyValues.get(StrokeStyle.lineWidthKey) != Boolean.FALSE) {
				getPropertiesPanel().getLineWidthSpinner().setValue(
						(double) getAnnotation().getStroke().getLineWidth());
			} else {
				getPropertiesPanel().getLineWidthSpinner().setValue(0.0);
				((NumberEditor) getPropertiesPanel().getLineWidthSpinner().getEditor()).getTextField()
						.setText(" "); // $NON-NLS-1$
			}
		} else if (getDialog() instanceof BaseDialog) {
			getPropertiesPanel().getLineWidthSpinner().setVisible(false);
			getPropertiesPanel().getLineWidthLabel().setVisible(false);
		}

		if (propertyKeys.contains(StrokeStyle.internalColorKey)) {
			if (propertyValues.get(StrokeStyle.internalColorKey) != Boolean.FALSE) {
				getPropertiesPanel().getFillColorButton().setColor(getAnnotation().getInteriorColor());
			} else {
				getPropertiesPanel().getFillColorButton().setDrawnSelected(true);
			}
		} else if (getDialog() instanceof BaseDialog) {
			getPropertiesPanel().getFillColorButton().setVisible(false);
			getPropertiesPanel().getFillColorLabel().setVisible(false);
		}

		// The spinner shows 100 - getBorderLineWidth * 100, rounded; for example 0.25 shows 75,
		// and applyChanges turns 75 back into (100 - 75) / 100 = 0.25.
		if (propertyKeys.contains(StrokeStyle.opacityKey)) {
			if (propertyValues.get(StrokeStyle.opacityKey) != Boolean.FALSE) {
				getPropertiesPanel().getZoomSpinner().setValue(
						Math.round(100 - getAnnotation().getBorderLineWidth() * 100.0f));
			} else {
				getPropertiesPanel().getZoomSpinner().setValue(0);
				((NumberEditor) getPropertiesPanel().getZoomSpinner().getEditor())
						.getTextField().setText(" "); // $NON-NLS-1$
			}
		} else if (getDialog() instanceof BaseDialog) {
			getPropertiesPanel().getZoomSpinner().setVisible(false);
			getPropertiesPanel().getTransparencyLabel().setVisible(false);
			getPropertiesPanel().getPercentLabel().setVisible(false);
		}

		// Text styles load only when the first annotation is a FreeTextAnnotation, and only
		// wrappers that are AnnotationEditor instances are passed on. Redaction selections call
		// onRedactionType instead, and other BaseDialog cases hide the style fields.
		if (propertyKeys.contains(StrokeStyle.fontKey)
				&& getAnnotation() instanceof FreeTextAnnotation) {
			Vector<AnnotationEditor> annotationEditors = new Vector<AnnotationEditor>(annotations.size());
			for (AnnotationWrapper anw : annotations) {
				if (anw instanceof AnnotationEditor) {
					annotationEditors.add((AnnotationEditor) anw);
				}
			}
			loadTextStyle(annotationEditors);
		} else if (commonType == ALL_REDACTION_TYPE) {
			onRedactionType();
		} else if (getDialog() instanceof BaseDialog) {
			getPropertiesPanel().getStyleFieldsPanel().setVisible(false);
		}

		if (getDialog() instanceof SizeDialog) {
			// A differing caret size shows 0 with a blank field, the same convention as the line
			// width.
			if (StringUtil.asBoolean(propertyValues.get("CaretSize"), true)) {
				((SizeDialog) getDialog()).getSizeSpinner().setValue(
						((CaretAnnotation) getAnnotation()).getAttachmentSize());
			} else {
				((SizeDialog) getDialog()).getSizeSpinner().setValue(0);
				((NumberEditor) ((SizeDialog) getDialog()).getSizeSpinner()
						.getEditor()).getTextField().setText(" "); // $NON-NLS-1$
			}
		}

		// The stored line start and end serve as indexes into the names from setupComboBoxes; -1
		// clears the selection for differing values and applyChanges skips -1.
		if (getDialog() instanceof LineDialog) {
			((LineDialog) getDialog())
					.getLineStartCombo()
					.setSelectedIndex(
							StringUtil.asBoolean(
									propertyValues.get(StrokeStyle.lineStartKey),
									true) ? getAnnotation().getLineStart()
									: -1);
			((LineDialog) getDialog())
					.getLineEndCombo()
					.setSelectedIndex(
							StringUtil.asBoolean(
									propertyValues.get(StrokeStyle.lineEndKey), true) ? getAnnotation()
									.getLineEnd() : -1);
		}
		// Same handling for polylines, whose combos list ten endings.
		if (getDialog() instanceof LineEndingDialog) {
			((LineEndingDialog) getDialog())
					.getLineStartCombo().setSelectedIndex(
							StringUtil.asBoolean(
									propertyValues.get(StrokeStyle.lineStartKey), true) ? getAnnotation().getLineStart() : -1);
			((LineEndingDialog) getDialog()).getLineEndCombo().setSelectedIndex(
					StringUtil.asBoolean(propertyValues.get(StrokeStyle.lineEndKey),
							true) ? getAnnotation().getLineEnd() : -1);
		}

		// The spinner shows the negated rotation modulo 360, so 90 shows -90 and 450 also shows
		// -90; applyChanges negates the spinner again, so -90 is written back as 90.
		if (getDialog() instanceof StampDialog) {
			if (StringUtil.asBoolean(
					propertyValues.get("Rotation"), true)) { // $NON-NLS-1$
				((StampDialog) getDialog()).getRotationSpinner().setValue(
						((StampAnnotation) getAnnotation()).getRotation() % 360 * -1);
			} else {
				((StampDialog) getDialog()).getRotationSpinner().setValue(0);
				((JSpinner.NumberEditor) ((StampDialog) getDialog()).getRotationSpinner()
						.getEditor()).getTextField().setText(" "); // $NON-NLS-1$
			}
		}

		// A differing markup subtype selects nothing, and applyChanges skips a null selection.
		if (getDialog() instanceof MarkUpTypeDialog) {
			((MarkUpTypeDialog) getDialog()).getMarkUpTypeCombo().setSelectedItem(
					StringUtil.asBoolean(propertyValues.get("MarkupType"), true) ? getAnnotation().getSubtype()
							: null);
		}

		// A differing open state marks the check box instead of ticking it; applyChanges writes
		// InitialOpen only while the box is not marked.
		if (getDialog() instanceof IconPropertiesDialog) {
			if (StringUtil.asBoolean(
					propertyValues.get("InitOpen"), true)) { // $NON-NLS-1$
				((IconPropertiesDialog) getDialog()).getOpenInitiallyCheck().setSelected(
						((IconAnnotation) getAnnotation()).isNoteOpen());
			} else {
				((IconPropertiesDialog) getDialog()).getOpenInitiallyCheck().mark();
			}

			((IconPropertiesDialog) getDialog()).getIconCombo().setSelectedItem(
					propertyValues.get("IconName")); // $NON-NLS-1$
		}

		// The attachment icon combo selects the merged IconName directly.
		if (getDialog() instanceof IconPropertiesDialog2) {
			((IconPropertiesDialog2) getDialog()).getIconCombo().setSelectedItem(
					propertyValues.get("IconName")); // $NON-NLS-1$
		}
		
	}

	/**
	 * Each annotation gets its own map holding only values that differ from its current ones, so
	 * fields left mixed keep each annotation's value and an annotation with no changes gets no
	 * edit.
	 */
	private void applyChanges() {
		Vector<com.solvalio.rb.command.Annotation> edits = new Vector<com.solvalio.rb.command.Annotation>();
		for (int z = 0; z < annotations.size(); z++) {
			PdfAnnotation annotation = (PdfAnnotation) annotations.get(z).getAnnotation();
			HashMap<String, Object> values = new HashMap<String, Object>();
			// Note text is written only when the note panel is visible, the area does not show the
			// mixed label and the text differs; sameText treats two empty values as equal.
			if (getDialog().getNotePanel().isVisible()
					&& !StringUtil.isEqual(
							multipleResultsLabel,
							getDialog().getCommentArea().getText())
					&& !sameText(annotation.getContents(), getDialog().getCommentArea().getText())) {
				values.put("Contens", getDialog().getCommentArea().getText()); // $NON-NLS-1$
			}
			
			// The prefix is compared with getCaptionPrefix for a TextContentAnnotation and with
			// getLeadingText otherwise, which casts to WrappedTextAnnotation. The new contents are
			// the field, a newline, then the note text, so "12 mm" and "check" give "12
			// mm\ncheck"; an empty field leaves just the note text. It uses the same Contens key,
			// so it replaces a value put by the comment area above.
			if (getDialog().getHiddenNoteField().isVisible()
					&& !StringUtil.isEqual(
							multipleResultsLabel,
							getDialog().getHiddenNoteField().getText())
					&& !sameText(((annotation instanceof TextContentAnnotation ? ((TextContentAnnotation) annotation).getCaptionPrefix() : ((WrappedTextAnnotation) annotation).getLeadingText())), getDialog().getHiddenNoteField().getText())) {
				values.put("Contens", (StringUtil.isEmpty((Object) getDialog().getHiddenNoteField().getText())
						?
						"" // $NON-NLS-1$
						: getDialog().getHiddenNoteField().getText()
								+ "\n") + AnnotationMerger.getNoteText(annotation)); // $NON-NLS-1$
			}

			// Author and subject follow the same rule: skip the mixed label, write only a
			// differing value.
			if (!StringUtil.isEqual(
					multipleResultsLabel, getDialog()
							.getAuthorField().getText())
					&& !StringUtil.isEqual(annotation.getCreator(), getDialog()
							.getAuthorField().getText())) {
				values.put("Creator", getDialog().getAuthorField().getText()); // $NON-NLS-1$
			}
			if (!StringUtil.isEqual(
					multipleResultsLabel, getDialog()
							.getSubjectField().getText())
					&& !StringUtil.isEqual(annotation.getSubject(), getDialog().getSubjectField()
							.getText())) {
				values.put("Subject", getDialog().getSubjectField().getText()); // $NON-NLS-1$
			}

			// A definite layer choice is written to every annotation without comparing its current
			// layer; noLayerLabel writes null and a Layer is wrapped in LayerVisibilityChange.
			if (getDialog().getLayerComboBox().isVisible()
					&& getDialog().getLayerComboBox().getSelectedItem() != null
					&& !StringUtil.isEqual(getDialog().getLayerComboBox().getSelectedItem(),
							AnnotationMerger.MULTIPLE_RESULTS)) {
				values.put(
						"LayerVisibility", StringUtil.isEqual(getDialog().getLayerComboBox().getSelectedItem(), noLayerLabel) ? null : new LayerVisibilityChange( //$NON-NLS-1$
								(Layer) getDialog().getLayerComboBox()
										.getSelectedItem()));
			}

			// Written only when the user changed the outline color and it differs from this
			// annotation's color.
			if (propertyKeys.contains(StrokeStyle.colorKey) && outerColorChanged
					&& !StringUtil.equalValues(getDialog().getStylePanel().getColor(),
							annotation instanceof com.solvalio.pdf.annotation.Annotation ? annotation.getOuterColor() : annotation.getColor())) {
				values.put("OuterColor", getDialog().getStylePanel().getColor()); // $NON-NLS-1$
			}

			// With a style selected, corners, border type, intensity and the full stroke come from
			// that entry; with no selection only the width is checked in the else branch.
			if (propertyKeys.contains(StrokeStyle.borderStyleKey) && getPropertiesPanel().getStyleCombo().getSelectedItem() != null) {
				DashStyleRenderer.StrokeStyle sstyle = (DashStyleRenderer.StrokeStyle) getPropertiesPanel().getStyleCombo()
						.getSelectedItem();
				// Rounded corners are read back as a type other than 'C' with a null stroke,
				// matching how populateFields builds that entry.
				if (((sstyle.getType() != 'C' && sstyle.getStroke() == null) != annotation
						.hasRoundedCorners()))
					values.put("RoundedCorners", sstyle.getType() != 'C' && sstyle.getStroke() == null);
				if (annotation.getBorderStyle() != sstyle.getType())
					values.put("BorderStyle", sstyle.getType()); // $NON-NLS-1$
				
				if (sstyle.getSize() != annotation.getBorderIntensity()) {
					values.put("BEIntensity", sstyle.getSize());
				}

				BasicStroke stroke;
				// A blank width field keeps each annotation's own width in the new stroke, so only
				// the dash style changes. Example: width 2 with a dashed entry gives
				// BasicStroke(2, cap, join, miter, dash, phase) from that entry, while a
				// null-stroke entry gives a plain BasicStroke(2).
				float w1 = StringUtil.isEmpty((Object) ((NumberEditor) getPropertiesPanel().getLineWidthSpinner()
						.getEditor()).getTextField().getText()) ? annotation.getStroke()
						.getLineWidth() : StringUtil.asFloat(getPropertiesPanel()
						.getLineWidthSpinner().getValue());
				if (sstyle.getStroke() == null) {
					stroke = new BasicStroke(w1);
				} else {
					stroke = new BasicStroke(w1, sstyle.getStroke().getEndCap(),
							sstyle.getStroke().getLineJoin(),
							sstyle.getStroke().getMiterLimit(),
							sstyle.getStroke().getDashArray(),
							sstyle.getStroke().getDashPhase());
				}

				// The cast to Measurable throws ClassCastException for an annotation that does not
				// implement it.
				if (!StringUtil.isEqual((((Measurable) annotation).getStroke()), stroke)) {
					values.put("Stroke", stroke); // $NON-NLS-1$
				}
			} else {
				// Without a style selection the width is written under Width when the field is not
				// blank and differs.
				if (propertyKeys.contains(StrokeStyle.lineWidthKey)
						&& !StringUtil.isEmpty((Object) ((NumberEditor) getPropertiesPanel().getLineWidthSpinner()
								.getEditor()).getTextField().getText())
						&& StringUtil
								.parseFloat(getPropertiesPanel().getLineWidthSpinner().getValue()) != annotation
								.getStroke().getLineWidth()) {
					values.put(
							"Width", StringUtil.parseFloat(getPropertiesPanel().getLineWidthSpinner().getValue())); // $NON-NLS-1$
				}
			}

			// Text color follows the same flag-and-compare rule as the outline color.
			if (propertyKeys.contains(StrokeStyle.textColorKey) && textColorChanged
					&& !StringUtil.equalValues(getPropertiesPanel().getTextColorButton().getColor(),
							annotation.getTextColor())) {
				values.put("TextColor", getPropertiesPanel().getTextColorButton().getColor()); // $NON-NLS-1$
			}

			if (propertyKeys.contains(StrokeStyle.internalColorKey) && innerColorChanged
					&& !StringUtil.equalValues(getPropertiesPanel().getFillColorButton().getColor(),
							annotation.getInteriorColor())) {
				values.put(
						"InnerColor", getPropertiesPanel().getFillColorButton().getColor()); // $NON-NLS-1$
			}

			// Written only when the field is not blank and the derived fraction differs, e.g.
			// spinner 60 gives 0.4.
			if (propertyKeys.contains(StrokeStyle.opacityKey)
					&& !StringUtil.isEmpty((Object) ((NumberEditor) getPropertiesPanel().getZoomSpinner()
							.getEditor()).getTextField().getText())
					&& annotation.getBorderLineWidth() != (100 - StringUtil
							.asFloat(getPropertiesPanel().getZoomSpinner().getValue())) / 100.0f) {
				values.put("Transparency", (100 - StringUtil.asFloat(getPropertiesPanel().getZoomSpinner().getValue())) / 100.0f); // $NON-NLS-1$
			}

			// Font changes are read from the wrapper's text editor, so with fontKey present each
			// wrapper must be an AnnotationEditor.
			if (propertyKeys.contains(StrokeStyle.fontKey)) {
				collectTextStyleChanges(values, (TextAnnotationEditor) (((AnnotationEditor) annotations.get(z))
						.getTextEditor()));
			}

			// Redaction selections add their own entries to this annotation's map before it is
			// checked for entries.
			if (commonType == ALL_REDACTION_TYPE) {
				addRedactionChanges(values, annotation);
			}

			if (getDialog() instanceof SizeDialog
					&& !StringUtil.isEmpty((Object) ((NumberEditor) ((SizeDialog) getDialog()).getSizeSpinner()
							.getEditor()).getTextField().getText())) {
				// The size spinner value is compared with getAttachmentSize and written under the
				// "Width" key.
				if (StringUtil.asInt(((SizeDialog) getDialog()).getSizeSpinner().getValue()) != ((CaretAnnotation) annotation)
						.getAttachmentSize())
					values.put(
							"Width", StringUtil.asInt(((SizeDialog) getDialog()).getSizeSpinner().getValue()));
			}

			// A cleared combo (-1) keeps each annotation's own ending; otherwise the selected
			// index is written when it differs.
			if (getDialog() instanceof LineDialog) {
				if (((LineDialog) getDialog()).getLineStartCombo().getSelectedIndex() != -1
						&& annotation.getLineStart() != ((LineDialog) getDialog()).getLineStartCombo()
								.getSelectedIndex()) {
					values.put(
							"LineStart", ((LineDialog) getDialog()).getLineStartCombo()
									.getSelectedIndex()); // $NON-NLS-1$
				}
				if (((LineDialog) getDialog()).getLineEndCombo().getSelectedIndex() != -1
						&& annotation.getLineEnd() != ((LineDialog) getDialog()).getLineEndCombo()
								.getSelectedIndex()) {
					values.put("LineEnd", ((LineDialog) getDialog()).getLineEndCombo().getSelectedIndex()); // $NON-NLS-1$
				}
			}
			if (getDialog() instanceof LineEndingDialog) {
				if (((LineEndingDialog) getDialog()).getLineStartCombo().getSelectedIndex() != -1
						&& annotation.getLineStart() != ((LineEndingDialog) getDialog())
								.getLineStartCombo().getSelectedIndex()) {
					values.put("LineStart", ((LineEndingDialog) getDialog()).getLineStartCombo().getSelectedIndex()); // $NON-NLS-1$
				}
				if (((LineEndingDialog) getDialog()).getLineEndCombo().getSelectedIndex() != -1
						&& annotation.getLineEnd() != ((LineEndingDialog) getDialog()).getLineEndCombo().getSelectedIndex()) {
					values.put("LineEnd", ((LineEndingDialog) getDialog()).getLineEndCombo().getSelectedIndex()); // $NON-NLS-1$
				}
			}

			// Rotation is skipped while the field is blank, then written negated when it differs.
			if (getDialog() instanceof StampDialog
					&& !StringUtil.isEmpty((Object) ((NumberEditor) ((StampDialog) getDialog()).getRotationSpinner().getEditor())
							.getTextField().getText())) {
				if (((StampAnnotation) annotation).getRotation() != ((Integer) ((StampDialog) getDialog()).getRotationSpinner()
						.getValue()).intValue() * -1) {
					values.put("Rotation", ((Integer) ((StampDialog) getDialog()).getRotationSpinner().getValue()).intValue() * -1); // $NON-NLS-1$
				}
			}

			// A null markup selection means differing subtypes and is skipped.
			if (getDialog() instanceof MarkUpTypeDialog && ((MarkUpTypeDialog) getDialog()).getMarkUpTypeCombo().getSelectedItem() != null
					&& !StringUtil.equalValues(annotation.getSubtype(), ((MarkUpTypeDialog) getDialog()).getMarkUpTypeCombo().getSelectedItem())) {
				values.put("Subtype", ((MarkUpTypeDialog) getDialog()).getMarkUpTypeCombo().getSelectedItem()); // $NON-NLS-1$
			}
			
			
			// The marked state stands for differing open states and writes nothing.
			if (getDialog() instanceof IconPropertiesDialog && !((IconPropertiesDialog) getDialog()).getOpenInitiallyCheck().isMarked() && ((IconPropertiesDialog) getDialog()).getOpenInitiallyCheck().isSelected() != ((IconAnnotation) annotation).isNoteOpen()) {
				values.put("InitialOpen", ((IconPropertiesDialog)getDialog()).getOpenInitiallyCheck().isSelected()); //$NON-NLS-1$
			}
			
			if (getDialog() instanceof IconPropertiesDialog && ((IconPropertiesDialog) getDialog()).getIconCombo().getSelectedItem() != null && !StringUtil.isEqual(((IconAnnotation) annotation).getNoteIcon(), ((IconPropertiesDialog) getDialog()).getIconCombo().getSelectedItem())) {
				values.put("IconName", ((IconPropertiesDialog)getDialog()).getIconCombo().getSelectedItem()); //$NON-NLS-1$
			}
			
			// For attachments the chosen icon is compared with the LinkAnnotation2's getFileName
			// before IconName is written.
			if (getDialog() instanceof IconPropertiesDialog2 && ((IconPropertiesDialog2) getDialog()).getIconCombo().getSelectedItem() != null && !StringUtil.isEqual(((LinkAnnotation2) annotation).getFileName(), ((IconPropertiesDialog2) getDialog()).getIconCombo().getSelectedItem())) {
				values.put("IconName", ((IconPropertiesDialog2)getDialog()).getIconCombo().getSelectedItem()); //$NON-NLS-1$
			}
			

			// The Locked value is written for each annotation whose lock differs, unless the merge
			// marked the selection uneditable.
			if (!propsUneditable && getDialog().getLockedBox().isSelected() != annotation.isLocked()) {
				values.put("Locked", getDialog().getLockedBox().isSelected());
			}

			// The page index travels with each edit.
			if (values.size() != 0) { // proceed only if there are annotation
										// property changes
				edits.add(new AnnotationPropertyEdit(annotation, getViewer(), StringUtil
						.asInt(Integer.valueOf(annotations.get(z).getPageIndex())), true, values));
			}
		}

		// save the changes
		if (edits.size() > 0) {
			// All edits run as one AnnotationList and are registered as one undo entry; a name is
			// set only when more than one annotation changed.
			AnnotationList edt = new AnnotationList(edits);
			if (edits.size() > 1) {
				edt.setName(MessageFormat.format(
						NoteLabels.translator
								.getString("ChangeAnnotation"), Messages.translator.getString("Comments"))); // $NON-NLS-1$ // $NON-NLS-2$
			}
			// A PDFException from execute is not reported; the list is still added to the undo
			// manager and the dialog still closes.
			try {
				edt.execute();
			} catch (PDFException e) {
				// No Action
			}

			// Undo registration happens only when the viewer is a NotesViewer.
			if (getViewer() instanceof NotesViewer) {
				((NotesViewer) getViewer()).getUndoManager().addEdit(edt);
			}
		}
		// Runs even when nothing changed, so Ok closes the dialog once the transparency check has
		// passed.
		getDialog().dispose();
	}

	@Override
	protected void addListeners() {
		// Parent listeners come first; this class then receives color changes through gridChanged
		// and focus events for the spinner fields that can show a blank mixed value.
		super.addListeners();
		getDialog().getStylePanel().addColorListener(this);
		if (getDialog() instanceof BaseDialog) {
			getPropertiesPanel().getFillColorButton().addColorListener(this);
			getPropertiesPanel().getTextColorButton().addColorListener(this);;
		}
		if (getDialog() instanceof BaseDialog) {
			((NumberEditor) getPropertiesPanel().getLineWidthSpinner().getEditor()).getTextField().addFocusListener(this);
			((NumberEditor) getPropertiesPanel().getZoomSpinner().getEditor()).getTextField().addFocusListener(this);
			if (getDialog() instanceof SizeDialog) {
				((NumberEditor) ((SizeDialog) getDialog()).getSizeSpinner()
						.getEditor()).getTextField().addFocusListener(this);
			}
			if (getDialog() instanceof StampDialog) {
				((NumberEditor) ((StampDialog) getDialog()).getRotationSpinner().getEditor())
						.getTextField().addFocusListener(this);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusGained(FocusEvent event) {
		// A focused blank field gets a default so it holds a number: 0 for width, transparency and
		// rotation, 1 for caret size. From then on it is no longer blank, so applyChanges writes
		// that value to each annotation whose value differs.
		if (event.getSource() == ((NumberEditor) getPropertiesPanel().getLineWidthSpinner().getEditor()).getTextField()
				&& StringUtil.isEmpty((Object) ((NumberEditor) getPropertiesPanel().getLineWidthSpinner()
						.getEditor()).getTextField().getText())) {
			((NumberEditor) getPropertiesPanel().getLineWidthSpinner().getEditor()).getTextField().setText("0"); //$NON-NLS-1$
		}

		else if (event.getSource() == ((NumberEditor) getPropertiesPanel().getZoomSpinner()
				.getEditor()).getTextField()
				&& StringUtil.isEmpty((Object) ((NumberEditor) getPropertiesPanel().getZoomSpinner()
						.getEditor()).getTextField().getText())) {
			((NumberEditor) getPropertiesPanel().getZoomSpinner().getEditor()).getTextField().setText("0"); //$NON-NLS-1$
		}

		else if (getDialog() instanceof SizeDialog
				&& event.getSource() == ((NumberEditor) ((SizeDialog) getDialog()).getSizeSpinner()
						.getEditor()).getTextField() && StringUtil.isEmpty((Object) ((NumberEditor) ((SizeDialog) getDialog()).getSizeSpinner()
								.getEditor()).getTextField().getText())) {
			((NumberEditor) ((SizeDialog) getDialog()).getSizeSpinner().getEditor())
					.getTextField().setText("1"); //$NON-NLS-1$
		}

		else if (getDialog() instanceof StampDialog
				&& event.getSource() == ((NumberEditor) ((StampDialog) getDialog()).getRotationSpinner().getEditor())
						.getTextField() && StringUtil.isEmpty((Object) ((NumberEditor) ((StampDialog) getDialog()).getRotationSpinner()
								.getEditor()).getTextField().getText())) {
			((NumberEditor) ((StampDialog) getDialog()).getRotationSpinner().getEditor()).getTextField().setText("0");
		}
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusLost(FocusEvent event) {
		// no action
	}

	/**
	 * Alignment combos hold the integers 0, 1 and 2 and show the translated left, center, right
	 * and top, middle, bottom labels through ValueLabelRenderer.
	 */
	protected void setupComboBoxes() {
		if (getDialog() instanceof ComboBoxProvider) {
			Vector<Integer> valueAligns = new Vector<Integer>();
			valueAligns.add(0);
			valueAligns.add(1);
			valueAligns.add(2);

			Vector<String> displayAligns = new Vector<String>();
			displayAligns.add(Messages.translator.getString("Left")); // $NON-NLS-1$
			displayAligns.add(NoteLabels.translator.getString("Center")); // $NON-NLS-1$
			displayAligns.add(Messages.translator.getString("Right")); // $NON-NLS-1$

			((ComboBoxProvider) getDialog()).getHorizontalAlignCombo().setModel(
					new DefaultComboBoxModel<Integer>(valueAligns));
			((ComboBoxProvider) getDialog()).getHorizontalAlignCombo().setRenderer(new ValueLabelRenderer(valueAligns, displayAligns));

			Vector<Integer> valueVAligns = new Vector<Integer>();
			valueVAligns.add(0);
			valueVAligns.add(1);
			valueVAligns.add(2);

			Vector<String> displayVAligns = new Vector<String>();
			displayVAligns.add(NoteLabels.translator.getString("Top")); // $NON-NLS-1$
			displayVAligns.add(NoteLabels.translator.getString("Middle")); // $NON-NLS-1$
			displayVAligns.add(NoteLabels.translator.getString("Bottom")); // $NON-NLS-1$

			((ComboBoxProvider) getDialog()).getVerticalAlignCombo().setModel(new DefaultComboBoxModel<Integer>(valueVAligns));
			((ComboBoxProvider) getDialog()).getVerticalAlignCombo().setRenderer(new ValueLabelRenderer(valueVAligns, displayVAligns));
		}

		// The position of a name is the line ending code: populateFields selects getLineStart as
		// an index and applyChanges writes the selected index, so reordering this list changes
		// what is stored. Display labels must stay in the same order.
		if (getDialog() instanceof LineDialog) {
			Vector<String> values = new Vector<String>();
			values.add("None"); // $NON-NLS-1$
			values.add("Square"); // $NON-NLS-1$
			values.add("Circle"); // $NON-NLS-1$
			values.add("Diamond"); // $NON-NLS-1$
			values.add("OpenArrow"); // $NON-NLS-1$
			values.add("ClosedArrow"); // $NON-NLS-1$

			Vector<String> disp = new Vector<String>();
			disp.add(Messages.translator.getString("None")); // $NON-NLS-1$
			disp.add(Messages.translator.getString("Square")); // $NON-NLS-1$
			disp.add(Messages.translator.getString("Circle")); // $NON-NLS-1$
			disp.add(NoteLabels.translator.getString("Diamond")); // $NON-NLS-1$
			disp.add(NoteLabels.translator.getString("OpenArrow")); // $NON-NLS-1$
			disp.add(NoteLabels.translator.getString("CloseArrow")); // $NON-NLS-1$

			((LineDialog) getDialog()).getLineStartCombo().setModel(
					new DefaultComboBoxModel<String>(values));
			((LineDialog) getDialog()).getLineStartCombo().setRenderer(new ValueLabelRenderer(values, disp));
			((LineDialog) getDialog()).getLineEndCombo().setModel(
					new DefaultComboBoxModel<String>(values));
			((LineDialog) getDialog()).getLineEndCombo().setRenderer(new ValueLabelRenderer(values, disp));
		}

		if (getDialog() instanceof MarkUpTypeDialog) {
			Vector<String> values = new Vector<String>();
			Vector<String> disp = new Vector<String>();

			values.add("Highlight"); // $NON-NLS-1$
			values.add("Underline"); // $NON-NLS-1$
			values.add("StrikeOut"); // $NON-NLS-1$
			values.add("Squiggly"); // $NON-NLS-1$

			disp.add(CommentItem.highlightLabel);
			disp.add(CommentItem.underlineLabel);
			disp.add(CommentItem.strikeOutLabel);
			disp.add(CommentItem.squigglyLabel);

			((MarkUpTypeDialog) getDialog()).getMarkUpTypeCombo().setModel(new DefaultComboBoxModel<String>(values));
			((MarkUpTypeDialog) getDialog()).getMarkUpTypeCombo().setRenderer(new ValueLabelRenderer(values, disp));
		}

		// Polylines reuse the first six endings in the same order and add four more, and their
		// style combo offers neither rounded corners nor clouds.
		if (getDialog() instanceof LineEndingDialog) {
			Vector<String> values = new Vector<String>();
			values.add("None"); // $NON-NLS-1$
			values.add("Square"); // $NON-NLS-1$
			values.add("Circle"); // $NON-NLS-1$
			values.add("Diamond"); // $NON-NLS-1$
			values.add("OpenArrow"); // $NON-NLS-1$
			values.add("ClosedArrow"); // $NON-NLS-1$
			values.add("Butt");
			values.add("ROpenArrow");
			values.add("RClosedArrow");
			values.add("Slash");

			Vector<String> disp = new Vector<String>();
			disp.add(Messages.translator.getString("None")); // $NON-NLS-1$
			disp.add(Messages.translator.getString("Square")); // $NON-NLS-1$
			disp.add(Messages.translator.getString("Circle")); // $NON-NLS-1$
			disp.add(NoteLabels.translator.getString("Diamond")); // $NON-NLS-1$
			disp.add(NoteLabels.translator.getString("OpenArrow")); // $NON-NLS-1$
			disp.add(NoteLabels.translator.getString("CloseArrow")); // $NON-NLS-1$
			disp.add(NoteLabels.translator.getString("Butt"));
			disp.add(NoteLabels.translator.getString("ReverseOpenArrow"));
			disp.add(NoteLabels.translator.getString("ReverseClosedArrow"));
			disp.add(NoteLabels.translator.getString("Slash"));

			((LineEndingDialog) getDialog()).getLineStartCombo().setModel(
					new DefaultComboBoxModel<String>(values));
			((LineEndingDialog) getDialog()).getLineStartCombo().setRenderer(new ValueLabelRenderer(values, disp));

			((LineEndingDialog) getDialog()).getLineEndCombo().setModel(
					new DefaultComboBoxModel<String>(values));
			((LineEndingDialog) getDialog()).getLineEndCombo().setRenderer(new ValueLabelRenderer(values, disp));

			((LineEndingDialog) getDialog()).getStyleCombo().setModel(
					new DefaultComboBoxModel<>(DashStyleRenderer
							.createStyles(false, false)));
			((LineEndingDialog) getDialog()).getStyleCombo().setRenderer(
					new DashStyleRenderer());
		}
		
		// Seventeen icon names, matched by name against the merged IconName value.
		if (getDialog() instanceof IconPropertiesDialog) {
			Vector<String> iconNames = new Vector<String>(17);
			iconNames.add("Check"); // $NON-NLS-1$
			iconNames.add("Checkmark"); // $NON-NLS-1$
			iconNames.add("Circle"); // $NON-NLS-1$
			iconNames.add("Comment"); // $NON-NLS-1$
			iconNames.add("Cross"); // $NON-NLS-1$
			iconNames.add("CrossHairs"); // $NON-NLS-1$
			iconNames.add("Help"); // $NON-NLS-1$
			iconNames.add("Insert"); // $NON-NLS-1$
			iconNames.add("Key"); // $NON-NLS-1$
			iconNames.add("NewParagraph"); // $NON-NLS-1$
			iconNames.add("Note"); // $NON-NLS-1$
			iconNames.add("Paragraph"); // $NON-NLS-1$
			iconNames.add("RightArrow"); // $NON-NLS-1$
			iconNames.add("RightPointer"); // $NON-NLS-1$
			iconNames.add("Star"); // $NON-NLS-1$
			iconNames.add("UpArrow"); // $NON-NLS-1$
			iconNames.add("UpLeftArrow"); // $NON-NLS-1$

			Vector<String> iconNamesDisp = new Vector<String>();
			iconNamesDisp.add(NoteLabels.translator.getString("Check")); // $NON-NLS-1$
			iconNamesDisp.add(NoteLabels.translator.getString("Checkmark")); // $NON-NLS-1$
			iconNamesDisp.add(Messages.translator.getString("Circle")); // $NON-NLS-1$
			iconNamesDisp.add(NoteLabels.translator.getString("Comment")); // $NON-NLS-1$
			iconNamesDisp.add(NoteLabels.translator.getString("Cross")); // $NON-NLS-1$
			iconNamesDisp.add(NoteLabels.translator.getString("Crosshairs")); // $NON-NLS-1$
			iconNamesDisp.add(NoteLabels.translator.getString("Help")); // $NON-NLS-1$
			iconNamesDisp.add(NoteLabels.translator.getString("Insert")); // $NON-NLS-1$
			iconNamesDisp.add(NoteLabels.translator.getString("Key")); // $NON-NLS-1$
			iconNamesDisp.add(NoteLabels.translator.getString("NewParagraph")); // $NON-NLS-1$
			iconNamesDisp.add(NoteLabels.translator.getString("Note")); // $NON-NLS-1$
			iconNamesDisp.add(NoteLabels.translator.getString("Paragraph")); // $NON-NLS-1$
			iconNamesDisp.add(NoteLabels.translator.getString("RightArrow")); // $NON-NLS-1$
			iconNamesDisp.add(NoteLabels.translator.getString("RightPointer")); // $NON-NLS-1$
			iconNamesDisp.add(NoteLabels.translator.getString("Star")); // $NON-NLS-1$
			iconNamesDisp.add(NoteLabels.translator.getString("UpArrow")); // $NON-NLS-1$
			iconNamesDisp.add(NoteLabels.translator.getString("UpLeftArrow")); // $NON-NLS-1$

			((IconPropertiesDialog) getDialog()).getIconCombo().setModel(
					new DefaultComboBoxModel<String>(iconNames));
			((IconPropertiesDialog) getDialog()).getIconCombo().setRenderer(new ValueLabelRenderer(iconNames, iconNamesDisp));
		}
		
		// Attachment icons come from LinkAnnotation2.getIconNames and use the default renderer.
		if (getDialog() instanceof IconPropertiesDialog2) {
			((IconPropertiesDialog2) getDialog()).getIconCombo().setModel(
					new DefaultComboBoxModel<String>(LinkAnnotation2.getIconNames()));
		}
	}

	/**
	 * Counts two values as equal when StringUtil.isEmpty holds for both, otherwise compares them
	 * with StringUtil.isEqual.
	 */
	private boolean sameText(String txt1, String txt2) {
		return StringUtil
				.isEmpty((Object) txt1)
				&& StringUtil.isEmpty((Object) txt2)
				|| StringUtil.isEqual(txt1,
						txt2);
	}

	/**
	 * The first annotation stands for the selection wherever a single value is read;
	 * annotations.get(0) throws on an empty selection.
	 */
	@Override
	public PdfAnnotation getAnnotation() {
		return (PdfAnnotation) annotations.get(0).getAnnotation();
	}

	/**
	 * Determines the dialog type shared by all selected annotations, or null
	 * when they have none in common.
	 */
	private void computeCommonType() {
		// Every annotation must fit the group found so far; the first misfit sets null and stops.
		// Example: a callout then a non-typewriter free text gives ALL_CALLOUT_TYPE then
		// FREE_TEXT_AND_CALLOUT_TYPE, while a stamp then an icon note gives null. It starts from
		// the current commonType, which is null on a new instance.
		for (int i = 0; i < annotations.size(); i++) {
			Annotation ann = annotations.get(i).getAnnotation();
			// Callouts join a callout or free-text-and-callout group; free text lifts a callout
			// group to FREE_TEXT_AND_CALLOUT_TYPE, and a later callout keeps it there.
			if (ann instanceof CalloutAnnotation) {
				if (commonType == null) {
					commonType = ALL_CALLOUT_TYPE;
				} else if (!StringUtil.equalValues((Object) commonType,
						(Object) ALL_CALLOUT_TYPE)
						&& !StringUtil.equalValues((Object) commonType,
								(Object) FREE_TEXT_AND_CALLOUT_TYPE)) {
					commonType = null;
					break;
				}
			} else if (ann instanceof FreeTextAnnotation && !((FreeTextAnnotation) ann).isTypewriter()
					&& (commonType == null || StringUtil.equalValues((Object) commonType, (Object) ALL_CALLOUT_TYPE)
							|| StringUtil.equalValues((Object) commonType, (Object) FREE_TEXT_AND_CALLOUT_TYPE))) {
				commonType = FREE_TEXT_AND_CALLOUT_TYPE;
			} else if (ann instanceof TextContentAnnotation
					&& (commonType == null || StringUtil.equalValues((Object) commonType, (Object) ALL_LINE_TYPE))) {
				commonType = ALL_LINE_TYPE;
			} else if (ann instanceof StampAnnotation
					&& (commonType == null || StringUtil.equalValues((Object) commonType, (Object) ALL_STAMP_TYPE))) {
				commonType = ALL_STAMP_TYPE;
			} else if (ann instanceof IconAnnotation
					&& (commonType == null || StringUtil.equalValues((Object) commonType, (Object) ALL_NOTE_TYPE))) {
				commonType = ALL_NOTE_TYPE;
			} else if (ann instanceof SoundAnnotation
					&& (commonType == null || StringUtil.equalValues((Object) commonType, (Object) ALL_SOUND_TYPE))) {
				commonType = ALL_SOUND_TYPE;
			} else if (ann instanceof LinkAnnotation2
					&& (commonType == null || StringUtil.equalValues((Object) commonType, (Object) ALL_ATTACH_TYPE))) {
				commonType = ALL_ATTACH_TYPE;
			} else if (ann instanceof CaretAnnotation && !((CaretAnnotation) ann).supportsReply()
					&& (commonType == null || StringUtil.equalValues((Object) commonType, (Object) ALL_CARET_TYPE))) {
				commonType = ALL_CARET_TYPE;
			} else if (ann instanceof CommentItem && !((CommentItem) ann).supportsReply()
					&& (commonType == null || StringUtil.equalValues((Object) commonType, (Object) ALL_TEXT_MARKUP_NO_REPLACE_TYPE))) {
				commonType = ALL_TEXT_MARKUP_NO_REPLACE_TYPE;
			} else if (ann instanceof PolyLineAnnotation && !((PolyLineAnnotation) ann).isDimension()
					&& (commonType == null || commonType == ALL_POLYLINE_TYPE)) {
				commonType = ALL_POLYLINE_TYPE;
			} else if (ann instanceof RedactAnnotation
					&& (commonType == null || commonType == ALL_REDACTION_TYPE)) {
				commonType = ALL_REDACTION_TYPE;
			} else {
				// Reached by an annotation matching no branch, including a matching type in a
				// different group or a typewriter free text, a replying caret or markup, or a
				// dimension polyline.
				commonType = null;
				break;
			}
		}
	}

	/**
	 * Keys come from the first annotation only, extended entries for a redaction and
	 * getPropertyKeys otherwise; mergeProperties then fills propertyValues for those keys across
	 * the whole selection.
	 */
	private void loadProperties() {
		propertyKeys = new Vector<StrokeStyle.PropertyKey>(getAnnotation() instanceof RedactAnnotation ? ((RedactAnnotation) getAnnotation()).getExtendedEntries() : getAnnotation().getPropertyKeys());
		propertyValues = new Hashtable<Object, Object>();
		AnnotationMerger.mergeProperties(propertyKeys, propertyValues, annotations, getViewer(), true);
		// A lock taken from the merged properties is only a starting value for the check box.
		// updateEnabledState reads the box again each time.
		propsLocked = StringUtil.asBoolean(propertyValues.get("PropLocked"), false);
		// A missing PropUneditable value counts as editable.
		propsUneditable = StringUtil.asBoolean(propertyValues.get("PropUneditable"), false);
	}

	/**
	 * Without a common group, a selection with no keys gets AnnotationPropertiesDialog4 and any
	 * other gets BaseDialog; each group constant has its own branch, and redactions also use
	 * BaseDialog.
	 */
	protected void createDialog(Window owner) {
		if (commonType == null) {
			if (propertyKeys.size() == 0) {
				setDialog(AnnotationPropertiesDialog4.forWindow(owner));
			} else {
				setDialog(BaseDialog.forWindow(owner));
			}
		} else if (commonType == ALL_CALLOUT_TYPE || commonType == FREE_TEXT_AND_CALLOUT_TYPE) {
			setDialog(BorderSettingsDialog.create(owner));
		} else if (commonType == ALL_CARET_TYPE) {
			setDialog(SizeDialog.create(owner));
		} else if (commonType == ALL_LINE_TYPE) {
			setDialog(LineDialog.forWindow(owner));
		} else if (commonType == ALL_STAMP_TYPE) {
			// Stamps hide the color, width, height and keep-ratio controls, leaving rotation as
			// the stamp setting this class edits.
			setDialog(StampDialog.create(owner));
			((StampDialog) getDialog()).getColorLabel().setVisible(false);
			((StampDialog) getDialog()).getColorButton().setVisible(false);
			((StampDialog) getDialog()).getWidthLabel().setVisible(false);
			((StampDialog) getDialog()).getWidthSpinner().setVisible(false);
			((StampDialog) getDialog()).getHeightLabel().setVisible(false);
			((StampDialog) getDialog()).getHeightSpinner().setVisible(false);
			((StampDialog) getDialog()).getKeepRatioCheck().setVisible(false);
		} else if (commonType == ALL_TEXT_MARKUP_NO_REPLACE_TYPE) {
			setDialog(MarkUpTypeDialog.forWindow(owner));
		} else if (commonType == ALL_NOTE_TYPE) {
			setDialog(IconPropertiesDialog.create(owner));
		} else if (commonType == ALL_SOUND_TYPE) {
			// Sound selections hide the scroll pane and the color chooser panel.
			setDialog(PropertiesDialog4.create(owner));
			((PropertiesDialog4) getDialog()).getScrollPane().setVisible(false);
			((PropertiesDialog4) getDialog()).getColorChooser().setPanelVisible(false);
		} else if (commonType == ALL_ATTACH_TYPE) {
			// Attachment selections hide the file name labels.
			setDialog(IconPropertiesDialog2.forWindow(owner));
			((IconPropertiesDialog2) getDialog()).getFileLabel().setVisible(false);
			((IconPropertiesDialog2) getDialog()).getFilenameLabel().setVisible(false);
		} else if (commonType == ALL_POLYLINE_TYPE) {
			setDialog(LineEndingDialog.createFor(owner));
		} else if (commonType == ALL_REDACTION_TYPE) {
			setDialog(BaseDialog.forWindow(owner));
		}
	}

	@Override
	protected void updateEnabledState() {
		// Ok stays disabled for an uneditable selection; the other controls are disabled when
		// uneditable or when the Locked box is ticked.
		getDialog().getOkButton().setEnabled(!propsUneditable);
		setControlsEnabled(!propsUneditable && !getDialog().getLockedBox().isSelected());
	}

	/**
	 * True as soon as one annotation reports a change; false for an empty selection.
	 */
	public boolean isModified() {
		for (int i = 0; i < annotations.size(); i++) {
			if (annotations.get(i).getAnnotation().isModified()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True as soon as one annotation passes isEditableAnnotation; false for an empty selection.
	 */
	public boolean hasEditableProperty() {
		for (int i = 0; i < annotations.size(); i++) {
			if (isEditableAnnotation(annotations.get(i).getAnnotation())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each supported type answers through its own flag: end arrow, measurement or dimension; this
	 * PolyLineAnnotation is the com.solvalio.pdf.annotations one, not the imported class, and any
	 * other type returns false.
	 */
	public boolean isEditableAnnotation(Annotation ca) {
		if (ca instanceof EditableComment) {
			return ((EditableComment) ca).hasEndArrow();
		} else if (ca instanceof FileComment) {
			return ((FileComment) ca).isMeasurement();
		} else if (ca instanceof com.solvalio.pdf.annotations.PolyLineAnnotation) {
			return ((com.solvalio.pdf.annotations.PolyLineAnnotation) ca).isDimension();
		} else {
			return false;
		}
	}

	@Override
	protected boolean canEditAnnotation() {
		// Mirrors the uneditable flag from the merge.
		return !propsUneditable;
	}

	@Override
	public void setControlsEnabled(boolean enabled) {
		// Enables the parent controls, then the BaseDialog panel and the subtype controls that
		// populateFields fills.
		super.setControlsEnabled(enabled);

		if (getDialog() instanceof BaseDialog) {
			getPropertiesPanel().getLineWidthSpinner().setEnabled(enabled);
			getPropertiesPanel().getZoomSpinner().setEnabled(enabled);
			getPropertiesPanel().getStylePanel().setEnabled(enabled);
			getPropertiesPanel().getFillColorButton().setEnabled(enabled);
			getPropertiesPanel().getStyleCombo().setEnabled(enabled);
			getPropertiesPanel().getFontCombo().setEnabled(enabled);
			getPropertiesPanel().getSizeCombo().setEnabled(enabled);
			getPropertiesPanel().getTextColorButton().setEnabled(enabled);
			getPropertiesPanel().getBoldButton().setEnabled(enabled);
			getPropertiesPanel().getItalicButton().setEnabled(enabled);
		}

		if (getDialog() instanceof ComboBoxProvider) {
			((ComboBoxProvider) getDialog()).getHorizontalAlignCombo().setEnabled(enabled);
			((ComboBoxProvider) getDialog()).getVerticalAlignCombo().setEnabled(enabled);
		}

		if (getDialog() instanceof SizeDialog) {
			((SizeDialog) getDialog()).getSizeSpinner().setEnabled(enabled);
		}

		if (getDialog() instanceof LineDialog) {
			((LineDialog) getDialog()).getLineEndCombo().setEnabled(enabled);
			((LineDialog) getDialog()).getLineStartCombo().setEnabled(enabled);
		}

		if (getDialog() instanceof StampDialog) {
			((StampDialog) getDialog()).getRotationSpinner().setEnabled(enabled);
		}

		if (getDialog() instanceof MarkUpTypeDialog) {
			((MarkUpTypeDialog) getDialog()).getMarkUpTypeCombo().setEnabled(enabled);
		}
		
		if (getDialog() instanceof IconPropertiesDialog) {
			((IconPropertiesDialog) getDialog()).getOpenInitiallyCheck().setEnabled(enabled);
			((IconPropertiesDialog) getDialog()).getIconCombo().setEnabled(enabled);
		}
		
		if (getDialog() instanceof IconPropertiesDialog2) {
			((IconPropertiesDialog2) getDialog()).getIconCombo().setEnabled(enabled);
		}
	}

	@Override
	public void gridChanged(ColorButton source) {
		// Sources are compared by identity with the three buttons; any other source sets no flag.
		if (source == getDialog().getStylePanel()) {
			outerColorChanged = true;
		} else if (getDialog() instanceof BaseDialog && source == getPropertiesPanel().getFillColorButton()) {
			innerColorChanged = true;
		} else if (getDialog() instanceof BaseDialog && source == getPropertiesPanel().getTextColorButton()) {
			textColorChanged = true;
		}
	}
	
	/**
	 * Returns the current dialog cast to BaseDialog; the cast throws ClassCastException when the
	 * dialog is another type.
	 */
	private BaseDialog getPropertiesPanel() {
		return (BaseDialog) getDialog();
	}

	/**
	 * Does nothing in this class; populateFields calls it for redaction selections in place of
	 * hiding the style fields.
	 */
	protected void onRedactionType() {
	}

	/**
	 * Does nothing in this class; applyChanges calls it for redaction selections with one
	 * annotation's map, before checking whether that map has entries.
	 */
	protected void addRedactionChanges(HashMap<String, Object> property_values, PdfAnnotation an) {
	}

}
