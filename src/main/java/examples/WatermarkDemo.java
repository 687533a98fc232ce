/*
 * Renders each page of "input.pdf" to an image, draws translucent gray "Watermark" text diagonally
 * across it and writes the result as output_N.jpg. Any error ends the loop and its stack trace is
 * printed.
 */
package examples;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

// How to use watermark in Java
public class WatermarkDemo {
	/**
	 * Runs the sample from the command line.
	 */
	public static void main(String[] args) {
		convert(args);
	}

	public static void convert(String[] args) {
		try {
			com.solvalio.w.PDFImages pdfConverter = new com.solvalio.w.PDFImages("input.pdf", null);
			for (int pageNumber = 0; pageNumber < pdfConverter.getPageCount(); ++pageNumber) {
				BufferedImage bi = pdfConverter.getPageImage(pageNumber, 150);
				Graphics2D graphics2D = bi.createGraphics();
				
				Font font = new Font("sansserif", Font.PLAIN, 200);
				graphics2D.setFont(font);
				// Turns the coordinate system 45 degrees about the image origin, so the text runs
				// diagonally down and to the right from near the top-left corner.
				graphics2D.rotate(Math.toRadians(45.0));
				// An alpha of 128 out of 255 makes the text about half transparent.
				graphics2D.setColor(new Color(128, 128, 128, 128));
				graphics2D.drawString("Watermark", 300, graphics2D.getFontMetrics().getMaxDescent());
				ImageIO.write(bi, "JPEG", new File("output_" + pageNumber + ".jpg"));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}		
	}
}
