/*
 * Polygon annotation that carries an IT intent. Its vertex list drives the drawn path, while
 * export reads the dictionary's Vertices array. parseSpecific reads Vertices with y flipped
 * against the page height and closed back to the first point. loadFromDictionary then reads
 * Rotation, rebuilds the appearance and clears the vertices' modified flag. buildPath draws the
 * vertices relative to the bounds origin, using curved edges when borderStyle is 'C', which
 * setLineEnding takes from its first argument.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.font3.FontBase2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotations.FileComment;
import com.solvalio.pdf.annotations.PathPoints;
import com.solvalio.pdf.action.TextAwareAnnotation;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.xml.Attributes2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Date;

import javax.swing.JComponent;

public class PolygonCloudAnnotation extends WrappedTextAnnotation implements FileComment {

	/**
	 * The intent (IT) of this annotation, "PolygonCloud" for new instances.
	 */
	private String intent;

	/**
	 * Create a new polygon with default values.
	 */
	public PolygonCloudAnnotation(double dHeight, PageResourceManager rm) {
		super(dHeight, rm);
		// Each constructor stamps the current time into both creationDate and the CreationDate
		// entry, and writes IT through setIntent.
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		setIntent("PolygonCloud");
		vertices = new PathPoints();
		pathShape = new GeneralPath();
	}

	/**
	 * Create a new polygon with the provided name.
	 */
	public PolygonCloudAnnotation(String strText, PageResourceManager rm) {
		super(strText, rm);
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		setIntent("PolygonCloud");
		vertices = new PathPoints();
		pathShape = new GeneralPath();
	}

	/**
	 * Creates a polygon using the provided name and point path, plus resource
	 * manager.
	 */
	public PolygonCloudAnnotation(String strText, PathPoints vertices, PageResourceManager rm) {
		super(strText, rm);
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		setIntent("PolygonCloud");

		// A null or empty list is replaced by a fresh one. A non-empty list is kept by reference,
		// so the caller's later edits to it also change this polygon.
		if (vertices == null || vertices.size() <= 0)
			this.vertices = new PathPoints();
		else
			this.vertices = vertices;

		refreshBounds();
	}

	@Override
	public PdfAnnotation getRelated() {
		// The related annotation is a new polygon with no vertices, created with height 0, that
		// shares only the title.
		PolygonCloudAnnotation pa = new PolygonCloudAnnotation(0, resourceManager);
		copyTitleTo(pa);
		return pa;
	}

	@Override
	public PdfAnnotation copyDeep() {
		PolygonCloudAnnotation pa = (PolygonCloudAnnotation) super.copyDeep();
		// Vertices are copied as coordinates, not as the original Point2D objects. Because
		// translate moves points in place, translating one annotation then leaves the other where
		// it was.
		for (int i = 0; i < vertices.size(); i++) {
			pa.vertices.addPoint(vertices.getPoint(i).getX(), vertices.getPoint(i).getY());
		}
		return pa;
	}

	@Override
	public String getPdfSubtype() {
		return "Polygon"; //$NON-NLS-1$
	}
	
	/**
	 * Does this comment represent a line dimension
	 */
	@Override
	public boolean isDimension() {
		return false;
	}


	@Override
	public JComponent createComponent(Point2D anchor, ActionVisitor av) {
		return new TextAwareAnnotation(this, anchor, av);
	}

	@Override
	protected GeneralPath buildPath() {
		
		// Path coordinates are relative to the bounds origin. For example, vertices (10,10),
		// (50,10) and (30,40) with bounds at (10,10) give moveTo (0,0), then lines to (40,0),
		// (20,30) and back to (0,0).
		double dTx = bounds.x, dTy = bounds.y;

		GeneralPath path = new GeneralPath();
		if (vertices.size() > 0) {
			Point2D oldpoint = vertices.getPoint(0);
			// The first point is appended for a moment so the loop also draws the closing edge. It
			// is removed again before returning, so the vertex count is unchanged afterwards.
			vertices.addPoint(oldpoint.getX(), oldpoint.getY());
			path.moveTo((float) (oldpoint.getX() - dTx), (float) (oldpoint.getY() - dTy));
			for (int i = 1; i < vertices.size(); i++) {
				Point2D nextpoint = vertices.getPoint(i);

				// Style 'C' replaces each straight edge with curved segments, built by
				// appendCurvedSegments from the edge's end points and the index of its starting
				// vertex.
				if (borderStyle == 'C') {
					Point2D prevpoint = vertices.getPoint(i - 1);
					appendCurvedSegments(prevpoint.getX() - dTx, (float) (nextpoint.getX() - dTx),
							prevpoint.getY() - dTy, (float) (nextpoint.getY() - dTy), path, dTx, dTy, vertices, i - 1);
				} else {
					path.lineTo((float) (nextpoint.getX() - dTx), (float) (nextpoint.getY() - dTy));
				}
			}
			vertices.removePoint(vertices.size() - 1);
		}
		return path;
	}

	public void drawOutline(Graphics2D g2d) {

		double dTx = bounds.x, dTy = bounds.y;

		// Draws the chain of edges in vertex order without adding a closing edge. Each coordinate
		// and the bounds origin are truncated to int separately, so x 10.7 with bounds.x 3.9 gives
		// 10 - 3 = 7.
		Point2D point1 = new Point2D.Double(vertices.getPoint(0).getX(), vertices.getPoint(0).getY());
		Point2D point2 = null;
		for (int i = 1; i < vertices.size(); i++) {
			point2 = new Point2D.Double(vertices.getPoint(i).getX(), vertices.getPoint(i).getY());
			g2d.drawLine((int) point1.getX() - (int) dTx, (int) point1.getY() - (int) dTy, (int) point2.getX()
					- (int) dTx, (int) point2.getY() - (int) dTy);
			point1 = point2;
		}
	}

	@Override
	public void translate(double tx, double ty) {
		// Each vertex is moved in place by (tx, ty) along with the superclass translation, keeping
		// the vertices and the annotation in step.
		super.translate(tx, ty);

		// Make sure to update the individual vertices.
		for (int i = 0; i < vertices.size(); i++) {
			Point2D point = vertices.getPoint(i);
			point.setLocation(point.getX() + tx, point.getY() + ty);
		}
	}

	@Override
	protected void loadFromDictionary(PdfDictionary dict, PageResources pageResources,
			NamedDestinations namedDestinations, double dHeight) throws PDFException {

		super.loadFromDictionary(dict, pageResources, namedDestinations, dHeight);
		PdfObject pdRotation = dict.getResolved("Rotation");
		// The stored Rotation is negated, so 90 in the file becomes -90 here.
		if (pdRotation != null)
			rotation = (int) -pdRotation.numberValue();

		recomputeAppearance();
		// The modified flag is cleared after the appearance rebuild, so loading alone leaves the
		// vertices marked unmodified.
		vertices.setModified(false);
	}

	@Override
	protected void parseSpecific(PdfDictionary dict, PageResources pageResources,
			NamedDestinations namedDestinations, double dHeight) throws PDFException {

		PdfArray vertexArray = (PdfArray) dict.getResolved("Vertices");

		vertices = new PathPoints();
		if (vertexArray != null) {
			for (int i = 0; i < vertexArray.size(); i += 2) {
				// Numbers are read as x,y pairs and y is flipped against the page height. For
				// example, with dHeight 792, PDF y 700 becomes 92.
				vertices.addPoint(StringUtil.numberValue(vertexArray.getResolved(i)),
						dHeight - StringUtil.numberValue(vertexArray.getResolved(i + 1)));
			}

			// Make sure the vertex list is closed
			if (!StringUtil.samePoint(vertices.getPoint(0), vertices.getPoint(vertices.size() - 1)))
				vertices.addPoint(vertices.getPoint(0).getX(), vertices.getPoint(0).getY());
		}

		// The interior color is replaced only when IC is present and converts to a color. The
		// superclass parse runs after these polygon entries.
		Color c = CommentExport.toColor((PdfArray) dict.getResolved("IC"));
		if (c != null)
			interiorColor = c;

		super.parseSpecific(dict, pageResources, namedDestinations, dHeight);
	}

	private void setIntent(String intent) {
		this.intent = intent;
		dictionary.putEntry("IT", new PdfName(this.intent));
	}

	@Override
	protected Attributes2 createExportElement() throws PDFException {
		Attributes2 a2 = new Attributes2("polygon");
		CommentExport.putColor(a2, "interior-color", getInteriorColor());

		// Reads the dictionary's unflipped Vertices array, not the in-memory list, and writes each
		// pair as x,y followed by a semicolon. For example, [10 20 30 40] gives 10,20;30,40; when
		// DECIMAL_FORMAT prints whole numbers plainly.
		if (dictionary.getResolved("Vertices") != null) {
			PdfArray vertices = (PdfArray) dictionary.getResolved("Vertices");
			String strText = ""; //$NON-NLS-1$ 

			if (vertices != null) {
				for (int i = 0; i < vertices.size(); i += 2) {
					strText += CommentExport.DECIMAL_FORMAT.format(StringUtil.numberValue(vertices
							.getResolved(i)))
							+ "," + CommentExport.DECIMAL_FORMAT.format(StringUtil.numberValue(vertices.getResolved(i + 1))) //$NON-NLS-1$ 
							+ ";"; //$NON-NLS-1$ 
				}
			}
			CommentExport.putTextElement(a2, "vertices", strText); //$NON-NLS-1$ 
		}

		a2.setAttribute("IT", getIntentText());
		return a2;
	}

	protected static void fillFromJson(Attributes2 a2, PdfDictionary dictionary) throws PDFException {
		// Writes into the given dictionary what createExportElement reads out: the interior-color
		// hex string becomes IC and the vertices text becomes a Vertices number list. Entries that
		// are absent leave the dictionary untouched.
		dictionary.putEntry("Subtype", new PdfName("Polygon")); //$NON-NLS-1$

		if (a2.getAttribute("interior-color") != null)
			dictionary.putEntry("IC",
					CommentExport.hexColorArray(a2.getAttribute("interior-color"))); //$NON-NLS-1$ 

		Attributes2 vertices = a2.getChild("vertices"); //$NON-NLS-1$
		if (vertices != null)
			dictionary.putEntry("Vertices", CommentExport.parseNumberList(vertices.getText()));
	}

	@Override
	public void setLineEnding(String intensity, double value) {
		// The first character of the style name becomes borderStyle, so a name starting with C
		// switches buildPath to curved edges. The numeric value is stored as intensity.
		dictionary.putEntry("BE", CommentExport.createNamedValueDict(intensity, value));
		borderStyle = intensity.charAt(0);
		this.intensity = value;
	}

	/**
	 * Intentionally does nothing.
	 */
	@Override
	public void updateContents() {
	}

	@Override
	public String getIntentText() {
		return intent;
	}
	
	@Override
	public String defaultSubject() {
		return Messages.instance.localize("Cloud");
	}
	
	@Override
	protected double computeLeaderOffset(boolean bStartPoint, FontBase2 txtFont) {
		// Both of these hooks return a fixed 0 for polygons.
		return 0;
	}
	
	@Override
	protected int compareDirection(Point2D ptAnchor, Point2D p3) {
		return 0;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	@Override
	public Date getCreationTime() {
		return creationDate;
	}
}
