/*
 * Holds a PDF stream as a dictionary plus a PdfStreamSource that supplies the stored,
 * still-encoded bytes, and turns those bytes into content by running the Filter chain. Reads fetch
 * the stored bytes through the source, passing the Length entry, then apply each named filter in
 * array order with the DecodeParms entry at the same index, either on a byte array or by wrapping
 * input streams. Setters replace the source with a ByteDataSource and keep Length, Filter and
 * DecodeParms in step before calling notifyParent. Encryption hands a cipher to the source, while
 * writing encrypts the stored bytes on output and first adjusts Length to their encrypted size.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.filter.AsciiHexFilter;
import com.solvalio.pdf.filter.ASCII85InputStream;
import com.solvalio.pdf.filter.CcittFaxFilter;
import com.solvalio.pdf.filter.FlateFilter;
import com.solvalio.pdf.filter.LzwDecoder;
import com.solvalio.pdf.filter.LzwInputStream;
import com.solvalio.pdf.filter.RunLengthInputStream;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.xml.Attributes2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;

/**
 * A PDF stream: a dictionary with attached data.
 */
public class PdfStream extends PdfDictionary {
	
    /**
     * Key used by every read of the filter chain in this class, through getResolved.
     */
    private static final String FILTER_KEY = "filter"; //$NON-NLS-1$
    /**
     * Each long filter name below is paired with an abbreviated form, and applyFilterStream and
     * applyFilterBytes accept either one.
     */
    public static final String FLATE_DECODE = "FlateDecode";//$NON-NLS-1$
    public static final String FLATE_DECODE_ABBREV = "Fl";//$NON-NLS-1$
    public static final String ASCII85_DECODE = "ASCII85Decode";//$NON-NLS-1$
	public static final String ASCII85_ABBREV = "A85";//$NON-NLS-1$
    public static final String ASCII_HEX_DECODE = "ASCIIHexDecode";//$NON-NLS-1$
	public static final String ASCII_HEX_ABBREV = "AHx";//$NON-NLS-1$
    public static final String LZW_DECODE = "lzwdecode";//$NON-NLS-1$
	public static final String LZW_ABBREV = "LZW";//$NON-NLS-1$
    public static final String CCITT_FAX_DECODE = "ccittfaxdecode";//$NON-NLS-1$
    public static final String CCITT_FAX_ABBREV = "CCF";//$NON-NLS-1$
	public static final String RUN_LENGTH_DECODE = "RunLengthDecode";//$NON-NLS-1$
	public static final String RUN_LENGTH_ABBREV = "RL";//$NON-NLS-1$
    /**
     * Crypt is passed through unchanged by both filter appliers, and its presence anywhere in the
     * chain makes encryptAll leave the stream data alone.
     */
    public static final String CRYPT = "Crypt"; //$NON-NLS-1$
	
    /**
     * DCT, JPX and JBIG2 have no branch in applyFilterStream or applyFilterBytes, so fully
     * decoding a chain that names them throws "Unsupported filter"; decodeUntil and
     * decodeBytesUntil can still return the data up to one of them.
     */
    public static final String DCT_DECODE = "DCTDecode"; //$NON-NLS-1$
    public static final String DCT_ABBREV = "DCT"; //$NON-NLS-1$
    public static final String JPX_DECODE = "JPXDecode"; //$NON-NLS-1$
    public static final String JBIG2_DECODE = "JBIG2Decode";
    
    /**
     * DecodeParms may be one dictionary, used only for the first filter, or an array indexed like
     * the Filter array; getDecodeParams resolves both forms.
     */
    public static final String DECODE_PARMS = "decodeparms"; //$NON-NLS-1$
    
    /**
     * The raw data of the stream.
     */
    protected PdfStreamSource source;
    
    /**
     * Written by writeEncrypted after the stream bytes and before the endstream keyword.
     */
    private static final byte[] EOL_BYTES = new byte[] {'\r','\n'};

    /**
     * Construct a new PdfStream
     */
    public PdfStream() {}

