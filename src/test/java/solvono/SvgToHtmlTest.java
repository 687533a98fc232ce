package solvono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SvgToHtml wraps the SVG files of a directory into HTML pages next to them.
 */
public class SvgToHtmlTest {

	@TempDir
	Path dir;

	@Test
	public void svgFilesOfADirectoryGetAnHtmlPageOthersAreSkipped() throws Exception {
		Files.write(dir.resolve("page1.svg"), "<svg>\n<rect/>\n</svg>\n".getBytes(StandardCharsets.UTF_8));
		// A non-SVG file checks that only .svg files are converted.
		Files.write(dir.resolve("notes.txt"), "text".getBytes(StandardCharsets.UTF_8));

		// The only argument is the directory to scan.
		SvgToHtml.main(new String[] { dir.toString() });

		String html = new String(Files.readAllBytes(dir.resolve("page1.html")), StandardCharsets.UTF_8);
		// the lines are copied without their line breaks
		assertEquals("<html><body><svg><rect/></svg></body></html>", html);
		// The text file gets no HTML page.
		assertFalse(new File(dir.toFile(), "notes.html").exists());
	}
}
