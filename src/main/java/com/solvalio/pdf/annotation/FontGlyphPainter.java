package com.solvalio.pdf.annotation;

import com.solvalio.pdf.annotation.xfa.XfaStyleUtil;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.FontMetrics2;
import com.solvalio.font3.GlyphSource;
import com.solvalio.font3.GlyphSource.GlyphEntry;
import com.solvalio.font3.GlyphLayout;
import com.solvalio.font3.StandardFont;
import com.solvalio.font.embed.CharEncoding;
import com.solvalio.font.embed.EncodedText;
import com.solvalio.font.embed.ExpertEncoding;
import com.solvalio.font.embed.PdfDocEncoding2;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.content.RgbColor;
import com.solvalio.pdf.content.operator.AbstractTextOperator;
import com.solvalio.pdf.font2.OpenTypeFont2;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.pdf.font3.MultiFontMetrics;
import com.solvalio.pdf.font3.FontSource;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.pdf.font3.FontEntry;
import com.solvalio.pdf.font3.TextRunView;
import com.solvalio.pdf.io.ColorMode;
import com.solvalio.pdf.io.DisplayColors;
import com.solvalio.pdf.io.StringUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.GlyphView;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabExpander;
import javax.swing.text.View;

/**
 * A {@link GlyphView.GlyphPainter} that renders text with the document's own
 * fonts instead of Swing's text rendering.
 */
public class FontGlyphPainter extends GlyphView.GlyphPainter {
	/**
	 * A shared 1x1 image supplies the Graphics used only as the measuring context for every
	 * getStringBounds call here. Fractional metrics are on so measured widths are not rounded to
	 * whole pixels. Being static, it is shared by all painters.
	 */
	static Graphics2D measureGraphics = (Graphics2D) new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics();
	static Font cachedFont = null;
	static boolean initialized = false;
	
	static {
		measureGraphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		cachedFont = null;
		initialized = true;
	}
	
	
	static final int ALIGN_LEFT = StyleConstants.ALIGN_LEFT;
	static final int ALIGN_CENTER = StyleConstants.ALIGN_CENTER;
	static final int ALIGN_RIGHT = StyleConstants.ALIGN_RIGHT;
	static final int ALIGN_JUSTIFIED = StyleConstants.ALIGN_JUSTIFIED;

	
	MultiFontMetrics currentFont; // metrics of the font for the current view
	
	static char[] spaceChars = new char[] { ' ' };
	
	/**
	 * Default constructor.
	 */
	public FontGlyphPainter() {
	}
	
	/**
	 * Get the scale used for rendering fonts.
	 * @param gv
	 * @return
	 */
	double getScale(View gv) {
		// A scale of 1 means all metrics are used as reported by the font.
		return 1;
	}
	
	/**
	 * Update current processing Font.
	 * @param v
	 */
	void updateFont(GlyphView v) {
		// currentFont is per-instance state overwritten on every call. Each public entry point
		// calls this first, and drawSegment and the measuring methods read it afterwards, so it
		// must run before any of them.
		currentFont = ((XfaFontDocument) v.getDocument()).getRunFont ((TextRange) v).getViewInfo ();
	}
	
	/**
	 * Get the scaled line height of the current font for a GlyphView.
	 */
	public float getHeight(GlyphView v) {
		updateFont(v);
		LineMetrics lm = currentFont.getLineMetrics(null, null);
		return (float) getScale(v) * lm.getHeight();
	}

	/**
	 * Get the scaled ascent of the current font for a GlyphView.
	 */
	public float getAscent(GlyphView v) {
		updateFont(v);
		LineMetrics lm = currentFont.getLineMetrics(null, null);
		return (float) getScale(v) * lm.getAscent();
	}

	public float getDescent(GlyphView v) {
		updateFont(v);
		LineMetrics lm = currentFont.getLineMetrics(null, null);
		return (float) getScale(v) * lm.getDescent();
	}

