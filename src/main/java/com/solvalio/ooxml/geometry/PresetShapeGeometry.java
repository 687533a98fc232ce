/*
 * Turns shape descriptions into drawable outlines. A lazily created singleton loads the preset
 * definitions resource once. Each request gets a ShapeVariables seeded from its size, and then
 * adjustment values, caller guides and shape guides are compiled and rendered into those variables
 * in that order. Each path's segments are then drawn, scaled from the path's own coordinate space
 * to the shape size, and wrapped in a ShapePainter with its fill and stroke flags. When a path
 * flattens to one open polyline, head and tail arrows are added as extra stroke-only painters.
 */
package com.solvalio.ooxml.geometry;

import com.solvalio.ooxml.drawing.LineEnds;
import com.solvalio.ooxml.drawing.LineEnds.ArrowShape;
import com.solvalio.pdf.PDFException;
import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.Attributes2;
import com.solvalio.xml.XmlParseException;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PresetShapeGeometry {
	/**
	 * The loaded flag is set before construction is tried, so a failed load is not retried and
	 * instance stays null.
	 */
	private static PresetShapeGeometry instance = null;
	private static boolean loaded = false;
	private PresetShapeDefinitions definitions;

	public static synchronized PresetShapeGeometry getInstance() {
		if (!loaded) {
			loaded = true;
			try {
				instance = new PresetShapeGeometry();
			} catch (Exception e) {
				LicenseValidator.rethrowIfDev(new RuntimeException("Unexpected error reading preset shape definitions", e));
			}
		}

		return instance;
	}

	/**
	 * A missing resource leaves definitions null, and both buildGeometry methods then return null
	 * instead of throwing.
	 */
	private PresetShapeGeometry() throws XmlParseException, IOException {
		InputStream definitionsStream = getClass().getResourceAsStream("/resources/presetShapeDefinitions.xml");
		if (definitionsStream != null) {
			Attributes2 root = new Attributes2();
			root.parse(definitionsStream);
			definitions = new LibGeometryLookup(root);
		}
	}

	public ShapeOutline buildGeometry(ShapeRequest request, ShapeVariables variables, List<ShapeGuide> guides)
			throws PDFException {
		if (definitions == null) {
			return null;
		}

		// An unknown preset name yields null, not an exception.
		ShapeGeometry geometry = definitions.getDefinition(request.getPresetName());
		if (geometry == null) {
			return null;
		}

		List<ShapeGuide> adjustments = geometry.getAdjustments();
		List<ShapeGuide> customGuides = geometry.getGuides();

		// The order matters. All three lists render into the same variables, so a formula can only
		// find names set by earlier steps or seeded by ShapeVariables, and getValue throws for any
		// other name.
		for (ShapeGuide adj : adjustments) {
			PathRenderer command = FormulaCompiler.compile(adj);
			command.render(variables);
		}

		for (ShapeGuide gd : guides) {
			PathRenderer command = FormulaCompiler.compile(gd);
			command.render(variables);
		}
		for (ShapeGuide gd : customGuides) {
			PathRenderer command = FormulaCompiler.compile(gd);
			command.render(variables);
		}

		List<ShapePainter> parts = new ArrayList<ShapePainter>();
		List<PathDef> paths = geometry.getPaths();
		for (PathDef path : paths) {
			GeneralPath shape = new GeneralPath();
			List<PathSegment> segments = path.getSegments();
			for (PathSegment segment : segments) {
				segment.draw(shape, variables);
			}

			// Path coordinates live in the path's own w by h space. With w = h = 21600 and a 100
			// by 50 shape, x is scaled by 100/21600 and y by 50/21600; a zero size skips scaling.
			Point2D size = path.getSize();
			if(size != null) {
				float w = variables.getValue("w");
				float h = variables.getValue("h");
				if(size.getX() != 0 && size.getY() != 0) {
					float scaleX = (float)(w/size.getX());
					float scaleY = (float)(h/size.getY());
					shape.transform(AffineTransform.getScaleInstance(scaleX, scaleY));
				}
			}

			boolean fill = path.isFilled();
			boolean stroke = path.isStroked();
			parts.add(new ShapePainter(shape, fill, stroke));

			// Paths may have lineEnds specified. We need to add the arrows into the shape
			// Just calculate the first two and the last two points.
			Rectangle2D bounds = shape.getBounds2D();
			// Flattening turns curves into line segments, so only move, line and close segments
			// remain; the tolerance is one fifth of the smaller side of the path bounds.
			double flatness = Math.min(bounds.getWidth(), bounds.getHeight()) / 5.0;
			PathIterator it = shape.getPathIterator(null, flatness);
			double[] coords = new double[6];
			boolean moved = false;
			Point2D.Double previous = null;
			Point2D.Double p1 = null;
			Point2D.Double second = null;
			Point2D.Double p2 = null;
			boolean valid = true;

			while (!it.isDone()) {
				switch (it.currentSegment(coords)) {
				case PathIterator.SEG_MOVETO:
					if (!moved) {
						p1 = new Point2D.Double(coords[0], coords[1]);
						moved = true;
					} else {
						valid = false;
					}

					break;
				case PathIterator.SEG_LINETO:
					// p1 keeps the first point and second keeps the end of the first line, while
					// previous and p2 track the last line. For (0,0) to (50,0) to (50,40),
					// previous ends as (50,0) and p2 as (50,40).
					if (second == null) {
						second = new Point2D.Double(coords[0], coords[1]);
						previous = p1;
						p2 = second;
					} else {
						previous = p2;
						p2 = new Point2D.Double(coords[0], coords[1]);
					}
					break;
				// A second moveTo means several subpaths and a close segment means a closed path;
				// either stops the scan with valid false, so no arrows are added.
				default:
					valid = false;
					break;
				}

				if (!valid) {
					// Arrows are only added to a single open polyline
					break;
				}
				it.next();
			}

			LineEnds lineEnds = request.getLineEnds();
			// p2 is non-null only after at least one line, which also guarantees that previous, p1
			// and second are set.
			if (lineEnds != null && valid && p2 != null) {
				float points = lineEnds.getWidth();
				ArrowShape headArrow = lineEnds.getHeadEnd();
				if (headArrow != null) {
					GeneralPath shape2 = new GeneralPath(headArrow.path);
					float scale = points / 25400.0F;
					AffineTransform tcut = AffineTransform.getScaleInstance(scale, scale);
					shape2.transform(tcut);
					// The head template, scaled by the line width divided by 25400, is rotated to
					// the direction of the last line and moved to its end point p2.
					double angle = Math.atan2(p2.getY() - previous.getY(), p2.getX() - previous.getX());
					tcut = AffineTransform.getTranslateInstance(p2.getX(), p2.getY());
					tcut.rotate(angle);
					tcut.transform(headArrow.point, null);
					shape2.transform(tcut);
					parts.add(new ShapePainter(shape2, false, true));
				}
				ArrowShape tailArrow = lineEnds.getTailEnd();
				if (tailArrow != null) {
					GeneralPath shape3 = new GeneralPath(tailArrow.path);

					float scale = points / 25400.0F;
					AffineTransform tcut = AffineTransform.getScaleInstance(scale, scale);
					shape3.transform(tcut);
					// The tail uses the reversed first line, from second back to p1, and sits at
					// the path's start point.
					double angle = Math.atan2(p1.getY() - second.getY(), p1.getX() - second.getX());
					tcut = AffineTransform.getTranslateInstance(p1.getX(), p1.getY());
					tcut.rotate(angle);
					shape3.transform(tcut);
					parts.add(new ShapePainter(shape3, false, true));
				}

			}
		}

		return new ShapeOutline(parts);
	}

	/**
	 * Returns a new geometry for the shape. You can use this geometry to paint on a Graphics2D
	 * object.
	 */
	public ShapeOutline createGeometry(ShapeRequest request) {
		float w = request.getWidth();
		float h = request.getHeight();
		PresetShapeGeometry.ShapeVariables variables = new PresetShapeGeometry.ShapeVariables(w, h);

		List<ShapeGuide> guides = request.getGuides();
		try {
			return buildGeometry(request, variables, guides);
		} catch (PDFException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Builds custom geometry, where the shape supplies its own adjustment values, guides and paths
	 * instead of a named preset.
	 */
	public ShapeOutline createGeometry(ShapeParams params) {
		float w = params.getWidth();
		float h = params.getHeight();
		PresetShapeGeometry.ShapeVariables variables = new PresetShapeGeometry.ShapeVariables(w, h);

		List<ShapeGuide> guides = params.getAdjustValues();
		try {
			return buildGeometry(params, variables, guides);
		} catch (PDFException e) {
			e.printStackTrace();
		}

		return null;

	}

	private ShapeOutline buildGeometry(ShapeParams params, ShapeVariables variables, List<ShapeGuide> guides)
			throws PDFException {
		// Still returns null when the preset resource failed to load, even though no preset is
		// looked up here.
		if (definitions == null) {
			return null;
		}

		// Same order as the preset build: adjustment values, the guides argument, then the shape's
		// guides, all rendering into the same variables.
		List<ShapeGuide> adjustments = params.getAdjustValues();
		List<ShapeGuide> customGuides = params.getGuides();

		for (ShapeGuide adj : adjustments) {
			PathRenderer command = FormulaCompiler.compile(adj);
			command.render(variables);
		}

		for (ShapeGuide gd : guides) {
			PathRenderer command = FormulaCompiler.compile(gd);
			command.render(variables);
		}
		for (ShapeGuide gd : customGuides) {
			PathRenderer command = FormulaCompiler.compile(gd);
			command.render(variables);
		}

		List<ShapePainter> parts = new ArrayList<ShapePainter>();
		// Each path is drawn, scaled, painted and checked for line-end arrows in the same way as
		// in the preset buildGeometry.
		List<PathDef> paths = params.getPaths();
		for (PathDef path : paths) {
			GeneralPath shape = new GeneralPath();
			List<PathSegment> segments = path.getSegments();

			for (PathSegment segment : segments) {
				segment.draw(shape, variables);
			}

			Point2D size = path.getSize();

			if(size != null) {
				float w = variables.getValue("w");
				float h = variables.getValue("h");
				if(size.getX() != 0 && size.getY() != 0) {
					float scaleX = (float)(w/size.getX());
					float scaleY = (float)(h/size.getY());
					shape.transform(AffineTransform.getScaleInstance(scaleX, scaleY));
				}
			}

			boolean fill = path.isFilled();
			boolean stroke = path.isStroked();
			parts.add(new ShapePainter(shape, fill, stroke));

			// Paths may have lineEnds specified. We need to add the arrows into the shape
			// Just calculate the first two and the last two points.
			Rectangle2D bounds = shape.getBounds2D();
			double flatness = Math.min(bounds.getWidth(), bounds.getHeight()) / 5.0;
			PathIterator it = shape.getPathIterator(null, flatness);
			double[] coords = new double[6];
			boolean moved = false;
			Point2D.Double previous = null;
			Point2D.Double lnEndP1 = null;
			Point2D.Double lnEndSecond = null;
			Point2D.Double lnEndP2 = null;
			boolean valid = true;

			while (!it.isDone()) {
				switch (it.currentSegment(coords)) {
				case PathIterator.SEG_MOVETO:
					if (!moved) {
						lnEndP1 = new Point2D.Double(coords[0], coords[1]);
						moved = true;
					} else {
						valid = false;
					}

					break;
				case PathIterator.SEG_LINETO:
					if (lnEndSecond == null) {
						lnEndSecond = new Point2D.Double(coords[0], coords[1]);
						previous = lnEndP1;
						lnEndP2 = lnEndSecond;
					} else {
						previous = lnEndP2;
						lnEndP2 = new Point2D.Double(coords[0], coords[1]);
					}
					break;
				default:
					valid = false;
					break;
				}

				if (!valid) {
					// Arrows are only added to a single open polyline
					break;
				}
				it.next();
			}

			LineEnds lineEnds = params.getLineEnds();
			if (lineEnds != null && valid && lnEndP2 != null) {
				float lw = lineEnds.getWidth();
				ArrowShape headArrow = lineEnds.getHeadEnd();
				if (headArrow != null) {
					GeneralPath shape2 = new GeneralPath(headArrow.path);
					float scale = lw / 25400.0F;
					AffineTransform tcut = AffineTransform.getScaleInstance(scale, scale);
					shape2.transform(tcut);
					double angle = Math.atan2(lnEndP2.getY() - previous.getY(), lnEndP2.getX() - previous.getX());
					tcut = AffineTransform.getTranslateInstance(lnEndP2.getX(), lnEndP2.getY());
					tcut.rotate(angle);
					tcut.transform(headArrow.point, null);
					shape2.transform(tcut);
					parts.add(new ShapePainter(shape2, false, true));
				}
				ArrowShape tailArrow = lineEnds.getTailEnd();
				if (tailArrow != null) {
					GeneralPath shape3 = new GeneralPath(tailArrow.path);
					float scale = lw / 25400.0F;
					AffineTransform tcut = AffineTransform.getScaleInstance(scale, scale);
					shape3.transform(tcut);
					double angle = Math.atan2(lnEndP1.getY() - lnEndSecond.getY(), lnEndP1.getX() - lnEndSecond.getX());
					tcut = AffineTransform.getTranslateInstance(lnEndP1.getX(), lnEndP1.getY());
					tcut.rotate(angle);
					shape3.transform(tcut);
					parts.add(new ShapePainter(shape3, false, true));
				}

			}

		}

		return new ShapeOutline(parts);
	}

	/**
	 * Name-to-value table shared by all formulas of one geometry build. It starts with built-in
	 * names derived from w and h; setValue adds or overwrites names, and getValue throws
	 * PDFException for any name never set.
	 */
	public static class ShapeVariables {
		private Map<String, Float> values = new HashMap<String, Float>();

		public ShapeVariables(float w, float h) {
			values.put("w", w);
			values.put("h", h);

			values.put("dy", h);
			// Angle constants are in 60000ths of a degree, so cd4, which is 90 degrees, is
			// 5400000.
			values.put("3cd4", 270f * 60000f);
			values.put("3cd8", 135f * 60000f);
			values.put("5cd8", 225f * 60000f);
			values.put("7cd8", 315f * 60000f);
			values.put("b", h);
			values.put("cd2", 180f * 60000f);
			values.put("cd4", 90f * 60000f);
			values.put("cd8", 45f * 60000f);
			values.put("hc", w / 2);

			values.put("hd2", h / 2);
			values.put("hd3", h / 3);
			values.put("hd4", h / 4);
			values.put("hd5", h / 5);
			values.put("hd6", h / 6);
			values.put("hd8", h / 8);
			values.put("l", 0.0f);
			values.put("ls", Math.max(w, h));
			values.put("r", w);

			// For a 200 by 100 shape, ss is 100, ssd2 is 50, ls is 200, hc is 100 and vc is 50.
			float ss = Math.min(w, h);
			values.put("ss", ss);
			values.put("ssd2", ss / 2f);
			values.put("ssd4", ss / 4f);
			values.put("ssd6", ss / 6f);
			values.put("ssd8", ss / 8f);
			values.put("ssd16", ss / 16f);
			values.put("ssd32", ss / 32f);

			values.put("t", 0.0f);
			values.put("vc", h / 2);
			values.put("wd2", w / 2);
			values.put("wd3", w / 3);
			values.put("wd4", w / 4);
			values.put("wd5", w / 5);
			values.put("wd6", w / 6);
			values.put("wd8", w / 8);
			values.put("wd10", w / 10);
			values.put("wd32", w / 32);
		}

		public float getValue(String key) throws PDFException {
			if (values.containsKey(key)) {
				return values.get(key);
			}
			throw new PDFException("Value not defined: " + key);
		}

		public void setValue(String key, float val) {
			values.put(key, val);
		}
	}
}
