package com.solvalio.rendering.watermark;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.io.ColorMode;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.QualityFilter;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.RenderHints;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.viewer.ViewerActions;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.document.BasePage;
import com.solvalio.util.LicenseValidator;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PageRenderer {
	
	/**
	 * The hard coded width and height of the tiles that are displayed for each page.
	 */
	public static int pageWidth = 648, pageHeight = 400;

	/**
	 * The same tile size under the names the page views use.
	 */
	public static final int TILE_WIDTH = 648, TILE_HEIGHT = 400;
	
	/**
	 * The thread count used for rendering
	 */
	private static final int threadCount = computeThreadCount();
	
	/**
	 * Static fields initialise in textual order, and the constructor of instance reads this and
	 * threadCount. Declared below instance, they would still be 0 when it runs.
	 */
	private static final int cacheSizeMB = computeCacheSize();

	/**
	 * The instance of this class.
	 */
	private static final PageRenderer instance = new PageRenderer();

	/**
	 * The cache for the images
	 */
	protected final PageImageCache cache;

	/**
	 * The thread pool executor used to schedule render tasks.
	 */
	protected final ThreadPoolExecutor executor;

	/**
	 * A set of tile ids which correlate to tiles currently being drawn. This set is checked prior to new tiles
	 * being scheduled to ensure we don't schedule multiple tasks for the same tile.
	 */
	protected final Set<Integer> pendingTiles = Collections.synchronizedSet(new HashSet<Integer>());

	/**
	 * The pools are static and shared by all instances. Every access locks on the list itself.
	 */
	private static LinkedList<BufferedImage> imagePool = new LinkedList<BufferedImage>();
	private static LinkedList<ColorConvertOp> converterPool = new LinkedList<ColorConvertOp>();
	/**
	 * White with zero alpha, used with the Src composite so a tile is cleared to fully
	 * transparent.
	 */
	private static final Color transparent = new Color(255, 255, 255, 0);
	private static final Color white = new Color(0xff, 0xff, 0xff);

	private Color overlayColor = null;
	private boolean hintsEnabled;
	private ColorSpace colorSpace = null;
	/**
	 * Passed to each QualityFilter; -1 until setQuality is called.
	 */
	private int quality = -1;
	
	/**
	 * Returns an instance of the page renderer.
	 * @return
	 */
	public static PageRenderer getInstance() {
		return instance;
	}

	/**
	 * Creates a new instance of the page renderer.
	 */
	protected PageRenderer(){
		cache = new PageImageCache(cacheSizeMB, pageWidth, pageHeight);


		// Create a new thread factory that produces appropriately named daemon threads
		// with normal priority.
		NamedThreadFactory threadFactory = new NamedThreadFactory("rendering", Thread.NORM_PRIORITY);

		// Create the executor; the pool size depends on the number of processors
		executor = new ThreadPoolExecutor(threadCount, threadCount, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory, new ThreadPoolExecutor.DiscardPolicy()) {
			// Every submitted task is wrapped in a TileTask that keeps its tile, so
			// cancelQueuedTiles can find queued tiles. The queue is unbounded, so the discard
			// policy only drops tasks once the executor is shut down.
			protected RunnableFuture<Object> newTaskFor(Runnable runnable, Object value) {
				return new TileTask(runnable, value);
			}
		};
		// Idle threads end after 5 seconds, and new ones are created on the next submit.
		executor.allowCoreThreadTimeOut(true);
	}

	/**
	 * Schedules a new render task for the given tile and page.
	 * @param tile
	 * @param page
	 */
	public synchronized void scheduleTile(CacheEntry tile, PageView page) {
		// The check, add and submit run under the executor lock, so clearQueue and
		// cancelQueuedTiles never see a half-scheduled tile.
		synchronized (executor) {
			// A tile whose id is already pending is not scheduled twice.
			if (pendingTiles.contains(tile.id))
				return;

			pendingTiles.add(tile.id);
			executor.submit(createTask(tile, page));
		}
	}

	/**
	 * Creates a new rendering task for the given tile/page.
	 * @param tile
	 * @param page
	 * @return
	 */
	protected Runnable createTask(CacheEntry tile, PageView page) {
		return new RenderTask(tile, page);
	}

	/**
	 * Paints the given tile.
	 * @param g
	 * @param tile
	 * @param factor
	 * @param trans
	 */
	public void paintTile(Graphics2D g, CacheEntry tile, double factor, double trans) {
		cache.drawEntry(g, tile, factor, trans);
	}

	/**
	 * Releases the tile, returning it to the cache.
	 * @param tile
	 */
	public void releaseTile(CacheEntry tile) {
		cache.touch(tile);

	}

	/**
	 * Gets an array of all tiles in the cache.
	 * @return
	 */
	public CacheEntry[] getTiles() {
		return cache.getEntries();
	}

	/**
	 * Paints additional items on the page
	 * @param g
	 * @param page
	 */
	public void paintPage(Graphics2D g, IPDFPage page) {}

	/**
	 * Discards a tile from the cache.
	 * @param entry
	 */
	public synchronized void addTile(CacheEntry entry) {		
		cache.discard(entry);
	}

	public synchronized void clearQueue() {
		synchronized (executor) {
			// Tasks dropped here never run, so their finally never removes their ids. pendingTiles
			// must be cleared too, or those tiles could never be scheduled again.
			executor.getQueue().clear();
			pendingTiles.clear();
		}
	}

	public synchronized void reset(PdfViewerPanel viewer) {
		clearQueue();
		cache.discardForSession(viewer);
	}

	/**
	 * Returns the page cache
	 * @return
	 */
	public Object getCache() {
		return cache;
	}

	/**
	 * Marks the queued tiles of the given page as discarded.
	 * @param page
	 */
	public void cancelQueuedTiles(PageView page) {
		synchronized (executor) {
			for (Runnable runnable : executor.getQueue()) {
				// Queued tasks are only flagged; they stay queued and return early in run when
				// discard is set.
				if (runnable instanceof TileTask && ((TileTask) runnable).tile.getPage() == page)
					((TileTask) runnable).tile.setDiscard(true);
			}
		}
	}

	/**
	 * Discards the cached tiles of the given page.
	 * @param page
	 */
	public synchronized void discardPage(PageView page) {
		cache.discardForPage(page);
	}


	/**
	 * The task that performs the actual rendering.
	 */
	protected class RenderTask implements Runnable {
		protected CacheEntry tile;
		protected PageView page;

		/**
		 * Creates a new instance of the render task
		 * @param tile The tile to render
		 * @param page The page view the tile is on
		 */
		public RenderTask(CacheEntry tile, PageView page) {
			this.tile = tile;
			this.page = page;
		}

		/**
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			try {
				// A tile that already has an image and is not dirty is not rendered again.
				if (tile.getImage() != null && !tile.isDirty())
					return;
				
				if (!page.isTileVisible(tile) || tile.isDiscard())
					return;

				// Skip tiles made for a scale the page no longer has
				double rt = page.getRenderScale();
				// Exact double comparison: any change of scale since the tile was made skips it.
				if (rt != tile.getScale())
					return;

				BufferedImage result = cache.acquireImage();
				BufferedImage clientImage = borrowImage();

				// borrowImage gives null when no non-sRGB color space is set; painting then goes
				// straight into the cache image.
				if (clientImage == null)
					clientImage = result;

				ContentProcessor cp = new ContentProcessor(clientImage);
				Graphics2D g = cp.graphics;
				// Src replaces pixels rather than blending, so earlier content and alpha are wiped
				// before SrcOver painting starts.
				g.setComposite(AlphaComposite.Src);
				g.setColor(transparent);
				g.fillRect(0, 0, pageWidth, pageHeight);
				g.setComposite(AlphaComposite.SrcOver);

				double factor = ViewerActions.getScale(page.getViewerContext());
				g.scale(factor, factor);
				
				g.setRenderingHint(RenderHints.KEY_ANTIALIAS, RenderHints.VALUE_ANTIALIAS_ON);

				if (hintsEnabled)
					g.setRenderingHint(RenderHints.KEY_TEXT_ANTIALIAS, RenderHints.VALUE_TEXT_ANTIALIAS_ON);

				if (ColorMode.isStrokeNormalized())
					g.setRenderingHint(RenderHints.KEY_STROKE_CONTROL, RenderHints.VALUE_STROKE_NORMALIZE);
				
				// The offsets serve as clip width and height, in the scaled tile space.
				g.setClip(new Rectangle2D.Float(0, 0, tile.getOffsetX(), tile.getOffsetY()));
				g.translate(-tile.getBounds().x, -tile.getBounds().y);
				g.transform(page.getPageTransform());
				
				// Antialiasing is switched off while painting into an image that is not sRGB
				if (!clientImage.getColorModel().getColorSpace().isCS_sRGB())
					PDFRenderHints.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
				
				// A copy of the graphics is made before painting, for the highlights painted afterwards
				Graphics2D markUpGraphics = null;
				if (PlatformUtils.isSpecialEnvironment())
					markUpGraphics = (Graphics2D) g.create();
				
				IPDFPage page2 = page.getShownPage();
				if (page2 instanceof BasePage){
					((BasePage)page2).paintPageContent(cp, false, true);
				} else {
					page2.paintPage(g);
				}
					
				
				if (!clientImage.getColorModel().getColorSpace().isCS_sRGB()){
					PDFRenderHints.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				}
				
				if (PlatformUtils.isSpecialEnvironment() && page.getShownPage() instanceof BasePage)
					((BasePage)page.getShownPage()).paintHighlights(markUpGraphics);

				BufferedImage origImage = clientImage;
				// Direct path: white is painted behind the content with DstOver at identity, so
				// transparent areas end up white. The other path flattens onto white in its own
				// color space.
				if (clientImage == result){
					g.setClip(null);				
					g.setTransform(ContentProcessor.IDENTITY);
					g.setComposite(AlphaComposite.DstOver);
					g.setColor(white);
					g.fillRect(0, 0, clientImage.getWidth(), clientImage.getHeight());
				} else {
					clientImage = PageRenderer.this.flattenAlpha(clientImage);
				}
				
				// Post rendering
				QualityFilter compressor = new QualityFilter(quality);
				if (compressor.appliesTo(clientImage)){
					clientImage = compressor.filter(clientImage, null);
				}

				// The flattened image is converted into the cache image. Only the borrowed alpha
				// image goes back to the pool.
				if (clientImage != result){
					ColorConvertOp convOp = borrowConverter();
					convOp.filter(clientImage, result);
					returnConverter(convOp);
					if (origImage != result)
						returnImage(origImage);
				}

				// The tint is applied to the cache image after conversion, and only when the
				// filter allows it.
				if (overlayColor != null){
					if (compressor.allowsTint(clientImage)){
						tint(overlayColor, result);
					}
				}

				tile.setImage(result);
				cache.put(tile);

				paintPage(g, page.getShownPage());
				
				// Dirty is cleared only after the image is in the cache. On failure the tile stays
				// dirty.
				tile.setDirty(false);
								
				page.repaintRegion(tile.getBounds());

			}
			catch (Throwable ex) {
				LicenseValidator.logThrowable(ex);
			} finally {
				// Runs on every exit path, including early returns and errors, so the tile can be
				// scheduled again.
				pendingTiles.remove(tile.id);
			}
		}
		
		/**
		 * Only the first tint-length components are changed, and alpha is kept. CMYK uses
		 * 1-(1-t)(1-p): t=0.5, p=0.2 gives 0.6. Other spaces multiply: 1.0×0.5 gives 0.5.
		 */
		private void tint (Color tint, BufferedImage image){
			float [] tintComps = tint.getRGBColorComponents(null);
			
			Object jobPixel = null;
			WritableRaster jobRaster = image.getRaster();
			ColorModel jobModel = image.getColorModel();
			float [] pixelComps = new float [image.getColorModel().getNumComponents()];
			
			int ncs = jobModel.getColorSpace().getType();
			boolean isCmyk = ncs == ColorSpace.TYPE_CMYK;
			
			for (int h = 0; h < image.getHeight(); h++){
				for (int w = 0; w < image.getWidth(); w++){
					jobPixel = jobRaster.getDataElements(w, h, jobPixel);
					jobModel.getNormalizedComponents(jobPixel, pixelComps, 0);

					if (isCmyk){
						for (int c = 0; c < tintComps.length; c++){
							pixelComps[c] = 1 - ((1 - tintComps[c]) * (1 - pixelComps[c]));
						}
					} else {
						for (int c = 0; c < tintComps.length; c++){
							pixelComps[c] *= tintComps[c];
						}
					}
					
					jobModel.getDataElements(pixelComps, 0, jobPixel);
					jobRaster.setDataElements(w, h, jobPixel);
				}
			}
		}
	}


	/**
	 * Sets up any initial values.
	 */
	public void setup() {
	}

	/**
	 * Disposes various resources.
	 */
	public void dispose() {
		cache.clear();
	}


	public void verifyImage () throws PDFException {
		BufferedImage bi = borrowImage();
		if (bi != null){
			bi.createGraphics();
		}
	}

	/**
	 * Chooses the number of rendering threads from availableProcessors().
	 * 
	 * @return
	 * 		Number of threads we want to allow for rendering.
	 */
	private static int computeThreadCount () {
		// Example: 8 processors gives 3 threads, and 32 gives 6.
		int threadCount;
		
		int processors = Runtime.getRuntime().availableProcessors();
		
		if (processors <= 2)
			threadCount = 1;
		else if (processors <= 4)
			threadCount = 2;
		else if (processors <= 8)
			threadCount = 3;
		else if (processors <= 16)
			threadCount = 4;
		else 
			threadCount = 6;
		
		return threadCount;
	}
	
	private static int computeCacheSize () {
		// Cache size in MB, chosen from the maximum heap size in MB
		int max = (int) (Runtime.getRuntime().maxMemory() / 1048576L);
		if (PlatformUtils.isRetina())
			max = max / 4;
		
		if (max >= 120)
			return 48;
		if (max >= 90)
			return 32;
		return 20;
	}
	
	

	private ColorConvertOp borrowConverter(){
		synchronized (converterPool){
			if (converterPool.size() == 0){
				// A ColorConvertOp with no profiles converts between the source and destination
				// spaces given to filter.
				return new ColorConvertOp(null);
			}
			return converterPool.removeFirst();
		}
	}
	
	private void returnConverter(ColorConvertOp convOp){
		synchronized (converterPool){
			converterPool.add(convOp);			
		}
	}
	
	private BufferedImage borrowImage(){
		synchronized(imagePool){
			// Null for no space or sRGB tells run to paint directly into the cache image.
			if (colorSpace == null || colorSpace.isCS_sRGB())
				return null;

			if (imagePool.size() == 0){
				int transferType = DataBuffer.TYPE_BYTE;
				// Gray spaces other than ColorConverter.GRAY_SPACE get 16-bit samples; all others
				// get 8-bit samples.
				if (colorSpace.getType() == ColorSpace.TYPE_GRAY && colorSpace != ColorConverter.GRAY_SPACE)
					transferType = DataBuffer.TYPE_SHORT;
				
				
				ColorModel cm = new ComponentColorModel(colorSpace,
						true,
						false,
						Transparency.TRANSLUCENT,
						transferType);
				
				WritableRaster wr = cm.createCompatibleWritableRaster(pageWidth, pageHeight);
				return new BufferedImage(cm, wr, false, null);
			}
			return imagePool.removeFirst();
		}
	}
	
	private void returnImage(BufferedImage img){
		synchronized (imagePool){
			imagePool.add(img);
		}
	}
	
	public void setColorSpace(ColorSpace cs, boolean hints, Color overlayColor){
		synchronized (imagePool){
			// Overlay and hints are updated even when the color space is unchanged.
			this.overlayColor = overlayColor;
			this.hintsEnabled = hints;

			if (cs != null && cs.equals(colorSpace))
				return;
			colorSpace = cs;
			
			// sRGB is stored as null so borrowImage takes the direct path.
			if (colorSpace != null && colorSpace.isCS_sRGB())
				colorSpace = null;
				
			// Pooled images carry the old color model, so they are dropped.
			imagePool.clear();
		}
	}
	
	public void setQuality(int quality){
		this.quality = quality;
	}
	
	/**
	 * Composites onto white and returns an opaque 8-bit image in the same space. Gray 0.0 at alpha
	 * 0.25 gives 0.75. CMYK ink 1.0 at alpha 0.25 gives 0.25.
	 */
	private BufferedImage flattenAlpha(BufferedImage img){
		int w = img.getWidth();
		int h = img.getHeight();
		
		boolean isCmyk = img.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_CMYK;
		ColorModel cm = img.getColorModel();
		
		ColorSpace cs = cm.getColorSpace();
		ColorModel flatModel = new ComponentColorModel(cs, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		
		WritableRaster flatRaster = flatModel.createCompatibleWritableRaster(w, h);
		
		WritableRaster imgRaster = img.getRaster();
		
		int numColorComps = cm.getNumColorComponents();
		
		Object dstPixel = null;
		Object srcPixel = null;
		float [] normPixel = new float [cm.getNumComponents()];
		float [] flatPixel = new float [numColorComps];
		
		for (int y = 0; y < h; y++){
			for (int x = 0; x < w; x++){
				srcPixel = imgRaster.getDataElements(x, y, srcPixel);
				cm.getNormalizedComponents(srcPixel, normPixel, 0);

				// Alpha follows the color components in a ComponentColorModel.
				float a = normPixel[numColorComps];
				
				for (int c = 0; c < numColorComps; c++){
					if (isCmyk){
						flatPixel[c] = 1 - ((1 - normPixel[c]) * a + (1 - a));		
					} else {
						flatPixel[c] = normPixel[c] * a + (1 - a);
					}
				}

				dstPixel = flatModel.getDataElements(flatPixel, 0, dstPixel);
				flatRaster.setDataElements(x, y, dstPixel);
			}
		}
		
		return new BufferedImage(flatModel, flatRaster, false, null);
	}
	
	/**
	 * A future task that keeps the tile of its render task.
	 */
	protected class TileTask extends FutureTask<Object> {
		final CacheEntry tile;

		/**
		 * Creates a new instance of the tile task
		 * @param runnable
		 * @param result
		 */
		private TileTask(Runnable runnable, Object result) {
			super(runnable, result);

			// The tile is null when the runnable is not a RenderTask.
			if (runnable instanceof RenderTask)
				this.tile = ((RenderTask) runnable).tile;
			else
				tile = null;
		}
	}

	public boolean isCacheEnabled() {
		return false;
	}
	

	/*
	 * The operations under the names the page views use.
	 */

	/** The shared renderer; the same as getInstance. */
	public static PageRenderer createDefault() {
		return getInstance();
	}

	/** The object that guards the cached tiles: the tile cache, whose methods lock on itself. */
	public Object getLock() {
		return cache;
	}

	public boolean isActive() {
		return isCacheEnabled();
	}

	public CacheEntry[] getEntries() {
		return getTiles();
	}

	public void drawEntry(Graphics2D g, CacheEntry tile, double factor, double trans) {
		paintTile(g, tile, factor, trans);
	}

	public void queue(CacheEntry tile, PageView page) {
		scheduleTile(tile, page);
	}

	/** Keeps a finished tile in the cache (it counts as recently used). */
	public void dequeue(CacheEntry tile) {
		releaseTile(tile);
	}

	/** Drops the render jobs that have not started. */
	public void clear() {
		clearQueue();
	}

	/** Marks the queued tiles of the page as discarded. */
	public void cleanup(PageView page) {
		cancelQueuedTiles(page);
	}

	/** Removes the tile from the cache. */
	public void removeEntry(CacheEntry tile) {
		addTile(tile);
	}

	/** Removes all cached tiles of the page. */
	public void release(PageView page) {
		discardPage(page);
	}
}
