package app.preflight;

import com.solvalio.db.Preflight;
import com.solvalio.db.compliance.ComplianceOptions;
import com.solvalio.db.compliance.PdfA1bConversion;
import com.solvalio.db.document.Document2;
import com.solvalio.pdf.PDFException;

import java.io.IOException;

public class PdfaConversionSample {

	public static void main(String[] args) {
		try {
			System.out.println("Starting");

			// create the new preflight object
			Preflight preflight = new Preflight("C:\\input.pdf", null);

			// Prepare the conversion settings object
			PdfA1bConversion converter = new PdfA1bConversion();
			// These settings come from converter.
			ComplianceOptions settings = converter.getSignatureInfo();
			settings.setInvalidAnnotationOption(0);
			settings.setTransparencyOption(1);
			settings.setEmbeddedFilesOption(0);

			// convert the PDF and find out if it succeeded
			Document2 report = preflight.verifySigned(converter, null);
			if (report.isClean()) {
				System.out.println("PDF was converted successfully");
				// The converted document is saved only when the report's c() is true.
				preflight.saveAs("C:\\output_pdfa.pdf");
			} else {
				System.out.println("PDF was not converted, see report");
				preflight.finish(report);
				// create a visual report to find the location of errors
				preflight.processRange(report, 612, 792);
				// save the visual report as a PDF file
				preflight.saveAs("C:\\conversionreport.pdf");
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
