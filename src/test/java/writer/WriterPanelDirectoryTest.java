package writer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.HeadlessException;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The writer card in directory mode turns the folder's text files into PDF documents.
 */
public class WriterPanelDirectoryTest {

	@TempDir
	File dir;

	@Test
	public void directoryModeTakesTheTextFilesNotThePdfFiles() throws Exception {
		File text = new File(dir, "notes.txt");
		Files.write(text.toPath(), "Golf line one\n".getBytes(StandardCharsets.UTF_8));
		// old.pdf is a PDF already in the folder; directory mode must not take it as input, so no
		// old_out.pdf may appear.
		WriterPanel.write(text, new File(dir, "old.pdf"));

		WriterPanel panel = new WriterPanel();
		panel.getDirectoryButton().setSelected(true);
		panel.openFile(dir);
		// the files are written before the summary, which cannot show headless
		assertThrows(HeadlessException.class, panel::save);
		// The text file notes.txt is written as notes.pdf beside it.
		assertTrue(new File(dir, "notes.pdf").isFile());
		assertFalse(new File(dir, "old_out.pdf").exists());
	}
}
