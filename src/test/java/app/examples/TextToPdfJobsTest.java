package app.examples;

import static jobs.JobRun.main;
import static jobs.JobRun.pageText;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.graphics.ProcessDocument;

import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The two text-to-PDF samples (TextFileToPdf, app.printing.TextToPdf), run by their mains: the
 * text file's lines are wrapped at the margins and flow over letter pages.
 */
public class TextToPdfJobsTest {

	@TempDir
	Path dir;

	private void check(String mainClass) throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= 80; i++) {
			text.append("Line ").append(i).append(i == 1 ? " is long enough to be wrapped at the right margin of the page, which"
					+ " is four hundred sixty eight points wide" : "").append('\n');
		}
		Files.write(dir.resolve("C:\\myfolder\\input.txt"), text.toString().getBytes("US-ASCII"));
		String out = main(dir, mainClass);
		File pdf = dir.resolve("C:\\myfolder\\output.pdf").toFile();
		ProcessDocument doc = new ProcessDocument(pdf.getAbsolutePath(), null);
		assertTrue(doc.getPageCount() > 1, out);
		assertTrue(pageText(pdf, 0).contains("Line 2"), out);
		// the long line is wrapped: its end stays inside the right margin (x 540)
		for (Point2D[] quad : doc.getPage(0).findText("points wide", false, false).get(0).getPDFQuadrilaterals()) {
			for (Point2D p : quad) {
				assertTrue(p.getX() <= 541, "x " + p.getX());
			}
		}
		// The last line on the last page shows that no line was lost at a page break.
		assertTrue(pageText(pdf, doc.getPageCount() - 1).contains("Line 80"), out);
	}

	/** Blank lines that run past the bottom margin start a new page too: the text after them is kept. */
	private void checkBlankLines(String mainClass) throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= 40; i++) {
			text.append("Line ").append(i).append('\n');
		}
		// Forty lines plus twenty blank ones run past one page, so the closing text has to land on
		// a later page.
		text.append("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n").append("After the blank lines\n");
		Files.write(dir.resolve("C:\\myfolder\\input.txt"), text.toString().getBytes("US-ASCII"));
		String out = main(dir, mainClass);
		File pdf = dir.resolve("C:\\myfolder\\output.pdf").toFile();
		ProcessDocument doc = new ProcessDocument(pdf.getAbsolutePath(), null);
		assertTrue(pageText(pdf, doc.getPageCount() - 1).contains("After the blank lines"), out);
	}

	@Test
	public void textFileToPdfFlowsTheLinesOverPages() throws Exception {
		check("app.examples.TextFileToPdf");
	}

	@Test
	public void textToPdfFlowsTheLinesOverPages() throws Exception {
		check("app.printing.TextToPdf");
	}

	@Test
	public void textFileToPdfBreaksThePageOnBlankLines() throws Exception {
		checkBlankLines("app.examples.TextFileToPdf");
	}

	@Test
	public void textToPdfBreaksThePageOnBlankLines() throws Exception {
		checkBlankLines("app.printing.TextToPdf");
	}
}
