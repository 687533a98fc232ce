/*
 * Places optional text content at a tab stop. The constructor turns the alignment into a
 * horizontal shift of the content and creates a tab leader that fills the space up to the next
 * tab. Width, painting and vertical metrics are then derived from the content, the shift and the
 * leader, with zero metrics when there is no content. The holding line must be supplied through
 * setContainer before painting, getFrameContext or getContentHeight, because those read it
 * directly. Until then, getTextTop returns 0.
 */
package com.solvalio.ib.layout2;

import com.solvalio.layout2.AbstractBox;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutException;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.ib.layout4.Line;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.ib.layout.TextLine;
import com.solvalio.bb.b.e.paragraph.LayerList;
import com.solvalio.bb.text.Alignment;
import com.solvalio.office.OfficeException;

import java.awt.Graphics2D;
import java.util.Collections;
import java.util.List;

public class AlignedBox extends LayoutSettings
{
	private TextBox content;
	private TabLeader spacer;
	/**
	 * Horizontal shift applied to the content: 0 for left or any other alignment, minus the full
	 * content width for right, and minus half of it for center.
	 */
	private float offset;
	private TextLine container;

	/**
	 * Creates an aligned slot for the given content, shifted according to the horizontal
	 * alignment (left/right/center).
	 * 
	 * @param content
	 *            the content to align, may be null
	 * @param jc
	 *            the horizontal alignment, required when content is given
	 * @param distance
	 *            space to the next tab
	 * @param style
	 *            the style of the tab leader
	 */
	public AlignedBox(TextBox content, Alignment jc, float distance, LayerList style)
	{
		super(0, 0, 0, 0, 0, 0, null);

		// The alignment is read only when content exists, so an empty slot may be built with a
		// null alignment.
		if (content != null && jc == null)
			throw new NullPointerException("jc");

		this.content = content;
		if (content != null)
		{
			// Example: content 40 wide gives an offset of -40 when right-aligned, so its right
			// edge lands on the tab position, and -20 when centered.
			switch (jc)
			{
			case RIGHT:
				offset = -content.getWidth();
				break;
			case CENTER:
				offset = -content.getWidth() / 2;
				break;
			default:
				offset = 0;
				break;
			}
		}

		// the leader fills the rest of the space up to the next tab
		if (content != null)
			spacer = TabLeader.create(offset + content.getWidth() + distance, style, null);
		else
			spacer = TabLeader.create(offset + distance, style, null);
	}

	@Override
	public float getBoxWidth()
	{
		// The shift is added to the content width, so for right alignment the two cancel and the
		// leader length alone sets the width.
		return (content != null ? content.getWidth() : 0) + offset + spacer.length();
	}

	@Override
	public float getBoxHeight()
	{
		return content != null ? content.getHeight() : 0;
	}

	@Override
	public float getContentAscent()
	{
		return content != null ? content.getAscent() : 0;
	}

	@Override
	public float getContentDescent()
	{
		return content != null ? content.getDescent() : 0;
	}

	@Override
	public boolean anyMatch(ItemPredicate predicate)
	{
		return false;
	}

	@Override
	public List<TextItem> getTextItems()
	{
		return Collections.emptyList();
	}

	@Override
	public float getAdvance()
	{
		return content != null ? content.getAdvance() : 0;
	}

	@Override
	public boolean isBreakable()
	{
		return false;
	}

	public void addChild(LayoutItem glyph) throws DrawException
	{
	}

	@Override
	public boolean isCollapsed()
	{
		return false;
	}

	@Override
	public boolean hasNoContent()
	{
		return false;
	}

	@Override
	protected void reset()
	{
	}

	@Override
	public Line getFrameContext()
	{
		return container.getOrientation();
	}

	@Override
	public void setOffset(float baseline)
	{
	}

	@Override
	public void prepare()
	{
	}

	@Override
	public void finish()
	{
	}

	@Override
	public List<? extends AbstractBox> getChildren()
	{
		if (content != null)
			return Collections.singletonList(content);

		return Collections.emptyList();
	}

	@Override
	public void accept(ContentVisitor v) throws OfficeException
	{
		if (content != null)
			content.accept(v);

		// The content is visited before the box itself, so a visitor meets the inner text ahead of
		// the inline box that holds it.
		v.visitInlineBox(this);
	}

	@Override
	public Combinable getBorder()
	{
		return null;
	}

	@Override
	public String getDebugString()
	{
		return toString();
	}

	@Override
	public void paint(Graphics2D g) throws LayoutException, OfficeException
	{
		// When the line's orientation reports hidden, the content is moved by the leader length
		// instead of the alignment offset. Each translate is undone right after painting, so the
		// caller's transform is left as it was.
		if (content != null)
			if (container.getOrientation().isHidden())
			{
				g.translate(spacer.length(), 0);
				content.paint(g);
				g.translate(-spacer.length(), 0);
			}
			else
			{
				g.translate(offset, 0);
				content.paint(g);
				g.translate(-offset, 0);
			}

	}

	@Override
	public float getLeadingEdge()
	{
		return getContentDescent();
	}

	@Override
	public float getTrailingEdge()
	{
		return getContentAscent();
	}

	@Override
	public float getTextTop()
	{
		if (container == null)
			return 0;

		float pageHeight = container.getPageWidth();
		// When the two heights match, no centering is needed and the line ascent is returned
		// unchanged.
		if (pageHeight == container.getTotalHeight())
			return container.getLineAscent();

		// center the text within the line when the heights differ
		float delta = (container.getTotalHeight() - pageHeight) / 2;
		// Example: a total height of 20 and a page value of 14 give a delta of 3, so the top is
		// the line ascent minus 3.
		return container.getLineAscent() - delta;
	}

	@Override
	public float getContentHeight()
	{
		return container.getLineDescent();
	}

	/**
	 * @param c
	 *            the line holding this box
	 */
	public void setContainer(TextLine c)
	{
		// The same line is kept both for the metric and orientation lookups and as the generic
		// parent of this box.
		container = c;
		parent = c;
	}

}
