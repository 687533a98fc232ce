/*
 * Holds one node of an optimization result tree, a message-key name with a count and optional
 * children, and turns it with its descendants into nested optimizeResult elements.
 */
package com.solvalio.optimizer;

import com.solvalio.stats.StatNode;
import com.solvalio.xml.Attributes2;

import java.util.List;

public class OptimizeResult extends StatNode<OptimizeResult> {

	public OptimizeResult(String name, int count) {
		super(name, count);

	}

	public OptimizeResult(String name, List<OptimizeResult> children) {
		super(name, children);

	}

	/**
	 * The localized text of this result's name, which is a message key.
	 */
	public String getDescription() {
		// buildResultNode writes the raw key, not this localized text.
		return com.solvalio.pdf.io.Messages.INSTANCE.getText(getName());
	}

	@Override
	public Attributes2 buildResultNode() {

		Attributes2 m = new Attributes2("optimizeResult");

		m.setAttribute("description", getName());
		m.setAttribute("count", getSize());
	
		// A null child list yields an element with only its own attributes.
		if (getChildren() != null) {
			for (OptimizeResult r : getChildren()) {
				m.addChild(r.buildResultNode());
			}
		}

		return m;

	}

	@Override
	public List<OptimizeResult> getChildren() {
		return super.getChildren();
	}

	@Override
	public int getSize() {
		return super.getSize();
	}

	@Override
	public String getName() {
		return super.getName();
	}

	@Override
	public void setSize(int size) {
		super.setSize(size);
	}

}
