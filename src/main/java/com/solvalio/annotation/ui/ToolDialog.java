package com.solvalio.annotation.ui;

import com.solvalio.net.miginfocom.swing.MigLayout;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JPanel;

/**
 * Tool settings dialog with a fixed grid of labelled fields; construct it only through createFor.
 */
public class ToolDialog extends BaseDialog {

	private JPanel panel;

	private ToolDialog(Frame owner) {
		super(owner);
	}

	
	private ToolDialog(Dialog owner) {
		super(owner);
	}


	
	/**
	 * Picks the constructor that matches the owner window type; any other window type, or null,
	 * gives an ownerless dialog.
	 */
	public static ManagedDialog createFor(Window frame) {

		if (frame instanceof Frame) {
			return new ToolDialog((Frame)frame);
		} else if (frame instanceof Dialog) {
			return new ToolDialog((Dialog)frame);
		} else {
			return new ToolDialog((Frame)null);
		}
	}

	@Override
	protected JPanel createContentPanel() {
		// Built lazily once; later calls return the same panel, so components are never added
		// twice.
		if (panel == null) {
			panel = new JPanel (new MigLayout("fill, hidemode 2, ins 20 10 n 10", "[][]10[][]push[]")); //$NON-NLS-1$ //$NON-NLS-2$
			panel.add(getTopLeftLabel());
			panel.add(getTopLeftField(), "sg"); //$NON-NLS-1$
			panel.add(getTopRightLabel(), "align right"); //$NON-NLS-1$
			panel.add(getTopRightField(), "sg, wrap"); //$NON-NLS-1$
			panel.add(getMiddleLeftLabel(), "right"); //$NON-NLS-1$
			panel.add(getMiddleLeftField());
			panel.add(getMiddleRightLabel(), "sg labels"); //$NON-NLS-1$
			panel.add(getMiddleRightField(), "sg, split 2"); //$NON-NLS-1$
			panel.add(getMiddleRightSuffix(), "wrap"); //$NON-NLS-1$
			panel.add(getLowerLabel(), "align right"); //$NON-NLS-1$
			panel.add(getLowerField(), "wrap"); //$NON-NLS-1$
			panel.add(getBottomPanel(), "span, grow, wrap"); //$NON-NLS-1$
		}
		return panel;
	}
	
	
	
}
