/*
 * Shows a properties dialog for a caret annotation, or for the defaults of a new one, and reports
 * how it was closed. Both show methods build a SizeDialog, fill it from the annotation or from
 * NoteDefaults, attach listeners and make it visible, then return the result field once setVisible
 * returns. On OK, actionPerformed collects only the properties that differ from the annotation
 * into a map and wraps them in an AnnotationPropertyEdit. That edit is added to the NotesViewer
 * undo history when sendToSource is set. The same handler writes colour, transparency, width and
 * sticky and alignment choices back to NoteDefaults.
 */
package com.solvalio.annotation.ui;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.n.defaults.NoteDefaults;
import com.solvalio.n.undo.AnnotationPropertyEdit;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.annotation.CaretAnnotation;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.document.LayerVisibilityChange;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

public class AnnotationPropertiesDialog3 extends AnnotationDialog implements ActionListener {
	/**
	 * Stays -1 unless the OK branch runs, so a dialog closed any other way reports cancel.
	 */
	private int result = -1; // -1 cancel, 0 ok
	/**
	 * pageIndex and sendToSource are stored by show and handed to the AnnotationPropertyEdit;
	 * showNewAnnotation leaves them at 0 and false.
	 */
	private int pageIndex = 0;
	private boolean sendToSource = false;

	public AnnotationPropertiesDialog3() {
	}

	/**
	 * This method runs the annotations properties dialog.
	 */
	public int show(Window owner, PdfViewerPanel pdfViewPanel, int pageIndex, boolean sendToSource, CaretAnnotation caretAnnotation,
			String title) {
		setAnnotation(caretAnnotation);		
		setDialog(SizeDialog.create(owner));
		getDialog().setTitle(title);
		
		setViewer(pdfViewPanel);
		this.pageIndex = pageIndex;
		this.sendToSource = sendToSource;

		getDialog().getToolStickyBox().setSelected(NoteDefaults.isFlag());
		getDialog().getCommentArea().setText(caretAnnotation.getContents());
		// The spinner shows transparency in percent, the inverse of the stored opacity: a constant
		// opacity of 0.75 becomes round(0.25 * 100) = 25.
		getDialog().getZoomSpinner().setValue(Math.round((1 - caretAnnotation.getConstantOpacity())			* 100));
		((SizeDialog)getDialog()).getSizeSpinner().setValue(caretAnnotation.getAttachmentSize());

		loadFromAnnotation();

		// A missing annotation colour is shown as white, so the style panel always holds a colour.
		if (caretAnnotation.getColor() == null) {
			((SizeDialog)getDialog()).getStylePanel().setColor(Color.white);
		} else {
			((SizeDialog)getDialog()).getStylePanel().setColor(caretAnnotation.getColor());
		}
				
		addListeners();
		updateEnabledState();
		
		getDialog().pack();

		getDialog().setLocationRelativeTo(owner);

		// The result is read right after this call, so it reflects the OK or Cancel choice only
		// when setVisible blocks until the dialog is disposed.
		getDialog().setVisible(true);
		

		return result;
	}
	
	/**
	 * No annotation is set here, so on a fresh instance OK skips the property edit and only
	 * updates the defaults.
	 */
	public int showNewAnnotation(Window owner, String title) {
		setDialog(SizeDialog.create(owner));		
		
		getDialog().setTitle(title);
		// The stored default opacity goes straight into the transparency spinner; actionPerformed
		// saves the spinner value back unchanged, so the two stay in the same percent scale.
		getDialog().getZoomSpinner().setValue(NoteDefaults.getOpacity());
		((SizeDialog)getDialog()).getSizeSpinner().setValue((int) NoteDefaults.getLineWidth());
		getDialog().getStylePanel().setColor(NoteDefaults.getColor());
		getDialog().getToolStickyBox().setSelected(NoteDefaults.isFlag());
		restoreAlignment();
		addListeners();
		getDialog().hideIconOption();
		
		getDialog().pack();

		getDialog().setLocationRelativeTo(owner);

		getDialog().setVisible(true);
		

		return result;
	}

