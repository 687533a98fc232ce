package com.solvalio.jpeg2000;

import java.io.IOException;

public class J2KEncoder extends ImageCodec implements CodestreamEncoder
{
	public static final int ORDER_LAYER_FIRST = 0;
	public static final int ORDER_RESOLUTION_FIRST = 1;
	public static final int ORDER_COMPONENT_FIRST = 2;
	public static final int QUALITY_LOW = 0;
	public static final int QUALITY_MEDIUM = 1;
	public static final int QUALITY_HIGH = 2;
	public static final int QUALITY_LOSSLESS = 3;
	static final int[] BYTES_PER_SAMPLE = { 2, 4, 4, 8 };
	int packetIndex;
	int packetCount;
	long tileLengthPos;
	byte[] ppmBuffer;
	byte[] tileOffsets;
	int tileOffsetPos = 0;
	int totalPacketHeaderLength;
	byte[] tileBuffer;
	byte[] markerBuffer;
	ImageData imageInfo;
	TileInfo codingParams = new TileInfo();
	int tileIndex;
	TileCoder tileCoder;
	static ProgressionEntry[] PROGRESSION_TABLE = {
			new ProgressionEntry( 4, "CPRL" ),
			new ProgressionEntry( 0, "LRCP" ),
			new ProgressionEntry( 3, "PCRL" ),
			new ProgressionEntry( 1, "RLCP" ),
			new ProgressionEntry( 2, "RPCL" ),
			new ProgressionEntry( -1, "" ) };

	static Visitor[] FLOAT_WRITERS = { new Visitor() {
		@Override
		public void accept( Object src, Object dst, int size )
		{
			writeFloatsAsShorts( src, dst, size );
		}
	}, new Visitor() {
		@Override
		public void accept( Object src, Object dst, int size )
		{
			writeFloatsAsInts( src, dst, size );
		}
	}, new Visitor() {
		@Override
		public void accept( Object src, Object dst, int size )
		{
			writeScaledFloats( src, dst, size );
		}
	}, new Visitor() {
		@Override
		public void accept( Object src, Object dst, int size )
		{
			writeDoublesAsLongs( src, dst, size );
		}
	} };

	public J2KEncoder()
	{
		markerBuffer = new byte[1000];
	}

	@Override
	public void encodeImage( OutputSink dst, ImageData image ) throws IOException, CodecException
	{
		writeMainHeader( dst, image );
	}

	@Override
	public void finish( OutputSink dst ) throws IOException, CodecException
	{
		writePackets( dst );
	}

	@Override
	public void writeHeader( OutputSink dst ) throws IOException, CodecException
	{
		finishCodestream( dst );
	}

	@Override
	public void decodeImage( EncoderOptions opts, ImageData image )
	{
		applyEncodingOptions( opts, image );
	}

	@Override
	public void writeData( int tile, byte[] buf, int len, OutputSink dst ) throws IOException, CodecException
	{
		encodeTileAt( tile, buf, len, dst );
	}

	private void writeMainHeader( OutputSink dst, ImageData image ) throws IOException, CodecException
	{
		assert dst != null;
		assert image != null;
		imageInfo = new ImageData();
		ImageData.copyFrom( image, imageInfo );
		if( image.components != null )
		{
			for( int i = 0; i < image.numComps; i++ )
			{
				if( image.components[i].samples != null )
				{
					imageInfo.components[i].samples = image.components[i].samples;
					image.components[i].samples = null;
				}
			}
		}
		reserveSegment( dst );
		checkResolutions( dst );
		checkMctConsistency( dst );
		computePacketHeaderLength( dst );
		writeSoc( dst );
		writeSiz( dst );
		writeCod( dst );
		writeQcd( dst );
		if( ProfileUtil.isCinema( codingParams.profile ) )
		{
			writeTlm( dst );
			if( codingParams.profile == 4 )
				writeProfileSegment( dst );
		}
		writeRgnMarkers( dst );
		if( codingParams.name != null )
			writeComment( dst );
		if( ( codingParams.profile & 0x100 ) != 0 )
			writePacketData( dst );
		initTileCoder( dst );
		computeRateAllocation( dst );
	}

	private void writePackets( OutputSink dst ) throws IOException, CodecException
	{
		assert dst != null;
		byte[] packet = null;
		int tileCount = codingParams.numTilesY * codingParams.numTilesX;
		for( int i = 0; i < tileCount; i++ )
		{
			startTile( i, dst );
			int size = tileCoder.tileSize();
			if( packet == null || size > packet.length )
				packet = new byte[size];
			copyTileSamples( packet );
			encodeTile( packet, size, dst );
		}
	}

	private void reserveSegment( OutputSink dst )
	{
	}

	private void checkResolutions( OutputSink dst ) throws CodecException
	{
		assert dst != null;
		if( codingParams.tileDx < ( 1 << ( codingParams.tileComponents[0].bands[0].numResolutions - 1 ) ) )
		{
			throw new CodecException( "Number of resolutions is too high in comparison to the size of tiles" );
		}
		if( codingParams.tileDy < ( 1 << ( codingParams.tileComponents[0].bands[0].numResolutions - 1 ) ) )
		{
			throw new CodecException( "Number of resolutions is too high in comparison to the size of tiles\n" );
		}
	}

	private void checkMctConsistency( OutputSink dst ) throws CodecException
	{
		assert dst != null;
		if( ( codingParams.profile & 0x8200 ) == 0x8200 )
		{
			int tileCount = codingParams.numTilesY * codingParams.numTilesX;
			for( int t = 0; t < tileCount; t++ )
			{
				TileCodingParams tcp = codingParams.tileComponents[t];
				if( tcp.mctFlag == 2 )
				{
					if( tcp.mctCodingMatrix == null )
						throw new CodecException( "MCT coding matrix is null" );
					for( int c = 0; c < imageInfo.numComps; c++ )
						if( ( tcp.bands[c].transform & 1 ) != 0 )
							throw new CodecException( "TCCP qmfbid has 1 bit on." );
				}
			}
		}
	}

	private void computePacketHeaderLength( OutputSink dst )
	{
		assert dst != null;
		totalPacketHeaderLength = countPacketHeaderBytes( codingParams, imageInfo );
	}

	private void initTileCoder( OutputSink dst )
	{
		assert dst != null;
		tileCoder = new TileCoder( imageInfo, codingParams );
	}

	private void writeSoc( OutputSink dst ) throws IOException
	{
		assert dst != null;
		byte[] marker = markerBuffer;
		ByteUtil.putShort( marker, 0, 0xFF4F );
		dst.write( marker, 0, 2 );
	}

	private void writeSiz( OutputSink dst ) throws IOException
	{
		assert dst != null;
		ImageData image = imageInfo;
		TileInfo cp = codingParams;
		int len = 40 + 3 * image.numComps;
		markerBuffer = ArrayUtil.grow( markerBuffer, len );
		int p = 0;
		ByteUtil.putShort( markerBuffer, p, 0xFF51 );
		p += 2;
		ByteUtil.putShort( markerBuffer, p, len - 2 );
		p += 2;
		ByteUtil.putShort( markerBuffer, p, cp.profile );
		p += 2;
		ByteUtil.putInt( markerBuffer, p, image.x1 );
		p += 4;
		ByteUtil.putInt( markerBuffer, p, image.y1 );
		p += 4;
		ByteUtil.putInt( markerBuffer, p, image.x0 );
		p += 4;
		ByteUtil.putInt( markerBuffer, p, image.y0 );
		p += 4;
		ByteUtil.putInt( markerBuffer, p, cp.tileDx );
		p += 4;
		ByteUtil.putInt( markerBuffer, p, cp.tileDy );
		p += 4;
		ByteUtil.putInt( markerBuffer, p, cp.tileX0 );
		p += 4;
		ByteUtil.putInt( markerBuffer, p, cp.tileY0 );
		p += 4;
		ByteUtil.putShort( markerBuffer, p, image.numComps );
		p += 2;
		for( int c = 0; c < image.numComps; c++ )
		{
			ComponentData comp = image.components[c];
			ByteUtil.putByte( markerBuffer, p, ( comp.bitDepth - 1 ) + ( comp.isSigned << 7 ) );
			p++;
			ByteUtil.putByte( markerBuffer, p, comp.subsampleX );
			p++;
			ByteUtil.putByte( markerBuffer, p, comp.subsampleY );
			p++;
		}
		dst.write( markerBuffer, 0, len );
	}

