/*
 * A properties dialog variant that builds its own appearance panel: line width, style, colour,
 * transparency, fill colour and notes, laid out in a MigLayout grid.
 */
package com.solvalio.annotation.ui;

import net.miginfocom.swing.MigLayout;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JPanel;

public class ToolDialog extends BaseDialog {

	private JPanel panel;

	private ToolDialog(Frame owner) {
		super(owner);
	}

	
	private ToolDialog(Dialog owner) {
		super(owner);
	}


	
	/**
	 * Picks the constructor that matches the owner window's type; any other window, or null, gives
	 * a dialog with no owner.
	 */
	public static AnnotationPropertiesDialog4 createFor(Window frame) {

		if (frame instanceof Frame) {
			return new ToolDialog((Frame)frame);
		} else if (frame instanceof Dialog) {
			return new ToolDialog((Dialog)frame);
		} else {
			return new ToolDialog((Frame)null);
		}
	}

	@Override
	protected JPanel getAppearancePanel() {
		// Built once on first request and then reused; "sg" puts the spinners and combo in one
		// size group so they share a width.
		if (panel == null) {
			panel = new JPanel (new MigLayout("fill, hidemode 2, ins 20 10 n 10", "[][]10[][]push[]")); //$NON-NLS-1$ //$NON-NLS-2$
			panel.add(getLineWidthLabel());
			panel.add(getLineWidthSpinner(), "sg"); //$NON-NLS-1$
			panel.add(getStyleLabel(), "align right"); //$NON-NLS-1$
			panel.add(getStyleCombo(), "sg, wrap"); //$NON-NLS-1$
			panel.add(getColorLabel(), "right"); //$NON-NLS-1$
			panel.add(getStylePanel());
			panel.add(getTransparencyLabel(), "sg labels"); //$NON-NLS-1$
			panel.add(getZoomSpinner(), "sg, split 2"); //$NON-NLS-1$
			panel.add(getPercentLabel(), "wrap"); //$NON-NLS-1$
			panel.add(getFillColorLabel(), "align right"); //$NON-NLS-1$
			panel.add(getFillColorButton(), "wrap"); //$NON-NLS-1$
			panel.add(getNotePanel(), "span, grow, wrap"); //$NON-NLS-1$
		}
		return panel;
	}
	
	
	
}
