/*
 * Converts legacy VML markup into positioned figures and embedded objects. parseVmlShape scans the
 * children of a VML container and hands the first shape, line, rect or group it recognizes to a
 * dedicated builder. Each builder reads the CSS-like style attribute into layout properties, so an
 * element without a style yields null. Shapes resolve to an image, a text box or a text path
 * through createShapeContent, and VmlStyle reads size, offsets, wrap distances and anchoring from
 * the style string. parseOleObject separately finds the first OLE object child and keeps it only
 * when valid.
 */
package com.solvalio.bb.shape.text;

import com.solvalio.layout.ContentAdapter;
import com.solvalio.layout.ImageSource;
import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.bb.docx.FrameProperties;
import com.solvalio.bb.docx.WordDocument2.WordDocumentException;
import com.solvalio.bb.paragraph.OleContext;
import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.text.TextFrame;
import com.solvalio.font2.Alignment;
import com.solvalio.parts.OleObject;
import com.solvalio.ooxml.vml.LineShape;
import com.solvalio.ooxml.vml.RectShape;
import com.solvalio.ooxml.vml.ShapeFrame;
import com.solvalio.ooxml.vml.ShapeLayout;
import com.solvalio.ooxml.vml.TextBoxWrapper;
import com.solvalio.ooxml.vml.TextPathShape;
import com.solvalio.office.OfficeException;
import com.solvalio.shapes.FigureSource;
import com.solvalio.shapes.GroupDrawable;
import com.solvalio.shapes.ScaledDrawable;
import com.solvalio.shapes.TextLayoutProperties.HorizontalPosition;
import com.solvalio.shapes.TextLayoutProperties.HorizontalRelativeTo;
import com.solvalio.shapes.TextLayoutProperties.VerticalPosition;
import com.solvalio.shapes.TextLayoutProperties.VerticalRelativeTo;
import com.solvalio.util.LicenseValidator;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTxbxContent;
import org.apache.xmlbeans.XmlBeans;
import com.microsoft.schemas.office.office.CTOLEObject;
import com.microsoft.schemas.office.word.CTWrap;
import com.microsoft.schemas.office.word.STWrapType;
import com.microsoft.schemas.vml.CTGroup;
import com.microsoft.schemas.vml.CTImageData;
import com.microsoft.schemas.vml.CTLine;
import com.microsoft.schemas.vml.CTRect;
import com.microsoft.schemas.vml.CTShape;
import com.microsoft.schemas.vml.CTTextPath;
import com.microsoft.schemas.vml.CTTextbox;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

public class VmlShapeParser {

	/**
	 * Walks the children in document order and returns on the first one it can classify, even if
	 * that builder returns null, so later siblings are not tried after a match. Children that
	 * XMLBeans did not bind to a VML type but whose local name is shape or line are re-parsed from
	 * their XML text into the typed bean. A parse failure is logged and the scan moves on to the
	 * next sibling. Returns null when no child matches.
	 */
	public static ContentAdapter parseVmlShape(XmlObject vmlShape, DocumentContext docContext, TextFrame textFrame) throws OfficeException {
		XmlCursor cursor = vmlShape.newCursor();

		if (cursor.toFirstChild()) {
			do {
				XmlObject obj = cursor.getObject();

				if (obj instanceof CTShape) {
					return parseShape((CTShape) obj, docContext);
					
				} else if (obj instanceof CTLine) {
					return parseVmlLine((CTLine) obj, docContext);
					
				} else if (obj instanceof CTRect) {
					return parseVmlRect((CTRect) obj);
					
				} else if (obj instanceof CTGroup) {
					return parseVmlGroup((CTGroup) obj, docContext);

				} else {
					QName qn = cursor.getName();
					if (qn.getLocalPart().equals("shape")) { //$NON-NLS-1$
						try {
							CTShape ctShape = (CTShape) XmlBeans.getContextTypeLoader().parse(obj.xmlText(), CTShape.type, null);
							return parseShape(ctShape, docContext);
						} catch (XmlException e) {
							LicenseValidator.debugPrint("Error parsing shape xml: " + obj); //$NON-NLS-1$
						}
					} else if (qn.getLocalPart().equals("line")) { //$NON-NLS-1$
						try {
							CTLine ctLine = (CTLine) XmlBeans.getContextTypeLoader().parse(obj.xmlText(), CTLine.type, null);
							return parseVmlLine(ctLine, docContext); 
						} catch (XmlException e) {
							LicenseValidator.debugPrint("Error parsing VML line xml: " + obj); //$NON-NLS-1$
						}
					}
				}
			} while (cursor.toNextSibling());
		}
		
		return null;
	}

