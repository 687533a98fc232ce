package com.solvalio.bb.b.e.paragraph;

import com.solvalio.word.styles.StyleSheet2;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTNum;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTNumLvl;

/**
 * The effective table for selecting paragraph styles at a level. For each level n, we select
 * if defined in the relevant CTNum's overrides, otherwise from the AbstractNum's defaults.
 *
 */
public class Key2 {

	private int numId;
	private AbstractNumbering abstractNumbering;
	/**
	 * Indexed directly by the override's level index, so an index outside 0 to 8 fails with
	 * ArrayIndexOutOfBoundsException in the constructor.
	 */
	private NumberingLevel2[] levels = new NumberingLevel2[9]; // Assumes only 9 levels, so we can index.

	public Key2(CTNum num, AbstractNumbering abstractNumbering2, StyleSheet2 styles) {
		if (abstractNumbering2 == null) {
			throw new IllegalArgumentException("AbstractNumbering cna not be null.");
		}

		if (num == null) {
			throw new IllegalArgumentException("CTnum ctn can't be null");
		}

		this.numId = num.getNumId().intValue();

		this.abstractNumbering = abstractNumbering2;

		for (CTNumLvl lvl : num.getLvlOverrideList()) {
			NumberingLevel2 override = new NumberingLevel2(lvl, abstractNumbering, styles);

			// A later override for the same level replaces an earlier one.
			levels[override.getLevelIndex()] = override;
		}
	}

	public int getNumId() {
		return numId;
	}

	/**
	 * Answers a ParagraphSettings instance that either uses the level overrides or defaults from the AbstractNumbering
	 * instance.
	 */
	public ParagraphSettings getLevel(int i) {
		// Negative, out-of-range and unset levels all defer to the abstract numbering, which
		// answers null beyond its own levels.
		if (i < 0 || i >= levels.length || levels[i] == null) {
			return abstractNumbering.getLevelAt(i);
		}

		return levels[i];
	}

	public ParagraphSettings getLevelByName(String name) {
		// Overrides are searched before the abstract numbering, so an override's paragraph style
		// wins.
		for (NumberingLevel2 override : levels) {
			if (override == null) continue;

			String levelName = override.getLevelName();

			if (levelName != null && levelName.equals(name)) {
				return override;
			}
		}

		return abstractNumbering.findLevelByName(name);
	}

}
