/*
 * A text run node that also records the TextElement it belongs to, passing the text content,
 * graphics parameters and transform unchanged to TextRunNode.
 */
package com.solvalio.jb.f.path;

import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.content.operator.TextContent;
import com.solvalio.pdf.textflow.TextRunNode;

import java.awt.geom.AffineTransform;

public class FormContentItem extends TextRunNode {

	private TextElement owner;

	public FormContentItem(TextElement owner, TextContent textContent, GraphicsParams textGrparams,
			AffineTransform transform) {
		super(textContent, textGrparams, transform);
		this.owner = owner;
	}

	public TextElement getOwner() {
		return owner;
	}
}
