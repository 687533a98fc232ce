/*
 * Turns one slide into a page of layout nodes. On the first request a visitor fills the element
 * list, wrapping each drawing element in the node type that matches its kind and tagging it with
 * the theme of the master, layout or slide it came from. The list is built once and then reused.
 */
package com.solvalio.document.layout.impl;

import com.solvalio.drawing.model.ContainerElement;
import com.solvalio.drawing.model.Element2;
import com.solvalio.drawing.model.ElementVisitor;
import com.solvalio.drawing.model.GroupElement;
import com.solvalio.drawing.model.ImageElement;
import com.solvalio.drawing.model.StyleSource;
import com.solvalio.drawing.model.TextElement;
import com.solvalio.ooxml.drawing3.DrawingResources;
import com.solvalio.pdf.PDFException;
import com.solvalio.document.layout.LayoutElement;
import com.solvalio.document.layout.Page;
import com.solvalio.document.layout.PageVisitor;
import com.solvalio.presentation.slide.Slide;
import com.solvalio.presentation.slide.SlideLayout;
import com.solvalio.presentation.slide.SlideMaster;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

public class PageNode implements Page {

	private Slide pageModel;
	/**
	 * Null until getElements first runs; after that it is cached, so later changes to the slide's
	 * shapes are not reflected.
	 */
	private List<LayoutElement> elements;

	public PageNode(Slide pageModel) {
		this.pageModel = pageModel;
	}

	@Override
	public void accept(PageVisitor visitor) throws PDFException {
		visitor.visitPage(this);
	}

	@Override
	public Dimension getSize() {
		return pageModel.getSize();
	}

	@Override
	public List<LayoutElement> getElements() {
		if (elements == null) {
			// The slide's own shapes are fetched first but appended last, after the master and
			// layout shapes.
			List<Element2> elems = pageModel.getShapes();
			elements = new ArrayList<LayoutElement>();
			ElementCollector collector = new ElementCollector();
			SlideLayout layout = pageModel.getLayout();

			// Without a layout, only the slide's own shapes are collected.
			if (layout != null) {

				SlideMaster master = layout.getMaster();

				// load shapes from Master first

				List<Element2> elems2 = master.getShapes();
				// The style must be set before each loop because the collector stamps its current
				// value on every node it creates; master shapes get the master theme.
				collector.style = master.getTheme();

				for (Element2 e2:elems2) {
					e2.accept(collector);
				}

				// get shapes from Layout second

				elems2 = layout.getShapes();
				// Switch to the layout theme before visiting the layout shapes.
				collector.style = layout.getTheme();

				for (Element2 e2:elems2) {
					e2.accept(collector);
				}
			}
			
			// load shapes from Slide last

			collector.style = pageModel.getTheme();

			// The list order is master, then layout, then slide, and visitors such as
			// LayoutRenderer walk it in that order.
			for (Element2 e:elems) {
				e.accept(collector);
			}
		}
		
		return elements;
	}

	@Override
	public Slide getPageModel() {
		return pageModel;
	}

	@Override
	public StyleSource getProperties() {
		return pageModel.getStyleSource();
	}

	@Override
	public DrawingResources getStyle() {
		return pageModel.getTheme();
	}

	/**
	 * Appends to the enclosing page's elements list; style is read at each visit, not at
	 * construction, so changing it between loops retags the nodes that follow.
	 */
	private class ElementCollector implements ElementVisitor {

		DrawingResources style = null;

		@Override
		public void visit(ContainerElement element) {
			elements.add(new ShapeNode(element, style));
		}

		@Override
		public void visit(GroupElement element) {
			elements.add(new FrameNode(element, style));
		}

		@Override
		public void visit(TextElement element) {
			elements.add(new TextNode(element, style));
		}

		@Override
		public void visit(ImageElement element) {
			elements.add(new ImageNode(element, style));
		}
	}
}
