package com.solvalio.jpeg2000;

import java.io.IOException;

/**
 * AbstractImageReader Handles Abstraction of File IO to specific methods
 * required for reading J2K
 * 
 */
public abstract class AbstractImageReader extends CodecBase
{
	
	
	
	/**
	 * Reads the header from the specified input
	 * 
	 * @param input - raw bytes to read from
	 * @return new file structure definition
	 * @throws IOException - on error
	 * @throws CodecException - on error
	 */
	public abstract ImageData decodeCodestream (RandomAccessInput input) throws IOException, CodecException;

	
	/**
	 * Writes the header from the specified file structure to the
	 * specified output
	 * 
	 * @param output - Raw Bytes to write to
	 * @param fileStruct - file structure to write
	 * 
	 * @throws IOException - on error
	 * @throws CodecException - on error
	 */
	public abstract void decodeAllTiles (RandomAccessInput output, ImageData fileStruct) throws IOException,
			CodecException;

	/**
	 * Reads a block from inStream
	 * 
	 * @param block - block definition
	 * @param comp - components
	 * @param inStream - input bytes
	 * 
	 * @throws IOException - on error
	 * @throws CodecException - on error
	 */
	public abstract void readNextTileHeader (int[] block, boolean[] comp, RandomAccessInput inStream) throws IOException,
			CodecException;

	/**
	 * Writes a block to outStream
	 * 
	 * @param block - block definition
	 * @param outStream - Raw Bytes to write to
	 * 
	 * @throws IOException - on error
	 * @throws CodecException on error
	 */
	public abstract void finishTile (int block, RandomAccessInput outStream) throws IOException, CodecException;

	/**
	 * writeHeader, writeBlock and writeRegion take a RandomAccessInput as their output target, so
	 * one type serves both directions. skipBlock receives only the stream.
	 */
	public abstract void flush (RandomAccessInput inStream) throws IOException;
	
	
	/**
	 * Sets the region.
	 * 
	 * @param fileStruct the file struct
	 * @param minY the min y
	 * @param minX the min x
	 * @param maxX the max x
	 * @param maxY the max y
	 * @throws CodecException the codec exception
	 */
	public abstract void setDecodeArea(ImageData fileStruct, int minY, int minX, int maxX, int maxY) throws CodecException;

	/**
	 * Write region.
	 * 
	 * @param out the out
	 * @param fileStruct the file struct
	 * @param bandOffset the band offset
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws CodecException the codec exception
	 */
	public abstract void decodeTile (RandomAccessInput out, ImageData fileStruct, int bandOffset) throws IOException, CodecException;

	/**
	 * setRegion above takes its bounds in the order minY, minX, maxX, maxY, so callers must follow
	 * that order exactly.
	 */
	public abstract void setResolutionReduction (int maxValue) throws CodecException;

	/**
	 * Gets the component levels.
	 * 
	 * @return the component levels
	 */
	public abstract int getHeaderOffset ();
	
	/**
	 * Gets the component height.
	 * 
	 * @return the component height
	 */
	public abstract int getVerticalResolution();

	/**
	 * Gets the component depth.
	 * 
	 * @return the component depth
	 */
	public abstract int getBitDepth();

	public abstract int getHorizontalResolution();
	
	
}
