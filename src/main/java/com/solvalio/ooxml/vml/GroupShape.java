/*
 * Adapts a VML group element into a GroupSource whose children are built once, when the object is
 * constructed. Each entry of the group's shape list is converted through VmlShapeParser with the
 * parent context. Figure bounds come from the group's style and wrap list through ShapeLayout.
 * Layout bounds describe the coordinate space the children use, read from coordorigin and
 * coordsize. No flip or rotation is ever reported.
 */
package com.solvalio.ooxml.vml;

import com.solvalio.font2.Alignment;
import com.microsoft.schemas.vml.CTGroup;
import com.microsoft.schemas.vml.CTShape;
import com.solvalio.shapes.FigureSource;
import com.solvalio.shapes.GroupSource;
import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.bb.shape.text.VmlShapeParser;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class GroupShape implements GroupSource {
	private CTGroup group;
	private DocumentContext parentContext;
	private List<FigureSource> children = new ArrayList<FigureSource>();

	public GroupShape(CTGroup group, DocumentContext parentContext) {
		this.group = group;
		this.parentContext = parentContext;
		// Runs last, because the parser needs both group and parentContext already assigned.
		loadChildren();
	}
	
	private void loadChildren() {
		for (CTShape src : group.getShapeList()) {
			FigureSource figureSource = VmlShapeParser.createShapeContent(src, parentContext);
			// A null result from the parser is dropped, so children holds only non-null figures
			// and can be shorter than the shape list.
			if (figureSource != null) {
				children.add(figureSource);
			}
		}
	}

	@Override
	public List<? extends FigureSource> getChildren() {
		// Returns the field itself rather than a copy.
		return children;
	}

	@Override
	public boolean isFlippedVertical() {
		return false;
	}

	@Override
	public boolean isFlippedHorizontal() {
		return false;
	}

	@Override
	public Rectangle2D getFigureBounds() {
		String style = group.getStyle();
		// For an inline group ShapeLayout reports position 0,0, and its size stays 0 unless the
		// style gives both width and height.
		ShapeLayout layout = new ShapeLayout(style, group.getWrapList());
		return new Rectangle2D.Double(layout.getPositionX(), layout.getPositionY(), layout.getShapeWidth(), layout.getShapeHeight());
	}

	@Override
	public Rectangle2D getLayoutBounds() {
		// Coordinate space of the group's children, from coordorigin and coordsize
		float px = 0;
		float py = 0;
		// Defaults of a 1000 by 1000 space at origin 0,0 apply when an attribute is absent or does
		// not split into exactly two parts.
		float width = 1000;
		float height = 1000;
		
		String coordsize = group.getCoordsize();
		if (coordsize != null) {
			// For example "21600,21600" gives two parts, and each part is passed to
			// Alignment.parseTwips and read back in points.
			String[] sec = coordsize.trim().split(",");
			if (sec.length == 2) {
				width = Alignment.parseTwips(sec[0]).getPointsFloat();
				height = Alignment.parseTwips(sec[1]).getPointsFloat();
			}
		}
		
		String coordOrigin = group.getCoordorigin();
		if (coordOrigin != null) {
			String[] sec2 = coordOrigin.trim().split(",");
			if (sec2.length == 2) {
				px = Alignment.parseTwips(sec2[0]).getPointsFloat();
				py = Alignment.parseTwips(sec2[1]).getPointsFloat();
			}
		}
		return new Rectangle2D.Double(px, py, width, height);
	}

	@Override
	public float getRotation() {
		return 0;
	}
}
