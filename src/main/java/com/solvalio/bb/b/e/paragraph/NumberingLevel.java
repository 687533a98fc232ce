package com.solvalio.bb.b.e.paragraph;

import com.solvalio.word.styles.StyleSheet2;
import com.solvalio.bb.runstyles.XmlRunProperties;
import com.solvalio.bb.text.Alignment;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDecimalNumber;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLvl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;

import java.math.BigInteger;

/**
 * Represent the level information for numbering. A level usually consists of indentation, outputting a label i.e. number, decimal number, bullet etc.
 */
public class NumberingLevel implements ParagraphSettings {

	/**
	 * This enum is used to define the output numbering format as either bullets, numbers or none (empty) when outputting the list number.
	 */
	public enum NumberFormat2 {
		BULLET, DECIMAL, LOWER_LETTER, UPPER_LETTER, LOWER_ROMAN, UPPER_ROMAN, NONE
	}

	/**
	 * The level or depth of this numbering level.
	 */
	private int level;

	/**
	 * The start value of this level minus one, or -1 when no start value is set.
	 */
	private int startValue;

	/**
	 * Determine how to render the numbering level.
	 */
	private NumberFormat2 numberFormat;

	/**
	 * The label to render for the list. This could be a number, bullet or other text that will be rendered on one side of the list.
	 */
	private String levelText;

	/**
	 * The alignment of the list label, number, bullet or other.
	 */
	private Alignment alignment;

	/**
	 * The paragraph properties for the numbering level.
	 */
	private ParagraphPropertiesImpl paragraphFormat;

	/**
	 * The run level properties for the list number, bullet or label.
	 */
	private XmlRunProperties runFormat;

	/**
	 * The abstract numbering this level belongs to. It produces the label of this level.
	 */
	private AbstractNumbering parent;

	/**
	 * The name of a paragraph style associated with this level of the list.
	 */
	private String paragraphStyle;

	/**
	 * The restart value of this level, or the level itself when no restart is set.
	 */
	private int restartLevel;

	/**
	 * Construct a new numbering level.
	 */
	public NumberingLevel(CTLvl lvl, StyleSheet2 styleSheet, AbstractNumbering parent) {
		if (parent == null) {
			throw new IllegalArgumentException("AbstractNumebering parent param must not be null");
		}

		this.parent = parent;

		if (lvl == null) {
			throw new IllegalArgumentException("CTLvl param must not be null.");
		}

		// The level index comes straight from the required ilvl value; restartLevel defaults to it
		// so a missing lvlRestart means this level restarts on its own depth.
		level = lvl.getIlvl().intValue();
		restartLevel = level;

		if (lvl.isSetStart()) {
			// Stored one below the start so that the first increment yields the start value
			// itself, e.g. start 1 gives 0 and the first label shows 1.
			startValue = lvl.getStart().getVal().intValue() - 1;
		} else {
			// With no start element the stored value is -1, so the first increment gives 0, while
			// the default constructor below uses 0.
			startValue = -1;
		}

		// When numFmt is absent numberFormat stays null, unlike the default constructor which sets
		// DECIMAL; callers must handle null.
		if (lvl.isSetNumFmt()) {
			// numeric values of the number format enumeration
			switch (lvl.getNumFmt().getVal().intValue()) {
			case 4:
				numberFormat = NumberFormat2.UPPER_LETTER;
				break;
			case 5:
				numberFormat = NumberFormat2.LOWER_LETTER;
				break;
			case 2:
				numberFormat = NumberFormat2.UPPER_ROMAN;
				break;
			case 3:
				numberFormat = NumberFormat2.LOWER_ROMAN;
				break;
			case 24:
				numberFormat = NumberFormat2.BULLET;
				break;
			case 48:
				numberFormat = NumberFormat2.NONE;
				break;
			// Any enumeration value not matched above, including ones with no own rendering, falls
			// back to decimal numbers.
			default:
				numberFormat = NumberFormat2.DECIMAL;
			}
		}

		if (lvl.isSetLvlText()) {
			levelText = lvl.getLvlText().getVal();
		} else {
			levelText = "";
		}

		if (lvl.isSetLvlJc()) {
			// numeric values of the justification enumeration
			switch (lvl.getLvlJc().getVal().intValue()) {
			case 3:
			case 12:
				alignment = Alignment.RIGHT;
				break;
			case 2:
				alignment = Alignment.CENTER;
				break;
			case 4:
				alignment = Alignment.BOTH;
				break;
			default:
				alignment = Alignment.LEFT;
			}
		} else {
			alignment = Alignment.LEFT;
		}

		if (lvl.isSetPPr()) {
			// The properties are copied so later edits through paragraphFormat never change the
			// shared level definition.
			paragraphFormat = new ParagraphPropertiesImpl(ParagraphPropertiesImpl.toPPr(lvl.getPPr()), styleSheet);
		} else {
			// An empty element keeps paragraphFormat non-null, so getParagraphProperties never
			// returns null.
			paragraphFormat = new ParagraphPropertiesImpl(CTPPr.Factory.newInstance(), styleSheet);
		}

		if (lvl.isSetRPr()) {
			// Copied for the same reason as the paragraph properties; an empty element keeps
			// runFormat non-null.
			runFormat = new XmlRunProperties((CTRPr) lvl.getRPr().copy(), styleSheet);
		} else {
			runFormat = new XmlRunProperties(CTRPr.Factory.newInstance(), styleSheet);
		}

		if (lvl.isSetPStyle()) {
			paragraphStyle = lvl.getPStyle().getVal();
		}

		// Both the element and its value may be missing; only a present value replaces the default
		// of the level itself.
		CTDecimalNumber lvlRestart = lvl.getLvlRestart();
		if (lvlRestart != null) {
			BigInteger val = lvlRestart.getVal();
			if (val != null) {
				restartLevel = val.intValue();
			}
		}
	}

