/*
 * Polygon markup annotation that keeps its vertices in top-down page coordinates, builds a closed
 * drawing path relative to its bounds, and measures area and centroid with the shoelace formula.
 * The intent text sets the dimension flag, which picks the default subject and adds a Measure
 * entry. Reading goes through parseSpecific, which loads Vertices and IC before the superclass
 * parse. readProperties then rebuilds the shape and clears the vertex dirty flag.
 * createExportElement and writeProperties convert the Vertices and interior colour between the PDF
 * dictionary and an export element.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotations.FileComment;
import com.solvalio.pdf.annotations.PathPoints;
import com.solvalio.pdf.action.TextAwareAnnotation;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.font3.FontBase2;
import com.solvalio.xml.Attributes2;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Date;

import javax.swing.JComponent;

public class PolygonAnnotation extends WrappedTextAnnotation implements FileComment {
	/**
	 * Holds the result of the last computeArea call, signed when getCentroid made that call.
	 * getArea returns it without recomputing, and setArea's value lasts only until the next
	 * computeArea.
	 */
	protected double area;
	/**
	 * Set only by setIntentText, so it always matches the latest non-null or null intent.
	 */
	private boolean polygonDimension;
	
	/**
	 * The customName parameter shadows the inherited field, so the intent text passed in is the
	 * parameter. Unlike the named constructors, this one sets no title.
	 */
	public PolygonAnnotation(double pageHeight, String customName, PageResourceManager resourceManager) {
		super(pageHeight, resourceManager);
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		
		setIntentText(customName);
		
		vertices = new PathPoints();
		pathShape = new GeneralPath();
	}
	
	public PolygonAnnotation(String name, String inIntentText, PageResourceManager resourceManager) {
		super(name, resourceManager);
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		
		setIntentText(inIntentText);
		// The title is set after the intent text because defaultSubject depends on the dimension
		// flag that setIntentText has just set.
		setTitle(defaultSubject());
		
		vertices = new PathPoints();
		pathShape = new GeneralPath();
	}

	public PolygonAnnotation(String name, PathPoints inPoints, String inIntentText, PageResourceManager resourceManager) {
		super(name, resourceManager);
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		
		setIntentText(inIntentText);

		// Null or empty vertices are replaced with a fresh list before recomputeAppearance rebuilds the
		// shape.
		if (inPoints != null && inPoints.size() > 0) {
			vertices = inPoints;
		} else {
			vertices = new PathPoints();
		}
		
		recomputeAppearance();
	}
	
	private void setIntentText(String aIntent) {
		customName = aIntent;
		// The dimension flag follows the intent text. A null intent clears the flag and leaves any
		// existing IT entry untouched; only the measuring intent gets a Measure entry.
		polygonDimension = StringUtil.isEqual(customName, "PolygonDimension");
		if (customName != null) {
			dictionary.putEntry("IT", new PdfName(customName));
			if (polygonDimension)
				putMeasureEntry(null, null);
		}
		
		
	}

	@Override
	protected void copyTo(PdfAnnotation annot) {
		super.copyTo(annot);
		
		if (annot instanceof PolygonAnnotation) {
			((PolygonAnnotation) annot).setIntentText(customName);
			
			for (int i = 0; i < vertices.size(); i++) {
				((PolygonAnnotation) annot).vertices.add(vertices.get(i).getX(), vertices.get(i).getY());
			}
		}
	}

	/**
	 * Builds a PolyLineAnnotation with intent PolyLineDimension, copies shared properties and the
	 * vertices, and sets its title from its own default subject. Contents are refreshed before the
	 * appearance is recomputed.
	 */
	public PolyLineAnnotation toPolyLineDimension() {
		PolyLineAnnotation annot = new PolyLineAnnotation(pageHeight, "PolyLineDimension", resourceManager);
		copyTo(annot);
		
		annot.setTitle(annot.defaultSubject());
		
		for (int i = 0; i < vertices.size(); i++) {
			annot.getVertices().add(vertices.get(i).getX(), vertices.get(i).getY());
		}
		
		annot.updateContents();
		annot.recomputeAppearance();
		return annot;
	}	
	
	@Override
	public PdfAnnotation copy() {
		// The new annotation gets a null name, the same intent text and, via copyTitleTo, the
		// title. Its vertex list starts empty.
		PolygonAnnotation aanot = new PolygonAnnotation(null, getIntentText(), resourceManager);
		copyTitleTo(aanot);
		
		return aanot;
	}
	
	@Override
	public String getPdfSubtype() {
		return "Polygon";
	}

	@Override
	public JComponent createComponent(Point2D pageLoc, ActionVisitor visitor) {
		return new TextAwareAnnotation(this, pageLoc, visitor);
	}

	@Override
	public void setLineEnding(String style, double intensity) {
		borderStyle = style.charAt(0);
		this.intensity = intensity;
	}

	@Override
	public String getIntentText() {
		return customName;
	}

	@Override
	public boolean isDimension() {
		return polygonDimension;
	}
	
	@Override
	protected GeneralPath buildPath() {
		// Each vertex is offset by the bounds origin, so the path is local to the appearance box.
		// For example, a vertex at (110,220) with bounds at (100,200) becomes (10,20).
		double ox = bounds.x;
		double oy = bounds.y;
		GeneralPath path = new GeneralPath();

		if (vertices.size() > 0) {
			Point2D lp = vertices.get(0);
			// The first point is appended for the length of the loop so the closing edge is drawn
			// too. It is removed afterwards, leaving vertices as they were.
			vertices.add(lp.getX(), lp.getY());
			path.moveTo((float) (lp.getX() - ox), (float) (lp.getY() - oy));

			// The loop runs up to the temporarily appended copy of the first point, so its last
			// pass draws the closing edge.
			for (int i = 1; i < vertices.size(); i++) {
				lp = vertices.get(i);

				if (borderStyle == 'C') {
					Point2D prevp = vertices.get(i - 1);
					// Gets the offset start and end of each edge and the index of the edge's first
					// vertex.
					appendCurvedSegments(prevp.getX() - ox, (float) (lp.getX() - ox), prevp.getY() - oy, (float) (lp.getY() - oy), path, ox, oy, vertices, i - 1);
				} else {
					path.lineTo((float) (lp.getX() - ox), (float) (lp.getY() - oy));
				}
			}

			vertices.removePoint(vertices.size() - 1);
		}

		return path;
	}

	@Override
	public void translate(double tx, double ty) {
		// The superclass moves the rest of the annotation. Vertices are shifted in place, so the
		// caller's Point2D objects change.
		super.translate(tx, ty);
		
		for (int i = 0; i < vertices.size(); i++) {
			Point2D p = vertices.get(i);
			p.setLocation(p.getX() + tx, p.getY() + ty);
		}
	}

	@Override
	public void updateContents() {
		// A non-empty subject becomes the first line, followed by the formatted scaled area and
		// angle measures.
		setContents((StringUtil.isEmpty((Object) getSubject()) ? "" : getSubject() + "\n") + formatMeasureText(getScaledArea(), getAngleMeasures()));
	}

	public double getScaledArea() {
		// Unsigned raw area multiplied by the base and the effective scale. For example, raw area
		// 100 with base 0.5 and scale 2 gives 100.
		return computeArea(false) * getBaseX() * getEffectiveScale();
	}

	@Override
	protected double computeLeaderOffset(boolean topLabel, FontBase2 mfont) {
		// Rise and run of the edge from the second vertex to the first.
		double a1 = vertices.get(0).getY() - vertices.get(1).getY();
		double a2 = vertices.get(0).getX() - vertices.get(1).getX();

		// The slope of the first edge decides the label side. A vertical edge with a negative rise
		// gives negative infinity and flips it. At least two vertices must exist.
		double iy = a1 / a2;
		if (iy == Double.NEGATIVE_INFINITY)
			topLabel = !topLabel;

		// Selects a negated descent or the ascent as the label offset.
		if (topLabel)
			return mfont.getDescent() * -1;
		else
			return mfont.getAscent();
	}

	public void setArea(double area) {
		this.area = area;
	}

	@Override
	protected void readProperties(PdfDictionary dic, PageResources pgres, NamedDestinations namedDestinations, double pageHeight) throws PDFException {
		super.readProperties(dic, pgres, namedDestinations, pageHeight);

		// Stored negated; when the entry is absent, the current rotation is kept.
		PdfObject rotation = dic.getResolved("Rotation");
		if (rotation != null)
			this.rotation = -rotation.getIntValue();

		updateShape();
		// Cleared after updateShape, so freshly read vertices are not treated as edited.
		vertices.setDirty(false);
	}

	@Override
	protected void parseSpecific(PdfDictionary dic, PageResources pgres, NamedDestinations namedDestinations, double pageH) throws PDFException {
		PdfArray pdfVert = (PdfArray) dic.getResolved("Vertices");
		vertices = new PathPoints();

		if (pdfVert != null) {
			for (int i = 0; i < pdfVert.size(); i += 2) {
				// Values are read as x,y pairs, and y is flipped by the page height. For example,
				// with pageH 792, PDF y 700 becomes 92.
				vertices.add(StringUtil.toDouble(pdfVert.get(i)), pageH - StringUtil.toDouble(pdfVert.get(i + 1)));
			}
			
			// check if it was closed. If not, close it.
			if (!StringUtil.isEqual(vertices.get(0), vertices.get(vertices.size() - 1))) {
				vertices.add(vertices.get(0).getX(), vertices.get(0).getY());
			}
		}

		PdfArray ic = (PdfArray) dic.getResolved("IC");
		Color cc = CommentExport.toColor(ic);
		// An IC value that converts to no colour leaves the current interior colour unchanged.
		if (cc != null) {
			interiorColor = cc;
		}

		// The superclass parse runs only after vertices and interior colour are in place.
		super.parseSpecific(dic, pgres, namedDestinations, pageH);
	}

	@Override
	public void setPageHeight(double scale) {
		// Only a changed value is passed on and marks the vertices dirty.
		if (scale != pageHeight) {
			super.setPageHeight(scale);
			vertices.setDirty(true);
		}
	}	
	
	@Override
	protected Attributes2 createExportElement() throws PDFException {
		Attributes2 polygon = new Attributes2("polygon");
		CommentExport.putColor(polygon, "interior-color", getInteriorColor());
		
		String str = "";
		if (dictionary.getResolved("Vertices") != null) {
			PdfArray vertices = (PdfArray) dictionary.getResolved("Vertices");
			if (vertices != null) {
				for (int i = 0; i < vertices.size(); i += 2) {
					str += CommentExport.DECIMAL_FORMAT.format(StringUtil.toDouble(vertices.get(i))) + "," + CommentExport.DECIMAL_FORMAT.format(StringUtil.toDouble(vertices.get(i + 1)))
							+ ";";
				}
			}
			CommentExport.putTextElement(polygon, "vertices", str);
		}
		
		return polygon;
	}
	
	protected static void writeProperties(Attributes2 element, PdfDictionary dict) throws PDFException {
		// Subtype is always written. IC and Vertices are written only when the element carries an
		// interior-color attribute or a vertices child.
		dict.putEntry("Subtype", new PdfName("Polygon"));

		if (element.get("interior-color") != null) {
			dict.putEntry("IC", CommentExport.hexColorArray(element.get("interior-color")));
		}

		Attributes2 vertices = element.getChild("vertices");
		if (vertices != null) {
			dict.putEntry("Vertices", CommentExport.parseNumberList(vertices.getValue()));
		}
	}  
	
	public double computeArea(boolean polyLineArea) {
		area = 0;

		// This is the shoelace formula; fewer than three vertices give 0. For the closed square
		// (0,0),(1,0),(1,1),(0,1) the terms sum to 2, so the area is 1. The sign is kept only when
		// polyLineArea is true.
		if (vertices.size() > 2) {
			// Sums the cross product of each vertex with the next.
			for (int i = 0; i < vertices.size() - 1; i++) {
				Point2D p1 = vertices.get(i);
				Point2D p2 = vertices.get(i + 1);
				area += p1.getX() * p2.getY() - p2.getX() * p1.getY();
			}
			
			// Closing term from the last vertex back to the first. It is zero when the list
			// already ends with a copy of the first point, as parseSpecific makes it.
			Point2D p1 = vertices.get(0);
			Point2D p2 = vertices.get(vertices.size() - 1);
			area += p2.getX() * p1.getY() - p1.getX() * p2.getY();

			area *= 0.5;

			if (!polyLineArea)
				area = Math.abs(area);
		}
		return area;
	}

	public Point2D getCentroid() {
		if (vertices.size() > 2) {
			// The signed area is needed because the centroid sums are signed too. It also
			// overwrites the area field. For the unit square (0,0),(1,0),(1,1),(0,1), cenX and
			// cenY each sum to 3 and area is 1, so the centroid is (0.5,0.5).
			double area = computeArea(true);
			double cenX = 0, cenY = 0;
			double swaparea = 0;

			for (int i = 0; i < vertices.size(); i++) {
				// Wraps to index 0 on the last pass, so the closing edge is included.
				int j = (i + 1) % vertices.size();
				swaparea = vertices.get(i).getX() * vertices.get(j).getY() - vertices.get(j).getX() * vertices.get(i).getY();
				cenX += (vertices.get(i).getX() + vertices.get(j).getX()) * swaparea;
				cenY += (vertices.get(i).getY() + vertices.get(j).getY()) * swaparea;
			}

			return new Point2D.Double(cenX / (6 * area), cenY / (6 * area));
		}
		// Fewer than three vertices give no centroid.
		return null;
	}
	
	public double getArea() {
		return area;
	}
	
	@Override
	public String defaultSubject() {
		// Both subjects come from the Messages resource bundle.
		if (isDimension())
			return Messages.bundle.getString("Area");
		else
			return Messages.bundle.getString("Polygon");		
	}
	
	@Override
	protected int compareDirection(Point2D originalPt, Point2D dragPt) {
		// Never returns 0, so two vertices are never treated as equal.
		return isMidpointInside(originalPt, dragPt) ? 1 : -1;
	}

	@Override
	public boolean isClosed() {
		// A polygon always counts as closed, whatever its vertices.
		return true;
	}
	
	@Override
	public Date getCreationTime() {
		// The date set at construction; nothing in this class reads it from the dictionary.
		return creationDate;
	}

}
