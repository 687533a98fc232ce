/*
 * Shows one thumbnail per document page in a wrapping list, under a header with an options button
 * (a small/medium/large menu) and zoom-out/zoom-in buttons. loadDocument fills the list model with
 * PageThumbnail items. All of them share one single-thread executor, the scroll viewport and the
 * current thumbWidth/thumbHeight. The refresh, insert, rerender and remove methods keep that model
 * in step with page edits. Menu items, buttons, modifier+wheel and keyboard shortcuts all end in
 * selectRange, which resizes every thumbnail, repaints the range, fires "ThumbSizeProperty" and
 * resyncs the menu check marks. setLocked swaps list selection for drag-to-scroll.
 */
package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import javax.swing.event.MouseInputAdapter;
import com.solvalio.pdf.io.IconSizes;
import static com.solvalio.pdf.io.Messages.Localizer;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.ui.LeftPaneToolBar;
import com.solvalio.pdf.ui.HoverButton;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.icons.ExclamationIcon;
import com.solvalio.rb.icons.ZoomIcon2;
import com.solvalio.rb.panels.ListPanelView;
import com.solvalio.rb.panels.ToolbarHost;
import com.solvalio.rendering.watermark.NamedThreadFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public class PageListContainer extends BasePanel implements ActionListener, ListPanelView, MouseWheelListener {
	private JScrollPane scrollPane;
	protected PanelHeader toolBar;
	private HoverButton optionsButton;
	private JPopupMenu popupMenu;
	private JCheckBoxMenuItem smallItem, mediumItem, largeItem;
	private HoverButton zoomOutButton;
	private HoverButton zoomInButton;
	private PageListView thumbList;
	/**
	 * Runs at most one task at a time; its queue is unbounded, so the discard policy only applies
	 * once the executor has been shut down.
	 */
	private ThreadPoolExecutor executor;

	/**
	 * Current thumbnail size, given to each new PageThumbnail and compared exactly against the
	 * presets in updateSizeItems.
	 */
	public int thumbWidth = MEDIUM_WIDTH;
	public int thumbHeight = MEDIUM_HEIGHT;
	public int spacing = 0;

	private static final String OPTIONS_COMMAND = "Options"; //$NON-NLS-1$

	private static final String SMALL_COMMAND = "SmallThumbs"; //$NON-NLS-1$
	private static final String MEDIUM_COMMAND = "MediumThumbs"; //$NON-NLS-1$
	private static final String LARGE_COMMAND = "LargeThumbs"; //$NON-NLS-1$

	private static final String ZOOM_OUT_COMMAND = "ZoomOut"; //$NON-NLS-1$
	private static final String ZOOM_IN_COMMAND = "ZoomIn"; //$NON-NLS-1$

	/**
	 * Presets are scaled once at class load and truncated by the cast, e.g. a UI scale of 1.25
	 * gives 75 * 1.25 = 93.75, so 93.
	 */
	private static final int SMALL_WIDTH = (int) (75.0 * PlatformUtils.getUiScale());
	private static final int SMALL_HEIGHT = (int) (75.0 * PlatformUtils.getUiScale());
	private static final int MEDIUM_WIDTH = (int) (110.0 * PlatformUtils.getUiScale());
	private static final int MEDIUM_HEIGHT = (int) (110.0 * PlatformUtils.getUiScale());
	private static final int LARGE_WIDTH = (int) (165.0 * PlatformUtils.getUiScale());
	private static final int LARGE_HEIGHT = (int) (165.0 * PlatformUtils.getUiScale());

	/**
	 * Zoom bounds are static, so setMinSize/setMaxSize change them for every instance; the minimum
	 * is not scaled but the maximum is.
	 */
	private static int minWidth = 50, minHeight = 50;
	private static int maxWidth = (int) (400.0 * PlatformUtils.getUiScale()), maxHeight = (int) (400.0 * PlatformUtils.getUiScale());

	/**
	 * Installed only while the panel is locked (see setLocked): dragging scrolls the list and
	 * clicking selects a single row.
	 */
	private MouseInputAdapter mouseHandler = new MouseInputAdapter() {
		private Point lastPoint;

		@Override
		public void mousePressed(MouseEvent e) {
			lastPoint = e.getPoint();
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			if (lastPoint != null) {
				// Offset is measured from the press point: press at y=100 and drag to y=80 adds 20
				// to the scroll value, clamped to 0..maximum.
				int max = Math.min(Math.max(0, scrollPane.getVerticalScrollBar().getValue() + (int) (lastPoint.getY() - e.getY())),
						scrollPane.getVerticalScrollBar().getMaximum());
				scrollPane.getVerticalScrollBar().setValue(max);
			}
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// locationToIndex returns -1 when there is no row to hit, so nothing is selected then.
			int index = thumbList.locationToIndex(e.getPoint());
			if (index >= 0) {
				thumbList.setSelectedIndex(index);
			}
		}
	};

	public PageListContainer(PdfViewerPanel viewer, LeftPaneToolBar annotiationIO, JPanel cardPanel) {
		super(viewer, annotiationIO, cardPanel);
		NamedThreadFactory tf = new NamedThreadFactory("thumbnails", 1); //$NON-NLS-1$
		executor = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), tf,
				new ThreadPoolExecutor.DiscardPolicy());
		// Lets the only worker thread exit after 5 idle seconds instead of living for the panel's
		// lifetime.
		executor.allowCoreThreadTimeOut(true);

		scrollPane = new JScrollPane();
		setMinimumSize(new Dimension(0, 0));

		thumbList = new PageListView(viewer);
		// The list gets its own wheel listener so modifier+wheel can zoom; mouseWheelMoved then
		// has to forward plain wheel events to the scroll pane.
		thumbList.addMouseWheelListener(this);

		scrollPane.getViewport().setView(thumbList);

		// The header title reuses the tooltip of the pages toggle button from the left toolbar.
		toolBar = new PanelHeader(getToggleButton().getToolTipText());
		toolBar.getCenterToolBar().add(getOptionsButton());
		toolBar.getCenterToolBar().add(getZoomOutButton());
		toolBar.getCenterToolBar().add(getZoomInButton());

		setLayout(new BorderLayout());
		add(toolBar, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);

		/*
		 * Add a Zoom-In action to the thumbnails list view.
		 */
		getList().getActionMap().put("zoom-in", new AbstractAction() { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent ae) {
				zoom(true);
			}
		});
		// Menu-shortcut key (Ctrl, or Cmd on Mac) plus '=' or keypad '+' zooms in while focus is
		// in the list or inside it.
		getList().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "zoom-in"); //$NON-NLS-1$
		getList().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ADD, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "zoom-in"); //$NON-NLS-1$

		/*
		 * Add a Zoom-Out action to the thumbnails list view.
		 */
		getList().getActionMap().put("zoom-out", new AbstractAction() { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent ae) {
				zoom(false);
			}
		});
		// Menu-shortcut key plus '-' or keypad '-' zooms out.
		getList().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "zoom-out"); //$NON-NLS-1$
		getList().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "zoom-out"); //$NON-NLS-1$
		
		/*
		 * Make sure to resize thumbnails when the ui scale changes.
		 */
		app.addPropertyChangeListener("windowScale", new PropertyChangeListener() { //$NON-NLS-1$
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// On a window-scale change, every cached thumbnail is invalidated and one
				// itemChanged covers the whole range; a null or empty model returns first, which
				// avoids itemChanged(0, -1).
				ThumbnailTableModel model = thumbList.getThumbModel();
				if (model == null || model.getSize() <= 0) {
					return;
				}

				for (int i = 0; i < model.getSize(); i++) {
					((PageThumbnail) model.getElementAt(i)).invalidate();
				}

				model.itemChanged(0, model.getSize() - 1);
			}
		});
	}

	@Override
	public JToggleButton getToggleButton() {
		// Assumes docPanel is a LeftPaneToolBar; any other type throws ClassCastException.
		return ((LeftPaneToolBar) docPanel).getPagesButton();
	}

	@Override
	protected String getCardName() {
		return "Pages"; //$NON-NLS-1$
	}

	@Override
	public JButton getOptionsButton() {
		// Created on first use; the constructor calls this, so the header and actionPerformed
		// share one instance.
		if (optionsButton == null) {
			optionsButton = new HoverButton(PanelHeader.SMALL_BUTTON_SIZE);
			optionsButton.setToolTipText(Localizer.getString("Options")); //$NON-NLS-1$
			optionsButton.setIcon(new ExclamationIcon(IconSizes.scaleByResolution(16)));

			optionsButton.setActionCommand(OPTIONS_COMMAND);
			optionsButton.addActionListener(this);
		}

		return optionsButton;
	}

	@Override
	public JButton getZoomOutButton() {
		if (zoomOutButton == null) {
			zoomOutButton = new HoverButton(PanelHeader.SMALL_BUTTON_SIZE);
			zoomOutButton.setIcon(new ZoomIcon2(IconSizes.scaleByResolution(16), false));
			zoomOutButton.setName(Localizer.getString(ZOOM_OUT_COMMAND));
			zoomOutButton.setToolTipText(Localizer.getString(ZOOM_OUT_COMMAND));
			zoomOutButton.setActionCommand(ZOOM_OUT_COMMAND);
			zoomOutButton.addActionListener(this);
		}
		return zoomOutButton;
	}

	@Override
	public JButton getZoomInButton() {
		if (zoomInButton == null) {
			zoomInButton = new HoverButton(PanelHeader.SMALL_BUTTON_SIZE);
			zoomInButton.setIcon(new ZoomIcon2(IconSizes.scaleByResolution(16), true));
			zoomInButton.setName(Localizer.getString(ZOOM_IN_COMMAND));
			zoomInButton.setToolTipText(Localizer.getString(ZOOM_IN_COMMAND));
			zoomInButton.setActionCommand(ZOOM_IN_COMMAND);
			zoomInButton.addActionListener(this);
		}
		return zoomInButton;
	}

	/**
	 * Resets the scroll to the top and adds thumbnails in page order 0..count-1, each sized with
	 * the current thumbWidth/thumbHeight.
	 */
	public void loadDocument(IPDFDocument document) {
		clearThumbnails();

		scrollPane.getVerticalScrollBar().setValue(0);

		ThumbnailTableModel model = thumbList.getThumbModel();
		for (int i = 0; i < document.getPageCount(); i++) {
			IPDFPage page = document.getIPage(i);
			model.addItem(new PageThumbnail(page, thumbWidth, thumbHeight, thumbList, scrollPane.getViewport(), executor, app));
		}
	}

	/**
	 * Besides emptying the model, clears the renderer's cached cell and marked pages, but only
	 * when the renderer is a PageListCellRenderer.
	 */
	public synchronized void clearThumbnails() {
		thumbList.clear();
		if (thumbList.getCellRenderer() instanceof PageListCellRenderer) {
			((PageListCellRenderer) thumbList.getCellRenderer()).clearCell();
			((PageListCellRenderer) thumbList.getCellRenderer()).clearMarkedPages();
		}
	}

	public void refreshPage(IPDFPage page, int index) {
		ThumbnailTableModel model = thumbList.getThumbModel();
		// An index past the end is ignored; only that one cell is invalidated and repainted.
		if (model.getSize() > index) {
			((PageThumbnail) model.getElementAt(index)).invalidate();
			model.itemChanged(index, index);
		}
	}

	/**
	 * Has no bounds check; the new thumbnail uses the current size.
	 */
	public void insertPage(IPDFPage page, int index) {
		thumbList.getThumbModel().insertItem(index,
				new PageThumbnail(page, thumbWidth, thumbHeight, thumbList, scrollPane.getViewport(), executor, app));
	}

	/**
	 * Re-applies the current size through resetSize rather than invalidate; the index is not
	 * range-checked.
	 */
	public void rerenderPage(int index) {
		ThumbnailTableModel model = thumbList.getThumbModel();
		if (model != null) {
			((PageThumbnail) model.getElementAt(index)).resetSize(thumbWidth, thumbHeight);
			model.itemChanged(index, index);
		}
	}

	public void removePage(int pageIndex) {
		ThumbnailTableModel model = thumbList.getThumbModel();
		if (model.getSize() > pageIndex) {
			model.removeAt(pageIndex);
		}
	}

	public void selectPage(int index) {
		// Turning notification off stops PageListView.valueChanged from calling goToPage, so
		// selecting a page from the viewer does not navigate a second time.
		thumbList.setNotifyOnSelect(false);
		thumbList.setSelectedIndex(index);
		thumbList.setNotifyOnSelect(true);
	}

	@Override
	public ToolbarHost getContainer() {
		return toolBar;
	}

	@Override
	public void selectRange(int newWidth, int newHeight) {
		// An unchanged size returns here, without firing an event or updating the check marks.
		if (newWidth == thumbWidth && newHeight == thumbHeight) {
			return;
		}

		// The old size is kept before the fields are overwritten so the property event can carry
		// both values.
		Dimension oldSize = new Dimension(thumbWidth, thumbHeight);
		thumbWidth = newWidth;
		thumbHeight = newHeight;

		ThumbnailTableModel model = thumbList.getThumbModel();
		if (model != null && model.getSize() > 0) {
			for (int i = 0; i < model.getSize(); i++) {
				PageThumbnail pt = (PageThumbnail) model.getElementAt(i);
				pt.resetSize(thumbWidth, thumbHeight);
			}

			model.itemChanged(0, model.getSize() - 1);
		}

		firePropertyChange("ThumbSizeProperty", oldSize, new Dimension(newWidth, newHeight)); //$NON-NLS-1$

		// A size that matches no preset, e.g. 130 after zooming in from 110, leaves all three
		// items unchecked.
		updateSizeItems();
	}

	@Override
	public JPopupMenu getListMenu() {
		// Built lazily; updateSizeItems makes the first display show a check on the item matching
		// the current size.
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();

			popupMenu.add(getSmallItem());
			popupMenu.add(getMediumItem());
			popupMenu.add(getLargeItem());

			updateSizeItems();
		}

		return popupMenu;
	}

	private void updateSizeItems() {
		getSmallItem().setSelected(thumbWidth == SMALL_WIDTH && thumbHeight == SMALL_HEIGHT);
		getMediumItem().setSelected(thumbWidth == MEDIUM_WIDTH && thumbHeight == MEDIUM_HEIGHT);
		getLargeItem().setSelected(thumbWidth == LARGE_WIDTH && thumbHeight == LARGE_HEIGHT);
	}

	public JCheckBoxMenuItem getMediumItem() {
		if (mediumItem == null) {
			mediumItem = new JCheckBoxMenuItem(Localizer.getString("Medium")); //$NON-NLS-1$
			mediumItem.setActionCommand(MEDIUM_COMMAND);
			mediumItem.addActionListener(this);
		}

		return mediumItem;
	}

	public JCheckBoxMenuItem getLargeItem() {
		if (largeItem == null) {
			largeItem = new JCheckBoxMenuItem(Localizer.getString("Large")); //$NON-NLS-1$
			largeItem.setActionCommand(LARGE_COMMAND);
			largeItem.addActionListener(this);
		}

		return largeItem;
	}

	public JCheckBoxMenuItem getSmallItem() {
		if (smallItem == null) {
			smallItem = new JCheckBoxMenuItem(Localizer.getString("Small")); //$NON-NLS-1$
			smallItem.setActionCommand(SMALL_COMMAND);
			smallItem.addActionListener(this);
		}

		return smallItem;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Commands are compared by reference; this matches because each component's action command
		// was set from these same constants.
		if (evt.getActionCommand() == OPTIONS_COMMAND) {
			getListMenu().show(getOptionsButton(), 0, getOptionsButton().getHeight());
		} else if (evt.getActionCommand() == SMALL_COMMAND) {
			// Check marks are set here because clicking an already-checked item toggles it off,
			// and selectRange would return early for the unchanged size without restoring it.
			getSmallItem().setSelected(true);
			getMediumItem().setSelected(false);
			getLargeItem().setSelected(false);

			selectRange(SMALL_WIDTH, SMALL_HEIGHT);
		} else if (evt.getActionCommand() == MEDIUM_COMMAND) {
			getSmallItem().setSelected(false);
			getMediumItem().setSelected(true);
			getLargeItem().setSelected(false);

			selectRange(MEDIUM_WIDTH, MEDIUM_HEIGHT);
		} else if (evt.getActionCommand() == LARGE_COMMAND) {
			getSmallItem().setSelected(false);
			getMediumItem().setSelected(false);
			getLargeItem().setSelected(true);

			selectRange(LARGE_WIDTH, LARGE_HEIGHT);
		} else if (evt.getActionCommand() == ZOOM_OUT_COMMAND) {
			zoom(false);
		} else if (evt.getActionCommand() == ZOOM_IN_COMMAND) {
			zoom(true);
		}
	}

	@Override
	public JList getList() {
		return thumbList;
	}

	public void setThumbSource(PageView pageView) {
		thumbList.setThumbSource(pageView);
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// The zoom modifier is Ctrl off Mac and Alt (Option) on Mac; a negative rotation zooms in,
		// and anything else is redispatched so normal scrolling still works.
		if ((!PlatformUtils.isMac() && e.isControlDown()) || (PlatformUtils.isMac() && e.isAltDown())) {
			zoom(e.getWheelRotation() < 0);
		} else {
			scrollPane.dispatchEvent(e);
		}
	}

	/**
	 * Steps by 20 px per axis, each clamped on its own, e.g. 390 + 20 = 410 becomes 400 (the
	 * unscaled max); 55 - 20 = 35 becomes 50.
	 */
	private void zoom(boolean zoomin) {
		int w = thumbWidth;
		int h = thumbHeight;

		if (zoomin) {
			w += 20;
			h += 20;
		} else {
			w -= 20;
			h -= 20;
		}

		w = Math.max(minWidth, Math.min(maxWidth, w));
		h = Math.max(minHeight, Math.min(maxHeight, h));

		selectRange(w, h);
	}

	/**
	 * Writes the static bounds, so it affects all instances; existing thumbnails keep their size
	 * until the next zoom.
	 */
	public void setMinSize(int minWidth, int minHeight) {
		PageListContainer.minWidth = minWidth;
		PageListContainer.minHeight = minHeight;
	}

	public void setMaxSize(int maxWidth, int maxHeight) {
		PageListContainer.maxWidth = maxWidth;
		PageListContainer.maxHeight = maxHeight;
	}

	@Override
	public void setLocked(boolean locked) {
		// Locking disables list selection and adds the drag/click handler; unlocking re-enables it
		// and removes the handler.
		if (thumbList != null) {
			if (locked) {
				thumbList.setEnabled(!locked);
				thumbList.addMouseListener(mouseHandler);
				thumbList.addMouseMotionListener(mouseHandler);
			} else {
				thumbList.setEnabled(!locked);
				thumbList.removeMouseListener(mouseHandler);
				thumbList.removeMouseMotionListener(mouseHandler);
			}
		}
	}

	/**
	 * Stores the unit on the renderer and assumes the renderer is a PageListCellRenderer.
	 */
	public void setPageLabel(String unit) {
		((PageListCellRenderer) thumbList.getCellRenderer()).setUnit(unit);
	}

	public String getPageLabel() {
		return ((PageListCellRenderer) thumbList.getCellRenderer()).getUnit();
	}
}
