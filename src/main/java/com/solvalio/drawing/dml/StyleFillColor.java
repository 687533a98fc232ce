package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.ColorResolver;
import com.solvalio.drawing.model.ColorScheme;
import com.solvalio.drawing.model.NameResolver;

import java.awt.Color;
import java.util.List;

/**
 * Resolves a shape style's fill color by following its first fillRef to its first schemeClr, then
 * looking up that name in the color scheme.
 */
public class StyleFillColor implements ColorResolver {
	private XmlElement element;

	public StyleFillColor(XmlElement element) {
		this.element = element;
	}

	@Override
	public Color resolveColor(ColorScheme colorScheme, NameResolver nameResolver) {
		List<XmlElement> fillRefs = element.getChildren(DrawingNamespace.Drawing.getUri(), "fillRef");
		if (fillRefs.isEmpty()) {
			return null;
		}

		List<XmlElement> schemeClrs = fillRefs.get(0).getChildren(DrawingNamespace.Drawing.getUri(), "schemeClr");
		if (schemeClrs.isEmpty()) {
			return null;
		}

		String colorSchemeRef = schemeClrs.get(0).getAttribute("val"); 
		if (colorSchemeRef != null) {
			// When a resolver is given, it may rename the scheme value before the lookup.
			// colorScheme is used without a null check, so it must be non-null once a val is
			// found.
			if (nameResolver != null) {
				colorSchemeRef = nameResolver.resolveName(colorSchemeRef);
			}
			return colorScheme.getColorByName(colorSchemeRef);
		}
		return null;
	}

	@Override
	public String resolveText(ColorScheme colorScheme) {
		return null;
	}

}
