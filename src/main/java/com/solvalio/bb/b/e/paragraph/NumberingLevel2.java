/*
 * Carries one level override of a numbering instance: an optional start value and an optional
 * replacement level definition, with everything else resolved from the shared AbstractNumbering.
 * refresh() is what moves the shared counters, and the start override is honoured only on its
 * first call. Formatting getters go to the replacement level when there is one, otherwise to the
 * abstract level at the same index.
 */
package com.solvalio.bb.b.e.paragraph;

import com.solvalio.bb.text.Alignment;
import com.solvalio.word.styles.StyleSheet2;
import com.solvalio.bb.runstyles.XmlRunProperties;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDecimalNumber;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLvl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTNumLvl;

public class NumberingLevel2 implements ParagraphSettings {

	private NumberingLevel level;
	private boolean hasStartOverride = false;

	// Tracks whether this override has been applied yet; a start override
	// only takes effect the first time.
	private boolean started = false;

	private AbstractNumbering abstractNumbering;
	private int levelIndex;
	/**
	 * Meaningful only when hasStartOverride is set; otherwise it stays 0.
	 */
	private int startValue;

	public NumberingLevel2(CTNumLvl numLvl, AbstractNumbering abstractNumbering,
			StyleSheet2 styles) {
		this.abstractNumbering = abstractNumbering;

		this.levelIndex = numLvl.getIlvl().intValue();

		CTDecimalNumber startOverride = numLvl.getStartOverride();

		if (startOverride != null) {
			hasStartOverride = true;
			startValue = startOverride.getVal().intValue();
		}

		CTLvl lvl = numLvl.getLvl();

		if (lvl != null) {
			level = new NumberingLevel(lvl, styles, abstractNumbering);
		}

	}

	public String getLevelName() {
		if (level != null) return level.getParagraphStyle();

		return null;
	}

	@Override
	public void refresh() {
		if (level != null) {
			// The counter is reset before the advance, so the advance counts on from the
			// replacement level's own start value.
			abstractNumbering.updateCount(level, started, hasStartOverride);
			abstractNumbering.advanceTo(levelIndex);
		} else {
			// Advance using our index; the abstractNumbering level supplies the formatting.
			abstractNumbering.advanceTo(levelIndex);

			// Overwrites after advancing, so the first label shows the override exactly: an
			// override of 3 leaves the counter at 3, not 4.
			if (!started && hasStartOverride) {
				abstractNumbering.setCount(startValue);
			}
		}
		// Set on every call, so later refreshes only advance the counter.
		started = true;
	}

	@Override
	public String getStyleId() {
		return resolveLevel().getStyleId();
	}

	/**
	 * Answers the best level instance, ours if defined, otherwise from the associated abstractNumbering.
	 */
	private NumberingLevel resolveLevel() {
		if (level != null) {
			return level;
		}

		return abstractNumbering.getLevelAt(levelIndex);
	}

	@Override
	public XmlRunProperties getParagraphDefaults() {
		return resolveLevel().getParagraphDefaults();
	}

	@Override
	public Alignment getAlignmentValue() {
		return resolveLevel().getAlignmentValue();
	}

	@Override
	public ParagraphFormatting getPropertiesSource() {
		return resolveLevel().getPropertiesSource();
	}

	public int getLevelIndex() {
		return levelIndex;
	}
}
