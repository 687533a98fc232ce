package selroria;

import com.solvalio.office.PowerPointDocument;

public class PowerPointToPdfSample {

	/**
	 * Converts input.pptx in the working directory to output.pdf; any failure is only printed.
	 */
	public static void main(String[] args) {
		try {
			/* Open the PowerPoint file from the local system */
			PowerPointDocument doc = new PowerPointDocument("input.pptx", SampleConverterPanel.createPowerPointOptions()); //$NON-NLS-1$
			
			/* Export the document as a PDF file to the local file system */
			doc.saveAsPDF("output.pdf"); //$NON-NLS-1$
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