    /**
     * Construct a new PdfStream sharing data with dict.  Changes to this stream will change dict.
     */
    public PdfStream(PdfDictionary dict) {
        // Assigns the same table objects as dict rather than copies, so entries put or removed
        // through either object appear in both.
        entries = dict.entries;
        lowerEntries = dict.lowerEntries;
        // Needed because the shared values were parented to dict and now also belong to this
        // stream.
        initChildren();
    }

    /**
     * Same table sharing as the one-argument constructor, plus the source that will supply the
     * stored bytes, such as a StreamDataReader over a parsed file.
     */
    public PdfStream(PdfDictionary dict, PdfStreamSource source) {
        entries = dict.entries;
        lowerEntries = dict.lowerEntries;
        this.source = source;
        initChildren();
    }

    /**
     * Calls setParent on each direct entry value that is a PdfContainer; other values are left as
     * they are.
     */
    private void initChildren() {
        for (Enumeration<PdfObject> e = entries.elements(); e.hasMoreElements();) {
            PdfObject obj = e.nextElement();
            if (obj instanceof PdfContainer) {
                ((PdfContainer)obj).setParent(this);
            }
        }
    }

    /**
     * Stores data as it is without touching Filter or DecodeParms, so the bytes must already be
     * encoded the way any existing Filter entry says; Length is reset to data.length.
     */
    public void setData(byte []data) {
        source = new ByteDataSource(data);
        putEntry("Length", new PdfNumber(data.length)); //$NON-NLS-1$
        notifyParent();
    }

    /**
     * Declares the new data encoded by exactly one filter, and drops DecodeParms because
     * parameters of the old chain would no longer line up with it. For example
     * setFilteredData(deflated, "FlateDecode") leaves Filter /FlateDecode and Length equal to
     * deflated.length.
     */
    public void setFilteredData(byte []data, String filter) {
        source = new ByteDataSource(data);
        putEntry("Length", new PdfNumber(data.length)); //$NON-NLS-1$
        putEntry("Filter", new PdfName(filter)); //$NON-NLS-1$
        removeEntry("DecodeParms"); //$NON-NLS-1$
        notifyParent();
    }

    /** Other name of setFilteredData. */
    public void setEncodedData(byte []data, String filter) {
        setFilteredData(data, filter);
    }

    /**
     * Uses java.util.zip defaults, which produce zlib-wrapped output, the form FlateDecode
     * expects. finish() writes the last compressed block before the buffer is read; without it the
     * returned bytes would be incomplete.
     */
    public static byte[] deflate(byte []data) throws PDFException {
        // compress the data.
        try {
            ByteArrayOutputStream byteoutputstream = new ByteArrayOutputStream();
            DeflaterOutputStream deflateroutputstream = new DeflaterOutputStream(byteoutputstream);
            deflateroutputstream.write(data);
            deflateroutputstream.finish();
            return byteoutputstream.toByteArray();
        } catch (IOException e1) {
            throw new PDFException("Error deflating stream."); //$NON-NLS-1$
        }
    }

    /** The FlateDecode-decoded form of data. */
    public static byte[] inflate(byte []data) throws PDFException {
        return FlateFilter.decode(data, null);
    }

    /** The length of the stored (encoded) data, as given by the Length entry. */
    public long getStreamLength() throws PDFException {
        // Returns the entry's value, not a measurement of the source; computeLength measures the
        // stored bytes instead.
        return getLength();
    }

    /**
     * Deflates the given bytes and stores them under the single filter FlateDecode, so
     * getDecodedData gives the original bytes back.
     */
    public void setCompressedData(byte []data) throws PDFException {
        setFilteredData(PdfStream.deflate(data), PdfStream.FLATE_DECODE);
    }

