package com.solvalio.jpeg2000;

/**
 * Constants used for jpeg2000 boxes.
 *
 */
public interface BoxTypes
{
	/**
	 * Type of box 'jP  ', the signature
	 */
	public static final int BOX_TYPE_JP = 0x6a502020;

	/**
	 * Type of box 'ftyp'
	 */
	public static final int BOX_TYPE_FTYP = 0x66747970;

	/**
	 * Type of box 'jp2h'
	 */
	public static final int BOX_TYPE_JP2H = 0x6a703268;

	/**
	 * Type of box 'ihdr'
	 */
	public static final int BOX_TYPE_IHDR = 0x69686472;
	
	/**
	 * Type of box 'colr'
	 */
	public static final int BOX_TYPE_COLR = 0x636f6c72;
	
	/**
	 * Type of box 'jp2c'
	 */
	public static final int BOX_TYPE_JP2C = 0x6a703263;
	
	/**
	 * Type of box 'pclr'
	 */
	public static final int BOX_TYPE_PCLR = 0x70636c72;
	
	/**
	 * Type of box 'cmap'
	 */
	public static final int BOX_TYPE_CMAP = 0x636d6170;
	
	/**
	 * Type of box 'cdef'
	 */
	public static final int BOX_TYPE_CDEF = 0x63646566;

	/**
	 * Type of box 'bpcc'
	 */
	public static final int BOX_TYPE_BPCC = 0x62706363;

	/**
	 * Type of box 'res '
	 */
	public static final int BOX_TYPE_RES = 0x72657320;

	/**
	 * Type of box 'resc'
	 */
	public static final int BOX_TYPE_RESC = 0x72657363;

	/**
	 * Type of box 'resd'
	 */
	public static final int BOX_TYPE_RESD = 0x72657364;

	/**
	 * 'jp2 '
	 */
	public static final int BRAND_JP2 = 0x6a703220;
	
	public static final int ZERO = 0;
	
	/**
	 * Single-bit masks that can be combined with bitwise OR.
	 */
	public static final int FLAG_BIT0 = 1;
	
	public static final int FLAG_BIT1 = 2;
	
	public static final int FLAG_BIT2 = 4;
	
	public static final int FLAG_BIT3 = 8;
	
	/**
	 * Maximum positive int value
	 */
	public static final int MAX_VALUE = 0x7fffffff;
	
	public static final int FLAG_NONE = 0;
	
}
