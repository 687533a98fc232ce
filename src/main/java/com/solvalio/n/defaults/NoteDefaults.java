package com.solvalio.n.defaults;

import com.solvalio.pdf.action.PathIcon;
import com.solvalio.pdf.annotation.CaretAnnotation;

import java.awt.Color;
import java.awt.Dimension;

/**
 * Defaults applied to caret annotations. Unlike the other classes, the mode starts at MODE_ON.
 */
public class NoteDefaults {
	private static int opacity = 0;

	/**
	 * Kept as a double but applied as an int width.
	 */
	private static double lineWidth = 10;

	private static Color color = Color.BLUE;

	private static boolean flag = false;

	public static int MODE_OFF = 0;
	public static int MODE_ON = 1;
	public static int MODE_DASH = 2;
	private static int mode = MODE_ON;

	/**
	 * The size is derived from PathIcon.scaled(10.0) when the class loads.
	 */
	private static Dimension size = new Dimension(PathIcon.scaled(10.0).getWidth(),
			PathIcon.scaled(10.0).getHeight());

	public static void apply(CaretAnnotation caret) {
		caret.setBorderLineWidth((100f - getOpacity()) / 100f);
		caret.setColor(color);
		// The cast truncates toward zero. A width of 10 is applied as 10.
		caret.setAttachmentSize((int) lineWidth);
	}

	/**
	 * @return the opacity
	 */
	public static int getOpacity() {
		return NoteDefaults.opacity;
	}

	/**
	 * @param opacity
	 *            the opacity to set
	 */
	public static void setOpacity(int opacity) {
		NoteDefaults.opacity = opacity;
	}

	/**
	 * @param lineWidth
	 *            the lineWidth to set
	 */
	public static void setLineWidth(int lineWidth) {
		// Zero and negative widths are ignored silently, and the previous width is kept.
		if (lineWidth > 0)
			NoteDefaults.lineWidth = lineWidth;
	}

	/**
	 * @return the color
	 */
	public static Color getColor() {
		return NoteDefaults.color;
	}

	/**
	 * @param color
	 *            the color to set
	 */
	public static void setColor(Color color) {
		NoteDefaults.color = color;
	}

	/**
	 * @return the flag
	 */
	public static boolean isFlag() {
		return NoteDefaults.flag;
	}

	/**
	 * @param flag
	 *            the flag to set
	 */
	public static void setFlag(boolean flag) {
		NoteDefaults.flag = flag;
	}

	@Deprecated
	public static boolean isModeOn() {
		// MODE_DASH counts as off here.
		return mode == MODE_ON ? true : false;
	}

	@Deprecated
	public static void setModeOn(boolean modeOn) {
		mode = modeOn ? MODE_ON : MODE_OFF;
	}

	/**
	 * off, on, or dash from MODE_ fields
	 */
	public static int getMode() {
		return mode;
	}

	/**
	 * off, on, or dash from MODE_ fields
	 */
	public static void setMode(int value) {
		mode = value;
	}

	public static Dimension getSize() {
		return size;
	}

	public static double getLineWidth() {
		return lineWidth;
	}
}
