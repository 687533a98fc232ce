/*
 * Tab leader with a fixed length set at construction; its line box is a RightTabBox wrapping this
 * element and the given parent line.
 */
package com.solvalio.ib.layout2;

import com.solvalio.bb.text.node.RunNode;
import com.solvalio.ib.layout.RightTabBox;
import com.solvalio.ib.layout.DocumentDefaults;
import com.solvalio.ib.layout.TextLine;

public class BarElement extends TabLeader {

	private float height;

	public BarElement(float height_, com.solvalio.bb.b.e.paragraph.LayerItem.TabLeader s, RunNode pos) {
		super(s, pos);
		height = height_;
	}

	@Override
	public float length() {
		return height;
	}

	@Override
	public DocumentDefaults createBox(TextLine parent) {
		return new RightTabBox(this, parent);
	}

}
