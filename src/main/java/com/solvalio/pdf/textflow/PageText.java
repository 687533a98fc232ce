/*
 * Holds the text of one page, built once from extracted text runs and then queried for search,
 * selection and text extraction. The constructor drops runs that have no area or only empty or
 * space text, groups the rest by angle, puts the largest group first and orders each group's
 * blocks with ReadingOrder into a RotatedGroup. Searches run a regular expression over a string
 * built from the page, map each match's character offsets back to positions with positionAt, and
 * turn the span into a SelectionCache whose text, shape and quadrilaterals become text positions
 * through the page and display transforms. Selection and hit-test methods first map incoming
 * points through the inverse page transform into the space of the runs.
 */
package com.solvalio.pdf.textflow;

import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.TextPositionWithContext;
import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.textflow.ContentElement.Position2;
import com.solvalio.pdf.textflow.ReadingOrder.AngleGroup;
import com.solvalio.util.LicenseValidator;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class keeps track of the text extracted from a page.  The text runs are grouped by angle and arranged in reading order.
 */
public class PageText extends Element2 {
	/**
	 * The groups of text blocks on this page, one per text angle.
	 */
	private List<RotatedGroup> blocks = new ArrayList<RotatedGroup>();

	/**
	 * The bounds of the text on this page.
	 */
	private Rectangle2D bounds;

	/**
	 * The page transform given at construction.
	 */
	private AffineTransform pageTransform;
	
	/**
	 * The inverse of the page transform, or null if it is not invertible.
	 */
	private AffineTransform inverseTransform;
	
	/**
	 * The inverse of the display transform, or the identity if it is not invertible.
	 */
	private AffineTransform inverseDisplayTransform;
	
	/**
	 * The display transform given at construction.
	 */
	private AffineTransform displayTransform;

	/**
	 * The ligature character and each spelled letter may be followed by a soft hyphen and up to
	 * two spaces, so a word broken at a line end still matches; fi accepts U+FB01 or the letters
	 * f, i.
	 */
	private static String fiPattern = "((\uFB01(\\u00AD {0,2})?)|(f(\\u00AD {0,2})?i(\\u00AD {0,2})?))";
	private static String flPattern = "((\uFB02(\\u00AD {0,2})?)|(f(\\u00AD {0,2})?l(\\u00AD {0,2})?))";
	private static String ffPattern = "((\uFB00(\\u00AD {0,2})?)|(f(\\u00AD {0,2})?f(\\u00AD {0,2})?))";
	/**
	 * Besides its own character and the spelled letters, ffi also accepts the mixed forms of the
	 * ff ligature then i, and f then the fi ligature.
	 */
	private static String ffiPattern = "((\uFB03(\\u00AD {0,2})?)|(f(\\u00AD {0,2})?f(\\u00AD {0,2})?i(\\u00AD {0,2})?)|(\uFB00(\\u00AD {0,2})?i(\\u00AD {0,2})?)|(f(\\u00AD {0,2})?\uFB01(\\u00AD {0,2})?))";
	/**
	 * As with ffi, ffl also accepts the ff ligature then l, or f then the fl ligature.
	 */
	private static String fflPattern = "((\uFB04(\\u00AD {0,2})?)|(f(\\u00AD {0,2})?f(\\u00AD {0,2})?l(\\u00AD {0,2})?)|(\uFB00(\\u00AD {0,2})?l(\\u00AD {0,2})?)|(f(\\u00AD {0,2})?\uFB02(\\u00AD {0,2})?))";

	/**
	 * The same Position2 object is both ends of emptyRange, and that single array goes to every
	 * caller of hitTestRange on a page without lines.
	 */
	private static final Position2 startCursor = new Position2(0);
	private static final Position2[] emptyRange = new Position2[] { startCursor, startCursor };