	@Override
	public void paint(GlyphView gv, Graphics g, Shape a, int p0, int p1) {
		// Update 'currentFont'...
		updateFont(gv);
		
		// Extract some desired info...
		Graphics2D g2d = (Graphics2D) g;
		TextRange base = (TextRange) gv;
		TabExpander te = gv.getTabExpander();
		Rectangle r = (a instanceof Rectangle) ? (Rectangle) a : a.getBounds();
		float x0 = r.x;
		// When painting starts inside the view, the text before p0 is measured so that drawing
		// begins at the right X.
		int pi = gv.getStartOffset();

		// measure the text before the start position
		int[] spaceAddon = getSpacingInfo(gv);
		if (pi != p0) {
			x0 += measureWidth(gv, base.getText(pi, p0), currentFont, x0, te, pi, spaceAddon);
		}

		// baseline
		float y1 = (float) r.getY() + currentFont.getLineMetrics (null, null).getAscent ();
		Segment tmp = base.getText(p0, p1);
		String s = tmp.toString();
        SegmentPool.release(tmp);

		// Nothing to paint if only line breaks remain.
		String s1 = s.replace("\r", "");
		s1 = s1.replace("\n", "");
		if (s1.toString().isEmpty()) {
			return;
		}
		
		// Obtain Runs (text + FontRef).
		TextRunView runView = (TextRunView) currentFont.getFont();
		StyledDocument doc = (StyledDocument) gv.getDocument();
		AttributeSet attrs = doc.getCharacterElement(p0).getAttributes();
		
		// Paint each run individually.
		double scale = getScale(gv);
		// Runs are walked in order from the view's start offset. ii accumulates run lengths, so
		// each run covers the document range [stPi, ii). Example: the view starts at 10 with runs
		// "abc" and "defg", covering 10-13 and 13-17. Painting 12..15 takes "c" from the first
		// run, then substring(1,3) = "de" from the second.
		int ii = gv.getStartOffset();
		int tmpPi = p0;
		int esi = tmpPi + s1.length();
		Iterator<FontEntry> i = runView.getRuns().iterator();
		while (i.hasNext() && tmpPi < p1) {
			FontEntry next = i.next();
			int stPi = ii;
	
			// Update values for next pass...
			ii += next.getName().length();
	
			// Advance if needed.
			if (tmpPi < stPi || tmpPi >= ii) {
				continue;
			}
			
			// Paint this one!
			if (next.getDescriptor() != null) {
				// Obtain text to paint w/ this font.
				int fli = Math.min(ii, esi);
				// Indices into s1 are taken relative to p0, because s1 starts at document offset
				// p0.
				String segment = s1.substring(tmpPi - p0, fli - p0);
				x0 = paintRun(gv, g2d, next.getDescriptor(), segment, attrs, scale, x0, y1, te, tmpPi, spaceAddon);
				
				// Update base variables and continue.
				tmpPi = fli;
			}
		}
	}

