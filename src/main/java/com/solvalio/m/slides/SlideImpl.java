/*
 * Represents one slide of a presentation package and also serves as its drawing resource provider.
 * The constructor follows the slide part's layout relationship and asks the presentation for that
 * layout; text style, paragraph lookup, background resolver and master then come from the layout,
 * while size, outlines, the document and image data come from the presentation. Image ids are
 * first resolved through this slide's own part relationships. Shapes are wrapped lazily through
 * ShapeCollector, which passes this slide as the owning node of every top-level element.
 */
package com.solvalio.m.slides;

import com.solvalio.drawing.model.ColorScheme;
import com.solvalio.drawing.model.Element2;
import com.solvalio.drawing.model.NameResolver;
import com.solvalio.drawing.model.ParagraphLookup;
import com.solvalio.drawing.model.StyleSet;
import com.solvalio.drawing.model.StyleSource;
import com.solvalio.layout.ImageSource;
import com.solvalio.office.OfficeException;
import com.solvalio.ooxml.geometry.ShapeOutline;
import com.solvalio.ooxml.geometry.ShapeParams;
import com.solvalio.ooxml.geometry.ShapeRequest;
import com.solvalio.ooxml.drawing3.DrawingResources;
import com.solvalio.ooxml.packaging.PackagePart;
import com.solvalio.packaging.PackageException;
import com.solvalio.pdf.PDFException;
import com.solvalio.presentation.slide.Presentation;
import com.solvalio.presentation.slide.Slide;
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

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SlideImpl implements Slide, DrawingResources
{

	private SlideMasterData slideData;
	private Presentation presentation;
	private PackagePart part;
	/**
	 * Stays null when the slide part has no layout relationship.
	 */
	private SlideLayout layout;
	/**
	 * Cache of the wrapped top-level shapes, filled on the first getShapes call.
	 */
	private List<Element2> shapes = null;

	public SlideImpl (SlideMasterData slideData, Presentation presentation, PackagePart part, SlideParser parser) throws PackageException, IOException
	{
		this.slideData = slideData;
		this.presentation = presentation;
		this.part = part;
		// Only the first relationship of the layout type is followed, so a slide is tied to at
		// most one layout.
		PackagePart layoutPart = part.getFirstRelatedPart (SlideLayout.LAYOUT_RELATIONSHIP_TYPE);
		if (layoutPart != null)
			layout = presentation.getLayout (layoutPart);
	}

	@Override
	public Dimension getSize ()
	{
		return presentation.getSize ();
	}

	@Override
	public List<Element2> getShapes ()
	{
		if (shapes == null)
		{
			List<Shape2> list = slideData.getShapes ();
			ShapeCollector collector = new ShapeCollector ();
			for (Shape2 baseShape : list)
				baseShape.accept (collector);
			shapes = collector.entries;
		}

		return shapes;
	}

	@Override
	public DrawingResources getTheme ()
	{
		// The slide itself implements DrawingResources, so image and outline requests from its
		// shapes go through the methods below.
		return this;
	}

	@Override
	public byte [] getImageBytes (String id)
	{
		// Ids are relationship ids of this slide's part; the resolved part is handed to the
		// presentation, which returns the data for it.
		PackagePart imgPart = part.getRelatedPart (id);
		return presentation.getImageData (imgPart);
	}

	@Override
	public BufferedImage getCroppedImage (String id, float [] c) throws PDFException
	{
		PackagePart imgPart = part.getRelatedPart (id);
		return presentation.getCroppedImage (imgPart, c);
	}

	@Override
	public ImageSource getImageSource (String id)
	{
		PackagePart imgPart = part.getRelatedPart (id);
		return presentation.getImageSource (imgPart);
	}

	@Override
	public ShapeOutline getOutline (ShapeRequest req)
	{
		return presentation.getOutline (req);
	}

	@Override
	public ShapeOutline getOutline (ShapeParams params)
	{
		return presentation.getOutline (params);
	}

	@Override
	public ColorScheme getDocument () throws OfficeException, IOException
	{
		return presentation.getDocument ();
	}

	@Override
	public SlideLayout getLayout ()
	{
		return layout;
	}

	@Override
	public StyleSource getStyleSource ()
	{
		// A background style on the slide itself takes precedence; the layout's style source is
		// used only when the slide data returns null.
		StyleSource result = slideData.getBackground (this);
		if (result == null)
			result = layout.getStyleSource ();

		return result;
	}

	@Override
	public StyleSet getTextStyle (Element2 element)
	{
		// Only the element's level is passed on, and the layout picks the text style from it.
		return layout.getTextStyle (element.getLevel ());
	}

	@Override
	public ParagraphLookup getStyle (Element2 element)
	{
		// The layout receives both the level and the placeholder type from getBorder to choose the
		// paragraph lookup.
		return layout.getStyle (element.getLevel (), element.getBorder ());
	}

	@Override
	public NameResolver getBackground ()
	{
		return layout.getBackground ();
	}

	@Override
	public Presentation getPresentation ()
	{
		return this.presentation;
	}

	@Override
	public SlideMaster getMaster ()
	{
		return layout.getMaster ();
	}

	/**
	 * Maps each top-level shape kind to its adapter: text shapes, graphic shapes as tables,
	 * groups, and plain shape data as cells.
	 */
	private class ShapeCollector implements ShapeVisitor
	{

		List<Element2> entries = new ArrayList<Element2> ();

		@Override
		public void visit (TextShape shape)
		{
			SlideShape2 element = new SlideShape2 (SlideImpl.this, shape);
			entries.add (element);
		}

		@Override
		public void visit (GraphicShape shape)
		{
			SlideTable element = new SlideTable (SlideImpl.this, shape);
			entries.add (element);
		}

		@Override
		public void visit (GroupShape shape)
		{
			entries.add (new SlideGroup (SlideImpl.this, shape));
		}

		@Override
		public void visit (ShapeData shape)
		{
			entries.add (new SlideCell (SlideImpl.this, shape));
		}

	}

}
