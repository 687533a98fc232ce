/*
 * Holds the paragraph and table nodes of a text box and lays them out into a TextLayout2. Each
 * constructor fills the element list from a different input: text box content through
 * ContentBuilder, a list of paragraph styles, or Word paragraphs with each table folded into one
 * element. createLayout then settles the width, optionally measures the widest element, stacks
 * each element's block into the layout, and for automatic or expanded height sizes the frame to
 * the stacked content plus the top and bottom insets.
 */
package com.solvalio.shapes;

import com.solvalio.layout.ParagraphNode;
import com.solvalio.layout.StyledNode;
import com.solvalio.bb.d.table.TableElement;
import com.solvalio.bb.d.style.WordParagraph;
import com.solvalio.bb.docx.ContentBuilder;
import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.bb.text.LineSpacing;
import com.solvalio.bb.text.ParagraphStyle;
import com.solvalio.bb.word.WordDocument2;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.ib.layout2.StackBox;
import com.solvalio.ib.layout2.TextLayout2;
import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.ooxml.drawing.Transform;
import com.solvalio.office.OfficeException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTxbxContent;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Table;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A TextBlock holds paragraph elements and lays them out as text. The elements are
 * derived from the ParagraphNode class.
 */
public class TextBlock implements ItemPredicate, StyledNode
{
	/**
	 * The width of the block.
	 */
	protected float width;

	/**
	 * The height of the block.
	 */
	protected float height;

	/**
	 * Filled from the constructor's 'rot' argument and passed to TextLayout2 in the position after
	 * height.
	 */
	private float offsetX;

	/**
	 * Filled from the constructor's 'il' argument; createLayout adds it, together with rightInset,
	 * to the measured width when expanding.
	 */
	private float offsetY;

	/**
	 * The elements of the text block.
	 */
	private List<ParagraphNode> elements;

	/**
	 * Indicates that the block was built to auto height.
	 */
	private boolean autoHeight;

	/**
	 * The top inset of this block.
	 */
	private float topInset;

	/**
	 * The right inset of this shape.
	 */
	private float rightInset;

	/**
	 * The bottom inset of this shape.
	 */
	private float bottomInset;

	/**
	 * Returned as the background colour; null when built by the paragraph-list or Word
	 * constructors.
	 */
	private Color fillColor;

	/**
	 * Null when built by the paragraph-list or Word constructors, in which case createLayout never
	 * expands width or height.
	 */
	private Transform layoutOptions;

	/**
	 * The insets rectangle gives left and top as its x and y, and right and bottom as the gaps
	 * from its far edges to the block's size; for width 100 and an insets x of 5 with width 90,
	 * the right inset is 100 - 95 = 5.
	 */
	public TextBlock( DocumentContext ctx, CTTxbxContent t, float width, float height, float rot, Rectangle2D insets, Color fillc, Transform layoutOptions ) throws OfficeException
	{
		this( width, height, rot, (float)insets.getX(), (float)insets.getY(), (float)(width - insets.getMaxX() ), (float)(height - insets.getMaxY() ), fillc, layoutOptions );

		// Assigned after delegation because this(...) must come first; ContentBuilder is handed
		// this block, so the block exists before its content does.
		elements = ContentBuilder.buildContent( t, ctx.getStyleDefinitions().getDefaultTableStyle(), ctx, this, false );
	}

	public TextBlock( List<? extends ParagraphStyle> ps )
	{
		this ( 0, 0, 0, 0, 0, 0, 0, null, null );

		elements = new ArrayList<ParagraphNode>();
		elements.addAll( ps );
		// Width, height and the auto-height flag come from the first element's LineSpacing, so an
		// empty list throws on get(0); height counts as automatic only when the rule is AUTO and
		// the value is zero.
		LineSpacing ls = ps.get( 0 ).getTabs();
		width = ls.getMinimum();
		height = ls.getValue();
		autoHeight = ls.getRule() == LineSpacing.LineSpacingRule.AUTO && height == 0;
	}

	public TextBlock( List<Paragraph> docxChildren, WordDocument2 docxDocument, Range range, float w, float h, float rot,
			float il, float it, float ir, float ib ) throws OfficeException
	{
		this( w, h, rot, il, it, ir, ib, null, null );

		// Build element list.
		elements = buildElements( docxChildren, docxDocument, range );
	}

