package com.solvalio.secure;

import com.solvalio.graphics.DocumentUtils;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdf.version.ProductVersionPrinter4;

import java.io.IOException;

/**
 * A document whose password security is set or removed before it is saved again (the security
 * command line, cli.PdfSecureCli). Changing the security of an encrypted document takes its
 * permissions password, when it has one.
 */
public class SecurableDocument extends ProcessDocument {
	/**
	 * Fixed when the class loads.
	 */
	private static final String VERSION_INFO = "Solvalio PDF Secure " + ProductVersionPrinter4.FULL_VERSION; //$NON-NLS-1$

	public SecurableDocument(String fileName, IPassword password) throws PDFException {
		super(fileName, password);
	}

	public static String getVersionInfo() {
		return VERSION_INFO;
	}

	/**
	 * Encrypts the document with the new permissions and open passwords (either may be null) and
	 * the permissions; the encryption type is that of StandardSecurityHandler (0 RC4-128, 1
	 * AES-128, 2 RC4-40, 3 AES-256 R6, 4 AES-256 R5).
	 */
	public void setSecurity(String permPassword, String openPassword, PasswordPermissions permissions,
			String currentPermPassword, int encryptionType) throws PDFException {
		// Checked first, so a wrong password throws before the encryption is changed.
		checkPermissionsPassword(currentPermPassword);
		// The argument order differs from this method's own: the open password comes first and the
		// permissions password third.
		encryptWith(openPassword, permissions, permPassword, encryptionType);
	}

	/**
	 * Removes all password security, so the document is saved unencrypted.
	 */
	public void clearSecurity(String currentPermPassword) throws PDFException {
		// A wrong password throws here, before the encryption is removed.
		checkPermissionsPassword(currentPermPassword);
		DocumentUtils.getObjectWriter(this).removeEncryption();
		// Marks the document changed, so the removed security is part of what is saved.
		setModified();
	}

	public void save(String fileName) throws PDFException, IOException {
		saveDocument(fileName);
	}

	/**
	 * The security the document was opened with may only be changed with its permissions
	 * password; an unencrypted document, or one without a permissions password, needs none.
	 */
	private void checkPermissionsPassword(String password) throws PDFException {
		// A null handler means the document was opened unencrypted, so no password is needed.
		StandardSecurityHandler handler = getParser().getSecurityHandler();
		if (handler != null) {
			// Throws when the password does not match. A document without a permissions password
			// passes.
			handler.checkPermissionsPassword(password);
		}
	}
}
