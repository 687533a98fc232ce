/*
 * Edits the width, color, opacity, comment and layer of a line annotation, or edits the stored
 * defaults used for new ones. showForAnnotation and showNewWithDefaults each build a
 * PresentationDelayDialog, fill its controls from DocumentDefaults or InkDefaults depending on
 * useDefaults, show it and then return result. actionPerformed handles Ok by gathering only the
 * changed properties into one AnnotationPropertyEdit and writing the chosen values into the
 * defaults class that useDefaults selects. It sets result to 0 on Ok and -1 on Cancel.
 */
package com.solvalio.annotation.ui;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.n.undo.AnnotationPropertyEdit;
import com.solvalio.n.defaults.InkDefaults;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.annotation.AbstractLineAnnotation;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.document.LayerVisibilityChange;

import java.awt.BasicStroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

public class AnnotationStyleDialog extends AnnotationDialog implements
		ActionListener {
	/**
	 * Result selected by the user.
	 */
	private int result = -1;
	/**
	 * Page index passed on to the AnnotationPropertyEdit.
	 */
	private int pageIndex = 0;
	/**
	 * When true, the edit is also added to a NotesViewer's undo manager.
	 */
	private boolean persist = false;
	/**
	 * Selects DocumentDefaults instead of InkDefaults for both reading and writing, and hides the
	 * save-as-default box.
	 */
	private boolean useDefaults = false;

	/**
	 * Construct the current dialog from an annotation.
	 * 
	 * @param owner
	 * @param notesTool
	 * @param annotation
	 * @return
	 */
	public int showForAnnotation(Window owner, PdfViewerPanel notesTool,
			int pageIndex, boolean persist, AbstractLineAnnotation annotation,
			boolean useDefaults, String title) {
		setAnnotation(annotation);
		setDialog(PresentationDelayDialog.forWindow(owner));
		getDialog().setTitle(title);

		setViewer(notesTool);
		this.pageIndex = pageIndex;
		this.persist = persist;
		this.useDefaults = useDefaults;

		/*
		 * Initialize the various elements with default annotation values.
		 */
		((PresentationDelayDialog) getDialog()).getSmoothCurvesBox().setSelected(
				useDefaults ? DocumentDefaults.isSmoothed() : InkDefaults
						.isSmoothed());
		((PresentationDelayDialog) getDialog()).getDelaySpinner()
				.setValue(
						(useDefaults ? DocumentDefaults.getPointSpacing()
								: InkDefaults.getPointSpacing()) / 1000.0);
		((PresentationDelayDialog) getDialog()).getVisibleCheckBox().setSelected(
				useDefaults ? DocumentDefaults.isVisible()
						: InkDefaults.isVisible());
		((PresentationDelayDialog) getDialog()).getLineWidthSpinner().setValue(
				(double) annotation.getStroke().getLineWidth());
		getDialog().getStylePanel().setColor(annotation.getColor());
		getDialog().getCommentArea().setText(annotation.getContents());
		// The spinner shows transparency in percent, so an opacity of 0.25 appears as 75.
		getDialog().getZoomSpinner()
				.setValue(Math.round((1 - annotation.getConstantOpacity()) * 100));

		loadFromAnnotation();
		addListeners();
		updateEnabledState();
		((PresentationDelayDialog) getDialog()).getVisibleCheckBox().setVisible(false);
		
		// Hiding the box makes actionPerformed treat it as checked, so defaults are always written
		// when editing document defaults.
		if (useDefaults)
		{
			getDialog().getSaveAsDefaultBox().setVisible(false);
		}
		
		getDialog().pack();
		getDialog().setLocationRelativeTo(owner);
		getDialog().setVisible(true);
		// Returns whatever actionPerformed last stored in result; it stays -1 until an Ok is
		// handled.
		return result;
	}

	/**
	 * Process events when the user clicks on one of the buttons: OK or Cancel.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == "Ok") {
			// A transparency of 95 or more asks for confirmation; any answer other than 0 returns
			// with nothing applied and the dialog left open.
			if (StringUtil.parseFloat(getDialog().getZoomSpinner().getValue()) >= 95) {
				int ret = MessageDialog2.showConfirmDialog(getDialog(),
						NoteLabels.translator.translate("transparencywarning"),
						2);
				if (ret != 0)
					return;

			}

			// Only values that differ from the annotation go into the map, so an Ok with nothing
			// changed creates no edit.
			if (getAnnotation() != null) {
				Map<String, Object> propertiesToModify = new HashMap<String, Object>();
				collectChangedProperties(propertiesToModify);

				BasicStroke stroke = ((AbstractLineAnnotation) getAnnotation()).getStroke();
				if (StringUtil.toFloat(((PresentationDelayDialog) getDialog()).getLineWidthSpinner().getValue()) != stroke.getLineWidth()) {
					propertiesToModify.put("Width",
							StringUtil.toFloat(((PresentationDelayDialog) getDialog()).getLineWidthSpinner().getValue()));
				}

				if (!getDialog().getStylePanel().getColor()
						.equals(getAnnotation().getColor())) {
					propertiesToModify.put(
							"OuterColor",
							getDialog().getStylePanel()
									.getColor());
				}

				// Contents count as changed only when the texts differ and are not both empty, so
				// an empty comment replacing empty contents adds nothing.
				if (!StringUtil.stringEquals(getAnnotation().getContents(), getDialog().getCommentArea().getText()) &&
						!(StringUtil.isEmpty(getAnnotation().getContents()) && StringUtil.isEmpty(getDialog().getCommentArea().getText()))) {
					propertiesToModify.put("Contens", getDialog().getCommentArea().getText());
				}

				Object selectedItem = getDialog().getLayerComboBox().getSelectedItem();

				// The labels are compared by identity: noLayerLabel clears the layer with null,
				// while noChangeLabel or any item that is not a Layer adds no entry.
				if (selectedItem == noLayerLabel) {
					propertiesToModify.put(
							"LayerVisibility", null);
				} else if (selectedItem != noChangeLabel
						&& selectedItem instanceof Layer) {
					propertiesToModify.put(
							"LayerVisibility",
							new LayerVisibilityChange((Layer) selectedItem));
				}

				// The edit is built from the collected map and undo() is called on it; it is
				// registered for undo only for a NotesViewer with persist set.
				if (propertiesToModify.size() != 0) {
					AnnotationPropertyEdit ape = new AnnotationPropertyEdit(getAnnotation(),
							getViewer(), pageIndex, persist, propertiesToModify);
					ape.undo();

					if (getViewer() instanceof NotesViewer && persist) {
						((NotesViewer) getViewer()).getUndoManager().addEdit(ape);
					}
				}
			}

			// Opacity, width and color become defaults when the box is checked, or whenever it is
			// hidden.
			if (getDialog().getSaveAsDefaultBox().isSelected() || !getDialog().getSaveAsDefaultBox().isVisible())
			{
				if (useDefaults)
				{
					DocumentDefaults.setOpacity(StringUtil.toInt(getDialog()
							.getZoomSpinner().getValue()));
					DocumentDefaults.setLineWidth(StringUtil.toFloat(((PresentationDelayDialog) getDialog()).getLineWidthSpinner()
							.getValue()));
					DocumentDefaults.setColor(getDialog().getStylePanel().getColor());
				}
				else
				{
					InkDefaults.setOpacity(StringUtil.toInt(getDialog()
							.getZoomSpinner().getValue()));
					InkDefaults.setLineWidth(StringUtil.toFloat(((PresentationDelayDialog) getDialog()).getLineWidthSpinner()
							.getValue()));
					InkDefaults.setColor(getDialog().getStylePanel().getColor());
				}
			}

			// Smoothing and draw mode are saved only in behavior mode; the document-defaults
			// branch has no dash mode, so anything but the nothing radio gives MODE_ON.
			if (getDialog().isBehaviorMode())
			{
				if (useDefaults)
				{
					DocumentDefaults.setSmoothed(((PresentationDelayDialog) getDialog()).getSmoothCurvesBox().isSelected());
					DocumentDefaults.setMode(getDialog().getNothingRadio().isSelected() ? InkDefaults.MODE_OFF :
						InkDefaults.MODE_ON);
				}
				else
				{
					InkDefaults.setSmoothed(((PresentationDelayDialog) getDialog()).getSmoothCurvesBox().isSelected());
					InkDefaults.setMode(getDialog().getNothingRadio().isSelected() ? InkDefaults.MODE_OFF :
						getDialog().getPopupRadio().isSelected() ? InkDefaults.MODE_DASH : InkDefaults.MODE_ON);
				}
			}

			// Point spacing and visibility are written on every confirmed Ok, whatever the
			// save-as-default box says; for example, a spinner value of 1.5 becomes 1500,
			// truncated to an int.
			if (useDefaults)
			{
				DocumentDefaults.setPointSpacing((int) (((Double) ((PresentationDelayDialog) getDialog()).getDelaySpinner().getValue())
						.doubleValue() * 1000));
				DocumentDefaults.setVisible(
						((PresentationDelayDialog) getDialog()).getVisibleCheckBox().isSelected());
			}
			else
			{
				InkDefaults.setPointSpacing((int) (((Double) ((PresentationDelayDialog) getDialog()).getDelaySpinner().getValue())
						.doubleValue() * 1000));
				InkDefaults.setVisible(
						((PresentationDelayDialog) getDialog()).getVisibleCheckBox().isSelected());
			}

			// Commands other than Ok and Cancel change neither result nor the dialog.
			result = 0;
			getDialog().dispose();
		} else if (e.getActionCommand() == "Cancel") {
			result = -1;
			getDialog().dispose();
		}
	}

	/**
	 * Show a creation dialog, where the user can change annotation values to be
	 * used for the creation of the new annotation. The new settings are saved
	 * as the defaults.
	 * 
	 * @param owner
	 * @param title
	 * @return
	 */
	public int showNew(Window owner, String title) {
		// Uses InkDefaults.
		return showNewWithDefaults(owner, title, false);
	}
	
	/**
	 * Fills every control from stored defaults rather than from an annotation, and sets neither
	 * the viewer nor pageIndex.
	 */
	public int showNewWithDefaults(Window owner, String title, boolean useDefaults) {
		this.useDefaults = useDefaults;
		setDialog(PresentationDelayDialog.forWindow(owner));
		getDialog().setTitle(title);

		// Unlike showForAnnotation, the stored opacity goes into the spinner unconverted.
		getDialog().getZoomSpinner()
				.setValue(
						useDefaults ? DocumentDefaults.getOpacity()
								: InkDefaults.getOpacity());
		((PresentationDelayDialog) getDialog()).getLineWidthSpinner().setValue(
				useDefaults ? DocumentDefaults.getLineWidth()
						: InkDefaults.getLineWidth());
		getDialog().getStylePanel().setColor(
				useDefaults ? DocumentDefaults.getColor()
						: InkDefaults.getColor());
		((PresentationDelayDialog) getDialog()).getSmoothCurvesBox().setSelected(
				useDefaults ? DocumentDefaults.isSmoothed()
						: InkDefaults.isSmoothed());
		
		// MODE_ON selects the properties radio and MODE_DASH the popup radio; any other value
		// selects the nothing radio.
		int inkDrawMode = useDefaults ? DocumentDefaults.getMode() : InkDefaults.getMode();
		if (inkDrawMode == InkDefaults.MODE_ON )
		{
			getDialog().getPropertiesRadio().setSelected(true);
		}
		else if (inkDrawMode == InkDefaults.MODE_DASH )
		{
			getDialog().getPopupRadio().setSelected(true);
		}
		else
		{
			getDialog().getNothingRadio().setSelected(true);
		}
		
		// Document defaults offer no dash mode, so the popup radio is hidden for them.
		getDialog().getPopupRadio().setVisible(!useDefaults);
		((PresentationDelayDialog) getDialog()).getDelaySpinner()
				.setValue(
						(useDefaults ? DocumentDefaults.getPointSpacing()
								: InkDefaults.getPointSpacing()) / 1000.0);
		((PresentationDelayDialog) getDialog()).getVisibleCheckBox().setSelected(
				useDefaults ? DocumentDefaults.isVisible()
						: InkDefaults.isVisible());

		addListeners();
		getDialog().showBehaviorLayout();
		
		if (useDefaults)
		{
			((PresentationDelayDialog) getDialog()).getSmoothCurvesBox().setVisible(false);
		}
		
		getDialog().pack();
		getDialog().setLocationRelativeTo(owner);
		getDialog().setVisible(true);
		return result;
	}

	@Override
	public void setControlsEnabled(boolean enabled)
	{
		// Besides the base controls, the delay and width spinners and the style panel follow the
		// enabled flag.
		super.setControlsEnabled(enabled);
		
		((PresentationDelayDialog) getDialog()).getDelaySpinner().setEnabled(enabled);
		((PresentationDelayDialog) getDialog()).getLineWidthSpinner().setEnabled(enabled);
		getDialog().getStylePanel().setEnabled(enabled);
	}
}
