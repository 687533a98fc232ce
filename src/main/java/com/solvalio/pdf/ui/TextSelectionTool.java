/*
 * Lets the user select PDF text with the mouse and copy it to the clipboard, keeping one
 * TextSelection per zero-based page index. mousePressed clears old selections and hands the press
 * to the base class. beginSelection then records an anchor point in page space, or selects a word
 * or line on a double or triple click. dragSelection grows a text-flow range from that anchor and
 * carries it across page boundaries. Holding the menu shortcut key sets the selecting flag, which
 * routes gestures to the base rectangle logic, and finishSelection then calls selectContent on
 * each page the rectangle spans. copySelection and the context menu read the map.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.actions.UriAction;
import com.solvalio.pdf.textflow.PageText;
import com.solvalio.pdf.textflow.RtfWriter;
import com.solvalio.pdf.textflow.TextSelectionFragment;
import com.solvalio.pdf.textflow.TextSelectionSet;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.EmailValidator;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io.UrlPatterns;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.viewer.ViewerActions;
import com.solvalio.rb.document.BasePage;
import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.rb.menus.PageContextMenu;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class TextSelectionTool extends RectangleSelectTool implements ActionListener, ClipboardOwner {
	/**
	 * Cursor names passed to IconSizes.createCursor; refreshCursor later matches the current
	 * cursor's name against them.
	 */
	public static final String selectCursor = "SelectCursor";
	public static final String selectCursorRect = "SelectCursorRect";
	public static final String selectCursorRot = "SelectCursorRot";
	/**
	 * Keyed by zero-based page index, while getPageView takes index + 1; a value can be null when
	 * selectArea found nothing on that page.
	 */
	protected HashMap<Integer, TextSelection> selections;
	/**
	 * Component-space bounds of the last drawn highlight, grown by 2 pixels; the next repaint is
	 * unioned with it so the old highlight is erased.
	 */
	protected Rectangle highlightBounds;
	private static final String copyCommand = "Copy";
	private static final String openLinkCommand = "OpenLink";
	/**
	 * True while the rectangle cursor is set and gestures go to the base rectangle selection;
	 * setRectangleMode sets it, and resetCursor, endRectSelection and cancelSelection clear it.
	 */
	protected boolean selecting = false;
	/**
	 * When true, the rectangle mode outlives mouse and key releases; only endRectSelection and
	 * cancelSelection clear it.
	 */
	protected boolean rectangleMode = false;
	protected boolean modifierHeld = false;
	protected boolean mouseDown = false;
	/**
	 * Set only when activate installs the copy shortcut; while it is 0, isShortcutPressed never
	 * matches and any Ctrl or Meta release counts as a release key.
	 */
	protected int menuShortcutMask;
	/**
	 * Page and page-space point where the drag began; dragSelection restores dragPoint from these
	 * when the pointer returns to the anchor page.
	 */
	private int anchorPageIndex = -1;
	private Point2D anchorPoint;
	/**
	 * Fixed end of the range on the current page; it becomes a page corner once the drag moves
	 * onto another page.
	 */
	private Point2D dragPoint;
	/**
	 * Text model cached for pageView; ensureTextModel drops it whenever a different view is
	 * passed.
	 */
	private PageText textModel;
	private PageView pageView;
	
	/**
	 * Offers the copied text as RTF, String and legacy plain text.
	 */
	protected class TextTransferable implements Transferable
	{
		private String text;
		private final DataFlavor flavors[] = new DataFlavor[] {new DataFlavor("text/rtf;charset=unicode;class=java.io.InputStream", "RTF In"), 
				DataFlavor.stringFlavor, DataFlavor.plainTextFlavor};

		public TextTransferable(String text) {
			this.text = text;
		}
		
		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
		{
			// RTF is built when a paste asks for it, from the tool's selections at that moment
			// rather than the stored text, and only TextSelectionFragment entries contribute; its
			// bytes use the platform default charset.
			if (flavor.equals(flavors[0]))
			{
				RtfWriter rtfWriter = new RtfWriter(DocumentUtils.getTextContext((PDFDocumentBase)viewer.getDocument()));
				for (TextSelection selection : selections.values())
				{
					if (selection instanceof TextSelectionFragment)
						((TextSelectionFragment)selection).writeRtf(rtfWriter);
				}
				return new ByteArrayInputStream(rtfWriter.toString().getBytes());
			}
			else if (flavor.equals(flavors[1]))
			{
				return new String(text);
			}
			else if (flavor.equals(flavors[2]))
			{
				return new String(text);
			}
			throw new UnsupportedFlavorException(flavor);
		}

		@Override
		public DataFlavor[] getTransferDataFlavors()
		{
			// Returns a copy so callers cannot change the array used for matching.
			return flavors.clone();
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			for (int i = 0; i < flavors.length; i++)
			{
				if (flavor.equals(flavors[i]))
				{
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Bound to menu-shortcut+C in activate.
	 */
	private AbstractAction copyAction = new AbstractAction()
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			copySelection();
		}
	};

	/**
	 * Both context-menu items report back to actionPerformed through the command strings set here.
	 */
	public TextSelectionTool(PdfViewerPanel parentPanel)
	{
		selections = new HashMap<Integer, TextSelection>();
		viewer = parentPanel;
		PageContextMenu contextMenu = viewer.getContextMenus().getPageMenu();
		contextMenu.getCopyItem().setActionCommand(copyCommand);
		contextMenu.getCopyItem().addActionListener(this);
		contextMenu.getOpenLinkItem().setActionCommand(openLinkCommand);
		contextMenu.getOpenLinkItem().addActionListener(this);
		topOffset = 8;
	}
	
	@Override
	public void activate(final PdfViewerPanel parentPanel, final OverlayPanel panel) {
		super.activate(parentPanel, panel);
		viewer.getContextMenus().getPageMenu().getSelectTextItem().setSelected(true);
		selecting = false;
		// Text selection starts in text-flow mode with the select cursor.
		overlay.setCursor(createSelectCursor());
		
		// The copy key binding is installed only when the menu's Copy item is enabled;
		// WHEN_IN_FOCUSED_WINDOW lets it fire while any component in the window has focus.
		if (viewer.getContextMenus().getPageMenu().getCopyItem().isEnabled())
		{
			InputMap inputMap = panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
			menuShortcutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, menuShortcutMask), copyCommand);
			panel.getActionMap().put(copyCommand, copyAction);
		}
	}
	
	@Override
	public void mousePressed(MouseEvent e)
	{
		// Checked on both press and release, because platforms report the popup trigger on
		// different mouse events.
		if(e.isPopupTrigger()) {
			showPopupMenu(e);
		} else if (e.getButton() == MouseEvent.BUTTON1) {
			// Clears the highlight on every page view, not only those in the map, before a new
			// left-button gesture starts.
			for (int i = 0; i < viewer.getPageViewCount(); ++i)
			{
				final JComponent view = viewer.getPageView(i + 1);
				final PageView pageView = (PageView)view;
				pageView.clearSelection();
			}
			
			clearAllSelections();
			viewer.getSelectionManager().clearSelection();
			super.mousePressed(e);
		}
	}
	
	@Override
	protected void beginSelection(MouseEvent e)
	{
		mouseDown = true;
		super.beginSelection(e);
		// In rectangle mode the base class alone handles the press.
		if (selecting) {
			return;
		}
		
		if (pageIndex == -1)
			return;
		IPDFPage page = viewer.getDocument().getIPage(pageIndex);
		JComponent view = viewer.getPageView(pageIndex + 1);
		// The anchor is kept in page space, so dragSelection can build ranges on this page
		// regardless of where the view sits.
		dragPoint = toPagePoint(page, view, endPoint);
		anchorPoint = dragPoint;
		anchorPageIndex = pageIndex;
		clearSelectionState();
		((PageView)view).setSelection((TextSelection)null);
		if (highlightBounds != null)
		{
			view.repaint(this.highlightBounds);
		}
		highlightBounds = null;
		// A page with no text ends the gesture here, after a warning or a ToolHandler
		// notification.
		if (handleTextPage(page, true)) {
			return;
		}
		
		// A single click only sets the anchor for a drag; two clicks select a word, three or more
		// a line.
		if (e.getClickCount() == 2)
		{
			selectWord(e);
		} 
		else if (e.getClickCount() > 2)
		{
			selectLine(e);
		}
	}
	
	/**
	 * Returns true only when the page is known to have no text; any exception, including a page
	 * that is not a BasePage, is printed and returns false so selection goes ahead.
	 */
	protected boolean handleTextPage(IPDFPage page, boolean showMessage)
	{
		try
		{
			//If the page has no text.
			if (!((BasePage)page).isTextEmpty())
				return false;
			
			if (showMessage)
			{
				// A ToolHandler stored under ToolHandler.LOCK gets onShow instead of the warning
				// dialog.
				if (viewer.getClientProperty(ToolHandler.LOCK) != null)
				{
					ToolHandler handler = (ToolHandler)viewer.getClientProperty(ToolHandler.LOCK);
					handler.onShow();
				}
				else
				{
					MessageDialog2.showWarning(viewer, Messages.bundle.getString("PageHasNoText")); //$NON-NLS-1$
				}
			}
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	
	@Override
	protected void showPopupMenu(MouseEvent e) {
		PageContextMenu contextMenu = viewer.getContextMenus().getPageMenu();
		boolean hasSelection = hasSelection();
		// shown only if there are text selections
		contextMenu.getCopyItem().setVisible(hasSelection);
		contextMenu.getCopySeparator().setVisible(hasSelection);

		// shows 'Open Link' only for a single selection that is an e-mail address or URL
		boolean openLinkEnabled = hasSelection ? selections.size() == 1 && (EmailValidator.isValidEmail(selections.values().iterator().next().getText()) || UrlPatterns.isUrlPrefixed(selections.values().iterator().next().getText())) : false;
		// selections.size() counts every page entry, null or empty ones too, so Open Link shows
		// only when the map holds exactly one entry and that entry is valid.
		contextMenu.getOpenLinkItem().setVisible(openLinkEnabled);
		contextMenu.getOpenLinkSeparator().setVisible(openLinkEnabled);

		contextMenu.getPopupMenu().show(overlay, e.getX(), e.getY());
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopupMenu(e);
		} else if ( selecting ) {
			// Only rectangle mode passes the release to the base class, which ends the marquee.
			super.mouseReleased( e );
		}
		mouseDown = false;
		// The cursor goes back to text mode only when neither the mouse nor the modifier is held
		// and rectangle mode is not sticky.
		if ((isIdle()) && !rectangleMode)
		{
			resetCursor();
		}
		// Clearing startPoint makes later drag, word and line calls return early until the next
		// press.
		startPoint=null;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(e.getActionCommand() == copyCommand)
		{
			copySelection();
		} else if(e.getActionCommand() == openLinkCommand) {
			openSelectedLink();
		}
	}

	@Override
	public void cancelSelection() {
		// A null overlay means the tool was never activated, so there is nothing to cancel.
		if ( this.overlay != null )
		{
			mouseDown = false;
			rectangleMode = false;
			selecting = false;
			super.cancelSelection();
			clearAllSelections();
			overlay.getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
		}
	}


	/**
	 * Only pages present in the map are cleared; a failure on one page is swallowed so the
	 * remaining pages still get cleared.
	 */
	public void clearAllSelections() {
		Iterator<Integer> iter = getSelections().keySet().iterator();
		while(iter.hasNext()) {
			try {
				Integer key = iter.next();
				final JComponent view = viewer.getPageView(key + 1);
				final PageView pageView = (PageView)view;
				pageView.clearSelection();
			}
			catch (Throwable e){}
		}

		clearSelectionState();
	}

	/**
	 * Resets the tool's own state only; page views keep whatever highlight they show.
	 */
	protected void clearSelectionState() {
		selections.clear();
		textModel = null;
	}

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

	protected void copySelection() {	
		// Nothing is copied when the document does not allow text extraction.
		if (!PermissionChecks.checkExtractText(viewer.getDocument(), viewer)) {
			return;
		}

		if ( hasSelection()) {
			Clipboard clipboard = Toolkit.getDefaultToolkit()
					.getSystemClipboard();
			String content = ""; //$NON-NLS-1$
			// Text is joined in the map's iteration order with no separator; TextSelectionSet
			// entries call getText(true), all others getText(false).
			for (TextSelection selection : selections.values())
				content += selection.getText(selection instanceof TextSelectionSet);

			// This tool is the clipboard owner; lostOwnership does nothing.
			clipboard.setContents(new TextTransferable(content), this);
		}
	}

	/**
	 * An e-mail address is opened with a mailto: prefix and a URL-prefixed string as it is; the
	 * text comes from the first value the map yields.
	 */
	private void openSelectedLink() {
		String url = ""; //$NON-NLS-1$

		if (hasSelection()) {
			// get the 1st selected element
			String selectedElement = selections.values().iterator().next().getText();

			if (EmailValidator.isValidEmail(selectedElement)) {
				url = "mailto:" + selectedElement;
			} else if (UrlPatterns.isUrlPrefixed(selectedElement)) {
				url = selectedElement;
			}
		}

		// Without a matching selection the item was opened on a link, which the viewer follows.
		if (url.isEmpty())
			return;
		final UriAction gotoAction = new UriAction(url);
		viewer.performAction(gotoAction);
	}

	@Override
	protected void finishSelection(MouseEvent e)
	{

		// Without both corners and a start page there is no rectangle, so any selection is
		// cleared.
		if (pageIndex == -1 || endPoint == null || startPoint == null)
		{
			clearSelection();
			return;
		}
		try
		{
			int endPageIndex = viewer.getPageIndexAt(e.getX(), e.getY());
			// Releasing outside every page limits the selection to the start page.
			if (endPageIndex == -1)
				endPageIndex = pageIndex;
			Rectangle repaintRect = null;

			// Walks every page between the start and end page, inclusive, whichever direction the
			// drag went; each page receives the same overlay rectangle.
			for (int i = Math.min(pageIndex, endPageIndex); i <= Math.max(pageIndex, endPageIndex); i++)
			{
				IPDFPage page = viewer.getDocument().getIPage(i);
				JComponent view = viewer.getPageView(i + 1);

				Rectangle2D.Double selRect = new Rectangle2D.Double(Math.min(startPoint.x, endPoint.x), Math.min(startPoint.y, endPoint.y),
					Math.abs(endPoint.x - startPoint.x), Math.abs(endPoint.y - startPoint.y));

				boolean append = e.isControlDown() || (e.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

				// Repaint areas of all pages are unioned; pages that produced no selection add
				// nothing.
				if (repaintRect == null)
				{
					repaintRect = selectContent(page, view, selRect, append);
				}
				else
				{
					Rectangle pageRepaintRect = selectContent(page, view, selRect, append);
					if (pageRepaintRect != null)
						repaintRect = repaintRect.union(pageRepaintRect);
				}
			}

			repaintSelection(repaintRect);
		}
		catch (PDFException e1)
		{
			MessageDialog2.showErrorWithException(viewer, getToolTitle(), e1.getMessage(), e1);
			clearSelection();
		}
	}
	
	@Override
	protected Rectangle selectContent(IPDFPage page, JComponent view, Rectangle2D area, boolean append) throws PDFException {
		// Outside rectangle mode nothing is selected and null is returned.
		if (!selecting)
			return null;
		area = toPageSpace(page, view, area);

		TextSelection selection = ((PageView)view).selectArea(area);
		// The entry is replaced even when selection is null, so an earlier selection on that page
		// is dropped.
		selections.put(page.getPageIndex(), selection);
		if (selection != null)
		{
			Shape viewSelShape = selection.getViewSelectionShape();
			// Maps the view-space shape through the page transform, then offsets it by the view's
			// position to get overlay coordinates.
			Rectangle repaintRect = ((PageView)view).getPageTransform().createTransformedShape(viewSelShape).getBounds();
			repaintRect.x += view.getX();
			repaintRect.y += view.getY();
			return repaintRect;
		}
		return null;
	}

	private void selectLine(MouseEvent e)
	{
		if (startPoint == null || selecting)
			return;

		// Falls back to the page under the pointer when the press did not set one.
		if (pageIndex == -1)
			pageIndex = viewer.getPageIndexAt(e.getX(), e.getY());
		if (pageIndex == -1)
			return;
		endPoint.x = e.getX();
		endPoint.y = e.getY();
		IPDFPage page = viewer.getDocument().getIPage(pageIndex);
		JComponent view = viewer.getPageView(pageIndex + 1);
		dragPoint = toPagePoint(page, view, endPoint);
		ensureTextModel((PageView)view);
		if (textModel == null)
			return;
		// Clicks away from text clear the state instead of selecting.
		if (textModel.isNearText(dragPoint, 10)) {
			TextSelection textSelection = textModel.selectLine(dragPoint);
			selections.put(pageIndex, textSelection);
			((PageView)view).setSelection(textSelection);
			Shape shape = textSelection.getViewSelectionShape();
			Rectangle repaintArea = toComponentSpace(view, shape.getBounds()).getBounds();
			// Grown by 2 pixels so the highlight's edges are repainted too.
			repaintArea.grow(2, 2);
			if (highlightBounds != null)
			{
				view.repaint(repaintArea.union(highlightBounds));
			}
			else
			{
				view.repaint(repaintArea);
			}
			highlightBounds = repaintArea;
			// An empty line is dropped from the map, so hasSelection and copy ignore it.
			if (textSelection.getText().length() == 0)
				clearSelectionState();
		} else {
			clearSelectionState();
		}
	}

	/**
	 * Same flow as selectLine, but selects the word under the double-click.
	 */
	private void selectWord(MouseEvent e)
	{
		if (startPoint == null || selecting)
			return;

		if (pageIndex == -1)
			pageIndex = viewer.getPageIndexAt(e.getX(), e.getY());
		if (pageIndex == -1)
			return;
		endPoint.x = e.getX();
		endPoint.y = e.getY();
		IPDFPage page = viewer.getDocument().getIPage(pageIndex);
		JComponent view = viewer.getPageView(pageIndex + 1);
		dragPoint = toPagePoint(page, view, endPoint);
		ensureTextModel((PageView)view);
		if (textModel == null)
			return;
		if (textModel.isNearText(dragPoint, 10)) {
			TextSelection wordSelection = textModel.selectWord(dragPoint);
			selections.put(pageIndex, textModel.selectWord(dragPoint));
			((PageView)view).setSelection(wordSelection);
			Shape shape = wordSelection.getViewSelectionShape();
			Rectangle repaintArea = toComponentSpace(view, shape.getBounds()).getBounds();
			repaintArea.grow(2, 2);
			if (highlightBounds != null)
			{
				view.repaint(repaintArea.union(highlightBounds));
			}
			else
			{
				view.repaint(repaintArea);
			}
			highlightBounds = repaintArea;
			if (wordSelection.getText().length() == 0)
				clearSelectionState();
		} 
		else {
			clearSelectionState();
		}
	}
	
	/**
	 * Loads the text model once per page view; on PDFException it stays null, callers return
	 * early, and the next call tries again.
	 */
	private PageText ensureTextModel(PageView pv) {
		if (pv != pageView) {
			textModel = null;
			pageView = pv;
		}
		
		if (textModel == null) {
			try {
				textModel = pv.getPageObjects();
			}
			catch (PDFException e) {
				// ignore exception, textModel will be null
				LicenseValidator.debugPrint("failed to create text model: " + e);
			}
		}
		return textModel;
	}

	@Override
	public void dragSelection(MouseEvent e) {
		// In rectangle mode the base class draws the marquee instead.
		if (selecting) {
			super.dragSelection(e);
			return;
		}
			
		if (startPoint == null)
			return;

		if (pageIndex == -1)
			pageIndex = viewer.getPageIndexAt(e.getX(), e.getY());
		if (pageIndex == -1)
			return;
		
		endPoint.x = e.getX();
		endPoint.y = e.getY();

		if (autoScroll) {
			overlay.scrollRectToVisible(new Rectangle(endPoint.x, endPoint.y, 1, 1));
		}


		IPDFPage page = viewer.getDocument().getIPage(pageIndex);
		JComponent view = viewer.getPageView(pageIndex + 1);
		ensureTextModel((PageView)view);
		if (textModel == null)
			return;
		int pia = viewer.getPageIndexAt(e.getX(), e.getY());
		if (pageIndex != pia && pia != -1)
			endPoint = new Point(pia < pageIndex ? view.getX() : view.getWidth(), pia < pageIndex ? view.getY() : view.getY() + view.getHeight());
		TextSelection rangeSelection = textModel.selectRange(dragPoint, toPagePoint(page, view, endPoint));
		selections.put(pageIndex, rangeSelection);
		((PageView)view).setSelection(rangeSelection);
		Shape shape = rangeSelection.getViewSelectionShape();
		Rectangle repaintArea = toComponentSpace(view, shape.getBounds()).getBounds();
		repaintArea.grow(2, 2);
		if (highlightBounds != null)
		{
			view.repaint(repaintArea.union(highlightBounds));
		}
		else
		{
			view.repaint(repaintArea);
		}
		highlightBounds = repaintArea;
		// Switches to the page under the pointer: returning to the anchor page restores the
		// anchor, moving further down starts the range at the new page's top, and moving up starts
		// it at its bottom.
		if (pageIndex != pia && pia != -1) {
			if (pia == anchorPageIndex)
			{
				dragPoint = anchorPoint;
			}
			else
			{
				IPDFPage newPage = viewer.getDocument().getIPage(pia);
				view = viewer.getPageView(pia + 1);
				dragPoint = toPagePoint(newPage, view, new Point(pia > anchorPageIndex ? view.getX() : view.getWidth(), pia > anchorPageIndex ? view.getY() : view.getY() + view.getHeight()));
			}
			// The new page's old highlight bounds are kept so the next repaint erases them.
			if (selections.containsKey(pia))
			{
				TextSelection oldSelection = selections.get(pia);
				Rectangle repaintRect2 = toComponentSpace(view, oldSelection.getViewSelectionShape().getBounds()).getBounds();
				repaintRect2.grow(2, 2);
				highlightBounds = repaintRect2;
			}
			pageIndex = pia;
		}
	}
	
	@Override
	public void paintSelection(Graphics2D g2d)
	{
		// The marquee is painted only while a rectangle drag is in progress.
		if (selecting && mouseDown) {
			super.paintSelection(g2d);
		}
	}
	/**
	 * True when Ctrl or Meta is pressed with the shortcut bit set; AWT includes a modifier key's
	 * own bit on its press and drops it on release, which isReleaseKey relies on.
	 */
	private boolean isShortcutPressed(KeyEvent e)
	{
		int keyCode = e.getKeyCode(); 
		if (keyCode == KeyEvent.VK_CONTROL || keyCode == KeyEvent.VK_META)
			if ((e.getModifiers() & menuShortcutMask) != 0)
				return true;
		return false;
	}

	@Override
	public void handleKeyPressed(KeyEvent e)
	{
		// Menu-shortcut+T is ignored in both key handlers.
		if (e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() && e.getKeyCode() == KeyEvent.VK_T)
			return;

		if (isShortcutPressed(e))
		{
			modifierHeld = true;
			// In sticky rectangle mode, pressing the shortcut returns to text-flow selection until
			// it is released; otherwise it starts a one-off rectangle selection when the mouse is
			// up.
			if (rectangleMode)
			{
				resetCursor();
			}
			else if (canStartRectSelect())
			{
				setRectangleMode(false);
			}
			return;
		}
		else if (!rectangleMode) {
			resetCursor();
		}

		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			// Escape cancels unless the viewer's title equals this tool's toString value.
			if (!StringUtil.areEqual(toString(), ViewerActions.getTitle(viewer)))
				cancelSelection();
		}
	}
	
	private boolean canStartRectSelect()
	{
		if (!modifierHeld)
			return false;
		if (mouseDown)
			return false;
		return true;
	}
	
	private boolean isIdle()
	{
		if (mouseDown)
			return false;
		if (modifierHeld)
			return false;
		return true;
	}

	/**
	 * Does nothing while already selecting. The cursor hotspot scales from (6, 10) on a 24-pixel
	 * design, so a 48-pixel cursor gets (12, 20).
	 */
	public void setRectangleMode(boolean rectangleMode)
	{
		if (selecting)
			return;
		selecting = true;
		this.rectangleMode = rectangleMode;
		int selectedCurIconSize = IconSizes.snapToMultiple(IconSizes.scaleForView(24, viewer), 6);
		overlay.setCursor(IconSizes.createCursor(selectCursorRect, selectedCurIconSize, new Point((int) (6 * selectedCurIconSize / 24.0), (int) (10 * selectedCurIconSize / 24.0))));
	}
	
	public boolean isRectangleMode() {
		return rectangleMode;
	}
	
	/**
	 * Leaves the cursor as it is.
	 */
	public void endRectSelection()
	{
		rectangleMode = false;
		selecting = false;
	}
	
	/**
	 * Selects each page's whole view area; pages without text are skipped, and a PDFException
	 * stops the loop, keeping the pages selected before it.
	 */
	public void selectAllPages() {

		pageIndex = viewer.getCurrentPageNumber() - 1;
		boolean hasTextEmptyPage = false;

		for (int i = 0; i < viewer.getDocument().getPageCount(); i++) {
			JComponent view = viewer.getPageView(i + 1);
			IPDFPage page = viewer.getDocument().getIPage(i);
			
			if (handleTextPage(page, false)) {
				hasTextEmptyPage = true;
			} 
			else {
				try {
					Rectangle2D pageRect = new Rectangle2D.Double(view.getX(), view.getY(),
							view.getWidth(), view.getHeight());
					pageRect = toPageSpace(page, view, pageRect);
	
					TextSelection selection = ((PageView)view).selectArea(pageRect);
					selections.put(i, selection);
				} catch (PDFException e) {
					MessageDialog2.showErrorWithException(viewer, getToolTitle(), e.getMessage(), e);
					return;
				}
				// A null selection here, when selectArea found nothing, would end the loop with an
				// exception.
				Shape viewSelShape = selections.get(i).getViewSelectionShape();
				Rectangle repaintRect = toComponentSpace(view, viewSelShape.getBounds()).getBounds();
				repaintRect.grow(2, 2);
				view.repaint(repaintRect);
			}
		}
		
		// Afterwards the locking ToolHandler gets onHide if any page had no text.
		if(hasTextEmptyPage  && viewer.getClientProperty(ToolHandler.LOCK) != null) {
			ToolHandler handler = (ToolHandler)viewer.getClientProperty(ToolHandler.LOCK);
			handler.onHide();
		}
	}

	private boolean isReleaseKey(KeyEvent e)
	{
		int keyCode = e.getKeyCode(); 
		if (keyCode == KeyEvent.VK_CONTROL || keyCode == KeyEvent.VK_META)
			if ((e.getModifiers() & menuShortcutMask) == 0)
				return true;
		return false;
	}

	@Override
	public void handleKeyReleased(KeyEvent e)
	{
		if (e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() && e.getKeyCode() == KeyEvent.VK_T)
			return;

		if (isReleaseKey(e)) {
			modifierHeld = false;
			if (rectangleMode)
			{
				// Restores rectangle mode after a shortcut press switched it off.
				setRectangleMode(rectangleMode);
			}
			else if (isIdle())
			{
				resetCursor();
			}
			return;
		} else {
			super.handleKeyReleased(e);
		}
	}
	
	/**
	 * Acts only in rectangle mode, leaving it and restoring the text cursor.
	 */
	private void resetCursor()
	{
		if (selecting)
		{
			selecting = false;
			overlay.setCursor(createSelectCursor());
		}
	}
	
	private Cursor createSelectCursor()
	{
		int selectedCurIconSize = IconSizes.snapToMultiple(IconSizes.scaleForView(24, viewer), 6);
		return IconSizes.createCursor(selectCursor, selectedCurIconSize, new Point((int) (6 * selectedCurIconSize / 24.0), (int) (10 * selectedCurIconSize / 24.0)));
	}

	protected HashMap<Integer, TextSelection> getSelections() {
		return selections;
	}
	
	/**
	 * True if any page's entry is valid, even when other entries are null or empty.
	 */
	protected boolean hasSelection()
	{
		Iterator<TextSelection> iter = selections.values().iterator();
		while(iter.hasNext()) {
			TextSelection selection = iter.next();
			if (isValidSelection(selection))
				return true;
		}

		return false;
	}
	
	/**
	 * A selection counts only with non-empty text and at least one quadrilateral.
	 */
	protected boolean isValidSelection(TextSelection selection)
	{
		if(selection == null 
				|| selection.getText() == null 
				|| selection.getText().length() <= 0
				|| selection.getPDFQuadrilaterals().size() <= 0)
			return false;
		
		return true;
	}
	
	@Override
	protected String getToolTitle()
	{
		return Messages.bundle.getString("SelectText");
	}
	
	@Override
	public String toString()
	{
		return "StartSelect"; //$NON-NLS-1$
	}
	
	@Override
	public void refreshCursor()
	{
		int cursorSize = IconSizes.snapToMultiple(IconSizes.scaleForView(24, viewer), 6);
		// The Rect name is checked first because "SelectCursorRect" also contains "SelectCursor".
		if (overlay.getCursor().getName().contains(selectCursorRect))
		{
			overlay.setCursor(IconSizes.createCursor(selectCursorRect, cursorSize, new Point((int) (6 * cursorSize / 24.0), (int) (10 * cursorSize / 24.0))));
		}
		else if (overlay.getCursor().getName().contains(selectCursor))
		{
			overlay.setCursor(IconSizes.createCursor(selectCursor, cursorSize, new Point((int) (6 * cursorSize / 24.0), (int) (10 * cursorSize / 24.0))));
		}
	}
}
