package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.ColorResolver;
import com.solvalio.drawing.model.PlaceholderType;
import com.solvalio.drawing.model.StyledItem;
import com.solvalio.presentation.render.model.FontStyle;
import com.solvalio.presentation.render.model.ShapeData;
import com.solvalio.presentation.render.model.ShapeVisitor;

import java.util.List;

/**
 * A picture shape (pic): its picture fill, shape properties, style and placeholder settings, read
 * from the element on each call.
 */
public class Picture2 implements ShapeData {
	private XmlElement picture;

	public Picture2(XmlElement picture) {
		this.picture = picture;
	}

	/**
	 * Only the first child in the presentation (p:) namespace is returned.
	 */
	private XmlElement child(XmlElement parent, String localName) {
		List<XmlElement> children = parent.getChildren(DrawingNamespace.Presentation.getUri(), localName);
		return children.isEmpty() ? null : children.get(0);
	}

	/**
	 * The ph element of nvPicPr/nvPr, or null when the picture is no placeholder.
	 */
	private XmlElement placeholder() {
		XmlElement nvPicPr = child(picture, "nvPicPr");
		XmlElement nvPr = nvPicPr != null ? child(nvPicPr, "nvPr") : null;
		// A missing level at any step gives null.
		return nvPr != null ? child(nvPr, "ph") : null;
	}

	/**
	 * The blipFill element: the picture reference and its source rectangle.
	 */
	@Override
	public StyledItem getFrame() {
		XmlElement blipFill = child(picture, "blipFill");
		// The element is read on each call, and each call returns a new wrapper.
		return blipFill != null ? new BlipFillProperties(blipFill) : null;
	}

	@Override
	public FontStyle getFontStyle() {
		XmlElement spPr = child(picture, "spPr");
		return spPr != null ? new ShapeProperties(spPr) : null;
	}

	@Override
	public boolean isVisible() {
		// True only for placeholders whose idx is absent or numeric.
		return getLevel() != null;
	}

	/**
	 * As for text shapes, a ph element without idx gives index 0 and an idx that cannot be read
	 * gives null.
	 */
	@Override
	public Integer getLevel() {
		XmlElement ph = placeholder();
		if (ph == null) {
			return null;
		}
		String idx = ph.getAttribute("idx");
		if (idx == null) {
			return 0;
		}
		try {
			return Integer.parseInt(idx);
		} catch (NumberFormatException e) {
			// An idx that cannot be read gives null, which also makes isVisible false.
			return null;
		}
	}

	@Override
	public ColorResolver getColorResolver() {
		XmlElement style = child(picture, "style");
		return style != null ? new StyleFillColor(style) : null;
	}

	@Override
	public PlaceholderType getBorder() {
		XmlElement ph = placeholder();
		if (ph == null) {
			return null;
		}
		String type = ph.getAttribute("type");
		// valueOf throws IllegalArgumentException for a type that names no PlaceholderType
		// constant.
		return type != null ? PlaceholderType.valueOf(type) : null;
	}

	@Override
	public void accept(ShapeVisitor visitor) {
		visitor.visit(this);
	}
}
