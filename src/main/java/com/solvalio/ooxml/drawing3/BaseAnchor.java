package com.solvalio.ooxml.drawing3;

import com.solvalio.office.OfficeException;
import com.solvalio.sheet.Worksheet;

import org.docx4j.dml.CTNonVisualDrawingProps;
import org.docx4j.dml.spreadsheetdrawing.CTGroupShape;
import org.docx4j.dml.spreadsheetdrawing.CTPicture;
import org.docx4j.dml.spreadsheetdrawing.CTShape;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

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
		// A shape is tried first, then a group, then a picture; only the first one present is
		// painted.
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
		// An anchor that holds none of the three paints nothing.
		if (picture != null)
			paintPicture(graphics, picture, bounds);
	}

	private void paintPicture(Graphics2D graphics, CTPicture picture, Rectangle2D bounds)
	{
		// The picture is drawn with the worksheet's border style and spacing.
		new PictureRenderer(picture, worksheet.getBorderStyle(), worksheet.getSpacing()).draw(graphics, bounds);
	}

	/**
	 * An anchored object whose non-visual properties are marked hidden is not drawn.
	 */
	@Override
	public boolean isHidden()
	{
		CTShape shape = getShape();
		// The same order as paint is used, so the object checked here is the one that would be
		// drawn.
		if (shape != null)
			return shape.getNvSpPr() != null && isHidden(shape.getNvSpPr().getCNvPr());
		CTGroupShape group = getGroupShape();
		if (group != null)
			return group.getNvGrpSpPr() != null && isHidden(group.getNvGrpSpPr().getCNvPr());
		CTPicture picture = getPicture();
		if (picture != null)
			return picture.getNvPicPr() != null && isHidden(picture.getNvPicPr().getCNvPr());
		// An anchor with no object is not hidden.
		return false;
	}

	private static boolean isHidden(CTNonVisualDrawingProps props)
	{
		// Missing non-visual properties count as visible.
		return props != null && props.isHidden();
	}
}
