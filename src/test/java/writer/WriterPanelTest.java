package writer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.graphics.ProcessDocument;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import text.TextPanel;

/**
 * The showcase's writer and text cards: a text file becomes a PDF document (as TextFileToPdf
 * does), and its text is extracted again.
 */
public class WriterPanelTest {

	@TempDir
	Path dir;

	@Test
	public void longTextRunsOverSeveralPagesAndIsExtractedAgain() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= 100; i++) {
			text.append("Line number ").append(i).append('\n');
		}
		File input = dir.resolve("in.txt").toFile();
		Files.write(input.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		File pdf = dir.resolve("in.pdf").toFile();

		// 648 points of usable height at 13.2 points per line hold 49 lines
		int pages = WriterPanel.write(input, pdf);
		// 100 lines at 49 a page fill two pages and leave 2 lines for a third.
		assertEquals(3, pages);
		assertEquals(3, new ProcessDocument(pdf, null).getPageCount());

		File txt = dir.resolve("in.txt.out").toFile();
		TextPanel.extract(pdf, txt, null);
		String extracted = new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8);
		// Unlicensed, the extraction marks a few words of each page as DEMO (the demo mode the
		// jobs run in): every other word comes back, in order.
		String[] words = extracted.trim().split("\\s+");
		// Three words per line give 300 for 100 lines; a DEMO mark takes the place of a word
		// rather than adding one.
		assertEquals(300, words.length, extracted);
		int marked = 0;
		for (int i = 0; i < words.length; i++) {
			String[] line = { "Line", "number", Integer.toString(i / 3 + 1) };
			if (words[i].contains("DEMO")) {
				marked++;
			} else {
				assertEquals(line[i % 3], words[i], extracted);
			}
		}
		assertTrue(marked <= 5 * pages, extracted);
	}

	@Test
	public void longLinesAreWrappedAndEmptyFilesGiveOneBlankPage() throws Exception {
		File empty = dir.resolve("empty.txt").toFile();
		Files.write(empty.toPath(), new byte[0]);
		assertEquals(1, WriterPanel.write(empty, dir.resolve("empty.pdf").toFile()));

		StringBuilder longLine = new StringBuilder();
		for (int i = 0; i < 70 * 60; i++) {
			longLine.append('x');
		}
		// 4200 characters at 70 per line are 60 lines, more than one page holds
		File wide = dir.resolve("wide.txt").toFile();
		Files.write(wide.toPath(), longLine.toString().getBytes(StandardCharsets.UTF_8));
		// The 60 wrapped lines overflow the 49 a page holds, so the last 11 go to a second page.
		assertEquals(2, WriterPanel.write(wide, dir.resolve("wide.pdf").toFile()));
	}
}
