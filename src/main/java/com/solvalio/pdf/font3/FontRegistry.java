/*
 * Holds the font providers that font lookups search, in two layers. The first layer is a static
 * list shared by all registries, holding a LocalFontSet and a Standard14FontSet. The second is a
 * per-instance list of two AcroFormFontList providers built from the registry's source document.
 * Every lookup method except findGlobalProvider and printProviders first calls initLocalProviders,
 * which also runs the one-time global setup. Results come from walking the local providers and
 * then the global ones; findProvider is the exception and checks global first.
 */
package com.solvalio.pdf.font3;

import com.solvalio.rb.document.PDFDocumentBase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class FontRegistry {
	/**
	 * Shared by every FontRegistry in the process, and also used as the lock that guards its own
	 * initialization.
	 */
	private static List<FontProvider> globalProviders = new LinkedList<FontProvider>();
	private static boolean globalInitialized = false;

	private PDFDocumentBase fontSource;
	private List<FontProvider> localProviders = new LinkedList<FontProvider>();
	private boolean localInitialized=false;

	/**
	 * With reinitialize false, only the first call builds the list. With true, the list is cleared
	 * and rebuilt. If a constructor throws, the trace is printed and the flag is still set, so a
	 * partial list stays; for example, if Standard14FontSet fails, only the LocalFontSet remains.
	 */
	public static void initGlobalProviders(boolean reinitialize) {
		synchronized (globalProviders) {
			if (globalInitialized && !reinitialize)
				return;

			globalProviders.clear();

			try {
				LocalFontSet localFonts = new LocalFontSet();
				globalProviders.add(localFonts);

				globalProviders.add(new Standard14FontSet());

			} catch (Throwable t) {
				t.printStackTrace();
			}

			globalInitialized = true;
		}
	}

	/**
	 * Does not trigger initialization, so before initGlobalProviders has run the list is empty and
	 * this returns null.
	 */
	public static FontProvider findGlobalProvider(String providerName) {
		for (FontProvider provider : globalProviders) {
			if (provider.getName().equals(providerName))
				return provider;
		}

		return null;
	}

	/**
	 * Global providers are checked before local ones, so a global provider with the same name
	 * hides a local one.
	 */
	public FontProvider findProvider(String providerName) {
		initLocalProviders();

		for (FontProvider provider : globalProviders) {
			if (provider.getName().equals(providerName))
				return provider;
		}

		for (FontProvider provider : localProviders) {
			if (provider.getName().equals(providerName))
				return provider;
		}

		return null;
	}

	/**
	 * Package-private. No providers are created here; they are built lazily on the first lookup.
	 */
	FontRegistry(PDFDocumentBase sourceDoc) {
		this.fontSource = sourceDoc;
	}

	/**
	 * Global setup runs first. localInitialized makes the two document-backed providers get added
	 * only once per registry.
	 */
	private void initLocalProviders() { 
		initGlobalProviders(false);

		synchronized (localProviders) {
			if (localInitialized)
				return;
			
			localProviders.clear();

			localProviders.add(new AcroFormFontList(fontSource, true));
			localProviders.add(new AcroFormFontList(fontSource, false));
			
			localInitialized = true;
		}
	}

	/**
	 * The global providers are shared, so this disposes them for every registry. globalInitialized
	 * stays true, so only initGlobalProviders(true) rebuilds them.
	 */
	public void disposeProviders() {
		for (FontProvider fp : localProviders) {
			fp.dispose();
		}

		for (FontProvider fp : globalProviders) {
			fp.dispose();
		}
	}

	public void printProviders() {
		for (FontProvider fp : localProviders) {
			System.out.printf(" %s : %s, %d fonts\n", fp.getName(), fp.getDescription(), fp.getFonts().size());
		}

		for (FontProvider fp : globalProviders) {
			System.out.printf(" %s : %s, %d fonts\n", fp.getName(), fp.getDescription(), fp.getFonts().size());
		}

		System.out.println();
	}

	/**
	 * Runs four passes: every provider with the last argument true, local then global, and then
	 * every provider again with false. A true-pass match in a global provider therefore wins over
	 * a match that a local provider gives only with false.
	 */
	public FontSource findFont(Set<Character> chars, String fontName, boolean bold, boolean italic) {
		initLocalProviders();
		
		FontSource match = null;

		for (FontProvider provider : localProviders) {
			match = provider.findFont(fontName, bold, italic, chars, true);
			if (match != null)
				return match;
		}

		for (FontProvider provider : globalProviders) {
			match = provider.findFont(fontName, bold, italic, chars, true);
			if (match != null)
				return match;
		}

		for (FontProvider provider : localProviders) {
			match = provider.findFont(fontName, bold, italic, chars, false);
			if (match != null)
				return match;
		}

		for (FontProvider provider : globalProviders) {
			match = provider.findFont(fontName, bold, italic, chars, false);
			if (match != null)
				return match;
		}

		return null;
	}

	/**
	 * Concatenates the per-provider results, local first; a font reported by two providers appears
	 * twice.
	 */
	public List<FontSource> listFonts(Set<Character> chars) {
		initLocalProviders();
		
		List<FontSource> matches = new ArrayList<FontSource>();

		for (FontProvider provider : localProviders) {
			matches.addAll(provider.listFonts(chars));
		}

		for (FontProvider provider : globalProviders) {
			matches.addAll(provider.listFonts(chars));
		}

		return matches;
	}

	public List<FontSource> listFontsForChar(Character c) {
		initLocalProviders();
		
		List<FontSource> matches = new ArrayList<FontSource>();

		for (FontProvider provider : localProviders) {
			matches.addAll(provider.listFontsForChar(c));
		}

		for (FontProvider provider : globalProviders) {
			matches.addAll(provider.listFontsForChar(c));
		}

		return matches;
	}

}
