/*
 * Turns a WordprocessingML drawing element into a positioned figure marker. parseDrawing reads the
 * first anchor entry, or failing that the first inline entry, and pairs a layout-properties object
 * with a figure from createGraphicElement. That method checks the graphic data for a group, then a
 * picture, then a shape, in that order. Anchored figures are sized from the anchor extent and
 * positioned using the built figure's bounds; inline figures are sized from their inline position.
 * When no figure can be built, null is returned and the reason goes to the debug log.
 */
package com.solvalio.bb.shape.text;

import com.solvalio.layout.ContentAdapter;
import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.bb.docx.ThemeResolver;
import com.solvalio.bb.text.TextFrame;
import com.solvalio.bb.text.node.Marker;
import com.solvalio.ooxml.position.AnchorPosition;
import com.solvalio.ooxml.position.InlinePosition;
import com.solvalio.ooxml.drawing2.ObjectAdapter;
import com.solvalio.ooxml.drawing2.PictureSource;
import com.solvalio.shapes.FigureSource;
import com.solvalio.shapes.FixedSizeDrawable;
import com.solvalio.shapes.GroupDrawable;
import com.solvalio.shapes.TextLayoutProperties;
import com.solvalio.util.LicenseValidator;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGraphicalObject;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGraphicalObjectData;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPositiveSize2D;
import org.openxmlformats.schemas.drawingml.x2006.picture.CTPicture;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTAnchor;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTInline;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDrawing;

import java.awt.geom.Rectangle2D;
import java.util.List;

import org.apache.xmlbeans.XmlObject;

public class DrawingParser {

	/**
	 * Selects children named pic in the picture namespace and returns the first one bound to the
	 * CTPicture type; children bound to another type are skipped, and null results when none
	 * qualify.
	 */
	private static CTPicture findPicture(CTGraphicalObjectData graphicData) {
		XmlObject childElements[] = graphicData.selectChildren(CTPicture.type.getName().getNamespaceURI(), "pic"); //$NON-NLS-1$
		CTPicture data = null;
		for (XmlObject element : childElements) {
			if (element instanceof CTPicture) {
				data = (CTPicture) element;
				break;
			}
		}
		return data;
	}

	/**
	 * Returns the first wsp child in the Word 2010 wordprocessingShape namespace, with no type
	 * check, or null when there is none.
	 */
	private static XmlObject findWordprocessingShape(CTGraphicalObjectData graphicData) {
		XmlObject wordprocessingShapeElements[] = graphicData.selectChildren("http://schemas.microsoft.com/office/word/2010/wordprocessingShape", "wsp"); //$NON-NLS-1$ //$NON-NLS-2$
		if (wordprocessingShapeElements != null && wordprocessingShapeElements.length > 0) {
			return wordprocessingShapeElements[0];
		}
		return null;
	}

	/**
	 * Same lookup as above, for the first wgp child in the wordprocessingGroup namespace.
	 */
	private static XmlObject findWordprocessingGroup(CTGraphicalObjectData graphicData) {
		XmlObject wordprocessingGroupElements[] = graphicData.selectChildren("http://schemas.microsoft.com/office/word/2010/wordprocessingGroup", "wgp"); //$NON-NLS-1$ //$NON-NLS-2$
		if (wordprocessingGroupElements != null && wordprocessingGroupElements.length > 0) {
			return wordprocessingGroupElements[0];
		}
		return null;
	}

