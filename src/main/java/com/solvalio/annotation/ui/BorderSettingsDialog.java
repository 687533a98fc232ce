/*
 * Lays out a dialog for border settings: border width and style, horizontal and vertical
 * alignment, border and fill colours, font and size with four toggle buttons, text colour and
 * transparency, on one MigLayout grid. The panel is built once on first request and then reused.
 * The colour and line-width labels are renamed as border labels. The alignment combos are supplied
 * through ComboBoxProvider. The inherited spinner and colour button are also exposed under border
 * names. Instances come only from create, which picks the constructor that matches the owner type.
 */
package com.solvalio.annotation.ui;

import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.editing.ColorButton;
import net.miginfocom.swing.MigLayout;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;

public class BorderSettingsDialog extends BaseDialog implements ComboBoxProvider {
	
	private JComboBox horizontalAlignCombo;
	private JComboBox verticalAlignCombo;
	private JPanel panel;

	private BorderSettingsDialog(Frame owner) {
		super(owner);
	}

	private BorderSettingsDialog(Dialog owner) {
		super(owner);
	}
	
	/**
	 * A Frame or Dialog owner is passed on as is; any other Window, or null, gives a dialog with a
	 * null Frame owner.
	 */
	public static AnnotationPropertiesDialog4 create(Window owner) {
		BorderSettingsDialog d;
		if (owner instanceof Frame)
			d = new BorderSettingsDialog((Frame) owner);
		else if (owner instanceof Dialog)
			d = new BorderSettingsDialog((Dialog) owner);
		else 
			d = new BorderSettingsDialog((Frame) null);
		return d;
	}

	@Override
	protected JPanel getAppearancePanel() {
		// Building happens only on the first call, so later calls return the same panel without
		// adding the components again.
		if (panel == null) {		
			panel = new JPanel();
			// Five columns: two right-aligned label and control pairs, then a pushed spare column;
			// hidemode 2 lets hidden controls collapse instead of leaving blank cells.
			panel.setLayout(new MigLayout("fill, hidemode 2, ins 20 10 n 10", "[right][]10[right][]push[]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	
			panel.add(getLineWidthLabel());
			// "sg" puts this spinner and the style combo in one size group, so both get the same
			// width.
			panel.add(getLineWidthSpinner(), "sg"); //$NON-NLS-1$
			
			panel.add(new JLabel(NoteLabels.translator.getString("HorizontalAlign") + ":"));
			panel.add(getHorizontalAlignCombo(), "wrap"); //$NON-NLS-1$

			panel.add(getStyleLabel());
			panel.add(getStyleCombo(), "sg"); //$NON-NLS-1$
			
			panel.add(new JLabel(NoteLabels.translator.getString("VerticalAlign") + ":"));
			panel.add(getVerticalAlignCombo(), "wrap"); //$NON-NLS-1$
	
			panel.add(getColorLabel());
			panel.add(getStylePanel());
			panel.add(getFillColorLabel());
			panel.add(getFillColorButton(), "wrap"); //$NON-NLS-1$
	
			panel.add(getFontLabel());
			panel.add(getFontCombo());
			panel.add(getSizeLabel());
			// "split 5" shares one cell between the size combo and the four style buttons, and "sg
			// BI" gives those buttons equal size.
			panel.add(getSizeCombo(), "split 5"); //$NON-NLS-1$
			panel.add(getBoldButton(), "sg BI"); //$NON-NLS-1$
			panel.add(getItalicButton(), "sg BI"); //$NON-NLS-1$
			panel.add(getUnderlineButton(), "sg BI"); //$NON-NLS-1$
			panel.add(getStrikeButton(), "sg BI, wrap"); //$NON-NLS-1$
			
			panel.add(getTextColorLabel());
			panel.add(getTextColorButton());
			panel.add(getTransparencyLabel());
			// The transparency spinner and its percent label share one cell.
			panel.add(getZoomSpinner(), "split 2"); //$NON-NLS-1$
			panel.add(getPercentLabel(), "wrap"); //$NON-NLS-1$
		}
		
		return panel;
	}

	@Override
	public JLabel getColorLabel() {
		if (colorLabel == null) {
			colorLabel = new JLabel(NoteLabels.translator.getString("BorderColor") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return colorLabel;
	}

	@Override
	public JLabel getLineWidthLabel() {
		if (lineWidthLabel == null) {
			lineWidthLabel = new JLabel(NoteLabels.translator.getString("BorderWidth") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return lineWidthLabel;
	}

	@Override
	public JComboBox getHorizontalAlignCombo() {
		// Both alignment combos are created empty and kept for the life of the dialog.
		if (horizontalAlignCombo == null) {
			horizontalAlignCombo = new JComboBox();
		}
		return horizontalAlignCombo;
	}

	@Override
	public JComboBox getVerticalAlignCombo() {
		if (verticalAlignCombo == null) {
			verticalAlignCombo = new JComboBox();
		}
		return verticalAlignCombo;
	}

	/**
	 * These return the same inherited components as getLineWidthSpinner and getStylePanel, only
	 * under border names.
	 */
	public JSpinner getBorderWidthSpinner() {
		return super.getLineWidthSpinner();
	}

	public ColorButton getBorderColorChooser() {
		return super.getStylePanel();
	}
	
	@Override
	public void hideIconOption() {
		super.hideIconOption();
		getPopupRadio().setVisible(false);
	}
}
