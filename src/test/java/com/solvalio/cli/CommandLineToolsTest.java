/*
 * Runs each tool through JobRun.main in the temp directory with its arguments as typed, then
 * checks the files it wrote. The tool's returned output serves as the assertion message, so a
 * failure shows what the tool printed.
 */
package com.solvalio.cli;

import static jobs.JobRun.main;
import static jobs.JobRun.textPdf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.PDFPassword;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command-line security and print tools, started as their users type them.
 */
public class CommandLineToolsTest {

	@TempDir
	Path dir;

	@Test
	public void pdfSecureCliWritesACopyThatOpensWithThePassword() throws Exception {
		textPdf(dir.resolve("in.pdf").toFile(), "secret text");
		// The copy goes under out/ with the input's name; -setopenpwd and -setpermpwd give the
		// open and permissions passwords.
		String out = main(dir, "com.solvalio.cli.PdfSecureCli", "-setopenpwd", "open", "-setpermpwd", "owner", "-ap", "-dir", "out", "in.pdf");
		String copy = dir.resolve("out/in.pdf").toString();
		assertEquals(1, new ProcessDocument(copy, new PDFPassword("open")).getPageCount(), out);
		// A wrong password must make opening fail.
		assertThrows(Exception.class, () -> new ProcessDocument(copy, new PDFPassword("wrong")));
	}

	@Test
	public void printCliPrintsEveryPageToTheNamedPrinter() throws Exception {
		textPdf(dir.resolve("in.pdf").toFile(), "one", "two", "three");
		// PrintCli runs under hosts.PrinterHost, which is given the printer name "test printer"
		// and out.ps as the file where the output is expected.
		String out = main(dir, "hosts.PrinterHost", "test printer", "out.ps", "com.solvalio.cli2.PrintCli", "-printer", "test printer", "in.pdf");
		String ps = new String(Files.readAllBytes(dir.resolve("out.ps")), StandardCharsets.ISO_8859_1);
		// Each PostScript page starts with a %%Page comment, so three pages give three splits.
		// ISO-8859-1 maps every byte, so decoding cannot fail.
		assertEquals(3, ps.split("\n%%Page: ", -1).length - 1, out);
	}
}
