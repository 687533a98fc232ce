/*
 * Decodes one glyph's charstring bytes into a GeneralPath outline and an advance width.
 * computeWidth creates a fresh DecoderState and hands the glyph's byte range to runCharString.
 * runCharString pushes numbers onto the state's operand stack and, on each command byte, consumes
 * them to move the current point, draw lines and curves, count hints or set the width. Escape
 * commands go to runEscapeOp, and subroutine calls re-enter runCharString through callSubr with
 * the same state, while flex and blend work runs through runOtherSubr and applyKernel. Because one
 * state is shared by all nested runs, the current point, open-path flag, width and stack carry
 * across subroutine boundaries.
 */
package com.solvalio.font.desc;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import com.solvalio.font.embed.CharEncoding;

/**
 * Holds one glyph's charstring location and the font data it draws on; each computeWidth call
 * starts from a new DecoderState, so an instance can be decoded more than once.
 */
public class CharStringDecoder {
	
	/**
	 * Bytes holding the charstring; only the range starting at offset and spanning length bytes is
	 * read for this glyph.
	 */
	private byte[] data;
	private int offset;
	private int length;
	/**
	 * Number format for 255-prefixed operands: 2 reads them as 16.16 fixed point, anything else as
	 * 32-bit integers; it is also the format passed to subroutine runs.
	 */
	private int fixedFormat;
	/**
	 * Selects this glyph's entries in the font's per-glyph arrays: subrTables, widths, offsets and
	 * lengths.
	 */
	private int glyphIndex;
	private Type1PrivateDict font;
	/**
	 * Source of the base and accent glyph paths for seac composites.
	 */
	private FontProgram glyphs;
	
	/**
	 * Glyphs are described by charstrings: a compact byte-oriented encoding
	 * of a stream of numbers and commands.
	 * 
	 * Charstring numbers: a number is decoded from the charstrings as follows:
	 * 
	 * 28: A 2-byte integer. The value is the signed number whose higher order
	 * 		byte is the first byte-of-the-pair and lower order byte is
	 * 		the second byte-of-the-pair.
	 * 32 to 246: The value is (v - 139). 
	 * 247 to 250: The value is ((v-247) * 256) + v1 + 108
	 * 251 to 254: the value is -((v - 251) * 256) - v1 - 108
	 * 255: Four following bytes, higher order byte first. With the fixed
	 * 		format 2 they form a 16.16 fixed point number, otherwise a
	 * 		32-bit 2's complement number.
	 * 
	 * Charstring commands:
	 * 
	 * 1 - hstem
	 * 3 - vstem
	 * 4 - vmoveto
	 * 5 - rlineto
	 * 6 - hlineto
	 * 7 - vlineto
	 * 8 - rrcurveto
	 * 9 - closepath
	 * 10 - callsubr
	 * 11 - return
	 * 12 - escape (see below)
	 * 13 - hsbw
	 * 14 - endchar
	 * 16 - blend
	 * 18 - hstemhm
	 * 19 - hintmask
	 * 20 - cntrmask
	 * 21 - rmoveto
	 * 22 - hmoveto
	 * 23 - vstemhm
	 * 24 - rcurveline
	 * 25 - rlinecurve
	 * 26 - vvcurveto
	 * 27 - hhcurveto
	 * 28 - 2 byte integer with lower order byte following higher order byte
	 * 29 - callgsubr
	 * 30 - vhcurveto
	 * 31 - hvcurveto
	 * 
	 * Other command bytes are ignored.
	 * 
	 * Escape commands: this command is used to extended the command set.
	 * The command is encoded as follows:
	 * 12: escape
	 * 		0: dotsection
	 * 		1: vstem3
	 * 		2: hstem3
	 * 		3: and
	 * 		4: or
	 * 		5: not
	 * 		6: seac
	 * 		7: sbw
	 * 		8: store
	 * 		9: abs
	 * 		10: add
	 * 		11: sub
	 * 		12: div
	 * 		13: load
	 * 		14: neg
	 * 		15: eq
	 * 		16: callothersubr
	 *		18: drop
	 *		19: put
	 *		20: put
	 *		21: get
	 *		22: ifelse
	 *		23: random
	 *		24: mul
	 *		25: div
	 *		26: sqrt
	 *		27: dup
	 *		28: exch
	 *		29: index
	 *		30: roll
	 *		33: setcurrentpoint
	 *		34: hflex
	 *		35: flex
	 *		36: hflex1
	 *		37: flex1
	 */
	private static final int HSTEM_CMD = 1, VSTEM_CMD = 3, VMOVETO_CMD = 4, 
		RLINETO_CMD = 5, HLINETO_CMD = 6, VLINETO_CMD = 7, RRCURVETO_CMD = 8, 
		CLOSEPATH_CMD = 9, CALLSUBR_CMD = 10, RETURN_CMD = 11, ESCAPE_CMD = 12, 
		HSBW_CMD = 13, ENDCHAR_CMD = 14, CALLOTHERSUBR_CMD = 16, HSTEMHM_CMD = 18, 
		HINTMASK_CMD = 19, CNTRMASK_CMD = 20, RMOVETO_CMD = 21, HMOVETO_CMD = 22, 
		VSTEMHM_CMD = 23, RCURVELINE_CMD = 24, RLINECURVE_CMD = 25, VVCURVETO_CMD = 26, 
		HHCURVETO_CMD = 27, SHORTINT_CMD = 28, CALLGSUBR_CMD = 29, VHCURVETO_CMD = 30, 
		HVCURVETO_CMD = 31;
	
	
	private static final byte OP_NOOP 			= -1,
		OP_RESERVED_0 		= 0,	OP_HSTEM 			= 1,	OP_RESERVED_2 		= 2, 	OP_VSTEM 			= 3,	
		OP_VMOVETO 			= 4,	OP_RLINETO 			= 5,	OP_HLINETO 			= 6,	OP_VLINETO 			= 7,
		OP_RRCURVETO 		= 8,	OP_CLOSEPATH 		= 9,	OP_CALLSUBR 		= 10, 	OP_RETURN 			= 11,	
		OP_ESCAPE 			= 12,	OP_HSBW 			= 13,	OP_ENDCHAR 			= 14,	OP_RESERVED_15 		= 15,
		OP_CALLOTHERSUBR 	= 16,	OP_POP 				= 17,	OP_HSTEMHM 			= 18,	OP_HINTMASK 		= 19, 	
		OP_CNTRMASK 		= 20, 	OP_RMOVETO 			= 21,	OP_HMOVETO 			= 22,	OP_VSTEMHM 			= 23,	
		OP_RESERVED_24 		= 24,	OP_RESERVED_25 		= 25,	OP_RESERVED_26 		= 26,	OP_RESERVED_27 		= 27,	
		OP_SHORTINT 		= 28,	OP_CALLGSUBR 		= 29,	OP_VHCURVETO 		= 30,	OP_HVCURVETO 		= 31,
		OP_RESERVED_32 		= 32,	OP_RESERVED_33 		= 33,	OP_RESERVED_34 		= 34,	OP_RESERVED_35 		= 35,	
		OP_RESERVED_36		= 36,	OP_RESERVED_37 		= 37,	OP_RESERVED_38 		= 38, 	OP_RESERVED_63 		= 63;
	
