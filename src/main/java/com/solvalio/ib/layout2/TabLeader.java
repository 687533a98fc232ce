/*
 * Measures and draws tab leaders, the fill between text and the next tab stop. The static factory
 * picks the first tab stop past the current position and builds a subclass by alignment. The
 * drawing methods paint the run's background, underline and repeated fill character over the
 * leader length.
 */
package com.solvalio.ib.layout2;

import com.solvalio.bb.b.e.paragraph.LayerItem;
import com.solvalio.bb.b.e.paragraph.LayerList;
import com.solvalio.bb.marker.TextMarker;
import com.solvalio.bb.text.TextFrame;
import com.solvalio.bb.text.node.RunNode;
import com.solvalio.font2.FontDescriptor;
import com.solvalio.font2.InternalFontMapAttribute;
import com.solvalio.ib.layout.DocumentDefaults;
import com.solvalio.ib.layout.TextLine;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.FontContext;
import com.solvalio.layout2.LayoutException;
import com.solvalio.office.OfficeException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.geom.Line2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Iterator;
import java.util.Map;

public abstract class TabLeader {
	protected LayerItem.TabLeader leader;
	protected RunNode node;
	private TextMarker tab;
	
	protected TabLeader(LayerItem.TabLeader leader, RunNode node) {
		this.leader = leader;
		this.node = node;
	}
	
	/**
	 * Scans tab stops in order and uses the first whose position is more than 0.01 points beyond
	 * halfsies; the leader length is the distance to it, e.g. a stop at 72 with halfsies 30 gives
	 * 42. If no stop qualifies, a zero-length RuleElement is returned.
	 */
	public static TabLeader create(float halfsies, LayerList lindex, RunNode rd) {
		Iterator iterator = lindex.getTabs();
		while (iterator.hasNext()) {
			LayerItem e = (LayerItem) iterator.next();
			if (e.getPosition().getPointsFloat() > halfsies + 0.01) {
				LayerItem.TabLeader leader = e.getLeader();
				switch (e.getAlignment()) {
				case Right:
					return new BarElement(e.getPosition().getPointsFloat() - halfsies, leader, rd);
				case Center:
					return new LineTabLeader(e.getPosition().getPointsFloat() - halfsies, leader, rd);
				case Decimal:
					return new RuleElement(e.getPosition().getPointsFloat() - halfsies, leader, rd);
				case Left:
				default:
					return new RuleElement(e.getPosition().getPointsFloat() - halfsies, leader, rd);
				}
			}
		}

		return new RuleElement(0);
	}

	/**
	 * returns the length of this Leader
	 */
	public abstract float length();
	
	public abstract DocumentDefaults createBox(TextLine line);

	public void setTab(TextMarker tab) {
		this.tab = tab;
	}
	
	public TextMarker getTab() {
		return this.tab;
	}
	
	/**
	 * Draws at the current origin with b as the text baseline; does nothing when there is no run
	 * node. Property lookup failures are rethrown as LayoutException.
	 */
	public void drawLeader(float length, Graphics2D g, float b, float height) throws LayoutException {
		if (node == null) return;
		TextFrame rd = node.getFrame();
		// create AttributedString with the run's attributes
		AttributedString str = null;
		
		Map map;
		try {
			map = rd.getProperties();
		} catch (OfficeException e) {
			throw new LayoutException(e.getMessage(), e);
		}

		// draw background color if it exists but in similar fashion to text
		// background
		Color color = (Color)map.get(TextAttribute.BACKGROUND);
		if (color != null) {
			Color temp = g.getColor();
			g.setColor(color);
			// The background covers the full leader length from the top down to b plus height, the
			// same area the underline is placed against.
			g.fillRect(0, 0, Math.round(length), Math.round(b + height));
			g.setColor(temp);
		}

		// draw underline if this is underlined
		if (map.get(TextAttribute.UNDERLINE) != null && map.get(TextAttribute.UNDERLINE) == TextAttribute.UNDERLINE_ON) {
			Font f = (Font) map.get(TextAttribute.FONT);
			Color temp = g.getColor();
			Object fg = map.get(TextAttribute.FOREGROUND);

			if (fg instanceof Color) {
				g.setColor((Color) fg);
			} else {
				g.setColor(Color.black);
			}

			BasicStroke s = (BasicStroke) g.getStroke();
			// Underline thickness scales with font size, e.g. 12 points gives 1.0 and a bold font
			// makes it 1.5. The line is drawn at b plus height minus half the thickness, so its
			// lower edge sits at b plus height.
			float thickness = rd.getFontSize().getPointsFloat() / 12f;

			if (f.isBold() || f.getFontName().toLowerCase().contains("bold")) thickness *= 1.5f;

			// The new stroke copies caps, joins and dashing from the current stroke, and the
			// original stroke and colour are restored afterwards.
			g.setStroke(new BasicStroke(thickness, s.getEndCap(), s.getLineJoin(), s.getMiterLimit(), s.getDashArray(), s.getDashPhase()));

			float line = b + height - thickness / 2f;
			g.draw(new Line2D.Float(0, line, length, line));
			g.setStroke(s);
			g.setColor(temp);
		}

		// draw fill
		if (leader != null) {
			String fill = null;
			// Leader kinds without a case here leave fill null, so no fill is drawn for them.
			switch (leader) {
			case Dot:
			case MiddleDot:
				fill = ".";
				break;
			case Underscore:
			case Heavy:
				fill = "_";
				break;
			case Hyphen:
				fill = "-";
				break;
			}
			if (fill == null) return;

			// double the fill text until it no longer fits the length
			while (true) {
				str = new AttributedString(fill, map);
				AttributedCharacterIterator iterator = str.getIterator();
				LineBreakMeasurer lm = new LineBreakMeasurer(iterator, g.getFontRenderContext());

				// Compute end point of this fill
				int index = lm.nextOffset(length);

				if (index < fill.length()) {
					if (index == 0) return;
					g.drawString(str.getIterator(null, 0, index), 0, b);
					return;
				} else {
					fill += fill;
				}
			}
		}
	}
	
