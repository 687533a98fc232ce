/*
 * Vertical toolbar of toggle buttons that switch the viewer's right-hand panes. getToolBar builds
 * the toolbar with the comments button and creates the buttons list, so it must run before
 * registerToolChest or registerActionSequence, which add a spacer, a button and a pane to the
 * toolbar, the list and the pane host. Selecting a button activates its pane, while deselecting
 * sends the hide-panes command to the viewer. syncPaneSelection works the other way, selecting the
 * button of a pane that shows content.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.g.attachments.BasePanel;
import com.solvalio.rb.icons.GroupIcon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class RightPaneToggles extends BasePaneTool implements ActionListener {
	/**
	 * Action command sent to the viewer when a pane's button is deselected.
	 */
	public static final String HIDE_PANES_COMMAND = "HideRightPanes"; //$NON-NLS-1$

	private JToolBar toolBar;
	private JToggleButton commentsButton;
	private JToggleButton toolChestButton;
	private BasePanel toolChestPane;
	/**
	 * Receives the registered panes under the names ToolChest and ActionSequence.
	 */
	private JPanel paneHost;
	private JToggleButton actionSequenceButton;
	private BasePanel actionSequencePane;
	/**
	 * Kept so unregisterActionSequence can remove the spacer it added.
	 */
	private Spacer separator;

	public RightPaneToggles(PdfViewerPanel viewer, JPanel paneHost) {
		super(viewer);
		
		this.paneHost = paneHost;
	}
	
	public void registerToolChest(JToggleButton toolChestButton, BasePanel toolChestPane) {
		this.toolChestButton = toolChestButton;
		this.toolChestPane = toolChestPane;
		this.toolChestButton.addActionListener(this);
		
		// This spacer is not kept, so the tool chest cannot be removed again.
		toolBar.add(new Spacer(12));
		toolBar.add(toolChestButton);
		buttons.add(toolChestButton);
		paneHost.add(this.toolChestPane, "ToolChest"); //$NON-NLS-1$
	}
	
	@Override
	public JToolBar getToolBar() {
		// Built once; the registration methods call toolBar.add and need this first.
		if (toolBar == null) {
			toolBar = new JToolBar(JToolBar.VERTICAL);
			toolBar.setFloatable(false);
	
			commentsButton = createButton(Messages.getString("Comments"), toolBar, true, new GroupIcon(IconSizes.getSize(16))); //$NON-NLS-1$
			
			buttons = new Vector<JToggleButton>();
			buttons.add(commentsButton);
		}
		
		return toolBar;
	}
	
	public JToggleButton getCommentsButton() {
		return commentsButton;
	}
	
	public void actionPerformed(ActionEvent e) {
		if (viewer == null)
			return;
		
		// The tool chest and action sequence branches are skipped until those are registered.
		if (e.getSource() == commentsButton) {
			if (commentsButton.isSelected())
				viewer.getCommentsPanel().setActive(true);
			else
				viewer.actionPerformed(new ActionEvent(e.getSource(), 0, HIDE_PANES_COMMAND));
		} else if (toolChestButton != null && e.getSource() == toolChestButton) {
			if (toolChestButton.isSelected())
				toolChestPane.setActive(true);
			else
				viewer.actionPerformed(new ActionEvent(e.getSource(), 0, HIDE_PANES_COMMAND));
		}else if (actionSequenceButton != null && e.getSource() == actionSequenceButton) {
			if (actionSequenceButton.isSelected())
				actionSequencePane.setActive(true);
			else
				viewer.actionPerformed(new ActionEvent(e.getSource(), 0, HIDE_PANES_COMMAND));
		}
		
		// Fired after any click while a viewer is set; old true and new false differ, so listeners
		// are always notified.
		firePropertyChange("paneselected", true, false); //$NON-NLS-1$
	}

	
	public void syncPaneSelection() {
		if (viewer == null) return;

		// Comments are checked first, then tool chest, then action sequence; only the first pane
		// showing content gets its button selected, and with none nothing changes.
		if (viewer.getCommentsPanel().isShowingContent())
			selectPane(commentsButton);
		else if (toolChestPane != null && toolChestPane.isShowingContent())
			selectPane(toolChestButton);
		else if (actionSequenceButton!=null && actionSequencePane.isShowingContent())
			selectPane(actionSequenceButton);
	}

	public JPanel getPaneHost() {
		paneHost.getLayout();
		return paneHost;
	}

	public JToggleButton getToolChestButton() {
		return toolChestButton;
	}

	public BasePanel getToolChestPane() {
		return toolChestPane;
	}

	public void registerActionSequence(HandleSize actionSequenceButton,	BasePanel actionSequencePane) {
		
		// Requires getToolBar; the button is stored as a JToggleButton and this object listens to
		// it.
		this.actionSequenceButton = actionSequenceButton;
		this.actionSequencePane = actionSequencePane;
		
			separator = new Spacer(12);
			toolBar.add(separator);//spacer
			toolBar.add(this.actionSequenceButton);
			buttons.add(this.actionSequenceButton);
			paneHost.add(this.actionSequencePane,"ActionSequence"); //$NON-NLS-1$
			this.actionSequenceButton.addActionListener(this);
		
	}

	public BasePanel getActionSequencePane() {
		return actionSequencePane;
	}

	public JToggleButton getActionSequenceButton() {
		return actionSequenceButton;
	}

	/**
	 * Undoes registerActionSequence and nulls the fields, so actionPerformed and syncPaneSelection
	 * skip it again; must only follow a registration.
	 */
	public void unregisterActionSequence() {
		actionSequenceButton.removeActionListener(this);
		paneHost.remove(actionSequencePane);
		buttons.remove(actionSequenceButton);
		
		toolBar.remove(actionSequenceButton);
		//spacer
		toolBar.remove(separator);
		separator = null;
		
		actionSequencePane = null;
		actionSequenceButton = null;
	}

}