	/**
	 * Named search pattern strings for ligatures.
	 * Each item matches either the ligature character or its textual representation.
	 */
	public static enum Ligature {
		/**
		 * Declared longest first: appendLigature takes the first constant whose text starts at the
		 * offset, so "ffi" is matched as FFI before FF or FI can claim its first letters.
		 */
		FFI("ffi", '\uFB03', PageText.ffiPattern),
		FFL("ffl", '\uFB04', PageText.fflPattern),
		FI ("fi", '\uFB01', PageText.fiPattern),
		FL ("fl", '\uFB02', PageText.flPattern),
		FF ("ff", '\uFB00', PageText.ffPattern);

		private String text;
		private char character;
		private String pattern;


		Ligature(String aText, char aChar, String aPattern){
			text = aText;
			character = aChar;
			pattern = aPattern;
		}

		/**
		 * The textual representation of a ligature character, such as ffi
		 */
		public String getText() {
			return text;
		}
		
		/**
		 * Returns the ligature character itself, such as \uFB03
		 */
		public char getCharacter() {
			return character;
		}
		
		/**
		 * Returns the pattern portion of the regular expression which matches
		 * the ligature character itself or its textual representation.
		 */
		public String getPattern() {
			return pattern;
		}
		
	}


	/**
	 * Create a page text with the given content.
	 * @param en the text runs extracted from a page
	 * @param displayAt the display transform
	 * @param composite the page transform
	 */
	public PageText(List<TextRunNode> en, AffineTransform displayAt,  AffineTransform composite) {
		// Both transforms and their inverses are set before the runs are used; a non-invertible
		// page transform leaves inverseTransform null, a non-invertible display transform falls
		// back to identity.
		setPageTransform(composite);
		setDisplayTransform(displayAt);
		List<TextRunNode> actual = new ArrayList<TextRunNode>();
		Iterator<TextRunNode> it = en.iterator();
		while (it.hasNext()) {
			TextRunNode tr = it.next();
			// Only runs with an area, some content and at least one non-space character enter
			// reading order; the others are dropped for good.
			if (tr.hasArea() && !tr.isEmpty() && tr.hasNonSpaceText())
				actual.add(tr);
		}
		List<AngleGroup> groups = ReadingOrder.groupByAngle(actual);
		// Largest angle group first, so the dominant text direction gets the lowest group index;
		// Collections.sort is stable, so groups of equal size keep the order groupByAngle gave
		// them.
		Collections.sort(groups, new Comparator<AngleGroup>() {

			@Override
			public int compare(AngleGroup o1, AngleGroup o2) {
				// Descending by item count: sizes 5 and 3 give -1, putting the group of 5 first.
				return o1.items.size() > o2.items.size() ? -1 : o1.items.size() == o2.items.size() ? 0 : 1;
			}
		});
		Iterator<AngleGroup> bars = groups.iterator();
		ReadingOrder ro = new ReadingOrder();
		while (bars.hasNext()) {
			AngleGroup bar = bars.next();
			Iterator<TextRunNode> eit = bar.items.listIterator();
			List<Block> blk = new ArrayList<Block>();
			while (eit.hasNext()) {
				// Each run becomes its own block, and ReadingOrder decides the order of these
				// blocks within the angle group.
				TextBlock2 b = new TextBlock2(eit.next());
				blk.add(b);
			}
			List<Block> order = ro.order(blk);
			blocks.add(new RotatedGroup(order, bar.angle));
		}
	}

	/**
	 * Maps a point through the inverse page transform; when that transform is not invertible the
	 * point is returned as given.
	 */
	private Point2D inverseTransformPoint(Point2D pt) {
		if (inverseTransform != null)
			return inverseTransform.transform(pt, null);
		return pt;
	}
	
	/**
	 * Maps a point through the inverse display transform, which setDisplayTransform has set to
	 * identity if the display transform cannot be inverted.
	 */
	Point2D transformPoint(Point2D pt) {
		if (inverseDisplayTransform != null)
			return inverseDisplayTransform.transform(pt, null);
		return pt;
	}

