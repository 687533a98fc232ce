/*
 * Adapts an HWPF BorderCode to the TextEdge interface for one side: width is converted from twips
 * to points, the dash offset reports the border's space from text, and color comes from
 * BorderCodes.
 */
package com.solvalio.bb.d.style;

import org.apache.poi.hwpf.usermodel.BorderCode;
import com.solvalio.bb.text.TextEdge;

import java.awt.Color;

public class ParagraphBorder extends TextEdge {

	private BorderCode border;
	private EdgeSide side;

	public ParagraphBorder(BorderCode border, EdgeSide side) {
		this.border = border;
		this.side = side;
	}

	@Override
	public float getLineWidth() {
		return BorderCodes.getTwipWidth(border) / 20f;
	}

	@Override
	public float getDashOffset() {
		return BorderCodes.getSpaceFromText(border);
	}

	@Override
	public EdgeSide getSide() {
		return side;
	}

	@Override
	public Color getLineColor() {
		return BorderCodes.getColor(border);
	}

}
