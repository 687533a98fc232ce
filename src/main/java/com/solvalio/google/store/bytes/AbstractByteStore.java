package com.solvalio.google.store.bytes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * AbstractByteStore implements several common features of a byte store.
 */
abstract class AbstractByteStore<T extends AbstractByteStore<T>>
{
	/**
	 * The size of the buffer used when copying data.
	 */
	private static final int CHUNK_SIZE = 8192;

	/**
	 * The determined size of the data stored.
	 */
	private int size;

	/**
	 * The current capacity of the data.
	 */
	private int capacity;

	/**
	 * A flag to specify if the capacity of the data can grow.
	 */
	private boolean fixedSize;

	/**
	 * Not read or written by this class.
	 */
	private boolean dirty;

	/**
	 * Constructs a new store with the given size and capacity.
	 */
	protected AbstractByteStore( int size, int capacity )
	{
		// The store is growable unless the three-argument constructor is used with fixed set to
		// true.
		this( size, capacity, false );
	}

	/**
	 * Constructs a new store with the given size and capacity and the option to indicate
	 * that the store cannot grow.
	 */
	protected AbstractByteStore( int size, int capacity, boolean fixed )
	{
		// Capacity must be assigned before setSize, because setSize caps the size to it; with
		// capacity still zero every size would become zero.
		this.capacity = capacity;
		setSize( size );
		this.fixedSize = fixed;
	}

	/**
	 * Interrogates the store for the unsigned byte stored at the given index. If the
	 * index is out of bounds -1 is returned.
	 */
	public int byteAt( int index )
	{
		// Masking with 0xFF turns a negative byte into 0 to 255, so -1 can only mean out of
		// bounds.
		return ((index < 0) || (index >= size)) ? (-1) : (allocate( index ) & 0xFF);
	}

	/**
	 * Interrogates this byte store for data beginning at the position 'srcOffset' and
	 * stores that data in the buffer 'buf'. This is the equivalent of calling
	 * {@link #read(int, byte[], int, int)} with 'destOffset' equal to 0 and 'length' equal
	 * to the length of 'buf'.
	 */
	public int read( int srcOffset, byte[] buf )
	{
		return read( srcOffset, buf, 0, buf.length );
	}

	/**
	 * Interrogates this byte store for data beginning at the position 'srcOffset', taking
	 * up to 'length' bytes and stores them into the buffer 'buf' beginning at the
	 * position 'destOffset'. A count of the number of bytes actually transferred is
	 * returned. If the specified position isn't within the store boundary then -1 is
	 * returned as this is considered the end of the data stream.
	 */
	public int read( int srcOffset, byte[] buf, int destOffset, int length )
	{
		// A zero-length read returns 0 even when srcOffset is past the end, so callers see no end
		// of data.
		if ( length == 0 )
		{
			return 0;
		}
		// The length is clipped to the bytes left, so with size 10, srcOffset 8 and length 5 only
		// 2 bytes are loaded.
		return ( (srcOffset < 0) || (srcOffset >= size) ) ? -1 : loadBytes( srcOffset, buf, destOffset, Math.min( length, size - srcOffset ) );
	}

	/**
	 * Gets the current size of the store.
	 */
	public int getSize()
	{
		return size;
	}

	public int getCapacity()
	{
		return capacity;
	}
	
	public final boolean isFixedSize()
	{
		return fixedSize;
	}

	/**
	 * Changes the size of the store to the specified value, if that value is larger then
	 * the current capacity of the store then the size is capped to the current capacity.
	 */
	public int setSize( int newSize )
	{
		// Growing beyond capacity is impossible here; a request of 20 with capacity 16 leaves size
		// 16.
		size = Math.min( newSize, capacity );
		return size;
	}

