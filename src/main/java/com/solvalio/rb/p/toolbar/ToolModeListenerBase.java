/*
 * Lazily creates a ToolSelectionMenu through an overridable factory and wires its select-text,
 * zoom and drag-scroll items to this listener. Each choice is forwarded by clicking the matching
 * viewer toolbar button, so tool switching follows the toolbars' own handling.
 */
package com.solvalio.rb.p.toolbar;

import com.solvalio.rb.menus.ToolSelectionMenu;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ToolModeListenerBase implements ActionListener {

	protected PdfViewerPanel viewer;
	protected ToolSelectionMenu buttons;

	private static final String ZOOM_TOOL_COMMAND = "ZoomTool"; //$NON-NLS-1$
	private static final String START_SELECT_COMMAND = "StartSelect"; //$NON-NLS-1$
	private static final String HAND_TOOL_COMMAND = "HandTool"; //$NON-NLS-1$

	public ToolModeListenerBase(PdfViewerPanel v) {
		viewer = v;
	}

	public ToolSelectionMenu getButtons() {
		if (buttons == null) {
			// The factory must return a non-null menu before registerListeners runs, since that
			// method reads its items directly.
			buttons = createButtons();
			registerListeners();
		}

		return buttons;
	}

	/**
	 * A subclass may override this to return a ToolSelectionMenu subclass; the wiring below still
	 * applies to the three items it exposes.
	 */
	protected ToolSelectionMenu createButtons() {
		return new ToolSelectionMenu();
	}

	protected void registerListeners() {
		// turn on/off select text
		buttons.getSelectTextItem().setActionCommand(START_SELECT_COMMAND);
		buttons.getSelectTextItem().addActionListener(this);

		buttons.getZoomToolItem().setActionCommand(ZOOM_TOOL_COMMAND);
		buttons.getZoomToolItem().addActionListener(this);

		buttons.getDragScrollItem().setActionCommand(HAND_TOOL_COMMAND);
		buttons.getDragScrollItem().addActionListener(this);
	}

	/**
	 * doClick fires the toolbar button's listeners as a user press would; any other command falls
	 * through with no effect.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == HAND_TOOL_COMMAND) {
			viewer.getSelectionToolbar().getHandToolButton().doClick();
		} else if (e.getActionCommand() == START_SELECT_COMMAND) {
			viewer.getSelectionToolbar().getSelectTextButton().doClick();
		} else if (e.getActionCommand() == ZOOM_TOOL_COMMAND) {
			viewer.getZoomToolbar().getZoomToolButton().doClick();
		}
	}
}
