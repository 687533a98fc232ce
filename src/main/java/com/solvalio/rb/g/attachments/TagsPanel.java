/*
 * Tags card for the viewer's side panes. It places a PanelHeader, titled with the tags toggle
 * button's tooltip, on top and an empty content panel in a scroll pane below. BasePanel uses
 * getCardName and getToggleButton to switch to this card and select its tab. getContainer exposes
 * the header as the panel's toolbar host.
 */
package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.ui.LeftPaneToolBar;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.panels.TagsPanelMarker;
import com.solvalio.rb.panels.ToolbarHost;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

public class TagsPanel extends BasePanel implements TagsPanelMarker, ActionListener {
	private PanelHeader tagList;
	private JPanel contentPanel;

	public TagsPanel(PdfViewerPanel app, LeftPaneToolBar docPanel,
			JPanel cardPanel) {
		super(app, docPanel, cardPanel);

		setLayout(new BorderLayout());
		// A zero minimum size lets the split pane shrink this panel fully, and then
		// isShowingContent reports false.
		setMinimumSize(new Dimension(0, 0));

		// getToggleButton reads docPanel, which the super call has already set. Its cast to
		// LeftPaneToolBar holds because the constructor accepts only that type.
		tagList = new PanelHeader(getToggleButton().getToolTipText());
		add(tagList, BorderLayout.PAGE_START);

		JScrollPane scrollPane = new JScrollPane();

		contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout());

		scrollPane.setViewportView(contentPanel);

		add(scrollPane, BorderLayout.CENTER);
	}

	@Override
	protected String getCardName() {
		return TAGS_TITLE;
	}

	@Override
	public ToolbarHost getContainer() {
		return tagList;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	@Override
	public JToggleButton getToggleButton() {
		return ((LeftPaneToolBar) docPanel).getTagsButton();
	}

	public void refresh() {
	}
}
