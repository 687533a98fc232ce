package com.solvalio.graphics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Date;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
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
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument()) {
			PDAcroForm form = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			PDPage page = new PDPage(PDRectangle.LETTER);
			doc.addPage(page);
			for (int i = 1; i <= 2; i++) {
				PDSignatureField field = new PDSignatureField(form);
				field.setPartialName("Sig" + i);
				PDAnnotationWidget widget = field.getWidgets().get(0);
				widget.setRectangle(new PDRectangle(100, 100 * i, 200, 60));
				widget.setPage(page);
				page.getAnnotations().add(widget);
				form.getFields().add(field);
			}
			doc.save(pdf);
		}
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair keys = gen.generateKeyPair();
		X500Name name = new X500Name("CN=Test Signer");
		Date now = new Date();
		Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(now.getTime() - 86400000L), new Date(now.getTime() + 86400000L), name, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		store.setKeyEntry("test", keys.getPrivate(), "secret".toCharArray(), new Certificate[] { cert });

		ProcessDocument doc = new ProcessDocument(new ByteArrayInputStream(pdf.toByteArray()), null);
		AcroForm form = (AcroForm) doc.getAcroForm();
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
		assertArrayEquals(signed.toByteArray(), Arrays.copyOf(saved, signed.size()));
		AcroForm reread = (AcroForm) new ProcessDocument(new ByteArrayInputStream(saved), null).getAcroForm();
		assertTrue(((SignatureWidget) reread.getField("Sig1")).isSigned());
		assertTrue(((SignatureWidget) reread.getField("Sig1")).getValidity().isValidByteRange());
		assertFalse(((SignatureWidget) reread.getField("Sig2")).isSigned());
	}
}
