/*
 * Lays out a form of text styling controls in a MigLayout grid, with a label beside each control,
 * and ends with a scrollable text area and three message labels. Apart from the text area and its
 * scroll pane, every control comes from getters inherited from BasePropertiesPanel; this class
 * only places them. The panel, the scroll pane and the text area are each built on first request
 * and reused afterward, so repeated calls return the same components.
 */
package com.solvalio.bookmarks.ui;

import net.miginfocom.swing.MigLayout;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.ui.EditMenuTextArea;

import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TextStylePanel extends BasePropertiesPanel {
	private JScrollPane textScroll;
	private JTextArea textArea;

	public TextStylePanel(Window aowner) {
		super(aowner);
	}

	@Override
	protected JPanel createPropertiesPanel() {
		// The null check means the panel is built only once; later calls return it without adding
		// components a second time.
		if (propertiesPanel == null) {
			// hidemode 3 gives invisible components no cell or gap. The column spec makes four
			// columns with a 10-pixel gap between the second and third, so two label and control
			// pairs can share one row.
			propertiesPanel = new JPanel(new MigLayout("hidemode 3, fill, ins 0", "[][]10[][]")); //$NON-NLS-1$ //$NON-NLS-2$

			JLabel fontLbl = new JLabel(NoteLabels.translator.getString("Font") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			// split with span puts the font label and the chooser in one cell that covers the
			// whole row.
			propertiesPanel.add(fontLbl, "split, span"); //$NON-NLS-1$
			propertiesPanel.add(getFontChooser(), "span, grow, wrap"); //$NON-NLS-1$

			// A nested grid lets the stroke options and the colour swatch share the single cell
			// beside their label.
			JPanel panel1 = new JPanel(new MigLayout("fill, ins 0")); //$NON-NLS-1$
			panel1.add(getStrokeOptions(), "left"); //$NON-NLS-1$
			panel1.add(getTextColorSwatch(), "wrap"); //$NON-NLS-1$
			propertiesPanel.add(new JLabel(NoteLabels.translator.getString("TextColor") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			propertiesPanel.add(panel1, "span, wrap"); //$NON-NLS-1$

			propertiesPanel.add(new JLabel(NoteLabels.translator.getString("FillTransparency") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			// The ! fixes the width at 70 times the UI scale, truncated to an int: a scale of 1.25
			// gives 87.
			propertiesPanel.add(getFillOpacitySpinner(), "w " + (int) (70.0 * PlatformUtils.getUiScale()) + "!, span 2, wrap"); //$NON-NLS-1$ //$NON-NLS-2$

			JPanel panel2 = new JPanel(new MigLayout("fill, ins 0")); //$NON-NLS-1$
			panel2.add(getFillOptions(), "left"); //$NON-NLS-1$
			panel2.add(getOutlineColorSwatch(), "wrap"); //$NON-NLS-1$
			propertiesPanel.add(new JLabel(NoteLabels.translator.getString("OutlineColor") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			propertiesPanel.add(panel2, "span, wrap"); //$NON-NLS-1$

			propertiesPanel.add(new JLabel(NoteLabels.translator.getString("StrokeTransparency") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			propertiesPanel.add(getStrokeOpacitySpinner(), "w " + (int) (70.0 * PlatformUtils.getUiScale()) + "!, span 2, wrap"); //$NON-NLS-1$ //$NON-NLS-2$

			propertiesPanel.add(new JLabel("Line Cap:")); //$NON-NLS-1$
			propertiesPanel.add(getCapCombo(), "w " + (int) (70.0 * PlatformUtils.getUiScale()) + "!, span, wrap"); //$NON-NLS-1$ //$NON-NLS-2$

			propertiesPanel.add(new JLabel("Line Join:")); //$NON-NLS-1$
			propertiesPanel.add(getJoinCombo(), "w " + (int) (70.0 * PlatformUtils.getUiScale()) + "!, span, wrap"); //$NON-NLS-1$ //$NON-NLS-2$

			// Blend Mode
			propertiesPanel.add(new JLabel("Blend Mode:")); //$NON-NLS-1$
			propertiesPanel.add(getBlendModeCombo(), "w " + (int) (70.0 * PlatformUtils.getUiScale()) + "!, span, wrap"); //$NON-NLS-1$ //$NON-NLS-2$

			propertiesPanel.add(new JLabel(NoteLabels.translator.getString("TextSize") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			// sg 1 puts these combos in one size group, so each takes the size of the largest
			// member.
			propertiesPanel.add(getTextSizeCombo(), "w " + (int) (70.0 * PlatformUtils.getUiScale()) + "!, sg 1"); //$NON-NLS-1$ //$NON-NLS-2$

			propertiesPanel.add(new JLabel(NoteLabels.translator.getString("OutlineWidth") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			propertiesPanel.add(getOutlineWidthCombo(), "sg 1, wrap");//$NON-NLS-1$

			propertiesPanel.add(new JLabel(NoteLabels.translator.getString("CharacterSpacing") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			propertiesPanel.add(getCharacterSpacingCombo(), "sg 1"); //$NON-NLS-1$

			propertiesPanel.add(new JLabel(NoteLabels.translator.getString("HorizontalScaling") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			propertiesPanel.add(getHorizontalScalingCombo(), "sg 1, wrap"); //$NON-NLS-1$

			propertiesPanel.add(new JLabel(NoteLabels.translator.getString("WordSpacing") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			propertiesPanel.add(getWordSpacingCombo(), "sg 1"); //$NON-NLS-1$

			propertiesPanel.add(new JLabel(NoteLabels.translator.getString("BaselineOffset") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			propertiesPanel.add(getBaselineOffsetCombo(), "sg 1, wrap"); //$NON-NLS-1$

			JLabel textLbl = new JLabel(Messages.translator.getString("Text") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			propertiesPanel.add(textLbl, "wrap"); //$NON-NLS-1$
			propertiesPanel.add(getTextScroll(), "grow, span"); //$NON-NLS-1$
			// Each of the three labels takes a full row; under hidemode 3, any that is invisible
			// leaves no space.
			propertiesPanel.add(getInvalidFontLabel(), "span, wrap"); //$NON-NLS-1$
			propertiesPanel.add(getCharacterFontMismatchLabel(), "span, wrap"); //$NON-NLS-1$
			propertiesPanel.add(getNoEditFontLabel(), "span, wrap"); //$NON-NLS-1$
		}
		return propertiesPanel;
	}

	private JScrollPane getTextScroll() {
		if (textScroll == null) {
			textScroll = new JScrollPane();
			textScroll.setViewportView(getTextArea());
		}
		return textScroll;
	}

	public JTextArea getTextArea() {
		if (textArea == null) {
			textArea = new EditMenuTextArea();
			// Five rows set the area's preferred height, which is what the scroll pane shows
			// before it starts scrolling.
			textArea.setRows(5);
		}
		return textArea;
	}
}
