/*
 * Exposes the content of a VML text box as shape properties that carry only a text body. Format,
 * line style and geometry are all null.
 */
package com.solvalio.ooxml.vml;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTxbxContent;
import com.solvalio.ooxml.drawing.ShapeFormat;
import com.solvalio.ooxml.drawing.ShapeProperties;
import com.solvalio.ooxml.drawing.ShapeStyleColorSource;
import com.solvalio.ooxml.drawing.Transform;
import com.solvalio.ooxml.drawing2.TextBoxFactory;

public class TextBoxWrapper implements ShapeProperties {
	private TextBoxFactory content;
	
	public TextBoxWrapper(CTTxbxContent srcContent) {
		// Built once; every getTextBody call returns this same factory.
		content = new TextBoxFactory(srcContent);
	}

	@Override
	public ShapeFormat getFormat() {
		return null;
	}

	@Override
	public TextBoxFactory getTextBody() {
		return content;
	}

	@Override
	public ShapeStyleColorSource getLineStyle() {
		return null;
	}

	@Override
	public Transform getGeometry() {
		return null;
	}
}
