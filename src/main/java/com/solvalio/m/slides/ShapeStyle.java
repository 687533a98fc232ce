/*
 * Adapts a BulletStyle line description to the BorderStyle interface used by the cell border grid.
 * Color comes from the line's fill, thickness from its width and style from its line type. Spacing
 * is zero and double borders are never reported. Each create method builds its border object from
 * these getters at call time, so the color is resolved anew for each line. clear() marks the style
 * as removed, which isVisible then reports.
 */
package com.solvalio.m.slides;

import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.drawing.dml.NullDrawingElement;
import com.solvalio.drawing.model.ColorScheme;
import com.solvalio.drawing.model.FillSpec;
import com.solvalio.drawing.model.NameResolver;
import com.solvalio.ib.border.BorderLine;
import com.solvalio.ib.border.CellBorderGrid;
import com.solvalio.ib.border.DoubleBorderPainter;
import com.solvalio.ib.border.HorizontalDoubleBorder;
import com.solvalio.ib.border.VerticalDoubleBorder;
import com.solvalio.presentation.render.model.BulletStyle;
import com.solvalio.presentation.render.model.Marker;

import java.awt.Color;

public class ShapeStyle implements BorderStyle {

	private BulletStyle source;
	private ColorScheme colorScheme;
	private NameResolver colorMap;
	/**
	 * Set only by clear() and never reset; once set, isVisible reports true whatever the fill.
	 */
	private boolean filled;


	public ShapeStyle(BulletStyle source, ColorScheme colorScheme,
			NameResolver colorMap) {
		this.source = source;
		this.colorScheme = colorScheme;
		this.colorMap = colorMap;
	}

	
	/**
	 * Returns no color for a null fill, else the fill's own color or its
	 * scheme color (mapped through the color map), and black by default.
	 */
	@Override
	public Color getColor() {
		Marker marker = source.getFill();
		
		// An explicit no-fill yields null rather than the black default, so callers must handle a
		// missing color.
		if (marker instanceof NullDrawingElement) {
			return null;
		}
		
		if (marker instanceof FillSpec) {
			FillSpec fillSpec = (FillSpec) marker;
			Color color = fillSpec.getColor();
			if (color != null) {
				return color;
			}
			
			String name = fillSpec.getName();
			if (name != null) {
				// Without a color map the scheme name is looked up as given; with one it is mapped
				// first, so the map decides which scheme entry a logical name reads.
				if (colorMap != null) {
					name = colorMap.resolveName(name);
				}

				return colorScheme.getColorByName(name);
			}
		}

		// Reached for any other fill kind and for a FillSpec with neither a color nor a name.
		return Color.black;
	}

	@Override
	public float getThickness() {
		return source.getWidth();
	}

	@Override
	public float getSpacing() {
		return 0;
	}

	@Override
	public boolean isVisible() {
		// True (no line: the grid then takes the neighbour cell's side of the shared edge) after
		// clear() or for a line with an explicit noFill.
		return filled || source.getFill() instanceof NullDrawingElement;
	}

	@Override
	public boolean isDouble() {
		return false;
	}

	@Override
	public int getStyle() {
		return source.getLineType();
	}

	@Override
	public BorderLine createLine(float top, float left, float bottom,
			int start, int end, int row, CellBorderGrid cellSize) {
		return new BorderLine(getColor(), top, bottom, getThickness(), left, getStyle(), start, end, row, cellSize);
	}

	@Override
	public HorizontalDoubleBorder createHorizontalDoubleBorder(float top,
			float left, float bottom, int start, int end, int row,
			CellBorderGrid cellSize) {
		return new HorizontalDoubleBorder(getColor(), top, bottom,
				getThickness(), left, getStyle(), start, end, row, cellSize);
	}

	@Override
	public DoubleBorderPainter createDoubleBorderPainter(float top, float left,
			float bottom, int start, int end, int row, CellBorderGrid cellSize) {
		return new DoubleBorderPainter(getColor(), top,
				left, bottom, getThickness(), getStyle(), start, end, row, cellSize);
	}

	@Override
	public VerticalDoubleBorder createVerticalDoubleBorder(float top,
			float left, float bottom, int start, int end, int row,
			CellBorderGrid cellSize) {
		return new VerticalDoubleBorder(getColor(), top, left,
				bottom, getThickness(), getStyle(), start, end, row, cellSize);
	}

	@Override
	public void clear() {
		filled = true;
	}

}