	/**
	 * Paint a single font Run.
	 * @param gv Glyph View.
	 * @param g2d Graphics context.
	 * @param fs Font Source.
	 * @param s Text to paint.
	 * @param attrs Text attributes.
	 * @param scale Scaling to use.
	 * @param xi Initial X.
	 * @param y0 Y pos.
	 * @param te Tab expander.
	 * @param pi Initial pos. on original text
	 * @param spaceAddon Extra spacing.
	 * @return the X position after the run
	 */
	private float paintRun(View gv, Graphics2D g2d, FontSource fs, String s,
			AttributeSet attrs, double scale, float xi, float y0, TabExpander te, int pi, int[] spaceAddon) {
		// Locate and Select the relevant Font.
		float size = XfaStyleUtil.getFontSize(attrs) * (float)scale;
		Color fg = StyleConstants.getForeground(attrs);
		
		// Text color, replaced by the display color when the color mode is on.
		Color strokeColor = new Color(fg.getRGB());
		if (ColorMode.isEnabled()) {
			DisplayColors.getInstance().getBackgroundColor();
			strokeColor = DisplayColors.getInstance().getBackgroundColor();
		}
		
		float x0 = xi;
		
		// 1st) Deal w/ Local Font.
		if (fs.isLocal()) {
			// Prepare Font instance.
			XfaFontDocument doc = (XfaFontDocument) gv.getDocument();
			Font f = doc.loadFont(fs.getLocalFont()).deriveFont(size);
			
			// Backup the graphic rendering config...
			RenderingHints rh = g2d.getRenderingHints();
			
			// Setup rendering context.
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			
			// Set a paint method...
			Color c = g2d.getColor();
			g2d.setColor(strokeColor);
			
			// Paint remaining string.
			g2d.setFont(f);
			// Paint in grid mode if needed...
			if (isGridMode(gv)) {
				paintSpacedChars(s, xi, y0, f, gv, x0, pi, spaceAddon, te, g2d);
			} else {
				x0 = drawSegment(gv, new Segment(s.toCharArray(), 0, s.length()), xi, y0, g2d, te, pi, spaceAddon);
			}
			
			// Restore Color and RenderingHints...
			g2d.setColor(c);
			g2d.setRenderingHints(rh);
			
			
		} else if (fs.isApplication()) {
			// Prepare Font instance
			XfaFontDocument doc = (XfaFontDocument) gv.getDocument();
			Font f = doc.loadResourceFont(new OpenTypeFont2(fs.getAppName(), fs.getAppIndex())).deriveFont(size);
			
			// Backup the graphic rendering config...
			RenderingHints rh = g2d.getRenderingHints();
			// Setup rendering context.
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

			// Set a paint method...
			Color c = g2d.getColor();
			g2d.setColor(strokeColor);
			
			// Paint remaining string.
			g2d.setFont(f);
			// Paint in grid mode if needed...
			if (isGridMode(gv)) {
				paintSpacedChars(s, xi, y0, f, gv, x0, pi, spaceAddon, te, g2d);
			} else {
				x0 = drawSegment(gv, new Segment(s.toCharArray(), 0, s.length()), xi, y0, g2d, te, pi, spaceAddon);
			}
			
			// Restore Color and RenderingHints...
			g2d.setColor(c);
			g2d.setRenderingHints(rh);
			
		} else if (fs.isDocument()) {
			// Obtain a valid FontBase2 instance.
			PdfFontResource pdfF = fs.getDocFont();
			FontBase2 fb = null;
			try {
				// If the sized font cannot be made, nothing is drawn and 0 is returned as the X
				// position.
				fb = pdfF.getScaledDescriptor(size);
			} catch (Exception x) {
				System.out.println("ERROR - Couldn't get PDFFont from FontRef...");
				return 0f;
			}

			// Backup the graphic rendering config...
			RenderingHints rh = g2d.getRenderingHints();
			
			// Setup rendering context.
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

			// Paint remaining string.
			byte[] bytes = fb.decodeString(StringUtil.sanitize(s)).getBytes(false);
			// Each encoded byte is widened without sign extension, so codes 128-255 stay positive.
			// For example, byte -61 becomes char 195.
			char[] chars = new char[bytes.length];
			for (int i=0; i<bytes.length; i++) {
				chars[i] = (char)(bytes[i] & 0xFF);
			}
			
			// Paint in grid mode if needed...
			GlyphSource gs = fb.getGlyphLayout(new GraphicsParams(), null, chars);
			if (isGridMode(gv)) {
				adjustRunPositions(gv, gs);
			}
			
			AffineTransform prevAT = g2d.getTransform();
			// The origin moves to the baseline point and Y is flipped, because the glyph layout
			// draws in y-up PDF space. The prior transform is restored afterwards.
			g2d.translate(xi, y0);
			g2d.transform(new AffineTransform(1, 0, 0, -1, 0, 0));
			
			ContentProcessor copy = new ContentProcessor(g2d);
			copy.getGraphicsState().setFillColor(new RgbColor(strokeColor.getRGB()));
			
			// Configure 'Stroke' instance...
			BasicStroke bs = null;
			if (copy.getGraphicsParams().isStroked()) {
				bs = AbstractTextOperator.scaleStroke(copy.getGraphicsParams().getTransform(), (BasicStroke)copy.graphics.getStroke(), copy.getGraphicsParams().font);
			}
			// drawGlyphs returns the advance of the run, which moves x0 along for the next run.
			double strLength = gs.measureWidth(copy, bs, g2d.getTransform());
			x0 += (float)strLength;
			
			// Restore prior context...
			g2d.setTransform(prevAT);
			g2d.setRenderingHints(rh);		
		}  else if (fs.isStandard14()) {
			// Backup the graphic rendering config...
			RenderingHints rh = g2d.getRenderingHints();
			
			// Setup rendering context.
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

			// Detect necessary encoding.
			Set<Character> cs = new HashSet<Character>();
			for (int i=0; i<s.length(); i++) {
				cs.add(Character.valueOf(s.charAt(i)));
			}
			String encName = FontEmbedder.chooseEncoding(cs);
			// Only WinAnsi and MacRoman are expected for standard 14 fonts. Any other detected
			// encoding is still used, but a warning is printed.
			if (!encName.equalsIgnoreCase("WinAnsiEncoding") && !encName.equalsIgnoreCase("MacRomanEncoding")) {
				System.out.printf("WARNING - Std14 font --> '%s' encoding...\n", encName);
			}

			// Load and use appropriate Encoding.
			CharEncoding ce = CharEncoding.forName(encName);
			StandardFont sf = fs.getStd14Font();
			// Symbol and ZapfDingbats use their own built-in encodings instead of the detected
			// one. Their text is then decoded char by char rather than as a string.
			if ("Symbol".equals(sf.getStandardName())) {
				ce = PdfDocEncoding2.getInstance();
			} else if ("zapfdingbats".equalsIgnoreCase(sf.getStandardName())) {
				ce = ExpertEncoding.getInstance();
			}
			FontBase2 fb = sf.createRun(sf.getStandardName(), size, ce, null, null);
			EncodedText et = fb.decodeString(s);
			if ("Symbol".equals(sf.getStandardName())) {
				et = fb.decodeChars(s.toCharArray());
			} else if ("zapfdingbats".equalsIgnoreCase(sf.getStandardName())) {
				et = fb.decodeChars(s.toCharArray());
			}

			// Paint remaining string.
			byte[] bytes = et.getBytes(false);
			char[] chars = new char[bytes.length];
			for (int i=0; i<bytes.length; i++) {
				chars[i] = (char)(bytes[i] & 0xFF);
			}

			// Paint in grid mode if needed...
			GlyphSource gs = fb.getGlyphLayout(new GraphicsParams(), null, chars);
			if (isGridMode(gv)) {
				adjustRunPositions(gv, gs);
			}
			AffineTransform prevAT = g2d.getTransform();
			g2d.translate(xi, y0);
			g2d.transform(new AffineTransform(1, 0, 0, -1, 0, 0));
			
			ContentProcessor copy = new ContentProcessor(g2d);
			copy.getGraphicsState().setFillColor(new RgbColor(strokeColor.getRGB()));
			// Configure 'Stroke' instance...
			BasicStroke bs = null;
			if (copy.getGraphicsParams().isStroked()) {
				bs = AbstractTextOperator.scaleStroke(copy.getGraphicsParams().getTransform(), (BasicStroke)copy.graphics.getStroke(), copy.getGraphicsParams().font);
			}
			double strLength = gs.measureWidth(copy, bs, g2d.getTransform());

			x0 += (float)strLength;
			
			// Restore prior context...
			g2d.setTransform(prevAT);
			g2d.setRenderingHints(rh);		
		}
		
		return x0;
	}

