package com.solvalio.ooxml.drawing3;

import com.solvalio.pdf.PDFException;
import com.solvalio.util.LicenseValidator;

import org.docx4j.dml.CTBlipFillProperties;
import org.docx4j.dml.CTRelativeRect;
import org.docx4j.dml.spreadsheetdrawing.CTPicture;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Draws a picture of a spreadsheet drawing: the embedded image of its blip, cropped by its
 * source rectangle (given in thousandths of a percent), stretched over the bounds.
 */
public class PictureRenderer
{
	private CTPicture picture;
	private DrawingResources resources;
	private float scale;

	/**
	 * @param scale the print scale of the sheet; a picture that comes out below one unit in
	 * either direction at this scale is not drawn
	 */
	public PictureRenderer(CTPicture picture, DrawingResources resources, float scale)
	{
		this.picture = picture;
		this.resources = resources;
		this.scale = scale;
	}

	public void draw(Graphics2D graphics, Rectangle2D bounds)
	{
		CTBlipFillProperties blipFill = picture.getBlipFill();
		// Without an embedded relationship id there is no image to fetch.
		if (blipFill == null || blipFill.getBlip() == null || blipFill.getBlip().getEmbed() == null)
			return;
		// This is checked before the image is fetched, so tiny pictures cost no decoding. For
		// example, a width of 0.5 at scale 1 is skipped.
		if (bounds.getWidth() * scale < 1 || bounds.getHeight() * scale < 1)
			return;
		// A null crop asks for the whole image.
		float[] crop = null;
		CTRelativeRect srcRect = blipFill.getSrcRect();
		if (srcRect != null)
			crop = new float[] { srcRect.getL() / 1000f, srcRect.getT() / 1000f, srcRect.getR() / 1000f, srcRect.getB() / 1000f };
		try
		{
			BufferedImage image = resources.getCroppedImage(blipFill.getBlip().getEmbed(), crop);
			// x, y, width and height are each rounded on their own.
			if (image != null)
				graphics.drawImage(image, (int) Math.round(bounds.getX()), (int) Math.round(bounds.getY()),
						(int) Math.round(bounds.getWidth()), (int) Math.round(bounds.getHeight()), null);
		}
		catch (PDFException e)
		{
			// The failure is wrapped and handed to rethrowIfDev; nothing further is drawn here.
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
		}
	}
}
