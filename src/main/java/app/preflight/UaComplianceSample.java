package app.preflight;

import com.solvalio.db.Preflight;
import com.solvalio.db.compliance.PdfUaProfile;
import com.solvalio.db.document.Document2;
import com.solvalio.pdf.PDFException;

import java.io.IOException;

public class UaComplianceSample {

	public static void main(String[] args) {
		try {
			System.out.println("Starting");

			// create the new preflight object
			Preflight preflight = new Preflight("C:\\tmp\\input.pdf", null);

			// create a verifier for PDF/UA
			PdfUaProfile verifier = new PdfUaProfile();

			// verify the PDF and find out if is compliant
			Document2 report = preflight.verify(verifier, null);
			// When c() is true no output is saved; otherwise the errors are marked and a report is
			// written.
			if (report.isClean()) {
				System.out.println("PDF is PDF/UA compliant");
			} else {
				System.out.println("PDF is not PDF/UA compliant");
				preflight.finish(report);
				// create a visual report to find the location of errors
				preflight.processRange(report, 612, 792);
				// save the visual report as a PDF file
				preflight.saveAs("C:\\tmp\\validationreport.pdf");
			}

		} catch (PDFException e) {
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		} catch (Throwable e) {
			System.out.println(e);
		}
	}
}