	/**
	 * Position the glyphs of a run in the grid cells used in grid mode.
	 * @param gv Glyph View.
	 * @param gs Glyph Source instance.
	 */
	private void adjustRunPositions(View gv, GlyphSource gs) {
		FontMetrics2 fm = gs.getLayout();
		
		// Alter the FontMetrics instance.
		if (fm instanceof GlyphSource.RunLayout) {
			// Grab glyph layout.
			List<GlyphEntry> gl = ((GlyphSource.RunLayout)fm).getRunList();
			
			// Grid mode positioning -- forced.
			for (int i=0; i<gl.size(); i++) {
				// In grid mode each glyph sits at i times the cell width, shifted left by twice
				// the comb offset, then centred in its cell. Example: with a cell of 20 and a
				// glyph of width 8, glyph 2 lands at 40 + 6 = 46, less the offset.
				gl.get(i).x = i * getGridSpacing(gv);
				gl.get(i).x -= getGridOffset(gv) * 2;
				
				// Compute x adjustment for centering each glyph within grid cell.
				gl.get(i).x += (getGridSpacing(gv) - gl.get(i).width) / 2;
				// Add X adjustment for center alignment, not adding extra centering.
				if (getAlignment(gv) == ALIGN_CENTER) {
					// When the glyph count plus the cell count is odd under center alignment,
					// glyphs move back half a cell to line up with the cells.
					int blanks = gl.size() + getGridCount(gv);
					if (blanks % 2 != 0) {
						gl.get(i).x -= getGridSpacing(gv) / 2;
					}
				}
			}
		}
	}
	
	/**
	 * Paint a string character by character for grid mode...
	 * @param s
	 * @param xi
	 * @param y0
	 * @param f
	 * @param gv
	 * @param x0
	 * @param pi
	 * @param spaceAddon
	 * @param te
	 * @param g2d
	 */
	private void paintSpacedChars(String s, float xi, float y0, Font f, View gv, float x0, int pi, int[] spaceAddon, TabExpander te, Graphics2D g2d) {
		char[] chars = s.toCharArray();
		for (int i=0; i<chars.length; i++) {
			// Compute x0 manually for grid positioning of glyphs.
			Rectangle2D rect = f.getStringBounds(chars[i] + "", new FontRenderContext(null, true, true));
			// The X position comes from the document offset pi + i, not from the incoming x0, so
			// each character lands in its own comb cell.
			x0 = (float) ((pi + i) * getGridSpacing(gv));
			x0 -= getGridOffset(gv) * 2;
			// Compute x adjustment for centering each glyph within grid cell.
			x0 += (getGridSpacing(gv) - rect.getWidth()) / 2;
			// Add X adjustment for center alignment, not adding extra centering.
			if (getAlignment(gv) == ALIGN_CENTER) {
				int blanks = chars.length + getGridCount(gv);
				if (blanks % 2 != 0) {
					x0 -= getGridSpacing(gv) / 2;
				}
			}
			
			// Paint glyph.
			drawSegment(gv, new Segment(new char[] {chars[i]}, 0, 1), x0, y0, g2d, te, pi, spaceAddon);
		}		
	}
	

	/**
	 * Map into View space the point that corresponds to 'pos'.
	 */
	public Shape modelToView(GlyphView v, int pos, Position.Bias bias, Shape a) throws BadLocationException {
		// Update 'currentFont'...
		updateFont(v);
	
		Rectangle r = (a instanceof Rectangle) ? (Rectangle) a : a.getBounds();
		int p0 = v.getStartOffset();
		int p1 = v.getEndOffset();
		TabExpander te = v.getTabExpander();
		double scale = getScale(v);

		if (pos == p1) {
			// A position at the view's end maps to a zero-width caret at the right edge of the
			// allocation.
			return new Rectangle(r.x + r.width, r.y, 0, currentFont.getHeight());
		}
		if ((pos >= p0) && (pos <= p1)) {
			Segment s = ((TextRange) v).getText(p0, pos);
			int[] spaceAddon = getSpacingInfo(v);
			int width = (int) measureWidth(v, s, currentFont, r.x, te, p0, spaceAddon);
			SegmentPool.release(s);
			return new Rectangle(r.x + width, r.y, 0, (int) Math.round(scale * currentFont.getHeight()));
		}
		// Positions outside p0..p1 cannot be mapped.
		throw new BadLocationException("      - XfaRtGlyphPaint.modelToView() - CAN'T CONVERT!", p1);
	}

