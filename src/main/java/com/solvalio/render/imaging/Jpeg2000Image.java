/*
 * Represents a JPEG 2000 (JPX) PDF image and hands decoding to a Jpeg2000Decoder built from the
 * stream's JPXDecode data. The decoder is created in the constructor and then held through a weak
 * reference, so getDecoder and the alpha mask rebuild it only after it has been collected. When
 * SMaskInData is positive, the constructor takes the mask from the codestream's alpha channel.
 * When the dictionary has no colour space, it picks one from the codec. getDecoder wraps the
 * codec's rows and adds a Decode-array mapping where one is needed.
 */
package com.solvalio.render.imaging;

import com.solvalio.jpeg2000.ByteArrayStream;
import com.solvalio.jpeg2000.CodecException;
import com.solvalio.jpeg2000.Jpeg2000Decoder;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.image.AlphaMask;
import com.solvalio.pdf.image.DecodeImageSource;
import com.solvalio.pdf.image.GrayImageSource;
import com.solvalio.pdf.image.MaskSource;
import com.solvalio.pdf.image.PassThroughRasterSource;
import com.solvalio.pdf.image.PixelSource;
import com.solvalio.pdf.image.Resampler;
import com.solvalio.pdf.image2.StreamImageSource;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.rb.colorspace.CmykColorSpace;
import com.solvalio.rb.colorspace.Colors;
import com.solvalio.rb.colorspace.LookupColorSpace;
import com.solvalio.rb.colorspace.PdfNull;

import java.awt.Rectangle;
import java.lang.ref.WeakReference;

public class Jpeg2000Image extends StreamImage
{
    /**
     * A weak reference lets the decoder and its data be collected between uses; getCodec recreates
     * it when get() returns null.
     */
    private WeakReference<Jpeg2000Decoder> cachedDecoder = new WeakReference<Jpeg2000Decoder>(null);

    public Jpeg2000Image(PdfStream imageStream, PageResourceManager mgr, PageResources res) throws PDFException
    {
        super(imageStream, mgr, res);

        Jpeg2000Decoder cstBits = getCodec();

        // JPX may contain an alpha channel. It is used as the mask
        // when SMaskInData is set.
        if (StringUtil.getInt(imageStream.getResolved("SMaskInData"), 0) > 0)
        {
            // An absent SMaskInData defaults to 0, in which case any alpha in the codestream is
            // ignored.
            if (cstBits.hasAlpha())
            {
                mask = new AlphaChannel();
            }
        }

        // The colour space is inferred only when there is no ColorSpace entry. The codec's colour
        // space type is checked against the three handled codes first, and then the component
        // count decides. So 3 components with an unlisted type give PdfNull, 4 give
        // CmykColorSpace, and any other count is rejected.
        if (imageStream.getResolved("ColorSpace") == null)
        {
            int cst = cstBits.getColorSpaceType();
            if (cst == 1)
            {
                colorSpace = PdfNull.getInstance();
            }
            else if (cst == 2)
            {
                colorSpace = Colors.getInstance();
            }
            else if (cst == 5)
            {
                colorSpace = CmykColorSpace.getInstance();
            }
            else if (cstBits.getNumComponents() == 1)
            {
                colorSpace = Colors.getInstance();
            }
            else if (cstBits.getNumComponents() == 3)
            {
                colorSpace = PdfNull.getInstance();
            }
            else if (cstBits.getNumComponents() == 4)
            {
                colorSpace = CmykColorSpace.getInstance();
            }
            else
                throw new PDFException ("Unrecognized JPEG 2000 color space: " + cst + ", " + cstBits.getNumComponents());
        }
    }

    @Override
    public PixelSource getDecoder() throws PDFException {
        PixelSource src = new Jpeg2000RowSource(getCodec());
        // The Decode mapping is skipped for LookupColorSpace images even when the Decode array is
        // not the default.
        if (DecodeImageSource.needsDecode(decode) && !(colorSpace instanceof LookupColorSpace))
        {
            src = new DecodeImageSource(src, decode);
        }

        return src;
    }

    /**
     * Returns the cached decoder, or builds a new one from the raw JPXDecode bytes; it is
     * synchronized so that concurrent callers share one instance. A PDFException passes through
     * unchanged, and any other Throwable, including decoder errors, is wrapped in a PDFException.
     */
    private synchronized Jpeg2000Decoder getCodec() throws PDFException
    {
        try
        {
            Jpeg2000Decoder dec = cachedDecoder.get();
            if (dec == null)
            {
                byte[] imdata = dict.getDataBeforeFilter("JPXDecode").readAllBytes();
                dec = new Jpeg2000Decoder(new ByteArrayStream(imdata), null);
                cachedDecoder = new WeakReference<Jpeg2000Decoder>(dec);
            }

            return dec;
        }
        catch (PDFException pe)
        {
            throw pe;
        }
        catch (Throwable t)
        {
            throw new PDFException ("Error reading JPEG 2000 image", t);
        }
    }

    /**
     * A mask whose samples come from the codestream's alpha plane and which reports the image's
     * padded size. getSource and render both read the whole plane at the codec's width and height
     * and treat it as 8-bit gray rows of the padded width. render also resamples the plane to the
     * canvas bounds and scale and passes it through decodeMap.
     */
    private class AlphaChannel extends AlphaMask
    {
        @Override
        public int getHeight()
        {
            return Jpeg2000Image.this.getPaddedHeight();
        }

        @Override
        public int getWidth()
        {
            return Jpeg2000Image.this.getPaddedWidth();
        }

        @Override
        public PixelSource getSource() throws PDFException
        {
            try
            {
                Jpeg2000Decoder codec = Jpeg2000Image.this.getCodec();
                byte[] alphaRaster = Jpeg2000Image.this.getCodec().readAlpha(0, 0, codec.getWidth(), codec.getHeight());
                StreamImageSource alphaSrc = StreamImageSource.createFromBytes(alphaRaster, 8, getWidth(), getHeight());
                return new GrayImageSource (alphaSrc, GrayImageSource.identityMap);
            }
            catch (CodecException ce)
            {
                throw new PDFException ("Error reading alpha from JPEG 2000 image.", ce);
            }
        }

        @Override
        public MaskSource render(ContentProcessor processor, Rectangle canvasBounds, float xScale, float yScale) throws PDFException
        {
            try
            {
                Jpeg2000Decoder codec = Jpeg2000Image.this.getCodec();
                byte[] alphaRaster = Jpeg2000Image.this.getCodec().readAlpha(0, 0, codec.getWidth(), codec.getHeight());
                StreamImageSource alphaSrc = StreamImageSource.createFromBytes(alphaRaster, 8, getWidth(), getHeight());
                PixelSource gsrc = new GrayImageSource (alphaSrc, GrayImageSource.identityMap);
                Resampler rs = Resampler.create(gsrc, canvasBounds, xScale, yScale);
                return new PassThroughRasterSource(rs, decodeMap);
            }
            catch (CodecException ce)
            {
                throw new PDFException ("Error reading alpha from JPEG 2000 image.", ce);
            }
        }
    }
}
