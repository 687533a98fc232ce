package pdf.optimize;

import com.solvalio.optimizer.d_2;
import com.solvalio.optimizer.e_2;

public class DemoMain {
	public static void main(String[] args) {
		try {
			// The second argument is where PdfOptimizerCli passes the password. Here it is null.
			e_2 optimizer = new e_2("input.pdf", null);
			d_2 options = new d_2();
			options.n(true);
			options.w(true);
			optimizer.b(options, "output.pdf");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
