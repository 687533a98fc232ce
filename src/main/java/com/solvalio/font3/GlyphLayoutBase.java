/*
 * Lays out text line by line into glyph entries for a GlyphSource. Each added line is decoded
 * through the subclass's encoding and turned into entries by createGlyph, and the glyph boxes are
 * merged into the shared bounds. The stored lines are the runs that getRuns returns, and
 * createLayout copies them into a RunLayout, which is wrapped in RotatedFontMetrics for rotated
 * text. Rotation changes every position computation: advances move onto the negative y axis and
 * glyphs are centred on the default width. Subclasses supply the encoding, the glyph creation, the
 * character widths and the mapped test.
 */
package com.solvalio.font3;

import com.solvalio.font.embed.EncodedText;
import com.solvalio.font.embed.TextEncoding;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.util.LicenseValidator;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class GlyphLayoutBase extends GlyphSource {

	protected List<List<GlyphEntry>> lines = new ArrayList<List<GlyphEntry>>();

	public GlyphLayoutBase(GraphicsParams gp) {
		super(gp);
	}

	@Override
	protected FontMetrics2 createLayout() {
		// Each line is copied, so lines added later do not change a layout that has already been
		// handed out.
		List<List<GlyphEntry>> lines2 = new ArrayList<List<GlyphEntry>>();
		for (List<GlyphEntry> line: lines) {
			lines2.add(new ArrayList<GlyphEntry>(line));
		}
		
		if (isRotated()) {
			return new RotatedFontMetrics(new RunLayout(lines2));
		}
		
		return new RunLayout(lines2);
	}
	
	protected void addLine(char[] chars) {
		lines.add(layoutLine(chars));
	}
	
	/**
	 * A null input yields an empty line and leaves bounds untouched.
	 */
	private List<GlyphEntry> layoutLine(char [] chars) {
		ArrayList<GlyphEntry> line = new ArrayList<GlyphEntry>();
		if (chars == null)
			return line;

		// The characters go to bytes and back through the encoding so that mapped codes, decoded
		// characters, per-glyph strings and the space mask line up index by index.
		byte [] mapped = PdfString.toBytes(new String(chars));
		EncodedText enc = getEncoding().fromBytes(mapped);
		char []mapped2 = enc.getMapped(false);
		char []decoded = enc.getDecoded(false);
		List<String> codeMapping = enc.toStringList();
		boolean []spaceMask = enc.getSpaceMask();
		Iterator<String> mapStr = codeMapping.iterator();
		try {
			for (int i = 0; i < mapped2.length; i++) {
				// Once the string list runs out, the remaining mapped codes are skipped and
				// produce no entry.
				if (!mapStr.hasNext())
					continue;
				
				String mapStr2 = mapStr.next();
				
				GlyphSource.GlyphEntry entry = createGlyph(mapped2[i], decoded[i], mapStr2, line, spaceMask[i]);
				
				// A bounds with no width and no height is replaced by the first glyph's box
				// instead of being unioned with it.
				if (bounds.getWidth() == 0 && bounds.getHeight() == 0) {
					bounds = getGlyphBounds(entry);
				} else {
					bounds.add(getGlyphBounds(entry));
				}	
			}
		} catch (GlyphException e) {
			// A GlyphException ends the line early; entries created before it are kept.
			if (LicenseValidator.isDebugEnabled()) {
				System.out.println("inStr: " + new String(chars));
				e.printStackTrace();
			}
		}
		return line;
	}

	protected abstract GlyphEntry createGlyph(char mapped, char decoded, String mapStr2, List<GlyphEntry> line, boolean spaceMask) throws GlyphException;

	protected abstract TextEncoding getEncoding();

	public Point2D getOrigin(double advance) {
		if (isRotated()) {
			// Rotated text runs downward: x centres the glyph on the default width, and y drops by
			// the advance plus the ascent.
			return new Point2D.Double(-getDefaultWidth()/2, -advance - getFont().getAscent());
		}
		return new Point2D.Double(advance, 0);
	}
	
	public Rectangle2D getGlyphBounds(GlyphEntry entry) {
		if (isRotated()) {
			Point2D org = new Point2D.Double(-getDefaultWidth()/2, -entry.x - getLineAdvance(entry));
			return new Rectangle2D.Double(org.getX(), org.getY(), getGlyphAdvance(entry), getLineAdvance(entry));			
		}
		Point2D org = getOrigin(entry.x);
		return new Rectangle2D.Double(org.getX(), org.getY() - getFont().getDescent(), getGlyphAdvance(entry), getLineAdvance(entry));
	}
	

	private double getLineAdvance(GlyphEntry entry) {
		return getCursorWidth();
	}

	private double getGlyphAdvance(GlyphEntry entry) {
		if (isRotated())
			return getDefaultWidth();
		return entry.width;
	}

	protected double getDefaultWidth() {
		FontBase2 font = getFont();
		if (font instanceof SimpleFont2)
			return ((SimpleFont2) font).defaultWidth * getFont().getSize()/1000f;
		return 0;
	}


	@Override
	public double getHeight() {
		// Uses the width of whatever the space decodes to, and falls back to the font's scale when
		// that width is 0.
		EncodedText spaceEnc = getEncoding().fromString(" ");
		char []decoded = spaceEnc.getDecoded(true);
		char spaceChar = ' ';
		if (decoded != null)
			spaceChar = decoded[0];
		
		double height = getCharWidth(spaceChar);
		if (height == 0)
			height = getFont().getScale();
		
		return height;
	}

	protected abstract double getCharWidth(char c);

	@Override
	public double[] getOffsets() {
		// Rotated text advances along negative y, so the cursor becomes a downward offset.
		if (isRotated())
			return new double [] { 0, -cursor } ;
		return new double [] { cursor, 0 } ;
	}

	@Override
	public boolean isRightToLeft() {
		// Returns true only when isMapped holds for every entry, which includes the case of having
		// no entries at all.
		for (List<GlyphEntry> line: lines) {
			for (GlyphEntry entry: line) {
				if (isMapped(entry.charCode, entry.fontKey))
					continue;
				return false;
			}
		}
		return true;
	}

	protected abstract boolean isMapped(char mapped, char decoded);

	@Override
	public List<List<GlyphEntry>> getRuns() {
		return lines;
	}

}