	public CharStringDecoder(byte[] data, int length, int offset, int format, int glyphIndex, Type1PrivateDict font, FontProgram glyphs) {
		this.data = data;
		this.length = length;
		this.offset = offset;
		this.fixedFormat = format;
		this.glyphIndex = glyphIndex;
		this.font = font;
		this.glyphs = glyphs;
	}

	/**
	 * Decode this glyph
	 *  
	 * @param glyph			GeneralPath that will be used to contain the outlines of the glyph
	 * @param format		charstring format; 2 enables the Type 2 width handling
	 * 
	 * @return			the advance width of the glyph, rounded
	 * @throws IOException
	 */
	public int computeWidth(GeneralPath glyph, int format) throws IOException {
		// The font's defaultWidth sizes the transient array used by put, get, store and load.
		DecoderState st = new DecoderState(font.defaultWidth);
		runCharString(glyph, st, new ByteRangeInputStream(data, offset, length), format);
		
		// Rounds half up for non-negative widths, e.g. 499.6 becomes 500; the int cast truncates
		// toward zero, so -0.7 gives 0.
		return (int) (st.width + 0.5f);
	}

	/**
	 * Reads bytes until the stream ends, pushing numbers and executing commands against the shared
	 * state; returns false after endchar, and true at return, at the end of the stream, or when an
	 * escape byte is the last byte.
	 */
	private boolean runCharString(GeneralPath glyph, DecoderState st, InputStream in, int format) throws IOException {
		
		boolean rv = true;
		
		for (int opcode = in.read(); opcode != -1; opcode = in.read()) {
			
			// if 0 <= v <= 31, we have a command
			if (opcode < 32) {
				switch (opcode) {
					case HSTEM_CMD: 						
					case HSTEMHM_CMD: 
						// 'hstem':
						// 'hstemhm':
						takeWidth(st.stackSize/2 * 2, st, format);
						// takeWidth has already removed a leading width operand if the count was
						// odd, so e.g. five operands leave four and add two hints.
						st.hintCount += st.stackSize/2;
						st.stackSize = 0;
						break;
					case VSTEM_CMD: 
					case VSTEMHM_CMD: 
						// 'vstem':
						// 'vstemhm':
						takeWidth(st.stackSize/2 * 2, st, format);
						st.hintCount += st.stackSize/2;
						st.stackSize = 0;
						break;
					case VMOVETO_CMD: 							
						// 'vmoveto':
						takeWidth(1, st, format);			
						// takeWidth(1) strips a width only when two operands were pushed, leaving
						// dy at stack[0].
						st.currentY += st.stack[0];
						st.stackSize = 0;
						// Inside a flex, moves only update the current point; the flex othersubrs
						// collect those points and draw the curves themselves.
						if (!st.inFlex) {
							// Closing an open subpath first makes each moveTo start a new contour.
							if (st.pathOpen) {
								// handle multiple opens in a row
								glyph.closePath();
								st.pathOpen = false;
							}
							glyph.moveTo(st.currentX, st.currentY);
						}
						break;
					case RLINETO_CMD: 							
						// 'rlineto':
						for (int k = 0; k < st.stackSize;) {
							// Each pair of operands is a relative dx, dy, so three pairs draw
							// three connected segments from the current point.
							st.currentX += st.stack[k++];
							st.currentY += st.stack[k++];
							glyph.lineTo(st.currentX, st.currentY);
						}
						st.stackSize = 0;
						st.pathOpen = true; 
						break;
					case HLINETO_CMD: 
					case VLINETO_CMD: {
						// 'hlineto':
						// 'vlineto':
						boolean vertical = opcode != HLINETO_CMD;
						// hlineto starts horizontal and vlineto vertical, and the direction
						// alternates after each operand, so hlineto 10 20 draws right 10 then up
						// 20.
						for (int k = 0; k < st.stackSize;) {
							if (vertical) {
								st.currentY += st.stack[k++];
								glyph.lineTo(st.currentX, st.currentY);
							} else {
								st.currentX += st.stack[k++];
								glyph.lineTo(st.currentX, st.currentY);
							}
							
							vertical = !vertical;
						}
						st.stackSize = 0;
						st.pathOpen = true;	
						break;
					}
					case RLINECURVE_CMD: {							
						// 'rlinecurve':
						int top = st.stackSize;
						// All operand pairs except the last six are line deltas; with 10 operands,
						// k takes 0 and 2 to draw two lines.
						for (int k = 0; k < top - 6; k += 2) {
							// rlineto part
							st.currentX = st.currentX +(st.stack[k]);
							st.currentY = st.currentY +(st.stack[k+1]);
							glyph.lineTo(st.currentX, st.currentY);
						}
						// remaining arguments are for rrcurveto, move to bottom
						for (int k = 0; k < 6; k++) {
							// Shifts the final six curve operands to stack[0..5] so the shared
							// curve loop below sees a plain rrcurveto.
							st.stack[k] = st.stack[k+top-6];
						}
						st.stackSize = 6;
					}
						/* fall through */
					case RRCURVETO_CMD:
					case RCURVELINE_CMD:
						// 'rrcurveto':
						// 'rcurveline':
						for (int k = 0; k <= st.stackSize - 6; k += 6) {
												
							// Each group of six is converted in place from deltas to absolute
							// points: the first control point from the current point, the second
							// from the first, and the end from the second.
							st.stack[k] = st.stack[k] + st.currentX;
							st.stack[k+1] = st.stack[k+1] + st.currentY;
							
							st.stack[k+2] = st.stack[k+2] + st.stack[k];
							st.stack[k+3] = st.stack[k+3] + st.stack[k+1];
							
							st.stack[k+4] = st.stack[k+4] + st.stack[k+2];
							st.stack[k+5] = st.stack[k+5] + st.stack[k+3];
							st.currentX = st.stack[k+4];
							st.currentY = st.stack[k+5];
							glyph.curveTo(st.stack[k], st.stack[k+1], st.stack[k+2], st.stack[k+3], st.stack[k+4], st.stack[k+5]);
							
							// 'rcurveline' stuff
							if (st.stackSize == k+8) {
								
								// Only the group followed by exactly two extra operands gets the
								// trailing line, e.g. 14 operands give curves at k=0 and k=6 and
								// then a line by stack[12], stack[13].
								st.currentX = st.currentX +(st.stack[k+6]);
								st.currentY = st.currentY +(st.stack[k+7]);
								glyph.lineTo(st.currentX, st.currentY);
							}
						}
						st.stackSize = 0;
						st.pathOpen = true; 
						break;
					case CLOSEPATH_CMD: 								
						// 'closepath':
						if (st.pathOpen) {
							glyph.closePath();
							st.pathOpen = false;
						}
						st.stackSize = 0;
						break;
					// The subroutine index is popped from the stack and looked up in this glyph's
					// subroutine table; the subroutine runs on the same state, so its stack
					// effects and drawing continue this glyph.
					case CALLSUBR_CMD: 							
						// 'callsubr':
						if (!callSubr(st, glyph, in, st.popInt(), font.subrTables[glyphIndex])) {
							return false;
						}
						break;
					case RETURN_CMD: 
						// 'return':
						return true;
					case ESCAPE_CMD: {							
						// 'escape':
						if (in.available() == 0) {
							// An escape that is the final byte of a subroutine cannot read its
							// operator here, so the flag tells callSubr to read that byte from the
							// calling stream instead.
							st.exhausted = true;
							return true;
						}
						
						// The second byte selects the escape operator handled by runEscapeOp.
						int n2 = in.read();
						runEscapeOp(n2, st, in, format, glyph);
						break;
					}
					case HSBW_CMD: 							
						// 'hsbw':
						st.width = st.stack[1];					
						st.currentX = st.stack[0];
						st.currentY = 0F;			
						st.stackSize = 0;
						break;
					case ENDCHAR_CMD: 
						// 'endchar':
						if (format == 2) {
							// In format 2 the operand count decides the meaning: 4 is a seac
							// without a width, any other count above 1 has a leading width
							// stripped before seac, 0 falls back to the font's offsets entry
							// unless a width was already set, and 1 is the width alone.
							if (st.stackSize > 1) {
								// Type 2 charstrings
								if (st.stackSize == 4) {
									if (!st.widthSet) {
										st.width = font.offsets[glyphIndex];
									}
								} else {
									takeWidth(st.stackSize - 1, st, format);
								}
								// 6 is the seac escape operator, run on the remaining operands.
								runEscapeOp(6, st, in, format, glyph);
							} else if (st.stackSize == 0) {
								if (!st.widthSet) {
									st.width = font.offsets[glyphIndex];
								}
							} else {
								takeWidth(0, st, format);
							}
						}
						if (st.pathOpen) {
							glyph.closePath();
							st.pathOpen = false;
						}
						st.stackSize = 0;
						// Returning false ends this stream's decoding even if bytes remain.
						return false;
					case CALLOTHERSUBR_CMD: {					
						// blend the operands
						int argCount = st.popInt();
						applyKernel(argCount, st);
						st.stackSize -= (font.count - 1) * argCount;
						break;
					}
					case HINTMASK_CMD: 
						// 'hintmask':
						takeWidth(st.stackSize/2 * 2, st, format);
						// Operands still on the stack count as implicit stem pairs before the mask
						// length is known.
						st.hintCount += st.stackSize/2;
						st.stackSize = 0;
						// The mask holds one bit per hint, rounded up to whole bytes, e.g. 10
						// hints skip 2 bytes.
						in.skip((st.hintCount + 7)/8);
						break;
					case CNTRMASK_CMD: 
						// 'cntrmask':
						st.hintCount += st.stackSize/2;
						if (st.stackSize != 0 && format == 2) {
							// Type 2 charstrings: set the width and side bearing
							// through 'sbw'
							boolean widthFound = ((1 & st.stackSize) != 0);
							// An odd operand count means a leading width: it is added to the
							// font's widths entry and handed to sbw as stack[2], with side bearing
							// and y set to zero.
							if (widthFound) {
								// width found on the stack
								st.stack[2] = st.stack[0] + font.widths[glyphIndex];
								st.stack[0] = st.stack[1] = st.stack[3] = 0;
								st.stackSize = 4;
								runEscapeOp(7, st, in, format, glyph);
							} else if (!st.widthSet) {
								// With no width on the stack and none set yet, the offsets entry
								// becomes the width through the same sbw path.
								st.stack[2] = font.offsets[glyphIndex];
								st.stack[0] = st.stack[1] = st.stack[3] = 0;
								st.stackSize = 4;
								runEscapeOp(7, st, in, format, glyph);
							}
						}
						
						st.stackSize = 0;
						in.skip((st.hintCount + 7)/8);
					
						break;
					case RMOVETO_CMD: 					
						// 'rmoveto':
						takeWidth(2, st, format);
						// takeWidth(2) strips a width only when three operands were pushed,
						// leaving dx, dy at stack[0], stack[1].
						st.currentY = st.currentY + st.stack[1];
						st.currentX = st.currentX + st.stack[0];
						st.stackSize = 0;
						if (!st.inFlex) {
							if (st.pathOpen) {
								// handle multiple opens in a row
								glyph.closePath();
								st.pathOpen = false;
							}
							glyph.moveTo(st.currentX, st.currentY);
						}
						break;
					case HMOVETO_CMD: 
						// 'hmoveto':
						takeWidth(1, st, format);
						st.currentX += st.stack[0];
						st.stackSize = 0;
						if (!st.inFlex) {
							if (st.pathOpen) {
								// handle multiple opens in a row
								glyph.closePath();
								st.pathOpen = false;
							}
							glyph.moveTo(st.currentX, st.currentY);
						}
						break;
					case VVCURVETO_CMD: {
						// 'vvcurveto':
						int n = st.stackSize;
						// An odd number of remaining operands means this curve starts with a dx1
						// and takes five; otherwise it takes four and the start x is unchanged.
						// E.g. 9 operands give a 5-operand curve, then a 4-operand one.
						for (int j = 0; j < n;) {
							float x, y, x1, y1, y2;
							if (((n - j) & 1) != 0) {
								x = st.stack[j] + st.currentX;
								y = st.stack[j + 1] + st.currentY;
								x1 = st.stack[j + 2] + x;
								y1 = st.stack[j + 3] + y;
								y2 = st.stack[j + 4] + y1;
							} else {
								x = st.currentX;
								y = st.stack[j] + st.currentY;
								x1 = st.stack[j + 1] + x;
								y1 = st.stack[j + 2] + y;
								y2 = st.stack[j + 3] + y1;
							}
							st.currentX = x1;
							st.currentY = y2;
							glyph.curveTo(x, y, x1, y1, x1, y2);
							if (((n - j) & 1) != 0) {
								j += 5;
							} else {
								j += 4;
							}
						}
						st.stackSize = 0;
						st.pathOpen = true;
						break;
					}
					case HHCURVETO_CMD: {
						// 'hhcurveto':
						int n = st.stackSize;
						// Only the first curve can take the extra operand: with an odd count it
						// supplies the start y offset and j skips past it, e.g. 5 operands form
						// one curve.
						for (int j = 0; j < n; j += 4) {
							float x, y;
							if (((n - j) & 1) != 0) {
								y = st.stack[0] + st.currentY;
								j++;
							} else {
								y = st.currentY;
							}
							x = st.stack[j] + st.currentX;
							float x1 = st.stack[j + 1] + x;
							float y1 = st.stack[j + 2] + y;
							st.currentX = st.stack[j + 3] + x1;
							st.currentY = y1;
							glyph.curveTo(x, y, x1, y1, st.currentX, st.currentY);
						}
						st.stackSize = 0;
						st.pathOpen = true;
						break;
					}
					// The next two bytes form a signed 16-bit big-endian value; e.g. 0xFF 0x38
					// gives -200.
					case SHORTINT_CMD: 							
						// 'shortint':
						st.pushInt((short) (((in.read() << 8) & 0x0000FF00) | in.read()));
						break;
					// The global subroutine table is font.defaultTable, which is not indexed by
					// glyph.
					case CALLGSUBR_CMD: 							
						// 'callgsubr':
						if (!callSubr(st, glyph, in, st.popInt(), font.defaultTable)) {
							return false;
						}
						break;
					case VHCURVETO_CMD:
					case HVCURVETO_CMD: {
						// 'vhcurveto':
						// 'hvcurveto':
						boolean h = opcode != VHCURVETO_CMD;
						int top = st.stackSize;
						
						// Curves alternate between starting horizontal and starting vertical; a
						// fifth operand in the last group (j + 5 == top) moves the final end point
						// along the other axis, e.g. hvcurveto with 5 operands ends with x2 moved
						// by stack[4].
						for (int j = 0; j <= top - 4; j += 4) {
							float x, y;
							if (h) {
								x = st.stack[j] + st.currentX;
								y = st.currentY;
								float x1 = st.stack[j + 1] + x;
								float y1 = st.stack[j + 2] + y;
								float y2 = st.stack[j + 3] + y1;
								float x2 = x1;
								if (j + 5 == top) {
									x2 += st.stack[j + 4];
								}
								st.currentX = x2;
								st.currentY = y2;
								glyph.curveTo(x, y, x1, y1, st.currentX, st.currentY);
								h = false;
							} else {
								x = st.currentX;
								y = st.stack[j] + st.currentY;
								float x1 = st.stack[j + 1] + x;
								float y1 = st.stack[j + 2] + y;
								float x2 = st.stack[j + 3] + x1;
								float y2 = y1;
								if (j + 5 == top) {
									y2 += st.stack[j + 4];
								}
								st.currentX = x2;
								st.currentY = y2;
								glyph.curveTo(x, y, x1, y1, st.currentX, st.currentY);
								h = true;
							}
						}
						st.stackSize = 0;
						st.pathOpen = true;
						break;
					}
					default:
						break;
				}
			} else {
				// we have a number, push onto stack
				st.pushFloat(readNumber(in, opcode));		
			}
		}
		
		// Reached when the stream runs out without endchar or return.
		return rv;
	}
	
