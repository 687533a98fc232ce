package com.solvalio.pdf.ui;

import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.Messages;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.icons.StarIcon;
import com.solvalio.rb.icons.ChainLinkIcon;
import com.solvalio.rb.icons.TransferIcon;
import com.solvalio.rb.icons.ConvertIcon;
import com.solvalio.rb.icons.FolderIcon;
import com.solvalio.rb.icons.MicrophoneIcon2;
import com.solvalio.rb.icons.PersonIcon;
import com.solvalio.rb.icons.PlusBadgeIcon;
import com.solvalio.rb.icons.UserIcon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The <code>LeftPaneToolBar</code> class contains the buttons of the viewer's left panes.
 * 
 * 
 */
public class LeftPaneToolBar extends BasePaneTool implements ActionListener {

	/**
	 * Created lazily in getToolBar, so they are null until it is called.
	 */
	private JToggleButton securityButton, pagesButton, bookmarksButton, layersButton, tagsButton, attachmentsButton, 
			signaturesButton, destinationsButton, contentButton; 
	/**
	 * Command sent to the viewer to collapse the left panes.
	 */
	public static final String HIDE_PANES_COMMAND = "HideLeftPanes"; //$NON-NLS-1$

	/**
	 * Constructs a new <code>LeftPaneToolBar</code>.
	 * 
	 * @param viewer the document viewer associated with this toolbar.
	 */
	public LeftPaneToolBar(PdfViewerPanel viewer) {
		super(viewer);
	}

	/**
	 * This is in response to user clicking a button on the left tool bar.
	 * If already selected, a second click results in the left pane collapsing
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// Without a viewer there are no panes to show or hide.
		if (viewer == null) return;
		
		// A selected toggle shows its pane; a deselected one, from a second click on the active
		// button, asks the viewer to collapse the left panes.
		if (evt.getSource() == pagesButton) {			
			if (pagesButton.isSelected()) {
				viewer.getPagesPane().setActive(true);
			} else {
				viewer.actionPerformed(new ActionEvent(evt.getSource(), 0, LeftPaneToolBar.HIDE_PANES_COMMAND));
			}
		} else if (evt.getSource() == securityButton) {			
			if (securityButton.isSelected()) {
				viewer.getSecurityPane().setActive(true);
			} else {
				viewer.actionPerformed(new ActionEvent(evt.getSource(), 0, LeftPaneToolBar.HIDE_PANES_COMMAND));
			}
		} else if (evt.getSource() == bookmarksButton) {
			if (bookmarksButton.isSelected()) {
				viewer.getBookmarksPane().setActive(true);
			} else {
				viewer.actionPerformed(new ActionEvent(evt.getSource(), 0, LeftPaneToolBar.HIDE_PANES_COMMAND));
			}		
		} else if (evt.getSource() == attachmentsButton) {
			if (attachmentsButton.isSelected()) {
				viewer.getAttachmentsPane().setActive(true);
			} else {
				viewer.actionPerformed(new ActionEvent(evt.getSource(), 0, LeftPaneToolBar.HIDE_PANES_COMMAND));
			}
		} else if (evt.getSource() == destinationsButton) {
			if (destinationsButton.isSelected()) {
				viewer.getDestinationsPane().setActive(true);
			} else {
				viewer.actionPerformed(new ActionEvent(evt.getSource(), 0, LeftPaneToolBar.HIDE_PANES_COMMAND));
			}
		} else if (evt.getSource() == layersButton) {
			if (layersButton.isSelected()) {
				viewer.getLayersPane().setActive(true);
			} else {
				viewer.actionPerformed(new ActionEvent(evt.getSource(), 0, LeftPaneToolBar.HIDE_PANES_COMMAND));
			}
		} else if (evt.getSource() == tagsButton) {		
			if (tagsButton.isSelected()) {
				viewer.getTagsPane().setActive(true);
			} else {
				viewer.actionPerformed(new ActionEvent(evt.getSource(), 0, LeftPaneToolBar.HIDE_PANES_COMMAND));
			}			
		} else if (evt.getSource() == contentButton) {		
			if (contentButton.isSelected()) {
				viewer.getPageContentPane().setActive(true);
			} else {
				viewer.actionPerformed(new ActionEvent(evt.getSource(), 0, LeftPaneToolBar.HIDE_PANES_COMMAND));
			}			
		} else if (evt.getSource() == signaturesButton) {
			if (signaturesButton.isSelected()) {
				viewer.getSignaturesPane().setActive(true);
			} else {
				viewer.actionPerformed(new ActionEvent(evt.getSource(), 0, LeftPaneToolBar.HIDE_PANES_COMMAND));
			}
		} 
		
		// Fires on every click, whichever branch ran, so listeners can react to a pane change.
		firePropertyChange("paneselected", true, false); //$NON-NLS-1$
	}

	/**
	 * Obtains the button associated with the page thumbnails panel.
	 * 
	 * @return the button associated with the page thumbnails panel.
	 */
	public JToggleButton getPagesButton() {
		return pagesButton;
	}

	/**
	 * Obtains the button associated with the document security panel.
	 * 
	 * @return the button associated with the document security panel.
	 */
	public JToggleButton getSecurityButton() {
		return securityButton;
	}

