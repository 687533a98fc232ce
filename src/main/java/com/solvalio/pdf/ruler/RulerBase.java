/*
 * Paints a measuring scale beside the page view in inches or centimeters and marks the mouse
 * position on it. paintComponent picks the unit from the view settings and calls drawScale, which
 * steps tick positions across the clip and asks formatLabel and tickLength about each one.
 * Subclasses supply the axis through drawTick, getStart and the clip bounds. addNotify registers
 * the ruler for mouse motion, and eventDispatched maps each move into document panel coordinates
 * before setTracker repaints.
 */
package com.solvalio.pdf.ruler;

import com.solvalio.annotation.DisplayMode2;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.pdf.io.DesktopUtil;
import com.solvalio.pdf.ui.DocumentPanel;
import com.solvalio.pdf.ui.OverlayPanel;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ThemeSettings;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public abstract class RulerBase extends JComponent implements AWTEventListener {

	/**
	 * Tick lengths scale with the UI factor: at a scale of 2, major, medium and minor ticks are
	 * 38, 12 and 4 pixels.
	 */
	static int majorTickLength = (int) (19 * DesktopUtil.getUiScale());
	static int labelOffset = 3;

	private static int mediumTickLength = (int) (6 * DesktopUtil.getUiScale());
	private static int minorTickLength = (int) (2 * DesktopUtil.getUiScale());
	private static int fineDenominator = 32;
	private static int coarseDenominator = 10;

	/**
	 * The viewer this ruler belongs to.
	 */
	private NotesViewer viewer;

	/**
	 * Last mouse position, in document panel coordinates.
	 */
	private Point trackerPoint;

	private static Object textHints = RenderingHints.VALUE_TEXT_ANTIALIAS_ON;

	static {
		Class<RenderingHints> clsRendHints = RenderingHints.class;
		try {
			// The field is looked up by reflection; if the lookup fails, textHints keeps plain
			// text antialiasing.
			Field antialias_lcd = clsRendHints.getField("VALUE_TEXT_ANTIALIAS_LCD_HRGB");
			textHints = antialias_lcd.get(null);
		} catch (Throwable t) {

		}
	};

	public abstract void drawTick(Graphics g, int pos, int len, String txt);

	public abstract int getStart();

	public abstract double getClipStart(Graphics g);

	public abstract double getClipEnd(Graphics g);

	public abstract int getLength();

	public abstract int getThickness();

	public abstract void drawTracker(Graphics g, Point trackerPoint);

	public RulerBase(NotesViewer viewer) {
		this.viewer = viewer;
		setBorder(BorderFactory.createLineBorder(Color.black));
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Listens to every mouse move in the application, not just moves over the ruler;
		// removeNotify unregisters it.
		Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		Toolkit.getDefaultToolkit().removeAWTEventListener(this);
	}

	PageView getPageView() {
		int nCurPage = getViewer().getCurrentPageNumber();
		// Clamps the current page number to 1 through the content pane's component count before
		// fetching the page component.
		if(nCurPage <= 0) {
		    nCurPage=1;
		}
		if(nCurPage > getViewer().getRootPane().getContentPane().getComponentCount()) {
		    nCurPage = getViewer().getRootPane().getContentPane().getComponentCount();
		}
		return getViewer().getPageComponent(nCurPage);
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (!isReady()) {
			return;
		}

		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, textHints);

		int mode = getViewer().getViewSettings().getMode();
		// Multiplying 72 points per inch by the page scale gives pixels per inch; centimeter mode
		// divides this by 2.54.
		double zoom = 72 * getPageView().getScale();
		// mode 2: centimeters, mode 1: inches
		if (mode == 2) {
			drawScale(g, zoom / 2.54, 10);
		} else if (mode == 1) {
			drawScale(g, zoom, 8);
		}

		if (trackerPoint != null) {
			g.setColor(ThemeSettings.getColor("Ruler.tracker", Color.gray));
			drawTracker(g, trackerPoint);
		}
	}

	/**
	 * Returns the labeled interval for the page zoom, with larger steps when zoomed out. For
	 * example, inch mode at zoom 3 gives 0.25.
	 */
	private double getStepSize() {
		double zoom = getPageView().getZoom();
		DisplayMode2 dispMode = getViewer().getViewSettings();
		if (dispMode != null && dispMode.getMode() == 1) {
			if (zoom < 0.17) {
				return 8;
			} else if (zoom < 0.3) {
				return 4;
			} else if (zoom <= 2) {
				return 1;
			} else if (zoom <= 5.5) {
				return 0.25;
			} else if (zoom <= 10) {
				return 0.125;
			} else if (zoom <= 40) {
				return 0.0625;
			} else {
				return 0.03125;
			}
		} else if (dispMode != null && dispMode.getMode() == 2) {
			if (zoom <= 0.33) {
				return 10;
			} else if (zoom < 0.85) {
				return 5;
			} else if (zoom <= 5.5) {
				return 1;
			} else if (zoom <= 8.5) {
				return 0.5;
			} else {
				return 0.1;
			}
		} else {
			return 1;
		}
	}

	@Override
	public Dimension getPreferredSize() {
		if (!isReady()) {
			return new Dimension(0, 0);
		}

		return new Dimension(getLength(), getThickness());
	}


	private void drawScale(Graphics g, double zoom, int denominator) {
		// draw background
		g.setColor(ThemeSettings.getColor("Ruler.background", Color.white));
		g.fillRect((int) g.getClipBounds().getX(), (int) g.getClipBounds().getY(), (int) g.getClipBounds().getWidth(), (int) g.getClipBounds().getHeight());

		// draw scale
		g.setColor(ThemeSettings.getColor("Label.foreground", Color.black));
		// For example, in inch mode with scale 1 and step 1, stepSize = 72 / 8 = 9 px. With
		// getStart 100 and clip start 0, startPos = 100 % 9 = 1 and index = round(-99 / 9) = -11.
		// The tick at x 100 then gets index 0, label "0" and major length, and x 172 gets "1".
		double stepSize = getStepSize() * zoom / denominator;
		// The remainder aligns the first tick with the page origin's grid. A negative difference
		// gives a negative remainder, so the first tick can fall just before the clip.
		double startPos = ((getStart() - getClipStart(g)) % stepSize) + getClipStart(g);
		double endPos = getClipEnd(g);
		double pos = startPos;
		int index = (int) Math.round((startPos - getStart()) / stepSize);
		while (pos < endPos) {
			String txt = formatLabel(index, denominator);
			drawTick(g, (int) pos, tickLength(index, denominator), txt);
			pos = pos + stepSize;
			index++;
		}
	}

	private String formatLabel(int index, int denominator) {
		// Only every denominator-th tick gets a label. For example, centimeter step 0.5 with index
		// 10 gives d = 0.5, and toFraction(0.5, 10) reduces 5/10 to "1/2".
		if (index % denominator == 0) {
			double d = (index * getStepSize()) / denominator;
			double fraction = d % 1;
			DisplayMode2 dispMode = getViewer().getViewSettings();
			if (fraction == 0.0) {
				return "" + (int) d;
			} else if (dispMode != null && dispMode.getMode() == 1) {
				return "" + toFraction(fraction, fineDenominator);
			} else {
				return "" + toFraction(fraction, coarseDenominator);
			}
		}
		return null;
	}

	private String toFraction(double d, int denominator) {
		int num = (int) Math.round(d * denominator);
		int gcd = gcd(num, denominator);

		return (num / gcd) + "/" + (denominator / gcd);
	}

	private int gcd(int num, int den) {
		// Euclid's algorithm: gcd(5, 10) recurses to gcd(10, 5), whose remainder of 0 returns 5.
		int rem = num % den;
		return (rem == 0 ? den : gcd(den, rem));
	}

	private int tickLength(int index, int denominator) {
		// Math.abs keeps indices before the page origin on the same pattern; index -4 with
		// denominator 8 gives a medium tick.
		int rem = Math.abs(index % denominator);
		return (rem == 0 ? majorTickLength : (rem == denominator / 2 ? mediumTickLength : minorTickLength));
	}


	@Override
	public void eventDispatched(AWTEvent event) {
		if (!isReady()) {
			return;
		}

		Object src = event.getSource();
		if (src instanceof OverlayPanel) {
			// points from the overlay panel are used as they are
			setTracker(((MouseEvent) event).getPoint());
		} else if (src instanceof Component) {
			// translatePoint adds each component's offset up to the DocumentPanel and returns null
			// when there is no such ancestor, which clears the tracker.
			setTracker(translatePoint((Component) src, ((MouseEvent) event).getPoint()));
		}
	}

	private void setTracker(Point pt) {
		Point lastPt = trackerPoint;
		trackerPoint = pt;
		// Repaints only when there is a tracker to draw or one to erase, so two nulls in a row
		// skip the repaint.
		if (trackerPoint != null || lastPt != null) {
			repaint();
		}
	}

	Point translatePoint(Component c, Point pt) {
		if (c == null) {
			return null;
		} else if (c instanceof DocumentPanel) {
			return pt;
		} else {
			pt.x += c.getX();
			pt.y += c.getY();
			return translatePoint(c.getParent(), pt);
		}
	}

	boolean isReady() {
		return getViewer().getDocument() != null && getViewer().getViewSettings() != null;
	}

	NotesViewer getViewer() {
		return viewer;
	}

}
