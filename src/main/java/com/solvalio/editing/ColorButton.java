/*
 * Paints a colour swatch button; clicking toggles a ColorPopup shown under the button and hands
 * the button to it. A chosen colour comes back through applyColor, which stores it, tells each
 * GridListener, clears the selected look and repaints. The constructor flags pick one of three
 * layouts: swatch mode (SwatchIcon plus arrow), bordered drop-down (32x32 base, optional
 * ShapeIcon, caption and arrow below) or a small plain swatch. setButtonSize enlarges the
 * requested size to fit these extras, and paint lays out icon, swatch, red no-colour slash,
 * selection marker, arrow and caption inside that size. For non-filled buttons setColor turns null
 * into black.
 */
package com.solvalio.editing;

import com.solvalio.icons.ShapeIcon;
import com.solvalio.icons.SwatchIcon;
import com.solvalio.annotation.ui.AnnotationMerger;
import com.solvalio.pdf.io.IconLoader;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.swing.BaseButton;
import com.solvalio.rb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.UIManager;

public class ColorButton extends BaseButton implements ActionListener {
	/**
	 * A 16-pixel swatch scaled for the UI plus 6 wide and 4 high: 22x20 at scale 1.0, 38x36 at
	 * scale 2.0.
	 */
	public static final Dimension DEFAULT_SIZE = new Dimension((int) (16 * PlatformUtils.getUiScale()) + 6, (int) (16 * PlatformUtils.getUiScale()) + 4); 
	private static final BasicStroke thinStroke = new BasicStroke((float) PlatformUtils.getUiScale());
	private static final BasicStroke thickStroke = new BasicStroke((float) (3 * PlatformUtils.getUiScale()));
	private static final Color BORDER_COLOR = new Color(170, 170, 170);
	/**
	 * Built on first use by getArrowImage and then shared by every button, including
	 * DropDownButton.
	 */
	private static BufferedImage arrowImage;
	/**
	 * Used only in swatch mode; setButtonSize resizes it to the button height less the icon
	 * margin.
	 */
	private SwatchIcon swatchIcon = new SwatchIcon(24);
	private Vector<GridListener> listeners = new Vector<GridListener>();
	private Color color;
	/**
	 * arrowVisible starts true and bordered buttons turn it off; in paint it decides between a
	 * solid swatch and a hollow frame for non-filled buttons.
	 */
	private boolean filled, bordered, arrowVisible = true, hasDropArrow, hasIcon, swatchMode;
	/** Indicates whether or not this button should be drawn as selected. */
	private boolean selected = false;
	private boolean thickBorder = false;
	private boolean paintWhenDisabled = false;
	private ColorPopup colorPopup;
	private String label = null;
	
	/**
	 * Create a new color button
	 * @param bordered whether to use the larger drop-down layout
	 * @param filled whether or not this color should fill the interior of shapes
	 */
	public ColorButton(boolean bordered, boolean filled) {
		this (bordered, filled, false);
	}
	
	/**
	 * Create a new color button
	 * @param bordered whether to use the larger drop-down layout
	 * @param filled whether or not this color should fill the interior of shapes
	 */
	public ColorButton(boolean bordered, boolean filled, boolean swatchMode) {
		// The button listens to its own clicks so that actionPerformed can toggle the popup.
		this.addActionListener(this);

		this.swatchMode = swatchMode;
		this.filled = filled;
		// Non-filled buttons start black; filled ones start with a null colour, drawn as the red
		// no-colour slash.
		if (!this.filled)
			color = Color.black;
		this.bordered = bordered;
		// hasIcon must be set before setButtonSize, because the size computation reads it.
		if (this.bordered) {
			arrowVisible = false;
			if (this.filled)
				setHasIcon(true);
			// With an icon and no caption, the 32x32 base becomes 64 wide plus the arrow width.
			setButtonSize(new Dimension(32, 32));
			setDropArrow(true);
		} else {
			setButtonSize(DEFAULT_SIZE);
		}
	}
	
