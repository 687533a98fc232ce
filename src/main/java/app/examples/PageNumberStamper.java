package app.examples;

import com.solvalio.graphics.c_2;

public class PageNumberStamper {
	public static void main(String[] args) {

		// Any exception is only printed, and the output is then never written.
		try {			
			c_2 doc = new c_2("C:/test/myfile.pdf", null);
			doc.b(new int[]{0, 1, 2}, "page ", "R", 1);			
			doc.q("C:/test/out.pdf");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
