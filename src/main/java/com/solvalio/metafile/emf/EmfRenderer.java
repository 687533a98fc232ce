/*
 * Replays a recorded list of metafile records onto a Java2D Graphics, in order, choosing the
 * behaviour of each record by its numeric type. Records that create pens, brushes, fonts or
 * pattern images store values in an object table. Selection records then point at those slots by
 * index, or at stock objects through indexes with the top bit set. The selected brush, pen and
 * font indexes decide what later drawing records use. Drawing records either append geometry to an
 * open path or draw at once through fillAndDraw, drawShape and fillShape, which apply the world
 * transform and both clip shapes and then restore the Graphics. A save record pushes the drawing
 * state onto a stack local to render, and a restore record pops it.
 */
package com.solvalio.metafile.emf;

import com.solvalio.font2.FontDescriptor;
import com.solvalio.font2.FontResolver;
import com.solvalio.metafile.geom.shape.data.PolygonData;
import com.solvalio.metafile.geom.shape.data.PolylineData;
import com.solvalio.office.OfficeException;
import com.solvalio.util.LicenseValidator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Holds the object table and the drawing state that the helper methods share with render; the
 * selected indexes, current position and save stack live as locals inside render instead.
 */
public class EmfRenderer extends FontContext {
	/*
	 * Object table where we keep references to all objects created by the records.
	 * Objects are selected and deleted by index with EMR_SELECTOBJECT and
	 * EMR_DELETEOBJECT, so the table has to be kept up to date.
	 */
	private List<EmfObjectSlot> objectTable;
	/**
	 * Placeholder value for records whose table entry carries no data of its own, such as the mono
	 * brush and the clip-path selection record, so that those records still take a slot and later
	 * indexes stay in step with the record stream.
	 */
	private static final Integer ZERO = Integer.valueOf(0);
	// drawing offsets
	private float offsetX, offsetY;
	/**
	 * Text colour from EMR_SETTEXTCOLOR; only the text records read it, and while it is null they
	 * draw in black.
	 */
	private Color fillColor;
	/**
	 * Set to white at the start of each render and replaced by EMR_SETBKCOLOR; used behind opaque
	 * bitmaps, for opaque text boxes, and as the second colour of hatched brushes when the
	 * background is opaque.
	 */
	private Color backgroundColor;
	/**
	 * True only after an EMR_SETBKMODE whose mode value is 2; any other mode value makes the
	 * background transparent.
	 */
	private boolean opaqueBackground = false;
	/**
	 * Non-null only between EMR_BEGINPATH and EMR_ENDPATH; while it is set, most shape records
	 * append geometry here instead of drawing it.
	 */
	private GeneralPath openPath = null;
	/**
	 * The path finished by EMR_ENDPATH, used by the fill, stroke and clip-path records; it stays
	 * available for repeated use until the next EMR_BEGINPATH sets it back to null.
	 */
	private GeneralPath closedPath = null;
	/**
	 * Reset to identity at the start of render and concatenated onto the Graphics transform around
	 * each draw, then undone. An identity value also enables the bounds-scaled polygon path in
	 * render.
	 */
	AffineTransform worldTransform = null;
	/**
	 * Stays true until something visible has been painted. While true, every white fill or white
	 * pen is skipped, so a leading white background rectangle is not drawn. After the first fill,
	 * stroke, text or bitmap sets it to false, white is painted like any other colour.
	 */
	private boolean needsDraw = true;
	
	/**
	 * Shared stroke, 2 units wide with butt caps and round joins; render installs it at the start
	 * and again before a directly drawn EMR_POLYBEZIERTO.
	 */
	private static BasicStroke penWide = new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
	/**
	 * Installed only while rotated text is drawn, after which the previous stroke is put back.
	 */
	private static BasicStroke penThin = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
	
