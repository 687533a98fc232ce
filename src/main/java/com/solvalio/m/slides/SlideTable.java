/*
 * Presents a graphic frame as a table element that is also its own block style, so the layout
 * engine receives this object from getFontRef and renders it through a ColumnFlow. Rows are
 * wrapped lazily into SlideFrame objects that refer back to this table. Column widths and position
 * come from the graphic shape, while borders, table width, frame metrics and the document context
 * are left null and most layout flags are fixed. The table's paragraph lookup comes from the
 * master rather than from the owning node.
 */
package com.solvalio.m.slides;

import com.solvalio.drawing.model.ElementVisitor;
import com.solvalio.drawing.model.ImageElement;
import com.solvalio.drawing.model.NameResolver;
import com.solvalio.drawing.model.ParagraphLookup;
import com.solvalio.drawing.model.Positioning;
import com.solvalio.drawing.model.PlaceholderType;
import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.bb.layout.BlockStyle;
import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.bb.layout.FrameMetrics;
import com.solvalio.bb.layout.LineSpacingStyle;
import com.solvalio.bb.marker.NamedMarker;
import com.solvalio.bb.measure.TableWidth;
import com.solvalio.office.OfficeException;
import com.solvalio.presentation.slide.Presentation;
import com.solvalio.presentation.slide.SlideNode;
import com.solvalio.presentation.render.model.GraphicShape;
import com.solvalio.presentation.render.model.TableData;
import com.solvalio.ib.layout3.ColumnFlow;
import com.solvalio.ib.layout3.Flowable;

import java.util.ArrayList;
import java.util.List;

public class SlideTable implements ImageElement, BlockStyle
{

	private SlideNode node;
	private GraphicShape shape;
	/**
	 * Cache of row adapters, filled on the first getRows call.
	 */
	private List<LineSpacingStyle> rows = null;

	public SlideTable (SlideNode presentation, GraphicShape graphicShape)
	{
		this.node = presentation;
		this.shape = graphicShape;
	}

	@Override
	public void accept (ElementVisitor visitor)
	{
		visitor.visit (this);
	}

	@Override
	public boolean isVisible ()
	{
		return shape.isVisible ();
	}

	@Override
	public Integer getLevel ()
	{
		return shape.getLevel ();
	}

	@Override
	public PlaceholderType getBorder ()
	{
		// Always reports the table placeholder type, whatever the shape holds, so style lookups
		// keyed on the placeholder type treat this element as a table.
		return PlaceholderType.tbl;
	}

	@Override
	public Presentation getContent ()
	{
		return node.getPresentation ();
	}

	@Override
	public Positioning getPosition ()
	{
		return shape.getPosition ();
	}

	@Override
	public BlockStyle getFontRef ()
	{
		return this;
	}

	@Override
	public NameResolver getNameResolver ()
	{
		return node.getBackground ();
	}

	@Override
	public Flowable createRenderer ()
	{
		// Each call creates a fresh renderer over this table.
		return new ColumnFlow (this);
	}

	@Override
	public void replaceLines (List<NamedMarker> lines)
	{
	}

	@Override
	public void addLines (List<NamedMarker> lines)
	{
	}

	@Override
	public List<? extends LineSpacingStyle> getRows ()
	{
		if (rows == null)
		{
			// Each row data becomes one SlideFrame bound to this table, in the shape's row order.
			rows = new ArrayList<LineSpacingStyle> ();
			for (TableData rowData : shape.getRows ())
			{
				SlideFrame frame = new SlideFrame (rowData, this);
				rows.add (frame);
			}
		}
		return rows;
	}

	/**
	 * Null borders leave table part styling to the caller defaults.
	 */
	@Override
	public BorderStyle getOuterLeftBorder ()
	{
		return null;
	}

	@Override
	public BorderStyle getOuterTopBorder ()
	{
		return null;
	}

	@Override
	public BorderStyle getOuterRightBorder ()
	{
		return null;
	}

	@Override
	public BorderStyle getOuterBottomBorder ()
	{
		return null;
	}

	@Override
	public BorderStyle getInsideHorizontalBorder ()
	{
		return null;
	}

	@Override
	public BorderStyle getInsideVerticalBorder ()
	{
		return null;
	}

	@Override
	public List<Float> getColumnWidths () throws OfficeException
	{
		return shape.getColumnWidths ();
	}

	@Override
	public TableWidth getTableWidth () throws OfficeException
	{
		// No overall width is supplied here; the column widths above are the only width data the
		// layout receives.
		return null;
	}

	/**
	 * Fixed flags: fixed layout, left aligned and underline true; right-to-left, italic, floating
	 * false.
	 */
	@Override
	public boolean isFixedLayout ()
	{
		return true;
	}

	@Override
	public boolean isLeftAligned ()
	{
		return true;
	}

	@Override
	public boolean isRightAligned ()
	{
		return false;
	}

	@Override
	public float getIndent ()
	{
		return 0;
	}

	@Override
	public boolean isFloating ()
	{
		return false;
	}

	@Override
	public FrameMetrics getFrameMetrics ()
	{
		return null;
	}

	@Override
	public boolean isRightToLeft ()
	{
		return false;
	}

	@Override
	public boolean isItalic ()
	{
		return false;
	}

	public ParagraphLookup getColumnStyle ()
	{
		// Looked up on the master with this table's level and the fixed table placeholder type,
		// skipping the slide and the layout.
		return node.getMaster ().getStyle (this.getLevel (), this.getBorder ());
	}

	@Override
	public boolean isUnderlined ()
	{
		return true;
	}

	@Override
	public DocumentContext getDocumentContext ()
	{
		return null;
	}

}
