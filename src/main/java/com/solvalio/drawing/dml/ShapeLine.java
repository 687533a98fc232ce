/*
 * Reads a DrawingML line element: the width from its w attribute, the color from a solidFill
 * child, and the arrow heads from headEnd and tailEnd children. getOutline picks one fill variant
 * in a fixed order and wraps it in an anonymous Appearance. Arrow ends are GeneralPath shapes in
 * raw path coordinates, with the tip at the origin and the body extending toward negative x. Each
 * accessor queries the element anew; nothing is cached.
 */
package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.Appearance;
import com.solvalio.drawing.model.BinaryData;
import com.solvalio.drawing.model.Drawable;
import com.solvalio.drawing.model.FillSpec;
import com.solvalio.drawing.model.FillStyle;
import com.solvalio.ooxml.drawing.LineEnds;
import com.solvalio.pdf.PDFException;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.List;

public class ShapeLine implements FillStyle {

	private XmlElement shape;

	public ShapeLine(XmlElement shape) {
		this.shape = shape;
	}

	
	@Override
	public boolean hasTailArrow() {
		// True only when tailEnd has a type that parseEnd turns into a shape; a tailEnd whose type
		// is missing or yields no shape counts as no arrow.
		if (getTailEnd() != null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isNone() {
		List noFill = shape.getChildren(DrawingNamespace.Drawing.getUri(), "noFill");
		return !noFill.isEmpty();
	}

	@Override
	public LineEnds.ArrowShape getTailEnd() {
		
		List tailEnds = shape.getChildren(DrawingNamespace.Drawing.getUri(), "tailEnd");
		if (tailEnds.isEmpty()) {
			return null;
		}
		XmlElement end = (XmlElement) tailEnds.get(0);		
		return parseEnd(end);
	}
	
	@Override
	public LineEnds.ArrowShape getHeadEnd() {
		
		List headEnds = shape.getChildren(DrawingNamespace.Drawing.getUri(), "headEnd");
		if (headEnds.isEmpty()) {
			return null;
		}
		XmlElement end = (XmlElement) headEnds.get(0);
		return parseEnd(end);
	}
	
	private LineEnds.ArrowShape parseEnd(XmlElement end) {
		
		// Matching is exact and case-sensitive; any other type string yields null.
		String type = end.getAttribute("type");
		if (type == null) {
			return null;
		}
		
		if ("arrow".equals(type)) {
			return createArrow();
		} else if ("diamond".equals(type)) {
			return createDiamond();
		} else if ("oval".equals(type)) {
			return createOval();
		} else if ("stealth".equals(type)) {
			return createStealth();
		} else if ("triangle".equals(type)) {
			return createTriangle();
		}
		
		return null;
	}


	@Override
	public Color getColor() {

		List solidList = shape.getChildren(DrawingNamespace.Drawing.getUri(), "solidFill");
		
		// Validate
		if (solidList.isEmpty()) {
			return null;
		}
		
		XmlElement solidElement = (XmlElement) solidList.get(0);
		
		SolidColor solid = new SolidColor(solidElement);
		return toColor(solid);
	}

	private Color toColor(FillSpec solid) {
		BinaryData data = solid.getData();
		if (data != null) {
			byte[] rgb = data.getBytes();
			// Only exactly three bytes are accepted, so a decoded value of any other length yields
			// null. Masking with 0xFF maps the signed bytes to 0..255.
			if (rgb != null && rgb.length == 3) {
				int red = rgb[0] & 0xFF;
				int green = rgb [1] & 0xFF;
				int blue = rgb[2] & 0xFF;
				
				return new Color(red, green, blue);
			}
		}
		return null;
	}


	@Override
	public float getWidth() {
		// The width is in EMUs, 12700 per point, so w="25400" gives 2.0. When the attribute is
		// missing, or is unparsable and rethrowIfDev returns, the result is 2.
		String wAttr = shape.getAttribute( "w");
		if (wAttr != null) {
			try {
				return Integer.parseInt(wAttr) / 12700f;
			} catch (NumberFormatException e) {
				LicenseValidator.rethrowIfDev(e);
			}
		}
		return 2;
	}

	private LineEnds.ArrowShape createArrow() {
		GeneralPath path = new GeneralPath();
		// An open chevron: two barbs 76200 back and 38100 to each side meet at the tip at the
		// origin, which is also passed as the reference point.
		path.moveTo(-76200, 38100);
		path.lineTo(0, 0);
		path.lineTo(-76200, -38100);
		return new LineEnds.ArrowShape(path, new Point2D.Float(0, 0));
	}
	
	private LineEnds.ArrowShape createTriangle() {
		return null;
	}
	
	private LineEnds.ArrowShape createStealth() {
		// A closed stealth head: barbs 100000 back and 31000 out are joined by two quadratic
		// curves through the notch at (-75000, 0), and that notch is passed as the reference
		// point.
		GeneralPath path = new GeneralPath();
		path.moveTo(-100000, 31000);
		path.lineTo(0, 0);
		path.lineTo(-100000, -31000);
		path.quadTo(-65000, -12000, -75000, 0);
		path.quadTo(-65000, 12000, -100000, 31000);
		path.closePath();
		return new LineEnds.ArrowShape(path, new Point2D.Float(-75000, 0));
	}
	
	private LineEnds.ArrowShape createOval() {
		return null;
	}
	
	private LineEnds.ArrowShape createDiamond() {
		return null;
	}
	
	private Appearance createGradient() {
		List gradients = shape.getChildren(DrawingNamespace.Drawing.getUri(), "gradFill");
		
		if (gradients.isEmpty()) {
			return null;
		}
		
		try {
			final GradientFill gradient = new GradientFill((XmlElement) gradients.get(0));
			// Reports not rendered and no style; only getDrawing carries the gradient.
			return new Appearance() {
				
				@Override
				public boolean isRendered() {
					return false;
				}
				
				@Override
				public FillSpec getStyle() {
					return null;
				}
				
				@Override
				public Drawable getDrawing() {
					return gradient;
				}
				
			};
		} catch (PDFException e) {
			// If GradientFill cannot be built, the cause is wrapped and handed to rethrowIfDev;
			// when that call returns, the gradient is treated as absent.
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
		}
		
		return null;
	}
	
	private Appearance createNoFill() 
	{
		List solidList = shape.getChildren(DrawingNamespace.Drawing.getUri(), "noFill");
		// Validate
		if (solidList.isEmpty()) {
			return null;
		}
		
		return new Appearance() {
			
			@Override
			public Drawable getDrawing() {
				return null;
			}
			
			@Override
			public FillSpec getStyle() {
				return null;
			}
			
			@Override
			public boolean isRendered() {
				return true;
			}
		};
		
	}
	
	@Override
	public Appearance getOutline() 
	{
		// Precedence is noFill, then solidFill, then gradFill. The first kind present wins, and
		// null means none of them is there.
		Appearance appearance = createNoFill();
		if (appearance == null) {
			appearance = createSolidFill();
		}
		
		if (appearance == null) {
			appearance = createGradient();
		}
		
		return appearance;
	}

	private Appearance createSolidFill() 
	{
		List solidList = shape.getChildren(DrawingNamespace.Drawing.getUri(), "solidFill");
		// Validate
		if (solidList.isEmpty()) {
			return null;
		}
		
		XmlElement solidElement = (XmlElement) solidList.get(0);
		
		
		// Built once, so every getStyle call on this Appearance returns the same SolidColor.
		final SolidColor solid = new SolidColor(solidElement);
		
		return new Appearance() {
			
			@Override
			public Drawable getDrawing() {
				return null;
			}
			
			@Override
			public FillSpec getStyle() {
				return solid;
			}
			
			@Override
			public boolean isRendered() {
				return false;
			}
		};
	}

}
