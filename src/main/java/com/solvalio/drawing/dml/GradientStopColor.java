/*
 * Reads one gradient stop from the docx4j model: its position as a fraction, and its color either
 * from a literal sRGB hex value or from a scheme color name resolved against a ColorScheme. Both
 * color paths run through applyTransforms, which folds the alpha and tint modifiers into the base
 * AWT color. A parse failure goes to LicenseValidator.rethrowIfDev, and if that call returns, the
 * method falls back to a default.
 */
package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.ColorScheme;
import com.solvalio.drawing.model.StyleEntry;
import com.solvalio.ooxml.ResolvedColor;
import org.docx4j.dml.CTGradientStop;
import org.docx4j.dml.CTPositiveFixedPercentage;
import org.docx4j.dml.CTSRgbColor;
import org.docx4j.dml.CTSchemeColor;
import org.docx4j.dml.STSchemeColorVal;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.util.List;

import javax.xml.bind.JAXBElement;

public class GradientStopColor implements StyleEntry {

	
	private CTGradientStop stop;

	public GradientStopColor(CTGradientStop stop) {
		this.stop = stop;
	}
	
	@Override
	public float getOpacity() {
		// Position text is accepted in two forms: "50%" gives 50 / 100 = 0.5, and a bare "50000"
		// gives 50000 / 100000 = 0.5. An empty string, or a value that fails to parse once
		// rethrowIfDev returns, ends at the 0 below.
		String pos = String.valueOf(stop.getPos());
		if (pos != null) {
			pos = pos.trim();
			if (pos.length() > 1 && pos.endsWith("%")) {
				try {
					int val = Integer.parseInt(pos.substring(0, pos.length() - 1));
					return val / 100f;
				} catch (NumberFormatException e) {
					LicenseValidator.rethrowIfDev(e);
				}
			} else if (pos.length() > 0) {
				try {
					return Integer.parseInt(pos) / 100000f;	
				} catch (NumberFormatException e) {
					LicenseValidator.rethrowIfDev(e);
				}
			} else {
				LicenseValidator.rethrowIfDev(new RuntimeException("GradientStop Position seems to be invalid: " + stop.getPos()));
			}
		}
		
		return 0;
	}

	/**
	 * Scans every transform child, so a later alpha or tint entry overwrites an earlier one. Alpha
	 * is scaled from thousandths of a percent to 0..255, so 50000 gives 255 * 50000 / 100000 = 127
	 * by integer division; multiplying first keeps the precision.
	 */
	private static java.awt.Color applyTransforms(List<JAXBElement<?>> colorTransform, java.awt.Color color) {
	
		int alpha = 255;
		double tint = 0;
		
		
		for (JAXBElement<?> elem : colorTransform) {
			String name = elem.getName().getLocalPart();
			if ("alpha".equals(name)) {
				Object val = elem.getValue();
				if (val instanceof CTPositiveFixedPercentage) {
					CTPositiveFixedPercentage trans = (CTPositiveFixedPercentage) val;
					String colAlpha = String.valueOf(trans.getVal());
					try {
						alpha = 255 * Integer.parseInt(colAlpha) / 100000;
					} catch (NumberFormatException e) {
						LicenseValidator.rethrowIfDev(e);
					}
				}
			} else if ("tint".equals(name)) {
				Object val = elem.getValue();
				if (val instanceof CTPositiveFixedPercentage) {
					CTPositiveFixedPercentage trans = (CTPositiveFixedPercentage) val;
					String colTint = String.valueOf(trans.getVal());
					try {
						tint = Integer.parseInt(colTint) / 100000.0;
					} catch (NumberFormatException e) {
						LicenseValidator.rethrowIfDev(e);
					}
				}
			}
		}
		
		// Alpha 255 and tint 0 are the untouched defaults, so the color is rebuilt only when a
		// modifier changed them. Alpha is set before the tint is handed to
		// ResolvedColor.applyTint.
		if (alpha != 255) {
			color = new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
		}
		
		if (tint != 0) {
			color = ResolvedColor.applyTint(color, tint);
		}
		
		return color;
		
	}

	@Override
	public Color getColor() {
		CTSRgbColor srb = stop.getSrgbClr();
		if (srb != null) {
			// The hex value is decoded to raw bytes, so "FF8000" gives 0xFF, 0x80, 0x00. Masking
			// with 0xFF turns the signed bytes back into 0..255 channels.
			byte[] rgbVal = srb.getVal() != null ? javax.xml.bind.DatatypeConverter.parseHexBinary(srb.getVal()) : null;
			java.awt.Color color = new java.awt.Color(rgbVal[0] & 0xFF, rgbVal[1] & 0xFF, rgbVal[2] & 0xFF);
			
			List<JAXBElement<?>> colorTransform = srb.getEGColorTransform();
			return applyTransforms(colorTransform, color);
			}	
		return null;
	}


	@Override
	public String getName() {
		CTSchemeColor schemeClr = stop.getSchemeClr();
		if (schemeClr != null) {
			STSchemeColorVal schemeVal = schemeClr.getVal();
			if (schemeVal != null) {
				return schemeVal.value();
			}
		}
		return null;
	}

	@Override
	public Color getColorFor(ColorScheme colorScheme) 
	{
		CTSchemeColor schemeClr = stop.getSchemeClr();
		if (schemeClr != null) {
			STSchemeColorVal schemeVal = schemeClr.getVal();
			if (schemeVal != null) {
				
				// When the scheme has no color for the name, null is returned and no transform is
				// applied.
				java.awt.Color color = colorScheme.getColorByName(schemeVal.value());
				if (color != null) {
					
					List<JAXBElement<?>> colorTransform = schemeClr.getEGColorTransform();
					return applyTransforms(colorTransform, color);	
				}				
			}
		}
	
		return null;
	}
}
