package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ColorSpaceColor;
import com.solvalio.pdf.content.RgbColor;
import com.solvalio.pdf.content.ShapePainter;
import com.solvalio.rb.colorspace.CmykColorSpace;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.Colors;
import com.solvalio.rb.colorspace.PdfNull;

import java.awt.Color;
import java.awt.color.ColorSpace;

public abstract class ColorOperator implements GraphicsStateOperator {
	protected ShapePainter color;
	/** True for a stroke color, false for a fill color; a subclass implements isStroke or isVisible. */
	public boolean isStroke() {
		return isVisible();
	}

	/** Other name of isStroke. */
	public boolean isVisible() {
		return isStroke();
	}
	@Override
	public abstract ContentOperator copy();
	
	protected ShapePainter resolveColor(ColorConverter metrics, float[] values, ColorSpace colorSpaceObj) {
		// A cached color is reused when its paint is already in the target color space.
		if (color != null && color.getPaint().getColorSpace().equals(colorSpaceObj)) {
			return color;
		}

		// With no converter given, a 3-component value uses PdfNull and any other count uses
		// Colors.
		if (metrics == null) {
			if (values.length == 3) {
				metrics = PdfNull.getInstance();
			} else if (values.length == 1) {
				metrics = Colors.getInstance();
			} else {
				metrics = Colors.getInstance();
			}
		}
		
		if (colorSpaceObj.isCS_sRGB()) {
			color = new RgbColor(metrics.toRgb(values));
		} else {
			try {
				// skip the conversion through CIE XYZ when the color space type already matches
				if ( (metrics instanceof PdfNull &&(colorSpaceObj.getType() == ColorSpace.TYPE_RGB)) ||
					 (metrics instanceof CmykColorSpace && colorSpaceObj.getType() ==  ColorSpace.TYPE_CMYK) ||
					 (metrics instanceof Colors && colorSpaceObj.getType() ==  ColorSpace.TYPE_GRAY)) {
					color = new ColorSpaceColor(values, colorSpaceObj);
				} else {
					color = new ColorSpaceColor(colorSpaceObj.fromCIEXYZ(metrics.toCieXyz(values)), colorSpaceObj);
				}
			} catch (PDFException e) {
				// If the color space conversion fails, the color falls back to plain RGB.
				color = new RgbColor(metrics.toRgb(values));
			}
		}
		
		return color;
	}
	
	public static float[] blend(Color source, Color dest) {
		// Uses luminance weights 0.3, 0.59 and 0.11; for example, pure white gives 1.0.
		float sLuminance = (float)source.getRed() / 255 * .3f + (float)source.getGreen() / 255 * .59f + (float)source.getBlue() / 255 * .11f;
		
		float r = (float)dest.getRed() / 255;
		float g = (float)dest.getGreen() / 255;
		float b = (float)dest.getBlue() / 255;
		
		// Moves each destination channel toward 1 by the source luminance; for example, r=0.5 with
		// luminance 0.5 becomes 0.75.
		r += (1-r)*sLuminance;
		g += (1-g)*sLuminance;
		b += (1-b)*sLuminance;
		
		return new float[] {r, g, b};
	}
	
	/** Same as blendColor. */
	public static Color recolor(Color origColor, Color overprintColor) {
		return blendColor(origColor, overprintColor);
	}

	/** A DeviceRGB fill color operator (rg) for a packed 0xRRGGBB value; alpha is ignored. */
	public static ContentOperator fill(int rgb) {
		return new ColorOperator3(rgbComponents(rgb), com.solvalio.rb.colorspace.PdfNull.getInstance(), false);
	}

	/** A DeviceRGB stroke color operator (RG) for a packed 0xRRGGBB value; alpha is ignored. */
	public static ContentOperator stroke(int rgb) {
		return new ColorOperator3(rgbComponents(rgb), com.solvalio.rb.colorspace.PdfNull.getInstance(), true);
	}

	/** Other names of fill(int) and stroke(int). */
	public static ContentOperator fillColor(int rgb) {
		return fill(rgb);
	}

	public static ContentOperator strokeColor(int rgb) {
		return stroke(rgb);
	}

	private static float[] rgbComponents(int rgb) {
		return new float[] { ((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f };
	}

	public static Color blendColor(Color origColor, Color overprintColor) {
		float[] p = blend(origColor, overprintColor);
		return new Color(p[0], p[1], p[2]);
	}
}
