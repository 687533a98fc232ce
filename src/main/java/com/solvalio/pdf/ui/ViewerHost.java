/*
 * Declares what a component hosting the viewer supplies: toolbar, owner window, root pane,
 * document title and a waiting state.
 */
package com.solvalio.pdf.ui;

import java.awt.Window;

import javax.swing.JRootPane;

public interface ViewerHost
{
	public SearchPanel getToolbar();

	public Window getOwnerWindow();

	public JRootPane getHostRootPane();

	public String getDocumentTitle();

	public void setWaiting(boolean state);
}
