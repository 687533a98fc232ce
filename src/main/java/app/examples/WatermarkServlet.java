/*
 * For both GET and POST, opens input.pdf, draws a semi-transparent grey "Confidential" diagonally
 * on each page, and streams the result as a download named report.pdf. A PDFException is wrapped
 * in a ServletException, and an IOException propagates unchanged.
 */
package app.examples;

import com.solvalio.graphics.PdfGraphics2D;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WatermarkServlet extends HttpServlet {

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		writeWatermarkedPdf(req, resp);
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		writeWatermarkedPdf(req, resp);
	}
	
	private void writeWatermarkedPdf(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
		try {
			ServletOutputStream os = resp.getOutputStream();
			resp.setContentType("application/pdf");
			resp.setHeader("Content-disposition", "attachment; filename=report.pdf");
			
			ProcessDocument pdd = new ProcessDocument("input.pdf", null);
			Font watermarkFont = PdfGraphics2D.PLAIN_FONT.deriveFont(64.0f);
			for (int i = 0; i < pdd.getPageCount(); i++) {
				PdfPage page = pdd.getPage(i);
				Graphics2D g2d = page.getGraphics();
				// An alpha of 160 out of 255 makes the text partly transparent, so page content
				// stays visible beneath it.
				g2d.setColor(new Color(160, 160, 160, 160));
				g2d.setFont(watermarkFont);
				// Shifting down by the ascent brings the top of the glyphs, not the baseline, near
				// (72, 72). Translating before rotating makes the 45-degree turn pivot about that
				// point instead of the page origin.
				g2d.translate(72, 72 + g2d.getFontMetrics().getAscent());
				g2d.rotate(Math.toRadians(45));
				g2d.drawString("Confidential", 0, 0);
			}
			// The document is written directly into the response stream, and that stream is closed
			// afterwards.
			pdd.saveDocument(os);
			os.close();
		} catch (PDFException e) {
			throw new ServletException(e);
		}
	}

}
