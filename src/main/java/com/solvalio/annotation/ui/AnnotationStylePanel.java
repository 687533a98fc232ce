/*
 * Builds one form of labelled style controls for annotations, laid out in three MigLayout columns
 * with the labels in the first. Each control is created lazily by its public getter and cached in
 * a field. Because of this, layoutComponents and any code holding the panel work on the same
 * instance and can read or change it. The hidemode 3 layout constraint drops hidden components
 * from the layout, so a row whose label and control are both hidden collapses. getKeywordsHelpText
 * builds the help text given to the keywords panel.
 */
package com.solvalio.annotation.ui;

import com.solvalio.editing.ColorButton;
import com.solvalio.editing.EtchedToggleButton;
import com.solvalio.editing.PopupSizedBox;
import net.miginfocom.swing.MigLayout;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.icons.BlankIcon;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.ui.KeywordTextPanel;
import com.solvalio.pdf.ui.FontSizeComboBox;

import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class AnnotationStylePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Each control field stays null until its getter first runs, so code should reach the controls
	 * through the getters.
	 */
	private JLabel textLabel = null;
	private KeywordTextPanel keywordsPanel = null;
	
	private JSpinner lineWidthSpinner = null;
	private JLabel lineWidthLabel = null;
	
	private JLabel colorLabel = null;

	private ColorButton outlineColorButton = null;
	private ColorButton fillColorButton = null;
	
	private JLabel fillColorLabel = null;
	
	private JSpinner transparencySpinner = null;
	private JLabel transparencyLabel = null;
	
	private JLabel lineStartLabel = null;
	private JLabel lineEndLabel = null;
	private JComboBox lineStartCombo = null;
	private JComboBox lineEndCombo = null;
	
	private JLabel textColorLabel = null;
	private ColorButton textColorButton = null;
	private JComboBox horizontalAlignCombo = null;
	private JComboBox verticalAlignCombo = null;
	private JComboBox fontSizeCombo = null;
	
	private EtchedToggleButton boldButton = null;
	private EtchedToggleButton italicButton = null;
	
	private PopupSizedBox fontChooser = null;
	
	private JLabel horizontalAlignLabel = null;
	private JLabel verticalAlignLabel = null;
	private JLabel fontLabel = null;
	private JLabel sizeLabel = null;
	
	private JLabel styleLabel = null;
	private JComboBox styleCombo = null;
	
	private JPanel fillPanel = null;
	
	/**
	 * layoutComponents calls every getter, so every control field is non-null once the constructor
	 * returns.
	 */
	public AnnotationStylePanel() {
		layoutComponents();
	}

	private void layoutComponents() {
		// hidemode 3 makes invisible components take no space and no gaps. The column spec
		// right-aligns the label column and leaves two columns for controls.
		setLayout(new MigLayout("hidemode 3", "[right][][]"));
		
		add(getTextLabel());
		add(getKeywordsPanel(), "wrap");
		
		add(getLineWidthLabel());
		// sg puts the control in the panel's unnamed size group so those controls share one size;
		// span takes the rest of the row and wrap starts the next row.
		add(getLineWidthSpinner(), "sg, span, wrap");
		
		add(getStyleLabel());
		add(getStyleCombo(), "sg, span, wrap");
		
		add(getColorLabel());
		add(getOutlineColorButton());
		// The colour row holds the outline button in the second column and the fill label and
		// button, right aligned, in the third. hidemode 2 gives a hidden fill panel zero size and
		// zero gaps while the outline button stays.
		add(getFillPanel(), "right, hidemode 2, wrap");
		
		add(getTransparencyLabel());
		add(getTransparencySpinner(), "sg, span, wrap");
		
		add(getLineStartLabel());
		add(getLineStartCombo(), "sg, span, wrap");
		
		add(getLineEndLabel());
		add(getLineEndCombo(), "sg, span, wrap");
		
		add(getTextColorLabel());
		add(getTextColorButton(), "wrap");
		
		add(getFontLabel());
		add(getFontChooser(), "sg, span, wrap");
		
		add(getSizeLabel());
		// split 3 divides this cell so the size combo, bold and italic share one row; grow lets
		// the combo take the leftover width.
		add(getFontSizeCombo(), "split 3, span, grow");
		add(getBoldButton());
		add(getItalicButton(), "wrap");
		
		add(getHorizontalAlignLabel());
		add(getHorizontalAlignCombo(), "sg, span, wrap");
		
		add(getVerticalAlignLabel());
		add(getVerticalAlignCombo(), "sg, span, wrap");
	}

	public JPanel getFillPanel() {
		if (fillPanel == null) {
			// ins 0 removes the nested panel's insets so its label and button line up with the
			// rest of the outer row.
			fillPanel = new JPanel(new MigLayout("ins 0"));
			fillPanel.add(getFillColorLabel(), "right");
			fillPanel.add(getFillColorButton());
		}
		return fillPanel;
	}

	public JLabel getTextLabel() {
		if (textLabel == null) {
			textLabel = new JLabel(Messages.translator.getString("Text") + ":");
		}
		return textLabel;
	}

	public KeywordTextPanel getKeywordsPanel() {
		if (keywordsPanel == null) {
			// The help text is built once, when the panel is first created.
			keywordsPanel = new KeywordTextPanel(getKeywordsHelpText());
		}
		
		return keywordsPanel;
	}

	public JLabel getTransparencyLabel() {
		if (transparencyLabel == null) {
			transparencyLabel = new JLabel(NoteLabels.translator.getString("Transparency") + ":");
		}
		return transparencyLabel;
	}

	public JSpinner getTransparencySpinner() {
		if (transparencySpinner == null) {
			// Integer model for a percentage from 0 to 100 in steps of 5, starting at 0.
			transparencySpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 5));
		}
		return transparencySpinner;
	}

	public JLabel getColorLabel() {
		if (colorLabel == null) {
			colorLabel = new JLabel(Messages.translator.getString("Color") + ":");
		}
		return colorLabel;
	}

	public ColorButton getOutlineColorButton() {
		if (outlineColorButton == null) {
			outlineColorButton = new ColorButton(false);
		}
		return outlineColorButton;
	}

	public ColorButton getFillColorButton() {
		if (fillColorButton == null) {
			fillColorButton = new ColorButton(true);
		}
		return fillColorButton;
	}

	public JLabel getLineWidthLabel() {
		if (lineWidthLabel == null) {
			lineWidthLabel = new JLabel(NoteLabels.translator.getString("LineWidthL") + ":");
		}
		return lineWidthLabel;
	}

	public JSpinner getLineWidthSpinner() {
		if (lineWidthSpinner == null) {
			// Double arguments make the model hold Double values: it starts at 1.0 and runs from 0
			// to 20 in steps of 1.
			lineWidthSpinner = new JSpinner(new SpinnerNumberModel(1D, 0D, 20D, 1D));
		}
		return lineWidthSpinner;
	}

	public JLabel getStyleLabel() {
		if (styleLabel == null) {
			styleLabel = new JLabel(NoteLabels.translator.getString("Style") + ":");
		}
		return styleLabel;
	}

	public JComboBox getStyleCombo() {
		if (styleCombo == null) {
			// Created with no items; the same holds for the line start, line end and alignment
			// combos.
			styleCombo = new JComboBox();
		}
		return styleCombo;
	}

	public JLabel getFillColorLabel() {
		if (fillColorLabel == null) {
			fillColorLabel = new JLabel(NoteLabels.translator.getString("FillColorL") + ":");
		}
		return fillColorLabel;
	}

	public JLabel getLineStartLabel() {
		if (lineStartLabel == null) {
			lineStartLabel = new JLabel(NoteLabels.translator.getString("LineStart") + ":");
		}
		return lineStartLabel;
	}

	public JComboBox getLineStartCombo() {
		if (lineStartCombo == null) {
			lineStartCombo = new JComboBox();
		}
		return lineStartCombo;
	}

	public JLabel getLineEndLabel() {
		if (lineEndLabel == null) {
			lineEndLabel = new JLabel(NoteLabels.translator.getString("LineEnd") + ":");
		}
		return lineEndLabel;
	}

	public JComboBox getLineEndCombo() {
		if (lineEndCombo == null) {
			lineEndCombo = new JComboBox();
		}
		return lineEndCombo;
	}

	public JLabel getTextColorLabel() {
		if (textColorLabel == null) {
			textColorLabel = new JLabel(NoteLabels.translator.getString("TextColor") + ":");
		}
		return textColorLabel;
	}

	public ColorButton getTextColorButton() {
		if (textColorButton == null) {
			textColorButton = new ColorButton(false);
		}
		return textColorButton;
	}

	public JLabel getSizeLabel() {
		if (sizeLabel == null) {
			sizeLabel = new JLabel(Messages.translator.getString("Size") + " :");
		}
		return sizeLabel;
	}

	public JLabel getFontLabel() {
		if (fontLabel == null) {
			fontLabel = new JLabel(NoteLabels.translator.getString("Font") + ":");
		}
		return fontLabel;
	}

	public JLabel getHorizontalAlignLabel() {
		if (horizontalAlignLabel == null) {
			horizontalAlignLabel = new JLabel(NoteLabels.translator.getString("HorizontalAlign") + ":");
		}
		return horizontalAlignLabel;
	}

	public JLabel getVerticalAlignLabel() {
		if (verticalAlignLabel == null) {
			verticalAlignLabel = new JLabel(NoteLabels.translator.getString("VerticalAlign") + ":");
		}
		return verticalAlignLabel;
	}

	public JComboBox getHorizontalAlignCombo() {
		if (horizontalAlignCombo == null) {
			horizontalAlignCombo = new JComboBox();
		}
		return horizontalAlignCombo;
	}

	public JComboBox getVerticalAlignCombo() {
		if (verticalAlignCombo == null) {
			verticalAlignCombo = new JComboBox();
		}
		return verticalAlignCombo;
	}

	public JComboBox getFontSizeCombo() {
		if (fontSizeCombo == null) {
			// Unlike the other combos, this one is a FontSizeComboBox, built with the string Auto.
			fontSizeCombo = new FontSizeComboBox("Auto");
		}
		return fontSizeCombo;
	}

	public PopupSizedBox getFontChooser() {
		if (fontChooser == null) {
			fontChooser = new PopupSizedBox();
		}
		return fontChooser;
	}
	
	public EtchedToggleButton getBoldButton() {
		if (boldButton == null) {
			// The HTML label pads the letter with a non-breaking space on each side. On Mac the
			// button also gets a BlankIcon built with 12; elsewhere it has no icon.
			boldButton = new EtchedToggleButton("<html>&nbsp;" + NoteLabels.translator.getString("BoldB") + "&nbsp;</html>",
					PlatformUtils.isMac() ? new BlankIcon(12) : null);
			// Keeps the current font size but switches to a bold Lucida Bright face.
			boldButton.setFont(new Font("Lucida Bright", Font.BOLD, boldButton.getFont().getSize()));
			// Not focusable, so clicking it leaves keyboard focus where it was.
			boldButton.setFocusable(false);
			// A negative gap pulls the text toward or over the icon. Integer division truncates
			// toward zero, so a minimum width of 31 gives 31 / -3 = -10.
			boldButton.setIconTextGap(boldButton.getMinimumSize().width / -3);
		}
		return boldButton;
	}

	public EtchedToggleButton getItalicButton() {
		if (italicButton == null) {
			italicButton = new EtchedToggleButton("<html>&nbsp;" + NoteLabels.translator.getString("ItalicI") + "&nbsp;</html>",
					PlatformUtils.isMac() ? new BlankIcon(12) : null);
			// Same setup as the bold button, but with a bold italic font.
			italicButton.setFont(new Font("Lucida Bright", Font.BOLD | Font.ITALIC, italicButton.getFont().getSize()));
			italicButton.setFocusable(false);
			italicButton.setIconTextGap(italicButton.getMinimumSize().width / -3);
		}
		return italicButton;
	}
	
	/**
	 * Static, so the text can be built without a panel. Every keyword entry ends with a blank line
	 * except the last, $env(...), which ends the text. The header is fixed English, while the
	 * descriptions come from the translator.
	 */
	public static String getKeywordsHelpText() {
		StringBuffer keywordHelpText = new StringBuffer();
		keywordHelpText.append("Predefined keywords allowed in text:\n\n");
		keywordHelpText.append("$author - " + NoteLabels.translator.getString("LoggedInUser") + "\n\n");
		keywordHelpText.append("$pagelabel - " + NoteLabels.translator.getString("PageLabel") + "\n\n");
		keywordHelpText.append("$bookmark - " + NoteLabels.translator.getString("PageBookmark") + "\n\n");
		keywordHelpText.append("$page - " + NoteLabels.translator.getString("ThePageNumber") + "\n\n");
		keywordHelpText.append("$totalpages - " + NoteLabels.translator.getString("PagesInDoc") + "\n\n");
		keywordHelpText.append("$counter = " + NoteLabels.translator.getString("CounterDescription") + "\n\n");
		keywordHelpText.append("$filename - " + NoteLabels.translator.getString("DocFilename") + "\n\n");
		keywordHelpText.append("$filepath - " + NoteLabels.translator.getString("DocFilePath") + "\n\n");
		keywordHelpText.append("$date - " + NoteLabels.translator.getString("DateFormatComma") + "\n\n");
		keywordHelpText.append("$shortdate - " + NoteLabels.translator.getString("DateFormatSlash") + "\n\n");
		keywordHelpText.append("$time - " + NoteLabels.translator.getString("CurrentTime") + "\n\n");
		keywordHelpText.append("$day - " + NoteLabels.translator.getString("DayOfMonth") + "\n\n");
		keywordHelpText.append("$month - " + NoteLabels.translator.getString("TwoDigitMonth") + "\n\n");
		keywordHelpText.append("$year - " + NoteLabels.translator.getString("FourDigitYear") + "\n\n");
		keywordHelpText.append("$shortyear - " + NoteLabels.translator.getString("TwoDigitYear") + "\n\n");
		keywordHelpText.append("$second - " + NoteLabels.translator.getString("CurrentSecond") + "\n\n");
		keywordHelpText.append("$minute - " + NoteLabels.translator.getString("CurrentMinute") + "\n\n");
		keywordHelpText.append("$hour - " + NoteLabels.translator.getString("CurrentHour12") + "\n\n");
		keywordHelpText.append("$ampm - " + NoteLabels.translator.getString("AmPm") + "\n\n");
		keywordHelpText.append("$longhour - " + NoteLabels.translator.getString("CurrentHour23") + "\n\n");
		keywordHelpText.append("$env(" + NoteLabels.translator.getString("VarName") + ") - " + NoteLabels.translator.getString("EnvVar"));
		return keywordHelpText.toString();
	}
	
	/**
	 * JComponent is abstract, so this empty subclass gives a plain component that can be created
	 * with new and adds no painting or sizing of its own.
	 */
	public static class PlaceholderComponent extends JComponent {
		
	} 
}
