package com.solvalio.font3;

import com.solvalio.font.desc.FontProgram;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared resource cache for CMaps, font resources and font programs.
 */
public class FontResources2 {
	/**
	 * Instances exist only to supply a Class for resource lookup, so paths resolve against this
	 * class's loader.
	 */
	private static class Anchor {};
	/**
	 * Soft references let cached entries be reclaimed under memory pressure; a cleared entry is
	 * rebuilt on the next request.
	 */
	private static Map<String, SoftReference<FontResource>> fontCache = null;
	private static Map<String, SoftReference<ToUnicodeCMap>> cmapCache;
	private static Map<String,SoftReference<FontProgram>> programCache;
	
	private static Anchor holder = new Anchor();
	
	/**
	 * Return a parsed cmap
	 * @param registry the CMap registry
	 * @param ordering the CMap ordering
	 */
	public static ToUnicodeCMap getCMap( String registry, String ordering ) throws IOException, PDFException{
		// The path is built as registry-ordering-UCS2 under /cmaps, e.g. "Adobe" and "Japan1" give
		// "/cmaps/Adobe-Japan1-UCS2".
		return getCMapByPath("/cmaps/" + registry + "-" + ordering + "-UCS2");
	}

	/**
	 * Return a parsed cmap
	 * @param cmapPath internal jar file path to the cmap data
	 */
	public static ToUnicodeCMap getCMapByPath(String cmapPath) throws IOException, PDFException{
		ToUnicodeCMap toReturn = null;

		// The map is created lazily with no locking, so concurrent first calls can each create a
		// map and one can replace the other.
		if (cmapCache == null){
			cmapCache = new HashMap<String, SoftReference<ToUnicodeCMap>>();
		}

		SoftReference<ToUnicodeCMap> ref = cmapCache.get(cmapPath);

		if (ref != null){
			toReturn = ref.get();
		}

		// A missing key and a reference cleared by the collector both lead here and cause a fresh
		// read.
		if (toReturn == null){
			toReturn = readCMap(cmapPath);
		}

		return toReturn;
	}

	/**
	 * Returns null when no resource exists at the path; nothing is cached in that case, so every
	 * later lookup retries.
	 */
	private static ToUnicodeCMap readCMap(String cmapPath) throws IOException, PDFException{
		ToUnicodeCMap cmap = null;

		InputStream openStream = holder.getClass().getResourceAsStream(cmapPath);
		if( openStream != null ) {
			cmap = new ToUnicodeCMap(openStream, true);
			SoftReference<ToUnicodeCMap> cmapRef = new SoftReference<ToUnicodeCMap>(cmap);

			cmapCache.put(cmapPath, cmapRef);
			// The stream is closed only after a successful parse; if the constructor throws, it
			// stays open.
			openStream.close();
		}

		return cmap;
	}

	public static FontResource getFontResource( String fontPath) throws IOException, PDFException{
		FontResource toReturn = null;

		if (fontCache == null){
			fontCache = new HashMap<String, SoftReference<FontResource>>();
		}

		SoftReference<FontResource> ref = fontCache.get(fontPath);
		if (ref != null){
			toReturn = ref.get();
		}

		if (toReturn == null){
			toReturn = createFontResource(fontPath);
		}

		return toReturn;
	}

	private static FontResource createFontResource(String fontPath) throws IOException, PDFException{
		FontResource resource = new FontResource(fontPath);

		SoftReference<FontResource> ref = new SoftReference<FontResource>(resource);

		fontCache.put(fontPath, ref);
		return resource;
	}
	
	/**
	 * Load a font program from within the library. 
	 */
	public static FontProgram loadFontProgram(String path, boolean for3D, char[] chars, FontProgram oldProgram ) throws Exception{
		if (programCache == null){
			programCache = new HashMap<String, SoftReference<FontProgram>>();
		}
		
		FontProgram toReturn = null;
		
		// The cache key is the path alone, so only programs without a parent are shared from it.
		SoftReference<FontProgram> ref = programCache.get(path);
		
		if (ref != null && !for3D){
			toReturn = ref.get();
		}
		
		if (toReturn == null){
			InputStream openStream = holder.getClass().getResourceAsStream(path);
			if( openStream != null ) {
				toReturn = FontProgram.open(ByteBuffer.wrap(StreamUtils.readFully(openStream)), null);
				
				// Glyphs are merged only into a freshly parsed program, which is then kept out of
				// the shared cache.
				if (for3D){
					toReturn.setParent(oldProgram, chars);
				} else {
					programCache.put(path, new SoftReference<FontProgram>(toReturn));
				}
			}
		}
		
		return toReturn;
	}
}