	/**
	 * Stores the given value in the store at the given index.
	 */
	public void writeByte( int index, byte value )
	{
		// Writes are bounded by capacity, not size, so a write past the current size extends the
		// size.
		if ( ( index < 0 ) || ( index >= getCapacity() ) )
		{
			throw new IndexOutOfBoundsException( "Attempt to write outside the bounds of the data."  );
		}
		storeByte( index, value );
		// Size only grows: writing index 3 into a store of size 10 keeps 10, while writing index
		// 12 makes it 13.
		size = Math.max( size, index + 1 );
	}

	/**
	 * Stores the bytes from the given buffer into the store beginning at the given offset.
	 * This is an equivalent call to write(int, byte[], int, int) with 'srcOffset' equal to
	 * zero and 'length' equal to the length of the buffer being written.
	 */
	public int write( int destOffset, byte[] srcBuffer )
	{
		return write( destOffset, srcBuffer, 0, srcBuffer.length );
	}

	/**
	 * Reads up to 'length' bytes from the buffer 'src' beginning at position
	 * 'srcOffset' and stores them into the store at the destination offset 'destOffset'.
	 * The number of bytes actually transferred is returned. If the given offset is outside
	 * the store capacity then an IndexOutOfBoundsException is thrown.
	 */
	public int write( int destOffset, byte[] src, int srcOffset, int length )
	{
		if ( ( destOffset < 0 ) || ( destOffset >= getCapacity() ) )
		{
			throw new IndexOutOfBoundsException( "Attempt to write outside the bounds of the data." );
		}
		// The length is clipped to the space left, so with capacity 100, destOffset 90 and length
		// 20 only 10 bytes are stored.
		int wrote = storeBytes( destOffset, src, srcOffset, Math.min( length, getCapacity() - destOffset ) );
		// The size is raised by what the subclass reports as written, not by the length requested.
		size = Math.max( size, destOffset + wrote );
		return wrote;
	}

	/**
	 * Writes the contents of this byte store to the given store.
	 */
	public int copyTo( AbstractByteStore<? extends AbstractByteStore<?>> dest )
	{
		return copyTo( dest, 0, getSize() );
	}

	/**
	 * Writes a section of the data contained by this store to the given store.
	 */
	public int copyTo( AbstractByteStore<? extends AbstractByteStore<?>> dest, int srcOffset, int length )
	{
		return copyTo( 0, dest, srcOffset, length );
	}

	/**
	 * Writes a section of the data contained by this stream to the given store beginning at
	 * the position 'srcOffset' of this store and the position 'destOffset' of the
	 * destination store.
	 */
	public int copyTo( int destOffset, AbstractByteStore<? extends AbstractByteStore<?>> dest, int srcOffset, int length )
	{
		// Copies go through one reusable chunk, so a large copy never needs a buffer of the full
		// length.
		byte[] buffer = new byte[ CHUNK_SIZE ];
		int copied = 0;
		int chunksize = Math.min( buffer.length, length );
		int chunkRead = 0;
		// The loop ends when read returns 0 (length used up) or -1 (past the end of this store).
		while ( ( chunkRead = read( srcOffset + copied, buffer, 0, chunksize ) ) > 0 )
		{
			// Only the number written to the destination is counted, and a short write ends the
			// copy.
			int wrote = dest.write( destOffset + copied, buffer, 0, chunkRead );
			copied += wrote;
			if ( wrote < chunkRead )
				break;

			length -= chunkRead;
			chunksize = Math.min( buffer.length, length );
		}
		return copied;
	}

	/**
	 * Writes the contents of this byte store to the given output stream.
	 */
	public int writeTo( OutputStream stream ) throws IOException
	{
		return writeTo( stream, 0, getSize() );
	}

	/**
	 * Writes a section of the data contained by this store to the given output stream.
	 */
	public int writeTo( OutputStream stream, int srcOffset, int length ) throws IOException
	{
		byte[] buffer = new byte[ CHUNK_SIZE ];
		int copied = 0;
		int chunksize = Math.min( buffer.length, length );
		int chunkRead = 0;
		while ( ( chunkRead = read( srcOffset + copied, buffer, 0, chunksize ) ) > 0 )
		{
			stream.write( buffer, 0, chunkRead );
			copied += chunkRead;
			// The remaining length is worked out from copied here, while copyTo decrements length
			// instead; both give the same chunk size.
			chunksize = Math.min( buffer.length, length - copied );
		}
		return copied;
	}

