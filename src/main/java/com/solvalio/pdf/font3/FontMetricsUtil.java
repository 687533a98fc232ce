/*
 * Returns FontMetrics for any Font from one shared 5×5 image graphics context with antialiasing
 * and fractional metrics turned on. The context is created on first use, and both creation and
 * every lookup run under the class lock, so all threads share that single Graphics2D.
 */
package com.solvalio.pdf.font3;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class FontMetricsUtil {

	//Scratch graphics to get FontMetrics
	private static Graphics2D scratchGraphics;
	
	
	public static FontMetrics getFontMetrics(Font f){
		FontMetrics fm;
		synchronized (FontMetricsUtil.class){
			if (scratchGraphics==null){
				scratchGraphics = (new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB)).createGraphics();
				//Use antialiasing and fractional metrics for the scratch graphics
				scratchGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				scratchGraphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			}
			fm = scratchGraphics.getFontMetrics(f);
		}
		return fm;
	}
	
	
	
}
