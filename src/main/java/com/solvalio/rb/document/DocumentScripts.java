package com.solvalio.rb.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.NameTreeUtil;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;

import java.util.LinkedHashMap;

/**
 * This class is used to get the Java Scripts associated with a PDF document.
 * 
 */
public class DocumentScripts {
	// Dictionary from which to retrieve scripts.
	private PdfDictionary catalog;
	// LinkedHashMap of scripts information. Maps of names to scripts available
	private LinkedHashMap<String, JavaScriptAction> scripts;

	/**
	 * Creates a new DocumentScripts object.
	 * 
	 * @param catalog
	 *            Dictionary from which to retrieve scripts.
	 * @throws PDFException
	 */
	public DocumentScripts(PdfDictionary catalog) throws PDFException {
		// Get the catalog.
		this.catalog = catalog;

		// Initialize the scripts hash map.
		scripts = new LinkedHashMap<String, JavaScriptAction>();

		if (catalog != null) {
			// Extract all the JavaScript names.
			loadNames(catalog);
		}
	}

	/**
	 * Load JavaScript names from the supplied dictionary.
	 * 
	 * @param catalog
	 * @throws PDFException
	 */
	private void loadNames(PdfDictionary catalog) throws PDFException {
		// Get the names array.
		PdfArray names = (PdfArray) catalog.getResolvedExact("Names"); //$NON-NLS-1$

		// If one was found in the dictionary.
		if (names != null) {
			// Iterate over name and script pairs.
			for (int i = 0; i < names.size(); i += 2) {
				// Get the name.
				PdfString name = (PdfString) names.get(i);

				// Get the script object.
				JavaScriptAction script = null;

				if (names.size() > i + 1) {
					script = createScript(names.get(i + 1));

					// Pairs whose value holds no JS stream or string are dropped, and a repeated
					// name replaces the earlier script while keeping its first position.
					if (name != null && script != null) {
						// Map the name to the script.
						scripts.put(name.getText(), script);
					}
				}
			}
		}
	}

	/**
	 * Create the JavaScript based on the supplied PdfObject instance.
	 * 
	 * @param obj
	 * @return the script action, or null if the object holds no script
	 * @throws PDFException
	 */
	private JavaScriptAction createScript(PdfObject obj) throws PDFException {
		if (obj instanceof PdfDictionary) {
			PdfDictionary dicScript = (PdfDictionary) obj;

			// Get the script.
			PdfObject js = dicScript.getResolvedExact("JS");

			// If one was found.
			if (js != null) {
				if (js instanceof PdfStream) {
					return new JavaScriptAction(((PdfStream) js).getStreamText());
				} else if (js instanceof PdfString) {
					return new JavaScriptAction(js.getText());
				}
			}
		}

		return null;
	}

	/**
	 * Gets all available JavaScript for the underlying document. The keys of the LinkedHashMap are names and the values
	 * are JavaScriptAction instances.
	 * 
	 * @return All available JavaScript for a PDF document.
	 */
	public LinkedHashMap<String, JavaScriptAction> getScripts() {
		return scripts;
	}

	/**
	 * Sets the available javascript actions.
	 * 
	 * @param scripts
	 *            LinkedHashMap of scripts to set.
	 * @param catalog
	 *            Dictionary where to set the scripts into.
	 * @throws PDFException
	 */
	public void setScripts(LinkedHashMap<String, JavaScriptAction> scripts, PdfDictionary catalog) throws PDFException {
		this.scripts = scripts;
		// Clearing the stored tree makes the first addScript call create a fresh JavaScript tree
		// after the old one is removed.
		this.catalog = null;

		// Throws if catalog is null; an existing Names entry must be a dictionary or the cast
		// fails.
		if (((PdfDictionary) catalog.getResolvedExact("Names")) != null) {
			PdfDictionary dicNames = ((PdfDictionary) catalog.getResolvedExact("Names")); //$NON-NLS-1$
			dicNames.removeIgnoreCase("JavaScript"); //$NON-NLS-1$
		}

		for (String name : scripts.keySet()) {
			PdfDictionary dicAction = new PdfDictionary();

			dicAction.putEntry("JS", new PdfString(scripts.get(name).getScript())); //$NON-NLS-1$
			dicAction.putEntry("S", new PdfName("JavaScript")); //$NON-NLS-1$ //$NON-NLS-2$

			addScript(name, dicAction, catalog);
		}
	}

	public void addScript(String scriptName, PdfDictionary dicAction, PdfDictionary docCatalog) throws PDFException {
		// A JavaScript tree is created and registered under Names only on first use; later calls
		// add to the same tree.
		if (catalog == null) {
			PdfDictionary dicNames = (PdfDictionary) docCatalog.getResolvedExact("Names");
			if (dicNames == null) {
				dicNames = new PdfDictionary();
				docCatalog.addIndirect("Names", dicNames); //$NON-NLS-1$
			}
			catalog = new PdfDictionary();
			dicNames.addIndirect("JavaScript", catalog); //$NON-NLS-1$
		}

		NameTreeUtil.insertName(catalog, scriptName, dicAction);
	}
}
