/*
 * Drives a separate magnifier dialog that shows an enlarged copy of the page region under a loupe
 * box drawn over the viewer. showSource builds a PageComponent canvas for a PageView and picks its
 * starting scale. Zoom changes from the buttons, the typed field or the slider all end in
 * stateChanged, which calls applyZoom to resize the loupe box around its centre, rescale the
 * canvas and scroll to the box. When the viewer carries a "SyncLoupeTool" client property, every
 * zoom and window-open event is mirrored onto that other loupe's dialog, box and canvas.
 */
package com.solvalio.pdf.ui;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.g.attachments.CommentsPanel;
import com.solvalio.rendering.watermark.PageOverlayWatermark;
import com.solvalio.rendering.watermark.PageRenderer;

public class LoupeTool2 implements ActionListener, ComponentListener, WindowListener, ChangeListener {
	private static final String MAG_LESS_COMMAND = "magless"; //$NON-NLS-1$
	private static final String MAG_MORE_COMMAND = "magmore"; //$NON-NLS-1$	
	private static final String TEXT_COMMAND = "scaletext"; //$NON-NLS-1$

	/**
	 * Descending percent values; stepZoomPreset relies on this order when it scans from either
	 * end.
	 */
	private static final String[] ZOOM_PRESETS = new String[] {"6400", "3200", "1600", "800", "400", "200", "150", "125", "100"};  //$NON-NLS-9$
	
	private LoupeDialog dialog = null;
	private PageView source = null;
	private PageComponent canvas = null;
	private final PdfViewerPanel viewer;
	private final LoupeTool tool;
	private PageRenderer overlayColor;
	/**
	 * While false, slider changes only update the text field and skip applyZoom; it is cleared
	 * around programmatic slider updates.
	 */
	private boolean syncingZoom = true;
	/**
	 * Dialog size minus view-panel size, measured in windowOpened and kept constant on resize.
	 */
	private int widthOffset = 0;
	private int heightOffset = 0;
	/**
	 * Canvas bounds taken before any scale is applied; componentResized caps the view panel at
	 * this size.
	 */
	private Rectangle baseBounds;
	/**
	 * Last slider percent applied, so repeated events with the same value do not zoom again.
	 */
	private int lastPercent;
	
	private JCheckBoxMenuItem syncCheckBox = null;
	
	
	public LoupeTool2(PdfViewerPanel viewer, LoupeTool tool) {
		this.viewer = viewer;
		this.tool = tool;
		initDialog(SwingUtilities.windowForComponent(viewer));
	}

	
	private void initDialog(Window parent) {
		// A viewer that is not yet inside a window borrows the window of its synced viewer as the
		// dialog owner.
		if (parent == null && viewer.getClientProperty("SyncViewer") != null) {
			parent = SwingUtilities.windowForComponent((PdfViewerPanel) viewer.getClientProperty("SyncViewer"));
		}
		
		dialog = LoupeDialog.create(parent);
		dialog.addWindowListener(this);
		dialog.getZoomSlider().addChangeListener(this);
		dialog.getZoomOutButton().addActionListener(this);
		dialog.getZoomOutButton().setActionCommand(MAG_LESS_COMMAND);
		dialog.getZoomInButton().addActionListener(this);
		dialog.getZoomInButton().setActionCommand(MAG_MORE_COMMAND);
		dialog.getZoomField().addActionListener(this);
		dialog.getZoomField().setActionCommand(TEXT_COMMAND);
		dialog.pack();
		
		// a viewer without a comments panel has no such item
		if (viewer.getCommentsPanel() instanceof CommentsPanel)
			syncCheckBox = ((CommentsPanel) viewer.getCommentsPanel()).getExtraOptionItem();
		if (syncCheckBox != null) {
			syncCheckBox.addActionListener(this);
		}
	}

	public LoupeDialog getDialog() {
		return dialog;
	}
	
