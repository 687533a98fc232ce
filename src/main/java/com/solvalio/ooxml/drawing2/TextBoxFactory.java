/*
 * Holds one text box content element and turns it into a TextBlock on demand. The caller's scales,
 * bounds, default color and transform are passed straight through.
 */
package com.solvalio.ooxml.drawing2;

import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.office.OfficeException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTxbxContent;
import com.solvalio.ooxml.drawing.Transform;
import com.solvalio.shapes.TextBlock;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

public class TextBoxFactory  {
	
	private CTTxbxContent content;
	
	public TextBoxFactory(CTTxbxContent content) {
		this.content = content;
	}

	public TextBlock createTextBox(DocumentContext documentContext, 
			float lineHeightScaledown, float intrinsicScale, float scale, 
			Rectangle2D bounds, Color defaultColor, Transform transform)
			throws OfficeException {
		// Each call builds a new TextBlock over the same shared content element.
		return new TextBlock(documentContext, content, lineHeightScaledown, 
				intrinsicScale, scale, bounds, defaultColor, transform);
	}
}