	/**
	 * Create a new color button
	 * @param filled whether or not this color should fill the interior of shapes
	 */
	public ColorButton(boolean filled) {
		this(false, filled);
	}
	
	public void setCaption(String label) {
		// Only stored here; the layout changes on the next setButtonSize call and on paint, both
		// of which read it.
		this.label = label;
	}
	
	@Override
	public void setButtonSize(Dimension size) {
		if (swatchMode) {
			// Room for the arrow is added to the right of the swatch.
			size = new Dimension(size.width + getArrowImage().getWidth(), size.height);
			swatchIcon.withSize(size.height - IconLoader.ICON_MARGIN);
		} else if (bordered) {
			if (label != null) {
				// With a caption, the width is the larger of the base width and the caption width
				// when there is an icon, otherwise the larger of the caption and the text "Border"
				// plus half a margin, plus 2 scaled pixels; the height adds one text line and the
				// arrow for the strip below.
				size = new Dimension((hasIcon ? 
						Math.max(size.width, getFontMetrics(getFont()).stringWidth(label)) : 
							Math.max(getFontMetrics(getFont()).stringWidth(label), getFontMetrics(getFont()).stringWidth("Border")) + IconLoader.ICON_MARGIN / 2) + (int) (2 * PlatformUtils.getUiScale()), 
						size.height + getFontMetrics(getFont()).getHeight() + getArrowImage().getHeight());
			} else if (hasIcon && (label == null)) {
				// Icon and swatch sit side by side, so the base width is doubled before the arrow
				// is added.
				size = new Dimension(size.width * 2 + getArrowImage().getWidth(), size.height);
			} else {
				size = new Dimension(size.width + getArrowImage().getWidth() + (int) (2 * PlatformUtils.getUiScale()), size.height);
			}
		}
		
		super.setButtonSize(size);
		
		// revalidate lets the parent layout pick up the new size.
		revalidate();
		
		repaint();
	}
	
	private void setDropArrow(boolean val) {
		hasDropArrow = val;
	}
	
	public void setHasIcon(boolean aHasIcon) {
		hasIcon = aHasIcon;
	}

	public void setColor(Color c) {
		// On filled buttons null is kept and means no colour.
		if ((c == null) && !filled)
			c = Color.black;
		color = c;
		
		repaint();
	}

	public boolean isFilled() {
		return filled;
	}

	public void setFilled(boolean aFilled) {
		filled = aFilled;
	}

	/**
	 * Sets whether this button should be drawn
	 * as selected or unselected.
	 */
	public void setDrawnSelected(boolean aSelected) {
		// Ignore selects when already selected
		if (selected && aSelected)
			return;
		
		selected = aSelected;
		// Selecting replaces the colour with white through setColor; deselecting leaves the colour
		// as it is.
		if (selected)
			setColor(Color.white);
	}

	public boolean isDrawnSelected() {
		return selected;
	}

	public void setThickBorder(boolean aThickBorder) {
		thickBorder = aThickBorder;
	}
	
	public void setPaintWhenDisabled(boolean aPaintWhenDisabled) {
		paintWhenDisabled = aPaintWhenDisabled;
	}
	
	public Color getColor() {
		return color;
	}

	/**
	 * True when the button holds no colour (null, shown as a red slash); only filled buttons can.
	 */
	public boolean hasNoColor() {
		return color == null;
	}
	
	/**
	 * Add a Color Component listener
	 */
	public void addColorListener(GridListener l) {
		listeners.add(l);
	}
	
	/**
	 * Remove a Color Component listener
	 */
	public void removeColorListener(GridListener l) {
		listeners.remove(l);
	}
	
	/**
	 * Apply a new color to the component and notify the listeners
	 */
	void applyColor(Color c) {
		// Skips setColor's null-to-black rule, so null reaches the field unchanged; the field is
		// set before listeners run, so getColor inside gridChanged returns the new colour.
		color = c;
		for (int i = 0; i < listeners.size(); i++) {
			GridListener l = listeners.get(i);
			l.gridChanged(this);
		}
		selected = false;
		repaint();
	}

