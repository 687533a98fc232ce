/*
 * Checks that PageResources.rewriteContent replaces a resource name a merge renamed, here R0 to
 * R0_1, in the operands of sh, scn and BDC. The helper builds the rename table keyed by resource
 * category, wraps the content in a PdfStream and decodes the rewritten bytes back to text.
 */
package com.solvalio.pdf.font3;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalio.pdf.objects.PdfStream;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/**
 * Content rewritten after a resource merge renamed some of its names.
 */
public class PageResourcesTest {

	private static String rewrite(String category, String content) throws Exception {
		Hashtable<String, String> renamed = new Hashtable<String, String>();
		renamed.put("R0", "R0_1");
		Hashtable<String, Hashtable<String, String>> renamedEntries = new Hashtable<String, Hashtable<String, String>>();
		renamedEntries.put(category, renamed);
		PdfStream stream = new PdfStream();
		// ISO-8859-1 maps each char to one byte and back, so the text round-trips unchanged apart
		// from the renames.
		stream.setData(content.getBytes(StandardCharsets.ISO_8859_1));
		return new String(PageResources.rewriteContent(renamedEntries, stream), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void renamedShadingsPatternsAndPropertiesAreRewritten() throws Exception {
		assertEquals("q /R0_1 sh Q", rewrite("Shading", "q /R0 sh Q"));
		assertEquals("q /Pattern cs /R0_1 scn Q", rewrite("Pattern", "q /Pattern cs /R0 scn Q"));
		assertEquals("/OC /R0_1 BDC EMC", rewrite("Properties", "/OC /R0 BDC EMC"));
	}
}
