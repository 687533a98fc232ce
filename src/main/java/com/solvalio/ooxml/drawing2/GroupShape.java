/*
 * Builds a tree of shape elements from a Word group-shape XML element. The group's grpSpPr child
 * is parsed again as DrawingML group properties for placement. Each child element then becomes a
 * picture, a nested group built recursively, or a plain shape, according to its local name.
 * Children matching none of these, and pictures that fail to parse, are left out of the child
 * list.
 */
package com.solvalio.ooxml.drawing2;

import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.bb.docx.ThemeResolver;
import com.solvalio.ooxml.drawing.Placement;
import com.solvalio.ooxml.drawing.ShapeElement;
import com.solvalio.ooxml.drawing.ShapeGroup;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGroupShapeProperties;
import org.openxmlformats.schemas.drawingml.x2006.picture.CTPicture;
import org.apache.xmlbeans.XmlBeans;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

public class GroupShape implements ShapeGroup {
	private List<ShapeElement> children;
	private Placement groupProperties;
	public GroupShape(XmlObject obj, DocumentContext context, ThemeResolver themeRes) {
		children = new ArrayList<>();
		
		// Only the first grpSpPr is used; it is streamed out and parsed again so that it can be
		// read as a CTGroupShapeProperties.
		XmlObject[] properties = obj.selectChildren("http://schemas.microsoft.com/office/word/2010/wordprocessingGroup", "grpSpPr");
		if (properties != null && properties.length > 0) {
			InputStream in = properties[0].newInputStream();
			try {
				 CTGroupShapeProperties ctGroupShapeProperties = (CTGroupShapeProperties)XmlBeans.getContextTypeLoader().parse(in, CTGroupShapeProperties.type, null);
				 groupProperties = new GroupProperties(ctGroupShapeProperties);
			} catch (XmlException e) {
				/*
				 * Not fatal, keep parsing child elements.
				 */
				e.printStackTrace();
			} catch (IOException e) {
				/*
				 * Not fatal, keep parsing child elements.
				 */
				e.printStackTrace();
			} 
		}
		XmlCursor cursor = obj.newCursor();
		if (cursor.toFirstChild()) {
			// Every child, grpSpPr included, goes through parseChild; names that match no factory
			// yield null and are skipped.
			do {
				XmlObject child = cursor.getObject();
				ShapeElement sp = parseChild(child, context, themeRes);
				if (sp != null) {
					children.add(sp);
				}
			} while (cursor.toNextSibling());
		}
	}
	
	private ShapeElement parseChild(XmlObject child, DocumentContext context, ThemeResolver themeRes) {
		// Factories are tried in the order picture, group, shape; each returns null unless the
		// local name is pic, grpSp or wsp respectively.
		ShapeElement sp = createPicture(child, context, themeRes);
		if (sp != null) {
			return sp;
		}
		sp = createGroup(child, context, themeRes);
		if (sp != null) {
			return sp;
		}
		return createShape(child, context, themeRes);
	}
	

	@Override
	public Placement getPlacement() {
		return groupProperties;
	}

	@Override
	public List<ShapeElement> getChildren() {
		return children;
	}


	private ShapeElement createShape(XmlObject child, DocumentContext context, ThemeResolver themeRes) {
		String name = child.newCursor().getName().getLocalPart();
		if ("wsp".equals(name)) {
			return new ObjectAdapter(child, themeRes);
		}
		return null;
	}

	
	private ShapeElement createGroup(XmlObject child, DocumentContext context, ThemeResolver themeRes) {
		String name = child.newCursor().getName().getLocalPart();
		if ("grpSp".equals(name)) {
			return new GroupShape(child, context, themeRes);
		}
		
		return null;
	}


	private ShapeElement createPicture(XmlObject child, DocumentContext context, ThemeResolver themeRes) {
		String name = child.newCursor().getName().getLocalPart();
		if (name.equals("pic")) {
			try {
				// The pic element is serialized and parsed as CTPicture; a parse error is printed
				// and the child is dropped by returning null.
				CTPicture ctPic = (CTPicture)XmlBeans.getContextTypeLoader().parse(child.newInputStream(), CTPicture.type, null);
				if (ctPic == null) {
					return null;
				}
				return new PictureSource(ctPic, context, themeRes);
			} catch (XmlException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

}
