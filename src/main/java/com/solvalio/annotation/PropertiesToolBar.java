/*
 * Builds a non-floatable toolbar with four property controls: fill color, color, line width and
 * transparency. Each control is created lazily and starts disabled. The class also manages a
 * borderless floating properties dialog, created once with the viewer's window as its owner.
 * showProperties moves the owner's selected-style toolbar into that dialog, whose header offers a
 * close button and a drag area that moves the dialog. The propertiesShown flag is only stored and
 * read here.
 */
package com.solvalio.annotation;

import com.solvalio.editing.ColorButton;
import com.solvalio.editing.ComboIconButton;
import com.solvalio.editing.IconItem;
import com.solvalio.icons.BarIcon;
import com.solvalio.icons.GridIcon;
import com.solvalio.annotation.icons.LineWidthIcon;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.io.IconLoader;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.ToolSeparator;
import com.solvalio.rb.g.attachments.PanelHeader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class PropertiesToolBar extends JToolBar {

	private NotesViewer owner;
	private ColorButton colorButton;
	private ColorButton fillColorButton;
	private ComboIconButton lineWidthButton;
	private ComboIconButton transparencyButton;
	/**
	 * Created by the first getPropertiesDialog call and reused afterwards; showProperties returns
	 * this field.
	 */
	private JDialog propertiesDialog;
	/**
	 * showProperties sets this flag on the selected-style toolbar; nothing in this class reads it
	 * to change behavior.
	 */
	private boolean propertiesShown = false;
	

	public PropertiesToolBar(NotesViewer owner) {
		super();
		this.owner = owner;
		buildToolbar();
	}

	/**
	 * Fill color comes before color, followed by line width and transparency; each getter creates
	 * its control the first time it is called.
	 */
	private void buildToolbar() {
		add(getFillColorButton());
		add(getColorButton());
		add(getLineWidthButton());
		add(getTransparencyButton());

		setFloatable(false);
	}

	public JButton getColorButton() {
		if (colorButton == null) {
			// Gets a thick border and no icon, unlike the fill color button.
			colorButton = new ColorButton(true, true);
			colorButton.setThickBorder(true);
			colorButton.setHasIcon(false);
			colorButton.setName(Messages.translator.translate("Color"));
			colorButton.setToolTipText(Messages.translator.translate("Color"));
			colorButton.setEnabled(false);
		}
		
		return colorButton;
	}
	
	public JButton getFillColorButton() {
		if (fillColorButton == null) {
			fillColorButton = new ColorButton(true, true);
			fillColorButton.setName(NoteLabels.translator.translate("FillColor"));
			fillColorButton.setToolTipText(NoteLabels.translator.translate("FillColor"));
			fillColorButton.setEnabled(false);
		}
		
		return fillColorButton;
	}

	public AbstractButton getLineWidthButton() {
		if (lineWidthButton == null) {
			// Preset widths run from 0.5 to 10 pt. Each entry carries its numeric value, a label,
			// and a BarIcon built with that same value.
			IconItem [] items = {
					new IconItem(0.5, "0.5 pt", new BarIcon(IconLoader.load(16), 0.5)),
					new IconItem(1.0, "1 pt", new BarIcon(IconLoader.load(16), 1.0)),
					new IconItem(2.0, "2 pt", new BarIcon(IconLoader.load(16), 2.0)),
					new IconItem(3.0, "3 pt", new BarIcon(IconLoader.load(16), 3.0)),
					new IconItem(4.0, "4 pt", new BarIcon(IconLoader.load(16), 4.0)),
					new IconItem(6.0, "6 pt", new BarIcon(IconLoader.load(16), 6.0)),
					new IconItem(8.0, "8 pt", new BarIcon(IconLoader.load(16), 8.0)),
					new IconItem(10.0, "10 pt", new BarIcon(IconLoader.load(16), 10.0))
				};
			
			lineWidthButton = new ComboIconButton(items, new LineWidthIcon(24), new BarIcon(24)) {

				@Override
				protected IconItem toEntry(Object value) {
					// Builds an entry for any value with the label value + " pt" and no icon; for
					// example, 1.5 gives "1.5 pt".
					return new IconItem(value, value + " pt", null);
				}
				
				@Override
				public String getToolTipText() {
					// With a selection, the tooltip becomes the translated LineWidth followed by
					// ": 2 pt" or whichever label is selected; with no selection it is the plain
					// tooltip.
					if (selected == null) {
						return this.toolTip;	
					}
					
					return this.toolTip + ": " + selected.getLabel();
				}
		
			};
			lineWidthButton.setHorizontalAlignment(SwingConstants.LEFT);
			// Fixed 32 by 32 size, the same as the transparency button.
			lineWidthButton.setButtonSize(new Dimension(32, 32));
			lineWidthButton.setName(NoteLabels.translator.translate("LineWidth"));
			lineWidthButton.setToolTipText(NoteLabels.translator.translate("LineWidth"));
			lineWidthButton.setEnabled(false);
		}
		
		return lineWidthButton;
	}

	public AbstractButton getTransparencyButton() {
		if (transparencyButton == null) {
			// Five levels from 0 to 80 percent in steps of 20, each with a GridIcon given the
			// level index 0 to 4; for example, 60% uses index 3.
			IconItem [] items = {
					new IconItem(0, "0% " + NoteLabels.translator.translate("Transparency"), new GridIcon(IconLoader.load(16), 0)),
					new IconItem(20,  "20% " + NoteLabels.translator.translate("Transparency"), new GridIcon(IconLoader.load(16), 1)),
					new IconItem(40,  "40% " + NoteLabels.translator.translate("Transparency"), new GridIcon(IconLoader.load(16), 2)),
					new IconItem(60,  "60% " + NoteLabels.translator.translate("Transparency"), new GridIcon(IconLoader.load(16), 3)),
					new IconItem(80,  "80% " + NoteLabels.translator.translate("Transparency"), new GridIcon(IconLoader.load(16), 4))
				};
			
			transparencyButton = new ComboIconButton(items, new GridIcon(24)) {

				@Override
				protected IconItem toEntry(Object value) {
					// Any other value is labelled as the value, "% " and the translated word, so
					// 35 gives "35% " followed by that word, with no icon.
					return new IconItem(value, value + "% " + NoteLabels.translator.translate("Transparency"), null);
				}
				
			};
			transparencyButton.setHorizontalAlignment(SwingConstants.LEFT);
			transparencyButton.setButtonSize(new Dimension(32, 32));
			transparencyButton.setName(NoteLabels.translator.translate("Transparency"));
			transparencyButton.setToolTipText(NoteLabels.translator.translate("Transparency"));
			// Turned off here, but left at its default for the line-width button.
			transparencyButton.setShowSelection(false);
			transparencyButton.setEnabled(false);
		}
		
		return transparencyButton;
	}

	public JSeparator createSeparator() {
		return new ToolSeparator(ToolSeparator.STYLE);
		
		
	}
	
	public void setPropertiesShown(boolean b){
		propertiesShown = b;
	}
	
	public boolean isPropertiesShown(){
		
		return propertiesShown;
		
	}

	/**
	 * displayMode is passed straight to setVisible, so false builds and sizes the dialog without
	 * showing it.
	 */
	public Window showProperties(boolean displayMode) {
		owner.getSelectedStyle().setPropertiesShown(true);
		owner.getSelectedStyle().setFloatable(false);

		// The style toolbar is added only when it is not already in the content pane, so repeated
		// calls do not add it again; Swing removes it from any earlier parent when it is added
		// here.
		if (owner.getSelectedStyle().getParent() != getPropertiesDialog().getContentPane()) {
			getPropertiesDialog().getContentPane().add(owner.getSelectedStyle(), BorderLayout.WEST);
		}
		
		// pack sizes the dialog to fit its header and the style toolbar before it is shown.
		getPropertiesDialog().pack();
		getPropertiesDialog().setVisible(displayMode);
		
		
		return propertiesDialog;
	}
	
	private JDialog getPropertiesDialog() {
		if (propertiesDialog == null) {
			// The dialog is owned by the frame or dialog that holds the viewer; if the viewer is
			// not yet in a window, the dialog gets no owner.
			Window parent = SwingUtilities.windowForComponent(owner);
			if (parent instanceof Frame) {
				propertiesDialog = new JDialog((Frame) parent);
			} else if (parent instanceof Dialog) {
				propertiesDialog = new JDialog((Dialog) parent);
			} else {
				propertiesDialog = new JDialog((Frame) null);
			}
			
			// With no decoration there is no title bar, so the header built below handles closing
			// and dragging. Window close requests are ignored, and only the header's close button
			// hides the dialog.
			propertiesDialog.setUndecorated(true);
			propertiesDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			propertiesDialog.setResizable(false);
			propertiesDialog.getContentPane().setLayout(new BorderLayout());
			((JPanel) propertiesDialog.getContentPane()).setBorder(BorderFactory.createRaisedBevelBorder());
			
			JPanel content = new JPanel(new BorderLayout());
			content.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray));
			MouseAdapter ma = new DragAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// Records where the press landed within the header's center toolbar, which the
					// drag offsets are measured from.
					dragOffset.setLocation(e.getPoint());
				}
			};
			
			PanelHeader p = new PanelHeader();
			p.getCloseButton().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					propertiesDialog.setVisible(false);
				}
			});
			p.setBorder(null);
			JLabel label = new JLabel("Properties");
			// The same adapter is registered for both presses and motion, since a drag needs both.
			p.getCenterToolBar().addMouseListener(ma);
			p.getCenterToolBar().addMouseMotionListener(ma);
			p.getCenterToolBar().add(label);
			content.add(p, BorderLayout.NORTH);
			propertiesDialog.getContentPane().add(content, BorderLayout.NORTH);
		}
		
		return propertiesDialog;
	}

	/**
	 * mouseDragged moves the dialog by how far the pointer has moved from the press point. Event
	 * coordinates are relative to the header, which moves with the dialog, so each event yields
	 * only the new movement. For example, a press at (10, 5) followed by a drag to (14, 5) moves
	 * the dialog 4 pixels right.
	 */
	private abstract class DragAdapter extends MouseAdapter implements MouseMotionListener {
		protected Point dragOffset = new Point();

		/**
		 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseDragged(MouseEvent e) {
			propertiesDialog.setLocation(
							propertiesDialog.getX() + e.getX() - dragOffset.x,
							propertiesDialog.getY() + e.getY() - dragOffset.y);
		}

		/**
		 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseMoved(MouseEvent e) {
		}
	}
}
