/*
 * Wraps a parsed slide master for the deck. The constructor first builds three paragraph lookups
 * from the master's text style lists, each chained ahead of the deck's default lookup. It then
 * sorts the master's shapes into placeholders and ordinary shapes. Style queries resolve a
 * placeholder by id, then by type, then fall back to the lookup for that type. Image and geometry
 * requests are resolved against this master's own part and then passed to the deck, whose caches
 * all slides share.
 */
package com.solvalio.m.slides;

import com.solvalio.drawing.model.ContainerElement;
import com.solvalio.drawing.model.Element2;
import com.solvalio.drawing.model.GroupElement;
import com.solvalio.drawing.model.LayoutModel;
import com.solvalio.drawing.model.NameResolver;
import com.solvalio.drawing.model.ParagraphLookup;
import com.solvalio.drawing.model.StyleSet;
import com.solvalio.drawing.model.StyleSource;
import com.solvalio.drawing.model.PlaceholderType;
import com.solvalio.presentation.render.model.GroupShape;
import com.solvalio.presentation.render.model.Shape2;
import com.solvalio.presentation.render.model.ShapeData;
import com.solvalio.presentation.render.model.SlideMasterData;
import com.solvalio.presentation.render.model.SlideParser;
import com.solvalio.presentation.render.model.TextShape;
import com.solvalio.ooxml.drawing3.DrawingResources;
import com.solvalio.ooxml.geometry.ShapeOutline;
import com.solvalio.ooxml.geometry.ShapeParams;
import com.solvalio.ooxml.geometry.ShapeRequest;
import com.solvalio.ooxml.packaging.PackagePart;
import com.solvalio.pdf.PDFException;
import com.solvalio.presentation.slide.Presentation;
import com.solvalio.presentation.slide.SlideMaster;
import com.solvalio.layout.ImageSource;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Slide master: resolves text styles by placeholder id or type and keeps
 * the shapes that are not placeholders.
 */
public class SlideMasterAdapter implements SlideMaster, DrawingResources{

	private SlideMasterData slide;
	private Presentation deck;
	private PackagePart partReader;
	/**
	 * The deck's default lookup; each style below falls back to it, and equals it when the master
	 * lacks that list.
	 */
	private ParagraphLookup defaultStyle;
	private ParagraphLookup bodyStyle;
	private ParagraphLookup titleStyle;
	private ParagraphLookup otherStyle;
	
	/**
	 * Text shapes with an id are placeholders, looked up by id and by type;
	 * the remaining shapes are kept in the shape list.
	 */
	private Map<Integer, ContainerElement> shapesById = null;
	/**
	 * Holds the first shape seen for each placeholder type, while shapesById keeps the last shape
	 * for a repeated id.
	 */
	private Map <PlaceholderType, ContainerElement> shapesByType = null;
	private List<Element2> shapes = null;


	public SlideMasterAdapter(SlideMasterData slide, SlideParser parser, PackagePart partReader, Presentation deck) {
		this.slide = slide;
		this.deck = deck;
		
		this.partReader = partReader;
		
		// Styles are loaded before shapes, so the lookups already exist when the shape adapters
		// are created with this object.
		loadStyles();
		loadShapes();
	}


	private void loadStyles() {
		defaultStyle = deck.getLookup();
		
		com.solvalio.presentation.render.model.Slide template;
		// The fields are named the other way round (see styleForType): bodyStyle holds the
		// master's title list, titleStyle its body list.
		template = slide.getTitleStyles();
		// A present list is tried first and the defaults fill in levels it lacks; through
		// ChainedStyleLookup, levels found in both are merged.
		if (template != null) {
			bodyStyle = new LayoutResolver(template);
			if (defaultStyle != null) {
				bodyStyle = new ChainedStyleLookup(bodyStyle, defaultStyle);
			}
		} else {
			bodyStyle = defaultStyle;
		}

		template = slide.getBodyStyles();
		if (template != null) {
			titleStyle = new LayoutResolver(template);
			if (defaultStyle != null) {
				titleStyle = new ChainedStyleLookup(titleStyle, defaultStyle);
			}
		} else {
			titleStyle = defaultStyle;
		}

		template = slide.getOtherStyles();
		if (template != null) {
			otherStyle = new LayoutResolver(template);
			if (defaultStyle != null) {
				otherStyle = new ChainedStyleLookup(otherStyle, defaultStyle);
			}
		} else {
			otherStyle = defaultStyle;
		}
	}


	private ParagraphLookup styleForType(PlaceholderType type) {
		if (type == null) {
			return otherStyle;
		}

		// subTitle and body map to titleStyle, title and ctrTitle to bodyStyle; this is the
		// mapping as coded, and getStyle(Integer, PlaceholderType) relies on it for its final
		// fallback.
		switch (type) {
			case subTitle:
			case body:
				return titleStyle;
	
			case title:
			case ctrTitle:
				return bodyStyle;
	
			default:
				return otherStyle;
		}
	}
	
	@Override
	public NameResolver getBackground() {
		return this.slide.getColorMap();
	}


	@Override
	public StyleSource getStyleSource() {
		return this.slide.getBackground(this);
	}


