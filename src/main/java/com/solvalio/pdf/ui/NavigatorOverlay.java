package com.solvalio.pdf.ui;

import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.icons.StairIcon;
import com.solvalio.rb.icons.StairsIcon;
import com.solvalio.rb.g.attachments.CommentsPanel;
import com.solvalio.rendering.watermark.PageRenderer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

//Shows a scaled preview of the current page in a separate dialog, with a handle
//marking the area visible in the viewer.
public class NavigatorOverlay implements ActionListener, AdjustmentListener
{
	private static final String	NEXT_ACTION	= "next";
	private static final String	PREV_ACTION	= "prev";
	/**
	 * The viewer this window is for
	 */
	private final PdfViewerPanel viewer;

	/**
	 * Rendering settings passed to the preview
	 */
	private final PageRenderer settings;

	/**
	 * The dialog that this overlay stores the preview in
	 */
	private PanZoomDialog hostWindow;

	/**
	 * The page the panel is rendering
	 */
	private IPDFPage page;

	/**
	 * The preview
	 */
	private PageComponent preview;

	/**
	 * The view representing {@link #page}
	 */
	private PageView pageView;

	/**
	 * The handle marking the visible area; dragging it scrolls the viewer
	 */
	private JComponent dragHandle;

	/**
	 * Whether the overlay follows changes of the current view
	 */
	private boolean enabled = true;

	/**
	 * Whether the handle follows the viewer's scroll position; off while dragging
	 */
	private boolean tracking = true;

	/**
	 * The offset between the start of the handle and were it was clicked
	 */
	private Point dragOffset;
	
	/**
	 * Constructor
	 * 
	 * @param viewer
	 *            The viewer the overlay is for
	 * @param settings
	 *            Rendering settings for the panel
	 */
	public NavigatorOverlay (PdfViewerPanel viewer, PageRenderer settings){
		this.viewer = viewer;
		this.settings = settings;

		// The dialog's parent is whatever window holds the viewer when this constructor runs.
		attachToWindow (SwingUtilities.windowForComponent(this.viewer));
		createHandle ();
		
		// A viewer without a comments panel has no item, and preview annotation visibility is
		// never set here.
		if (viewer.getCommentsPanel() instanceof CommentsPanel)
			toggleItem = ((CommentsPanel) viewer.getCommentsPanel()).getExtraOptionItem ();
		if (toggleItem != null)
			toggleItem.addActionListener (this);
	}

	private JCheckBoxMenuItem toggleItem; //When selected, annotations are hidden in the preview