	/**
	 * A group is built only when it carries a style, from which its layout and wrap are read.
	 */
	private static ContentAdapter parseVmlGroup(CTGroup obj, DocumentContext docContext) {
		
		if (obj.isSetStyle()) {
			String style = obj.getStyle();
			ShapeLayout layoutProps = new ShapeLayout(style, obj.getWrapList());
			
			com.solvalio.ooxml.vml.GroupShape vmlGroup = new com.solvalio.ooxml.vml.GroupShape(obj, docContext);
			return new ContentAdapter(new GroupDrawable(vmlGroup), layoutProps);
		}
		// TODO: handle the case when the group does not have a style?
		return null;
	}

	/**
	 * A rect is accepted only when it has a style, a stroke weight not at or below zero, and
	 * non-empty bounds computed from the style. A style missing width or height leaves both at 0,
	 * so the bounds are empty and null is returned. The bounds only gate the result; the drawable
	 * itself is built from the rect element.
	 */
	private static ContentAdapter parseVmlRect(CTRect vmlRect) {
		if (vmlRect.isSetStyle()) {
			String style = vmlRect.getStyle();
			VmlStyle vmlStyle = new VmlStyle(style, vmlRect.getWrapList());
			float strokeWeight = Alignment.parseTwips(vmlRect.getStrokeweight()).getPointsFloat();
			Color strokeColor = Alignment.parseColorName(vmlRect.getStrokecolor());
			
			float x = vmlStyle.position != null ? vmlStyle.position.right : 0;
			float y = vmlStyle.position != null ? vmlStyle.position.width : 0;
			float width = vmlStyle.width != null ? vmlStyle.width.getPointsFloat() : 0;
			float height = vmlStyle.height != null ? vmlStyle.height.getPointsFloat() : 0;

			Rectangle2D.Double bounds = new Rectangle2D.Double(x, y, width, height);
			if (!bounds.isEmpty() && !(strokeWeight <= 0)) {
				ShapeLayout layoutProps = new ShapeLayout(style, vmlRect.getWrapList());
				return new ContentAdapter(new ScaledDrawable(new RectShape(vmlRect)), layoutProps);
			}
		}
		
		return null;
	}

