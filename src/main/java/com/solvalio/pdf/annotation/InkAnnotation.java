package com.solvalio.pdf.annotation;

import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Editable;
import com.solvalio.pdf.annotations.PathCollection;
import com.solvalio.pdf.annotations.PathPoints;
import com.solvalio.pdf.action.AnnotationComponent;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.layer.geometry.BezierFitter;
import com.solvalio.pdf.util.geom.PathSimplifier;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.Attributes2;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Representation of the "Ink" annotation. This type of annotation is used to
 * make free hand drawings on PDF pages.
 */
public class InkAnnotation extends AbstractLineAnnotation implements Editable, Rotatable {

	/**
	 * List of point paths that represent the content of the annotation on the
	 * page.
	 */
	private PointListGroup inkList;

	/** The types of properties on this annotation that are editable */
	private static final Vector<StrokeStyle.PropertyKey> supportedTypes;
	static {
		// Shared by every instance and returned directly from getEditableHandles, so it is the
		// same vector for all ink annotations.
		supportedTypes = new Vector<>();
		supportedTypes.add(StrokeStyle.colorKey);
		supportedTypes.add(StrokeStyle.lineWidthKey);
		supportedTypes.add(StrokeStyle.opacityKey);
	}
	
	private boolean smoothing = true;

	/**
	 * Create a new InkAnnotation at the given page height.
	 * 
	 * @param pageHeight
	 */
	public InkAnnotation(double pageHeight, PageResourceManager resourceManager) {
		super(pageHeight, resourceManager);
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		inkList = new PointListGroup();
		// An empty shape until points are added; refreshBounds is not called here, so bounds stay
		// as the superclass set them.
		pathShape = new GeneralPath(); // Empty shape
	}

	/**
	 * Create a new InkAnnotation of the given subtype.
	 * 
	 * @param subtype
	 */
	public InkAnnotation(String subtype, PageResourceManager resourceManager) {
		super(subtype, resourceManager);
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		inkList = new PointListGroup();
		pathShape = new GeneralPath(); // Empty shape		
	}


