/*
 * Builds an unsigned two-field PDF and a key store with SignTwoFieldsTest's helpers, signs Sig1
 * and then Sig2 in one open document, and keeps only the output of the second signing. That file
 * is written to a temp dir, opened from disk, Sig2's signature removed, and saved back over the
 * same path. The saved file must begin with the signed bytes unchanged, Sig1 must still be signed
 * with a valid byte range, and Sig2 must be unsigned.
 */
package com.solvalio.graphics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.form.field.AcroForm;
import com.solvalio.pdf.form.field.SignatureWidget;

/**
 * The viewer's save (saveDocument) of a signed document appends the change after the signed
 * bytes instead of rewriting the file, so the remaining signature stays whole.
 */
class SaveSignedDocumentTest {

	@Test
	void clearAndSaveKeepsTheSignedBytes(@TempDir Path dir) throws Exception {
		KeyStore store = SignTwoFieldsTest.signingStore();
		ProcessDocument doc = new ProcessDocument(new ByteArrayInputStream(SignTwoFieldsTest.twoFieldPdf()), null);
		AcroForm form = (AcroForm) doc.getAcroForm();
		// The first signing's output is thrown away; the second signing's output starts with those
		// bytes.
		doc.signField((SignatureWidget) form.getField("Sig1"), new SigningInformation(store, "test", "secret"), new ByteArrayOutputStream());
		ByteArrayOutputStream signed = new ByteArrayOutputStream();
		doc.signField((SignatureWidget) form.getField("Sig2"), new SigningInformation(store, "test", "secret"), signed);

		// the signed file is opened again, its second signature cleared and saved as the viewer does
		File file = dir.resolve("signed.pdf").toFile();
		Files.write(file.toPath(), signed.toByteArray());
		ProcessDocument opened = new ProcessDocument(file, null);
		assertTrue(((SignatureWidget) opened.getAcroForm().getField("Sig2")).removeSignature());
		opened.saveDocument(file.getAbsolutePath());

		byte[] saved = Files.readAllBytes(file.toPath());
		// Comparing a prefix as long as the signed file shows no signed byte was rewritten; the
		// change sits after them.
		assertArrayEquals(signed.toByteArray(), Arrays.copyOf(saved, signed.size()));
		AcroForm reread = (AcroForm) new ProcessDocument(new ByteArrayInputStream(saved), null).getAcroForm();
		assertTrue(((SignatureWidget) reread.getField("Sig1")).isSigned());
		assertTrue(((SignatureWidget) reread.getField("Sig1")).getValidity().isValidByteRange());
		assertFalse(((SignatureWidget) reread.getField("Sig2")).isSigned());
	}
}
