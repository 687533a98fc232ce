/*
 * Lazily creates a PageContextMenu, tags its select-text, zoom and drag-scroll items with
 * commands, and forwards each choice to the matching viewer toolbar button. getToolButtons creates
 * the menu and wires it in one step, so registerListeners depends on toolButtons already being
 * set.
 */
package com.solvalio.rb.p.toolbar;

import com.solvalio.rb.menus.PageContextMenu;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ToolModeListener implements ActionListener {

	protected PdfViewerPanel viewer;
	protected PageContextMenu toolButtons;

	private static final String ZOOM_TOOL_COMMAND = "ZoomTool"; //$NON-NLS-1$
	private static final String START_SELECT_COMMAND = "StartSelect"; //$NON-NLS-1$
	private static final String HAND_TOOL_COMMAND = "HandTool"; //$NON-NLS-1$
	
	public ToolModeListener(PdfViewerPanel v){
		viewer = v;
	}
	
	/**
	 * The null check keeps listeners from being registered more than once on the same items.
	 */
	public PageContextMenu getToolButtons(){
		if (toolButtons == null){
			toolButtons = new PageContextMenu();
			
			registerListeners();
		}
		
		return toolButtons;
	}
	
	protected void registerListeners(){
		//turn on/off select text 
		toolButtons.getSelectTextItem().setActionCommand(START_SELECT_COMMAND);
		toolButtons.getSelectTextItem().addActionListener(this);
		
		toolButtons.getZoomToolItem().setActionCommand(ZOOM_TOOL_COMMAND);
		toolButtons.getZoomToolItem().addActionListener(this);
		
		toolButtons.getDragScrollItem().setActionCommand(HAND_TOOL_COMMAND);
		toolButtons.getDragScrollItem().addActionListener(this);
	}
	
	/**
	 * doClick runs the toolbar button's own action listeners, so a menu choice has the same effect
	 * as pressing that button. Unknown commands are ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == HAND_TOOL_COMMAND) {
			viewer.getSelectionToolbar().getHandToolButton().doClick();
		} else if (e.getActionCommand() == START_SELECT_COMMAND) {
			viewer.getSelectionToolbar().getSelectTextButton().doClick();
		} else if (e.getActionCommand() == ZOOM_TOOL_COMMAND){
			viewer.getZoomToolbar().getZoomToolButton().doClick();
		}
	}	
}
