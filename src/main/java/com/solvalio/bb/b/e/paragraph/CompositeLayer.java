package com.solvalio.bb.b.e.paragraph;

import com.solvalio.word.styles.StyleSheet2;
import com.solvalio.bb.b.e.d.indent.IndentOp;
import com.solvalio.bb.runstyles.RunProperties;
import com.solvalio.bb.table.model.TableFormat;
import com.solvalio.bb.measure.LengthResolver;
import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.measure.MeasurePair;
import com.solvalio.bb.measure.PercentScalable;
import com.solvalio.bb.text.Alignment;
import com.solvalio.bb.text.EdgeSet;
import com.solvalio.bb.text.LineSpacing;
import java.awt.Color;
import java.math.BigInteger;
import java.util.Iterator;

/**
 * Operates as a container for formatting objects at the paragraph level. Controls the retrieval
 * of the paragraph attributes in order of direct formatting, paragraph style, and style defaults.
 * The direct, stylePr, and style layers all implement the formatting interface under various 
 * styling circumstances and this class retrieves the paragraph property expected from any control
 * that contains those layers.
 */
public class CompositeLayer implements ParagraphFormatting {
	/* 
	 * The constants used for referencing layers of the container. These layers must be set in
	 * order from lower priority (larger constants) to higher priority (smaller constants) and be
	 * continuous.
	 */
	private static final int DEFAULT_LAYER = 4;
	/**
	 * Layers 0 to 4 run from highest to lowest priority, so the getters below always check direct,
	 * then style, then owner, then properties, then document defaults.
	 */
	private static final int OVERRIDE_LAYER = 3;
	private static final int PROVIDER_LAYER = 2;
	private static final int SECONDARY_LAYER = 1;
	/**
	 * Index 0 must stay the highest priority because every getter reads the array front to back
	 * and stops at the first non-null value.
	 */
	private static final int PRIMARY_LAYER = 0;
	/**
	 * The number of layers that are allocated in the composite. This is used to size the container.
	 */
	private static final int LAYER_COUNT = 5;
	/**
	 * The internal storage for the list of layers. They are in the order defined above, but the property retrieval
	 * will occur beginning with the first item in the array.
	 */
	private ParagraphFormatting layers[] =  new ParagraphFormatting[LAYER_COUNT];
	/**
	 * This is kept separately from the layer array so getOwnerName can reach getName, which the
	 * array's element type does not offer.
	 */
	private RunAndParagraphProperties owner;

	/**
	 * Constructs the composite control that will drive retrieval of paragraph properties.
	 * @param docStyles The style sheet information that stores the default layer.
	 * @param properties The formatting layer placed directly above the default layer.
	 * @param owner The paragraph level control identified as the owner of the attached layers.
	 * @param style The style layer that overrides all layers except the direct formatting.
	 * @param direct The direct formatting of a paragraph should override all other layers.
	 */
	public CompositeLayer(StyleSheet2 docStyles, TableFormat properties, RunAndParagraphProperties owner, ParagraphFormatting style, ParagraphFormatting direct)
	{
		// A null layer would throw a NullPointerException inside every getter loop, so nulls are
		// rejected here, before any slot is filled.
		if (docStyles == null || owner == null || style == null || direct == null || properties == null) {
			throw new IllegalArgumentException("No null parameters allowed.");
		}
		
		// The defaults layer is read once, at construction, so changes made later to the style
		// sheet's defaults object reference are not seen. If getParagraphDefaults returns null,
		// every getter fails once it reaches slot 4.
		layers[DEFAULT_LAYER] = docStyles.getProperties().getParagraphProperties();
		layers[OVERRIDE_LAYER] = properties;
		// The owner also counts as a formatting layer here. It sits between the style layer and
		// the properties layer.
		layers[PROVIDER_LAYER] = owner;
		this.owner = owner;
		layers[SECONDARY_LAYER] = style;
		layers[PRIMARY_LAYER] = direct;
	}
	
	/**
	 * The layer array is filled only by the constructor. This method does nothing, so passing a
	 * layer here never changes what the getters return.
	 */
	public void attach(ParagraphFormatting layer) {
		// No-op: the layers are fixed by the constructor.
	}

	@Override
	public Measure getSpaceBefore() {
		// The getters share one pattern. The first non-null value wins, so a layer can override a
		// lower one with an explicit false, zero or empty value. Null means "not set here" and
		// falls through to the next layer, and a null result means no layer set the value.
		Measure fontSize = null;
		// Iterate through the layer starting from the layer with the highest priority.
		for (ParagraphFormatting layer : layers) {
			fontSize = layer.getSpaceBefore();
			if (fontSize != null) {
				break;
			}
		}
		return fontSize;
	}
	
	@Override
	public Measure getSpaceAfter() {
		Measure fontSize = null;
		// Iterate through the layer starting from the layer with the highest priority.
		for (ParagraphFormatting layer : layers) {
			fontSize = layer.getSpaceAfter();
			if (fontSize != null) {
				break;
			}
		}
		return fontSize;
	}