	/**
	 * Construct a numbering level with default values.
	 */
	public NumberingLevel(StyleSheet2 styleSheet, AbstractNumbering parent, int level) {
		if (parent == null) {
			// Only the parent is checked here; styleSheet is passed on without a null check.
			throw new IllegalArgumentException("AbstractNumebering parent param must not be null");
		}

		this.parent = parent;

		this.level = level;

		restartLevel = this.level;

		// Unlike the XML constructor, no start means 0 here, not -1.
		startValue = 0;

		numberFormat = NumberFormat2.DECIMAL;

		levelText = "";

		alignment = Alignment.LEFT;

		paragraphFormat = new ParagraphPropertiesImpl(CTPPr.Factory.newInstance(), styleSheet);

		runFormat = new XmlRunProperties(CTRPr.Factory.newInstance(), styleSheet);
	}

	/**
	 * Returns the paragraph properties for the level.
	 * 
	 * @see #NumberingLevel(CTLvl, StyleSheet2, AbstractNumbering)
	 * 
	 * @return the paragraph properties for the level.
	 */
	@Override
	public ParagraphPropertiesImpl getPropertiesSource() {
		return paragraphFormat;
	}

	/**
	 * The level number or depth of this level.
	 * 
	 * @return the level value.
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * The numbering output type either bullet, letter, roman or number.
	 * 
	 * @return the output number type.
	 */
	public NumberFormat2 getNumberFormat() {
		return numberFormat;
	}

	/**
	 * Returns the horizontal alignment of the level output. Defaults to left.
	 * 
	 * @return the alignment.
	 */
	@Override
	public Alignment getAlignmentValue() {
		return alignment;
	}

	/**
	 * The run level properties that are used to render the level output.
	 * 
	 * @see #NumberingLevel(CTLvl, StyleSheet2, AbstractNumbering)
	 * 
	 * @return the run level properties or default {@link XmlRunProperties} when no properties are attached to this level.
	 */
	@Override
	public XmlRunProperties getParagraphDefaults() {
		return runFormat;
	}

	/**
	 * The text to use for this level.
	 * 
	 * @return the level text
	 */
	public String getLevelText() {
		return levelText;
	}

	/**
	 * Increments the numbering level.
	 */
	@Override
	public void refresh() {
		// Counting is kept by the parent per level, so levels sharing a parent share their
		// counters.
		parent.advanceTo(level);
	}

	/**
	 * Returns the label of this level, as produced by the parent numbering.
	 * 
	 * @return the label of the numbering level.
	 */
	@Override
	public String getStyleId() {
		// The label depends on the parent state, so it changes after increment calls on this or
		// other levels.
		return parent.formatLevelText(this);
	}

	/**
	 * Returns the name of the paragraph style associated with this level.
	 * 
	 * @return the paragraph style name or null
	 */
	public String getParagraphStyle() {
		return paragraphStyle;
	}

	/**
	 * Get start value for this level, minus one.
	 * 
	 * @return the start value.
	 */
	public int getStartValue() {
		return startValue;
	}

	/**
	 * Returns the restart level.
	 * 
	 * @return the restart level value.
	 */
	public int getRestartLevel() {
		return restartLevel;
	}
}
