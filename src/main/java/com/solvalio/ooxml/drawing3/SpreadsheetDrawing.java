/*
 * Wraps a worksheet's drawing part and serves as both the drawing source and the resource provider
 * for its anchors. getAnchors turns each two-cell, one-cell or absolute anchor into an anchor
 * object and keeps the visible ones that start inside a requested cell range. getExtent finds the
 * furthest anchored cell. Images load from parts related to the package part given to
 * setPackagePart, which must be called before any image is read, and decoded images and their
 * crops are cached per path.
 */
package com.solvalio.ooxml.drawing3;

import com.solvalio.layout.ImageSource;
import com.solvalio.office.OfficeException;
import com.solvalio.ooxml.geometry.PresetShapeGeometry;
import com.solvalio.ooxml.geometry.ShapeOutline;
import com.solvalio.ooxml.geometry.ShapeParams;
import com.solvalio.ooxml.geometry.ShapeRequest;
import com.solvalio.ooxml.packaging.PackagePart;
import org.docx4j.dml.spreadsheetdrawing.CTAbsoluteAnchor;
import org.docx4j.dml.spreadsheetdrawing.CTDrawing;
import org.docx4j.dml.spreadsheetdrawing.CTMarker;
import org.docx4j.dml.spreadsheetdrawing.CTOneCellAnchor;
import org.docx4j.dml.spreadsheetdrawing.CTTwoCellAnchor;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.JpegImageSource;
import com.solvalio.sheet.Worksheet;
import com.solvalio.util.LicenseValidator;

import java.awt.Dimension;
import java.awt.geom.Point2D;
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

public class SpreadsheetDrawing implements DrawingSource, DrawingResources
{
	private CTDrawing drawing;
	private PackagePart packagePart;
	private PresetShapeGeometry theme;
	/**
	 * Holds decoded originals keyed by related-part path. A path whose image failed to decode has
	 * no entry.
	 */
	private Map<String, BufferedImage> images = new HashMap<String,BufferedImage>();
	/**
	 * Maps each path to its crops, keyed by the pixel rectangle, and the full-image rectangle maps
	 * to the original.
	 */
	private Map<String, Map<Rectangle2D,BufferedImage>> imageCrops = new HashMap<String, Map<Rectangle2D,BufferedImage>>();

	public SpreadsheetDrawing(CTDrawing drawing)
	{
		this.drawing = drawing;
		this.theme = PresetShapeGeometry.getInstance();
	}

	@Override
	public List<Renderable> getAnchors(int startRow, int startCol, int endRow, int endCol, Worksheet ws) throws OfficeException
	{
		List<Renderable> results = new ArrayList<Renderable>();
		// The region, in worksheet coordinates, that each anchor's top-left corner is tested
		// against.
		Rectangle2D targetBounds = ws.getBounds(startRow, startCol, endRow, endCol);

		for (Object sheetObj : drawing.getEGAnchor())
		{
			// Unknown anchor types leave this null, so they are skipped below if
			// LicenseValidator.rethrowIfDev returns.
			Anchor anchor = null;

			if (sheetObj instanceof CTTwoCellAnchor)
				anchor = new TwoCellAnchor((CTTwoCellAnchor) sheetObj, ws);
			else if (sheetObj instanceof CTOneCellAnchor)
				anchor = new OneCellAnchor((CTOneCellAnchor) sheetObj, ws);
			else if (sheetObj instanceof CTAbsoluteAnchor)
				anchor = new AbsoluteAnchor((CTAbsoluteAnchor) sheetObj, ws);
			else
				LicenseValidator.rethrowIfDev(new RuntimeException("Invalid or unknown Worksheet Drawing anchor encountered"));

			if (anchor == null || anchor.isHidden())
				continue;

			// Rectangle2D.contains excludes the right and bottom edges, so an anchor starting
			// exactly on such a border belongs to the next region, not to both.
			Rectangle2D sheetBounds = anchor.getBounds(ws);

			// Only anchors whose top-left corner lies inside the requested region are included.
			if (!targetBounds.contains(new Point2D.Double(sheetBounds.getX(), sheetBounds.getY())))
				continue;

			results.add(new AnchorPlacement(anchor, targetBounds, sheetBounds));
		}

		return results;
	}

	@Override
	public DrawingResources asSource()
	{
		return this;
	}