	/**
	 * Retrieve the bold setting for the text in the paragraph.
	 */
	@Override
	public Boolean getBeforeAutospacing() {
		Boolean bold = null;
		// A Boolean.FALSE from a higher layer stops the search, so a style's bold=true can be
		// switched off by direct formatting.
		for (ParagraphFormatting layer : layers) {
			bold = layer.getBeforeAutospacing();
			if (bold != null) {
				break;
			}
		}
		return bold;
	}

	/**
	 * Retrieve the italic setting for the text in the paragraph.
	 */
	@Override
	public Boolean getAfterAutospacing() {
		Boolean italic = null;
		for (ParagraphFormatting layer : layers) {
			italic = layer.getAfterAutospacing();
			if (italic != null) {
				break;
			}
		}
		return italic;
	}

	/**
	 * Retrieve the spacing above a paragraph in the document. This value controls the space above the paragraph.
	 */
	@Override
	public LengthResolver getBeforeLines() {
		LengthResolver spacingBefore = null;
		for (ParagraphFormatting layer : layers) {
			spacingBefore = layer.getBeforeLines();
			if (spacingBefore != null) {
				break;
			}
		}
		return spacingBefore;
	}

	/**
	 * Retrieve the spacing below a paragraph in the document. This value controls the space below the paragraph.
	 */
	@Override
	public LengthResolver getAfterLines() {
		LengthResolver spacingAfter = null;
		for (ParagraphFormatting layer : layers) {
			spacingAfter = layer.getAfterLines();
			if (spacingAfter != null) {
				break;
			}
		}
		return spacingAfter;
	}

	/**
	 * Retrieve the distance between the lines within a paragraph.
	 */
	@Override
	public MeasurePair getLineSpacing() {
		MeasurePair spacing = null;
		for (ParagraphFormatting layer : layers) {
			spacing = layer.getLineSpacing();
			if (spacing != null) {
				break;
			}
		}
		return spacing;
	}

	/**
	 * Retrieve the defining style for the paragraph.
	 */
	@Override
	public String getLineRule() {
		String styleId = null;
		for (ParagraphFormatting layer : layers) {
			styleId = layer.getLineRule();
			if (styleId != null) {
				break;
			}
		}
		return styleId;
	}

	/**
	 * Retrieve the left indent applied to the paragraph.
	 */
	@Override
	public Measure getRightIndent() {
		Measure leftIndent = null;
		for (ParagraphFormatting layer : layers) {
			leftIndent = layer.getRightIndent();
			if (leftIndent != null) {
				break;
			}
		}
		return leftIndent;
	}

	/**
	 * Retrieve the right indent applied to the paragraph.
	 */
	@Override
	public Measure getLeftIndent() {
		Measure rightIndent = null;
		for (ParagraphFormatting layer : layers) {
			rightIndent = layer.getLeftIndent();
			if (rightIndent != null) {
				break;
			}
		}
		return rightIndent;
	}

	/**
	 * Retrieve the top border definition for the paragraph.
	 */
	@Override
	public PercentScalable getRightCharsIndent() {
		PercentScalable topBorder = null;
		for (ParagraphFormatting layer : layers) {
			topBorder = layer.getRightCharsIndent();
			if (topBorder != null) {
				break;
			}
		}
		return topBorder;
	}

	/**
	 * Retrieve the bottom border definition for the paragraph.
	 */
	@Override
	public PercentScalable getLeftCharsIndent() {
		PercentScalable bottomBorder = null;
		for (ParagraphFormatting layer : layers) {
			bottomBorder = layer.getLeftCharsIndent();
			if (bottomBorder != null) {
				break;
			}
		}
		return bottomBorder;
	}

	/**
	 * Retrieve the tabstops settings for the paragraph.
	 */
	@Override
	public IndentOp getFirstLineIndent() {
		IndentOp tabStops = null;
		for (ParagraphFormatting layer : layers) {
			tabStops = layer.getFirstLineIndent();
			if (tabStops != null) {
				break;
			}
		}
		return tabStops;
	}

	/**
	 * Retrieve the numbering id assigned to the paragraph.
	 */
	@Override
	public BigInteger getNumId() {
		BigInteger numId = null;
		for (ParagraphFormatting layer : layers) {
			numId = layer.getNumId();
			if (numId != null) {
				break;
			}
		}
		return numId;
	}

	/**
	 * Retrieve the outline level for the paragraph. An empty value indicates that the outline level has not been set.
	 */
	@Override
	public Integer getNumLevel() {
		// An outline level of 0 counts as set and is returned. Only null falls through to lower
		// layers.
		Integer outlineLevel = null;
		for (ParagraphFormatting layer : layers) {
			outlineLevel = layer.getNumLevel();
			if (outlineLevel != null) {
				break;
			}
		}
		return outlineLevel;
	}

