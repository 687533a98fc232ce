/*
 * Shows a properties dialog for a LinkAnnotation2 and turns the user's edits into a single
 * property edit. showDialog first makes sure the annotation has a file, asking for one when its
 * file name is null. It then fills the icon dialog's controls from the annotation and shows the
 * dialog. actionPerformed handles the Ok and Cancel commands: on Ok it gathers only the values
 * that differ into a map and applies them through an AnnotationPropertyEdit, which is handed to
 * the NotesViewer's undo manager when applyToDocument is set. The outcome returns through result:
 * 0 after Ok, and -1 after Cancel or when no file is chosen.
 */
package com.solvalio.annotation.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.FileDeflateSource;
import com.solvalio.pdf.annotation.LinkAnnotation2;
import com.solvalio.pdf.io.FileDialogs;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.n.undo.AnnotationPropertyEdit;
import com.solvalio.n.defaults.OpacityDefaults;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;

public class AnnotationPropertiesDialog extends AnnotationDialog implements ActionListener {
	
	
	/**
	 * Value returned by showDialog; it stays -1 unless the Ok branch runs to the end.
	 */
	protected int result = -1;
	protected int pageIndex = 0;
	/**
	 * Copied from the undo argument of showDialog; it also decides whether the edit reaches the
	 * undo manager.
	 */
	protected boolean applyToDocument = false;

	
	public AnnotationPropertiesDialog () {}
	
	public int showDialog (Window window, PdfViewerPanel parent, int pgIdx, boolean undo, LinkAnnotation2 annot, String title) {
		if (annot.getFileName () == null) {
			File f = FileDialogs.showFileDialogByExtensions ((Component)window, null, true, FileDialogs.MODE_OPEN, null, null);
			// Choosing no file ends here with -1, before any dialog is built or shown.
			if (f == null)
				return -1;
			annot.setFileName(f.getName ());
			annot.setFileMime(f.getName ());
			// Any exception from reading the file is caught, so setup goes on with the name
			// already set.
			try {
				annot.setFileFrom (f);
			} catch (PDFException | java.io.IOException e) {
			}
		}
			
		// Initialise the dialog
		setAnnotation (annot);
		// The casts to IconPropertiesDialog2 further down depend on getDialog returning this
		// dialog.
		setDialog (IconPropertiesDialog2.createFor (window));
		getDialog ().setTitle (title);
		setViewer (parent);
		pageIndex = pgIdx;
		applyToDocument = undo;
		
		// Initial the presentation properties
		( (IconPropertiesDialog2) getDialog () ).getIconCombo ().setModel (new DefaultComboBoxModel<> (LinkAnnotation2.getIconNames ()));
		getDialog ().getStylePanel ().setColor (annot.getColor () == null ? Color.white : annot.getColor ());
		// The spinner shows transparency as a percentage, the inverse of opacity: a constant
		// opacity of 0.25 gives round(0.75 * 100) = 75.
		getDialog ().getZoomSpinner().setValue (Math.round ((1f - annot.getConstantOpacity ()) * 100));
		
		// initialise the file name field and the icon (the attachment keeps its icon name under getFileName)
		( (IconPropertiesDialog2) getDialog () ).getFilenameLabel ().setText (annot.getFileMime ());
		( (IconPropertiesDialog2) getDialog () ).getIconCombo ().setSelectedItem (annot.getFileName ());
		loadFromAnnotation ();
		updateEnabledState ();

		addListeners ();
		getDialog ().pack ();
		getDialog ().setLocationRelativeTo (window);
		// showDialog returns whatever result holds once this call returns.
		getDialog ().setVisible (true);
		return result;
	}

	
	@Override
	public void actionPerformed (ActionEvent ae) {
		if (ae.getActionCommand () == "Ok") {			
			// A value of 95 or more asks for confirmation; declining returns early, which leaves
			// the dialog open and result unchanged.
			if (StringUtil.toFloat(getDialog().getZoomSpinner().getValue()) >= 95.0f) {
				if (MessageDialog2.showConfirmDialog(getDialog(), NoteLabels.translator.getString("transparencywarning"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
					return;
			}

			// Build the property map based on what was modified
			Map<String, Object> props = new HashMap<String, Object> ();
			// Keys put below overwrite any equal keys the base method has already placed in the
			// map.
			collectChangedProperties (props);

			// Check standard values
			if (!StringUtil.areEqual (getDialog ().getStylePanel ().getColor (), getAnnotation ().getColor ()))
				props.put ("OuterColor", getDialog ().getStylePanel ().getColor ());

			// Check specific values
			if (!StringUtil.areEqual (( (LinkAnnotation2) getAnnotation ()).getFileName (), ( (IconPropertiesDialog2) getDialog ()).getIconCombo ().getSelectedItem ()))
				props.put ("IconName", ( (IconPropertiesDialog2) getDialog ()).getIconCombo ().getSelectedItem ());

			
			// If there are some changes
			if (props.size () != 0) {
				// Built only when at least one property differs, so pressing Ok without changes
				// adds nothing to the undo history.
				AnnotationPropertyEdit edit = new AnnotationPropertyEdit (getAnnotation(), getViewer (), 
						pageIndex, applyToDocument,props);
				edit.undo ();
				if (getViewer () instanceof NotesViewer && applyToDocument)
					((NotesViewer) getViewer ()).getUndoManager ().addEdit (edit);
			}
			
			// Saved as the default opacity on every Ok, even when no property changed.
			OpacityDefaults.setOpacity (StringUtil.toInt(getDialog().getZoomSpinner().getValue()));
			
			result = 0;
			getDialog ().dispose ();
		} else if (ae.getActionCommand () == "Cancel") {
			result = -1;
			getDialog ().dispose ();
		}
	}
	
	
	@Override
	public void setControlsEnabled (boolean enabled) {
		// Lets the base class toggle its controls first, then toggles the two controls this dialog
		// adds.
		super.setControlsEnabled (enabled);
		
		getDialog ().getStylePanel ().setEnabled (enabled);
		( (IconPropertiesDialog2) getDialog () ).getIconCombo ().setEnabled (enabled);
	}

}