	/**
	 * Map Screen space to a model position.
	 */
	public int viewToModel(GlyphView v, float x, float y, Shape a, Position.Bias[] biasReturn) {
		// Update 'currentFont'...
		updateFont(v);
		
		Rectangle alloc = (a instanceof Rectangle) ? (Rectangle) a : a.getBounds();
		int p0 = v.getStartOffset();
		int p1 = v.getEndOffset();
		TabExpander te = v.getTabExpander();
		Segment text = ((TextRange) v).getText(p0, p1);
		int[] spaceAddon = getSpacingInfo(v);
		int offs = findBreakIndexWrapped(v, text, currentFont, alloc.x, (int) x, te, p0, true, spaceAddon);
        SegmentPool.release(text);
        int position = p0 + offs;
        // Keep the position before the end offset of this view.
        if (position == p1) position -= 1;
		biasReturn[0] = Position.Bias.Forward;
		return position;
	}

	/**
	 * Get the desired span for the given GlyphView for which this is a painter.
	 */
	public float getSpan(GlyphView v, int p0, int p1, TabExpander te, float x) {
		float width = 0;

		Document doc = v.getDocument();
		// The document's end position lies one past its length, so only a start beyond the text
		// yields zero span.
		if (p0 == doc.getEndPosition().getOffset()) {
			return width;
		}

		updateFont (v);
		Segment text = ((TextRange) v).getText(p0, p1);
		int[] spaceAddon = getSpacingInfo(v);
		width = measureWidth(v, text, currentFont, x, te, p0, spaceAddon);
		SegmentPool.release(text);
		return width;
	}

	/**
	 * Determine the best location to break. This method should return a value
	 * that is >= p0 and <= p1.
	 */
	public int getBoundedPosition(GlyphView v, int p0, float x, float len) {
		int offs;

		Document doc = v.getDocument();
		// At the end of the document the whole view counts as consumed.
		if (p0 == doc.getLength()) {
			return v.getEndOffset();
		}

		updateFont(v);
		TabExpander te = v.getTabExpander();
		Segment s = ((TextRange) v).getText(p0, v.getEndOffset());
		int[] spaceAddon = getSpacingInfo(v);
		offs = findBreakIndex(v, s, currentFont, x, x + len, te, p0, spaceAddon);
		SegmentPool.release(s);
		return p0 + offs;
	}

	int findBreakIndex(View v, Segment text, FontMetrics metrics, float x, float maxX, TabExpander te, int startPos, int[] spaceAddon) {
        // Fast path: if starting x is already beyond max, can't fit anything
        if (x >= maxX) return 0;

        final double scale = getScale(v);
		float currentWidth = x;
		char[] txt = text.array;
		int txtOffset = text.offset;
		int spaceAddonLeftoverEnd = -1;
		int spaceAddonBlockStart = 0;
		int spaceAddonBlockEnd = 0;
		int spaceAddon2 = 0;
		if (spaceAddon != null) {
            // spaceAddon layout: [0] extra width per stretched space, [1] last index that gets one
            // more unit, [2]..[3] the index range whose spaces are stretched. These are
            // paragraph-relative. globalOffset = paragraph start - startPos + text.offset turns
            // them into indices into text.array.
            final int relativeOffset = -startPos + txtOffset;
            int paragraphOffset = 0;
            final View parent = v != null ? v.getParent() : null;
            if ((v != null) && (parent != null)) {
                paragraphOffset = parent.getStartOffset();
            }
            final int globalOffset = relativeOffset + paragraphOffset;
			spaceAddon2 = (int) Math.round(scale * spaceAddon[0]);
			spaceAddonLeftoverEnd = spaceAddon[1] + globalOffset;
			spaceAddonBlockStart = spaceAddon[2] + globalOffset;
			spaceAddonBlockEnd = spaceAddon[3] + globalOffset;
		}

		int n = text.offset + text.count;
		for (int i = text.offset; i < n; i++) {
			if (txt[i] == '\t'
					|| ((spaceAddon2 != 0 || i <= spaceAddonLeftoverEnd) && txt[i] == ' '
							&& spaceAddonBlockStart <= i && i <= spaceAddonBlockEnd)) {
				// need to process tab here in order
				// to calculate it's length
				if (txt[i] == '\t') {
					if (te != null) {
						// The tab stop position is truncated to a whole pixel.
						currentWidth = (int) te.nextTabStop(currentWidth, startPos + i - txtOffset);
					} else {
						Rectangle2D charBounds = metrics.getStringBounds(spaceChars, 0, 1, measureGraphics);
						double charWidth = scale*charBounds.getWidth();
						currentWidth += charWidth;
					}
				} else if (txt[i] == ' ') {
					Rectangle2D charBounds = metrics.getStringBounds(spaceChars, 0, 1, measureGraphics);
					double charWidth = scale*charBounds.getWidth();
					currentWidth += charWidth + spaceAddon2;
					// one extra unit for spaces within the leftover range
					if (i <= spaceAddonLeftoverEnd) currentWidth += scale;
				}
			} else {
				Rectangle2D charBounds = metrics.getStringBounds(txt, i, i + 1, measureGraphics);
				if (charBounds != null) {
					double charWidth = scale*charBounds.getWidth();
					currentWidth += charWidth;
				}

			}
			// The text overflowed at char i. The index backs off until the prefix, measured with
			// rounded widths, fits within maxX - x.
			if (maxX < currentWidth) {
				int index = (i - txtOffset);
				while (index > 0) {
                    Rectangle2D charBounds = metrics.getStringBounds(txt, txtOffset, txtOffset + index, measureGraphics);
					double charWidth = (int) Math.round(charBounds.getWidth());
					charWidth *= scale;
                    if (charWidth > (maxX - x)) {
						index--;
					} else {
						break;
					}
				}
				// Move the break past any following whitespace.
				int whitespaceIndex = index;
				int lengthcnt = text.count;
				while (whitespaceIndex < lengthcnt
						&& Character
								.isWhitespace(txt[whitespaceIndex + text.offset])) {
					whitespaceIndex++;
				}
				if (whitespaceIndex > index) {
					index = whitespaceIndex;
				}
				return index;
			}
		}
		return text.count;
	}
	
