/*
 * Builds a CID-keyed font from a font program and parsed FontInfo. First it picks a CID-to-glyph
 * mapper from the CIDToGIDMap entry: a stream becomes a BufferCharMap of 16-bit values, and
 * anything else becomes an IdentityMapper. The encoding is a CompositeEncoding for a TrueType
 * program when neither fontProgram nor altProgram is set, and a FontEncoding2 otherwise. A
 * FontInstance engine then ties program, encoding and size together. deriveFont copies the current
 * metrics into a FontDimensions and uses the private constructor, which derives a new engine from
 * the existing one for the new size and a cloned encoding.
 */
package com.solvalio.font3;

import com.solvalio.font.desc.FontProgram;
import com.solvalio.font.desc.TrueTypeFont;
import com.solvalio.font.embed.BufferCharMap;
import com.solvalio.font.embed.CharMapper;
import com.solvalio.font.embed.CompositeEncoding;
import com.solvalio.font.embed.FontEncoding2;
import com.solvalio.font.embed.IdentityMapper;
import com.solvalio.font.embed.TextEncoding;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;

public class CidFont extends CidFontBase {

	public CidFont( FontProgram prog, FontInfo fontInfo, float size )
			throws PDFException {

		super( fontInfo.baseFont, null, null, fontInfo.descriptorDict, fontInfo.metrics );

		CharMapper cm = null;

		// Check for a CID to GID map
		StringBuffer cidToGID = parseCidToGidMap( fontInfo.fontDict );
		// Null means no stream-valued entry, but the entry may still be a name; only the name
		// Identity sets cidFlag on this path.
		if( cidToGID == null ) {

			// Map to itself
			cm = new IdentityMapper();

			// An Identity CID to GID map sets the CID flag
			PdfObject obj = fontInfo.fontDict.getResolved( "CIDToGIDMap" );
			if( obj instanceof PdfName ) {
				PdfName name = (PdfName) obj;
				if( name.getText().equals( "Identity" ) ) {
					cidFlag = true;
				}
			}

		} else {
			// Use a map to match CIDs to GIDs
			cm = new BufferCharMap( cidToGID );
			cidFlag = true;
		}

		if( prog instanceof TrueTypeFont && fontInfo.fontProgram == null && fontInfo.altProgram == null ) {
			TrueTypeFont ttf = (TrueTypeFont) prog;
			// CompositeEncoding is built from the mapper, the info and the TrueType program
			// itself.
			encoding = new CompositeEncoding( cm, fontInfo, ttf );
		} else {
			encoding = new FontEncoding2( fontInfo, cm, false, fontInfo.charSet );
		}

		engine = new FontInstance( prog, this, encoding, size, fontInfo.charSet );

		setEmbedded( true );

	}

	//
	// Private constructor for use in derivation
	//

	private CidFont( String originalName, TextEncoding encoding,
			FontEngine engine, PdfReference pdfFontBase,
			FontDimensions dimensions, float size, boolean cidFlag ) {

		super( originalName, null, encoding, pdfFontBase, dimensions );

		// The engine passed in belongs to the source font; derive yields one bound to this font,
		// its encoding and the new size.
		this.engine = engine.derive( this, encoding, size );
		this.cidFlag = cidFlag;

		setEmbedded( true );

	}

	@Override
	public FontBase2 deriveFont( float size ) {

		FontDimensions dims = new FontDimensions();
		dims.width = defaultWidth;
		dims.ascent = ascent;
		dims.descent = descent;
		dims.index = fontIndex;
		dims.fontData = fontData;
		// The encoding is cloned so the derived font does not share an encoding object with this
		// one.
		return new CidFont( getFontName(), encoding.clone(), engine,
				getFontDict(), dims, size, cidFlag );
	}

	private static StringBuffer parseCidToGidMap( PdfDictionary fontDict )
			throws PDFException {

		StringBuffer cidToGIDMap = null;

		PdfObject obj = fontDict.getResolved( "CIDToGIDMap" ); //$NON-NLS-1$
		if( obj != null && obj instanceof PdfStream ) {

			PdfStream s = (PdfStream) obj;

			cidToGIDMap = new StringBuffer();

			// Each GID is a big-endian 16-bit value
			byte[] decodedData = s.getDecodedData();
			// Reads big-endian pairs and drops a trailing odd byte; bytes 0x01 0x2C append char
			// 0x012C, which is 300.
			for( int i = 0; i + 1 < decodedData.length; i += 2 ) {
				cidToGIDMap.append( (char) ( ( ( decodedData[ i ] & 0xff ) << 8 ) | ( decodedData[ i + 1 ] & 0xff ) ) );
			}
		}

		return cidToGIDMap;

	}

}
