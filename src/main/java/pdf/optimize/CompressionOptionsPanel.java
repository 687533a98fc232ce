/*
 * Builds a titled form panel of compression settings: a compression choice, then either a
 * color-space choice with JPEG quality and DPI rows, or a DPI row alone, plus a free DPI entry
 * field labelled Other. Every control is created lazily by its public getter, and the same
 * instance is returned on later calls, so callers reach and fill the controls through those
 * getters. The layout is fixed once in the constructor, and the combo boxes start with no items.
 */
package pdf.optimize;

import app.printing.UiScale;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * This class provides a GUI for the user to select the compression options.
 *
 */
public class CompressionOptionsPanel extends JPanel {
	private JLabel colorSpaceLabel;
	private JComboBox colorSpaceCombo;
	private JLabel compressionLabel;
	private JComboBox compressionCombo;
	private JLabel qualityLabel;
	private JSpinner qualitySpinner;
	private InfoButton qualityHelp;	
	private JLabel dpiLabel;
	private JComboBox dpiCombo;
	private InfoButton dpiHelp;
	private JLabel otherLabel;
	private DpiField dpiField;
	private final static String dpiRangeMessage = "Please enter a DPI value between 50 - 1200";
	/**
	 * Computed once when the class loads, from the size of a fresh JLabel's default font, and
	 * shared by every field label.
	 */
	private static final Font labelFont = new Font("Dialog", Font.PLAIN, (int) UiScale.scaleSize(new JLabel().getFont().getSize(), 10));
	
	public CompressionOptionsPanel(String title, boolean showColorSpace) {
		buildLayout(title, showColorSpace);
	}
	
	/**
	 * One GridBagConstraints object is reused for every add, so each change to gridwidth or fill
	 * is undone right after the component that needs it; gridx stays relative, so components run
	 * left to right along the current row.
	 */
	private void buildLayout(String title, boolean showColorSpace) {
		setBorder(BorderFactory.createTitledBorder(title));
		setLayout(new GridBagLayout());
	
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		c.weightx = 1;
		c.insets = new Insets(2, 2, 2, 2);
		c.ipadx = 5;
		c.anchor = GridBagConstraints.EAST;
		
		// Both help buttons get the basic button UI delegate before either is added to the panel.
		getDpiHelp().setUI(new BasicButtonUI());
		getQualityHelp().setUI(new BasicButtonUI());
		
		add(getCompressionLabel(), c);
		
		c.gridwidth = 2;
		add(getCompressionCombo(), c);
		c.gridwidth = 1;
		add(new JLabel(" "), c);
		
		if (showColorSpace) {
			add(getColorSpaceLabel(), c);
			c.gridwidth = 2;
			add(getColorSpaceCombo(), c);
			c.gridwidth = 1;
		} else {
			add(getDpiLabel(), c);
			add(getDpiCombo(), c);
			// Help buttons use vertical fill only, so they keep their own width instead of
			// stretching across the cell.
			c.fill = GridBagConstraints.VERTICAL;
			add(getDpiHelp(), c);
			c.fill = GridBagConstraints.BOTH;
		}
		
		
		// Fixing gridy starts a new row; with color space shown this row holds quality and then
		// DPI, so the DPI label and combo sit in the same columns as the color-space label and
		// combo above.
		c.gridy = 1;
		if (showColorSpace) {
			add(getQualityLabel(), c);
			add(getQualitySpinner(), c);
			c.fill = GridBagConstraints.VERTICAL;
			add(getQualityHelp(), c);
			c.fill = GridBagConstraints.BOTH;
			
			add(new JLabel(" "), c);
			add(getDpiLabel(), c);
			add(getDpiCombo(), c);
			c.fill = GridBagConstraints.VERTICAL;
			add(getDpiHelp(), c);
			c.fill = GridBagConstraints.BOTH;
			
			c.gridy = 2;
		}
		
		// Three empty cells and a spacer fill columns 0 to 3, which puts Other and the DPI field
		// in columns 4 and 5, under the label and control of the row above.
		add(new JLabel(), c);
		add(new JLabel(), c);
		add(new JLabel(), c);
		add(new JLabel(" "), c);
		add(getOtherLabel(), c);
		
		JPanel p = new JPanel(new GridLayout(1, 1));
		p.add(getDpiField());
		add(p, c);
	}
	
	public JLabel getCompressionLabel() {
		if (compressionLabel == null) {
			compressionLabel = new JLabel("Compression: ", JLabel.RIGHT);
			compressionLabel.setFont(labelFont);
		}
		
		return compressionLabel;
	}
	
	public JComboBox getCompressionCombo() {
		if (compressionCombo == null) {
			// Created with no items; nothing in this class adds any.
			compressionCombo = new JComboBox();
		}
		
		return compressionCombo;
	}
	
	public JLabel getDpiLabel() {
		if (dpiLabel == null) {
			dpiLabel = new JLabel("DPI Resolution: ", JLabel.RIGHT);
			dpiLabel.setFont(labelFont);
		}
		
		return dpiLabel;
	}
	
	public JComboBox getDpiCombo() {
		if (dpiCombo == null) {
			dpiCombo = new JComboBox();
		}
		
		return dpiCombo;
	}
	
	public InfoButton getDpiHelp() {
		if (dpiHelp == null) {
			dpiHelp = new InfoButton();			
			dpiHelp.setPopupText("Images with resolution greater than the selected resolution will have the DPI converted.  DPI below 150 is not recommended as this will severely degrade images.");
		}
		
		return dpiHelp;
	}
	
	public JLabel getOtherLabel() {
		if (otherLabel == null) {
			otherLabel = new JLabel("Other: ", JLabel.RIGHT);
			otherLabel.setFont(labelFont);
		}
		
		return otherLabel;
	}
	
	public DpiField getDpiField() {
		if (dpiField == null) {
			// Starts at 300 and accepts 50 to 1200, the range the error message names; at most
			// four digits can be typed.
			dpiField = new DpiField(300, 50, 1200, 4, dpiRangeMessage);
		}
		
		return dpiField;
	}
	
	public JLabel getQualityLabel() {
		if (qualityLabel == null) {
			qualityLabel = new JLabel("Quality: ", JLabel.RIGHT);
			qualityLabel.setFont(labelFont);
		}
		
		return qualityLabel;
	}
	
	public JSpinner getQualitySpinner() {
		if (qualitySpinner == null) {
			// Starts at 8 and steps by 1 within 1 to 10, the scale the quality help text
			// describes.
			qualitySpinner = new JSpinner(new SpinnerNumberModel(8, 1, 10, 1));
		}
		
		return qualitySpinner;
	}
	
	public InfoButton getQualityHelp() {
		if (qualityHelp == null) {
			qualityHelp = new InfoButton();
			qualityHelp.setPopupText("This is the quality of JPEG compression. It varies from 1 (very high compression, very low quality), to 10 (low compression, very high quality) based on the quality parameter. Some guidelines for the quality value: 8 high quality, 5  medium quality, 2 low quality.");
		}
		
		return qualityHelp;
	}
	
	public JLabel getColorSpaceLabel() {
		if (colorSpaceLabel == null) {
			colorSpaceLabel = new JLabel("Color Space: ", JLabel.RIGHT);
			colorSpaceLabel.setFont(labelFont);
		}
		
		return colorSpaceLabel;
	}
	
	public JComboBox getColorSpaceCombo() {
		if (colorSpaceCombo == null) {
			colorSpaceCombo = new JComboBox();
		}
		
		return colorSpaceCombo;
	}
}