	public void showSource(PageView pv, boolean scaleToFit) {
		if (source != pv) {
			// choose a starter zoom level: either the loupe's auto-fit scale or the standard default, maintain if refreshing
			double startScale = 0.0;
			boolean maintainZoom = false;
			// Without scaleToFit, a replaced canvas keeps the old canvas's scale instead of the
			// fitted one.
			if (!scaleToFit && canvas != null) {
				maintainZoom = true;
				startScale = canvas.getScale();
			}

			source = pv;

					
			//Construct the canvas that will face the user
			dialog.getCanvasPanel().removeAll();

            // getViewerContext reads the source field on each call, so it follows whatever page
            // view is current rather than the one passed here.
            canvas = new PageComponent(source.getShownPage(), null, false, overlayColor) {
                @Override
                public PdfViewerPanel getViewerContext() {
                    return LoupeTool2.this.source.getViewerContext();
                }
            };
			canvas.setFocusable(true);
			canvas.setViewState(source.getViewState());
			canvas.setEnabled(source.getEnabled());

			if (syncCheckBox !=null){
				// A selected sync item means annotations are hidden on the loupe canvas.
				canvas.setAnnotationsVisible(syncCheckBox.isSelected()==false);
			}

			baseBounds = canvas.getBounds();
			
			// keep scale if needed
			if (maintainZoom) {
				canvas.setScale(startScale);
			}
			dialog.getCanvasPanel().add(canvas);
		}
		canvas.setRenderer(overlayColor);
		
		// if this is a fresh loupe -then we need to estimate how to best fit the box (otherwise retain previous scale)
		double scale = canvas.getScale();
		if (scaleToFit) {
			// Fits the loupe box into the view panel: with source scale 1.0, a 300-pixel view
			// panel and a 106-pixel loupe window, 1.0 * 300 / (106 - 6) gives 3.0. The 6 removes
			// the 3-pixel border on each side of the loupe window.
			scale = source.getScale() * dialog.getViewPanel().getWidth() / (tool.getLoupeWindow().getWidth() - 6);
		}
		
		// never allow scale larger than 64
		scale = Math.min(scale, 64D);
		
		if (scale != canvas.getScale()) {
			canvas.setScale(scale);
			dialog.getScrollPane().getViewport().revalidate();
		}
		
		// avoid an onchange event to call applyZoom and set the view twice
		syncingZoom = false;
		// stateChanged still runs and writes the text field, but syncingZoom is false so it does
		// not call applyZoom a second time.
		dialog.getZoomSlider().setValue((int)(scale * 100));
		lastPercent = (int) (scale * 100);
		syncingZoom = true;
		
		// position scroll pane on box
		double x = (tool.getLoupeWindow().getX() + 3) * scale * 100 / viewer.getScale();
		double y = (tool.getLoupeWindow().getY() + 3) * scale * 100 / viewer.getScale();
		dialog.getScrollPane().getViewport().setViewPosition(new Point((int) x, (int) y));
		
		if (!dialog.isVisible()) {
			dialog.setVisible(true);
		}
	}
	
	public void refreshSourceSettings(PageView pv) {
		// Only the canvas showing the same page as pv takes its enabled state.
		if (canvas == null || canvas.getShownPage() != pv.getShownPage()) {
			return;
		}
		
		canvas.setEnabled(pv.getEnabled());
	}
	
	private void stepZoomPreset(int step) {
		// Stepping down takes the first preset below the slider value, stepping up the first above
		// it: at 175 down gives 150 and up gives 200. At 100 or below nothing is lower, so
		// stepping down leaves the value unchanged.
		double current = dialog.getZoomSlider().getValue();
		if (step < 0) {
			for (int c = 0; c < ZOOM_PRESETS.length; c++) {
				if (StringUtil.toInt(ZOOM_PRESETS[c]) < current) {
					dialog.getZoomSlider().setValue(StringUtil.toInt(ZOOM_PRESETS[c]));
					break;
				}
			}
		} else {
			//reverse order
			for (int c = ZOOM_PRESETS.length - 1; c >= 0; c--) {
				if (StringUtil.toInt(ZOOM_PRESETS[c]) > current) {
					dialog.getZoomSlider().setValue(StringUtil.toInt(ZOOM_PRESETS[c]));
					break;
				}
			}
		}
	}

