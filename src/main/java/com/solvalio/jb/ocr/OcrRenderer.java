/*
 * Turns hOCR markup into text-drawing operators on a PDF page's content stream, placing each
 * recognised word over its position in the image. render merges environment flags into the state's
 * flags, parses the markup and opens a marked-content and graphics-state block. It then walks the
 * element tree through renderElement and renderChildren. An ocr_page element sets scaleX and
 * scaleY, and every later bounding box is divided by them, so the page must be visited before its
 * lines. Each line goes to renderWords, which fits each word to its box with its own matrix and
 * writes the line's runs in one call.
 */
package com.solvalio.jb.ocr;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font3.PdfFontMetrics;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.pdf.io.EnvironmentFlags;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.xml.Attributes2;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class OcrRenderer {
	//scaling factors to apply to bounds every time
	private double scaleX = 1;
	private double scaleY = 1;

	public void render (String hocr, OcrRenderState state) throws PDFException{
		
		//flags from the environment are added to what is passed in
		if (!StringUtil.isEmpty((Object) EnvironmentFlags.ocrFlags)) {
			// Any value other than "true" or "false" is read as hexadecimal flag bits and ORed in.
			// For example, "1c" gives 28, which turns on FLAG_SHOW_WORDS, FLAG_SHOW_BOUNDS and
			// FLAG_SHOW_BLOCKS. A value that is not hex makes parseInt throw.
			if (EnvironmentFlags.ocrFlags.equals("true"))
				state.renderFlags |= OcrRenderState.FLAG_VISIBLE;
			else if (!EnvironmentFlags.ocrFlags.equals("false")){
				//not true or false so we will assume a hex number.
				int flagInt = Integer.parseInt(EnvironmentFlags.ocrFlags, 16);
				state.renderFlags |= flagInt;
			}
		}

		if ((state.renderFlags & OcrRenderState.FLAG_LOG) != 0)
			System.out.println(hocr);

		Attributes2 hoch = new Attributes2();
		hoch.parse(hocr);

		Attributes2 body = hoch.getElement("body");
		if (body != null)
			hoch = body;
		
		// The BMC/EMC pair and the q/Q pair around all output keep the text render mode and colour
		// set below from carrying into page content that follows.
		state.contentWriter.append("/SampleOCR BMC\n");
		state.contentWriter.append("q\n");
		
		//set the text rendering mode for the whole operation
		if ((state.renderFlags & OcrRenderState.FLAG_VISIBLE) != 0 || (state.renderFlags & OcrRenderState.FLAG_DEBUG_OVERLAY) != 0){
			//render text visible in blue
			state.contentWriter.setTextRenderMode(0);
			state.contentWriter.applyPaint(Color.blue, state.renderContext);
		} else 
			//all rendering should be invisible text 
			state.contentWriter.setTextRenderMode(3);

		renderElement (hoch, state);

		state.contentWriter.append("Q\n");
		state.contentWriter.append("EMC\n");

	}
	
	private void renderElement (Attributes2 e, OcrRenderState state) throws PDFException {
		String elementClass = e.getAttribute("class");
		if ("ocr_page".equals(elementClass)) {
			Rectangle2D bbox = parseBbox (e.getAttribute("title"));
			
			//Calculate scaling factor to go from hOCR output image coords to pdf coords.
			if (bbox != null) {
				
				double pdfx = state.renderContext.getDisplayWidth();
				double pdfy = state.renderContext.getDisplayHeight();
				
				//for 90 or 270 degree rotation swap pdf w and h
				if (state.renderContext.getPageRotation() % 180 != 0){
					pdfx = state.renderContext.getDisplayHeight();
					pdfy = state.renderContext.getDisplayWidth();
				}
				// For example, a 2550-pixel-wide image over a 612-unit display width gives scaleX
				// of about 4.17, so an image x of 1275 maps to about 306.
				scaleX = bbox.getWidth()  / pdfx;
				scaleY = bbox.getHeight() / pdfy;
			
			}
			renderChildren (e, state);
		} else if ("ocr_par".equals(elementClass)){
			// The direction applies to every word until the next paragraph. Anything other than
			// ltr or rtl, in any case, gives DIR_NONE.
			String dir = e.getAttribute("dir");
			if (dir != null && dir.toLowerCase().equals("ltr")){
				state.textDirection = OcrRenderState.DIR_LTR;
			} else if (dir != null && dir.toLowerCase().equals("rtl")){
				state.textDirection = OcrRenderState.DIR_RTL;
			} else {
				state.textDirection = OcrRenderState.DIR_NONE;
			}
			renderChildren (e, state);
		} else if ("ocr_line".equals(elementClass) || "ocr_caption".equals(elementClass) || "ocr_header".equals(elementClass) || "ocr_textfloat".equals(elementClass) || "ocr_footer".equals(elementClass)) {
			// Line boxes are only scaled and outlined when some flag is set. renderWords runs
			// either way.
			if (state.renderFlags > 0){
				Rectangle2D bbox = parseBbox (e.getAttribute("title"));
				if (bbox != null)
					bbox.setFrame(bbox.getX() / scaleX, bbox.getY() / scaleY, bbox.getWidth() / scaleX, bbox.getHeight() / scaleY);
				if ((state.renderFlags & OcrRenderState.FLAG_SHOW_BLOCKS) != 0 && bbox != null){
					state.contentWriter.setLineWidth(0.3f);
					Color c = new Color (255, 0, 0, 100);
					state.renderContext.strokeShape(bbox, c, 0, 0, null);
				}
				if ((state.renderFlags & OcrRenderState.FLAG_DEBUG_OVERLAY) != 0 && bbox != null){
					state.renderContext.strokeShape(bbox, Color.GREEN, 0, 0, null);
				}
			}
			renderWords (e, state);
		} else {
			renderChildren (e, state);
		}
	}

	private void renderChildren(Attributes2 e, OcrRenderState state) throws PDFException {
		@SuppressWarnings("unchecked")
		Vector<Attributes2> children = e.getChildren();
		if (children == null || children.size() <= 0)
			return;
		for (int i = 0; i < children.size(); i++) {
			renderElement (children.get(i), state);
		}
		
	}

	/**
	 * Builds one text run per word that has text and writes them together after the loop, so each
	 * line makes at most one writeTextRuns call. Words without a bbox are skipped.
	 */
	private void renderWords(Attributes2 ocr_line, OcrRenderState state) throws PDFException {
		@SuppressWarnings("unchecked")
		Vector<Attributes2> wordElements = ocr_line.getChildren();
		
		//if the ocr_line has no child elements skip it
		if (wordElements == null || wordElements.size() == 0) {
			return;
		}
			
		String lineTitle = ocr_line.getAttribute("title");
		// Angle, bounds and baseline come from the line's title and are shared by every word on
		// the line.
		int lineAngle = parseTextAngle (lineTitle);
		Rectangle2D lineBounds = parseBbox (lineTitle);
		lineBounds.setFrame(lineBounds.getX() / scaleX, lineBounds.getY() / scaleY, lineBounds.getWidth() / scaleX, lineBounds.getHeight() / scaleY);

		Baseline baseline = parseBaseline(lineTitle);
		if ((state.renderFlags & OcrRenderState.FLAG_SHOW_BASELINES) != 0){
			Line2D bl = baseline.baselineLine(lineAngle, lineBounds, scaleX, scaleY);
			state.contentWriter.setLineWidth(0.3f);
			Color c = new Color (0, 0, 255, 100);
			state.renderContext.strokeShape(bl, c, 0, 0, null);
		}
		

		List<ContentStreamWriter.TextRun> runs = new LinkedList<ContentStreamWriter.TextRun>();
		
		//for each word on the line draw the text
		for (int i = 0; i < wordElements.size(); i++) {
			Attributes2 word = wordElements.get(i);

			String title = word.getAttribute("title");
			Rectangle2D wordBounds = parseBbox(title);
			if (wordBounds == null)
				continue;
			wordBounds.setFrame(wordBounds.getX() / scaleX, wordBounds.getY() / scaleY, wordBounds.getWidth() / scaleX, wordBounds.getHeight() / scaleY);
			String wordText = getElementText(word);
			
			if (wordText == null || wordText.length() == 0){
				if ((state.renderFlags & OcrRenderState.FLAG_SHOW_BOUNDS) != 0 || (state.renderFlags & OcrRenderState.FLAG_DEBUG_OVERLAY) != 0)
					state.renderContext.strokeShape(wordBounds, Color.red, 0, 0, null);
				// A word with no text produces no run. Its box is outlined only under
				// FLAG_SHOW_BOUNDS or FLAG_DEBUG_OVERLAY.
				continue;
			}
			
			// Ligatures are expanded before the font is chosen, so loadFont tests and encodes the
			// separate letters.
			wordText = expandLigatures (wordText);
			
			PdfFontResource font = state.loadFont (wordText, "");
			
			if ((state.renderFlags & OcrRenderState.FLAG_SHOW_WORDS) != 0){
				state.contentWriter.setLineWidth(0.3f);
				Color c = new Color (0, 255, 0, 100);
				state.renderContext.strokeShape(wordBounds, c, 0, 0, null);
			}
				
			if ((state.renderFlags & OcrRenderState.FLAG_DEBUG_OVERLAY) != 0){
				state.renderContext.strokeShape(wordBounds, Color.CYAN, 0, 0, null);
			}
			
			// Metrics at size 1 give the word's natural size in text units, so the box size
			// divided by them is the scale to put in the matrix.
			PdfFontMetrics textMetrics = new PdfFontMetrics(font, 1f, null, null);
			Rectangle2D textBounds = textMetrics.getStringBounds(wordText, null);		
			
			double textWidth = textBounds.getWidth();
			double boxWidth = wordBounds.getWidth();
			double boxHeight = wordBounds.getHeight();
			// On vertical lines the box height is the extent along the text direction, so width
			// and height swap.
			if (lineAngle == 90 || lineAngle == 270){
				boxWidth = wordBounds.getHeight();
				boxHeight = wordBounds.getWidth();
			}
			
			float sx = (float) (boxWidth / textWidth);
			float sy = (float) (boxHeight / textBounds.getHeight());
			// The vertical scale is capped at the horizontal one. For example, a 100 by 20 box
			// with text measuring 2.5 by 1.0 gives sx 40 and sy min(40, 20) = 20.
			sy = Math.min(sx, sy);
			
			AffineTransform tm = null;
			double theta = 0, slope;
			// For quarter turns, the start is the line edge shifted by the baseline offset, and
			// the text is rotated. Any other angle uses the sloped baseline.
			switch (lineAngle) {
			case 90:
				tm = AffineTransform.getTranslateInstance(lineBounds.getMaxX() - baseline.offset / scaleX, wordBounds.getMaxY());
				tm.rotate(Math.toRadians(270));
				tm.scale(sx, sy);
				break;
			case 180:
				tm = AffineTransform.getTranslateInstance(wordBounds.getMaxX(), lineBounds.getMinY() + baseline.offset / scaleY);
				tm.rotate(Math.toRadians(180));
				tm.scale(sx, sy);
				break;
			case 270:
				tm = AffineTransform.getTranslateInstance(lineBounds.getMinX() + baseline.offset / scaleX, wordBounds.getMinY());
				tm.rotate(Math.toRadians(90));
				tm.scale(sx, sy);
				break;
			default:
				slope = baseline.slope;
				double startX = wordBounds.getX();
				// This is the baseline's height at the word's left edge: the line bottom plus the
				// offset, plus the slope times the distance from the line's left edge. Rotating by
				// atan(slope) then tilts the text along that line.
				double startY = lineBounds.getMaxY() + baseline.offset / scaleY + ((startX - lineBounds.getX()) * slope);
				tm = new AffineTransform(sx, 0, 0, sy, startX, startY);
				tm.rotate(baseline.getAngle());
				break;
			}
			
			ContentStreamWriter.TextRun run = state.contentWriter.new TextRun();
			// Size 1 is used because all sizing is already in the run matrix.
			run.pointSize = 1;
			run.fontResName = state.getTextFor (font);
			
			// The copy leaves the shared baseTransform unchanged. The final scale(1, -1) mirrors
			// text space vertically so glyphs stay upright in hOCR's downward-growing y.
			AffineTransform flipper = new AffineTransform(state.baseTransform);
			  if (tm != null) flipper.concatenate(tm);
			  flipper.scale(1, -1);
			  run.xform = flipper;
			  
			  boolean isCIDFont = false;
			  // The second encodeText argument is true only for right-to-left paragraphs.
			  if (state.textDirection == OcrRenderState.DIR_RTL)
				  isCIDFont = !isCIDFont;
			  run.encodedText = font.encodeText(wordText, isCIDFont);
			  runs.add(run);
			  
			  // Weights count characters, not words, so getDominantAngle follows the volume of
			  // text.
			  state.addAngleWeight (lineAngle, wordText.length()); 
		}
		
		if (runs.size() > 0)
			state.contentWriter.writeTextRuns(runs);

	}

	String expandLigatures(String ligatures) {
		String unligatures = "";
		for (int i = 0; i < ligatures.length(); i++) {
			char c = ligatures.charAt(i);
			if (c == '\uFB00')
				unligatures += "ff";
			else if (c == '\uFB01')
				unligatures += "fi";
			else if (c == '\uFB02')
				unligatures += "fl";
			else if (c == '\uFB03')
				unligatures += "ffi";
			else if (c == '\uFB04')
				unligatures += "ffl";
			else if (c == '\uFB05')
				unligatures += "\u017Ft";
			else if (c == '\uFB06')
				unligatures += "st";
			else if (c == '\u0132')
				unligatures += "IJ";
			else if (c == '\u0133')
				unligatures += "ij";
			else
				unligatures += c;
		}
		return unligatures;
	}

	/**
	 * Returns the element's own text if it is non-empty. Otherwise it returns the first non-empty
	 * text found depth-first among its child nodes, or an empty string, and never null.
	 */
	private String getElementText(Attributes2 e) {
		String text = e.getText();
		if (text != null && text.length() > 0)
			return text;
		@SuppressWarnings("unchecked")
		Vector<Attributes2> children = e.getChildNodes();
		
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				Attributes2 child = children.get(i);
				String childText = getElementText(child);
				
				if (childText != null && childText.length() > 0) {
					return childText;
				}
			}		
			return "";
		} else 
			return "";
	}
	
	/**
	 * Reads the four integers after the first "bbox" as corners. For example, "bbox 10 20 110 70;
	 * x_wconf 90" gives x 10, y 20, width 100 and height 50. It returns null without a title or a
	 * bbox key, and throws on fewer than four tokens or on tokens that are not integers.
	 */
	private Rectangle2D parseBbox(String title) {
		
		if (title == null)
			return null;
		int bboxStart = title.indexOf("bbox"); // find start of bbox
		if (bboxStart == -1)
			return null;
		String bbox = title.substring(bboxStart + 4);
		StringTokenizer bboxtok = new StringTokenizer(bbox, " ;");

		// parse bbox: "title='bbox x1 y1 x2 y2
		int x1 = Integer.parseInt(bboxtok.nextToken());
		int y1 = Integer.parseInt(bboxtok.nextToken());
		int x2 = Integer.parseInt(bboxtok.nextToken());
		int y2 = Integer.parseInt(bboxtok.nextToken());

		return new Rectangle2D.Double(x1, y1, x2 - x1, y2 - y1);
	}

	private int parseTextAngle(String title) {
		
		if (title == null)
			return 0;
		// For example, "textangle 90" gives 90. A missing title or key gives 0.
		int tangleStart = title.indexOf("textangle"); // find start of textangle
		if (tangleStart == -1)
			return 0;
		String textangle = title.substring(tangleStart + 9);
		StringTokenizer tangletok = new StringTokenizer(textangle, " ;");
		return Integer.parseInt(tangletok.nextToken());
	}

	/**
	 * We only pay attention to the slope and offset and need to incorporate the baseline box bounds when used
	 * @param title the html title attribute "baseline slope offset"
	 */
	private Baseline parseBaseline(String title) {
		if (title == null)
			return new Baseline (0, 0);
		
		int baselineStart = title.indexOf("baseline"); // find start of baseline
		if (baselineStart == -1)
			return new Baseline (0, 0);
		
		// For example, "baseline 0.015 -18" gives slope 0.015 and offset -18. A missing title or
		// key gives a flat baseline with zero offset.
		String baseline = title.substring(baselineStart + 8);
		StringTokenizer baselinetok = new StringTokenizer(baseline, " ;");
		
		float slope = Float.parseFloat(baselinetok.nextToken());
		float offset = Float.parseFloat(baselinetok.nextToken());
		
		return new Baseline (slope, offset);
	}
	
	/**
	 * The offset is still in image pixels, so users of this class divide it by the matching scale
	 * factor.
	 */
	private static class Baseline {
		float slope, offset;
		
		Baseline (float slope, float offset){
			this.slope = slope;
			this.offset = offset;
		}
		
		/**
		 * Builds the debug baseline in PDF units. Angles other than the four quarter turns leave
		 * every endpoint at 0. At angle 0, the end y rises by the slope times the line width.
		 */
		public Line2D baselineLine (int angle, Rectangle2D line, double scaleX, double scaleY){
			double startX = 0, startY = 0, endX = 0, endY = 0;
			switch (angle) {
			case 0:
				startX = line.getMinX();
				startY = line.getMaxY() + offset / scaleY;
				endX = line.getMaxX();
				endY = startY + ((endX - startX) * slope);
				break;
			case 90:
				startX = line.getMaxX() + offset / scaleX;
				startY = line.getMaxY();
				endX = startX;
				endY = line.getMinY();
				break;
			case 180:
				startX = line.getMaxX();
				startY = line.getMinY() - offset / scaleY;
				endX = line.getMinX();
				endY = startY;
				break;
			case 270:
				startX = line.getMinX() - offset / scaleX;
				startY = line.getMinY();
				endX = startX;
				endY = line.getMaxY();
				break;
			default:
				break;
			}
			
			return new Line2D.Double (startX, startY, endX, endY);
		}
		
		/**
		 * Converts the slope to radians, so a slope of 0.015 gives about 0.015.
		 */
		public double getAngle(){
			return Math.atan (slope);
		}
	}
	
}
