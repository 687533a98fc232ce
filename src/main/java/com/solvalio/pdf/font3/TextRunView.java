package com.solvalio.pdf.font3;

import com.solvalio.pdf.annotation.LayoutParagraphView;
import com.solvalio.pdf.annotation.xfa.XfaStyleUtil;
import com.solvalio.pdf.annotation.TextRange;
import com.solvalio.pdf.annotation.XfaFontDocument;
import com.solvalio.pdf.io.FontUtils;

import java.awt.Font;
import java.awt.geom.AffineTransform;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

/**
 * A text run contains chunks of text in different fonts. We keep
 * a list of the fonts and the chunks of text mapped to that font
 *
 */
public class TextRunView extends Font {

	/**
	 * Current size
	 */
	private float size;

	/**
	 * Current style
	 */
	private int style;

	/**
	 * Affine transform for font rendering
	 */
	private AffineTransform transform;

	/*
	 * Is first/last item in the flow
	 */
	private boolean isFirst = false;	
	private boolean isLast = false;
	private int runIndex = 0;
	
	/**
	 * The text for this run
	 */
	private String text;

	/**
	 * The original text view that displays this run
	 */
	private TextRange view;

	/**
	 * Metrics for the glyphs in this run, created on demand
	 */
	private MultiFontMetrics viewInfo = null;

	/**
	 * List of text with fonts
	 */
	private List<FontEntry> runs;

	/**
	 * Construct a text run
	 *  
	 * @param fontDoc The document holding the font runs
	 * @param view View
	 * @param attr The text attributes
	 */
	public TextRunView(XfaFontDocument fontDoc, TextRange view, AttributeSet attr) {
		// Font's constructor takes an int size, so 10.5 points becomes 10.
		super(StyleConstants.getFontFamily(attr), FontUtils.styleFlags(StyleConstants.isBold(attr), StyleConstants.isItalic(attr)),  
				(int)XfaStyleUtil.getFontSize(attr));
		// Setting the protected pointSize restores the fractional size (10.5), so the size read
		// next is 10.5, not 10.
		this.pointSize = XfaStyleUtil.getFontSize(attr);		
		this.size = super.getSize2D();
		this.style = super.getStyle();
		this.transform = super.getTransform();
		
		int start = view.getStartOffset();
		int end = view.getEndOffset();
		// Used to recognise a view that reaches past the document end, as a trailing newline does.
		int docLen = view.getDocument().getLength();
		this.view = view;

		runs = new LinkedList<>();
		text = "";

		List<XfaFontDocument.FontRun> docRuns = fontDoc.getRuns();
		if (docRuns != null) {
			// Runs are taken as contiguous from offset 0. position accumulates their lengths, so
			// each run covers [st, position).
			int position = 0;
			FontSource prevFont = null;

			for (Iterator<XfaFontDocument.FontRun> iter = docRuns.iterator(); iter.hasNext() && start < end; ) {
				XfaFontDocument.FontRun rn = iter.next(); 				
				int st = position;
				position = st + (rn.end - rn.start);

				// Only the run holding start contributes. After its text is taken, start jumps to
				// the run end, so the next run matches. For example, a view 5..12 with run lengths
				// 4, 6, 5 takes 5..10 and then 10..12, then stops because start is 15.
				if (start >= st && start < position) {
					int rs = Math.max(start, st);
					int re = end < position ? end : position;

					String t = "";
					// On BadLocationException t stays empty and start does not advance, so no
					// later run can match and collection ends there.
					try {
						t = fontDoc.getText(rs, re - rs);
					} catch (BadLocationException e) {
					}

					if (!t.isEmpty()) {
						text = text + t;
						FontSource fnt = rn.font;

						// a dangling newline that is not in a run takes the previous run's font
						if (fnt == null && text.equals("\n") && end > docLen) {
							fnt = prevFont;
						}

						runs.add(new FontEntry(t, fnt));
						start = position;
					}
				}

				// Remembers the last non-null font, including runs before this view.
				if (rn.font != null) {
					prevFont = rn.font;
				}
			}

		}
		updateRunPosition();
	}

	/**
	 * Get the list of runs (text and fonts)
	 * @return List
	 */
	public List<FontEntry> getRuns() {
		return runs;
	}

	/**
	 * Get the entire text for this run
	 * @return String
	 */
	public String getText() {
		return text;
	}