	/**
	 * Executes one escape operator on the shared state: it may draw into glyph, compute on the
	 * stack, or move values between the stack, the transient array and the font's stacks.
	 */
	private void runEscapeOp(int opcode, DecoderState st, InputStream in, int format, GeneralPath glyph) throws IOException {
		
		// -1 means the escape's second byte has not been read yet (the escape
		// ended a subroutine), so it is read from this stream.
		if (opcode == -1)
			opcode = in.read();
		
		float x1, y1, x2, y2, x3, y3, x4, y4, x5, y5, x6, y6;
		
		switch (opcode) {
			case 0:
				// 'dotsection'
			case 1:
				// 'vstem3'
			case 2:
				// 'hstem3'
				st.stackSize = 0;
				break;
			case 3: {
				// 'and'
				int a = st.popInt();
				// Pops b, then a, and pushes 1 only when both are nonzero.
				st.pushInt(st.popInt() != 0 && a != 0 ? 1 : 0);
				break;
			}
			case 4: {
				// 'or'
				int a = st.popInt();
				st.pushInt(st.popInt() == 0 && a == 0 ? 0 : 1);
				break;
			}
			case 5:
				// 'not'
				st.pushInt(st.popInt() == 0 ? 1 : 0);
				break;
			case 6: {
				// 'seac': base character with an accent character placed at (accentX, accentY)
				float accentX, accentY;
				int baseCode, accentCode;
				// Format 2 seac has four operands (adx ady bchar achar); otherwise a fifth leading
				// operand, the side bearing, sits at stack[0] and is not used.
				if (format == 2 && st.stackSize == 4) {
					accentX = st.stack[0];
					accentY = st.stack[1];
					baseCode = (int) st.stack[2];
					accentCode = (int) st.stack[3];
				} else {
					accentX = st.stack[1];
					accentY = st.stack[2];
					baseCode = (int) st.stack[3];
					accentCode = (int) st.stack[4];
				}
				// Character codes are resolved through StandardEncoding, then the font program
				// supplies each glyph's path.
				CharEncoding encoding = CharEncoding.forName("StandardEncoding");
				char baseChar = encoding.mapByte((byte) (baseCode & 0xff));
				char accentChar = encoding.mapByte((byte) (accentCode & 0xff));
				st.stackSize = 0;
				GeneralPath composite;
				try {
					// The accent outline is translated by (accentX, accentY) and appended to the
					// base outline without connecting the two.
					composite = glyphs.getGlyph(baseChar, false, false).getPath();
					composite.append(glyphs.getGlyph(accentChar, false, false).getPath().createTransformedShape(AffineTransform.getTranslateInstance(accentX, accentY)),
							false);
				} catch (Exception e) {
					// the font program reports any failure; this method reports IOExceptions
					throw e instanceof IOException ? (IOException) e : new IOException(e.getMessage(), e);
				}
				glyph.append(composite, false);
				break;
			}
			case 7:
				// 'sbw':
				st.widthSet = true;
				st.width = st.stack[2];
				st.currentY = st.stack[1];
				st.currentX = st.stack[0];
				st.stackSize = 0;
				break;
			case 8: { 					
				// 'store':
				int num3 = st.popInt();
				int number = st.popInt();
				int index = st.popInt();
				int dest = st.popInt();
				if (dest >= 0 && dest < 3 && number >= 0 && number + num3 <= st.transientValues.length
						&& index >= 0 && index + num3 <= font.stacks[dest].length) {
					for (int k = 0; k < num3; k++) {
						font.stacks[dest][index + k] = st.transientValues[number + k];
					}
				}
				break;
			}
			case 9: 
				// 'abs':
				st.pushFloat(Math.abs(st.popFloat()));
				break;
			case 10: {
				// 'add':
				float y = st.popFloat();
				st.pushFloat(st.popFloat() + y);
				break;
			}
			case 11: {
				// 'sub':
				float y = st.popFloat();
				st.pushFloat(st.popFloat() - y);
				break;
			}
			case 12:
			case 25: {
				// 'div':
				float divisor = st.popFloat();
				st.pushFloat(st.popFloat() / divisor);		
				break;
			}
			case 13: {
				// 'load'
				int count = st.popInt();
				int number = st.popInt();
				int src = st.popInt();
				if (src >= 0 && src < 3 && number >= 0 && number + count <= st.transientValues.length
						&& count <= font.stacks[src].length) {
					for (int k = 0; k < count; k++) {
						st.transientValues[number + k] = font.stacks[src][k];
					}
				}
				break;
			}
			case 14:
				// 'neg':
				st.pushFloat(-st.popFloat());
				break;
			case 15: {
				// 'eq':
				float y = st.popFloat();
				st.pushInt(st.popFloat() == y ? 1 : 0);
				break;
			}
			// Java evaluates arguments left to right, so the othersubr number is popped first,
			// then its argument count.
			case 16:
				// 'callothersubr':
				runOtherSubr(st.popInt(), st.popInt(), glyph, st);
				break;
			case 18:
				// 'drop':
				if (st.stackSize > 0)
					st.stackSize--;
				break;
			// Pops the index first, then the value stored at it; out-of-range indexes are ignored.
			case 19:
			case 20: {
				// 'put':
				int pos = st.popInt();
				storeTransient(st.popInt(), pos, st);
				break;
			}
			// An out-of-range index pushes 0.
			case 21:
				// 'get':
				st.pushInt(loadTransient(st.popInt(), st));
				break;
			case 22: {
				// 'ifelse':
				float v2 = st.popFloat();
				float v1 = st.popFloat();
				float s2 = st.popFloat();
				float s1 = st.popFloat();
				// Pops v2, v1, s2, s1 and keeps s1 when v1 <= v2.
				st.pushFloat(v1 <= v2 ? s1 : s2);
				break;
			}
			case 23:
				// 'random':
				pushRandom(st);
				break;
			case 24: {
				// 'mul'
				float y = st.popFloat();
				st.pushFloat(st.popFloat() * y);
				break;
			}
			case 26:
				// 'sqrt'
				st.pushFloat((float) Math.sqrt(st.popFloat()));
				break;
			case 27:
				// 'dup':
				if (st.stackSize > 0)
					st.pushFloat(st.stack[st.stackSize - 1]);
				break;
			case 28: {
				// 'exch':
				if (st.stackSize < 2 || st.stackSize > st.stack.length)
					break;
				float top = st.stack[st.stackSize - 1];
				st.stack[st.stackSize - 1] = st.stack[st.stackSize - 2];
				st.stack[st.stackSize - 2] = top;
				break;
			}
			case 29: {
				// 'index':
				if (st.stackSize < 1 || st.stackSize > st.stack.length)
					break;
				// Replaces the top operand n with the element n places below it, and negative n
				// counts as 0; e.g. stack a b c 1 becomes a b c b.
				int n = (int) st.stack[st.stackSize - 1];
				if (n < 0)
					n = 0;
				int src = st.stackSize - 2 - n;
				if (src >= 0)
					st.stack[st.stackSize - 1] = st.stack[src];
				break;
			}
			case 30: {
				// 'roll':
				int n = st.popInt();
				int count = st.popInt();
				if (count <= 0 || count > st.stackSize)
					break;
				// Rotates the top count elements by following cycles of stride incr, moving each
				// element once; moved ends the outer loop after count moves. E.g. a b c with count
				// 3 and n 1 becomes b c a.
				int index2 = st.stackSize - count;
				int index = index2;
				float f = st.stack[index];
				
				// incr is n reduced into 0..count-1, e.g. n -1 with count 3 gives 2.
				int incr = n % count;
				if (incr < 0) {
					incr += count;
				}
				int moved = 0;
				for (int start = 0; moved < count; start++) {
					index = index2 + start;
					f = st.stack[index];
					int j = start + incr;
					if (j >= count)
						j -= count;
					while (j != start) {
						st.stack[index] = st.stack[index2 + j];
						index = index2 + j;
						moved++;
						j += incr;
						
						if (j >= count)
							j -= count;
					}
					st.stack[index] = f;
					moved++;
				}
				break;
			}
			// Pops y, then x.
			case 33:
				// 'setcurrentpoint':
				st.currentY = st.popFloat();
				st.currentX = st.popFloat();				
				st.stackSize = 0;
				break;
			case 34:
				// 'hflex':
				x1 = st.stack[0] + st.currentX;
				y1 = st.currentY;
				x2 = st.stack[1] + x1;
				y2 = st.stack[2] + st.currentY; 
				x3 = st.stack[3] + x2;
				y3 = y2;
				x4 = st.stack[4] + x3;
				y4 = y2;
				x5 = st.stack[5] + x4;
				y5 = st.currentY;
				x6 = st.stack[6] + x5;
				y6 = st.currentY;
				st.stackSize = 0;
				glyph.curveTo(x1, y1, x2, y2, x3, y3);
				glyph.curveTo(x4, y4, x5, y5, x6, y6);
				st.pathOpen = true;
				st.currentX = x6;
				st.currentY = y6;
				st.inFlex = false;
				break;
			case 35:
				// 'flex': the top operand (flex depth) is discarded
				st.popInt();
				// The twelve remaining operands are six relative points, each added to the
				// previous absolute point to form the two curves.
				x1 = st.stack[0] + st.currentX;
				y1 = st.stack[1] + st.currentY;
				x2 = st.stack[2] + x1;
				y2 = st.stack[3] + y1;
				x3 = st.stack[4] + x2;
				y3 = st.stack[5] + y2;
				x4 = st.stack[6] + x3;
				y4 = st.stack[7] + y3;
				x5 = st.stack[8] + x4;
				y5 = st.stack[9] + y4;
				x6 = st.stack[10] + x5;
				y6 = st.stack[11] + y5;
				st.stackSize = 0;
				glyph.curveTo(x1, y1, x2, y2, x3, y3);
				glyph.curveTo(x4, y4, x5, y5, x6, y6);
				st.pathOpen = true;
				st.currentX = x6;
				st.currentY = y6;
				st.inFlex = false;
				break;
			case 36:
				// 'hflex1':
				x1 = st.stack[0] + st.currentX;
				y1 = st.stack[1] + st.currentY;
				x2 = st.stack[2] + x1;
				y2 = st.stack[3]+ y1;
				x3 = st.stack[4] + x2;
				y3 = y2;
				x4 = st.stack[5] + x3;
				y4 = y2;
				x5 = st.stack[6] + x4;
				y5 = st.stack[7]+ y4;
				x6 = st.stack[8] + x5;
				y6 = st.currentY;
				st.stackSize = 0;
				glyph.curveTo(x1, y1, x2, y2, x3, y3);
				glyph.curveTo(x4, y4, x5, y5, x6, y6);
				st.pathOpen = true;
				st.currentX = x6;
				st.currentY = y6;
				st.inFlex = false;
				break;
			case 37: {
				// 'flex1': the last operand moves the end point along the axis
				// with the larger displacement
				int last = st.popInt();
				x1 = st.stack[0] + st.currentX;
				y1 = st.stack[1] + st.currentY;
				x2 = st.stack[2] + x1;
				y2 = st.stack[3] + y1;
				x3 = st.stack[4] + x2;
				y3 = st.stack[5] + y2;
				x4 = st.stack[6] + x3;
				y4 = st.stack[7] + y3;
				x5 = st.stack[8] + x4;
				y5 = st.stack[9] + y4;
				
				// Whichever axis moved more from the start to the fifth point receives the last
				// operand, and the end keeps the start's coordinate on the other axis. E.g. dx 100
				// and dy 10 put the end at (x5 + last, currentY).
				float dx = Math.abs((x5 - st.currentX));
				float dy = Math.abs((y5 - st.currentY));
								
				if (dx > dy) {
					x6 = x5 + last;
					y6 = st.currentY;
				} else {
					x6 = st.currentX;
					y6 = y5 + last;
				}
				st.stackSize = 0;
				glyph.curveTo(x1, y1, x2, y2, x3, y3);
				glyph.curveTo(x4, y4, x5, y5, x6, y6);
				st.pathOpen = true;
				st.currentX = x6;
				st.currentY = y6;
				st.inFlex = false;
				break;
			}
			default:
				break;
		}
	}

	
	/**
	 * Decodes the operand whose first byte is opcode (always 32 or more here), reading up to four
	 * more bytes from in.
	 */
	private float readNumber(InputStream in, int opcode) throws IOException {
		int n1, n2, n3, n4;

		// E.g. 139 gives 0, 32 gives -107 and 246 gives 107.
		if (opcode <= 246) {
			// result = opcode - 139
			return opcode - 139;
		} else if (opcode <= 250) {
			// E.g. opcode 247 followed by 0 gives 108, and 250 followed by 255 gives 1131.
			n1 = in.read();

			// result = ((opcode - 247) * 256) + n1 + 108
			return ((opcode - 247) << 8) + n1 + 108;
		} else if (opcode <= 254) {
			// result = -((opcode - 251) * 256) - n1 - 108
			return -((opcode - 251) << 8) - in.read() - 108;
		} else {
			n1 = in.read();
			n2 = in.read();
			n3 = in.read();
			n4 = in.read();
			
			if (fixedFormat == 2) {
				// 16.16 fixed point
				int result = (n1 << 8) + n2;
				if ((n1 & 0x80) != 0)
					result |= 0xffff0000;
				
				return result + ((n3 << 8) + n4) / 65536.0f;
			} else {
				// Big-endian two's complement: shifting n1 into the top byte supplies the sign.
				return (n1 << 24) + (n2 << 16) + (n3 << 8) + n4;
			}
		}
	}

