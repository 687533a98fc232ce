/*
 * Answers GET and POST alike by streaming a one-page PDF, holding a single line of text, back as a
 * download named report.pdf. Both handlers delegate to renderPdf, which sets the response headers,
 * builds a landscape letter page, draws the text and writes the document to the response stream.
 */
package app.printing;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.solvalio.pdf.PDFException;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;

public class PdfServlet extends HttpServlet
{

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		renderPdf(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		renderPdf(request, response);
	}

	private void renderPdf(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		ServletOutputStream outputStream = response.getOutputStream();
		response.setContentType("application/pdf");
		response.setHeader("Content-disposition", "attachment; filename=report.pdf");

		PageFormat pf = new PageFormat();
		Paper paper = new Paper();
		// Paper sizes are in points at 72 per inch, so 612 by 792 is an 8.5 by 11 inch letter
		// sheet.
		paper.setSize(612,792);
		// With landscape orientation getWidth and getHeight report the paper swapped, so the page
		// below comes out 792 wide and 612 tall.
		pf.setOrientation(PageFormat.LANDSCAPE);
		pf.setPaper(paper);
		
		try {
		ProcessDocument pdfDoc = new ProcessDocument();
		PdfPage newPage = new PdfPage(pdfDoc, pf.getWidth(), pf.getHeight());
		newPage.getGraphics().drawString("This is a PDF document created from a servlet", 100, 100);
		pdfDoc.addPage(newPage);
		
		// The whole document is written to the response stream before the stream is closed.
		pdfDoc.saveDocument(outputStream);
		} catch (PDFException e) {
			// The document class reports its own failures as PDFException; the servlet API takes
			// them as a ServletException.
			throw new ServletException(e);
		}
		outputStream.close();
	}
}
