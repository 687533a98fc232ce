package app.pdf;

import app.printing.UiScale;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * This class implements a dialog for specifying the source and destination PDF file names
 * of a merge operation.
 */
public class MergeDialog extends JDialog {

	private JPanel contentPanel = null;
	private JLabel document1Label = null;
	private JLabel document2Label = null;
	private JSeparator separator = null;
	private JLabel outputLabel = null;
	private JButton goButton = null;
	private JButton cancelButton = null;
	private JTextField document1Field = null;
	private JTextField document2Field = null;
	private JTextField outputField = null;
	private JButton document1Button = null;
	private JButton document2Button = null;
	private JButton outputButton = null;

	/**
	 * Shows the dialog; Go merges the two documents into the output document, as MergeDocuments
	 * does, and the browse buttons pick the files.
	 */
	public static void main(String[] args) {
		final MergeDialog dialog = new MergeDialog();
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.getDocument1Button().addActionListener(browse(dialog, dialog.getDocument1Field(), true));
		dialog.getDocument2Button().addActionListener(browse(dialog, dialog.getDocument2Field(), true));
		dialog.getOutputButton().addActionListener(browse(dialog, dialog.getOutputField(), false));
		dialog.getCancelButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		dialog.getGoButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					merge(dialog.getDocument1Field().getText(), dialog.getDocument2Field().getText(), dialog.getOutputField().getText());
					JOptionPane.showMessageDialog(dialog, "Documents merged into " + dialog.getOutputField().getText());
					dialog.dispose();
				} catch (Throwable t) {
					JOptionPane.showMessageDialog(dialog, "Merge failed: " + t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
		System.exit(0);
	}

	/**
	 * Appends the pages of the second document to the first and saves the result as output.
	 */
	public static void merge(String document1, String document2, String output) throws Exception {
		com.solvalio.graphics.ProcessDocument doc1 = new com.solvalio.graphics.ProcessDocument(document1, null);
		doc1.appendDocument(new com.solvalio.graphics.ProcessDocument(document2, null), false);
		doc1.saveDocument(output);
	}

	private static ActionListener browse(final JDialog dialog, final JTextField field, final boolean open) {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				if (field.getText().length() > 0) {
					chooser.setSelectedFile(new File(field.getText()));
				}
				int result = open ? chooser.showOpenDialog(dialog) : chooser.showSaveDialog(dialog);
				if (result == JFileChooser.APPROVE_OPTION) {
					field.setText(chooser.getSelectedFile().getAbsolutePath());
				}
			}
		};
	}

	/**
	 * Default constructor.
	 */
	public MergeDialog() {
		super();
		initialize();
	}

	/**
	 * Constructor with owner parent frame specified.
	 * @param owner the parent frame of this dialog
	 */
	public MergeDialog(Frame owner) {
		super(owner);
		initialize();
	}

	/**
	 * Initializes this dialog.
	 */
	private void initialize() {
		// Every size and position in this dialog is a base pixel value times the screen scale
		// factor, cast to int after multiplying. For example, 21 at a factor of 1.5 is 31.5,
		// truncated to 31.
		setSize(new Dimension((int) (404 * UiScale.getScale()), (int) (260 * UiScale.getScale())));
		// The dialog is modal, so showing it blocks input to the owner until it closes.
		setModal(true);
		setTitle("Merge PDF Documents");
		setContentPane(getContentPanel());
	}

	/**
	 * Gets the content panel where this dialog's UI components are arranged.
	 * @return the content panel
	 */
	private JPanel getContentPanel() {
		// The panel is built only once. Later calls return the same instance, so the components
		// are never added twice.
		if (contentPanel == null) {
			outputLabel = new JLabel("Output Document:");
			outputLabel.setBounds(new Rectangle((int) (10 * UiScale.getScale()), (int) (120 * UiScale.getScale()), (int) (130 * UiScale.getScale()), (int) (21 * UiScale.getScale())));
			document2Label = new JLabel("Document 2:");
			document2Label.setBounds(new Rectangle((int) (10 * UiScale.getScale()), (int) (60 * UiScale.getScale()), (int) (130 * UiScale.getScale()), (int) (21 * UiScale.getScale())));
			document1Label = new JLabel("Document 1:");
			document1Label.setBounds(new Rectangle((int) (10 * UiScale.getScale()), (int) (20 * UiScale.getScale()), (int) (130 * UiScale.getScale()), (int) (21 * UiScale.getScale())));
			contentPanel = new JPanel();
			// With a null layout nothing is sized automatically. Each component shows only where
			// its own setBounds call places it, so changing one coordinate can make components
			// overlap.
			contentPanel.setLayout(null);
			contentPanel.add(document1Label, null);
			contentPanel.add(document2Label, null);
			contentPanel.add(getSeparator(), null);
			contentPanel.add(outputLabel, null);
			contentPanel.add(getGoButton(), null);
			contentPanel.add(getCancelButton(), null);
			contentPanel.add(getDocument1Field(), null);
			contentPanel.add(getDocument2Field(), null);
			contentPanel.add(getOutputField(), null);
			contentPanel.add(getDocument1Button(), null);
			contentPanel.add(getDocument2Button(), null);
			contentPanel.add(getOutputButton(), null);
		}
		return contentPanel;
	}

	/**
	 * Gets the separator component 
	 * @return the separator component
	 */
	private JSeparator getSeparator() {
		if (separator == null) {
			separator = new JSeparator();
			// The separator spans x 20 to 360, the same right edge as the browse buttons. It sits
			// between the document 2 row at y 60 and the output row at y 120.
			separator.setBounds(new Rectangle((int) (20 * UiScale.getScale()), (int) (100 * UiScale.getScale()), (int) (340 * UiScale.getScale()), (int) (12 * UiScale.getScale())));
		}
		return separator;
	}

	/**
	 * Gets the Go button.
	 * @return the Go button
	 */
	public JButton getGoButton() {
		if (goButton == null) {
			goButton = new JButton("Go");
			// Go spans x 101 to 176 and Cancel spans x 220 to 295. Both sit at y 170 on the same
			// row.
			goButton.setBounds(new Rectangle((int) (101 * UiScale.getScale()), (int) (170 * UiScale.getScale()), (int) (75 * UiScale.getScale()), (int) (30 * UiScale.getScale())));
		}
		return goButton;
	}

	/**
	 * Gets the Cancel button.
	 * @return the Cancel button
	 */
	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton("Cancel");
			cancelButton.setBounds(new Rectangle((int) (220 * UiScale.getScale()), (int) (170 * UiScale.getScale()), (int) (75 * UiScale.getScale()), (int) (30 * UiScale.getScale())));
		}
		return cancelButton;
	}

	/**
	 * Gets the document 1 text field
	 * @return the document 1 text field
	 */
	public JTextField getDocument1Field() {
		if (document1Field == null) {
			document1Field = new JTextField();
			// Each text field starts at x 150 and is 180 wide, so it ends at 330. Its browse
			// button starts at 335, leaving a 5 pixel gap. The y values 20, 60 and 120 match the
			// label on the same row.
			document1Field.setBounds(new Rectangle((int) (150 * UiScale.getScale()), (int) (20 * UiScale.getScale()), (int) (180 * UiScale.getScale()), (int) (20 * UiScale.getScale())));
		}
		return document1Field;
	}

	/**
	 * Gets the document 2 text field
	 * @return the document 2 text field
	 */
	public JTextField getDocument2Field() {
		if (document2Field == null) {
			document2Field = new JTextField();
			document2Field.setBounds(new Rectangle((int) (150 * UiScale.getScale()), (int) (60 * UiScale.getScale()), (int) (180 * UiScale.getScale()), (int) (20 * UiScale.getScale())));
		}
		return document2Field;
	}

	/**
	 * Gets the output document text field
	 * @return the output document text field
	 */
	public JTextField getOutputField() {
		if (outputField == null) {
			outputField = new JTextField();
			outputField.setBounds(new Rectangle((int) (150 * UiScale.getScale()), (int) (120 * UiScale.getScale()), (int) (180 * UiScale.getScale()), (int) (20 * UiScale.getScale())));
		}
		return outputField;
	}

	/**
	 * Gets the document 1 Browse button.
	 * @return the document 1 Browse button
	 */
	public JButton getDocument1Button() {
		if (document1Button == null) {
			document1Button = new JButton("...");
			// A button is 25 wide, so it ends at x 360, which fits inside the 404 wide dialog.
			document1Button.setBounds(new Rectangle((int) (335 * UiScale.getScale()), (int) (20 * UiScale.getScale()), (int) (25 * UiScale.getScale()), (int) (20 * UiScale.getScale())));
		}
		return document1Button;
	}

	/**
	 * Gets the document 2 Browse button.
	 * @return the document 2 Browse button
	 */
	public JButton getDocument2Button() {
		if (document2Button == null) {
			document2Button = new JButton("...");
			document2Button.setBounds(new Rectangle((int) (335 * UiScale.getScale()), (int) (60 * UiScale.getScale()), (int) (25 * UiScale.getScale()), (int) (20 * UiScale.getScale())));
		}
		return document2Button;
	}

	/**
	 * Gets the output document Browse button.
	 * @return the output document Browse button
	 */
	public JButton getOutputButton() {
		if (outputButton == null) {
			outputButton = new JButton("...");
			outputButton.setBounds(new Rectangle((int) (335 * UiScale.getScale()), (int) (120 * UiScale.getScale()), (int) (25 * UiScale.getScale()), (int) (20 * UiScale.getScale())));
		}
		return outputButton;
	}
}
