package com.solvalio.pdf.annotation;

import java.awt.Shape;

import javax.swing.event.DocumentEvent;
import javax.swing.text.Element;
import javax.swing.text.ParagraphView;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * A {@link ParagraphView} that refreshes the {@link TextRange} views in its
 * layout pool whenever content is inserted or removed.
 */
public class LayoutParagraphView extends ParagraphView 
{
	/**
	 * Creates a paragraph view for the given element.
	 *
	 * @param elem  The document element backing this view.
	 */
	public LayoutParagraphView(Element elem)
	{
		super(elem);
	}

	@Override
	public void removeUpdate(DocumentEvent e, Shape shape, ViewFactory vf)
	{
		super.removeUpdate(e, shape, vf);
		// The TextRange views are refreshed after the superclass has updated the layout, so they
		// see the changed content.
		refreshViews();
	}

	@Override
	public void insertUpdate(DocumentEvent e, Shape shape, ViewFactory vf)
	{
		super.insertUpdate(e, shape, vf);
		refreshViews();
	}

	private void refreshViews()
	{

		for (int i = 0; i < layoutPool.getViewCount(); i++)
		{
			View view = layoutPool.getView(i);
			// Views of other types in the pool are left untouched.
			if (view instanceof TextRange)
			{
				((TextRange)view).refreshLayout();
			}
		}
	}

	/** @return The internal layout‑pool view. */
	public View getLayoutPool()
	{
		// This exposes the layoutPool view itself, not a copy, so changes through it affect this
		// paragraph.
		return layoutPool;
	}
}