	int findBreakIndexWrapped(View v, Segment text, FontMetrics metrics, float x, float maxX,
			TabExpander te, int startPos, boolean wordWrap, int[] spaceAddon) {
		
		// Fast path: if starting x is already beyond max, can't fit anything
		if (x >= maxX) return 0;
		
		final double scale = getScale(v);
		float currentWidth = x;
		char[] txt = text.array;
		int txtOffset = text.offset;
		int txtCnt = text.count;
		int spaceAddonLeftoverEnd = -1;
		int spaceAddonBlockStart = 0;
		int spaceAddonBlockEnd = 0;
		int spaceAddon2 = 0;
		if (spaceAddon != null) {
			final int relativeOffset = -startPos + txtOffset;
			int paragraphOffset = 0;
			View parent = v != null ? v.getParent() : null;
			if ((v != null) && (parent != null)) {
				paragraphOffset = parent.getStartOffset();
			}
			final int globalOffset = relativeOffset + paragraphOffset;
			spaceAddon2 = (int) Math.round(scale * spaceAddon[0]);
			spaceAddonLeftoverEnd = spaceAddon[1] + globalOffset;
			spaceAddonBlockStart = spaceAddon[2] + globalOffset;
			spaceAddonBlockEnd = spaceAddon[3] + globalOffset;
		}
		
		int n = text.offset + text.count;
		for (int i = text.offset; i < n; i++) {
			if (txt[i] == '\t' || ((spaceAddon2 != 0 || i <= spaceAddonLeftoverEnd) && txt[i] == ' ' && spaceAddonBlockStart <= i && i <= spaceAddonBlockEnd)) {
				// need to process tab here in order
				// to calculate it's length
				if (txt[i] == '\t') {
					if (te != null) {
						currentWidth = (int) te.nextTabStop(currentWidth, startPos + i - txtOffset);
					} else {
						Rectangle2D charBounds = metrics.getStringBounds(spaceChars, 0, 1, measureGraphics);
						double charWidth = scale*charBounds.getWidth();
						currentWidth += charWidth;
					}
				} else if (txt[i] == ' ') {
					Rectangle2D charBounds = metrics.getStringBounds(spaceChars, 0, 1, measureGraphics);
					double charWidth = scale*charBounds.getWidth();
					currentWidth += charWidth + spaceAddon2;
					// one extra unit for spaces within the leftover range
					if (i <= spaceAddonLeftoverEnd) currentWidth += scale;
				}
			} else {
				Rectangle2D charBounds = metrics.getStringBounds(txt, i, i + 1, measureGraphics);
				if (charBounds != null) {
					double charWidth = scale*charBounds.getWidth();
					currentWidth += charWidth;
				}
				if (isGridMode(v)) {
					// In grid mode the width after char i is (i+1) cells. The break falls before
					// or after i depending on whether maxX passes the cell's midpoint. Example:
					// with a cell of 10 and i=3, the width is 40. maxX 37 returns 4, while maxX 33
					// returns 3.
					currentWidth = (float) ((i * getGridSpacing(v)) + getGridSpacing(v));
					if (maxX < currentWidth) {
						if (maxX < (currentWidth - getGridSpacing(v) / 2.0)) {
							return i;
						} else {
							return i + 1;
						}
					}
				}
			}
			if (maxX < currentWidth) {
				int index;
				if (wordWrap) {
					// index = the letter that will appear after the line break
					index = (i + 1) - txtOffset;
					Rectangle2D charBounds = metrics.getStringBounds(txt, txtOffset, txtOffset + index, measureGraphics);
					float charWidth = (float) (scale*charBounds.getWidth());
					if ((maxX - x) < charWidth) { //  find best breaking point
						int indexFound = 0;
						while (index > 0) { // start breaking from index=index -1
							charBounds = metrics.getStringBounds(txt, txtOffset, txtOffset + index - 1, measureGraphics);
							float charWidthLeft = index > 1 ? (float) (scale*charBounds.getWidth()) : 0;
							if ((maxX - x) < charWidthLeft) {// we need to break even before index-1
								charWidth = charWidthLeft;
								index--;
							}
							else {
								if (maxX - x - charWidthLeft < charWidth - (maxX - x)) {
									index--;
									indexFound=index;
								} else
									indexFound=index;
								break;
							}
						}
						// If even one char does not fit, 0 is returned.
						return indexFound;
					}
				} else {
					index = (i - txtOffset);
					while (index > 0) {
                        Rectangle2D charBounds1 = metrics.getStringBounds(txt, txtOffset, txtOffset + index, measureGraphics);
						double charWidth = scale * (int) Math.round(charBounds1.getWidth());
						if (charWidth > (maxX - x)) {
							index--;
						} else {
							break;
						}
					}
				}
				return index;
			}
		}
		return txtCnt;
	}

