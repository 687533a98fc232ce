/*
 * Encrypts PDF documents for the showcase. configureOptions shows a dialog whose values are kept
 * in the instance fields. processDocument turns the three flags into a PasswordPermissions object
 * and passes it, with both passwords, to the static encrypt. encrypt opens the input, applies
 * encryption with ENCRYPTION_TYPE and saves the result as the output file, so encryptWith has to
 * run before saveDocument.
 */
package secure;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.permissions.PasswordPermissions;

import pdf.ui.ProductSamplePanel;

import java.awt.GridLayout;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Showcase panel of the security library: encrypts PDF documents with an open (user) password, a
 * permissions (owner) password and the permissions chosen in the options.
 */
public class SecurePanel extends ProductSamplePanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Encryption type handed to the security handler: 1 is AES with a 128-bit key (0 RC4-128,
	 * 2 RC4-40, 3 AES-256 R6, 4 AES-256 R5).
	 */
	public static final int ENCRYPTION_TYPE = 1;

	/**
	 * These five option fields keep their values between runs and change only when the options
	 * dialog is confirmed with OK.
	 */
	private String userPassword = "";
	private String ownerPassword = "owner";
	private boolean printAllowed = true;
	private boolean changeAllowed = false;
	private boolean extractAllowed = false;

	public SecurePanel() {
		this(null);
	}

	public SecurePanel(JPanel apiPanel) {
		super(apiPanel);
	}

	@Override
	public String getProductName() {
		return "jPDFSecure";
	}

	@Override
	public String getSaveButtonText() {
		return "Encrypt";
	}

	@Override
	public String getOutputExtension() {
		return ".pdf";
	}

	@Override
	public void configureOptions() {
		JPasswordField userField = new JPasswordField(userPassword, 12);
		JPasswordField ownerField = new JPasswordField(ownerPassword, 12);
		JCheckBox print = new JCheckBox("Allow printing", printAllowed);
		JCheckBox change = new JCheckBox("Allow changes", changeAllowed);
		JCheckBox extract = new JCheckBox("Allow copying text and graphics", extractAllowed);
		// Two columns: each label sits beside its password field, then the three check boxes fill
		// the grid row by row.
		JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
		panel.add(new JLabel("Open password:"));
		panel.add(userField);
		panel.add(new JLabel("Permissions password:"));
		panel.add(ownerField);
		panel.add(print);
		panel.add(change);
		panel.add(extract);
		// On Cancel or when the dialog is closed, no field changes, so edits made in the dialog
		// are dropped.
		if (JOptionPane.showConfirmDialog(this, panel, "Security Options", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
			userPassword = new String(userField.getPassword());
			ownerPassword = new String(ownerField.getPassword());
			printAllowed = print.isSelected();
			changeAllowed = change.isSelected();
			extractAllowed = extract.isSelected();
		}
	}

	@Override
	public void processDocument(File input, File output) throws Exception {
		PasswordPermissions permissions = new PasswordPermissions(false);
		permissions.setPrintAllowed(printAllowed);
		// The one print option grants or denies both ordinary and high-resolution printing
		// together.
		permissions.setPrintHighResAllowed(printAllowed);
		permissions.setChangeDocumentAllowed(changeAllowed);
		permissions.setExtractTextGraphicsAllowed(extractAllowed);
		// The panel itself is passed as the password source used to open the input document.
		encrypt(input, output, userPassword, ownerPassword, permissions, this);
	}

	/**
	 * Saves the input as output, encrypted with the passwords and permissions.
	 */
	public static void encrypt(File input, File output, String userPassword, String ownerPassword,
			PasswordPermissions permissions, com.solvalio.pdf.IPassword password) throws Exception {
		ProcessDocument doc = new ProcessDocument(input, password);
		doc.encryptWith(userPassword, permissions, ownerPassword, ENCRYPTION_TYPE);
		doc.saveDocument(output.getAbsolutePath());
	}
}
