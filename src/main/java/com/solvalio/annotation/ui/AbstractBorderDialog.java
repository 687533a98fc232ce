/*
 * Base for dialogs that edit a text box's font, size and alignment through the dialog returned by
 * getDialog(). It also holds the TextAnnotationEditor settings that a subclass passes on when
 * collecting text style changes. getFontSize and buildFontSpec read the size combo, font combo and
 * bold/italic toggles, and populateFields writes a FontFamilyUtil and the underline/strikethrough
 * flags back, so the two directions round-trip. populateAlignmentCombos must run before a caller
 * selects an alignment value, and the casts need the dialog to be both a BaseDialog and a
 * ComboBoxProvider.
 */
package com.solvalio.annotation.ui;

import java.awt.Font;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

import com.solvalio.editing.TextAnnotationEditor;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.io.FontFamilyUtil;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.ValueLabelRenderer;

public abstract class AbstractBorderDialog extends AnnotationDialog {
	private TextAnnotationEditor settings;

	public void setSettings(TextAnnotationEditor settings) {
		this.settings = settings;
	}

	public TextAnnotationEditor getSettings() {
		return settings;
	}

	/**
	 * An empty size selection falls back to 12 points; otherwise the selected item is parsed, so
	 * "10.5" gives 10.5f.
	 */
	float getFontSize() {
		return StringUtil.isEmpty(((BaseDialog) getDialog()).getSizeCombo().getSelectedItem())?12f: StringUtil.parseFloat(((BaseDialog) getDialog()).getSizeCombo().getSelectedItem());
	}

	/**
	 * Style bits are ORed: bold alone gives Font.BOLD, bold plus italic gives BOLD|ITALIC, and
	 * neither leaves 0 (Font.PLAIN); name, style and size are then encoded together as one string.
	 */
	String buildFontSpec() {
		String sFontName = (String) ((BaseDialog) getDialog()).getFontCombo().getSelectedItem();
		int iFontStyle = 0;
		if (((BaseDialog) getDialog()).getBoldButton().isSelected())
			iFontStyle |= Font.BOLD;
		if (((BaseDialog) getDialog()).getItalicButton().isSelected())
			iFontStyle |= Font.ITALIC;

		FontFamilyUtil fontFamilyUtil = new FontFamilyUtil(sFontName, iFontStyle, getFontSize());
		return fontFamilyUtil.encode();
	}

	/**
	 * The size goes through the locale number format, so 12.0 shows as "12" and can match a plain
	 * combo entry.
	 */
	void populateFields(FontFamilyUtil fontFamilyUtil, boolean bUnderline, boolean bStrikethrough) {
		((BaseDialog) getDialog()).getSizeCombo().setSelectedItem(DecimalFormat.getNumberInstance().format(fontFamilyUtil.getSize()));
		((BaseDialog) getDialog()).getFontCombo().setSelectedItem(fontFamilyUtil.getName());

		((BaseDialog) getDialog()).getBoldButton().setSelected(fontFamilyUtil.isBold());
		((BaseDialog) getDialog()).getItalicButton().setSelected(fontFamilyUtil.isItalic());
		((BaseDialog) getDialog()).getUnderlineButton().setSelected(bUnderline);
		((BaseDialog) getDialog()).getStrikeButton().setSelected(bStrikethrough);
	}

	void populateAlignmentCombos() {
		// -- Horizontal Align Combo
		Vector<Integer> vHorizAlignVals = new Vector<Integer>();
		// The model holds the Integer codes 0, 1 and 2, so getSelectedItem returns a code, while
		// ValueLabelRenderer pairs each code by index with the Left, Center and Right label below.
		vHorizAlignVals.add(Integer.valueOf(0));
		vHorizAlignVals.add(Integer.valueOf(1));
		vHorizAlignVals.add(Integer.valueOf(2));

		Vector<String> vHorizAlignVal = new Vector<String>();
		vHorizAlignVal.add(Messages.translator.getString("Left")); //$NON-NLS-1$
		vHorizAlignVal.add(NoteLabels.translator.getString("Center")); //$NON-NLS-1$
		vHorizAlignVal.add(Messages.translator.getString("Right")); //$NON-NLS-1$
		((ComboBoxProvider) getDialog()).getHorizontalAlignCombo().setModel(new DefaultComboBoxModel<Integer>(vHorizAlignVals));
		((ComboBoxProvider) getDialog()).getHorizontalAlignCombo().setRenderer(new ValueLabelRenderer(vHorizAlignVals, vHorizAlignVal));

		// -- Vertical Align Combo
		Vector<Integer> vVertAlignVals = new Vector<Integer>();
		// Same scheme for vertical alignment: codes 0, 1 and 2 are shown as Top, Middle and
		// Bottom.
		vVertAlignVals.add(Integer.valueOf(0));
		vVertAlignVals.add(Integer.valueOf(1));
		vVertAlignVals.add(Integer.valueOf(2));
		Vector<String> vVertAlignVal = new Vector<String>();
		vVertAlignVal.add(NoteLabels.translator.getString("Top")); //$NON-NLS-1$
		vVertAlignVal.add(NoteLabels.translator.getString("Middle")); //$NON-NLS-1$
		vVertAlignVal.add(NoteLabels.translator.getString("Bottom")); //$NON-NLS-1$
		((ComboBoxProvider) getDialog()).getVerticalAlignCombo().setModel(new DefaultComboBoxModel<Integer>(vVertAlignVals));
		((ComboBoxProvider) getDialog()).getVerticalAlignCombo().setRenderer(new ValueLabelRenderer(vVertAlignVals, vVertAlignVal));
	}

}