    /**
     * Encrypts the dictionary through the superclass, then gives the data source the handler's
     * stream cipher unless a Crypt filter is present.
     */
    @Override
    public void encryptAll(StandardSecurityHandler handler, int objNum, int gen) throws PDFException {
        // Cross-reference streams return before anything is touched, dictionary included.
        PdfObject type = getResolved("Type"); //$NON-NLS-1$
        if (type != null && type.isNameEqual("XRef")) //$NON-NLS-1$
            return;

        // The dictionary's own values are processed with the same object and generation numbers as
        // the data.
        super.encryptAll(handler, objNum, gen);

        // if a Crypt filter is used, the data is not encrypted here.
        PdfObject filterObj = getResolved(FILTER_KEY);
        // A Crypt name anywhere in a filter array, or as the single filter, returns here so the
        // source receives no cipher.
        if (filterObj != null) {
            if (filterObj instanceof PdfArray) {
                PdfArray filters = (PdfArray)filterObj;
                for (int i = 0; i < filters.size(); i++) {
                    if (filters.getResolved(i).isNameEqual(CRYPT))
                        return;
                }
            } else if (filterObj instanceof PdfName && filterObj.isNameEqual(CRYPT))
                return;
        }

        // For a StreamDataReader source this only records the cipher and object identity; the
        // bytes are decrypted on each later readBytes or openStream.
        source.readInto(handler.getStreamDecryptor(), objNum, gen);
    }

    /**
     * Returns the data with every filter before filterToStop applied, leaving filterToStop and
     * later filters still in effect. With Filter [/ASCII85Decode /FlateDecode] and filterToStop
     * FlateDecode, the stored bytes are wrapped by one ASCII85 decoder and returned still
     * Flate-compressed. A missing Filter, a single name that differs, or an array without the name
     * all throw.
     */
    public InputStream decodeUntil(String filterToStop) throws PDFException {
        PdfObject filterObject = getResolved(FILTER_KEY);

        if (filterObject == null) {
            throw new PDFException("Stream does not contain filter: "+filterToStop);
        }
        // A single matching name means no filter precedes it, so the stored bytes are returned as
        // they are.
        if (filterObject.isNameEqual(filterToStop) ) {
            return source.openStream(StringUtil.toInt(getResolved("Length"))); //$NON-NLS-1$
        }
        if( filterObject instanceof PdfArray) {
            InputStream is = source.openStream(StringUtil.toInt(getResolved("Length"))); //$NON-NLS-1$
            PdfArray array = (PdfArray)filterObject;
            for (int i = 0; i < array.size(); i++) {
                // Array elements are cast to PdfName, so any other element type fails with
                // ClassCastException.
                PdfName filterName = (PdfName) array.getResolved(i);
                if (filterName.isNameEqual(filterToStop)) {
                    return is;
                }

                is = applyFilterStream(filterName.getName(), is, getDecodeParams(i));
            }
            throw new PDFException("Stream does not contain filter: "+filterToStop); //$NON-NLS-1$
        }
        throw new PDFException("Stream does not contain filter: "+filterToStop);
    }
    
    /**
     * Stored bytes with no filter applied; the Length entry is passed to the source, though
     * StreamDataReader ignores it and uses its own endstream scan.
     */
    public byte[] getRawData() throws PDFException {
		return source.readBytes(StringUtil.toInt(getResolved("Length"))); //$NON-NLS-1$
    }

    /**
     * Byte-array counterpart of decodeUntil with the same results and exceptions: filters before
     * filterToStop run in order, each with the DecodeParms entry at its index.
     */
    public byte[] decodeBytesUntil(String filterToStop) throws PDFException {
        PdfObject filterObject = getResolved(FILTER_KEY);

        if (filterObject == null) {
        	throw new PDFException("Stream does not contain filter: "+filterToStop);
        }
        
        if (filterObject.isNameEqual(filterToStop)) {
            return source.readBytes(StringUtil.toInt(getResolved("Length"))); //$NON-NLS-1$
        }
        
        if( filterObject instanceof PdfArray) {
            PdfArray array = (PdfArray)filterObject;
            byte[] bytes = source.readBytes(StringUtil.toInt(getResolved("Length"))); //$NON-NLS-1$

            for (int i = 0; i < array.size(); i++) {
                PdfName filterName = (PdfName) array.getResolved(i);
                if (filterName.isNameEqual(filterToStop)) {
                    return bytes;
                }
                
                bytes = applyFilterBytes(filterName.getName(), bytes, getDecodeParams(i));
            }
            throw new PDFException("Stream does not contain filter: "+filterToStop); //$NON-NLS-1$
        }
        
        throw new PDFException("Stream does not contain filter: "+filterToStop);
    }

