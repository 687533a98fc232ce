package com.solvalio.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.pdf.PasswordDialog;

import jobs.JobRun;

/**
 * Opening a copy encrypted with the user password "u" asks for the password, and the copy opens
 * with it. The password dialog is a window: this test runs in the surefire execution that has a
 * display.
 */
@Tag("display")
class NotesViewerPasswordTest {

	@TempDir
	Path dir;

	@Test
	void encryptedCopyOpensWithItsPassword() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the password dialog needs a display"); //$NON-NLS-1$
		File encrypted = dir.resolve("encrypted.pdf").toFile(); //$NON-NLS-1$
		try (PDDocument doc = Loader.loadPDF(JobRun.textPdf(dir.resolve("plain.pdf").toFile(), "One", "Two", "Three"))) { //$NON-NLS-1$
			doc.protect(new StandardProtectionPolicy("o", "u", new AccessPermission())); //$NON-NLS-1$ //$NON-NLS-2$
			doc.save(encrypted);
		}
		NotesViewer viewer = new NotesViewer();
		try {
			SwingUtilities.invokeLater(() -> {
				try {
					viewer.openFile(encrypted.getPath());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			PasswordDialog[] dialog = new PasswordDialog[1];
			for (int i = 0; i < 100 && dialog[0] == null; i++) {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(() -> {
					for (Window window : Window.getWindows())
						if (window instanceof PasswordDialog && window.isVisible())
							dialog[0] = (PasswordDialog) window;
				});
			}
			assertNotNull(dialog[0]);
			SwingUtilities.invokeAndWait(() -> {
				passwordField(dialog[0]).setText("u"); //$NON-NLS-1$
				dialog[0].getRootPane().getDefaultButton().doClick();
			});
			SwingUtilities.invokeAndWait(() -> assertEquals(3, viewer.getPageCount()));
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows())
					window.dispose();
			});
		}
	}

	private static JPasswordField passwordField(Container container) {
		for (Component child : container.getComponents()) {
			JPasswordField field = child instanceof JPasswordField ? (JPasswordField) child
					: child instanceof Container ? passwordField((Container) child) : null;
			if (field != null)
				return field;
		}
		return null;
	}
}
