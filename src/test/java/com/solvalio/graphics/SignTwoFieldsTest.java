package com.solvalio.graphics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.form.field.AcroForm;
import com.solvalio.pdf.form.field.SignatureWidget;

/**
 * Two signature fields signed one after the other in the same open document: the second increment
 * chains to the first one's cross-reference, so the first signature stays whole.
 */
class SignTwoFieldsTest {

	/**
	 * A file with increments has several startxref keywords; callers keep the last match, which is
	 * the one a reader follows.
	 */
	private static final Pattern STARTXREF = Pattern.compile("startxref\\s+(\\d+)");
	private static final Pattern PREV = Pattern.compile("/Prev (\\d+)");

	/** A two-page PDF with the unsigned signature fields Sig1 and Sig2. */
	static byte[] twoFieldPdf() throws Exception {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument()) {
			PDAcroForm form = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			for (int i = 1; i <= 2; i++) {
				PDPage page = new PDPage(PDRectangle.LETTER);
				doc.addPage(page);
				PDSignatureField field = new PDSignatureField(form);
				field.setPartialName("Sig" + i);
				PDAnnotationWidget widget = field.getWidgets().get(0);
				// The arguments are x, y, width and height: a 200 x 60 box at (100, 400).
				widget.setRectangle(new PDRectangle(100, 400, 200, 60));
				widget.setPage(page);
				// The widget is linked both ways, from the page's annotations and to its page, so
				// it is found from either side.
				page.getAnnotations().add(widget);
				form.getFields().add(field);
			}
			doc.save(pdf);
		}
		return pdf.toByteArray();
	}

	/** A key store holding a self-signed key "test" with the password "secret". */
	static KeyStore signingStore() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair keys = gen.generateKeyPair();
		X500Name name = new X500Name("CN=Test Signer");
		Date now = new Date();
		// Issuer and subject are the same name, making the certificate self-signed; it is valid
		// from one day before to one day after now (86400000 ms), with serial 1.
		Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(now.getTime() - 86400000L), new Date(now.getTime() + 86400000L), name, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		KeyStore store = KeyStore.getInstance("PKCS12");
		// A KeyStore must be loaded before use; null, null gives an empty store.
		store.load(null, null);
		store.setKeyEntry("test", keys.getPrivate(), "secret".toCharArray(), new Certificate[] { cert });
		return store;
	}

	@Test
	void secondSignatureKeepsTheFirst() throws Exception {
		KeyStore store = signingStore();
		ProcessDocument doc = new ProcessDocument(new ByteArrayInputStream(twoFieldPdf()), null);
		AcroForm form = (AcroForm) doc.getAcroForm();
		ByteArrayOutputStream first = new ByteArrayOutputStream();
		doc.signField((SignatureWidget) form.getField("Sig1"), new SigningInformation(store, "test", "secret"), first);
		ByteArrayOutputStream second = new ByteArrayOutputStream();
		doc.signField((SignatureWidget) form.getField("Sig2"), new SigningInformation(store, "test", "secret"), second);

		byte[] once = first.toByteArray();
		byte[] twice = second.toByteArray();
		// the second increment is appended to the first file, which stays as it was
		assertArrayEquals(once, Arrays.copyOf(twice, once.length));
		// the first signature's byte range ends where the first file ends
		AcroForm reread = (AcroForm) new ProcessDocument(new ByteArrayInputStream(twice), null).getAcroForm();
		SignatureWidget sig1 = (SignatureWidget) reread.getField("Sig1");
		assertTrue(sig1.isSigned());
		assertTrue(((SignatureWidget) reread.getField("Sig2")).isSigned());
		// The second byte range of Sig1 ends at the length of the once-signed file, so it covers
		// none of the second increment.
		assertEquals(once.length, sig1.getByteRanges().get(1).getEnd());
		// the second increment's Prev is the first increment's cross-reference
		Matcher xref = STARTXREF.matcher(new String(once, StandardCharsets.ISO_8859_1));
		long firstXref = -1;
		while (xref.find())
			firstXref = Long.parseLong(xref.group(1));
		// Only the appended bytes are searched, so a /Prev from an earlier trailer in the first
		// file cannot match.
		Matcher prev = PREV.matcher(new String(twice, once.length, twice.length - once.length, StandardCharsets.ISO_8859_1));
		assertTrue(prev.find());
		assertEquals(firstXref, Long.parseLong(prev.group(1)));
	}

	@Test
	void signingASourceWithoutFinalNewlineKeepsTheOffsets() throws Exception {
		// the source ends with "%%EOF" and no line feed, so the increment starts after an added one
		byte[] src = twoFieldPdf();
		// Dropping the last byte removes the line feed after "%%EOF".
		ProcessDocument doc = new ProcessDocument(new ByteArrayInputStream(Arrays.copyOf(src, src.length - 1)), null);
		ByteArrayOutputStream signed = new ByteArrayOutputStream();
		doc.signField((SignatureWidget) ((AcroForm) doc.getAcroForm()).getField("Sig1"), new SigningInformation(signingStore(), "test", "secret"), signed);

		String text = new String(signed.toByteArray(), StandardCharsets.ISO_8859_1);
		Matcher xref = STARTXREF.matcher(text);
		int last = -1;
		while (xref.find())
			last = Integer.parseInt(xref.group(1));
		// startxref names the appended cross-reference itself, not the line feed before it
		assertTrue(text.substring(last).matches("(?s)(xref|\\d+ 0 obj).*"), text.substring(last, last + 10));
	}
}
