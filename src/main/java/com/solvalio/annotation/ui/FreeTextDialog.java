package com.solvalio.annotation.ui;

import net.miginfocom.swing.MigLayout;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import com.solvalio.editing.ColorButton;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.io.Messages;

/**
 * Properties dialog for free text annotations and the free text defaults: the line and fill
 * fields of the base dialog plus the font, size, text color, font style and alignment editors.
 * Construct it only through createFor.
 */
public class FreeTextDialog extends BaseDialog {

	private JPanel panel;
	private JPanel fontStylePanel;
	private JPanel alignmentPanel;
	private JRadioButton leftRadio;
	private JRadioButton centerRadio;

	private FreeTextDialog(Frame owner) {
		super(owner);
	}

	private FreeTextDialog(Dialog owner) {
		super(owner);
	}

	/**
	 * Picks the constructor that matches the owner window type; any other window type, or null,
	 * gives an ownerless dialog.
	 */
	public static FreeTextDialog createFor(Window owner) {
		if (owner instanceof Frame) {
			return new FreeTextDialog((Frame) owner);
		} else if (owner instanceof Dialog) {
			return new FreeTextDialog((Dialog) owner);
		}
		// The cast selects the Frame constructor. A bare null would be ambiguous between the Frame
		// and Dialog constructors and would not compile.
		return new FreeTextDialog((Frame) null);
	}

	@Override
	protected JPanel getAppearancePanel() {
		// Built once; later calls return the same panel, so components are never added twice.
		if (panel == null) {
			// hidemode 2 gives hidden components zero size and zero gaps. The columns are label,
			// field, a 10 px gap, label, field, then a pushed fifth column, so each row holds two
			// label and field pairs.
			panel = new JPanel(new MigLayout("fill, hidemode 2, ins 15 10 n 10", "[][]10[][]push[]")); //$NON-NLS-1$ //$NON-NLS-2$
			panel.add(getFontLabel(), "align right"); //$NON-NLS-1$
			panel.add(getFontNameCombo(), "span 3, growx, wrap"); //$NON-NLS-1$
			panel.add(getSizeLabel(), "align right"); //$NON-NLS-1$
			// "sg" puts this field in one size group with the other "sg" components, so they share
			// a width.
			panel.add(getFontSizeCombo(), "sg"); //$NON-NLS-1$
			panel.add(getTextColorLabel(), "align right"); //$NON-NLS-1$
			panel.add(getTextColorEditor(), "wrap"); //$NON-NLS-1$
			// skip leaves the label column empty so the toggle row lines up under the fields.
			panel.add(getFontStylePanel(), "skip, span 3, wrap"); //$NON-NLS-1$
			panel.add(getAlignmentPanel(), "skip, span 3, wrap"); //$NON-NLS-1$
			panel.add(getLineWidthLabel(), "align right"); //$NON-NLS-1$
			panel.add(getLineWidthSpinner(), "sg"); //$NON-NLS-1$
			panel.add(getStyleLabel(), "align right"); //$NON-NLS-1$
			panel.add(getStyleCombo(), "sg, wrap"); //$NON-NLS-1$
			panel.add(getColorLabel(), "align right"); //$NON-NLS-1$
			panel.add(getStylePanel());
			panel.add(getTransparencyLabel(), "align right"); //$NON-NLS-1$
			// split 2 shares one cell between the spinner and the percent label.
			panel.add(getZoomSpinner(), "sg, split 2"); //$NON-NLS-1$
			panel.add(getPercentLabel(), "wrap"); //$NON-NLS-1$
			panel.add(getFillColorLabel(), "align right"); //$NON-NLS-1$
			panel.add(getFillColorButton(), "wrap"); //$NON-NLS-1$
			panel.add(getNotePanel(), "span, grow, wrap"); //$NON-NLS-1$
		}
		return panel;
	}

	/**
	 * The editor of the text color.
	 */
	public ColorButton getTextColorEditor() {
		// Returns whatever getTextColorButton returns, under the name this dialog uses.
		return getTextColorButton();
	}

	/**
	 * The combo box with the font names.
	 */
	public JComboBox getFontNameCombo() {
		return getFontCombo();
	}

	/**
	 * The combo box with the font sizes.
	 */
	public JComboBox getFontSizeCombo() {
		return getSizeCombo();
	}

	/**
	 * The bold, italic, underline and strike-through toggles in one row.
	 */
	public JPanel getFontStylePanel() {
		if (fontStylePanel == null) {
			// A StatePanel, so enabling or disabling the row reaches each toggle button.
			fontStylePanel = new StatePanel(new MigLayout("ins 0, gap 2")); //$NON-NLS-1$
			fontStylePanel.add(getBoldButton());
			fontStylePanel.add(getItalicButton());
			fontStylePanel.add(getUnderlineButton());
			fontStylePanel.add(getStrikeButton());
		}
		return fontStylePanel;
	}

	/**
	 * The left and centre alignment choices of the text.
	 */
	public JPanel getAlignmentPanel() {
		if (alignmentPanel == null) {
			alignmentPanel = new StatePanel(new MigLayout("ins 0")); //$NON-NLS-1$
			// The group makes the two radios mutually exclusive. It is built inside the once-only
			// branch, so each radio joins exactly one group.
			ButtonGroup group = new ButtonGroup();
			group.add(getLeftRadio());
			group.add(getCenterRadio());
			alignmentPanel.add(getLeftRadio());
			alignmentPanel.add(getCenterRadio());
		}
		return alignmentPanel;
	}

	public JRadioButton getLeftRadio() {
		if (leftRadio == null) {
			leftRadio = new JRadioButton(Messages.translator.getString("Left")); //$NON-NLS-1$
			// Left starts selected, so the group always has one choice set.
			leftRadio.setSelected(true);
		}
		return leftRadio;
	}

	public JRadioButton getCenterRadio() {
		if (centerRadio == null) {
			centerRadio = new JRadioButton(NoteLabels.translator.getString("Center")); //$NON-NLS-1$
		}
		return centerRadio;
	}

	/**
	 * A panel whose enabled state is also the enabled state of the controls it holds, so the
	 * style and alignment rows can be switched on and off as one.
	 */
	private static class StatePanel extends JPanel {
		private static final long serialVersionUID = 1L;

		StatePanel(MigLayout layout) {
			super(layout);
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			// Only direct children are switched. Components inside a nested container keep their
			// own state.
			for (int i = 0; i < getComponentCount(); i++) {
				getComponent(i).setEnabled(enabled);
			}
		}
	}
}