	private void applyZoom(double scale) {
		// In order for zoom to occur based on center of the loupe box,
		// first determine amount of document that can fit into the loupe panel
		Rectangle sourceBounds = new Rectangle();
		// Page area that fits in the view panel at the new scale: source scale 1.0, view width 300
		// and scale 3 give a 100-wide region.
		sourceBounds.width = (int) Math.round(source.getScale() * dialog.getViewPanel().getWidth() / scale);
		sourceBounds.height = (int) Math.round(source.getScale() * dialog.getViewPanel().getHeight() / scale);
		
		// Determine center of loupe box.
		Rectangle box = tool.getLoupeWindow().getBounds();
		LoupeTool.deflate(box);

		
		Point p = new Point((int) box.getCenterX(), (int) box.getCenterY());

		sourceBounds.x = p.x - (sourceBounds.width / 2);
		sourceBounds.y = p.y - (sourceBounds.height / 2);
		
		//convert sourceRect to parent window coords.
		Rectangle parentBounds = tool.getLoupeWindow().getParent().getBounds();
		// keepInside works in the parent window's coordinates, so the region is shifted there and
		// back.
		sourceBounds.translate(parentBounds.x, parentBounds.y);
		
		//correct loupe bounds, if needed in window coords.
		LoupeTool.keepInside(sourceBounds, tool.getLoupeWindow().getParent());

		// Move sourceBounds back to parent coords.
		sourceBounds.translate(-parentBounds.x, -parentBounds.y);
		
		// Add loupe border outside the box
		LoupeTool.inflate(sourceBounds);
		
		//Now update sourceBox and loupe box to match.
		tool.getLoupeWindow().setBoundsWithScale(sourceBounds.x, sourceBounds.y, sourceBounds.width, sourceBounds.height, viewer.getScale() / 100.0);
		
		canvas.setScale(scale);
		// The scroll pane is validated after the scale change so the viewport knows the new canvas
		// size before the view position is set.
		dialog.getScrollPane().validate();
		
		// calculate target position in panel so it will keep center of bounds
		double x = (tool.getLoupeWindow().getX() + 3) * scale * 100 / viewer.getScale();
		double y = (tool.getLoupeWindow().getY() + 3) * scale * 100 / viewer.getScale();
		dialog.getScrollPane().getViewport().setViewPosition(new Point((int)x, (int) y));
		dialog.getScrollPane().getViewport().revalidate();
		
		syncLoupeState();
	}
	
