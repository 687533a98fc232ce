/*
 * Paints a grouped drawing by mapping each child's position from the group's child coordinate
 * space into the group's own frame. paint reads the group transform and builds one
 * scale-and-translate AffineTransform with computeTransform. It then walks the children in
 * document order, passing each shape to ShapeRenderer and each picture to PictureRenderer. Only
 * shape and picture children are drawn, and any other child kind is skipped.
 */
package com.solvalio.ooxml.drawing3;

import org.docx4j.dml.CTGroupTransform2D;
import org.docx4j.dml.CTPoint2D;
import org.docx4j.dml.CTPositiveSize2D;
import org.docx4j.dml.CTTransform2D;
import org.docx4j.dml.spreadsheetdrawing.CTGroupShape;
import org.docx4j.dml.spreadsheetdrawing.CTPicture;
import org.docx4j.dml.spreadsheetdrawing.CTShape;
import com.solvalio.sheet.Worksheet;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class GroupShapeRenderer
{
	private CTGroupShape group;
	private Worksheet context;

	public GroupShapeRenderer(CTGroupShape group, Worksheet context)
	{
		this.group = group;
		this.context = context;
	}

	public void paint(Graphics2D g, Rectangle2D pos)
	{
		// Define child coordinates
		CTGroupTransform2D xfrm = group.getGrpSpPr().getXfrm();

		// Convert to points
		CTPoint2D off = xfrm.getOff();
		// Offsets are cast to int and then converted from EMUs at 12700 per point, so the group
		// frame and the child frame are both in points.
		float offX = (int) off.getX() / 12700f;
		float offY = (int) off.getY() / 12700f;

		// Convert to points
		CTPositiveSize2D ext = xfrm.getExt();
		float extX = ext.getCx() / 12700f;
		float extY = ext.getCy() / 12700f;

		// Child offset in EMUs
		CTPoint2D chOff = xfrm.getChOff();
		int chOffX = (int) chOff.getX();
		int chOffY = (int) chOff.getY();

		// Convert EMUs to points
		float chOffXpt = chOffX / 12700f;
		float chOffYpt = chOffY / 12700f;

		// Convert to points
		CTPositiveSize2D chExt = xfrm.getChExt();
		float chExtX = chExt.getCx() / 12700f;
		float chExtY = chExt.getCy() / 12700f;

		Rectangle2D dst = new Rectangle2D.Float(offX, offY, extX, extY);
		Rectangle2D src = new Rectangle2D.Float(chOffXpt, chOffYpt, chExtX, chExtY);
		// Maps child coordinates onto the group frame. A zero child extent gives an infinite or
		// NaN scale, because the division is floating point.
		AffineTransform groupTransform = computeTransform(dst, src);

		// Draw each shape.
		for (Object spObj : group.getSpOrGrpSpOrGraphicFrame())
		{
			if (spObj instanceof CTShape)
			{
				CTShape sp = (CTShape) spObj;

				CTTransform2D shapeXfrm = sp.getSpPr().getXfrm();

				// Convert to points
				CTPoint2D shapeOff = shapeXfrm.getOff();
				float shapeOffX = (float) (int) shapeOff.getX() / 12700f;
				float shapeOffY = (float) (int) shapeOff.getY() / 12700f;

				// Convert to points
				CTPositiveSize2D shapeExt = shapeXfrm.getExt();
				float shapeExtX = shapeExt.getCx() / 12700f;
				float shapeExtY = shapeExt.getCy() / 12700f;

				Rectangle2D shapePos = new Rectangle2D.Float(shapeOffX, shapeOffY, shapeExtX, shapeExtY);
				// The transformed bounding box gives the child's position and size in the group's
				// parent coordinates, in points.
				shapePos = groupTransform.createTransformedShape(shapePos).getBounds2D();

				// ShapeRenderer receives the position relative to the group offset, together with
				// the group transform itself.
				Point2D origin = new Point2D.Double(shapePos.getX() - offX, shapePos.getY() - offY);
				new ShapeRenderer(sp, context, origin, groupTransform, true).draw(g, shapePos);
			}
			else if (spObj instanceof CTPicture)
			{
				CTPicture sp = (CTPicture) spObj;

				CTTransform2D shapeXfrm = sp.getSpPr().getXfrm();

				// Convert to points
				CTPoint2D shapeOff = shapeXfrm.getOff();
				float shapeOffX = (float) (int) shapeOff.getX() / 12700f;
				float shapeOffY = (float) (int) shapeOff.getY() / 12700f;

				// Convert to points
				CTPositiveSize2D shapeExt = shapeXfrm.getExt();
				float shapeExtX = shapeExt.getCx() / 12700f;
				float shapeExtY = shapeExt.getCy() / 12700f;

				Rectangle2D shapePos = new Rectangle2D.Float(shapeOffX, shapeOffY, shapeExtX, shapeExtY);
				shapePos = groupTransform.createTransformedShape(shapePos).getBounds2D();

				// Pictures are drawn by shifting the graphics by their offset from the group frame
				// and painting at 0,0. The saved transform is restored afterwards so that later
				// children are not shifted as well.
				double x = shapePos.getX() - dst.getX();
				double y = shapePos.getY() - dst.getY();

				// Translate the context and paint the item at the origin
				AffineTransform trx = g.getTransform();
				g.translate(x, y);
				shapePos.setRect(0, 0, shapePos.getWidth(), shapePos.getHeight());
				new PictureRenderer(sp, context.getBorderStyle(), context.getSpacing()).draw(g, shapePos);
				g.setTransform(trx);
			}
		}
	}

	/**
	 * Generate a transform that will scale and translate the given
	 * src into the given dst
	 */
	private AffineTransform computeTransform(Rectangle2D dst, Rectangle2D src)
	{
		// Example: child space (0,0,100,50) and group frame (10,20,200,100) give sx=2, sy=2, ex=10
		// and ey=20, so child point (50,25) maps to (110,70).
		double sx = dst.getWidth() / src.getWidth();
		double sy = dst.getHeight() / src.getHeight();
		double ex = dst.getX() - src.getX() * sx;
		double ey = dst.getY() - src.getY() * sy;
		return new AffineTransform(sx, 0, 0, sy, ex, ey);
	}
}