	private void writeCod( OutputSink dst ) throws IOException, CodecException
	{
		assert dst != null;
		TileCodingParams tcp = codingParams.tileComponents[tileIndex];
		int len = 9 + bandHeaderSize( tileIndex, 0 );
		markerBuffer = ArrayUtil.grow( markerBuffer, len );
		int p = 0;
		ByteUtil.putShort( markerBuffer, p, 0xff52 );
		p += 2;
		ByteUtil.putShort( markerBuffer, p, len - 2 );
		p += 2;
		ByteUtil.putByte( markerBuffer, p, tcp.codingStyle );
		p++;
		ByteUtil.putByte( markerBuffer, p, tcp.progressionOrder );
		p++;
		ByteUtil.putShort( markerBuffer, p, tcp.nbLayers );
		p += 2;
		ByteUtil.putByte( markerBuffer, p, tcp.mctFlag );
		p++;
		int[] lens = { len - 9 };
		if( !writeSpcod( tileIndex, 0, markerBuffer, p, lens ) )
			throw new CodecException( "Error writing COD marker\n" );
		if( lens[0] != 0 )
			throw new CodecException( "Error writing COD marker\n" );
		dst.write( markerBuffer, 0, len );
	}

	private void writeQcd( OutputSink dst ) throws IOException, CodecException
	{
		int[] lens = new int[1];
		assert dst != null;
		int len = 4 + ( codingStyleLength( tileIndex, 0 ) );
		lens[0] = len;
		markerBuffer = ArrayUtil.grow( markerBuffer, len );
		int p = 0;
		ByteUtil.putShort( markerBuffer, p, 0xFF5C );
		p += 2;
		ByteUtil.putShort( markerBuffer, p, len - 2 );
		p += 2;
		lens[0] -= 4;
		if( !writeQuantStyle( tileIndex, 0, markerBuffer, p, lens ) )
			throw new CodecException( "Error writing QCD marker\n" );
		if( lens[0] != 0 )
			throw new CodecException( "Error writing QCD marker\n" );
		dst.write( markerBuffer, 0, len );
	}

	private void writeTlm( OutputSink dst ) throws IOException
	{
		assert dst != null;
		int len = 6 + 5 * totalPacketHeaderLength;
		markerBuffer = ArrayUtil.grow( markerBuffer, len );
		byte[] marker = markerBuffer;
		int p = 0;
		tileLengthPos = dst.getPosition();
		ByteUtil.putShort( marker, p, 0xFF55 );
		p += 2;
		ByteUtil.putShort( marker, p, len - 2 );
		p += 2;
		ByteUtil.putByte( marker, p, 0 ); // Ztlm=0
		p++;
		ByteUtil.putByte( marker, p, 0x50 ); // Stlm ST=1(8bits-255 tiles max),SP=1(Ptlm=32bits)
		p++;
		dst.write( markerBuffer, 0, len );
	}

	private void writeProfileSegment( OutputSink dst ) throws IOException
	{
		int[] lens = new int[1];
		assert dst != null;
		TileCodingParams tcp = codingParams.tileComponents[tileIndex];
		int numComps = imageInfo.numComps;
		int numLevels = 1 + tcp.lastPocIndex;
		int sizeBytes = numComps <= 256 ? 1 : 2;
		int len = 2 + 2 + numLevels * ( 5 + 2 * sizeBytes );
		markerBuffer = ArrayUtil.grow( markerBuffer, len );
		fillProfileSegment( markerBuffer, 0, lens );
		dst.write( markerBuffer, 0, len );
	}

	private void fillProfileSegment( byte[] buf, int off, int[] lens )
	{
		TileCodingParams tcp = codingParams.tileComponents[tileIndex];
		BandParams band = tcp.bands[0];
		int numComps = imageInfo.numComps;
		int numLevels = 1 + tcp.lastPocIndex;
		int sizeBytes = numComps <= 256 ? 1 : 2;
		int len = 2 + 2 + numLevels * ( 5 + 2 * sizeBytes );
		int p = off;
		ByteUtil.putShort( buf, p, 0xFF5F );
		p += 2;
		ByteUtil.putShort( buf, p, len - 2 );
		p += 2;
		for( int r = 0; r < numLevels; r++ )
		{
			PocRecord poc = tcp.precincts[r];
			ByteUtil.putByte( buf, p, poc.resStart );
			p++;
			ByteUtil.fillBytes( buf, p, poc.compStart, sizeBytes );
			int q = p + sizeBytes;
			ByteUtil.putShort( buf, q, poc.layerEnd );
			q += 2;
			ByteUtil.putByte( buf, q, poc.resEnd );
			q += 1;
			ByteUtil.fillBytes( buf, q, poc.compEnd, sizeBytes );
			p = q + sizeBytes;
			ByteUtil.putByte( buf, p, poc.progressionOrder );
			p++;
			poc.layerEnd = Math.min( poc.layerEnd, tcp.nbLayers );
			poc.resEnd = Math.min( poc.resEnd, band.numResolutions );
			poc.compEnd = Math.min( poc.compEnd, numComps );
		}
		lens[0] = len;
	}

	private void writeRgnMarkers( OutputSink dst ) throws IOException
	{
		assert dst != null;
		for( int c = 0; c < imageInfo.numComps; c++ )
		{
			if( codingParams.tileComponents[0].bands[c].roiShift != 0 )
				writeRgnMarker( 0, c, imageInfo.numComps, dst );
		}
	}

	private void writeComment( OutputSink dst ) throws IOException
	{
		assert dst != null;
		String comment = codingParams.name;
		int len = comment.length() + 6;
		markerBuffer = ArrayUtil.grow( markerBuffer, len );
		int p = 0;
		ByteUtil.putShort( markerBuffer, p, 0xff64 );
		p += 2;
		ByteUtil.putShort( markerBuffer, p, len - 2 );
		p += 2;
		ByteUtil.putShort( markerBuffer, p, 1 ); // General use (IS 8-859-15:1999 (Latin) values)
		p += 2;
		for( int i = 0; i < comment.length(); i++ )
			markerBuffer[p++] = (byte) comment.charAt( i );
		dst.write( markerBuffer, 0, len );
	}

	private void writePacketData( OutputSink dst ) throws IOException
	{
		assert dst != null;
		writePacketLengthMarker( dst );
		TileCodingParams tcp = codingParams.tileComponents[tileIndex];
		for( int i = 0; i < tcp.codeBlockCount; i++ )
			writeEncodedSegment( tcp.codeBlocks[i], dst );
		for( int i = 0; i < tcp.resolutionCount; i++ )
			writeTileSegment( tcp.resolutionLevels[i], dst );
		writeTileHeaderInfo( dst );
	}

	private void computeRateAllocation( OutputSink dst ) throws IOException
	{
		assert dst != null;
		TileInfo cp = codingParams;
		ImageData image = imageInfo;
		int i = 0;
		int bitsPerSample = 8 * image.components[0].subsampleX * image.components[0].subsampleY;
		int bandScale = image.numComps * image.components[0].bitDepth;
		float headerRate = (float) dst.getPosition() / ( cp.numTilesY * cp.numTilesX );

		float base;
		for( int ty = 0; ty < cp.numTilesY; ty++ )
		{
			for( int tx = 0; tx < cp.numTilesX; tx++ )
			{
				if( cp.packetList.mode != 0 )
					base = bitePlaneCount( cp.tileComponents[i] ) / cp.tileComponents[i].nbLayers;
				else
					base = zeroDistortion( cp.tileComponents[i] ) / cp.tileComponents[i].nbLayers;
				int max = Math.max( cp.tileX0 + tx * cp.tileDx, image.x0 );
				int max1 = Math.max( cp.tileY0 + ty * cp.tileDy, image.y0 );
				int min = Math.min( cp.tileX0 + ( tx + 1 ) * cp.tileDx, image.x1 );
				int min1 = Math.min( cp.tileY0 + ( ty + 1 ) * cp.tileDy, image.y1 );
				int k = 0;
				if( cp.tileComponents[i].rates[k] != 0 )
					cp.tileComponents[i].rates[k] = bandScale
							* ( min - max )
							* ( min1 - max1 )
							/ ( cp.tileComponents[i].rates[k] * bitsPerSample ) - base;
				k++;
				for( int l = 1; l < cp.tileComponents[i].nbLayers; l++ )
				{
					if( cp.tileComponents[i].rates[k] != 0 )
						cp.tileComponents[i].rates[k] = bandScale
								* ( min - max )
								* ( min1 - max1 )
								/ ( cp.tileComponents[i].rates[k] * bitsPerSample ) - base;
					k++;
				}
				i++;
			}
		}
		int t = 0;
		for( int ty = 0; ty < cp.numTilesY; ty++ )
		{
			for( int tx = 0; tx < cp.numTilesX; tx++ )
			{
				int k = 0;
				if( cp.tileComponents[t].rates[k] != 0 )
				{
					cp.tileComponents[t].rates[k] -= headerRate;
					if( cp.tileComponents[t].rates[k] < 30 )
						cp.tileComponents[t].rates[k] = 30;
				}
				k++;
				int last = cp.tileComponents[t].nbLayers - 1;
				for( int l = 1; l < last; l++ )
				{
					if( cp.tileComponents[t].rates[k] != 0 )
					{
						cp.tileComponents[t].rates[k] -= headerRate;
						if( cp.tileComponents[t].rates[k] < cp.tileComponents[t].rates[k - 1] + 10 )
							cp.tileComponents[t].rates[k] = cp.tileComponents[t].rates[k - 1] + 20;
					}
					k++;
				}
				if( cp.tileComponents[t].rates[k] != 0 )
				{
					cp.tileComponents[t].rates[k] -= headerRate + 2;
					if( cp.tileComponents[t].rates[k] < cp.tileComponents[t].rates[k - 1] + 10 )
						cp.tileComponents[t].rates[k] = cp.tileComponents[t].rates[k - 1] + 20;
				}
				t++;
			}
		}
		long total = 0;
		for( int c = 0; c < image.numComps; c++ )
		{
			ComponentData comp = image.components[c];
			total += FixedMath.ceilDiv( cp.tileDx, comp.subsampleX ) * FixedMath.ceilDiv( cp.tileDy, comp.subsampleY )
					* comp.bitDepth;
		}
		tileBuffer = new byte[(int) ( (long) (int) ( total * 0.1625 ) + estimateTileBytes() )];
		if( ProfileUtil.isCinema( cp.profile ) )
		{
			ppmBuffer = new byte[5 * totalPacketHeaderLength];
			tileOffsets = ppmBuffer;
		}
	}

