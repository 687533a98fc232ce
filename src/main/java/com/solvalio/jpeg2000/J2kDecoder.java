/*
 * Decodes a JPEG 2000 codestream into ImageData and component sample arrays. decodeCodestream
 * reads the SOC marker and then each main-header marker segment through the markerHandlers table,
 * until the first SOT. Each handler is gated by a bitmask tested against decodeState, and fills
 * imageInfo, codingParams and mainCodingParams. initTileDecoder then gives every tile its own copy
 * of the main-header parameters. A caller may next call setDecodeArea, then decodeAllTiles or
 * decodeTile, which repeat readNextTileHeader, finishTile, TileDecoder.updateTileData and
 * copyTileToImage for each tile. The marker readers serve tile-part headers too, writing to the
 * current tile's TileCodingParams whenever decodeState is 0x0010; cstrIndex records segment
 * offsets so decodeTile can seek to a tile's first SOT.
 */
package com.solvalio.jpeg2000;

import java.io.IOException;

public class J2kDecoder extends AbstractImageReader implements CodestreamEncoder
{
	/**
	 * Initial number of slots in cstrIndex.segments, and also the step recordCstrEntry adds each
	 * time that array fills: 100 slots first, then 200, 300 and so on.
	 */
	protected static final int CODESTREAM_CAPACITY = 100;

	/**
	 * Initial number of CstrEntry slots that initTileIndex gives each tile; recordPacketEntry
	 * later grows a full per-tile array by 100 slots at a time.
	 */
	protected static final int PACKET_HEADER_CAPACITY = 100;

	/**
	 * Bytes per component in a CRG segment body; readCrgMarker accepts only a body of exactly
	 * numComps times this, e.g. 12 bytes for 3 components.
	 */
	protected static final int CRG_ENTRY_WIDTH = 4;

	protected static final int FIXED_POINT_BASE = 8192;

	/**
	 * Upper bound on numResolutions in readSpcodElement, which stores the segment byte plus one: a
	 * byte of 32 gives 33 and passes, a byte of 33 gives 34 and is rejected.
	 */
	protected static final int MAX_RESOLUTION_LEVELS = 33;

	/**
	 * Starting capacity of mainCodingParams.mctRecords, and the amount readMctMarker adds whenever
	 * a tile's record table is full.
	 */
	protected static final int DEFAULT_MCT_CAPACITY = 10;

	/**
	 * Starting capacity of mainCodingParams.collections, and the amount readMccMarker adds
	 * whenever the collection table is full.
	 */
	protected static final int DEFAULT_COLLECTION_CAPACITY = 10;

	/**
	 * Handler for one JPEG2000 marker segment.
	 */
	private abstract class MarkerHandler
	{
		/**
		 * Compared with each marker code read from the stream in findMarkerHandler; the code 0 is
		 * reserved for the catch-all entry at the end of the table.
		 */
		int markerCode; // Marker ID
		/**
		 * ANDed with decodeState before the segment is processed, and a zero result raises "Marker
		 * is not compliant with its position". For example SIZ carries 2, which matches only the
		 * 0x0002 state readSocMarker sets, so SIZ must directly follow SOC.
		 */
		int markerFlags; // Bitmask of decoder states in which the marker is allowed

		MarkerHandler(int markerCode, int markerFlags)
		{
			this.markerCode = markerCode;
			this.markerFlags = markerFlags;
		}

		/**
		 * Receives only the segment body, with the marker code and the 2-byte length field already
		 * consumed, so segmentLength equals data.length in both callers.
		 */
		abstract void processSegment(byte[] data, int segmentLength) throws CodecException;
	}

    /**
     * JPEG2000 marker info
     */
    private MarkerHandler [] markerHandlers = {
		/* SOT */
		new MarkerHandler(0xFF90, 12) {
			// findMarkerHandler scans this table in order and falls back to its last element, so
			// the code-0 entry must stay last. SOT's mask 12 (0x08 | 0x04) admits it in state
			// 0x0008, which readMainHeader and finished tile parts leave behind, and in state
			// 0x0004.
			@Override
			void processSegment(byte[] data, int segmentLength) throws CodecException
			{
				readSotMarker(data, segmentLength);
			}
		},

		/* COD */
		new MarkerHandler(0xFF52, 20) {
			// Mask 20 (0x10 | 0x04) admits the segment after SIZ in the main header and inside a
			// tile-part header. COC, RGN, QCD, QCC, POC, COM, MCT, MCC, MCO and the catch-all
			// entry share this mask.
			@Override
			void processSegment(byte[] data, int segmentLength) throws CodecException
			{
				readCodMarker(data, segmentLength);
			}
		},

		/* COC */
		new MarkerHandler(0xFF53, 20) {
			@Override
			void processSegment(byte[] data, int segmentLength) throws CodecException
			{
				readCocMarker(data, segmentLength);
			}
		},

		/* RGN */
		new MarkerHandler(0xFF5E, 20) {
			@Override
			void processSegment(byte[] data, int segmentLength) throws CodecException
			{
				readRgnMarker(data, segmentLength);
			}
		},

		/* QCD */
		new MarkerHandler(0xFF5C, 20) {
			@Override
			void processSegment(byte[] data, int segmentLength) throws CodecException
			{
				readQcdMarker(data, segmentLength);
			}
		},

		/* QCC */
		new MarkerHandler(0xFF5D, 20) {
			@Override
			void processSegment(byte[] data, int segmentLength) throws CodecException
			{
				readQccMarker(data, segmentLength);
			}
		},

		/* POC */
		new MarkerHandler(0xFF5F, 20) {
			@Override
			void processSegment(byte[] data, int segmentLength) throws CodecException
			{
				readPocMarker(data, segmentLength);
			}
		},

		/* SIZ */
		new MarkerHandler(0xFF51, 2) {
			// Mask 2 matches only state 0x0002, so SIZ is accepted only as the first segment after
			// SOC; readSizMarker then moves the state to 0x0004.
			@Override
			void processSegment(byte[] data, int segmentLength) throws CodecException
			{
				readSizMarker(data, segmentLength);
			}
		},

		/* TLM */
		new MarkerHandler(0xFF55, 4) {
			// Mask 4 matches only state 0x0004, which lasts from SIZ to the end of the main
			// header; PLM, PPM, CRG and CBD share this mask.
			@Override
			void processSegment(byte[] data, int segmentLength) throws CodecException
			{
				readTlmMarker(data, segmentLength);
			}
		},

		/* PLM */
		new MarkerHandler(0xFF57, 4) {
			@Override
			void processSegment(byte[] data, int segmentLength) throws CodecException
			{
				readPlmMarker(data, segmentLength);
			}
		},
		/* PLT */
		new MarkerHandler(0xFF58, 16) {
			// Mask 16 matches only state 0x0010, which readSotMarker sets, so PLT and PPT are
			// accepted only inside a tile-part header.
			@Override
			void processSegment(byte[] data, int segmentLength) throws CodecException
			{
				readPltMarker(data, segmentLength);
			}
		},
		/* PPM */
		new MarkerHandler(0xFF60, 4) {
			@Override
			void processSegment(byte[] data, int segmentLength) throws CodecException
			{
				readPpmMarker(data, segmentLength);
			}
		},

		/* PPT */
		new MarkerHandler(0xFF61, 16) {
			@Override
			void processSegment(byte[] data, int segmentLength) throws CodecException
			{
				readPptMarker(data, segmentLength);
			}
		},
		/* SOP */
		new MarkerHandler(0xFF91, 0) {
			// Mask 0 ANDs to zero with every state, so a segment that reaches this entry fails the
			// position check and processSegment never runs.
			@Override
			void processSegment(byte[] data, int segmentLength) throws CodecException
			{
			}
		},
		/* CRG */
		new MarkerHandler(0xFF63, 4) {
			@Override
			void processSegment(byte[] data, int segmentLength) throws CodecException
			{
				readCrgMarker(data, segmentLength);
			}
		},

		/* COM */
		new MarkerHandler(0xFF64, 20) {
			@Override
			void processSegment(byte[] data, int segmentLength) throws CodecException
			{
				readComMarker(data, segmentLength);
			}
		},

		/* MCT */
		new MarkerHandler(0xFF74, 20) {
			@Override
			void processSegment(byte[] data, int segmentLength) throws CodecException
			{
				readMctMarker(data, segmentLength);
			}
		},
		/* CBD */
		new MarkerHandler(0xFF78, 4) {
			@Override
			void processSegment(byte[] data, int segmentLength) throws CodecException
			{
				readCbdMarker(data, segmentLength);
			}
		},

		/* MCC */
		new MarkerHandler(0xFF75, 20) {
			@Override
			void processSegment(byte[] data, int segmentLength) throws CodecException
			{
				readMccMarker(data, segmentLength);
			}
		},

		/* MCO */
		new MarkerHandler(0xFF77, 20) {
			@Override
			void processSegment(byte[] data, int segmentLength) throws CodecException
			{
				readMcoMarker(data, segmentLength);
			}
		},

		/* Unknown marker */
		new MarkerHandler(0x0000, 20) {
			// Catch-all for codes missing from the table. readMainHeader treats its code 0 as the
			// cue to call readUnknownMarker, while readNextTileHeader reads the body and hands it
			// to this empty method, which drops it.
			@Override
			void processSegment(byte[] data, int segmentLength) throws CodecException
			{
			}
		},

    };

	/**
	 * Image bounds and per-component data filled from SIZ (and CBD). decodeTile sets it to null
	 * when a tile fails to decode.
	 */
	ImageData imageInfo;

	/**
	 * Destination image that copyTileToImage writes into. decodeTile and decodeAllTiles build it
	 * from the caller's image, and afterwards move its sample arrays back to the caller.
	 */
	ImageData tileImage;

	/**
	 * Shared decoding settings: tile grid geometry from SIZ, one TileCodingParams per tile, the
	 * PPM header buffer, and the layer limit and reduce factor taken from the options.
	 */
	TileInfo codingParams = new TileInfo();

	private TileDecoder tileDecoder;

	/**
	 * Codestream index: main-header segments in segments, and per-tile marker entries and
	 * tile-part positions in entries. The SOT positions stored there let decodeTileParts seek
	 * straight to a tile.
	 */
	CstrIndex cstrIndex; /* codestream index */

	/** The tile whose tile-part is currently being read. */
	int currentTile;

	/**
	 * States set by the readers: 0x0001 while the main header is read, 0x0002 after SOC, 0x0004
	 * after SIZ, 0x0008 after the main header or a complete tile part, 0x0010 inside a tile-part
	 * header, 0x0040 when the stream runs out, 0x0100 after EOC. 0x0080 (tile header read) and
	 * 0x8000 (failure) are ORed on top, so code that compares with == sees those as different
	 * states.
	 */
	int decodeState;

	/** Main header coding parameters for the image. */
	TileCodingParams mainCodingParams;

	/**
	 * Bytes of the current tile part still unread. readSotMarker sets it to Psot - 12,
	 * readNextTileHeader subtracts every later header segment, and readTilePartData subtracts the
	 * 2-byte SOD marker. Example: Psot 1000 with one 12-byte-length COD gives 988 - 14 - 2 = 972
	 * data bytes.
	 */
	int tilePartLength;

	/** The left edge of the tile grid where decoding should begin. */
    int decodeStartTileX;

	/** The top edge of the tile grid where decoding should begin. */
	int decodeStartTileY;

	/** One past the right edge of the tile grid where decoding should stop. */
	int decodeEndTileX;

	/** One past the bottom edge of the tile grid where decoding should stop. */
	int decodeEndTileY;

	int pendingTileParts;

	int skippedTileCount;

	int tileCountX;

	int tileCountY;

	/** The tile that the user asked for. */
	int requestedTile;

	/** When decoding tile parts, contains the offset of the tile part
	 *  with the highest offset (i.e. the file offset where the last tile part
	 *  that was processed starts). */
	long lastSotOffset;

	/** Set when we detect the last tile part in the codestream. */
	boolean lastTilePartSeen;

	/** A non zero value indicates that this is the last tile part for a tile. */
	int finalTilePart;

	/** Non-zero once a decode area has been set. */
	int useDecodeArea;

	/** A non-zero value means that we should skip the current tile. */
	int skipCurrentTile;

	/**
	 * One-shot guard so that checkTilePartCorrection runs at most once per decoder, on the first
	 * tile part found to be final.
	 */
	private boolean tilePartCorrected = false;

	/**
	 * Once set by the tile-part correction, readSotMarker adds 1 to every nonzero TNsot. For
	 * example, a tile declaring 2 parts numbered 1 and 2 is then treated as having 3 parts, so
	 * TPsot 2 passes the partIndex >= nbParts check.
	 */
	private boolean nonConformantTpsot = false;

	/**
	 * Bytes per stored value, indexed by an MCT record's dataType (bits 10-11 of its type field, 0
	 * to 3). applyMctStage checks sizes with it: dataType 3 with 3 components needs 8 * 3 * 3 = 72
	 * bytes for the matrix.
	 */
	static final int bytesPerSample[] = {2, 4, 4, 8};

	/**
	 * Converters indexed by the same dataType, each narrowing to float: 0 reads 2-byte values, 1
	 * reads 4-byte integers, 2 reads 4 bytes as a float bit pattern, 3 reads 8-byte doubles. Their
	 * order must match bytesPerSample.
	 */
	Visitor floatConverters[] = { new Visitor() {
						@Override
                        public void accept(Object source, Object target, int count)
							{
								readShortsAsFloats(source, target, count);
							}
					 },
					 new Visitor() {
						@Override
                        public void accept(Object source, Object target, int count)
							{
								readIntsAsFloats(source, target, count);
							}
					},
					new Visitor() {
						@Override
                        public void accept(Object source, Object target, int count)
							{
								readFixedAsFloats(source, target, count);
							}
					},
					new Visitor() {
						@Override
                        public void accept(Object source, Object target, int count)
							{
								readDoublesAsFloats(source, target, count);
							}
					},
	};

	/**
	 * Same dataType indexing as floatConverters but producing int; for types 2 and 3 the cast
	 * truncates toward zero, so a stored 2.9 becomes 2.
	 */
	Visitor intConverters[] = { new Visitor() {
						@Override
                        public void accept(Object source, Object target, int count)
							{
								readShortsAsInts(source, target, count);
							}
					 },
					 new Visitor() {
						@Override
                        public void accept(Object source, Object target, int count)
							{
								readIntsAsInts(source, target, count);
							}
					},
					new Visitor() {
						@Override
                        public void accept(Object source, Object target, int count)
							{
								readFixedAsInts(source, target, count);
							}
					},
					new Visitor() {
						@Override
                        public void accept(Object source, Object target, int count)
							{
								readDoublesAsInts(source, target, count);
							}
					},
	};

    /**
	 * Creates a new j2k decoder instance.
	 */
	public J2kDecoder(DecoderOptions opts)
	{
		// With null options, layerLimit and reduceFactor keep the values TileInfo was built with.
		// A layerLimit of 0 tells readCodMarker to use every layer the stream declares.
		if (opts != null) {
			codingParams.bitBuffer.layerLimit = opts.layerLimit;
			codingParams.bitBuffer.reduceFactor = opts.reduceFactor;
		}

		mainCodingParams = new TileCodingParams();
		requestedTile = -1;		/* No specific tile requested yet */
		lastSotOffset = 0;
		// The index must exist before readSocMarker, which records the SOC entry into it at once.
		cstrIndex = createCstrIndex();
	}

	/**
	 * Creates the cstr index.
	 *
	 * @return the cstr index
	 */
	private CstrIndex createCstrIndex()
	{
		// Every segment slot is filled with a fresh CstrEntry, so recordCstrEntry can write fields
		// without null checks. The per-tile entries stay null because the tile count is unknown
		// until SIZ has been read.
		CstrIndex cstrIndex = new CstrIndex();
		cstrIndex.total = CODESTREAM_CAPACITY;
		cstrIndex.count = 0;
		cstrIndex.segments = new CstrEntry[cstrIndex.total];
		for (int i = 0; i < cstrIndex.total; i++) {
			cstrIndex.segments[i] = new CstrEntry();
		}
		cstrIndex.entries = null;
		return cstrIndex;
	}

	/**
	 * Returns a fixed 8 whatever bit depths SIZ or CBD gave the components.
	 */
	@Override
	public int getBitDepth()
	{
		return 8;
	}


	@Override
	public int getHeaderOffset()
	{
		return 0;
	}