	private List<ParagraphNode> buildElements( List<Paragraph> docxChildren, WordDocument2 docxDocument, Range range )
			throws OfficeException
	{
		// A null list, an empty list, or a null first entry gives an empty element list rather
		// than an error.
		if( null == docxChildren || docxChildren.isEmpty() )
		{
			return new ArrayList<ParagraphNode>();
		}

		if( docxChildren.get( 0 ) == null )
		{
			return new ArrayList<ParagraphNode>();
		}

		List<ParagraphNode> list = new ArrayList<ParagraphNode>();

		for( int i = 0; i < docxChildren.size(); i++ )
		{
			Paragraph p = docxChildren.get( i );

			if( p.isInTable() )
			{
				// Found a Table... do not break/create other Paragraphs.
				Table table = range.getTable( p );
				// One TableElement stands for the whole table, with the nesting level read from
				// its last paragraph. The index then skips the table's remaining paragraphs,
				// assuming they follow p directly in the list; a table at index 3 with 6
				// paragraphs moves i to 8, and the loop continues at 9.
				int numParagraphs = table.numParagraphs();
				Paragraph last = table.getParagraph( numParagraphs - 1 );
				list.add( new TableElement( table, docxDocument, last.getTableLevel() ) );
				// Skip Ahead
				i += ( numParagraphs - 1 );
			}
			else
			{
				list.add( new WordParagraph( p, docxDocument, this ) );
			}
		}
		return list;
	}

	/**
	 * Leaves elements null; each public constructor assigns it afterwards, and getChildren returns
	 * it as is.
	 */
	protected TextBlock( float w, float h, float rot, float il, float it, float ir, float ib, Color fillc, Transform layoutOptions )
	{
		super();
		this.width = w;
		this.height = h;
		this.offsetX = rot;
		this.offsetY = il;
		this.topInset = it;
		this.rightInset = ir;
		this.bottomInset = ib;
		this.fillColor = fillc;
		this.layoutOptions = layoutOptions;
	}

	/**
	 * Creates a TextLayout2 for this TextBlock.
	 * 
	 * @param parentBox
	 * @return
	 * @throws OfficeException 
	 */
	public TextLayout2 createLayout( LayoutBox parentBox ) throws OfficeException
	{
		// A zero width means the block takes the full width of the parent box.
		if ( width == 0 )
		{
			width = (float)parentBox.getBounds().getWidth();
		}
		
		boolean expandToWidth = false;
		boolean expandToHeight = false;
		
		// An unclipped block gets unbounded width for a measuring pass, and a flipped one gets
		// unbounded height so all content fits before the height is recomputed.
		if ( layoutOptions != null )
		{
			if ( !layoutOptions.isClipped() )
			{
				expandToWidth = true;
				width = Float.MAX_VALUE;
			}
			
			if ( layoutOptions.isFlipped() )
			{
				expandToHeight = true;
				height = Float.MAX_VALUE;
			}
		}
		
		TextLayout2 layout = new TextLayout2( parentBox, width, height, offsetX, offsetY, topInset, rightInset, bottomInset );

		StackBox boxes = layout.getContent();

		Iterator<? extends ParagraphNode> elIt = getChildren().iterator();

		if ( expandToWidth )
		{
			float maxWidth = 0;
			while ( elIt.hasNext() )
			{
				ParagraphNode element = elIt.next();
				
				// Measures against the boxes of the unbounded-width layout; each element's
				// renderer reports how wide it would run.
				float cWidth = element.createRenderer().measureOverflow( boxes );
				if ( cWidth > maxWidth )
				{
					maxWidth = cWidth;
				}
			}
			
			// The layout is rebuilt at the widest child width plus the left and right insets, and
			// the iterator restarts because the measuring pass used it up.
			width = maxWidth + offsetY + rightInset;
			
			layout = new TextLayout2( parentBox, width, height, offsetX, offsetY, topInset, rightInset, bottomInset );
			boxes = layout.getContent();
			elIt = getChildren().iterator();
		}

		while( elIt.hasNext() )
		{
			ParagraphNode element = elIt.next();

			// Only Left results add a block; a Left holding null stops the loop and leaves later
			// elements out, and any other result adds nothing for that element.
			Either e = element.createRenderer().layoutNext( boxes );
			if( e instanceof Either.Left )
			{
				LayoutBlock b = (LayoutBlock) e.left();
				if( b == null )
				{
					break;
				}
				boxes.addItem( b );
			}
		}
		
		if ( autoHeight || expandToHeight )
		{
			// For example, stacked content of 50 with top and bottom insets of 4 gives a frame
			// height of 58.
			layout.setBottom( layout.getRight() + boxes.getTotalHeight() + topInset + bottomInset );
			height = boxes.getTotalHeight() + topInset + bottomInset;
			layout.setFrameHeight( height );
		}
		
		if ( width == 0 )
		{
			layout.setRight( layout.getLeft() + layout.getWidth() );
			layout.setFrameWidth( width );
		}

		return layout;
	}
	
	@Override
	public Color getBackgroundColor()
	{
		return fillColor;
	}

	@Override
	public List<? extends ParagraphNode> getChildren()
	{
		return elements;
	}
}
