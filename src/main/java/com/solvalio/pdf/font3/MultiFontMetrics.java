/*
 * Provides AWT font metrics for a TextRunView, whose text is split into runs that each carry their
 * own font. Vertical values come from one MultiFontLineMetrics, built lazily on first use and
 * cached in a field. Every getter and every getLineMetrics overload therefore reads or returns
 * that same object, whatever string is passed. Widths are summed run by run when the measured text
 * is found in the view's text, and character by character otherwise.
 */
package com.solvalio.pdf.font3;

import com.solvalio.pdf.annotation.XfaConverter;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.text.CharacterIterator;
import java.util.Iterator;

public class MultiFontMetrics extends FontMetrics {
	
	private MultiFontLineMetrics metrics;

	public MultiFontMetrics(TextRunView font) {
		super(font);
	}

	@Override
	public int getHeight() {
		if (metrics == null) {
			metrics = new MultiFontLineMetrics((TextRunView) font);
		}

		// Float metrics are rounded to int, so a height of 11.5 reports 12.
		return Math.round(metrics.getHeight());
	}
	
	@Override
	public int getLeading() {
		if (metrics == null) {
			metrics = new MultiFontLineMetrics((TextRunView) font);
		}

		return Math.round(metrics.getLeading());
	}
	
	@Override
	public int getAscent() {
		if (metrics == null) {
			metrics = new MultiFontLineMetrics((TextRunView) font);
		}

		return Math.round(metrics.getAscent());
	}
	
	@Override
	public int getDescent() {
		if (metrics == null) {
			metrics = new MultiFontLineMetrics((TextRunView) font);
		}

		return Math.round(metrics.getDescent());
	}

	@Override
	public Rectangle2D getStringBounds(String str, int beginIndex, int limit, Graphics context) {
		TextRunView tf = (TextRunView) font;
		
		if (metrics == null) {
			metrics = new MultiFontLineMetrics((TextRunView) font);
		}

		float h = metrics.getHeight();
		// Every returned rectangle puts its top at height minus descent and uses the full line
		// height.
		float y = h - metrics.getDescent();
		
		String sub = str.substring(beginIndex, limit);
		// Only the first occurrence is found, so a substring that repeats in the text is measured
		// against the runs at its first position.
		int offset = tf.getText().indexOf(sub);
		
		float width = 0;
		
		if (str.equals("\n")) {	
			return new Rectangle2D.Float(0, y, 0, h);
		} else if (tf.getText().isEmpty() || offset != -1) {
			int start = offset;
			int end = offset + sub.length();
			
			int pos = 0;
			
			// Each run's name length is taken as its span in the text. Example: text "abcdef",
			// runs "abc" and "def", measuring "bcde" at offset 1. The first run measures "bc" with
			// its font and start moves to 3, then the second run measures "de". With empty text
			// and a non-empty substring, offset is -1, no span matches, and width stays 0.
			for (Iterator<FontEntry> iter = tf.getRuns().iterator(); iter.hasNext() && start < offset + limit;) {
				FontEntry run = iter.next();
				int spanStart = pos;
				int spanEnd = pos + run.getName().length();
				if (start >= spanStart && start < spanEnd) {
					int subEnd = Math.min(spanEnd, end);
					
					String subStr = "";
					try {
						subStr = sub.substring(start - offset, subEnd - offset);
					} catch (Exception ex) {
						assert false;
					}
					// A run without a descriptor still advances the position but adds no width.
					if (run.getDescriptor() != null) {
						FontSource fi = run.getDescriptor();
						fi.getMetrics(tf.getSize2D(), tf.getTransform(), tf);
						Rectangle2D sb = fi.getMetrics(tf.getSize2D(), tf.getTransform(), tf).getStringBounds(subStr, context);
						width += sb.getWidth();
					}
					
					start = subEnd;
					
				}
				
				pos = spanEnd;
				
				
			}
			return new Rectangle2D.Float(0, y, width, h);
		} else {
				// text not found in the runs: measure each char with a run font that can display it
				for (int i = beginIndex; i < limit; ++i) {
					char currentChar = str.charAt(i);
			
					FontInfoFont currentFont = null;
					// Later runs overwrite earlier ones, so the last run whose font can display
					// the character is the one used.
					for (FontEntry entry : tf.getRuns()) {
						if (entry.getDescriptor() == null) continue;
						FontInfoFont tempFont = 
								new FontInfoFont(entry.getDescriptor(), tf.getSize2D());			
						if (tempFont.canDisplay(currentChar))
							currentFont = tempFont;
					}
					
					if (currentFont == null) {
						System.out.printf("        HOLE - can't find font for char metrics.  char = U+%04X, str = '%s', mFont.getFontRuns().size() = %d\n", 
								(int) currentChar, XfaConverter.escapeControlChars(str), tf.getRuns().size());
						// Returns null as soon as one character has no displaying font, discarding
						// any width summed so far.
						return null;
					}
					
					Rectangle2D r = currentFont.getFontInfo().getMetrics(tf.getSize2D(), tf.getTransform(), currentFont)
							.getStringBounds("" + currentChar, context);
			
					width += r.getWidth();
				}
		}
		
		return new Rectangle2D.Float(0, y, width, h);
	}

	@Override
	public Rectangle2D getStringBounds(String str, Graphics context) {
		return getStringBounds(str, 0, str.length(), context);
	}
	
	@Override
	public Rectangle2D getStringBounds(
		char[] chars, int beginIndex, int limit, Graphics context) {
		
		String str = "";
		
		// Copies the chars into a string and measures it whole, so the inner call uses offsets 0
		// and the copy's length.
		for (int i = beginIndex; i < limit; ++i)
			str += chars[i];
		
		return getStringBounds(str, context);
	}
	
	@Override
	public boolean hasUniformLineMetrics() {
		return true;
	}
	
	@Override
	public MultiFontLineMetrics getLineMetrics(
			String str, Graphics context) {
			if (metrics == null) {
				metrics = new MultiFontLineMetrics((TextRunView) font);
			}
		return metrics;
	}
	
	@Override
	public MultiFontLineMetrics getLineMetrics(
		String str, int beginIndex, int limit, Graphics context) {
		
		if (metrics == null) {
			metrics = new MultiFontLineMetrics((TextRunView) font);
		}
		
		return metrics;
	}
	
	@Override
	public MultiFontLineMetrics getLineMetrics(
			char[] chars, int beginIndex, int limit, Graphics context) {
			
			if (metrics == null) {
				metrics = new MultiFontLineMetrics((TextRunView) font);
			}
			
			return metrics;
		}
	
	@Override
	public MultiFontLineMetrics getLineMetrics(
		CharacterIterator ci, int beginIndex, int limit, Graphics context) {
			
			if (metrics == null) {
				metrics = new MultiFontLineMetrics((TextRunView) font);
			}
			
			return metrics;
		}

}
