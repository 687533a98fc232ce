/*
 * Runs the preflight samples and the Preflight checks and conversions against small PDFs built on
 * the fly. Each test then asserts on what the sample prints, on the pages of the report it writes,
 * or on the finding descriptions from a fresh verify. Inputs go into the per-test temporary
 * directory. Most start from textPdf and are then edited as a loaded PDDocument to add an outline,
 * metadata, a structure tree, an output intent or a font. Conversions run through verifySigned and
 * then saveAs, and every converted file is re-opened, with PDFBox or a new Preflight, so the
 * assertions see only what was saved.
 */
package app.preflight;

import static jobs.JobRun.main;
import static jobs.JobRun.pageText;
import static jobs.JobRun.pdfBytes;
import static jobs.JobRun.textPdf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.db.Preflight;
import com.solvalio.db.compliance.IccConversionProfile;
import com.solvalio.db.compliance.Pdfa1bVerifier;
import com.solvalio.db.compliance.PdfX1aConversion;
import com.solvalio.db.compliance.PdfX1aProfile;
import com.solvalio.db.compliance.PdfX4Profile;
import com.solvalio.db.compliance.PdfUaProfile;
import com.solvalio.db.document.PageInfo;
import com.solvalio.db.document.Document2;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.tb.i.cmyk.IccColorProfile;

import java.awt.color.ICC_Profile;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDStructureElement;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDStructureNode;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDStructureTreeRoot;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The preflight samples, each run by its main on a plain text PDF made by the library (no XMP
 * metadata, no output intent, fonts not embedded, no structure tree), which no profile accepts.
 * The sample window (MainFrame: PreflightPanel) is tested through what its Verify button runs:
 * Preflight.verify with the chosen profile, then the results tree of PreflightReportBuilder.
 */
public class PreflightJobsTest {

	/**
	 * JUnit injects a fresh directory for each test method, so files of the same name in different
	 * tests, such as in.pdf and out.pdf, never meet.
	 */
	@TempDir
	Path dir;

	/**
	 * Opens the file anew on each call and returns its page count.
	 */
	private static int pages(File f) throws Exception {
		return new ProcessDocument(f.getAbsolutePath(), null).getPageCount();
	}

	/**
	 * Joins the text of every page, one line break after each, so a test can search the whole
	 * report without knowing which page a finding landed on.
	 */
	private static String allText(File f) throws Exception {
		StringBuilder text = new StringBuilder();
		// The page count is fetched again on each pass of the loop, which opens the file each
		// time; the bound itself does not change.
		for (int i = 0; i < pages(f); i++) {
			text.append(pageText(f, i)).append('\n');
		}
		return text.toString();
	}

	@Test
	public void pdfComplianceSampleWritesAVisualReport() throws Exception {
		// The input and report names are resolved against the temporary directory in the same way,
		// so the report is looked for under the same resolved form of its name.
		textPdf(dir.resolve("C:\\input.pdf").toFile(), "Hello");
		String out = main(dir, "app.preflight.PdfComplianceSample");
		assertTrue(out.contains("PDF is not compliant"), out);
		// the document with the report appended, listing what the checker finds
		File report = dir.resolve("C:\\validationreport.pdf").toFile();
		// Page 0 is the input's single page and page 1 holds the appended report, so exactly two
		// pages are expected.
		assertEquals(2, pages(report), out);
		assertTrue(pageText(report, 0).contains("Hello"), out);
		assertTrue(pageText(report, 1).contains("Preflight Results"), out);
		assertTrue(pageText(report, 1).contains("PDF/A-1b Verification"), out);
		// The page text itself is the failure message here, so a mismatch shows what the report
		// actually lists.
		assertTrue(pageText(report, 1).contains("Font Helvetica is not embedded"), pageText(report, 1));
	}

	@Test
	public void pdfComplianceCheckerWritesTheReportOfANonCompliantFile() throws Exception {
		textPdf(dir.resolve("C:\\input.pdf").toFile(), "Hello");
		String out = main(dir, "app.preflight.PdfComplianceChecker");
		assertTrue(out.contains("PDF is not compliant"), out);
		File report = dir.resolve("C:\\validationreport.pdf").toFile();
		assertTrue(allText(report).contains("Preflight Information"), out);
	}

