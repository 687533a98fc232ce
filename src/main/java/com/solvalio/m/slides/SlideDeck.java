/*
 * Represents an opened presentation package: the constructor parses the main document part once,
 * and the getters derive slides, layouts, masters, the theme and images from it on demand. Slides,
 * layouts and masters are built with this deck, and the master adapter calls back into it for
 * images and geometry. Images are cached per part name in three maps: image sources, decoded
 * images and crops. These caches are plain HashMaps and lazily filled fields, filled without
 * synchronization.
 */
package com.solvalio.m.slides;

import com.solvalio.SpreadsheetException;
import com.solvalio.drawing.model.ColorScheme;
import com.solvalio.drawing.model.ParagraphLookup;
import com.solvalio.font2.FontResolver;
import com.solvalio.packaging.PackageException;
import com.solvalio.layout.AbstractImageSource;
import com.solvalio.layout.ImageSource;
import com.solvalio.presentation.render.model.Length;
import com.solvalio.presentation.render.model.PartResolver;
import com.solvalio.presentation.render.model.ShapeSize;
import com.solvalio.presentation.render.model.SlideData;
import com.solvalio.presentation.render.model.SlideMasterData;
import com.solvalio.presentation.render.model.SlideParser;
import com.solvalio.office.OfficeException;
import com.solvalio.office.PowerPointConvertOptions;
import com.solvalio.ooxml.packaging.DocumentPackage;
import com.solvalio.ooxml.geometry.PresetShapeGeometry;
import com.solvalio.ooxml.geometry.ShapeOutline;
import com.solvalio.ooxml.geometry.ShapeParams;
import com.solvalio.ooxml.geometry.ShapeRequest;
import com.solvalio.ooxml.packaging.PackagePart;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.JpegImageSource;
import com.solvalio.presentation.slide.Presentation;
import com.solvalio.presentation.slide.Slide;
import com.solvalio.presentation.slide.SlideLayout;
import com.solvalio.presentation.slide.SlideMaster;
import com.solvalio.util.LicenseValidator;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class SlideDeck implements Presentation {

	/**
	 * Parsed main document part; it is the source of the slide ids, the slide size and the default
	 * text styles.
	 */
	private SlideData presentation;
	private List <Slide> slides = null;
	private SlideParser styleInfo;
	private DocumentPackage packageReader;
	private PresetShapeGeometry themeFactory;
	private FontResolver context;
	private PowerPointConvertOptions convertOptions;
	/**
	 * Keyed by the value of getPartName(), not by the part object, unlike the layout and master
	 * caches below.
	 */
	private Map<org.apache.poi.openxml4j.opc.PackagePart, ImageSource> paintCache = new HashMap<org.apache.poi.openxml4j.opc.PackagePart, ImageSource>();
	private Map<org.apache.poi.openxml4j.opc.PackagePart, BufferedImage> imageCache = new HashMap<org.apache.poi.openxml4j.opc.PackagePart, BufferedImage>();
	/**
	 * Crops per part name; each map also holds the full image under its own bounds once the image
	 * is decoded.
	 */
	private Map<org.apache.poi.openxml4j.opc.PackagePart, Map<Rectangle2D, BufferedImage>> imageRegionCache = new HashMap<org.apache.poi.openxml4j.opc.PackagePart, Map<Rectangle2D, BufferedImage>>();

	

	/* Theme colors */
	private ColorScheme theme = null;
	/**
	 * Marks that theme loading was attempted, so a package without a theme part is searched only
	 * once and then keeps returning null.
	 */
	private boolean themeLoaded = false;
	
	private ParagraphLookup masterStyles = null;
	/**
	 * Layouts by part object, filled by getLayout; layoutCache below holds masters, filled by
	 * getMaster.
	 */
	private Map<PackagePart,SlideLayout> slideCache = new HashMap<PackagePart, SlideLayout>();
	private Map<PackagePart,SlideMaster> layoutCache = new HashMap<PackagePart, SlideMaster>();


	public SlideDeck(DocumentPackage packageReader, SlideParser parser, FontResolver context, PowerPointConvertOptions convertOptions) throws IOException, SpreadsheetException {
		this.themeFactory = PresetShapeGeometry.getInstance();
		this.packageReader = packageReader;
		InputStream presentationStream = packageReader.getMainDocumentPart().getInputStream();
		this.styleInfo = parser;
		this.presentation = parser.parseSlide(presentationStream);
		this.context = context;
		this.convertOptions = convertOptions;
	}


	@Override
	public Slide getSlide(String id) throws PackageException, IOException {
		// Unlike getSlides, this parses the slide again and returns a new SlideImpl on every call,
		// not an entry of the cached list.
		PackagePart part = packageReader.getMainDocumentPart().getRelatedPart(id);
		
		SlideMasterData slideSource = styleInfo.parseMaster(part.getInputStream());
		return new SlideImpl(slideSource, this, part, styleInfo);
	}


	@Override
	public List<Slide> getSlides() throws SpreadsheetException, PackageException, IOException {
		// Built once on the first call; later calls return the same list, so changes made to it
		// persist across calls.
		if (slides == null) {
			List ids = presentation.getSlideIds();
			slides = new ArrayList<Slide>();
			PackagePart presentationReader = packageReader.getMainDocumentPart();
			
			// Slide order follows the id order of the main part; each id is a relationship id
			// resolved against that part.
			for (String id : (List<String>) ids) {
				PackagePart part = presentationReader.getRelatedPart(id);
				
				SlideMasterData slideSource = styleInfo.parseMaster(part.getInputStream());
				slides.add(new SlideImpl(slideSource, this, part, styleInfo));
			}
		}
		
		return slides;
	}


	@Override
	public Dimension getSize() {
		
		ShapeSize size = presentation.getSlideSize();
		
		Length width = size.getWidth();
		Length height = size.getHeight();
		
		// A missing dimension defaults to 612 points; a present one is rounded, so 540.4 points
		// becomes 540.
		int w = width!=null?Math.round(width.toPoints()):612;
		int h = height!=null?Math.round(height.toPoints()):612;
		
		return new Dimension(w, h);
	}


	@Override
	public byte[] getImageData(PackagePart part) {
		return readBytes(part);
	}

	public static byte [] readBytes(PackagePart part) {
		
		if (part == null) {
			return null;
		}
		
		// Copies in 4096-byte chunks until read returns -1; a zero-length read simply loops again.
		try (InputStream stream = part.getInputStream()) {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			
			byte [] chunk = new byte[4096];
			int length = 0;
			while (length != -1) {
				length = stream.read(chunk);
				if (length > 0) {
					buffer.write(chunk, 0, length);
				}
			}
			
			return buffer.toByteArray();
		} catch (IOException e) {
			// If this call returns instead of throwing, the method falls through and returns null,
			// as it does for a null part.
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
		}
		return null;
	}
	
	/**
	 * Image source that reads its bytes from the package part on each getData call; all of its
	 * size getters report 0.
	 */
	private static class EmbeddedImage extends AbstractImageSource{
		private PackagePart part;

		public EmbeddedImage(PackagePart part, FontResolver context) {
			super(context);
			this.part = part;
		}


		@Override
		public String getMimeType() {
			return part.getPartName().getContentType();
		}


		@Override
		public byte[] getData() {
			return readBytes(part);
		}


		@Override
		public String getImageName() {
			return part.getPartName().getPartName().getExtension();
		}

		@Override
		public int getWidth() {
			return 0;
		}

		@Override
		public int getHeight() {
			return 0;
		}

		@Override
		public int getOriginalWidth() {
			return 0;
		}

		@Override
		public int getOriginalHeight() {
			return 0;
		}
	}


	@Override
	public ImageSource getImageSource(PackagePart part) {
		org.apache.poi.openxml4j.opc.PackagePart name = part.getPartName();

		// Lookups use the part name, so a later request for the same name reuses the first
		// EmbeddedImage.
		ImageSource imageSource = paintCache.get(name);
		if (imageSource == null) {
			imageSource = new EmbeddedImage(part, context);
			paintCache.put(name, imageSource);
		}

		return imageSource;
	}


	@Override
	public BufferedImage getCroppedImage(PackagePart part, float[] srcRect) throws PDFException {

		// Must run first: it decodes the image and fills imageCache, which the next line reads. An
		// image that decodes to null leaves imageCache empty, and this method then returns null.
		Map<Rectangle2D, BufferedImage> cropCache = getCropCache(part);

		BufferedImage image = imageCache.get(part.getPartName());
		if (image == null) {
			return null;
		}

		Rectangle2D.Float cropBounds = null;
		// srcRect holds the left, top, right and bottom insets as fractions of the image size. For
		// a 200-pixel-wide image with left 0.1 and right 0.25, x is 20 and maxX is 150, a width of
		// 130. Negative insets are clamped to the image edges.
		if (srcRect != null) {
			float x = Math.max(0, image.getWidth() * srcRect[0]);
			float maxX = Math.min(image.getWidth(), image.getWidth() * (1 - srcRect[2]));
			float y = Math.max(0, image.getHeight() * srcRect[1]);
			float maxY = Math.min(image.getHeight(), image.getHeight() * (1 - srcRect[3]));

			if (x <= maxX && y <= maxY) {
				cropBounds = new Rectangle2D.Float(x, y, maxX - x, maxY - y);
			}
		}
		// No srcRect, or insets that cross (x past maxX or y past maxY), selects the whole image,
		// which getCropCache already stored, so the lookup below returns the original.
		if (cropBounds == null) {
			cropBounds = new Rectangle2D.Float(0, 0, image.getWidth(), image.getHeight());
		}

		BufferedImage cropped = cropCache.get(cropBounds);
		if (cropped != null) {
			return cropped;
		}

		// Rounding can push the size past the edge, so width and height are capped at what remains
		// from x and y. A crop starting on or beyond the far edge returns null and is not cached.
		int x = Math.round(cropBounds.x);
		int y = Math.round(cropBounds.y);
		if (x >= 0 && x < image.getWidth() && y >= 0 && y < image.getHeight()) {
			cropped = image.getSubimage(x, y,
					Math.min(Math.round(cropBounds.width), image.getWidth() - x),
					Math.min(Math.round(cropBounds.height), image.getHeight() - y));
			cropCache.put(cropBounds, cropped);
			return cropped;
		}

		return null;
	}


	private Map<Rectangle2D, BufferedImage> getCropCache(PackagePart part) throws PDFException {
		org.apache.poi.openxml4j.opc.PackagePart name = part.getPartName();

		Map<Rectangle2D, BufferedImage> cropCache = imageRegionCache.get(name);
		// The map is registered before decoding, so a failed or null decode is not retried on
		// later calls for this part name.
		if (cropCache == null) {
			cropCache = new HashMap<Rectangle2D, BufferedImage>();
			imageRegionCache.put(name, cropCache);
			BufferedImage image = decodeImage(getImageData(part));

			if (image != null) {
				imageCache.put(name, image);
				cropCache.put(new Rectangle2D.Float(0, 0, image.getWidth(), image.getHeight()), image);
			}
		}
		return cropCache;
	}


	private static BufferedImage decodeImage(byte[] imageData) throws PDFException {
		try {
			// ImageIO.read returns null rather than throwing when no reader matches, and in that
			// case the JPEG fallback is not tried.
			return ImageIO.read(new ByteArrayInputStream(imageData));
		} catch (Exception e) {
			try {
				return JpegImageSource.decodeImage(new ByteArrayInputStream(imageData));
			} catch (Exception e2) {
				e2.printStackTrace();
				throw new PDFException("Unable to read embedded image.", e2);
			}
		}
	}
	
	@Override
	public ShapeOutline getOutline(ShapeRequest request) {
		return this.themeFactory.createGeometry(request);
	}


	@Override
	public ShapeOutline getOutline(ShapeParams request) {
		return this.themeFactory.createGeometry(request);
	}


	@Override
	public ColorScheme getDocument() throws OfficeException, IOException {
		if (!themeLoaded) {
			themeLoaded = true;
			
			PackagePart part = packageReader.getMainDocumentPart().getFirstRelatedPart("http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme");
			if (part != null) {
				PartResolver parser = styleInfo.parseParts(part.getInputStream());
				theme = new ThemeColorResolver(parser);
			}
		}
		
		return theme;
	}


	@Override
	public ParagraphLookup getLookup() {

		// Computed once; a deck without default styles gets EMPTY_LOOKUP, so this method never
		// returns null.
		if (masterStyles == null) {

			com.solvalio.presentation.render.model.Slide masterSlide = presentation.getDefaultStyles();

			if (masterSlide == null) {
				masterStyles = ParagraphLookup.EMPTY_LOOKUP;
			} else {
				masterStyles = new LayoutResolver(masterSlide);
			}
		}

		return masterStyles;
	}


	@Override
	public SlideLayout getLayout(PackagePart partReader) throws PackageException, IOException {
		// Keyed by the part object, so the same part only shares a cached instance when the
		// identical PackagePart is passed in.
		SlideLayout slide = slideCache.get(partReader);

		// A miss parses the part and wraps it in a SlideContent; getMaster below does the same
		// with a SlideMasterAdapter.
		if (slide == null) {
			SlideMasterData slideSource = styleInfo.parseMaster(partReader.getInputStream());
			slide = new SlideContent(slideSource, styleInfo, partReader, this);
			slideCache.put(partReader, slide);
		}

		return slide;
	}


	@Override
	public SlideMaster getMaster(PackagePart partReader) throws PackageException, IOException {
		SlideMaster layout = layoutCache.get(partReader);

		if (layout == null) {
			SlideMasterData slideSource = styleInfo.parseMaster(partReader.getInputStream());
			layout = new SlideMasterAdapter(slideSource, styleInfo, partReader, this);
			layoutCache.put(partReader, layout);
		}

		return layout;
	}


	@Override
	public FontResolver getFontResolver() {
		return this.context;
	}

	@Override
	public PowerPointConvertOptions getConvertOptions() {
		return convertOptions;
	}


	@Override
	public List<String> getSlideIds() {
		return presentation.getSlideIds();
	}
}
