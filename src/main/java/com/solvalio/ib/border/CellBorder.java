/*
 * Abstract border segment of a cell grid, holding its color, span from start to end, thickness,
 * index and owning grid; subclasses decide through canMerge whether two segments join.
 */
package com.solvalio.ib.border;

import java.awt.Color;
import java.awt.Graphics2D;

public abstract class CellBorder {
	protected Color color;
	protected float start;
	protected float end;
	protected float thickness;
	protected int index;
	protected CellBorderGrid grid;
	
	protected CellBorder(Color color, float start, float end, float thickness, int index, CellBorderGrid grid) {
		this.color = color;
		this.start = start;
		this.end = end;
		this.thickness = thickness;
		this.index = index;
		this.grid = grid;
	}
	
	public int getIndex() {
		return index;
	}
	
	public Color getColor() {
		return color;
	}
	
	/**
	 * Matches on index, color and thickness only, ignoring start, end and grid; a null color on
	 * the argument throws NullPointerException.
	 */
	protected boolean sameAs(CellBorder cb) {
		return cb.getIndex() == getIndex() && cb.getColor().equals(getColor()) && cb.getThickness() == getThickness();		
	}
	
	public abstract boolean canMerge(CellBorder cb);
	
	public float getThickness() {
		return thickness;
	}
	
	public void paint(Graphics2D g2d) {
		
	}
}
