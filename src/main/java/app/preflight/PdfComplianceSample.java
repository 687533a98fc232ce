package app.preflight;

import com.solvalio.db.d_2;
import com.solvalio.db.compliance.tb;
import com.solvalio.db.document.e_2;
import com.solvalio.pdf.PDFException;

import java.io.IOException;

public class PdfComplianceSample {

	public static void main(String[] args) {
		try {
			System.out.println("Starting");

			// create the new preflight object
			d_2 preflight = new d_2("C:\\input.pdf", null);

			// verify the PDF and find out if is compliant
			e_2 report = preflight.b(new tb(), null);
			if (report.c()) {
				System.out.println("PDF is compliant");
			} else {
				System.out.println("PDF is not compliant");
				// On failure the errors are applied and a 612 by 792 point visual report is saved;
				// a compliant file produces no output file.
				preflight.b(report);
				// create a visual report to find the location of errors
				preflight.b(report, 612, 792);
				// save the visual report as a PDF file
				preflight.d("C:\\validationreport.pdf");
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
