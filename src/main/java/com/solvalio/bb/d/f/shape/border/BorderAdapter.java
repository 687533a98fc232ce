/*
 * Presents a Word border code both as a line style and as an inline node, so a border can be laid
 * out through its own image source. Its width, offset and colour are all read from the border code
 * through BorderCodes.
 */
package com.solvalio.bb.d.f.shape.border;

import com.solvalio.bb.d.style.BorderCodes;

import com.solvalio.ib.text.layout.ImageSource;
import com.solvalio.layout.LineStyle;
import com.solvalio.bb.text.node.InlineNode;
import org.apache.poi.hwpf.usermodel.BorderCode;

import java.awt.Color;

public class BorderAdapter extends LineStyle implements InlineNode {

	private BorderCode borderCode;

	public BorderAdapter(BorderCode borderCode){
		this.borderCode = borderCode;
	}

	@Override
	public ImageSource createLayoutSource() {
		return new ImageSource(this);
	}
	
	@Override
	public LineStyle getMetrics() {
		return this;
	}

	@Override
	public boolean isSameAs(InlineNode aOtherNode) {
		if (aOtherNode == null)
			return false;
		
		if (aOtherNode == this)
			return true;
		
		// A different node matches only when equalsStyle reports the two line styles equal.
		if (getMetrics().equalsStyle(aOtherNode.getMetrics()))
			return true;
		
		return false;
	}

	@Override
	public float getLineWidth() {
		// Dividing twips by 20 gives points, so a 30 twip border is a 1.5 point line.
		return BorderCodes.getTwipWidth(borderCode)/20f;
	}

	@Override
	public float getDashOffset() {
		return BorderCodes.getSpaceFromText(borderCode);
	}
	
	@Override
	public Color getLineColor() {
		return BorderCodes.getColor(borderCode);
	}

}
