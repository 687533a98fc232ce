/*
 * Properties dialog for icon annotations that adds an icon chooser and an open-initially check box
 * to the base dialog's shared controls. Each control and the appearance panel are built on first
 * request and reused afterwards, so repeated calls return the same instances.
 */
package com.solvalio.annotation.ui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;
import com.solvalio.editing.MarkedCheckBox;
import com.solvalio.notes.tools.NoteLabels;

public class IconPropertiesDialog extends BaseDialog {
	private JComboBox iconCombo;
	private MarkedCheckBox openInitiallyCheck;
	private JPanel panel;

	private IconPropertiesDialog(Frame parent) {
		super(parent);
	}

	private IconPropertiesDialog(Dialog parent) {
		super(parent);
	}

	/**
	 * Picks the constructor that matches the owner's type. Any other window, including null, gives
	 * a dialog whose Frame owner is null.
	 */
	public static AnnotationPropertiesDialog4 create(Window parent) {
		if (parent instanceof Frame) {
			return new IconPropertiesDialog((Frame) parent);
		} else if (parent instanceof Dialog) {
			return new IconPropertiesDialog((Dialog) parent);
		} else {
			return new IconPropertiesDialog((Frame) null);
		}
	}

	@Override
	protected JPanel getAppearancePanel() {
		if (panel == null) {
			// Row one holds the icon label and combo, then the transparency, zoom and percent
			// controls. The rows after it hold the colour controls, the open-initially box and the
			// note panel, which grows to fill the space.
			panel = new JPanel(new MigLayout("fill, hidemode 2, ins 20 10 n 10", "[][]10[]push[]"));
			panel.add(new JLabel(NoteLabels.translator.getString("Icon") + ":"), "align right"); //$NON-NLS-1$ //$NON-NLS-2$
			panel.add(getIconCombo());
			panel.add(getTransparencyLabel(), "split"); //$NON-NLS-1$
			panel.add(getZoomSpinner(), "sg, split"); //$NON-NLS-1$
			panel.add(getPercentLabel(), "wrap");			 //$NON-NLS-1$

			panel.add(getColorLabel());
			panel.add(getStylePanel(), "wrap"); //$NON-NLS-1$

			panel.add(getOpenInitiallyCheck(), "span, wrap"); //$NON-NLS-1$
			panel.add(getNotePanel(), "grow, span"); //$NON-NLS-1$
		}

		return panel;
	}
	
	@Override
	public JLabel getColorLabel() {
		if (colorLabel == null) {
			colorLabel = new JLabel(NoteLabels.translator.getString("IconColor") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return colorLabel;
	}

	public MarkedCheckBox getOpenInitiallyCheck() {
		if (openInitiallyCheck == null) {
			openInitiallyCheck = new MarkedCheckBox(NoteLabels.translator.getString("OpenInitially")); //$NON-NLS-1$				
		}
		return openInitiallyCheck;
	}

	@SuppressWarnings("rawtypes")
	public JComboBox getIconCombo() {
		if (iconCombo == null) {
			iconCombo = new JComboBox();
		}
		return iconCombo;
	}
}
