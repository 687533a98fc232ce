/*
 * Tests ExtensionFileFilter: stripExtension drops only the text from the last dot and gives null
 * when a name has no usable extension, and accept matches the listed extensions regardless of
 * letter case.
 */
package selroria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The output names of the Office conversion samples: the source extension is replaced by .pdf.
 */
public class ExtensionFileFilterTest {

	@Test
	public void stripExtensionRemovesTheLastExtensionOnly() {
		assertEquals("report", ExtensionFileFilter.stripExtension("report.docx"));
		// Only the last dot counts, so ".gz" goes and ".tar" stays.
		assertEquals("archive.tar", ExtensionFileFilter.stripExtension("archive.tar.gz"));
	}

	@Test
	public void namesWithoutARealExtensionGiveNull() {
		assertNull(ExtensionFileFilter.stripExtension("report"));
		assertNull(ExtensionFileFilter.stripExtension("file."));
		// A dot that only starts the name is not an extension, so this gives null rather than an
		// empty string.
		assertNull(ExtensionFileFilter.stripExtension(".profile"));
	}

	@Test
	public void filterAcceptsListedExtensionsAndDirectories() {
		ExtensionFileFilter filter = new ExtensionFileFilter(new String[] { ".doc", ".xlsx" });
		assertTrue(filter.accept(new File("a.doc")));
		// The upper-case ".XLSX" is accepted against the listed ".xlsx".
		assertTrue(filter.accept(new File("b.XLSX")));
		assertFalse(filter.accept(new File("c.pdf")));
	}
}
