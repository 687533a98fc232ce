/*
 * Builds the form that edits a text object's font, text and outline colors, transparencies, size,
 * spacing, scaling and baseline offset inside a dialog. createContentPanel creates the outer
 * panel, calls initControls to add the properties panel, and then appends the button bar. Each
 * control is created lazily by its getter and kept in a field, so repeated calls return the same
 * instance, and callers read and set values through the public getters. Three red warning labels
 * start hidden and take no space until a caller makes them visible.
 */
package com.solvalio.bookmarks.ui;

import com.solvalio.notes.tools.NoteLabels;
import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.ui.GroupedComboBox;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.text.NumberFormat;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * For text objects
 */
public class BasePropertiesPanel extends ImageSettingsDialog {
	
	/**
	 * Each control field stays null until its getter first runs; the getter then builds the
	 * control once and keeps it.
	 */
	private JComboBox outlineWidthCombo;

	private JComboBox textSizeCombo;

	private JComboBox baselineOffsetCombo;

	private JComboBox characterSpacingCombo;

	private JComboBox wordSpacingCombo;

	private JComboBox horizontalScalingCombo;

	/**
	 * The three warning labels are built hidden, and nothing in this class shows them, so code
	 * that detects the matching condition has to call setVisible(true).
	 */
	protected JLabel noEditFontLabel;

	protected JLabel invalidFontLabel;

	protected JLabel characterFontMismatchLabel;

	private GroupedComboBox fontChooser;

	protected JLabel textColorSwatch;

	protected JLabel outlineColorSwatch;

	/**
	 * Built once by createPropertiesPanel; later calls return this instance without adding the
	 * controls a second time.
	 */
	protected JPanel propertiesPanel;

	public BasePropertiesPanel(Window parent) {
		super(parent);
	}

	@Override
	protected void initControls() {
		// span and grow give the properties panel the full width and any extra space; wrap 10
		// starts a new row 10 pixels below, where the button bar goes.
		contentPanel.add(createPropertiesPanel(), "span, grow, wrap 10");
	}

	@Override
	protected String getDialogName() {
		return NoteLabels.translator.getString("TextObject");
	}