    /**
     * Turns a pixel rectangle into a range of tile columns and rows and clips clippedInfo to it.
     * Start indices use plain integer division: with tileX0 0 and tileDx 256, regionX0 300 gives
     * column 1. End indices use FixedMath.ceilDiv, so a partly covered last tile is still
     * included.
     */
    @Override
	public void setDecodeArea(ImageData clippedInfo, int regionX0, int regionX1, int regionY0, int regionY1) throws CodecException
	{
		CodecException toss;

		TileInfo codingParams = this.codingParams;

		// The tile grid and image bounds come from the main header, so this only works in the
		// 0x0008 state that readMainHeader leaves.
		if (decodeState != 0x0008) {
			toss = new CodecException("Need to decode the main header before begin to decode the remaining codestream");
			throw toss;
		}

		// An all-zero rectangle selects the whole grid, and clippedInfo and useDecodeArea are left
		// as they were.
		if (regionX0 == 0 && regionY0 == 0 && regionX1 == 0 && regionY1 == 0) {
			DecoderLogger.info("No decoded area parameters, set the decoded area to the whole image\n");

			decodeStartTileX = 0;
		    decodeStartTileY = 0;

		    decodeEndTileX = codingParams.numTilesX;
		    decodeEndTileY = codingParams.numTilesY;

			return;
		}

		/* Check if the positions provided by the user are correct */

		/* left */
		assert regionX0 >= 0;
	    // A left edge past the image's right edge is fatal. A left edge before the image origin is
	    // clamped to it, and decoding starts at tile column 0.
	    assert regionY0 >= 0;
	    if (regionX0 > imageInfo.x1) {
	    	toss = new CodecException("Left position of the decoded area (region_x0=" + regionX0
	                + ") is outside the image area (Xsiz=" + imageInfo.x1 + ").\n");
	        throw toss;
	    } else if (regionX0 < imageInfo.x0) {
	    	DecoderLogger.warn("Left position of the decoded area (region_x0=" + regionX0
	                + ") is outside the image area (XOsiz=" + imageInfo.x0 + ").\n");
	        decodeStartTileX = 0;
	        clippedInfo.x0 = imageInfo.x0;
	    } else {
			decodeStartTileX = (regionX0 - codingParams.tileX0) / codingParams.tileDx;
	        clippedInfo.x0 = regionX0;
	    }

	    /* up */
	    if (regionY0 > imageInfo.y1) {
	        toss = new CodecException("Up position of the decoded area (region_y0=" + regionY0
                    + ") is outside the image area (Ysiz=" + imageInfo.y1 + ").\n");
	        throw toss;
	    } else if (regionY0 < imageInfo.y0) {
	        DecoderLogger.warn("Up position of the decoded area (region_y0=" + regionY0
	                + ") is outside the image area (YOsiz=" + imageInfo.y0 + ").\n");
	        decodeStartTileY = 0;
	        clippedInfo.y0 = imageInfo.y0;
	    } else {
	    	decodeStartTileY = (regionY0 - codingParams.tileY0) / codingParams.tileDy;
	        clippedInfo.y0 = regionY0;
	    }

	    /* right */
	    assert regionX1 > 0;
	    assert regionY1 > 0;

	    // The right and bottom edges mirror the left and top ones: beyond the image they clamp to
	    // the last tile column or row, and before the origin they are fatal.
	    if (regionX1 < imageInfo.x0) {
	    	toss = new CodecException("Right position of the decoded area (region_x1=" + regionX1
                    + ") is outside the image area (XOsiz=" + imageInfo.x0 + ").\n");
	        throw toss;
	    } else if (regionX1 > imageInfo.x1) {
	    	DecoderLogger.warn("Right position of the decoded area (region_x1=" + regionX1
                    + ") is outside the image area (Xsiz=" + imageInfo.x1 + ").\n");
	        decodeEndTileX = codingParams.numTilesX;
	        clippedInfo.x1 = imageInfo.x1;
	    } else {
	        decodeEndTileX = FixedMath.ceilDiv(regionX1 - codingParams.tileX0, codingParams.tileDx);
	        clippedInfo.x1 = regionX1;
	    }

	    /* bottom */
	    if (regionY1 < imageInfo.y0) {
	    	toss = new CodecException("Bottom position of the decoded area (region_y1=" + regionY1
                    + ") is outside the image area (YOsiz=" + imageInfo.y0 + ").\n");
	        throw toss;
	    } else if (regionY1 > imageInfo.y1) {
	    	DecoderLogger.warn("Bottom position of the decoded area (region_y1=" + regionY1
                    + ") is outside the image area (Ysiz=" + imageInfo.y1 + ").\n");
	        decodeEndTileY = codingParams.numTilesY;
	        clippedInfo.y1 = imageInfo.y1;
	    } else {
	        decodeEndTileY = FixedMath.ceilDiv(regionY1 - codingParams.tileY0, codingParams.tileDy);
	        clippedInfo.y1 = regionY1;
	    }

	    // Stays set for the decoder's lifetime; readSizMarker consults it when it picks the tile
	    // range.
	    useDecodeArea = 1;

	    /* Update the image components for the new area */
	    for (int i = 0; i < clippedInfo.numComps; ++i) {
	        // Component bounds are rebuilt from the clipped rectangle using each component's
	        // subsampling and its shiftBits reduction, so the sizes the caller sees match the area
	        // that will actually be copied.
	        ComponentData imageComp = clippedInfo.components[i];

	        imageComp.x0 = FixedMath.ceilDiv(clippedInfo.x0, imageComp.subsampleX);
	        imageComp.y0 = FixedMath.ceilDiv(clippedInfo.y0, imageComp.subsampleY);
	        int x1 = FixedMath.ceilDiv(clippedInfo.x1, imageComp.subsampleX);
	        int y1 = FixedMath.ceilDiv(clippedInfo.y1, imageComp.subsampleY);

	        // A negative size means the clipped rectangle collapsed for this component after
	        // subsampling and reduction, so the call is rejected rather than leaving a negative
	        // width behind.
	        int tempCompW = FixedMath.ceilShift(x1, imageComp.shiftBits) - FixedMath.ceilShift(imageComp.x0, imageComp.shiftBits);
	        if (tempCompW < 0)
	        {
	             toss = new CodecException("Size x of the decoded component image is incorrect (comp[" + i
	                    + "].w=" + tempCompW + ").\n");
	            throw toss;
	        }
	        imageComp.width = tempCompW;

	        int tempCompH = FixedMath.ceilShift(y1, imageComp.shiftBits) - FixedMath.ceilShift(imageComp.y0, imageComp.shiftBits);
	        if (tempCompH < 0)
	        {
	            toss = new CodecException("Size y of the decoded component image is incorrect (comp[" + i
	                    + "].h=" + tempCompH + "d).\n");
	            throw toss;
	        }
	        imageComp.height = tempCompH;
	    }

	    DecoderLogger.info("Setting decoding area to " + clippedInfo.x0 + "," + clippedInfo.y0 + "," + clippedInfo.x1 + ","
	                              + clippedInfo.y1 + "\n");
	}

	/**
	 * Needs a new decoder, state 0: reads the main header, gives each tile its copy of the main
	 * parameters and builds the TileDecoder, then allocates the per-tile index. The returned image
	 * is what callers pass to setDecodeArea, decodeTile or decodeAllTiles.
	 */
	@Override
	public ImageData decodeCodestream(RandomAccessInput codeStreamInput) throws IOException, CodecException
	{
		assert codeStreamInput != null;
		RandomAccessInput inputStream = codeStreamInput;

		assert decodeState == 0x0000;	/* In other words, start from the beginning */

		imageInfo = new ImageData();

		readMainHeader(inputStream);

		/* Set up the tile coding parameters and the tile decoder */
		initTileDecoder(inputStream);

		// outputInfo is a new ImageData filled from imageInfo by ImageData.copyFrom, rather than
		// imageInfo itself.
		ImageData outputInfo = new ImageData();
		ImageData.copyFrom(imageInfo, outputInfo);

    	/* Keep the offsets of the tile part headers */
    	initTileIndex();

    	return outputInfo;
	}

	/**
	 * Allocates one TileIndexEntry per tile, numTilesX * numTilesY in all, each with 100
	 * preallocated CstrEntry slots. Each call replaces any entries already present, which also
	 * drops the packet arrays readSotMarker attached.
	 */
	private void initTileIndex()
	{
		cstrIndex.index = codingParams.numTilesX * codingParams.numTilesY;
		cstrIndex.entries = new TileIndexEntry[cstrIndex.index];
		for (int i = 0; i < cstrIndex.index; i++)
		{
	        cstrIndex.entries[i] = new TileIndexEntry();
	        // This starting capacity is what recordPacketEntry compares against before it grows
	        // the array.
	        cstrIndex.entries[i].entryCapacity = PACKET_HEADER_CAPACITY;
	        cstrIndex.entries[i].entryCount = 0;
	        cstrIndex.entries[i].entries = new CstrEntry[cstrIndex.entries[i].entryCapacity];
	        for (int j = 0; j < cstrIndex.entries[i].entryCapacity; j++)
	        {
	        	cstrIndex.entries[i].entries[j] = new CstrEntry();
	        }
		}
	}

	/**
	 * Dump the state of the decoder, for debugging.
	 */
	public void printStateUnused()
	{
		// Writes to standard output and dumps the tile decoder, the tile image and the coding
		// parameters. tileImage is assigned only by decodeTile or decodeAllTiles, so call this
		// after one of them.
		System.out.println( "Decoder");
		tileDecoder.dump("\t");
		tileImage.dump("\t");
		codingParams.dump("\t");
	}

	/**
	 * Linear search over markerHandlers. When nothing matches, the loop ends with handler holding
	 * the last element examined, which is the code-0 entry.
	 */
	private MarkerHandler findMarkerHandler(int markerCode)
	{
		MarkerHandler handler = null;
		for (int i = 0; i < markerHandlers.length; i++) {
			handler = markerHandlers[i];
			if (handler.markerCode == markerCode) {
				break;
			}
		}
		// Falls back to the last entry, the unknown-marker handler
		return handler;
	}

	/**
	 * Reads the COM marker (comment).
	 */
	private void readComMarker(byte[] markerSegment, int segmentLength) throws CodecException
	{
		// The comment body is not kept; only a missing buffer is rejected.
		assert markerSegment != null;
		if (markerSegment == null) {
			throw new CodecException("Error reading COM marker");
		}
	}

	/**
	 * Read the CRG marker (Component Registration).
	 */
	private void readCrgMarker(byte[] markerSegment, int segmentLength) throws CodecException
	{
		// CRG contents are not stored; the segment is only checked to hold exactly CRG_ENTRY_WIDTH
		// bytes per component.
		if (markerSegment == null) {
			throw new CodecException("Error reading CRG marker");
		}

		// imageInfo.numComps comes from SIZ, which must precede CRG because CRG's mask only
		// matches the state SIZ sets.
		if (segmentLength != imageInfo.numComps * CRG_ENTRY_WIDTH) {
			throw new CodecException("Error reading CRG marker\n");
		}
	}

	/**
	 * Reads the main header, up to the first SOT marker.
	 */
	private void readMainHeader(RandomAccessInput rawStream) throws CodecException, IOException
	{
		// Reads SOC, then for each marker up to the first SOT it finds the handler, checks the
		// position mask, reads the length and body, dispatches, and records the segment in the
		// index. It leaves the stream just after the SOT marker code, with the state at 0x0008.
		assert rawStream != null;

		decodeState = 0x0001;

		readSocMarker(rawStream, DecoderLogger.sink());

		// The SOT marker code is consumed here but not processed, which is why readNextTileHeader
		// starts with its marker preset to SOT and reads a length field next.
		for (int marker = rawStream.readUnsignedShort(); marker != 0xFF90; marker = rawStream.readUnsignedShort()) {
			// Two bytes below 0xFF00 cannot begin a marker, so the header is treated as corrupt
			// instead of being searched for the next marker.
			if (marker < 0xFF00) {
				throw new CodecException("We expected read a marker ID (0xff--) instead of " + marker);
			}

			MarkerHandler handler = findMarkerHandler(marker);

			// An unlisted marker makes readUnknownMarker walk forward to the next listed one,
			// which it consumes. If that is SOT the main header ends here; otherwise parsing
			// carries on with that marker's handler.
			if (handler.markerCode == 0) {
				int[] markerOut = {marker};
				readUnknownMarker(rawStream, markerOut, DecoderLogger.sink());
				int nextMarker = markerOut[0];
				if (nextMarker == 0xFF90) {
					break;
				}
				handler = findMarkerHandler(nextMarker);
			}

			// Enforces marker order: for example COD before SIZ fails because state 0x0002 shares
			// no bit with COD's mask 20.
			if ((decodeState & handler.markerFlags) == 0) {
				throw new CodecException("Marker is not compliant with its position");
			}

			// The length field counts its own 2 bytes, so a value of 12 means a 10-byte body;
			// values 0 and 1 cannot be valid.
			int segmentLength = rawStream.readUnsignedShort();
			if (segmentLength < 2) {
				throw new CodecException("Invalid marker segment length " + segmentLength);
			}
			segmentLength -= 2;

			byte[] markerData = new byte[segmentLength];
			// The body is read into its own buffer before dispatch, so a handler can never read
			// past the end of its segment into the next marker.
			if (rawStream.read(markerData) != segmentLength) {
				throw new CodecException("Stream too short");
			}

			handler.processSegment(markerData, segmentLength);

			// Records the segment from its marker code onward. With the marker at 40 and a 10-byte
			// body ending at 54, the offset is 54 - 10 - 4 = 40 and the length 14.
			recordCstrEntry(handler.markerCode, (int) rawStream.position() - segmentLength - 4, segmentLength + 4);
		}

		DecoderLogger.info("Main header has been correctly decoded.\n");

		// The start of the first SOT; decodeTileParts seeks to this plus 2 after finishing a
		// requested tile, so the next header read starts at that SOT's length field.
		cstrIndex.offsetB = (int) rawStream.position() - 2;

		// Both setDecodeArea and readNextTileHeader require this state before they proceed.
		decodeState = 0x0008;
	}

	/**
	 * Appends one main-header segment to cstrIndex.segments, growing the array by
	 * CODESTREAM_CAPACITY when it is full. The marker code is stored as a short, so codes such as
	 * 0xFF52 read back negative unless masked with 0xFFFF.
	 */
	private void recordCstrEntry(int indexMarker, long current_pos, int marker_size) throws CodecException
	{
	    if (cstrIndex == null) {
	    	throw new CodecException("cstr_index is null");
	    }

	    if ((cstrIndex.count + 1) > cstrIndex.total) {
	        int oldCapacity = cstrIndex.total;

	        // Old entries are copied over and only the new slots get fresh CstrEntry objects, so
	        // every slot up to total stays non-null.
	        cstrIndex.total = CODESTREAM_CAPACITY + cstrIndex.total;
	        CstrEntry[] newEntries = new CstrEntry[cstrIndex.total];
	        System.arraycopy(cstrIndex.segments, 0, newEntries, 0, oldCapacity);
	        for (int i = oldCapacity; i < cstrIndex.total; i++)
	        {
	        	newEntries[i] = new CstrEntry();
	        }
	        cstrIndex.segments = newEntries;
	    }
		// count is incremented only after the three fields are written, so it always equals the
		// number of filled slots.
		cstrIndex.segments[cstrIndex.count].flags = (short) indexMarker;
		cstrIndex.segments[cstrIndex.count].offset = (int) current_pos;
		cstrIndex.segments[cstrIndex.count].length = marker_size;

		cstrIndex.count++;
	}

	/**
	 * Reads the CBD (Component Bit Depth) marker segment.
	 */
	private void readCbdMarker(byte[] markerSegment, int segmentLength) throws CodecException
	{
		// Body layout: a 2-byte component count that must equal numComps, then one byte per
		// component, giving numComps + 2 bytes. Each byte overrides SIZ: bit 7 is the signed flag
		// and the low 7 bits hold depth minus 1, so 0x87 means signed 8-bit.
		assert markerSegment != null;
		byte data[] = markerSegment;

		int numberComponents = imageInfo.numComps;

		// Checking the exact size first guarantees that the loop below never reads beyond the
		// body.
		if (segmentLength != imageInfo.numComps + 2) {
			throw new CodecException("Error reading CBD marker\n");
		}
		int segmentPosition = 0;
		int componentCount = ByteUtil.getShort(data, segmentPosition);
		segmentPosition += 2;
		if (componentCount != numberComponents) {
			throw new CodecException("Crror reading CBD marker\n");
		}
		for (int componentIndex = 0; componentIndex < numberComponents; componentIndex++) {
			ComponentData component = imageInfo.components[componentIndex];

			// The byte is read unsigned, so bit 7 can be tested directly without sign-extension
			// effects.
			int bps = ByteUtil.getUnsignedByte(data, segmentPosition);
			segmentPosition += 1;
			component.isSigned = (bps>>7)  & 1;
			component.bitDepth = (bps & 127) + 1;
		}
	}

	/**
	 * Reads the COC marker (Coding Style Component).
	 */
	private void readCocMarker(byte[] markerSegment, int segmentLength) throws CodecException
	{
		// Writes into the current tile's parameters inside a tile-part header (state 0x0010),
		// otherwise into the main-header defaults. Layout: component index, one Scoc byte whose
		// bit 0 enables explicit precinct sizes, then the SPcoc fields, which must use up the rest
		// exactly.
		TileCodingParams tcp = null;

		assert markerSegment != null;

		if (decodeState == 0x0010) {
			tcp = this.codingParams.tileComponents[currentTile];
		}
		else
		{
			tcp = mainCodingParams;
		}

		int numComps = imageInfo.numComps;
		// Component indexes take 1 byte when there are at most 256 components and 2 bytes
		// otherwise; POC, QCC and RGN follow the same rule.
		int compDigitCount =  numComps <= 256 ? 1 : 2;

		if (segmentLength < 1 + compDigitCount)  {
			throw new CodecException("Error reading COC marker\n");
		}

		int compBounds = segmentLength - (1 + compDigitCount);

		byte[] data = markerSegment;
		int currentDataPosition = 0;

		int componentIndex = ByteUtil.getUnsigned(data, currentDataPosition, compDigitCount);
		currentDataPosition += compDigitCount;

		if (componentIndex >= numComps) {
			throw new CodecException("Error reading COC marker (bad number of components)\n");
		}

		// precinctFlags has to be stored before readSpcodElement runs, because that method decides
		// from bit 0 whether per-resolution precinct bytes follow.
		tcp.bands[componentIndex].precinctFlags = ByteUtil.getUnsignedByte(data, currentDataPosition);
		currentDataPosition+=1;

		int[] remaining = new int[]{compBounds};
		if (!readSpcodElement(componentIndex, data, currentDataPosition, remaining)) {
			throw new CodecException("Error reading COC marker\n");
		}
		// Leftover bytes mean the segment was longer than its fields. For 3 components without
		// precinct sizes, a 7-byte body is 1 index, 1 Scoc and 5 SPcoc bytes, leaving 0.
		if (remaining[0] != 0) {
			throw new CodecException("Error reading COC marker\n");
		}
	}

	/**
	 * COD Marker handler
	 */
	private void readCodMarker(byte[] markerSegment, int segmentLength) throws CodecException
	{
		// Reads Scod, progression order, a 2-byte layer count and the MCT flag (5 bytes), then
		// SPcod for component 0, then copies component 0's settings to every other component. A
		// COC read earlier in the same header is therefore overwritten by a later COD.
		TileCodingParams tcp = null;

		int[] remaining = new int[]{segmentLength};
		byte[] data = markerSegment;
		int tileIndex = 0;

		assert markerSegment != null;
		int numComps = imageInfo.numComps;

		if (decodeState == 0x0010) {
			tcp = this.codingParams.tileComponents[this.currentTile];
		}
		else {
			tcp = mainCodingParams;
		}

		if (remaining[0] < 5 ) {
			throw new CodecException("Error reading COD marker\n");
		}

		tcp.codingStyle = ByteUtil.getUnsignedByte(data, tileIndex);
		tileIndex+=1;

	    // progressionOrder is stored as read, with no check on its value here.
	    int progressionOrder = ByteUtil.getUnsignedByte(data, tileIndex);
		tileIndex+=1;
		tcp.progressionOrder =  progressionOrder;

		tcp.nbLayers = ByteUtil.getShort(data, tileIndex);
		tileIndex+=2;

		// A nonzero layer limit from the options replaces the stream's layer count in
		// effectiveLayers; nbLayers keeps the stream value, which readPocMarker later clamps
		// against.
		if (codingParams.bitBuffer.layerLimit != 0)
		{
		    tcp.effectiveLayers = codingParams.bitBuffer.layerLimit;
		}
		else
		{
		    tcp.effectiveLayers = tcp.nbLayers;
		}

		tcp.mctFlag = ByteUtil.getUnsignedByte(data, tileIndex);
		tileIndex+=1;

		remaining[0] -= 5;
		// Scod bit 0 is spread to every component before SPcod is parsed, because readSpcodElement
		// reads it to decide whether precinct bytes follow.
		for (int i = 0; i < numComps; i++) {
			tcp.bands[i].precinctFlags = (tcp.codingStyle & 1);
		}

        // remaining is a one-element array so readSpcodElement can report how many bytes it left
        // unused; any leftover is treated as an error.
        if (!readSpcodElement(0, data, tileIndex, remaining)) {
        	throw new CodecException("Error reading COD marker\n");
        }
        if (remaining[0] != 0) {
        	throw new CodecException("Error reading COD marker\n");
        }

        // Runs last so that the component-0 values it spreads already hold the SPcod settings.
        copyCodingStyleToComponents();
	}