	private int countPacketHeaderBytes( TileInfo info, ImageData image )
	{
		assert info != null;
		assert image != null;
		int tileCount = info.numTilesX * info.numTilesY;
		int total = 0;
		for( int t = 0; t < tileCount; t++ )
		{
			TileInitializer.initTile( image, info, t );
			int tileTotal = 0;
			for( int r = 0; r <= info.tileComponents[t].lastPocIndex; r++ )
			{
				int b = countCodeblockBytes( info, r, t );
				total += b;
				tileTotal += b;
			}
			info.tileComponents[t].packetCount = tileTotal;
		}
		return total;
	}

	private int bandHeaderSize( int tile, int comp )
	{
		BandParams band = codingParams.tileComponents[tile].bands[comp];
		assert tile < codingParams.numTilesX * codingParams.numTilesY;
		assert comp < imageInfo.numComps;
		if( ( band.precinctFlags & 1 ) != 0 )
			return 5 + band.numResolutions;
		else
			return 5;
	}

	private boolean writeSpcod( int tile, int comp, byte[] buf, int p, int[] lens )
	{
		assert lens != null;
		assert buf != null;
		TileInfo cp = codingParams;
		BandParams band = cp.tileComponents[tile].bands[comp];
		assert tile < cp.numTilesX * cp.numTilesY;
		assert comp < imageInfo.numComps;
		if( lens[0] < 5 )
		{
			DecoderLogger.error( "Error writing SPCod SPCoc element\n" );
			return false;
		}
		ByteUtil.putByte( buf, p, band.numResolutions - 1 );
		p++;
		ByteUtil.putByte( buf, p, band.codeBlockWidthExp - 2 );
		p++;
		ByteUtil.putByte( buf, p, band.codeBlockHeightExp - 2 );
		p++;
		ByteUtil.putByte( buf, p, band.cbStyle );
		p++;
		ByteUtil.putByte( buf, p, band.transform );
		p++;
		lens[0] -= 5;
		if( ( band.precinctFlags & 1 ) != 0 )
		{
			if( lens[0] < band.numResolutions )
			{
				DecoderLogger.error( "Error writing SPCod SPCoc element\n" );
				return false;
			}
			for( int i = 0; i < band.numResolutions; i++ )
			{
				ByteUtil.putByte( buf, p, band.precinctWidthExp[i] + ( band.precinctHeightExp[i] << 4 ) );
				p++;
			}
			lens[0] -= band.numResolutions;
		}
		return true;
	}

	private int codingStyleLength( int tile, int comp )
	{
		TileInfo cp = codingParams;
		BandParams band = cp.tileComponents[tile].bands[comp];
		assert tile < cp.numTilesX * cp.numTilesY;
		assert comp < imageInfo.numComps;
		int n = band.quantStyle == 1 ? 1 : 3 * ( band.numResolutions ) - 2;
		if( band.quantStyle == 0 )
			return 1 + n;
		else
			return 1 + 2 * n;
	}

	private boolean writeQuantStyle( int tile, int comp, byte[] buf, int p, int[] lens )
	{
		assert lens != null;
		assert buf != null;
		TileInfo cp = codingParams;
		BandParams band = cp.tileComponents[tile].bands[comp];
		assert tile < cp.numTilesX * cp.numTilesY;
		assert comp < imageInfo.numComps;
		int n = band.quantStyle == 1 ? 1 : 3 * ( band.numResolutions ) - 2;
		int used;
		if( band.quantStyle == 0 )
		{
			used = 1 + n;
			if( lens[0] < used )
			{
				DecoderLogger.error( "Error writing SQcd SQcc element\n" );
				return false;
			}
			ByteUtil.putByte( buf, p, band.quantStyle + ( band.guardBits << 5 ) );
			p++;
			for( int i = 0; i < n; i++ )
			{
				ByteUtil.putByte( buf, p, band.stepSizes[i].x << 3 );
				p++;
			}
		}
		else
		{
			used = 1 + 2 * n;
			if( lens[0] < used )
			{
				DecoderLogger.error("Error writing SQcd SQcc element\n");
				return false;
			}
			ByteUtil.putByte(buf, p, band.quantStyle + (band.guardBits << 5));
			p++;
			for (int i = 0; i < n; i++) {
				ByteUtil.putShort(buf, p, (band.stepSizes[i].x << 11) + band.stepSizes[i].y);
				p += 2;
			}
		}
		lens[0] -= used;
		return true;
	}

	private void writeRgnMarker(int tile, int comp, int numComps, OutputSink dst) throws IOException {
		assert dst != null;
		BandParams band = codingParams.tileComponents[tile].bands[comp];
		int sizeBytes = numComps <= 256 ? 1 : 2;
		int len = 2 + 2 + sizeBytes + 1 + 1;
		int p = 0;
		ByteUtil.putShort(markerBuffer, p, 0xff5e);
		p += 2;
		ByteUtil.putShort(markerBuffer, p, len - 2);
		p += 2;
		ByteUtil.fillBytes(markerBuffer, p, comp, sizeBytes);
		int q = p + sizeBytes;
		ByteUtil.putByte(markerBuffer, q, 0);
		q += 1;
		ByteUtil.putByte(markerBuffer, q, band.roiShift);
		q += 1;
		dst.write(markerBuffer, 0, len);
	}

	private void writePacketLengthMarker( OutputSink dst ) throws IOException
	{
		assert dst != null;
		ImageData image = imageInfo;
		int len = 6 + imageInfo.numComps;
		markerBuffer = ArrayUtil.grow( markerBuffer, len );
		int p = 0;
		ByteUtil.putShort( markerBuffer, p, 0xFF78 );
		p += 2;
		ByteUtil.putShort( markerBuffer, p, len - 2 );
		p += 2;
		ByteUtil.putShort( markerBuffer, p, image.numComps );
		p += 2;
		for( int c = 0; c < image.numComps; c++ )
		{
			ComponentData comp = image.components[c];
			ByteUtil.putByte( markerBuffer, p, ( comp.isSigned << 7 ) | ( comp.bitDepth - 1 ) );
			p++;
		}
		dst.write( markerBuffer, 0, len );
	}

	private void writeEncodedSegment( CodeBlock codeBlock, OutputSink dst ) throws IOException
	{
		assert dst != null;
		int len = 10 + codeBlock.dataLength;
		markerBuffer = ArrayUtil.grow( markerBuffer, len );
		byte[] marker = markerBuffer;
		int p = 0;
		ByteUtil.putShort( marker, p, 0xFF74 );
		p += 2;
		ByteUtil.putShort( marker, p, len - 2 );
		p += 2;
		ByteUtil.putShort( marker, p, 0 );
		p += 2;
		ByteUtil.putShort( marker, p, codeBlock.index & 0xff | codeBlock.elementType << 8 | codeBlock.dataType << 10 );
		p += 2;
		ByteUtil.putShort( marker, p, 0 );
		p += 2;
		System.arraycopy( codeBlock.data, 0, marker, p, codeBlock.dataLength );
		dst.write( markerBuffer, 0, len );
	}

