/*
 * Finds a destination name that the document does not already use, gives it to page 0, spawns that
 * page at every third index from 3, and saves.
 */
package app.examples;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.PDFException;

import java.io.IOException;

public class SectionHeaderInserter {
	public static void main(String[] args) {
		try {

			ProcessDocument doc = new ProcessDocument("C:\\myfolder\\input.pdf", null);
			String destName = "sectionHeader";
			int i = 0;
			// Appends a rising counter until the name is free; if "sectionHeader" and
			// "sectionHeader0" exist, the result is "sectionHeader1".
			while (doc.getDestinationList().contains(destName)) {
				destName = "sectionHeader" + i++;
			}
			doc.addPageName(0, destName, true);
			
			// pages is read once, so the loop bound stays the same while pages are spawned.
			for (int pageCount = 3, pages = doc.getPageCount(); pageCount < pages; pageCount += 3) {
				doc.spawnPage(destName, pageCount);
			}
			doc.saveDocument("C:\\myfolder\\output.pdf");
		} catch (PDFException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
