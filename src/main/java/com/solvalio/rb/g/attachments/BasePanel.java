package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.BasePaneTool;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.panels.PanelBase;

import java.awt.CardLayout;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Common base class for the content panels shown in the card panel.
 */
public abstract class BasePanel extends JPanel implements PanelBase {
	
	/**
	 * Card names: getCardName returns one of these, and setActive shows the card by that name.
	 */
	final public static String PAGES_TITLE = "Pages";
	final public static String BOOKMARKS_TITLE = "Bookmarks";
	final public static String ATTACHMENTS_TITLE = "Attachments";
	final public static String SIGNATURES_TITLE = "Signatures";
	final public static String LAYERS_TITLE = "Layers";
	final public static String TAGS_TITLE = "Tags";
	final public static String FIELDS_TITLE = "Fields";
	final public static String DESTINATIONS_TITLE = "Destinations";
	final public static String CONTENT_TITLE = "Content";
	final public static String SECURITY_TITLE = "Security";
	final public static String COMMENTS_TITLE = "Comments";
	final public static String TOOL_CHEST_TITLE = "ToolChest";
	final public static String ACTION_SEQUENCE_TITLE = "ActionSequence";
	
	/**
	 * A handle back into our document viewer UI.
	 */
	protected final PdfViewerPanel app;
	
	/**
	 * The tab-bar of the document viewer.
	 */
	protected final BasePaneTool docPanel;
	
	/**
	 * All content panels are stacked upon each other. The {@link BasePanel#cardPanel} is the container.
	 */
	protected final JPanel cardPanel;
	
	/**
	 * Visibility state of <code>this</code> panel.
	 */
	private boolean expanded = true;
	
	/**
	 * The policy for determining when this panel can become visible. See static POLICY fields.
	 */
	private int policy = 0;
	
	/**
	 * Keeps the three references only; nothing is shown or registered here.
	 */
	public BasePanel (PdfViewerPanel app, BasePaneTool docPanel, JPanel cardPanel) {
		this.app = app;
		this.docPanel = docPanel;
		this.cardPanel = cardPanel;
	}
	
	/**
	 * Returns the button into the tab-bar that corresponds to this content panel.
	 * @return the {@link JToggleButton} that maps to <code>this</code> content panel
	 */
	public abstract JToggleButton getToggleButton();
	
	/**
	 * Returns the constant panel name code string for this content panel.
	 * @return the card name (i.e. TAGS_TITLE)
	 */
	protected abstract String getCardName();
	
	/**
	 * Changes the visibility state of <code>this</code> content panel. On <code>false</code> hides this content panel
	 * and updates the associated tab button.
	 * @param expanded if <code>true</code> shows, otherwise hides this panel
	 */
	@Override
	public void setExpanded (boolean expanded) {
		// Deactivates only while on screen, so hiding a card that is not shown does not close the
		// panes of the visible one.
		if (expanded ==  false) {
			if (isShowing()) {
				this.setActive(false);
			}
			
			docPanel.setButtonVisible(getToggleButton(), false);
		} else {
			docPanel.setButtonVisible(getToggleButton(), true);
		}
			
		this.expanded = expanded;
	}
	
	/**
	 * Determines if <code>this</code> content panel is expanded.
	 * @return the last value passed to {@link #setExpanded(boolean)}, <code>true</code> initially
	 */
	@Override
	public boolean isExpanded() {
		return expanded;
	}
	
	/**
	 * Activates <code>this</code> content panel.
	 * @param active if <code>true</code> shows and selects this content panel, else closes the panes.
	 * 
	 */
	@Override
	public void setActive (boolean active) {
		if (active) {
			app.setLeftPanelVisible(true);
			app.setLeftPanesOpen(true);
			
			// setExpanded(true) never calls back into setActive, so there is no recursion. The tab
			// button is made visible before it is selected.
			if (!isExpanded()) this.setExpanded(true);
			
			// Select the desired tab-button:
			docPanel.selectButton (getToggleButton());
			
			// Show the corresponding content panel:
			((CardLayout) cardPanel.getLayout()).show(cardPanel, getCardName());
			
		} else {
			// Closes the shared left panes, not just this card, and leaves the tab button as it
			// is.
			app.setLeftPanesOpen(false);
		}
	}
	
	/**
	 * Determines if <code>this</code> content panel is showing and has non-zero width.
	 * @return <code>true</code> if content is showing with non-zero width
	 */
	@Override
	public boolean isShowingContent () {
		// Zero width counts as hidden even when isShowing is true, as for a pane shrunk to
		// nothing.
		if (!this.isShowing() || this.getSize().width <= 0) {
			return false;
		}
		
		return true;
	}
	/** 
	 * The policy for this panel. Whether it is ignored, set as active no matter what, or deactivated no matter what. 
	 * @return {@link PanelBase#POLICY_DEFAULT}, {@link PanelBase#POLICY_ALWAYS_ACTIVE}, or {@link PanelBase#POLICY_NEVER_ACTIVE}
	 */
	@Override
	public int getPolicy () {
		return policy;
	}
	
	/**
	 * Sets the policy for this panel. Whether it is ignored, set as active no matter what, or deactivated no matter what. 
	 * @param policy one of {@link PanelBase#POLICY_DEFAULT}, {@link PanelBase#POLICY_ALWAYS_ACTIVE}, or {@link PanelBase#POLICY_NEVER_ACTIVE}
	 * @throws IllegalArgumentException if policy is not acceptable
	 */
	@Override
	public void setPolicy (int policy) {
		// Any value other than the three constants is rejected, so the final else in resolveActive
		// only ever means POLICY_NEVER_ACTIVE.
		if (policy == POLICY_DEFAULT || policy == POLICY_ALWAYS_ACTIVE || policy == POLICY_NEVER_ACTIVE) {
			this.policy = policy;
		} else {
			throw new IllegalArgumentException("policy must be one of: DEFAULT_POLICY, ALWAYS_ACTIVE, or NEVER_ACTIVE");
		}
	}
	
	/**
	 * Applies the active policy to the provided active state. 
	 * @param active <code>false</code> if we want to keep the panel inactive
	 * @return the actual value to use for the active state
	 */
	public boolean resolveActive (boolean active) {
		// For example, with POLICY_NEVER_ACTIVE, resolveActive(true) returns false. With
		// POLICY_DEFAULT it returns the argument unchanged.
		if (getPolicy() == POLICY_DEFAULT) {
			return active;
		} else if (getPolicy() == POLICY_ALWAYS_ACTIVE) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Helper method that asserts that there is a document open and otherwise posts an
	 * error to user.
	 * @return <code>true</code> if document is open
	 */
	public boolean checkDocumentOpen () {
		// Shows the warning dialog itself, so callers need only stop when this returns false.
		if (app.getDocument() == null) {
			MessageDialog2.showWarning(app, Messages.Localizer.getString("NoDocumentOpen"));
			return false;		
		}
		
		return true;
	}

	@Override
	public void setLocked(boolean locked) {
		
		// Do nothing in base class
	}

	/**
	 * Side of the viewer the side panes are docked on: 0 left (the default), 1 right.
	 */
	private int panelLocation = 0;

	/**
	 * Docks the viewer's side panes, with <code>this</code> panel, on the given side.
	 * @param location 0 for the left side, 1 for the right side of the pages
	 */
	public void setPanelLocation(int location) {
		panelLocation = location;
		app.setSidePanesLocation(location);
	}

	/**
	 * @return the side set with {@link #setPanelLocation(int)}: 0 left, 1 right
	 */
	public int getPanelLocation() {
		return panelLocation;
	}
}
