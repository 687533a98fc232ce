package com.solvalio.layout2;

import com.solvalio.font2.ObjectVisitor;
import com.solvalio.graphics.PdfPage;
import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.ib.layout2.IntegerBox;
import com.solvalio.ib.layout2.PageNumberField;
import com.solvalio.ib.layout2.TextBox;
import com.solvalio.ib.layout2.WrappedIntegerBox;
import com.solvalio.ib.layout4.Line;
import com.solvalio.ib.layout.DocumentDefaults;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.PDFException;
import com.solvalio.util.LicenseValidator;

import java.util.ArrayDeque;
import java.util.Deque;

public class BookmarkBuilder implements ObjectVisitor {
	/**
	 * Both stacks are always pushed and popped together, so each entry in levelStack is the level
	 * of the bookmark at the same depth.
	 */
	private Deque<Integer> levelStack = new ArrayDeque<Integer>();
	private Deque<Bookmark> bookmarkStack = new ArrayDeque<Bookmark>();
	private PdfPage page;
	
	// we start with the initial bookmark on level 0,
	// headings are added as children below it
	int currentLevel = 0; 	
	Bookmark currentBookmark;
	
	public BookmarkBuilder(Bookmark root) {
		if (root == null)
			throw new NullPointerException("parameters can't be null");
		
		this.currentBookmark = root;
	}
	
	/**
	 * We need the page wrapper ({@link PdfPage}) to create bookmarks.
	 * @param page the page we are processing
	 */
	public void setPage(PdfPage page) {
		if (page == null)
			throw new NullPointerException("Page can't be null");
		
		this.page = page;
	}

	@Override
	public void visit(TextBox t) {}

	@Override
	public void visit(Line l) {
		// setPage must be called before any line is visited.
		if (page == null)
			throw new NullPointerException("Page can't be null");		
		
		int level = l.getSpacingMode();
		if (level < 1) return; // not a heading
		
		String bookmarkName = l.getPlainText().trim();
		if (bookmarkName.length() == 0) return; // empty heading, pointless to generate
		
		// back up to the right level, shallower levels have lower values, so we back up
		// until we meet a lesser level; the initial bookmark is on level 0
		while (level <= currentLevel) {
			if (bookmarkStack.isEmpty() || levelStack.isEmpty()) {
				// Too few stack entries for the level means the input is inconsistent. The heading
				// is then skipped, and the exception is thrown only in development mode.
				LicenseValidator.rethrowIfDev(new RuntimeException("heading levels inconsistent: may be programmer error"));
				return;
			}
			
			// we pop the stacks together to ensure consistency 			
			currentBookmark = bookmarkStack.pop();
			currentLevel = levelStack.pop();
		}
		
		try {
			// add a child one level deeper
			Bookmark bookmark = currentBookmark.addChildBookmark(bookmarkName);
			float top = l.getTopOffset();
			
			// The action target takes the line's top offset truncated to an int.
			bookmark.addAction(new com.solvalio.pdf.actions.GotoAction(page, 0, (int)top, 0.0));
			
			// The parent is pushed only after the child is created, so if a PDFException is thrown
			// the stacks and current state stay unchanged.
			levelStack.push(currentLevel);
			bookmarkStack.push(currentBookmark);
			
			currentBookmark = bookmark;
			currentLevel = level;
		} catch (PDFException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException("This exception shouldn't occur, may indicate programmer error: ", e));
		}
	}

	@Override
	public void visit(IntegerBox i) {}

	@Override
	public void visit(WrappedIntegerBox w) {}

	@Override
	public void visit(LayoutBlock t) {}

	@Override
	public void visit(PageNumberField t) {}

	@Override
	public void visit(DocumentDefaults t) {}
}