	/**
	 * Paint the color
	 */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		
		Rectangle r = new Rectangle(getSize());
		// The caption and arrow strip at the bottom is left out of the swatch area.
		r.height -= (label == null) ? 0 : g.getFontMetrics().getHeight() + getArrowImage().getHeight();
		
		if (hasIcon) {
			Icon icon = new ShapeIcon(r.height - IconLoader.ICON_MARGIN);
			// The icon sits 6 pixels in without a caption and is centred with one; r.x then moves
			// past it so the swatch is drawn to its right.
			int gap = label == null ? 6 : ((r.width - icon.getIconHeight())  / 2);
			icon.paintIcon(this, g, gap, (r.height - icon.getIconHeight())  / 2);
			r.x += icon.getIconHeight() + gap;
		}
		
		// With a drop arrow and no caption, the swatch is made square so the arrow fits to its
		// right.
		if (hasDropArrow && !(label != null)) {
			r.width = r.height;
		}
		
		// This local colour hides the field: light grey when disabled unless paintWhenDisabled is
		// set, and white behind the slash when the colour is null.
		Color color = Color.lightGray;
		
		if (isEnabled() || paintWhenDisabled) {
			if (this.color != null) {
				color = this.color;
			} else {
				color = Color.white;
			}
		}

		g.setColor(color);

		// Frame thickness: one eighth of the swatch height less the icon margin.
		int border =  (r.height - IconLoader.ICON_MARGIN) / 8;
		
