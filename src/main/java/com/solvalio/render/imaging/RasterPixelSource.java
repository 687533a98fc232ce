/*
 * Adapts a Raster to PixelReader; readRow fills ret with every band of the single pixel at (x, y),
 * so ret needs at least getComponentCount() entries.
 */
package com.solvalio.render.imaging;

import java.awt.image.Raster;

public class RasterPixelSource implements PixelReader
{
    private Raster source;

    public RasterPixelSource(Raster source)
    {
        this.source = source;
    }

    @Override
    public void readRow(int x, int y, int[] ret)
    {
        source.getPixel(x, y, ret);
    }

    @Override
    public int getComponentCount()
    {
        return source.getNumBands();
    }

}