	/**
	 * Returns all text positions in this page.
	 * @param pageIndex index of this page
	 * @return always non-null vector of all located glyphs
	 * @see #findTextPositions(String, boolean, boolean, int) 
	*/
	public Vector<TextPosition> getAllTextPositions(int pageIndex) {
		Vector<GlyphRun> frags = new Vector<GlyphRun>();
		try {
			// A failed collection is swallowed and printed only in debug mode, so the caller gets
			// a non-null vector built from frags as it stands.
			collectGlyphs(frags);
		} catch (ExtractionException e) {
			if (LicenseValidator.isDebugEnabled())
				e.printStackTrace();
		}
		return toTextPositions(frags, pageIndex);
	}

	public List<TextFragment> findMatches(String str, int pageIndex, boolean caseSensitive, boolean wholeWord) {
		Pattern p = literalPattern(str, caseSensitive, wholeWord);
		ArrayList<TextFragment> coll = new ArrayList<TextFragment>();
		try {
			// The ExtractionException is swallowed like in getAllTextPositions, so the list may be
			// empty but never null.
			findMatches(coll, p, pageIndex);
		} catch (ExtractionException e) {
			if (LicenseValidator.isDebugEnabled())
				e.printStackTrace();
		}
		return coll;
	}

	public Vector<TextPositionWithContext> findMatchesWithContext(String str, int pageIndex, boolean caseSensitive, boolean wholeWord) {
		List<TextFragment> frags = findMatches(str, pageIndex, caseSensitive, wholeWord);
		Vector<TextPositionWithContext> ret = new Vector<TextPositionWithContext>();
		for (TextFragment frag : frags) {
			// TextFragment.toTextPosition transforms shape and quads by the display transform and
			// pairs them with the page transform times the inverse display transform.
			ret.add(frag.toTextPosition(pageTransform, displayTransform, pageIndex));
		}
		return ret;
	}

	public List<GlyphRun> findRanges(String str, boolean caseSensitive, boolean wholeWord, int pageIndex) {
		Pattern p = literalPattern(str, caseSensitive, wholeWord);
		return findRangesByPattern(p, pageIndex);
	}

	public Vector<TextPosition> findTextPositions(String str, boolean caseSensitive, boolean wholeWord, int pageIndex) {
		List<GlyphRun> col = findRanges(str, caseSensitive, wholeWord, pageIndex);
		return toTextPositions(col, pageIndex);
	}