	/**
	 * Reads the SIZ marker segment.
	 * <p>
	 * Image, tile and component information is read into the corresponding structures of
	 * this decoder.
	 */
	private void readSizMarker(byte[] markerSegment, int segmentLength) throws CodecException
	{
		// Reads image size, tile grid and per-component depth and subsampling, then allocates
		// per-tile parameters and the main-header tables that later markers fill. Sets state
		// 0x0004, which enables the remaining main-header markers.
		assert markerSegment != null;

		ImageData image = imageInfo;
		TileInfo  cp           = this.codingParams;

		// Minimum possible marker length
		if (segmentLength < 36) {
			throw new CodecException("Error with SIZ marker size\n");
		}

		// The fixed part is 36 bytes: Rsiz 2, eight 4-byte fields 32, Csiz 2. Each component adds
		// 3 bytes, so 3 components need exactly 45.
		int remainingBytes = segmentLength - 36;
		int compCount = remainingBytes / 3;

		if (remainingBytes % 3 != 0) {
			throw new CodecException("Error with SIZ marker size\n");
		}

		byte [] bytes = markerSegment;
		int offset=0;

		int profile = ByteUtil.getShort(bytes, offset);	// Rsiz
		offset+=2;

		cp.tileIndex = (short) profile;

		// The fields come in the order image end (x1, y1), image origin (x0, y0), tile size, tile
		// origin.
		image.x1 = ByteUtil.getInt(bytes, offset);
		offset+=4;
		image.y1 = ByteUtil.getInt(bytes, offset);
		offset+=4;
		image.x0 = ByteUtil.getInt(bytes, offset);
		offset+=4;
		image.y0 = ByteUtil.getInt(bytes, offset);
		offset+=4;
		cp.tileDx = ByteUtil.getInt(bytes, offset);
		offset+=4;
		cp.tileDy = ByteUtil.getInt(bytes, offset);
		offset+=4;
		cp.tileX0 = ByteUtil.getInt(bytes, offset);
		offset+=4;
		cp.tileY0 = ByteUtil.getInt(bytes, offset);
		offset+=4;
		int componentCount = ByteUtil.getShort(bytes, offset);
		offset+=2;

		// Anything of 16385 or more is rejected, so at most 16384 components get through.
		if (componentCount >= 16385) {
			throw new CodecException("Error with SIZ marker: number of component is illegal . " + componentCount + "\n");
		}

		image.numComps = componentCount;

		if (image.numComps != compCount ) {
			throw new CodecException("Error with SIZ marker: number of component is not compatible with the" +
					" remaining number of parameters ( "+image.numComps+" vs "+compCount+")\n");
		}

		// Equal bounds pass this check, which allows an empty image here.
		if ((image.x0 > image.x1) || (image.y0 > image.y1)) {
			throw new CodecException("Error with SIZ marker: negative image size ("+ (image.x1-image.x0)+" x "+(image.y1-image.y0)+
					")\n");
		}

		if ((cp.tileDx * cp.tileDy) == 0) {
			throw new CodecException("Error with SIZ marker: invalid tile size (tdx: "+ cp.tileDx
					+", tdy: "+cp.tileDy+")\n");
		}

		// Detects overflow of the int product
		if ((long) image.x1 * image.y1 != image.x1 * image.y1) {
			throw new CodecException("Prevent buffer overflow (x1: "+ image.x1+", y1: "+image.y1+")\n");
		}

		// Component objects must exist before the loop below fills them in place.
		image.components = new ComponentData[image.numComps];
		for (int i = 0; i < image.numComps; i++) {
			image.components[i] = new ComponentData();
		}

		/* Read the component information */
		for (int compNumber = 0; compNumber < image.numComps; compNumber++) {
			ComponentData component = image.components[compNumber];
			int tmp = ByteUtil.getUnsignedByte(bytes, offset);
			offset+=1;
			component.bitDepth = (tmp & 127) + 1;	// size is stored in last 7 bits
			component.isSigned = (tmp>>7);			// signed flag is stored in bit 7

			tmp = ByteUtil.getUnsignedByte(bytes, offset);
			offset+=1;
			component.subsampleX = tmp;
			tmp = ByteUtil.getUnsignedByte(bytes, offset);
			offset+=1;
			component.subsampleY = tmp;
			if (component.subsampleX < 1 || component.subsampleX > 255  || component.subsampleY < 1 || component.subsampleY > 255) {
				throw new CodecException("Invalid values for comp = "+compNumber
						+ " : dx=" + component.subsampleX + " dy=" + component.subsampleY
						+ "\n (should be between 1 and 255 according the JPEG2000 norm)");
			}

			component.flags = 0;
			// Every component starts reduced by the reduce factor from the options;
			// setResolutionReduction can change this later.
			component.shiftBits = codingParams.bitBuffer.reduceFactor;
		}

		/* Compute the number of tiles */
		cp.numTilesX = FixedMath.ceilDiv(image.x1 - cp.tileX0, cp.tileDx);
		cp.numTilesY = FixedMath.ceilDiv(image.y1 - cp.tileY0, cp.tileDy);

		// Dividing 65535 by the row count checks the limit without overflow: with 256 rows at most
		// 255 columns pass, giving 65280 tiles.
		if ((cp.numTilesX == 0) || (cp.numTilesY == 0) || (cp.numTilesX > (65535 / cp.numTilesY))) {
			throw new CodecException("Invalid number of tiles : "+ cp.numTilesX +" x "+cp.numTilesY
					+" (maximum fixed by jpeg2000 norm is 65535 tiles)\n");
		}

		int dataSize = cp.numTilesX * cp.numTilesY;

		/* Define the tiles which will be decoded */
		if (useDecodeArea != 0) {
			decodeStartTileX = (decodeStartTileX - cp.tileX0) / cp.tileDx;
			decodeStartTileY = (decodeStartTileY - cp.tileY0) / cp.tileDy;

			decodeEndTileX = FixedMath.ceilDiv(decodeEndTileX - cp.tileX0, cp.tileDx);
			decodeEndTileY = FixedMath.ceilDiv(decodeEndTileY - cp.tileY0, cp.tileDy);
		} else {
			// Without an earlier decode area, the whole tile grid is selected.
			decodeStartTileX = 0;
			decodeStartTileY = 0;
			decodeEndTileX = cp.numTilesX;
			decodeEndTileY = cp.numTilesY;
		}

		/* Allocate the tiles, based on the total number of tiles */
		cp.tileComponents = new TileCodingParams[dataSize];
		for (int i = 0; i < dataSize; i++)
		{
			cp.tileComponents[i] = new TileCodingParams();
		}

		// Band parameters exist only for the main header at this point; tile bands are filled
		// later by initTileDecoder.
		mainCodingParams.bands = new BandParams[image.numComps];
		for (int i = 0; i < image.numComps; i++)
		{
			mainCodingParams.bands[i] = new BandParams();
		}

		// Preallocated records let readMctMarker and readMccMarker write into existing slots, with
		// mctCount and collectionCount tracking how many are in use.
		mainCodingParams.mctRecords = new CodeBlock[DEFAULT_MCT_CAPACITY];
		for (int i = 0; i < DEFAULT_MCT_CAPACITY; i++) {
			mainCodingParams.mctRecords[i] = new CodeBlock();
		}

		mainCodingParams.mctCapacity = DEFAULT_MCT_CAPACITY;
		mainCodingParams.collections = new ResolutionLevel[DEFAULT_COLLECTION_CAPACITY];
		for (int i = 0; i < DEFAULT_COLLECTION_CAPACITY; i++) {
			mainCodingParams.collections[i] = new ResolutionLevel();
		}

		mainCodingParams.collectionCapacity = DEFAULT_COLLECTION_CAPACITY;
		// Unsigned components get a level shift of 2^(bitDepth - 1), for example 128 for 8-bit
		// samples; signed components keep whatever BandParams starts with. An MCO segment later
		// zeroes all shifts.
		for (int i = 0; i < image.numComps; i++) {
			if (image.components[i].isSigned == 0) {
				mainCodingParams.bands[i].levelShift = 1 << (image.components[i].bitDepth - 1);
			}
		}

		for (int i = 0; i < dataSize; i++) {
			// These arrays start with null slots; initTileDecoder keeps each array object and
			// fills it with new BandParams built from the main values.
			cp.tileComponents[i].bands = new BandParams[image.numComps];
		}

        // Setting 0x0004 here is what opens the mask-4 markers (TLM, PLM, PPM, CRG, CBD) and
        // disallows a second SIZ.
        this.decodeState = 0x0004;

		ImageData.computeComponentBounds(image, cp);
	}

	/**
	 * Read the codestream SOC marker and record it in the codestream index.
	 */
	private void readSocMarker(RandomAccessInput rawStream, MessageSink logger) throws IOException,CodecException
	{
		// The stream must open with SOC and nothing else. The 0x0002 state this sets admits only
		// SIZ next, and the SOC position becomes offsetA and the first index entry.
		assert logger!=null;
		assert rawStream != null;

        int marker = rawStream.readUnsignedShort();

        if (marker != 0xFF4F) {
        	throw new CodecException("Expected a SOC marker.");
        }

        // The state changes before indexing so that the SIZ check in readMainHeader sees it even
        // though this method returns right after.
        decodeState = 0x0002;

        /* Save the SOC marker in the codestream segment index */
        this.cstrIndex.offsetA = rawStream.position() - 2;
        DecoderLogger.info("Start to read j2k main header (" + this.cstrIndex.offsetA+ ").\n");
        recordCstrEntry(0xFF4F, this.cstrIndex.offsetA, 2);
	}

	/**
	 * Read the tile part data from the rawStream.
	 */
	private void readTilePartData(RandomAccessInput rawStream) throws IOException
	{
		// Appends the current tile part's compressed bytes to tcp.dataTile at offset dataLength,
		// so a tile split over several parts ends up as one contiguous buffer.
		boolean lackSizeCorrection = false;
		assert rawStream != null;

		TileCodingParams tcp = codingParams.tileComponents[this.currentTile];

		// With Psot 0 the tile part runs to the end of the stream, so its size is the remaining
		// bytes minus the final 2; otherwise the SOD marker's 2 bytes come off the length that
		// readSotMarker set.
		if (lastTilePartSeen) {
			this.tilePartLength = (int) (rawStream.length() - rawStream.position() - 2);
		}
		else if (this.tilePartLength >= 2) {
			this.tilePartLength -= 2;
		}

		if (this.tilePartLength != 0) {
			// The first part allocates exactly its size; later parts allocate dataLength +
			// tilePartLength and copy the filled prefix, e.g. 972 buffered plus 500 new gives
			// 1472.
			if (tcp.dataTile == null) {
				tcp.dataTile = new byte[tilePartLength];
			}
			else {
				byte[] newData = new byte[tcp.dataLength + tilePartLength];
				System.arraycopy(tcp.dataTile, 0, newData, 0, tcp.dataLength);
				tcp.dataTile = newData;
			}
		}
		else {
			// A zero-length part reads nothing, and because 0 equals tilePartLength the state
			// still returns to 0x0008.
			lackSizeCorrection = true;
		}

	    /* Index */
	    if (this.cstrIndex != null) {
	    	// The position is the start of the SOD marker (just read), and the stored end covers
	    	// the marker plus the data. packets[tilePartIndex] must already exist, which
	    	// readSotMarker arranges for this tile.
	    	long current_pos = rawStream.position() - 2;

	        int nbTilePart = this.cstrIndex.entries[this.currentTile].tilePartIndex;
	        this.cstrIndex.entries[this.currentTile].packets[nbTilePart].dataStart = current_pos;
	        this.cstrIndex.entries[this.currentTile].packets[nbTilePart].dataEnd = current_pos + tilePartLength + 2;
	        recordPacketEntry(this.currentTile, 0xFF93, current_pos, tilePartLength + 2);
	    }

	    // Read tile Part into buffer
		int dataRead;
		if (!lackSizeCorrection) {
			dataRead = rawStream.read(tcp.dataTile, tcp.dataLength, this.tilePartLength);
		} else {
			dataRead = 0;
		}

		// A short read sets 0x0040, which the decode loops test together with end of stream in
		// order to stop; dataLength grows by the bytes actually read.
		if (dataRead != this.tilePartLength)
		{
			this.decodeState = 0x0040;
		} else
		{
			this.decodeState = 0x0008;
		}
		tcp.dataLength += dataRead;
	}

	/**
	 * Reads the SOT marker (Start Of Tile-part).
	 */
	private void readSotMarker(byte[] markerSegment, int segmentLength) throws CodecException
	{
		// Body is Isot (2), Psot (4), TPsot (1), TNsot (1). It sets the current tile, the
		// remaining tile-part length, whether this part is the tile's last, and whether the tile
		// is skipped, then sizes the tile's packet array in the index.
		assert markerSegment != null;

		if (segmentLength != 8) {
			throw new CodecException("Error reading SOT marker");
		}

		byte[] data = markerSegment;
		int currentDataPosition = 0;

		TileInfo coingParams = this.codingParams;

		/* Index */
		currentTile = ByteUtil.getShort(data, currentDataPosition);
		currentDataPosition += 2;

		// The tile position in the grid follows from the index: with 4 columns, tile 9 is column 9
		// % 4 = 1 and row 9 / 4 = 2.
		if (currentTile >= (coingParams.numTilesX * coingParams.numTilesY)) {
			throw new CodecException("Invalid tile number " + currentTile);
		}

		TileCodingParams tcp = coingParams.tileComponents[currentTile];

		/* tile column */
		int nthTile = currentTile % coingParams.numTilesX;

		/* tile row */
		int mthTile = currentTile / coingParams.numTilesX;

		/* Length,  whole tile */
		int Psot = ByteUtil.getInt(data, currentDataPosition);
		currentDataPosition += 4;

		// Psot counts from the SOT marker itself, and SOT alone takes 12 bytes, so values 1 to 11
		// and 13 are rejected; 12 is accepted with a warning as a part without data.
		if ((Psot != 0) && (Psot < 14)) {
			/* Psot should be equal to zero or >=14, or 12 for an empty tile-part */
			if (Psot != 12) {
				throw new CodecException("Psot value is not correct regards to the JPEG2000 norm: " + Psot + ".");
			}
			DecoderLogger.warn("Empty SOT marker detected: Psot=" + Psot +".\n");
		}

		// Psot 0 marks a part that runs to the end of the stream; lastTilePartSeen makes
		// readTilePartData size it from the stream length.
		if (Psot == 0) {
			DecoderLogger.info("Psot value of the current tile-part is equal to zero, we assuming it is the last tile-part of the codestream.\n");
			lastTilePartSeen = true;
		}

        /* Part of the tile */
		int partIndex = ByteUtil.getUnsignedByte(data, currentDataPosition);
		currentDataPosition++;

		/* Number of parts */
		int nbParts = ByteUtil.getUnsignedByte(data, currentDataPosition);
		currentDataPosition++;

		// TNsot 0 leaves the number of parts unknown, so these checks are skipped and numTileParts
		// keeps its earlier value.
		if (nbParts != 0) {
			nbParts += nonConformantTpsot ? 1 : 0;
			// A part index must stay below both the count recorded earlier for this tile and the
			// count in this segment; either failure also sets lastTilePartSeen before throwing.
			if ((tcp.numTileParts != 0) && partIndex >= tcp.numTileParts) {
				lastTilePartSeen = true;
				throw new CodecException("In SOT marker, TPSot (" + partIndex + ") is not valid regards" +
						" to the current " + "number of tile-part (" + tcp.numTileParts + "), giving up\n"
						);
			}
			if (partIndex >= nbParts) {
				lastTilePartSeen = true;
				throw new CodecException("In SOT marker, TPSot (" + partIndex + ") is not valid regards" +
						" to the current " + "number of tile-part (header) (" + nbParts + "), giving up\n"
						);
			}
			tcp.numTileParts = nbParts;
		}

		// With 3 parts, part index 2 is the last; finalTilePart lets readNextTileHeader stop
		// collecting parts and hand the tile over for decoding.
		if (tcp.numTileParts != 0 && tcp.numTileParts == (partIndex + 1)) {
			/* we found the final part of the tile */
			this.finalTilePart = 1;
		}

		// Psot 1000 leaves 988 bytes after the SOT segment for the other header segments, the SOD
		// marker and the data.
		if (!lastTilePartSeen) {
			this.tilePartLength = Psot - 12;
		}
		else {
			this.tilePartLength = 0;
		}

	    // State 0x0010 routes later COD, COC, QCD, QCC, RGN, POC, PPT and MCT family segments into
	    // this tile's parameters and enables the PLT and PPT masks.
	    this.decodeState = 0x0010;

	    // With no single tile requested, tiles outside the area set by setDecodeArea or
	    // readSizMarker are skipped; with a requested tile, every other tile is skipped.
	    if (this.requestedTile == -1) {
	    	/* Decoding an area, skip tiles outside it */
        	if ((nthTile >= this.decodeStartTileX) && (nthTile < this.decodeEndTileX) &&
            	(mthTile >= this.decodeStartTileY) && (mthTile < this.decodeEndTileY))	{

                this.skipCurrentTile = 0;
            }
	        else {
                this.skipCurrentTile = 1;
            }
	    } // Decoding a specific tile, see if this is the correct tile
	    else {
	    	assert(this.requestedTile >= 0);
	        if (currentTile != this.requestedTile) {
                this.skipCurrentTile = 1;
            }
	        else {
        		this.skipCurrentTile = 0;
	        }
	    }

	    // The packet array is sized to TNsot on first sight of the tile, and resized to a later
	    // TNsot keeping the first entries. With TNsot 0 it starts at 10 slots and grows to
	    // partIndex + 1 when needed.
	    if (cstrIndex != null) {
	    	assert (cstrIndex.entries != null);

	    	this.cstrIndex.entries[currentTile].tileNumber = currentTile;
	        this.cstrIndex.entries[currentTile].tilePartIndex = partIndex;
	        if (nbParts != 0) {
	            this.cstrIndex.entries[currentTile].tilePartCount = nbParts;
	            this.cstrIndex.entries[currentTile].packetCapacity = nbParts;

	            if (this.cstrIndex.entries[currentTile].packets == null) {
	            	this.cstrIndex.entries[currentTile].packets = new PacketInfo[nbParts];
	            	for (int i = 0; i < nbParts; i++)
	            	{
	            		this.cstrIndex.entries[currentTile].packets[i] = new PacketInfo();
	            	}
	            	return;
	            }

	            PacketInfo[] newPackets = new PacketInfo[nbParts];
	            // When the new count is larger, old entries are kept and new slots added; when
	            // smaller, only the first nbParts entries survive.
	            if (nbParts >= this.cstrIndex.entries[currentTile].packets.length) {
	            	// Copy the existing packets to the new packet array
	            	System.arraycopy(this.cstrIndex.entries[currentTile].packets, 0, newPackets, 0, this.cstrIndex.entries[currentTile].packets.length);

	            	for (int i = this.cstrIndex.entries[currentTile].packets.length; i < nbParts; i++)
	            	{
	    	           	newPackets[i] = new PacketInfo();
	            	}
	            }
	            else {
	            	System.arraycopy(this.cstrIndex.entries[currentTile].packets, 0, newPackets, 0, nbParts);
	            }

	            this.cstrIndex.entries[currentTile].packets = newPackets;
	        } else {
	            // Used when a tile part leaves TNsot as 0, so slots are added on demand from the
	            // part index instead.
	            if (this.cstrIndex.entries[currentTile].packets == null) {
	                this.cstrIndex.entries[currentTile].packetCapacity = 10;
	            	this.cstrIndex.entries[currentTile].packets = new PacketInfo[this.cstrIndex.entries[currentTile].packetCapacity];
	            	for (int i = 0; i < this.cstrIndex.entries[currentTile].packetCapacity; i++)
	            	{
	            		this.cstrIndex.entries[currentTile].packets[i] = new PacketInfo();
	            	}
	            }

	            // Growing to exactly partIndex + 1 makes part 12 fit in a 13-slot array, so
	            // recordPacketEntry and readTilePartData can index packets[partIndex].
	            if (partIndex >= this.cstrIndex.entries[currentTile].packetCapacity) {
	            	PacketInfo[] newPackets = new PacketInfo[partIndex + 1];
	                System.arraycopy(this.cstrIndex.entries[currentTile].packets, 0, newPackets, 0, this.cstrIndex.entries[currentTile].packetCapacity);
	                for (int i = this.cstrIndex.entries[currentTile].packetCapacity; i < partIndex + 1; i++)
	                {
	                	newPackets[i] = new PacketInfo();
	                }
	                this.cstrIndex.entries[currentTile].packets = newPackets;
	                this.cstrIndex.entries[currentTile].packetCapacity = partIndex + 1;
	                return;
	            }
	        }
	    }
	}

