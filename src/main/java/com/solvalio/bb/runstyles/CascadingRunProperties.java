/*
 * Resolves each run formatting property from a stack of six RunProperties layers held in one
 * array, returning the first non-null value found. Most getters walk the array from index 0
 * upward, so the layer at LEVEL_DEFAULT is asked first and LEVEL_OVERRIDE last. isBold and getName
 * instead read fixed layers in their own order, and isBold combines two layers by exclusive-or.
 * stripHyperlinkStyle changes the array in place, so calling it changes every later lookup on this
 * instance.
 */
package com.solvalio.bb.runstyles;

import com.solvalio.bb.b.e.paragraph.BasedOnStyle;
import com.solvalio.bb.table.model.TableFormat;
import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.text.node.InlineNode;

import java.awt.Color;

public class CascadingRunProperties implements RunProperties {
	/**
	 * These are array indexes into layers. A higher constant does not mean an earlier lookup,
	 * because the loops start at index 0 (LEVEL_DEFAULT).
	 */
	private static final int LEVEL_OVERRIDE = 5;
	private static final int LEVEL_STYLE = 4;
	private static final int LEVEL_TABLE = 3;
	private static final int LEVEL_PARAGRAPH = 2;
	private static final int LEVEL_DOCUMENT = 1;
	private static final int LEVEL_DEFAULT = 0;
	private static final int LAYER_COUNT = 6;

	/**
	 * Fixed length of LAYER_COUNT. The constructors assign each slot, and only stripHyperlinkStyle
	 * replaces one afterwards.
	 */
	private RunProperties[] layers = new RunProperties[LAYER_COUNT];

	/**
	 * All parameters except tableFormat must be non-null.
	 */
	public CascadingRunProperties(XmlRunProperties effectiveRunProps, BasedOnStyle basedOnStyle,
			RunProperties paragraphProperties, RunProperties documentProperties, TableFormat tableFormat) {
		// tableFormat is the one argument left unchecked; it goes into the LEVEL_STYLE slot as
		// given.
		if (effectiveRunProps == null || basedOnStyle == null || paragraphProperties == null || documentProperties == null) {
			throw new IllegalArgumentException("Null parameters not allowed.");
		}

		// Note the pairing: tableFormat lands at LEVEL_STYLE and basedOnStyle at LEVEL_TABLE,
		// which decides isBold's fallback order.
		layers[LEVEL_OVERRIDE] = effectiveRunProps;
		layers[LEVEL_STYLE] = tableFormat;
		layers[LEVEL_TABLE] = basedOnStyle;
		layers[LEVEL_PARAGRAPH] = paragraphProperties;
		layers[LEVEL_DOCUMENT] = documentProperties;
		// Without a defaults argument, index 0 gets the shared EmptyRunProperties2.EMPTY instance.
		layers[LEVEL_DEFAULT] = EmptyRunProperties2.EMPTY;
	}

	public CascadingRunProperties(XmlRunProperties effectiveRunProps, BasedOnStyle basedOnStyle,
			RunProperties paragraphProperties, RunProperties documentProperties, TableFormat tableFormat, RunProperties defaults) {
		// The five-argument checks run first, then the default slot is overwritten; a null
		// defaults throws only after those checks pass.
		this(effectiveRunProps, basedOnStyle, paragraphProperties, documentProperties, tableFormat);
		if (defaults == null) {
			throw new IllegalArgumentException("null params not allowed");
		}
		layers[LEVEL_DEFAULT] = defaults;
	}

	@Override
	public Measure getFontSize() {
		// Example: if the default layer returns null and the document layer returns a 12pt
		// Measure, that Measure is returned, and the paragraph, table, style and override layers
		// are never asked. The result is null only if all six layers return null.
		Measure result = null;
		for (RunProperties layer : layers) {
			result = layer.getFontSize();
			if (result != null) {
				return result;
			}

		}
		return null;
	}

	@Override
	public Measure getComplexFontSize() {
		Measure result = null;
		for (RunProperties layer : layers) {
			result = layer.getComplexFontSize();
			if (result != null) {
				return result;
			}

		}
		return null;
	}

