package pdf.optimize;

import java.io.FileOutputStream;

public class AuditExample {

	public AuditExample() {
		super();
	}

	/**
	 * Starts the application
	 * 
	 * @param aArgs
	 *            an array of command-line arguments
	 */
	public static void main(java.lang.String[] aArgs) {

		try {
			// Writes the audit of the input file as XML; any failure is printed, and "Done!" is
			// printed in all cases.
			com.solvalio.optimizer.AuditResults audit = new com.solvalio.optimizer.PDFOptimizer("C:\\test\\myfile.pdf",null).analyze(); //$NON-NLS-1$

			FileOutputStream fout = new FileOutputStream("C:\\test\\myfile_audit.xml"); //$NON-NLS-1$
			audit.writeTo(fout);
			fout.flush();
			fout.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		System.out.print("Done!"); //$NON-NLS-1$
	}
}
