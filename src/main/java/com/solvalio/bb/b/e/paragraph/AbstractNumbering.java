package com.solvalio.bb.b.e.paragraph;

import com.solvalio.word.styles.StyleSheet2;
import com.solvalio.bb.runstyles.XmlRunProperties;
import com.solvalio.font2.NumberDateFormatter;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTAbstractNum;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLvl;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Holds information about the structure of list numbering. Tracks the current location for a context,
 * and formats those numbers based on the formatting information provided by the NumberingLevel array.
 */
public class AbstractNumbering {

	/**
	 * The XML ID for this structure, as defined in word/numbering.xml
	 */
	private int abstractId;

	/**
	 * The NumberingLevel instances, one for each logical level. Each level
	 * will provide the necessary formatting and presentation information.
	 */
	private NumberingLevel[] levels;

	/**
	 * An array of the startValues, by level, of this instance. As numbers are retrieved
	 * from the AbstractNumbering, these values are advanced/turned over. There is one element
	 * for each level holding the current counter at that level.
	 */
	private int[] counters;

	/**
	 * Tracks the current level being incremented/reported upon, as requested by the client.
	 */
	private int currentLevel = -1;

	public int getAbstractId() {
		return abstractId;
	}

	/**
	 * Constructs an instance from the given abstract numbering definition.
	 */
	public AbstractNumbering(CTAbstractNum num, StyleSheet2 styles) {
		if (num == null) {
			throw new IllegalArgumentException ("CTAbstractNum param should not be null.");
		}

		abstractId = num.getAbstractNumId().intValue();
		List<CTLvl> lvlList = num.getLvlList();
		// Sorting by ilvl makes array position follow level order; the position equals ilvl only
		// when the defined levels run from 0 without gaps. The list returned by getLvlList is
		// sorted in place.
		Collections.sort(lvlList, new Comparator<CTLvl>() {
			@Override
			public int compare(CTLvl lvl1, CTLvl lvl2) {
				return (lvl1.getIlvl().intValue() - lvl2.getIlvl().intValue());
			}
		});

		levels = new NumberingLevel[lvlList.size()];
		counters = new int[levels.length];

		Iterator<CTLvl> iterator = lvlList.iterator();
		for (int i = 0; i < lvlList.size(); i++) {
			levels[i] = new NumberingLevel(iterator.next(), styles, this);
			// Each counter starts at its level's start value before any paragraph advances it.
			counters[i] = levels[i].getStartValue();
		}

		// More than nine defined levels are kept as they are; fewer are padded so indices 0 to 8
		// are always valid.
		if (levels.length < 9) {
			// Pad ourselves out to nine levels, creating default levels for any that are undefined.
			NumberingLevel[] newLevels = new NumberingLevel[9];
			int[] newCounters = new int[9];

			for (int i = 0; i < levels.length; i++) {
				newLevels[i] = levels[i];
				newCounters[i] = counters[i];
			}

			for (int i = 0; i < 9; i++) {
				if (newLevels[i] == null) {
					newLevels[i] = new NumberingLevel(styles, this, i);
					newCounters[i] = newLevels[i].getStartValue();
				}
			}

			levels = newLevels;
			counters = newCounters;
		}
	}

	/**
	 * Returns the paragraph formatting defaults specified for this level, if any.
	 */
	public ParagraphPropertiesImpl getLevelProperties(int i) {
		if (i < 0 || i >= levels.length) return null;

		return levels[i].getPropertiesSource();
	}

	/**
	 * Returns the run properties defaults for this level, if any.
	 */
	public XmlRunProperties getLevelRunProperties(int i) {
		if (i < 0 || i >= levels.length) return null;

		return levels[i].getParagraphDefaults();
	}

	/**
	 * Answers the template string associated with the indexed level, as defined by
	 * the source document.
	 */
	public String getLevelText(int i) {
		if (i < 0 || i >= levels.length) return null;

		return levels[i].getLevelText();
	}

	//////////////////////////////////////////////////////////////////////
	//
	// Public interfaces to allow numbering by level. Paragraph instances should
	// report that they have started number values and the write display values.
	//
	//////////////////////////////////////////////////////////////////////

	/**
	 * This communicates to the instance that it now tracks the level who's zero-based
	 * index equals newLevel. It will either advance the counter if equal to the
	 * previous level, roll back to the new level resetting the counters of higher levels
	 * that restart, or step forward to the new level incrementing each level on the way
	 * (if there's a gap, e.g., from level 2 to level 4).
	 *
	 * When the instance is ready to report a label, it will do so based on the formatting
	 * information in the NumberingLevel for the current level.
	 *
	 * @param newLevel the new level (zero-based index)
	 */
	public void advanceTo(int newLevel) {

		// Levels outside the array are ignored and leave the current level unchanged.
		if (newLevel < 0 || newLevel >= levels.length) return;

		// Moving backwards: step down to the new level, resetting the counter of each
		// higher level whose restart level lies above the new level.
		while (newLevel < currentLevel) {
			// Example: going from level 3 to level 1 resets levels 3 and 2 only where 1 is below
			// their restart level, then increments level 1.
			if (newLevel < levels[currentLevel].getRestartLevel()) {
				counters[currentLevel] = levels[currentLevel].getStartValue();
			}
			currentLevel--;
		}

		if (newLevel == currentLevel) {
			//< increment the current value
			counters[newLevel]++;
		}

		// Moving forward - step the counts for each level up to the new level.
		while (currentLevel < newLevel) {
			// Example: from level 2 to 4 increments counters 3 and 4 once each; from the initial
			// -1 to 0 increments counter 0.
			counters[++currentLevel]++;
		}

	}