	/**
	 * This always returns null, so every spaceAddon branch in the measuring and drawing methods
	 * stays inactive with this code.
	 */
	public static int[] getSpacingInfo (GlyphView gv) {
		return null;
	}
	

	public float measureWidth(View v, Segment s, FontMetrics m, float x, TabExpander te, int p0, int[] spaceAddon) {
		float currentWidth = x;
		char[] txt = s.array;
		// The whole backing array is turned into a string, so the getStringBounds ranges below use
		// array indices directly, not offsets within s.
		String stxt = new String(txt);
		int txtOffset = s.offset;
		int spaceAddonLeftoverEnd = -1;
		int spaceAddonBlockStart = 0;
		int spaceAddonBlockEnd = 0;
		int spaceAddon2 = 0;
		if (spaceAddon != null) {
			final int relativeOffset = -p0 + txtOffset;
			int paragraphOffset = 0;
			View parent = (v != null) ? v.getParent() : null;
			if ((v != null) && (parent != null)) {
				paragraphOffset = parent.getStartOffset();
			}
			final int globalOffset = relativeOffset + paragraphOffset;
			spaceAddon2 = spaceAddon[0];
			spaceAddonLeftoverEnd = spaceAddon[1] + globalOffset;
			spaceAddonBlockStart = spaceAddon[2] + globalOffset;
			spaceAddonBlockEnd = spaceAddon[3] + globalOffset;
		}

		int cutStart = 0;
		int n = s.offset + s.count;
		for (int i = txtOffset; i < n; i++) {
			// Plain characters pile up in cutStart and are measured together when a tab, a
			// stretched space, a line break or the end of the text is reached.
			if (txt[i] == '\t' || ((spaceAddon2 != 0 || i <= spaceAddonLeftoverEnd) && txt[i] == ' ' && spaceAddonBlockStart <= i && i <= spaceAddonBlockEnd)) {

				Rectangle2D charBounds = m.getStringBounds(stxt,
						i - cutStart, i, measureGraphics);
				currentWidth += charBounds.getWidth();
				cutStart = 0;
				// need to process tab here in order
				// to calculate it's length
				if (txt[i] == '\t') {
					if (te != null) {
						currentWidth = te.nextTabStop(currentWidth, p0 + i
								- txtOffset);
					} else {
						charBounds = m.getStringBounds(spaceChars, 0, 1,
								measureGraphics);
						// The running width is truncated to a whole pixel after each tab or space.
						currentWidth = (int) (float) (currentWidth + charBounds.getWidth());
					}
				} else if (txt[i] == ' ') {
					charBounds = m.getStringBounds(spaceChars, 0, 1,
							measureGraphics);
					currentWidth = (int) (float) (currentWidth + (charBounds.getWidth() + spaceAddon2));
					// one extra unit for spaces within the leftover range
					if (i <= spaceAddonLeftoverEnd) currentWidth += (float) 1;
				}
			} else {
				if (txt[i] == '\n') {
					Rectangle2D charBounds = m.getStringBounds(stxt, i
							- cutStart, i, measureGraphics);
					if (charBounds != null) {
						currentWidth += (float) charBounds.getWidth();
						cutStart = 0;
					}
				} else {
					cutStart++;
				}
			}
		}

		// remaining part of s
		if (cutStart > 0) {
			Rectangle2D charBounds = m.getStringBounds(stxt, n - cutStart, n,
					measureGraphics);
			if (charBounds != null) {
				currentWidth += charBounds.getWidth();
			}
		}
		
		// Compute result (as X value delta).
		float resultX = (currentWidth-x) * ((float) getScale(v));
		/*
		 * In grid mode the width is one grid cell per pending glyph
		 * (cutStart), regardless of the measured glyph widths.
		 */
		if (isGridMode(v)) {
			// Grid mode positioning -- forced.
			resultX = (float) (getGridSpacing(v) * cutStart);
		}
		
		return resultX;
	}

