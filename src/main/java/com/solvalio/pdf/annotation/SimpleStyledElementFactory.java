/*
 * A factory whose createElement builds SimpleStyledElement objects for document nodes; the
 * attribute set given at construction is handed to the parent factory.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.rb.document.DocumentNode;

import javax.swing.text.SimpleAttributeSet;

public class SimpleStyledElementFactory extends StyledElementFactory {
	public SimpleStyledElementFactory(SimpleAttributeSet set) {
		super(set);
	}

	@Override
	StyledElement createElement(DocumentNode node, SimpleAttributeSet set) {
		return new SimpleStyledElement(node, set);
	}
}
