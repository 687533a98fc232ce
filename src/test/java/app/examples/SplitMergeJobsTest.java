/*
 * Builds input PDFs with JobRun.textPdf, one page per string as the counts asserted here require,
 * runs a split, copy or merge sample's main in a temporary directory, then reopens its output to
 * count pages and read one page's text.
 */
package app.examples;

import static jobs.JobRun.main;
import static jobs.JobRun.pageText;
import static jobs.JobRun.textPdf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.graphics.ProcessDocument;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The split, copy and merge samples, each run by its main on PDFs made by the library. (The merge
 * dialog app.pdf.MergeDialog runs the calls of MergeDocuments; app.examples.MergeDialog is a
 * window without actions.)
 */
public class SplitMergeJobsTest {

	@TempDir
	Path dir;

	private File file(String name) {
		return dir.resolve(name).toFile();
	}

	/**
	 * Opens the saved file anew on each call, so the count comes from the bytes on disk.
	 */
	private static int pages(File f) throws Exception {
		return new ProcessDocument(f.getAbsolutePath(), null).getPageCount();
	}

	@Test
	public void pageSplitterWritesOneFilePerPage() throws Exception {
		textPdf(file("input.pdf"), "one", "two", "three");
		String out = main(dir, "app.examples.PageSplitter");
		for (int i = 1; i <= 3; i++) {
			// Output names are numbered from 1, not 0: three pages give output_page_1 to
			// output_page_3.
			assertEquals(1, pages(file("output_page_" + i + ".pdf")), out);
		}
		// The second file must hold the second page, so the split keeps page order.
		assertTrue(pageText(file("output_page_2.pdf"), 0).contains("two"), out);
	}

	@Test
	public void pdfPageCopierCopiesEveryPage() throws Exception {
		textPdf(file("C:/test/input.pdf"), "one", "two", "three");
		String out = main(dir, "app.examples.PdfPageCopier");
		// The output uses the same folder string as the input.
		File copy = file("C:/test/output.pdf");
		assertEquals(3, pages(copy), out);
		assertTrue(pageText(copy, 2).contains("three"), out);
	}

	@Test
	public void mergeDocumentsAppendsTheSecondDocument() throws Exception {
		textPdf(file("doc1.pdf"), "first", "second");
		textPdf(file("doc2.pdf"), "third");
		String out = main(dir, "app.pdf.MergeDocuments");
		File merged = file("merged.pdf");
		assertEquals(3, pages(merged), out);
		// doc1 has two pages, so index 2 is doc2's first page: 2 + 1 = 3 pages in all.
		assertTrue(pageText(merged, 2).contains("third"), out);
	}

	@Test
	public void splitDocumentWritesTwoHalves() throws Exception {
		textPdf(file("doc1.pdf"), "p1", "p2", "p3", "p4");
		String out = main(dir, "app.pdf.SplitDocument");
		assertEquals(2, pages(file("split1.pdf")), out);
		assertEquals(2, pages(file("split2.pdf")), out);
		// Four pages split into halves of two, so split2 starts at p3.
		assertTrue(pageText(file("split2.pdf"), 0).contains("p3"), out);
	}
}