	private void loadShapes() {
		shapesById = new HashMap<Integer, ContainerElement>();
		shapesByType = new HashMap<PlaceholderType, ContainerElement>();
		shapes = new ArrayList<Element2>();

		// A TextShape with a level becomes a placeholder. ShapeData and GroupShape elements with a
		// level are dropped, as neither map receives them. Shapes of these three kinds without a
		// level go into shapes, and shapes of any other class are ignored.
		for (Shape2 shape : slide.getShapes()) {
			if (shape instanceof TextShape) {
				TextShape textShape = (TextShape) shape;
				SlideShape2 adapterShape = new SlideShape2(this, textShape);
				
				Integer shapeId = textShape.getLevel();
				if (shapeId != null) {
					shapesById.put(shapeId, adapterShape);
					
					PlaceholderType type = textShape.getPlaceholderType();
					// The containsKey check keeps the first shape of a type, so a later
					// placeholder of the same type can be reached only by its id.
					if (type != null && !shapesByType.containsKey(type)) {
						shapesByType.put(type, adapterShape);
					}
				} else {
					shapes.add(adapterShape);
				}
			} else if (shape instanceof ShapeData) {
				ShapeData shapeData = (ShapeData) shape;
				SlideCell shapeCell = new SlideCell(this, shapeData);
				if (shapeCell.getLevel() == null) {
					shapes.add(shapeCell);
				}
				
			} else if (shape instanceof GroupShape) {
				GroupShape shapeGroup = (GroupShape) shape;
				GroupElement shapeElement = new SlideGroup(this, shapeGroup);
				if (shapeElement.getLevel() == null) {
					shapes.add(shapeElement);
				}
			}
		}
	}

	
	@Override
	public StyleSet getTextStyle(Element2 borderId) {
		// Lookups by element carry no style set at master level; only the id-based overload
		// consults placeholders.
		return StyleSet.EMPTY;
	}


	@Override
	public StyleSet getTextStyle(Integer styleId) {
		ContainerElement styleElement = shapesById.get(styleId);
		if (styleElement != null) {
			return styleElement.getStyleSet();
		}
		
		// Also the result for a null id or an id with no placeholder.
		return StyleSet.EMPTY;
	}
	
	@Override
	public ParagraphLookup getStyle(Element2 shapeId) {
		// The element's getBorder value serves as its placeholder type.
		return styleForType(shapeId.getBorder());
	}
	
	@Override
	public ParagraphLookup getStyle(Integer styleId, PlaceholderType placeholder) {
		// Worked case: id 3 with type subTitle. The type becomes body. If shape 3 exists with type
		// body, its layout lookup is returned. If shape 3 has another type, the first body
		// placeholder is tried. If that also fails, styleForType(body) gives titleStyle.
		ContainerElement styleElement = shapesById.get(styleId);
	
		// ctrTitle and subTitle are looked up as title and body
		if (placeholder == PlaceholderType.ctrTitle) {
			placeholder = PlaceholderType.title;
		} else if (placeholder == PlaceholderType.subTitle) {
			placeholder = PlaceholderType.body;
		}
		
		// The shape with this id is used when no placeholder type is given or the types match.
		if (styleElement != null && (placeholder == null || placeholder == styleElement.getBorder())) {
			LayoutModel layout = styleElement.getLayout();
			// When the id matches but the shape has no layout, the type map is skipped and control
			// goes straight to styleForType.
			if (layout != null) {
				return layout.getLookup();
			}

		// Otherwise the first shape of the same type, then the master style for the type.
		} else if (placeholder != null){
			styleElement = shapesByType.get(placeholder);
			if (styleElement != null) {
				LayoutModel layout = styleElement.getLayout();
				if (layout != null) {
					return layout.getLookup();
				}
			}
		}

		return styleForType(placeholder);
	}
	
	@Override
	public List <Element2> getShapes() {
		return this.shapes;
	}


	@Override
	public byte[] getImageBytes(String id) {
		// The relationship id is resolved against this master's part, because relationship ids in
		// a package are scoped to the part that declares them.
		SlideMasterAdapter reader = this;

		PackagePart part = reader.partReader.getRelatedPart(id);
		
		return reader.deck.getImageData(part);
	}


	@Override
	public BufferedImage getCroppedImage(String id, float[] srcRect) throws PDFException {
		SlideMasterAdapter reader = this;
		
		PackagePart part = reader.partReader.getRelatedPart(id);
		
		return reader.deck.getCroppedImage(part, srcRect);
	}


	@Override
	public ImageSource getImageSource(String id) {
		SlideMasterAdapter reader = this;
		
		PackagePart part = reader.partReader.getRelatedPart(id);
		
		return reader.deck.getImageSource(part);
	}


	@Override
	public ShapeOutline getOutline(ShapeRequest request) {
		return this.deck.getOutline(request);
	}
	
	@Override
	public ShapeOutline getOutline(ShapeParams request) {
		return this.deck.getOutline(request);
	}

	@Override
	public DrawingResources getTheme(){
		return this;
	}


	@Override
	public SlideMaster getMaster() {
		return this;
	}


	@Override
	public Presentation getPresentation() {
		return deck;
	}
}
