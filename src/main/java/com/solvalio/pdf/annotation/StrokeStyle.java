/*
 * Declares the style properties an annotation exposes as getter and setter pairs (colors, opacity,
 * widths, line ends, text color and alignment, font and stroke), along with a fixed set of
 * PropertyKey constants that name those properties. Callers get a Vector of such keys from
 * getPropertyKeys and can print each key as its name.
 */
package com.solvalio.pdf.annotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

/**
 * Style properties of an annotation, with a key naming each property.
 */
public interface StrokeStyle {
	/**
	 * Only toString is overridden, so equals and hashCode stay identity-based: a new
	 * PropertyKey("COLOR") is not equal to colorKey, and any lookup or comparison must use the
	 * shared constants below.
	 */
	public static class PropertyKey{
		private String name;
		public PropertyKey(String name) {
			this.name = name;
		}
		@Override
		public String toString(){
			return name;
		}
	};
	
	/**
	 * Fields in an interface are implicitly public, static and final, so each key is one shared
	 * instance; colorKey.toString() returns COLOR.
	 */
	public static PropertyKey colorKey = new PropertyKey("COLOR");
	public static PropertyKey opacityKey = new PropertyKey("OPACITY");
	public static PropertyKey lineWidthKey = new PropertyKey("LINE_WIDTH");
	public static PropertyKey internalColorKey = new PropertyKey("INTERNAL_COLOR");
	public static PropertyKey lineStartKey = new PropertyKey("LINE_START");
	public static PropertyKey lineEndKey = new PropertyKey("LINE_END");
	public static PropertyKey borderColorKey = new PropertyKey("BORDER_COLOR");
	public static PropertyKey textColorKey = new PropertyKey("TEXT_COLOR");
	public static PropertyKey alignHorizontalKey = new PropertyKey("ALIGN_HORIZONTAL");
	public static PropertyKey alignVerticalKey = new PropertyKey("ALIGN_VERTICAL");
	public static PropertyKey fontKey = new PropertyKey("FONT");
	public static PropertyKey boldKey = new PropertyKey("BOLD");
	public static PropertyKey italicKey = new PropertyKey("ITALIC");
	public static PropertyKey underlineKey = new PropertyKey("UNDERLINE");
	public static PropertyKey strikethroughKey = new PropertyKey("STRIKETHROUGH");
	public static PropertyKey borderStyleKey = new PropertyKey("BORDER_STYLE");
	public static PropertyKey roundableCornersKey = new PropertyKey("ROUNDABLE_CORNERS");
	public static PropertyKey canCloudKey = new PropertyKey("CAN_CLOUD");
	
	public Color getColor();

	public void setColor(Color color);

	public float getOpacity();

	public void setOpacity(float opacity);
	
	public double getBorderLineWidth();
	
	public void setBorderLineWidth(double d);
	
	public double getOutlineWidth();
	
	public void setOutlineWidth(double d);
	
	public Color getBorderColor();
	
	public void setBorderColor(Color c);
	
	public Color getInternalColor();

	public void setInternalColor(Color internalColor);

	/**
	 * The explicit abstract modifier changes nothing here, because every interface method without
	 * a body is already abstract.
	 */
	public abstract int getLineStart();

	public abstract void setLineStart(int lineStart);

	public abstract int getLineEnd();

	public abstract void setLineEnd(int lineEnd);
	
	public Color getTextColor();
	
	public void setTextColor(Color c);
	
	public int getHorizontalAlign();
	
	public void setHorizontalAlign(int h);
	
	public int getVerticalAlign();
	
	public void setVerticalAlign(int v);
	
	public Font getFont();
	
	public void setFont(Font font);
	
	public BasicStroke getStroke();
	
	public void setBold(boolean b);
	
	public void setStrokeWidth(double strokeWidth);
	
	public void setLineStyle(char ls);
	
	public void setStroke(BasicStroke s);
	
	/**
	 * The returned Vector holds PropertyKey objects; because keys compare by identity,
	 * contains(colorKey) matches only that same constant.
	 */
	public Vector<PropertyKey> getPropertyKeys();
	
}
