package com.solvalio.pdf.io;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;

import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Miscellaneous conversions between Pdf types and Java types.
 * 
 */
public class PdfConversions {
	public final static int ALIGN_START = 0;
	public final static int ALIGN_END = 1;
	
	public static Rectangle2D.Double toRectangle(PdfArray p_FlippedRectArray) throws PDFException{
		// The array must hold at least four numbers, given as x1, y1, x2, y2. A null array gives
		// null.
		if (p_FlippedRectArray != null){
			double x1 = StringUtil.toDouble(p_FlippedRectArray.getObject(0));
			double y1 = StringUtil.toDouble(p_FlippedRectArray.getObject(1));
			double x2 = StringUtil.toDouble(p_FlippedRectArray.getObject(2));
			double y2 = StringUtil.toDouble(p_FlippedRectArray.getObject(3));
			
			double w = x2-x1;
			double h = y2-y1;
			
			// The corners may come in either order. The values are normalized so that the width
			// and height are never negative, for example [10 0 0 5] gives x 0 and width 10.
			if (w < 0){
				x1 += w;
				w = Math.abs(w);
			}
			if (h < 0){
				y1 += h;
				h = Math.abs(h);
			}
			
			return new Rectangle2D.Double(x1, y1, w, h);
		}
		
		return null;
	}
	
	public static Rectangle2D toFlippedRectangle(PdfArray p_BoundsArray, double p_PageHeight) throws PDFException{
		if (p_BoundsArray != null){
			double x1 = StringUtil.toDouble(p_BoundsArray.getObject(0));
			double y1 = StringUtil.toDouble(p_BoundsArray.getObject(1));
			double x2 = StringUtil.toDouble(p_BoundsArray.getObject(2));
			double y2 = StringUtil.toDouble(p_BoundsArray.getObject(3));

			double w = x2-x1;
			double h = y2-y1;
			
			if (w < 0){
				x1 += w;
				w = Math.abs(w);
			}
			
			if (h < 0){
				y1 += h;
				h = Math.abs(h);
			}
			
			// The rectangle is converted from PDF space, where y grows upward, to Java space,
			// where y grows downward. For example, with a page height of 792 and y1 100, h 50, the
			// new y is 642.
			y1 = p_PageHeight-(y1+h);
			
			return new Rectangle2D.Double(x1, y1, w, h);
		}
		
		return null;
	}

	public static PdfArray rectToPdfArray(double minX, double minY, double maxX, double maxY) {
		PdfArray array = new PdfArray();
		array.add(new PdfNumber(minX));
		array.add(new PdfNumber(minY));
		array.add(new PdfNumber(maxX));
		array.add(new PdfNumber(maxY));
		
		return array;
	}
	
	public static PdfArray rectangleToPdfArray(Rectangle2D r) {
		PdfArray bboxArray = new PdfArray();
		bboxArray.add(new PdfNumber(r.getX()));
		bboxArray.add(new PdfNumber(r.getY()));
		bboxArray.add(new PdfNumber(r.getX() + r.getWidth()));
		bboxArray.add(new PdfNumber(r.getY() + r.getHeight()));
		
		return bboxArray;
	}
	
	public static PdfArray flippedRectangleToPdfArray(Rectangle2D r, double pageHeight) {
		PdfArray bboxArray = new PdfArray();
		
		bboxArray.add(new PdfNumber(r.getX()));
		// This is the inverse of toFlippedRectangle. The Java top edge is converted back to the
		// PDF lower y value.
		bboxArray.add(new PdfNumber(pageHeight - r.getY() - r.getHeight()));
		bboxArray.add(new PdfNumber(r.getMaxX()));
		bboxArray.add(new PdfNumber(pageHeight - r.getY()));
		
		return bboxArray;
	}
	
	/**
	 * Converts a date into a PDF date string
	 * @param p_Date
	 * @return the date in the form D:yyyyMMddHHmmss followed by the time zone offset
	 */
	public static PdfString toPdfDate(Date p_Date){
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss"); //$NON-NLS-1$
		
		String dateString = "D:" + df.format(p_Date); //$NON-NLS-1$
		// The time zone offset is measured in seconds. For example, UTC-5 gives -18000, which is
		// written as -05'00'.
		int gmtOff = TimeZone.getDefault().getOffset(p_Date.getTime())/1000;
		
		if (gmtOff > 0)
			dateString += '+';
		else if (gmtOff < 0) {
			dateString += '-';
			gmtOff *= -1;
		} else
			dateString += 'Z';
		
		
		DecimalFormat securityChecker = new DecimalFormat("00"); //$NON-NLS-1$
		dateString += securityChecker.format(gmtOff / 3600) + '\'';
		// The remaining minutes of the offset are written here. For example, 19800 seconds
		// (UTC+5:30) gives 05'30'.
		dateString += securityChecker.format(gmtOff % 3600 / 60) + '\'';
		
		return new PdfString(dateString);
	}
	
