package text;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The showcase's text card: it shows the text of the shipped sample /jpdftext.pdf, and its
 * action extracts the text of a PDF into a UTF-8 text file.
 */
public class TextPanelTest {

	@TempDir
	File dir;

	@Test
	public void sampleTextIsShownAndExtractedToAFile() throws Exception {
		TextPanel panel = new TextPanel();
		panel.setSampleFile("/jpdftext.pdf");
		String text = panel.loadSample();
		assertTrue(text != null && text.contains("Text Extraction Sample"), text);

		// processDocument takes files, so the bundled sample is first copied out of the class path
		// into the temporary folder.
		File pdf = new File(dir, "sample.pdf");
		try (java.io.InputStream in = getClass().getResourceAsStream("/jpdftext.pdf")) {
			Files.copy(in, pdf.toPath());
		}
		File txt = new File(dir, "sample.txt");
		panel.processDocument(pdf, txt);
		// The extracted file is read as UTF-8, the encoding the card writes it in.
		assertTrue(new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8).contains("Text Extraction Sample"));
	}
}
