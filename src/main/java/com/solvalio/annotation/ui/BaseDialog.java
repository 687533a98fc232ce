/*
 * Builds the Swing appearance panel of an annotation properties dialog, with controls for line
 * width, style, line color, transparency, fill color, text color, font, font size and
 * bold/italic/underline/strike toggles. Each control is created lazily by its getter on the first
 * call and cached in a field, so every later call returns the same instance and it is never added
 * to a layout twice. getAppearancePanel stacks the shape fields, the text-style fields and the
 * inherited note panel in one MigLayout panel. The getters are public so callers can read and set
 * control values after building.
 */
package com.solvalio.annotation.ui;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import com.solvalio.icons.BlankIcon;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.editing.ColorButton;
import com.solvalio.editing.EtchedToggleButton;
import com.solvalio.editing.PopupSizedBox;
import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.font2.LocalFonts;
import com.solvalio.pdf.ui.GroupCellRenderer.GroupHeader;
import com.solvalio.pdf.ui.GroupedComboBox;
import com.solvalio.pdf.ui.PrototypeComboBox;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;

public class BaseDialog extends AnnotationPropertiesDialog4 {

	/**
	 * Every field below stays null until its getter first runs, so code should go through the
	 * getters rather than reading the fields directly.
	 */
	private JPanel mainPanel;
	private JPanel fieldsPanel;
	private JPanel styleFieldsPanel;
	private JComboBox styleCombo;
	private ColorButton fillColorButton;
	private JSpinner lineWidthSpinner;
	/**
	 * These two labels are protected so subclasses can reach them, but they are still null until
	 * getLineWidthLabel or getColorLabel has been called.
	 */
	protected JLabel lineWidthLabel;
	protected JLabel colorLabel;
	private JLabel fillColorLabel;
	private JLabel transparencyLabel;
	private JLabel percentLabel;
	private JLabel styleLabel;
	private JComboBox sizeCombo;
	private EtchedToggleButton boldButton;
	private EtchedToggleButton italicButton;
	private EtchedToggleButton underlineButton;
	private EtchedToggleButton strikeButton;
	private GroupedComboBox fontCombo;
	private JLabel textColorLabel;
	private JLabel fontLabel;
	private JLabel sizeLabel;
	private ColorButton textColorButton;

	protected BaseDialog(Frame owner) {
		super(owner);
	}

	protected BaseDialog(Dialog owner) {
		super(owner);
	}

	/**
	 * A Frame owner gets the Frame constructor and a Dialog owner gets the Dialog constructor. Any
	 * other window, including null, gets a dialog with no owner.
	 */
	public static AnnotationPropertiesDialog4 forWindow(Window owner) {
		if (owner instanceof Frame) {
			return new BaseDialog((Frame) owner);
		} else if (owner instanceof Dialog) {
			return new BaseDialog((Dialog) owner);
		}
		// The cast to Frame picks one constructor; a bare null argument would be ambiguous between
		// the Frame and Dialog overloads and would not compile.
		return new BaseDialog((Frame) null);
	}

	@Override
	protected JPanel getAppearancePanel() {
		if (mainPanel == null) {
			// hidemode 2 gives a hidden component zero size and zero gaps. The insets are 15 at
			// the top and 10 on the left and right, with the default at the bottom.
			mainPanel = new JPanel(new MigLayout("fill, hidemode 2, ins 15 10 n 10"));
			mainPanel.add(getFieldsPanel(), "grow, wrap");
			mainPanel.add(getStyleFieldsPanel(), "grow, wrap");
			mainPanel.add(getNotePanel(), "span, grow, wrap");
		}
		return mainPanel;
	}

	public JPanel getFieldsPanel() {
		if (fieldsPanel == null) {
			// Five columns, with a 10-pixel gap after the second and a push before the last. Row
			// one holds line width and style. Row two holds color, the inherited style panel, and
			// transparency with its spinner and '%'. Row three holds fill color. hidemode 3
			// removes a hidden control's cell entirely.
			fieldsPanel = new JPanel(new MigLayout("fill, hidemode 3", "[][]10[][]push[]"));
			fieldsPanel.add(getLineWidthLabel());
			// A bare "sg" puts the spinner, the style combo and the zoom spinner into one unnamed
			// size group, so they share a width.
			fieldsPanel.add(getLineWidthSpinner(), "sg");
			fieldsPanel.add(getStyleLabel(), "align right");
			fieldsPanel.add(getStyleCombo(), "sg, wrap");
			fieldsPanel.add(getColorLabel(), "right");
			fieldsPanel.add(getStylePanel());
			fieldsPanel.add(getTransparencyLabel(), "sg labels");
			// split 2 puts the inherited zoom spinner and the '%' label into a single cell beside
			// the Transparency label.
			fieldsPanel.add(getZoomSpinner(), "sg, split 2");
			fieldsPanel.add(getPercentLabel(), "wrap");
			fieldsPanel.add(getFillColorLabel(), "align right");
			fieldsPanel.add(getFillColorButton(), "wrap");
		}
		return fieldsPanel;
	}