	private void writeTileSegment( ResolutionLevel level, OutputSink dst ) throws IOException
	{
		assert dst != null;
		int width, flag;
		if( level.count > 255 )
		{
			width = 2;
			flag = 0x8000;
		}
		else
		{
			width = 1;
			flag = 0;
		}
		int len = level.count * 2 * width + 19;
		markerBuffer = ArrayUtil.grow( markerBuffer, len );
		int p = 0;
		ByteUtil.putShort( markerBuffer, p, 0xFF75 );
		p += 2;
		ByteUtil.putShort( markerBuffer, p, len - 2 );
		p += 2;
		ByteUtil.putShort( markerBuffer, p, 0 );
		p += 2;
		ByteUtil.putByte( markerBuffer, p, level.index );
		p++;
		ByteUtil.putShort( markerBuffer, p, 0 );
		p += 2;
		ByteUtil.putShort( markerBuffer, p, 1 );
		p += 2;
		ByteUtil.putByte( markerBuffer, p, 1 );
		p++;
		ByteUtil.putShort( markerBuffer, p, level.count | flag );
		p += 2;
		for( int i = 0; i < level.count; i++ )
		{
			ByteUtil.fillBytes( markerBuffer, p, i, width );
			p += width;
		}
		ByteUtil.putShort( markerBuffer, p, level.count | flag );
		p += 2;
		for( int i = 0; i < level.count; i++ )
		{
			ByteUtil.fillBytes( markerBuffer, p, i, width );
			p += width;
		}
		int flags;
		if( level.active == 0 )
			flags = 0x10000;
		else
			flags = 0;
		if( level.left != null )
			flags |= level.left.index;
		if( level.right != null )
			flags |= level.right.index << 8;
		ByteUtil.fillBytes( markerBuffer, p, flags, 3 );
		p += 3;
		dst.write( markerBuffer, 0, len );
	}

	private void writeTileHeaderInfo( OutputSink dst ) throws IOException
	{
		assert dst != null;
		TileCodingParams tcp = codingParams.tileComponents[tileIndex];
		int len = 5 + tcp.resolutionCount;
		markerBuffer = ArrayUtil.grow( markerBuffer, len );
		byte[] marker = markerBuffer;
		int p = 0;
		ByteUtil.putShort( marker, p, 0xFF77 );
		p += 2;
		ByteUtil.putShort( marker, p, len - 2 );
		p += 2;
		ByteUtil.putByte( marker, p, tcp.resolutionCount );
		p++;
		for( int i = 0; i < tcp.resolutionCount; i++ )
		{
			ByteUtil.putByte( marker, p, tcp.resolutionLevels[i].index );
			p++;
		}
		dst.write( markerBuffer, 0, len );
	}

