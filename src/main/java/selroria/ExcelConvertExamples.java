package selroria;

import com.solvalio.office.ExcelConvertOptions;
import com.solvalio.office.ExcelDocument;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;

import java.awt.Dimension;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ExcelConvertExamples {
	/**
	 * Each example builds its own ExcelDocument, and any exception stops all the examples after
	 * it.
	 */
	public static void main(String[] args) throws IOException, OfficeException, PDFException {
		//Convert workbook to PDF
		saveWorkbookAsPdf("input.xlsx", "workbook.pdf");
		
		//Convert specific worksheets
		saveEvenSheets("input.xlsx", "evenNumberedWorksheets.pdf");
		saveFirstSheet("input.xlsx", "sheet1.pdf");
		
		//Display the worksheets in reverse order
		saveSheetsReversed("input.xlsx", "sheet3First.pdf");
		
		//Each sheet in its 'own' PDF
		saveEachSheetSeparately("input.xlsx");

		//Change the output pdf page size
		saveWithPageSizes("input.xlsx");
	}
	
	/**
	 * Save the same workbook, but with several page sizes
	 * @param inputPath - path to the excel file
	 * @throws IOException
	 * @throws OfficeException 
	 * @throws PDFException 
	 */
	private static void saveWithPageSizes(String inputPath) throws IOException, OfficeException, PDFException {	
		//Set up the converter
		ExcelConvertOptions options = new ExcelConvertOptions();
		
		//Set the worksheets to be converted to pdf to legal Landscape pagesize
		options.setPageSizeOverride(new Dimension(612, 1008));
		// 612x1008 points is legal size in portrait (8.5x14 inches at 72 points per inch);
		// landscape comes from this separate override.
		options.setPageOrientationOverride(ExcelConvertOptions.PageOrientation.Landscape);
		ExcelDocument excelDoc = new ExcelDocument(inputPath, options);
		excelDoc.saveAsPDF("legalLandscape.pdf");
		
		//Set it to A4 Landscape size
		float width = 595.27563f;
		float height = 841.8898f;
		// A4 is 595.28x841.89 points, which rounds to 595x842. The options object is reused, so
		// Landscape still applies.
		options.setPageSizeOverride(new Dimension(Math.round(width), Math.round(height)));
		excelDoc = new ExcelDocument(inputPath, options); 
		excelDoc.saveAsPDF("A4Landscape.pdf");
		
		//And a final conversion.  This time Real simple Letter Landscape
		options.setPageSizeOverride(ExcelConvertOptions.PageSize.Letter.toDimension());
		// Orientation is still Landscape from the first override; only the page size changes here.
		excelDoc = new ExcelDocument(inputPath, options);
		excelDoc.saveAsPDF("letterLandscape.pdf");
	}

	/**
	 * Shows how to convert each sheet to its own file.
	 * @param inputPath - path to the excel file
	 * @throws IOException
	 * @throws PDFException
	 * @throws OfficeException
	 */
	private static void saveEachSheetSeparately(String inputPath) throws IOException, PDFException, OfficeException {
		ExcelConvertOptions options = SampleConverterPanel.createExcelOptions();
		ExcelDocument excelDoc = new ExcelDocument(inputPath, options);
		List<String> sheetNames = excelDoc.getWorkSheetNames();
		// One document serves every sheet; each pass replaces the selection from the pass before.
		for (String sheetName : sheetNames) {
			//Convert only the current worksheet to pdf
			excelDoc.setWorksheetsToConvert(Collections.singletonList(sheetName));
			// The file name is the sheet name, so a sheet named Sales is written to Sales.pdf in
			// the working directory.
			excelDoc.saveAsPDF(sheetName + ".pdf");
		}
	}

	/**
	 * Reverse the list of sheets to be converted.
	 * @param inputPath - path to the excel file
	 * @throws IOException
	 * @throws OfficeException
	 * @throws PDFException
	 */
	private static void saveSheetsReversed(String inputPath, String outputPath) throws IOException, OfficeException, PDFException {
		ExcelDocument excelDoc = new ExcelDocument(inputPath, SampleConverterPanel.createExcelOptions());
		List<String> sheets = excelDoc.getWorkSheetNames();
		
		//reverse the sheets
		Collections.reverse(sheets);
		// The list order sets the page order: sheets A,B,C are written as C,B,A.
		excelDoc.setWorksheetsToConvert(sheets);
		
		//save
		excelDoc.saveAsPDF(outputPath);
	}

	/**
	 * Save the workbook as pdf
	 * @param inputPath - path to the excel file
	 * @param outputPath - path to output pdf file
	 * @throws IOException
	 * @throws OfficeException
	 * @throws PDFException
	 */	
	private static void saveWorkbookAsPdf(String inputPath, String outputPath) throws IOException, OfficeException, PDFException {
		ExcelDocument excelDoc = new ExcelDocument(inputPath, SampleConverterPanel.createExcelOptions());
		excelDoc.saveAsPDF(outputPath);
	}
	
	/**
	 * Convert even-numbered only worksheets worksheet to pdf.
	 * @param inputPath - path to the excel file
	 * @param outputPath - path to output pdf file
	 * @throws IOException
	 * @throws OfficeException 
	 * @throws PDFException 
	 */
	private static void saveEvenSheets(String inputPath, String outputPath) throws IOException, OfficeException, PDFException {
		//Create the document
		ExcelDocument excelDoc = new ExcelDocument(inputPath, SampleConverterPanel.createExcelOptions());
		
		//Get the worksheet names, and create a list to hold the list of worksheets to convert.
		List<String> sheets = excelDoc.getWorkSheetNames();
		List<String> toConvert = new ArrayList<>();
		
		//Loop through the sheets names
		int i = 1;
		// Counting from 1 keeps the 2nd, 4th, ... sheets: from A,B,C,D only B and D are kept. A
		// one-sheet workbook leaves the list empty.
		for (String sheetName : sheets) {
			//Worksheets location starting from 1, not from 0
			if (i % 2 == 0) {
				toConvert.add(sheetName);
			}
			
			i++;
		}

		//Give the converter the list of sheets to convert
		excelDoc.setWorksheetsToConvert(toConvert);
		
		//Save to pdf
		excelDoc.saveAsPDF(outputPath);		
	}

	/**
	 * Convert only the first worksheet to pdf.
	 * @param inputPath - path to the excel file
	 * @param outputPath - path to output pdf file
	 * @throws IOException
	 * @throws OfficeException 
	 * @throws PDFException 
	 */
	private static void saveFirstSheet(String inputPath, String outputPath) throws IOException, OfficeException, PDFException {
		//Create the document 
		ExcelDocument excelDoc = new ExcelDocument(inputPath, SampleConverterPanel.createExcelOptions());
		
		//Get the names of all the worksheets, and get the first sheet in the workbook
		String firstSheet = excelDoc.getWorkSheetNames().get(0);
		// The get(0) above throws if the workbook reports no sheets.
		excelDoc.setWorksheetsToConvert(Arrays.asList(firstSheet));
		
		//And save
		excelDoc.saveAsPDF(outputPath);
	}
}
