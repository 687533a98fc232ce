/*
 * Reads a docx4j solid fill. getData decodes the sRGB hex value into three bytes and derives an
 * alpha from the alpha transforms, and getColor turns that pair into an AWT color. getName instead
 * returns the scheme color name, so a fill that only uses a scheme color yields null from getData
 * and getColor.
 */
package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.BinaryData;
import com.solvalio.drawing.model.FillSpec;
import org.docx4j.dml.CTPositiveFixedPercentage;
import org.docx4j.dml.CTSRgbColor;
import org.docx4j.dml.CTSchemeColor;
import org.docx4j.dml.CTSolidColorFillProperties;
import org.docx4j.dml.STSchemeColorVal;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.util.List;

import javax.xml.bind.JAXBElement;

public class SolidColorFill implements FillSpec {
	private CTSolidColorFillProperties fill;

	public SolidColorFill(CTSolidColorFillProperties fill) {
		this.fill = fill;
	}

	@Override
	public Color getColor() {
		BinaryData data = getData();
		if (data != null) {
			byte[] rgb = data.getBytes();
			// getSize carries the 0..255 alpha computed in getData rather than a length, and it
			// becomes the fourth channel.
			int op = data.getSize();
			return new Color(rgb[0] & 0xFF, rgb[1] & 0xFF, rgb[2] & 0xFF, op);
		}
		return null;
	}


	@Override
	public BinaryData getData() {
		CTSRgbColor srb = fill.getSrgbClr();
		if (srb != null) {
			final byte[] rgbVal = srb.getVal() != null ? javax.xml.bind.DatatypeConverter.parseHexBinary(srb.getVal()) : null;
			List<JAXBElement<?>> colorTransform = srb.getEGColorTransform();
			// Defaults to opaque, and the last alpha entry wins, so 50000 gives 255 * 50000 /
			// 100000 = 127.
			int alpha = 255;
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
				}

			}
			
			// Only a three-byte decode is wrapped, and any other length or a missing value gives
			// null. The returned object hands out the same decoded array on every call.
			if (rgbVal != null && rgbVal.length == 3) {
				final int opacity = alpha;
				return new BinaryData() {
					@Override
					public int getSize() {
						return opacity;
					}
					@Override
					public byte[] getBytes() {
						return rgbVal;
					}
				};
			}
		}
		
		return null;
	}

	@Override
	public String getName() {
		CTSchemeColor schemeClr = fill.getSchemeClr();
		if (schemeClr != null) {
			STSchemeColorVal schemeVal = schemeClr.getVal();
			if (schemeVal != null) {
				return schemeVal.value();
			}
		}
		return null;
	}

}
