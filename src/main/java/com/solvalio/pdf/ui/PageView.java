package com.solvalio.pdf.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.actions.UriAction;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.WidgetAnnotation;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.action.AnnotationComponent;
import com.solvalio.pdf.action.ButtonWidget;
import com.solvalio.pdf.annotation.components.FieldComponent;
import com.solvalio.pdf.action.FileAttachmentComponent;
import com.solvalio.pdf.annotation.components.OverlayComponent;
import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.regions.PageHitTester;
import com.solvalio.pdf.textflow.PageText;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.form.field.AcroForm;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.DisplayColors;
import com.solvalio.pdf.io.PageFocusPolicy;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io.UrlPatterns;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.viewer.TextSelector;
import com.solvalio.viewer.ViewerActions;
import com.solvalio.rb.document.BasePage;
import com.solvalio.rb.g.attachments.PageListContainer;
import com.solvalio.rendering.watermark.CacheEntry;
import com.solvalio.rendering.watermark.PageRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Page component that paints its page through a shared tile cache when there is one, and otherwise
 * draws it directly. It hosts annotation, widget and link components as children. It also keeps
 * the current text selection and a list of highlighted search hits.
 */
public class PageView extends ZoomableComponent implements TextSelector {

	protected IPDFPage page;
	private TextSelection selection;
	// Widgets are visible by default.
	private boolean widgetsVisible = true;

	private boolean invertColors = false;

	// Current list of tiles we are drawing
	private Vector<CacheEntry> tiles;
	protected PageRenderer tileCache;
	private final PdfViewerPanel viewer;
	private Rectangle lastBounds = new Rectangle();
	private long lastTileTime = 0;

	// These tell us if we've already loaded the annotations from
	// the page object
	private boolean annotationsLoaded = false;
	private boolean textMarkersShown = false;

	private Shape highlightShape;

	private static class PageBorder implements Border {
		/**
		 * Zero insets, so the border takes no layout space and the page content keeps its full
		 * model bounds.
		 */
		private final Insets borderInsets = new Insets(0, 0, 0, 0);

		private final float borderWidth = 0.005f;

		private final BasicStroke borderStroke = new BasicStroke(borderWidth);
		private final Color borderColor = new Color(204, 204, 204);
		private final Rectangle2D.Double borderRect = new Rectangle2D.Double();

		@Override
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			Graphics2D g2d = (Graphics2D)g;
			g2d.setStroke(borderStroke);
			g2d.setColor(borderColor);
			// The rectangle is pulled back by the stroke width and shrunk by a quarter pixel so
			// the outline falls inside the component bounds rather than being clipped at the right
			// and bottom edges.
			borderRect.setRect(x - borderWidth, y - borderWidth, width - 0.25f, height - 0.25f);
			g2d.draw(borderRect);
		}

		@Override
		public boolean isBorderOpaque() {
			return true;
		}