	/**
	 * Parse out a PDF Date String into a Java Date
	 * @param p_StringDate
	 * @return the parsed date, or null if the string is too short
	 */
	public static Date parsePdfDate(String p_StringDate){
		
		// The prefix is added when it is missing, so the fixed substring positions below always
		// start after "D:".
		if (!p_StringDate.startsWith("D:")) //$NON-NLS-1$
			p_StringDate = "D:" + p_StringDate; //$NON-NLS-1$

		// At least a four-digit year is required. Shorter strings give null, and every later field
		// is optional, defaulting to January 1, 00:00:00.
		if (p_StringDate.length() < 6)
			return null;
		
		int year = StringUtil.toInt((Object) p_StringDate.substring(2,6));
		int month = 1;
		int day = 1;
		if (p_StringDate.length() >= 8 )
			month = StringUtil.toInt((Object) p_StringDate.substring(6,8));
		
		if (p_StringDate.length() >= 10 )
			day = StringUtil.toInt((Object) p_StringDate.substring(8,10));

		int hour = 0;
		int minute = 0;
		int second = 0;
		if (p_StringDate.length() >= 12 )
			hour = StringUtil.toInt((Object) p_StringDate.substring(10, 12));
		
		if (p_StringDate.length() >= 14 )
			minute = StringUtil.toInt((Object) p_StringDate.substring(12, 14));

		if (p_StringDate.length() >= 16 )
			second = StringUtil.toInt((Object) p_StringDate.substring(14, 16));
		
		TimeZone zone = java.util.TimeZone.getTimeZone("GMT"); //$NON-NLS-1$
		// The zone is taken from the form +HH'mm or +HHmm. A Z or a missing sign leaves the zone
		// at GMT.
		if (p_StringDate.length() >= 19){
			char delta = p_StringDate.charAt(16);
			if (delta == '+' || delta == '-'){
				String zoneId  = "GMT"+delta+p_StringDate.substring(17, 19); //$NON-NLS-1$
				if (p_StringDate.length() >= 21){
					// With an apostrophe at index 19 this reads up to index 22, so a 21-character
					// string ending in an apostrophe would throw StringIndexOutOfBoundsException.
					if (p_StringDate.charAt(19) == '\'')
						zoneId += ":"+p_StringDate.substring(20,22); //$NON-NLS-1$
					else
						zoneId += ":"+p_StringDate.substring(19,21); //$NON-NLS-1$
				}
				zone = TimeZone.getTimeZone(zoneId);
			}
		}

		GregorianCalendar c = new GregorianCalendar(zone);
		// Calendar months start at zero, so the month is decremented. Milliseconds are then
		// cleared so that equal strings give equal dates.
		c.set(year, month-1, day, hour, minute, second);
		c.set(Calendar.MILLISECOND, 0);
		return new Date(c.getTime().getTime());
	}


	/**
	 * Returns the object's int value, or the default value if the object is null
	 * @param object
	 * @param defValue
	 */
	public static int intValueOr(PdfObject object, int defValue) {
		return object == null ? defValue : object.getIntValue();
	}
	
	public static PdfArray matrixToPdfArray(AffineTransform trans){
		PdfArray array = new PdfArray();
		// Values are written in the PDF matrix order a b c d e f, which is scaleX, shearY, shearX,
		// scaleY, translateX, translateY.
		array.add(new PdfNumber(trans.getScaleX()));
		array.add(new PdfNumber(trans.getShearY()));
		array.add(new PdfNumber(trans.getShearX()));
		array.add(new PdfNumber(trans.getScaleY()));
		array.add(new PdfNumber(trans.getTranslateX()));
		array.add(new PdfNumber(trans.getTranslateY()));
		
		return array;
	}

