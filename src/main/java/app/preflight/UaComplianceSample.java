package app.preflight;

import com.solvalio.db.d_2;
import com.solvalio.db.compliance.k_2;
import com.solvalio.db.document.e_2;
import com.solvalio.pdf.PDFException;

import java.io.IOException;

public class UaComplianceSample {

	public static void main(String[] args) {
		try {
			System.out.println("Starting");

			// create the new preflight object
			d_2 preflight = new d_2("C:\\tmp\\input.pdf", null);

			// create a verifier for PDF/UA
			k_2 verifier = new k_2();

			// verify the PDF and find out if is compliant
			e_2 report = preflight.b(verifier, null);
			// When c() is true no output is saved; otherwise the errors are marked and a report is
			// written.
			if (report.c()) {
				System.out.println("PDF is PDF/UA compliant");
			} else {
				System.out.println("PDF is not PDF/UA compliant");
				preflight.b(report);
				// create a visual report to find the location of errors
				preflight.b(report, 612, 792);
				// save the visual report as a PDF file
				preflight.d("C:\\tmp\\validationreport.pdf");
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
