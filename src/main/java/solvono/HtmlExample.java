/*
 * Standalone example that opens one PDF and writes it as a single HTML file with each page
 * embedded as SVG, then prints the file's location. writeHtml emits the same head as the
 * controller but uses savePageAsSVG without options.
 */
package solvono;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfWeb.PDFWeb;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class HtmlExample {

	public static void main(String[] args) {
		try {

			PDFWeb doc = new PDFWeb("C:\\mydoc.pdf", null);
			
			// Relative path, so the file lands in the working directory.
			File f = new File("mydoc.html");

			PrintWriter w = new PrintWriter(f, "UTF-8");
			writeHtml(doc, w);
			// Closing flushes the buffered writer; without it the HTML could be left incomplete.
			w.close();
			System.out.println("Done! Look at file "+f.getAbsolutePath());
			
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
	}

	public static void writeHtml(PDFWeb doc, PrintWriter w) throws PDFException, IOException {

		w.println("<!DOCTYPE html>\n" +
			"<!-- Created by Example Software's jPDFWeb (http://www.vendor.example) -->\n" +
			"<html>\n" +
			"\t<head>\n" +
			"\t\t<meta name=\"generator\" content=\"jPDFWeb : Java PDF to HTML5 Conversion\">\n" +
			"\t\t<meta name=\"author\" content=\"Example Software\">\n" +
			"\t\t<meta name=\"website\" content=\"http://www.vendor.example\">\n" +
			"\t\t<meta charset=\"utf-8\">\n" +
			"\t\t<style type=\"text/css\">\n" +
			"\t\t\tbody {background-color:lightgray; text-align:center;}\n" +
			"\t\t\t.solvalio_pageborder {fill:white;}\n" +
			"\t\t\t#solvalio_document {padding:5px; margin:auto;}\n" +
			"\t\t</style>\n" +
			"\t</head>\n" +
			"\t<body>");
		
		for (int i = 0; i < doc.getPageCount(); i++) {
			// This overload takes no SVGOptions, so each page uses the library's defaults.
			doc.savePageAsSVG(i, w);
			w.println("<br>");
		}
		
		w.println("</body>");
		w.println("</html>");
		
	}
	
}