		if (swatchMode) {
			swatchIcon.setColor(color);
			swatchIcon.paintIcon(this, g, IconLoader.ICON_MARGIN / 2, IconLoader.ICON_MARGIN / 2);
		} else if (label == null || !hasIcon) {
			if (filled || arrowVisible) {
				if (!thickBorder) {
					// The swatch fill is inset by 5 pixels on every side.
					g.fillRect(r.x + 5, r.y + 5, r.width - 10, r.height - 10);
				} else {
					((Graphics2D) g).setStroke(thickStroke);
					// The outer rectangle runs clockwise and the inner one counter-clockwise, so
					// under GeneralPath's default non-zero winding rule the inner one becomes a
					// hole and only a frame of width border is filled.
					GeneralPath gp = new GeneralPath();
					gp.moveTo(r.x + 5, r.y + 5);
					gp.lineTo(r.width - 5, r.y + 5);
					gp.lineTo(r.width - 5, r.height - 5);
					gp.lineTo(r.x + 5, r.height - 5);
					gp.closePath();
	
					gp.moveTo(r.x + 5 + border, r.y + 5 + border);
					gp.lineTo(r.x + 5 + border, r.height - 5 - border);
					gp.lineTo(r.width - 5 - border, r.height - 5 - border);
					gp.lineTo(r.width - 5 - border, r.y + 5 + border);
					gp.closePath();
	
					((Graphics2D) g).fill(gp);
				}

				// paint the symbol for no color
				if ((this.color == null) && isEnabled() && !selected) {
					((Graphics2D) g).setStroke(thickStroke);
					((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

					g.setColor(Color.red);
					g.clipRect(r.x + 5, r.y + 5, r.width - 10, r.height - 10);
					g.drawLine(r.x, r.y, r.x + r.width, r.y + r.height);
				}
			} else {
				((Graphics2D) g).setStroke(thickStroke);
				GeneralPath gp = new GeneralPath();
				gp.moveTo(r.x + 5, r.y + 5);
				gp.lineTo(r.width - 5, r.y + 5);
				gp.lineTo(r.width - 5, r.height - 5);
				gp.lineTo(r.x + 5, r.height - 5);
				gp.closePath();

				gp.moveTo(r.x + 5 + border, r.y + 5 + border);
				gp.lineTo(r.x + 5 + border, r.height - 5 - border);
				gp.lineTo(r.width - 5 - border, r.height - 5 - border);
				gp.lineTo(r.width - 5 - border, r.y + 5 + border);
				gp.closePath();

				((Graphics2D) g).fill(gp);
			}

			// Draw the swatch outline
			g.setClip(null);
			g.setColor(BORDER_COLOR);
			((Graphics2D) g).setStroke(thinStroke);
			// The outline sits one pixel outside the filled area.
			g.drawRect(r.x + 4, r.y + 4, r.width - 9, r.height - 9);

			// Hollow frames also get an outline along their inner edge.
			if (thickBorder && !arrowVisible) {
				g.drawRect(r.x + 5 + border, r.y + 5 + border,
						r.width - 2 * (5 + border) - 1, r.height - 2
								* (5 + border) - 1);
			}
		}
		

		// If this button is selected, paint it as such.
		if (selected && isEnabled())
			AnnotationMerger.drawMultipleMarker(g);
		
		if (hasDropArrow && !(label != null)) {
			// The arrow is placed 2 scaled pixels from the right edge and centred vertically.
			g.drawImage(getArrowImage(), getWidth() - getArrowImage().getWidth() - (int) (2 * PlatformUtils.getUiScale()), (getHeight() - getArrowImage().getHeight()) / 2, null);
		}
		
		if (label != null) {
			g.setColor(UIManager.getColor("Label.foreground"));
			// The caption is centred horizontally, with its baseline just above the arrow in the
			// bottom strip.
			g.drawString(label,
					(getWidth() - g.getFontMetrics().stringWidth(label)) / 2, 
					getHeight() - IconLoader.ICON_MARGIN / 2 - getArrowImage().getHeight() - g.getFontMetrics().getDescent());

			g.drawImage(getArrowImage(), (getWidth() - getArrowImage().getWidth()) / 2, getHeight() - IconLoader.ICON_MARGIN / 2 - getArrowImage().getHeight(), null);
		}
	}
	
	/**
	 * The width is 5 scaled pixels forced to an odd number, so the triangle ends in a one-pixel
	 * tip; row i runs from i to width-i-1. At scale 1 the image is 5x3 with rows 5, 3 and 1 pixels
	 * wide; at scale 2 the width becomes 11, the height 6, and the rows 11 down to 1. The colour
	 * is read from the look and feel on the first call and kept.
	 */
	public static BufferedImage getArrowImage() {
		if (arrowImage == null) {
			int imWidth = (int) (5 * PlatformUtils.getUiScale());
			imWidth = (imWidth / 2) * 2 + 1;
			int imHeight = (int) (3 * PlatformUtils.getUiScale());
			arrowImage = new BufferedImage(imWidth, imHeight, BufferedImage.TYPE_INT_ARGB);
			Graphics g = arrowImage.createGraphics();
			g.setColor(UIManager.getColor("Label.foreground"));
			for (int i=0; i < (imWidth + 1) / 2; i++) {
				g.drawLine(i, i, imWidth - i - 1, i);
			}
		}
		
		return arrowImage;
	}

	/**
	 * Handle the button click
	 */
	public void actionPerformed(ActionEvent e) {
		// A second click while the popup is open closes it; otherwise the popup is bound to this
		// button and opened directly below it.
		if (colorPopup != null && colorPopup.isVisible()) 
			getColorPopup().setVisible(false);
		else {
			getColorPopup().setColorButton(this);
			getColorPopup().show(this, 0, getHeight());
		}
	}

	private ColorPopup getColorPopup() {
		if (colorPopup == null) {
			colorPopup = new ColorPopup();
		}
		return colorPopup;
	}
	
	public void setArrowVisible(boolean aArrowVisible) {
		arrowVisible = aArrowVisible;
	}

	/**
	 * ShapeIcon wins over swatch mode; plain buttons return null.
	 */
	public BaseIcon createIcon() {
		if (hasIcon)
			return new ShapeIcon(24); 
		if (swatchMode) 
			return new SwatchIcon(24);
		return null;
	}
}
