package app.preflight;

import com.solvalio.db.d_2;
import com.solvalio.db.compliance.lb;
import com.solvalio.db.compliance.ob;
import com.solvalio.db.document.e_2;
import com.solvalio.pdf.PDFException;

import java.io.IOException;

public class PdfaConversionSample {

	public static void main(String[] args) {
		try {
			System.out.println("Starting");

			// create the new preflight object
			d_2 preflight = new d_2("C:\\input.pdf", null);

			// Prepare the conversion settings object
			ob converter = new ob();
			// These settings come from converter.
			lb settings = converter.c();
			settings.b(0);
			settings.e(1);
			settings.c(0);

			// convert the PDF and find out if it succeeded
			e_2 report = preflight.b(new ob(), null);
			if (report.c()) {
				System.out.println("PDF was converted successfully");
				// The converted document is saved only when the report's c() is true.
				preflight.d("C:\\output_pdfa.pdf");
			} else {
				System.out.println("PDF was not converted, see report");
				preflight.b(report);
				// create a visual report to find the location of errors
				preflight.b(report, 612, 792);
				// save the visual report as a PDF file
				preflight.d("C:\\conversionreport.pdf");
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