	/**
	 * Reads the TLM marker (tile-part lengths); only its size is validated.
	 */
	private void readTlmMarker(byte[] markerSegment, int segmentLength) throws CodecException
	{
		// Only checks the size: after Ztlm and Stlm the rest must be a whole number of entries.
		// Stlm bits 4-5 give iLtlm and bit 6 gives iPtlm; the entry size is iLtlm + 2 * (iPtlm +
		// 1), so Stlm 0x60 gives 2 + 4 = 6 bytes.
		assert markerSegment != null;
		byte[] data = markerSegment;
		int segmentPosition = 0;

		if (segmentLength < 2) {
	   		throw new CodecException("Error reading TLM marker\n");
	    }

		// The 2 bytes taken off are Ztlm and Stlm, so only the entry bytes are tested below.
		segmentLength -= 2;
	    /* Ztlm: skip */
		ByteUtil.getUnsignedByte(data, segmentPosition);
		segmentPosition+=1;

	    int iTlm = ByteUtil.getUnsignedByte(data, segmentPosition);
	    segmentPosition++;

	    int iLtlm = (iTlm >> 4) & 3;
	    int iPtlm = (iTlm >> 6) & 1;

		int stride = ((iPtlm + 1) * 2) + iLtlm;

		if ((segmentLength % stride) != 0) {
	   		throw new CodecException("Error reading TLM marker\n");
	    }
	}

	/**
	 * Skips over unknown markers until a known one is found, which is returned in markerOut.
	 */
	private void readUnknownMarker(RandomAccessInput rawStream, int[] markerOut, MessageSink logger) throws IOException, CodecException
	{
		// Reads the stream 2 bytes at a time until it finds a listed marker, which it consumes and
		// reports through markerOut. Every word of 0xFF00 or more must pass the position check,
		// including unlisted ones that reach the catch-all entry.
		int skippedSize = 2;
		assert logger != null;
		assert rawStream != null;

		DecoderLogger.warn("Unknown marker\n");

		while (true) {
			// Words below 0xFF00 are passed over without adding to skippedSize.
			int marker = rawStream.readUnsignedShort();
			if (marker >= 0xFF00) {
				MarkerHandler handler = findMarkerHandler(marker);

				if ((decodeState & handler.markerFlags) == 0) {
					throw new CodecException("Marker is not compliant with its position\n");
				}

				// The skipped stretch is indexed with flag 0 unless the found marker is SOT;
				// readMainHeader then reads the found marker's length, since its code has already
				// been consumed.
				if (handler.markerCode != 0) {
					if (handler.markerCode != 0xFF90) {
						recordCstrEntry(0, (int) rawStream.position() - skippedSize, skippedSize);
					}
					markerOut[0] = handler.markerCode;
					return;
				}
				skippedSize += 2;
			}
		}
	}

	/**
	 * Reads the MCC marker (Multiple Component Collection).
	 */
	private void readMccMarker(byte[] markerSegment, int segmentLength) throws CodecException
	{
		// Accepts only a single-segment collection (first 2-byte field 0), with no second count
		// (0) and at most one collection, of type 1, whose input and output component lists are 0,
		// 1, 2 in order. Any other form logs a warning and returns without adding a collection.
		TileCodingParams tcp = null;
	    byte [] data = markerSegment;
	    int dataIndex = 0;

		assert markerSegment != null;

		if (decodeState == 0x0010) {
			tcp = this.codingParams.tileComponents[currentTile];
		}
		else {
			tcp = mainCodingParams;
		}

		if (segmentLength < 2)  {
			throw new CodecException("Error reading MCC marker\n");
		}

		int indixShuffle = ByteUtil.getShort(markerSegment, dataIndex);
		dataIndex = dataIndex +2;
		// This check needs only the first 2 bytes, which is why the length is tested twice: 2
		// bytes here and 7 below.
		if (indixShuffle != 0) {
			DecoderLogger.warn("Cannot take in charge multiple data spanning\n");
			return;
		}

		if (segmentLength < 7) {
			throw new CodecException("Error reading MCC marker\n");
		}

		int collectionIndex = ByteUtil.getUnsignedByte(markerSegment, dataIndex);
		dataIndex = dataIndex + 1;

	    // A collection with the same index is overwritten in place; otherwise the next free slot
	    // is used, growing the table by DEFAULT_COLLECTION_CAPACITY when it is full.
	    ResolutionLevel collectionData = tcp.collections[0];
	    int i = 0;
	    for (i = 0; i < (tcp.collectionCount); i++) {
	    	collectionData = tcp.collections[i];
	        /* find collectionData with same index as in data stream */
	        if (collectionData.index == collectionIndex)
	        {
	            break;
	        }
	    }

	    boolean isNewCollection = i == (tcp.collectionCount);
	    // isNewCollection remembers this case so that collectionCount grows only after the whole
	    // segment has parsed.
	    if (i == (tcp.collectionCount)) {
	        /* no record with this index yet */
	    	if (tcp.collectionCount == tcp.collectionCapacity) {
	    		int checkIndex = tcp.collectionCapacity;
	    		tcp.collectionCapacity += DEFAULT_COLLECTION_CAPACITY;

	    		ResolutionLevel[] newCollections = new ResolutionLevel[tcp.collectionCapacity];
	    		System.arraycopy(tcp.collections, 0, newCollections, 0, checkIndex);
	    		for (int j = checkIndex; j < tcp.collectionCapacity; j++) {
	    			newCollections[j] = new ResolutionLevel();
	    		}
	    		tcp.collections = newCollections;
	   		}

	        collectionData = tcp.collections[tcp.collectionCount];
	    }

	    /* store index */
		collectionData.index = collectionIndex;

		// This read and the one below use the same variable: the first field must be 0, and the
		// second holds the collection count (0 or 1).
		int collectionCount = ByteUtil.getShort(markerSegment, dataIndex);
		dataIndex = dataIndex +2;
	    if (collectionCount != 0) {
			DecoderLogger.warn("Cannot take in charge multiple data spanning\n");
			return;
	    }

	    collectionCount = ByteUtil.getShort(markerSegment, dataIndex);
	    dataIndex = dataIndex + 2;

	    if (collectionCount > 1) {
			DecoderLogger.warn("Cannot take in charge multiple collections\n");
			return;
	    }

	    // 7 bytes so far: 2 + 1 + 2 + 2 header bytes.
	    segmentLength -= 7;

	    for (i = 0; i < collectionCount; ++i)
	    {
	        if (segmentLength < 3)
	        {
	            throw new CodecException("Error reading MCC marker\n");
	        }

	        int mctType = ByteUtil.getUnsignedByte(markerSegment, dataIndex);
	        dataIndex = dataIndex + 1;
	        if (mctType != 1) {
	            DecoderLogger.warn("Cannot take in charge collections other than array decorrelation\n");
	            return;
	        }

	        int numberComponentFlags = ByteUtil.getShort(markerSegment, dataIndex);
	        dataIndex = dataIndex + 2;
	        segmentLength -= 3;
	        // The top bit of the count field selects 2-byte component indexes: 0x8003 means 3
	        // components with 2 bytes each.
	        int nbBytesForImageComp = 1 + (numberComponentFlags>>15);
	        collectionData.level =  numberComponentFlags & 0x7fff;

	        if (segmentLength < (nbBytesForImageComp * collectionData.level) + 2)
	        {
	            throw new CodecException("Error reading MCC marker\n");
	        }

	        // tmcctmp is what remains after the input list and the 2-byte output count; it must
	        // also cover the output list and the 3-byte record field.
	        int tmcctmp = segmentLength - ((nbBytesForImageComp * collectionData.level) + 2);

	        for (int j = 0; j < collectionData.level;  j++)
	        {
	            int compNo = ByteUtil.getUnsigned(data, dataIndex, nbBytesForImageComp);
	            dataIndex = dataIndex + nbBytesForImageComp;
	            if (compNo != j) {
	                DecoderLogger.warn("Cannot take in charge collections with indix shuffle\n");
	                return;
	            }
	        }

	        // The output list must have the same length and identity order as the input list.
	        numberComponentFlags = ByteUtil.getShort(markerSegment, dataIndex);
	        dataIndex = dataIndex + 2;
	        nbBytesForImageComp = 1 + (numberComponentFlags>>15);
	        if ((numberComponentFlags & 0x7fff) != collectionData.level ) {
	            DecoderLogger.warn("Cannot take in charge collections without same number of indixes\n");
	            return;
	        }

	        if (tmcctmp < ((nbBytesForImageComp * collectionData.level) + 3)) {
	            throw new CodecException("Error reading MCC marker\n");
	        }

	        segmentLength = tmcctmp - ((nbBytesForImageComp * collectionData.level) + 3);
	        for (int j = 0; j < collectionData.level; ++j)
	        {
	            int compNo = ByteUtil.getUnsigned(data, dataIndex, nbBytesForImageComp);
	            dataIndex = dataIndex + nbBytesForImageComp;
	            if (compNo != j) {
	                DecoderLogger.warn("Cannot take in charge collections with indix shuffle\n");
	                return;
	            }
	        }

	        // The 3-byte field holds the left record index in its low byte and the right record
	        // index in its middle byte; bit 16 clear sets count to 1. Index 0 means no record, and
	        // a nonzero index must name a record an earlier MCT already stored in these
	        // parameters.
	        int tmpval = ByteUtil.getUnsigned(data, dataIndex, 3);
	        dataIndex = dataIndex + 3;

	        collectionData.count = (tmpval >> 16 & 1) == 0?1:0;
	        collectionData.left = null;
	        collectionData.right = null;

	        int indexLookup = tmpval & 255;
	        if (indexLookup != 0) {
	            for (int j = 0; j < tcp.mctCount; j++) {
	                CodeBlock mctRec = tcp.mctRecords[j];
	                if (mctRec.index == indexLookup) {
	                    collectionData.left = mctRec;
	                    break;
	                }
	            }

	            if (collectionData.left == null) {
		            throw new CodecException("Error reading MCC marker\n");
	            }
	        }

	        indexLookup = (tmpval >> 8) & 255;
	        if (indexLookup != 0) {
	            for (int j = 0; j < tcp.mctCount; ++j) {
	                CodeBlock mctRec = tcp.mctRecords[j];
	                if (mctRec.index == indexLookup) {
	                    collectionData.right = mctRec;
	                    break;
	                }
	            }

	            if ( collectionData.right == null) {
		            throw new CodecException("Error reading MCC marker\n");
	            }
	        }
	    }

	    // Any bytes left after the collection mean the sizes did not add up, so the segment is
	    // rejected.
	    if (segmentLength != 0) {
	        throw new CodecException("Error reading MCC marker\n");
	    }

		/* we can add collectionData now */
		if (isNewCollection) {
			// Counting last means a rejected segment never adds to the active collections,
			// although a reused slot may already hold partly updated fields.
			tcp.collectionCount++;
		}
	}

	/**
	 * Read MCO marker (Multiple Component Transform Ordering).
	 */
	private void readMcoMarker(byte[] markerSegment, int segmentLength) throws CodecException
	{
		// Reads a stage count and then that many collection indexes; more than one stage is
		// declined. Before applying, all level shifts and the decorrelation matrix are cleared, so
		// a segment with 0 stages leaves both cleared.
		assert markerSegment != null;
		ImageData imageInfo = this.imageInfo;

		TileCodingParams tcp = null;

		if (decodeState == 0x0010) {
			tcp = this.codingParams.tileComponents[currentTile];
		}
		else {
			tcp = mainCodingParams;
		}

		if (segmentLength < 1)  {
			throw new CodecException("Error reading MCO marker\n");
		}

		int offset = 0;
		int componentCount = ByteUtil.getUnsignedByte(markerSegment, offset);
		offset++;

		// The count is read as an unsigned byte, so here only 0 or 1 get past this check.
		if (componentCount > 1) {
			DecoderLogger.warn("Cannot take in charge multiple transformation stages.\n");
			return;
		}

		// Each stage takes one byte after the count byte, so one stage needs a 2-byte body.
		if (segmentLength != componentCount + 1) {
			throw new CodecException("Error reading MCO marker\n");
		}

		// Level shifts are cleared here because applyMctStage sets them from the collection's
		// offset record, if it has one.
		for (int i = 0; i < imageInfo.numComps; i++) {
			tcp.bands[i].levelShift = 0;
		}

		if (tcp.mctMatrix != null) {
			tcp.mctMatrix = null;
		}

	    // Each index is looked up among the collections that readMccMarker stored in the same
	    // parameters, so MCC must come before MCO.
	    for (int i = 0; i < componentCount; ++i) {
	    	int setting = ByteUtil.getUnsignedByte(markerSegment, offset);
	    	offset++;

	    	applyMctStage(tcp, this.imageInfo, setting);
	    }
	}

	/** Read the MCT marker (Multiple Component Transform).
	 */
	private void readMctMarker(byte[] markerSegment, int segmentLength) throws CodecException
	{
		// Stores one raw MCT record in the table, keyed by index. After a 2-byte field that must
		// be 0, the 2-byte type field holds the index in its low byte, elementType in bits 8-9 and
		// dataType in bits 10-11: 0x0501 gives index 1, elementType 1, dataType 1.
		TileCodingParams tcp = null;
		int dataPosition=0;
		assert markerSegment != null;

		if (decodeState == 0x0010) {
			tcp = this.codingParams.tileComponents[currentTile];
		}
		else {
			tcp = mainCodingParams;
		}

		if (segmentLength < 2) {
			throw new CodecException("Error reading MCT marker\n");
		}

		byte[] data = markerSegment;

		int mctSegmentIndex = ByteUtil.getShort(data, dataPosition);
		dataPosition+=2;

		// Values split over several segments are not supported, so the segment is dropped with a
		// warning.
		if (mctSegmentIndex != 0) {
			DecoderLogger.warn("Cannot take in charge mct data within multiple MCT records\n");
			return;
		}

		if (segmentLength <= 6) {
			throw new CodecException("Error reading MCT marker\n");
		}

        /* get Index and check if present in the list */
        int mctTypeAndIndex = ByteUtil.getShort(data, dataPosition);
		dataPosition+=2;

		// The index is what MCC segments use to refer to this record.
		int mctRecordIndex = mctTypeAndIndex & 0xff;

		// A record with the same index is replaced in place; otherwise the next free slot is
		// taken, growing the table by DEFAULT_MCT_CAPACITY when it is full.
		CodeBlock recordBasis = tcp.mctRecords[0];
		int i = 0;
		for (i = 0; i < tcp.mctCount; i++) {
			recordBasis = tcp.mctRecords[i];
			if (recordBasis.index == mctRecordIndex) {
				break;
			}
		}

		// This loop-end test appears again below, so that mctCount is raised only for a new index.
		if (i == tcp.mctCount) {
			/* no record with this index yet */
			if (tcp.mctCount == tcp.mctCapacity) {
				int oldCapacity = tcp.mctCapacity;
				tcp.mctCapacity += DEFAULT_MCT_CAPACITY;
				CodeBlock[] mctNewCapacity = new CodeBlock[tcp.mctCapacity];
				System.arraycopy(tcp.mctRecords, 0, mctNewCapacity, 0, oldCapacity);
				for (int j = tcp.mctCount; j < tcp.mctCapacity; j++) {
					mctNewCapacity[j] = new CodeBlock();
				}
				tcp.mctRecords = mctNewCapacity;
			}

			recordBasis = tcp.mctRecords[tcp.mctCount];
		}

		if (recordBasis.data != null) {
			recordBasis.data = null;
		}

		recordBasis.index = mctRecordIndex;
		// elementType is stored but not checked by the shown code; dataType selects the converters
		// and the size check in applyMctStage.
		recordBasis.elementType = (mctTypeAndIndex >> 8) & 3;
		recordBasis.dataType = (mctTypeAndIndex >> 10) & 3;

		int mctSegmentCount = ByteUtil.getShort(data, dataPosition);
		dataPosition+=2;

		// The second count field must also be 0, otherwise the record is left with its new index
		// and types but no data.
		if (mctSegmentCount != 0) {
			DecoderLogger.warn("Cannot take in charge multiple MCT markers\n");
			return;
		}

		// The six header bytes come off, so the rest is copied unconverted; applyMctStage decodes
		// it when an MCO uses it.
		segmentLength -= 6;

		recordBasis.data = new byte[segmentLength];
		System.arraycopy(data, dataPosition, recordBasis.data, 0, segmentLength);
		recordBasis.dataLength = segmentLength;

		// A replaced record keeps its slot, so the count grows only for a new index.
		if (i == tcp.mctCount) {
			tcp.mctCount++;
		}
	}

