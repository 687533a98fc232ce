/*
 * Encrypts a two-page library-made PDF through SecurePanel.encrypt with an open password, a
 * permissions password and PasswordPermissions(false). It then reopens the result with
 * ProcessDocument, giving it a password through an IPassword, or with PDFBox's Loader. A page
 * count of 2 shows the document opened.
 */
package secure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFPasswordException;
import com.solvalio.pdf.permissions.PasswordPermissions;

import java.io.File;
import java.nio.file.Path;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The showcase's secure card: the open password opens the encrypted document, the permissions
 * password is not needed to open it.
 */
public class SecurePanelTest {

	@TempDir
	Path dir;

	/**
	 * An IPassword offering the single candidate pw; each call returns a new one-element array.
	 */
	private static IPassword password(final String pw) {
		return new IPassword() {
			public String[] getPasswords() {
				return new String[] { pw };
			}
		};
	}

	private File encrypt(String userPassword, String ownerPassword) throws Exception {
		ProcessDocument doc = new ProcessDocument();
		doc.addBlankPage(612, 792);
		doc.addBlankPage(612, 400);
		File in = dir.resolve("in.pdf").toFile();
		doc.saveDocument(in.getAbsolutePath());
		File out = dir.resolve("secured.pdf").toFile();
		// Writes secured.pdf next to in.pdf in the temporary directory; the last argument is
		// passed as null.
		SecurePanel.encrypt(in, out, userPassword, ownerPassword, new PasswordPermissions(false), null);
		return out;
	}

	@Test
	public void anEmptyOpenPasswordLetsEveryoneOpenTheDocument() throws Exception {
		File out = encrypt("", "owner");
		assertEquals(2, new ProcessDocument(out, null).getPageCount());
	}

	@Test
	public void theOpenPasswordIsAskedFor() throws Exception {
		File out = encrypt("open", "owner");
		// An empty password fails, while both the open password and the permissions password open
		// the file.
		assertThrows(PDFPasswordException.class, () -> new ProcessDocument(out, password("")));
		assertEquals(2, new ProcessDocument(out, password("open")).getPageCount());
		assertEquals(2, new ProcessDocument(out, password("owner")).getPageCount());
	}

	@Test
	public void anEmptyPermissionsPasswordDoesNotOpenTheDocument() throws Exception {
		File out = encrypt("open", "");
		// PDFBox rejects an empty password here, so an empty permissions password does not work as
		// one that opens the file.
		assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(out, ""));
		assertEquals(2, new ProcessDocument(out, password("open")).getPageCount());
	}
}
