/*
 * Builds the properties dialog for line annotations on top of BaseDialog's shared controls.
 * forWindow picks the constructor that matches the owner window, and getAppearancePanel lays out a
 * five-column MigLayout grid once, reusing it on later calls. The arrow combos start empty, and
 * the length label, length field and unit label start hidden, so under hidemode 2 they take no
 * space until something shows them.
 */
package com.solvalio.annotation.ui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.text.NumberFormat;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import com.solvalio.notes.tools.NoteLabels;
import net.miginfocom.swing.MigLayout;

public class LineDialog extends BaseDialog {

	private JPanel panel;
	private JComboBox lineStartCombo, lineEndCombo;
	private JFormattedTextField lengthField;
	private JLabel unitLabel;
	private JLabel lengthLabel;

	private LineDialog(Frame owner) {
		super(owner);
	}

	private LineDialog(Dialog owner) {
		super(owner);
	}

	/**
	 * A Frame or Dialog owner is passed through, and any other window or null yields a dialog with
	 * a null Frame owner.
	 */
	public static AnnotationPropertiesDialog4 forWindow(Window owner) {
		LineDialog dlg;

		if (owner instanceof Frame) {
			dlg = new LineDialog((Frame) owner);
		} else if (owner instanceof Dialog) {
			dlg = new LineDialog((Dialog) owner);
		} else {
			dlg = new LineDialog((Frame) null);
		}

		return dlg;
	}

	@Override
	protected JPanel getAppearancePanel() {
		if (panel == null) {
			// Labels sit in right-aligned columns, and the push gap moves the last column to the
			// far edge; "sg" keeps the width spinner and the style combo the same size.
			panel = new JPanel(
					new MigLayout(
							"fill, hidemode 2, ins 20 10 n 10",
							"[right][]10[right][]push[]"));

			panel.add(getLineWidthLabel());
			panel.add(getLineWidthSpinner(), "sg");

			panel.add(new JLabel(NoteLabels.translator.getString("LineStart") + ":"));
			panel.add(getLineStartCombo(), "wrap");

			panel.add(getStyleLabel());
			panel.add(getStyleCombo(), "sg");

			panel.add(new JLabel(NoteLabels.translator.getString("LineEnd") + ":"));
			panel.add(getLineEndCombo(), "wrap");

			panel.add(getColorLabel());
			panel.add(getStylePanel());

			panel.add(getTransparencyLabel(), "span 2, split, right");
			panel.add(getZoomSpinner(), "split");
			panel.add(getPercentLabel(), "wrap");

			panel.add(getFillColorLabel());
			panel.add(getFillColorButton(), "");

			// The length label, field and unit share one cell spanning three columns, with the
			// field fixed at 80 pixels wide.
			panel.add(getLengthLabel(), "span 3, split 3, right");
			panel.add(getLengthField(), "w 80");
			panel.add(getUnitLabel(), "wrap");

			panel.add(getNotePanel(), "span, grow, wrap");
		}

		return panel;

	}

	public JComboBox getLineStartCombo() {
		if (lineStartCombo == null) {
			lineStartCombo = new JComboBox();
		}
		return lineStartCombo;
	}

	public JComboBox getLineEndCombo() {
		if (lineEndCombo == null) {
			lineEndCombo = new JComboBox();
		}
		return lineEndCombo;
	}

	public JFormattedTextField getLengthField() {
		if (lengthField == null) {
			lengthField = new JFormattedTextField();
			lengthField.setVisible(false);

			// Uses the default locale's number format with at most two decimals, and the
			// formatter's 0.01 minimum rejects zero and negative lengths.
			NumberFormat format = NumberFormat.getNumberInstance();
			format.setMaximumFractionDigits(2);

			NumberFormatter formatter = new NumberFormatter(format);
			formatter.setMinimum(0.01);

			lengthField.setFormatterFactory(new DefaultFormatterFactory(
					formatter));
		}
		return lengthField;
	}

	public JLabel getUnitLabel() {
		if (unitLabel == null) {
			unitLabel = new JLabel("in");
			unitLabel.setVisible(false);
		}
		return unitLabel;
	}

	public JLabel getLengthLabel() {
		if (lengthLabel == null) {
			lengthLabel = new JLabel(NoteLabels.translator.getString("Length") + ":");
			lengthLabel.setVisible(false);
		}
		return lengthLabel;
	}

}