	/**
	 * Reads the PLM marker (Packet length, main header marker); only its size is validated.
	 */
	private void readPlmMarker(byte[] markerSegment, int segmentLength) throws CodecException
	{
		assert markerSegment != null;

	    // Only an empty body is rejected; the contents are not read.
	    if (segmentLength < 1)
	    {
	   		throw new CodecException("Error reading PLM marker\n");
	    }
	}

	/**
	 * Reads the PLT marker (Packet length, tile-part header); the packet lengths are only validated.
	 */
	private void readPltMarker(byte[] markerSegment, int segmentLength) throws CodecException
	{
		// After the Zplt byte each packet length is stored in 7-bit groups, high bit meaning more
		// groups follow: 0x81 0x05 gives (1 << 7) | 5 = 133. The lengths are not kept.
		int packetLengthTotal = 0;
		assert markerSegment != null;

	    if (segmentLength < 1)
	    {
	   		throw new CodecException("Error reading PLT marker\n");
	    }

	    byte [] data = markerSegment;
	    int dataIndex = 0;
	    /* Zplt: skip */
	    ByteUtil.getUnsignedByte(data, dataIndex);
	    dataIndex++;

	    // Counts only the length bytes, so the loop reads exactly the rest of the body.
	    segmentLength -= 1;

	    for (int i = 0; i < segmentLength; i++) {
	        int value = ByteUtil.getUnsignedByte(data, dataIndex);
	        dataIndex++;
	        // & binds tighter than |, so this ORs the low 7 bits of the new byte into the bits
	        // already shifted in.
	        int packetLength = packetLengthTotal | value & 0x7F;

	        if ((value & 0x80) != 0) {
	        	packetLengthTotal = packetLength << 7;
	        }
	        else {
	            packetLengthTotal = 0;
	        }
	    }

	    // A nonzero total here means the last byte had its high bit set after some bits had built
	    // up, so a length was left unfinished.
	    if (packetLengthTotal != 0) {
	   		throw new CodecException("Error reading PLT marker\n");
	    }
	}

	/**
	 * Reads the PPM marker (Packed Packet headers, main header).
	 */
	private void readPpmMarker(byte[] markerSegment, int segmentLength) throws CodecException
	{
		// Collects packed packet headers from PPM segments into codingParams.headerBytes.
		// numLayers holds the buffer's total size, progressionOrder the bytes filled so far, and
		// codingStyle the write offset of the current series. Each series is a 4-byte size
		// followed by that many bytes, and a series may continue in the next PPM.
		assert markerSegment != null;
		byte[] data = markerSegment;
		int dataPosition = 0;
		int mySize;

	    if (segmentLength < 1 ) {
	   		throw new CodecException("Error reading PPM marker\n");
	    }

	    // tileCount set to 1 records that packet headers come from the main header; readPptMarker
	    // refuses tile-part headers when it is set.
	    codingParams.tileCount = 1;

	    int indicesIndex = ByteUtil.getUnsignedByte(data, dataPosition);
	    dataPosition+= 1;
	    segmentLength-=1;

	    /* First PPM marker */
	    if (indicesIndex == 0)
	    {
	        // The first PPM (Zppm 0) starts a fresh buffer sized to its first series; an Nppm of
	        // 10 creates a 10-byte buffer that the copy loop below fills.
	        if (segmentLength < 4 )        {
	      		throw new CodecException("Error reading PPM marker\n");
		    }

	        mySize = ByteUtil.getInt(data, dataPosition);
			dataPosition+=4;
			segmentLength -=4;

			if (segmentLength < mySize) {
				codingParams.headerBytes = null;
				codingParams.packetData = null;
				codingParams.tileCount = 0;
				throw new CodecException("Not enough bytes (" + segmentLength + ") to hold Ippm series (" + mySize +"), Index (" + indicesIndex + ")\n");
			}
	        // packetData always refers to the same array as headerBytes, which the asserts below
	        // check.
	        codingParams.numLayers = mySize;
	        codingParams.progressionOrder = 0 ;
	        codingParams.headerBytes = new byte[codingParams.numLayers];
	        codingParams.numComponents = 0;
	        codingParams.packetData = codingParams.headerBytes;

	        codingParams.codingStyle = 0;
	    }
	    else
	    {
	        if (segmentLength < 4)
	        {
    			DecoderLogger.warn("Empty PPM marker\n");
    			return;
	        }

		    // Fewer bytes filled than allocated means the previous PPM ended partway through a
		    // series, so this segment starts by finishing it at the old fill position.
		    if (codingParams.progressionOrder < codingParams.numLayers)
		    {
		        /* Continue filling the previous series */
		        codingParams.codingStyle = codingParams.progressionOrder;
		        mySize = codingParams.numLayers - codingParams.progressionOrder;
		    }
	        else
	        {
		        // Otherwise this segment opens a new series: its size is read and the buffer grows
		        // by that many bytes, keeping the old contents.
		        mySize = ByteUtil.getInt(data, dataPosition);
				dataPosition += 4;
		        segmentLength-=4;

				if (segmentLength < mySize) {
					codingParams.headerBytes = null;
					codingParams.packetData = null;
					codingParams.tileCount = 0;
					throw new CodecException("Not enough bytes (" + segmentLength + ") to hold Ippm series (" + mySize +"), Index (" + indicesIndex + ")\n");
				}

			    assert(codingParams.headerBytes == codingParams.packetData);

		    	byte[] pMem = new byte[codingParams.numLayers + mySize];
		    	System.arraycopy(codingParams.headerBytes, 0, pMem, 0, codingParams.numLayers);
		        codingParams.headerBytes = pMem;

		        codingParams.numComponents = 0;
		        codingParams.packetData = codingParams.headerBytes;

		        codingParams.codingStyle = codingParams.numLayers;

		        codingParams.numLayers += mySize;
	        }
	    }

	    // Copies each complete series, then reads the next series size and grows the buffer when
	    // that series fits here. If it does not fit, the loop ends and the partial copy below
	    // runs.
	    while (segmentLength >= mySize)
	    {
	    	System.arraycopy(data, dataPosition, codingParams.headerBytes, codingParams.codingStyle, mySize);

	        segmentLength -= mySize;
	        dataPosition += mySize;
	        codingParams.progressionOrder += mySize;

	        if (segmentLength==0) {
				return;
	        }

			/* check for other series to aggregate */
	        mySize = ByteUtil.getInt(data, dataPosition);
	        dataPosition += 4;
	        segmentLength -= 4;

			// A series that does not fit is left for the block below, which grows the buffer by
			// the full series size but copies only the bytes available.
			if (segmentLength >= mySize) {
				assert(codingParams.headerBytes == codingParams.packetData);

		    	byte[] pMem = new byte[codingParams.numLayers + mySize];
		    	System.arraycopy(codingParams.headerBytes, 0, pMem, 0, codingParams.numLayers);
		        codingParams.headerBytes = pMem;

		        codingParams.numComponents = 0;
		        codingParams.packetData = codingParams.headerBytes;

		        codingParams.codingStyle = codingParams.numLayers;

		        codingParams.numLayers += mySize;
			}
	    }

	    // After this partial copy, progressionOrder is smaller than numLayers, so the next PPM
	    // takes the continuation branch: with a 100-byte series and 60 bytes here, the next
	    // segment supplies the remaining 40.
	    if (segmentLength != 0) {
			assert(codingParams.headerBytes == codingParams.packetData);

	    	byte[] pMem = new byte[codingParams.numLayers + mySize];
	    	System.arraycopy(codingParams.headerBytes, 0, pMem, 0, codingParams.numLayers);
	        codingParams.headerBytes = pMem;
	        codingParams.numComponents = 0;
	        codingParams.packetData = codingParams.headerBytes;

	        codingParams.codingStyle = codingParams.numLayers;

	        codingParams.numLayers += mySize;
			// Only segmentLength bytes are copied, although the buffer grew by the whole mySize.
			System.arraycopy(data, dataPosition, codingParams.headerBytes, codingParams.codingStyle, segmentLength);

			codingParams.progressionOrder += segmentLength;
	    }
	}

	/**
	 * Reads the POC marker (Progression Order Change).
	 */
	private void readPocMarker(byte[] markerSegment, int segmentLength) throws CodecException
	{
		assert markerSegment != null;

		// Each record has a start resolution (1), start component (1 or 2), end layer (2), end
		// resolution (1), end component (1 or 2) and order (1): 7 bytes with at most 256
		// components, so a 14-byte body holds 2 records.
		int numComps = imageInfo.numComps;
		int componentDigitCount;
		if (numComps <= 256) {
			componentDigitCount = 1;
		}
		else {
			componentDigitCount = 2;
		}

		// The body must hold at least one whole record with nothing left over; anything else falls
		// through to the exception at the end.
		int chunkSize = 5 + 2 * componentDigitCount;
		int pocCount = segmentLength / chunkSize;
		int leftover = segmentLength % chunkSize;

		if (pocCount > 0 && leftover == 0) {
			TileCodingParams tcp = null;
			if (decodeState == 0x0010) {
				tcp = this.codingParams.tileComponents[currentTile];
			}
			else {
				tcp = mainCodingParams;
			}

			// Records append after any kept from earlier POCs in the same parameters; the total
			// must stay below 32 because the records live in tcp.precincts.
			int oldPocCount = tcp.usesPoc != 0 ? tcp.lastPocIndex + 1 : 0;
			int newPocCount = pocCount + oldPocCount;

			// For example 30 earlier records plus 2 new ones makes 32, which is rejected.
			if (newPocCount >= 32) {
				throw new CodecException("Too many POCs " + newPocCount + "\n");
			}
			assert newPocCount < 32;

			tcp.usesPoc = 1;

			int offset = 0;
			for (int i = oldPocCount; i < newPocCount; i++) {
				PocRecord poc = tcp.precincts[i];
				poc.resStart = ByteUtil.getUnsignedByte(markerSegment, offset);
				offset++;
				poc.compStart = ByteUtil.getUnsigned(markerSegment, offset, componentDigitCount);
				offset += componentDigitCount;
				poc.layerEnd = ByteUtil.getShort(markerSegment, offset);
				// The end layer is limited to the layer count from COD, so COD must have been read
				// into these parameters first.
				poc.layerEnd = Math.min(poc.layerEnd, tcp.nbLayers);
				offset += 2;
				poc.resEnd = ByteUtil.getUnsignedByte(markerSegment, offset);
				offset++;
				poc.compEnd = ByteUtil.getUnsigned(markerSegment, offset, componentDigitCount);
				offset += componentDigitCount;
				poc.progressionOrder = ByteUtil.getUnsignedByte(markerSegment, offset);
				offset++;
				// The end component is limited to the image's component count.
				poc.compEnd = Math.min(poc.compEnd, numComps);
			}

			tcp.lastPocIndex = newPocCount - 1;
			return;
		}

		throw new CodecException("Error reading POC marker\n");
	}

	/**
	 * Reads the PPT marker (Packed Packet headers, tile-part header).
	 */
	private void readPptMarker(byte[] markerSegment, int segmentLength) throws CodecException
	{
		// Collects packed packet headers for the current tile. Zppt 0 starts a fresh buffer the
		// size of this segment, and other values append by growing it; packetHeadersOffset is the
		// write position.
		int headerPositionIncrement = 0;
		TileCodingParams tcp = null;

		assert markerSegment != null;

	    if (segmentLength < 1) {
	   		throw new CodecException("Error reading PPT marker\n");
	    }

		// Packet headers may come from PPM in the main header or from PPT in tile-part headers;
		// once a PPM has been seen, a PPT is rejected.
		if (codingParams.tileCount != 0) {
			throw new CodecException("Error reading PPT marker: packet header have been previously found in the main header (PPM marker).\n");
		}

	    tcp = codingParams.tileComponents[currentTile];
	    tcp.hasPptMarker = 1;

	    byte [] bytes = markerSegment;
	    int headerOffset = 0;

	    int indicesIndex = ByteUtil.getUnsignedByte(bytes, headerOffset++);
	    segmentLength -= 1;

	    // A first PPT with 50 data bytes gives a 50-byte buffer, offset 0 and then 50.
	    if (indicesIndex == 0) {
	        tcp.packetHeadersOffset = 0;
	        tcp.packetHeadersLength = segmentLength;
	        tcp.packetHeaders = new byte[tcp.packetHeadersLength];
	        tcp.packetHeadersRef = tcp.packetHeaders;
	        tcp.packetHeadersIndex = 0;
	    }
	    else
	    {
	        // Appending 30 more bytes grows the buffer to 80, keeps the first 50 and writes from
	        // offset 50.
	        headerPositionIncrement = tcp.packetHeadersLength;
	        tcp.packetHeadersLength += segmentLength;
	        byte[] newArray = new byte[tcp.packetHeadersLength];
	        System.arraycopy(tcp.packetHeaders, 0, newArray, 0, headerPositionIncrement);
	        tcp.packetHeaders = newArray;
	        tcp.packetHeadersRef = tcp.packetHeaders;
	        tcp.packetHeadersIndex = 0;
	   }

	    // The body after the Zppt byte is copied whole, and the offset moves past it for the next
	    // PPT.
	    System.arraycopy(bytes, headerOffset, tcp.packetHeaders, tcp.packetHeadersOffset, segmentLength);
	    tcp.packetHeadersOffset += segmentLength;
	}

	/**
	 * Reads the QCC marker (Quantization Component).
	 */
	private void readQccMarker(byte[] markerSegment, int segmentLength) throws CodecException
	{
		assert markerSegment != null;
		int compno;
		// The component index takes 1 byte with at most 256 components and 2 bytes otherwise, and
		// the remaining length shrinks by that much.
		int numberComps = imageInfo.numComps;

		byte[] data = markerSegment;
		int currentDataPosition = 0;

		/* Get component number */
		if (numberComps <= 256) {
			if (segmentLength < 1)        {
		   		throw new CodecException("Error reading QCC marker\n");
		    }
		    compno = ByteUtil.getUnsignedByte(data, currentDataPosition);
		    currentDataPosition += 1;

		    segmentLength -= 1;
		}
		else {
			if (segmentLength < 2)        {
		   		throw new CodecException("Error reading QCC marker\n");
		    }

			compno = ByteUtil.getShort(data, currentDataPosition);
			currentDataPosition += 2;

			segmentLength -= 2;
	    }

		if (compno >= imageInfo.numComps) {
			throw new CodecException("Invalid component number: " + compno +", " +
										"regarding the number of components " + imageInfo.numComps + "\n");
		}

		// readQuantElement reports leftover bytes through remaining, and any remainder is treated
		// as an error.
		int[] remaining = new int[]{segmentLength};
	    if (!readQuantElement(compno, data, currentDataPosition, remaining)) {
	   		throw new CodecException("Error reading QCC marker\n");
	    }
	    if (remaining[0] != 0) {
	   		throw new CodecException("Error reading QCC marker\n");
	    }
	}

    /**
 	 * Reads the QCD marker (Quantization Default).
	 */
	private void readQcdMarker(byte[] markerSegment, int segmentLength) throws CodecException
	{
    	assert markerSegment != null;
    	int[] remaining = new int[]{segmentLength};
    	// QCD always parses into component 0.
    	if (!readQuantElement(0, markerSegment, 0, remaining)) {
	   		throw new CodecException("Error reading QCD marker\n");
    	}
    	if (remaining[0] != 0) {
	   		throw new CodecException("Error reading QCD marker\n");
    	}

    	// Copies component 0's quantization to all other components, so a QCC that came before the
    	// QCD in the same header is overwritten.
    	copyQuantStyleToComponents();
	}

	/**
	 * Reads the RGN marker (Region of Interest).
	 */
	private void readRgnMarker(byte[] markerSegment, int segmentLength) throws CodecException
	{
		TileCodingParams tcp = null;
		assert markerSegment != null;

		// Body is the component index (1 or 2 bytes), Srgn (1 byte, read and ignored) and the
		// shift value (1 byte), so its length must be exactly 2 + digits.
		int numComps = imageInfo.numComps;

		/* Compute digit count for component indexes */
		int componentDigitCount;
		if (numComps <= 256) {
			componentDigitCount = 1;
		}
		else {
			componentDigitCount = 2;
		}

	    if (segmentLength != (2 + componentDigitCount))
	    {
	   		throw new CodecException("Error reading RGN marker\n");
	    }
	    if ( decodeState == 0x0010 )
	    {
	        tcp = codingParams.tileComponents[currentTile];
	    }
	    else
	    {
	        tcp = mainCodingParams;
	    }

	    byte[] bytes = markerSegment;
	    int byteOffset = 0;

	    /* Get component index */
	    int componentIndex = ByteUtil.getUnsigned(bytes, byteOffset, componentDigitCount);
	    byteOffset+=componentDigitCount;

	    /* Srgn: skip */
	    ByteUtil.getUnsignedByte(bytes, byteOffset);
	    byteOffset+=1;

	    if (componentIndex >= numComps) {
	     	throw new CodecException("bad component number in RGN (" + componentIndex + " when there are only " + numComps + ")\n");
	    }

	    // The shift is stored per component in whichever parameters the current state selects.
	    tcp.bands[componentIndex].roiShift = ByteUtil.getUnsignedByte(bytes, byteOffset);
	    byteOffset++;
	}

