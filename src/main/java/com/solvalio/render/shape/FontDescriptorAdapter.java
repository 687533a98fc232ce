/*
 * Exposes text properties as a FontStyle and supplies defaults where properties are absent: a
 * fixed font name and a size of 36.
 */
package com.solvalio.render.shape;

import com.solvalio.drawing.model.BinaryData;
import com.solvalio.drawing.model.LabeledCount;
import com.solvalio.drawing.dml.SolidColorFill;
import com.solvalio.drawing.model.TextProperties;
import com.solvalio.ooxml.Color2;
import com.solvalio.ooxml.adapters.RgbColorImpl;
import com.solvalio.presentation.render.model.Marker;
import com.solvalio.drawing.dml.NullDrawingElement;
import com.solvalio.sheet.FontStyle;

public class FontDescriptorAdapter implements FontStyle {

	private TextProperties properties;

	public FontDescriptorAdapter(TextProperties props) {
		properties = props;
	}

	@Override
	public String getFontName() {

		// The label of the labeled count is used as the font name only when both the count and its
		// label are present.
		LabeledCount lblCount = properties.getLabeled();
		if (lblCount != null && lblCount.getLabel() != null)
			return lblCount.getLabel();

		return "Calibri";
	}

	@Override
	public float getFontSize() {

		// The index is divided by 100, so an index of 1800 yields 18.0; without an index the size
		// is 36.
		if (properties.getIndex()!=null)
			return properties.getIndex().intValue()/100f;

		return 36f;
	}

	@Override
	public Boolean isBold() {
		return properties.isBold();
	}

	@Override
	public Boolean isItalic() {
		return properties.isItalic();
	}

	@Override
	public Color2 getUnderline() {
		// A NullDrawingElement marker gives no underline color, and a solid fill gives a color
		// built from its raw bytes; any other marker, or a fill with missing data or bytes, also
		// gives null.
		Marker ul = properties.getFontFace();

		// NullDrawingElement indicates no underline
		if (ul instanceof NullDrawingElement) {
			return null;
		}

		// a solid fill underline returns its color
		if (ul instanceof SolidColorFill) {
			SolidColorFill fill = (SolidColorFill)ul;
			if (fill != null)
			{
				BinaryData data;
	
				data = fill.getData();
	
				if (data !=null)
				{
					byte[] bytes = data.getBytes();
					if (bytes != null)
					{
						return new RgbColorImpl(bytes);
					}
				}
			}
		}
		return null;	
	}

	@Override
	public UnderlineType getUnderlineType() {
		return properties.getFontSpec();
	}
}