	private static ContentAdapter parseVmlLine(CTLine vmlLine, DocumentContext docContext) {
		String startPoint = vmlLine.getFrom();
		String endPoint = vmlLine.getTo();
		
		// The from and to attributes are comma-separated coordinate pairs; a value that does not
		// split into exactly two tokens leaves that point at 0,0.
		String tokens[] = startPoint.split(","); //$NON-NLS-1$
		float x1 = 0, y1 = 0, x2 = 0, y2 = 0;
		if (tokens.length == 2) {
			x1 = Alignment.parseTwips(tokens[0]).getPointsFloat();
			y1 = Alignment.parseTwips(tokens[1]).getPointsFloat();
		}
		tokens = endPoint.split(","); //$NON-NLS-1$
		if (tokens.length == 2) {
			x2 = Alignment.parseTwips(tokens[0]).getPointsFloat();
			y2 = Alignment.parseTwips(tokens[1]).getPointsFloat();
		}

		if (vmlLine.isSetStyle()) {
			String style = vmlLine.getStyle();
			
			Map<String, String> stylemap = Alignment.parseStyleMap(style);
			
			// These defaults hold unless the line is absolutely positioned; relative values other
			// than margin or page also keep them.
			HorizontalRelativeTo horizontalRelativeTo = HorizontalRelativeTo.Character;
			VerticalRelativeTo verticalRelativeTo = VerticalRelativeTo.Paragraph;
	
			/* Only an absolute position changes what the line is measured from */ 
			String position = stylemap.get("position"); //$NON-NLS-1$
			if (position != null && position.equals("absolute")) { //$NON-NLS-1$
				/*
				Attribute mso-position-horizontal-relative decides what the distance specified
				in attribute "left" is measured from.
				*/		
				String mpHorizontalRelative = stylemap.get("mso-position-horizontal-relative"); //$NON-NLS-1$
				if (mpHorizontalRelative != null) {
					if (mpHorizontalRelative.equals("margin")) { //$NON-NLS-1$
						horizontalRelativeTo = HorizontalRelativeTo.Margin;
					} else if (mpHorizontalRelative.equals("page")) { //$NON-NLS-1$
						horizontalRelativeTo = HorizontalRelativeTo.Page;
					}
				}
				
				String mpVerticalRelative = stylemap.get("mso-position-vertical-relative"); //$NON-NLS-1$
				if (mpVerticalRelative != null) {
					if (mpVerticalRelative.equals("margin")) { //$NON-NLS-1$
						verticalRelativeTo = VerticalRelativeTo.Margin;
					} else if (mpVerticalRelative.equals("page")) { //$NON-NLS-1$
						verticalRelativeTo = VerticalRelativeTo.Page;
					}
				}
			} 
				
			Measure marginLeft = Alignment.parseTwips(stylemap.get("mso-wrap-distance-left")); //$NON-NLS-1$
			
			Measure marginRight = Alignment.parseTwips(stylemap.get("mso-wrap-distance-right")); //$NON-NLS-1$
			
			Measure marginTop = Alignment.parseTwips(stylemap.get("mso-wrap-distance-top")); //$NON-NLS-1$
			
			Measure marginBottom = Alignment.parseTwips(stylemap.get("mso-wrap-distance-bottom")); //$NON-NLS-1$
			
			// The first wrap child, when present, is applied after the style and overrides both
			// reference frames: an anchorx or anchory of 2 selects the page, and any other set
			// value selects the margin. A missing wrap, or one without a type, means no wrapping.
			List<CTWrap> wrapList = vmlLine.getWrapList();
			STWrapType.Enum wrapType = STWrapType.NONE;
			if (wrapList != null && !wrapList.isEmpty()) {
				CTWrap wrap = wrapList.get(0);
				if (wrap != null) {
					wrapType = wrap.getType();
					if (wrapType == null) {
						wrapType = STWrapType.NONE;
					}
					if (wrap.isSetAnchorx()) {
						if (wrap.getAnchorx().intValue() == 2) {
							horizontalRelativeTo = HorizontalRelativeTo.Page;
						} else {
							horizontalRelativeTo = HorizontalRelativeTo.Margin;
						}
					}
					
					if (wrap.isSetAnchory()) {
						if (wrap.getAnchory().intValue() == 2) {
							verticalRelativeTo = VerticalRelativeTo.Page;
						} else {
							verticalRelativeTo = VerticalRelativeTo.Margin;
						}
					}
				}
			}
			
			// The start point becomes the frame offset, so a line from (10, 20) to (110, 20) in
			// points sits at (10, 20); both positions are absolute and the z-index is 0.
			FrameProperties frameProps = new FrameProperties(x1, y1, 
					marginLeft.getPointsFloat(), marginRight.getPointsFloat(), marginTop.getPointsFloat(), marginBottom.getPointsFloat(), 
					horizontalRelativeTo, verticalRelativeTo, wrapType, HorizontalPosition.Absolute, VerticalPosition.Absolute, 0);
			
			float strokeWeight = Alignment.parseTwips(vmlLine.getStrokeweight()).getPointsFloat();

			Color strokeColor = Alignment.parseColorName(vmlLine.getStrokecolor());
			
			//layout from the frame properties and the line's extent
			ShapeLayout layout = new ShapeLayout(frameProps, Math.abs(x1 - x2), Math.abs(y1 - y2));
			return new ContentAdapter(new ScaledDrawable(new LineShape(x1, x2, y1, y2, strokeColor, strokeWeight)), layout);
		}
		
		return null;
	}

