/*
 * Builds a text style dialog from BaseDialog's text color, font, transparency and font size
 * controls. forWindow chooses the owner constructor and calls hideNoteEditor(false). The
 * appearance panel is built once, and the behavior layout hides the popup radio.
 */
package com.solvalio.annotation.ui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class StyleDialog extends BaseDialog {

	private JPanel panel;
	
	private StyleDialog(Frame owner) {
		super(owner);
	}

	private StyleDialog(Dialog owner) {
		super(owner);
	}

	public static AnnotationPropertiesDialog4 forWindow(Window owner) {
		StyleDialog dlg;
		
		if (owner instanceof Frame) {
			dlg = new StyleDialog((Frame) owner);
		} else if (owner instanceof Dialog) {
			dlg = new StyleDialog((Dialog) owner);
		} else {
			dlg = new StyleDialog((Frame) null);
		}
		
		dlg.hideNoteEditor(false);
		
		return dlg;
	}
	
	@Override
	protected JPanel getAppearancePanel() {
		if (panel == null) {
			panel = new JPanel (new MigLayout("wrap, hidemode 2, ins 20 10 n 10", 
											         "[right][]10[right][][]"));

			panel.add(getTextColorLabel());
			panel.add(getTextColorButton());
			
			panel.add(getFontLabel());
			panel.add(getFontCombo(), "wrap");

			panel.add(getTransparencyLabel());
			panel.add(getZoomSpinner(), "split 2");
			panel.add(getPercentLabel());
			
			panel.add(getSizeLabel());
			// The size combo and four style buttons share one cell, and "sg BI" keeps the four
			// buttons the same size.
			panel.add(getSizeCombo(), "split 5");
			panel.add(getBoldButton(), "sg BI");
			panel.add(getItalicButton(), "sg BI");
			panel.add(getUnderlineButton(), "sg BI");
			panel.add(getStrikeButton(), "sg BI, wrap");
		}
		
		return panel;
	}

	@Override
	public void showBehaviorLayout() {
		super.showBehaviorLayout();
		
		// This runs after super.showBehaviorLayout, so the radio stays hidden whatever the base
		// layout set.
		getPopupRadio().setVisible(false);
	}
}
