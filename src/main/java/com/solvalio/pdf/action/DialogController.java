/*
 * Wraps a content dialog for a sound annotation: the constructor builds and titles it, wires its
 * close button to this listener and centres it over the owner window. show starts preview playback
 * if it is not already running, then makes the dialog visible; hide stops playback, and the close
 * button disposes the dialog.
 */
package com.solvalio.pdf.action;

import com.solvalio.pdf.annotation.SoundAnnotation;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class DialogController implements ActionListener {
	static private final String CLOSE_COMMAND = "Close";//$NON-NLS-1$
	private Window owner = null;
	private ContentDialog dialog = null;

	public DialogController(Window owner, SoundAnnotation soundAnnot, String title) {
		this.dialog = ContentDialog.create(soundAnnot, owner);
		this.owner = owner;

		dialog.setTitle(title);
 		
		dialog.getCloseButton().setActionCommand(CLOSE_COMMAND);
		dialog.getCloseButton().addActionListener(this);
		centerOver(this.owner, this.dialog);
	}

	public void show() {
		if (!dialog.getPreviewPanel().isPlaying()) {
			dialog.getPreviewPanel().play();
		}

		dialog.setVisible(true);	
	}

	public void hide() {
		dialog.getPreviewPanel().stop();
	}

	public boolean isConfirmed() {
		return this.dialog.getPreviewPanel().isPlaying();
	}

	static public void centerOver(Window parent, JDialog dlg) {
		// These offsets centre the dialog on the parent; an 800x600 parent and a 200x100 dialog
		// give 300 and 250.
		int x = (parent.getWidth() - dlg.getWidth()) / 2;
		int y = (parent.getHeight() - dlg.getHeight()) / 2;
		if (parent.getClass().getName() != null && parent.getClass().getName().toLowerCase().indexOf("iexplorer") != -1) {//$NON-NLS-1$
			dlg.setLocation(parent.getLocationOnScreen().x + x, parent.getLocationOnScreen().y + y);
		} else {
			// Clamped at zero so that a dialog larger than its parent is not pushed past the top
			// or left screen edge.
			dlg.setLocation(Math.max(parent.getX() + x, 0), Math.max(parent.getY() + y, 0));
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (evt.getActionCommand() == CLOSE_COMMAND) {
			this.dialog.dispose();
		}
	}
}