	/**
	 * Text between tabs, stretched spaces and line breaks is drawn with one drawString call. x
	 * then jumps to the accumulated width for the next piece. The final X position is returned.
	 */
	float drawSegment(View v, Segment s, float x, float y, Graphics2D g, TabExpander te, int p0, int[] spaceAddon) {
		float currentWidth = x;
		char[] txt = s.array;
		String txt1 = new String(txt);
		int txtOffset = s.offset;
		int cutStart = 0;
		int selectedStart = s.offset;
		int spaceAddonLeftoverEnd = -1;
		int spaceAddonBlockStart = 0;
		int spaceAddonBlockEnd = 0;
		int spaceAddon2 = 0;
		if (spaceAddon != null) {
			final int relativeOffset = -p0 + txtOffset;
			int paragraphOffset = 0;
            View parent = (v != null) ? v.getParent() : null;
			if ((v != null) && (parent != null)) {
				paragraphOffset = parent.getStartOffset();
			}
			final int globalOffset = relativeOffset + paragraphOffset;
			spaceAddon2 = spaceAddon[0];
			spaceAddonLeftoverEnd = spaceAddon[1] + globalOffset;
			spaceAddonBlockStart = spaceAddon[2] + globalOffset;
			spaceAddonBlockEnd = spaceAddon[3] + globalOffset;
		}

		// draw
		double scale = getScale(v);
		int n = s.offset + s.count;
		for (int i = txtOffset; i < n; i++) {
			if (txt[i] == '\t' || ((spaceAddon2 != 0 || i <= spaceAddonLeftoverEnd) && txt[i] == ' ' && spaceAddonBlockStart <= i && i <= spaceAddonBlockEnd)) {
				if (cutStart > 0) {
					g.drawString(txt1.substring(selectedStart, selectedStart
							+ cutStart), x, y);
					currentWidth += scale*currentFont.getStringBounds(txt1,
							selectedStart, selectedStart + cutStart, measureGraphics).getWidth();
					cutStart = 0;
				}
				// need to process tab here in order
				// to calculate it's length
				selectedStart = i + 1;
				if (txt[i] == '\t') {
					if (te != null) {
						currentWidth = te.nextTabStop(currentWidth, p0 + i - txtOffset);
					} else {
						Rectangle2D charBounds = currentFont.getStringBounds(spaceChars, 0, 1, measureGraphics);
						currentWidth = (int) (float) (currentWidth + scale*charBounds.getWidth());
					}
				} else if (txt[i] == ' ') {
					Rectangle2D charBounds = currentFont.getStringBounds(spaceChars, 0, 1, measureGraphics);
					currentWidth += scale*(charBounds.getWidth() + spaceAddon2);
					// one extra unit for spaces within the leftover range
					if (i <= spaceAddonLeftoverEnd) currentWidth += (float) 1;
				}
				x = currentWidth;

			} else {
				// Line breaks are not drawn. They only flush the pending text.
				if (txt[i] == '\n' || txt[i] == '\r') {
					if (cutStart > 0) {
						g.drawString(txt1.substring(selectedStart, selectedStart + cutStart), x, y);
						Rectangle2D charBounds = currentFont.getStringBounds(txt1, selectedStart, selectedStart + cutStart, measureGraphics);
						currentWidth += scale*charBounds.getWidth();
						cutStart = 0;
					}
					selectedStart = i + 1;
					x = currentWidth;
				} else {
					cutStart++;
				}
			}
		}
		if (cutStart > 0) {
			g.drawString(txt1.substring(selectedStart, selectedStart + cutStart), x, y);
			Rectangle2D charBounds = currentFont.getStringBounds(txt1, selectedStart, selectedStart + cutStart, measureGraphics);
			currentWidth += scale*charBounds.getWidth();
		}

		return currentWidth;
	}
	
	/** Determine if we're viewing a 'TextFieldWidget' with comb cells (grid mode), or a regular text field. Used to adjust rendering.
	 * @param gv
	 * @return
	 */
	private boolean isGridMode(View gv) {
		// Grid (comb) mode applies only when the context is a TextFieldWidget set up as a comb
		// field.
		AnnotationShape field = ((XfaFontDocument) gv.getDocument()).getXfaContext();
		
		if (field instanceof TextFieldWidget) {
			return ((TextFieldWidget) field).isCombField();
		}
		
		return false;
	}
	
	private int getGridCount(View gv) {
		AnnotationShape field = ((XfaFontDocument) gv.getDocument()).getXfaContext();
		
		if (field instanceof TextFieldWidget) {
			return ((TextFieldWidget) field).getMaxLength();
		}
		
		// -1 means there is no comb field, which getGridSpacing also uses.
		return -1;
	}
	
	private double getGridSpacing(View gv) {
		AnnotationShape field = ((XfaFontDocument) gv.getDocument()).getXfaContext();
		
		if (field instanceof TextFieldWidget) {
			return ((TextFieldWidget) field).getCombWidth()*getScale(gv);
		}
		
		return -1;
	}
	
	private double getGridOffset(View gv) {
		AnnotationShape field = ((XfaFontDocument) gv.getDocument()).getXfaContext();
		
		if (field instanceof TextFieldWidget) {
			return ((TextFieldWidget) field).getCombOffset()*getScale(gv);
		}
		
		return 0;
	}
	

	/**
	 * Get the paragraph alignment of the view.
	 * @param gv
	 * @return 0 - ALign Left;
	 * 1 - Align Center;
	 * 2 - Align Right;
	 * 3 - Align Justified.
	 */
	private int getAlignment(View gv) {
		return StyleConstants.getAlignment(gv.getAttributes());
	}
}
