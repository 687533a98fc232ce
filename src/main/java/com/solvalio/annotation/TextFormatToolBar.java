/*
 * Builds a non-floatable Swing tool bar for text formatting: font and size combos, a text colour
 * button, bold, italic, underline and strikethrough toggles, and an alignment chooser. Each create
 * method builds its control on first call and caches it in a field, so later calls return the same
 * instance already placed by layoutComponents. All controls but the alignment button start
 * disabled and hidden, so callers must enable and show them. The font combo loads system fonts the
 * first time it is enabled. showProperties moves the viewer's tool palette into an undecorated,
 * draggable dialog that is created once and then reused.
 */
package com.solvalio.annotation;

import com.solvalio.editing.ColorButton;
import com.solvalio.editing.ComboIconButton;
import com.solvalio.editing.EtchedToggleButton;
import com.solvalio.editing.IconItem;
import com.solvalio.editing.PopupSizedBox;
import com.solvalio.icons.AlignIcon2;
import com.solvalio.icons.BoldIcon;
import com.solvalio.icons.ItalicIcon;
import com.solvalio.icons.StrikethroughIcon;
import com.solvalio.icons.UnderlineIcon;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.font2.LocalFonts;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.GroupCellRenderer.GroupHeader;
import com.solvalio.pdf.ui.GroupedComboBox;
import com.solvalio.pdf.ui.PrototypeComboBox;
import com.solvalio.pdf.ui.ToolSeparator;
import com.solvalio.rb.g.attachments.PanelHeader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class TextFormatToolBar extends JToolBar
{
	private NotesViewer viewer;
	private ColorButton textColorButton;
	private GroupedComboBox fontCombo;
	private GroupedComboBox colorChooser;
	private JComboBox sizeCombo;
	private EtchedToggleButton boldButton;
	private EtchedToggleButton italicButton;
	private EtchedToggleButton underlineButton;
	private EtchedToggleButton strikeButton;
	private ComboIconButton alignButton;
	private JDialog propertiesDialog;
	/**
	 * Only stored and returned by setPopupOpen and isPopupOpen; showProperties sets the flag on
	 * the viewer's tool palette, not this one.
	 */
	private boolean popupOpen = false;

	public TextFormatToolBar(NotesViewer viewer)
	{
		this.viewer = viewer;

		layoutComponents();
	}

	private void layoutComponents()
	{
		// The order of these calls fixes the left-to-right order of the controls. Because each
		// create method caches its result, calling it again later returns the component already
		// added here.
		add(createFontCombo());
		add(createSizeCombo());
		add(createTextColorButton());
		add(createBoldButton());
		add(createItalicButton());
		add(createUnderlineButton());
		add(createStrikeButton());
		add(createAlignButton());
		setFloatable(false);
	}

	public JButton createTextColorButton()
	{
		if (textColorButton == null)
		{
			textColorButton = new ColorButton(true, false, true);
			textColorButton.setName(NoteLabels.translator.getString("TextColor")); //$NON-NLS-1$
			textColorButton.setToolTipText(NoteLabels.translator.getString("TextColor")); //$NON-NLS-1$
			textColorButton.setFocusable(false);
			// Starts disabled and hidden; it appears only once a caller enables it and makes it
			// visible.
			textColorButton.setEnabled(false);
			textColorButton.setVisible(false);
		}

		return textColorButton;
	}

	public JToggleButton createBoldButton()
	{
		if (boldButton == null)
		{
			boldButton = new EtchedToggleButton(new BoldIcon(24));
			boldButton.setName(NoteLabels.translator.getString("Bold")); //$NON-NLS-1$
			boldButton.setToolTipText(NoteLabels.translator.getString("Bold")); //$NON-NLS-1$
			boldButton.setFocusable(false);
			boldButton.setEnabled(false);
			boldButton.setVisible(false);
		}

		return boldButton;
	}

	public JToggleButton createItalicButton()
	{
		if (italicButton == null)
		{
			italicButton = new EtchedToggleButton(new ItalicIcon(24));
			italicButton.setName(NoteLabels.translator.getString("Italic")); //$NON-NLS-1$
			italicButton.setToolTipText(NoteLabels.translator.getString("Italic")); //$NON-NLS-1$
			italicButton.setFocusable(false);
			italicButton.setEnabled(false);
			italicButton.setVisible(false);
		}

		return italicButton;
	}

	public JToggleButton createUnderlineButton()
	{
		if (underlineButton == null)
		{
			underlineButton = new EtchedToggleButton(new UnderlineIcon(24));
			underlineButton.setName(NoteLabels.translator.getString("Underline")); //$NON-NLS-1$
			underlineButton.setToolTipText(NoteLabels.translator.getString("Underline")); //$NON-NLS-1$
			underlineButton.setFocusable(false);
			underlineButton.setEnabled(false);
			underlineButton.setVisible(false);
		}

		return underlineButton;
	}

	public JToggleButton createStrikeButton()
	{
		if (strikeButton == null)
		{
			strikeButton = new EtchedToggleButton(new StrikethroughIcon(24));
			strikeButton.setName(NoteLabels.translator.getString("Strikethrough")); //$NON-NLS-1$
			strikeButton.setToolTipText(NoteLabels.translator.getString("Strikethrough")); //$NON-NLS-1$
			strikeButton.setFocusable(false);
			strikeButton.setEnabled(false);
			strikeButton.setVisible(false);
		}

		return strikeButton;
	}

	public AbstractButton createAlignButton()
	{
		if (alignButton == null)
		{
			// alignment codes: 0 = left, 1 = center, 2 = right
			IconItem[] alignments = { new IconItem(0, Messages.translator.getString("Left"), new AlignIcon2(IconSizes.scale(16), 0)), //$NON-NLS-1$
					new IconItem(1, NoteLabels.translator.getString("Center"), new AlignIcon2(IconSizes.scale(16), 1)), //$NON-NLS-1$
					new IconItem(2, Messages.translator.getString("Right"), new AlignIcon2(IconSizes.scale(16), 2)) }; //$NON-NLS-1$

			// The icon passed in is the one shown on the button itself; the three items built
			// above make up its drop-down list.
			alignButton = new ComboIconButton(alignments, new AlignIcon2(24)) {
				@Override
				protected IconItem toEntry(Object value)
				{
					// Wraps a raw value in an IconItem that carries only that value, with a null
					// label and icon.
					return new IconItem(value, null, null);
				}

				@Override
				public String getToolTipText()
				{
					// Before anything is selected, only the plain tooltip is shown; otherwise the
					// selected item's label is appended, e.g. toolTip "Align" with the centre item
					// selected gives "Align: " followed by that item's label.
					if (selected == null)
					{
						return toolTip;
					}

					return toolTip + ": " + selected.getLabel();
				}
			};

			alignButton.setHorizontalAlignment(SwingConstants.LEFT);
			alignButton.setButtonSize(new Dimension(32, 32));
			alignButton.setName(NoteLabels.translator.getString("HorizontalAlign")); //$NON-NLS-1$
			alignButton.setToolTipText(NoteLabels.translator.getString("HorizontalAlign")); //$NON-NLS-1$
			// Unlike the other controls, this button is neither disabled nor hidden here.
			alignButton.setFocusable(false);
		}

		return alignButton;
	}

	public JComboBox createFontCombo()
	{
		if (fontCombo == null)
		{
			fontCombo = new PopupSizedBox();
			fontCombo.setMaximumRowCount(15);
			fontCombo.setName(NoteLabels.translator.getString("Font")); //$NON-NLS-1$
			fontCombo.setToolTipText(NoteLabels.translator.getString("Font")); //$NON-NLS-1$

			// The four standard font names form the first group, which is all the combo holds
			// until it is first enabled.
			Vector fonts = new Vector();
			fonts.add("Helvetica"); //$NON-NLS-1$
			fonts.add("Courier"); //$NON-NLS-1$
			fonts.add("Times"); //$NON-NLS-1$
			fonts.add("Symbol"); //$NON-NLS-1$
			GroupHeader header = new GroupHeader(NoteLabels.translator.getString("StandardFonts"), fonts);
			fontCombo.addGroup(header);

			// The size is measured while only the standard group is present, then pinned as
			// minimum, maximum and preferred size, so adding longer system font names later does
			// not widen the combo.
			Dimension size = fontCombo.getPreferredSize();
			fontCombo.setMinimumSize(size);
			fontCombo.setMaximumSize(size);
			fontCombo.setPreferredSize(size);
			fontCombo.setSize(size);
			fontCombo.setFocusable(false);
			fontCombo.setEnabled(false);
			fontCombo.setVisible(false);
			// the system fonts are added the first time the combo gets enabled
			fontCombo.addPropertyChangeListener("enabled", new PropertyChangeListener() { //$NON-NLS-1$
				@Override
				public void propertyChange(PropertyChangeEvent evt)
				{
					// Reacts only to a change to enabled; StringUtil.toBoolean falls back to false
					// for a value it cannot read.
					if (StringUtil.toBoolean(evt.getNewValue(), false))
					{
						// The listener removes itself first, so the system font group is added
						// once even if the combo is disabled and enabled again.
						fontCombo.removePropertyChangeListener("enabled", this); //$NON-NLS-1$
						Map fontNames = LocalFonts.getFontFamilies();
						// If no font families are found, no group is added, and because the
						// listener is already removed the lookup is never retried.
						if (fontNames.keySet().size() > 0)
						{
							// The family names are copied into a list and sorted by their natural
							// ordering before they become the second group.
							List groupItems = new Vector(fontNames.keySet().size());
							groupItems.addAll(fontNames.keySet());
							Collections.sort(groupItems);

							GroupHeader header = new GroupHeader(NoteLabels.translator.getString("SystemFonts"), groupItems);
							fontCombo.addGroup(header);
						}
					}
				}
			});
		}

		return fontCombo;
	}

	public JComboBox getColorChooser()
	{
		if (colorChooser == null)
		{
			// Created on first call as an empty GroupedComboBox; layoutComponents never adds it to
			// the tool bar.
			colorChooser = new GroupedComboBox();
		}

		return colorChooser;
	}

	public JComboBox createSizeCombo()
	{
		if (sizeCombo == null)
		{
			// "72.0" is passed to the constructor. It is likely the widest text the field must
			// show, although the exact meaning depends on PrototypeComboBox.
			sizeCombo = new PrototypeComboBox("72.0") //$NON-NLS-1$
			{
				@Override
				public void paint(Graphics g)
				{
					// Runs on every paint: it walks the UI's accessible children and centres the
					// first JTextField it finds, so whatever editor the current UI supplies is
					// centred before drawing.
					int childCount = sizeCombo.getUI().getAccessibleChildrenCount(sizeCombo);

					for (int i = 0; i < childCount; i++)
					{
						Accessible child = sizeCombo.getUI().getAccessibleChild(sizeCombo, i);

						if (child instanceof JTextField)
						{
							((JTextField) child).setHorizontalAlignment(SwingConstants.CENTER);
							break;
						}
					}

					super.paint(g);
				}
			};

			sizeCombo.setName(Messages.translator.getString("Size")); //$NON-NLS-1$
			sizeCombo.setToolTipText(Messages.translator.getString("Size")); //$NON-NLS-1$

			// The items are autoboxed Integers from 6 to 72; selecting index 0 makes 6 the initial
			// value.
			sizeCombo.addItem(6);
			sizeCombo.addItem(8);
			sizeCombo.addItem(10);
			sizeCombo.addItem(12);
			sizeCombo.addItem(14);
			sizeCombo.addItem(18);
			sizeCombo.addItem(24);
			sizeCombo.addItem(36);
			sizeCombo.addItem(48);
			sizeCombo.addItem(72);

			sizeCombo.setSelectedIndex(0);

			// Pinned after all items are added, so the width stays fixed whatever the user types.
			Dimension keepSize = sizeCombo.getPreferredSize();
			sizeCombo.setMinimumSize(keepSize);
			sizeCombo.setMaximumSize(keepSize);
			sizeCombo.setPreferredSize(keepSize);
			sizeCombo.setSize(keepSize);
			sizeCombo.setFocusable(false);
			// Being editable lets users type sizes that are not in the list.
			sizeCombo.setEditable(true);
			sizeCombo.setEnabled(false);
			sizeCombo.setVisible(false);

			// List cells are centred only when isPdfStudio() is true; otherwise the default
			// left-aligned renderer is kept.
			if (PlatformUtils.isPdfStudio())
			{
				sizeCombo.setRenderer(new DefaultListCellRenderer() {
					@Override
					public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
					{
						Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
						if (c instanceof JLabel)
						{
							((JLabel) c).setHorizontalAlignment(SwingConstants.CENTER);
						}

						return c;
					}
				});
			}
		}

		return sizeCombo;
	}

	public JSeparator createSeparator()
	{
		// Unlike the controls above, a new separator is returned on every call rather than a
		// cached one.
		return new ToolSeparator(ToolSeparator.DEFAULT_STYLE);
	}

	public void setPopupOpen(boolean popupOpen)
	{
		this.popupOpen = popupOpen;
	}

	public boolean isPopupOpen()
	{
		return this.popupOpen;
	}

	public Window showProperties(boolean modal)
	{
		viewer.getToolPalette().setPopupOpen(true);
		viewer.getToolPalette().setFloatable(false);
		// Checking the parent avoids adding the palette twice; Container.add removes the palette
		// from any previous parent, so it leaves its old place in the window.
		if (viewer.getToolPalette().getParent() != getPropertiesDialog().getContentPane())
		{
			getPropertiesDialog().getContentPane().add(viewer.getToolPalette(), BorderLayout.WEST);
		}
		getPropertiesDialog().pack();
		// The argument only decides visibility: true shows the dialog, and false leaves it packed
		// but hidden. The dialog is returned either way.
		getPropertiesDialog().setVisible(modal);
		return getPropertiesDialog();
	}

	private JDialog getPropertiesDialog()
	{
		if (propertiesDialog == null)
		{
			// The owner is the window that holds the viewer when it is a Frame or a Dialog;
			// otherwise a null Frame is passed, which makes Swing use its shared hidden owner
			// frame. The cast picks the right constructor overload.
			Window parent = SwingUtilities.windowForComponent(viewer);

			if (parent instanceof Frame)
			{
				propertiesDialog = new JDialog((Frame) parent);
			}
			else if (parent instanceof Dialog)
			{
				propertiesDialog = new JDialog((Dialog) parent);
			}
			else
			{
				propertiesDialog = new JDialog((Frame) null);
			}

			// Without native decorations, the header built below supplies both dragging and
			// closing, and DO_NOTHING_ON_CLOSE leaves its close button as the only way to close.
			propertiesDialog.setUndecorated(true);
			propertiesDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			propertiesDialog.setResizable(false);
			propertiesDialog.getContentPane().setLayout(new BorderLayout());
			((JPanel) propertiesDialog.getContentPane()).setBorder(BorderFactory.createRaisedBevelBorder());

			JPanel headerPanel = new JPanel(new BorderLayout());
			headerPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray));
			// Moves the dialog by the pointer's offset from the press point, both measured in the
			// header's coordinates. Example: press at (10,5), then drag to (30,8), and the dialog
			// moves 20 right and 3 down. The header moves with the dialog, so the grabbed point
			// stays under the cursor.
			abstract class DragHandler extends MouseAdapter implements MouseMotionListener
			{
				Point start = new Point();

				@Override
				public void mouseDragged(MouseEvent e)
				{
					// Determine how far the mouse has moved from where dragging started
					// Get the location of the window
					// Move the window this far in the x,y direction

					propertiesDialog.setLocation(propertiesDialog.getX() + e.getX() - start.x, propertiesDialog.getY() + e.getY() - start.y);
				}

				@Override
				public void mouseMoved(MouseEvent e)
				{
				}
			}
			;
			// Records the press point that mouseDragged measures against; without it every drag
			// would be measured from (0,0).
			DragHandler dragHandler = new DragHandler() {
				@Override
				public void mousePressed(MouseEvent e)
				{
					start.setLocation(e.getPoint());
				}
			};
			final PanelHeader titlePanel = new PanelHeader();
			titlePanel.getCloseButton().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// The close button only hides the dialog, so the next showProperties reuses
					// the same instance and its contents.
					propertiesDialog.setVisible(false);
				}
			});
			titlePanel.setBorder(null);
			JLabel headerTitle = new JLabel("Properties");

			// Both listeners sit on the centre tool bar only, so the dialog can be dragged only by
			// its title area.
			titlePanel.getCenterToolBar().addMouseListener(dragHandler);
			titlePanel.getCenterToolBar().addMouseMotionListener(dragHandler);
			titlePanel.getCenterToolBar().add(headerTitle);

			headerPanel.add(titlePanel, BorderLayout.NORTH);
			// The header goes NORTH, while showProperties places the palette WEST.
			propertiesDialog.getContentPane().add(headerPanel, BorderLayout.NORTH);
		}
		return propertiesDialog;
	}
}
