/*
 * Builds the appearance tab of the redaction properties dialog with MigLayout. A Comment section
 * holds outline color, fill color and transparency, and a Redaction section holds redaction fill
 * color, overlay text, font, size, text color, alignment and the repeat check; the inherited note
 * panel sits below both. Each control comes from a lazy getter that returns the same instance on
 * every call, so the controller can reach controls whether or not the tab has been built. Several
 * getters only expose inherited components under redaction-specific names. forWindow picks the
 * constructor that matches the owner's type.
 */
package com.solvalio.overlay;

import net.miginfocom.swing.MigLayout;
import com.solvalio.editing.ColorButton;
import com.solvalio.editing.MarkedCheckBox;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.annotation.ui.AnnotationPropertiesDialog4;
import com.solvalio.annotation.ui.BaseDialog;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.GroupedComboBox;
import com.solvalio.pdf.ui.PrototypeComboBox;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Both constructors are private, so instances come only from forWindow.
 */
public class RedactPropertiesPanel extends BaseDialog {
	private JPanel appearanceTab;
	/**
	 * The panel's own fill button, placed in the Comment section. The Redaction section's fill
	 * button is the inherited one returned by getRedactFillColorChooser.
	 */
	private ColorButton fillColorChooser;
	/**
	 * Both sections are reassigned each time buildPanel runs.
	 */
	private JPanel commentPanel, redactPanel;
	private JLabel textLabel;
	private JTextField overlayTextField;
	private JLabel overlayFontLabel;
	private GroupedComboBox overlayFontCombo;
	private JComboBox fontSizeCombo;
	private JLabel alignLabel;
	private JComboBox alignCombo;
	private MarkedCheckBox repeatTextCheck;

	private RedactPropertiesPanel(Dialog viewer) {
		super(viewer);
	}

	private RedactPropertiesPanel(Frame viewer) {
		super(viewer);
	}

	/**
	 * Frame and Dialog owners go to the matching constructor. Any other Window, including null,
	 * gets a dialog with a null Frame owner.
	 */
	public static AnnotationPropertiesDialog4 forWindow(Window owner) {
		if (owner instanceof Frame) {
			return new RedactPropertiesPanel((Frame) owner);
		} else if (owner instanceof Dialog) {
			return new RedactPropertiesPanel((Dialog) owner);
		}
		return new RedactPropertiesPanel((Frame) null);
	}

	/***********************************************************************************************
	 * {@inheritDoc}
	 **********************************************************************************************/
	@Override
	protected JPanel getAppearancePanel() {
		// Built on the first call and cached, so later calls return the same panel.
		if (appearanceTab == null) {
			appearanceTab = buildPanel();
		}
		return appearanceTab;
	}

	/**
	 * The order of the add calls and their constraints defines the grid: "wrap" ends a row, and
	 * "split" lets the next component share a cell. For example, the transparency spinner and "%"
	 * sit together in one cell. With "hidemode 2", hidden components collapse to zero size and
	 * zero gaps.
	 */
	private JPanel buildPanel() {
		commentPanel = new JPanel(new MigLayout("fill, hidemode 2"));
		commentPanel.setBorder(BorderFactory.createTitledBorder(NoteLabels.translator.getString("Comment")));

		commentPanel.add(new JLabel(NoteLabels.translator.getString("OutlineColor") + ":"), "align right");
		commentPanel.add(getOutlineColorChooser(), "");
		commentPanel.add(new JLabel(NoteLabels.translator.getString("FillColorL") + ":"), "align right");
		commentPanel.add(getFillColorChooser(), "wrap");

		commentPanel.add(new JLabel(NoteLabels.translator.getString("Transparency") + ":"), "align right");
		commentPanel.add(getZoomSpinner(), "split");
		commentPanel.add(new JLabel("%"), "wrap");

		redactPanel = new JPanel(new MigLayout("fill, hidemode 2"));
		redactPanel.setBorder(BorderFactory.createTitledBorder(NoteLabels.translator.getString("Redaction")));

		redactPanel.add(new JLabel(NoteLabels.translator.getString("FillColorL") + ":"), "align right");
		redactPanel.add(getRedactFillColorChooser(), "grow, wrap");
		redactPanel.add(getTextLabel(), "align right");
		// Spans three cells so the text field runs under the font, size and text color columns of
		// the next row.
		redactPanel.add(getOverlayTextField(), "span 3, growx, wrap");
		redactPanel.add(getFontLabel(), "align right");
		redactPanel.add(getOverlayFontCombo(), "grow x");
		redactPanel.add(getFontSizeCombo());
		redactPanel.add(getFontColorChooser(), "wrap");
		redactPanel.add(getAlignLabel(), "align right");
		// Spans two columns split into two parts, so the repeat check shares the alignment combo's
		// cell.
		redactPanel.add(getAlignCombo(), "span 2, split 2");
		redactPanel.add(getRepeatTextCheck(), "wrap");

		// The insets are 15 at the top, 10 at left and right, and the layout default at the
		// bottom.
		appearanceTab = new JPanel(new MigLayout("fill, hidemode 2, ins 15 10 n 10"));
		appearanceTab.add(commentPanel, "grow, wrap");
		appearanceTab.add(redactPanel, "grow, wrap");
		appearanceTab.add(getNotePanel(), "span, grow, wrap");

		return appearanceTab;
	}