	@Test
	public void uaComplianceSampleReportsTheMissingStructure() throws Exception {
		// This sample's input and report sit under a tmp folder, unlike the two samples above.
		textPdf(dir.resolve("C:\\tmp\\input.pdf").toFile(), "Hello");
		String out = main(dir, "app.preflight.UaComplianceSample");
		assertTrue(out.contains("PDF is not PDF/UA compliant"), out);
		String report = allText(dir.resolve("C:\\tmp\\validationreport.pdf").toFile());
		assertTrue(report.contains("MarkInfo dictionary is not present"), report);
		assertTrue(report.contains("Content is neither marked as Artifact nor tagged"), report);
	}

	@Test
	public void preflightPanelVerifyListsTheFindingsOfTheProfile() throws Exception {
		File in = textPdf(dir.resolve("in.pdf").toFile(), "Hello");
		Preflight preflight = new Preflight(in.getAbsolutePath(), null);
		PdfX1aProfile profile = new PdfX1aProfile();
		Document2 doc = preflight.verify(profile, null);
		DefaultMutableTreeNode results = (DefaultMutableTreeNode) PreflightReportBuilder
				.buildReport(doc, profile, false, false, preflight.getDocumentInfo()).getChildAt(0);
		assertEquals("Preflight Results - PDF/X-1a:2003 Verification", results.toString());
		StringBuilder findings = new StringBuilder();
		// Only direct children are gathered, so each finding is expected at the first level under
		// the results node.
		for (int i = 0; i < results.getChildCount(); i++) {
			findings.append(results.getChildAt(i)).append('\n');
		}
		assertTrue(findings.toString().contains("OutputIntent missing"), findings.toString());
		assertTrue(findings.toString().contains("Page 1: Font is not embedded: Helvetica"), findings.toString());
	}

	/**
	 * finish puts the findings on the pages: a square around each finding with bounds, on the page
	 * of the finding, each mark and note carrying its finding's text, and the saved file keeps them.
	 */
	@Test
	public void finishMarksTheFindingsOnTheirPages() throws Exception {
		// Two text pages give two pages that each carry findings, which the loop below checks page
		// by page.
		File in = textPdf(dir.resolve("in.pdf").toFile(), "Hello", "World");
		Preflight preflight = new Preflight(in.getAbsolutePath(), null);
		// finish must run on the verify result before saveAs, since only the saved file is
		// inspected.
		preflight.finish(preflight.verify(new Pdfa1bVerifier(), null));
		File out = dir.resolve("out.pdf").toFile();
		preflight.saveAs(out.getAbsolutePath());
		try (PDDocument saved = Loader.loadPDF(out)) {
			for (int i = 0; i < 2; i++) {
				// Only the first annotation of each page is checked for type and position, while
				// the inner loop checks that every annotation has non-empty contents.
				PDAnnotation mark = saved.getPage(i).getAnnotations().get(0);
				assertEquals("Square", mark.getSubtype());
				// The square's left edge must be within one unit of 72.
				assertEquals(72, mark.getRectangle().getLowerLeftX(), 1);
				for (PDAnnotation each : saved.getPage(i).getAnnotations())
					assertTrue(each.getContents() != null && !each.getContents().isEmpty(), each.getSubtype());
			}
		}
	}

	/**
	 * The panel's Convert button for PDF/X-1a:2003: the conversion writes the page colours in
	 * CMYK, so the PDF/X-1a check of the saved file finds no RGB colour.
	 */
	@Test
	public void preflightPanelConvertToPdfX1aWritesCmykColours() throws Exception {
		File in = textPdf(dir.resolve("in.pdf").toFile(), "Hello");
		ICC_Profile cmyk;
		// The CMYK profile is read from the test classpath, and the stream is closed as soon as
		// the profile is built.
		try (InputStream icc = PreflightJobsTest.class.getResourceAsStream("/CMYK Profiles/USWebCoatedSWOP.icc")) {
			cmyk = ICC_Profile.getInstance(icc);
		}
		Preflight preflight = new Preflight(in.getAbsolutePath(), null);
		// verifySigned with a conversion profile changes the document held by this Preflight, and
		// saveAs then writes the converted result.
		preflight.verifySigned(new PdfX1aConversion(cmyk), null);
		File out = dir.resolve("out.pdf").toFile();
		preflight.saveAs(out.getAbsolutePath());
		StringBuilder findings = new StringBuilder();
		// A second Preflight on the saved file runs a plain PDF/X-1a check, so the assertion sees
		// only what the conversion wrote.
		for (PageInfo pi : new Preflight(out.getAbsolutePath(), null).verify(new PdfX1aProfile(), null).getPages()) {
			findings.append(pi.getName()).append(": ").append(pi.getDescription()).append('\n');
		}
		assertFalse(findings.toString().contains("Uses colors other than CMYK or Spot"), findings.toString());
	}

