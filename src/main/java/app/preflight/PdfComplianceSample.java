package app.preflight;

import com.solvalio.db.Preflight;
import com.solvalio.db.compliance.Pdfa1bVerifier;
import com.solvalio.db.document.Document2;
import com.solvalio.pdf.PDFException;

import java.io.IOException;

public class PdfComplianceSample {

	public static void main(String[] args) {
		try {
			System.out.println("Starting");

			// create the new preflight object
			Preflight preflight = new Preflight("C:\\input.pdf", null);

			// verify the PDF and find out if is compliant
			Document2 report = preflight.verify(new Pdfa1bVerifier(), null);
			if (report.isClean()) {
				System.out.println("PDF is compliant");
			} else {
				System.out.println("PDF is not compliant");
				// On failure the errors are applied and a 612 by 792 point visual report is saved;
				// a compliant file produces no output file.
				preflight.finish(report);
				// create a visual report to find the location of errors
				preflight.processRange(report, 612, 792);
				// save the visual report as a PDF file
				preflight.saveAs("C:\\validationreport.pdf");
			}

		} catch (PDFException e) {
			// Every failure is only printed, so the process exits normally even on error.
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		} catch (Throwable e) {
			System.out.println(e);
		}
	}
}