	private void applyEncodingOptions( EncoderOptions inputOpts, ImageData image )
	{
		if( inputOpts == null || image == null )
			return;
		TileInfo cp = codingParams;
		cp.numTilesX = 1;
		cp.numTilesY = 1;
		if( inputOpts.profile == 0 )
		{
			boolean legacyWarning = false;
			switch( inputOpts.cinemaMode )
			{
			case 1:
				inputOpts.profile = 3;
				inputOpts.maxBytes = 1302083;
				inputOpts.maxFrameBytes = 1041666;
				legacyWarning = true;
				break;
			case 2:
				inputOpts.profile = 3;
				inputOpts.maxBytes = 651041;
				inputOpts.maxFrameBytes = 520833;
				legacyWarning = true;
				break;
			case 3:
				inputOpts.profile = 4;
				inputOpts.maxBytes = 1302083;
				inputOpts.maxFrameBytes = 1041666;
				legacyWarning = true;
				break;
			default:
				break;
			}
			switch( inputOpts.rsizValue )
			{
			case 3:
				inputOpts.profile = 3;
				legacyWarning = true;
				break;
			case 4:
				inputOpts.profile = 4;
				legacyWarning = true;
				break;
			case 0x8100:
				inputOpts.profile = (short) 0x8100;
				legacyWarning = true;
				break;
			default:
				break;
			}
			if( legacyWarning )
				DecoderLogger
						.warn( "Deprecated fields cp_cinema or cp_rsiz are used\nPlease consider using only the rsiz field\nSee openjpeg.h documentation for more details\n" );
		}
		if( inputOpts.maxBytes > 0 )
		{
			boolean clipped = false;
			float f = (float) ( image.numComps * image.components[0].width * image.components[0].height * image.components[0].bitDepth )
					/ ( inputOpts.maxBytes * 8 * image.components[0].subsampleX * image.components[0].subsampleY );
			for( int i = 0; i < inputOpts.numLayers; i++ )
			{
				if( inputOpts.layerRates[i] < f )
				{
					inputOpts.layerRates[i] = f;
					clipped = true;
				}
			}
			if( clipped )
				DecoderLogger
						.warn( "The desired maximum codestream size has limited\nat least one of the desired quality layers\n" );
		}
		else if( inputOpts.layerRates[inputOpts.numLayers - 1] > 0 )
		{
			inputOpts.maxBytes = (int) Math.floor( image.numComps * image.components[0].width
					* image.components[0].height * image.components[0].bitDepth
					/ ( inputOpts.layerRates[inputOpts.numLayers - 1] * 8f * image.components[0].subsampleX * image.components[0].subsampleY ) );
		}
		else
		{
			inputOpts.maxBytes = 0;
		}
		if( ProfileUtil.isCinema( inputOpts.profile ) )
		{
			if( inputOpts.profile == 5 || inputOpts.profile == 6 )
			{
				DecoderLogger.warn( "JPEG 2000 Scalable Digital Cinema profiles not yet supported\n" );
				inputOpts.profile = 0;
			}
			else
			{
				applyDcProfileDefaults( inputOpts, image );
				if( !isProfileCompliant( image, (short) inputOpts.profile ) )
					inputOpts.profile = 0;
			}
		}
		else if( ProfileUtil.isLongTerm( inputOpts.profile ) )
		{
			DecoderLogger.warn( "JPEG 2000 Long Term Storage profile not yet supported\n" );
			inputOpts.profile = 0;
		}
		else if( ProfileUtil.isBroadcast( inputOpts.profile ) )
		{
			DecoderLogger.warn( "JPEG 2000 Broadcast profiles not yet supported\n" );
			inputOpts.profile = 0;
		}
		else if( ProfileUtil.isImf( inputOpts.profile ) )
		{
			DecoderLogger.warn( "JPEG 2000 IMF profiles not yet supported\n" );
			inputOpts.profile = 0;
		}
		else if( ProfileUtil.isPart2( inputOpts.profile ) )
		{
			if( inputOpts.profile == 32768 )
			{
				DecoderLogger.warn( "JPEG 2000 Part-2 profile defined\n"
						+ "but no Part-2 extension enabled.\n"
						+ "Profile set to NONE.\n" );
				inputOpts.profile = 0;
			}
			else if( inputOpts.profile != 33024 )
			{
				DecoderLogger.warn( "Unsupported Part-2 extension enabled\nProfile set to NONE.\n" );
				inputOpts.profile = 0;
			}
		}
		cp.packetList.maxComponentBytes = inputOpts.maxFrameBytes;
		cp.profile = inputOpts.profile;
		cp.packetList.distortionAllocation = inputOpts.flagA & 1;
		cp.packetList.fixedAllocation = inputOpts.colorFlag & 1;
		cp.packetList.fixedQuality = inputOpts.flagC & 1;
		if( inputOpts.colorFlag != 0 && inputOpts.colorTable != null )
		{
			int n = inputOpts.numLayers * inputOpts.numLevels * 3;
			cp.packetList.allocationMatrix = new int[n];
			System.arraycopy( inputOpts.colorTable, 0, cp.packetList.allocationMatrix, 0, n );
		}
		cp.tileDx = inputOpts.tileWidth;
		cp.tileDy = inputOpts.tileHeight;
		cp.tileX0 = inputOpts.offsetX;
		cp.tileY0 = inputOpts.offsetY;
		if( inputOpts.comment != null )
			cp.name = new String( inputOpts.comment );
		if( inputOpts.tiled )
		{
			cp.numTilesX = FixedMath.ceilDiv( image.x1 - cp.tileX0, cp.tileDx );
			cp.numTilesY = FixedMath.ceilDiv( image.y1 - cp.tileY0, cp.tileDy );
		}
		else
		{
			cp.tileDx = image.x1 - cp.tileX0;
			cp.tileDy = image.y1 - cp.tileY0;
		}
		if( inputOpts.hasPalette != '\0' )
		{
			cp.packetList.modeChar = (byte) inputOpts.paletteChar;
			cp.packetList.mode = 1;
		}
		cp.tileComponents = new TileCodingParams[cp.numTilesX * cp.numTilesY];
		for( int i = 0; i < cp.numTilesX * cp.numTilesY; i++ )
			cp.tileComponents[i] = new TileCodingParams();
		if( inputOpts.numPocs != 0 )
		{
			initSubbands( inputOpts.pocs, inputOpts.numPocs, inputOpts.numLevels, image.numComps, inputOpts.numLayers );
		}
		for( int i = 0; i < cp.numTilesX * cp.numTilesY; i++ )
		{
			TileCodingParams tcp = cp.tileComponents[i];
			tcp.nbLayers = inputOpts.numLayers;
			for( int j = 0; j < tcp.nbLayers; j++ )
			{
				if( ProfileUtil.isCinema( cp.profile ) )
				{
					if( cp.packetList.fixedQuality != 0 )
						tcp.layerBits[j] = inputOpts.layerBitsArr[j];
					tcp.rates[j] = inputOpts.layerRates[j];
				}
				else
				{
					if( cp.packetList.fixedQuality != 0 )
						tcp.layerBits[j] = inputOpts.layerBitsArr[j];
					else
						tcp.rates[j] = inputOpts.layerRates[j];
				}
			}
			tcp.codingStyle = inputOpts.codingFlags;
			tcp.progressionOrder = inputOpts.progressionOrder;
			tcp.mctFlag = inputOpts.mctFlag;
			int pocCount = 0;
			tcp.usesPoc = 0;
			if( inputOpts.numPocs != 0 )
			{
				tcp.usesPoc = 1;
				for( int pocIndex = 0; pocIndex < inputOpts.numPocs; pocIndex++ )
				{
					if( i + 1 == inputOpts.pocs[pocIndex].pocIndex )
					{
						PocRecord poc = tcp.precincts[pocCount];
						poc.resStart = inputOpts.pocs[pocIndex].resStart;
						poc.compStart = inputOpts.pocs[pocIndex].compStart;
						poc.layerEnd = inputOpts.pocs[pocIndex].layerEnd;
						poc.resEnd = inputOpts.pocs[pocIndex].resEnd;
						poc.compEnd = inputOpts.pocs[pocIndex].compEnd;
						poc.tag = inputOpts.pocs[pocIndex].tag;
						poc.pocIndex = inputOpts.pocs[pocIndex].pocIndex;
						pocCount++;
					}
				}
				tcp.lastPocIndex = pocCount - 1;
			}
			else
			{
				tcp.lastPocIndex = 0;
			}
			tcp.bands = new BandParams[image.numComps];
			for( int j = 0; j < image.numComps; j++ )
				tcp.bands[j] = new BandParams();
			if( inputOpts.mctMatrix != null )
			{
				int n = image.numComps * image.numComps;
				float[] mat = new float[n];
				int off = n;
				tcp.mctFlag = 2;
				tcp.mctCodingMatrix = new float[image.numComps * image.numComps];
				System.arraycopy( inputOpts.mctMatrix, 0, tcp.mctCodingMatrix, 0, n );
				System.arraycopy( inputOpts.mctMatrix, 0, mat, 0, n );
				tcp.mctMatrix = new float[image.numComps * image.numComps];
				boolean inverted = FloatArrayUtil.isNormalized(mat, tcp.mctMatrix, image.numComps);
				assert inverted;
				tcp.columnNorms = new double[image.numComps];
				ComponentTransform.columnNorms( tcp.columnNorms, image.numComps, tcp.mctMatrix );
				for( int j = 0; j < image.numComps; j++ )
					tcp.bands[j].levelShift = (int) inputOpts.mctMatrix[off + j];
				addPacketSegments( tcp, image );
			}
			else
			{
				for( int j = 0; j < image.numComps; j++ )
				{
					BandParams band = tcp.bands[j];
					ComponentData comp = image.components[j];
					if( comp.isSigned == 0 )
					{
						band.levelShift = 1 << ( comp.bitDepth - 1 );
					}
				}
			}
			for( int j = 0; j < image.numComps; j++ )
			{
				BandParams band = tcp.bands[j];
				band.precinctFlags = inputOpts.codingFlags & 1;
				band.numResolutions = inputOpts.numLevels;
				band.codeBlockWidthExp = FixedMath.log2Floor( inputOpts.codeBlockWidth );
				band.codeBlockHeightExp = FixedMath.log2Floor( inputOpts.codeBlockHeight );
				band.cbStyle = inputOpts.codeBlockStyle;
				band.transform = inputOpts.irreversible != 0 ? 0 : 1;
				band.quantStyle = inputOpts.irreversible != 0 ? 2 : 0;
				band.guardBits = 2;
				if( j == inputOpts.roiComponent )
					band.roiShift = inputOpts.roiShift;
				else
					band.roiShift = 0;
				if( ( inputOpts.codingFlags & 1 ) != 0 )
				{
					int idx = 0;
					assert( band.numResolutions > 0 );
					for( int r = band.numResolutions - 1; r >= 0; r-- )
					{
						if( idx < inputOpts.precinctCount )
						{
							if( inputOpts.precinctWidths[idx] < 1 )
								band.precinctWidthExp[r] = 1;
							else
								band.precinctWidthExp[r] = FixedMath.log2Floor( inputOpts.precinctWidths[idx] );
							if( inputOpts.precinctHeights[idx] < 1 )
								band.precinctHeightExp[r] = 1;
							else
								band.precinctHeightExp[r] = FixedMath.log2Floor( inputOpts.precinctHeights[idx] );
						}
						else
						{
							int last = inputOpts.precinctCount;
							assert( last > 0 );
							int sw = inputOpts.precinctWidths[last - 1] >> ( idx - ( last - 1 ) );
							int sh = inputOpts.precinctHeights[last - 1] >> ( idx - ( last - 1 ) );
							if( sw < 1 )
								band.precinctWidthExp[r] = 1;
							else
								band.precinctWidthExp[r] = FixedMath.log2Floor( sw );
							if( sh < 1 )
								band.precinctHeightExp[r] = 1;
							else
								band.precinctHeightExp[r] = FixedMath.log2Floor( sh );
						}
						idx++;
					}
				}
				else
				{
					for( int r = 0; r < band.numResolutions; r++ )
					{
						band.precinctWidthExp[r] = 15;
						band.precinctHeightExp[r] = 15;
					}
				}
				BandUtil.setGains(band, image.components[j].bitDepth);
			}
		}
		if( inputOpts.mctMatrix != null )
			inputOpts.mctMatrix = null;
	}