	/**
	 * Returning false tells AWT that no further image updates are wanted; the images passed in are
	 * decoded BufferedImages, so drawing does not wait on loading.
	 */
	private transient ImageObserver imageObserver = new ImageObserver() {
		@Override
		public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
			return false;
		}
	};

	/**
	 * Written by record type 260 and carried through the save and restore records together with
	 * the rest of the drawing state.
	 */
	private int backgroundMode;

	/**
	 * Current clip region in record coordinates, built by EMR_INTERSECTCLIPRECT and the clip-path
	 * record; null means no extra clipping. It is applied after the world transform, so it is
	 * transformed like the shapes it clips.
	 */
	private Shape clipShape;
	/**
	 * Receives clip regions moved out of clipShape by record type 4124. Each draw intersects both
	 * shapes with the Graphics clip, so regions kept here keep limiting output after clipShape is
	 * cleared.
	 */
	private Shape secondClipShape;
	
	/**
	 * Optional; when it is null or throws, fonts are built directly from the face name with the
	 * AWT Font constructor.
	 */
	private FontResolver fontResolver;
	
	/**
	 * Add object to the object table.
	 * We store the object type with each object for future reference
	 * @return object table index
	 */
	public int addObject(int type, Object value) {
		/* loop through table to re-use objects so slot in table closely
		 * matches more often
		 */
		for (int i = 0; i < objectTable.size(); i++) {
			// Scans from slot 0 for the first slot that is not in use, so slots freed by
			// EMR_DELETEOBJECT are reused lowest first. For example, with slots 0 to 2 filled and
			// slot 1 deleted, the next object goes to 1.
			EmfObjectSlot obj = objectTable.get(i);
			if (!obj.used) {
				obj.set(type, value);
				return i;
			}
		}
		// only create new object if nothing is available
		EmfObjectSlot obj = new EmfObjectSlot(objectTable.size(), false);
		obj.set(type, value);
		objectTable.add(obj);
		return objectTable.size() - 1;
	}
	
	/**
	 * add object to position in table, note that type has to be added as well.
	 * Specialized case
	 * @return the given index
	 */
	public int setObject(int type, Object value, int index) {
		// Grows the table with empty slots up to and including index so that get(index) succeeds.
		// For example, size 2 and index 4 adds slots 2, 3 and 4. An existing slot at index is
		// overwritten whether or not it is in use.
		if (index >= objectTable.size()) {
			for (int i = objectTable.size(); i <= index; i++) {
				objectTable.add(new EmfObjectSlot(i, false));
			}
		}
		EmfObjectSlot obj = objectTable.get(index);
		obj.set(type, value);
		return index;
	}
	
	/**
	 * Get the object from the table. EMR_SELECTOBJECT is using an address to
	 * get this item from the table.
	 */
	public EmfObjectSlot getObject(int address) {
		  // Plain list access with no range check: an address outside the table throws
		  // IndexOutOfBoundsException, and a slot may be unused, which callers test through its
		  // used flag.
		  return objectTable.get(address);
	}

	/**
	 * Return the number of objects actually added to the table
	 */
	public int objectCount() {
		// Counts free slots as well, because slots are only removed all at once when render clears
		// the table.
		return objectTable.size();
	}

	EmfRenderer(RecordList record, float dpi) {
		// Passes a page size of zero; the font resolver stays null, so fonts come straight from
		// AWT.
		this(record, 0, 0, dpi);
	}
	
	EmfRenderer(RecordList record, int pageWidth, int pageHeight, float dpi) {
		// Creates an empty table, hands the record list to the base class through setRecords, and
		// clears the PaintCache singleton so hatched paints are built again for this renderer.
		this.objectTable = new ArrayList<EmfObjectSlot>();
		this.setRecords(record);
		PaintCache.getInstance().clearCache();
	}
	
	public EmfRenderer(RecordList record, float dpi, FontResolver fontResolver) {
		// Runs the chained constructor first, then attaches the resolver that the font-creation
		// record consults.
		this(record, dpi);
		this.fontResolver = fontResolver;
	}

	/**
	 * Draw the records to the given graphics object.
	 * @param g - Graphics object to draw too
	 */
	public void render(Graphics g) {
		// Clearing the table means each call rebuilds every object from the records, so object
		// indexes depend only on the current pass and repeated calls give the same output.
		objectTable.clear();
		// Index -1 means nothing is selected. It has the top bit set, so resolvePen and
		// resolveBrush treat it as a stock object with low byte 0xFF, which matches none and gives
		// no paint: shapes drawn before any selection produce nothing.
		float penThickness = 0f;
		float curX = 0, curY = 0;
		boolean updateCurrentPos = false;
		int brushIndex = -1;
		int penIndex = -1;
		int fontIndex = -1;
		// Value 1 selects even-odd filling and any other value non-zero for the paths built here;
		// the fill-path records test for 1 and 2 explicitly.
		int polyFillModeWinding = 1;
		int bkMode = -1;
		int mapMode = -1;
		int stretchMode = -1;
		
		// Holds mixed boxed values. Record type 30 pushes fifteen entries per save and
		// EMR_RESTOREDC pops them in exact reverse order, so the two lists must be changed
		// together.
		Stack savedStack = new Stack();
		
		// A new identity each pass, so transforms from an earlier render do not carry over.
		worldTransform = new AffineTransform();
		
		int recCount = records.recordCount();

		// Offsets start at the window origin of the record list; EMR_SETWINDOWORG replaces them
		// later.
		offsetX = records.windowX;
		offsetY = records.windowY;
		// Ensures earlier XOR mode on the Graphics does not affect the replay.
		g.setPaintMode();
		
		// Requires a Graphics2D; any other Graphics makes the cast throw ClassCastException.
		Graphics2D g2d = (Graphics2D) g;
		g2d.setStroke(penWide);

		fillColor = null;
		backgroundColor = Color.white;
		
		// The frame starts at the window extents and may grow when a clip rectangle or copied clip
		// path is larger; computeBoundsTransform and the RGN_DIFF full-frame rectangle both read
		// it.
		float frameWidth = records.windowWidth;
		float frameHeight = records.windowHeight;
		g2d.setColor(Color.BLACK);
		// run through the commands and draw them. Let java do the clipping.
		for (int i = 0; i < recCount; i++) {
			// Records are handled strictly in list order because each one may depend on state set
			// by earlier ones; unknown types reach the default branch and are ignored.
			MetafileRecord mr = records.getRecord(i);
			switch (mr.type) {
			case 247: // EMR_CREATEMONOBRUSH
				// Only reserves a slot with the placeholder value of type 6, so the indexes of
				// later objects stay aligned.
				addRecordObject(6, ZERO, mr);
				break;
			case 1046: { // EMR_INTERSECTCLIPRECT Specifies a clipping rectangle to be combined with the current clipping region.
				int left, top, right, bottom;
				// Parameters are left, top, right, bottom; for example 10, 20, 110, 70 gives a
				// rectangle at (10, 20) of size 100 by 50. Unlike drawing records, no drawing
				// offset is added.
				left = mr.intParam(0);
				top = mr.intParam(1);
				right = mr.intParam(2);
				bottom = mr.intParam(3);
				
				Rectangle2D rect = new Rectangle2D.Float(left, top, right - left, bottom - top);
				
				// Only the first clip rectangle may widen the frame and the record list's pixel
				// size: with a frame 800 wide, a 1000-wide rectangle sets both frameWidth and
				// pixelWidth to 1000. Later rectangles only intersect.
				if (this.clipShape == null) {
					if (rect.getWidth() > frameWidth) {
						frameWidth = (float)rect.getWidth();
						this.records.pixelWidth = (int)frameWidth;
					}
					
					if (rect.getHeight() > frameHeight) {
						frameHeight = (float)rect.getHeight();
						this.records.pixelHeight = (int)frameHeight;
					}
					this.clipShape = rect;
				} else {
					// An empty intersection leaves an empty clip, so nothing more is drawn until
					// the clip is replaced or moved by record 4124.
					Area area = new Area(this.clipShape);
					area.intersect(new Area(rect));

					this.clipShape = area;
				}
				break;
			}
			case 295: { // EMR_RESTOREDC
				// A negative count restores that many saved states, so -2 pops two frames; zero or
				// a positive count restores nothing. Each step pops only when the stack holds at
				// least ten entries.
				int count = mr.intParam(0);
				for (; count < 0; count++) {
					if (savedStack.size() >= 10) {
						// Pops in exact reverse of the push order in record type 30; the casts
						// depend on that order.
						secondClipShape = (Shape)savedStack.pop();
						this.clipShape = (Shape)savedStack.pop();
						this.closedPath = (GeneralPath)savedStack.pop();
						this.openPath = (GeneralPath)savedStack.pop();
						backgroundColor = (Color)savedStack.pop();
						this.fillColor = (Color)savedStack.pop();
						fontIndex = (Integer)savedStack.pop();
						penIndex = (Integer)savedStack.pop();
						brushIndex = (Integer)savedStack.pop();
						curY = (Float)savedStack.pop();
						curX = (Float)savedStack.pop();
						penThickness = (Float)savedStack.pop();
						worldTransform = (AffineTransform)savedStack.pop();
						polyFillModeWinding = (Integer)savedStack.pop();
						
						backgroundMode = (Integer)savedStack.pop();
					}
				}
				break;
			}
			case 258: // EMR_SETBKMODE
				// Only mode value 2 makes the background opaque.
				opaqueBackground = mr.intParam(0) == 0x00000002;
				break;
			case 260: // background mode value, kept with the saved state
				backgroundMode = mr.objectParam(0);
				break;
				// polygon filling mode
			case 262: // EMR_SETPOLYFILLMODE
				// Stored as given; the bezier records and the fill-path records map it to a
				// winding rule when they use it.
				polyFillModeWinding = mr.intParam(0);
				break;
			case 762: { // EMR_EXTCREATEPEN Creates a logical cosmetic or geometric pen that has the style, width, and brush attributes specified
				// Pen type 5 stores white in a type 4 slot; selecting a type 4 slot sets the pen
				// index to -1, so the pen draws nothing.
				int penType = mr.intParam(0);
				if (penType == 0x00000005) {
					addRecordObject(4, Color.WHITE, mr);
				} else {
					// Parameter 4 is the width, applied to the Graphics as soon as the pen is
					// created, not when it is selected, so the stroke in effect comes from the
					// most recently created pen. Parameters 1 to 3 are red, green and blue, and
					// Color throws IllegalArgumentException outside 0 to 255.
					penThickness = mr.intParam(4);
					applyPen(g2d, penType, penThickness, 1f);
					addRecordObject(1, new Color(mr.intParam(1), mr.intParam(2), mr.intParam(3)), mr);
				}
				break;
			}
			case 763: { // EMR_CREATEFONT creates a new font
				// Parameter 0 is the height; a negative value is made positive below, so -12 and
				// 12 give the same size.
				float size = mr.intParam(0);
				int angle = mr.intParam(3);
				int italicParam = mr.intParam(1);
				int weightParam = mr.intParam(2);
				// Italic when parameter 1 is above 0 and bold when the weight is above 400; weight
				// 700 with italic 1 gives BOLD|ITALIC, while weight 400 stays plain.
				int style = (italicParam > 0 ? Font.ITALIC : 0) | (weightParam > 400 ? Font.BOLD : 0);
				
				// The record must be an EmfStringRecord; any other class throws ClassCastException
				// here, and this case has no catch.
				String faceName = ((MetafileRecord.EmfStringRecord) mr).text;
				
				// Keeps only the leading run of letters, digits and whitespace, stopping at the
				// first other character, so "Arial\0xyz" becomes "Arial". An empty run falls back
				// to the face name "System".
				StringBuilder b = new StringBuilder();
				for(int k = 0; k < faceName.length(); k++) {
					if (Character.isLetterOrDigit(faceName.charAt(k)) || Character.isWhitespace(faceName.charAt(k))) {
						b.append(faceName.charAt(k));
					}
					else {
						break;
					}
				}
				
				if (b.length() > 0) {
					faceName = b.toString();
				}
				else {
					faceName = "System";
				}
				
				if (size < 0) {
					size = -size;
				}
				
				Font font = null;
				
				// The resolver is asked first with face, bold, italic and size. An OfficeException
				// from it is ignored and the AWT Font constructor is used instead.
				if (fontResolver != null) {
					FontDescriptor fd = new FontDescriptor(faceName);
					fd.bold = (style & Font.BOLD) != 0;
					fd.italic = (style & Font.ITALIC) != 0;
					fd.sizeRatio = size;
					try {
						font = fontResolver.getFont(fd).getFont();
					} catch (OfficeException e) {
						//Ignore
					}
				}
				
				if (font == null) {
					font = new Font(faceName, style, (int)size);
				}
				// deriveFont makes a font returned by the resolver take the requested size as
				// well.
				font = font.deriveFont(size);
				// Parameters 4 to 7 pass straight into the FontSpec; drawText reads
				// FontSpec.strikeOut as the text rotation in tenths of a degree, so parameter 5
				// drives rotation.
				int escapement = mr.intParam(4);
				int strikeOut = mr.intParam(5);
				int weight = mr.intParam(6);
				int italic = mr.intParam(7);
				addRecordObject(3, new FontSpec(font, angle, escapement, strikeOut, italicParam, weightParam, weight, italic), mr);
				break;
			}
			case 764: { // EMR_CREATEBRUSHINDIRECT Creates a logical brush that has the specified style, color, and pattern.
				// Style 0 stores a solid colour and style 2 a hatched paint. Every other style
				// stores a type 5 slot, which selection treats as no brush.
				int brushStyle = mr.intParam(0);
				Color color = new Color(mr.intParam(1), mr.intParam(2), mr.intParam(3));
				if (brushStyle == 0x0000) {
					addRecordObject(2, color, mr);
				} else if (brushStyle == 0x0002) { // hatched
					// Parameter 4 selects the hatch pattern. The background colour is passed to
					// PaintCache only when the background is opaque, so transparent hatches leave
					// the gaps unpainted.
					int pattern = mr.intParam(4);
					
					Paint paint;
					if (!opaqueBackground) {
						paint = PaintCache.getInstance().getPaint(pattern, color);
					}
					else {
						paint = PaintCache.getInstance().getPaint(pattern, color, backgroundColor);
					}

					// When the cache returns no paint for the pattern, the brush becomes a type 5
					// slot and fills nothing.
					if (paint != null) {
						addRecordObject(2, paint, mr); // access via resolve brush later on
					}
					else {
						addRecordObject(5, Color.BLACK, mr);
					}
				} else {
					addRecordObject(5, Color.BLACK, mr);
				}
				break;
			}
				// background color
			case 513: // EMR_SETBKCOLOR
				// Also sets the Graphics colour at once; text records set their own colour again
				// before drawing.
				backgroundColor = new Color(mr.intParam(0), mr.intParam(1), mr.intParam(2));
				g2d.setColor(backgroundColor);
				break;
				// text color
			case 521: // EMR_SETTEXTCOLOR
				fillColor = new Color(mr.intParam(0), mr.intParam(1), mr.intParam(2));
				g2d.setColor(fillColor);
				break;
				// alignment
			case 302: // EMR_SETTEXTALIGN
				// Bit 0 of the flags makes the text records start at, and then update, the current
				// position instead of using their own coordinates.
				updateCurrentPos = (((mr.intParam(0) & 0x00000001) == 1) ? true : false);
				// drawText shifts text left by half its width for alignment value 0x06 and by its
				// full width for 0x02; other values leave x unchanged.
				horizontalAlign = EmfTextUtil.horizontalAlign(mr.intParam(0));
				verticalAlign = EmfTextUtil.verticalAlign(mr.intParam(0));
				break;
				// framing offsets
			case 523: // EMR_SETWINDOWORG
				/*
				 * Translate the Window Origin by -offset (move the image).
				 */
				offsetX = - mr.intParam(0);
				// The origin is negated into the offsets, so an origin of (100, 50) gives offsets
				// (-100, -50) and a point at (100, 50) is drawn at (0, 0).
				offsetY = - mr.intParam(1);
				this.records.translateX(offsetX);
				this.records.translateY(offsetY);
				
				// negative extents flip the offsets
				if (frameHeight < 0) {
					// When an earlier EMR_SETWINDOWEXT gave a negative extent the offset sign is
					// flipped, so an origin y of 50 with height -600 gives offsetY 50.
					offsetY *= -1f;
				}
				if (frameWidth < 0) {
					offsetX *= -1f;
				}
				
				break;
			case 524: // EMR_SETWINDOWEXT
				/*
				 * Use the extension as frame size; negative extents flip the offsets
				 */
				frameWidth = mr.intParam(0);
				// A negative extent flips the current offsets here, and EMR_SETWINDOWORG flips its
				// own new offsets when the frame is already negative; so for one origin and one
				// extent record in either order, the offset ends up flipped once.
				frameHeight = mr.intParam(1);
				if (frameHeight < 0) {
					offsetY *= -1f;
				}
				
				if (frameWidth < 0) {
					offsetX *= -1f;
				}
				break;

			// Drawing commands
			case 4096: // EMR_POLYBEZIER Draws one or more Bezier curves
			{
				// Parameter 0 counts points including the start, and each curve needs three more,
				// so num = (count - 1) / 3; 7 points give 2 curves. Points are x, y pairs from
				// parameter 1, so curve k starts at parameter 6k + 3, and curve 1 uses parameters
				// 9 to 14.
				if (openPath != null) {
					int num = (mr.intParam(0) - 1) / 3;
					float startX = offsetX
							+ mr.intParam(1);
					float startY = offsetY
							+ mr.intParam(2);
					// Inside a path each EMR_POLYBEZIER starts a new subpath at its first point.
					openPath.moveTo(startX, startY);
					for (int k = 0; k < num; k++) {
						float ctrl1X = offsetX
								+ mr.intParam(k
										* 6
										+ 3);
						float ctrl1Y = offsetY
								+ mr.intParam(k
										* 6
										+ 4);
						float ctrl2X = offsetX
								+ mr.intParam(k
										* 6
										+ 5);
						float ctrl2Y = offsetY
								+ mr.intParam(k
										* 6
										+ 6);
						float endX = offsetX
								+ mr.intParam(k
										* 6
										+ 7);
						float endY = offsetY
								+ mr.intParam(k
										* 6
										+ 8);
						openPath.curveTo(ctrl1X, ctrl1Y, ctrl2X, ctrl2Y, endX, endY);
						startX = endX;
						startY = endY;
					}
				} else {
					try {
						int num = (mr.intParam(0) - 1) / 3;
						float startX = offsetX
								+ mr.intParam(1);
						float startY = offsetY
								+ mr.intParam(2);
						// Only the pen is used below, so the record is stroked and never filled.
						GeneralPath linePath = new GeneralPath(
								polyFillModeWinding == 1 ? GeneralPath.WIND_EVEN_ODD
										: GeneralPath.WIND_NON_ZERO);
						linePath.moveTo(startX, startY);
						for (int k = 0; k < num; k++) {
							float ctrl1X = offsetX
									+ mr.intParam(k
											* 6
											+ 3);
							float ctrl1Y = offsetY
									+ mr.intParam(k
											* 6
											+ 4);
							float ctrl2X = offsetX
									+ mr.intParam(k
											* 6
											+ 5);
							float ctrl2Y = offsetY
									+ mr.intParam(k
											* 6
											+ 6);
							float endX = offsetX
									+ mr.intParam(k
											* 6
											+ 7);
							float endY = offsetY
									+ mr.intParam(k
											* 6
											+ 8);
							linePath.curveTo(ctrl1X, ctrl1Y, ctrl2X, ctrl2Y, endX, endY);
							startX = endX;
							startY = endY;
						}
						drawShape(penIndex, linePath, g2d);
					} catch (Exception e) {
						// the record is skipped on errors
					}
				}
				break;
			}
			case 4097: // EMR_POLYBEZIERTO Draws one or more Bezier curves from the current position
				if (openPath != null) {
					// Here the count excludes the start point, which is the current position, so
					// num = count / 3; 6 points give 2 curves, and curve k uses parameters 6k + 1
					// to 6k + 6.
					int num = mr.intParam(0) / 3;
					float startX = curX;
					float startY = curY;
					
					// moveTo only when the path is still empty, so the curves continue the current
					// figure instead of starting a new one.
					if(openPath.getCurrentPoint() == null) { 	  
						openPath.moveTo(startX, startY);
					} 
					for (int k = 0; k < num; k++) {
						float ctrl1X = offsetX + mr.intParam(k * 6 + 1);
						float ctrl1Y = offsetY + mr.intParam(k * 6 + 2);
						float ctrl2X = offsetX + mr.intParam(k * 6 + 3);
						float ctrl2Y = offsetY + mr.intParam(k * 6 + 4);
						float endX   = offsetX + mr.intParam(k * 6 + 5);
						float endY   = offsetY + mr.intParam(k * 6 + 6);
						
						openPath.curveTo(ctrl1X, ctrl1Y, ctrl2X, ctrl2Y, endX, endY);
						startX = endX;
						startY = endY;
					}
					// The current position moves to the last end point so that a following
					// EMR_LINETO or EMR_POLYBEZIERTO continues from it.
					curX = startX;
					curY = startY;
				} else {
					try {
						int num = mr.intParam(0) / 3;
						float startX = curX;
						float startY = curY;
						GeneralPath linePath = new GeneralPath(
								polyFillModeWinding == 1 ? GeneralPath.WIND_EVEN_ODD
										: GeneralPath.WIND_NON_ZERO);
						linePath.moveTo(startX, startY);
						for (int k = 0; k < num; k++) {
							float ctrl1X = offsetX + mr.intParam(k * 6 + 1);
							float ctrl1Y = offsetY + mr.intParam(k * 6 + 2);
							float ctrl2X = offsetX + mr.intParam(k * 6 + 3);
							float ctrl2Y = offsetY + mr.intParam(k * 6 + 4);
							float endX   = offsetX + mr.intParam(k * 6 + 5);
							float endY   = offsetY + mr.intParam(k * 6 + 6);
							
							linePath.curveTo(ctrl1X, ctrl1Y, ctrl2X, ctrl2Y, endX, endY);
							startX = endX;
							startY = endY;
						}
						curX = startX;
						curY = startY;
						// The stroke is reset to the 2-unit default before drawing, replacing any
						// width set by EMR_EXTCREATEPEN.
						g2d.setStroke(penWide);
						drawShape(penIndex, linePath, g2d);
					}catch(Exception e) {
						// the record is skipped on errors
					}
					
				}
				break;
			case 804: // EMR_POLYGON fills the given points.
				// Inside a path the first point starts a subpath and the rest add lines; the
				// figure stays open until EMR_CLOSEFIGURE or EMR_ENDPATH closes it.
				if (openPath != null) {
					int num = mr.intParam(0);
					if (num > 0) {
						// start point
						float x = offsetX + mr.intParam(1);
						float y = offsetY + mr.intParam(2);
						openPath.moveTo(x, y);
						// execute intermediate line commands counted from 1
						for (int k = 1; k < num; k++) {
							x = offsetX + mr.intParam(k * 2 + 1);
							y = offsetY + mr.intParam(k * 2 + 2);
							openPath.lineTo(x, y);
						}
						curX = x;
						curY = y;
					}
				} else {
					int num = mr.intParam(0);
					// Requires 1 + 2 × num parameters; a record with fewer is skipped without
					// drawing.
					if (!hasParams(mr, num, 1, 2)) {
						break;
					}
					Shape poly = null;
					// check for fast case
					if (mr instanceof PolyPolygonRecord) {
						if (worldTransform.isIdentity()) {
							PolyPolygonRecord record = ((PolyPolygonRecord) mr);
							double[] pointdata = new double[num * 2];
							Rectangle2D bounds = null;
							
							// read int values from stream
							for (int k = 0; k < num * 2; k += 2) {
								pointdata[k] = mr.intParam(k + 0x01);
								pointdata[k + 1] = mr.intParam(k + 0x02);
								// Bounds start at the first point and grow with each one; with num
								// 0 they stay null and the record is skipped.
								if (bounds == null) {
									bounds = new Rectangle2D.Double(pointdata[k], pointdata[k+1], 0, 0);
								}
								else {
									bounds.add(new Point2D.Double(pointdata[k], pointdata[k+1]));
								}
							}
							// create a double precision polygon for scaling purposes
							if (bounds == null) {
								break;
							}
							Shape dbpoly = new PolygonData(pointdata);
							poly =
									computeBoundsTransform(
											dbpoly.getBounds2D(),
											record, frameWidth, frameHeight).
											createTransformedShape(dbpoly);
						}
						else {
							// With a non-identity world transform the points keep the drawing
							// offsets and are drawn unscaled; fillAndDraw applies the world
							// transform later.
							float[] pointsX = new float[num];
							float[] pointsY = new float[num];
							for (int k = 0; k < num; k++) {
								pointsX[k] = offsetX + mr.intParam(k * 2 + 1);
								pointsY[k] = offsetY + mr.intParam(k * 2 + 2);
							}
							
							// clipping and cropping of parts being outside the page is done
							// by the awt routines
							poly = new PolygonData(pointsX, pointsY, num);
						}
					}
					else {
						float[] pointsX = new float[num];
						float[] pointsY = new float[num];
						for (int k = 0; k < num; k++) {
							pointsX[k] = offsetX + mr.intParam(k * 2 + 1);
							pointsY[k] = offsetY + mr.intParam(k * 2 + 2);
						}
						
						// clipping and cropping of parts being outside the page is done
						// by the awt routines
						poly = new PolygonData(pointsX, pointsY, num);
					}
					
					// Fills with the current brush first, then outlines with the current pen, so
					// the outline lies on top.
					fillAndDraw(brushIndex, penIndex, poly, g2d);
				}
				break;
			case 1051: // EMR_RECTANGLE Draws a rectangle
				// Parameters are left, top, right, bottom; 10, 20, 110, 70 gives x 10, y 20, width
				// 100, height 50 before offsets. Inside a path the rectangle is added as a
				// separate subpath.
				if (openPath != null) {
					float x1 = offsetX + mr.intParam(0);
					float x2 = offsetX + mr.intParam(2);
					float y1 = offsetY + mr.intParam(1);
					float y2 = offsetY + mr.intParam(3);
					Rectangle2D.Float rect = new Rectangle2D.Float(x1, y1, x2 - x1, y2 - y1);
					openPath.append(rect, false);
				} else {
					float x1 = offsetX + mr.intParam(0);
					float x2 = offsetX + mr.intParam(2);
					float y1 = offsetY + mr.intParam(1);
					float y2 = offsetY + mr.intParam(3);
					Rectangle2D.Float rect = new Rectangle2D.Float(x1, y1, x2 - x1, y2 - y1);
					fillAndDraw(brushIndex, penIndex, rect, g2d);
				}
				break;
			case 1336: { // EMR_POLYPOLYGON16 fills the given points.
				// the scaled case reads the points without the drawing offsets
				boolean scaled = mr instanceof PolyPolygonRecord && worldTransform.isIdentity();
				// Parameter 0 is the polygon count, the next count parameters are point counts,
				// and then all points follow as x, y pairs. For polygons of 3 and 4 points, points
				// start at parameter 3, the second polygon at 9, and 17 parameters are needed.
				int num = mr.intParam(0);
				if (!hasParams(mr, num, 1, 1)) {
					break;
				}
				int[] points = new int[num];
				for (int idx = 0; idx < num; idx++) {
					points[idx] = mr.intParam(idx + 1);
				}
				// object starts
				int next = num + 1;
				// prepare the polygon list
				List<PolygonData> polygons = new ArrayList<PolygonData>(num);
				for (int polygonIndex = 0; polygonIndex < num; polygonIndex++) {
					// the next polygon has points[polygonIndex] entries
					int count = points[polygonIndex];
					// Stops at the first polygon whose points do not fit; polygons read before it
					// are still drawn.
					if (!hasParams(mr, count, next, 2)) {
						break;
					}
					float[] xp = new float[count];
					float[] yp = new float[count];
					for (int p = 0; p < count; p++) {
						xp[p] = (scaled ? 0 : offsetX) + mr.intParam(next + p * 2);
						yp[p] = (scaled ? 0 : offsetY) + mr.intParam(next + p * 2 + 1);
					}
					next += count * 2;
					PolygonData polygon = new PolygonData(xp, yp, count);
					polygons.add(polygon);
				}
				// With no polygons, combinePaths returns an empty path, which draws nothing.
				Shape poly = combinePaths(polygons);
				// The transform uses the bounds of the combined shape, so all polygons keep their
				// positions relative to each other.
				if (scaled) {
					PolyPolygonRecord record = ((PolyPolygonRecord) mr);
					poly = computeBoundsTransform(
											poly.getBounds2D(),
											record, frameWidth, frameHeight).
											createTransformedShape(poly);
				}
				
				fillAndDraw(brushIndex, penIndex, poly, g2d);
				break;
			}
			case 1048: // EMR_ELLIPSE Draws an ellipse
				// Uses the same left, top, right, bottom bounding box as EMR_RECTANGLE.
				if (openPath != null) {
					float x1 = offsetX + mr.intParam(0);
					float x2 = offsetX + mr.intParam(2);
					float y1 = offsetY + mr.intParam(1);
					float y2 = offsetY + mr.intParam(3);
					Ellipse2D.Float poly = new Ellipse2D.Float(x1, y1, x2 - x1, y2 - y1);
					openPath.append(poly, false);
				} else {
					float x1 = offsetX + mr.intParam(0);
					float x2 = offsetX + mr.intParam(2);
					float y1 = offsetY + mr.intParam(1);
					float y2 = offsetY + mr.intParam(3);
					Ellipse2D.Float poly = new Ellipse2D.Float(x1, y1, x2 - x1, y2 - y1);
					fillAndDraw(brushIndex, penIndex, poly, g2d);
				}
				break;
			case 1564: { // Draws rounded Rectangle
				// Parameters 4 and 5 are the corner width and height. This record is always drawn
				// directly, even while a path is open.
				float x1 = offsetX + mr.intParam(0);
				float x2 = offsetX + mr.intParam(2);
				float width = mr.intParam(4);
				float y1 = offsetY + mr.intParam(1);
				float y2 = offsetY + mr.intParam(3);
				float height = mr.intParam(5);
				
				RoundRectangle2D.Float poly =
						new RoundRectangle2D.Float(x1,y1, x2 - x1, y2 - y1, width, height);
				fillAndDraw(brushIndex, penIndex, poly, g2d);
				
				break;
			}
			case 1565: { // fills a rectangle according to a raster operation
				// Parameter order is raster operation, height, width, x, y. Only three operations
				// draw: the two stock brush indexes resolve to black and white, and PATCOPY uses
				// the selected brush; any other operation draws nothing. The white-skip rule in
				// fillShape still applies.
				int rasterOp = mr.intParam(0);
				float height = mr.intParam(1);
				float width = mr.intParam(2);
				float x = offsetX + mr.intParam(3);
				float y = offsetY + mr.intParam(4);
				Rectangle2D.Float rect = new Rectangle2D.Float(x, y, width, height);
				if (rasterOp == 0x00000042) { // BLACKNESS: black stock brush
					fillShape(0x80000004, rect, g2d);
				} else if (rasterOp == 0x00FF0062) { // WHITENESS: white stock brush
					fillShape(0x80000000, rect, g2d);
				} else if (rasterOp == 0x00F00021) { // PATCOPY: current brush
					fillShape(brushIndex, rect, g2d);
				}
				break;
			}
			case 532: // EMR_MOVETOEX The point specified by (x,y) becomes the new current position
				// Inside a path the new position also starts a new subpath.
				curX = offsetX + mr.intParam(0);
				curY = offsetY + mr.intParam(1);

				if (openPath != null) {
					openPath.moveTo(curX, curY);
				}
				break;
			case 531: // EMR_LINETO Draws a line from the current position to the specified point
			{
				float ex = offsetX + mr.intParam(0);
				float ey = offsetY + mr.intParam(1);
				// Inside a path the line only extends the path; otherwise it is stroked at once
				// from the current position with the current pen.
				if (openPath != null) {
					openPath.lineTo(ex, ey);
				} else {
					Line2D l = new Line2D.Float(curX, curY, ex, ey);
					drawShape(penIndex, l, g2d);
				}
				curX = ex;
				curY = ey;
				break;
			}
			case 1791: // EMR_SELECTCLIPPATH Using the current polygon fill mode, combine the current path with the current clipping region by using the specified mode.
				// Record 1791 only reserves a table slot holding the placeholder; combining a path
				// into the clip happens in record type 4163.
				addRecordObject(8, ZERO, mr); // select clipping path
				break;
			case 4124: // merges the current clipping region into the second clipping region
				// The current clip is moved into the second clip, intersecting with what is
				// already there, and then cleared, so later clip records start fresh while earlier
				// clipping still applies. A null current clip leaves the second clip unchanged.
				if (this.secondClipShape == null) {
					this.secondClipShape = this.clipShape;
				} else if (this.clipShape != null){
					Area area = new Area(this.secondClipShape);
					area.intersect(new Area(this.clipShape));
					this.secondClipShape = area;
				}
				
				this.clipShape = null;
				break;
			case 4102: { // EMR_POLYLINETO draws lines starting at the current position
				int num = mr.intParam(0);
				// Needs a positive count and 2 × num parameters after parameter 0; otherwise the
				// record is skipped.
				if (num > 0 && hasParams(mr, num, 1, 2)) {
					if (openPath != null) {
						// Inside a path the lines continue from the path's own current point.
						for (int k = 0; k < num; k++) {
							float x = offsetX + mr.intParam(k * 2 + 1);
							float y = offsetY + mr.intParam(k * 2 + 2);
							openPath.lineTo(x, y);
						}
					} else {
						// execute intermediate line commands counted from 1
						float[] px = new float[num+1];
						float[] py = new float[num+1];
						px[0] = curX;
						py[0] = curY;
						for (int k = 0; k < num; k++) {
							px[k + 1] = offsetX + mr.intParam(k * 2 + 1);
							py[k + 1] = offsetY + mr.intParam(k * 2 + 2);
						}
						drawShape(penIndex, new PolylineData(px, py, num+1), g2d);
					}
				}
				break;
			}
			case 805: { // EMR_POLYLINE
				int num;
				// Inside a path only num > 0 is checked; the first point starts a subpath and the
				// loop, starting at index 0, adds a line to every point including that first one.
				if (openPath != null) {
					num = mr.intParam(0);
					if (num > 0) {
						// start point
						float x = offsetX + mr.intParam(1);
						float y = offsetY + mr.intParam(2);
						openPath.moveTo(x, y);
						for (int k = 0; k < num; k++) {
							x = offsetX + mr.intParam(k * 2 + 1);
							y = offsetY + mr.intParam(k * 2 + 2);
							openPath.lineTo(x, y);
						}
						// Only this path branch moves the current position to the last point.
						curX = x;
						curY = y;
					}
				} else {
					num = mr.intParam(0);
					// The direct branch needs 2 × num parameters after the count; with fewer, the
					// record is skipped.
					if (!hasParams(mr, num, 1, 2)) {
						break;
					}
					float[] px = new float[num];
					float[] py = new float[num];
					for (int k = 0; k < num; k++) {
						px[k] = offsetX + mr.intParam(k * 2 + 1);
						py[k] = offsetY + mr.intParam(k * 2 + 2);
					}
					drawShape(penIndex, new PolylineData(px, py, num), g2d);
				}
				break;
			}
			case 4155: // EMR_BEGINPATH opens a new path
				// Starting a path discards both any unfinished open path and the last closed path.
				openPath = new GeneralPath();
				closedPath = null;
				break;
			case 4156: // EMR_ENDPATH
				// The last figure is closed and the path becomes the closed path that the fill,
				// stroke and clip-path records use.
				if (openPath != null) {
					openPath.closePath();
					closedPath = openPath;
					openPath = null;
				}
				break;
			case 4157: // EMR_CLOSEFIGURE
				// Closing the figure means the next point added starts a new figure.
				if (openPath != null) {
					openPath.closePath();
				} else {
					LicenseValidator.rethrowIfDev(new RuntimeException("EMR_CLOSEFIGURE record encountered with not openPath: Probably invalid EMF but developers should confirm this is not due to coding error"));
					
				} 
				break;
			case 4158: // EMR_FILLPATH
				if (closedPath != null) {
					// Fill mode 1 forces even-odd and 2 non-zero, changing the winding rule on the
					// stored path itself. Since the mode starts at 1 in render, fills use even-odd
					// unless a fill-mode record changes it.
					int windingRule = closedPath.getWindingRule();
					if (polyFillModeWinding == 1 && windingRule == GeneralPath.WIND_NON_ZERO) {
						closedPath.setWindingRule(GeneralPath.WIND_EVEN_ODD);
					}
					else if (polyFillModeWinding == 2 && windingRule == GeneralPath.WIND_EVEN_ODD) {
						closedPath.setWindingRule(GeneralPath.WIND_NON_ZERO);
					}
					// Fills with the brush only; no outline is drawn.
					fillShape(brushIndex, closedPath, g2d);
				}
				break;
			case 4159: // EMR_STROKEANDFILLPATH
				if (closedPath != null) {
					int windingRule = closedPath.getWindingRule();
					
					// Applies the same winding choice as EMR_FILLPATH, then fills and outlines.
					if (polyFillModeWinding == 1 && windingRule == GeneralPath.WIND_NON_ZERO) {
						closedPath.setWindingRule(GeneralPath.WIND_EVEN_ODD);
					}
					else if (polyFillModeWinding == 2 && windingRule == GeneralPath.WIND_EVEN_ODD) {
						closedPath.setWindingRule(GeneralPath.WIND_NON_ZERO);
					}
					fillAndDraw(brushIndex, penIndex, closedPath, g2d);
				}
				break;
			case 4160: // EMR_STROKEPATH
				if (closedPath != null) {
					// Strokes with the current pen only.
					drawShape(penIndex, closedPath, g2d);
				}
				break;
			case 4163: // EMR_SELECTCLIPPATH
				if (closedPath != null) {
					// Parameter 0 is the combine mode; modes other than 1 to 5 leave the clip
					// unchanged.
					switch (mr.intParam(0)) {
					case 0x01: // RGN_AND
						if (clipShape == null) {
							// With no clip yet, AND, OR and XOR all adopt a copy of the path. The
							// copy keeps later winding-rule changes on the closed path from
							// changing the clip.
							clipShape = new GeneralPath(closedPath);
						}
						else {
							Area area = new Area(clipShape);
							area.intersect(new Area(closedPath));
							clipShape = area;
						}
						break;
					case 0x02: // RGN_OR
						if (clipShape == null) { 
							clipShape = new GeneralPath(closedPath);
						}
						else {
							Area area = new Area(clipShape);
							area.add(new Area(closedPath));
							clipShape = area;
						}
						break;
					case 0x03: // RGN_XOR
						if (clipShape == null) { 
							clipShape = new GeneralPath(closedPath);
						}
						else {
							Area area = new Area(clipShape);
							area.exclusiveOr(new Area(closedPath));
							clipShape = area;
						}
						
						break;
					case 0x04: // RGN_DIFF
						// With no clip, DIFF subtracts from the whole frame at the current
						// offsets, for example an 800 by 600 rectangle at (0, 0) minus the path.
						if (clipShape == null) {
							clipShape = new Rectangle2D.Float(offsetX, offsetY, frameWidth, frameHeight);
						}
						
						Area area = new Area(clipShape);
						area.subtract(new Area(closedPath));
						clipShape = area;
						break;
					case 0x05: // RGN_COPY
						// COPY replaces the clip and, like the first clip rectangle, can widen the
						// frame and the record list's pixel size to the path's bounds.
						clipShape = new GeneralPath(closedPath);
						Rectangle2D bounds2d = clipShape.getBounds2D();
						
						if (bounds2d.getWidth() > frameWidth) {
							frameWidth = (float)bounds2d.getWidth();
							this.records.pixelWidth = (int)frameWidth;
						}
						
						if (bounds2d.getHeight() > frameHeight) {
							frameHeight = (float)bounds2d.getHeight();
							this.records.pixelHeight = (int)frameHeight;
						}
					
						break;
					}
				}
				break;
			case 1583:
			case 1313: // Outputs a character string
			{ 							
				try{
					// The record must be RecordData; the text is decoded from its bytes using the
					// current FontSpec. Any exception in this case drops the record without
					// drawing.
					byte[] bytes = ((MetafileRecord.RecordData)mr).data;
					// decode specific stuff here
					String text = EmfTextUtil.decodeText(fontSpec, bytes);
							
					float x = offsetX + mr.intParam(0);
					float y = offsetY + mr.intParam(1);
								
					// The text colour replaces any brush paint left on the Graphics by a
					// selection.
					if (fillColor != null) {
						g2d.setColor(fillColor);
					} else {
						g2d.setColor(Color.BLACK);
					}

					// The layout uses the current Graphics font to measure ascent and descent for
					// the vertical alignment.
					TextLayout layout = new TextLayout(text, g2d.getFont(), g2d.getFontRenderContext());
					y += this.textBaselineOffset(layout, verticalAlign);

					// Mode -1 tells drawText to draw no background box.
					drawText(-1, g2d, this.createIterator(g2d, text, fontSpec), x, y, layout, fontSpec, horizontalAlign);


					needsDraw = false;
				}catch(Exception e) {
					// no error handling just accept the problem. Objects e.g. text not visible on screen
				}
				break;
			}
			case 2610: // Outputs a character string with optional clipping and character spacing
			{
				Shape oldClip = null;
				boolean hasClip = false;
				try {
					byte[] bytes = ((MetafileRecord.RecordData) mr).data;
					// decode specific stuff here
					String text = EmfTextUtil.decodeText(fontSpec, bytes);
					// With the update flag set, text starts at the current position and parameters
					// 0 and 1 are ignored.
					float x = updateCurrentPos ? curX : mr.intParam(0) + offsetX;
					float y = updateCurrentPos ? curY : mr.intParam(1) + offsetY;
					if (fillColor != null) {
						g2d.setColor(fillColor);
					} else {
						g2d.setColor(Color.BLACK);
					}
	
					// Flag value 4 means four clip parameters follow at 3 to 6, which moves the
					// start of the per-character spacing to parameter 7.
					int textMode = mr.intParam(2);
					
										
					int startParam = 3;
					if ((textMode & 4) != 0) {
						int clipX = mr.intParam(startParam++);
						int clipY = mr.intParam(startParam++);
						int clipWidth = mr.intParam(startParam++);
						int clipHeight = mr.intParam(startParam++);
						oldClip = g2d.getClip();
						hasClip = true;
						// The clip rectangle replaces the Graphics clip as given, without offsets
						// or world transform, and is put back after the text.
						g2d.setClip(clipX, clipY, clipWidth, clipHeight);
					}
					
					TextLayout layout = new TextLayout(text, g2d.getFont(), g2d.getFontRenderContext());
					y += this.textBaselineOffset(layout, verticalAlign);
					
					// When at least one spacing value per character remains, characters are drawn
					// one by one and x advances by each value: "ab" with spacing 10 and 12 draws a
					// at x, b at x + 10, and ends at x + 22. Otherwise the whole string is drawn
					// once and x advances by the layout's advance.
					if (mr.paramCount() - startParam >= text.length()) {
						for(int k = 0; k < text.length(); k++) {
							String curString = Character.toString(text.charAt(k));
							
							layout = new TextLayout(curString, g2d.getFont(), g2d.getFontRenderContext());
							drawText(textMode, g2d, this.createAlignedIterator(g2d, curString, fontSpec, horizontalAlign), x, y, layout, fontSpec, horizontalAlign);
							
							int posOffset = mr.intParam(startParam++);
							x += posOffset;
						}
					}
					else {
						drawText(textMode, g2d, this.createAlignedIterator(g2d, text, fontSpec, horizontalAlign), x, y, layout, fontSpec, horizontalAlign);
						x += layout.getAdvance();
					}
					
					// The old clip is also put back in the catch block, so a failing record does
					// not leave the text clip in place.
					if (hasClip) {
						g2d.setClip(oldClip);
					}
					// The current position moves only when the update flag is set; y already
					// includes the baseline offset.
					if (updateCurrentPos) {
						curX = x;
						curY = y;
					}
	
					needsDraw = false;
				} catch (Exception e) {
					// no error handling just accept the problem. Objects e.g. text not visible on screen
					if (hasClip) {
						g2d.setClip(oldClip);
					}
				}
				break;
			}
							// selection
			case 301: // EMR_SELECTOBJECT
				{
					// Stock low bytes 0 to 4 select brushes, 5 no brush, 6 and 7 pens, and 8 no
					// pen; other stock values change nothing. For example, 0x80000004 selects the
					// black brush.
					int selectIndex = mr.intParam(0);
					// a negative index is a stock object
					if ((selectIndex & 0x80000000) != 0) {
						if ((selectIndex & 0xFF) <= 0x04) {
							brushIndex = selectIndex;
						} else if ((selectIndex & 0xFF) == 0x05) {
							brushIndex = -1;
						} else if ((selectIndex & 0xFF) == 0x06
								|| (selectIndex & 0xFF) == 0x07) {
							penIndex = selectIndex;
						} else if ((selectIndex & 0xFF) == 0x08) {
							penIndex = -1;
						}
					} else {
						// Only slots in use are selected. Type 1 is a pen, 2 a brush, 3 a font,
						// and types 4 and 5 clear the pen or brush. Byte-array brushes from record
						// 322 are neither Color nor Paint, so only their index is stored and
						// resolveBrush builds the texture later.
						EmfObjectSlot emfObject = this.getObject(selectIndex);
						if (emfObject.used) {
							switch (emfObject.type) {
							case 0x01:
								g2d.setColor((Color) emfObject.value);
								penIndex = selectIndex;
								break;
							case 0x02:
								if (emfObject.value instanceof Color) {
									g2d.setColor((Color) emfObject.value);
								}
								else if (emfObject.value instanceof Paint) {
									g2d.setPaint((Paint) emfObject.value);
								}
								brushIndex = selectIndex;
								break;
							case 0x03:
								fontSpec = (FontSpec) emfObject.value;
								g2d.setFont(fontSpec.font);
								fontIndex = selectIndex;
								break;
							case 0x04:
								penIndex = -1;
								break;
							case 0x05:
								brushIndex = -1;
								break;
							}
						}
					}
					break;
				}
			case 496: { // EMR_DELETEOBJECT
					// Deleting a selected object first drops its selection; because of the else-if
					// chain, only the first matching index is reset. Clearing the slot lets
					// addObject reuse it.
					int address = mr.intParam(0);
					EmfObjectSlot emfObject = this.getObject(address);
					if (address == brushIndex) {
						brushIndex = -1;
					}
					else if (address == penIndex) {
						penIndex = -1;
					}
					else if (address == fontIndex) {
						fontIndex = -1;
					}
				
					emfObject.clear();
					break;
			}
			case 322: // pattern brush from image data
				{
					// The raw image bytes are kept in a brush slot; resolveBrush turns them into a
					// TexturePaint each time the brush is used.
					addRecordObject(2, ((MetafileRecord.RecordData) mr).data, mr);
				}
				break;
			// bitmaps
			case 2368: // EMR_STRETCHDIBITS Copies pixel from a source image according to a raster operation
				{
					// Parameters come as Integer objects here. dx holds the vertical position
					// (offsetY plus parameter 5) and dy the horizontal one, as the drawImage calls
					// below use them.
					int offsetBitsInfo = mr.objectParam(0).intValue();
					
					float dHeight = mr.objectParam(1).intValue();
					float dWidth = mr.objectParam(2).intValue();
					
					int sourceY = mr.objectParam(3).intValue();
					int sourceX = mr.objectParam(4).intValue();
					
					float dx = offsetY + mr.objectParam(5).intValue();
					float dy = offsetX + mr.objectParam(6).intValue();
				// With image data, the decoded image is drawn under the world transform and both
				// clips. When opaque, the background colour shows behind transparent pixels;
				// otherwise the far edge of both rectangles is pulled in by one pixel. Without
				// data, an opaque background just fills the destination rectangle.
				if (mr instanceof MetafileRecord.RecordData) {
					BufferedImage drawImage = decodeImage(((MetafileRecord.RecordData)mr).data);
					if (drawImage != null) {
							AffineTransform transform = g2d.getTransform();
							g2d.transform(worldTransform);
							Shape clip = g2d.getClip();
							if (this.clipShape != null) {
								g2d.clip(this.clipShape);
							}
							if (this.secondClipShape != null) {
								g2d.clip(this.secondClipShape);
							}
							int imgWidth = drawImage.getWidth();
							int imgHeight = drawImage.getHeight();
							if (opaqueBackground) {
								g2d.drawImage(drawImage, (int)dy, (int)dx, (int)(dy+dWidth), (int)(dx+dHeight),
										sourceX, sourceY, sourceX + imgWidth, sourceY + imgHeight, backgroundColor, imageObserver);
							}
							else {
								g2d.drawImage(drawImage, (int)dy, (int)dx, (int)(dy+dWidth-1), (int)(dx+dHeight-1),
										sourceX, sourceY, sourceX + imgWidth-1, sourceY + imgHeight-1, imageObserver);
							}
							g2d.setClip(clip);
							g2d.setTransform(transform);
					}
				} else {
					if (opaqueBackground) {
						AffineTransform transform = g2d.getTransform();
						g2d.transform(worldTransform);
						Shape clip = g2d.getClip();
						if (this.clipShape != null) {
							g2d.clip(this.clipShape);
						}
						
						if (this.secondClipShape != null) {
							g2d.clip(this.secondClipShape);
						}
						
						Color colorBeforeCommand = g2d.getColor();
						g2d.setColor(backgroundColor);
						Rectangle2D.Float rect = new Rectangle2D.Float(dy, dx, dWidth, dHeight);
						g2d.fill(rect);
						g2d.setColor(colorBeforeCommand);
						g2d.setClip(clip);
						g2d.setTransform(transform);
					}
				}
				// Set even when nothing was drawn, so white fills after this record are painted.
				needsDraw = false;
				break;
				}
			case 2881: //EMR_STRETCHBLT
			{
				// Parameters are offset, source height, source width, source y, source x,
				// destination height, destination width, destination y, destination x; the source
				// rectangle is sized from the record, not from the image.
				int offsetBitsInfo = mr.intParam(0);
				int sourceHeight = mr.intParam(1);
				int sourceWidth = mr.intParam(2);
				int sourceY = mr.intParam(3);
				int sourceX = mr.intParam(4);
				
				float dHeight = mr.intParam(5);
				float dWidth = mr.intParam(6);
				float dy = offsetY + mr.intParam(7);
				float dx = offsetX + mr.intParam(8);

				BufferedImage drawImage = decodeImage(((MetafileRecord.RecordData)mr).data);
				if (drawImage != null) {
					AffineTransform transform = g2d.getTransform();
					g2d.transform(worldTransform);
					Shape clip = g2d.getClip();
					if (this.clipShape != null) {
						g2d.clip(this.clipShape);
					}
					if (this.secondClipShape != null) {
						g2d.clip(this.secondClipShape);
					}
					// Always passes the background colour, whatever the background mode.
					g2d.drawImage(drawImage, (int)dx, (int)dy, (int)(dx+dWidth), (int)(dy+dHeight),
									sourceX, sourceY, sourceX + sourceWidth, sourceY + sourceHeight, backgroundColor, imageObserver);
					g2d.setClip(clip);
					g2d.setTransform(transform);
				}
				needsDraw = false;
				break;
			}
			case 3907: { // stretched bitmap, flipped for negative heights
				int offsetBitsInfo = mr.intParam(0);
				int sourceHeight = mr.intParam(1);
				int sourceWidth = mr.intParam(2);
				int sourceY = mr.intParam(3);
				int sourceX = mr.intParam(4);
				
				float dHeight = mr.intParam(5);
				float dWidth = mr.intParam(6);
				
				float dy = offsetY + mr.intParam(7);
				float dx = offsetX + mr.intParam(8);
				
				AffineTransform transform = null;
				
				BufferedImage drawImage = decodeImage(((MetafileRecord.RecordData)mr).data);
				if (drawImage != null) {
					transform = g2d.getTransform();
					g2d.transform(worldTransform);
					Shape clip = g2d.getClip();
					if (this.clipShape != null) {
						g2d.clip(this.clipShape);
					}
					if (this.secondClipShape != null) {
						g2d.clip(this.secondClipShape);
					}
					
					// A negative height is turned into a vertical flip in place: with dy 100 and
					// height -50, dy becomes 51, the height 50, and the transform maps y to 152 -
					// y, so the band from 51 to 101 is drawn upside down in the same place.
					if (dHeight < 0) {
						dy = dy + dHeight + 1;
						dHeight *= -1;
						g2d.transform(new AffineTransform(1f,0f, 0f, -1f, 0f, dy + dy + dHeight));
					}
					
					if (opaqueBackground) {
						g2d.drawImage(drawImage, (int)dx, (int)dy, (int)(dx + dWidth), (int)(dy + dHeight),
								sourceX, sourceY, sourceX + sourceWidth, sourceY + sourceHeight, backgroundColor, imageObserver);
					}
					else {
						g2d.drawImage(drawImage, (int)dx, (int)dy, (int)(dx + dWidth-1), (int)(dy + dHeight-1),
								sourceX, sourceY, sourceX + sourceWidth-1, sourceY + sourceHeight-1, imageObserver);
					}
					g2d.setClip(clip);
					g2d.setTransform(transform);
				}
				needsDraw = false;
				break;
			}
			case 30:// saves the current drawing state
				// Order must match EMR_RESTOREDC. The world transform is copied before pushing
				// because concatenate changes it in place. The paths and clips push the originals
				// and replace the live fields with copies, so later edits do not touch the saved
				// state.
				savedStack.push(backgroundMode);
				savedStack.push(polyFillModeWinding);
				savedStack.push(new AffineTransform(worldTransform));
				savedStack.push(penThickness);
				savedStack.push(curX);
				savedStack.push(curY);
				savedStack.push(brushIndex);
				savedStack.push(penIndex);
				savedStack.push(fontIndex);
				savedStack.push(fillColor);
				savedStack.push(backgroundColor);
				savedStack.push(openPath);
				if (openPath != null)
					openPath = new GeneralPath(openPath);
				savedStack.push(closedPath);
				if (closedPath != null)
					closedPath = new GeneralPath(closedPath);
				savedStack.push(this.clipShape);
				if (this.clipShape != null)
					this.clipShape = new GeneralPath(this.clipShape);
				savedStack.push(this.secondClipShape);
				if (this.secondClipShape != null)
					this.secondClipShape = new GeneralPath(this.secondClipShape);
				break;

			case 4131:// EMR_SETWORLDTRANSFORM Specifies a two-dimensional linear transformation matrix for use in world-space to page-space mapping.
				// The record's transform is used as is, replacing the current one; other record
				// classes are handed to LicenseValidator.rethrowIfDev.
				if (mr instanceof SetWorldTransformRecord) {
					worldTransform = ((SetWorldTransformRecord)mr).getTransform();
				}
				else {
					LicenseValidator.rethrowIfDev(new RuntimeException("MetaRecord not a SetWorldTransform instance"));
				}
				break;
			case 4132:// EMR_MODIFYWORLDTRANSFORM Modifies the current world-space to page-space transformation.
				if (mr instanceof ModifyWorldTransformRecord) {
					AffineTransform transform = ((ModifyWorldTransformRecord)mr).getTransform();
					
					int modifyTransformMode = ((ModifyWorldTransformRecord)mr).getMode();
					
					// concatenate makes the record's matrix act on coordinates first, while
					// preConcatenate makes it act after the current transform. Other modes go to
					// LicenseValidator.rethrowIfDev and leave the transform unchanged.
					switch(modifyTransformMode) {
					case 1: //Reset the world transform to the identity matrix
						worldTransform = new AffineTransform();
						break;
					case 2: //Left-multiply the current world transform by the matrix.
						worldTransform.concatenate(transform);
						break;
					case 3: //Right-multiply the current world transform by the matrix.
						worldTransform.preConcatenate(transform);
						break;
					case 4: //Use the matrix to replace the world transform
						worldTransform = transform;
						break;
					default:
						LicenseValidator.rethrowIfDev(new RuntimeException("Bad ModifyTransform mode (" + modifyTransformMode + ") Should be either 1, 2, 3, or 4."));
						break;
					}
				}
				else {
					LicenseValidator.rethrowIfDev(new RuntimeException("MetaRecord not a modify world transform instance"));
				}
				break;
			case 2071: // EMR_ARC
			case 2074: { // draw an arc segment
				// Parameters 0 to 3 are the bounding box, 4 and 5 the start radial point, and 6
				// and 7 the end point. Angles are measured from the box centre with y negated
				// because screen y grows downward. Box (0, 0, 100, 100) with start (100, 50) and
				// end (50, 0) gives start 0 and extent 90, a quarter turn from right to top.
				double x1 = offsetX + mr.intParam(0);
				double y1 = offsetY + mr.intParam(1);
				double x2 = offsetX + mr.intParam(2);
				double y2 = offsetY + mr.intParam(3);
				// start  and end points in doubles
				double x3 = offsetX + mr.intParam(4);
				double y3 = offsetY + mr.intParam(5);
				double x4 = offsetX + mr.intParam(6);
				double y4 = offsetY + mr.intParam(7);
				
				double middleX = x1 + (x2-x1)/2.0;
				double middleY = y1 + (y2-y1)/2.0;

				double startAngle = -Math.toDegrees(Math.atan2(y3-middleY, x3-middleX));
				double arcAngle   = -Math.toDegrees(Math.atan2(y4-middleY, x4-middleX)) - startAngle;
				
				if (arcAngle < 0) {
					arcAngle += 360;
				}
				if (startAngle < 0) {
					startAngle += 360;
				}
				// Type 2074 is closed as a pie and filled and outlined; type 2071 stays open and
				// is only stroked.
				Arc2D.Double drawArc = new Arc2D.Double(x1, y1, x2 - x1, y2 - y1, startAngle, arcAngle, mr.type == 2074 ? Arc2D.PIE : Arc2D.OPEN);
				if (mr.type == 2071) // draw only
				{
					drawShape(penIndex, drawArc, g2d);
				} else 
				{
					fillAndDraw(brushIndex, penIndex, drawArc, g2d);
				}
				break;
			}
			case 2096: { // draw a chord
				double x1 = offsetX + mr.intParam(0);
				double y1 = offsetY + mr.intParam(1);
				double x2 = offsetX + mr.intParam(2);
				double y2 = offsetY + mr.intParam(3);
				// start  and end points in doubles
				double x3 = offsetX + mr.intParam(4);
				double y3 = offsetY + mr.intParam(5);
				double x4 = offsetX + mr.intParam(6);
				double y4 = offsetY + mr.intParam(7);
				
				double middleX = x1 + (x2-x1)/2.0;
				double middleY = y1 + (y2-y1)/2.0;

				// Same angle rule as the arc, for example start 0 and extent 90 for the quarter
				// from right to top; the chord closure joins the two ends with a straight line.
				double startAngle = -Math.toDegrees(Math.atan2(y3-middleY, x3-middleX));
				double arcAngle   = -Math.toDegrees(Math.atan2(y4-middleY, x4-middleX)) - startAngle;
				
				if (arcAngle < 0) {
					arcAngle += 360;
				}
				if (startAngle < 0) {
					startAngle += 360;
				}
				fillAndDraw(brushIndex, penIndex, new Arc2D.Double(x1, y1, x2 - x1, y2 - y1, startAngle, arcAngle, Arc2D.CHORD), g2d);
				break;
			}
			case 2338: { // pixel block, drawn from the record data if present
					// Parameters 1 and 2 are the position and 3 and 4 the width and height; no
					// drawing offset is added. With image data, the whole image is scaled into
					// that box; otherwise the box is filled with the brush.
					int x1 = mr.intParam(1);
					int y1 = mr.intParam(2);
					
					int x2 = mr.intParam(3);
					int y2 = mr.intParam(4);
					
					Rectangle2D.Float rect = new Rectangle2D.Float(x1, y1, x2, y2);
					int color = mr.intParam(0);
					if (mr instanceof MetafileRecord.RecordData) {
						BufferedImage drawImage = decodeImage(((MetafileRecord.RecordData)mr).data);
						if (drawImage != null) {
							AffineTransform transform = g2d.getTransform();
							g2d.transform(worldTransform);
							Shape clip = g2d.getClip();
							if (this.clipShape != null) {
								g2d.clip(this.clipShape);
							}
							if (this.secondClipShape != null) {
								g2d.clip(this.secondClipShape);
							}
							g2d.drawImage(drawImage, x1, y1, x1 + x2 - 1, y1 + y2 - 1, 0, 0, drawImage.getWidth()-1, drawImage.getHeight()-1, imageObserver);
							g2d.setClip(clip);
							g2d.setTransform(transform);
						}
					}
					else {
						fillShape(brushIndex, rect, g2d); // although it is a pixel set, the filling style is brush index.
					}
				break;
			}
			default:
				break;
			}
		}
	}
	
	/**
	 * Check that the record holds count items of perItem parameters starting at first.
	 */
	private static boolean hasParams(MetafileRecord mr, int count, int first, int perItem) {
		// Long arithmetic keeps huge counts from overflowing. For example, count 3 from parameter
		// 1 at 2 per item needs 7 parameters; a negative count always fails.
		return count >= 0 && (long) first + (long) count * perItem <= mr.paramCount();
	}

	private AffineTransform computeBoundsTransform(
										Rectangle2D bounds,
										PolyPolygonRecord record,
										float frameWidth,
										float frameHeight) {
		
		// The calls are applied to a point in reverse order: the polygon is moved so its bounds
		// start at (0, 0), stretched to the record bounds, placed at the record's corner relative
		// to the window origin, and finally scaled by frame size over pixel size.
		AffineTransform resizeTransform =
			AffineTransform.getScaleInstance(frameWidth/records.getPixelWidth(), frameHeight/records.getPixelHeight());
		
		double baseWind_width = bounds.getWidth();
		// Ensure the polygon's width is non-zero
		if (baseWind_width == 0) {
			// A zero width, as for a vertical line, becomes 1 so the ratio below never divides by
			// zero.
			baseWind_width = 1;
		}
		
		// Ensure the polygon's height is non-zero
		double baseWind_height = bounds.getHeight();
		if (baseWind_height == 0) {
			baseWind_height = 1;
		}
		
		// Compute the ratio between the record bounds and the polygon bounds
		double ratio_width  = (record.right - record.left)  / baseWind_width;
		// For bounds from x 10 to 30 and a record from 100 to 140, the width ratio is 2, so x = 30
		// becomes 20, then 40, then 140 minus windowX before the frame scale.
		double ratio_height = (record.bottom - record.top) / baseWind_height;
		
		// move to the record bounds relative to the window origin
		resizeTransform.translate(record.left - records.windowX, record.top - records.windowY);
		// Use the width scale & height scale of the polygon to resize our rendering
		resizeTransform.scale(ratio_width, ratio_height);
		// Take the original polygon and translate it to 0,0
		resizeTransform.translate(-bounds.getX(), -bounds.getY());
		return resizeTransform;
	}

	private void drawText(int mode, Graphics2D imageGraphics, AttributedCharacterIterator iter, float x, float y, TextLayout layout, FontSpec fontSpec, int horizontalAlign) {
		AffineTransform transform = imageGraphics.getTransform();
		// The world transform is applied for the text and the Graphics transform is put back at
		// the end.
		imageGraphics.transform(worldTransform);
		// A zero value draws unrotated text; any background box is placed from x with width 0, and
		// alignment only shifts the drawString position.
		if (fontSpec.strikeOut == 0) {
			if (mode != -1) {
				drawTextDecoration(-1, mode, imageGraphics, x, y, 0, layout);
			}
			float width = (float)layout.getBounds().getWidth();
			if (horizontalAlign == 0x06) {
				imageGraphics.drawString(iter, x - width/2, y);
			}
			else if (horizontalAlign == 0x02) {
				imageGraphics.drawString(iter, x - width, y);
			}
			else {
				imageGraphics.drawString(iter, x, y);
			}
		}
		else {
			// rotation in tenths of a degree
			float angle = -(float)(fontSpec.strikeOut * Math.PI / 1800.0);
			float width = (float)layout.getBounds().getWidth();
			float height = (float)layout.getBounds().getHeight();
			
			if (horizontalAlign == 0x06) {
				imageGraphics.translate( - width/2, height/2);
				imageGraphics.rotate(angle, x - width/2, y);
			}
			else if (horizontalAlign == 0x02) {
				imageGraphics.translate( - width/2, height/2);
				imageGraphics.rotate(angle, x - width, y);
			}
			else {
				imageGraphics.translate( 0, height/2);
				imageGraphics.rotate(angle, x, y);
			}
			if (mode != -1) {
				drawTextDecoration(horizontalAlign, mode, imageGraphics, x, y, width, layout);
			}
			Stroke strokeSave = imageGraphics.getStroke();
			imageGraphics.setStroke(penThin);
			imageGraphics.drawString(iter, x, y);
			imageGraphics.setStroke(strokeSave);
		}
		imageGraphics.setTransform(transform);
	}

	private void drawTextDecoration(int horizontalAlign, int mode, Graphics2D imageGraphics, float x, float y, float width, TextLayout layout) {
		float x1 = x;
		if (horizontalAlign == 0x06) {
			x1 = x - width/2;
		}
		else if (horizontalAlign == 0x02) {
			x1 = x - width;
		}
		
		// The box is filled when bit value 2 of the mode is set or the background is opaque. It is
		// the layout bounds moved to (x1, y), so it sits around the baseline, and colour and
		// transform are restored afterwards.
		if ( (mode & 0x0002) != (0)) {
			Color aColor = imageGraphics.getColor();
			AffineTransform transform = imageGraphics.getTransform();
			
			imageGraphics.setColor(backgroundColor);
			imageGraphics.translate(x1, y);
			imageGraphics.fill(layout.getBounds());
			imageGraphics.setColor(aColor);
			imageGraphics.setTransform(transform);
		}
		else if (opaqueBackground) {
			Color aColor = imageGraphics.getColor();
			AffineTransform transform = imageGraphics.getTransform();
			
			imageGraphics.setColor(backgroundColor);
			imageGraphics.translate(x1, y);
			imageGraphics.fill(layout.getBounds());
			imageGraphics.setColor(aColor);
			imageGraphics.setTransform(transform);
		}
	}

	private Shape combinePaths(List<PolygonData> polygons) {
		// A single polygon is returned unchanged. Several are appended unconnected under even-odd,
		// so a square inside another square leaves a hole and gives a ring.
		if (polygons.size() == 1) {
			return polygons.get(0);
		}
		else {
			// concatenate the polygons into one path
			GeneralPath shape = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
			for (int k = 0; k < polygons.size(); k++) {
				shape.append(polygons.get(k), false);
			}
			return shape;
		}
	}

	private void applyPen(Graphics2D imageGraphics, int mode, float pen, float mapScale) {
		float width = (float) 1.0;
		// A width of 0 is drawn 1 unit wide.
		if (pen != 0) {
			width = pen;
		}
		float ratio = 0;
		// The ratio is screen resolution over record DPI, with 96 used when the toolkit throws,
		// for example without a display.
		try {
			ratio = (float) Toolkit.getDefaultToolkit().getScreenResolution()
					/ this.records.getDpi();
		} catch (Throwable e) {
			ratio = 96.0f / this.records.getDpi();
		}

		// The ratio cancels out, so penSize = width × mapScale; width 3 with mapScale 1 gives 3.
		float unscaledPenSize = width * ratio;
		float penSize = unscaledPenSize * (mapScale / ratio);
		
		// dash unit derived from the record scale
		float multiPenSize = 1.00f * this.records.getScale() / 350.0f;
		if (mode == 0x00000000) {
			imageGraphics.setStroke(new BasicStroke(penSize, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_ROUND));
		} else if (mode == 0x00000002) {
			float[] dashPattern = new float[] { 1.0f * multiPenSize,
					5.0f * multiPenSize };
			imageGraphics.setStroke(new BasicStroke(penSize, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_ROUND, 10.0f * multiPenSize, dashPattern, 0));
		} else if (mode == 0x00000001) {
			float[] dashPattern = new float[] { 5.0f * multiPenSize, 2f * multiPenSize };
			imageGraphics.setStroke(new BasicStroke(penSize, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_ROUND, 10.0f * multiPenSize, dashPattern, 0));
		} else if (mode == 0x00000003) {
			float[] dashPattern = new float[] { 5.0f * multiPenSize,
					2.0f * multiPenSize, 1.0f * multiPenSize,
					2.0f * multiPenSize };
			imageGraphics.setStroke(new BasicStroke(penSize, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_ROUND, 10.0f * multiPenSize, dashPattern, 0));
		} else if (mode == 0x00000004) {
			float[] dashPattern = new float[] { 5.0f * multiPenSize,
					2.0f * multiPenSize, 1.0f * multiPenSize,
					2.0f * multiPenSize, 1.0f * multiPenSize,
					2.0f * multiPenSize };
			imageGraphics.setStroke(new BasicStroke(penSize, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_ROUND, 15.0f * multiPenSize, dashPattern, 0));
		} else {
			imageGraphics.setStroke(new BasicStroke(penSize, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_ROUND));
		}
	}

	private void fillAndDraw(int brushIndex, int penIndex, Shape path, Graphics2D g2d) {
		Paint fillPaint = resolveBrush(brushIndex); // Stock Object Fill brush 
		Paint drawPaint = resolvePen(penIndex); // Stock object draw Paint	
		
		// When neither paint resolves, the method returns before touching the Graphics.
		if (fillPaint == null && drawPaint == null) {
			return;
		}
		
		// Transform, clip and composite are saved and restored, so the world transform and clips
		// last only for this shape.
		AffineTransform transform = g2d.getTransform();
		g2d.transform(worldTransform);
		Shape clip = g2d.getClip();
		if (this.clipShape != null) {
			g2d.clip(this.clipShape);
		}
		
		if (this.secondClipShape != null) {
			g2d.clip(this.secondClipShape);
		}

		Composite saveComposite = g2d.getComposite();
		
		// Fill and outline follow the white-skip rule separately: for a white fill with a black
		// pen before anything is drawn, the fill is skipped, the outline is drawn, and needsDraw
		// becomes false.
		if (fillPaint != null) { // something will be drawn
			// needDraw "hit" at least once and the solid color is white then skip 0xffffffff as color
			if (!needsDraw || !fillPaint.equals(Color.white)) 
			{
				needsDraw = false;
				g2d.setPaint(fillPaint);
				g2d.fill(path);
			}
		}
		
		if (drawPaint != null) {
			// need draw hit at least once and the solid color is white then skip 0xffffffff as color
			if (!needsDraw || !drawPaint.equals(Color.white)) {
				needsDraw = false;
					g2d.setPaint(drawPaint);
				g2d.draw(path);
			}
		}
	
		g2d.setComposite(saveComposite);
		g2d.setClip(clip);
		g2d.setTransform(transform);
	}
	
	private Paint resolvePen(int penIndex) {
		Paint aPen = null;
		
		// Only stock pens 6 and 7 resolve; -1 also has the top bit set, and its low byte 0xFF
		// matches no pen, so the result is null.
		if ((penIndex & 0x80000000) != 0) { // pen index represents the value of a stock object (is single value)
			/*
			 * WHITE_PEN -> 0x80000006
			 * BLACK_PEN -> 0x80000007
			 */
			if ((penIndex & 0xFF) == 0x06) {
				aPen = Color.WHITE;
			} 
			else if ((penIndex & 0xFF) == 0x07) {
				aPen = Color.BLACK;
			}
		} else if (penIndex >= 0) {
			// check for pointer in table
			EmfObjectSlot emfObject = this.getObject(penIndex);
			// Only Paint values count; any other slot value gives no pen.
			if (emfObject.value instanceof Paint) {
				aPen = (Paint)emfObject.value;
			}
		}

		return aPen;
	}

	private Paint resolveBrush(int brushIndex) {
		Paint fillPaint = null;
		// Stock low bytes 0 to 4 map to white, light gray, gray, dark gray and black; -1 and any
		// other stock value give null.
		if ((brushIndex & 0x80000000) != 0) { // brush index represents the value of a stock object (is single value)
			if ((brushIndex & 0xFF) == 0x00) { 		// WHITE
				fillPaint = Color.WHITE;
			} else if ((brushIndex & 0xFF) == 0x01) { // LTGRAY
				fillPaint = Color.LIGHT_GRAY;
			} else if ((brushIndex & 0xFF) == 0x02) { // GRAY
				fillPaint = Color.GRAY;
			} else if ((brushIndex & 0xFF) == 0x03) { // DKGRAY
				fillPaint = Color.DARK_GRAY;
			} else if ((brushIndex & 0xFF) == 0x04) { // BLACK
				fillPaint = Color.BLACK;
			}
		} else if (brushIndex >= 0) {
			// check for pointer in table
			EmfObjectSlot emfObject = this.getObject(brushIndex);
			if (emfObject.value instanceof Paint) {
				fillPaint = (Paint) emfObject.value;
			} 
			else {
				// Values that are not a Paint are cast to image bytes; the texture is rebuilt each
				// time the brush is resolved.
				fillPaint = textureFromImage((byte[]) emfObject.value);
			}
		}

		return fillPaint;
	}

	private Paint textureFromImage(byte[] rawImage) {
		// The texture is anchored at (0, 0) of user space with the image size, so fills tile from
		// the origin, not from the shape. Undecodable bytes give null, and the fill is skipped.
		Dimension dimension = getImageSize(rawImage);
		BufferedImage tImage = decodeImage(rawImage);
		if (tImage == null) {
			return null;
		}
		Rectangle2D.Float rectangle = new Rectangle2D.Float(0, 0, dimension.width, dimension.height);
		return new TexturePaint(tImage, rectangle);
	}
	
	private void drawShape(int penIndex, Shape path, Graphics2D g2d) {
		Paint paint = resolvePen(penIndex);
		if (paint != null) {
			// Same white-skip rule as fillAndDraw; nothing happens when no pen resolves. The
			// transform and clip are restored after the stroke.
			if (!needsDraw || !paint.equals(Color.white)) { 
				needsDraw = false;
				
				AffineTransform transform = g2d.getTransform();
				g2d.transform(worldTransform);
				Shape clip = g2d.getClip();
				if (this.clipShape != null) {
					g2d.clip(this.clipShape);
				}
				if (this.secondClipShape != null) {
					g2d.clip(this.secondClipShape);
				}
				g2d.setPaint(paint);
				g2d.draw(path);
				g2d.setClip(clip);
				g2d.setTransform(transform);
			}
		}
	}

	private void fillShape(int brushIndex, Shape rect, Graphics2D g2d) {
		Paint colorToUse = resolveBrush(brushIndex); 
		if (colorToUse != null) {
			// Same white-skip rule as fillAndDraw, for the brush only; the transform and clip are
			// restored after the fill.
			if (!needsDraw || !colorToUse.equals(Color.white))
			{
				needsDraw = false;
				// fill color
				AffineTransform transform = g2d.getTransform();
				g2d.transform(worldTransform);
				Shape clip = g2d.getClip();
				if (this.clipShape != null) {
					g2d.clip(this.clipShape);
				}
				if (this.secondClipShape != null) {
					g2d.clip(this.secondClipShape);
				}
					g2d.setPaint(colorToUse);
				g2d.fill(rect);
				g2d.setClip(clip);
				g2d.setTransform(transform);
			}
		}
	}

	private float textBaselineOffset(TextLayout layout, int vAlign) {
		// Bottom alignment (0x08) raises the text by its descent so descenders end at y; top
		// alignment (0x00) lowers it by its ascent, so with ascent 12, y 100 becomes 112. Other
		// values keep y as the baseline.
		if (vAlign == 0x08) {
			return -layout.getDescent();
		}
		else if (vAlign == 0x00) {
			return layout.getAscent();
		}
		return 0;
	}

	@Override
	public RecordList getMetaFile() {
		// Returns the record list itself, whose pixel size render may have enlarged.
		return records;
	}
	
	protected void addRecordObject(int address, Object value, MetafileRecord mr) {
		// check if it is a record sharing indices and set the objectsId accordingly
		if (mr instanceof IndexedSource) {
			// Records that carry their own index are stored at exactly that index. A negative
			// index, or one not below the larger of table size and record count, stores nothing.
			// Other records take the first free slot.
			int index = ((IndexedSource)mr).getIndex();
			// an object index cannot exceed the number of records creating objects
			if (index >= 0 && index < Math.max(objectTable.size(), records.recordCount())) {
				setObject(address, value, index);
			}
		}
		else {
			addObject(address, value);
		}
	}
}
