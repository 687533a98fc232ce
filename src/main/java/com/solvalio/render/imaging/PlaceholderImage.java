/*
 * Provides a substitute image, such as the one JBIG2Image.toImage returns when decoding fails.
 * create draws a white RGB canvas with a red border and a red X from corner to corner. The result
 * reports itself as a three-component DeviceRGB image with no filter. paint draws the
 * BufferedImage directly, while the tiled painter path reads its raster through a RasterRowSource.
 */
package com.solvalio.render.imaging;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.image.PixelSource;
import com.solvalio.pdf.image.RenderParams;
import com.solvalio.pdf.image.TiledImagePainter;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.ColorModelBase;
import com.solvalio.rb.colorspace.PdfNull;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class PlaceholderImage extends ImageBase
{
    private BufferedImage image;

    public PlaceholderImage(BufferedImage image) {
        // Every placeholder gets 8 bits per component and the PdfNull colour space, whatever the
        // type of the given image.
        super(image.getWidth(), image.getHeight(), 8, PdfNull.getInstance());
        this.image = image;
    }

    @Override
    public BufferedImage toImage() {
        return image;
    }

    @Override
    public String getColorSpaceName()
            throws PDFException {
        return "DeviceRGB";
    }

    @Override
    public String getFilterName()
            throws PDFException {
        return null;
    }

    public static PlaceholderImage create(int width, int height)
    {
        // A non-positive size gives a 16 by 16 image with nothing drawn on it, which stays black
        // because new TYPE_INT_RGB pixels are zero.
        if (width <= 0 || height <= 0)
        {
            return new PlaceholderImage(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB));
        }

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);

        g.setColor(Color.red);
        g.setStroke(new BasicStroke(4));
        // The 4-pixel stroke is centred on the path, so a rectangle inset by 2 places the border's
        // outer edge on the image edge: for width 100 the path runs from x 2 to 98, and the stroke
        // covers 0 to 100.
        g.drawRect(2, 2, width - 4, height - 4);
        g.drawLine(0, 0, width, height);
        g.drawLine(0, height, width, 0);

        return new PlaceholderImage(image);
    }

    @Override
    public int getComponentCount()
    {
        return 3;
    }

    @Override
    public void paint(ContentProcessor cproc)
    {
        cproc.drawImageAtOrigin(image);
    }

    @Override
    public ColorConverter getColorSpace()
    {
        return PdfNull.getInstance();
    }

    @Override
    public ColorModelBase getColorSpaceModel()
    {
        return PdfNull.getInstance();
    }

    @Override
    protected RenderParams createPainter(ContentProcessor ctx, Rectangle canvasBounds, float xScale, float yScale) throws PDFException
    {
        return new RenderParams(getDecoder(), colorSpace, new TiledImagePainter(colorSpace));
    }

    @Override
    public PixelSource getDecoder() throws PDFException
    {
        return new RasterRowSource(image.getRaster());
    }

}