	public int getCounter(int i) {
		if (i < 0 || i >= levels.length) {
			// A template reference to an undefined level prints as 1.
			return 1;
		}

		return counters[i];
	}

	/**
	 * Return the string representing the number, which depends on the template
	 * and the counter values.
	 */
	public String formatLevelText(NumberingLevel level) {
		// Read the template and assemble a display string. Anything following a percent is a number -
	    // anything else is literal. We need to find numbers up to the end if %digit, and substitute
	    // the proper list number for it. Everything else is literal.

		String template = level.getLevelText();
		NumberingLevel.NumberFormat2 nf = level.getNumberFormat();
		StringBuffer result = new StringBuffer();
		boolean foundNumber = false;
		StringBuffer number = new StringBuffer();

		// Example: "%1.%2." with counters 3 and 2 and decimal format gives "3.2.". Every
		// placeholder uses this level's format, not the referenced level's. A '%' is never output
		// literally; "%%1" prints only the counter.
		for (char c : template.toCharArray()) {
			foundNumber = processChar(c, result, number, foundNumber, nf);
		}

		// If we were in the process of parsing out a number, but didn't reach a terminator character,
		// the string itself has ended. We need to dump out the current value.
		if (foundNumber) {
			appendNumber(result, number, nf);
		}

		return result.toString();
	}

	/**
	 * Answers this instance's current label string
	 */
	public String getCurrentLabel() {
		// Requires advanceTo to have been called with a valid level; while currentLevel is -1 this
		// throws ArrayIndexOutOfBoundsException.
		return formatLevelText(levels[currentLevel]);
	}

	private boolean processChar(Character c, StringBuffer result, StringBuffer number, boolean foundNumber,
			NumberingLevel.NumberFormat2 nf) {

		if (foundNumber) {
			if (Character.isDigit(c)) {
				number.append(c);
			} else {
				// The terminating character is not consumed here; the block below still handles
				// it, so it may open a new placeholder.
				foundNumber = false;
				appendNumber(result, number, nf);
				number.setLength(0);
			}
		}

		if (!foundNumber) {
			if (c == '%') {
				foundNumber = true;
			} else {
				// General character to append to the output string
				result.append(c);
			}
		}

		return foundNumber;
	}

	private void appendNumber(StringBuffer result, StringBuffer number, NumberingLevel.NumberFormat2 nf) {
		if (number.length() > 0) {
			// A very long digit run overflows int and makes parseInt throw NumberFormatException.
			int level = Integer.parseInt(number.toString()) - 1; // The template is one-based, we're zero-based.

			result.append(formatNumber(getCounter(level), nf));
		}
	}

	private String formatNumber(int i, NumberingLevel.NumberFormat2 nf) {
		if (nf == null) {
			// No number format: plain decimal.
			return Integer.toString(i);
		}

		switch (nf) {
		case LOWER_LETTER:
			return NumberDateFormatter.toRepeatedLetters(i).toLowerCase();
		case UPPER_LETTER:
			return NumberDateFormatter.toRepeatedLetters(i);
		case LOWER_ROMAN:
			return NumberDateFormatter.toRoman(i).toLowerCase();
		case UPPER_ROMAN:
			return NumberDateFormatter.toRoman(i);
		case NONE:
		case DECIMAL:
		default:
			return Integer.toString(i);
		}
	}

	/**
	 * Return the Level at the specified level.
	 *
	 * @return null if there's no such level, otherwise, the found NumberingLevel
	 */
	public NumberingLevel getLevelAt(Integer levelIndex) {
		// levelIndex is unboxed, so a null argument throws NullPointerException.
		if (levelIndex < 0 || levelIndex >= levels.length) {
			return null;
		}

		return levels[levelIndex];
	}

	public NumberingLevel findLevelByName(String levelName) {
		for (NumberingLevel level : levels) {
			String name = level.getParagraphStyle();
			// Matches on the level's paragraph style; the first match in level order wins, and a
			// null levelName never matches.
			if (name != null && name.equals(levelName)) {
				return level;
			}
		}

		return null;
	}

	public void updateCount(NumberingLevel level, boolean started, boolean hasStartOverride) {
		// Only the first refresh of an override with a start override resets the counter; later
		// calls change nothing.
		if (!started && hasStartOverride) {
			// We only have one abstractNumbering instance to track counts, so an override that
			// hasn't started yet sets the counter of its level to its start value.
			counters[level.getLevel()] = level.getStartValue();
		}
	}

	public void setCount(int startValue) {
		// Requires a current level, so advanceTo must have run first.
		counters[currentLevel] = startValue;
	}
}