	@Override
	public byte[] getImageBytes(String path)
	{
		try
		{
			// packagePart must already be set. Read failures return null instead of throwing.
			PackagePart part = packagePart.getRelatedPart(path);
			if (part != null)
			{
				try (InputStream is = part.getInputStream())
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] b = new byte[4096];
					int n = 0;
					// Reads 4096-byte chunks until the end of the stream. A zero-length read
					// writes nothing and the loop continues.
					while (n != -1)
					{
						n = is.read(b);
						if (n > 0) baos.write(b, 0, n);
					}
					return baos.toByteArray();
				}
			}
		}
		catch (IOException ex)
		{
			// Ignore it
		}

		return null;
	}
	
	private Map<Rectangle2D, BufferedImage> getImageCrops(String image) throws PDFException
	{
		Map<Rectangle2D, BufferedImage> crops = imageCrops.get(image);
		if (crops == null)
		{
			crops = new HashMap<Rectangle2D, BufferedImage>();
			// The map is stored before decoding, so a path that fails to decode is not retried.
			// Later calls get the empty map, and getCroppedImage returns null.
			imageCrops.put(image, crops);
			
			byte[] data = getImageBytes(image);
			BufferedImage original = decodeImage(data);
			if (original != null)
			{
				images.put(image, original);
				// Seeding the full-size rectangle lets an uncropped request return the original
				// image directly.
				crops.put(new Rectangle2D.Float(0, 0, original.getWidth(), original.getHeight()), original);
			}
		}

		return crops;
	}

	/**
	 * Attempt to read the image data from the supplied stream using any registered ImageIO readers.  If this fails,
	 * try again with our own JPEG decoder.
	 */
	private static BufferedImage decodeImage(byte[] data) throws PDFException
	{
		try
		{
			// ImageIO.read returns null instead of throwing when no reader fits, so the JPEG
			// fallback runs only on an exception.
			return ImageIO.read(new ByteArrayInputStream(data));
		}
		catch (Exception ex)
		{
			// Fall back to our own JPEG decoder
			try
			{
				return JpegImageSource.decodeImage(new ByteArrayInputStream(data));
			}
			catch (Exception ex1)
			{
				ex1.printStackTrace();
				throw new PDFException("Unable to read embedded image.", ex1);
			}
		}
	}
	
	@Override
	public BufferedImage getCroppedImage(String path, float[] crop) throws PDFException
	{
		// Called first so that the original is loaded into images before it is looked up.
		Map<Rectangle2D, BufferedImage> crops = getImageCrops(path);
		BufferedImage img = images.get(path);
		if (img == null)
			return null;

		// Crop values are percentages trimmed from the left, top, right and bottom edges
		Rectangle2D.Float cropBounds = null;
		if (crop != null)
		{
			// Example: a 200 by 100 image with crop {10, 20, 10, 0} gives l=20, r=180, t=20 and
			// b=100, which is a 160 by 80 rectangle at (20,20).
			float l = img.getWidth() * (crop[0] / 100);
			float r = img.getWidth() * (1 - (crop[2] / 100));
			float t = img.getHeight() * (crop[1] / 100);
			float b = img.getHeight() * (1 - (crop[3] / 100));
			
			// If the trimmed edges cross, the crop falls back to the whole image.
			if (l <= r && t <= b)
				cropBounds = new Rectangle2D.Float(l, t, r - l, b - t);
		}
		if (cropBounds == null)
			cropBounds = new Rectangle2D.Float(0, 0, img.getWidth(), img.getHeight());
		
		// Rectangles compare by their coordinates, so a repeated identical crop of the same path
		// returns the cached subimage.
		BufferedImage cached = crops.get(cropBounds);
		if (cached != null)
			return cached;
		
		int x = Math.round(cropBounds.x);
		int y = Math.round(cropBounds.y);
		// A rounded origin outside the image gives null. Width and height are clamped so the
		// subimage stays inside the image.
		if (x < 0 || x >= img.getWidth() || y < 0 || y >= img.getHeight())
			return null;
		BufferedImage result = img.getSubimage(x, y, 
				Math.min(Math.round(cropBounds.width), img.getWidth() - x), Math.min(Math.round(cropBounds.height), img.getHeight() - y));
		
		crops.put(cropBounds, result);
		
		return result;
	}

	@Override
	public void setPackagePart(PackagePart part)
	{
		this.packagePart = part;
	}

	//================================================================
	// Shape Definition Styles
	//================================================================

	@Override
	public ShapeOutline getOutline(ShapeRequest request)
	{
		// Returns null only if the shared geometry instance is null.
		if (theme != null)
			return theme.createGeometry(request);
		return null;
	}

	@Override
	public ShapeOutline getOutline(ShapeParams request)
	{
		if (theme != null)
			return theme.createGeometry(request);
		return null;
	}

	@Override
	public Dimension getExtent(Worksheet worksheet)
	{
		// Stays -1 when there is no visible two-cell or one-cell anchor.
		int x = -1;
		int y = -1;
		for (Object sheetObj : drawing.getEGAnchor())
		{
			CTMarker from = null;
			CTMarker to = null;

			if (sheetObj instanceof CTTwoCellAnchor)
			{
				TwoCellAnchor anchor = new TwoCellAnchor((CTTwoCellAnchor) sheetObj, worksheet);
				if (anchor.isHidden())
					continue;
				// Two-cell anchors count only their end marker, and one-cell anchors count only
				// their start marker.
				to = ((CTTwoCellAnchor) sheetObj).getTo();
			}
			else if (sheetObj instanceof CTOneCellAnchor)
			{
				OneCellAnchor anchor = new OneCellAnchor((CTOneCellAnchor) sheetObj, worksheet);
				if (anchor.isHidden())
					continue;
				from = ((CTOneCellAnchor) sheetObj).getFrom();
			}
			else if (sheetObj instanceof CTAbsoluteAnchor)
			{
				// Absolute anchors do not add to the cell extent
			}

			if (from != null)
			{
				x = Math.max(from.getCol(), x);
				y = Math.max(from.getRow(), y);
			}
			if (to != null)
			{
				x = Math.max(to.getCol(), x);
				y = Math.max(to.getRow(), y);
			}
		}

		// The width is the largest zero-based column index and the height is the largest
		// zero-based row index.
		return new Dimension(x, y);
	}

	@Override
	public ImageSource getImageSource(String cellPart)
	{
		return null;
	}

}