	public JPanel getStyleFieldsPanel() {
		if (styleFieldsPanel == null) {
			// The wrap constraint breaks the row after three cells. The text color label and
			// button come first, then font label and combo in one split cell. The next row has the
			// size label and combo, then the four style toggles split into one cell.
			styleFieldsPanel = new JPanel(new MigLayout("wrap, hidemode 3", "[right][]10[]"));
			styleFieldsPanel.add(getTextColorLabel());
			styleFieldsPanel.add(getTextColorButton());
			styleFieldsPanel.add(getFontLabel(), "split 2");
			styleFieldsPanel.add(getFontCombo());
			styleFieldsPanel.add(getSizeLabel());
			styleFieldsPanel.add(getSizeCombo());
			// The "BI" size group gives the four toggle buttons the same size.
			styleFieldsPanel.add(getBoldButton(), "split 4, sg BI");
			styleFieldsPanel.add(getItalicButton(), "sg BI");
			styleFieldsPanel.add(getUnderlineButton(), "sg BI");
			styleFieldsPanel.add(getStrikeButton(), "sg BI");
		}
		return styleFieldsPanel;
	}

	public JComboBox getStyleCombo() {
		if (styleCombo == null) {
			styleCombo = new JComboBox();
		}
		return styleCombo;
	}

	public ColorButton getFillColorButton() {
		if (fillColorButton == null) {
			fillColorButton = new ColorButton(true);
		}
		return fillColorButton;
	}

	public JSpinner getLineWidthSpinner() {
		if (lineWidthSpinner == null) {
			// Starts at 1.0, bounded to 0–1000 and stepping by 1. The model holds Double values,
			// so getValue returns a Double.
			lineWidthSpinner = new JSpinner(new SpinnerNumberModel(1.0, 0.0, 1000.0, 1.0));
		}
		return lineWidthSpinner;
	}

	public JLabel getFillColorLabel() {
		if (fillColorLabel == null) {
			fillColorLabel = new JLabel(NoteLabels.translator.getString("FillColorL") + ":");
		}
		return fillColorLabel;
	}

	public ColorButton getTextColorButton() {
		if (textColorButton == null) {
			textColorButton = new ColorButton(false);
		}
		return textColorButton;
	}

	public JComboBox getSizeCombo() {
		if (sizeCombo == null) {
			sizeCombo = new PrototypeComboBox("120.5");

			// The default combo editor component is a JTextField, which the cast relies on. The
			// typed size is right-aligned.
			JTextField editor = (JTextField) sizeCombo.getEditor().getEditorComponent();
			editor.setHorizontalAlignment(JTextField.RIGHT);

			// The preset items are Integers. After the user types a value that matches no item,
			// the editable combo's selected item comes back as a String, so readers must handle
			// both types.
			sizeCombo.addItem(Integer.valueOf(6));
			sizeCombo.addItem(Integer.valueOf(8));
			sizeCombo.addItem(Integer.valueOf(10));
			sizeCombo.addItem(Integer.valueOf(12));
			sizeCombo.addItem(Integer.valueOf(14));
			sizeCombo.addItem(Integer.valueOf(18));
			sizeCombo.addItem(Integer.valueOf(24));
			sizeCombo.addItem(Integer.valueOf(36));
			sizeCombo.addItem(Integer.valueOf(48));
			sizeCombo.addItem(Integer.valueOf(72));
			// No size is selected until a caller sets one, so getSelectedItem returns null at
			// first.
			sizeCombo.setSelectedItem(null);
			// The width is pinned from the preferred size while the combo is still non-editable.
			// setEditable(true) is applied last.
			sizeCombo.setMinimumSize(sizeCombo.getPreferredSize());
			sizeCombo.setPreferredSize(sizeCombo.getMinimumSize());
			sizeCombo.setEditable(true);

		}
		return sizeCombo;
	}

	public JComboBox getFontCombo() {
		if (fontCombo == null) {
			// The field type is GroupedComboBox, so the PopupSizedBox created here is one too.
			// Entries are added as labelled groups rather than plain items.
			fontCombo = new PopupSizedBox();
			fontCombo.setName(NoteLabels.translator.getString("Font"));
			fontCombo.setToolTipText(NoteLabels.translator.getString("Font"));
			Vector standard = new Vector();
			standard.add("Helvetica");
			standard.add("Courier");
			standard.add("Times");
			standard.add("Symbol");
			// The standard group holds four fixed family names and is always added first.
			GroupHeader g1 = new GroupHeader(NoteLabels.translator.getString("StandardFonts"), standard);
			fontCombo.addGroup(g1);

			// The size is pinned after only the standard group has been added, so the system font
			// names added below do not widen the box.
			Dimension d2 = fontCombo.getPreferredSize();
			fontCombo.setMinimumSize(d2);
			fontCombo.setMaximumSize(d2);
			fontCombo.setPreferredSize(d2);
			fontCombo.setSize(d2);
			// Non-focusable, so keyboard focus traversal skips the font box.
			fontCombo.setFocusable(false);

			// System family names are the map keys, sorted in natural order. An empty map adds no
			// second group.
			Map fams = LocalFonts.getFontFamilies();
			if (fams.keySet().size() > 0) {
				List fonts = new Vector(fams.keySet().size());
				fonts.addAll(fams.keySet());
				Collections.sort(fonts);
				GroupHeader g2 = new GroupHeader(NoteLabels.translator.getString("SystemFonts"), fonts);
				fontCombo.addGroup(g2);
			}
		}
		return fontCombo;
	}

