package com.solvalio.editing;

import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.io.PlatformUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * The drop-down of a ColorButton: the fixed palette of ColorPalette, a row with the recently used
 * colours, "No Color" for buttons that allow an empty fill, and a full colour chooser. The colour
 * picked goes back to the button through applyColor and is put first in the recent colours.
 */
public class ColorPopup extends JPopupMenu {
	/** How many recent colours are kept and shown. */
	static final int MAX_RECENT = 8;

	private ColorButton colorButton;
	/**
	 * One grid cell for each recent colour that can be shown.
	 */
	private final JPanel recentPanel = new JPanel(new GridLayout(1, MAX_RECENT, 2, 2));
	private final JMenuItem noColorItem = new JMenuItem(NoteLabels.translator.getString("NoColor")); //$NON-NLS-1$
	private final JMenuItem moreColorsItem = new JMenuItem(NoteLabels.translator.getString("MoreColors") + "..."); //$NON-NLS-1$ //$NON-NLS-2$

	public ColorPopup() {
		Color[][] palette = ColorPalette.getPalette();
		// The palette is indexed [column][row], and every column must be as long as palette[0].
		int columns = palette.length;
		int rows = palette[0].length;
		JPanel palettePanel = new JPanel(new GridLayout(rows, columns, 2, 2));
		palettePanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		// GridLayout fills row by row, so rows form the outer loop.
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < columns; col++) {
				palettePanel.add(createSwatch(palette[col][row]));
			}
		}
		add(palettePanel);

		recentPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
		add(recentPanel);

		noColorItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clearing the fill is not recorded among the recent colours.
				pick(null);
			}
		});
		add(noColorItem);

		moreColorsItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Color initial = colorButton != null ? colorButton.getColor() : null;
				Color c = JColorChooser.showDialog(colorButton, NoteLabels.translator.getString("MoreColors"), initial); //$NON-NLS-1$
				// Null means the dialog was cancelled, and the button keeps its colour.
				if (c != null) {
					pick(c);
				}
			}
		});
		add(moreColorsItem);
	}

	/**
	 * Binds the popup to the button that receives the colour, and fits the entries to it.
	 */
	public void setColorButton(ColorButton button) {
		this.colorButton = button;
		// "No Color" is offered only for a bound button that is filled.
		noColorItem.setVisible(button != null && button.isFilled());
		// The recent row is rebuilt only here, so it reflects the list at the time of binding.
		refreshRecentColors();
	}

	public ColorButton getColorButton() {
		return colorButton;
	}

	private void refreshRecentColors() {
		recentPanel.removeAll();
		Vector<Color> recent = ColorPalette.getRecentColors();
		for (int i = 0; i < recent.size() && i < MAX_RECENT; i++) {
			recentPanel.add(createSwatch(recent.get(i)));
		}
		// An empty recent row is hidden, and pack resizes the popup to the swatch count.
		recentPanel.setVisible(recentPanel.getComponentCount() > 0);
		pack();
	}

	private JButton createSwatch(final Color color) {
		JButton swatch = new JButton();
		// A 14-pixel swatch scaled to the UI; a scale of 1.5 gives 21.
		int size = (int) (14 * PlatformUtils.getUiScale());
		Dimension d = new Dimension(size, size);
		swatch.setPreferredSize(d);
		swatch.setMinimumSize(d);
		swatch.setBackground(color);
		// The button face is not painted, so the opaque background shows the colour.
		swatch.setContentAreaFilled(false);
		swatch.setOpaque(true);
		swatch.setBorder(BorderFactory.createLineBorder(Color.gray));
		swatch.setFocusable(false);
		// color must not be null here.
		swatch.setToolTipText("RGB " + color.getRed() + ", " + color.getGreen() + ", " + color.getBlue()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		swatch.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pick(color);
			}
		});
		return swatch;
	}

	/**
	 * Closes the popup, remembers the colour as recently used and hands it to the button.
	 */
	void pick(Color color) {
		setVisible(false);
		if (color != null) {
			rememberRecent(color);
		}
		if (colorButton != null) {
			colorButton.applyColor(color);
		}
	}

	/**
	 * Puts a colour first in the recent colours, dropping an equal entry and the oldest one beyond
	 * MAX_RECENT.
	 */
	static void rememberRecent(Color color) {
		Vector<Color> recent = ColorPalette.getRecentColors();
		// The shared vector is changed in place. Picking B from [A, B, C] gives [B, A, C].
		recent.remove(color);
		recent.add(0, color);
		while (recent.size() > MAX_RECENT) {
			recent.remove(recent.size() - 1);
		}
	}
}
