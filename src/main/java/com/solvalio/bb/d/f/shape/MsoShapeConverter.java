/*
 * Builds a Java 2D shape, fitted to a bounds rectangle the caller supplies, from the Escher
 * records of one shape container. toShape reads the shape type from the sp record and returns an
 * ellipse, the rectangle itself, or a line path. The line path gains an arrowhead when the
 * connector property is set, and is turned about the rectangle's centre by the 16.16 rotation
 * property. Unknown types are logged and give an empty rectangle.
 */
package com.solvalio.bb.d.f.shape;

import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.ddf.EscherSpRecord;
import com.solvalio.word.reader.shape.ShapeContainer;
import com.solvalio.util.LicenseValidator;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Simple delegate that converts a shape container to a Java 2D shape object.
 */
public class MsoShapeConverter {

	private ShapeContainer shapeContainer;

	public MsoShapeConverter(ShapeContainer shapeContainer) {
		this.shapeContainer = shapeContainer; 
	}
	
	/**
	 * Takes bits 4 to 15 of the sp record options, so options 0x0032 give type 3. With no sp
	 * record the type is 0, which toShape treats as unsupported.
	 */
	private short getShapeType(){
		EscherSpRecord spRecord = shapeContainer.getSpRecord();
		short type = 0;
		if (spRecord != null){
			type = (short)((spRecord.getOptions() & 0xfff0) >> 4);
		}
		return type;
	}
	
	private double getRotation(){
		int r = 0;
		// Only the first opt record holding property 4 counts. With none, r stays 0 and the result
		// is 0 radians, so buildLinePath skips rotating.
		for (EscherOptRecord opt : shapeContainer.getOpts()){
			EscherSimpleProperty rProp = (EscherSimpleProperty)opt.lookup(4);
			if (rProp != null){
				r = rProp.getPropertyValue();
				break;
			}
		}

		// 16.16 fixed point degrees
		return Math.toRadians(((r & 0xFFFF0000) >> 16) + ((r & 0xffff) / 65536f));
	}
	
	public boolean isConnector(){
		boolean isConnector = false;
		for (EscherOptRecord opt : shapeContainer.getOpts()){
			// Only the first opt record carrying property 465 decides. Values 1, 2 and 5 give
			// true; any other value, or no such property, gives false.
			EscherSimpleProperty shapeProp = (EscherSimpleProperty)opt.lookup(465);
			if (shapeProp != null){
				int ptype = shapeProp.getPropertyValue();
				isConnector = ptype == 5 || ptype == 1 || ptype == 2;
				break;
			}
		}
		return isConnector;
	}
	
	private void reportUnsupportedType(short type){
		LicenseValidator.debugPrint("Unsupported MSOffice shape type: " + type);
	}
	
	public Shape toShape(Rectangle2D rect){
		Shape shape = null;
		switch (getShapeType()){
		case 3 : 
			shape = toEllipse(rect);
			break;
		case 1 : 
			// The caller's own rectangle object is returned, not a copy.
			shape = rect;
			break;
		case 20 : case 32 : //line and straight connector
			shape = buildLinePath(rect);
			break;
		default : 
			// The type is read again only for the log message; the fallback rectangle has zero
			// width and height at the origin.
			reportUnsupportedType(getShapeType());
			shape = new Rectangle2D.Float();
		}
		
		return shape;
	}
	
	private Shape toEllipse(Rectangle2D rect){
		return new Ellipse2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
	}

	private Shape buildLinePath(Rectangle2D rect){
		GeneralPath gp = new GeneralPath();
		double x1 = (rect.getX());
		double x2 = (rect.getMaxX());
		double y1 = (rect.getY());
		double y2 = (rect.getMaxY());
		// The chevron has its tip at the origin and arms 6 units back. It is rotated to the line's
		// angle (about 0.464 rad for a 100 by 50 rectangle) and moved to (x2, y2). It must be
		// transformed before the line is appended, because transform moves every segment already
		// in the path.
		if (isConnector()){
			 gp.moveTo(-6, 3);
			 gp.lineTo(0, 0);
			 gp.lineTo(-6, -3);
			 
			 double angle = Math.atan2(y2 - y1, x2 - x1);
			 AffineTransform f = AffineTransform.getTranslateInstance(x2, y2);
			 f.rotate(angle);
			 gp.transform(f);
			 
		}
		// The line always runs from the top-left to the bottom-right corner, with each coordinate
		// rounded to a whole unit.
		gp.moveTo(Math.round(x1), Math.round(y1));
		gp.lineTo(Math.round(x2), Math.round(y2));

		double r = getRotation();
		if (r != 0d){
			// Translating to the centre, rotating and translating back turns the whole path,
			// arrowhead included, about the centre. For a 100 by 50 rectangle at the origin that
			// centre is (50, 25).
			AffineTransform f = AffineTransform.getTranslateInstance((x1 + x2) / 2.0f, (y1 + y2) / 2.0f);
			f.rotate(r);
			f.translate(-((x1 + x2) / 2.0f), -((y1 + y2) / 2.0f));
			gp.transform(f);
		}
		return gp;
	}
}
