package com.solvalio.jpeg2000;

/**
 * CodestreamEncoder is a interface with constants for the J2K
 * codestream
 * 
 */
public interface CodestreamEncoder
{

	// General bit constants
	/** The Constant BIT_1 - bit 1. */
	int BIT_1 = 0x01;

	/** The Constant BIT_2 - bit 2. */
	int BIT_2 = 0x02;

	/** The Constant BIT_4 - bit 4. */
	int BIT_4 = 0x04;

	// FLAG Constants
	/** The Constant FLAG_ONE - bitwise flag 1 */
	int FLAG_ONE = 0x01;

	/**
	 * FLAG_ONE and FLAG_ONE_ALT share a value, as do the several zero MODE constants, so no switch
	 * can use two of them as case labels. The MARKER values are unsigned 16-bit codes, so compare
	 * them with readUnsignedShort results, not signed shorts.
	 */
	int FLAG_ONE_ALT = 0x01;

	/** The Constant FLAG_TWO - bitwise flag 2. */
	int FLAG_TWO = 0x02;

	/** The Constant FLAG_FOUR - bitwise flag 4 */
	int FLAG_FOUR = 0x04;

	/** The Constant FLAG_EIGHT - bitwise flag 8. */
	int FLAG_EIGHT = 0x08;

	/** The Constant FLAG_SIXTEEN - bitwise flag 16. */
	int FLAG_SIXTEEN = 0x10;

	/** The Constant FLAG_THIRTYTWO - bitwise flag 32. */
	int FLAG_THIRTYTWO = 0x20;

	/** The Constant MODE_NONE. */
	int MODE_NONE = 0;

	/** The Constant MODE_ONE. */
	int MODE_ONE = 1;

	/** The Constant MODE_TWO. */
	int MODE_TWO = 2;

	/** The Constant MARKER_SOC. */
	int MARKER_SOC = 0xFF4F; // Start of codestream
	
	/** The Constant MARKER_SOT. */
	int MARKER_SOT = 0xFF90; // Start of tile-part
	
	/** The Constant MARKER_SOD. */
	int MARKER_SOD = 0xFF93; // Start of data
	
	/** The Constant MARKER_EOC. */
	int MARKER_EOC = 0xFFD9; // End of codestream
	
	/** The Constant MARKER_SIZ. */
	int MARKER_SIZ = 0xFF51; // Image and tile size
	
	/** The Constant MARKER_COD. */
	int MARKER_COD = 0xFF52; // Coding style default
	
	/** The Constant MARKER_COC. */
	int MARKER_COC = 0xFF53; // Coding style component
	
	/** The Constant MARKER_RGN. */
	int MARKER_RGN = 0xFF5E; // Region of interest
	
	/** The Constant MARKER_QCD. */
	int MARKER_QCD = 0xFF5C; // Quantization default
	
	/** The Constant MARKER_QCC. */
	int MARKER_QCC = 0xFF5D; // Quantization component
	
	/** The Constant MARKER_POC. */
	int MARKER_POC = 0xFF5F; // Progression order change
	
	/** The Constant MARKER_TLM. */
	int MARKER_TLM = 0xFF55; // Tile-part lengths
	
	/** The Constant MARKER_PLM. */
	int MARKER_PLM = 0xFF57; // Packet length, main header
	
	/** The Constant MARKER_PLT. */
	int MARKER_PLT = 0xFF58; // Packet length, tile-part header
	
	/** The Constant MARKER_PPM. */
	int MARKER_PPM = 0xFF60; // Packed packet headers, main header
	
	/** The Constant MARKER_PPT. */
	int MARKER_PPT = 0xFF61; // Packed packet headers, tile-part header
	
	/** The Constant MARKER_SOP. */
	int MARKER_SOP = 0xFF91; // Start of packet
	
	/** The Constant MARKER_EPH. */
	int MARKER_EPH = 0xFF92; // End of packet header
	
	/** The Constant MARKER_CRG. */
	int MARKER_CRG = 0xFF63; // Component registration
	
	/** The Constant MARKER_COM. */
	int MARKER_COM = 0xFF64; // Comment
	
	/** The Constant MARKER_FF78. */
	int MARKER_FF78 = 0xFF78;
	
	/** The Constant MARKER_FF75. */
	int MARKER_FF75 = 0xFF75;
	
	/** The Constant MARKER_FF74. */
	int MARKER_FF74 = 0xFF74;
	
	/** The Constant MARKER_FF77. */
	int MARKER_FF77 = 0xFF77;
	
	/** The Constant MODE_ZERO. */
	int MODE_ZERO = 0;
	
	/** The Constant MODE_ZERO_ALT. */
	int MODE_ZERO_ALT = 0;
	
	/** The Constant FLAG_BIT_ONE. */
	int FLAG_BIT_ONE = 0x01;
	
	/** The Constant FLAG_BIT_TWO. */
	int FLAG_BIT_TWO = 0x02;
	
	/** The Constant FLAG_BIT_FOUR. */
	int FLAG_BIT_FOUR = 0x04;
	
	/** The Constant FLAG_BIT_EIGHT. */
	int FLAG_BIT_EIGHT = 0x08;
	
	/** The Constant FLAG_BIT_SIXTEEN. */
	int FLAG_BIT_SIXTEEN = 0x10;
	
	/** The Constant FLAG_BIT_THIRTYTWO. */
	int FLAG_BIT_THIRTYTWO = 0x20;
	
	/** The Constant FLAG_BIT_SIXTYFOUR. */
	int FLAG_BIT_SIXTYFOUR = 0x40;
	
	/** The Constant FLAG_BIT_128. */
	int FLAG_BIT_128 = 0x80;
	
	/** The Constant FLAG_BIT_256. */
	int FLAG_BIT_256 = 0x100;
	
	/** The Constant FLAG_BIT_32768. */
	int FLAG_BIT_32768 = 0x8000;

	/** The Constant MODE_ZERO_C. */
	int MODE_ZERO_C = 0;
	
	/** The Constant MODE_ONE_C. */
	int MODE_ONE_C = 1;

	/** The Constant FLAG_BIT_8192. */
	int FLAG_BIT_8192 = 0x2000;
};
