/*
 * Checks that a named page can be spawned as an extra page, and that the copy and the name both
 * survive a save and reload.
 */
package com.solvalio.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/**
 * Named pages and spawning copies of them, as the SectionHeaderInserter sample does.
 */
public class PageNamesTest {

	@Test
	public void namedPageIsSpawnedAndTheDocumentSaves() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		for (int i = 0; i < 4; i++) {
			doc.addBlankPage(612, 792);
		}
		doc.addPageName(0, "sectionHeader", true);
		assertTrue(doc.getDestinationList().contains("sectionHeader"));
		// A copy of the named page goes in at index 3 of four pages, so the reread document has 4
		// + 1 = 5.
		doc.spawnPage("sectionHeader", 3);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveDocument(out);
		ProcessDocument back = new ProcessDocument(new ByteArrayInputStream(out.toByteArray()), null);
		assertEquals(5, back.getPageCount());
		assertTrue(back.getDestinationList().contains("sectionHeader"));
	}
}
