/*
 * Reads a Word 2010 shape from an untyped XmlObject. The constructor takes the first spPr, style,
 * bodyPr and txbx/txbxContent children by namespace and name, and converts the typed ones with
 * parse. Each getter then wraps the stored part in its reader, or gives null when the part was
 * absent or could not be parsed. The theme resolver is only stored and handed on to the format and
 * style readers.
 */
package com.solvalio.ooxml.drawing2;

import com.solvalio.bb.docx.ThemeResolver;
import com.solvalio.ooxml.drawing.ShapeFormat;
import com.solvalio.ooxml.drawing.ShapeProperties;
import com.solvalio.ooxml.drawing.ShapeStyleColorSource;
import com.solvalio.ooxml.drawing.Transform;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.drawingml.x2006.main.CTShapeProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTShapeStyle;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTxbxContent;

/**
 * A Word 2010 shape (wps:wsp) read as shape properties: its spPr, style, bodyPr and text box.
 * Parts that are missing or cannot be read give null.
 */
public class ObjectAdapter implements ShapeProperties {
	static final String WPS_NS = "http://schemas.microsoft.com/office/word/2010/wordprocessingShape";
	static final String W_NS = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";

	private CTShapeProperties spPr;
	private CTShapeStyle style;
	private XmlObject bodyPr;
	private CTTxbxContent txbxContent;
	private ThemeResolver themeRes;

	public ObjectAdapter(XmlObject obj, ThemeResolver themeRes) {
		this.themeRes = themeRes;
		// Parsing happens once, here; an unreadable spPr leaves the field null, so getFormat later
		// returns null instead of failing.
		spPr = (CTShapeProperties) parse(child(obj, WPS_NS, "spPr"), CTShapeProperties.type);
		style = (CTShapeStyle) parse(child(obj, WPS_NS, "style"), CTShapeStyle.type);
		// bodyPr is kept untyped because TextBody takes the raw XmlObject.
		bodyPr = child(obj, WPS_NS, "bodyPr");
		XmlObject txbx = child(obj, WPS_NS, "txbx");
		if (txbx != null) {
			// The text box content sits in the WordprocessingML namespace, not the wps one, inside
			// txbx.
			txbxContent = (CTTxbxContent) parse(child(txbx, W_NS, "txbxContent"), CTTxbxContent.type);
		}
	}

	static XmlObject child(XmlObject parent, String ns, String name) {
		XmlObject[] children = parent.selectChildren(ns, name);
		// Only the first match is used; any later element with the same name is ignored.
		return children != null && children.length > 0 ? children[0] : null;
	}

	/**
	 * Reads an untyped element as the given schema type; a failure is logged and gives null.
	 */
	static XmlObject parse(XmlObject element, SchemaType type) {
		if (element == null)
			return null;
		// An element that is already of the wanted class is returned as is, with no re-parse.
		if (type.getJavaClass() != null && type.getJavaClass().isInstance(element))
			return element;
		try {
			// Otherwise the element is written out and parsed again against the schema type, which
			// gives a new typed object built from the stream.
			return XmlBeans.getContextTypeLoader().parse(element.newInputStream(), type, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public ShapeFormat getFormat() {
		return spPr != null ? new ShapePropertiesFormat(spPr, themeRes) : null;
	}

	@Override
	public Transform getGeometry() {
		return bodyPr != null ? new TextBody(bodyPr) : null;
	}

	@Override
	public TextBoxFactory getTextBody() {
		return txbxContent != null ? new TextBoxFactory(txbxContent) : null;
	}

	@Override
	public ShapeStyleColorSource getLineStyle() {
		// This gives the colors of the style references, not the ln of spPr.
		return style != null ? new ShapeStyleColors(style, themeRes) : null;
	}
}
