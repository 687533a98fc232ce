/*
 * Lays out the appearance panel of a properties dialog. The color label, style panel, transparency
 * label, zoom spinner and percent label share one row. Below them sit a read-only text area in a
 * scroll pane and the panel of a SoundPlayer. Each component is created on first request and
 * cached in a field, so repeated calls return the same instances.
 */
package com.solvalio.annotation.ui;

import com.solvalio.notes.tools.NoteLabels;
import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.action.SoundPlayer;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

@SuppressWarnings("serial")
public class PropertiesDialog4 extends BaseDialog {
	private JPanel panel;
	
	private JScrollPane scrollPane;
	private JTextArea textArea;
	private SoundPlayer colorChooser;

	private PropertiesDialog4(Frame owner) {
		super(owner);
	}
	
	private PropertiesDialog4(Dialog owner) {
		super(owner);
	}
	
	/**
	 * Any owner that is neither a Frame nor a Dialog, including null, yields a dialog with a null
	 * Frame owner.
	 */
	public static PropertiesDialog4 create(Window owner) {
		if (owner instanceof Frame)
			return new PropertiesDialog4((Frame) owner);
		if (owner instanceof Dialog)
			return new PropertiesDialog4((Dialog) owner);
		return new PropertiesDialog4((Frame) null);
	}

	/**
	 * Generates a panel holding appearance controls: icon color and
	 * transparency, a text area and the color chooser.
	 */
	@Override
	protected JPanel getAppearancePanel() {
		if (panel == null) {
			panel = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
			// "split" keeps the following cells in one row until the "wrap" after the percent
			// label ends it.
			panel.add(getColorLabel(), "split"); //$NON-NLS-1$
			panel.add(getStylePanel(), "w 60, h 19"); //$NON-NLS-1$
			panel.add(getTransparencyLabel());
			panel.add(getZoomSpinner());
			panel.add(getPercentLabel(), "wrap"); //$NON-NLS-1$
			// Only the scroll pane grows in both directions; the player panel below grows
			// horizontally, inset 30 pixels on each side.
			panel.add(getScrollPane(), "grow, wrap"); //$NON-NLS-1$
			panel.add(getColorChooser().getPanel(), "gapleft 30, gapright 30, growx, wrap"); //$NON-NLS-1$
		}
		return panel;
	}
		

	@Override
	public JLabel getColorLabel() {
		if (colorLabel == null)
			colorLabel = new JLabel(NoteLabels.translator.getString("IconColor") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		return colorLabel;
	}

	public JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setViewportView(getTextArea());
			scrollPane.setPreferredSize(new Dimension(300, 100));
		}
		return scrollPane;
	}

	public JTextArea getTextArea() {
		if (textArea == null) {
			textArea = new JTextArea();
			// The text is read-only, and a tab advances by 12 character widths.
			textArea.setTabSize(12);
			textArea.setEditable(false);
		}

		return textArea;
	}

	public SoundPlayer getColorChooser() {
		if (colorChooser == null) {
			colorChooser = new SoundPlayer();
		}
		return colorChooser;
	}

	public static AnnotationPropertiesDialog4 forWindow(Window owner) {
		return create(owner);
	}

}
