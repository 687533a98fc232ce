package com.solvalio.pdf;

import com.solvalio.pdf.ui.PrintDialogController;
import com.solvalio.pdf.ui.PrintSettings2;
import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.Attributes2;

import java.util.List;

/**
 * Class that provides ways to serialize and deserialize printer settings to XML
 * 
 *
 */
public class PrintDefaults{

	/**
	 * XMLKey for printer defaults parent node
	 */
	public static final String XMLKEY_PRINT_DEFAULTS = "PrintDefaults"; //$NON-NLS-1$
		
	private PrintDefaults(){
		
	}
	
	/**
	 * Exports the printer defaults to an XML string
	 */
	public static String toXMLString(){
		
		Attributes2 attrs = new Attributes2(XMLKEY_PRINT_DEFAULTS); 
				
		// Writes one child element per saved setting, in list order.
		for (int i = 0; i < PrintDialogController.savedPrinterSettings.size(); i++) {
			PrintSettings2 ps = PrintDialogController.savedPrinterSettings.get(i);
			attrs.addChild(ps.toSettings());
		}
				
		return(attrs.toString());
	}

	/**
	 * Fills the printer defaults list using the provided XML String
	 * @param printSettings XML String representing the printer defaults
	 */
	public static void setFromXML(String printSettings) {

		Attributes2 attrs = new Attributes2();
		attrs.parse( printSettings );
		
		List children = attrs.getChildren();
		
		// Entries are appended to the existing saved list, which is not cleared first, so loading
		// the same XML twice adds each setting twice.
		for (int i = 0; i < children.size(); i++) {
			Attributes2 printerSettings = (Attributes2) children.get(i); 
			
			try {
				PrintSettings2 ps = new PrintSettings2(printerSettings.toString());
				 PrintDialogController.savedPrinterSettings.add(ps);
			} catch (Exception e) {
				// A child that fails to parse is logged and skipped, and the others still load.
				LicenseValidator.logThrowable(e);
			}
		}

	}
}
