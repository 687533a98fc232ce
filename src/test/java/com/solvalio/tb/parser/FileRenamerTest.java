package com.solvalio.tb.parser;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.Test;

public class FileRenamerTest {

	/**
	 * FileRenamer works on a fixed directory name; outside Windows that name is a single relative
	 * directory in the working directory, which the test creates and removes again.
	 */
	@Test
	public void stripsPrefixFromEveryFileName() throws IOException {
		File dir = new File("C:\\sample\\testData\\data\\pdfa1b_originalset");
		// mkdirs returns false when the directory already exists, hence the isDirectory
		// alternative.
		assertTrue(dir.mkdirs() || dir.isDirectory());
		File tagged = new File(dir, "pdfa1b_originalset;isartor-6-1-2-t01-fail-a.pdf");
		File plain = new File(dir, "plain.pdf");
		File renamed = new File(dir, "isartor-6-1-2-t01-fail-a.pdf");
		try {
			assertTrue(tagged.createNewFile());
			assertTrue(plain.createNewFile());

			// Only the name with the prefix and ';' changes, to the part after ';'; plain.pdf has
			// neither.
			FileRenamer.main(new String[0]);

			assertFalse(tagged.exists());
			assertTrue(renamed.exists());
			assertTrue(plain.exists());
		} finally {
			// dir.delete only succeeds once all three files are gone, so it comes last.
			tagged.delete();
			renamed.delete();
			plain.delete();
			dir.delete();
		}
	}
}