	@Override
	public void actionPerformed(ActionEvent event) {

		if (event.getActionCommand() == "Ok") {

			// A transparency of 95 or more, for example 96, asks for confirmation; any answer
			// other than 0 returns early and leaves the dialog open.
			if (StringUtil.toFloat(getDialog().getZoomSpinner()
					.getValue()) >= 95) {
				if (MessageDialog2.showConfirmDialog(getDialog(), 
						NoteLabels.translator.getString("transparencywarning"),
						2) != 0)
					return;
			}

			if (getAnnotation() != null) {
				Map<String, Object> props = new HashMap<String, Object>();
				// The base class adds the common changed properties first; the checks below add
				// only the fields this dialog owns.
				collectChangedProperties(props);
				
				if (!StringUtil
						.objectsEqual(((SizeDialog)getDialog()).getStylePanel().getColor(), getAnnotation()
						.getColor()))
					props.put("OuterColor", ((SizeDialog)getDialog())
							.getStylePanel().getColor());
				
				// A change in contents counts only when the two texts differ and are not both
				// empty, so null against an empty field adds nothing.
				if (!StringUtil.stringsEqual(getAnnotation().getContents(), getDialog().getCommentArea().getText())
						&& !(StringUtil.isEmpty((Object) getAnnotation().getContents()) && StringUtil.isEmpty((Object) getDialog().getCommentArea().getText())))
					props.put("Contens", getDialog().getCommentArea().getText());
				
				// The size spinner is compared with the attachment size and stored under the Width
				// key when different.
				if (StringUtil.toInt(((SizeDialog)getDialog()).getSizeSpinner().getValue()) != ((CaretAnnotation) getAnnotation())
						.getAttachmentSize())
					props.put("Width", StringUtil
							.toInt(((SizeDialog)getDialog()).getSizeSpinner().getValue()));
				
				// The layer choice is matched by identity against the two label objects: the
				// no-layer label stores null, the no-change label stores nothing, and a Layer
				// stores a LayerVisibilityChange.
				Object choice = getDialog().getLayerComboBox().getSelectedItem();
				if (choice == noLayerLabel)
					props.put("LayerVisibility", null);
				else if (choice != noChangeLabel && choice instanceof Layer)
					props.put("LayerVisibility", new LayerVisibilityChange((Layer) choice));
				
				// An unchanged dialog leaves the map empty, so no edit is created and nothing is
				// added to the undo history.
				if (props.size() != 0) {
					AnnotationPropertyEdit edit = new AnnotationPropertyEdit(getAnnotation(), 
							getViewer(), 
							pageIndex, 
							sendToSource, 
							props);
					edit.undo();

					// The edit is added to the undo history only for a NotesViewer with
					// sendToSource set.
					if (getViewer() instanceof NotesViewer && sendToSource)
						((NotesViewer) getViewer()).getUndoManager().addEdit(edit);
				}
			}

			// change the default component settings
			if (getDialog().getSaveAsDefaultBox().isSelected() || !getDialog().getSaveAsDefaultBox().isVisible()) {
				// Defaults are saved when the save-as-default box is ticked or when the box is
				// hidden; hidden means the dialog always saves.
				NoteDefaults.setColor(
						getDialog().getStylePanel().getColor());
				NoteDefaults.setOpacity(StringUtil
						.toInt(getDialog().getZoomSpinner().getValue()));
				NoteDefaults.setLineWidth(StringUtil
						.toInt(((SizeDialog)getDialog()).getSizeSpinner().getValue()));
			}

			// The sticky flag and alignment mode are saved only in behavior mode.
			if (getDialog().isBehaviorMode()) {
				NoteDefaults.setFlag(getDialog().getToolStickyBox().isSelected());
				saveAlignment();
			}
			result = 0;
			getDialog().dispose();
		} else if (event.getActionCommand() == "Cancel") {
			// Cancel sets -1 again, so a reused instance does not keep an earlier OK result.
			result = -1;
			getDialog().dispose();
		}
	}
	
	@Override
	public void setControlsEnabled(boolean enabled) {
		// Extends the base enabling to the two controls only this dialog uses.
		super.setControlsEnabled(enabled);
		((SizeDialog)getDialog()).getSizeSpinner().setEnabled(enabled);
		((SizeDialog)getDialog()).getStylePanel().setEnabled(enabled);
	}
	
	/**
	 * MODE_ON selects the properties radio and MODE_DASH the popup radio; any other mode value
	 * selects the nothing radio.
	 */
	private void restoreAlignment(){
		int mode = NoteDefaults.getMode();
		if (mode == NoteDefaults.MODE_ON)
			getDialog().getPropertiesRadio().setSelected(true);
		else if (mode == NoteDefaults.MODE_DASH)
			getDialog().getPopupRadio().setSelected(true);
		else
			getDialog().getNothingRadio().setSelected(true);		
	}
	
	/**
	 * This is the inverse of restoreAlignment: MODE_OFF is used when neither of the two radios is
	 * selected, so any other stored mode comes back as MODE_OFF.
	 */
	private void saveAlignment(){
		int mode = NoteDefaults.MODE_OFF;
		if (getDialog().getPropertiesRadio().isSelected())
			mode = NoteDefaults.MODE_ON;
		else if (getDialog().getPopupRadio().isSelected())
			mode = NoteDefaults.MODE_DASH;
		NoteDefaults.setMode(mode);
	}

}