	/**
	 * PDF/X-1a and PDF/A-1b checks of a file whose bookmarks' Next chain leads back to the first bookmark before
	 * reaching the outline's Last entry: each check ends and still lists the other findings.
	 */
	@Test
	public void pdfxCheckEndsOnBookmarksWhoseNextChainLoops() throws Exception {
		File in = textPdf(dir.resolve("in.pdf").toFile(), "Hello");
		File looped = dir.resolve("looped.pdf").toFile();
		try (PDDocument doc = Loader.loadPDF(in)) {
			PDDocumentOutline outline = new PDDocumentOutline();
			PDOutlineItem[] items = { new PDOutlineItem(), new PDOutlineItem(), new PDOutlineItem() };
			for (PDOutlineItem item : items) {
				item.setTitle("Part");
				// addLast links the three items in order through Prev and Next and sets the
				// outline's First and Last.
				outline.addLast(item);
			}
			// Pointing the second item's Next back at the first makes the chain run 0, 1, 0, 1
			// forever without reaching the third item, which is still the outline's Last.
			items[1].getCOSObject().setItem(COSName.NEXT, items[0]);
			doc.getDocumentCatalog().setDocumentOutline(outline);
			doc.save(looped);
		}
		// assertTimeoutPreemptively runs the check on another thread and aborts it after 30
		// seconds, so a walk that never ends fails the test instead of hanging it.
		Document2 report = assertTimeoutPreemptively(Duration.ofSeconds(30),
				() -> new Preflight(looped.getAbsolutePath(), null).verify(new PdfX1aProfile(), null));
		// A result that is not clean shows the check still reported the file's other findings
		// after getting past the loop.
		assertFalse(report.isClean());
		assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(30),
				() -> new Preflight(looped.getAbsolutePath(), null).verify(new Pdfa1bVerifier(), null)).isClean());
	}

	/**
	 * The panel's PDF/X colour work on a path filled in DeviceRGB under a CMYK output intent: the
	 * PDF/X-4 check reports the RGB fill, and the PDF/X-3 conversion gives the page a DefaultRGB,
	 * so its saved file re-checks without it.
	 */
	@Test
	public void pdfxReportsAnRgbFillThatTheConversionManages() throws Exception {
		File in = dir.resolve("rgb.pdf").toFile();
		try (PDDocument doc = new PDDocument();
				InputStream icc = PreflightJobsTest.class.getResourceAsStream("/CMYK Profiles/USWebCoatedSWOP.icc")) {
			PDPage page = new PDPage();
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				// Three components set a DeviceRGB fill colour, here pure red, which the PDF/X-4
				// check is meant to report.
				cs.setNonStrokingColor(1f, 0f, 0f);
				cs.addRect(10, 10, 100, 100);
				cs.fill();
			}
			PDOutputIntent intent = new PDOutputIntent(doc, icc);
			// The subtype is replaced with GTS_PDFX so the intent counts as a PDF/X output intent
			// rather than the PDFBox default.
			intent.getCOSObject().setItem(COSName.S, COSName.getPDFName("GTS_PDFX"));
			doc.getDocumentCatalog().addOutputIntent(intent);
			doc.save(in);
		}
		// The findings string is built twice, once for the test and once for the failure message,
		// by two separate verify runs.
		assertTrue(findings(in).contains("DeviceRGB used in shape fill color"), findings(in));
		Preflight preflight = new Preflight(in.getAbsolutePath(), null);
		// The default profile's ICC data drives the conversion, and the PDF/X-4 check of the saved
		// file must no longer mention DeviceRGB at all.
		preflight.verifySigned(new IccConversionProfile(IccColorProfile.getDefaultProfile().profile), null);
		File out = dir.resolve("out.pdf").toFile();
		preflight.saveAs(out.getAbsolutePath());
		assertFalse(findings(out).contains("DeviceRGB"), findings(out));
	}

	private static String findings(File f) throws Exception {
		StringBuilder findings = new StringBuilder();
		for (PageInfo pi : new Preflight(f.getAbsolutePath(), null).verify(new PdfX4Profile(), null).getPages())
			findings.append(pi.getDescription()).append('\n');
		return findings.toString();
	}

	/**
	 * The panel's PDF/X-1a conversion flattens a fill painted at fill opacity (ca) 0.5 while the
	 * stroke opacity is 1: the saved page fills the blue lightened toward white.
	 */
	@Test
	public void pdfxConversionLightensAHalfTransparentFill() throws Exception {
		// gs applies GS0, whose ca of 0.5 is set in the page resources below, then rg sets an RGB
		// blue fill, re adds a 100 by 100 square and f fills it.
		String content = "/GS0 gs 0 0 1 rg 10 10 100 100 re f";
		File in = dir.resolve("ca.pdf").toFile();
		// The stream Length comes from content.length(), which equals the byte count because the
		// content is plain ASCII.
		java.nio.file.Files.write(in.toPath(), pdfBytes("<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] /Contents 4 0 R /Resources << /ExtGState << /GS0 << /ca 0.5 >> >> >> >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"));
		Preflight preflight = new Preflight(in.getAbsolutePath(), null);
		preflight.verifySigned(new PdfX1aConversion(IccColorProfile.getDefaultProfile().profile), null);
		File out = dir.resolve("out.pdf").toFile();
		preflight.saveAs(out.getAbsolutePath());
		// Starting at -1 makes the assertion fail if the saved page has no sc operator at all.
		float cyan = -1;
		try (PDDocument saved = Loader.loadPDF(out)) {
			List<Object> tokens = new PDFStreamParser(saved.getPage(0)).parse();
			// For a four-component sc the operands c, m, y and k come just before the operator, so
			// the token four places back is cyan; the loop starts at 4 so that index is never
			// negative, and the last sc found wins.
			for (int i = 4; i < tokens.size(); i++)
				if (tokens.get(i) instanceof Operator && ((Operator) tokens.get(i)).getName().equals("sc"))
					cyan = ((COSNumber) tokens.get(i - 4)).floatValue();
		}
		// opaque blue gives cyan 0.92, half-transparent blue 0.6
		assertTrue(cyan > 0 && cyan < 0.8, "fill cyan " + cyan);
	}

	/** The PDF/X-1a conversion keeps a valid Trapped entry of True instead of setting it to False. */
	@Test
	public void pdfxConversionKeepsAValidTrappedTrue() throws Exception {
		File in = textPdf(dir.resolve("in.pdf").toFile(), "Hello");
		File trapped = dir.resolve("trapped.pdf").toFile();
		try (PDDocument doc = Loader.loadPDF(in)) {
			// PDFBox accepts only True, False or Unknown for Trapped, so True is a valid value for
			// the conversion to keep.
			doc.getDocumentInformation().setTrapped("True");
			doc.save(trapped);
		}
		ICC_Profile cmyk;
		try (InputStream icc = PreflightJobsTest.class.getResourceAsStream("/CMYK Profiles/USWebCoatedSWOP.icc")) {
			cmyk = ICC_Profile.getInstance(icc);
		}
		Preflight preflight = new Preflight(trapped.getAbsolutePath(), null);
		preflight.verifySigned(new PdfX1aConversion(cmyk), null);
		File out = dir.resolve("out.pdf").toFile();
		preflight.saveAs(out.getAbsolutePath());
		try (PDDocument saved = Loader.loadPDF(out)) {
			assertEquals("True", saved.getDocumentInformation().getTrapped());
		}
	}

	/** The PDF/UA check accepts a table made of THead, TBody and TFoot (ISO 32000-1, Table 337). */
	@Test
	public void uaCheckAcceptsATableWithHeadBodyAndFoot() throws Exception {
		File in = textPdf(dir.resolve("in.pdf").toFile(), "Hello");
		File tagged = dir.resolve("table.pdf").toFile();
		try (PDDocument doc = Loader.loadPDF(in)) {
			// The tree holds only element types, with no marked content linked, so the check can
			// judge the table's shape alone.
			PDStructureTreeRoot root = new PDStructureTreeRoot();
			doc.getDocumentCatalog().setStructureTreeRoot(root);
			PDStructureElement table = child(root, "Table");
			// Each section gets one row with one cell: TH under THead, TD under TBody and TFoot.
			child(child(child(table, "THead"), "TR"), "TH");
			child(child(child(table, "TBody"), "TR"), "TD");
			child(child(child(table, "TFoot"), "TR"), "TD");
			doc.save(tagged);
		}
		StringBuilder findings = new StringBuilder();
		for (PageInfo pi : new Preflight(tagged.getAbsolutePath(), null).verify(new PdfUaProfile(), null).getPages()) {
			findings.append(pi.getDescription()).append('\n');
		}
		assertFalse(findings.toString().contains("Table StructureElement has invalid structure"), findings.toString());
	}

	/**
	 * The PDF/UA check (09-007) accepts a Ruby of RB, RP, RT, RP and reports one of RP, RT, RP,
	 * which lacks the base text (ISO 32000-1, Table 338).
	 */
	@Test
	public void uaCheckMatchesRubyWithParentheses() throws Exception {
		// Both orders are checked in one test; each pass overwrites the same in.pdf and ruby.pdf.
		for (String kids : new String[] { "RB RP RT RP", "RP RT RP" }) {
			File tagged = dir.resolve("ruby.pdf").toFile();
			try (PDDocument doc = Loader.loadPDF(textPdf(dir.resolve("in.pdf").toFile(), "Hello"))) {
				PDStructureTreeRoot root = new PDStructureTreeRoot();
				doc.getDocumentCatalog().setStructureTreeRoot(root);
				PDStructureElement ruby = child(child(root, "P"), "Ruby");
				for (String kid : kids.split(" "))
					child(ruby, kid);
				doc.save(tagged);
			}
			StringBuilder findings = new StringBuilder();
			for (PageInfo pi : new Preflight(tagged.getAbsolutePath(), null).verify(new PdfUaProfile(), null).getPages()) {
				findings.append(pi.getDescription()).append('\n');
			}
			// The sequence that begins with RP has no RB and must be reported; the one that begins
			// with RB must not be.
			assertEquals(kids.startsWith("RP"), findings.toString().contains("Ruby StructureElement has invalid structure"),
					kids + ": " + findings);
		}
	}

	/**
	 * PDF/UA 31-003: a Type 0 font whose embedded CMap has CIDSystemInfo Supplement 2 while its
	 * descendant CID font (an indirect object, as usual) has Supplement 0 is reported.
	 */
	@Test
	public void uaCheckReportsALowerDescendantSupplement() throws Exception {
		File file = dir.resolve("supplement.pdf").toFile();
		try (PDDocument doc = new PDDocument();
				InputStream ttf = PDDocument.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf")) {
			org.apache.pdfbox.pdmodel.PDPage page = new org.apache.pdfbox.pdmodel.PDPage();
			doc.addPage(page);
			// The last argument false loads the font without subsetting it.
			org.apache.pdfbox.pdmodel.font.PDType0Font font = org.apache.pdfbox.pdmodel.font.PDType0Font.load(doc, ttf, false);
			try (org.apache.pdfbox.pdmodel.PDPageContentStream cs = new org.apache.pdfbox.pdmodel.PDPageContentStream(doc, page)) {
				cs.beginText();
				cs.setFont(font, 14);
				cs.showText("Hello");
				cs.endText();
			}
			org.apache.pdfbox.cos.COSDictionary info = new org.apache.pdfbox.cos.COSDictionary();
			info.setString(COSName.REGISTRY, "Adobe");
			info.setString(COSName.ORDERING, "Identity");
			// The CMap's CIDSystemInfo is Adobe-Identity with Supplement 2, the value that must
			// clash with the descendant font's.
			info.setInt(COSName.SUPPLEMENT, 2);
			org.apache.pdfbox.cos.COSStream cmap = doc.getDocument().createCOSStream();
			try (java.io.OutputStream os = cmap.createOutputStream()) {
				// The CMap maps every two-byte code from 0000 to FFFF onto CIDs starting at 0, so
				// glyph lookup is unchanged and only the supplement numbers differ.
				os.write(("/CIDInit /ProcSet findresource begin 12 dict begin begincmap /CMapName /Test-H def\n"
						+ "1 begincodespacerange <0000> <FFFF> endcodespacerange\n1 begincidrange <0000> <FFFF> 0 endcidrange\n"
						+ "endcmap CMapName currentdict /CMap defineresource pop end end\n").getBytes("ISO-8859-1"));
			}
			cmap.setItem(COSName.TYPE, COSName.getPDFName("CMap"));
			cmap.setName(COSName.getPDFName("CMapName"), "Test-H");
			cmap.setItem(COSName.CIDSYSTEMINFO, info);
			// The embedded CMap stream replaces the font's Encoding, while its descendant font is
			// left as PDFBox wrote it.
			font.getCOSObject().setItem(COSName.ENCODING, cmap);
			doc.save(file);
		}
		StringBuilder findings = new StringBuilder();
		for (PageInfo pi : new Preflight(file.getAbsolutePath(), null).verify(new PdfUaProfile(), null).getPages()) {
			findings.append(pi.getDescription()).append('\n');
		}
		assertTrue(findings.toString().contains("supplement numbers are incompatible"), findings.toString());
	}

	/**
	 * Creates an element of the given type with its parent set and appends it to the parent's
	 * kids, so both links exist; it returns the new element so calls can be nested.
	 */
	private static PDStructureElement child(PDStructureNode parent, String type) {
		PDStructureElement element = new PDStructureElement(type, parent);
		parent.appendKid(element);
		return element;
	}
}
