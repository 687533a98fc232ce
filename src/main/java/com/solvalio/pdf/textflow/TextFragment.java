package com.solvalio.pdf.textflow;

import com.solvalio.pdf.TextPositionWithContext;
import com.solvalio.util.LicenseValidator;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * 
 * A piece of glyphs together with the preceding and the following text.
 *
 */
public class TextFragment extends GlyphRun {
	
	/**
	 * The text before this fragment.
	 */
	public String before;
	
	/**
	 * The text after this fragment.
	 */
	public String after;
	
	/**
	 * Page index of this fragment
	 */
	public int pageIndex;
	
	/**
	 * bbox and qq are in text space; toTextPosition maps them into display space.
	 */
	public TextFragment(int pi, String bef, String str, String aft, Shape bbox, List<Point2D[]> qq, double spaceWidthGuess) {
		super(str, bbox, spaceWidthGuess, qq);
		before = bef;
		after = aft;
		pageIndex = pi;
	}

	public TextFragment(int pi, String bef, String aft, GlyphRun fr) {
		super(fr.getText(), fr.getShape(), fr.getPoints(), fr.getAdvance());
		before = bef;
		after = aft;
		pageIndex = pi;
	}

	/**
	 * Converts this fragment to a text position with context in display space.
	 */
	@Override
	public TextPositionWithContext toTextPosition(AffineTransform pageAt, AffineTransform ats, int pageIndex) {
		Shape sh = ats.createTransformedShape(getShape());
		List<Point2D[]> qq = transformPoints(ats);
		AffineTransform old;
		try {
			old = ats.createInverse();
			// Gives pageAt applied after the inverse of ats, so display coordinates map through
			// text space into page space; when ats is not invertible, pageAt alone is used.
			old.preConcatenate(pageAt);
		} catch (NoninvertibleTransformException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
			old = pageAt;
		}
		// The fragment's own pageIndex is stored, not the parameter.
		return new TextPositionWithContext(this.pageIndex, before, getText(), after, sh, qq, getAdvance(), old);
	}
	
}
