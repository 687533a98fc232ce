package app.examples;

import com.solvalio.graphics.c_2;

public class FdfExporter {

	public static void main(String[] args) {
		try {
			c_2 doc = new c_2("input.pdf", null);
			// The source document is never saved here. Only the form export writes a file.
			doc.getAcroForm().d("output.fdf", true);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

}