		@Override
		public Insets getBorderInsets(Component c) {
			return borderInsets;
		}
	}

	private Vector<? extends TextPosition> selections = null;
	public static Color blackColor = Color.black;
	public static Color whiteColor = Color.white;
	public static final Color selectionColor = new Color(25, 140, 235, 45);

	private static final Border PAGE_BORDER = new PageBorder();

	/**
	 * Creates a new PageView for the given IPDFPage
	 */
	public PageView(IPDFPage page, PdfViewerPanel document, boolean allowEdits, PageRenderer tiles) {
		this.page = page;
		this.tileCache = tiles;
		viewer = document;

		this.setBorder(PAGE_BORDER);
		setModelBounds(new Rectangle(0, 0, (int)this.page.getDisplayWidth(), (int)this.page.getDisplayHeight()));

		// Set up the focus cycling.
		this.setFocusCycleRoot(true);
		setFocusTraversalPolicy(new PageFocusPolicy(this));
		setRotation(Math.toRadians(page.getPageRotation()));
	}

	public void rotate(int rotateTo) {
		setModelBounds(new Rectangle(0, 0, (int)page.getDisplayWidth(), (int)page.getDisplayHeight()));
		setRotation(Math.toRadians(rotateTo + page.getPageRotation()));
		revalidate();
	}

	// this is final because we need to do various things
	// prior to this
	@Override
	public final void paintComponent(Graphics g) {
		// Annotations and text markers are created lazily here, so a page that is never painted
		// never builds its child components.
		loadAnnotations();		// load annotations just prior to painting if we haven't already done so
		addTextMarkers();		// color in/create text markers

		if (tileCache != null) {
			paintTiles(g);
		} else {
			// No tile caches, this is pretty expensive, so try to avoid it!
			paintPage(g);
		}
	}

	private void paintTiles(Graphics g) {
		g.setColor(DisplayColors.isForceColors() ? DisplayColors.getBackgroundColor().getColor() : Color.white);
		g.fillRect(0, 0, getWidth(), getHeight());

		Graphics2D g2d = (Graphics2D)g.create();

		// Drawing holds the cache lock so that setScale, refreshTiles and invalidateTilesIn cannot
		// clear or requeue entries while they are being drawn.
		synchronized (tileCache.getLock()) {
			drawTiles(g2d);
		}

		// Selection, search hits and inversion are drawn in page space, so the page transform is
		// applied only when one of them will paint.
		if (hasSelection() || invertColors || selections != null) {
			g2d.transform(getPageTransform());
			g2d.setClip(g2d.getClip());
		}

		if (hasSelection()) {
			// XOR with black over white inverts the pixels under the selection. A second fill with
			// the same shape restores them.
			g2d.setXORMode(blackColor);
			g2d.setColor(whiteColor);
			g2d.fill(getSelectionShape());
		}

		if (selections != null) {
			g2d.setPaintMode();

			g2d.setColor(selectionColor);
			for (TextPosition textPos : selections) {
				// The active selection is skipped because it is already drawn by the XOR pass
				// above. Filling it again would tint it twice.
				if (textPos != selection) {
					g2d.fill(textPos.getViewSelectionShape());
				}
			}
		}

		if (highlightShape != null) {
			// The highlight shape is in PDF coordinates, so it uses a fresh graphics with the view
			// transform instead of g2d, which may already carry the page transform.
			Graphics2D g2 = (Graphics2D)g.create();
			g2.transform(getViewTransform());

			g2.setStroke(new BasicStroke(2f));
			g2.setColor(new Color(120, 160, 215, 51));
			g2.fill(highlightShape);
			g2.setColor(new Color(120, 160, 215, 204));
			g2.draw(highlightShape);
		}

		// Inversion is done last so it also inverts the selection and hit overlays. XOR white over
		// the whole clip flips every color.
		if (invertColors) {
			g2d.setXORMode(Color.white);
			g2d.setColor(Color.black);
			Rectangle r = g2d.getClipBounds();
			g2d.fillRect(r.x, r.y, r.width, r.height);
		}
	}

	/**
	 * Callers must check hasSelection first; getLastSelection may return null.
	 */
	private Shape getSelectionShape() {
		assert hasSelection();

		return getLastSelection().getViewSelectionShape();
	}

	private void paintPage(Graphics g) {
		Graphics2D g2d = (Graphics2D)g.create();
		AffineTransform origXForm = g2d.getTransform();
		g2d.transform(getPageTransform());

		page.paintPage(g2d);

		if (hasSelection()) {
			// The transform is reset and reapplied because page.paintPage may leave g2d's
			// transform changed.
			g2d.setTransform(origXForm);
			g2d.transform(getPageTransform());

			g2d.setXORMode(blackColor);
			g2d.setColor(whiteColor);
			g2d.fill(getSelectionShape());
		}

		if (invertColors) {
			g2d.setXORMode(Color.white);
			g2d.setColor(Color.black);
			g2d.fill(new Rectangle2D.Double(page.getDisplayX(), page.getDisplayY(), page.getDisplayWidth(), page.getDisplayHeight()));
		}

	}

	// Orders tiles by priority for painting; shared so we don't keep recreating the object
	private static TileOrder tileOrder = new TileOrder();
	private static class TileOrder implements Comparator<CacheEntry> {
		@Override
		public int compare(CacheEntry e1, CacheEntry e2) {
			// Lower priority values sort first, so they are painted first and higher priority
			// tiles are painted over them.
			return (e1.priority < e2.priority) ? -1 : e1.priority == e2.priority ? 0 : 1;
		}
	}

	private void drawTiles(Graphics2D g) {
		Rectangle clip = g.getClipBounds();
		Rectangle overlapsRect = new Rectangle();

		double currScale = ViewerActions.getScale(getViewerContext());

		//
		// Draw this page's cached tiles first
		//
		CacheEntry[] entries = tileCache.getEntries();
		Arrays.sort(entries, tileOrder);

		for (CacheEntry entry : entries) {
			BufferedImage img = entry.getImage();

			// The cache is shared by all pages, so entries for other pages and tiles that have not
			// finished rendering are skipped.
			if (entry.getPage() != this || img == null) {
				continue;
			}

			// A tile rendered at a different scale is still drawn, stretched by this ratio, until
			// a fresh tile replaces it. For example, a tile made at 1.0 shown at 1.5 has its
			// bounds multiplied by 1.5 for the clip test.
			double factor = scale / entry.getScale();

			if (factor != 1.0) {
				overlapsRect.setBounds((int)(entry.getBounds().x * factor), (int)(entry.getBounds().y * factor), (int)(entry.getBounds().width * factor), (int)(entry.getBounds().height * factor));
			} else {
				overlapsRect.setBounds(entry.getBounds());
			}

			if (overlapsRect.intersects(clip)) {
				tileCache.drawEntry(g, entry, factor, currScale);
			}
		}

		// get all tiles.  Note, this returns ALL tiles, including
		// skipped tiles if they don't match the current size
		Vector<CacheEntry> tiles = getTiles();
		for (CacheEntry cacheEntry : tiles) {
			if (cacheEntry.getBounds().intersects(clip)) {
				// If this is a null image or the tile is dirty, then we queue up a job.
				if (cacheEntry.getImage() == null || cacheEntry.isDirty()) {
					tileCache.queue(cacheEntry, this);
				} else {
					// The other tiles, we go ahead and get it out of the job queue
					tileCache.dequeue(cacheEntry);
				}
			}
		}
	}

	@Override
	public void setRotation(double newrot) {
		// Tile geometry depends on rotation, so the tile layout is rebuilt on the next paint.
		clearTiles();
		super.setRotation(newrot);
	}

	@Override
	public void setScale(double newscale) {
		// We clear out the tile cache here
		if (tileCache != null && tileCache.isActive()) {
			// The layout and the cache are cleared together under the cache lock, so painting
			// never mixes tiles from the old and new scales.
			synchronized (tileCache.getLock()) {
				clearTiles();
				tileCache.clear();
			}
		}

		super.setScale(newscale);
	}

	public synchronized void clearTiles() {
		tiles = null;
	}

	private synchronized Vector<CacheEntry> getTiles() {
		int w = this.getWidth();
		int h = this.getHeight();

		// The layout is rebuilt only when it was cleared or the component size changed.
		if (tiles == null || lastBounds.width != w || lastBounds.height != h) {
			// if the last time this was called was less than a second ago, we call cleanup
			// to reduce the number of wasted tiles that have been started up but
			// shouldn't be
			if (System.currentTimeMillis() - lastTileTime < 1000) {
				tileCache.cleanup(this);
			}
			lastTileTime = System.currentTimeMillis();

			lastBounds = this.getBounds();

			// Build up the list of Tiles to paint
			tiles = new Vector<>();

			double currScale = ViewerActions.getScale(getViewerContext());

			// Determine the size of the tile in terms of the page
			float tileModelWidth = (float)(PageRenderer.TILE_WIDTH / currScale);
			float tileModelHeight = (float)(PageRenderer.TILE_HEIGHT / currScale);

			// The integer tile size is used for layout and the float size for model extent. For
			// example, TILE_WIDTH 256 at scale 3 gives 85 px with a model width of 85.33.
			int tileWidth = (int)(PageRenderer.TILE_WIDTH / currScale);
			int tileHeight = (int)(PageRenderer.TILE_HEIGHT / currScale);

			// find out the number of tiles we need in the x and y
			int tilesAcross = (int)Math.ceil(w / (double)tileWidth);
			int tilesDown = (int)Math.ceil(h / (double)tileHeight);

			for (int y = 0; y < tilesDown; y++) {
				for (int x = 0; x < tilesAcross; x++) {
					int startWidth = x * tileWidth;
					int startHeight = y * tileHeight;

					// use min here to avoid right and bottom tiles that are too large
					Rectangle r = new Rectangle(startWidth, startHeight, Math.min(tileWidth, w - startWidth), Math.min(tileHeight, h - startHeight));

					tiles.add(new CacheEntry(this, r, tileModelWidth, tileModelHeight, scale));
				}
			}
		}

		return tiles;
	}

	public void refreshTiles() {
		if (tileCache == null) {
			// without tiles the page is painted straight from its content
			repaint();
			return;
		}

		synchronized (tileCache.getLock()) {
		synchronized (this) {
			CacheEntry entries[] = tileCache.getEntries();

			for (int i = 0; i < entries.length; i++) {
				CacheEntry entry = entries[i];

				if (entry == null || entry.getPage() != this) {
					continue;
				}

				// Entries in the current layout are marked dirty and rerendered. Entries left over
				// from an older layout are dropped.
				if (tiles != null && tiles.contains(entry)) {
					entry.setDirty(true);
					tileCache.queue(entry, this);
				} else {
					tileCache.removeEntry(entry);
				}
			}
		}
		}
	}

	public void invalidateTilesIn(Rectangle r) {
		if (tileCache == null) {
			return;
		}

		synchronized (tileCache.getLock()) {
		synchronized (this) {
			CacheEntry entries[] = tileCache.getEntries();

			for (int i = 0; i < entries.length; i++) {
				CacheEntry entry = entries[i];

				if (entry == null || entry.getPage() != this) {
					continue;
				}

				if (tiles != null && tiles.contains(entry)) {
					// Only tiles overlapping r are rerendered. r is in the same coordinates as the
					// tile bounds.
					if (entry.getBounds().intersects(r)) {
						entry.setDirty(true);
						tileCache.queue(entry, this);
					}
				} else {
					tileCache.removeEntry(entry);
				}
			}
		}
		}
	}

	/**
	 * Removes the widget components from this page.
	 */
	public void removeWidgets() {
		Component[] components = this.getComponents();
		if (components == null)
			return;

		for (int i = 0; i < components.length; i++) {
			Component component = components[i];

			if (component instanceof WidgetComponent) {
				this.remove(component);
			}
		}
	}

	public void removeOtherComponents() {
		Component[] components = this.getComponents();
		if (components == null)
			return;

		for (int i = 0; i < components.length; i++) {
			Component component = components[i];

			// Form widgets, buttons, attachments and fields are kept. Every other child, such as
			// link areas and markup annotations, is removed.
			if (component instanceof WidgetComponent || component instanceof AnnotationComponent && ((AnnotationComponent)component).getAnnotation() instanceof WidgetAnnotation || component instanceof ButtonWidget || component instanceof FileAttachmentComponent || component instanceof FieldComponent) {
				continue;
			}

			this.remove(component);
		}
	}

	/**
	 * Used by the ui to determine that the widgets for this page are visible
	 */
	public boolean getWidgetsVisible() {
		return widgetsVisible;
	}

	/**
	 * Used by the ui to set the widgets visibility for this page
	 */
	public void setWidgetsVisible(boolean widgetsVisible) {
		this.widgetsVisible = widgetsVisible;

		Component[] components = this.getComponents();
		if (components == null)
			return;

		for (int i = 0; i < components.length; i++) {
			Component component = components[i];

			// Form-type components and overlays keep their own visibility. The flag only affects
			// other annotation components.
			if (!(component instanceof WidgetComponent) && !(component instanceof ButtonWidget) && !(component instanceof FileAttachmentComponent) && !(component instanceof FieldComponent) && !(component instanceof PageOverlay)
					&& !(component instanceof OverlayComponent))

				component.setVisible(widgetsVisible);

		}
	}

	/**
	 * This will move the focus to the page.
	 */
	public void focusPage() {
		this.grabFocus();
	}

	final synchronized public void addAnnotations(Vector<Annotation> vAnnotations, PdfViewerPanel document, boolean allowEdit) {
		if (vAnnotations == null)
			return;

		Vector<Annotation> annotToAdd = new Vector<Annotation>();
		for (int i = 0; i < vAnnotations.size(); i++) {
			PdfAnnotation annot = (PdfAnnotation)vAnnotations.get(i);
			{
				// Skip replies unless they are standalone or part of a state model.
				if (annot.hasReply() && !annot.isReplyGroup() && annot.getDictionary().getValue("StateModel") == null) {
					continue;
				}
			}

			if (annot.getComponent() == null) {
				annotToAdd.add(annot);
			} else if (!this.isAncestorOf(annot.getComponent())) {
				if (annot.getComponent().getParent() == null)
					this.addChild((AbstractWidget)annot.getComponent(), 0);
			}
		}

		if (annotToAdd.size() > 0) {
			addAnnotationComponents(annotToAdd, document, allowEdit);
		}
	}

	protected boolean canAddAnnotations() {
		return true;
	}

	public final void addAnnotationComponents(Vector<Annotation> vAnnotations, PdfViewerPanel document, boolean allowEdit) {
		if (vAnnotations == null || vAnnotations.size() <= 0 || !canAddAnnotations())
			return;

		Point2D.Double pageOffset = new Point2D.Double(page.getDisplayX(), page.getDisplayY());
		if (document != null) {
			// Components are added in form tab order, so focus traversal follows it.
			vAnnotations = PageFocusPolicy.sortByTabOrder(vAnnotations, (AcroForm)document.getForm(), page.getTabbingOrder(), page.getPageRotation());
		}

		for (int i = 0; i < vAnnotations.size(); i++) {
			PdfAnnotation annotation = (PdfAnnotation)vAnnotations.get(i);
			{
				// Skip replies unless they are standalone or part of a state model.
				if (annotation.hasReply() && !annotation.isReplyGroup() && annotation.getDictionary().getValue("StateModel") == null) {
					continue;
				}
			}

			AbstractWidget comp = createAnnotationComponent(annotation, pageOffset, document);

			if (comp != null) {
				comp.setPopupEnabled(allowsEditing());
				annotation.setComponent(comp);
				annotation.updateVisibility(allowEdit);
				addChild(comp, 0);
				// This dereferences document, so a WidgetComponent needs a non-null document.
				if (comp instanceof WidgetComponent) {
					((WidgetComponent)comp).setShowFocusFrame(document.isFocusFrameShown());
				}
			}
		}
	}

	private synchronized void addTextMarkers() {
		if (viewer == null) {
			return;
		}

		if (viewer.isLinkDetectionEnabled()) {
			// Link detection runs once per page until removeTextMarkers resets the flag.
			if (textMarkersShown) {
				return;
			}
			textMarkersShown = true;

			// The button list is captured on the calling thread. The background thread then reads
			// only this snapshot and does not touch the Swing children.
			List<Component> buttons = Arrays.stream(getComponents()).filter(c -> c instanceof ButtonWidget).collect(Collectors.toList());

			// Search the page text for links in the background and add link areas on the event thread
			new Thread() {
				@Override
				public void run() {
					try {
						BasePage page2 = (BasePage)getPdfPage();
						Vector textSelections = page2.findTextByPattern(UrlPatterns.URL_PATTERN);
						if (textSelections.size() > 0) {
							// Components are added on the event thread, since Swing containers
							// must not be changed from the worker thread.
							SwingUtilities.invokeLater(() -> {
								Point2D.Double pageOffset = new Point2D.Double(page2.getDisplayX(), page2.getDisplayY());

								for (TextPosition ts : (Vector<TextPosition>)textSelections) {
									Rectangle2D docSelBbox = ts.getPDFSelectionShape().getBounds2D();

									// The hit box is moved from document to page-relative
									// coordinates so it can be compared with the button bounds.
									Rectangle2D.Double pageSel = new Rectangle2D.Double(
											docSelBbox.getX() - pageOffset.getX(),
											docSelBbox.getY() - pageOffset.getY(),
											docSelBbox.getWidth(), docSelBbox.getHeight());

									// Text already covered by an existing link button gets no
									// extra link area.
									if (buttons.stream().anyMatch(b -> ((ButtonWidget) b).getModelBounds().intersects(pageSel))) {
										continue;
									}

									LinkAreaComponent comp = new LinkAreaComponent(viewer, docSelBbox, pageOffset, new UriAction(ts.getText()));
									addChild(comp, 0);
								}
							});
						}
					} catch (PDFException e) {
						LicenseValidator.logThrowable(e);
					}
				}
			}.start();
		}
	}

	public void removeTextMarkers() {
		if (!textMarkersShown) {
			return;
		}

		for (Component component : getComponents()) {
			if (component instanceof LinkAreaComponent) {
				remove(component);
			}
		}

		textMarkersShown = false;
	}

	/**
	 * Create an annotation component for the given PdfAnnotation
	 */
	protected AbstractWidget createAnnotationComponent(PdfAnnotation annotation, Point2D pageOffset, PdfViewerPanel document) {
		return (AbstractWidget)annotation.createComponent(pageOffset, document);
	}

	/**
	 * This allows subclasses to specify if the annotation components get their popups enabled.
	 */
	protected boolean allowsEditing() {
		return true;
	}

	public IPDFPage getPdfPage() {
		return page;
	}

	/**
	 * @return the 1-based number of the page shown by this view
	 */
	public int getPageNumber() {
		return page.getPageIndex() + 1;
	}

	/**
	 * @return the scale tiles of this page are rendered at (the page's zoom factor)
	 */
	public double getRenderScale() {
		return getScale();
	}

	/**
	 * The page shown by this view (same as getPdfPage).
	 */
	public IPDFPage getDisplayPage() {
		return page;
	}

	/**
	 * The page shown by this view (same as getPdfPage).
	 */
	public IPDFPage getShownPage() {
		return page;
	}

	/**
	 * The rotation of this view in radians, including the page's own rotation.
	 */
	public double getRotationRadians() {
		return getRotation();
	}

	public int getPageRotation() {
		return page.getPageRotation();
	}

	@Override
	public void setSelection(TextSelection selection) {
		this.selection = selection;
	}

	@Override
	public TextSelection getSelection() {
		//When the selection is retrieved, automatically reset the selection
		TextSelection existingselection = selection;
		selection = null;
		if (existingselection != null) {
			AffineTransform pageunborken = getPageTransform();
			Shape roi = existingselection.getViewSelectionShape();
			Rectangle bounds = pageunborken.createTransformedShape(roi.getBounds()).getBounds();
			bounds.grow(10, 10);
			this.paintImmediately(bounds);
		}
		return existingselection;
	}

	//This is the last selection that was made, it's retrieved without causing remove the selection. 
	/**
	 * Removes the current text selection of this page and repaints it.
	 */
	public void clearSelection() {
		if (selection != null) {
			selection = null;
			repaint();
		}
	}

	@Override
	public boolean getEnabled() {
		return isEnabled();
	}

	@Override
	public TextSelection getLastSelection() {
		return selection;
	}

	@Override
	public TextSelection selectBetween(Point2D topleft, Point2D bottomright) throws PDFException {
		selection = page.getTextWithCursors(topleft, bottomright);
		return selection;
	}

	@Override
	public TextSelection selectArea(Rectangle2D r) throws PDFException {
		selection = ((BasePage)page).selectTextInArea(r, false);
		return selection;
	}

	public AffineTransform getPageTransform() {
		// The page's own rotation is subtracted because getRotation already includes it (see the
		// constructor and rotate).
		return StringUtil.createTransform(getRotation() - Math.toRadians(page.getPageRotation()), getEffectiveScale(), StringUtil.getPageWidth(page), StringUtil.getPageHeight(page)).transform;
	}

	@Override
	public void setInvertColors(boolean invertColors) {
		this.invertColors = invertColors;

		if (viewer != null) {
			SelectionController selectionController;
			((PageListContainer)viewer.getPageContainer()).refreshPage(page, page.getPageIndex());

			NavigatorOverlay pageModelController = ClientProperties.getPageModel(viewer);
			if (pageModelController != null) {
				pageModelController.updatePage(this);
			}

			selectionController = ClientProperties.getPageState(viewer);
			if (selectionController != null) {
				selectionController.selectPage(this);
			}
		}

		repaint();
	}

	@Override
	public boolean isInvertColors() {
		return invertColors;
	}

	/**
	 * The display state of this view that a copy of it (such as the loupe) takes over: whether
	 * the page is shown with inverted colors.
	 */
	public boolean getViewState() {
		return invertColors;
	}

	/**
	 * Takes over the display state of another view (see getViewState).
	 */
	public void setViewState(boolean viewState) {
		if (invertColors != viewState) {
			setInvertColors(viewState);
		}
	}

	public AffineTransform getDisplayTransform() {
		double offset = ((BasePage)getPdfPage()).getMediaBox().getHeight() + ((BasePage)getPdfPage()).getMediaBox().getY();
		// Flips y about the media box top, turning PDF bottom-up coordinates into top-down
		// coordinates.
		AffineTransform pdf2view = new AffineTransform(1, 0, 0, -1, 0, offset);
		pdf2view.concatenate(getInverseTransform());
		return pdf2view;
	}

	public AffineTransform getViewTransform() {
		AffineTransform view2pageTransform = new AffineTransform(getTransform());

		double offset = ((BasePage)getPdfPage()).getMediaBox().getHeight() + ((BasePage)getPdfPage()).getMediaBox().getY();
		AffineTransform pdf2view = new AffineTransform(1, 0, 0, -1, 0, offset);

		view2pageTransform.concatenate(pdf2view);
		return view2pageTransform;
	}

	@Override
	public PdfViewerPanel getDocumentModel() {
		return viewer;
	}

	public PdfViewerPanel getViewerContext() {
		return viewer;
	}

	/**
	 * Determine if the given tile is currently visible in the viewport for this page
	 */
	public boolean isTileVisible(CacheEntry tile) {
		// The tile bounds are component-relative, so they are shifted by this page's position
		// before being tested against the viewport.
		Rectangle viewRect = getDocumentModel().getScrollPane().getViewport().getViewRect();
		
		Rectangle r = this.getBounds();
		return viewRect.intersects(tile.getBounds().x + r.x, tile.getBounds().y + r.y, tile.getBounds().width, tile.getBounds().height);
	}

	/**
	 * Release the tile cache for this PageView, removing all of the associated image tiles.
	 */
	public void releaseTileCache() {
		if (tileCache != null) {
			tileCache.release(this);
		}
	}

	public PageText getPageObjects() throws PDFException {
		return ((BasePage)page).getTextLayer();
	}

	/**
	 * Returns the page drawer of the underlying page.
	 */
	public PageHitTester getPageResources() throws PDFException {
		return ((BasePage)page).getPageDrawer();
	}

	/**
	 * Scale the tiles to the given new scale.
	 */
	public void scaleTiles(double newScale) {
		Vector<CacheEntry> tiles = getTiles();
		for (int i = 0; i < tiles.size(); i++)
			tiles.get(i).setScale(newScale);
	}

	public void repaintRegion(Rectangle r) {
		// The region is sent to the root pane in this page's parent coordinates and widened by one
		// pixel to cover the right and bottom edges.
		RepaintManager.currentManager(this).addDirtyRegion(getDocumentModel().getRootPane(), r.x + getX(), r.y + getY(), r.width + 1, r.height + 1);
	}

	public synchronized void loadAnnotations() {
		// Loading is put off while the viewer has a selection. The flag stays false, so a later
		// paint retries.
		if (ViewerActions.hasSelection(viewer)) {
			return;
		}

		if (!annotationsLoaded) {
			annotationsLoaded = true;

			try {
				final Vector<Annotation> annotations = page.getAnnotations();

				// Components are added directly on the event thread, otherwise the work is posted
				// to it.
				if (SwingUtilities.isEventDispatchThread()) {
					addAnnotationComponents(annotations, viewer, viewer != null ? viewer.isEditingAllowed() : true);
					return;
				}

				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						addAnnotationComponents(annotations, viewer, viewer != null ? viewer.isEditingAllowed() : true);
					}
				});
			} catch (PDFException e) {
				LicenseValidator.logThrowable(e);
			} catch (Exception e) {
				LicenseValidator.logThrowable(e);
			}
		}
	}

	public boolean getAnnotationsLoaded() {
		return annotationsLoaded;
	}

	public void setTileCache(PageRenderer tileCache) {
		this.tileCache = tileCache;
	}

	public void setHighlightShape(Shape highlightShape) {
		this.highlightShape = highlightShape;
	}

	public Point convertToPage(Component fromComponent, Point pt) {
		Point pagept = SwingUtilities.convertPoint(fromComponent, pt, this);
		getInverseTransform().transform(pagept, pagept);
		// After the inverse view transform, the display origin is added to give page display
		// coordinates.
		AffineTransform.getTranslateInstance(getPdfPage().getDisplayX(), getPdfPage().getDisplayY()).transform(pagept, pagept);
		return pagept;
	}

	public void setSelections(Vector<? extends TextPosition> queriedTextPositions) {
		selections = queriedTextPositions;
		repaint();
	}

	public void removeSelection(TextPosition removeSelTextPos) {
		if (selections != null) {
			selections.remove(removeSelTextPos);
			repaint();
		}
	}

	private boolean hasSelection() {
		if (selection != null) {
			return true;
		}
		return false;
	}
}
