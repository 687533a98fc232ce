package com.solvalio.ooxml.drawing3;

import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.sheet.Worksheet;
import com.solvalio.util.LicenseValidator;

import org.docx4j.dml.CTBlipFillProperties;
import org.docx4j.dml.CTNonVisualDrawingProps;
import org.docx4j.dml.CTRelativeRect;
import org.docx4j.dml.spreadsheetdrawing.CTGroupShape;
import org.docx4j.dml.spreadsheetdrawing.CTPicture;
import org.docx4j.dml.spreadsheetdrawing.CTShape;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Common part of the worksheet drawing anchors: the anchored object is a shape, a group or a
 * picture, and it is painted into the bounds that the concrete anchor works out on the sheet.
 */
public abstract class BaseAnchor implements Anchor
{
	private Worksheet worksheet;

	protected BaseAnchor(Worksheet worksheet)
	{
		this.worksheet = worksheet;
	}

	@Override
	public abstract Rectangle2D getBounds(Worksheet worksheet) throws OfficeException;

	protected abstract CTPicture getPicture();

	protected abstract CTShape getShape();

	protected abstract CTGroupShape getGroupShape();

	@Override
	public void paint(Graphics2D graphics, Rectangle2D bounds)
	{
		CTShape shape = getShape();
		if (shape != null)
		{
			new ShapeRenderer(shape, worksheet).draw(graphics, bounds);
			return;
		}
		CTGroupShape group = getGroupShape();
		if (group != null)
		{
			new GroupShapeRenderer(group, worksheet).paint(graphics, bounds);
			return;
		}
		CTPicture picture = getPicture();
		if (picture != null)
			paintPicture(graphics, picture, bounds);
	}

	/**
	 * Draws the embedded image of the picture, cropped by its source rectangle (given in
	 * thousandths of a percent), stretched over the bounds.
	 */
	private void paintPicture(Graphics2D graphics, CTPicture picture, Rectangle2D bounds)
	{
		CTBlipFillProperties blipFill = picture.getBlipFill();
		if (blipFill == null || blipFill.getBlip() == null || blipFill.getBlip().getEmbed() == null)
			return;
		float[] crop = null;
		CTRelativeRect srcRect = blipFill.getSrcRect();
		if (srcRect != null)
			crop = new float[] { srcRect.getL() / 1000f, srcRect.getT() / 1000f, srcRect.getR() / 1000f, srcRect.getB() / 1000f };
		try
		{
			BufferedImage image = worksheet.getBorderStyle().getCroppedImage(blipFill.getBlip().getEmbed(), crop);
			if (image != null)
				graphics.drawImage(image, (int) Math.round(bounds.getX()), (int) Math.round(bounds.getY()),
						(int) Math.round(bounds.getWidth()), (int) Math.round(bounds.getHeight()), null);
		}
		catch (PDFException e)
		{
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
		}
	}

	/**
	 * An anchored object whose non-visual properties are marked hidden is not drawn.
	 */
	@Override
	public boolean isHidden()
	{
		CTShape shape = getShape();
		if (shape != null)
			return shape.getNvSpPr() != null && isHidden(shape.getNvSpPr().getCNvPr());
		CTGroupShape group = getGroupShape();
		if (group != null)
			return group.getNvGrpSpPr() != null && isHidden(group.getNvGrpSpPr().getCNvPr());
		CTPicture picture = getPicture();
		if (picture != null)
			return picture.getNvPicPr() != null && isHidden(picture.getNvPicPr().getCNvPr());
		return false;
	}

	private static boolean isHidden(CTNonVisualDrawingProps props)
	{
		return props != null && props.isHidden();
	}
}