	/**
	 * Strips a leading width operand when a format-2 command got exactly one operand more than it
	 * takes (the width parameter is that expected count). The width becomes the operand plus this
	 * glyph's widths entry unless one was already set, and the rest shift down, e.g. rmoveto 10 20
	 * 30 uses 10 and leaves 20 30.
	 */
	private void takeWidth(int width, DecoderState st, int format) {
		if (st.stackSize == width + 1 && format == 2) {
			// type 2 charstring
			if (!st.widthSet) {
				// the first value is the width
				st.width = st.stack[0] + font.widths[glyphIndex];
			}
			for (int k = 0; k < st.stackSize - 1; k++) {
				st.stack[k] = st.stack[k+1];
			}
			st.stackSize--;
			st.widthSet = true;
		}
	}

	/**
	 * Runs subroutine index from table as a nested charstring on the same state and path, and a
	 * null table skips the call; the stream length argument comes from this glyph's lengths entry.
	 */
	private boolean callSubr(DecoderState st, GeneralPath glyph, InputStream in, int index, CharStringTable table) throws IOException {
		if (table == null)
			return true;
		
		// Cleared before the run, so only an escape at the end of this subroutine triggers the
		// follow-up read.
		st.exhausted = false;
		runCharString(glyph, st, table.getGlyphStream(index, font.lengths[glyphIndex]), fixedFormat);
		// the subroutine ended on an escape byte; its operator byte follows in this stream
		if (st.exhausted)
			runEscapeOp(-1, st, in, fixedFormat, glyph);
		
		return true;
	}

