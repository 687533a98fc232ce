/*
 * Tab leader with a fixed length set at construction, created by TabLeader.create for
 * center-aligned tabs. Its box on a text line is a CenterTabBox.
 */
package com.solvalio.ib.layout2;

import com.solvalio.bb.b.e.paragraph.LayerItem;
import com.solvalio.bb.text.node.RunNode;
import com.solvalio.ib.layout.CenterTabBox;
import com.solvalio.ib.layout.DocumentDefaults;
import com.solvalio.ib.layout.TextLine;

public class LineTabLeader extends TabLeader {
	private float length;

	public LineTabLeader(float length, LayerItem.TabLeader leader, RunNode node) {
		super(leader, node);
		this.length = length;
	}

	@Override
	public float length() {
		return length;
	}

	@Override
	public DocumentDefaults createBox(TextLine line) {
		return new CenterTabBox(this, line);
	}

}