	protected JPanel createPropertiesPanel() {
		if (propertiesPanel == null) {
			// hidemode 3 makes invisible components take no room, so hidden warning labels leave
			// no gap; the column spec gives four columns with a 10 pixel gap between the two label
			// and control pairs on a row.
			propertiesPanel = new JPanel(new MigLayout("hidemode 3, fill, ins 0", "[][]10[][]")); //$NON-NLS-1$
			
			// split with span puts the font label and the chooser in one cell that covers the
			// whole row.
			propertiesPanel.add(new JLabel(NoteLabels.translator.getString("Font") + ":"), "split, span"); //$NON-NLS-1$ //$NON-NLS-2$

			propertiesPanel.add(getFontChooser(), "span, grow, wrap"); //$NON-NLS-1$

			// The options control and the swatch get their own nested panel so they sit side by
			// side inside one spanned cell.
			JPanel textColorPanel = new JPanel(new MigLayout("fill, ins 0"));
			textColorPanel.add(getStrokeOptions(), "left");//$NON-NLS-1$
			textColorPanel.add(getTextColorSwatch(), "wrap"); //$NON-NLS-1$
			propertiesPanel.add(new JLabel(NoteLabels.translator.getString("TextColor") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			propertiesPanel.add(textColorPanel, "span, wrap"); //$NON-NLS-1$

			propertiesPanel.add(new JLabel(NoteLabels.translator.getString("FillTransparency") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			// The trailing ! fixes the width; 70 pixels is multiplied by the UI scale and
			// truncated, so a scale of 1.5 gives 105.
			propertiesPanel.add(getFillOpacitySpinner(), "w " + (int) (70 * PlatformUtils.getUiScale()) + "!, span 2, wrap"); //$NON-NLS-1$ //$NON-NLS-2$

			JPanel outlineColorPanel = new JPanel(new MigLayout("fill, ins 0"));
			outlineColorPanel.add(getFillOptions(), "left");//$NON-NLS-1$
			outlineColorPanel.add(getOutlineColorSwatch(), "wrap"); //$NON-NLS-1$
			propertiesPanel.add(new JLabel(NoteLabels.translator.getString("OutlineColor") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			propertiesPanel.add(outlineColorPanel, "span, wrap"); //$NON-NLS-1$

			propertiesPanel.add(new JLabel(NoteLabels.translator.getString("StrokeTransparency") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			propertiesPanel.add(getStrokeOpacitySpinner(), "w " + (int) (70 * PlatformUtils.getUiScale()) + "!, span 2, wrap"); //$NON-NLS-1$ //$NON-NLS-2$

			propertiesPanel.add(new JLabel(NoteLabels.translator.getString("TextSize") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			// sg 1 puts every numeric combo in one size group, so they all share the fixed width
			// set on this first one.
			propertiesPanel.add(getTextSizeCombo(), "w " + (int) (70 * PlatformUtils.getUiScale()) + "!, sg 1"); //$NON-NLS-1$ //$NON-NLS-2$

			propertiesPanel.add(new JLabel(NoteLabels.translator.getString("OutlineWidth") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			propertiesPanel.add(getOutlineWidthCombo(), "sg 1, wrap"); //$NON-NLS-1$

			propertiesPanel.add(new JLabel(NoteLabels.translator.getString("CharacterSpacing") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			propertiesPanel.add(getCharacterSpacingCombo(), "sg 1"); //$NON-NLS-1$
			
			propertiesPanel.add(new JLabel(NoteLabels.translator.getString("HorizontalScaling") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			propertiesPanel.add(getHorizontalScalingCombo(), "sg 1, wrap"); //$NON-NLS-1$

			propertiesPanel.add(new JLabel(NoteLabels.translator.getString("WordSpacing") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			propertiesPanel.add(getWordSpacingCombo(), "sg 1"); //$NON-NLS-1$

			propertiesPanel.add(new JLabel(NoteLabels.translator.getString("BaselineOffset") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			propertiesPanel.add(getBaselineOffsetCombo(), "sg 1, wrap"); //$NON-NLS-1$

			// Each warning label gets a full row, so its wrapped HTML text can use the whole panel
			// width.
			propertiesPanel.add(getInvalidFontLabel(), "span, wrap"); //$NON-NLS-1$
			propertiesPanel.add(getCharacterFontMismatchLabel(), "span, wrap"); //$NON-NLS-1$

			propertiesPanel.add(getNoEditFontLabel(), "span, wrap"); //$NON-NLS-1$
		}
		return propertiesPanel;
	}

	@Override
	protected JPanel createContentPanel() {
		// contentPanel must be assigned before initControls runs, because initControls adds
		// directly to it; the null check also stops a second call from building the controls
		// twice.
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout("fill, ins 10 20 5 20"));
			initControls();
			// The button bar is added after initControls, so it sits centered below the properties
			// panel.
			contentPanel.add(createButtonBar(), "span, alignx center");
		}
		return contentPanel;
	}

	public JComboBox getOutlineWidthCombo() {
		if (outlineWidthCombo == null) {

			outlineWidthCombo = new NumberComboBox(TextFontDialog.NUMBER_FORMAT, 0, true);
		}
		return outlineWidthCombo;
	}

	public JComboBox getTextSizeCombo() {
		// Unlike the other numeric combos, this one uses the default locale number format and
		// different constructor arguments.
		if (textSizeCombo == null) {
			textSizeCombo = new NumberComboBox(NumberFormat.getNumberInstance(), 1, true);
		}
		return textSizeCombo;
	}

	public JComboBox getBaselineOffsetCombo() {
		if (baselineOffsetCombo == null) {
			baselineOffsetCombo = new NumberComboBox(TextFontDialog.NUMBER_FORMAT, 0, false);
		}
		return baselineOffsetCombo;
	}

	public JComboBox getCharacterSpacingCombo() {
		if (characterSpacingCombo == null) {
			characterSpacingCombo = new NumberComboBox(TextFontDialog.NUMBER_FORMAT, 0, false);
		}
		return characterSpacingCombo;
	}

	public JComboBox getWordSpacingCombo() {
		if (wordSpacingCombo == null) {
			wordSpacingCombo = new NumberComboBox(TextFontDialog.NUMBER_FORMAT, 0, false);
		}
		return wordSpacingCombo;
	}

	public JComboBox getHorizontalScalingCombo() {
		if (horizontalScalingCombo == null) {
			// Horizontal scaling is entered as a percentage; PercentComboBox rewrites the typed
			// text when its editor loses focus.
			horizontalScalingCombo = new PercentComboBox();
		}
		return horizontalScalingCombo;
	}

	public GroupedComboBox getFontChooser() {
		if (fontChooser == null) {
			fontChooser = new GroupedComboBox();
		}
		return fontChooser;
	}

	public JLabel getNoEditFontLabel() {
		if (noEditFontLabel == null) {
			String msg = NoteLabels.translator.getString("NoEditFontTextMsg"); //$NON-NLS-1$
			// JLabel breaks lines only in HTML, so each newline in the translated message becomes
			// <br/> inside an html wrapper; for example a\nb becomes <html>a<br/>b</html>.
			String newMsg = "<html>" + new String(msg).replaceAll("\n", "<br/>") + "</html>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			noEditFontLabel = new JLabel(newMsg);
			noEditFontLabel.setForeground(Color.RED);
			Font f = noEditFontLabel.getFont();
			// The font is derived at the size that PlatformUtils.computeRatio returns for the
			// current size and 10.
			noEditFontLabel.setFont(f.deriveFont(PlatformUtils.computeRatio(f.getSize(), 10)));
			noEditFontLabel.setVisible(false);
		}
		return noEditFontLabel;
	}

	public JLabel getInvalidFontLabel() {
		if (invalidFontLabel == null) {
			// Built the same way as getNoEditFontLabel: HTML line breaks, red text, the derived
			// font size, and hidden at the start.
			String msg = NoteLabels.translator.getString("InvalidFontMapping"); //$NON-NLS-1$
			String newMsg = "<html>" + new String(msg).replaceAll("\n", "<br/>") + "</html>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			invalidFontLabel = new JLabel(newMsg);
			invalidFontLabel.setForeground(Color.RED);
			Font f = invalidFontLabel.getFont();
			invalidFontLabel.setFont(f.deriveFont(PlatformUtils.computeRatio(f.getSize(), 10)));
			invalidFontLabel.setVisible(false);
		}
		return invalidFontLabel;
	}

	public JLabel getCharacterFontMismatchLabel() {
		if (characterFontMismatchLabel == null) {
			// Same construction as the other two warning labels, using its own translated message.
			String msg = NoteLabels.translator.getString("CharacterFontMismatchMsg"); //$NON-NLS-1$
			String newMsg = "<html>" + new String(msg).replaceAll("\n", "<br/>") + "</html>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			characterFontMismatchLabel = new JLabel(newMsg);
			characterFontMismatchLabel.setForeground(Color.RED);
			Font f = characterFontMismatchLabel.getFont();
			characterFontMismatchLabel.setFont(f.deriveFont(PlatformUtils.computeRatio(f.getSize(), 10)));
			characterFontMismatchLabel.setVisible(false);
		}
		return characterFontMismatchLabel;
	}

	protected JLabel getTextColorSwatch() {
		if (textColorSwatch == null) {
			// Created empty; nothing in this class gives it a color or icon.
			textColorSwatch = new JLabel();
		}
		return textColorSwatch;
	}

	protected JLabel getOutlineColorSwatch() {
		if (outlineColorSwatch == null) {
			outlineColorSwatch = new JLabel();
		}
		return outlineColorSwatch;
	}

}