	/**
	 * Obtains the button associated with the document bookmarks panel.
	 * 
	 * @return the button associated with the document bookmarks panel.
	 */
	public JToggleButton getBookmarksButton() {
		return bookmarksButton;
	}

	/**
	 * Obtains the button associated with the layers panel.
	 * 
	 * @return the button associated with the layers panel.
	 */
	public JToggleButton getLayersButton() {
		return layersButton;
	}

	/**
	 * Obtains the button associated with the document tags panel.
	 * 
	 * @return the button associated with the document tags panel.
	 */
	public JToggleButton getTagsButton() {
		return tagsButton;
	}
	
	/**
	 * Obtains the button associated with the page content panel, or null before the toolbar is
	 * built.
	 */
	public JToggleButton getContentButton() {
		return contentButton;
	}
	
	/**
	 * Obtains the button associated with the document attachments panel.
	 * 
	 * @return the button associated with the document attachments panel.
	 */
	public JToggleButton getAttachmentsButton() {
		return attachmentsButton;
	}
	
	/**
	 * Obtains the button associated with the digital signatures panel.
	 * @return the button associated with the digital signatures panel.
	 */
	public JToggleButton getSignaturesButton() {
		return signaturesButton;
	}
	
	/**
	 * Obtains the button associated with the document named destinations panel.
	 * 
	 * @return the button associated with the document named destinations panel.
	 */
	public JToggleButton getDestinationsButton() {
		return destinationsButton;
	}

	/**
	 * Returns the toolbar containing the buttons.
	 * 
	 * @return the toolbar containing the buttons.
	 */
	@Override
	public JToolBar getToolBar() {
		// Builds the toolbar and all buttons once; later calls return the same instance.
		if (toolBar == null) {
			toolBar = new JToolBar(JToolBar.VERTICAL);
			toolBar.setFloatable(false);
			toolBar.setRollover(true);
			toolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE); //$NON-NLS-1$

			// Only the pages button is created with the third argument true; the others pass
			// false.
			pagesButton = createButton(Messages.bundle.getString("Pages"), toolBar, true, new ConvertIcon(IconSizes.scaleByResolution(16)));
			bookmarksButton = createButton(Messages.bundle.getString("Bookmarks"), toolBar, false, new StarIcon(false, IconSizes.scaleByResolution(16)));
			destinationsButton  = createButton(Messages.bundle.getString("Destinations"), toolBar, false, new PlusBadgeIcon(IconSizes.scaleByResolution(16), false));
			attachmentsButton  = createButton(Messages.bundle.getString("Attachments"), toolBar, false, new MicrophoneIcon2(IconSizes.scaleByResolution(16)));
			layersButton = createButton(Messages.bundle.getString("Layers"), toolBar, false, new FolderIcon(IconSizes.scaleByResolution(16), false)); //$NON-NLS-1$
			signaturesButton = createButton(Messages.bundle.getString("Signatures"), toolBar, false, new PersonIcon(IconSizes.scaleByResolution(16), false));
			securityButton = createButton(Messages.bundle.getString("DocumentSecurity"), toolBar, false, new UserIcon(IconSizes.scaleByResolution(16)));
			contentButton = createButton(Messages.bundle.getString("Content"), toolBar, false, new TransferIcon(IconSizes.scaleByResolution(16), 5, false));
			tagsButton = createButton(Messages.bundle.getString("Tags"), toolBar, false, new ChainLinkIcon(IconSizes.scaleByResolution(16)));

			// The list order differs from the toolbar order in which the buttons were created.
			buttons = new Vector<JToggleButton>();
			buttons.add(securityButton);
			buttons.add(pagesButton);
			buttons.add(bookmarksButton);
			buttons.add(attachmentsButton);
			buttons.add(layersButton);
			buttons.add(signaturesButton);
			buttons.add(destinationsButton);
			buttons.add(tagsButton);
			buttons.add(contentButton);
		}
		return toolBar;
	}
	
	/**
	 * Selects the button of the pane that is currently shown.
	 */
	public void selectActiveButton() {
		// Without a viewer there are no panes to query.
		if (viewer == null) return;
		
		// The first shown pane in this order wins, so if several report shown only one button is
		// selected; if none is shown the selection is left unchanged.
		if (viewer.getPagesPane().isShowingContent()) {
			selectButton(pagesButton);
		} else if (viewer.getSecurityPane().isShowingContent()) {
			selectButton(securityButton);
		} else if (viewer.getBookmarksPane().isShowingContent()) {
			selectButton(bookmarksButton);
		} else if (viewer.getAttachmentsPane().isShowingContent()) {
			selectButton(attachmentsButton);
		} else if (viewer.getLayersPane().isShowingContent()) {
			selectButton(layersButton);
		}  else if (viewer.getSignaturesPane().isShowingContent()) {
			selectButton(signaturesButton);
		} else if (viewer.getDestinationsPane().isShowingContent()) {
			selectButton(destinationsButton);	
		} else if (viewer.getTagsPane().isShowingContent()) {
			selectButton(tagsButton);
		} else if (viewer.getPageContentPane().isShowingContent()) {
			selectButton(contentButton);
		} 
	}
}
