/*
 * Models a PDF PolyLine annotation: an ordered list of vertices drawn as connected segments, with
 * optional head and tail line-ending shapes and a "PolyLineDimension" intent that turns it into a
 * length measurement. parseSpecific reads the "Vertices" pairs with y flipped against the page
 * height, and buildPath then draws those page-space points relative to the bounds origin. Head and
 * tail styles are indices into LINE_ENDING_NAMES, and every style setter rewrites the "LE" array
 * with both names. computeLength sums the segment lengths into measureBase, which getLength only
 * returns, so computeLength must run first for getLength to reflect the current vertices.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotations.PathPoints;
import com.solvalio.pdf.action.TextAwareAnnotation;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.font3.FontBase2;
import com.solvalio.xml.Attributes2;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Date;
import java.util.Vector;

import javax.swing.JComponent;

public class PolyLineAnnotation extends WrappedTextAnnotation implements com.solvalio.pdf.annotations.PolyLineAnnotation {

	/**
	 * True only when the intent is exactly "PolyLineDimension"; defaultSubject picks its label
	 * from this flag.
	 */
	private boolean dimension;
	/**
	 * One static list shared by every instance; getPropertyKeys returns it directly, so a change
	 * made through any caller reaches all polylines.
	 */
	private static final Vector<StrokeStyle.PropertyKey> supportedProperties = new Vector<StrokeStyle.PropertyKey>();
	static {
		supportedProperties.add(StrokeStyle.colorKey);
		supportedProperties.add(StrokeStyle.lineWidthKey);
		supportedProperties.add(StrokeStyle.opacityKey);
		supportedProperties.add(StrokeStyle.borderStyleKey);
		supportedProperties.add(StrokeStyle.lineStartKey);
		supportedProperties.add(StrokeStyle.lineEndKey);
	}

	public PolyLineAnnotation(double docHeight, String intent, PageResourceManager resources) {
		super(docHeight, resources);

		this.creationDate = new Date();
		// The creation time is kept both as a Date field and as a PDF date string in the
		// dictionary.
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));

		setIntent(intent);

		// Starts with no vertices and an empty path; unlike the PathPoints constructor, this one
		// does not refresh the bounds.
		vertices = new PathPoints();
		pathShape = new GeneralPath();
	}

	public PolyLineAnnotation(String s, String intent, PageResourceManager resources) {
		super(s, resources);

		this.creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));

		setIntent(intent);
		// Only this constructor sets a default subject, and it must follow setIntent because
		// defaultSubject reads the dimension flag that setIntent sets.
		setSubject(defaultSubject());

		vertices = new PathPoints();
		pathShape = new GeneralPath();
	}

	public PolyLineAnnotation(String s, PathPoints pts, String intent, PageResourceManager resources) {
		super(s, resources);

		this.creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));

		setIntent(intent);

		// A null or empty list is replaced by a fresh one; otherwise the caller's PathPoints
		// object itself is kept, so later edits made through that reference move this annotation.
		if (pts != null && pts.size() > 0) {
			vertices = pts;
		} else {
			vertices = new PathPoints();
		}
		
		refreshBounds();
	}
	
	/**
	 * A null intent clears the dimension flag and leaves any existing "IT" entry alone; a non-null
	 * intent writes it as a name and calls putMeasureEntry.
	 */
	private void setIntent(String intent) {
		customName = intent;
		dimension = StringUtil.isEqual(customName, "PolyLineDimension");
		if (customName != null) {
			dictionary.putEntry("IT", new PdfName(customName));
			
			this.putMeasureEntry(null, null);
		}
	}

	public PdfAnnotation copy() {
		// Carries only the intent and the title, not the vertices; the (String) null argument
		// selects the String-based constructor, which also sets the default subject.
		PolyLineAnnotation note = new PolyLineAnnotation((String) null, getIntent(), resourceManager);
		copyTitleTo(note);
		return note;
	}

	public PdfAnnotation copyDeep() {
		PolyLineAnnotation note = (PolyLineAnnotation) super.copyDeep();
		// Re-applies the intent so the copy gets its dimension flag and "IT" entry too.
		note.setIntent(customName);

		// Each vertex is added to the copy as new coordinates, so the two annotations do not share
		// point objects.
		for (int i = 0; i < vertices.size(); i++) {
			note.vertices.addPoint(vertices.getPoint(i).getX(), vertices.getPoint(i).getY());
		}

		return note;
	}

	public String getPdfSubtype() {
		return "PolyLine";
	}

	public String getIntent() {
		return customName;
	}

	// The subtype this polyline stands for: its intent, or null.
	public String getLineSubtype() {
		return getIntent();
	}

	public boolean isDimension() {
		return dimension;
	}

	public JComponent createComponent(Point2D pt, ActionVisitor av) {
		return new TextAwareAnnotation(this, pt, av);
	}

	/**
	 * Create the polyline path
	 */
	protected GeneralPath buildPath() {
		// Path points are offsets from the bounds origin; with bounds at (100,200), a vertex at
		// (110,230) becomes (10,30).
		double offsetX = bounds.x;
		double offsetY = bounds.y;

		GeneralPath retPath = new GeneralPath();

		if (vertices.size() > 0) {
			Point2D pt = (vertices.getPoint(0));
			retPath.moveTo((float) (pt.getX() - offsetX), (float) (pt.getY() - offsetY));

			for (int i = 1; i < vertices.size(); i++) {
				pt = (vertices.getPoint(i));
				retPath.lineTo((float) (pt.getX() - offsetX), (float) (pt.getY() - offsetY));
			}
			
			// Endings need at least one non-zero style and two vertices. The start shape comes
			// from the first segment (v0 to v1) and the end shape from the last one (v[n-2] to
			// v[n-1]). With exactly two vertices, both come from the same segment. This method
			// also stores the shapes in startShape and endShape.
			if ((this.endEnding != 0 || this.startEnding != 0) && vertices.size() > 1) {
				float x1 = (float) (getVertices().getPoint(0).getX() - bounds.getX());
				float x2 = (float) (getVertices().getPoint(1).getX() - bounds.getX());
				float y1 = (float) (getVertices().getPoint(0).getY() - bounds.getY());
				float y2 = (float) (getVertices().getPoint(1).getY() - bounds.getY());
				
				startShape = createEndingShapes(startEnding, endEnding, x1, x2, y1, y2)[0];
				
				x1 = (float) (getVertices().getPoint(getVertices().size() - 2 ).getX() - bounds.getX());
				x2 = (float) (getVertices().getPoint(getVertices().size() - 1).getX() - bounds.getX());
				y1 = (float) (getVertices().getPoint(getVertices().size() - 2 ).getY() - bounds.getY());
				y2 = (float) (getVertices().getPoint(getVertices().size() - 1).getY() - bounds.getY());
				
				endShape = createEndingShapes(startEnding, endEnding, x1, x2, y1, y2)[1];
				
				// Appended with connect=false so the ending shapes are not joined to the polyline
				// by an extra segment.
				if(startShape != null)retPath.append(startShape, false);
				if(endShape != null)retPath.append(endShape, false);
			}
		}

		return retPath;
	}
	
	
	

	public void translate(double x, double y) {
		super.translate(x, y);

		// The stored Point2D objects are moved in place by (x, y) after the superclass has moved
		// its own state.
		for (int i = 0; i < vertices.size(); i++) {
			Point2D pt = vertices.getPoint(i);
			pt.setLocation(pt.getX() + x, pt.getY() + y);
		}
	}

	protected void readProperties(PdfDictionary dict, PageResources resources, NamedDestinations namedDests, double docHeight) throws PDFException {
		super.readProperties(dict, resources, namedDests, docHeight);

		// get the rotation
		PdfObject rotObj = dict.getResolved("Rotation");
		if (rotObj != null) {
			// The PDF rotation is stored with its sign reversed.
			rotation = -rotObj.getIntValue();
		}

		updateShape();
		// Clears the vertices' modified flag after loading, so points just read from the file do
		// not count as a change.
		vertices.setModified(false);
	}

	protected void parseSpecific(PdfDictionary dict, PageResources resources, NamedDestinations namedDests, double docHeight) throws PDFException {
		PdfArray verts = (PdfArray) dict.getResolved("Vertices");
		vertices = new PathPoints();
		if (verts != null) {
			for (int i = 0; i < verts.size(); i += 2) {
				// Vertices come as flat x,y pairs, and y is flipped into page space: with
				// docHeight 792, a PDF y of 700 becomes 92.
				vertices.addPoint(StringUtil.toDouble(verts.getResolved(i)), docHeight - StringUtil.toDouble(verts.getResolved(i + 1)));
			}
		}

		Color color = CommentExport.toColor((PdfArray) dict.getResolved("IC"));

		// An absent or unreadable "IC" leaves the current interior color as it is.
		if (color != null) {
			interiorColor = color;
		}

		PdfObject leObj = dict.getResolved("LE");
		
		//parse the line endings and generate the shape
		if(leObj != null && leObj instanceof PdfArray){
			
			// endings[0] is the start (head) style and endings[1] is the end (tail) style; both
			// styles are stored only when at least one is non-zero.
			int[] endings = parseEndings((PdfArray) leObj);
			
			//don't need to set the shape if both line endings are empty
			if(endings[0] != 0 || endings[1] != 0){
				startEnding = endings[0];
				endEnding = endings[1];
				
				//vertices are already flipped, so no need to flip them again while creating the tails
				float x1 = (float) (getVertices().getPoint(0).getX() - bounds.getX());
				float x2 = (float) (getVertices().getPoint(1).getX() - bounds.getX());
				float y1 = (float) (getVertices().getPoint(0).getY() - bounds.getY());
				float y2 = (float) (getVertices().getPoint(1).getY() - bounds.getY());
				
				startShape = createEndingShapes(endings[0], endings[1], x1, x2, y1, y2)[0];
				
				x1 = (float) (getVertices().getPoint(getVertices().size() - 2 ).getX() - bounds.getX());
				x2 = (float) (getVertices().getPoint(getVertices().size() - 1).getX() - bounds.getX());
				y1 = (float) (getVertices().getPoint(getVertices().size() - 2 ).getY() - bounds.getY());
				y2 = (float) (getVertices().getPoint(getVertices().size() - 1).getY() - bounds.getY());
				
				endShape = createEndingShapes(endings[0], endings[1], x1, x2, y1, y2)[1];
			}
		} 
		
		// The superclass parse runs last, after the vertices and endings for this annotation have
		// been set.
		super.parseSpecific(dict, resources, namedDests, docHeight);
	}

	public void paintAppearance(Graphics gr, boolean highQuality) {
		Graphics2D g2d = (Graphics2D) gr;

		// A stored appearance stream takes precedence; otherwise the path is stroked with the
		// annotation's color and stroke, and the ending shapes are drawn on top.
		if (getAppearance() != null) {
			drawAppearance(g2d);
		} else {
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) getBorderLineWidth()));
			g2d.setColor(getColor());
			g2d.setStroke(getStroke());
			g2d.draw(pathShape);
			
			drawShapes(g2d);
		}
	}

	public void updateContents() {

		// When there is leading text, it goes on its own line above the measurement: "Fence" with
		// a length of 12.5 gives "Fence\n" followed by the formatted 12.5. With empty leading
		// text, only the measurement remains.
		setContents(((StringUtil.isEmpty((Object) getLeadingText())) ? "" : getLeadingText() + '\n') + formatMeasureText(computeLength(), getDistanceMeasures()));

	}

	public double computeLength() {

		measureBase = 0;

		// Each segment's length is taken after scaling x by getBaseX and y by getEffectiveScale.
		// With both scales at 1, vertices (0,0),(3,0),(3,4) give 3+4 = 7. Zero or one vertex gives
		// 0.
		for (int iSeg = 1; iSeg < vertices.size(); iSeg++) {
			measureBase += Point2D.distance((vertices.getPoint(iSeg - 1).getX() * getBaseX()), vertices.getPoint(iSeg - 1).getY() * getEffectiveScale(),
					(vertices.getPoint(iSeg).getX() * getBaseX()), vertices.getPoint(iSeg).getY() * getEffectiveScale());

		}

		return measureBase;
	}

	public double getLength() {

		return measureBase;
	}

	public void setPageHeight(double newPageHeight) {
		// Only a real change in height is applied, and it marks the vertices as modified so the
		// change is reported.
		if (newPageHeight != pageHeight) {
			super.setPageHeight(newPageHeight);
			vertices.setModified(true);
		}
	}

	protected Attributes2 createExportElement() throws PDFException {
		Attributes2 dict = new Attributes2("polyline");

		CommentExport.putColor(dict, "interior-color", getInteriorColor());

		// Writes the raw "Vertices" array from the dictionary (PDF coordinates, not flipped), not
		// the in-memory points, as "x,y;" pairs such as "10,20;30,40;".
		if (dictionary.getResolved("Vertices") != null) {
			PdfArray verts = (PdfArray) dictionary.getResolved("Vertices");
			String s = "";
			if (verts != null) {
				for (int i = 0; i < verts.size(); i += 2) {
					s += CommentExport.DECIMAL_FORMAT.format(StringUtil.toDouble(verts.getResolved(i)));
					s += "," + CommentExport.DECIMAL_FORMAT.format(StringUtil.toDouble(verts.getResolved(i + 1)));
					s += ";";
				}
			}

			CommentExport.putTextElement(dict, "vertices", s);
		}

		return dict;
	}

	protected static void fillDictionary(Attributes2 attribList, PdfDictionary dictionary) throws PDFException {

		// This is the reverse of export: the hex interior color goes to "IC", the vertex text goes
		// to a "Vertices" number array, and the line endings are written last.
		dictionary.putEntry("Subtype", new PdfName("PolyLine"));

		// set the color
		if(attribList.getAttribute("interior-color") != null) {
			dictionary.putEntry("IC", CommentExport.hexColorArray(attribList.getAttribute("interior-color")));
		}

		Attributes2 vertList = attribList.getChild("vertices");

		if (vertList != null) {
			PdfArray numArray = CommentExport.parseNumberList(vertList.getText());

			dictionary.putEntry("Vertices", numArray);
		}

		writeLineEndings(attribList, dictionary);
	}

	public String defaultSubject() {
		if (isDimension()) {
			return Messages.Localizer.getString("Perimeter");
		} else {
			return Messages.Localizer.getString("Polyline");
		}
	}
	
	public Vector<StrokeStyle.PropertyKey> getPropertyKeys() {
		return supportedProperties;
	}

	
	
	
	@Override
	protected double computeLeaderOffset(boolean flag, FontBase2 font) {
		/*
		 * Flip the flag when the slope of the first segment is negative infinity.
		 */
		if ((vertices.getPoint(0).getY() - vertices.getPoint(1).getY()) / (vertices.getPoint(0).getX() - vertices.getPoint(1).getX()) == -1 * Double.POSITIVE_INFINITY) {
			// The slope equals -Infinity when both x values are equal and the first y is smaller:
			// for (5,10),(5,20), -10/0.0 gives -Infinity, so the offset side is flipped. This
			// needs at least two vertices.
			flag = !flag;
		}
		
		// A positive ascent places the text just above the line; a negated descent places it
		// below.
		if (flag) {
			// just above the rect/line
			return font.getAscent();
		} else {
			// just below the rect/line
			return font.getDescent() * -1;
		}
	}

	@Override
	protected int compareDirection(Point2D point0, Point2D p1) {
		/*
		 * -1 when the midpoint lies inside the path, 1 otherwise.
		 */
		return isMidpointInside(point0, p1)? -1 : 1;
	}
	
	
	public boolean supportsLineEnds() {
		return true;
	}

	public Date getCreationTime() {
		return creationDate;
	}
	
	public int getTailStyle() {
		return this.endEnding;
	}
	
	/**
	 * Sets the line's end ending
	 */
	public void setTailStyle(int style) {
		// The style must be a valid index into LINE_ENDING_NAMES, because the names written to
		// "LE" come from that array. The bounds are refreshed since the ending shapes change the
		// drawn extent.
		this.endEnding = style;
		refreshBounds();
		invalidateAppearance();
		if(dictionary != null) {
			PdfArray array = new PdfArray();
			array.add(new PdfName(getHeadName()));
			array.add(new PdfName(getTailName()));
			dictionary.putEntry("LE", array);
		}

	}
	
	public int getHeadStyle() {
		return this.startEnding;
	}
	
	/**
	 * Sets the line's start ending
	 */
	public void setHeadStyle(int style) {
		// Same steps as setTailStyle: refresh the bounds, invalidate the appearance, then rewrite
		// "LE" with both names.
		this.startEnding = style;
		refreshBounds();
		invalidateAppearance();
		if(dictionary != null) {
			PdfArray array = new PdfArray();
			array.add(new PdfName(getHeadName()));
			array.add(new PdfName(getTailName()));
			dictionary.putEntry("LE", array);
		}
	}
	
	/**
	 * The interface's line start and end map onto the head and tail styles.
	 */
	@Override
	public int getLineStart() {
		return getHeadStyle();
	}

	@Override
	public void setLineStart(int lineStart) {
		setHeadStyle(lineStart);
	}

	@Override
	public int getLineEnd() {
		return getTailStyle();
	}

	@Override
	public void setLineEnd(int lineEnd) {
		setTailStyle(lineEnd);
	}

	public String getTailName(){
		return LINE_ENDING_NAMES[this.endEnding];
	}
	
	public String getHeadName(){
		return LINE_ENDING_NAMES[this.startEnding];
	}
	
	public void setTailStyleByName(String name){
		// Names are matched without regard to case; an unknown or null name falls back to style 0.
		for(int i = 0; i<this.LINE_ENDING_NAMES.length; i++){
			if(LINE_ENDING_NAMES[i].equalsIgnoreCase(name)){
				setTailStyle(i);
				return;
			}
		}
		
		setTailStyle(0);
	}

	public void setHeadStyleByName(String name){
		for(int i = 0; i<this.LINE_ENDING_NAMES.length; i++){
			if(LINE_ENDING_NAMES[i].equalsIgnoreCase(name)){
				setHeadStyle(i);
				return;
			}
		}
		
		setHeadStyle(0);
	}
	
	protected void copyTo(PdfAnnotation copyAnnot) {
		super.copyTo(copyAnnot);
		
		PolyLineAnnotation copied = (PolyLineAnnotation) copyAnnot;
		// Each setter rewrites the copy's "LE" entry, so after both calls it holds this
		// annotation's head and tail names.
		copied.setHeadStyle(getHeadStyle());
		copied.setTailStyle(getTailStyle());
		
	}

}