	/***********************************************************************************************
	 * @return the fill color button of the redaction section
	 **********************************************************************************************/
	public ColorButton getRedactFillColorChooser() {
		// The inherited fill color button, shown in the Redaction section; the controller toggles
		// it in setControlsEnabled.
		return getFillColorButton();
	}

	/***********************************************************************************************
	 * @return the outline color button
	 **********************************************************************************************/
	public ColorButton getOutlineColorChooser() {
		// The outline color button is the component the superclass returns from getStylePanel.
		return getStylePanel();
	}

	/***********************************************************************************************
	 * @return the fillColorChooser
	 **********************************************************************************************/
	public ColorButton getFillColorChooser() {
		if (fillColorChooser == null) {
			fillColorChooser = new ColorButton(true);
		}
		return fillColorChooser;
	}

	/***********************************************************************************************
	 * @return the textLabel
	 **********************************************************************************************/
	public JLabel getTextLabel() {
		if (textLabel == null) {
			textLabel = new JLabel(Messages.bundle.getString("Text") + ":");
		}
		return textLabel;
	}

	/***********************************************************************************************
	 * @return the overlayTextField
	 **********************************************************************************************/
	public JTextField getOverlayTextField() {
		if (overlayTextField == null) {
			overlayTextField = new JTextField();
		}
		return overlayTextField;
	}

	/***********************************************************************************************
	 * @return the overlayFontLabel
	 **********************************************************************************************/
	public JLabel getFontLabel() {
		if (overlayFontLabel == null) {
			overlayFontLabel = new JLabel(NoteLabels.translator.getString("Font") + ":");
		}
		return overlayFontLabel;
	}

	/***********************************************************************************************
	 * @return the overlayFontCombo
	 **********************************************************************************************/
	public GroupedComboBox getOverlayFontCombo() {
		if (overlayFontCombo == null) {
			overlayFontCombo = new GroupedComboBox();
		}
		return overlayFontCombo;
	}

	/***********************************************************************************************
	 * @return the fontSizeCombo
	 **********************************************************************************************/
	public JComboBox getFontSizeCombo() {
		if (fontSizeCombo == null) {
			// Constructed with "Auto", which is also the first entry of the size model the
			// controller installs.
			fontSizeCombo = new PrototypeComboBox("Auto");
		}
		return fontSizeCombo;
	}

	/***********************************************************************************************
	 * @return the font color button
	 **********************************************************************************************/
	public ColorButton getFontColorChooser() {
		// Same button as the inherited getTextColorButton, which the controller uses to enable and
		// disable it.
		return getTextColorButton();
	}

	/***********************************************************************************************
	 * @return the alignLabel
	 **********************************************************************************************/
	public JLabel getAlignLabel() {
		if (alignLabel == null) {
			alignLabel = new JLabel(NoteLabels.translator.getString("Alignment") + ":");
		}
		return alignLabel;
	}

	/***********************************************************************************************
	 * @return the alignCombo
	 **********************************************************************************************/
	public JComboBox getAlignCombo() {
		if (alignCombo == null) {
			// Starts empty; the controller installs an Integer model and a renderer that shows the
			// alignment names.
			alignCombo = new JComboBox();
		}
		return alignCombo;
	}

	/***********************************************************************************************
	 * @return the repeatTextCheck
	 **********************************************************************************************/
	public MarkedCheckBox getRepeatTextCheck() {
		if (repeatTextCheck == null) {
			// MarkedCheckBox supplies the extra marked state that the controller sets with mark()
			// and reads with isMarked().
			repeatTextCheck = new MarkedCheckBox(NoteLabels.translator.getString("RepeatText"));
		}
		return repeatTextCheck;
	}

}
