/*
 * Adapts one ContentEntry paragraph to the ParagraphStyle interface so the layout engine can flow
 * it. The constructor builds an optional numbering run, then splits the paragraph's items into
 * RichText segments that getRuns hands out, and createRenderer wraps this object in the layout4
 * paragraph renderer. Character attributes for the segments and for the paragraph come from
 * TextRunAttributes through getRunAttributes, using the resolvers and bodyLayout's document
 * context. Indents, spacing, alignment and isRightToLeft read the paragraph properties and fall
 * back to zero, LEFT or false when those are missing, while most other queries return fixed
 * values.
 */
package com.solvalio.render.shape;

import com.solvalio.drawing.model.ColorResolver;
import com.solvalio.drawing.model.ColorScheme;
import com.solvalio.drawing.model.ContentEntry;
import com.solvalio.drawing.model.NameResolver;
import com.solvalio.drawing.model.NamedProperties;
import com.solvalio.drawing.model.ParagraphProperties2;
import com.solvalio.drawing.model.Reserved;
import com.solvalio.drawing.model.TextProperties;
import com.solvalio.drawing.model.ValueLookup;
import com.solvalio.bb.paragraph.ParagraphMarkRun;
import com.solvalio.bb.b.e.paragraph.LayerItem;
import com.solvalio.bb.b.e.paragraph.LayerList;
import com.solvalio.bb.marker.NamedMarker;
import com.solvalio.bb.measure.TwipsMeasure;
import com.solvalio.bb.text.Alignment;
import com.solvalio.bb.text.EdgeSet;
import com.solvalio.bb.text.LineSpacing;
import com.solvalio.bb.text.ParagraphStyle;
import com.solvalio.bb.text.TextBlockSource;
import com.solvalio.bb.text.TextSection;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.office.OfficeException;
import com.solvalio.presentation.slide.Presentation;
import com.solvalio.presentation.render.model.SpacingValue;
import com.solvalio.drawing.dml.FloatValue;
import com.solvalio.drawing.dml.ShapeFontSize;
import com.solvalio.m.slides.FallbackProperties;
import com.solvalio.kb.model.RichText;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ParagraphLayout implements ParagraphStyle {

	private ContentEntry paragraph;
	private List<TextSection> segments;
	private ParagraphProperties2 paragraphProps;
	private ColorResolver fontNameSource;
	private ColorScheme theme;
	private NameResolver colorMap;
	private TextBodyLayout bodyLayout;
	/**
	 * Set only by createNumbering and left null when no numbering run applies; isWidowControl and
	 * getAlignment both expose it.
	 */
	private TextBlockSource numbering;

	/**
	 * All fields are assigned before createNumbering and buildSegments run, because both pass this
	 * object or its resolvers to other constructors. numNumberPara is the number given to the
	 * numbering run; TextBodyLayout passes a 1-based counter, or -1 for paragraphs without items.
	 */
	public ParagraphLayout(ContentEntry paragraph, ColorResolver fontNameSource, NameResolver colorMap, TextBodyLayout bodyLayout, int numNumberPara) {
		this.bodyLayout = bodyLayout;
		this.paragraph = paragraph;
		paragraphProps = paragraph.getParagraph();
		this.fontNameSource = fontNameSource;
		this.colorMap = colorMap;

		createNumbering(numNumberPara);

		buildSegments();

	}

	private void createNumbering(int numNumberPara) {
		if (paragraphProps == null)
			return;

		ValueLookup sym = paragraphProps.getLookup();
		// No numbering is built when the lookup is missing, when isEnabled() is true, or when
		// there are no items. Item-less paragraphs are the ones given -1, so that value never
		// reaches a numbering run.
		if (sym == null || sym.isEnabled() || paragraph.getItems().isEmpty())
			return;

		numbering = new AttributedTextRun(paragraphProps, this, numNumberPara);
	}

	@Override
	public boolean isWidowControl() {
		if (numbering != null)
			return true;
		return false;
	}

	@Override
	public TextBlockSource getAlignment() {
		return numbering;
	}

	/**
	 * A Reserved item closes the runs gathered since the previous one into a segment, and a
	 * Reserved with nothing pending adds an empty RichText; other item types are ignored. Example:
	 * items [A, B, Reserved, Reserved, C] give three segments: A+B, an empty one, and C.
	 */
	private void buildSegments() {
		segments = new ArrayList<TextSection>();

		List<?> items1 = paragraph.getItems();

		// Collect the NamedProperties runs in order; a Reserved element ends a segment
		List<NamedProperties> nameProperties = new ArrayList<NamedProperties>();
		for (Object element : items1) {

			if ((element instanceof NamedProperties)) {
				NamedProperties nameProps = (NamedProperties) element;
				nameProperties.add(nameProps);

			} else if (element instanceof Reserved) {
				if (nameProperties.isEmpty()) {
					RichText block = new RichText(this);
					segments.add(block);
					continue;
				}

				TextSection seg = buildSegment(nameProperties);
				if (seg != null) {
					segments.add(seg);
				}

				// The same list is reused for the next segment, so it must be emptied here or
				// earlier runs would repeat.
				nameProperties.clear();
			}
		}

		// Runs after the last Reserved element
		if (!nameProperties.isEmpty()) {
			TextSection seg = buildSegment(nameProperties);
			segments.add(seg);
		}

		// An empty paragraph still gets one block to paint
		if (segments.isEmpty()) {
			RichText block = new RichText(this);
			segments.add(block);
		}
	}

	/**
	 * Both passes strip tabs the same way, so the running offsets match the built string: runs
	 * "a\tb" and "cd" give the text "abcd" with ranges 0 to 2 and 2 to 4. Text made only of tabs
	 * gives an empty RichText.
	 */
	private TextSection buildSegment(List<NamedProperties> nameProperties) {
		StringBuilder builder = new StringBuilder();

		// Construct the string without tabs
		for (NamedProperties element : nameProperties) {

			String nm = element.getName();
			if (nm != null) {
				nm = nm.replaceAll("\t", "");
				builder.append(nm);
			}
		}

		// No text, create an empty block
		if (builder.length() == 0) {
			return new RichText(this);
		}

		// Construct the AttributedString for this segment
		AttributedString text = new AttributedString(builder.toString());
		int startIndex = 0;
		int endIndex = 0;
		for (NamedProperties element : nameProperties) {

			String run = element.getName();
			if (run != null) {
				run = run.replaceAll("\t", "");
				endIndex += run.length();
			}

			TextProperties charProps = element.getProperties();

			// AttributedString.addAttributes rejects an empty range, so runs with null or empty
			// text are skipped.
			if (startIndex < endIndex) {
				Map<? extends AttributedCharacterIterator.Attribute, ?> attributes = getRunAttributes(charProps);
				text.addAttributes(attributes, startIndex, endIndex);
			}
			startIndex = endIndex;
		}

		return new RichText(text, this);
	}

	/**
	 * Returns the first run's properties and the paragraph's character properties combined in a
	 * FallbackProperties, with the run passed first. If only one of them is non-null it returns
	 * that one, and null if neither exists. It reads paragraphProps without a null check, so the
	 * indent methods call it only after their own check.
	 */
	public TextProperties getCombinedRunProperties() {
		TextProperties runProps = getFirstRunProperties();
		TextProperties textProps = paragraphProps.getCharProps();

		if (runProps == null)
			return textProps;

		if (textProps == null)
			return runProps;

		return new FallbackProperties(runProps, textProps);
	}

	/**
	 * With no runs, getFirstRunProperties is null and getRunAttributes maps that to an empty map,
	 * so only paragraph-level keys remain.
	 */
	public Map<? extends AttributedCharacterIterator.Attribute, ?> getAttributes() {
		Map attributes = new HashMap();

		// Attributes first look in the paragraph props
		if (paragraphProps != null) {
			attributes.putAll(getRunAttributes(paragraphProps.getCharProps()));
		}

		// Attributes are overwritten, if they are in the run props
		attributes.putAll(getRunAttributes(getFirstRunProperties()));

		return attributes;
	}

	/**
	 * Returns null when no item is a NamedProperties, as for an empty paragraph.
	 */
	private TextProperties getFirstRunProperties() {
		// The properties of the first NamedProperties in the paragraph
		Iterator<?> iterator = paragraph.getItems().iterator();
		while (iterator.hasNext()) {
			Object element = iterator.next();

			if ((element instanceof NamedProperties)) {
				NamedProperties nameProps = (NamedProperties) element;
				return nameProps.getProperties();
			}
		}

		return null;
	}

	/**
	 * A new TextRunAttributes is built on every call, repeating font and colour resolution for
	 * each run. On OfficeException or IOException the error goes to LicenseValidator.rethrowIfDev;
	 * if that returns, the run gets an empty map.
	 */
	private Map<? extends AttributedCharacterIterator.Attribute, ?> getRunAttributes(TextProperties props) {
		if (props == null)
			return Collections.emptyMap();

		try {
			TextRunAttributes tra = new TextRunAttributes(props, fontNameSource, bodyLayout.getDocumentContext(),
					colorMap);
			return tra.getAttributes();
		} catch (OfficeException | IOException error) {
			LicenseValidator.rethrowIfDev(new RuntimeException("Unexpected error processing run attributes", error));
		}

		return Collections.emptyMap();		
	}

	@Override
	public Flowable createRenderer() {
		return new com.solvalio.ib.layout4.ParagraphLayout(this);
	}

	@Override
	public void replaceLines(List<NamedMarker> list) {
		LicenseValidator.rethrowIfDev(new UnsupportedOperationException("REFACTOR!!!!!!!!!"));
	}

	@Override
	public void addLines(List<NamedMarker> list) {
		LicenseValidator.rethrowIfDev(new UnsupportedOperationException("REFACTOR!!!!!!!!!"));
	}

	@Override
	public boolean isAutoSpacingBefore() {
		return false;
	}

	@Override
	public boolean isAutoSpacingAfter() {
		return false;
	}

	/**
	 * A FloatValue is used as is. A ShapeFontSize is multiplied by the combined run's index
	 * divided by 100, so size 0.5 with index 1800 gives 9.0. Missing properties, a missing index
	 * or any other value type give 0.
	 */
	@Override
	public float getFirstLineIndent() {
		if (paragraphProps == null)
			return (float) 0.0;

		SpacingValue sym;
		sym = paragraphProps.getBorderLeft();

		if (sym instanceof FloatValue)
			return ((FloatValue) sym).getValue();

		else if (sym instanceof ShapeFontSize) {
			float size = ((ShapeFontSize) sym).getSize();
			TextProperties runProps = getCombinedRunProperties();
			if (runProps == null)
				return 0F;
			else {
				Integer index = runProps.getIndex();
				float ratio = index != null ? index.floatValue() / 100F : 0F;
				return ratio * size;
			}
		}

		return 0F;
	}

	/**
	 * Same FloatValue and ShapeFontSize rule as getFirstLineIndent, applied to getBorderRight.
	 */
	@Override
	public float getLeftIndent() {
		if (paragraphProps == null)
			return (float) 0.0;

		SpacingValue sym;
		sym = paragraphProps.getBorderRight();
		if (sym instanceof FloatValue) {
			return ((FloatValue) sym).getValue();
		} else if (sym instanceof ShapeFontSize) {
			float size = ((ShapeFontSize) sym).getSize();
			TextProperties runProps = getCombinedRunProperties();
			if (runProps == null)
				return 0F;
			else {
				Integer index = runProps.getIndex();
				float ratio = index != null ? index.floatValue() / 100F : 0F;
				return ratio * size;
			}
		}

		return 0F;
	}

	@Override
	public float scale(float d) {
		return d;
	}

	@Override
	public boolean isVertical() {
		return false;
	}

	/**
	 * Adds the line-spacing value to getRightIndent and clamps at zero: 12 with -20 gives 0, and
	 * 12 with 6 gives 18.
	 */
	@Override
	public float getSpaceBefore() {
		if (paragraphProps == null)
			return 0F;

		float space = getRightIndent();

		Float increment = paragraphProps.getLineSpacing();
		if (increment != null) {
			space += increment.floatValue();
		}

		return Math.max(0F, space);
	}

	/**
	 * Reads getSpaceBefore from the paragraph properties and gives 0 when absent; getSpaceBefore
	 * and getFont in this class both build on this value.
	 */
	@Override
	public float getRightIndent() {
		if (paragraphProps == null)
			return 0F;

		Float value = paragraphProps.getSpaceBefore();
		if (value != null) {
			return value.floatValue();
		}

		return 0F;
	}

	@Override
	public float getSpaceAfter() {
		if (getAlign() == Alignment.RIGHT)
			return 1F;
		return 0F;
	}

	/**
	 * Always starts with one 10-twip item. A negative line-spacing value adds a tab item holding
	 * the larger of its magnitude and the getRightIndent value: with 12, spacing -5 adds 12 and
	 * -20 adds 20. Zero or positive spacing adds nothing.
	 */
	@Override
	public LayerList getFont() {
		LayerList layerList = new LayerList(new LayerItem(new TwipsMeasure(10)));

		float space = getRightIndent();
		Float increment = paragraphProps != null ? paragraphProps.getLineSpacing() : null;
		if ((increment != null) && (increment < 0F)) {
			if (-increment < space)
				layerList.addTab(new LayerItem(space));
			else
				layerList.addTab(new LayerItem(-increment.floatValue()));
		}

		return layerList;
	}

	@Override
	public List<? extends TextSection> getRuns() {
		return segments;
	}

	@Override
	public int getLineSpacingRule() {
		return 0;
	}

	@Override
	public AttributedString getText() {
		Map attr = createEmptyAttributes();
		return new AttributedString("¶", attr);
	}

	private Map<? extends AttributedCharacterIterator.Attribute, ?> createEmptyAttributes() {
		Map attrs = new HashMap();

		return attrs;
	}

	@Override
	public Alignment getAlign() {

		if (paragraphProps == null) {
			return Alignment.LEFT;
		}

		Alignment align = paragraphProps.getFormat();
		if (align == null)
			return Alignment.LEFT;

		return align;
	}

	protected Alignment getDefaultAlignment() {
		return Alignment.LEFT;
	}

	@Override
	public boolean isContextualSpacing() {
		return false;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public boolean isUnderline() {
		return false;
	}

	@Override
	public boolean isJustified() {
		return false;
	}

	@Override
	public ParagraphMarkRun getBorderStyle() {
		throw new UnsupportedOperationException("REFACTOR!!!!!!!!!");
	}

	@Override
	public Color getColor() {
		return null;
	}

	@Override
	public EdgeSet getEdges() {
		return null;
	}

	@Override
	public LineSpacing getTabs() {
		return null;
	}

	@Override
	public boolean isHyphenated() {
		return false;
	}

	@Override
	public boolean isRightToLeft() {
		if (paragraphProps == null)
			return false;
		Boolean val = paragraphProps.isKeepTogether();
		if (val == null)
			return false;
		return val;
	}

	@Override
	public boolean isKeepLinesTogether() {
		return false;
	}

	@Override
	public boolean isKeepWithNext() {
		return false;
	}

	@Override
	public boolean isParagraphMarkHidden() {
		return false;
	}

	@Override
	public boolean isRtl() {
		return false;

	}

	@Override
	public int getOutlineWidth() {
		return -1;
	}

	public ColorResolver getFontNameSource() {
		return fontNameSource;
	}

	public ColorScheme getTheme() {
		return theme;
	}

	public NameResolver getColorMap() {
		return colorMap;
	}

	public Presentation getDocumentContext() {
		return bodyLayout.getDocumentContext();

	}

}
