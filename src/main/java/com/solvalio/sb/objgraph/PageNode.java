package com.solvalio.sb.objgraph;

import com.solvalio.sb.indirect.IndirectObject;
import com.solvalio.sb.indirect.IndirectPage;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to reference a page in the ObjectGraph.
 * 
 * The inputs are the objects used by this page only. The outputs are the
 * objects this page shares with other pages.
 *
 */
public class PageNode {

	/**
	 * inputs and outputs are kept as Lists, so an object added twice appears twice. The getters
	 * return the live lists, not copies.
	 */
	private IndirectPage page;
	private List<IndirectObject> inputs;
	private List<IndirectObject> outputs;
	
	public PageNode(IndirectPage page) {
		this.page = page;
		inputs = new ArrayList<IndirectObject>();
		outputs = new ArrayList<IndirectObject>();
	}

	public void addOutput(IndirectObject obj) {
		outputs.add(obj);
	}
	
	public void addInput(IndirectObject obj) {
		inputs.add(obj);
	}
	
	public IndirectPage getPage() {
		return page;
	}

	public List<IndirectObject> getInputs() {
		return inputs;
	}

	public List<IndirectObject> getOutputs() {
		return outputs;
	}
	
}