	/**
	 * Executes an othersubr: flex handling (0 to 2), dropping arguments (12, 13), blending (14 to
	 * 18), copying blend weights (19), and arithmetic, storage and stack helpers (20 to 30); other
	 * numbers do nothing.
	 */
	private void runOtherSubr(int otherSubr, int n, GeneralPath glyph, DecoderState st) {
		switch (otherSubr) {
			
			case 12:
			case 13:
				// drop the arguments
				st.stackSize -= n;
				break;
			case 0:
				// end of a flex: draw the two curves through the collected points
				glyph.curveTo(st.flexPoints[1].x, st.flexPoints[1].y, st.flexPoints[2].x, st.flexPoints[2].y, st.flexPoints[3].x, st.flexPoints[3].y);
				glyph.curveTo(st.flexPoints[4].x, st.flexPoints[4].y, st.flexPoints[5].x, st.flexPoints[5].y, st.flexPoints[6].x, st.flexPoints[6].y);
				
				st.inFlex = false;
				break;
			case 1:
				// start of a flex
				st.flexIndex = 0;
				st.inFlex = true;
				break;
			case 2:
				// collect the current point as the next flex point
				if (st.flexIndex < 7) {
					// Points beyond seven are counted but not stored.
					st.flexPoints[st.flexIndex].x = st.currentX;
					st.flexPoints[st.flexIndex].y = st.currentY;
				}
				st.flexIndex++;
				break;
			case 18:
				// 18 becomes 19, so the count formula below gives six values for it.
				otherSubr++;
				// fall through
			case 14:
			case 15:
			case 16:
			case 17:
				// blend values across the master designs
				if (font.count == 0) {
					break;
				}
				// Values per othersubr: 14 gives 1, 15 gives 2, 16 gives 3, 17 gives 4.
				n = otherSubr - 14 + 1;
				applyKernel(n, st);
				st.stackSize -= (font.count - 1) * n;
				break;
			case 19: {
				// copy the blend weights into the transient array
				int offset = st.popInt();
				
				// The whole flags array must fit from offset; otherwise nothing is copied.
				if (offset < 0 || offset + font.flags.length > st.transientValues.length) {
					break;
				}

				for (int k = 0; k < font.flags.length; k++) {
					st.transientValues[offset + k] = font.flags[k];
				}
				break;
			}
			case 20:
				// add
				st.stack[st.stackSize - 2] = st.stack[st.stackSize - 1] + st.stack[st.stackSize - 2];
				st.stackSize--;
				break;
			case 21:
				// subtract
				st.stack[st.stackSize - 2] = st.stack[st.stackSize - 2] - st.stack[st.stackSize - 1];
				st.stackSize--;
				break;
			case 22:
				// multiply, 16.16 fixed point
				st.stack[st.stackSize - 2] = st.stack[st.stackSize - 1] * st.stack[st.stackSize - 2] / 65536; // 2^16
				st.stackSize--;
				break;
			case 23:
				// divide, 16.16 fixed point
				st.stack[st.stackSize - 2] = st.stack[st.stackSize - 2] / st.stack[st.stackSize - 1] * 65536; // * 2^16
				st.stackSize--;
				break;
			case 24:
			case 26: {
				// put
				int v2 = st.popInt();
				int v1 = st.popInt();
				storeTransient(v1, v2, st);
				break;
			}
			case 25: {
				// get
				int indexNumber = st.popInt();
				st.pushInt(loadTransient(indexNumber, st));
				break;
			}
			case 27: {
				// ifelse
				float y = st.popFloat();
				float x1 = st.popFloat();
				float a = st.popFloat();
				float b = st.popFloat();
				// Pops y, x1, a, b and keeps a when x1 > y.
				st.pushFloat(x1 > y ? a : b);
				break;
			}
			case 28:
				pushRandom(st);
				break;
			case 29:
				// dup
				if (st.stackSize > 0 && st.stackSize <= st.stack.length)
					st.pushFloat(st.stack[st.stackSize - 1]);
				break;
			case 30: {
				// exch
				if (st.stackSize < 2 || st.stackSize > st.stack.length)
					break;
				float a = st.stack[st.stackSize - 1];
				float b = st.stack[st.stackSize - 2];
				st.stack[st.stackSize - 1] = b;
				st.stack[st.stackSize - 2] = a;
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Out-of-range positions are ignored.
	 */
	private void storeTransient(int value, int pos, DecoderState st) {
		if(pos >= 0 && pos < st.transientValues.length)
			st.transientValues[pos] = value;
	}

	private int loadTransient(int num, DecoderState st) {
		
		if(num >= 0 && num < st.transientValues.length)
			return st.transientValues[num];
		else
			return 0;
	}

	
	/**
	 * Blends the n values at the bottom of the top block with their per-master deltas: each value
	 * v becomes v*flags[0] plus (v+dj)*flags[j] for each delta dj, rounded from 16.16 to an
	 * integer. Results replace the n base slots, and callers then drop the deltas from stackSize.
	 */
	private void applyKernel(int n, DecoderState st) {
		
		if (font.count == 4) {
			/* optimization for 4 instances */
			int base = st.stackSize - (n<<2);
			// Deltas follow all n base values, grouped per value, so pos walks them in order from
			// base + n.
			int pos = base + n;
			
			int k0 = font.flags[0];
			int k1 = font.flags[1];
			int k2 = font.flags[2];
			int k3 = font.flags[3];
			
			for (int i = 0; i < n; i++) {
				int t = base + i;
				int value = (int) st.stack[t];
				
				// Intermediate sums are truncated to int after each term; e.g. flags 65536, 0, 0,
				// 0 leave each value unchanged.
				value = (int) ((int) ((int) ((value * k0) +
					((value + st.stack[pos++]) * k1)) +
					((value + st.stack[pos++]) * k2)) +
					((value + st.stack[pos++]) * k3));
				
				// Adding 1<<15 before the shift rounds to nearest, e.g. 98304 (1.5 in 16.16)
				// becomes 2.
				st.stack[t] = ((value + (1<<15))>>16);
			}
		} else {
			/* general case for n instances */
			int base = st.stackSize - (n * font.count);
			int pos = base + n;
			
			for (int i = 0; i < n; i++) {
				int value = (int) st.stack[base + i] * font.flags[0];
				
				for (int j = 1; j < font.count; j++) {
					value = (int) (value + (st.stack[base + i] + st.stack[pos++]) * font.flags[j]);
				}
				
				st.stack[base + i] = ((value + (1<<15))>>16);
			}
		}
	}
	
	/**
	 * Created on first use and shared by every decoder instance.
	 */
	private static Random random;
	private void pushRandom(DecoderState st) {
		if (random == null) {
			random = new java.util.Random();
		}
		// Masks to the low 16 bits, giving 0 to 65535.
		st.pushInt(random.nextInt() & 0xFFFF);
	}
	
	/**
	 * Mutable decoding state for one computeWidth call, shared by every nested subroutine run.
	 */
	private class DecoderState {
		float currentX = 0;
		float currentY = 0;
		boolean pathOpen = false;
		boolean widthSet = false;
		
		/**
		 * Starts at 0 and is set by hsbw, sbw, takeWidth or endchar.
		 */
		private float width = 0;
		
		/**
		 * Set when an escape byte was the last byte of a stream, so callSubr reads the operator
		 * from the caller's stream.
		 */
		boolean exhausted = false;
		/**
		 * Operand stack of 64 slots; pushes beyond it are dropped.
		 */
		float[] stack = new float[64];
		int stackSize = 0;
		int[] transientValues = null;
		/**
		 * Total stem hints declared so far, which sizes the hintmask and cntrmask bytes.
		 */
		int hintCount;
		
		/**
		 * Seven points collected through othersubr 2 and drawn by othersubr 0.
		 */
		Point2D.Float[] flexPoints;
		int flexIndex;
		boolean inFlex = false;
		
				
		public DecoderState(int defaultWidth) {
			// transient array used by put/get, store/load and the other subrs
			transientValues = new int[defaultWidth];
			
			flexPoints = new Point2D.Float[7];
			for (int i = 0; i < 7; i++) {
				flexPoints[i] = new Point2D.Float();
			}
		}
		
		/**
		 * Popping from an empty stack returns 0 and leaves stackSize at 0, so decoding continues
		 * on short operand lists.
		 */
		public int popInt() {
			if (stackSize <= 0 || stackSize > stack.length)
				return 0;
			return (int) stack[--stackSize];
		}
		
		public void pushInt(int v) {
			if (stackSize >= 0 && stackSize < stack.length)
				stack[stackSize++] = v;
		}

		public void pushFloat(float v) {
			if (stackSize >= 0 && stackSize < stack.length)
				stack[stackSize++] = v;
		}
		
		public float popFloat() {
			if (stackSize <= 0 || stackSize > stack.length)
				return 0;
			return stack[--stackSize];
		}
	}

}