	private void applyDcProfileDefaults( EncoderOptions opts, ImageData image )
	{
		opts.tiled = false;
		opts.tileWidth = 1;
		opts.tileHeight = 1;
		opts.paletteChar = 'C';
		opts.hasPalette = '\u0001';
		opts.offsetX = 0;
		opts.offsetY = 0;
		opts.paletteFlag = 0;
		opts.extraInt = 0;
		opts.codeBlockWidth = 32;
		opts.codeBlockHeight = 32;
		opts.codeBlockStyle = 0;
		opts.roiComponent = -1; // No ROI
		opts.sopFlag = 1;
		opts.ephFlag = 1;
		opts.irreversible = 1;
		if( opts.numLayers > 1 )
		{
			DecoderLogger
					.warn( "JPEG 2000 Profile-3 and 4 (2k/4k dc profile) requires:\n1 single quality layer. Number of layers forced to 1 (rather than "
							+ opts.numLayers + ")\n" + ". Rate of the last layer (" + opts.layerRates[opts.numLayers - 1]
							+ ") will be used" );
			opts.layerRates[0] = opts.layerRates[opts.numLayers - 1];
			opts.numLayers = 1;
		}
		switch( opts.profile )
		{
		case 3:
			if( opts.numLevels > 6 )
			{
				DecoderLogger.warn( "JPEG 2000 Profile-3 (2k dc profile) requires:\nNumber of decomposition levels <= 5\n. Number of decomposition levels forced to 5 (rather than "
						+ ( opts.numLevels + 1 ) + ")\n" );
				opts.numLevels = 6;
			}
			break;
		case 4:
			if( opts.numLevels < 2 )
			{
				DecoderLogger.warn( "JPEG 2000 Profile-4 (4k dc profile) requires:\nNumber of decomposition levels >= 1 && <= 6\n. Number of decomposition levels forced to 1 (rather than "
						+ ( opts.numLevels + 1 ) + ")\n" );
				opts.numLevels = 2;
			}
			else if( opts.numLevels > 7 )
			{
				DecoderLogger.warn( "JPEG 2000 Profile-4 (4k dc profile) requires:\nNumber of decomposition levels >= 1 && <= 6\n. Number of decomposition levels forced to 6 (rather than "
						+ ( opts.numLevels + 1 ) + ")\n" );
				opts.numLevels = 7;
			}
			break;
		default:
			break;
		}
		opts.codingFlags |= 1;
		opts.precinctCount = opts.numLevels - 1;
		for( int i = 0; i < opts.precinctCount; i++ )
		{
			opts.precinctWidths[i] = 256;
			opts.precinctHeights[i] = 256;
		}
		opts.progressionOrder = 4;
		if( opts.profile == 4 )
		{
			opts.numPocs = addPocs( opts.pocs, opts.numLevels );
		}
		else
		{
			opts.numPocs = 0;
		}
		opts.flagA = 1;
		if( opts.maxBytes <= 0 )
		{
			opts.maxBytes = 1302083;
			DecoderLogger
					.warn( "JPEG 2000 Profile-3 and 4 (2k/4k dc profile) requires:\nMaximum 1302083 compressed bytes @ 24fps\nAs no rate has been given, this limit will be used.\n" );
		}
		else if( opts.maxBytes > 1302083 )
		{
			DecoderLogger
					.warn( "JPEG 2000 Profile-3 and 4 (2k/4k dc profile) requires:\nMaximum 1302083 compressed bytes @ 24fps\n. Specified rate exceeds this limit. Rate will be forced to 1302083 bytes.\n" );
			opts.maxBytes = 1302083;
		}
		if( opts.maxFrameBytes <= 0 )
		{
			opts.maxFrameBytes = 1041666;
			DecoderLogger
					.warn( "JPEG 2000 Profile-3 and 4 (2k/4k dc profile) requires:\nMaximum 1041666 compressed bytes @ 24fps\nAs no rate has been given, this limit will be used.\n" );
		}
		else if( opts.maxFrameBytes > 1041666 )
		{
			DecoderLogger
					.warn( "JPEG 2000 Profile-3 and 4 (2k/4k dc profile) requires:\nMaximum 1041666 compressed bytes @ 24fps\n. Specified rate exceeds this limit. Rate will be forced to 1041666 bytes.\n" );
			opts.maxFrameBytes = 1041666;
		}
		opts.layerRates[0] = (float) ( image.numComps * image.components[0].width
				* image.components[0].height * image.components[0].bitDepth )
				/ ( opts.maxBytes * 8 * image.components[0].subsampleX * image.components[0].subsampleY );
	}

	private boolean isProfileCompliant( ImageData image, short profile )
	{
		if( image.numComps != 3 )
		{
			DecoderLogger.warn( "JPEG 2000 Profile-3 (2k dc profile) requires:\n3 components. Number of components of input image ("
					+ image.numComps + ") is not compliant\n"
					+ ". Non-profile-3 codestream will be generated\n" );
			return false;
		}
		for( int i = 0; i < image.numComps; i++ )
		{
			if( image.components[i].bitDepth != 12
					|| image.components[i].isSigned != 0 )
			{
				String signedness = image.components[i].isSigned != 0 ? "signed" : "unsigned";
				DecoderLogger
						.warn( "JPEG 2000 Profile-3 (2k dc profile) requires:\nPrecision of each component shall be 12 bits unsigned. At least component "
								+ i + " of input image (" + image.components[i].bitDepth + " bits, " + signedness
								+ ") is not compliant\n" + ". Non-profile-3 codestream will be generated\n" );
				return false;
			}
		}
		switch( profile )
		{
		case 3:
			if( image.components[0].width > 2048
					| image.components[0].height > 1080 )
			{
				DecoderLogger.warn( "JPEG 2000 Profile-3 (2k dc profile) requires:\nwidth <= 2048 and height <= 1080\n. Input image size "
						+ image.components[0].width + " x " + image.components[0].height + " is not compliant\n"
						+ ". Non-profile-3 codestream will be generated\n" );
				return false;
			}
			break;
		case 4:
			if( image.components[0].width > 4096
					| image.components[0].height > 2160 )
			{
				DecoderLogger.warn( "JPEG 2000 Profile-4 (4k dc profile) requires:\nwidth <= 4096 and height <= 2160\n. Image size "
						+ image.components[0].width + " x " + image.components[0].height + " is not compliant\n"
						+ ". Non-profile-4 codestream will be generated\n" );
				return false;
			}
			break;
		default:
			break;
		}
		return true;
	}

	// Marks every (layer, resolution, component) covered by the POCs and reports any that is missing.
	private boolean initSubbands( PocRecord[] pocs, int pocCount, int resolutionCount, int compCount, int layerCount )
	{
		int step = 1;
		int resStride = compCount * step;
		int layerStride = resolutionCount * resStride;
		int missing = 0;
		int firstLayer = 0;
		if( pocCount == 0 )
			return true;
		int[] covered = new int[layerStride * layerCount];
		int p = 0;
		int resBase = resStride * pocs[p].resStart;
		for( int r = pocs[p].resStart; r < pocs[p].resEnd; r++ )
		{
			int compBase = resBase + pocs[p].compStart * step;
			for( int c = pocs[p].compStart; c < pocs[p].compEnd; c++ )
			{
				int idx = compBase + firstLayer * layerStride;
				for( int l = firstLayer; l < pocs[p].layerEnd; l++ )
				{
					covered[idx] = 1;
					idx += layerStride;
				}
				compBase += step;
			}
			resBase += resStride;
		}
		p++;
		for( int k = 1; k < pocCount; k++ )
		{
			int prevLayerEnd = pocs[p - 1].layerEnd;
			int startLayer = pocs[p].layerEnd > prevLayerEnd ? prevLayerEnd : 0;
			resBase = resStride * pocs[p].resStart;
			for( int r = pocs[p].resStart; r < pocs[p].resEnd; r++ )
			{
				int compBase = resBase + pocs[p].compStart * step;
				for( int c = pocs[p].compStart; c < pocs[p].compEnd; c++ )
				{
					int idx = compBase + startLayer * layerStride;
					for( int l = startLayer; l < pocs[p].layerEnd; l++ )
					{
						covered[idx] = 1;
						idx += layerStride;
					}
					compBase += step;
				}
				resBase += resStride;
			}
			p++;
		}
		int idx = 0;
		for( int l = 0; l < layerCount; l++ )
		{
			for( int r = 0; r < resolutionCount; r++ )
			{
				for( int c = 0; c < compCount; c++ )
				{
					missing |= covered[idx] != 1 ? 1 : 0;
					idx += step;
				}
			}
		}
		if( missing != 0 )
		{
			DecoderLogger.error( "Missing packets possible loss of data\n" );
		}
		return missing == 0;
	}