	/**
	 * Retrieve the default run property values for text within the paragraph.
	 */
	@Override
	public RunProperties getRunProperties() {
		// The first non-null RunProperties object is returned whole. Fields from lower layers' run
		// properties are not merged into it.
		RunProperties runProperties = null;
		for (ParagraphFormatting layer : layers) {
			runProperties = layer.getRunProperties();
			if (runProperties != null) {
				break;
			}
		}
		return runProperties;
	}
	
	/**
	 * Merges the numbering lists of the layers, starting with the default layer and adding
	 * the entries of each higher priority layer in turn.
	 * @return The merged list, or null if no layer provides one.
	 */
	@Override
	public LayerList getTabStops() {
		// Start with the lowest priority layer.
		LayerList list = layers[DEFAULT_LAYER].getTabStops();
		// Unlike the getters, this loop walks from low priority to high and combines lists instead
		// of stopping at the first value. Higher-layer entries are appended after lower ones, so a
		// consumer that wants later entries to win must read the list in order.
		for(int i = OVERRIDE_LAYER; i >= PRIMARY_LAYER; --i) {
			// When no lower layer had a list yet, this layer's list is taken as the base without
			// copying it.
			if (list == null) {
				list = layers[i].getTabStops();
			} else {
				LayerList higher = layers[i].getTabStops();
				if (higher != null) {
					Iterator<LayerItem> iLayers = higher.getTabs();
					// Pulling the property from the next highest priority.
					while(iLayers.hasNext()) {
						// Entries are added to the list obtained from a lower layer, which may be
						// that layer's own list object. Repeated calls may then add the same
						// entries again. Duplicates are not removed.
						list.addTab(iLayers.next());
					}
				}
			}
		}
		return list;
	}

	@Override
	public Boolean getContextualSpacing() {
		Boolean keepNext = null;
		for (ParagraphFormatting layer : layers) {
			keepNext = layer.getContextualSpacing();
			if (keepNext != null) {
				break;
			}
		}
		return keepNext;
	}

	public String getOwnerName() {
		// This delegates directly to the owner, which the constructor guarantees is non-null. The
		// result may still be null, for example when the owner is NullLayer.
		return this.owner.getName();
	}

	@Override
	public Alignment getAlignment() {
		Alignment align = null;
		for (ParagraphFormatting layer : layers) {
			align = layer.getAlignment();
			if (align != null) {
				break;
			}
		}
		return align;
	}

	@Override
	public Boolean getPageBreakBefore() {
		Boolean pageBreakBefore = null;
		for (ParagraphFormatting layer : layers) {
			pageBreakBefore = layer.getPageBreakBefore();
			if (pageBreakBefore != null) {
				break;
			}
		}
		return pageBreakBefore;
	}

	@Override
	public Color getShadingColor() {
		Color shadingColor = null;
		for (ParagraphFormatting layer : layers) {
			shadingColor = layer.getShadingColor();
			if (shadingColor != null) {
				break;
			}
		}
		return shadingColor;
	}
	
	@Override
	public EdgeSet getParagraphBorders() {
		EdgeSet shading = null;
		for (ParagraphFormatting layer : layers) {
			shading = layer.getParagraphBorders();
			if (shading != null) {
				break;
			}
		}
		return shading;
	}
	
	@Override
	public LineSpacing getFrame() {
		LineSpacing border = null;
		for (ParagraphFormatting layer : layers) {
			border = layer.getFrame();
			if (border != null) {
				break;
			}
		}
		return border;
	}

	@Override
	public Boolean getWidowControl() {
		Boolean keepLines = null;
		for (ParagraphFormatting layer: layers) {
			keepLines = layer.getWidowControl();
			if (keepLines != null) {
				break;
			}
		}
		return keepLines;
	}

	@Override
	public Boolean getBidi() {
		Boolean widowControl = null;
		for (ParagraphFormatting layer : layers) {
			widowControl = layer.getBidi();
			if (widowControl != null) {
				break;
			}
		}
		
		return widowControl;
	}

	@Override
	public Boolean getKeepLines() {
		Boolean contextualSpacing = null;
		for (ParagraphFormatting layer : layers) {
			contextualSpacing = layer.getKeepLines();
			if (contextualSpacing != null) {
				break;
			}
		}
		return contextualSpacing;
	}

	@Override
	public Boolean getKeepNext() {
		Boolean suppressLineNumbers = null;
		for (ParagraphFormatting layer : layers) {
			suppressLineNumbers = layer.getKeepNext();
			if (suppressLineNumbers != null) {
				break;
			}
		}
		
		return suppressLineNumbers;
	}

	@Override
	public Boolean getParagraphMarkHidden() {
		Boolean hidden = null;
		for (ParagraphFormatting layer : layers) {
			hidden = layer.getParagraphMarkHidden();
			if (hidden != null) {
				break;
			}
		}
		
		return hidden;
	}

	@Override
	public Integer getOutlineLevel() {
		Integer indentLevel = null;
		for (ParagraphFormatting layer : layers) {
			indentLevel = layer.getOutlineLevel();
			if (indentLevel != null) {
				break;
			}
		}
		
		return indentLevel;
	}
}
