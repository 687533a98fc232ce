/*
 * Wraps a DrawingML color element, offering either its system-color child or its sRGB child; each
 * getter returns null when the wrapped element lacks that child.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.ColorSpec;
import com.solvalio.ooxml.ColorValue;
import com.solvalio.ooxml.SystemColor;
import org.docx4j.dml.CTColor;
import org.docx4j.dml.CTSRgbColor;
import org.docx4j.dml.CTSystemColor;

public class ColorAdapter implements ColorSpec {
	private CTColor color;
	
	public ColorAdapter (CTColor color) {
		this.color = color;
	}

	@Override
	public SystemColor getSystemColor() {
		CTSystemColor tmp = color.getSysClr();
		if (tmp != null) {
			return new SystemColorImpl(tmp);
		}
		return null;
	}

	@Override
	public ColorValue getSrgbColor() {
		CTSRgbColor tmp = color.getSrgbClr();
		if (tmp != null) {
			// The hex value is decoded to raw bytes, so "FF8000" becomes three bytes; a null value
			// yields null, and an odd-length or non-hex string makes parseHexBinary throw
			// IllegalArgumentException.
			byte[] bytes = tmp.getVal() != null ? javax.xml.bind.DatatypeConverter.parseHexBinary(tmp.getVal()) : null;
			if (bytes != null) {
				return new RgbColorImpl(bytes);
			}
		}
		return null;
	}
}
