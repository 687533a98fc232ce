/*
 * Opens one PDF file with PDFWeb, writes its first page (index 0) as mypage.svg in the working
 * directory, and prints any failure's stack trace.
 */
package solvono;

import com.solvalio.pdfWeb.PDFWeb;

import java.io.File;

public class SvgExporter 
{
	public static void main(String[] args)
	{
		try 
		{
			PDFWeb pdfweb = new PDFWeb("C:\\mydoc.pdf", null);
			File outfile = new File("mypage.svg");
			pdfweb.savePageAsSVG(0, outfile.getAbsolutePath());
			System.out.println("Done! Look at file " + outfile.getAbsolutePath());
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
	}
}