	/**
	 * Get the original text view for this run
	 * @return TextRange
	 */
	public TextRange getSourceView() {
		return view;
	}

	/**
	 * Get the size for the font
	 */
	@Override
	public float getSize2D() {
		return size;
	}

	/**
	 * Get the font style (plain,bold,italic)
	 */
	@Override
	public int getStyle() {
		return style;
	}

	/**
	 * Get the affine transformation for this font
	 */
	@Override
	public AffineTransform getTransform() {
		return transform;
	}

	/**
	 * Get the metrics for each glyph in this view
	 * @return MultiFontMetrics
	 */
	public MultiFontMetrics getViewInfo() {
		// Built once on first use and reused afterwards.
		if (viewInfo == null) {
			viewInfo = new MultiFontMetrics(this);
		}

		return viewInfo;
	}

	public boolean isFirstRun() {
		return isFirst;
	}
	
	public boolean isLastRun() {
		return isLast;
	}
	
	public int getRunIndex() {
		return runIndex;
	}
	
	/**
	 * A utility class to hold text view location information
	 *
	 */
	class RunLocation {
		/**
		 * -1 means the view was not found.
		 */
		int index = -1;
		int total;
		int row;
		int rowCount;
		
		/**
		 * Is this the first view in the flow?
		 * @return boolean
		 */
		boolean isFirst() {
			if (index == 0) {
				return true;
			}
			
			return false;
		}
		
		/**
		 * Is this the last view in this flow?
		 * @return boolean
		 */
		boolean isLast() {
			// Last only if this is the final index and the final row.
			if (index == total -1 && row == rowCount - 1) {
				return true;
			}
			
			return false;
		}
	}
	
	/**
	 * Tries the row/child/grandchild shape first, then the paragraph layout pools. If neither
	 * finds the view, runIndex is -1 and isFirst and isLast stay false.
	 */
	private void updateRunPosition() {
		RunLocation st = findRunLocation();
		
		/*
		 * If the view was not found among the row children,
		 * scan the paragraph layout pools instead
		 */
		if (st.index == -1) {
			st = scanViewTree();
		}
		
		runIndex = st.index;
		
		//nothing found, use default values
		if (st.index == -1) {
			return;
		}
		
		isFirst = st.isFirst();
		isLast = st.isLast();
	}

	/**
	 * Scan the layout pool to find this view
	 * RunLocation
	 */
	private RunLocation scanViewTree() {
		RunLocation st = new RunLocation();
		// The view's grandparent must be a LayoutParagraphView, otherwise this throws
		// ClassCastException.
		LayoutParagraphView pv = ((LayoutParagraphView)view.getParent().getParent());
		javax.swing.text.View pool = pv.getParent();
		
		st.rowCount = pool.getViewCount();

		int index = 0;
		// index counts across all paragraphs, so it is flow-wide, and row is the paragraph number.
		// If the view matches more than once, the last match wins.
		for (int ii = 0; ii < st.rowCount; ii++) {
			LayoutParagraphView prgV = (LayoutParagraphView)pool.getView(ii);
			int cc  = prgV.getLayoutPool().getViewCount();
			
			for (int kk = 0; kk < cc; kk++) {
				javax.swing.text.View v = prgV.getLayoutPool().getView(kk);
				
				if (v.equals(view)) {
					st.index = index;
					st.row = ii;
				}
				
				v.toString();

				index++;
			}
		}

		st.total = index;
		
		return st;
	}
	
	/**
	 * Find the current location in the set of views for this run
	 *
	 */
	private RunLocation findRunLocation() {
		RunLocation st = new RunLocation();
		LayoutParagraphView pv = ((LayoutParagraphView)view.getParent().getParent());
		javax.swing.text.View pool = pv.getParent();
		
		st.rowCount = pool.getViewCount();

		// index counts row children, not their children, so it is the position of the child that
		// contains the view.
		int index = 0;
		for (int ii = 0; ii < st.rowCount; ii++) {
			javax.swing.text.View row = pool.getView(ii);
			int cc = row.getViewCount();
			
			for (int kk = 0; kk < cc; kk++) {
				javax.swing.text.View v = row.getView(kk);
				int vc = v.getViewCount();
				
				for (int jj = 0; jj < vc; jj++) {				
					javax.swing.text.View t = v.getView(jj);
					if (t.equals(view)) {
						st.index = index;
						st.row = ii;
					}
				}
				
				index++;
			}
		}

		st.total = index;
		
		return st;
	}
}