	/**
	 * Copies the main header coding parameters into every tile and creates the tile decoder.
	 */
	private void initTileDecoder(RandomAccessInput rawStream)
	{
		// Runs once, after the whole main header: copies mainCodingParams into every tile, then
		// gives each tile its own band, matrix, record and collection containers. Tile-part
		// headers write into these per-tile objects afterwards. The TileDecoder is created last,
		// from the finished image and parameters.
		assert rawStream != null;

		int e = codingParams.numTilesY * codingParams.numTilesX;

		for (int tcpIndex = 0; tcpIndex < e; ++tcpIndex) {
			TileCodingParams tcp = codingParams.tileComponents[tcpIndex];
			// The tile's own bands array is saved because copyFrom may replace it with the main
			// header's array.
			BandParams[] originalDataPtr = tcp.bands;

			codingParams.tileComponents[tcpIndex].copyFrom(mainCodingParams);
			tcp.hasPptMarker = 0;
			tcp.packetHeadersRef = null;

			// Restoring the saved array before filling it keeps tile band changes from reaching
			// the main header's BandParams objects.
			tcp.bands = originalDataPtr;

			if (mainCodingParams.mctMatrix != null) {
				tcp.mctMatrix = new float[imageInfo.numComps * imageInfo.numComps];
				System.arraycopy(mainCodingParams.mctMatrix, 0, tcp.mctMatrix, 0, imageInfo.numComps * imageInfo.numComps);
			}

			// System.arraycopy copies references, so the record slots in each tile point to the
			// same CodeBlock objects as the main header.
			tcp.mctRecords = new CodeBlock[mainCodingParams.mctCapacity];
			System.arraycopy(mainCodingParams.mctRecords, 0, tcp.mctRecords, 0, mainCodingParams.mctCapacity);

			// Only the first mctCount records carry data to copy; the other slots are left as
			// referenced.
			for (int i = 0; i < mainCodingParams.mctCount; i++) {
				CodeBlock srcBasis = mainCodingParams.mctRecords[i];
				CodeBlock destBasis = tcp.mctRecords[i];

				if (srcBasis.data != null ) {
					destBasis.data = new byte[srcBasis.dataLength];
					System.arraycopy(srcBasis.data, 0, destBasis.data, 0, srcBasis.dataLength);
				}
			}

			// Every tile gets new ResolutionLevel objects, into which the main header's left and
			// right record references are set below.
			tcp.collections = new ResolutionLevel[mainCodingParams.collectionCapacity];

			for (int i = 0; i < mainCodingParams.collectionCapacity; i++)
			{
				tcp.collections[i] = new ResolutionLevel();
			}

			for (int i = 0; i < mainCodingParams.collectionCapacity; i++) {
				ResolutionLevel srcLvl = mainCodingParams.collections[i];
				ResolutionLevel destLvl = tcp.collections[i];

				if (srcLvl.left != null) {
					destLvl.left = srcLvl.left;
				}

				if (srcLvl.right != null) {
					destLvl.right = srcLvl.right;
				}
			}

			// Each tile gets its own BandParams built from the main header's, so a tile-part COD
			// or QCD changes only that tile.
			for (int i = 0; i < imageInfo.numComps; i++) {
				tcp.bands[i] = new BandParams(mainCodingParams.bands[i]);
			}
		}

		// The decoder receives the image and the full parameter set; readNextTileHeader asks it to
		// prepare each tile by index.
		tileDecoder = new TileDecoder(imageInfo, codingParams);
	}

	/**
	 * Fills in the band parameters from the SPCod/SPCoc element.
	 */
	private boolean readSpcodElement(int component, byte[] data, int dataIndex, int[] length) {
		// Reads SPcod or SPcoc into one component's BandParams: 5 fixed bytes (levels, code-block
		// width and height exponents, style, transform), then one precinct byte per resolution
		// when precinctFlags bit 0 is set. The length array counts down the bytes used so the
		// caller can check for leftovers.
		TileCodingParams tcp = null;

	    assert data != null;

	    if (decodeState == 0x0010) {
	    	tcp = this.codingParams.tileComponents[currentTile];
	    }
	    else {
	    	tcp = mainCodingParams;
	    }

		assert component < imageInfo.numComps;
		BandParams band = tcp.bands[component];

		// Fewer than 5 bytes cannot hold the fixed fields; the method returns false and the caller
		// throws.
		if (length[0] < 5 ) {
	    	DecoderLogger.error("Error reading SPCod SPCoc element\n");
	        return false;
	    }

		// The stored byte is the number of decomposition levels, so numResolutions is one more: 5
		// gives 6.
		band.numResolutions = ByteUtil.getUnsignedByte(data, dataIndex);
		band.numResolutions++;
		if (band.numResolutions > MAX_RESOLUTION_LEVELS) {
	    	DecoderLogger.error("Invalid value for numresolutions : " + band.numResolutions +
	    					", max value is set in openjpeg.h at " + MAX_RESOLUTION_LEVELS + "\n" );

	    	return false;
		}
		dataIndex+=1;

		// The options may not discard as many resolutions as the component has; this failure also
		// ORs 0x8000 into the state.
		if (codingParams.bitBuffer.reduceFactor >= band.numResolutions) {
			DecoderLogger.error("Error decoding component " + component
	         				+ ".\nThe number of resolutions to remove is higher than the number "
	         				+ "of resolutions of this component\nModify the cp_reduce parameter." + "\n\n");

			decodeState |= 0x8000;
			return false;
    	}

		/* Xcb */
		band.codeBlockWidthExp = ByteUtil.getUnsignedByte(data, dataIndex);
		dataIndex+=1;
		// Code-block exponents are stored minus 2: a byte of 4 gives exponent 6, i.e. 64-sample
		// blocks.
		band.codeBlockWidthExp += 2;

		/* Ycb */
		band.codeBlockHeightExp = ByteUtil.getUnsignedByte(data, dataIndex);
		dataIndex+=1;
		band.codeBlockHeightExp += 2;

		band.cbStyle = ByteUtil.getUnsignedByte(data, dataIndex);
		dataIndex+=1;

		band.transform =  ByteUtil.getUnsignedByte(data, dataIndex);
		dataIndex+=1;

		length[0] -= 5;

        // Explicit sizes take one byte per resolution: the low nibble is the width exponent and
        // the high nibble the height exponent, so 0x87 gives width 7 and height 8.
        if ((band.precinctFlags & 1) != 0) {
            if (length[0] < band.numResolutions) {
            	DecoderLogger.error("Error reading SPCod SPCoc element\n");
            	return false;
	        }

	        for (int i = 0; i < band.numResolutions; i++) {
	        	/* Precinct exponent */
	        	int value = ByteUtil.getUnsignedByte(data, dataIndex);
	        	dataIndex+=1;
	        	band.precinctWidthExp[i] = (value & 0xf);
	        	band.precinctHeightExp[i] = (value >> 4);
	        }

	        length[0] -= band.numResolutions;
	        return true;
	    }

	    // No precinct sizes
	    for (int i = 0; i < band.numResolutions; i++) {
	    	// Without explicit sizes every resolution gets exponent 15 in both directions.
	    	band.precinctWidthExp[i] = 15;
	    	band.precinctHeightExp[i] = 15;
	    }

	    return true;
	}

	/**
	 * Reads SQcd or SQcc into one component's BandParams. The first byte holds the style in its
	 * low 5 bits and the guard-bit count in its top 3 bits. The number of step sizes follows from
	 * the remaining length, and derived style 1 fills the higher bands from band 0.
	 */
	private boolean readQuantElement(int component, byte[] data, int dataIndex, int[] length) {
		int numberElements = 0;

	    assert (data != null);

	    TileCodingParams tcp = null;

	    if (decodeState == 0x0010) {
	    	tcp = this.codingParams.tileComponents[currentTile];
	    }
	    else {
	    	tcp = mainCodingParams;
	    }

		assert component < imageInfo.numComps;
		BandParams band = tcp.bands[component];

		// Even the style byte is missing, so the caller reports the segment as malformed.
		if (length[0] < 1 ) {
	    	DecoderLogger.error("Error reading SQcd or SQcc element\n");
	        return false;
	    }

		length[0] -= 1;

		int tmpValue = ByteUtil.getUnsignedByte(data, dataIndex);
		dataIndex+=1;
		// For example 0x42 gives style 2 and 2 guard bits.
		band.quantStyle = (tmpValue & 0x1f);
		band.guardBits = (tmpValue >> 5);

		// Style 1 reads a single 2-byte entry through the else branch below.
		if (band.quantStyle == 1) {
			// Scalar derived quantization has a single element
			numberElements = 1;
	    }
	    else {
	    	// Style 0 uses one byte per band and the others two, so 30 bytes left give 30 or 15
	    	// entries. Only the first 97 are stored, but all are read so the length check in the
	    	// caller still works.
	    	numberElements = band.quantStyle == 0 ? length[0] : length[0] / 2;
	        if (numberElements > 97) {
		      DecoderLogger.warn("While reading CCP_QNTSTY element inside QCD or QCC marker segment, number of subbands (" + numberElements +  ") " +
		    	  "is greater to OPJ_J2K_MAXBANDS (" + 97 + ")" +
		    	  ". So we limit the number of elements stored to " +
		    	  "OPJ_J2K_MAXBANDS (" + 97 + ") and skip the rest. \n");
		    }
	    }

		// Style 0 bytes hold only an exponent in their top 5 bits: 0x48 gives exponent 9, mantissa
		// 0.
		if (band.quantStyle == 0) {
	        for (int i = 0; i < numberElements; i++) {
	        	tmpValue = ByteUtil.getUnsignedByte(data, dataIndex);
	        	dataIndex+=1;
	        	if (i < 97) {
            		band.stepSizes[i].x = tmpValue >> 3;
                	band.stepSizes[i].y = 0;
	            }
	        }
	        length[0] -= numberElements;
		}
	    else {
	        // 2-byte entries split into a 5-bit exponent and an 11-bit mantissa: 0x4800 gives
	        // exponent 9, mantissa 0.
	        for (int i = 0; i < numberElements; i++) {
	        	tmpValue = ByteUtil.getShort(data, dataIndex);
	        	dataIndex+=2;
	        	if (i < 97) {
	                band.stepSizes[i].x = tmpValue >> 11;
	                band.stepSizes[i].y = tmpValue & 0x7ff;
	            }
	        }
	        length[0] -= (2 * numberElements);
	    }

		// Derived style: band i takes band 0's exponent minus (i - 1) / 3, with a floor of 0, and
		// band 0's mantissa. With exponent 10, bands 1-3 get 10 and bands 4-6 get 9.
		if (band.quantStyle == 1) {
			for (int i = 1; i < 97; i++) {
				band.stepSizes[i].x = (band.stepSizes[0].x - ((i - 1) / 3) > 0)
						? band.stepSizes[0].x - ((i - 1) / 3) : 0;
				band.stepSizes[i].y = band.stepSizes[0].y;
			}
			return true;
		}
	    return true;
	}

	/**
	 * Copies the coding style of the first component to the other components.
	 */
	private void copyCodingStyleToComponents()
	{
		// Copies component 0's resolution count, code-block exponents, style, transform and its
		// first numResolutions precinct exponents to every other component. precinctFlags is not
		// copied; readCodMarker has already set it on every component.
		TileCodingParams tcp = null;

		if (decodeState == 0x0010) {
			tcp = this.codingParams.tileComponents[currentTile];
		}
		else {
			tcp = mainCodingParams;
		}

		int sourceIndex = 0;
	    int tileIndex = sourceIndex + 1;

	    // compno only counts iterations; tileIndex walks components 1 to numComps - 1 while
	    // sourceIndex stays 0.
	    for (int compno = 1; compno < imageInfo.numComps; compno++) {
	    	tcp.bands[tileIndex].numResolutions = tcp.bands[sourceIndex].numResolutions;
	        tcp.bands[tileIndex].codeBlockWidthExp = tcp.bands[sourceIndex].codeBlockWidthExp;
	        tcp.bands[tileIndex].codeBlockHeightExp = tcp.bands[sourceIndex].codeBlockHeightExp;
	        tcp.bands[tileIndex].cbStyle = tcp.bands[sourceIndex].cbStyle;
	        tcp.bands[tileIndex].transform = tcp.bands[sourceIndex].transform;
	        System.arraycopy(tcp.bands[sourceIndex].precinctWidthExp, 0,
	        		tcp.bands[tileIndex].precinctWidthExp, 0, tcp.bands[sourceIndex].numResolutions);
	        System.arraycopy(tcp.bands[sourceIndex].precinctHeightExp, 0,
	        		tcp.bands[tileIndex].precinctHeightExp, 0, tcp.bands[sourceIndex].numResolutions);
	        tileIndex++;
	    }
	}

	/**
	 * Copies the quantization information from the first component
	 * to all the other components.
	 */
	private void copyQuantStyleToComponents()
	{
		// Copies component 0's quantization style, guard bits and all 97 step-size entries to
		// every other component, selecting tile or main parameters from the state.
		TileCodingParams tcp = null;

		if (decodeState == 0x0010) {
			tcp = this.codingParams.tileComponents[this.currentTile];
		}
		else {
			tcp = mainCodingParams;
		}

		int sourceIndex = 0;
		int tileIndex = 1;
	    for (int compNumber = 1; compNumber < imageInfo.numComps; compNumber++) {
	    	tcp.bands[tileIndex].quantStyle = tcp.bands[sourceIndex].quantStyle;
	        tcp.bands[tileIndex].guardBits = tcp.bands[sourceIndex].guardBits;

	        for (int j = 0; j < 97; j++) {
	        	// Each component receives new Point2 objects, so a later QCC that writes
	        	// stepSizes[i].x for one component does not change another.
	        	tcp.bands[tileIndex].stepSizes[j] = new Point2(tcp.bands[sourceIndex].stepSizes[j]);
	        }

	        tileIndex++;
	    }
	}

	/**
	 * Applies an MCT stage: loads the decorrelation matrix and the offsets
	 * of the matching collection into the tile coding parameters.
	 */
	private void applyMctStage(TileCodingParams tcp, ImageData imageInfo, int setting) throws CodecException
	{
		// Finds the collection whose index equals the MCO setting and applies its records. The
		// left record becomes a numComps x numComps float matrix, and the right one supplies a
		// level shift per component. A missing collection, or one covering a different number of
		// components, changes nothing.
		assert tcp != null;

		ResolutionLevel collectionData = tcp.collections[0];
	    int j = 0;
	    for (j = 0; j < (tcp.collectionCount); j++) {
	    	collectionData = tcp.collections[j];
	        if (collectionData.index == setting) {
	            break;
	        }
	    }

	    // No collection has this index, so the stage is ignored without error.
	    if (j == (tcp.collectionCount)) {
	    	return;
	    }

	    // The collection must span every component, because both records are sized by numComps.
	    if (collectionData.level != imageInfo.numComps) {
	    	return;
	    }

		CodeBlock matrixBasis = collectionData.left;
		if (matrixBasis != null) {
			// The data size must match exactly: 3 components with dataType 0 need 2 * 9 = 18
			// bytes.
			int expectedBytes = bytesPerSample[matrixBasis.dataType] * imageInfo.numComps * imageInfo.numComps;
			if (matrixBasis.dataLength != expectedBytes) {
				throw new CodecException("Mismatched MCT data size.");
			}
			int matrixSize = imageInfo.numComps * imageInfo.numComps;
			tcp.mctMatrix = new float[matrixSize];
			floatConverters[matrixBasis.dataType].accept(matrixBasis.data, tcp.mctMatrix, matrixSize);
		}

		CodeBlock basis = collectionData.right;
        if (basis != null) {
            int expectedBytes = bytesPerSample[basis.dataType] * imageInfo.numComps;
            if (basis.dataLength != expectedBytes) {
                throw new CodecException("Mismatched MCT data size.");
            }

            int numComps = imageInfo.numComps;
            int tempShift[] = new int[numComps];

            // The offset record is converted to ints and written straight into each component's
            // levelShift, replacing the zeros readMcoMarker set.
            intConverters[basis.dataType].accept(basis.data, tempShift, numComps);

            int shiftIndex = 0;
            for (int i = 0; i < imageInfo.numComps; i++) {
            	tcp.bands[i].levelShift=tempShift[shiftIndex++];
            }
            return;
        }
	}

	/**
	 * Turns numEntries 2-byte values from the record's bytes into floats, in order.
	 */
	private void readShortsAsFloats(Object source, Object destination, int numEntries) {
		byte temp[] = (byte[]) source;
		int tempIndex = 0;
		float out[] = (float[]) destination;
		int outIndex = 0;
		int tmp;

		for (int i = 0; i < numEntries; ++i) {
			tmp = ByteUtil.getShort(temp, tempIndex);
			tempIndex += 2;
			out[outIndex] = (float) tmp;
			outIndex++;
		}
	}

	/**
	 * Reads 4-byte integers at 4-byte steps and widens each to float.
	 */
	private void readIntsAsFloats(Object source, Object destination, int numEntries) {
		byte temp[] = (byte[]) source;
		float out[] = (float[]) destination;
		for (int i = 0; i < numEntries; i++) {
			out[i] = (float) ByteUtil.getInt(temp, i*4);
		}
	}

	/**
	 * Reads each 4-byte group as the bit pattern of an IEEE float, with no scaling.
	 */
	private void readFixedAsFloats(Object source, Object destination, int numEntries) {
		byte temp[] = (byte[]) source;
		float out[] = (float[]) destination;
		for (int i = 0; i < numEntries; i++) {
			out[i] = Float.intBitsToFloat(ByteUtil.getInt(temp, i*4));
		}
	}

	/**
	 * Reads each 8-byte group as an IEEE double and narrows it to float.
	 */
	private void readDoublesAsFloats(Object source, Object destination, int numEntries) {
		byte temp[] = (byte[]) source;
		float out[] = (float[]) destination;
		double tmp;
		for (int i = 0; i < numEntries; ++i) {
			tmp = Double.longBitsToDouble(ByteUtil.getLong(temp, i*8));
			out[i] = (float) tmp;
		}
	}

	/**
	 * Reads 2-byte values at 2-byte steps into ints.
	 */
	private void readShortsAsInts(Object source, Object destination, int numEntries) {
		byte temp[] = (byte[]) source;
		int out[] = (int[]) destination;
		for (int i = 0; i < numEntries; i++) {
			out[i] = ByteUtil.getShort(temp, i*2);
		}
	}
	private void readIntsAsInts(Object source, Object destination, int numEntries) {
		byte temp[] = (byte[]) source;
		int out[] = (int[]) destination;
		for (int i = 0; i < numEntries; i++) {
			out[i] = ByteUtil.getInt(temp, i*4);
		}
	}

	/**
	 * Reads each 4-byte group as a float bit pattern and truncates it to int.
	 */
	private void readFixedAsInts(Object source, Object destination, int numEntries) {
		byte temp[] = (byte[]) source;
		int out[] = (int[]) destination;
		for (int i = 0; i < numEntries; ++i) {
			out[i] = (int) Float.intBitsToFloat(ByteUtil.getInt(temp, i*4));
		}
	}

