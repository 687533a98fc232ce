/*
 * Leaf tree node carrying a list of dictionaries for visitors to read through getItems; it has no
 * children of its own, and the list is kept as given.
 */
package com.solvalio.tb.g.nodes;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.content.ElementVisitor;
import com.solvalio.tb.parser.ConformanceException;

import java.util.List;

public class ListNode extends ElementNode {
	private List<PdfDictionary> items;

	public ListNode(Context2 parent, List<PdfDictionary> items) {
		super(parent);
		this.items = items;
	}
	
	public List<PdfDictionary> getItems() {
		return items;
	}

	@Override
	public void accept(ElementVisitor visitor) throws PDFException, ConformanceException {
		visitor.visit(this);
	}

}
