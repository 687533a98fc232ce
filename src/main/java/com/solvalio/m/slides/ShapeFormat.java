/*
 * Presents one table cell's ShapeProperties as a CellStyle, taking insets, span, merge flags,
 * borders, fill and vertical alignment from the source. Presentation-level resources come from the
 * owning SlideFrame. The cell's text body is laid out lazily into paragraph nodes through
 * SlideShapeList and TextBodyLayout, then cached. Borders and named background colours are
 * resolved against the frame's name resolver and the presentation's document. An IOException
 * during that lookup produces null instead of propagating.
 */
package com.solvalio.m.slides;

import com.solvalio.font2.Alignment.VerticalAlignment;
import com.solvalio.drawing.model.FillSpec;
import com.solvalio.drawing.model.NameResolver;
import com.solvalio.layout.ParagraphNode;
import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.bb.layout.CellStyle;
import com.solvalio.office.OfficeException;
import com.solvalio.render.shape.TextBodyLayout;
import com.solvalio.presentation.render.model.BulletStyle;
import com.solvalio.presentation.render.model.Marker;
import com.solvalio.presentation.render.model.ShapeProperties;
import com.solvalio.presentation.render.model.TextBody;
import com.solvalio.drawing.dml.NullDrawingElement;
import com.solvalio.kb.model.SolidLineStyle;

import java.awt.Color;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class ShapeFormat implements CellStyle {
		
    private ShapeProperties source;
    private SlideFrame context;
    /**
     * Null until the first getChildren call; after that it holds either the built paragraphs or an
     * empty list, so the layout runs at most once per instance.
     */
    private List<? extends ParagraphNode> cachedShapes = null;
	
	public ShapeFormat(ShapeProperties source, SlideFrame context) {
		this.source = source;
		this.context = context;
	}

	@Override
	public List<? extends ParagraphNode> getChildren() {
		if (cachedShapes == null) {
			TextBody textBody = source.getTextBody();
			if (textBody != null) {
				// The shape list pairs the text body with the frame's column style, which gives
				// the layout the paragraph formatting to look up.
				SlideShapeList shapeList = new SlideShapeList(textBody, context.getStyle());
				NameResolver resolver = context.getStringResolver();
				cachedShapes = new TextBodyLayout(shapeList, null, context.getAssets(), resolver).buildParagraphs();
			} else {
				// A cell without a text body caches an empty list, so later calls also skip the
				// layout.
				cachedShapes = Collections.emptyList();
			}
		}
		return cachedShapes;
	}

	@Override
	public float getCellWidth() throws OfficeException {
		// Zero is returned for every cell; no width is derived from the source here.
		return 0;
	}

	@Override
	public float getLeftPadding() {
		return source.getLeftInset();
	}

	@Override
	public float getRightPadding() {
		return source.getRightInset();
	}

	@Override
	public float getTopPadding() {
		return source.getTopInset();
	}

	@Override
	public float getBottomPadding() {
		return source.getBottomInset();
	}

	@Override
	public int getSpan() {
		return source.getGridSpan();
	}

	@Override
	public boolean isMerged() {
		return source.isVerticallyMerged();
	}

	@Override
	public boolean isWrapped() {
		return source.isVerticalMergeContinued();
	}

	@Override
	public BorderStyle getCellLeftBorder() throws OfficeException {
		BulletStyle border = source.getLeftBorder();
		// A side with no border definition gets a default SolidLineStyle, so null comes back only
		// when building the ShapeStyle throws IOException.
		if (border == null) {
			return new SolidLineStyle();
		} else if (border != null) {
			try {
				return new ShapeStyle(border, context.getAssets().getDocument(), context.getStringResolver());
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}

	@Override
	public BorderStyle getCellRightBorder() throws OfficeException {
		BulletStyle border = source.getRightBorder();
		if (border == null) {
			return new SolidLineStyle();
		}
		try {
			return new ShapeStyle(border, context.getAssets().getDocument(), context.getStringResolver());
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public BorderStyle getCellTopBorder() throws OfficeException {
		BulletStyle border = source.getTopBorder();
		if (border == null) {
			return new SolidLineStyle();
		}
		try {
			return new ShapeStyle(border, context.getAssets().getDocument(), context.getStringResolver());
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public BorderStyle getCellBottomBorder() throws OfficeException {
		BulletStyle border = source.getBottomBorder();
		if (border == null) {
			return new SolidLineStyle();
		}
		try {
			return new ShapeStyle(border, context.getAssets().getDocument(), context.getStringResolver());
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public VerticalAlignment getVerticalAlignment() {
		return source.getVerticalAlignment();
	}

	@Override
	public int getTextDirection() {
		// Every cell reports -1; no text direction is read from the source.
		return -1;
	}

	@Override
	public Color getBackgroundColor() throws OfficeException {
		// Resolution order: a NullDrawingElement fill means no background. Otherwise a FillSpec's
		// explicit colour wins, and failing that its name is passed through the resolver and
		// looked up in the document.
		Marker fill = source.getFill();
		if (fill instanceof NullDrawingElement)
			return null;
		
		if (fill instanceof FillSpec) {
			FillSpec spec = (FillSpec)fill;
			Color color = spec.getColor();
			if (color != null)
				return color;
			String name = spec.getName();
			if (name != null) {
				NameResolver resolver = context.getStringResolver();
				// Without a resolver the raw name is looked up unchanged.
				if (resolver != null)
					name = resolver.resolveName(name);
				try {
					return context.getAssets().getDocument().getColorByName(name);
				} catch (IOException e) {
					return null;
				}
			}
		}
		// Reached for any other Marker type, or for a FillSpec with neither a colour nor a name.
		return null;
	}

	@Override
	public boolean isRotated() {
		return true;
	}

	@Override
	public BorderStyle getDiagonalBorder() {
		return null;
	}

	@Override
	public BorderStyle getAntiDiagonalBorder() {
		return null;
	}
}
