/*
 * Builds the layout-level view of a slide. On construction it follows the slide-master
 * relationship, fetches that master from the Presentation, and walks the document's shapes with a
 * ShapeCollector. Visible text shapes are indexed by level for style lookups. Non-visible shapes
 * of every kind are wrapped and exposed through getShapes. Level-based style queries try that
 * index first and fall back to the master. Image requests resolve part names against this part's
 * relationships before delegating to the Presentation, and the object serves as its own
 * DrawingResources theme.
 */
package com.solvalio.m.slides;

import com.solvalio.drawing.model.ContainerElement;
import com.solvalio.drawing.model.Element2;
import com.solvalio.drawing.model.LayoutModel;
import com.solvalio.drawing.model.NameResolver;
import com.solvalio.drawing.model.ParagraphLookup;
import com.solvalio.drawing.model.StyleSet;
import com.solvalio.drawing.model.StyleSource;
import com.solvalio.drawing.model.PlaceholderType;
import com.solvalio.packaging.PackageException;
import com.solvalio.layout.ImageSource;
import com.solvalio.ooxml.geometry.ShapeOutline;
import com.solvalio.ooxml.geometry.ShapeParams;
import com.solvalio.ooxml.geometry.ShapeRequest;
import com.solvalio.ooxml.packaging.PackagePart;
import com.solvalio.ooxml.drawing3.DrawingResources;
import com.solvalio.pdf.PDFException;
import com.solvalio.presentation.slide.Presentation;
import com.solvalio.presentation.slide.SlideLayout;
import com.solvalio.presentation.slide.SlideMaster;
import com.solvalio.presentation.render.model.GraphicShape;
import com.solvalio.presentation.render.model.GroupShape;
import com.solvalio.presentation.render.model.Shape2;
import com.solvalio.presentation.render.model.ShapeData;
import com.solvalio.presentation.render.model.ShapeVisitor;
import com.solvalio.presentation.render.model.SlideMasterData;
import com.solvalio.presentation.render.model.SlideParser;
import com.solvalio.presentation.render.model.TextShape;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SlideContent implements SlideLayout, DrawingResources {

	private SlideMasterData document;
	private SlideMaster masterSlide;
	private Presentation assets;
	private PackagePart relations;
	/**
	 * Filled by buildShapes during construction; a level with no visible text shape maps to null,
	 * which sends the style lookups to the master.
	 */
	private Map<Integer, ContainerElement> shapeById = null;
	private List<Element2> shapes = null;

	public SlideContent(SlideMasterData document, SlideParser parser, PackagePart relations, Presentation assets) throws PackageException, IOException {
		this.assets = assets;
		this.document = document;
		this.relations = relations;
		
		// masterSlide is set only when a slide-master relationship exists; the style and
		// background methods below rely on it being present.
		PackagePart masterPart = relations.getFirstRelatedPart("http://schemas.openxmlformats.org/officeDocument/2006/relationships/slideMaster");
		if (masterPart != null) {
			masterSlide = assets.getMaster(masterPart);
		}
		
		// Collection runs eagerly, so shapes and shapeById are non-null once the constructor
		// returns.
		buildShapes();
	}

	@Override
	public StyleSet getTextStyle(Element2 element) {
		// Unlike the Integer overload, this skips the level index and asks the master directly.
		Integer level = element.getLevel();
		return masterSlide.getTextStyle(level);
	}

	@Override
	public StyleSet getTextStyle(Integer level) {
		// A visible text shape at this level supplies its own StyleSet; otherwise the master's
		// style for the level is used.
		ContainerElement shape = shapeById.get(level);
		if (shape != null)
			return shape.getStyleSet();
		return masterSlide.getTextStyle(level);
	}

	@Override
	public ParagraphLookup getStyle(Element2 element) {
		return masterSlide.getStyle(element.getLevel(), element.getBorder());
	}

	@Override
	public ParagraphLookup getStyle(Integer level, PlaceholderType xfa) {
		// A matching shape yields a lookup only if it has a text body; a shape without one falls
		// through to the master, as does an unindexed level.
		ContainerElement shape = shapeById.get(level);
		if (shape != null) {
			LayoutModel layout = shape.getLayout();
			if (layout != null)
				return layout.getLookup();
		}
		return masterSlide.getStyle(level, xfa);
	}

	private void buildShapes() {
		// Raw list: each element is cast to Shape2, so any other element type fails here with
		// ClassCastException.
		List shapes = document.getShapes();
		ShapeCollector collector = new ShapeCollector();
		for (Iterator it = shapes.iterator(); it.hasNext();) {
			Shape2 shape = (Shape2) it.next();
			shape.accept(collector);
		}
		// Copies the collected wrappers into a list owned by this instance, while the collector's
		// map is taken over as is.
		this.shapes = new ArrayList<Element2>();
		this.shapes.addAll(collector.shapes);
		this.shapeById = collector.shapeById;
	}

	@Override
	public List<Element2> getShapes() {
		return shapes;
	}

	@Override
	public DrawingResources getTheme() {
		return this;
	}

	@Override
	public byte[] getImageBytes(String partName) {
		// Each image method resolves the name through this part's relationships before asking the
		// Presentation for the data.
		PackagePart part = relations.getRelatedPart(partName);
		return assets.getImageData(part);
	}

	@Override
	public BufferedImage getCroppedImage(String partName, float[] fractions) throws PDFException {
		PackagePart part = relations.getRelatedPart(partName);
		return assets.getCroppedImage(part, fractions);
	}

	@Override
	public ImageSource getImageSource(String partName) {
		PackagePart part = relations.getRelatedPart(partName);
		return assets.getImageSource(part);
	}

	@Override
	public ShapeOutline getOutline(ShapeRequest request) {
		return assets.getOutline(request);
	}

	@Override
	public ShapeOutline getOutline(ShapeParams params) {
		return assets.getOutline(params);
	}

	@Override
	public SlideMaster getMaster() {
		return masterSlide;
	}

	@Override
	public StyleSource getStyleSource() {
		StyleSource background = document.getBackground(this);
		// Falls back to the master's background when the layout defines none
		if (background == null)
			return masterSlide.getStyleSource();
		return background;
	}

	@Override
	public NameResolver getBackground() {
		return masterSlide.getBackground();
	}

	@Override
	public Presentation getPresentation() {
		return assets;
	}

	/**
	 * Visitor that sorts shapes by visibility. Each non-visible shape is wrapped by kind
	 * (SlideShape2, SlideTable, SlideGroup or SlideCell) and appended in visit order. Visible
	 * shapes are kept only if they are TextShapes, indexed by level.
	 */
	private class ShapeCollector implements ShapeVisitor {

		List<Element2> shapes = new ArrayList<Element2>();
		Map<Integer, ContainerElement> shapeById = new HashMap<Integer, ContainerElement>();

		@Override
		public void visit(TextShape shape) {
			if (!shape.isVisible()) {
				shapes.add(new SlideShape2(SlideContent.this, shape));
			} else {
				Integer level = shape.getLevel();
				// A later visible text shape with the same level replaces the earlier entry.
				shapeById.put(level, new SlideShape2(SlideContent.this, shape));
			}
		}

		@Override
		public void visit(GraphicShape shape) {
			if (!shape.isVisible())
				shapes.add(new SlideTable(SlideContent.this, shape));
		}

		@Override
		public void visit(GroupShape shape) {
			if (!shape.isVisible())
				shapes.add(new SlideGroup(SlideContent.this, shape));
		}

		@Override
		public void visit(ShapeData shape) {
			if (!shape.isVisible())
				shapes.add(new SlideCell(SlideContent.this, shape));
		}
	}
}