	/**
	 * Creates the dialog and hooks up its listeners
	 * 
	 * @param parent
	 *            The window the dialog belongs to
	 */
	private void attachToWindow (Window parent){
		/* Where to place the overlay */
		hostWindow = PanZoomDialog.create (parent);

		/* Release the preview when the dialog closes */
		hostWindow.addWindowListener (new WindowAdapter (){
			@Override
			public void windowClosing (WindowEvent e){
				// Both closing and closed events can arrive. clearPreview sets page to null, so
				// only the first of them clicks the pan-and-zoom button and releases the preview.
				if (!isPageEmpty ()){
					viewer.getZoomToolbar().getPanAndZoomButton().doClick();
					clearPreview ();
				}
			}

			@Override
			public void windowClosed (WindowEvent e){
				if (!isPageEmpty ()){
					viewer.getZoomToolbar().getPanAndZoomButton().doClick();
					clearPreview ();
				}
			}
		});

		/* Follow the viewer's scrolling once shown */
		hostWindow.addComponentListener (new ComponentAdapter (){
			@Override
			public void componentShown (ComponentEvent e){
				// Listeners are added each time the dialog is shown and removed in clearPreview.
				viewer.getPageScrollPane().getVerticalScrollBar ().addAdjustmentListener (NavigatorOverlay.this);
				viewer.getPageScrollPane().getHorizontalScrollBar ().addAdjustmentListener (NavigatorOverlay.this);
			}
		});

		/* Relayout when the dialog is resized */
		hostWindow.getMainPanel ().addComponentListener (new ComponentAdapter (){
			@Override
			public void componentResized (final ComponentEvent ce){
				layoutPreview (ce);
			}
		});

		// add next
		AbstractAction nextAction = new AbstractAction(NEXT_ACTION) {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewer.goToNextView();
			}
		};
		hostWindow.getRootPane().getActionMap().put(NEXT_ACTION, nextAction);
		KeyStroke nextKey;
		// On Mac the shortcuts are menu-shortcut plus ] and [. Elsewhere they are Alt+Right and
		// Alt+Left. WHEN_IN_FOCUSED_WINDOW makes them work whichever dialog component has focus.
		if (PlatformUtils.isMac()) {
			nextKey = KeyStroke.getKeyStroke(KeyEvent.VK_CLOSE_BRACKET, Toolkit
					.getDefaultToolkit().getMenuShortcutKeyMask());
		} else {
			nextKey = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
					InputEvent.ALT_DOWN_MASK);
		}
		hostWindow.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(nextKey, NEXT_ACTION);

		// add previous
		AbstractAction previousAction = new AbstractAction(PREV_ACTION) {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewer.goToPreviousView();
			}
		};
		hostWindow.getRootPane().getActionMap().put(PREV_ACTION, previousAction);
		KeyStroke previousKey;
		if (PlatformUtils.isMac()) {
			previousKey = KeyStroke.getKeyStroke(KeyEvent.VK_OPEN_BRACKET,
					Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		} else {
			previousKey = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
					InputEvent.ALT_DOWN_MASK);
		}
		hostWindow.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(previousKey, PREV_ACTION);

		/* Connect button action */
		hostWindow.getZoomOutButton ().addActionListener (this);
		hostWindow.getZoomInButton ().addActionListener (this);
		hostWindow.getFirstPageButton ().addActionListener (this);
		hostWindow.getPreviousPageButton ().addActionListener (this);
		hostWindow.getNextPageButton ().addActionListener (this);
		hostWindow.getLastPageButton ().addActionListener (this);
	}

	/**
	 * Creates the drag handle the user can move around
	 */
	private void createHandle (){
		dragHandle = new JComponent (){
			
			/**
			 * @see javax.swing.JComponent#paint(java.awt.Graphics)
			 */
			@Override
			public void paint (Graphics g){
				g.setColor (Color.red);

				// drawRect covers w+1 by h+1 pixels, so subtracting one keeps the outline inside
				// the handle. One more pixel is dropped on any axis where the clip is smaller than
				// the handle.
				int w = dragHandle.getWidth () - 1, h = dragHandle.getHeight () - 1;
				Rectangle clip = g.getClipBounds ();

				if (dragHandle.getWidth () > clip.width){
					w--;
				}

				if (dragHandle.getHeight () > clip.height){
					h--;
				}

				g.drawRect (0, 0, w, h);
			}
		};

		dragHandle.setCursor (createCursor ());
		dragHandle.addMouseListener (new MouseAdapter (){
			@Override
			public void mousePressed (MouseEvent e){
				beginDrag (e);
			}
			@Override
			public void mouseReleased (MouseEvent e){
				endDrag (e);
			}
		});
		dragHandle.addMouseMotionListener (new MouseMotionAdapter(){
			@Override
			public void mouseDragged (MouseEvent e){
				dragHandleTo (e);
			}
			
		});
	}

	/**
	 * Takes note of the current view changing
	 * 
	 * @param view
	 *            The view to show or update
	 */
	public void updatePage (PageView view)
	{
		// The preview is rebuilt only when the overlay is enabled, the dialog is showing and the
		// view actually changed, compared by identity.
		if (enabled && hostWindow.isVisible () && pageView != view){
			showPage (view);
		}
	}
	
	/**
	 * Shows the given page
	 * 
	 * @param view
	 *            The view to show
	 */
	public void showPage (final PageView view)
	{
		page = view.getShownPage ();
		pageView = view;

		// A new preview component is built on every call, and removeAll below discards the old
		// one.
		preview = new PageComponent (page, null, true, settings){

			/**
			 * @see com.solvalio.pdf.ui.PageComponent#getViewerContext()
			 */
			@Override
			public PdfViewerPanel getViewerContext (){
				return pageView.getViewerContext ();
			}
		};
		preview.setRotation (view.getRotation ());
		preview.setEnabled (view.getEnabled ());
		
		if (toggleItem != null)
			preview.setAnnotationsVisible (!toggleItem.isSelected ());

		hostWindow.getMainPanel ().removeAll ();
		hostWindow.getMainPanel ().add (preview);
		// The dialog is made visible and validated first so the main panel has a real size for
		// layoutPreview.
		if (!hostWindow.isVisible ()){
			hostWindow.setVisible (true);
			hostWindow.validate ();
		}
		
		// The handle is detached from any earlier parent and put on layer 1, above the default
		// layer 0, so it paints over the preview.
		if (dragHandle.getParent () != null)
			dragHandle.getParent ().remove (dragHandle);
		hostWindow.getPageRootPane ().getLayeredPane ().add (dragHandle, Integer.valueOf (1));
		layoutPreview ((ComponentEvent) null);
	}
	
	/**
	 * Hides the screen
	 */
	public void hideOverlay ()
	{
		hostWindow.setVisible (false);
		clearPreview ();
	}
	
	/**
	 * Stops listening to events
	 */
	private void clearPreview ()
	{
		// This also works when nothing is shown, since removing a listener that was never added
		// does nothing.
		viewer.getPageScrollPane().getVerticalScrollBar ().removeAdjustmentListener (this);
		viewer.getPageScrollPane().getHorizontalScrollBar ().removeAdjustmentListener (this);
		if (preview != null && preview.getParent () != null) {
			preview.getParent ().remove (preview);
		}
		preview = null;
		pageView = null;
		page = null;
	}


	/**
	 * @return True if the page is empty, false otherwise
	 */
	private boolean isPageEmpty ()
	{
		if (page == null){
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Lays out the preview for the given event
	 * 
	 * @param event
	 *            The componenet event or null if called internally
	 */
	public void layoutPreview (final ComponentEvent event)
	{
		Dimension container = hostWindow.getMainPanel ().getSize ();

		double width = page.getDisplayWidth ();
		double height = page.getDisplayHeight ();

		// reverse for 90 degree angle
		if ( (Math.toDegrees (preview.getRotation ()) % 180) != 0){
			width = page.getDisplayHeight ();
			height = page.getDisplayWidth ();
		}

		// The whole page fits the panel with its aspect ratio kept. A 612x792 page in a 300x300
		// panel gives min(0.490, 0.379) = 0.379, which is divided by screenScale before being
		// applied.
		double ascale = Math.min (container.width / width, container.height / height);
		preview.setScale (ascale / ZoomableComponent.screenScale);
		Dimension p = preview.getSize ();
		// Centers the preview in the panel.
		preview.setLocation ( (container.width - p.width) / 2, (container.height - p.height) / 2);
		updateHandle ();
	}
	
	/**
	 * Updates the location of the drag handle
	 */
	private void updateHandle (){
		// While hidden or while a drag is in progress, the handle is left alone. This keeps the
		// scroll events caused by dragging from moving it back under the pointer.
		if (!hostWindow.isVisible () || !tracking)
			return;

		Rectangle pageBounds = pageView.getBounds ();
		Rectangle cliprect = viewer.getPageScrollPane().getViewport ().getViewRect ();
		Rectangle contains;
		// When the whole page is visible, the handle covers the entire preview.
		if (cliprect.contains (pageBounds)){
			contains = new Rectangle (preview.getX (), preview.getY (), preview.getWidth (), preview.getHeight ());
			dragHandle.setBounds (contains);
		} else {
			// The visible part of the page, taken relative to the page view, is scaled by preview
			// scale over view scale. With view 2 and preview 0.5 the factor is 0.25, so an 800x600
			// area becomes a 200x150 handle.
			contains = pageBounds.intersection (cliprect);
			contains.x -= pageView.getX ();
			contains.y -= pageView.getY ();
			double df = preview.getScale () / pageView.getScale ();
			contains = AffineTransform.getScaleInstance (df, df).createTransformedShape (contains).getBounds ();

			/* Force in virtual view */
			Rectangle pb = preview.getBounds ();

			// The handle is clipped so it never extends past the preview's right or bottom edge.
			contains.width = Math.min (contains.width, pb.width - contains.x);
			contains.height = Math.min (contains.height, pb.height - contains.y);

			/* Update to correct page location */
			contains.x += preview.getX ();
			contains.y += preview.getY ();
			dragHandle.setBounds (contains);
		}
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed (ActionEvent e){
		// Dialog buttons forward to the matching viewer toolbar buttons by clicking them, so both
		// paths behave the same.
		if (e.getSource () == hostWindow.getZoomOutButton ()) {
			viewer.getZoomToolbar().getZoomOutButton().doClick();
		} else if (e.getSource () == hostWindow.getZoomInButton ()) {
			viewer.getZoomToolbar().getZoomInButton().doClick();
		} else if (e.getSource () == hostWindow.getFirstPageButton ()) {
			viewer.getZoomToolbar().getFirstPageButton().doClick();
		} else if (e.getSource () == hostWindow.getPreviousPageButton ()) {
			viewer.getZoomToolbar().getPreviousPageButton().doClick();
		} else if (e.getSource () == hostWindow.getNextPageButton ()) {
			viewer.getZoomToolbar().getNextPageButton().doClick();
		} else if (e.getSource () == hostWindow.getLastPageButton ()) {
			viewer.getZoomToolbar().getLastPageButton().doClick();
		} else if (e.getSource() == toggleItem && preview != null) {
			preview.setAnnotationsVisible (!toggleItem.isSelected ());
			preview.repaint ();
		}
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.AdjustmentListener#adjustmentValueChanged(java.awt.event.AdjustmentEvent)
	 */
	@Override
	public void adjustmentValueChanged (AdjustmentEvent e){
		updateHandle ();
	}

	/**
	 * Grabs the cursor over the drag handle
	 * 
	 * @param e
	 *            The event that caused the click
	 */
	private void beginDrag (MouseEvent e)
	{
		// While dragging, the handle shows the StairsIcon cursor. The hotspot x is five sixteenths
		// of the value scaleForView returns, for example 10 when it returns 32.
		dragHandle.setCursor (IconSizes.createCursor (new StairsIcon(IconSizes.scaleForView(16, viewer)), new Point ((int)(5*IconSizes.scaleForView(16, viewer)/16.0), 0)));
		// The press point inside the handle is kept so the handle keeps that offset under the
		// pointer.
		dragOffset = e.getPoint ();
		// updateHandle stops moving the handle until endDrag.
		tracking = false;
	}
	
	/**
	 * Releases the cursor over the drag handle
	 * 
	 * @param event
	 *            The event that caused the click
	 */
	private void endDrag (MouseEvent event)
	{
		// Restores the normal cursor and lets the handle follow scrolling again.
		dragHandle.setCursor (createCursor ());
		dragOffset = null;
		tracking = true;
	}
		
	/**
	 * Creates the cursor
	 * 
	 * @return A normal cursor
	 */
	private Cursor createCursor ()
	{
		return IconSizes.createCursor (new StairIcon(IconSizes.scaleForView(16, viewer)), new Point ((int)(5*IconSizes.scaleForView(16, viewer)/16.0), 0));
	}

	/**
	 * Resets the drag handle's cursor
	 */
	protected void refreshCursor ()
	{
		dragHandle.setCursor (createCursor ());
	}

	/**
	 * Moves the drag handle with the mouse and scrolls the viewer to match
	 * 
	 * @param e
	 *            The drag event
	 */
	
	private void dragHandleTo (MouseEvent e)
	{
		Point p = e.getPoint ();
		// The point is converted to the layered pane's coordinates, and the grab offset is taken
		// off to give the handle's new top-left.
		Point point = SwingUtilities.convertPoint (dragHandle, p, dragHandle.getParent ());
		point.x -= dragOffset.x;
		point.y -= dragOffset.y;

		/* Snap into place */
		point.x = Math.max (point.x, preview.getX ());
		point.y = Math.max (point.y, preview.getY ());
		point.x = Math.min (point.x, preview.getX () + preview.getWidth () - dragHandle.getWidth ());
		point.y = Math.min (point.y, preview.getY () + preview.getHeight () - dragHandle.getHeight ());
		dragHandle.setLocation (point);

		point.x -= preview.getX ();
		point.y -= preview.getY ();
		// This is the inverse of updateHandle's factor and turns preview pixels back into view
		// pixels. With preview 0.5 and view 2 it gives 4.
		double ds = pageView.getScale () / preview.getScale ();
		Rectangle rectangle = new Rectangle (point.x, point.y, dragHandle.getWidth (), dragHandle.getHeight ());

		Rectangle bounds = AffineTransform.getScaleInstance (ds, ds).createTransformedShape (rectangle).getBounds ();
		// The page view's y offset is always added to get a viewport position.
		bounds.y = bounds.y + pageView.getY ();

		/*
		 * So when we drag we move the viewport to place the view where the
		 * handle is
		 */

		//Compensate for the horizontal scrollbar
		if (viewer.getPageScrollPane().getHorizontalScrollBar().isShowing()){
			bounds.x = bounds.x + pageView.getX ();
		}
		
		//In fit mode 2, an x of 5 snaps to 0
		if (viewer.getFitMode () == 2 && bounds.x == 5)
			bounds.x -= 5;
		
		// Moving the viewport fires scroll events, which updateHandle ignores while tracking is
		// off.
		viewer.getPageScrollPane().getViewport ().setViewPosition (new Point (bounds.x, bounds.y));
	}
	
	/**
	 * @param enabled
	 *            the enabled to set
	 */
	public void setEnabled (boolean enabled)
	{
		this.enabled = enabled;
	}
	public boolean isOverlayVisible(){
		return hostWindow.isVisible ();
	}
	
	public void refreshIfCurrent(PageView view){
		// The view is compared by identity, and only the currently shown view is rebuilt.
		if(pageView == view ){
			showPage(view);
		}
	}
	
	public void refreshRotation(PageView view){
		// A preview must exist, and only its enabled state is updated, only when it shows the same
		// page.
		if(preview.getShownPage() == view.getShownPage()){
			preview.setEnabled(view.getEnabled());
		}
	}

	public void onPageDirty (PageView p)
	{
		// Only the page currently previewed gets its tiles refreshed.
		if (pageView == p && preview != null)
			preview.refreshTiles ();
	}
}
