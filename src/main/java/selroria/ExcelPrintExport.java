package selroria;

import com.solvalio.office.ExcelDocument;

public class ExcelPrintExport {
	public static void main(String[] args) {
		// If the default-printer call throws, the named-printer call is skipped and the error is
		// only printed.
		try {
			//First set up the converter
			ExcelDocument excelDoc = new ExcelDocument("input.xlsx", SampleConverterPanel.createExcelOptions());
			
			// Print using the default printer.
			excelDoc.printToDefaultPrinter(null);
			
			//Print to a specific printer.
			excelDoc.print("my printer", null);			
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
