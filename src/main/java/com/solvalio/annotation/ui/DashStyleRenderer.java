package com.solvalio.annotation.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import com.solvalio.pdf.io.PlatformUtils;

/**
 * This component is used to render the dash styles in the dialog boxes
 */
public class DashStyleRenderer extends DefaultListCellRenderer {
	// / <summary> Stroke style to paint. </summary>
	private StrokeStyle style = null;
	// / <summary> Indicates if line is selected. </summary>
	private boolean selected = false;
	// / <summary> Background color. </summary>
	private Color background = Color.white;
	// / <summary> Foreground color. </summary>
	private Color foreground = Color.black;
	// / <summary> Arrow spacing. </summary>
	private static final double ARROW_SPACING = 7.0;
	// / <summary> Arrow height. </summary>
	private static final double ARROW_HEIGHT = 4.0;

	// / <summary> Returns this as the list cell renderer. </summary>
	// / <param name="list"> The list. </param>
	// / <param name="value"> The list value. </param>
	// / <param name="index"> The list index. </param>
	// / <param name="isSelected"> Boolean indicating if selected. </param>
	// / <param name="cellHasFocus"> Boolean inficating it has focus. </param>
	// / <returns> This is returned for cell paint purposes. </returns>
	/**
	 * Returns itself as the component for the cell
	 * 
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// / Get the stroke style.
		style = (StrokeStyle) value;

		// / Get the selected flag.
		selected = isSelected;

		// / Set the background and foreground color.
		background = list.getSelectionBackground();
		// Selection colors are taken even when the row is not selected; paint only uses them when
		// selected.
		foreground = list.getSelectionForeground();

		// / Return this as the cell renderer.
		return this;
	}

	// / <summary> Paints the line. </summary>
	// / <param name="g"> The graphics object. </param>
	/**
	 * Paints a line with the given dash style
	 * 
	 */
	public void paint(Graphics g) {
		// Base painting first, then the stroke sample is drawn over it.
		super.paint(g);

		Graphics2D g2 = (Graphics2D) g;

		// / If a line is selected, paint the actual line with its normal color and
		// the background with the selected color so as to mimic the list's
		// selection ability.
		if (selected) {
			///// Save the clip bounds.
			Rectangle clip = g.getClipBounds();

			///// Fill the background.
			g.setColor(background);
			// Fills the whole clip so the row looks selected.
			g.fillRect(clip.x, clip.y, clip.width, clip.height);

			///// Set the line paint color.
			g.setColor(foreground);
		}

		// / If style is present, paint an appropriately styled line.
		if (style != null) {
			// / Stroke style.
			if (style.getStroke() != null) {
				// / Basic stroke.
				BasicStroke stroke = style.getStroke();

				// / Dash array.
				if (stroke.getDashArray() != null) {
					// Dash lengths scale with the UI, e.g. {4,3} at scale 2 becomes {8,6}, so
					// scaled screens keep the same look.
					float[] iDashPattern = new float[stroke.getDashArray().length];
					for (int i = 0; i < stroke.getDashArray().length; ++i) {
						iDashPattern[i] = (float) (stroke.getDashArray()[i] * PlatformUtils.getUiScale());
					}
					stroke = new BasicStroke((float) PlatformUtils.getUiScale(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, iDashPattern, 0.0f);
				}

				g2.setStroke(stroke);
				// Horizontal line through the vertical middle, inset one pixel at each end.
				g2.draw(new Line2D.Double(1, (getHeight() - 1) / 2, getWidth() - 2, (getHeight() - 1) / 2));
			}

			// / Wave style.
			else if (style.getType() == 'C') {
				g2.setStroke(new BasicStroke((float) PlatformUtils.getUiScale()));
				GeneralPath iPath = new GeneralPath();
				// The wave baseline sits below center by half the arrow height so its arcs stay
				// centered in the row.
				iPath.moveTo(1, (float) (getHeight() + ARROW_HEIGHT * style.getSize()) / 2);
				drawWave(1, getWidth() - 2, (getHeight() + ARROW_HEIGHT * style.getSize()) / 2, iPath, style.getSize());
				g2.draw(iPath);
			}

			// / Simple style.
			else {
				g2.setStroke(new BasicStroke((float) PlatformUtils.getUiScale()));
				// Styles with no stroke that are not waves, such as the trailing none entry, draw
				// a rounded box.
				g2.draw(new RoundRectangle2D.Double(2 * PlatformUtils.getUiScale(), (getHeight() - 5) / 2, getWidth() - (4 * PlatformUtils.getUiScale()), getHeight(), 8, 8));
			}
		}
	}

	// / <summary> Returns the preferred size for the cell. </summary>
	// / <returns> The preferred size as a <code>Dimension</code> instance. </returns>
	/**
	 * Returns an instance of dimension
	 * 
	 */
	@Override
	public Dimension getPreferredSize() {
		return new Dimension((int) (50 * PlatformUtils.getUiScale()), (int) (16 * PlatformUtils.getUiScale()));
	}

	// / <summary> Draws a wave type line. </summary>
	// / <param name="x1"> Starting X. </param>
	// / <param name="x2"> Ending X. </param>
	// / <param name="y"> Y offset. </param>
	// / <param name="path"> Reference line path. </param>
	// / <param name="size"> Wave height. </param>
	/**
	 * Draws a line with a wave pattern in it
	 * 
	 */
	private void drawWave(double x1, double x2, double y, GeneralPath path, double size) {
		// / Calculate the desired length of the line.
		double lineLength = x2 - x1;

		// / Calculate the spacing (i.e. distance, in x direction, between
		// midpoints of two consecutive arrows).
		double xinc = size * ARROW_SPACING * PlatformUtils.getUiScale();

		// / Caculate the maximum height of the arrows.
		double arrowHeight = size * ARROW_HEIGHT * PlatformUtils.getUiScale();

		// / Calculate the number of arrows to draw.
		double numArrows = Math.round(lineLength / xinc);

		// / If necessary, adust the actual arrow spacing.
		xinc = lineLength / numArrows;

		double xstart = x1;
		// / Draw the arrows.

		for (int i = 0; i < numArrows; i++) {
			xstart += xinc;
			// Each arc rises by arrowHeight from the current point and lands back on the baseline
			// at xstart.
			path.curveTo((float) (path.getCurrentPoint().getX()), (float) (path.getCurrentPoint().getY() - arrowHeight), (float) (xstart), (float) (y - arrowHeight), (float) (xstart), (float) (y));

		}
	}

	// / <summary> Helper method that creates the set of styles to display. </summary>
	// / <param name="bNone"> Indicates if the none style is to be displayed. </param>
	// / <param name="bWaves"> Indicates if wave styles are to be displayed.
	// </param>
	// / <returns> A <code>Vector</code> of styles. </returns>
	/**
	 * Returns a collection of dash styles
	 * 
	 */
	public static Vector<StrokeStyle> createStyles(boolean bNone, boolean bWaves) {
		// Order is fixed: solid, six dash patterns, optional waves, optional none last, so list
		// indexes depend on the flags.
		Vector<StrokeStyle> v = new Vector<StrokeStyle>();

		// / Simple solid.
		v.add(new StrokeStyle(new BasicStroke((float) PlatformUtils.getUiScale(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER), 'S'));

		// / Dashed styles.
		v.add(new StrokeStyle(new BasicStroke((float) PlatformUtils.getUiScale(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] { 2, 2 }, 0.0f), 'D'));
		v.add(new StrokeStyle(new BasicStroke((float) PlatformUtils.getUiScale(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] { 3, 3 }, 0.0f), 'D'));
		v.add(new StrokeStyle(new BasicStroke((float) PlatformUtils.getUiScale(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] { 4, 4 }, 0.0f), 'D'));
		v.add(new StrokeStyle(new BasicStroke((float) PlatformUtils.getUiScale(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] { 4, 3, 2, 3 }, 0.0f), 'D'));
		v.add(new StrokeStyle(new BasicStroke((float) PlatformUtils.getUiScale(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] { 4, 3, 16, 3 }, 0.0f), 'D'));
		v.add(new StrokeStyle(new BasicStroke((float) PlatformUtils.getUiScale(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] { 8, 4, 4, 4 }, 0.0f), 'D'));

		if (bWaves) {
			// / Simple Wave.
			v.add(new StrokeStyle(1.0, 'C'));

			v.add(new StrokeStyle(2.0, 'C'));
		}

		// / Append the none style.
		if (bNone) {
			v.add(new StrokeStyle(null, 'S'));
		}

		return v;
	}

	//
	// Inner Class (Stroke Style)
	//

	public static class StrokeStyle {
		// / <summary> Style type. </summary>
		private char type = 'S';
		// / <summary> Wave size. </summary>
		private double size = 0.0;
		// / <summary> Stroke. </summary>
		private BasicStroke stroke = null;

		// / <summary> Main constructor. </summary>
		// / <param name="stroke"> Stroke. </param>
		// / <param name="type"> Reference type. </param>
		public StrokeStyle(BasicStroke stroke, char type) {
			this.stroke = stroke;
			this.type = type;
		}

		// / <summary> Wave constructor. </summary>
		// / <param name="size"> Wave size. </param>
		// / <param name="type"> Style type. </param>
		public StrokeStyle(double size, char type) {
			this.size = size;
			this.type = type;
		}

		// / <summary> Returns the stroke. </summary>
		// / <returns> The stroke. </returns>
		public BasicStroke getStroke() {
			return stroke;
		}

		// / <summary> Returns the size. </summary>
		// / <returns> The size. </returns>
		public double getSize() {
			return size;
		}

		// / <summary> Returns the style type. </summary>
		// / <returns> The style type. </returns>
		public char getType() {
			return type;
		}
	}
}
