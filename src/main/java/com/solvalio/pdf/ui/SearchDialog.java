/*
 * A non-modal dialog that holds a lazily created SearchPanel as its content and serves as a viewer
 * host, answering with itself, its root pane and its title.
 */
package com.solvalio.pdf.ui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JRootPane;

import com.solvalio.pdf.io.Messages;

public class SearchDialog extends BaseDialog implements ViewerHost {
	private SearchPanel contentPanel = null;

	public SearchDialog(Dialog d) {
		super(d);
		initialize();
	}
	
	public SearchDialog(Frame f) {
		super(f);
		initialize();
	}
	
	/**
	 * Chooses the constructor that matches the owner type; any other window, or null, gives a
	 * dialog with no owner.
	 */
	public static SearchDialog forWindow(Window w) {
		if (w instanceof Frame) {
			return new SearchDialog((Frame)w);
		} else if (w instanceof Dialog) {
			return new SearchDialog((Dialog)w);
		}
		
		return new SearchDialog((Frame)null);
	}

	/*
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		setModal(false);
		setTitle(Messages.bundle.getString("Search"));
		// getToolbar creates the panel on its first call, so the panel exists before pack sizes
		// the dialog to it.
		setContentPane(getToolbar());
		pack();
		
		getToolbar().getTextCountLabel().setText("0 " + Messages.bundle.getString("TextOccurrences"));
	}

	@Override
	public SearchPanel getToolbar() {
		if (contentPanel == null) {
			contentPanel = new SearchPanel();
		}
		
		return contentPanel;
	}

	@Override
	public void setWaiting(boolean w) {
		//ignored
	}

	@Override
	public JRootPane getHostRootPane() {
		return getRootPane();
	}

	@Override
	public Window getOwnerWindow() {
		return this;
	}

	@Override
	public String getDocumentTitle() {
		return getTitle();
	}

}
