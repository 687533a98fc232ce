/*
 * Left-pane card that holds only a titled header, whose title comes from the content toggle
 * button's tooltip. setDocument, onShow, onHide and onPageChanged have empty bodies, so document
 * loads, visibility changes and page changes leave the panel as it is.
 */
package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.ui.BasePaneTool;
import com.solvalio.pdf.ui.LeftPaneToolBar;
import com.solvalio.rb.panels.ToolbarHost;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class ContentPanel extends BasePanel {
	private PanelHeader toolbar;
	
	public ContentPanel(com.solvalio.viewer.PdfViewerPanel pdfViewer, BasePaneTool paneTool, JPanel pnlBookmarks) {
		super(pdfViewer, paneTool, pnlBookmarks);
		
		setLayout(new BorderLayout());
		setMinimumSize(new Dimension(0, 0));
		
		toolbar = new PanelHeader(getToggleButton().getToolTipText());
		this.add(toolbar, BorderLayout.PAGE_START);
	}

	public ToolbarHost getContainer() {
		return toolbar;
	}

	public JToggleButton getToggleButton() {
		// The cast expects the pane tool given to the constructor to be a LeftPaneToolBar.
		return ((LeftPaneToolBar) docPanel).getContentButton();
	}

	@Override
	protected String getCardName() {
		return "Content"; //$NON-NLS-1$
	}

	public void setDocument(IPDFDocument doc) {
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void onPageChanged(int pageIndex) {
	}
}
