/*
 * Runs one optimization of input.pdf with no password, removing comments and form fields, writes
 * output.pdf, and prints the stack trace of any failure.
 */
package pdf.optimize;

import com.solvalio.optimizer.OptimizeOptions;
import com.solvalio.optimizer.PDFOptimizer;

public class DemoMain {
	public static void main(String[] args) {
		try {
			PDFOptimizer optimizer = new PDFOptimizer("input.pdf", null);
			OptimizeOptions options = new OptimizeOptions();
			options.setRemoveComments(true);
			options.setRemoveFormFields(true);
			optimizer.optimize(options, "output.pdf");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