	@Override
	public RunColorHolder getColorInfo() {
		RunColorHolder result = null;
		for (RunProperties layer : layers) {

			// An exception from one layer is printed and skipped. result still holds null from the
			// previous pass, so the walk goes on to the next layer.
			try {
				result = layer.getColorInfo();
			} catch (Exception e) {
				System.out.println("Error reading run color property value: " + e);
			}
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public String getAsciiFontName() {
		String result = null;
		for (RunProperties layer : layers) {
			result = layer.getAsciiFontName();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public String getHAnsiFontName() {
		String result = null;
		for (RunProperties layer : layers) {
			result = layer.getHAnsiFontName();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public String getEastAsiaFontName() {
		String result = null;
		for (RunProperties layer : layers) {
			result = layer.getEastAsiaFontName();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public String getComplexFontName() {
		String result = null;
		for (RunProperties layer : layers) {
			result = layer.getComplexFontName();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public FontHint getFontHint() {
		FontHint result = null;
		for (RunProperties layer : layers) {
			result = layer.getFontHint();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public Boolean isBold() {
		// Bold is resolved in two stages. First the default, document and override layers are
		// asked in that order, and the first non-null answer is final.
		Boolean result = layers[LEVEL_DEFAULT].isBold();
		if (result == null) {
			result = layers[LEVEL_DOCUMENT].isBold();
		}
		if (result == null) {
			result = layers[LEVEL_OVERRIDE].isBold();
		}
		if (result != null) {
			return result;
		}
		// Otherwise bold toggles: a null paragraph value counts as false, and the result is the
		// paragraph value XOR the style base. Example: paragraph true and style base true gives
		// false; paragraph true and both style slots null gives true.
		Boolean isOverridden = layers[LEVEL_PARAGRAPH].isBold();
		if (isOverridden == null) {
			isOverridden = false;
		}

		// The style base comes from the basedOnStyle slot (LEVEL_TABLE), then from the tableFormat
		// slot (LEVEL_STYLE), then false.
		Boolean styleBase = layers[LEVEL_TABLE].isBold();
		if (styleBase == null) {
			styleBase = layers[LEVEL_STYLE].isBold();
			if (styleBase == null) {
				styleBase = false;
			}
		}
		return isOverridden ^ styleBase;
	}

	@Override
	public Boolean isItalic() {
		Boolean result = null;
		for (RunProperties layer : layers) {
			result = layer.isItalic();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Reads only the default layer, unlike isUnderlined, which walks all layers.
	 */
	protected Boolean resolveUnderlined() {
		return layers[LEVEL_DEFAULT].isUnderlined();
	}

	@Override
	public Boolean isUnderlined() {
		Boolean result = null;
		for (RunProperties layer : layers) {
			result = layer.isUnderlined();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public String getName() {
		// Only the default and document layers supply a name; the paragraph, table, style and
		// override layers are never consulted here.
		String name = layers[LEVEL_DEFAULT].getName();
		if (name == null) {
			name = layers[LEVEL_DOCUMENT].getName();
		}
		return name;
	}

	/*
	 * Replaces the paragraph layer with empty run properties when it refers to a
	 * hyperlink character style.
	 */
	public void stripHyperlinkStyle() {
		RunProperties paraLayer = layers[LEVEL_PARAGRAPH];
		// NamedRunProperties is matched by getDisplayName(); other layers are matched by getName()
		// against two fixed names.
		if (paraLayer instanceof NamedRunProperties && "Hyperlink".equals(((NamedRunProperties) paraLayer).getDisplayName())) {
			layers[LEVEL_PARAGRAPH] = EmptyRunProperties2.EMPTY;
		} else {
			String name = paraLayer.getName();
			if (name != null) {
				// This is an exact, case-sensitive match on either of two fixed names; a null name
				// or any other name leaves the paragraph layer in place.
				if (name.equals("Hyperlink") || name.equals("Lienhypertexte")) {
					layers[LEVEL_PARAGRAPH] = EmptyRunProperties2.EMPTY;
				}
			}
		}
	}

	@Override
	public Integer getTextScale() {
		Integer result = null;
		for (RunProperties layer : layers) {
			result = layer.getTextScale();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public Color getRunShadingColor() {
		Color result = null;
		for (RunProperties layer : layers) {
			result = layer.getRunShadingColor();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public InlineNode getRunBorder() {
		InlineNode result = null;
		for (RunProperties layer : layers) {
			result = layer.getRunBorder();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public Color getHighlightColor() {
		Color color = null;
		for (RunProperties properties : layers) {
			color = properties.getHighlightColor();
			if (color != null) {
				return color;
			}
		}
		// color is null here, since any non-null value was returned inside the loop.
		return color;
	}

	@Override
	public Boolean isAllCaps() {
		Boolean result = null;
		for (RunProperties layer : layers) {
			result = layer.isAllCaps();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public Boolean isSuperscript() {
		Boolean result = null;
		for (RunProperties layer : layers) {
			result = layer.isSuperscript();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public Boolean isSubscript() {
		Boolean result = null;
		for (RunProperties layer : layers) {
			result = layer.isSubscript();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public Boolean isStrike() {
		Boolean result = null;
		for (RunProperties layer : layers) {
			result = layer.isStrike();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public Float getCharacterSpacing() {
		Float result = null;
		for (RunProperties layer : layers) {
			result = layer.getCharacterSpacing();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public Boolean isRightToLeft() {
		Boolean result = null;
		for (RunProperties layer : layers) {
			result = layer.isRightToLeft();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public Boolean isComplexScript() {
		Boolean result = null;
		for (RunProperties layer : layers) {
			result = layer.isComplexScript();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public Boolean isSmallCaps() {
		Boolean result = null;
		for (RunProperties layer : layers) {
			result = layer.isSmallCaps();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public Boolean isHiddenText() {
		Boolean result = null;
		for (RunProperties layer : layers) {
			result = layer.isHiddenText();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public Integer getPosition() {
		Integer result = null;
		for (RunProperties layer : layers) {
			result = layer.getPosition();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public Boolean isOutline() {
		Boolean result = null;
		for (RunProperties layer : layers) {
			result = layer.isOutline();
			if (result != null) {
				return result;
			}
		}
		return null;
	}
}