	public Vector<TextPositionWithContext> matchPatternWithContext(Pattern pattern, int pageIndex) {
		// Regular-expression search runs over getPlainText, built by appendText; each match's
		// character offsets are handed to positionAt.
		String plain = getPlainText();
		Matcher matcher = pattern.matcher(plain);
		Vector<TextPositionWithContext> ret = new Vector<TextPositionWithContext>();
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			// rcur is the position just after the match, so the selection covers start up to but
			// not including end.
			Position2 lcur = positionAt(start);
			Position2 rcur = positionAt(end); // end excluded
			SelectionCache ts = new SelectionCache(this, lcur, rcur);
			// Context before the match is the text from the start of the range around lcur up to
			// lcur.
			String text = textFrom(lcur);
			// Context after the match runs from rcur to the end of the range around the last
			// matched character.
			String s = textBetween(positionAt(end-1), rcur);
			TextFragment frag = new TextFragment(pageIndex, text, ts.getText(), s, ts.getShape(), ts.getQuadrilaterals(), ts.getSpacing()); 
			ret.add(frag.toTextPosition(pageTransform, displayTransform, pageIndex));
		}
		return ret;
	}

	public Vector<TextPositionWithContext> searchWithContext(String str, int pageIndex, boolean caseSensitive, boolean wholeWord) {
		Pattern pattern = phrasePattern(str, caseSensitive, wholeWord);
		// Phrase search uses the text built by appendPlain, not getPlainText, against the pattern
		// from phrasePattern.
		String plain = getTextForSearch();
		Matcher matcher = pattern.matcher(plain);
		Vector<TextPositionWithContext> ret = new Vector<TextPositionWithContext>();
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			Position2 lcur = positionAt(start);
			Position2 rcur = positionAt(end); // end excluded
			// When both offsets land on the same position the end is advanced one step, so the
			// selection is not empty.
			if (lcur.equalsPosition(rcur))
				rcur.advance();
			SelectionCache ts = new SelectionCache(this, lcur, rcur);
			String text = textFrom(lcur);
			String s = textBetween(positionAt(end-1), rcur);
			TextFragment frag = new TextFragment(pageIndex, text, ts.getText(), s, ts.getShape(), ts.getQuadrilaterals(), ts.getSpacing()); 
			ret.add(frag.toTextPosition(pageTransform, displayTransform, pageIndex));
		}
		return ret;
	}

	private String textFrom(Position2 pos) {
		try {
			// rangeAt maps pos to its range within its line group; the selection from that range's
			// start to pos gives the leading context.
			Position2[] pp = rangeAt(pos);
			SelectionCache ts = new SelectionCache(this, pp[0], pos);
			return ts.getText();
		} catch (ExtractionException e) {
			// The failure goes to LicenseValidator.rethrowIfDev wrapped in a RuntimeException; if
			// that returns, the context is empty.
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
			return "";
		}
	}

	private String textBetween(Position2 end, Position2 pos) {
		try {
			// The range around the end position supplies the stop, so the selection runs from pos
			// to the end of that range.
			Position2[] pp = rangeAt(end);
			SelectionCache ts = new SelectionCache(this, pos, pp[1]);
			return ts.getText();
		} catch (ExtractionException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
			return "";
		}
	}

	public Vector<TextPosition> findPatternRanges(Pattern pattern, int pageIndex) {
		// Same mapping as matchPatternWithContext over getPlainText, but each match becomes a
		// GlyphRun with no before or after text.
		String plain = getPlainText();
		Matcher matcher = pattern.matcher(plain);
		Vector<TextPosition> ret = new Vector<TextPosition>();
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			Position2 lcur = positionAt(start);
			Position2 rcur = positionAt(end); // end excluded
			SelectionCache ts = new SelectionCache(this, lcur, rcur);
			GlyphRun frag = new GlyphRun(ts.getText(), ts.getShape(), ts.getSpacing(), ts.getQuadrilaterals()); 
			ret.add(frag.toTextPosition(pageTransform, displayTransform, pageIndex));
		}
		return ret;
	}

	/**
	 * Search in the logical page text view.
	 */
	public Vector<TextPosition> searchTextPositions(String str, boolean caseSensitive, boolean wholeWord, int pageIndex) {
		Pattern pattern = phrasePattern(str, caseSensitive, wholeWord);
		// Same matching and empty-span advance as searchWithContext, without context strings.
		String plain = getTextForSearch();
		Matcher matcher = pattern.matcher(plain);
		Vector<TextPosition> ret = new Vector<TextPosition>();
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			Position2 lcur = positionAt(start);
			Position2 rcur = positionAt(end); // end excluded
			if (lcur.equalsPosition(rcur))
				rcur.advance();
			SelectionCache ts = new SelectionCache(this, lcur, rcur);
			GlyphRun frag = new GlyphRun(ts.getText(), ts.getShape(), ts.getSpacing(),  ts.getQuadrilaterals());
			ret.add(frag.toTextPosition(pageTransform, displayTransform, pageIndex));
		}

		return ret;
	}	


	/**
	 * Converts every run through the page and display transforms, keeping the input order.
	 */
	private Vector<TextPosition> toTextPositions(List<GlyphRun> col, int pageIndex) {
		Vector<TextPosition> ret = new Vector<TextPosition>();
		Iterator<GlyphRun> it = col.iterator();
		while(it.hasNext()) {
			GlyphRun frag = it.next();
			ret.add(frag.toTextPosition(pageTransform, displayTransform, pageIndex));
		}
		return ret;
	}

	public List<GlyphRun> findAll(String str) {
		// The string lists delimiter characters; each maximal run of other characters is one hit.
		Pattern p = wordPattern(str);
		return findRangesFor(p);
	}

	public Vector<TextPosition> findPositions(String str, int pageIndex) {
		List<GlyphRun> col = findAll(str);
		return toTextPositions(col, pageIndex);
	}

	private List<GlyphRun> findRangesFor(Pattern p) {
		Vector<GlyphRun> ret = new Vector<GlyphRun>();
		
		try {
			// An ExtractionException is printed only in debug mode and whatever ret holds is
			// returned.
			findRanges(ret, p);
		} catch (ExtractionException e) {
			if (LicenseValidator.isDebugEnabled())
				e.printStackTrace();
		}
		return ret;
	}

	public List<GlyphRun> findRangesByPattern(Pattern pattern, int pageIndex) {
		Vector<GlyphRun> ret = new Vector<GlyphRun>();
		try {
			findRanges(ret, pattern);
		} catch (ExtractionException e) {
			if (LicenseValidator.isDebugEnabled())
				e.printStackTrace();
		}
		return ret;
	}

	public Vector<TextPosition> findTextPositionsByPattern(Pattern pattern, int pageIndex) {
		List<GlyphRun> col = findRangesByPattern(pattern, pageIndex);
		return toTextPositions(col, pageIndex);
	}

	/**
	 * Builds a pattern matching runs of characters that are not in the given string.
	 */
	private Pattern wordPattern(String str) {
		// Builds a negated character class, for example " ,-" gives [^ ,\-]+, matching runs that
		// contain no space, comma or hyphen.
		StringBuffer s = new StringBuffer("[^");
		for (int i = 0; i < str.length(); ++i) {
			char c = str.charAt(i);
			// Backslash, brackets, hyphen and ampersand have special meaning inside a Java
			// character class (the ampersand through &&), so they are escaped to stay literal.
			if (c == '\\')
				s.append("\\\\");
			else if (c == '[')
				s.append("\\[");
			else if (c == ']')
				s.append("\\]");
			else if (c == '-')
				s.append("\\-");
			else if (c == '&')
				s.append("\\&");
			else
				s.append(c);
		}
		s.append("]+");
		return Pattern.compile(s.toString());
	}

	private Pattern literalPattern(String str, boolean caseSensitive,
			boolean wholeWord) {
		String trimmed = str;
		if (str != null) {
			// \Q and \E quote the whole search string so regex metacharacters in it match
			// literally.
			trimmed = "\\Q" + str + "\\E";
			trimmed = trimmed.replaceAll("[\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd]", "\\\\E[\"\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd]\\\\Q");
			// characters inside the class that the line above inserted are left as they are
			trimmed = trimmed.replaceAll("[\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd](?![^\\[]*\\])", "\\\\E['\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd]\\\\Q");
		}
		// \b on both sides keeps a whole-word match from starting or ending inside a longer word.
		if (wholeWord) {
			trimmed = "\\b" + trimmed + "\\b";
		}
		if (!caseSensitive)
			return Pattern.compile(trimmed, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		return Pattern.compile(trimmed);
	}

	private static boolean isCjk(int c) {
		// Covers the CJK Unified Ideographs block and the CJK Symbols and Punctuation block.
		if ( (c >= 0x4E00 && c <= 0x9fff) || (c >= 0x3000 && c <= 0x303f))
			return true;
		return false;
	}
	
	public static Pattern phrasePattern(String str, boolean caseSensitive, boolean wholeWord) {
		// A null string is treated as empty, whose pattern matches the empty string at every
		// offset.
		if (str == null)
			str = "";
		StringBuilder s = new StringBuilder();
		int i;
		// The loop stops one short of the end so the CJK test can read charAt(i+1); the last
		// character is appended after the loop.
		for (i = 0; i < str.length() - 1; ++i) {
			// Per character: a ligature spelling becomes its ligature pattern, a space matches a
			// hyphen or soft hyphen with up to two spaces or any whitespace run, a hyphen matches
			// a hyphen or a soft hyphen with up to two spaces.
			int len;
			// For "office", i=1 matches FFI with length 3, i becomes 3 and the loop's increment
			// moves to 4, so "ffi" emits one pattern and the next character handled is c.
			if ( (len = appendLigature(str, i, s)) > 0)
				i += (len -1);
			else if (str.charAt(i) == ' ')
				s.append("(((-|\\u00AD) {0,2})|(\\s+))");
			else if (str.charAt(i) == '-')
				s.append("(-|(\\u00AD {0,2}))");
			else if (isCjk(str.charAt(i)) && isCjk(str.charAt(i+1))) {
				// allow optional whitespace or a hyphen between adjacent CJK characters
				s.append("\\Q").append(str.charAt(i)).append("\\E");
				s.append("(((-|\\u00AD) {0,2})|(\\s*))");
			}
			else {
				s.append("\\Q").append(str.charAt(i)).append("\\E");
				// After an ordinary character an optional soft hyphen plus up to two spaces is
				// allowed, so text split by a soft hyphen still matches.
				s.append("(\\u00AD {0,2})?");
			}
		}
		// Skipped when a ligature consumed the last character, as in "off", where FF ends at the
		// string's end.
		if (i < str.length())
			s.append("\\Q").append(str.charAt(i)).append("\\E");
		String trimmed = s.toString();
		trimmed = trimmed.replaceAll("[\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd]", "\\\\E[\"\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd]\\\\Q");
		// characters inside the class that the line above inserted are left as they are
		trimmed = trimmed.replaceAll("[\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd](?![^\\[]*\\])", "\\\\E['\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd]\\\\Q");
		if (wholeWord) {
			// Added after the quote and class rewrites, so the word boundaries enclose the full
			// phrase.
			trimmed = "\\b" + trimmed + "\\b";
		}
		if (!caseSensitive)
			return Pattern.compile(trimmed, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		return Pattern.compile(trimmed);
	}

	private static int appendLigature(String str, int i, StringBuilder sb) {
		// Iterates in declaration order, longest ligature first.
		for (Ligature l: Ligature.values())
			if (str.startsWith(l.getText(), i)) {
				sb.append(l.getPattern());
				// The caller skips the remaining characters of the ligature text using this
				// length.
				return l.getText().length();
			}
		return 0;
	}

	@Override
	public List<RotatedGroup> getLines() {
		return blocks;
	}

	@Override
	public Rectangle2D getBounds() {
		// Computed on first call and cached; stays null, and is recomputed each call, when the
		// page has no groups.
		if (bounds == null) {
			if (!blocks.isEmpty()) {
				Iterator<RotatedGroup> lit = blocks.iterator();
				// Cloned so that bounds.add does not enlarge the first group's own rectangle.
				bounds = (Rectangle2D) lit.next().getBounds().clone();
				while (lit.hasNext()) {
					Element2 line = lit.next();
					bounds.add(line.getBounds());
				}
			}
		}
		return bounds;
	}

	/**
	 * Returns the plain text of this page.
	 */
	public String getPlainText() {
		StringBuffer sb = new StringBuffer();
		// Offsets in this string are what matchPatternWithContext and findPatternRanges pass to
		// positionAt.
		appendText(sb);
		return sb.toString();
	}

	/**
	 * Returns the text of this page as used for phrase searches.
	 */
	protected String getTextForSearch() {
		StringBuffer sb = new StringBuffer();
		appendPlain(sb);
		return sb.toString();
	}
	
	Position2[] hitTestRange(Point2D pt1, Point2D pt2) {
		// A page without lines returns the shared empty range.
		if (getLines().isEmpty())
			return emptyRange;
		Position2[] ret = hitTestRange(pt1.getX(), pt1.getY(), pt2.getX(), pt2.getY(), false);
		// Orders the ends so ret[0] is first; a drag from right to left would otherwise give start
		// after end.
		if (IndexedPosition.comparePosition(ret[0], ret[1]) > 0) {
			Position2 tmp = ret[0];
			ret[0] = ret[1];
			ret[1] = tmp;
		}
		return ret;
	}

	private void setPageTransform(AffineTransform composite) {
		pageTransform = composite;
		try {
			inverseTransform = composite.createInverse();
		} catch (NoninvertibleTransformException e) {
			// A null inverse means incoming points and clip shapes are used untransformed.
			inverseTransform = null;
		}
	}

	public Rectangle2D getBox() {
		return getBounds();
	}

	/**
	 * The union of the text bounds of the page's line groups, or an empty rectangle when the
	 * page has no text.
	 */
	@Override
	public Rectangle2D getTextBounds() {
		Rectangle2D bounds = null;
		for (RotatedGroup group : getLines()) {
			Rectangle2D b = group.getTextBounds();
			if (b == null) {
				continue;
			}
			if (bounds == null) {
				// The first bounds are cloned so adding later groups does not change the group's
				// rectangle.
				bounds = (Rectangle2D) b.clone();
			} else {
				bounds.add(b);
			}
		}
		return bounds != null ? bounds : new Rectangle2D.Double();
	}

	/**
	 * Test if the point p is on the text at offset.
	 * @param p the point to test
	 * @param offset the width around the point p
	 * @return <code>true</code> if the point is on text, <code>false</code> otherwise
	 */
	public boolean isOnText(Point2D p, int offset) {
		// The point goes into run space via the inverse page transform; offset is passed on
		// unchanged as the tolerance.
		return isNear(inverseTransformPoint(p), offset, false);
	}

	void addRange(List<Position2[]> ranges, Position2[] nrng) {
		// Merges nrng into ranges, keeping the list ordered and non-overlapping when it already
		// is; nrng itself is widened in place.
		if (ranges.isEmpty()) {
			ranges.add(nrng);
			return;
		}
		List<Position2[]> repl = new ArrayList<Position2[]>();
		ListIterator<Position2[]> lit = ranges.listIterator();
		boolean added = false;
		while (lit.hasNext()) {
			Position2[] pp = lit.next();
			// Recomputed each pass because nrng may have been widened by an earlier overlapping
			// range.
			int oldStart = indexOf(nrng[0]);
			int oldEnd = indexOf(nrng[1]);
			int newStart = indexOf(pp[0]);
			int newEnd = indexOf(pp[1]);
			// Existing ranges ending before nrng starts stay ahead of it; one starting after nrng
			// ends means nrng goes just before it and the loop stops.
			if (newEnd < oldStart) {
				repl.add(pp);
				continue;
			}
			else if (oldEnd < newStart) {
				repl.add(nrng);
				repl.add(pp);
				added = true;
				break;
			}
			// Overlap: nrng grows to cover pp. With ranges [2,5],[10,12] and nrng [4,11], nrng
			// becomes [2,11] and then [2,12], and the result is the single range [2,12].
			if (newStart < oldStart)
				nrng[0] = pp[0];
			if (newEnd >= oldEnd)
				nrng[1] = pp[1];
		}
		// When nrng overlapped or followed every range it is appended at the end.
		if (!added)
			repl.add(nrng);
		while (lit.hasNext())
			repl.add(lit.next());
		ranges.clear();
		ranges.addAll(repl);
	}

	@Override
	public void appendTo(StringBuffer sb, ContentElement start,	FontDescriptor fd) {
		// Only the font family of fd is written; start is not used.
		sb.append(fd.getFamily());
	}

	private void setDisplayTransform(AffineTransform at) {
		displayTransform = at;
		try {
			inverseDisplayTransform = at.createInverse();
		} catch (NoninvertibleTransformException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
			// After rethrowIfDev returns, the identity stands in as the inverse, so
			// inverseDisplayTransform is never null afterwards.
			inverseDisplayTransform = new AffineTransform();
		}
	}

	public TextSelection2 selectText(Point2D startPoint, Point2D endPoint) {
		// Both ends are mapped through the inverse page transform before the selection is built.
		Point2D ps = inverseTransformPoint(startPoint);
		Point2D pe = inverseTransformPoint(endPoint);
		return new TextSelection2(this, ps, pe);
	}

	public TextSelection2 selectFrom(Point2D startPoint) {
		return new TextSelection2(this, inverseTransformPoint(startPoint));
	}

	public AffineTransform getPageTransform() {
		return pageTransform;
	}

	public String extractText(Vector<Point2D[]> quads) {
		return new QuadTextBuilder(this, quads).getText();
	}

	public TextSelection selectWordAt(Point2D point) {
		Point2D p = inverseTransformPoint(point);
		// Hit test in run space; rangeAt then widens the position to its range within its line
		// group.
		Position2 pos = hitTestPoint(p.getX(), p.getY(), false);
		try {
			Position2[] range = rangeAt(pos);
			if (range != null)
				return new TextSelection2(this, range[0], range[1]);
		} catch (ExtractionException e ) {
			String msg = "Failed to create text selection: " + e;
			if (LicenseValidator.isDebugEnabled()) {
				// In debug mode the failure propagates; otherwise it is logged and a caret at the
				// point is returned.
				throw new RuntimeException(msg, e);
			}
			LicenseValidator.debugPrint(msg);
		}
		// Fallback when there is no range: an empty selection placed at p.
		return new TextSelection2(this, p);
	}

	private Position2[] rangeAt(Position2 pos) throws ExtractionException {
		List<RotatedGroup> lines = getLines();
		if (lines.isEmpty())
			return null;
		// A null position or an index past the last group selects the last group; with 3 groups,
		// index 7 gives group 2.
		int li = pos != null && pos.index < lines.size() ? pos.index : lines.size() - 1;
		// Only an IndexedPosition carries a position inside the group; otherwise charRange
		// receives null.
		Position2 wpos = pos instanceof IndexedPosition ? ((IndexedPosition)pos).child : null;
		Position2[] range = lines.get(li).charRange(wpos);
		if (range != null) {
			// Both ends are wrapped with the group index so they address positions at page level.
			return new Position2[] { new IndexedPosition(li, range[0]), new IndexedPosition(li, range[1]) };
		}
		return null;
	}

	@Override
	public void accept(ContentVisitor aVisitor) {
		aVisitor.visit(this);
	}

	public TextSelection selectWithin(Rectangle2D clip) {
		Shape s = clip;
		if (inverseTransform != null) {
			// Under rotation the transformed clip is a general Shape, not a rectangle, so
			// ClipFilter tests against the shape.
			s = inverseTransform.createTransformedShape(clip);
		}
		ArrayList<Position2[]> coll = new ArrayList<Position2[]>();
		ClipFilter cf = new ClipFilter(coll, s);
		// accept hands this page to the visitor, which adds the ranges it finds to coll.
		accept(cf);
		return new TextSelectionSet(coll, this);
	}

	public AffineTransform getDisplayTransform() {
		return displayTransform;
	}

	public AffineTransform getTextToUserTransform() {
		// Copied so that concatenate leaves pageTransform unchanged.
		AffineTransform ret = new AffineTransform(pageTransform);
		// The result is page transform times inverse display transform: a display-space point is
		// first undone by the display inverse, then mapped by the page transform.
		ret.concatenate(inverseDisplayTransform);
		return ret;
	}

	

	/**
	 * Whether the point (in display space) is on text, within the offset.
	 */
	public boolean isNearText(Point2D p, int offset) {
		return isOnText(p, offset);
	}

	/**
	 * Selects the word under the point (in display space).
	 */
	public TextSelection selectWord(Point2D point) {
		return selectWordAt(point);
	}

	/**
	 * Selects the text between two points (in display space).
	 */
	public TextSelection2 selectRange(Point2D startPoint, Point2D endPoint) {
		return selectText(startPoint, endPoint);
	}

	/**
	 * Selects the whole line under the point (in display space); when there is no line there,
	 * the selection is a caret at the point.
	 */
	public TextSelection selectLine(Point2D point) {
		Point2D p = inverseTransformPoint(point);
		Position2 pos = hitTestPoint(p.getX(), p.getY(), false);
		// lineRange gives the ends of the line containing pos.
		Position2[] range = lineRange(pos);
		// Either end may be null, and then a caret at the point is returned instead of a line
		// selection.
		if (range != null && range[0] != null && range[1] != null) {
			return new TextSelection2(this, range[0], range[1]);
		}
		return new TextSelection2(this, p);
	}

	/**
	 * The text covered by the quadrilaterals.
	 */
	public String getText(Vector<Point2D[]> quads) {
		return extractText(quads);
	}

	/**
	 * The pattern a phrase search uses for the string.
	 */
	public static Pattern createPattern(String str, boolean caseSensitive, boolean wholeWord) {
		return phrasePattern(str, caseSensitive, wholeWord);
	}
}
