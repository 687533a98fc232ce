/*
 * Reads a color element's six-digit hex val as RGB bytes, and its first alpha child as an opacity
 * from 0 to 255.
 */
package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.BinaryData;
import com.solvalio.util.LicenseValidator;

import java.util.List;

public class ColorModel2 implements BinaryData {
	private XmlElement element;

	public ColorModel2(XmlElement element) {
		this.element = element;
	}
	
	/**
	 * Returns null when val is missing, is not exactly six characters, or is not hex. For example,
	 * FF8000 gives the bytes -1, -128 and 0, because Java bytes are signed.
	 */
	@Override
	public byte[] getBytes() {
		String value = element.getAttribute("val");
		if (value == null) {
			return null;
		}

		if (value.length() != 6) {
			return null;
		}

		try {
			int r = Integer.parseUnsignedInt(value.substring(0, 2), 16);
			int g = Integer.parseUnsignedInt(value.substring(2, 4), 16);
			int b = Integer.parseUnsignedInt(value.substring(4), 16);

			return new byte[] { (byte) r, (byte) g, (byte) b };
		} catch (NumberFormatException ie) {
			LicenseValidator.logThrowable(ie);
		}

		return null;
	}

	/**
	 * Alpha is given in thousandths of a percent. So 50000 gives 255*50000/100000 = 127 after
	 * integer division. A missing alpha or one that cannot be parsed gives 255.
	 */
	@Override
	public int getSize() {
		List<XmlElement> alphas = element.getChildren(DrawingNamespace.Drawing.getUri(), "alpha");
		if (alphas.size() > 0) {
			XmlElement alphaElement = alphas.get(0);
			String value = alphaElement.getAttribute("val");

			if (value != null) {
				try {
					int alpha = Integer.parseInt(value);
					return (255 * alpha) / 100000;
				} catch (NumberFormatException ie) {
					LicenseValidator.logThrowable(ie);
				}
			}
		}
		return 255;
	}
	
}