	/**
	 * @return true if no value is negative and at least one value is positive
	 */
	public static boolean isNonNegativeNonZero(float[] a) {
		// Any negative value makes the result false. An empty or all-zero array also gives false.
		for (float element : a) {
			if (element < 0){
				return false;
			}
		}
		
		for (float element : a) {
			if (element > 0){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Return a closed Path2D through the first four points, offset on each
	 * axis by the specified amount.
	 * 
	 * @param drawPts the points of the path
	 * @param dX amount subtracted from each x coordinate
	 * @param dY amount subtracted from each y coordinate
	 */
	public static Path2D toOffsetPath(Point2D[] drawPts, double dX, double dY) {
		Path2D outlinePath = new Path2D.Double();
		// The array must hold at least four points. The path starts at the first point and the
		// loop repeats it, adding a zero-length segment.
		outlinePath.moveTo(drawPts[0].getX() - dX, drawPts[0].getY() -
				dY);
		for (int i = 0; i < 4; i++) {
			outlinePath.lineTo(drawPts[i].getX() -
				dX, drawPts[i].getY() -
				dY);
		}
		outlinePath.closePath();
		return outlinePath;
	}

	/**
	 * Determines the center of the first four points, and sorts the points
	 * by descending angle around that center.
	 */
	public static Point2D[] sortQuadCorners(Point2D[] pts) {


		// The center is the average of the first four points. Every point in the array is still
		// sorted, and the result has the same length as the input.
		Point2D.Double cpt = new Point2D.Double((pts[0].getX() + pts[1].getX() + pts[2].getX() + pts[3].getX()) / 4,
				(pts[0].getY() + pts[1].getY() + pts[2].getY() + pts[3].getY()) / 4);
		
		Point2D[] newPts = new Point2D[pts.length];
		
		List<Point2D> ptsList = new ArrayList<Point2D>(Arrays.asList(pts));
		
		int idx = 0;
		while (ptsList.size() > 0) {
			// Despite the name, the index found is that of the largest angle, so the points are
			// emitted in descending angle in the range [0, 2pi).
			int minIdx = findMaxAngleIndex(cpt, ptsList);
			newPts[idx++] = ptsList.get(minIdx);
			ptsList.remove(minIdx);
		}

		return newPts;
	}
	
	private static int findMaxAngleIndex(Point2D cpt, List<Point2D> ptsList) {
		
		int midx = 0;
		
		double ra = angleFrom(cpt, ptsList.get(0));
		for (int idx = 1; idx < ptsList.size(); idx++) {
			
			double thisAngle = angleFrom(cpt, ptsList.get(idx));
			
			// Ties keep the earlier point, so when two points have equal angles their input order
			// is kept.
			if (thisAngle > ra) {
				ra = thisAngle;
				midx = idx;
			}
		}
		
		return midx;
		
	}
	
	private static double angleFrom(Point2D p1, Point2D p2) {
		double angle = Math.atan2(p2.getY() - p1.getY(), p2.getX() - p1.getX());
		
		// The result of atan2 is shifted into the range [0, 2pi) so that the angles compare in a
		// single turn.
		if (angle < 0) {
			angle += 2 * Math.PI;
		}
		
		return angle;
	}

	/**
	 * For any collected set of lines, merge the extents of consecutive
	 * segments that lie on the same primary axis.
	 * @param p_LineSegments
	 * @return the segments, with merged segments left out
	 */
	public static Collection<Point2D[]> alignSegments(Collection<Point2D[]> p_LineSegments){
		Collection<Point2D[]> aligned = new Vector<Point2D[]>();
		
		if (p_LineSegments == null || p_LineSegments.isEmpty()){
			return aligned;
		}
		
		Boolean horizontal = null;
		
		Point2D [] lastSeg = null;
		double startVal = Double.MAX_VALUE;
		double endVal = -Double.MAX_VALUE;
		for (Point2D [] seg : p_LineSegments){
			if (horizontal == null){
				// The axis is decided only once, from the first segment, and is then applied to
				// all segments.
				horizontal = (seg[0].getY() == seg[1].getY());
			}
			
			//check for doubled points by verifying the same primary axis
			if (lastSeg == null || !((horizontal && lastSeg[0].getY() == seg[0].getY()) || (!horizontal && lastSeg[0].getX() == seg[0].getX()))) {
				if (lastSeg != null){
					aligned.add(lastSeg);
				}
				lastSeg = seg;
				startVal = Double.MAX_VALUE;
				endVal = -Double.MAX_VALUE;
				for (int i=0; i<seg.length; i++){
					startVal = Math.min(startVal, horizontal ? seg[i].getX() : seg[i].getY());
					endVal = Math.max(endVal, horizontal ? seg[i].getX() : seg[i].getY());
				}
			} else {
				double newStartVal = Double.MAX_VALUE;
				double newEndVal = -Double.MAX_VALUE;
				for (int i=0; i<seg.length; i++){
					newStartVal = Math.min(newStartVal, horizontal ? seg[i].getX() : seg[i].getY());
					newEndVal = Math.max(newEndVal, horizontal ? seg[i].getX() : seg[i].getY());
				}
				
				//align the start or end of this segment to same point as the last
				boolean horizontalOrientation = newEndVal - startVal > endVal - newStartVal;
				
				for (int i=0; i<lastSeg.length; i++){
					if ((horizontal ? lastSeg[i].getX() : lastSeg[i].getY()) == (horizontalOrientation ? endVal : startVal)){
						// The points of the retained segment are mutated in place, so the caller's
						// input arrays change as well.
						lastSeg[i].setLocation(horizontal ? (horizontalOrientation ? newEndVal : newStartVal) : lastSeg[i].getX(), !horizontal ? (horizontalOrientation ? newEndVal : newStartVal) : lastSeg[i].getY());
					}
				}
				
				if (horizontalOrientation){
					endVal = newEndVal;
				} else {
					startVal = newStartVal;
				}
			}
		}
		
		if (lastSeg != null){
			aligned.add(lastSeg);
		}
		return aligned;
	}
}
