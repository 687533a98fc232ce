/*
 * Writes PDFs of blank 612 point wide pages whose heights tell the pages apart, then calls
 * AssemblePanel's static split and merge directly and checks file names, page counts and page
 * order by those heights; the last test runs the panel's processDirectory on the temporary
 * directory.
 */
package assemble;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.graphics.ProcessDocument;

import java.awt.HeadlessException;
import java.io.File;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The showcase's assemble card: splitting a document into one file per page and merging
 * documents, as PageSplitter and MergeDocuments do.
 */
public class AssemblePanelTest {

	@TempDir
	Path dir;

	/**
	 * One blank page per height, in order; the heights are what later assertions use to recognise
	 * a page.
	 */
	private File write(String name, double... heights) throws Exception {
		ProcessDocument doc = new ProcessDocument();
		for (double h : heights) {
			doc.addBlankPage(612, h);
		}
		File f = dir.resolve(name).toFile();
		doc.saveDocument(f.getAbsolutePath());
		return f;
	}

	@Test
	public void splitWritesOneNumberedFilePerPage() throws Exception {
		File input = write("in.pdf", 792, 500, 300);
		Vector<File> files = AssemblePanel.split(input, dir.resolve("out.pdf").toFile(), null);
		assertEquals(3, files.size());
		for (int i = 0; i < 3; i++) {
			File f = files.get(i);
			// Names come from the output name: out.pdf gives out_page_1.pdf to out_page_3.pdf,
			// counting from 1.
			assertEquals("out_page_" + (i + 1) + ".pdf", f.getName());
			ProcessDocument part = new ProcessDocument(f, null);
			assertEquals(1, part.getPageCount());
		}
		// the page order is kept: the second file holds the 500 point high page
		assertEquals(500, new ProcessDocument(files.get(1), null).getPage(0).getDisplayHeight(), 0.001);
	}

	@Test
	public void mergeAppendsAllPagesInOrder() throws Exception {
		File a = write("a.pdf", 792, 700);
		File b = write("b.pdf", 400);
		File merged = dir.resolve(AssemblePanel.MERGED_NAME).toFile();
		AssemblePanel.merge(new File[] { a, b }, merged, null);
		assertTrue(merged.isFile());
		ProcessDocument doc = new ProcessDocument(merged, null);
		assertEquals(3, doc.getPageCount());
		// a has two pages, so index 2 is b's only page, the 400 point one.
		assertEquals(400, doc.getPage(2).getDisplayHeight(), 0.001);
	}

	@Test
	public void mergingAFolderTwiceGivesTheSameDocument() throws Exception {
		write("a.pdf", 792, 700);
		write("b.pdf", 400);
		AssemblePanel panel = new AssemblePanel();
		for (int i = 0; i < 2; i++) {
			// the merge is done before its message, which cannot show headless
			assertThrows(HeadlessException.class, () -> panel.processDirectory(dir.toFile()));
		}
		// After two runs the merged file holds 3 pages, not 6: the second run must not merge the
		// first run's output along with a.pdf and b.pdf.
		assertEquals(3, new ProcessDocument(dir.resolve(AssemblePanel.MERGED_NAME).toFile(), null).getPageCount());
	}
}