	public InkAnnotation(String subtype, List<PathPoints> paths, PageResourceManager resourceManager) {
		super(subtype, resourceManager) ;
		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));
		inkList = new PointListGroup();
		
		if (paths != null && paths.size() > 0) {						
			for (int i = 0; i < paths.size(); i++) {
				inkList.addPath(paths.get(i));
			}
		}
		
	    // Points supplied at construction are not yet in the dictionary, so the list is marked
	    // modified and InkList is written on the next update.
	    inkList.setModified(true);
        
        resetMeasurement();
	}


	@Override
	public PdfAnnotation getRelated() {
		// A page height of 0 is passed; the copy gets only the title, not the paths.
		InkAnnotation annot = new InkAnnotation(0, resourceManager);
		copyTitleTo(annot);
		return annot;
	}

	@Override
	public PdfAnnotation copy() {
		InkAnnotation destination = (InkAnnotation) super.copy();
		// Each point is copied by value, so moving points on the copy never affects this
		// annotation.
		for (int pathIndex = 0; pathIndex < getMeasurementPaths().size(); pathIndex++) {
			PathPoints path = new PathPoints();
			for (int pointIndex = 0; pointIndex < getMeasurementPaths().getPath(pathIndex).size(); pointIndex++) {						
				path.addPoint(getMeasurementPaths().getPath(pathIndex).getPoint(pointIndex).getX(), 
						getMeasurementPaths().getPath(pathIndex).getPoint(pointIndex).getY());
			}
			destination.inkList.addPath(path);
		}
		destination.rotation = rotation;
		return destination;

	}

	@Override
	public void resetMeasurement() {						
		updateShape();
		
		// The shape is stored relative to the bounds origin, so it is shifted back to page
		// coordinates before measuring.
		Shape p = AffineTransform.getTranslateInstance(bounds.x, bounds.y).createTransformedShape(pathShape);
		
		// Without rotation the bounds come from the stroked shape; otherwise they are
		// computed from the points, accounting for the rotation.
		if(rotation % 360 == 0) {
			// Stroked inkshape to be fully inside the bounds
			Stroke stroke = getStroke();
			// Stroking adds half the line width on each side, so a 4 pt line widens the bounds by
			// 2 pt on every edge.
			Shape strokedShape = stroke.createStrokedShape(p);

			// Set bounds
			setBounds(strokedShape.getBounds2D());
		} else {
			setBounds(computeBounds());
		}
	}

	@Override
	public String getPdfSubtype() {
		return "Ink";
	}

	@Override
	public JComponent createComponent(Point2D location, ActionVisitor annotationVisitor) {

		return new AnnotationComponent(this, location, annotationVisitor);

	}

	@Override
	public void recomputeAppearance() {
		// These names are swapped in meaning: the y origin is held in ppPageHeight and the x
		// origin in ppPageWidth, and both are subtracted from every point.
		double ppPageHeight = bounds.y;
		double ppPageWidth = bounds.x;
		int clicks = inkList.size();

		// If smoothing has been disabled, we'll use a simple polyline to construct the annotation
		if(!smoothing) {
			GeneralPath shapePath = new GeneralPath();

			// Paths with no points are skipped, so they add nothing to the shape.
			for(int ind1 = 0; ind1 < clicks; ind1++) {
				PathPoints path = inkList.getPath(ind1);

				if (path.size() > 0) {
					Point2D pt = path.getPoint(0);
					shapePath.moveTo((float) (pt.getX() - ppPageWidth), (float) (pt.getY() - ppPageHeight));

					for (int j = 1; j < path.size(); j++) {
						pt = path.getPoint(j);
						shapePath.lineTo((float) (pt.getX() - ppPageWidth), (float) (pt.getY() - ppPageHeight));						
					}
				}
			}
			
			pathShape = shapePath;
			return;
		}

		// Build the path with smoothing applied for each point collection
		buildPolylinePath(ppPageWidth, ppPageHeight);
	}
	
	/**
	 * Builds the shape by splitting each point list at its local extrema and fitting
	 * curves to the resulting pieces.
	 * 
	 * @param ppPageWidth
	 * @param ppPageHeight
	 */
	private void buildPolylinePath(double ppPageWidth, double ppPageHeight) {
		GeneralPath path = new GeneralPath();	
		int clicks = inkList.size();
		
		for (int ind = 0; ind < clicks; ind++) {
			GeneralPath shapePath = new GeneralPath();
			PathPoints points = inkList.getPath(ind);
			// Curve fitting needs at least three points; shorter paths take the else branch below.
			if (points.size() > 2) {								

				// Split the points into runs, starting a new run at each local maximum / minimum
				// once the current run has more than two points.
				
				Vector<Vector <Point2D> > trimmedPoints = new Vector<Vector<Point2D>>();
				Vector<Point2D> cur = new Vector<Point2D>();
				
				//duplicate the points into a new vector, offset by the bounds origin
				Vector<Point2D> normalizedPoints = new Vector<Point2D>();
				for(int ind1 = 0; ind1 < points.size(); ind1++) {
					Point2D pt = points.getPoint(ind1);
					normalizedPoints.add(new Point2D.Double(pt.getX() - ppPageWidth, pt.getY() - ppPageHeight));	
				}
				
				cur.add(normalizedPoints.get(0));
				trimmedPoints.add(cur);
				// The first and last points are never extrema candidates because each check needs
				// a neighbour on both sides.
				for(int ind1 = 1; ind1 < normalizedPoints.size()-1; ind1++) {								
					Point2D pt1 = normalizedPoints.get(ind1-1);
					Point2D pt2 = normalizedPoints.get(ind1);
					Point2D pt3 = normalizedPoints.get(ind1+1);
					
					cur.add(pt2);
					
					// A run is split only once it holds three or more points, so every run except
					// the last one before the final point can reach the curve fitter.
					if(cur.size() > 2) {
						// A point is an extremum when both neighbours lie on the same side of it
						// in x or in y; equal neighbours do not count.
						if((pt1.getX() > pt2.getX() && pt3.getX() > pt2.getX()) ||
								(pt1.getX() < pt2.getX() && pt3.getX() < pt2.getX()) ||
								(pt1.getY() > pt2.getY() && pt3.getY() > pt2.getY()) ||
								(pt1.getY() < pt2.getY() && pt3.getY() < pt2.getY())) {
							// The extremum stays as the last point of the old run; the new run
							// starts at the next point, so consecutive runs are joined by a
							// straight gap when appended.
							cur = new Vector<Point2D>();
							trimmedPoints.add(cur);
						}
					}
				}
				cur.add(normalizedPoints.lastElement());
				
				for(int ind2 = 0; ind2 < trimmedPoints.size(); ind2++) {
					Vector<Point2D> points2 = trimmedPoints.get(ind2);
					// Runs shorter than three points, such as a trailing run holding just the
					// final point and one neighbour, are dropped and not drawn.
					if(points2.size() < 3) {
						continue;
					}
											
					Point2D.Double[] pointArray = new Point2D.Double[points2.size()];
					for(int ind3 = 0; ind3 < points2.size(); ind3++) {
						// The cast holds because every point in these runs was created as
						// Point2D.Double above.
						pointArray[ind3] = (Point2D.Double)(points2.get(ind3));
						
						// If we have a NaN point within our point list, then skip actually creating this shape as it cannot be rendered
						if(Double.isNaN(pointArray[ind3].x) || Double.isNaN(pointArray[ind3].y)) {
							// One NaN coordinate anywhere empties the whole annotation shape, not
							// just this path.
							pathShape = new GeneralPath();
							return;
						}
					}

					//pointArray converted to curves
					List<PathSimplifier.SimplifiedPath> simplifiedPath = PathSimplifier.simplify(BezierFitter.fitCurve(pointArray, 0.1), 10.0);
					for(int ind3 = 0; ind3 < simplifiedPath.size(); ind3++) {
						// connect=true joins each fitted piece to the previous one within this
						// path.
						shapePath.append(simplifiedPath.get(ind3).getPath(), true);
					}
				}
        		// connect=false keeps separate ink paths as separate subpaths.
        		path.append(shapePath, false);
			} else if (points.size() > 0) {
				Point2D pt = points.getPoint(0);
				path.moveTo(pt.getX() - ppPageWidth, pt.getY() - ppPageHeight);
				// A single-point path reuses its first point, giving a zero-length segment.
				pt = points.size() > 1 ? points.getPoint(1) : pt;
				path.lineTo(pt.getX() - ppPageWidth, pt.getY() - ppPageHeight);
				path.closePath();
			}
		}
		
		pathShape = path;
	}
	
	/**
	 * Instructs this annotation to use simple polyline construction when building the 
	 * shape, or curve based smoothing construction when building the shape. 
	 * 
	 * @param smoothing
	 */
	public void setSmoothing(boolean smoothing) {
		this.smoothing = smoothing;
	}

	@Override
	public void translate(double dx, double dy) {
		super.translate(dx, dy);
		// Adjust the point list based on the translation provided
		for (int i = 0; i < inkList.size(); i++) {
			PathPoints path = inkList.getPath(i);
			for (int j = 0; j < path.size(); j++) {
				Point2D pathPoint = path.getPoint(j);
				pathPoint
						.setLocation(pathPoint.getX() + dx, pathPoint.getY() + dy);
			}
		}
	}

	/**
	 * Update the page and bounds height. This method also marks the inkList
	 * as modified.
	 * 
	 * @param nPageHeight
	 * @throws PDFException
	 */
	public void updatePageHeight(double nPageHeight) throws PDFException {

		// The ink list must be written again since the flipped
		// coordinates depend on the page height.
		if (nPageHeight != this.pageHeight) {
			// PDF stores y flipped against page height, so every stored y changes with it.
			super.setPageHeight(nPageHeight);
			inkList.setModified(true);
		}

	}

	@Override
	public void updateActions(PdfDictionary annotDict) throws PDFException {
		super.updateActions(annotDict);

		if (inkList.hasChanges()) {
			PdfArray inkListArray = new PdfArray();
			for (int i = 0; i < inkList.size(); i++) {
				PdfArray innerList = new PdfArray();

				PathPoints path = inkList.getPath(i);

				for (int j = 0; j < path.size(); j++) {
					Point2D pt = path.getPoint(j);
					// A NaN point aborts the write and clears the modified flag, so the old
					// InkList entry stays in the dictionary and is not retried.
					if(Double.isNaN(pt.getX()) || Double.isNaN(pt.getY())) {
						inkList.setModified(false);
						return;
					}
			
					innerList.add(new PdfNumber(pt.getX()));
					// Y is flipped back to PDF space: with page height 792, a point at y=100 is
					// written as 692.
					innerList.add(new PdfNumber(pageHeight - pt.getY()));
				}

				inkListArray.add(innerList);
			}

			// into this annotation's own dictionary: the one passed in is the document root (see
			// PdfAnnotation.updateActions), as WrappedTextAnnotation writes its Vertices
			dictionary.putEntry("InkList", inkListArray);
			inkList.setModified(false);
		}
	}

	@Override
	protected Attributes2 createExportElement() throws PDFException {
		Attributes2 dict = new Attributes2("ink");

		if (dictionary != null) {
			CommentExport.writeInkList(dict, dictionary);
		}

		return dict;
	}

	/**
	 * Parse the inklist array out of the provided Attributes structure
	 * 
	 * @param attrs
	 *            The provided Attributes structure
	 * @return the assembled inklist
	 */
	private static PdfArray parseInkList(Attributes2 attrs) {
		// Missing inklist or gesture children yield an empty array, never null.
		PdfArray arrInkList = new PdfArray();

		Attributes2 inkListAttrs = attrs.getChild("inklist");
		if (inkListAttrs != null) {
			Vector<?> attrChildren = inkListAttrs.getChildren("gesture");
			if (attrChildren != null) {
				for (int i = 0; i < attrChildren.size(); i++) {
					Attributes2 gesture = (Attributes2) attrChildren.get(i);

					PdfArray innerList = new PdfArray();

					String points = gesture.getText();
					// Each gesture's text is a semicolon-separated list of points; coordinates are
					// copied as parsed, with no page-height flip.
					StringTokenizer pts = new StringTokenizer(points, ";");
					while (pts.hasMoreElements()) {
						Point2D pt = CommentExport.parsePoint(pts.nextToken());
						innerList.add(new PdfNumber(pt.getX()));
						innerList.add(new PdfNumber(pt.getY()));
					}

					arrInkList.add(innerList);

				}
				return arrInkList;
			}
		}

		return arrInkList;
	}

	protected static void populateAnnotationDict(Attributes2 attrs,
			PdfDictionary dict) throws PDFException {
		dict.putEntry("Subtype", new PdfName("Ink"));

		PdfArray inkList = parseInkList(attrs);
		dict.putEntry("InkList", inkList);
	}

	/** 
	 * Returns the list of traced paths stored on this ink annotation
	 */
	@Override
	public PathCollection getMeasurementPaths() {
		return inkList;
	}

	@Override
	public PathPoints getMeasurementPoints() {
		// Each call appends a new empty path and returns it, so the caller fills it in place.
		return inkList.addNewPath();
	}

	@Override
	public String defaultSubject() {
		return Messages.getString("Pencil");
	}

	@Override
	public Vector<StrokeStyle.PropertyKey> getPropertyKeys() {
		return supportedTypes;
	}
	
	
	public void resizeTo(Rectangle2D nbounds, boolean scalePoints) {
		if(scalePoints) {
			double transX = nbounds.getX() - bounds.getX();
			double transY = nbounds.getY() - bounds.getY();
			// A zero-width or zero-height current bounds makes the scale infinite or NaN.
			double scaleX = nbounds.getWidth() / bounds.getWidth();
			double scaleY = nbounds.getHeight() / bounds.getHeight();
			if(transX != 0 || transY != 0 || scaleX != 1 || scaleY != 1) {
				for(int ind = 0; ind < inkList.size(); ind++) {
					PathPoints points = inkList.getPath(ind);
					if(points.size() > 0) {
						for(int i = 0; i < points.size(); i++) {
							Point2D pt = points.getPoint(i);
							// Each point keeps its relative position: with old x 10, width 20 and
							// new x 50, width 40, a point at x=20 moves to 50 + 10 * 2 = 70.
							double safeX = (pt.getX() - bounds.getX()) * scaleX;
							double safeY = (pt.getY() - bounds.getY()) * scaleY;
							pt.setLocation(nbounds.getX() + safeX, nbounds.getY() + safeY);
						}
					}			
				}
				updateShape();
				inkList.setModified(true);
			}
		}
		super.setBounds(nbounds);			
	}
	
	public boolean isEditable() {
		return true;
	}	


	@Override
	public Date getCreationTime() {
		return creationDate;
	}


	/**
	 * Replaces the whole ink list, and every point's y is flipped using the given page height.
	 */
	@Override
	protected void parseSpecific(PdfDictionary annotDict,
			PageResources resources,
			NamedDestinations docNamedDestinations, double pageHeight) throws PDFException {
		
	        PdfArray ar = (PdfArray) annotDict.getResolved("InkList");

	        inkList = new PointListGroup();
	        if (ar != null) {
	            for (int ind = 0; ind < ar.size(); ind++) {
	                PdfArray pathArray = (PdfArray) ar.get(ind);
	                PathPoints path = new PathPoints();
	                
	                // Points are read as x, y pairs; an odd-length array fails on the last index.
	                for (int i = 0; i < pathArray.size(); i += 2) {
	                    double x = StringUtil.toDouble(pathArray.get(i));
	                    double y = pageHeight - StringUtil.toDouble(pathArray.get(i + 1));
	                    
	                    path.addPoint(x, y);
	                }
	                
	                path.setClosed(false);
	                inkList.addPath(path);
	            }
	        }
	        inkList.setModified(false);
	        
            PdfObject rotationObj = annotDict.getResolved("Rotation"); 
            if(rotationObj != null) {
            	// Stored rotation is the negative of the internal value, matching the write in
            	// setRotation.
            	rotation = -rotationObj.getIntValue();
            }
            
            // Bounds are recomputed only when there is no appearance, so an existing appearance
            // keeps its stored Rect.
            if(getAppearance() == null) {
    			resetMeasurement();
    		}		

	}


	@Override
	public void applyTransform(AffineTransform transform, double pageHeight) {
		for (int indPaths = 0; indPaths < inkList.size(); indPaths++) {
			PathPoints points = inkList.getPath(indPaths);
			if (points != null) {
				for (int indPoints = 0; indPoints < points.size(); indPoints++) {
					transformPointAtHeight(transform, points.getPoint(indPoints), pageHeight);
				}
				// Any path that has points is marked closed after the transform.
				points.setClosed(points.size() > 0);
			}
		}
		super.applyTransform(transform, pageHeight);
		updateShape();
	}

	@Override
	public void setPageHeight(double pageHeight) {
		if (pageHeight != this.pageHeight) {
			super.setPageHeight(pageHeight);
			inkList.setModified(true);
		}
	}
	
	
	@Override
	public Point2D[] getPoints() {
		return null;
	}
	
	@Override
	public void setLocalShapeBounds(Rectangle2D bounds) {
	}
	
	@Override
	public void setRotation(int rotation) {

		if(getAppearanceForm() != null) {
	        // Points are rotated only when an appearance form exists; otherwise only the angle and
	        // the Rotation entry change.
	        bounds.setFrame(computeBounds());		
			dictionary.putEntry("Rect", PdfConversions.flippedRectangleToPdfArray(bounds, pageHeight));
			
			//Transform used to move each point of the shape around the rotation axis of the annotation
			AffineTransform rt = AffineTransform.getRotateInstance(Math.toRadians(this.rotation - rotation), bounds.getCenterX(), bounds.getCenterY());
			
			for(int ind = 0; ind < inkList.size(); ind++) {
				PathPoints paths = inkList.getPath(ind);
				
				for(int n = 0; n < paths.size(); n++) {
					Point2D pt = paths.getPoint(n);
					rt.transform(pt, pt);
				}
			}
			
			invalidateAppearance();			
		}
		
		this.rotation = rotation;
		// Saved negated and reduced mod 360, so an internal 450 is written as -90.
		dictionary.putEntry("Rotation", new PdfNumber2(-this.rotation % 360));
		
	}
	
	@Override
	public int getRotation() {
		return rotation;
	}	
	
	@Override
	public AffineTransform getRotationTransform() {
		if(getAppearanceForm() != null) {
			return AffineTransform.getRotateInstance(Math.toRadians(rotation));
		} else {
			return new AffineTransform();
		}
	}
	
	/**
	 * Compute the current bounds, taking into account the current rotation of the annotation
	 * @return the bounds of this annotation, not the canvas space bounds but the unrotated
	 * or natural orientation of the annotation.
	 */
	private Rectangle2D computeBounds() {
        try {
        	//Unrotated shape
    		GeneralPath shape = new GeneralPath();
    		
    		for(int ind1 = 0; ind1 < inkList.size(); ind1++) {
    			PathPoints path = inkList.getPath(ind1);
    			
    			if(path.size() > 0) {
    				shape.moveTo(path.getPoint(0).getX(), path.getPoint(0).getY());
    				for(int ind2 = 1; ind2 < path.size(); ind2++) {
    					shape.lineTo(path.getPoint(ind2).getX(), path.getPoint(ind2).getY());
    				}
    			}
    		}
			
			//Identify rotated bounds, while accounting for rotation, assuming no skew
			AffineTransform rt = AffineTransform.getRotateInstance(Math.toRadians(rotation));
			// Rotating, taking the box and rotating back gives a box aligned with the annotation's
			// own axes.
			Rectangle2D rb = rt.createTransformedShape(shape).getBounds2D();
			
			//Bounds converted back to natural state
			return rt.createInverse().createTransformedShape(rb).getBounds2D();		
			
        } catch(NoninvertibleTransformException exNI) {
        	LicenseValidator.logThrowable(exNI);
        	return null;
        }
	}
	
	public Rectangle2D getLocalShapeBounds() {
		// An empty or flat shape is rebuilt first, since it may not have been built yet.
		if(pathShape.getBounds2D().getWidth() == 0 || pathShape.getBounds2D().getHeight() == 0) {
			updateShape();
		}

		Rectangle2D rb = AffineTransform.getRotateInstance(Math.toRadians(rotation)).createTransformedShape(pathShape).getBounds2D();
		// Only the size is kept; the origin is always 0,0.
		return new Rectangle2D.Double(0, 0, rb.getWidth(), rb.getHeight());
	}	
	
	/**
	 * Creates a bezier smoothed path which represents this shape
	 * 
	 * @param ppPageWidth
	 * @param ppPageHeight
	 */
	private void buildSmoothPath(double ppPageWidth, double ppPageHeight) {
		GeneralPath path = new GeneralPath();	
		int clicks = inkList.size();
		
		for (int ind = 0; ind < clicks; ind++) {
			PathPoints points = inkList.getPath(ind);
			if (points.size() > 0) {
				// Create a new SmoothPathBuilder, starting with the first coordinate
				Point2D startPoint = points.getPoint(0);
				SmoothPathBuilder sb = new SmoothPathBuilder(new Point2D.Double(
								startPoint.getX() - ppPageWidth, startPoint.getY() - ppPageHeight));
				
				for (int j = 1; j < points.size(); j++) {
					Point2D pt = points.getPoint(j);
					sb.addPoint(new Point2D.Double(pt.getX() - ppPageWidth,
							pt.getY() - ppPageHeight));
				}
				
				path.append(sb.getPath(), false);
			}
		}
		
		pathShape = path;
	}
	

	private SmoothPathBuilder smoothPath(
			ArrayList<Point2D.Double> arrayList)  {
		
		// Quadratic Bezier Splines
		GeneralPath gp = new GeneralPath(Path2D.WIND_NON_ZERO, arrayList.size());
		for (int i = 0; i < arrayList.size(); i++) {
			if (i == 0) {
				// Move to the first point.
				Point2D.Double point = arrayList.get(i);
				gp.moveTo(point.x, point.y);
			} else if (i == arrayList.size() - 1) {
				// For the last point, add a line.
				Point2D.Double point = arrayList.get(i);
				gp.lineTo(point.x, point.y);
			} else {
				// For internal points, add a quadratic curve, with S-Bezier smoothing.
				Point2D.Double pointPrev = arrayList.get(i - 1);
				Point2D.Double point = arrayList.get(i);
				Point2D.Double pointNext = arrayList.get(i + 1);
				// Weighted 1:2:1 average of the three neighbours.
				double x = 0.25f * pointPrev.x + 0.5f * point.x + 0.25f * pointNext.x;
				double y = 0.25f * pointPrev.y + 0.5f * point.y + 0.25f * pointNext.y;

				// Split the difference between the bezier's base and the control point.
				Point2D.Double b = new Point2D.Double();
				b.x = (pointPrev.x + x) / 2.0f;
				b.y = (pointPrev.y + y) / 2.0f;

				gp.quadTo(pointPrev.x, pointPrev.y, b.x, b.y);
			}
		}

		return new SmoothPathBuilder(gp);
	}
	
	/**
	 * Builds a path that starts as straight lines and switches to quadratic curves after a few
	 * points, skipping points that are too close together.
	 */
	private static class SmoothPathBuilder
	{
		GeneralPath path;
		private Point2D.Double lastPoint;
		private int pointCount = 0;
		
		// Constants dictating smoothing behaviour.
		private final int minSegments = 4;
		private final double minDistance = 4.0;
		
		public SmoothPathBuilder(Point2D.Double initialPoint)
		{
			init(initialPoint);
		}
		
		public SmoothPathBuilder(GeneralPath path)
		{
			setPath(path);
		}
		
		private void init(Point2D.Double initialPoint)
		{
			path = new GeneralPath(Path2D.WIND_NON_ZERO, 1000);
			path.moveTo(initialPoint.x, initialPoint.y);
			++pointCount;
			setLastPoint(initialPoint);
		}

		private void setPath(GeneralPath initialPath)
		{
			path = initialPath;
			path.setWindingRule(Path2D.WIND_NON_ZERO);
			countSegments();
		}
		
		public void addPoint(Point2D.Double point)
		{
			// Ignore duplicate points.
			if (!point.equals(lastPoint))
			{
				if (pointCount < minSegments)
				{
					// If we haven't reached the segment threshold, just add a line.
					path.lineTo(point.x, point.y);
					setLastPoint(point);
				}
				else if (point.distance(lastPoint) > minDistance)
				{
					// The midpoint between the last point and the new point ends the new bezier segment.
					Point2D.Double c = new Point2D.Double();
					c.x = (lastPoint.x + point.x) / 2.0f;
					c.y = (lastPoint.y + point.y) / 2.0f;

					path.quadTo(lastPoint.x, lastPoint.y, c.x, c.y);
					setLastPoint(point);
				}
			}
		}

		private void setLastPoint(Point2D.Double point)
		{
			// Every accepted point is counted here, and init counts the start twice, so curves
			// begin one point sooner than minSegments alone suggests.
			++pointCount;
			lastPoint = new Point2D.Double(point.x, point.y);
		}
		
		public GeneralPath getPath()
		{
			return path;
		}

		private void countSegments()
		{
			PathIterator i = path.getPathIterator(null);
			int count = 0;
			while (!i.isDone())
			{
				++count;
				i.next();
			}
			// Counts every path segment, including moveTo and close, as a point.
			pointCount = count;
		}
		
		public ArrayList<Point2D.Double> toPointList()
		{
			PathIterator i = path.getPathIterator(null);
			double[] coords = new double[6];
			// The count only sizes the list; 1000 is used when it is zero.
			ArrayList<Point2D.Double> result = new ArrayList<>(pointCount > 0 ? pointCount : 1000);
			while (!i.isDone())
			{
				switch(i.currentSegment(coords))
				{
					case PathIterator.SEG_MOVETO:
						// Move to first point.
						result.add(new Point2D.Double(coords[0], coords[1]));
						break;
					case PathIterator.SEG_LINETO:
						// Add linear segment's destination point.
						result.add(new Point2D.Double(coords[0], coords[1]));
						break;
					case PathIterator.SEG_QUADTO:
						// Add quadratic segment's end point
						result.add(new Point2D.Double(coords[2], coords[3]));
						break;
					case PathIterator.SEG_CUBICTO:
						// Add cubic segment's end point.
						result.add(new Point2D.Double(coords[4], coords[5]));
						break;					
				}
				i.next();
			}
			return result;
		}
	}
}
