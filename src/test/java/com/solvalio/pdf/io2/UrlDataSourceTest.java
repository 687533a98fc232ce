package com.solvalio.pdf.io2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A document read from a URL chunk by chunk, saved before any of its bytes were read.
 */
class UrlDataSourceTest {

	@Test
	void savingBeforeReadingWritesTheRemoteBytes(@TempDir Path dir) throws Exception {
		byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1);
		Path file = Files.write(dir.resolve("doc.pdf"), pdf);
		// writeTo is called before any read, so it has to fetch the bytes itself. The result must
		// match the file byte for byte.
		UrlDataSource source = new UrlDataSource(file.toUri().toURL(), 1024);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		source.writeTo(out);
		assertArrayEquals(pdf, out.toByteArray());
	}
}