    /**
     * Only the final filter of an array counts; an empty array gives false, and a Filter value
     * that is neither an array nor a name throws.
     */
    public boolean lastFilterIs(String filterName) throws PDFException {
        PdfObject filterObject = getResolved(FILTER_KEY);

        if (filterObject == null) {
            return false;
        }
        if( filterObject instanceof PdfArray) {
            PdfArray arr = (PdfArray)filterObject;
            if (arr.size() == 0) {
                return false;
            } else {
                PdfObject name = arr.getResolved(arr.size()-1);
                return name.isNameEqual(filterName);
            }
        } else if (filterObject instanceof PdfName) {
            return filterObject.isNameEqual(filterName);
        } else {
            throw new PDFException("Invalid stream filter."); //$NON-NLS-1$
        }
    }

    /**
     * Returns null when no source is set, and the stored bytes unchanged when there is no Filter.
     * Filters run in array order, each output feeding the next: Filter [/ASCIIHexDecode
     * /FlateDecode] hex-decodes the stored bytes and then inflates the result.
     */
    public byte[] getDecodedData() throws PDFException {
        // load the data from the stream source
        if (source == null)
            return null;
        byte []data = source.readBytes(StringUtil.toInt(getResolved("Length"))); //$NON-NLS-1$

        PdfObject filterObject = getResolved(FILTER_KEY);
        if (filterObject != null) {
            // apply each filter in turn on the input and return
            if( filterObject instanceof PdfArray) {
                PdfArray array = (PdfArray)filterObject;
                for (int i = 0; i < array.size(); i++) {
                    PdfName filterName = (PdfName) array.getResolved(i);
                    data = applyFilterBytes(filterName.getName(), data, getDecodeParams(i));
                }
            } else if( filterObject instanceof PdfName) {
                // A single filter takes index 0, which accepts either a plain DecodeParms
                // dictionary or the first element of a DecodeParms array.
                data = applyFilterBytes(((PdfName)filterObject).getName(), data, getDecodeParams(0));
            } else {
                throw new PDFException("Invalid stream filter."); //$NON-NLS-1$
            }
        }

        return data;
    }
    
    /**
     * Streaming counterpart of getDecodedData: each filter wraps the previous stream, so decoding
     * happens as the caller reads from the outermost one.
     */
    public InputStream getDecodedStream() throws PDFException {
        // load the data from the stream source
        if (source == null)
            return null;
        InputStream data = source.openStream(StringUtil.toInt(getResolved("Length"))); //$NON-NLS-1$

        PdfObject filterObject = getResolved(FILTER_KEY);
        if (filterObject != null) {
            // apply each filter in turn on the input and return
            if( filterObject instanceof PdfArray) {
                PdfArray array = (PdfArray)filterObject;
                for (int i = 0; i < array.size(); i++) {
                    PdfName filterName = (PdfName) array.getResolved(i);
                    PdfDictionary decodeParms = getDecodeParams(i);
                    data = applyFilterStream(filterName.getName(), data, decodeParms);
                }
            } else if( filterObject instanceof PdfName) {
                data = applyFilterStream(((PdfName)filterObject).getName(), data, getDecodeParams(0));
            } else {
                throw new PDFException("Invalid stream filter."); //$NON-NLS-1$
            }
        }

        return data;
	}

    /**
     * Returns null when DecodeParms is missing, when a single dictionary is asked for an index
     * other than 0, when the array is too short, or when the element is not a dictionary, such as
     * a null placeholder. For DecodeParms [null <</Predictor 12>>], index 0 gives null and index 1
     * the dictionary.
     */
    private PdfDictionary getDecodeParams(int filterIdx) throws PDFException {
        // get the decode parameters for this filter.
        PdfObject decodeParamsObj = getResolved(DECODE_PARMS);
        if (decodeParamsObj != null) {
            if (decodeParamsObj instanceof PdfDictionary) {
                if (filterIdx == 0) {
                    return (PdfDictionary)decodeParamsObj;
                }
            } else if (decodeParamsObj instanceof PdfArray) {
                PdfArray decodeParms = (PdfArray)decodeParamsObj;
                if ((decodeParms.size() > filterIdx) &&
                        (decodeParms.getResolved(filterIdx) instanceof PdfDictionary))
                    return (PdfDictionary)decodeParms.getResolved(filterIdx);
            }
        }
        return null;
    }
    
