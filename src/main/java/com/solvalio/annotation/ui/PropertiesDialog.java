/*
 * Adds an underlined-on-hover "Properties" link to the annotation popup editor and records text
 * edits for undo when the popup closes. Clicking the link disposes the popup and then, on a later
 * event-loop turn, opens the full properties dialog of the anchor component. Because of that
 * order, the closing handler has already saved the typed text before the dialog reads it. On
 * close, a changed text goes into an AnnotationPropertyEdit, which is registered with the undo
 * manager when the viewer is a NotesViewer.
 */
package com.solvalio.annotation.ui;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.n.undo.AnnotationPropertyEdit;
import com.solvalio.pdf.annotation.AbstractAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.action.PopupEditor;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class PropertiesDialog extends PopupEditor {

	private JLabel propertiesLabel;
	private PdfViewerPanel viewer = null;

	PropertiesDialog(PdfAnnotation pdfAnnot, AbstractWidget annotWidget, boolean flag, 
			PdfViewerPanel theViewer) {
		super(pdfAnnot, annotWidget, flag);
		viewer = theViewer;
	}

	public JLabel getPropertiesLabel() {
		if (propertiesLabel == null) {
			// The label is built once and cached, so its mouse listener is attached only once.
			propertiesLabel = new JLabel (
					"<html>" + NoteLabels.translator.get ("Properties") + "</html>");
			propertiesLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// The glass pane was made visible on hover to show the hand cursor over the
					// window, so it is reset before the popup goes away.
					getRootPane().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					getRootPane().getGlassPane().setVisible(false);
					
					dispose();
					
					// opened once the popup's closing has stored the text typed in it, so the dialog
					// shows that text and OK does not put the old one back
					if(anchorComponent instanceof AnnotationCapable)
						SwingUtilities.invokeLater(() -> ((AnnotationCapable)anchorComponent).showDialog(SwingUtilities.windowForComponent(anchorComponent), true));
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					// Showing the glass pane with a hand cursor makes the link look clickable
					// while the pointer is over it.
					getRootPane().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					getRootPane().getGlassPane().setVisible(true);
					getPropertiesLabel().setText("<html><u>" + NoteLabels.translator.get ("Properties") + "</u></html>");
				}

				@Override
				public void mouseExited(MouseEvent e) {
					getRootPane().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					getRootPane().getGlassPane().setVisible(false);
					getPropertiesLabel().setText("<html>" + NoteLabels.translator.get ("Properties") + "</html>");
				}
			});
		}
		return propertiesLabel;
	}

	@Override
	protected JPanel getBodyPanel () {
		JPanel labelPanel = super.getBodyPanel();
		
		// The label is added only while it has no parent, so calling this method again does not
		// add it a second time.
		if(getPropertiesLabel().getParent() == null)
			labelPanel.add (getPropertiesLabel(), BorderLayout.EAST);
		
		return labelPanel;
	}
	
	@Override
	protected void onWindowClosed (WindowEvent e) {
		// The bounds are saved before anything else, so the position is kept even when the text is
		// unchanged.
		saveBounds();

		if (annotation instanceof AbstractAnnotation) {
			Map<String, Object> map = new HashMap<>();

			// A text change counts only when the strings differ and are not both empty by
			// StringUtil.isEmpty. For example, stored contents null with an empty text area
			// records no edit.
			if (!StringUtil.areEqual(annotation.getContents (), getTextArea().getText ())
					&& !(StringUtil.isEmpty((Object) annotation.getContents ()) && StringUtil.isEmpty((Object) getTextArea().getText ()))) {
				// The "Contens" key is passed to AnnotationPropertyEdit exactly as written here.
				map.put("Contens", getTextArea().getText());
			}

			if (map.size() != 0) {
				AnnotationPropertyEdit undoObject = new AnnotationPropertyEdit(annotation, viewer, anchorComponent.getPageIndex(), true, map);
				undoObject.undo();
				// The edit is registered for undo only for a NotesViewer, because only that viewer
				// type provides the undo manager.
				if(viewer instanceof NotesViewer) {
					UndoManager undoManager = ((NotesViewer)viewer).getUndoManager();
					undoManager.registerEdit(undoObject);
				}
			}
			
			getRootPane().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			getRootPane().getGlassPane().setVisible(false);
		}

		// Listeners are removed last, after the edit and glass-pane reset that may still depend on
		// them.
		removeListeners();
	}
}