	/**
	 * Reads each 8-byte group as a double and truncates it to int.
	 */
	private void readDoublesAsInts(Object source, Object destination, int numEntries) {
		byte temp[] = (byte[]) source;
		int out[] = (int[]) destination;
		for (int i = 0; i < numEntries; i++) {
			out[i] = (int) Double.longBitsToDouble(ByteUtil.getLong(temp, i*8));
		}
	}

	/**
	 * Decodes one tile into outputInfo. It sets outputInfo to the tile's rectangle clipped to the
	 * image, resizes the components to match, decodes through decodeTileParts, then moves the
	 * sample arrays to outputInfo and clears them from tileImage.
	 */
	@Override
	public void decodeTile(RandomAccessInput inputStream, ImageData outputInfo, int tile_index) throws IOException, CodecException
	{
		if (outputInfo == null) {
			CodecException toss = new CodecException("We need an image previously created.\n");
			throw toss;
		}

		if (tile_index >= codingParams.numTilesX * codingParams.numTilesY) {
			CodecException toss = new CodecException("Tile index provided by the user is incorrect "
					+ tile_index + " (max = " + (codingParams.numTilesX * codingParams.numTilesY - 1) + ") \n");
			throw toss;
		}

	    /* Update the coordinates of the displayed tile in the image header */
		int cx = tile_index % codingParams.numTilesX;
		int cy = tile_index / codingParams.numTilesX;

		// The rectangle follows from the grid position: with tileDx 256, tileX0 0 and 3 columns,
		// tile 4 is column 1, row 1, covering x 256 to 512 before clipping.
		outputInfo.x0 = cx * codingParams.tileDx + codingParams.tileX0;
	    if (outputInfo.x0 < imageInfo.x0) {
	        outputInfo.x0 = imageInfo.x0;
	    }
	    outputInfo.x1 = (cx + 1) * codingParams.tileDx + codingParams.tileX0;
	    if (outputInfo.x1 > imageInfo.x1) {
	        outputInfo.x1 = imageInfo.x1;
	    }
	    outputInfo.y0 = cy * codingParams.tileDy + codingParams.tileY0;
	    if (outputInfo.y0 < imageInfo.y0) {
	        outputInfo.y0 = imageInfo.y0;
	    }
	    outputInfo.y1 = (cy + 1) * codingParams.tileDy + codingParams.tileY0;
	    if (outputInfo.y1 > imageInfo.y1) {
	        outputInfo.y1 = imageInfo.y1;
	    }

	    // Component sizes are recomputed from the tile rectangle with each component's subsampling
	    // and the image's current shiftBits.
	    for (int i = 0; i < outputInfo.numComps; i++) {
	        ComponentData compPtr = outputInfo.components[i];
	        compPtr.shiftBits = imageInfo.components[i].shiftBits;
	        compPtr.x0 = FixedMath.ceilDiv(outputInfo.x0, compPtr.subsampleX);
	        compPtr.y0 = FixedMath.ceilDiv(outputInfo.y0, compPtr.subsampleY);

	        int x1 = FixedMath.ceilDiv(outputInfo.x1, compPtr.subsampleX);
	        int y1 = FixedMath.ceilDiv(outputInfo.y1, compPtr.subsampleY);

	        compPtr.width = FixedMath.ceilShift(x1, compPtr.shiftBits) - FixedMath.ceilShift(compPtr.x0, compPtr.shiftBits);
	        compPtr.height = FixedMath.ceilShift(y1, compPtr.shiftBits) - FixedMath.ceilShift(compPtr.y0, compPtr.shiftBits);
	    }

	    /* Decode tile data */
	    tileImage = new ImageData();
		// requestedTile is set after tileImage, so readSotMarker skips every tile except this one
		// from now on.
		ImageData.copyFrom(outputInfo, tileImage);
    	this.requestedTile = tile_index;

    	// On failure imageInfo is set to null, so later calls on this decoder that read imageInfo
    	// cannot go on.
    	if (!decodeTileParts(inputStream)) {
    		imageInfo = null;
    		throw new CodecException("Error decoding tile.");
    	}

		// The arrays are moved, not copied, and removed from tileImage.
		for (int i = 0; i < outputInfo.numComps; i++) {
			outputInfo.components[i].flags = tileImage.components[i].flags;
			outputInfo.components[i].samples = tileImage.components[i].samples;
			tileImage.components[i].samples = null;
		}
	}

	/**
	 * Decode only the tile parts that contain the requested tile.
	 */
	private boolean decodeTileParts(RandomAccessInput rawStream ) throws IOException, CodecException
	{
        // Seeks to the requested tile's first SOT from the index, or to lastSotOffset when the
        // index holds no part count for the tile. It then decodes tiles in stream order until the
        // requested one is done, which means other tiles reached first are also decoded and
        // copied.
        boolean[] hasTile = new boolean[]{true};
        int [] tile = new int[1];
        int [] remainingData = new int[1];

		/* Tile buffer */
		byte[] tileData = new byte[1000];
		int tileSize = 1000;

		// initTileIndex normally runs in decodeCodestream; this covers a decoder whose index was
		// never built.
		if (cstrIndex.entries == null) {
		    initTileIndex();
		}

		int tileIndex = requestedTile;
		// Only tile 0's packet array is checked before relying on the index for any tile.
		if ((cstrIndex.entries != null) && (cstrIndex.entries[0].packets != null)) {
			if (cstrIndex.entries[tileIndex].tilePartCount == 0) {
				rawStream.seek(lastSotOffset + 2);
			}
			else {
				rawStream.seek (cstrIndex.entries[tileIndex].packets[0].sotOffset + 2);
			}
			// The +2 in the seeks skips the SOT marker code, since readNextTileHeader starts with
			// SOT as its current marker. An EOC state is reset to 0x0008 so that method accepts
			// the stream again.
			if (this.decodeState == 0x0100 ) {
				decodeState = 0x0008; // state is reset as we are seeking back
			}
		}

		while (true) {
			readNextTileHeader(tile, hasTile, rawStream);
			if (!hasTile[0]) {
				return true;
			}

			// The decoder states the buffer size it needs for the tile just prepared; the local
			// buffer only grows, starting at 1000 bytes.
			remainingData[0] = tileDecoder.requiredBufferSize();
			if (remainingData[0] > tileSize) {
				byte[] newArr = new byte[remainingData[0]];
				System.arraycopy(tileData, 0, newArr, 0, tileSize);
				tileData = newArr;
				tileSize = remainingData[0];
			}

			// finishTile decodes the buffered compressed data and consumes the marker that
			// follows.
			finishTile(tile[0], rawStream);

			DecoderLogger.info("Tile " + tile[0] + "/" + ((codingParams.numTilesY * codingParams.numTilesX) - 1) + " has been decoded.\n");

            // updateTileData writes the decoded samples into tileData, which copyTileToImage
            // reads.
            if (!tileDecoder.updateTileData(tileData, remainingData[0])) {
                throw new CodecException("Failed to update tile data.");
            }

   			// Release the buffer for the current tile
   			releaseTileBuffer(codingParams.tileComponents[tile[0]]);

   			// Ends the decoder's work on this tile before the next header is read.
   			tileDecoder.endTile();
   			DecoderLogger.info("Tile " + (tile[0] + 1) + "/" + (codingParams.numTilesY * codingParams.numTilesX) + " has been decoded.\n");

			// A false result means the tile does not overlap the destination in a usable way.
			if (!copyTileToImage(tileData, tileImage)) {
				return false;
			}
			DecoderLogger.info("Image data has been updated with tile " + tile[0] + ".\n\n");

			// After the requested tile the stream is put back just past the first SOT code, so
			// another decodeTile call can start from a known position.
			if (tile[0] == tileIndex) {
				/* move back to the first SOT */
				rawStream.seek( cstrIndex.offsetB + 2) ;
	        	return true;
			}
			DecoderLogger.warn("Tile read, decode and updated is not the desired (" + tile[0] + " vs " + tileIndex + ").\n");
		}
	}

	/**
	 * Read a tile part header.
	 * <p>
	 * Stores the index of the tile whose header was read in tileOut[0], and
	 * sets status[0] to false when there is no more tile to decode.
	 */
	@Override
	public void readNextTileHeader(int [] tileOut, boolean[] status, RandomAccessInput inputStream ) throws IOException, CodecException
	{
		// Reads tile-part headers and data until some tile is complete or EOC is met. It reports
		// that tile through tileOut and prepares it in the TileDecoder, or sets status false when
		// no tile has buffered data. The loop assumes the SOT marker code was consumed earlier, by
		// readMainHeader or finishTile.
		int marker = 0xFF90;	/* SOT */
		assert inputStream != null;

		// After EOC the loops are skipped and only the search for buffered tiles runs.
		if (this.decodeState == 0x0100 ) {
		    marker = 0xFFD9;	/* EOC */
		} else if (this.decodeState != 0x0008) {
			CodecException toss = new CodecException("Did not find SOT marker");
		    throw toss;
		}

		// The outer loop handles one tile part per pass; the inner loop handles that part's header
		// segments up to SOD.
		while ((this.finalTilePart == 0) && (marker != 0xFFD9)) {
			while (marker != 0xFF93) {	/* SOD */
				/* Check if we reached the end of stream */
				if (inputStream.length() - inputStream.position() == 0) {
					this.decodeState = 0x0040;
					break;
				}

				// The code of the current marker is held in marker; this reads its 2-byte length
				// field.
				int segmentLength = inputStream.readUnsignedShort();

				if (marker == 0x8080 && inputStream.length() - inputStream.position() == 0) {
					this.decodeState = 0x0040;
					break;
				}

				// In state 0x0010 the SOT has been processed, so each later segment (marker,
				// length and body) comes off the remaining tile-part length; the SOT itself is
				// already in Psot - 12.
				if ((this.decodeState & 0x0010) != 0) {
					this.tilePartLength -= (segmentLength + 2);
				}
				if (segmentLength < 2) {
					throw new CodecException("Invalid marker segment length " + segmentLength);
				}
				segmentLength -= 2;

				// The handler is looked up by code after the length is read, so a segment that
				// fails the position check still has its length consumed.
				MarkerHandler handler = findMarkerHandler(marker);
				if ((this.decodeState & handler.markerFlags)  == 0) {
					throw new CodecException("Marker is not compliant with its position");
				} else {
                    // Read the marker from the input stream, and process it
                    byte markerData[] = new byte[segmentLength];

                    if (inputStream.read(markerData) != segmentLength) {
                        throw new CodecException("Stream too short");
                    }

                    handler.processSegment(markerData, segmentLength);

                    // Record this marker in the codestream index
	                recordPacketEntry(this.currentTile, handler.markerCode,
	                        (int)inputStream.position() - segmentLength - 4, segmentLength+4);

	                // Keeps the furthest SOT start seen, which decodeTileParts uses when the index
	                // has no part count for a tile.
	                if (handler.markerCode == 0xFF90) {
	                    int current_read_size = (int)(inputStream.position()) - segmentLength - 4;
	                    if (current_read_size > this.lastSotOffset) {
	                        this.lastSotOffset = current_read_size;
	                    }
	                }
				}

				// For a skipped tile the rest of the part, header and data alike, is passed over
				// in one step; setting marker to SOD ends the inner loop.
				if (this.skipCurrentTile != 0) {
					if ( inputStream.skip(this.tilePartLength) != this.tilePartLength) {
						throw new CodecException("Stream too short\n");
					}
					marker = 0xFF93;
				}
				else {
					marker = inputStream.readUnsignedShort();
				}
			}

			// The stream ran out before any tile-part data, so the outer loop ends.
			if (inputStream.length() - inputStream.position() == 0 && this.decodeState == 0x0040) {
	            break;
			}

			// For a tile being decoded, the part's data is appended to the tile's buffer before
			// the next marker is read.
			if (this.skipCurrentTile == 0) {
				/* We can decode this tile. */
				readTilePartData(inputStream);

				// The first time a tile part looks final, the stream is scanned ahead once for a
				// later part of the same tile whose TPsot equals TNsot.
				if ((this.finalTilePart != 0) && (!tilePartCorrected)) {
					boolean[] flag = new boolean[1];
					tilePartCorrected = true;

			        if (!checkTilePartCorrection(inputStream, this.currentTile, flag)) {
			        	throw new CodecException("opj_j2k_apply_nb_tile_parts_correction error");
			        }
			        // If such a part exists, this tile is not complete yet, so finalTilePart is
			        // cleared; later SOTs add 1 to TNsot and the counts already stored rise by 1.
			        if (flag[0]) {
		                int nb_tiles = this.codingParams.numTilesX * this.codingParams.numTilesY;

		                this.finalTilePart = 0;
		                nonConformantTpsot = true;

		                /* correct the tiles */
		                for (int tileno = 0; tileno < nb_tiles; tileno++) {
		                	if (this.codingParams.tileComponents[tileno].numTileParts != 0) {
		                		this.codingParams.tileComponents[tileno].numTileParts++;
		                	}
		                }
		                DecoderLogger.warn("Non conformant codestream TPsot==TNsot.");
		            }
				}
				// When the tile is complete the next marker is left in the stream, and finishTile
				// reads it after decoding.
				if (this.finalTilePart == 0) {
					marker = inputStream.readUnsignedShort();
				}
			}
			else
			{
				/* the tile-part data was already skipped */
				this.skipCurrentTile = 0;
				// The skipped part's flags are cleared and the state returns to 0x0008, so the
				// next SOT passes the position check.
				this.finalTilePart = 0;
				this.decodeState = 0x0008;
	            marker = inputStream.readUnsignedShort();
	        }
	    }

		// EOC sets currentTile to 0, so the search below starts from the first tile.
		if ((marker == 0xFFD9) && (this.decodeState != 0x0100)) {
			this.currentTile = 0;
			decodeState = 0x0100;
		}

	    // Without a complete tile, the first tile from currentTile on that has buffered data is
	    // chosen; if none has, status reports that no tile is left.
	    if (finalTilePart == 0) {
	    	int i = this.currentTile;
	    	TileCodingParams tcp = codingParams.tileComponents[i];
	    	int nb_tiles = codingParams.numTilesY *  codingParams.numTilesX;

	    	// i and currentTile advance together; tcp is only reloaded while i is inside the grid,
	    	// so it is never read past the last tile.
	    	while ((this.currentTile < nb_tiles) && (tcp.dataTile == null)) {
	    		this.currentTile++;
	    		i++;
	    		if (i < nb_tiles) {
	    			tcp = codingParams.tileComponents[i];
	    		}
	    	}

	    	// currentTile equal to the tile count means no tile with buffered data was found.
	    	if (this.currentTile == nb_tiles) {
	            status[0] = false;
	            return;
	        }
	    }

		// Prepares the chosen tile in the TileDecoder so that requiredBufferSize and decodeTile
		// can be called next.
		if (!tileDecoder.prepareTile(this.currentTile)) {
			throw new CodecException("Cannot decode tile, memory error");
		}

		DecoderLogger.info("Header of tile " + this.currentTile
				+ " / " + (this.codingParams.numTilesY * this.codingParams.numTilesX - 1)
				+ " has been read.\n");

	    tileOut[0] = this.currentTile;
	    status[0] = true;

	    // This flag is what finishTile checks before decoding; it is cleared again there.
	    this.decodeState |= 0x0080;
	}

	/**
	 * Decodes the data of the tile whose header was just read, then checks
	 * for the marker that follows it.
	 */
	@Override
	public void finishTile(int tileIndex, RandomAccessInput rawStream) throws IOException, CodecException
	{
		// Decodes the tile whose header was just read, provided the 0x0080 flag is set and the
		// index matches currentTile. It then reads the next marker: EOC moves to state 0x0100, SOT
		// is consumed for the next readNextTileHeader, and anything else fails unless the stream
		// is exhausted.
		byte[] data = new byte[2];
		assert rawStream != null;

		if ((decodeState & 0x0080) != 0 && tileIndex == currentTile) {
			TileCodingParams tcp = codingParams.tileComponents[tileIndex];
			if (tcp.dataTile == null) {
				throw new CodecException("Missing TCP data.");
			}

			// On failure the tile's parameters are discarded and 0x8000 is ORed into the state
			// before the exception.
			if (!tileDecoder.decodeTile(tcp.dataTile, tcp.dataLength, tileIndex, DecoderLogger.sink())) {
				destroyTileParams(tcp);
				decodeState |= 0x8000;
				throw new CodecException("Failed to decode tile.");
			}

			// Clearing the final flag and 0x0080 lets readNextTileHeader collect the next tile.
			finalTilePart = 0;
			decodeState &= ~0x0080;

			// With the stream already exhausted in state 0x0040 there is no next marker to read.
			if (rawStream.length() - rawStream.position() == 0 && decodeState == 0x0040) {
				return;
			}

			// In the EOC state nothing follows, so the marker is not read.
			if (decodeState != 0x0100) {
				if (rawStream.read(data, 0, 2) != 2) {
					throw new CodecException("Stream too short.");
				}
				int marker = ByteUtil.getShort(data, 0);
				// An EOC here ends the codestream; currentTile goes back to 0 so
				// readNextTileHeader searches for tiles with buffered data from the start.
				if (marker == 0xFFD9) {
					currentTile = 0;
					decodeState = 0x0100;
				} else if (marker != 0xFF90) {
					DecoderLogger.error("Stream too short, expected SOT\n");
					if (rawStream.length() - rawStream.position() == 0) {
						decodeState = 0x0040;
						return;
					}
					throw new CodecException("Stream too short, expected SOT");
				}
			}
			return;
		}

		throw new CodecException("Incorrect state or invalid tile index");
	}

	/**
	 * Releases everything held by the tile coding parameters.
	 */
	private void destroyTileParams(TileCodingParams tcp)
	{
		// Drops the references the tile's parameters hold and clears its buffered data; a null
		// argument does nothing.
		if (tcp == null) {
			return;
		}
		if (tcp.packetHeaders != null) {
			tcp.packetHeaders = null;
		}
		if (tcp.bands != null) {
			tcp.bands = null;
		}
		if (tcp.mctCodingMatrix != null) {
			tcp.mctCodingMatrix = null;
		}
		if (tcp.mctMatrix != null) {
			tcp.mctMatrix = null;
		}
		if (tcp.collections != null) {
			tcp.collections = null;
			tcp.collectionCapacity = 0;
			tcp.collectionCount = 0;
		}
		if (tcp.mctRecords != null) {
			for (int i = 0; i < tcp.mctCount; i++) {
				CodeBlock record = tcp.mctRecords[i];
				if (record.data != null) {
					record.data = null;
				}
			}
			tcp.mctRecords = null;
		}
		if (tcp.mctNorms != null) {
			tcp.mctNorms = null;
		}
		releaseTileBuffer(tcp);
	}

