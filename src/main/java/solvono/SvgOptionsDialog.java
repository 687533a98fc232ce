/*
 * Builds a modal dialog of SVG conversion options: two mutually exclusive output modes, image
 * compression with a JPEG quality slider, a page border switch and an OK button. Each control is
 * created on first request by a public getter and cached, so layoutComponents and outside callers
 * share the same instances. Callers read choices and attach actions through these getters. No
 * listeners are added here and no radio button is preselected.
 */
package solvono;

import app.printing.UiScale;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;

@SuppressWarnings("serial")
public class SvgOptionsDialog extends JDialog { 
	
	private static final long serialVersionUID = 1L;
	/**
	 * Pixel width of the empty space that indents the quality slider row under the compress check
	 * box.
	 */
	private static final int indentWidth = 30;
	
	private ButtonGroup buttonGroup;
	private JRadioButton wholeDocButton;
	private JRadioButton pagesButton;
	private JCheckBox borderCheckBox;
	private JCheckBox compressCheckBox;
	private JPanel sliderPanel;
	private JLabel qualityLabel;
	private JSlider qualitySlider;
	private JButton okButton;

	public SvgOptionsDialog () {
		layoutComponents();
	}

	private void layoutComponents() {
		
		// Main Panel
		JPanel mainPanel = new JPanel();
		// A Y-axis BoxLayout stacks children in the order they are added below; each is set to
		// left alignment because mixed alignmentX values would offset the rows from one another.
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		// Whole Doc Button
		getWholeDocButton().setAlignmentX(JPanel.LEFT_ALIGNMENT);
		mainPanel.add(getWholeDocButton());
		
		// Pages Button
		getPagesButton().setAlignmentX(JPanel.LEFT_ALIGNMENT);
		mainPanel.add(getPagesButton());
		
		// Compress Check Box
		getCompressCheckBox().setAlignmentX(JPanel.LEFT_ALIGNMENT);
		mainPanel.add(getCompressCheckBox());
		
		// Slider Panel
		getSliderPanel().setAlignmentX(JPanel.LEFT_ALIGNMENT);
		mainPanel.add(getSliderPanel());

		// Border Check Box
		getBorderCheckBox().setAlignmentX(JPanel.LEFT_ALIGNMENT);
		mainPanel.add(getBorderCheckBox());

		// Button Panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(getOkButton());
		buttonPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		mainPanel.add(buttonPanel);
		
		// Setup dialog
		setContentPane(mainPanel);
		// Being modal, setVisible(true) blocks the caller until the dialog is hidden or disposed,
		// so choices can be read right after it returns.
		setModal(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Conversion Options");
	}

	public ButtonGroup getButtonGroup() {
		if (buttonGroup == null) {
			buttonGroup = new ButtonGroup();
		}
		return buttonGroup;
	}

	public JRadioButton getWholeDocButton() {
		if (wholeDocButton == null) {
			wholeDocButton = new JRadioButton("Convert Whole Doc to SVG");
			// Joining the shared group inside the null check adds each radio button once, and
			// selecting one clears the other.
			getButtonGroup().add(wholeDocButton);
		}
		return wholeDocButton;
	}

	public JRadioButton getPagesButton() {
		if (pagesButton == null) {
			pagesButton = new JRadioButton("Convert Pages to SVG and Wrap in HTML");
			getButtonGroup().add(pagesButton);
		}
		return pagesButton;
	}

	public JCheckBox getBorderCheckBox() {
		if (borderCheckBox == null) {
			borderCheckBox = new JCheckBox("Show Page Border");
		}
		return borderCheckBox;
	}

	public JCheckBox getCompressCheckBox() {
		if (compressCheckBox == null) {
			compressCheckBox = new JCheckBox("Compress Images");
		}
		return compressCheckBox;
	}

	public JPanel getSliderPanel() {
		if (sliderPanel == null) {
			sliderPanel = new JPanel();
			sliderPanel.setLayout(new BoxLayout(sliderPanel, BoxLayout.X_AXIS));
			sliderPanel.add(Box.createRigidArea(new Dimension(indentWidth, 0)));
			sliderPanel.add(getQualityLabel());
			
			JPanel sliderWrapper = new JPanel(new GridBagLayout());

			GridBagConstraints labelConstraints = new GridBagConstraints();
			labelConstraints.fill = GridBagConstraints.HORIZONTAL;
			// ipadx widens the left cell by 100 pixels, pushing the 10 label toward the right end;
			// it is reset below because the same constraints object is reused, and GridBagLayout
			// copies constraints on add.
			labelConstraints.ipadx = 100;
			labelConstraints.gridx = 0;
			labelConstraints.gridy = 1;
			sliderWrapper.add(new JLabel("1"), labelConstraints);

			labelConstraints.ipadx = 0;
			labelConstraints.gridx = 1;
			labelConstraints.gridy = 1;
			sliderWrapper.add(new JLabel("10"), labelConstraints);
			
			GridBagConstraints sliderConstraints = new GridBagConstraints();
			sliderConstraints.fill = GridBagConstraints.HORIZONTAL;
			// Row 0, spanning both label columns, lets the slider stretch across the two labels
			// beneath it.
			sliderConstraints.gridwidth = 2;
			sliderConstraints.gridx = 0;
			sliderConstraints.gridy = 0;
			
			sliderWrapper.add(getQualitySlider(), sliderConstraints);
			sliderPanel.add(sliderWrapper);
		}
		return sliderPanel;
	}

	public JLabel getQualityLabel() {
		if (qualityLabel == null) {
			qualityLabel = new JLabel("JPEG Quality: ");
		}
		return qualityLabel;
	}

	public JSlider getQualitySlider() {
		if (qualitySlider == null) {
			// Range 0 to 10 with an initial value of 5, the midpoint; minor spacing 1 puts a tick
			// on each of the 11 values.
			qualitySlider = new JSlider(0, 10);
			qualitySlider.setPaintLabels(true);
			qualitySlider.setPaintTicks(true);
			qualitySlider.setMinorTickSpacing(1);
			// Only the width is scaled: with a scale of 2 the slider asks for 200 pixels, while
			// its height stays at its own preferred height.
			qualitySlider.setPreferredSize(new Dimension((int) (100 * UiScale.getScale()), (int) qualitySlider.getPreferredSize().getHeight()));
		}
		return qualitySlider;
	}

	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton("OK");
		}
		return okButton;
	}

}
