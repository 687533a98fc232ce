package com.solvalio.ib.layout2;

import com.solvalio.bb.b.e.paragraph.LayerItem.LeaderType;
import com.solvalio.bb.text.node.RunNode;
import com.solvalio.render.layout.LeaderBox;
import com.solvalio.render.layout.LineLeaderBox;
import com.solvalio.ib.layout.TextLine;

/**
 * Leader whose length is fixed at construction; create uses it for Center tab stops.
 */
public class LineTabLeader extends TabLeader {
	private float length;

	public LineTabLeader(float length, LeaderType leader, RunNode node) {
		super(leader, node);
		this.length = length;
	}

	@Override
	public float length() {
		return length;
	}

	@Override
	public LeaderBox createBox(TextLine line) {
		// The box keeps a reference back to this leader and the line.
		return new LineLeaderBox(this, line);
	}

}
