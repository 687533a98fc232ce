/*
 * Side panel that lists the document's layers as eye-icon checkboxes in a scrolling column.
 * addLayer makes one checkbox per Layer and keeps the layer both as a client property on it and in
 * checkBoxes. Clicking a checkbox reaches actionPerformed, which sets the layer's visibility and
 * refreshes every page. setLayerVisible, updateLayer and clearLayers push layer state back to the
 * checkboxes through the same map.
 */
package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.Layer;
import com.solvalio.pdf.io.OptionalGroup;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.SpacedColumnLayout;
import com.solvalio.pdf.io.IconLoader;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.LeftPaneToolBar;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.viewer.panels.LayersView;
import com.solvalio.rb.panels.ToolbarHost;
import com.solvalio.rb.icons.EyeIcon;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

public class LayersPanel extends BasePanel implements LayersView, ActionListener {
	private PanelHeader header;
	
	private JPanel layersPanel;
	
	/**
	 * Map layers to their associated checkboxes
	 */
	protected Hashtable<Layer,JCheckBox> checkBoxes = new Hashtable<Layer,JCheckBox>();

	public static final String LAYER_KEY = "Layer";

	private static final String ACTION_LAYER_CHANGED = "layerchanged";
	
	/**
	 * Shared by every checkbox model in this panel: while it is true, all setSelected calls are
	 * dropped, including those from setLayerVisible.
	 */
	boolean ignoreChanges = false;

	
	public LayersPanel(PdfViewerPanel pdfViewer, LeftPaneToolBar leftPaneToolBar, JPanel panel) {
		super(pdfViewer, leftPaneToolBar, panel);
		
		setLayout(new BorderLayout());
		setMinimumSize(new Dimension(0, 0));

		header = new PanelHeader(getToggleButton().getToolTipText());
		add(header, BorderLayout.PAGE_START);
		
		JScrollPane layersScrollPane = new JScrollPane();
		layersPanel = new JPanel() {
			/**
			 * @see javax.swing.JComponent#paint(java.awt.Graphics)
			 */
			@Override
			public void paint(Graphics g) {
				// The children paint first so the hint lands on top. Its baseline sits one font
				// height down at x=5 so the text is not clipped.
				super.paint(g);
				
				if (checkBoxes.isEmpty()) {
					g.setColor(StringUtil.hintTextColor);
					ThemeSettings.applyTextAntialiasing((Graphics2D) g);
					g.drawString(Messages.bundle.getString("NoLayers"), 5, g.getFontMetrics().getHeight());
				}
			}
		};
		layersPanel.setLayout(new SpacedColumnLayout(10, 5, 5));
		layersPanel.setBackground(UIManager.getColor("List.background"));
		
		layersScrollPane.getVerticalScrollBar().setUnitIncrement(ThemeSettings.scrollIncrement);
		layersScrollPane.getHorizontalScrollBar().setUnitIncrement(ThemeSettings.scrollIncrement);
		
		layersScrollPane.setViewportView(layersPanel);
		add(layersScrollPane, BorderLayout.CENTER);
	}

	/**
	 * @return the layersPanel
	 */
	public JPanel getLayersPanel() {
		return layersPanel;
	}
	
	@Override
	public ToolbarHost getContainer() {
		return header;
	}

	@Override
	public JToggleButton getToggleButton() {
		return ((LeftPaneToolBar) docPanel).getLayersButton();
	}
	
	@Override
	protected String getCardName() {
		return "Layers";
	}
	
	public void addLayer(Layer l) {
		JCheckBox layerCheckBox = new JCheckBox(l.getName());
		layerCheckBox.setIcon(new EyeIcon(true, IconLoader.scaledIconSize(16)));
		layerCheckBox.setSelectedIcon(new EyeIcon(IconLoader.scaledIconSize(16)));
		// This model drops selection changes while ignoreChanges is set, which on Mac covers the
		// span between a popup-trigger press and its release.
		layerCheckBox.setModel(new JToggleButton.ToggleButtonModel() {
			@Override
			public void setSelected(boolean b) {
				if (!ignoreChanges) {
					super.setSelected(b);
				}
			}
		});
		layerCheckBox.setOpaque(false);
		layerCheckBox.setSelected(l.isVisible());
		layerCheckBox.putClientProperty(LAYER_KEY, l);
		layerCheckBox.addActionListener(this);
		layerCheckBox.setActionCommand(ACTION_LAYER_CHANGED);
		// Requires the layer to also be an OptionalGroup; a locked group gets a disabled checkbox.
		layerCheckBox.setEnabled(!((OptionalGroup)l).isLocked());
		layerCheckBox.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(e);
					if (PlatformUtils.isMac()) {
						// Set only on Mac, after a press that triggered the popup; every release
						// clears it whether or not a popup showed.
						ignoreChanges = true;
					}
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger())
					showPopup(e);
				ignoreChanges = false;
			}
		});

		// Keyed by the Layer itself, so adding the same layer twice replaces the map entry while
		// both checkboxes stay in the panel.
		checkBoxes.put(l, layerCheckBox);
		getLayersPanel().add(layerCheckBox);
	}
	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == ACTION_LAYER_CHANGED && e.getSource() instanceof JCheckBox) {
			JCheckBox cb = (JCheckBox) e.getSource();
			Layer l = (Layer) cb.getClientProperty(LAYER_KEY);
			if (l != null) {
				// The checkbox state becomes the layer's visibility; page views are numbered 1
				// through getPageCount inclusive.
				l.setVisible(cb.isSelected());
				// the pages are rendered again with the layer shown or hidden
				for (int i = 1; i <= app.getPageCount(); i++)
					app.getPageView(i).refreshTiles();
			}
		}
	}
	
	/**
	 * Called for popup-trigger presses and releases on any layer checkbox; it does nothing in this
	 * class.
	 */
	protected void showPopup(MouseEvent e) {

	}
	
	/**
	 * Sets the visible checkbox button for the specified layer
	 */
	public void setLayerVisible(Layer l, boolean visible) {
		// The layer must already have a checkbox from addLayer.
		JCheckBox cb = checkBoxes.get(l);
		cb.setSelected(visible);
	}

	/** clear all layers */
	public void clearLayers() {
		getLayersPanel().removeAll();
		// The component list and the map are cleared together so they stay in step; once the map
		// is empty, paint shows the NoLayers hint.
		checkBoxes.clear();
	}

	/** updates the layer checkbox */
	public void updateLayer(Layer l) {
		JCheckBox cb = checkBoxes.get(l);
		// Updates only on a mismatch: a new name, or a checkbox whose enabled state equals the
		// lock flag, such as a locked layer whose box is still enabled.
		if (!cb.getText().equals(l.getName()) || cb.isEnabled() == l.isLocked()) {
			cb.setText(l.getName());
			cb.setEnabled(!l.isLocked());
			getLayersPanel().revalidate();
			getLayersPanel().repaint();
		}
	}
}
