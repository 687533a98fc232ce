/*
 * Holds one node of an audit tree: a description, an object count and a byte total. A parent built
 * from a child list takes the children's summed bytes. buildResultNode turns the node and all its
 * descendants, depth first, into nested auditResult elements.
 */
package com.solvalio.optimizer;

import com.solvalio.stats.StatNode;
import com.solvalio.xml.Attributes2;

import java.util.List;

/**
 * Simple object used to track the number of occurrences of different
 * items in a PDF. 
 *
 */

public class AuditResult extends StatNode<AuditResult> {
	private long bytes;

	public AuditResult (String description, int initialSize, long	startingBytes) {
		super(description, initialSize);
		bytes = startingBytes;
	}

	public AuditResult (String name, List<AuditResult> children) {
		super (name, children);
		// Bytes are summed once here, so later setBytes calls on children do not change this
		// parent's total.
		bytes = sumChildBytes(children);
	}

	public long getBytes() {
		return bytes;
	}

	public void setBytes(long bytes) {
		this.bytes = bytes;
	}
	
	private long sumChildBytes (List<AuditResult> children) {
		int sum = 0;
		for (AuditResult r : children) {
			sum += r.getBytes();
		}
		return sum;			
	}
	

	@Override
	public Attributes2 buildResultNode() {
		Attributes2 m = new Attributes2 ("auditResult");
		
		m.setAttribute("description", getName());
		m.setAttribute("count", getSize());
		m.setAttribute("bytes", getBytes());
		// A null child list produces an element with only its own attributes.
		if (getChildren() != null) {
			for (AuditResult r : getChildren()) {
				m.addChild(r.buildResultNode());
			}
		}
		
		return m;
	}

	@Override
	public List<AuditResult> getChildren() {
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
