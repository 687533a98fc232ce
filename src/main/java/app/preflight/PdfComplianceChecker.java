package app.preflight;

import com.solvalio.db.b_2;
import com.solvalio.db.d_2;
import com.solvalio.db.compliance.tb;
import com.solvalio.db.document.e_2;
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
			d_2 pf = new d_2("C:\\input.pdf", null); //$NON-NLS-1$
			
			// Any callback on the info overload sets the cancelled flag, so b() reports true from
			// then on.
			b_2 listener = new b_2() {
				
				private boolean cancelled = false;
				
				public void b(int page, int total, String message) {
					// Not needed for this sample.
					
				}
				
				public boolean b() {
					return cancelled;
				}
				
				public void b(com.solvalio.db.e.d_2 info) {
					cancelled = true;
				}
			};
			
			//Run the preflight.
			e_2 doc = pf.b(new tb(), listener);
			
			// Only a non-compliant result writes a report. A compliant file leaves no output file.
			if (doc.c()){
				System.out.println("PDF is compliant"); //$NON-NLS-1$
			} else {
				System.out.println("PDF is not compliant"); //$NON-NLS-1$
				
				pf.b(doc);
				
				//612 x 792 points is the US Letter page size.
				pf.b(doc, 612, 792);
				pf.d("C:\\validationreport.pdf"); //$NON-NLS-1$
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
