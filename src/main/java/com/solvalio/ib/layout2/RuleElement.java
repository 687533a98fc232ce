/*
 * Tab leader with a fixed length set at construction; its line box is a MergedBox wrapping this
 * element and the given parent line. The one-argument constructor passes null for both the leader
 * and the run position.
 */
package com.solvalio.ib.layout2;

import com.solvalio.bb.text.node.RunNode;
import com.solvalio.ib.layout.MergedBox;
import com.solvalio.ib.layout.DocumentDefaults;
import com.solvalio.ib.layout.TextLine;

public class RuleElement extends TabLeader {

	private float width;

	public RuleElement(float width_, com.solvalio.bb.b.e.paragraph.LayerItem.TabLeader s, RunNode pos) {
		super(s, pos);
		width = width_;
	}

	public RuleElement(float width_) {
		this(width_, null, null);
	}

	@Override
	public float length() {
		return width;
	}
	
	@Override
	public DocumentDefaults createBox(TextLine parent) {
		return new MergedBox(this, parent);
	}

}