	public EtchedToggleButton getBoldButton() {
		if (boldButton == null) {
			// The label is HTML, padded with non-breaking spaces. On Mac it gets a 12-pixel blank
			// icon, and elsewhere no icon. The icon-text gap is minus a third of the minimum
			// width, truncated, so a 31-pixel button gets a gap of -10.
			boldButton = new EtchedToggleButton("<html>&nbsp;" + NoteLabels.translator.getString("BoldB") + "&nbsp;</html>", PlatformUtils.isMac() ? new BlankIcon(12)
					: null);
			boldButton.setFont(new Font("Lucida Bright", Font.BOLD, boldButton.getFont().getSize()));
			boldButton.setIconTextGap(boldButton.getMinimumSize().width / -3);
		}
		return boldButton;
	}

	public EtchedToggleButton getItalicButton() {
		if (italicButton == null) {
			italicButton = new EtchedToggleButton("<html>&nbsp;" + NoteLabels.translator.getString("ItalicI") + "&nbsp;</html>", PlatformUtils.isMac() ? new BlankIcon(
					12) : null);
			// Italic uses BOLD | ITALIC, so it matches the weight of the other three toggles.
			italicButton.setFont(new Font("Lucida Bright", Font.BOLD | Font.ITALIC, italicButton.getFont().getSize()));
			italicButton.setIconTextGap(italicButton.getMinimumSize().width / -3);
		}
		return italicButton;
	}

	public EtchedToggleButton getUnderlineButton() {
		if (underlineButton == null) {
			// The <u> markup here, and <strike> in the next button, make each label show the style
			// it toggles.
			underlineButton = new EtchedToggleButton("<html>&nbsp;<u>" + NoteLabels.translator.getString("UnderlineU") + "</u>&nbsp;</html>",
					PlatformUtils.isMac() ? new BlankIcon(12) : null);
			underlineButton.setFont(new Font("Lucida Bright", Font.BOLD, underlineButton.getFont().getSize()));
			underlineButton.setIconTextGap(underlineButton.getMinimumSize().width / -3);
		}
		return underlineButton;
	}

	public EtchedToggleButton getStrikeButton() {
		if (strikeButton == null) {
			strikeButton = new EtchedToggleButton("<html>&nbsp;<strike>" + NoteLabels.translator.getString("StrikeS") + "</strike>&nbsp;</html>",
					PlatformUtils.isMac() ? new BlankIcon(12) : null);
			strikeButton.setFont(new Font("Lucida Bright", Font.BOLD, strikeButton.getFont().getSize()));
			strikeButton.setIconTextGap(strikeButton.getMinimumSize().width / -3);
		}
		return strikeButton;
	}

	public JLabel getPercentLabel() {
		if (percentLabel == null) {
			percentLabel = new JLabel("%");
		}
		return percentLabel;
	}

	public JLabel getTransparencyLabel() {
		if (transparencyLabel == null) {
			transparencyLabel = new JLabel(NoteLabels.translator.getString("Transparency") + ":");
		}
		return transparencyLabel;
	}

	/**
	 * The color and size labels take their text from Messages.Localizer, while the other labels
	 * use NoteLabels.translator.
	 */
	public JLabel getColorLabel() {
		if (colorLabel == null) {
			colorLabel = new JLabel(Messages.Localizer.getString("Color") + ":");
		}
		return colorLabel;
	}

	public JLabel getLineWidthLabel() {
		if (lineWidthLabel == null) {
			lineWidthLabel = new JLabel(NoteLabels.translator.getString("LineWidthL") + ":");
		}
		return lineWidthLabel;
	}

	public JLabel getStyleLabel() {
		if (styleLabel == null) {
			styleLabel = new JLabel(NoteLabels.translator.getString("Style") + ":");
		}
		return styleLabel;
	}

	public JLabel getTextColorLabel() {
		if (textColorLabel == null) {
			textColorLabel = new JLabel(NoteLabels.translator.getString("TextColor") + ":");
		}
		return textColorLabel;
	}

	public JLabel getSizeLabel() {
		if (sizeLabel == null) {
			sizeLabel = new JLabel(Messages.Localizer.getString("Size") + ":");
		}
		return sizeLabel;
	}

	public JLabel getFontLabel() {
		if (fontLabel == null) {
			fontLabel = new JLabel(NoteLabels.translator.getString("Font") + ":");
		}
		return fontLabel;
	}

}
