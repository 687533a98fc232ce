/*
 * Visitable inline marker that exposes a LineStyle and compares through isSameAs. It supplies two
 * shared defaults: a LineStyle with zero width, zero dash offset and null color, and a node built
 * on that LineStyle.
 */
package com.solvalio.bb.text.node;

import com.solvalio.bb.elements.ElementVisitable;
import com.solvalio.ib.text.layout.ImageSource;
import com.solvalio.layout.LineStyle;

import java.awt.Color;

public interface InlineNode extends Marker, ElementVisitable  {
	public LineStyle getMetrics();
	
	static LineStyle EMPTY_METRICS = new LineStyle() {
		
		@Override
		public float getLineWidth() {
			return 0.0f;
		}
		
		@Override
		public float getDashOffset() {
			return 0.0f;
		}
		
		@Override
		public Color getLineColor() {
			return null;
		}
	};
	
	static InlineNode EMPTY_NODE = new InlineNode() {
		
		@Override
		public boolean isSameAs(InlineNode right) {
			// Returns false for null and true for itself, then compares the two LineStyle values
			// with equalsStyle, so a different node can still match EMPTY_NODE.
			if(right == null) {
				return false;
			}
			
			if(right == this) {
				return true;
			}
			return getMetrics().equalsStyle(right.getMetrics());
		}
		
		@Override
		public LineStyle getMetrics() {
			return EMPTY_METRICS;
		}
		
		@Override
		public ImageSource createLayoutSource() {
			return new ImageSource(this);
		}
	};
	
	 
	boolean isSameAs(InlineNode inline);
}
