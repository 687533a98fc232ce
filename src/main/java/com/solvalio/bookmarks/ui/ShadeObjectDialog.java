/*
 * A modal, fixed-size properties dialog for a shading object that shows its color space, color and
 * shading type. The content panel and each component are created lazily by their getters, so
 * callers reach the same instances to fill in values and wire the close button. Labels sit in a
 * right-aligned first column next to their values, two to a row.
 */
package com.solvalio.bookmarks.ui;

import net.miginfocom.swing.MigLayout;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.editing.ColorButton;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.BaseDialog;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ShadeObjectDialog extends BaseDialog {

	protected JPanel contentPanel;
	private JButton closeButton;
	private JLabel colorSpaceLabel;
	private ColorButton colorChooser = null;
	private JLabel shadingTypeLabel;
	
	/**
	 * The window must be a Frame; any other Window fails the cast with ClassCastException.
	 */
	public ShadeObjectDialog(Window window) {
		super ((Frame) window);
		initLayout();
	}

	private void initLayout() {
		setModal(true);
		setContentPane(getContentPanel());
		setTitle(NoteLabels.translator.getString("ShadeObject") + " - " + NoteLabels.translator.getString("Properties")); //$NON-NLS-1$ //$NON-NLS-2$
		setResizable(false);
	}

	protected JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			
			// "wrap" without a count wraps after the two declared columns, so each label is
			// followed by its value on one row.
			contentPanel.setLayout(new MigLayout("fill, wrap, ins 10 20 5 20", "[right]10[]")); //$NON-NLS-1$ //$NON-NLS-2$
			contentPanel.add(new JLabel(NoteLabels.translator.getString("ColorSpace") + ':')); //$NON-NLS-1$
			contentPanel.add(getColorSpaceLabel());
			contentPanel.add(new JLabel(Messages.translator.getString("Color") + ':')); //$NON-NLS-1$
			contentPanel.add(getColorChooser());
			contentPanel.add(new JLabel(NoteLabels.translator.getString("ShadingType") + ':')); //$NON-NLS-1$
			contentPanel.add(getShadingTypeLabel());

			// "span" lets the close button take up a whole row of its own below the fields.
			contentPanel.add(getCloseButton(), "span"); //$NON-NLS-1$
		}
		return contentPanel;
		
	}

	public JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton(Messages.translator.getString("Close")); //$NON-NLS-1$
		}
		return closeButton;
	}

	protected JLabel getColorSpaceLabel() {
		if (colorSpaceLabel == null) {
			colorSpaceLabel = new JLabel();
		}
		return colorSpaceLabel;
	}
	
	protected JLabel getShadingTypeLabel() {
		if (shadingTypeLabel  == null) {
			shadingTypeLabel = new JLabel();
		}
		return shadingTypeLabel;
	}

	/**
	 * Disabled but still painted, so the color is visible but the button does not let the user
	 * pick a new one.
	 */
	public ColorButton getColorChooser() {
		if (colorChooser == null) {
			colorChooser = new ColorButton(true);
			colorChooser.setPaintWhenDisabled(true);
			colorChooser.setEnabled(false);
		}
		return colorChooser;
	}
}
