/*
 * Paints grey diagonal text over a page when the document is not licensed and bit 0x80 of the
 * license flags is clear. drawText sizes the font to the crop box, centres the turned text on the
 * page and draws it at -45 degrees.
 */
package com.solvalio.rendering.watermark;

import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Paints a diagonal text watermark over pages of unlicensed documents.
 */
public class TextWatermark extends PageRenderer {
	private static final String watermarkText = "Example Watermark";

	public TextWatermark() {
	}

	@Override
	public void paintPage(Graphics2D g2d, IPDFPage page) {
		if (!DocumentUtils.isLicensed((PDFDocumentBase) page.getIDocument()) && (LicenseValidator.getLicenseFlags() & 0x80) == 0) {
			drawText(g2d, page);
		}
	}

	void drawText(Graphics2D g2d, IPDFPage page) {
		Rectangle2D pageBox = new Rectangle2D.Double(page.getCropBox().getX(), page.getCropBox().getY(), page.getCropBox().getWidth(), page.getCropBox().getHeight());

		double resizeWidth = pageBox.getWidth() / 612;
		double resizeHeight = pageBox.getHeight() / 792;

		// The font follows whichever side is larger relative to 612 by 792: a 1224 by 792 crop box
		// gives ratios 2 and 1, so a 144-point font, truncated to int.
		double pageRatio = Math.max(resizeWidth, resizeHeight);
		double fontSize = 72 * pageRatio;

		Font font = new Font("Helvetica", Font.PLAIN, (int) fontSize);

		g2d.setFont(font);
		Rectangle2D fontBounds = g2d.getFontMetrics().getStringBounds(watermarkText, null);
		// w/√2 + h/√2 is the span along one axis of the text box once turned 45 degrees, used to
		// centre it.
		double textDiagonalSize = Math.sqrt((fontBounds.getWidth() * fontBounds.getWidth()) / 2) + Math.sqrt((fontBounds.getHeight() * fontBounds.getHeight()) / 2);

		double rectX = (pageBox.getWidth() - textDiagonalSize) / 2 + Math.sqrt((fontBounds.getHeight() * fontBounds.getHeight()) / 2);

		rectX -= 10 * resizeWidth;
		rectX += pageBox.getX();

		double rectY = (pageBox.getHeight() - textDiagonalSize) / 2;
		rectY += 10 * resizeHeight;
		rectY += pageBox.getY();
		// The y position is measured from the bottom of the page by subtracting it from the
		// display height.
		rectY = page.getDisplayHeight() - rectY;

		g2d.setColor(new Color(0.85f, 0.85f, 0.85f));

		double rotationRadians = Math.toRadians(-45);
		AffineTransform at = new AffineTransform();
		// Rotating about the draw point keeps the baseline start fixed; the rotation stays on g2d
		// after return.
		at.rotate(rotationRadians, (float) rectX, (float) rectY);

		g2d.transform(at);

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		g2d.drawString(watermarkText, (float) rectX, (float) rectY);
	}
}