	/**
	 * Populates the data from the given stream.
	 */
	public void readFrom( InputStream stream, int length ) throws IOException
	{
		byte[] buffer = new byte[ CHUNK_SIZE ];
		int offset = 0;
		int chunksize = Math.min( buffer.length, length );
		int read = 0;
		// A zero chunk size ends the loop, because read with length 0 returns 0; so length 0 reads
		// nothing.
		while ( ( read = stream.read( buffer, 0, chunksize ) ) > 0 )
		{
			int wrote = write( offset, buffer, 0, read );
			// A short write means the store ran out of capacity, and this is reported as an
			// IOException instead of losing data silently.
			if ( read != wrote )
				throw new IOException( "Error writing bytes." );
			offset += read;

			length -= read;
			chunksize = Math.min( buffer.length, length );
		}
	}

	/**
	 * Populates the data from the given stream until the end of stream.
	 */
	public void readFrom( InputStream stream ) throws IOException
	{
		byte[] buffer = new byte[ CHUNK_SIZE ];
		int offset = 0;
		int chunksize = buffer.length;
		int read = 0;
		// Reads continue until the stream returns -1; a store that is too small is reported by the
		// write check below.
		while ( ( read = stream.read( buffer, 0, chunksize ) ) > 0 )
		{
			int wrote = write( offset, buffer, 0, read );
			if ( read != wrote )
				throw new IOException( "Error writing bytes." );
			offset += read;
		}
	}

	/**
	 * Stores the byte at the given index.
	 * 
	 * @param destOffset
	 * @param value
	 */
	protected abstract void storeByte( int destOffset, byte value );

	/**
	 * Stores the given array of bytes at the specified index. Only 'length' bytes are
	 * read from the data starting at 'srcOffset'. The number of bytes actually written is
	 * returned.
	 */
	protected abstract int storeBytes( int destOffset, byte[] source, int srcOffset, int length );

	/**
	 * Retrieves the byte stored at the given index.
	 */
	protected abstract int allocate( int index );

	/**
	 * Interrogates this byte store for up to 'length' bytes starting at 'srcOffset' and
	 * loads them into the destination buffer at 'destOffset'.
	 */
	protected abstract int loadBytes( int srcOffset, byte[] buffer, int destOffset, int length );

	/**
	 * Resets this data store.
	 */
	public abstract void reset();

	/**
	 * Utility for debugging purposes. Converts to a hex representation of length bytes
	 * from the given offset.
	 * 
	 * @param offset
	 *            start byte for data dump
	 * @param length
	 *            -1 if all
	 * @return
	 */
	public String dump( int offset, int length )
	{
		// A length of -1 means the whole store.
		if ( length == -1 )
			length = getSize();
		int end = Math.min( length, getSize() );
		StringBuilder sb = new StringBuilder();
		// The header shows size as l and capacity as s.
		sb.append( "[l=" + size + ", s=" + getCapacity() + "]" );
		if ( end > 0 )
		{
			sb.append( "\n" );
		}
		for ( int i = 0; i < end; i++ )
		{
			int c = byteAt( i + offset );
			// Pads to two hex digits; bytes outside the store come back as -1 and print as
			// ffffffff.
			if ( c < 16 )
			{
				sb.append( "0" );
			}
			sb.append( Integer.toHexString( c ) );
			sb.append( " " );
			// Breaks the line after every 16 bytes.
			if ( ( i > 0 ) && ( ( i + 1 ) % 16 ) == 0 )
				sb.append( "\n" );
		}
		return sb.toString();
	}

	/**
	 * Returns a short summary of the store's size and capacity.
	 */
	public String toString()
	{
		// Length 0 prints only the header, so toString never dumps the data.
		return dump( 0, 0 );
	}
}
