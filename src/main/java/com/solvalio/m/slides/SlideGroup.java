/*
 * Exposes a group shape as a group element whose children are wrapped lazily into element
 * adapters. The nested ChildCollector visitor maps each kind of child shape to its adapter and
 * passes down the same owning node, so nested elements resolve styles, names and the presentation
 * through it. Visibility, level, border and geometry come straight from the group shape.
 */
package com.solvalio.m.slides;

import com.solvalio.drawing.model.Element2;
import com.solvalio.drawing.model.ElementVisitor;
import com.solvalio.drawing.model.GeometryHolder;
import com.solvalio.drawing.model.GroupElement;
import com.solvalio.drawing.model.NameResolver;
import com.solvalio.drawing.model.PlaceholderType;
import com.solvalio.presentation.slide.Presentation;
import com.solvalio.presentation.slide.SlideNode;
import com.solvalio.presentation.render.model.GraphicShape;
import com.solvalio.presentation.render.model.GroupShape;
import com.solvalio.presentation.render.model.Shape2;
import com.solvalio.presentation.render.model.ShapeData;
import com.solvalio.presentation.render.model.ShapeVisitor;
import com.solvalio.presentation.render.model.TextShape;

import java.util.ArrayList;
import java.util.List;

public class SlideGroup implements GroupElement
{

	private SlideNode node;
	private GroupShape group;
	/**
	 * Null until getChildren first runs; after that, the same list is returned on every call.
	 */
	private List<Element2> children = null;

	public SlideGroup (SlideNode node, GroupShape group)
	{
		this.node = node;
		this.group = group;
	}

	@Override
	public void accept (ElementVisitor visitor)
	{
		visitor.visit (this);
	}

	@Override
	public boolean isVisible ()
	{
		return group.isVisible ();
	}

	@Override
	public Integer getLevel ()
	{
		return group.getLevel ();
	}

	@Override
	public PlaceholderType getBorder ()
	{
		return group.getBorder ();
	}

	@Override
	public GeometryHolder getGeometryHolder ()
	{
		return group.getGeometry ();
	}

	@Override
	public List<Element2> getChildren ()
	{
		if (children == null)
		{
			// Children are visited in the group's order, so the wrapped list keeps the shape
			// order; nested groups become SlideGroup instances that build their own children only
			// when asked.
			List<Shape2> childShapes = group.getChildren ();
			ChildCollector collect = new ChildCollector ();
			for (Shape2 baseShape : childShapes)
				baseShape.accept (collect);
			children = collect.entries;
		}
		return children;
	}

	@Override
	public NameResolver getNameResolver ()
	{
		return node.getBackground ();
	}

	@Override
	public Presentation getContent ()
	{
		return node.getPresentation ();
	}

	/**
	 * Uses double dispatch: each shape's accept calls the matching visit overload, which appends
	 * one adapter for that shape.
	 */
	private class ChildCollector implements ShapeVisitor
	{

		List<Element2> entries = new ArrayList<Element2> ();

		@Override
		public void visit (TextShape shape)
		{
			SlideShape2 element = new SlideShape2 (node, shape);
			entries.add (element);
		}

		@Override
		public void visit (GroupShape shape)
		{
			entries.add (new SlideGroup (node, shape));
		}

		@Override
		public void visit (ShapeData shape)
		{
			entries.add (new SlideCell (node, shape));
		}

		@Override
		public void visit (GraphicShape shape)
		{
			SlideTable element = new SlideTable (node, shape);
			entries.add (element);
		}
	}
}