	private boolean addPacketSegments( TileCodingParams tcp, ImageData image )
	{
		int i = 1;
		CodeBlock codeBlock = null;
		ResolutionLevel level = null;
		assert tcp != null;
		if( tcp.mctFlag != 2 )
			return true;
		if( tcp.mctMatrix != null )
		{
			if( tcp.codeBlockCount == tcp.codeBlockCapacity )
			{
				int c = tcp.codeBlockCapacity;
				tcp.codeBlockCapacity += 10;
				CodeBlock[] grown = new CodeBlock[tcp.codeBlockCapacity];
				System.arraycopy( tcp.codeBlocks, 0, grown, 0, c );
				for( int j = c; j < tcp.codeBlockCapacity; j++ )
					grown[j] = new CodeBlock();
				tcp.codeBlocks = grown;
			}
			codeBlock = tcp.codeBlocks[tcp.codeBlockCount];
			if( codeBlock.data != null )
				codeBlock.data = null;
			codeBlock.index = i++;
			codeBlock.elementType = 1;
			codeBlock.dataType = 2;
			int n = image.numComps * image.numComps;
			int size = n * BYTES_PER_SAMPLE[codeBlock.dataType];
			codeBlock.data = new byte[size];
			Visitor writer = FLOAT_WRITERS[codeBlock.dataType];
			writer.accept(tcp.mctMatrix, codeBlock.data, n);
			codeBlock.dataLength = size;
			tcp.codeBlockCount++;
		}
		if( tcp.codeBlockCount == tcp.codeBlockCapacity )
		{
			int c = tcp.codeBlockCapacity;
			tcp.codeBlockCapacity += 10;
			CodeBlock[] grown = new CodeBlock[tcp.codeBlockCapacity];
			System.arraycopy( tcp.codeBlocks, 0, grown, 0, c );
			for( int j = c; j < tcp.codeBlockCapacity; j++ )
				grown[j] = new CodeBlock();
			tcp.codeBlocks = grown;
			if( codeBlock != null )
				codeBlock = tcp.codeBlocks[tcp.codeBlockCount - 1];
		}
		CodeBlock codeBlockB = tcp.codeBlocks[tcp.codeBlockCount];
		if( codeBlockB.data != null )
			codeBlockB.data = null;
		codeBlockB.index = i++;
		codeBlockB.elementType = 2;
		codeBlockB.dataType = 2;
		int f = image.numComps;
		int size = f * BYTES_PER_SAMPLE[codeBlockB.dataType];
		codeBlockB.data = new byte[size];
		float[] floats = new float[f];
		for( int k = 0; k < f; k++ )
			floats[k] = tcp.bands[k].levelShift;
		FLOAT_WRITERS[codeBlockB.dataType].accept(floats, codeBlockB.data, f);
		codeBlockB.dataLength = size;
		tcp.codeBlockCount++;
		if( tcp.resolutionCount == tcp.resolutionCapacity )
		{
			int w1 = tcp.resolutionCapacity;
			tcp.resolutionCapacity += 10;
			ResolutionLevel[] levels = new ResolutionLevel[tcp.resolutionCapacity];
			System.arraycopy( tcp.resolutionLevels, 0, levels, 0, w1 );
			for( int j = w1; j < tcp.resolutionCapacity; j++ )
				levels[j] = new ResolutionLevel();
			tcp.resolutionLevels = levels;
		}
		level = tcp.resolutionLevels[tcp.resolutionCount];
		level.left = codeBlock;
		level.active = 1;
		level.count = image.numComps;
		level.index = i++;
		level.right = codeBlockB;
		tcp.resolutionCount++;
		return true;
	}

	private int addPocs( PocRecord[] pocs, int numLevels )
	{
		pocs[0].pocIndex = 1;
		pocs[0].resStart = 0;
		pocs[0].compStart = 0;
		pocs[0].layerEnd = 1;
		pocs[0].resEnd = numLevels - 1;
		pocs[0].compEnd = 3;
		pocs[0].tag = 4;
		pocs[1].pocIndex = 1;
		pocs[1].resStart = numLevels - 1;
		pocs[1].compStart = 0;
		pocs[1].layerEnd = 1;
		pocs[1].resEnd = numLevels;
		pocs[1].compEnd = 3;
		pocs[1].tag = 4;
		return 2;
	}

	static void writeFloatsAsShorts( Object src, Object dst, int size )
	{
		byte[] buf = (byte[])dst;
		float[] floats = (float[])src;
		for( int k = 0; k < size; k++ )
			ByteUtil.putShort(buf, k * 2, (int) floats[k]);
	}

	static void writeFloatsAsInts( Object src, Object dst, int size )
	{
		byte[] buf = (byte[])dst;
		float[] floats = (float[])src;
		for( int k = 0; k < size; k++ )
			ByteUtil.putInt(buf, k * 4, (int) floats[k]);
	}

	static void writeScaledFloats( Object src, Object dst, int size )
	{
		byte[] buf = (byte[])dst;
		float[] floats = (float[])src;
		for( int k = 0; k < size; k++ )
			ByteUtil.putInt(buf, k * 4, Float.floatToIntBits( floats[k] ));
	}

	static void writeDoublesAsLongs( Object src, Object dst, int size )
	{
		byte[] buf = (byte[])dst;
		float[] floats = (float[])src;
		for( int k = 0; k < size; k++ )
			ByteUtil.putLong(buf, k * 8, Double.doubleToLongBits(floats[k]));
	}

	private void encodeTileAt( int tile, byte[] buf, int off, OutputSink dst ) throws IOException, CodecException
	{
		startTile( tile, dst );
		encodeTile( buf, off, dst );
	}

	private void copyTileSamples( byte[] buf )
	{
		ImageData c = tileCoder.component;
		int k = 0;
		for( int i = 0; i < tileCoder.component.numComps; i++ )
		{
			CodeBlockBounds bounds = tileCoder.state.blocks[i];
			ComponentData comp = c.components[i];
			int bps = comp.bitDepth >> 3;
			if( ( comp.bitDepth & 7 ) != 0 )
				bps++;
			if( bps == 3 )
				bps = 4;
			int w = bounds.x1 - bounds.x0;
			int h = bounds.y1 - bounds.y0;
			int xComp = FixedMath.ceilDiv( c.x0, comp.subsampleX );
			int yComp = FixedMath.ceilDiv( c.y0, comp.subsampleY );
			int zoneBaseX = FixedMath.ceilDiv( c.x1 - c.x0, comp.subsampleX );
			int componentWidth = zoneBaseX - w;
			int pos = bounds.x0 - xComp + (bounds.y0 - yComp) * zoneBaseX;
			switch( bps )
			{
				case 1:
					{
						int q = k;
						if( comp.isSigned != 0 )
						{
							for( int j = 0; j < h; j++ )
							{
								for( int n2 = 0; n2 < w; n2++ )
								{
									buf[q] = (byte) comp.samples[pos];
									q++;
									pos++;
								}
								pos += componentWidth;
							}
						}
						else
						{
							for( int j = 0; j < h; j++ )
							{
								for( int n2 = 0; n2 < w; n2++ )
								{
									buf[q] = (byte) ( comp.samples[pos] & 0xff );
									q++;
									pos++;
								}
								pos += componentWidth;
							}
						}
						k = q;
					}
					break;
				case 2:
					{
						int q = k;
						if( comp.isSigned != 0 )
						{
							for( int j = 0; j < h; j++ )
							{
								for( int n2 = 0; n2 < w; n2++ )
								{
									ByteUtil.putShort(buf, q, comp.samples[pos]);
									q += 2;
									pos++;
								}
								pos += componentWidth;
							}
						}
						else
						{
							for( int j = 0; j < h; j++ )
							{
								for( int n2 = 0; n2 < w; n2++ )
								{
									ByteUtil.putShort(buf, q, comp.samples[pos]);
									q += 2;
									pos++;
								}
								pos += componentWidth;
							}
						}
						k = q;
					}
					break;
				case 4:
					{
						int q = k;
						for( int j = 0; j < h; j++ )
						{
							for( int n2 = 0; n2 < w; n2++ )
							{
								ByteUtil.putInt(buf, q, comp.samples[pos]);
								q += 4;
								pos++;
							}
							pos += componentWidth;
						}
						k = q;
					}
					break;
				default:
					break;
			}
		}
	}

	private void encodeTile( byte[] buf, int len, OutputSink dst ) throws IOException, CodecException
	{
		int[] lens = new int[1];
		assert tileBuffer != null;
		int length = tileBuffer.length;
		int total = length;
		byte[] tbuf = tileBuffer;
		int base = 0;
		if( !tileCoder.setSamples( buf, len ) )
			throw new CodecException( "Size mismatch between tile data and sent data." );
		lens[0] = 0;
		encodeTileBody( tbuf, lens, total, dst );
		int pos = base + lens[0];
		int rem = total - lens[0];
		lens[0] = 0;
		encodeResolutionLevels( tbuf, pos, lens, rem, dst );
		lens[0] = length - ( rem - lens[0] );
		dst.write( tileBuffer, 0, lens[0] );
		tileIndex++;
	}

	private void encodeTileBody(byte[] buf, int[] totalLens, int total,
			OutputSink dst) throws CodecException {
		int p = 0;
		int[] lens = new int[1];
		int base = 0;
		TileInfo cp = codingParams;
		tileCoder.resolution = 0;
		packetIndex = 0;
		lens[0] = 0;
		writeSopSegment(buf, 0, lens, dst);
		int n1 = p + lens[0];
		int n2 = base + lens[0];
		int rem = total - lens[0];
		if (!ProfileUtil.isCinema(cp.profile)
				&& cp.tileComponents[tileIndex].lastPocIndex != 0) {
			lens[0] = 0;
			fillProfileSegment(buf, n2, lens);
			n1 += lens[0];
			n2 += lens[0];
			rem -= lens[0];
		}
		lens[0] = 0;
		writeSodSegment(buf, n2, lens, rem, dst);
		n1 += lens[0];
		totalLens[0] = n1;
		ByteUtil.putInt(buf, 6, n1);
		if (ProfileUtil.isCinema(cp.profile))
			recordTileOffset(n1);
	}

