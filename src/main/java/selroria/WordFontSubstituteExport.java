package selroria;

import com.solvalio.office.WordConvertOptions;
import com.solvalio.office.WordDocument;

public class WordFontSubstituteExport {
	public static void main(String[] args) {
		try {
			// These are fresh default options, not createWordOptions, so only the substitutions
			// below are set.
			WordConvertOptions options = new WordConvertOptions();
			//Replace Calibri with Carlito.
			options.setFontSubstitute("Calibri", "Carlito", false);
			
			//Same with cambria
			options.setFontSubstitute("Cambria", "Caladea", false);
			
			//Substitute Symbol with SymbolNeu and Arial with Liberation Sans
			options.setFontSubstitute("Symbol", "SymbolNeu", false);
			options.setFontSubstitute("Arial", "Liberation Sans", false);
			
			//Do the same with Times new roman.  Change Times New Roman to Liberation Serif. 
			options.setFontSubstitute("Times New Roman", "Liberation Serif", false);
			
			//Substitute Symbol, Georgia and Wingdings
			options.setFontSubstitute("Symbol", "SymbolNeu", false);			
			options.setFontSubstitute("Georgia", "Gelasio", false);
			options.setFontSubstitute("Wingdings", "URWDings", false);
			
			// The options are passed in here, so every substitution must already be set before
			// this line.
			WordDocument wordDoc = new WordDocument("input.doc", options);
			wordDoc.saveAsPDF("output.pdf");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
