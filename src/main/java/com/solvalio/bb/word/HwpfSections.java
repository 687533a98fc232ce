package com.solvalio.bb.word;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.SEPX;
import org.apache.poi.hwpf.sprm.SprmBuffer;
import org.apache.poi.hwpf.sprm.SprmOperation;
import org.apache.poi.hwpf.usermodel.HeaderStories;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Section;
import org.apache.poi.hwpf.usermodel.SectionProperties;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

/**
 * Section values of a Word binary document that POI 5 reads but keeps private: the section
 * properties (SEP), the right-to-left flag (not decoded by POI) and the header/footer stories of
 * one section.
 */
final class HwpfSections {

	/** sprmSFBiDi: the section is right-to-left. */
	private static final short SPRM_S_BIDI = 0x3228;

	/** Story offsets inside a section's six header stories. */
	static final int EVEN_HEADER = 0, ODD_HEADER = 1, EVEN_FOOTER = 2, ODD_FOOTER = 3, FIRST_HEADER = 4,
			FIRST_FOOTER = 5;

	/**
	 * Null when the private members cannot be opened; properties then fall back to defaults and
	 * stories to null.
	 */
	private static final Field PROPS;
	private static final Method SUBRANGE_AT;

	static {
		Field f;
		try {
			f = Section.class.getDeclaredField("_props");
			f.setAccessible(true);
		} catch (ReflectiveOperationException | RuntimeException e) {
			f = null;
		}
		PROPS = f;
		Method m;
		try {
			m = HeaderStories.class.getDeclaredMethod("getSubrangeAt", int.class);
			m.setAccessible(true);
		} catch (ReflectiveOperationException | RuntimeException e) {
			m = null;
		}
		SUBRANGE_AT = m;
	}

	private HwpfSections() {
	}

	/** The section's properties (page setup, header distances, numbering, first-page flag). */
	static SectionProperties getProperties(Section section) {
		if (PROPS != null) {
			try {
				Object p = PROPS.get(section);
				if (p instanceof SectionProperties)
					return (SectionProperties) p;
			} catch (IllegalAccessException e) {
				// fall through
			}
		}
		return new SectionProperties();
	}

	/** True when the section at the given index is right-to-left. */
	static boolean isBidi(HWPFDocument doc, int sectionIndex) {
		// An index outside the section table reads as left-to-right.
		List<SEPX> seps = doc.getSectionTable().getSections();
		if (sectionIndex < 0 || sectionIndex >= seps.size())
			return false;
		byte[] grpprl = seps.get(sectionIndex).getGrpprl();
		if (grpprl == null)
			return false;
		// Only the section's own sprms are read; any non-zero operand means right-to-left.
		SprmOperation op = new SprmBuffer(grpprl, 0).findSprm(SPRM_S_BIDI);
		return op != null && op.getOperand() != 0;
	}

	/**
	 * The paragraphs of one header/footer story of a section (story = one of the offsets above);
	 * null when the section has no such story.
	 */
	static Vector<Paragraph> getStory(HeaderStories headers, int sectionIndex, int story) {
		// Without access to POI's method, no story can be found.
		if (SUBRANGE_AT == null)
			return null;
		Range r;
		try {
			// The first six stories are the separators; each section has six stories after them.
			r = (Range) SUBRANGE_AT.invoke(headers, 6 + sectionIndex * 6 + story);
		} catch (ReflectiveOperationException | RuntimeException e) {
			// Any failure inside getSubrangeAt, such as an index past the last story, is treated
			// like a missing story.
			return null;
		}
		// An empty story also counts as missing, so callers get null, never an empty vector.
		if (r == null || r.numParagraphs() == 0)
			return null;
		Vector<Paragraph> out = new Vector<Paragraph>(r.numParagraphs());
		for (int i = 0; i < r.numParagraphs(); i++)
			out.add(r.getParagraph(i));
		return out;
	}
}
