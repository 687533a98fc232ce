/*
 * Each test writes input PDFs with JobRun.textPdf or ProcessDocument under a temporary directory,
 * runs one sample's main there through JobRun.main (the watermark servlet through
 * hosts.ServletHost), and reopens the output to check labels, page counts, stamped text, XObjects,
 * bookmarks or destinations. The string main returns is the assertion message throughout.
 */
package app.examples;

import static jobs.JobRun.main;
import static jobs.JobRun.pageText;
import static jobs.JobRun.textPdf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.actions.GotoAction;
import com.solvalio.pdf.objects.PdfDictionary;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The stamp, page label, page layout, bookmark and watermark samples, each run by its main (the
 * servlet through the container stand-in hosts.ServletHost) on PDFs made by the library.
 */
public class StampLayoutJobsTest {

	@TempDir
	Path dir;

	private File file(String name) {
		return dir.resolve(name).toFile();
	}

	/**
	 * Reopens a saved file; each call gives a separate ProcessDocument.
	 */
	private static ProcessDocument open(File f) throws Exception {
		return new ProcessDocument(f.getAbsolutePath(), null);
	}

	/** The form XObjects a page draws. */
	private static int forms(PdfPage page) throws Exception {
		// Counts every entry of the page's XObject resources, whatever its subtype; a page without
		// them gives 0.
		PdfDictionary xobjects = (PdfDictionary) page.getResourceDictionary().getResolved("XObject");
		return xobjects == null ? 0 : xobjects.size();
	}

	@Test
	public void pageNumberStamperLabelsTheFirstPagesInRomanNumbers() throws Exception {
		textPdf(file("C:/test/myfile.pdf"), "a", "b", "c", "d");
		String out = main(dir, "app.examples.PageNumberStamper");
		ProcessDocument doc = open(file("C:/test/out.pdf"));
		// Labels are "page " plus upper-case roman numerals, so index 2 reads III.
		assertEquals("page I", doc.getPageLabel(0), out);
		assertEquals("page III", doc.getPageLabel(2), out);
	}

	/** A label range the file had, starting inside the first three pages, gives way to the new labels. */
	@Test
	public void pageNumberStamperReplacesALabelRangeTheFileHad() throws Exception {
		ProcessDocument labelled = open(textPdf(file("C:/test/plain.pdf"), "a", "b", "c", "d"));
		// Gives the file a decimal ("D") label range of its own before the sample runs.
		labelled.setPageLabels(new int[] { 2, 3 }, null, "D", 1);
		labelled.saveDocument(file("C:/test/myfile.pdf").getAbsolutePath());
		String out = main(dir, "app.examples.PageNumberStamper");
		// Page index 2 falls in the old range, yet it must read the sample's roman label, not a
		// decimal one.
		assertEquals("page III", open(file("C:/test/out.pdf")).getPageLabel(2), out);
	}

	@Test
	public void textStampSampleDrawsTheTextOnTheFirstPage() throws Exception {
		textPdf(file("C:\\myfolder\\input.pdf"), "body", "more");
		String out = main(dir, "app.examples.TextStampSample");
		File stamped = file("C:\\myfolder\\output.pdf");
		assertTrue(pageText(stamped, 0).contains("NEW TEXT"), out);
		assertFalse(pageText(stamped, 1).contains("NEW TEXT"), out);
	}

	@Test
	public void sectionHeaderInserterSpawnsTheFirstPageEveryThirdPage() throws Exception {
		textPdf(file("C:\\myfolder\\input.pdf"), "Header", "p2", "p3", "p4", "p5");
		String out = main(dir, "app.examples.SectionHeaderInserter");
		File result = file("C:\\myfolder\\output.pdf");
		// Five pages get one copy of the first page, at index 3: 5 + 1 = 6.
		assertEquals(6, open(result).getPageCount(), out);
		assertTrue(pageText(result, 3).contains("Header"), out);
		// The output must also carry a named destination called sectionHeader.
		assertTrue(open(result).getDestinationList().contains("sectionHeader"), out);
	}

	/** Ten pages get three copies, at 3, 6 and 9: the copies spawned do not extend the loop. */
	@Test
	public void sectionHeaderInserterSpawnsThreeCopiesIntoTenPages() throws Exception {
		textPdf(file("C:\\myfolder\\input.pdf"), "Header", "p2", "p3", "p4", "p5", "p6", "p7", "p8", "p9", "p10");
		String out = main(dir, "app.examples.SectionHeaderInserter");
		assertEquals(13, open(file("C:\\myfolder\\output.pdf")).getPageCount(), out);
	}

	@Test
	public void pageFitScalerShrinksWidePagesOntoLetterPages() throws Exception {
		ProcessDocument wide = new ProcessDocument();
		// One page twice the letter width (1224 by 792) and one letter page, so only the first
		// needs shrinking.
		wide.addBlankPage(1224, 792);
		wide.addBlankPage(612, 792);
		wide.saveDocument(file("input.pdf").getAbsolutePath());
		String out = main(dir, "app.examples.PageFitScaler");
		ProcessDocument doc = open(file("output.pdf"));
		assertEquals(2, doc.getPageCount(), out);
		assertEquals(612, doc.getPage(0).getDisplayWidth(), 0.001, out);
		// The wide page is drawn onto its new page as a single form XObject.
		assertEquals(1, forms(doc.getPage(0)), out);
	}

	@Test
	public void pagesGridLayoutPutsFourPagesOnEachPage() throws Exception {
		textPdf(file("C:/temp/manchester.pdf"), "1", "2", "3", "4", "5");
		String out = main(dir, "app.examples.PagesGridLayout");
		ProcessDocument doc = open(file("C:/temp/out.pdf"));
		// Five pages, four to a sheet: ceil(5 / 4) = 2 pages, the first with 4 forms and the last
		// with 1.
		assertEquals(2, doc.getPageCount(), out);
		assertEquals(4, forms(doc.getPage(0)), out);
		assertEquals(1, forms(doc.getPage(1)), out);
	}

	@Test
	public void bookmarkCreatorAddsABookmarkToEachPage() throws Exception {
		textPdf(file("input.pdf"), "a", "b", "c");
		String out = main(dir, "app.examples.BookmarkCreator");
		Bookmark root = open(file("output.pdf")).getRootBookmark();
		assertEquals(3, root.getChildCount(), out);
		assertEquals("Page 3", root.getChildBookmarkAt(2).getTitle(), out);
		// Titles count from 1 but the GotoAction's page index counts from 0: "Page 3" targets
		// index 2.
		assertEquals(2, ((GotoAction) root.getChildBookmarkAt(2).getActions().get(0)).getPage().getPageIndex(), out);
	}

	@Test
	public void watermarkServletSendsThePagesMarkedConfidential() throws Exception {
		textPdf(file("input.pdf"), "a", "b");
		String out = main(dir, "hosts.ServletHost", "app.examples.WatermarkServlet", "report.pdf");
		// The servlet's content type reaches the output returned by main.
		assertTrue(out.contains("application/pdf"), out);
		assertEquals(2, open(file("report.pdf")).getPageCount(), out);
		// The mark is checked on the last page too, not just the first.
		assertTrue(pageText(file("report.pdf"), 1).contains("Confidential"), out);
	}
}