	@Override
	public void stateChanged(ChangeEvent evt) {
		if (evt.getSource() == dialog.getZoomSlider()) {
			// The text field is updated for every slider change, including those made with
			// syncingZoom false.
			int val = dialog.getZoomSlider().getValue();
			dialog.getZoomField().setText(Integer.toString(val) + "%"); //$NON-NLS-1$
			// Caret 0 keeps the start of the value visible in the field.
			dialog.getZoomField().setCaretPosition(0);
			
			if (syncingZoom) {
				if (val != lastPercent) {
					lastPercent = val;
					applyZoom(val / 100D);
				}
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (evt.getActionCommand() == MAG_LESS_COMMAND) {
			stepZoomPreset(-1);
		} else if (evt.getActionCommand() == MAG_MORE_COMMAND) {
			stepZoomPreset(1);
		} else if (evt.getActionCommand() == TEXT_COMMAND) {
			// Action commands are matched by reference to the constants set on each control in
			// initDialog.
			applyTypedZoom();
		}

		else if (evt.getSource() == syncCheckBox) {
			if (canvas !=null) {
				canvas.setAnnotationsVisible(syncCheckBox.isSelected() == false);
				canvas.repaint();
			}
		}
	}

	private void applyTypedZoom() {
		String txt = dialog.getZoomField().getText();
		if (!StringUtil.isEmpty(txt)) {
			
			txt = txt.trim();
			if (txt.endsWith("%")) { //$NON-NLS-1$
				txt = txt.substring(0, txt.length() - 1);
			}
			
			// Text that does not parse as an integer falls back to 100 percent; "250%" becomes
			// 250. Setting the slider then zooms through stateChanged when the value differs from
			// lastPercent.
			int pct = 100;
			try {
				pct = Integer.parseInt(txt);
			} catch (NumberFormatException e) {
			}

			dialog.getZoomSlider().setValue(pct);
		}
	}
	
	@Override
	public void componentResized(ComponentEvent evt) {
		if (evt.getComponent() == dialog.getViewPanel()) {
			Dimension d = null;
			
			// A dialog grown wider than the unscaled canvas plus its frame gets its view panel
			// clamped to the canvas width, and the same is done for height; pack then shrinks the
			// dialog to fit.
			if (dialog.getWidth() > baseBounds.width + widthOffset) {
				d = new Dimension(baseBounds.width, dialog.getHeight() - heightOffset);
			}
			
			if (dialog.getHeight() > baseBounds.height + heightOffset) {
				if (d == null) {
					d = new Dimension(dialog.getWidth() - widthOffset, baseBounds.height);
				} else {
					d.height = baseBounds.height;
				}
			}
			
			if (d != null) {
				dialog.getViewPanel().setPreferredSize(d);
				dialog.pack();
			}
				
			// Reapplies the current scale so the loupe box matches the new view-panel size.
			applyZoom(canvas.getScale());
		}
	}

	@Override public void componentMoved(ComponentEvent arg0) {
	}
	@Override public void componentShown(ComponentEvent arg0) {
	}
	@Override public void componentHidden(ComponentEvent arg0) {
	}

	@Override 
	public void windowOpened(WindowEvent arg0) {
		// The resize listener is added only now, because componentResized needs the offsets
		// measured below.
		dialog.getViewPanel().addComponentListener(this);
		
		//save size differential to maintain on resize.
		widthOffset = dialog.getWidth() - dialog.getViewPanel().getWidth();
		heightOffset = dialog.getHeight() - dialog.getViewPanel().getHeight();
		
		syncLoupeState();
	}

	@Override
	public void windowClosing(WindowEvent arg0) {
		// Both closing and closed events can arrive; the isLoupeActive check decides whether
		// clearSource runs.
		if (tool.isLoupeActive()) {
			clearSource();
		}
	}
	
	@Override
	public void windowClosed (WindowEvent arg0) {
		if (tool.isLoupeActive()) {
			clearSource();
		}
	}
	
	private void clearSource() {
		tool.detach();
		// clear canvas
		dialog.getCanvasPanel().removeAll();
		canvas = null;
		source = null;
	}
	
	@Override public void windowIconified(WindowEvent arg0) {
		
	}

	@Override
	public void windowDeiconified(WindowEvent arg0) {
	}

	@Override
	public void windowActivated(WindowEvent arg0) {
	}

	@Override
	public void windowDeactivated(WindowEvent arg0) {
	}
	
	private void syncLoupeState() {
		if (viewer.getClientProperty("SyncLoupeTool") != null) {
			LoupeTool2 syncLoupe = ((LoupeTool) viewer.getClientProperty("SyncLoupeTool")).getLoupeDialog();
			
			// position
			syncLoupe.getDialog().setSize(getDialog().getSize());
			syncLoupe.getDialog().validate();
			syncLoupe.getDialog().getZoomField().setText(getDialog().getZoomField().getText());
			syncLoupe.getDialog().getZoomField().setCaretPosition(0);
			
			// Clearing the other loupe's flag keeps its stateChanged from calling applyZoom, which
			// would run its own syncLoupeState and echo back here.
			syncLoupe.syncingZoom = false;
			syncLoupe.getDialog().getZoomSlider().setValue(getDialog().getZoomSlider().getValue());
			syncLoupe.syncingZoom = true;
			
			Rectangle box = tool.getLoupeWindow().getBounds();
			syncLoupe.tool.getLoupeWindow().setBoundsWithScale(box.x, box.y, box.width, box.height, viewer.getScale() / 100.0);

			if (syncLoupe.canvas != null) {
				syncLoupe.canvas.setScale(canvas.getScale());
			}
			// Validation comes before copying the view position so the other viewport already has
			// its rescaled canvas size.
			syncLoupe.getDialog().getScrollPane().validate();
			syncLoupe.getDialog().getScrollPane().getViewport().setViewPosition(getDialog().getScrollPane().getViewport().getViewPosition());
			syncLoupe.getDialog().getScrollPane().getViewport().revalidate();
		}
	}

	public void refreshOverlayColor() {
		if (ClientProperties.getModelO(viewer) instanceof PageOverlayWatermark) {
			PageOverlayWatermark oldModel = (PageOverlayWatermark)ClientProperties.getModelO(viewer);
			// A PageOverlayWatermark model is copied from the same document and overlay settings,
			// so the loupe does not share the viewer's instance; any other model is used directly.
			overlayColor = new PageOverlayWatermark(oldModel.getDocument(), oldModel.getOverlaySettings());
		} else {
			overlayColor = ClientProperties.getModelO(viewer);
		}
		
		
		if (canvas != null) {
			canvas.setRenderer(overlayColor);
			// The cache is cleared before repaint so the canvas redraws with the new renderer.
			canvas.clearCache();
			canvas.repaint();
		}

	}
}
