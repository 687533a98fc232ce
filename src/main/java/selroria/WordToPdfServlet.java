package selroria;

import com.solvalio.office.WordDocument;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WordToPdfServlet extends HttpServlet {

	/**
	 * GET and POST both return the same PDF built from a fixed file.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		sendReportPdf(req, resp);
	}

	
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		sendReportPdf(req, resp);
	}

	
	/**
	 * Converts report.doc, resolved against the server's working directory, and streams it as the
	 * attachment report.pdf. Any failure is rethrown as a ServletException.
	 */
	private void sendReportPdf(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {

		try {
			/* Open the Word file from the local system */
			WordDocument doctemp = new WordDocument("report.doc", SampleConverterPanel.createWordOptions()); //$NON-NLS-1$
		
			/* Open the output stream to which to save the pdf file */
			ServletOutputStream stream = resp.getOutputStream();

			/* set the response content type */
			resp.setContentType("application/pdf");
			// Headers are set before saveAsPDF writes to the stream, since they are fixed once the
			// response is committed.
			resp.setHeader("Content-disposition", "attachment; filename=report.pdf");

			/* Save output to pdf */
			doctemp.saveAsPDF(stream);

			/* Close the output stream */
			stream.close();

		} catch (Throwable t) {
			throw new ServletException(t);
		}
	}
}
