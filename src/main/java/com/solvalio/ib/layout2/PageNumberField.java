package com.solvalio.ib.layout2;

import com.solvalio.layout2.PageBuffer;
import com.solvalio.font2.ObjectVisitor;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutContainer;
import com.solvalio.layout2.LayoutElement2;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.border.ColumnBlock;
import com.solvalio.ib.layout.RightTabBox;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.office.OfficeException;

import java.awt.Graphics2D;
import java.util.Map;

/**
 * A field wrapping a text box whose text is replaced by the page number
 * that the page buffer holds for its key.
 */
public class PageNumberField extends LayoutItem {

	private TextBox text;
	private String key;
	/**
	 * Set by layoutPage. While it is null, paint leaves the existing text in place.
	 */
	Map<String, PageBuffer.TextEntry> markers;

	public PageNumberField(TextBox dummy, String category, LayoutSettings context_) {
		super (context_);
		text = dummy;
		key = category;
	}

	@Override
	public float getBoxWidth() {
		return text.getWidth();
	}

	@Override
	public float getBoxHeight() {
		return text.getHeight();
	}

	@Override
	public boolean hasContent() {
		return text.hasContent();
	}

	@Override
	public float getAdvance() {
		return text.getAdvance();
	}

	@Override
	public float getAscent() {
		return text.getAscent();
	}

	@Override
	public float getDescent() {
		return text.getDescent();
	}

	@Override
	public void accept(ContentVisitor descent) throws OfficeException {
		text.accept(descent);
		descent.visitTextBlock(this);
	}

	@Override
	public void paint(Graphics2D g) throws LayoutException {
		if (markers != null) {
			PageBuffer.TextEntry entry = markers.get(key);
			if (entry != null) {
				// The page number is written as plain decimal text into the wrapped box, replacing
				// its text before painting.
				String formatted = Integer.toString(entry.getPageNumber());
				text.setText(formatted);
			}
		}
		text.paint(g, text.getLeft(), text.getDescentHeight()+text.getTopY());
	}

	/**
	 * Sums the left positions of the element and all its enclosing containers.
	 */
	private static float measureChain(LayoutElement2 elem) {
		float off = elem.getLeft();
		// Walks up through getPageArea until it returns null. A ColumnBlock also adds its left margin
		// and a BarBlock its line height; e.g. left 5 inside a column with left 10 and left margin 2
		// gives 17.
		while (true) {
			LayoutContainer frame = elem.getPageArea();
			if (frame == null)
				break;
			if (frame instanceof ColumnBlock)
				off += frame.getLeftMarginWidth();
			else if (frame instanceof RightTabBox)
				off += ((RightTabBox) frame).getLeaderWidth();
			off += frame.getLeft();
			elem = frame;
		}
		return off;
	}

	public void layoutPage(PageBuffer buf) {
		text.paintRegion(buf, measureChain(text), text.getTopY(), text.getDescentHeight(), text.getDescentValue());
		// paint can only substitute a number after this has run; before that, markers is null.
		markers = buf.getFontEntries();
	}

	@Override
	public void accept(ObjectVisitor needs) {
		needs.visit(this);
	}

}
