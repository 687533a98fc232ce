/*
 * Adapts a group-shape XML element to the render model's group interface, reading placeholder
 * data, the group transform and the child shapes lazily and caching each on first use. getLevel
 * and getBorder both walk nvGrpSpPr, then nvPr, then ph, but each keeps its own cache, so each
 * walks the XML at most once. getChildren wraps the child elements as PlaceholderShape, Picture2
 * or nested GroupShape, which lets a visitor recurse through the tree.
 */
package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.GeometryHolder;
import com.solvalio.drawing.model.PlaceholderType;
import com.solvalio.presentation.render.model.Shape2;
import com.solvalio.presentation.render.model.ShapeVisitor;

import java.util.ArrayList;
import java.util.List;

public class GroupShape implements com.solvalio.presentation.render.model.GroupShape {
	private XmlElement element;
	/**
	 * Holds -2 until getLevel reads the XML. After that it is -1 for no usable placeholder, or the
	 * parsed idx.
	 */
	private Integer placeholderIndex = -2;
	private boolean typeLoaded = false;
	private PlaceholderType placeholderType = null;
	private boolean groupPropsLoaded = false;
	private GeometryHolder groupProps = null;
	private List<Shape2> children = null;

	/**
	 * Create a group element
	 */
	public GroupShape(XmlElement element) {
		this.element = element;
	}

	/**
	 * True only when the group has a placeholder index, including the 0 given to a ph that has no
	 * idx.
	 */
	@Override
	public boolean isVisible() {
		if (getLevel() != null) {
			return true;
		}
		return false;
	}

	@Override
	public Integer getLevel() {
		// -2: not yet read, -1: no placeholder
		if (placeholderIndex == -2) {
			List<XmlElement> nonVisuals = element.getChildren(DrawingNamespace.Presentation.getUri(), "nvGrpSpPr");
			if (!nonVisuals.isEmpty()) {
				List<XmlElement> nvPr = nonVisuals.get(0).getChildren(DrawingNamespace.Presentation.getUri(), "nvPr");
				if (!nvPr.isEmpty()) {
					List<XmlElement> phRefs = nvPr.get(0).getChildren(DrawingNamespace.Presentation.getUri(), "ph");
					if (!phRefs.isEmpty()) {
						String idx = phRefs.get(0).getAttribute("idx");
						if (idx != null) {
							try {
								placeholderIndex = Integer.parseInt(idx);
							} catch (NumberFormatException nfe) {
								// A non-numeric idx is treated the same as having no placeholder,
								// so getLevel returns null.
								placeholderIndex = -1;
							}
						} else {
							// A ph without idx counts as index 0, so the group is still treated as
							// a placeholder.
							placeholderIndex = 0;
						}
					}
				}
			}
			
			if (placeholderIndex == -2) {
				placeholderIndex = -1;
			}
		}

		if (placeholderIndex == -1) {
			return null;
		}

		return placeholderIndex;
	}

	@Override
	public PlaceholderType getBorder() {
		if (!typeLoaded) {
			// The flag is set before parsing, so a missing ph or type attribute caches null and
			// the XML is not read again.
			typeLoaded = true;
			List<XmlElement> nonVisuals = element.getChildren(DrawingNamespace.Presentation.getUri(), "nvGrpSpPr");
			if (!nonVisuals.isEmpty()) {
				List<XmlElement> nvPr = nonVisuals.get(0).getChildren(DrawingNamespace.Presentation.getUri(), "nvPr");
				if (!nvPr.isEmpty()) {
					List<XmlElement> phRefs = nvPr.get(0).getChildren(DrawingNamespace.Presentation.getUri(), "ph");
					String typeNameRef = phRefs.isEmpty() ? null : phRefs.get(0).getAttribute("type");
					if (typeNameRef != null) {
						placeholderType = PlaceholderType.valueOf(typeNameRef);
					}
				}
			}
		}

		return placeholderType;
	}

	@Override
	public GeometryHolder getGeometry() {
		if (!groupPropsLoaded) {
			groupPropsLoaded = true;
			// Only the first grpSpPr is wrapped. Without one, the cached result stays null.
			List<XmlElement> grpSpPr = element.getChildren(DrawingNamespace.Presentation.getUri(), "grpSpPr");
			if (grpSpPr.size() > 0) {
				XmlElement grpSpPrElement = grpSpPr.get(0);
				groupProps = new ShapeTransformSource(grpSpPrElement);
			}
		}
		return groupProps;
	}

	@Override
	public List<Shape2> getChildren() {
		if (children == null) {
			children = new ArrayList<>();

			List<XmlElement> elements = element.getChildren();
			// The loop variable shadows the field, so inside the loop element means the child.
			// Children are matched by local name only, and any other kind of element is skipped.
			for (XmlElement element : elements) {
				if ("sp".equals(element.getLocalName()) || "cxnSp".equals(element.getLocalName())) {
					children.add(new PlaceholderShape(element));
				} else if ("pic".equals(element.getLocalName())) {
					children.add(new Picture2(element));
				} else if ("grpSp".equals(element.getLocalName())) {
					children.add(new GroupShape(element));
				}
			}
		}
		return children;
	}

	@Override
	public void accept(ShapeVisitor visitor) {
		visitor.visit(this);
	}

}