	/**
	 * Releases the buffered tile data.
	 */
	private void releaseTileBuffer(TileCodingParams tcp)
	{
		// Clears the buffer and sets dataLength to 0, so any later tile part for the same tile
		// starts a new buffer in readTilePartData.
		if (tcp.dataTile != null) {
			tcp.dataTile = null;
			tcp.dataLength = 0;
		}
	}

	/**
	 * Copy the decoded tile to the final image.
	 */
	private boolean copyTileToImage(byte[] buffer, ImageData tileInfo)
	{
		// Copies each component of the decoded buffer into the matching component of tileInfo,
		// keeping only the part that overlaps the destination rectangle. Components sit back to
		// back in the buffer, and tileDataIndex moves past each one before the next.
		int tileDataIndex = 0;
		for (int i = 0; i < tileDecoder.tileImageInfo.numComps; i++) {
			CodeBlockBounds tile = tileDecoder.tileBounds.blocks[i];
			ComponentData tileComp = tileDecoder.tileImageInfo.components[i];
			ComponentData destComp = tileInfo.components[i];

			// A destination array is allocated only once, so later tiles write into the same
			// array.
			if (destComp.samples == null)
			{
				destComp.samples = new int[destComp.width * destComp.height];
			}

			// Preserve the flags as well
			destComp.flags = tileComp.flags;

			// Bytes per sample are bitDepth / 8 rounded up, with 3 raised to 4: 12 bits take 2
			// bytes, 20 bits take 4.
			int sampleSize = (tileComp.bitDepth >> 3);
			if ((tileComp.bitDepth & 7) != 0) {
				sampleSize++;
			}

			if (sampleSize == 3) {
				sampleSize = 4;
			}

			// The region copied is tile.resolutions at index tileComp.flags, which gives its
			// bounds in the reduced grid.
			CodeBlockGrid tileSubband = tile.resolutions[tileComp.flags];
			int tileWidth = tileSubband.x1 - tileSubband.x0;
			int tileHeight = tileSubband.y1 - tileSubband.y0;

			// Destination bounds are moved into the same reduced grid through shiftBits before
			// they are compared with the tile region.
			int destX0 = FixedMath.ceilShift(destComp.x0, destComp.shiftBits);
			int destY0 = FixedMath.ceilShift(destComp.y0, destComp.shiftBits);
			int destX1 = destX0 + destComp.width;
			int destY1 = destY0 + destComp.height;

			assert tileSubband.x0 >= 0;
			assert tileSubband.x1 >= 0;

			/* Work out which part of the tile region overlaps the destination component */
			int destOffsetX, srcOffsetX, width, srcEndX;
			// With destination 0 to 100 and tile region 64 to 128: destOffsetX 64, srcOffsetX 0,
			// width 100 - 64 = 36 and srcEndX 64 - 36 = 28 columns left uncopied at the right.
			if (destX0 < tileSubband.x0) {
				destOffsetX = tileSubband.x0 - destX0;
				srcOffsetX = 0;

				if (destX1 >= tileSubband.x1) {
					width = tileWidth;
					srcEndX = 0;
				} else {
					width = destX1 - tileSubband.x0;
					srcEndX = tileWidth - width;
				}
			} else {
				destOffsetX = 0;
				srcOffsetX = destX0 - tileSubband.x0;

				if (destX1 >= tileSubband.x1) {
					width = tileWidth - srcOffsetX;
					srcEndX = 0;
				} else {
					width = destComp.width;
					srcEndX = tileSubband.x1 - destX1;
				}
			}

			int destOffsetY, srcOffsetY, height, srcEndY;
			if (destY0 < tileSubband.y0) {
				destOffsetY = tileSubband.y0 - destY0;
				srcOffsetY = 0;

				if (destY1 >= tileSubband.y1) {
					height = tileHeight;
					srcEndY = 0;
				} else {
					height = destY1 - tileSubband.y0;
					srcEndY = tileHeight - height;
				}
			} else {
				destOffsetY = 0;
				srcOffsetY = destY0 - tileSubband.y0;

				if (destY1 >= tileSubband.y1) {
					height = tileHeight - srcOffsetY;
					srcEndY = 0;
				} else {
					height = destComp.height;
					srcEndY = tileSubband.y1 - destY1;
				}
			}

			if (srcOffsetX < 0 || srcOffsetY < 0 || srcEndX < 0 || srcEndY < 0) {
				return false;
			}

			if (width < 0 || height < 0) {
				return false;
			}

			// Between rows, the source skips the unused right columns of one row and the left
			// columns of the next, and the destination skips the columns outside the copied width.
			int srcStart = srcOffsetX + srcOffsetY * tileWidth;
			int srcLineSkip = srcEndX + srcOffsetX;
			int srcEnd = srcEndY * tileWidth - srcOffsetX;
			int destStart = destOffsetX + destOffsetY * destComp.width;
			int destLineSkip = destComp.width - width;

			int outIndex = destStart;
			int inIndex;

			switch (sampleSize) {
			case 1:
				// Signed bytes sign-extend when stored into int; the unsigned branch masks with
				// 0xFF so 0xFF gives 255 rather than -1.
				inIndex = tileDataIndex + srcStart;
				if (tileComp.isSigned != 0) {
					for (int j = 0; j < height; j++) {
						for (int k = 0; k < width; k++) {
							destComp.samples[outIndex++] = buffer[inIndex++];
						}
						outIndex += destLineSkip;
						inIndex += srcLineSkip;
					}
				} else {
					for (int j = 0; j < height; j++) {
						for (int k = 0; k < width; k++) {
							destComp.samples[outIndex++] = (buffer[inIndex++] & 0xFF);
						}
						outIndex += destLineSkip;
						inIndex += srcLineSkip;
					}
				}
				// After the last row inIndex has already moved past the next row's srcOffsetX, so
				// srcEnd subtracts it again while skipping the unused bottom rows; this leaves
				// tileDataIndex at the start of the next component.
				tileDataIndex = inIndex + srcEnd;
				break;
			case 2:
				inIndex = tileDataIndex + srcStart * 2;
				if (tileComp.isSigned !=0) {
					for (int j = 0; j < height; j++) {
						for (int k = 0; k < width; k++) {
							destComp.samples[outIndex++] = ByteUtil.getShort(buffer, inIndex);
							inIndex += 2;
						}
						outIndex += destLineSkip;
						inIndex += srcLineSkip * 2;
					}
				} else {
					for (int j = 0; j < height; j++) {
						for (int k = 0; k < width; k++) {
							destComp.samples[outIndex++] = ByteUtil.getShort(buffer, inIndex) & 0xFFFF;
							inIndex += 2;
						}
						outIndex += destLineSkip;
						inIndex += srcLineSkip * 2;
					}
				}
				// The same end adjustment as the 1-byte case, with every step doubled for 2-byte
				// samples.
				tileDataIndex = inIndex + srcEnd * 2;
				break;
			case 4:
				inIndex = tileDataIndex + srcStart * 4;
				for (int j = 0; j < height; j++) {
					for (int k = 0; k < width; k++) {
						destComp.samples[outIndex++] = ByteUtil.getInt(buffer, inIndex);
						inIndex += 4;
					}
					outIndex += destLineSkip;
					inIndex += srcLineSkip * 4;
				}
				tileDataIndex = inIndex + srcEnd * 4;
				break;
			// Other sample sizes copy nothing and leave tileDataIndex where it was.
			default:
				break;
			}
		}

		return true;
	}

	/**
	 * Appends a marker entry to a tile's index list, growing it by 100 slots when full. For SOT it
	 * also stores the position in packets[tilePartIndex]; readSotMarker sets that index, so
	 * processSegment has to run before this call.
	 */
	private void recordPacketEntry(int currentTileIndex, int indexMarker, long currentPos, int markerSize)
	{
		assert cstrIndex != null;
		assert cstrIndex.entries != null;

	    // Old entries are copied over and only the new slots get fresh objects, as in
	    // recordCstrEntry.
	    if ((cstrIndex.entries[currentTileIndex].entryCount + 1) > cstrIndex.entries[currentTileIndex].entryCapacity) {
	        int oldCapacity = cstrIndex.entries[currentTileIndex].entryCapacity;
	        cstrIndex.entries[currentTileIndex].entryCapacity = (int) (100.0F + cstrIndex.entries[currentTileIndex].entryCapacity);
	        CstrEntry[] newEntries = new CstrEntry[cstrIndex.entries[currentTileIndex].entryCapacity];
	        System.arraycopy(cstrIndex.entries[currentTileIndex].entries, 0, newEntries, 0, oldCapacity);
	        for (int i = oldCapacity; i < cstrIndex.entries[currentTileIndex].entryCapacity; i++)
	        {
	        	newEntries[i] = new CstrEntry();
	        }
	        cstrIndex.entries[currentTileIndex].entries = newEntries;
	    }
	    cstrIndex.entries[currentTileIndex].entries[cstrIndex.entries[currentTileIndex].entryCount].flags = (short)indexMarker;
	    cstrIndex.entries[currentTileIndex].entries[cstrIndex.entries[currentTileIndex].entryCount].offset = (int)currentPos;
	    cstrIndex.entries[currentTileIndex].entries[cstrIndex.entries[currentTileIndex].entryCount].length = markerSize;
	    cstrIndex.entries[currentTileIndex].entryCount++;

	    // The SOT position recorded here is what decodeTileParts seeks to when a single tile is
	    // requested.
	    if (indexMarker == 0xFF90) {
	        int tp_idx = cstrIndex.entries[currentTileIndex].tilePartIndex;

	        if (cstrIndex.entries[currentTileIndex].packets != null) {
	            cstrIndex.entries[currentTileIndex].packets[tp_idx].sotOffset = currentPos;
	        }
	    }
	}

	@Override
	public void decodeAllTiles(RandomAccessInput inputStream, ImageData outputInfo) throws IOException, CodecException
	{
		// Works on a copy of outputInfo in tileImage, then moves the finished sample arrays back
		// to the caller and clears them from tileImage.
		assert outputInfo != null;

		this.tileImage = new ImageData();
		ImageData.copyFrom(outputInfo, tileImage);

		// Every tile reached in stream order is decoded, apart from tiles skipped because of the
		// decode area.
		decodeTileLoop(inputStream);

		for (int i = 0; i < outputInfo.numComps; i++) {
			outputInfo.components[i].flags = this.tileImage.components[i].flags;
			outputInfo.components[i].samples = this.tileImage.components[i].samples;
			this.tileImage.components[i].samples = null;
		}
	}

	/**
	 * Decodes all the tiles of the codestream into the tile image.
	 */
	private void decodeTileLoop(RandomAccessInput inputStream) throws IOException, CodecException
	{
		// Decodes tiles until all numTilesX * numTilesY have been done, until readNextTileHeader
		// reports none is left, or until the stream ends in state 0x0040.
		boolean[] hasTile = new boolean[]{true};
		int[] tile = new int[1];
		int decodedCount = 0;

		/* A single tile covering the whole image: take the decoded data directly */
		if (codingParams.numTilesX == 1 && codingParams.numTilesY == 1 && codingParams.tileX0 == 0 && codingParams.tileY0 == 0
				&& tileImage.x0 == 0 && tileImage.y0 == 0 && tileImage.x1 == codingParams.tileDx && tileImage.y1 == codingParams.tileDy) {
			// A single tile that exactly covers the image from the origin needs no copy: the
			// decoder's sample array becomes the image component directly and is detached from the
			// decoder.
			readNextTileHeader(tile, hasTile, inputStream);
			finishTile(tile[0], inputStream);
			for (int i = 0; i < tileImage.numComps; i++) {
				tileImage.components[i].samples = tileDecoder.tileBounds.blocks[i].data;
				tileImage.components[i].flags = tileDecoder.tileImageInfo.components[i].flags;
				tileDecoder.tileBounds.blocks[i].data = null;
			}
			return;
		}

		byte[] tileData = null;
		do {
			readNextTileHeader(tile, hasTile, inputStream);
			if (!hasTile[0]) {
				return;
			}

			// The buffer is reallocated only when a tile needs more room than the previous one
			// used.
			int requiredSize = tileDecoder.requiredBufferSize();
			if (tileData == null || requiredSize > tileData.length) {
				tileData = new byte[requiredSize];
			}

			finishTile(tile[0], inputStream);

			if (!tileDecoder.updateTileData(tileData, requiredSize)) {
				throw new CodecException("Failed to update tile data.");
			}

			// The compressed data is released as soon as the tile has been decoded, before its
			// samples are copied.
			releaseTileBuffer(codingParams.tileComponents[tile[0]]);

			tileDecoder.endTile();
			DecoderLogger.info("Tile " + (tile[0] + 1) + "/" + (codingParams.numTilesY * codingParams.numTilesX) + " has been decoded.\n");

			if (!copyTileToImage(tileData, tileImage)) {
				throw new CodecException("Error updating image data from tile.");
			}
			DecoderLogger.info("Image data has been updated with tile " + (tile[0] + 1) + "\n\n");

			// When the stream ran out during the last read, the loop ends before counting, even if
			// some tiles were never seen.
			if (inputStream.length() - inputStream.position() == 0 && decodeState == 0x0040) {
				return;
			}
			// Counts every tile decoded; the loop stops once the count equals the grid size.
			decodedCount++;
		} while (decodedCount != codingParams.numTilesY * codingParams.numTilesX);
	}

	/**
	 * Does nothing; no output is buffered here.
	 */
	@Override
	public void flush(RandomAccessInput inputStream) throws IOException {
	}

	/**
	 * Sets the number of resolution levels to be skipped.
	 */
	@Override
	public void setResolutionReduction(int lowestResolution) throws CodecException
	{
		// reduceFactor is stored before the checks, so it stays changed even when an exception
		// follows.
		codingParams.bitBuffer.reduceFactor = lowestResolution;

		// Needs the main header already read, for components and band resolution counts.
		if ((imageInfo == null) || (imageInfo.components == null)
				|| (mainCodingParams == null) || (mainCodingParams.bands == null)) {
	        throw new CodecException("Invalid state");
		}

		// Each component must keep at least one resolution: with 6 resolutions, factors 0 to 5
		// pass. Components before a failing one keep their new shiftBits.
		for (int compno = 0; compno < imageInfo.numComps; compno++) {
			if (lowestResolution >= mainCodingParams.bands[compno].numResolutions) {
				throw new CodecException("Resolution factor is greater than the maximum resolution in the component.");
			} else {
				imageInfo.components[compno].shiftBits = lowestResolution;
			}
		}
	}

	@Override
	public int getHorizontalResolution()
	{
		// A fixed 72 in both directions, not read from the stream.
		return 72;
	}

	@Override
	public int getVerticalResolution()
	{
		return 72;
	}

	/**
	 * Checks whether the number of tile parts of the given tile must be
	 * corrected (TPsot == TNsot); the stream position is restored afterwards.
	 */
    private boolean checkTilePartCorrection(RandomAccessInput rawStream, int tile, boolean[] flag) throws IOException, CodecException
    {
    	/* Tile part header */
    	byte[] data = new byte[10];
    	// From the current position, reads SOT headers one after another, skipping the data of
    	// other tiles, until the next SOT of this tile; if its TPsot equals its TNsot, flag is
    	// set. Every exit that does not throw seeks back to the starting position.
    	int [] tileno = new int[1];
    	int [] remData = new int[1];
    	int [] partIndex = new int[1];
    	int [] numParts = new int[1];

        flag[0] = false;

        // Without seeking the position cannot be restored, so no correction is made.
        if (!rawStream.isSeekable()) {
        	return true;
        }

        // A position of -1 is treated as unknown and also disables the check.
        long streamPos = rawStream.position();
        if (streamPos == -1) {
        	return true;
        }

        while (true) {
			if (rawStream.read(data, 0, 2) != 2) {
				// No more bytes; we're done
	            rawStream.seek(streamPos);
	            break;
			}
			// Anything other than an SOT directly after the data, such as EOC, ends the scan
			// without a correction.
			if (ByteUtil.getShort(data,0) != 0xFF90) { /* SOT */
	            rawStream.seek(streamPos);
	            break;
			}

			if (rawStream.read(data, 0, 2) != 2) {
				throw new CodecException("Stream too short");
			}

			int currentMarkerSize = ByteUtil.getShort(data, 0);
			// An SOT length field of exactly 10 means an 8-byte body.
			if (currentMarkerSize != 10) {
				throw new CodecException("Inconsistent marker size");
			}
			int availableMarkerData = currentMarkerSize - 2;
			if (rawStream.read(data, 0, availableMarkerData) != availableMarkerData) {
				throw new CodecException("Stream too short");
			}

			readSotFields(data, availableMarkerData, tileno, remData, partIndex, numParts);
			// For example a tile that declared 2 parts and now shows a part with TPsot 2 is
			// flagged.
			if (tileno[0] == tile) {
				/* we found what we were looking for */
				if (partIndex[0] == numParts[0]) {
				    flag[0] = true;
				}
				rawStream.seek(streamPos);
				break;
			}
			// A Psot below 14 leaves no data to skip over, so the scan stops there.
			if (remData[0] < 14) {
				/* no tile-part data to skip, just seek back */
				rawStream.seek(streamPos);
			    break;
			}
			// The 12 SOT bytes have been read already, so Psot 500 means skipping 488 bytes to
			// reach the next marker.
			remData[0] -= 12;
			/* skip the rest of the tile-part */
			if (rawStream.skip(remData[0]) != remData[0]) {
				rawStream.seek(streamPos);
				break;
			}
		}
        return true;
	}

	/**
	 * Reads the fields of a SOT marker segment: tile index, tile-part length (Psot),
	 * tile-part index (TPsot) and number of tile-parts (TNsot).
	 */
	private void readSotFields(byte[] data, int size, int[] tileNo, int[] Psot, int[] tpSot, int[] tpNSot)
							throws CodecException
	{
		// Same 8-byte layout as readSotMarker, but the values are returned unchecked and no
		// decoder state changes, so the look-ahead scan can read headers safely.
		if (size != 8) {
			throw new CodecException("Error reading SOT marker");
		}

		tileNo[0] = ByteUtil.getShort(data, 0);
		Psot[0] = ByteUtil.getInt(data, 2);
		tpSot[0] = ByteUtil.getUnsignedByte(data, 6);
		tpNSot[0] = ByteUtil.getUnsignedByte(data, 7);
	}
}