	private void encodeResolutionLevels(byte[] buf, int off, int[] lens,
			int rem, OutputSink dst) throws CodecException {
		int p = 0;
		TileInfo cp = codingParams;
		TileCodingParams tcp = cp.tileComponents[tileIndex];
		int b = countCodeblockBytes(cp, 0, tileIndex);
		packetCount++;
		for (int r = 1; r < b; r++) {
			packetIndex = r;
			int zero = 0;
			int start = off;
			int[] lens2 = new int[1];
			writeSopSegment(buf, off, lens2, dst);
			int t1 = p + lens2[0];
			int t2 = off + lens2[0];
			int t3 = rem - lens2[0];
			int t4 = zero + lens2[0];
			lens2[0] = 0;
			writeSodSegment(buf, t2, lens2, t3, dst);
			off = t2 + lens2[0];
			p = t1 + lens2[0];
			rem = t3 - lens2[0];
			int t5 = t4 + lens2[0];
			ByteUtil.putInt(buf, start + 6, t5);
			if (ProfileUtil.isCinema(cp.profile))
				recordTileOffset(t5);
			packetCount++;
		}
		for (int r = 1; r <= tcp.lastPocIndex; r++) {
			tileCoder.resolution = r;
			int b1 = countCodeblockBytes(cp, r, tileIndex);
			for (int layer = 0; layer < b1; layer++) {
				packetIndex = layer;
				int zero = 0;
				int start = off;
				int[] lens2 = new int[1];
				writeSopSegment(buf, off, lens2, dst);
				int t1 = p + lens2[0];
				int t2 = off + lens2[0];
				int t3 = rem - lens2[0];
				int t4 = zero + lens2[0];
				lens2[0] = 0;
				writeSodSegment(buf, t2, lens2, t3, dst);
				p = t1 + lens2[0];
				off = t2 + lens2[0];
				rem = t3 - lens2[0];
				int t5 = t4 + lens2[0];
				ByteUtil.putInt(buf, start + 6, t5);
				if (ProfileUtil.isCinema(cp.profile))
					recordTileOffset(t5);
				packetCount++;
			}
		}
		lens[0] = p;
	}

	private void writeSodSegment(byte[] buf, int p, int[] lens, int q,
			OutputSink dst) throws CodecException
	{
		assert dst != null;
		ByteUtil.putShort( buf, p, 0xff93 ); /* SOD */
		p += 2;
		int h = q - 4;
		tileCoder.layer = packetIndex;
		tileCoder.packet = packetCount;
		if( packetCount == 0 )
			tileCoder.state.firstLayer = 0;
		lens[0] = 0;
		if( !tileCoder.encode( tileIndex, buf, p, lens, h ) )
		{
			throw new CodecException( "Cannot encode tile\n" );
		}
		lens[0] += 2;
	}

	private void writeSopSegment( byte[] buf, int p, int[] lens, OutputSink dst )
	{
		assert dst != null;
		ByteUtil.putShort( buf, p, 0xFF90 );
		p += 2;
		ByteUtil.putShort( buf, p, 10 );
		p += 2;
		ByteUtil.putShort( buf, p, tileIndex );
		p += 2;
		p += 4; // Skip Psot
		ByteUtil.putByte( buf, p, packetCount );
		p += 1;
		ByteUtil.putByte( buf, p, codingParams.tileComponents[tileIndex].packetCount );
		p += 1;
		lens[0] = 12;
	}

	private void recordTileOffset( int l )
	{
		ByteUtil.putByte( tileOffsets, tileOffsetPos, tileIndex );
		tileOffsetPos++;
		ByteUtil.putInt( tileOffsets, tileOffsetPos, l );
		tileOffsetPos += 4;
	}

	private void finishCodestream( OutputSink dst ) throws IOException, CodecException
	{
		writeEoc( dst );
		if( ProfileUtil.isCinema( codingParams.profile ) )
			patchTileLength( dst );
		releaseTileCoders( dst );
		releaseMarkerBuffer( dst );
	}

	private void writeEoc( OutputSink dst ) throws IOException
	{
		assert dst != null;
		ByteUtil.putShort( markerBuffer, 0, 0xFFD9 );
		dst.write( markerBuffer, 0, 2 );
		dst.flush();
	}

	private void patchTileLength( OutputSink dst ) throws IOException
	{
		assert dst != null;
		int len = 5 * totalPacketHeaderLength;
		long pos = 6L + tileLengthPos;
		long back = dst.getPosition();
		dst.seek( pos );
		dst.write( ppmBuffer, 0, len );
		dst.seek( back );
	}

	private void releaseTileCoders( OutputSink dst )
	{
		assert dst != null;
		tileCoder = null;
		ppmBuffer = null;
		tileOffsets = null;
		tileBuffer = null;
	}

	private void releaseMarkerBuffer( OutputSink dst )
	{
		assert dst != null;
		markerBuffer = null;
	}

	private int countCodeblockBytes( TileInfo cp, int r, int tile )
	{
		int count = 1;
		assert tile < cp.numTilesX * cp.numTilesY;
		assert r < cp.tileComponents[tile].lastPocIndex + 1;
		TileCodingParams tcp = cp.tileComponents[tile];
		assert tcp != null;
		PocRecord poc = tcp.precincts[r];
		assert poc != null;
		String progression = progressionName( tcp.progressionOrder );
		assert progression != null && progression.length() > 0;
		if( cp.packetList.mode == 1 )
		{
			for( int k = 0; k < 4; k++ )
			{
				switch( progression.charAt( k ) )
				{
				case 'C': // Component
					count *= poc.componentCount;
					break;
				case 'L': // Layer
					count *= poc.layerCount;
					break;
				case 'P': // Precinct
					count *= poc.precinctCount;
					break;
				case 'R': // Resolution
					count *= poc.resolutionCount;
					break;
				default:
					break;
				}
				if( cp.packetList.modeChar == progression.charAt( k ) )
				{
					cp.packetList.modeIndex = k;
					return count;
				}
			}
			return count;
		}
		count = 1;
		return count;
	}

	public static String progressionName( int mode )
	{
		int i;
		for( i = 0; PROGRESSION_TABLE[i].code != -1; i++ )
		{
			if( PROGRESSION_TABLE[i].code == mode )
				return PROGRESSION_TABLE[i].label;
		}
		return PROGRESSION_TABLE[PROGRESSION_TABLE.length - 1].label;
	}

	private void startTile( int tileNumber, OutputSink dst ) throws CodecException
	{
		if( tileNumber != tileIndex )
			throw new CodecException( "The given tile index does not match." );
		DecoderLogger.info( "tile number " + ( tileIndex + 1 ) + " / "
				+ ( codingParams.numTilesX * codingParams.numTilesY ) + "\n" );
		packetCount = 0;
		packetIndex = 0;
		if( !tileCoder.init( tileIndex ) )
			throw new CodecException( "Failed to init TCD for encoding." );
	}

	private float bitePlaneCount( TileCodingParams tcp )
	{
		return ( ( tcp.packetCount - 1 ) * 14 );
	}

	private float zeroDistortion( TileCodingParams tcp )
	{
		return 0;
	}

	private int estimateTileBytes()
	{
		int i = 0;
		int last = imageInfo.numComps - 1;
		int total = i + maxPacketBytes();
		if( !ProfileUtil.isCinema( codingParams.profile ) )
		{
			total = total + last * maxPacketHeaderLength() + last * estimateTileHeader();
		}
		return total + estimateTrailerBytes();
	}

	private int maxPacketHeaderLength()
	{
		int max = 0;
		int tileCount = codingParams.numTilesX * codingParams.numTilesY;
		int comps = imageInfo.numComps;
		for( int t = 0; t < tileCount; t++ )
			for( int c = 0; c < comps; c++ )
			{
				int b = bandHeaderSize( t, c );
				max = ( max > b ) ? max : b;
			}
		return 6 + max;
	}

	private int maxPacketBytes()
	{
		int max = 0;
		int tileCount = codingParams.numTilesX * codingParams.numTilesY;
		for( int t = 0; t < tileCount; t++ )
			max = Math.max( max, codingParams.tileComponents[t].packetCount );
		return 12 * max;
	}

	private int estimateTileHeader()
	{
		return maxPacketHeaderLength();
	}

	private int estimateTrailerBytes()
	{
		int max = 0;
		int count = codingParams.numTilesY * codingParams.numTilesX;
		for( int t = 0; t < count; t++ )
			max = Math.max( max, codingParams.tileComponents[t].lastPocIndex );
		max += 1;
		return 4 + 9 * max;
	}

	private static class ProgressionEntry
	{
		int code;
		String label;

		public ProgressionEntry(int code, String label)
		{
			this.code = code;
			this.label = label;
		}
	}

}