    /**
     * Maps a long or abbreviated filter name to a decoding stream around data; CCITT also reads
     * this stream's Width and Height entries, Crypt returns data unwrapped, and any other name
     * throws.
     */
    private InputStream applyFilterStream(String filter, InputStream data, PdfDictionary decodeParams) throws PDFException {
    	if (StringUtil.isEqual(filter, PdfStream.FLATE_DECODE) || StringUtil.isEqual(filter, PdfStream.FLATE_DECODE_ABBREV)) {
    		return FlateFilter.createInputStream(data, decodeParams);
		} else if (StringUtil.isEqual(filter, PdfStream.ASCII85_DECODE) || StringUtil.isEqual(filter, PdfStream.ASCII85_ABBREV)) {
			return new ASCII85InputStream(data);
		} else if (StringUtil.isEqual(filter, PdfStream.ASCII_HEX_DECODE) || StringUtil.isEqual(filter, PdfStream.ASCII_HEX_ABBREV)) {
			return new AsciiHexFilter(data);
		} else if (StringUtil.isEqual(filter, PdfStream.LZW_DECODE) || StringUtil.isEqual(filter, PdfStream.LZW_ABBREV)) {
			return LzwInputStream.createDecoder(data, decodeParams);
		} else if (StringUtil.isEqual(filter, PdfStream.CCITT_FAX_DECODE) || StringUtil.isEqual(filter, PdfStream.CCITT_FAX_ABBREV)) {
			return CcittFaxFilter.createInputStream(data, decodeParams, StringUtil.toInt(getResolved("Width")), StringUtil.toInt(getResolved("Height"))); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (StringUtil.isEqual(filter, PdfStream.RUN_LENGTH_DECODE) || StringUtil.isEqual(filter, PdfStream.RUN_LENGTH_ABBREV)) {
			return new RunLengthInputStream(data, false);
		} else if (StringUtil.isEqual(filter, PdfStream.CRYPT)) {
			return data;
		} else {
			throw new PDFException("Unsupported filter: " + filter); //$NON-NLS-1$
		}
    }

    /**
     * Same name mapping as applyFilterStream but decoding a whole array at once; the two need to
     * stay in step so getDecodedData and getDecodedStream yield the same bytes.
     */
    private byte[] applyFilterBytes(String filter, byte[] data, PdfDictionary decodeParams) throws PDFException {
    	if (StringUtil.isEqual(filter, PdfStream.FLATE_DECODE) || StringUtil.isEqual(filter, PdfStream.FLATE_DECODE_ABBREV)) {
    		return FlateFilter.decode(data, decodeParams);
		} else if (StringUtil.isEqual(filter, PdfStream.ASCII85_DECODE) || StringUtil.isEqual(filter, PdfStream.ASCII85_ABBREV)) {
			try {
				// Built with no input stream and used only for its decode method on the array.
				ASCII85InputStream ais = new ASCII85InputStream(null);
				byte []decoded = ais.decode(data);
				ais.close();
				return decoded;
			} catch (IOException e) {
				throw new PDFException("IOException during decode", e);
			}
		} else if (StringUtil.isEqual(filter, PdfStream.ASCII_HEX_DECODE) || StringUtil.isEqual(filter, PdfStream.ASCII_HEX_ABBREV)) {
			return AsciiHexFilter.decode(data);
		} else if (StringUtil.isEqual(filter, PdfStream.LZW_DECODE) || StringUtil.isEqual(filter, PdfStream.LZW_ABBREV)) {
			return decodeLzw(data, decodeParams);
		} else if (StringUtil.isEqual(filter, PdfStream.CCITT_FAX_DECODE) || StringUtil.isEqual(filter, PdfStream.CCITT_FAX_ABBREV)) {
			return decodeCcitt(data, decodeParams);
		} else if (StringUtil.isEqual(filter, PdfStream.RUN_LENGTH_DECODE) || StringUtil.isEqual(filter, PdfStream.RUN_LENGTH_ABBREV)) {
			return RunLengthInputStream.decode(data);
		} else if (StringUtil.isEqual(filter, PdfStream.CRYPT)) {
			return passThroughCrypt(data, decodeParams);
		} else {
			throw new PDFException("Unsupported filter: " + filter); //$NON-NLS-1$
		}
    }

	/**
	 * Returns data unchanged; decodeParams is not read.
	 */
	private byte[] passThroughCrypt(byte[] data, PdfDictionary decodeParams) {
		return data;
	}

	/**
	 * Width and Height come from this stream's dictionary, not from the decode parameters.
	 */
	private byte[] decodeCcitt(byte[] data, PdfDictionary decodeParams) throws PDFException {
		return CcittFaxFilter.decode(data, decodeParams,
				StringUtil.toInt(getResolved("Width")), //$NON-NLS-1$
				StringUtil.toInt(getResolved("Height"))); //$NON-NLS-1$
	}

	private byte[] decodeLzw(byte[] data, PdfDictionary decodeParams) throws PDFException {
		return new LzwDecoder().decode(data, decodeParams);
	}

	/**
	 * Reads the stored bytes once and uses them both to size Length and to write the data.
	 */
	@Override
	public void writeEncrypted(ContentWriter writer,
            StandardSecurityHandler decryptor, int objNum, int gen) throws IOException, PDFException {
        byte []data = source.readBytes(StringUtil.toInt(getResolved("Length"))); //$NON-NLS-1$

        // length of the data once encrypted, so that the Length entry is correct.
        int length = data.length;
        // With a decryptor, Length becomes the encrypted size; it must be set before the
        // superclass writes the dictionary, since the dictionary precedes the data in the output.
        if (decryptor != null) {
            length = decryptor.getStreamDecryptor().getEncryptedLength(data);
        }

        // A new Length entry is put only when the computed size differs from the current one.
        if (length != getLength())
            putEntry("Length", new PdfNumber(length)); //$NON-NLS-1$

        super.writeEncrypted(writer, decryptor, objNum, gen);
        // Output layout is dictionary, newline, stream, newline, data, CR LF, endstream.
        writer.writeString("\nstream\n"); //$NON-NLS-1$

        if (decryptor != null)
            decryptor.getStreamDecryptor().encrypt(objNum, gen, data, writer);
        else
            writer.write(data);

        writer.write(EOL_BYTES);
        writer.writeString("endstream"); //$NON-NLS-1$
    }

    /**
     * Shallow copy: the new tables hold the same value objects and the source object is shared, so
     * only puts and removes on the copy's own tables are independent. The copy starts with no
     * parent.
     */
    @Override
    public PdfObject copy() {
        // create a stream that shares the other stream's data source.
        PdfStream newStream = new PdfStream();

        // copy the dictionary entries (shallow)
        newStream.setParent((PdfValue)null);
        newStream.entries = new Hashtable<String, PdfObject>(entries);
        newStream.lowerEntries = new Hashtable<String, PdfObject>(lowerEntries);
        newStream.source = source;
        return newStream;
    }

    /**
     * Equal when the dictionaries match and either both sources are absent or both yield identical
     * stored bytes; the encoded bytes are compared, not the decoded content.
     */
    @Override
    public boolean equalsVisited(PdfObject obj, Set<PdfObject> visited) throws PDFException {
        if (this == obj)
    		 return true;
		if (!(obj instanceof PdfStream) || !super.equalsVisited(obj, visited))
			 return false;

		if (source != null) {
			if (((PdfStream)obj).source == null)
				 return false;
        	return Arrays.equals(source.readBytes(StringUtil.toInt(getResolved("Length"))), ((PdfStream)obj).source.readBytes(StringUtil.toInt(((PdfStream)obj).getResolved("Length")))); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (((PdfStream)obj).source != null)
        	 return false;
        return true;
    }

    /**
     * Same source comparison as equalsVisited, built on the superclass equalsValue.
     */
    @Override
    public boolean equalsValue(PdfObject obj) throws PDFException {
        if (this == obj)
       		 return true;

   		if (!(obj instanceof PdfStream) || !super.equalsValue(obj))
   			 return false;

   		if (source != null) {
   			if (((PdfStream)obj).source == null)
   				 return false;
        	return Arrays.equals(source.readBytes(StringUtil.toInt(getResolved("Length"))), ((PdfStream)obj).source.readBytes(StringUtil.toInt(((PdfStream)obj).getResolved("Length")))); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (((PdfStream)obj).source != null)
        	 return false;
        return true;
    }

	/**
	 * Replaces the data with unencoded content: the Filter and DecodeParms entries are
	 * removed and Length is set.
	 */
	public void setContent(byte[] content) throws PDFException {
		source = new ByteDataSource(content);
		removeEntry("Filter"); //$NON-NLS-1$
		removeEntry("DecodeParms"); //$NON-NLS-1$
		putEntry("Length", new PdfNumber(content.length)); //$NON-NLS-1$
		notifyParent();
	}

	/** The content with all filters applied; empty for a stream without data. */
	public byte[] getRawBytes() throws PDFException {
		byte[] b = getDecodedData();
		return b == null ? new byte[0] : b;
	}

	/** The content with all filters applied, as a stream. */
	public InputStream openContentStream() throws PDFException {
		InputStream is = getDecodedStream();
		// An empty stream stands in when there is no source, so callers always get something to
		// read.
		return is == null ? new java.io.ByteArrayInputStream(new byte[0]) : is;
	}

	/** Other names of getDecodedData, getRawData and setContent. */
	/** Same as decodeUntil: the data with every filter before the named one applied. */
	public InputStream getDataBeforeFilter(String filterName) throws PDFException { return decodeUntil(filterName); }
	/** Same as getDecodedStream(). */
	public InputStream getInputStream() throws PDFException { return getDecodedStream(); }
	public byte[] getData() throws PDFException { return getDecodedData(); }
	public byte[] getDecodedBytes() throws PDFException { return getDecodedData(); }
	public byte[] getBytes() throws PDFException { return getDecodedData(); }
	/**
	 * Unlike its neighbours, this returns the stored bytes without decoding.
	 */
	public byte[] getStreamBytes() throws PDFException { return getRawData(); }
	public byte[] getContentBytes() throws PDFException { return getDecodedData(); }
	public byte[] getDecompressedData() throws PDFException { return getDecodedData(); }
	public byte[] wb() throws PDFException { return getDecodedData(); }
	/** Same as setData: the bytes are stored as they are, still encoded by the Filter entry. */
	public void setRawData(byte[] data) { setData(data); }

	/**
	 * The decoded content as text (such as a JavaScript stream): UTF-16BE when it starts with the
	 * FE FF byte order mark, else one character per byte.
	 */
	public String getDecodedText() throws PDFException {
		// Bytes FE FF 00 41 give "A"; bytes 41 42 with no mark give "AB", since ISO-8859-1 maps
		// each byte to the character with the same code.
		byte[] b = getRawBytes();
		if (b.length >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF)
			return new String(b, 2, b.length - 2, java.nio.charset.StandardCharsets.UTF_16BE);
		return new String(b, java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	public String getStreamText() throws PDFException { return getDecodedText(); }

	/** A hash of the stored (encoded) bytes, for finding streams with the same data. */
	public int contentHash() throws PDFException { return Arrays.hashCode(getRawData()); }

	/** The number of stored (encoded) bytes, the value the Length entry must hold. */
	public int computeLength() throws PDFException { return getRawBytesLength(); }

	/**
	 * Zero when there is no source, otherwise the count of stored bytes read through getRawData.
	 */
	private int getRawBytesLength() throws PDFException {
		return source == null ? 0 : getEncodedBytes().length;
	}

	/**
	 * Writes only the entry; the source is left unchanged.
	 */
	public void setLength(int length) { putEntry("Length", new PdfNumber(length)); }
	/** Same as setContent, for a plain stream: the Filter and DecodeParms entries are removed and Length is set. */
	public void setStreamData(byte[] content) { removeEntry("Filter"); removeEntry("DecodeParms"); setData(content); }

	/** True if name is one of the stream's filters. */
	public boolean hasFilter(String name) throws PDFException {
		// Matches a name anywhere in an array; for a single value any object answering isNameEqual
		// counts.
		PdfObject filterObject = getResolved(FILTER_KEY);
		if (filterObject instanceof PdfArray) {
			PdfArray arr = (PdfArray) filterObject;
			for (int i = 0; i < arr.size(); i++) {
				PdfObject f = arr.getResolved(i);
				if (f != null && f.isNameEqual(name))
					return true;
			}
			return false;
		}
		return filterObject != null && filterObject.isNameEqual(name);
	}

	/** The data as stored, still encoded by its filters. */
	public byte[] getEncodedBytes() throws PDFException {
		// Avoids calling the source when no data is set by returning an empty array.
		return source == null ? new byte[0] : getRawData();
	}

	/**
	 * Replaces the data with encoded, which is the current data further encoded by
	 * filter; filter becomes the first entry of the filter chain.
	 */
	public void addFilter(byte[] encoded, String filter) throws PDFException {
		// The new filter goes first because it was applied last when encoding and so is undone
		// first. Filter /FlateDecode plus addFilter(hex, "ASCIIHexDecode") gives [/ASCIIHexDecode
		// /FlateDecode]. The current Filter and DecodeParms are read before any entry is replaced.
		PdfObject current = getResolved(FILTER_KEY);
		PdfObject parms = getResolved(DECODE_PARMS);
		// With no existing chain this is setFilteredData, which also drops DecodeParms.
		if (current == null) {
			setFilteredData(encoded, filter);
			return;
		}
		PdfArray filters = new PdfArray();
		filters.add(new PdfName(filter));
		if (current instanceof PdfArray) {
			for (int i = 0; i < ((PdfArray) current).size(); i++)
				filters.add(((PdfArray) current).getResolved(i));
		}
		else
			filters.add(current);
		source = new ByteDataSource(encoded);
		putEntry("Length", new PdfNumber(encoded.length)); //$NON-NLS-1$
		putEntry("Filter", filters); //$NON-NLS-1$
		// Existing parameters shift back by one behind a null placeholder for the new filter,
		// keeping indexes aligned with Filter: <</Predictor 12>> becomes [null <</Predictor 12>>].
		// With no parameters none are written.
		if (parms != null) {
			PdfArray newParms = new PdfArray();
			newParms.add(new PdfNull());
			if (parms instanceof PdfArray) {
				for (int i = 0; i < ((PdfArray) parms).size(); i++)
					newParms.add(((PdfArray) parms).getResolved(i));
			}
			else
				newParms.add(parms);
			putEntry("DecodeParms", newParms); //$NON-NLS-1$
		}
		notifyParent();
	}

	public int getLength() throws PDFException {
		return StringUtil.toInt(getResolved("Length")); //$NON-NLS-1$
	}

	/**
	 * Adds a DATA child holding the stored, still-encoded bytes in hex, which go together with the
	 * Filter entry in the dictionary part.
	 */
	@Override
	public Attributes2 toDictionaryEntry(String name) throws PDFException {
		Attributes2 stream = super.toDictionaryEntry(name);

		if (source != null) {
			Attributes2 data = new Attributes2("DATA");
			data.setAttribute("MODE", "RAW");
			data.setAttribute("ENCODING", "HEX");
			data.setText(StringUtil.toHexString(getRawData()));

			stream.addChild(data);
		}

		return stream;
	}

	@Override
	protected Attributes2 newTree() {
		// Gives streams their own root element name.
		return new Attributes2("STREAM");
	}

}