	/**
	 * Same drawing as drawLeader, but shifted by minx and miny rather than relying on the graphics
	 * origin. Here bold comes from the internal font map's descriptor instead of the Font
	 * attribute, and the underline uses the current colour.
	 */
	public void drawLeaderAt(float length, Graphics2D g, float minx, float miny, float b, float height) throws LayoutException {
		if (node == null) return;
		TextFrame rd = node.getFrame();
		// create AttributedString with the run's attributes

		Map map;
		try {
			map = rd.getProperties();
		} catch (OfficeException e) {
			throw new LayoutException(e.getMessage(), e);
		}

		// draw background color if it exists but in similar fashion to text
		// background
		Color color = (Color)map.get(TextAttribute.BACKGROUND);
		if (color != null) {
			Color temp = g.getColor();
			g.setColor(color);
			g.fillRect(Math.round(minx), Math.round(miny), Math.round(length), Math.round(b + height));
			g.setColor(temp);
		}

		// draw underline if this is underlined
		if (map.get(TextAttribute.UNDERLINE) != null && map.get(TextAttribute.UNDERLINE) == TextAttribute.UNDERLINE_ON) {
			BasicStroke s = (BasicStroke) g.getStroke();
			float thickness = rd.getFontSize().getPointsFloat() / 12f;

			FontContext fc = (FontContext) map.get(InternalFontMapAttribute.INTERNAL_FONT_MAP);
			if (fc != null) {
				FontDescriptor desc = fc.getFontFile();
				if (desc != null && desc.bold) thickness *= 1.5f;
			}

			g.setStroke(new BasicStroke(thickness, s.getEndCap(), s.getLineJoin(), s.getMiterLimit(), s.getDashArray(), s.getDashPhase()));

			float line = b + height - thickness / 2f;
			g.draw(new Line2D.Float(minx, miny + line, minx + length, miny + line));
			g.setStroke(s);
		}

		// draw fill
		if (leader != null) {
			String fill = null;
			switch (leader) {
			case Dot:
			case MiddleDot:
				fill = ".";
				break;
			case Underscore:
			case Heavy:
				fill = "_";
				break;
			case Hyphen:
				fill = "-";
				break;
			}
			if (fill == null) return;

			// double the fill text until it no longer fits the length
			float bline = miny + b;
			// The baseline is offset by miny once; only the measured string changes across passes.
			while (true) {
				AttributedString str = new AttributedString(fill, map);
				AttributedCharacterIterator iterator = str.getIterator();
				LineBreakMeasurer lm = new LineBreakMeasurer(iterator, g.getFontRenderContext());

				// Compute end point of this fill
				int index = lm.nextOffset(length);

				if (index < fill.length()) {
					if (index == 0) return;
					g.drawString(str.getIterator(null, 0, index), minx, bline);
					return;
				} else {
					fill += fill;
				}
			}
		}
	}
	
	/**
	 * Visitors treat a tab leader as a path run.
	 */
	public void accept(ContentVisitor visitor) {
		visitor.visitPathRun(this);
	}
	
}
