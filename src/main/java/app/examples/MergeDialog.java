/*
 * Builds a modal dialog in which a user names two input PDF documents and an output document and
 * then presses Go or Cancel. Each of the three rows has a label, a text field and a "..." browse
 * button, with a separator between the input rows and the output row. Every component is created
 * lazily by its getter and cached in a field, and getContentPanel calls all the getters once to
 * place them on an absolutely positioned panel. The public getters let other code attach actions
 * to the buttons and read the three fields.
 */
package app.examples;

import app.printing.UiScale;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class MergeDialog extends JDialog {

	/**
	 * Each component field starts null and is set on the first call to its getter, so later calls
	 * return the same instance and never add a duplicate component.
	 */
	private JPanel contentPanel = null;
	private JSeparator separator = null;
	private JButton goButton = null;
	private JButton cancelButton = null;
	private JTextField document1Field = null;
	private JTextField document2Field = null;
	private JTextField outputField = null;
	private JButton browseDocument1Button = null;
	private JButton browseDocument2Button = null;
	private JButton browseOutputButton = null;

	/**
	 * This is the default constructor
	 */
	public MergeDialog() {
		super();
		// initialize runs only after super, so the dialog exists before its size, modality and
		// content pane are set.
		initialize();
	}

	/**
	 * Creates the dialog with the given owner frame.
	 */
	public MergeDialog(Frame owner) {
		super(owner);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		// Every size and position is multiplied by UiScale.getScale(), and the (int) cast
		// drops fractions. At factor 1.5 the dialog is 606 by 390, and a 21-high label at factor
		// 1.25 becomes 26.
		this.setSize(new Dimension((int) (404.0 * UiScale.getScale()), (int) (260.0 * UiScale.getScale())));
		// Modal means setVisible(true) blocks the caller until the dialog closes, so code that
		// runs after showing it reads the final field values.
		this.setModal(true);
		this.setTitle("Merge PDF Documents");
		// getContentPanel builds the whole component tree on this first call.
		this.setContentPane(getContentPanel());
		
	}

	/**
	 * This method initializes contentPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getContentPanel() {
		if (contentPanel == null) {
			JLabel label31 = new JLabel();
			// Before scaling, the labels sit at x 10 in rows at y 20, 60 and 120. Each row's field
			// starts at x 150 and its browse button at x 335, so a field of width 180 ends at 330
			// and leaves a 5-unit gap before the button.
			label31.setBounds(new Rectangle((int) (10.0 * UiScale.getScale()), (int) (120.0 * UiScale.getScale()), (int) (130.0 * UiScale.getScale()),
					(int) (21.0 * UiScale.getScale())));
			label31.setText("Output Document:");
			JLabel label21 = new JLabel();
			label21.setBounds(new Rectangle((int) (10.0 * UiScale.getScale()), (int) (60.0 * UiScale.getScale()), (int) (130.0 * UiScale.getScale()),
					(int) (21.0 * UiScale.getScale())));
			label21.setText("Document 2:");
			JLabel label = new JLabel();
			label.setBounds(new Rectangle((int) (10.0 * UiScale.getScale()), (int) (20.0 * UiScale.getScale()), (int) (130.0 * UiScale.getScale()),
					(int) (21.0 * UiScale.getScale())));
			label.setText("Document 1:");
			contentPanel = new JPanel();
			// With a null layout the panel never arranges its children, so each setBounds
			// rectangle is a component's final place, and a component added without bounds would
			// have zero size.
			contentPanel.setLayout(null);
			// The null constraint argument has no effect under a null layout.
			contentPanel.add(label, null);
			contentPanel.add(label21, null);
			contentPanel.add(getSeparator(), null);
			contentPanel.add(label31, null);
			contentPanel.add(getGoButton(), null);
			contentPanel.add(getCancelButton(), null);
			contentPanel.add(getDocument1Field(), null);
			contentPanel.add(getDocument2Field(), null);
			contentPanel.add(getOutputField(), null);
			contentPanel.add(getBrowseDocument1Button(), null);
			contentPanel.add(getBrowseDocument2Button(), null);
			contentPanel.add(getBrowseOutputButton(), null);
		}
		return contentPanel;
	}

	/**
	 * This method initializes separator	
	 * 	
	 * @return javax.swing.JSeparator	
	 */
	private JSeparator getSeparator() {
		if (separator == null) {
			separator = new JSeparator();
			// The separator runs from x 20 to 360 at y 100, below the Document 2 row (which ends
			// at y 80) and above the output row at y 120.
			separator.setBounds(new Rectangle((int) (20.0 * UiScale.getScale()), (int) (100.0 * UiScale.getScale()), (int) (340.0 * UiScale.getScale()),
					(int) (12.0 * UiScale.getScale())));
		}
		return separator;
	}

	/**
	 * This method initializes goButton	
	 *
	 * @return javax.swing.JButton	
	 */
	public JButton getGoButton() {
		// This getter is public so other code can attach the merge action to the button.
		if (goButton == null) {
			goButton = new JButton();
			// Go spans x 101 to 176 and Cancel spans x 220 to 295, both on the row from y 170 to
			// 200, below the output row.
			goButton.setBounds(new Rectangle((int) (101.0 * UiScale.getScale()), (int) (170.0 * UiScale.getScale()), (int) (75.0 * UiScale.getScale()),
					(int) (30.0 * UiScale.getScale())));
			goButton.setText("Go");
		}
		return goButton;
	}

	/**
	 * This method initializes cancelButton	
	 *
	 * @return javax.swing.JButton	
	 */
	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setBounds(new Rectangle((int) (220.0 * UiScale.getScale()), (int) (170.0 * UiScale.getScale()), (int) (75.0 * UiScale.getScale()),
					(int) (30.0 * UiScale.getScale())));
			cancelButton.setText("Cancel");
		}
		return cancelButton;
	}

	/**
	 * This method initializes document1Field	
	 *
	 * @return javax.swing.JTextField	
	 */
	public JTextField getDocument1Field() {
		if (document1Field == null) {
			document1Field = new JTextField();
			// Fields are 20 high against the 21-high labels in the same row, so they share the
			// same top edge.
			document1Field.setBounds(new Rectangle((int) (150.0 * UiScale.getScale()), (int) (20.0 * UiScale.getScale()), (int) (180.0 * UiScale.getScale()),
					(int) (20.0 * UiScale.getScale())));
		}
		return document1Field;
	}

	/**
	 * This method initializes document2Field	
	 *
	 * @return javax.swing.JTextField	
	 */
	public JTextField getDocument2Field() {
		if (document2Field == null) {
			document2Field = new JTextField();
			document2Field.setBounds(new Rectangle((int) (150.0 * UiScale.getScale()), (int) (60.0 * UiScale.getScale()), (int) (180.0 * UiScale.getScale()),
					(int) (20.0 * UiScale.getScale())));
		}
		return document2Field;
	}

	/**
	 * This method initializes outputField	
	 *
	 * @return javax.swing.JTextField	
	 */
	public JTextField getOutputField() {
		if (outputField == null) {
			outputField = new JTextField();
			outputField.setBounds(new Rectangle((int) (150.0 * UiScale.getScale()), (int) (120.0 * UiScale.getScale()), (int) (180.0 * UiScale.getScale()),
					(int) (20.0 * UiScale.getScale())));
		}
		return outputField;
	}

	/**
	 * This method initializes browseDocument1Button	
	 *
	 * @return javax.swing.JButton	
	 */
	public JButton getBrowseDocument1Button() {
		if (browseDocument1Button == null) {
			browseDocument1Button = new JButton();
			// The button ends at x 360, in line with the separator's right edge. At scale 1.5, x
			// becomes 502 (502.5 truncated) and the width becomes 37 (37.5 truncated).
			browseDocument1Button.setBounds(new Rectangle((int) (335.0 * UiScale.getScale()), (int) (20.0 * UiScale.getScale()), (int) (25.0 * UiScale.getScale()),
					(int) (20.0 * UiScale.getScale())));
			browseDocument1Button.setText("...");
		}
		return browseDocument1Button;
	}

	/**
	 * This method initializes browseDocument2Button	
	 *
	 * @return javax.swing.JButton	
	 */
	public JButton getBrowseDocument2Button() {
		// This button uses the same column and size as the Document 1 button; only y differs,
		// matching the Document 2 row.
		if (browseDocument2Button == null) {
			browseDocument2Button = new JButton();
			browseDocument2Button.setBounds(new Rectangle((int) (335.0 * UiScale.getScale()), (int) (60.0 * UiScale.getScale()), (int) (25.0 * UiScale.getScale()),
					(int) (20.0 * UiScale.getScale())));
			browseDocument2Button.setText("...");
		}
		return browseDocument2Button;
	}

	/**
	 * This method initializes browseOutputButton	
	 *
	 * @return javax.swing.JButton	
	 */
	public JButton getBrowseOutputButton() {
		// This button is placed on the output row at y 120, in the same column as the other two
		// browse buttons.
		if (browseOutputButton == null) {
			browseOutputButton = new JButton();
			browseOutputButton.setBounds(new Rectangle((int) (335.0 * UiScale.getScale()), (int) (120.0 * UiScale.getScale()), (int) (25.0 * UiScale.getScale()),
					(int) (20.0 * UiScale.getScale())));
			browseOutputButton.setText("...");
		}
		return browseOutputButton;
	}

}
