/*
 * Builds one attributed string for a list of text nodes and hands it to line-breaking layout. The
 * node-list constructor concatenates node contents, merges equal property maps into attribute
 * runs, marks bookmarks, non-breaking hyphens and small caps, then tags hyperlink ranges; the
 * other constructor wraps an existing AttributedString. If any character's font encoding has
 * either vendor flag, both constructors rewrite characters to contextual forms under a
 * right-to-left override and then replace component sequences from a static ligature table, before
 * font fallback. attributedText is replaced several times, while plainText keeps the text from
 * before shaping.
 */
package com.solvalio.bb.shape.text;

import com.solvalio.bb.attributes.TextAttribute2;
import com.solvalio.bb.marker.AttributeKey;
import com.solvalio.bb.marker.NamedMarker;
import com.solvalio.bb.marker.TextMarker;
import com.solvalio.bb.text.model.StyledText;
import com.solvalio.bb.text.node.TextNode;
import com.solvalio.font2.ArabicShaper;
import com.solvalio.font2.FontResolver;
import com.solvalio.font2.InternalFontMapAttribute;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.font2.OpenTypeFont;
import com.solvalio.layout2.FontContext;
import com.solvalio.ib.text.layout.LineBreakTextSource;
import com.solvalio.ib.text.layout.TextLayoutSource;
import com.solvalio.ib.text.layout.TextLineBreaker;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RichText implements StyledText
{
	/**
	 * Replaced wholesale by resetBidi, applyLigatures and applySmallCaps, so no reference to an
	 * earlier instance should be held across those calls.
	 */
	AttributedString attributedText;
	/**
	 * Text returned by toString; from the node constructor it holds the original node characters
	 * (upper-cased for small caps), not the hyphen-replaced or shaped characters.
	 */
	String plainText;
	/**
	 * Ratio applied to a small-caps node's font size for its upper-cased lowercase letters, e.g.
	 * 10pt becomes 8pt.
	 */
	private static final float smallCapsScale = 0.8f;

	public RichText(List<? extends TextNode> textAtoms) throws OfficeException {
		// applyRangeTags uses node-content offsets, which still match character positions because
		// buildText keeps one character per node character.
		buildText(textAtoms);
		applyRangeTags(textAtoms);

		// check if there are any vendor tags
		boolean vendorTags = false;
		for (TextNode atom : textAtoms) {
			Map<? extends AttributedCharacterIterator.Attribute, Object> attributes = atom.getProperties();
			if (attributes != null) {
				FontContext fontContext = (FontContext) attributes.get(InternalFontMapAttribute.INTERNAL_FONT_MAP);
				if (fontContext != null) {
					OpenTypeFont encoding = fontContext.getEncoding();
					if (encoding != null) {
						// Accumulates over every node rather than stopping at the first match;
						// either flag on any one node enables shaping for the whole text.
						vendorTags |= (encoding.hasVendorFlagA() || encoding.hasVendorFlagB());
					}
				}
			}

		}

		if (vendorTags) {
			// Contextual forms are computed before ligature matching, so the ligature table is
			// matched against the already shaped characters.
			resetBidi();
			applyLigatures();
		}

		// Runs after any rebuilt string has been stored in attributedText, so fallback sees the
		// final characters.
		FontResolver.applyFontFallback(attributedText);

	}

	public RichText(AttributedString attributedString) {
		this.attributedText = attributedString;

		// Collects the plain text character by character; the iterator is then rewound to its
		// begin index for the font scan.
		AttributedCharacterIterator iterator = attributedString.getIterator();
		StringBuilder builder = new StringBuilder();
		for(char c = iterator.first(); c != CharacterIterator.DONE; c = iterator.next()) {
			builder.append(c);
		}
		this.plainText = builder.toString();

		// check if there are any vendor tags
		boolean vendorTags = false;
		int index = iterator.getBeginIndex();
		iterator.setIndex(index);
		// Walks every index, stopping at the first character whose encoding has either vendor
		// flag.
		for(; index < iterator.getEndIndex(); index++, iterator.next()) {
			FontContext fontContext = (FontContext) iterator.getAttribute(InternalFontMapAttribute.INTERNAL_FONT_MAP);
			if (fontContext != null) {
				OpenTypeFont encoding = fontContext.getEncoding();
				if (encoding != null && (encoding.hasVendorFlagA() || encoding.hasVendorFlagB())) {
					vendorTags = true;
					break;
				}
			}
		}

		if (vendorTags) {
			resetBidi();
			applyLigatures();
		}

		FontResolver.applyFontFallback(attributedString);
	}

	/**
	 * Filled on the first ligatureTable call and shared by all instances afterwards.
	 */
	private static List<Ligature> ligatures = null;

	/**
	 * Each entry maps a component sequence to one replacement char; entries with an empty
	 * components array never match in matchesAt, so they take no part in replacement.
	 */
	private static List<Ligature> ligatureTable() {
		if (ligatures == null) {
			ligatures = new ArrayList<RichText.Ligature>();
			ligatures.add(new Ligature((char)0xf201, new char[] {}));
			ligatures.add(new Ligature((char)0xf202, new char[] {}));
			ligatures.add(new Ligature((char)0xf203, new char[] {}));
			ligatures.add(new Ligature((char)0xf204, new char[] {}));
			ligatures.add(new Ligature((char)0xf205, new char[] {}));
			ligatures.add(new Ligature((char)0xf206, new char[] {}));
			ligatures.add(new Ligature((char)0xf210, new char[] {}));
			ligatures.add(new Ligature((char)0xf211, new char[] {}));
			ligatures.add(new Ligature((char)0xf212, new char[] {}));
			ligatures.add(new Ligature((char)0xf213, new char[] {}));
			ligatures.add(new Ligature((char)0xf214, new char[] {}));
			ligatures.add(new Ligature((char)0xf215, new char[] {}));
			ligatures.add(new Ligature((char)0xf216, new char[] {}));
			ligatures.add(new Ligature((char)0xf217, new char[] {}));
			ligatures.add(new Ligature((char)0xf218, new char[] {}));
			ligatures.add(new Ligature((char)0xf219, new char[] {}));
			ligatures.add(new Ligature((char)0xf21a, new char[] {}));
			ligatures.add(new Ligature((char)0xf21c, new char[] {}));
			ligatures.add(new Ligature((char)0xf21d, new char[] {}));
			ligatures.add(new Ligature((char)0xf21e, new char[] {}));
			ligatures.add(new Ligature((char)0xf21f, new char[] {}));
			ligatures.add(new Ligature((char)0xf280, new char[] {}));
			ligatures.add(new Ligature((char)0xf281, new char[] {}));
			ligatures.add(new Ligature((char)0xf282, new char[] {}));
			ligatures.add(new Ligature((char)0xf283, new char[] {}));
			ligatures.add(new Ligature((char)0xf284, new char[] {}));
			ligatures.add(new Ligature((char)0xf285, new char[] {}));
			ligatures.add(new Ligature((char)0xf286, new char[] {}));
			ligatures.add(new Ligature((char)0xf287, new char[] {}));
			ligatures.add(new Ligature((char)0xf288, new char[] {}));
			ligatures.add(new Ligature((char)0xf289, new char[] {}));
			ligatures.add(new Ligature((char)0xf28a, new char[] {}));
			ligatures.add(new Ligature((char)0xf28b, new char[] {}));
			ligatures.add(new Ligature((char)0xf28c, new char[] {}));
			ligatures.add(new Ligature((char)0xf28d, new char[] {}));
			ligatures.add(new Ligature((char)0xf28e, new char[] {}));
			ligatures.add(new Ligature((char)0xf28f, new char[] {}));
			ligatures.add(new Ligature((char)0xf290, new char[] {}));
			ligatures.add(new Ligature((char)0xf291, new char[] {}));
			ligatures.add(new Ligature((char)0xf292, new char[] {}));
			ligatures.add(new Ligature((char)0xf293, new char[] {}));
			ligatures.add(new Ligature((char)0xf294, new char[] {}));
			ligatures.add(new Ligature((char)0xf295, new char[] {}));
			ligatures.add(new Ligature((char)0xf296, new char[] {}));
			ligatures.add(new Ligature((char)0xf297, new char[] {}));
			ligatures.add(new Ligature((char)0xf298, new char[] {}));
			ligatures.add(new Ligature((char)0xf299, new char[] {}));
			ligatures.add(new Ligature((char)0xf29a, new char[] {}));
			ligatures.add(new Ligature((char)0xf29b, new char[] {}));
			ligatures.add(new Ligature((char)0xf29c, new char[] {}));
			ligatures.add(new Ligature((char)0xf29d, new char[] {}));
			ligatures.add(new Ligature((char)0xf29e, new char[] { (char)0xf2bf, (char)0xf2c0 }));
			ligatures.add(new Ligature((char)0xf29f, new char[] {}));
			ligatures.add(new Ligature((char)0xf2dc, new char[] {}));
			ligatures.add(new Ligature((char)0xf2dd, new char[] {}));
			ligatures.add(new Ligature((char)0xf2de, new char[] {}));
			ligatures.add(new Ligature((char)0xf2df, new char[] {}));
			ligatures.add(new Ligature((char)0xf2e0, new char[] {}));
			ligatures.add(new Ligature((char)0xf2e1, new char[] {}));
			ligatures.add(new Ligature((char)0xf2e2, new char[] {}));
			ligatures.add(new Ligature((char)0xf2e3, new char[] {}));
		}
		return ligatures;
	}

	// replaces component sequences with their ligature glyphs
	private void applyLigatures() {
		List<Ligature> ligatureTable = ligatureTable();

		AttributedCharacterIterator iterator = attributedText.getIterator();
		for(char c = iterator.first(); c != CharacterIterator.DONE; c = iterator.next()) {
			String x = Integer.toString(c, 16);
			System.out.println(x);
		}

		// Builds the output text and, per output char, the attribute map of the position it came
		// from; a ligature takes the attributes of its first component.
		StringBuilder replaced = new StringBuilder();
		List<Map<AttributedCharacterIterator.Attribute, ?>> attributes = new ArrayList<Map<AttributedCharacterIterator.Attribute,?>>();
		iterator.first();
		int index = iterator.getBeginIndex();
		iterator.setIndex(index);

		// Stops one short of the end because a match needs at least as many remaining characters
		// as components, and the last character is appended after the loop.
		while(index < iterator.getEndIndex() - 1) {
			iterator.setIndex(index);

			boolean replacedLigature = false;
			for (Ligature ligature : ligatureTable) {
				if (ligature.matchesAt(iterator)) {
					replaced.append(ligature.glyph);
					attributes.add(iterator.getAttributes());
					// Skips the whole component sequence; e.g. a two-component match at index 1 of
					// a 4-char text moves index to 3, which is then the last character.
					index += ligature.components.length;
					replacedLigature = true;
					break;
				}
			}
			if (!replacedLigature) {
				replaced.append(iterator.current());
				attributes.add(iterator.getAttributes());
				index++;
			}
		}

		// the loop stops before the last character, so append it here
		if(index == iterator.getEndIndex() - 1) {
			iterator.setIndex(index);
			replaced.append(iterator.current());
			attributes.add(iterator.getAttributes());
		}

		// Only a shorter result means something was replaced; e.g. 4 chars with one two-component
		// match give 3 and the string is rebuilt, otherwise the existing text and its runs stay
		// untouched.
		if (replaced.length() < iterator.getEndIndex() - iterator.getBeginIndex()) {
			this.attributedText = new AttributedString(replaced.toString());
			for(int i = 0; i < attributes.size(); i++) {
				// Attributes are re-added one character at a time, so runs come out split per char
				// but carry the same maps.
				attributedText.addAttributes(attributes.get(i), i, i + 1);
			}
		}
	}


	// rebuilds the text from the contextual forms, with a bidi override on the whole string
	private void resetBidi() {
		// One output char per input index, so the rebuilt string has the same length and the old
		// attribute runs can be copied by index.
		StringBuilder logicalText = new StringBuilder();
	    AttributedCharacterIterator iter = attributedText.getIterator();
	    iter.first();

	    for(int index = iter.getIndex(), limit = iter.getEndIndex(); index < limit; index++) {
	    	char value = contextualForm(iter, index);
	    	logicalText.append(value);
	    }

	    AttributedString replaced = new AttributedString(logicalText.toString());
	    // A negative BIDI_EMBEDDING value is an override; -1 lays out every character
	    // right-to-left at level 1 regardless of its own bidi class.
	    replaced.addAttribute(TextAttribute.BIDI_EMBEDDING, new Integer(-1));
	    int start = iter.getBeginIndex();
	    // Copies each attribute run of the old text onto the same range; getRunLimit covers all
	    // attributes, so each distinct run is visited once.
	    for(iter.setIndex(start); iter.getIndex() < iter.getEndIndex(); iter.setIndex(start)) {
	    	int limit = iter.getRunLimit();
	    	replaced.addAttributes(iter.getAttributes(), start, limit);
	    	start = limit;
	    }

	    this.attributedText = replaced;
	}

	/**
	 * Returns the form of the character at the given index that fits whether its
	 * neighbours join it.
	 */
	private char contextualForm(AttributedCharacterIterator iter, int index) {
		boolean previousJoins = false;
		boolean nextJoins = false;
		int beginIndex = iter.getBeginIndex();
		int endIndex = iter.getEndIndex();
		char c;

		// The previous char joins when the shaper chosen by its own encoding, flag A before flag
		// B, reports a distinct isolated form for it.
		if (index > beginIndex) {
		    c = iter.setIndex(index - 1);
		    FontContext fontContext = (FontContext) iter.getAttribute(InternalFontMapAttribute.INTERNAL_FONT_MAP);
		    if (fontContext != null) {
		    	OpenTypeFont encoding = fontContext.getEncoding();
		    	if (encoding != null) {
		    		if (encoding.hasVendorFlagA()) {
		    			previousJoins = ArabicShaper.getPrimary().hasDistinctIsolated(c);
		    		}
		    		else if (encoding.hasVendorFlagB()) {
		    			previousJoins = ArabicShaper.getSecondary().hasDistinctIsolated(c);
		    		}
		    	}
		    }
		}

		// The next char joins when the shaper chosen by its own encoding reports a distinct
		// initial form for it.
		if (index + 1 < endIndex) {
		    c = iter.setIndex(index + 1);
		    FontContext fontContext = (FontContext) iter.getAttribute(InternalFontMapAttribute.INTERNAL_FONT_MAP);
		    if (fontContext != null) {
		    	OpenTypeFont encoding = fontContext.getEncoding();
		    	if (encoding != null) {
		    		if (encoding.hasVendorFlagA()) {
		    			nextJoins = ArabicShaper.getPrimary().hasDistinctInitial(c);
		    		}
		    		else if (encoding.hasVendorFlagB()) {
		    			nextJoins = ArabicShaper.getSecondary().hasDistinctInitial(c);
		    		}
		    	}
		    }
		}

		c = iter.setIndex(index);
	    FontContext fontContext = (FontContext) iter.getAttribute(InternalFontMapAttribute.INTERNAL_FONT_MAP);
	    if (fontContext != null) {
	    	OpenTypeFont encoding = fontContext.getEncoding();
	    	if (encoding != null) {

	    		ArabicShaper shaper = null;
	    		if (encoding.hasVendorFlagA()) {
	    			shaper = ArabicShaper.getPrimary();
	    		}
	    		else if (encoding.hasVendorFlagB()) {
	    			shaper = ArabicShaper.getSecondary();
	    		}

	    		// Both neighbours joining gives getInitial, only the previous gives getMedial,
	    		// only the next gives getFinal, neither gives getIsolated.
	    		if (shaper != null) {
	    	    	if(previousJoins && nextJoins) {
	    	    		return shaper.getInitial(c);
	    	    	} else {
	    	    		if(previousJoins) {
	    	    			return shaper.getMedial(c);
	    	    		} else {
	    	    			if(nextJoins) {
	    	    				return shaper.getFinal(c);
	    	    			} else {
	    	    				return shaper.getIsolated(c);
	    	    			}
	    	    		}
	    	    	}
	    		}
	    	}

	    }

		// Characters without a font context, an encoding or a vendor flag are returned unchanged.
		return c;
	}

	private void buildText(List<? extends TextNode> atoms) throws OfficeException {
		boolean smallCaps = false;

		StringBuilder builder = new StringBuilder();
		for (TextNode node : atoms) {
			smallCaps |= node.isSmallCaps();
			builder.append(node.getContent());
		}

		plainText = builder.toString();
		// Only the attributed text gets the hyphen replacements; plainText keeps the originals so
		// the non-breaking pass below can find them.
		String text = plainText.replace('\u001E', '-').replace('\u2011', '-');

		attributedText = new AttributedString(text);

		// Consecutive nodes with equal property maps share one run, index being its start and
		// length its size so far: e.g. "ab"(A), "c"(A), "de"(B) give A over 0..3 and B over 3..5.
		int index = 0;
		int length = 0;
		Map<AttributedCharacterIterator.Attribute, Object> currentAttributes = null;
		for (TextNode node : atoms) {
			// Start offset of this node's content, taken before the run counters change.
			int nodeStart = index + length;
			@SuppressWarnings("unchecked") Map<AttributedCharacterIterator.Attribute,Object> nextAttributes = (Map<AttributedCharacterIterator.Attribute,Object>) node.getProperties();
			if (currentAttributes == null) {
				currentAttributes = nextAttributes;
				length = node.getContent().length();
			} else if (sameAttributes(currentAttributes, nextAttributes)) {
				length += node.getContent().length();
			} else {
				attributedText.addAttributes(currentAttributes, index, index + length);
				currentAttributes = nextAttributes;
				index += length;
				length = node.getContent().length();
			}

			List<NamedMarker> comments = node.getChildren();
			if (!comments.isEmpty()) {
				// A node's markers are attached to its first character only.
				attributedText.addAttribute(AttributeKey.BOOKMARK, comments, nodeStart, nodeStart + 1);
			}
		}

		// Flushes the last pending run; skipped for an empty node list.
		if (currentAttributes != null) {
			attributedText.addAttributes(currentAttributes, index, index + length);
		}

		// mark the hyphen characters as non-breaking
		for (int i = 0; i < plainText.length(); i++) {
			if (plainText.charAt(i) == '\u001E' || plainText.charAt(i) == '\u2011') {
				attributedText.addAttribute(TextAttribute2.NON_BREAKING, Boolean.TRUE, i, i + 1);
			}
		}

		if (smallCaps) {
			// Runs after all runs exist, so the smaller font is layered on top of the node fonts.
			applySmallCaps(atoms);
		}

	}

	private void applySmallCaps(List<? extends TextNode> atoms) throws OfficeException {
		// upper-cases the lowercase runs of small caps nodes and gives them a smaller font
		StringBuilder builder = new StringBuilder();
		int offset = 0;
		for (TextNode node : atoms) {

			if(node.isSmallCaps()) {
		        int charIndex = 0;
				// A small-caps node must carry a Font under TextAttribute.FONT, as it is
				// dereferenced directly; e.g. size 10 gives a scaled font of size 8.
				Font font = (Font) node.getProperties().get(TextAttribute.FONT);
				Font scaledFont = font.deriveFont(font.getSize2D() * smallCapsScale);

				String content = node.getContent();
				while(charIndex < content.length()) {
					char charAt = content.charAt(charIndex);
					int markStart = charIndex;
					// Upper-cases each maximal lowercase run; toUpperCase on a char keeps the
					// length, so offsets into attributedText still line up.
					while(Character.isLowerCase(charAt)) {
						builder.append(Character.toUpperCase(charAt));
						++charIndex;
						if (charIndex >= content.length()) {
							break;
						}
						charAt = content.charAt(charIndex);
					}

					// A non-empty run gets the scaled font; otherwise the single non-lowercase
					// char is copied as is, e.g. "Ab" keeps A and scales only B over
					// offset+1..offset+2.
					if(charIndex > markStart) {
						attributedText.addAttribute(TextAttribute.FONT, scaledFont, offset + markStart, offset + charIndex);
					} else {
						builder.append(charAt);
						++charIndex;
					}
				}
			} else {
				builder.append(node.getContent());
			}

			// offset counts original content lengths, which equal the lengths appended to builder.
			offset += node.getContent().length();
		}

		plainText = builder.toString();
		// AttributedString cannot change its characters, so a new one is built from the
		// upper-cased text and every run of the old one is copied over by index.
		AttributedString mergedText = new AttributedString(plainText);
		AttributedCharacterIterator iter = attributedText.getIterator();
		int start = iter.getRunStart();
		int limit = iter.getRunLimit();
		while(start != iter.getEndIndex()) {
			mergedText.addAttributes(iter.getAttributes(), start, limit);
			start = limit;
			iter.setIndex(limit);
			limit = iter.getRunLimit();
		}

		attributedText = mergedText;
	}

	/**
	 * Uses map equality, so two nodes with distinct but equal property maps merge into one run.
	 */
	private boolean sameAttributes(
			Map<? extends AttributedCharacterIterator.Attribute, Object> attributes,
			Map<? extends AttributedCharacterIterator.Attribute, Object> nextAttributes) {
		return attributes.equals(nextAttributes);
	}

	/**
	 * Empty or reversed ranges are skipped, so calls where start equals end do nothing.
	 */
	private void setRangeTag(TextMarker tag, int start, int end) {
		if (start < end) {
			attributedText.addAttribute(AttributeKey.HYPERLINK, tag, start, end);
		}
	}

	/**
	 * Marks the ranges of nodes that carry a text marker within the attributed string
	 */
	private void applyRangeTags(List<? extends TextNode> orderedEvents) {
		// Trace with lengths 2(T), 3(T), 1(null), 2(U): T is written over 0..5 when the null node
		// arrives, and U over 6..8 after the loop; markers are compared by identity.
		TextMarker currentTag = null;
		int writeIndex = 0, start = 0, nextStart, index = 0;
		for (TextNode atom : orderedEvents) {
			nextStart = writeIndex + atom.getContent().length();

			TextMarker tagObject = atom.getColorModel();

			if(tagObject != null) {
				if (currentTag != tagObject) {
					setRangeTag(currentTag, start, writeIndex);
					currentTag = tagObject;
					start = writeIndex;
				}
			} else {
				// A node without a marker closes the pending range but keeps currentTag, so a
				// later node with that same marker extends from the new start.
				setRangeTag(currentTag, start, writeIndex);
				start = nextStart;
			}
			index = nextStart;
			writeIndex = nextStart;
		}
		// Writes the range still open when the list ends.
		setRangeTag(currentTag, start, index);
	}


	@Override
	public AttributedString getPlainText()
	{
		return attributedText;
	}

	@Override
	public TextLayoutSource createLayoutSource()
	{
		// Only the first character's JUSTIFICATION is read: the JUSTIFICATION_FULL constant picks
		// LineBreakTextSource, any other value or none picks TextLineBreaker.
		if(attributedText.getIterator().getAttribute(TextAttribute.JUSTIFICATION) == TextAttribute.JUSTIFICATION_FULL)
		{
			return new LineBreakTextSource(attributedText);
		} else {
			return new TextLineBreaker(attributedText);
		}
	}

	/**
	 * Adds comments to the attributed text
	 */
	public void addComments(List<NamedMarker> waitingComments) {
		// Reads the bookmark list at the first character, extends that list object in place and
		// then sets it over the whole text, so every character shares one list; an empty text
		// makes addAttribute throw IllegalArgumentException.
		AttributedCharacterIterator iterator = attributedText.getIterator();
		@SuppressWarnings("unchecked")
		List<NamedMarker> comments = (List<NamedMarker>) iterator.getAttribute(AttributeKey.BOOKMARK);
		if (comments == null)
			comments = new ArrayList<NamedMarker>();
		comments.addAll(waitingComments);

		attributedText.addAttribute(AttributeKey.BOOKMARK, comments);
	}

	/**
	 * Returns plainText, which does not reflect the contextual shaping or ligatures applied to
	 * attributedText.
	 */
	public String toString() {
		return plainText;
	}

	private static class Ligature {
		char glyph;
		char[] components;

		public Ligature(char g, char[] c) {
			glyph = g;
			components = c;
		}

		/**
		 * Compares components against the chars from the iterator's current index and restores
		 * that index on every path, so the caller's position is unchanged; too few remaining
		 * characters fail at once.
		 */
		public boolean matchesAt(AttributedCharacterIterator iter) {
			int index = iter.getIndex();
			// a ligature without components matches nothing
			if (components.length == 0 || iter.getEndIndex() - index < components.length) {
				return false;
			}

			for (int i = 0; i < components.length; i++) {
				if (iter.current() != components[i]) {
					iter.setIndex(index);
					return false;
				}

				iter.next();
			}

			iter.setIndex(index);
			return true;
		}
	}

}