	/**
	 * Picks one content kind by priority: image data first, then a text box, then a text path.
	 * Once the image list is non-empty the other kinds are not considered, so an image without an
	 * id2 reference or without resolvable picture data yields null. The style is read twice: into
	 * a VmlStyle whose position gates the text box, and into a ShapeLayout whose position and size
	 * give the bounds for image and text box content.
	 */
	public static FigureSource createShapeContent(CTShape vmlShape, DocumentContext docContext) {
		if (vmlShape.isSetStyle()) {
			String style = vmlShape.getStyle();
			VmlStyle vmlStyle = new VmlStyle(style, vmlShape.getWrapList());
			
			ShapeLayout layoutProps = new ShapeLayout(style, vmlShape.getWrapList());
			Rectangle2D.Double bounds = new Rectangle2D.Double(layoutProps.getPositionX(), layoutProps.getPositionY(), 
					layoutProps.getShapeWidth(), layoutProps.getShapeHeight());
			
			List<CTImageData> imageList = vmlShape.getImagedataList();
			if (!imageList.isEmpty()) {
				CTImageData obj = imageList.get(0);
				if (obj.isSetId2()) {
					String id2 = obj.getId2();
					ImageSource img;
					try {
						// A lookup failure is treated like a missing picture: the shape is dropped
						// rather than the exception propagated.
						img = docContext.getPictureData(id2);
						if (img != null) { //if we have an id2 reference but no image, return null
							return new ScaledDrawable(new ShapeFrame(img, bounds));
						}
					} catch (WordDocumentException e) {
						return null;
					}
				}
			} else {
				List<CTTextbox> textboxList = vmlShape.getTextboxList();
				if (textboxList != null && !textboxList.isEmpty()) {
					CTTextbox textbox = textboxList.get(0);
					if (textbox != null) {
						CTTxbxContent txbxContent = textbox.getTxbxContent();
						// vmlStyle.position is set only when the style has both width and height
						// and a position property that is not static, so a text box in a static or
						// unsized shape is skipped.
						if (txbxContent != null && vmlStyle.position != null) {
							return new ScaledDrawable(new com.solvalio.bb.shape.text.ShapeFormat(new TextBoxWrapper(txbxContent), docContext, bounds));
						}
					}
				} else {
					// Text paths are examined only when the shape has no text box list, or an
					// empty one.
					List<CTTextPath> textpathList = vmlShape.getTextpathList();
					if (textpathList != null && !textpathList.isEmpty()) {
						CTTextPath textPath = textpathList.get(0);
						if (textPath != null) {
							return new ScaledDrawable(new TextPathShape(textPath, style, layoutProps, vmlShape));
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Builds its own ShapeLayout from the style, separate from the one inside createShapeContent,
	 * and pairs it with the chosen content; returns null when there is no style or no content kind
	 * applies.
	 */
	public static ContentAdapter parseShape(CTShape vmlShape, DocumentContext docContext) {
		if (vmlShape.isSetStyle()) {
			String style = vmlShape.getStyle();
			ShapeLayout layoutProps = new ShapeLayout(style, vmlShape.getWrapList());
			
			FigureSource contentSource =  createShapeContent(vmlShape, docContext);
			if (contentSource != null) {
				return new ContentAdapter(contentSource, layoutProps);
			}
		}
		return null;
	}

	/**
	 * Returns on the first child typed as an OLE object, even when that object turns out invalid
	 * and null comes back; other children are skipped.
	 */
	public static OleObject parseOleObject(XmlObject vmlOleObject, DocumentContext docContext, OleContext oleContext) {
		XmlCursor cursor = vmlOleObject.newCursor();
		
		if (cursor.toFirstChild()) {
			do {
				XmlObject obj = cursor.getObject();
				if (obj instanceof CTOLEObject) {
					return createOleObject((CTOLEObject) obj, docContext, oleContext);
				}
			} while (cursor.toNextSibling());
		}
		
		return null;
	}

	/**
	 * OleObject decides validity from the element's id; an invalid object is logged with its id
	 * and XML and dropped.
	 */
	private static OleObject createOleObject(CTOLEObject oleObject, DocumentContext docContext, OleContext oleContext) {
		String id = oleObject.getId();
		OleObject obj = new OleObject(id, docContext);
		if (obj.isValid()) {
			return obj;
		} else {
			LicenseValidator.debugPrint("Unable to handle this embedded OLE object. The embedded file will not be included in converted pdf. " + id + " " + oleObject.toString()); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
	}
	
	/**
	 * Parsed view of a VML style string. Width, height and position all stay null when either
	 * width or height is missing. Position also stays null when the position property is absent or
	 * static; in that case only width and height are set.
	 */
	private static class VmlStyle {

		public FrameProperties position;
		public Measure width;
		public Measure height;

		public VmlStyle(String style, List<CTWrap> wrapList) {
			Map<String, String> stylemap = Alignment.parseStyleMap(style);

			String widthStr = stylemap.get("width"); //$NON-NLS-1$
			String heightStr = stylemap.get("height"); //$NON-NLS-1$
			
			// A non-numeric z-index falls back to 0 instead of failing the whole style.
			int zIndex = 0;
			String zIndexStr = stylemap.get("z-index"); //$NON-NLS-1$
			try {
				if (zIndexStr != null) {
					zIndex = Integer.parseInt(zIndexStr);
				}
			} catch (NumberFormatException e) {
				zIndex = 0;
			}

			if (widthStr == null || heightStr == null) {
				return;
			}
			
			width = Alignment.parseTwips(widthStr);
			height = Alignment.parseTwips(heightStr);

			Measure left = Alignment.parseTwips(stylemap.get("left")); //$NON-NLS-1$
			
			Measure top = Alignment.parseTwips(stylemap.get("top")); //$NON-NLS-1$

			Measure marginLeft = Alignment.parseTwips(stylemap.get("margin-left")); //$NON-NLS-1$
			
			Measure marginRight = Alignment.parseTwips(stylemap.get("margin-right")); //$NON-NLS-1$
			
			Measure marginTop = Alignment.parseTwips(stylemap.get("margin-top")); //$NON-NLS-1$
			
			Measure marginBottom = Alignment.parseTwips(stylemap.get("margin-bottom")); //$NON-NLS-1$
			
			// Both offsets default to the margin with absolute placement. Vertical placement is
			// never changed below, and horizontal placement becomes centered only for
			// mso-position-horizontal center.
			HorizontalRelativeTo horizontalRelativeTo = HorizontalRelativeTo.Margin;
			VerticalRelativeTo verticalRelativeTo = VerticalRelativeTo.Margin;
			HorizontalPosition horizontalPosition = HorizontalPosition.Absolute;
			VerticalPosition verticalPosition = VerticalPosition.Absolute;

			String position = stylemap.get("position"); //$NON-NLS-1$

			if (position != null && !position.equals("static")) { //$NON-NLS-1$

				String mpHorizontal = stylemap.get("mso-position-horizontal"); //$NON-NLS-1$			
				String mpVerticalRelative = stylemap.get("mso-position-vertical-relative"); //$NON-NLS-1$
				String mpHorizontalRelative = stylemap.get("mso-position-horizontal-relative"); //$NON-NLS-1$
				
				// Vertical text maps to paragraph and line to line; horizontal text maps to column
				// and char to character; unknown values keep the margin default.
				if (mpVerticalRelative != null) {
					if (mpVerticalRelative.equals("page")) { //$NON-NLS-1$
						verticalRelativeTo = VerticalRelativeTo.Page;
					} else if (mpVerticalRelative.equals("text")) { //$NON-NLS-1$
						verticalRelativeTo = VerticalRelativeTo.Paragraph;
					} else if (mpVerticalRelative.equals("line")) { //$NON-NLS-1$
						verticalRelativeTo = VerticalRelativeTo.Line;
					}
				}
				
				if (mpHorizontalRelative != null) {
					if (mpHorizontalRelative.equals("page")) { //$NON-NLS-1$
						horizontalRelativeTo = HorizontalRelativeTo.Page;
					} else if (mpHorizontalRelative.equals("text")) { //$NON-NLS-1$
						/* Distance from Column */ 
						horizontalRelativeTo = HorizontalRelativeTo.Column;
					} else if (mpHorizontalRelative.equals("char")) { //$NON-NLS-1$
						horizontalRelativeTo = HorizontalRelativeTo.Character;
					}
				}
				
				if (mpHorizontal != null) {
					if (mpHorizontal.equals("center")) { //$NON-NLS-1$
						horizontalPosition = HorizontalPosition.Center;
					}
				}
				
				// As in parseVmlLine, the first wrap child overrides the style-derived frames: an
				// anchor value of 2 means page, and any other set value means margin.
				STWrapType.Enum wrapType = STWrapType.NONE;
				if (wrapList != null && !wrapList.isEmpty()) {
					CTWrap wrap = wrapList.get(0);
					if (wrap != null) {
						wrapType = wrap.getType();
						if (wrapType == null) {
							wrapType = STWrapType.NONE;
						}
						if (wrap.isSetAnchorx()) {
							if (wrap.getAnchorx().intValue() == 2) {
								horizontalRelativeTo = HorizontalRelativeTo.Page;
							} else {
								horizontalRelativeTo = HorizontalRelativeTo.Margin;
							}
						}
						
						if (wrap.isSetAnchory()) {
							if (wrap.getAnchory().intValue() == 2) {
								verticalRelativeTo = VerticalRelativeTo.Page;
							} else {
								verticalRelativeTo = VerticalRelativeTo.Margin;
							}
						}
					}
				}
				
				// The left and top properties become the offset, and the four margin properties
				// become the wrap distances.
				this.position = new FrameProperties(left.getPointsFloat(),
						top.getPointsFloat(), marginLeft.getPointsFloat(), marginRight.getPointsFloat(),
						marginTop.getPointsFloat(), marginBottom.getPointsFloat(), horizontalRelativeTo, verticalRelativeTo, 
						wrapType, horizontalPosition, verticalPosition, zIndex);
			}
		}
	}
}
