package jobs;

import com.solvalio.graphics.PdfGraphics2D;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a job's main as its users do: in its own JVM, in a working directory that holds its input
 * (the samples read and write fixed file names there), headless.
 */
public final class JobRun {

	private JobRun() {
	}

	/** Runs mainClass with args in dir; returns what it printed (output and errors). */
	public static String main(Path dir, String mainClass, String... args) throws Exception {
		// The child runs this JVM's own java binary and classpath, so the job loads the same
		// classes as the test. Headless lets AWT-using samples run without a display. user.home
		// points at dir, so anything written under the home directory stays in the temporary
		// directory.
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
				"-Duser.home=" + dir, "-cp", System.getProperty("java.class.path"), mainClass));
		cmd.addAll(Arrays.asList(args));
		File log = dir.resolve("job-output.txt").toFile();
		// Output and errors go to one file in dir rather than to pipes, so nothing has to drain
		// them while the job runs.
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log).start();
		// After 120 seconds the job is killed and the test fails, so a hung sample cannot outlive
		// the test.
		if (!p.waitFor(120, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new AssertionError(mainClass + " did not end");
		}
		// Read only after the process has ended, so the log is complete.
		return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
	}

	/** Writes a letter-size PDF with one page per text (the text drawn near the top), made by the library. */
	public static File textPdf(File file, String... pageTexts) throws Exception {
		ProcessDocument doc = new ProcessDocument();
		for (String text : pageTexts) {
			PdfPage page = doc.addBlankPage(612, 792);
			page.drawText(text, PdfGraphics2D.PLAIN_FONT.deriveFont(12f), Color.black, 72, 72, null);
		}
		// A bare relative name has no parent.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		doc.saveDocument(file.getAbsolutePath());
		return file;
	}

	/** Writes a one-page PDF with a text field "name" holding "John Smith", shown by its appearance stream. */
	public static File formPdf(File file) throws Exception {
		String ap = "BT /Helv 12 Tf 2 5 Td (John Smith) Tj ET";
		// /Length is ap.length(), which equals the byte count only because ap is plain ASCII.
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R /AcroForm << /Fields [4 0 R] >> >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Annots [4 0 R] >>",
				"<< /Type /Annot /Subtype /Widget /FT /Tx /T (name) /V (John Smith) /Rect [100 700 300 720] /P 3 0 R /F 4 /AP << /N 5 0 R >> >>",
				"<< /Type /XObject /Subtype /Form /BBox [0 0 200 20] /Resources << /Font << /Helv << /Type /Font /Subtype /Type1 /BaseFont /Helvetica >> >> >> /Length "
						+ ap.length() + " >>\nstream\n" + ap + "\nendstream" };
		// Unlike textPdf, there is no null check here: file must have a parent directory.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), pdfBytes(objs));
		return file;
	}

	/** A PDF file's bytes whose objects 1, 2, ... are the given ones, object 1 its catalog. */
	public static byte[] pdfBytes(String... objs) {
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		// Entry 0 heads the free list with generation 65535. The count includes it, so three
		// objects give "0 4".
		StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objs.length; i++) {
			// Each offset is taken before its object is appended. Characters count as bytes
			// because ISO-8859-1 turns each char into exactly one byte.
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		// startxref must hold the offset of the "xref" keyword itself.
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size " + (objs.length + 1) + " /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** The text of page index of a PDF file. */
	public static String pageText(File file, int index) throws Exception {
		return new ProcessDocument(file.getAbsolutePath(), null).getPage(index).getTextLayer().getPlainText();
	}
}
