package app.preflight;

import com.solvalio.db.PreflightListener;
import com.solvalio.db.Preflight;
import com.solvalio.db.compliance.Pdfa1bVerifier;
import com.solvalio.db.document.Document2;
import com.solvalio.pdf.PDFException;

import java.io.IOException;

/**
 * Example on how to validate the compliance of a PDF.
 *
 */
public class PdfComplianceChecker {

	public static void main(String[] args) {
		try {
			
			System.out.println("Starting"); //$NON-NLS-1$
			Preflight pf = new Preflight("C:\\input.pdf", null); //$NON-NLS-1$
			
			// Any callback on the info overload sets the cancelled flag, so b() reports true from
			// then on.
			PreflightListener listener = new PreflightListener() {
				
				private boolean cancelled = false;
				
				public void reportProgress(int page, int total, String message) {
					// Not needed for this sample.
					
				}
				
				public boolean isCancelled() {
					return cancelled;
				}
				
				public void onResult(com.solvalio.db.document.PageInfo info) {
					cancelled = true;
				}
			};
			
			//Run the preflight.
			Document2 doc = pf.verify(new Pdfa1bVerifier(), listener);
			
			// Only a non-compliant result writes a report. A compliant file leaves no output file.
			if (doc.isClean()){
				System.out.println("PDF is compliant"); //$NON-NLS-1$
			} else {
				System.out.println("PDF is not compliant"); //$NON-NLS-1$
				
				pf.finish(doc);
				
				//612 x 792 points is the US Letter page size.
				pf.processRange(doc, 612, 792);
				pf.saveAs("C:\\validationreport.pdf"); //$NON-NLS-1$
			}
		} catch (PDFException e) {
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		} catch (Throwable t) {
			// Catch-all so the sample prints any failure instead of throwing out of main.
			System.out.println(t);
		}
	}

}