	/**
	 * When graphic data holds more than one kind, a group wins over a picture and a picture over a
	 * shape. A group keeps its own geometry, while pictures and shapes are wrapped at the given
	 * width and height in points. Returns null when graphic data is missing or holds none of the
	 * three; a null graphic throws instead.
	 */
	private static FigureSource createGraphicElement(CTGraphicalObject graphicElement, DocumentContext docContext,
			ThemeResolver themeResolver, float width, float height) {
		if (graphicElement == null) {
			throw new IllegalArgumentException("graphicELement should not be null"); //$NON-NLS-1$
		}

		CTGraphicalObjectData graphicData = graphicElement.getGraphicData();

		if (graphicData == null) {
			LicenseValidator.debugPrint("graphicElement does not seem to have a graphicData element, can not parse: "
					+ graphicElement.toString());
			return null;
		}

		XmlObject wordprocessingGroupElement = findWordprocessingGroup(graphicData);
		if (wordprocessingGroupElement != null) {
			return new GroupDrawable(new GroupShape(new com.solvalio.ooxml.drawing2.GroupShape(
					wordprocessingGroupElement, docContext, themeResolver), docContext));
		} else {
			CTPicture picture = findPicture(graphicData);
			if (picture != null) {
				return new FixedSizeDrawable(new PictureShape(new PictureSource(picture, docContext, themeResolver),
						docContext), width, height);
			} else {
				XmlObject wordprocessingShapeElement = findWordprocessingShape(graphicData);
				if (wordprocessingShapeElement != null) {
					return new FixedSizeDrawable(new ShapeFormat(new ObjectAdapter(wordprocessingShapeElement,
							themeResolver), docContext), width, height);
				}
			}
		}
		return null;
	}

	public static Marker parseDrawing(CTDrawing drawingElement, TextFrame textFrame, ThemeResolver themeResolver,
			DocumentContext docContext) {
		if (drawingElement == null) {
			throw new IllegalArgumentException("drawing should not be null"); //$NON-NLS-1$
		}

		TextLayoutProperties props = null;
		FigureSource contentSources = null;

		// An anchor list with any entry takes precedence; inline entries are read only when the
		// anchor list is absent or empty, and only the first entry of either list is used.
		List<CTAnchor> anchorElementList = drawingElement.getAnchorList();
		if (anchorElementList != null && !anchorElementList.isEmpty()) {
			CTAnchor anchorElement = anchorElementList.get(0);
			if (anchorElement != null) {
				CTGraphicalObject graphic = anchorElement.getGraphic();
				CTPositiveSize2D extent = anchorElement.getExtent();

				float width = 0;
				float height = 0;
				if (extent != null) {
					// extent is in EMUs, 12700 per point
					width = (float) extent.getCx() / 12700.0F;
					height = (float) extent.getCy() / 12700.0F;
				}

				// The figure is built before its position because the anchor position needs the
				// figure's bounds; props stay null when no figure results, and the final check
				// then returns null.
				contentSources = createGraphicElement(graphic, docContext, themeResolver, width, height);
				if (contentSources != null) {
					props = createAnchorPosition(anchorElement, contentSources.getBounds());
				}

			} else {
				LicenseValidator.debugPrint("Drawing's AnchorList contained null entry at head"); //$NON-NLS-1$
				LicenseValidator.debugPrint("Drawing's XML: " + drawingElement.toString()); //$NON-NLS-1$
			}
		} else {
			List<CTInline> inlineElementList = drawingElement.getInlineList();
			if (inlineElementList != null && !inlineElementList.isEmpty()) {
				CTInline inlineElement = inlineElementList.get(0);
				if (inlineElement != null) {
					// The inline order is reversed: the position comes first because its shape
					// width and height size the figure.
					props = createInlinePosition(inlineElement, textFrame);
					contentSources = createGraphicElement(inlineElement.getGraphic(), docContext, themeResolver,
							(float) props.getShapeWidth(), (float) props.getShapeHeight());
				} else {
					LicenseValidator.debugPrint("Drawing's InlineList contained null entry at head"); //$NON-NLS-1$
					LicenseValidator.debugPrint("Drawing's XML: " + drawingElement.toString()); //$NON-NLS-1$
				}
			} else {
				LicenseValidator.debugPrint("can not parse drawing, it does not seem to have an anchor or inline element: " //$NON-NLS-1$
						+ drawingElement.toString());
			}
		}

		// Either branch can leave contentSources null, so a marker is produced only when a figure
		// was built.
		if (contentSources != null) {
			return new ContentAdapter(contentSources, props);
		}
		return null;
	}

	private static TextLayoutProperties createInlinePosition(CTInline element, TextFrame textFrame) {
		return new InlinePosition(element, textFrame);
	}

	private static TextLayoutProperties createAnchorPosition(CTAnchor element, Rectangle2D bounds) {
		return new AnchorPosition(element, bounds);
	}
}
