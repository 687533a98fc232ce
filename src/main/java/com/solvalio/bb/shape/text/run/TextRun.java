/*
 * Pairs a string with its text frame as a field node, returns both unchanged and dispatches to a
 * visitor's visitField. Unlike SymbolRun, it accepts null or empty text.
 */
package com.solvalio.bb.shape.text.run;

import com.solvalio.bb.b.f.fieldcode.FieldException;
import com.solvalio.bb.text.TextFrame;
import com.solvalio.bb.text.node.FieldNode;
import com.solvalio.bb.text.node.NodeVisitor;

public class TextRun implements FieldNode {
	
	String text;
	TextFrame font;
	
	public TextRun(String text, TextFrame font) {
		this.text = text;
		this.font = font;
	}
	
	@Override
	public String getValueText() {
		return text;
	}

	@Override
	public TextFrame getFrame() {
		return font;
	}
	
	@Override
	public void accept(NodeVisitor inspector) throws FieldException {
		inspector.visitField(this);
	}
}
