package com.solvalio.tb.pdfua.docprefs;

import com.solvalio.db.document.PageInfo;
import com.solvalio.db.compliance.ComplianceCheck;
import com.solvalio.db.document.DocumentProvider;
import com.solvalio.graphics.DocumentUtils;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.drawing.RectangleItem;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.PageHandler;

import java.io.File;
import java.io.IOException;

/**
 * PDF/UA checkpoint 07 - Document Preferences
 * 
 * The DisplayDocTitle entry, if set to true, indicates that the window title bar should display 
 * the document title taken from the Title entry of the document information dictionary. 
 * If the DisplayDocTitle entry is set to false or is absent, the document filename is displayed.
 */
public class DocTitleCheckpoint extends Check implements PageHandler, ComplianceCheck {
	
	
	/**
	 * Eagerly created singleton; check(DocumentProvider) compares the provider's model against
	 * this object.
	 */
	private static final DocTitleCheckpoint INSTANCE = new DocTitleCheckpoint();

	
    /**
     * Accessor for PDF/UA checkpoint 07 singleton. 
     * 
     * @return singleton instance of PDF/UA checkpoint 07
     */
    public static DocTitleCheckpoint getInstance () {
		return INSTANCE;
	}

	@Override
	/**
	 * Verifies if the document catalog dictionary contains a ViewerPreferences entry 
	 * for which the DisplayDocTitle is present and is set to true.
	 */
	public void visit(CanvasContext h) throws PDFException,
			ConformanceException {
		// Every outcome other than a true boolean adds exactly one failure: missing dictionary,
		// missing key, false value, or non-boolean value.
		PdfDictionary catalog = h.getDocument().catalog;
		PdfObject viewerPrefs = catalog.getResolved("ViewerPreferences");
		
		// A ViewerPreferences entry that resolves to anything other than a dictionary is treated
		// as absent.
		if(viewerPrefs instanceof PdfDictionary){
			PdfObject displayTitle = ((PdfDictionary)viewerPrefs).getResolved("DisplayDocTitle");
			
			// Returning here keeps a missing key from also being reported as an invalid type.
			if(displayTitle == null){
				reportFailure("ViewerPreferences dictionary of the Catalog dictionary does not contain DisplayDocTitle key.", h);
				return;
			}
			
			//verify display doc title value
			if(displayTitle instanceof PdfBoolean){
				//verify value
				if(!((PdfBoolean)displayTitle).getValue())
					reportFailure("ViewerPreferences dictionary of the Catalog dictionary " + 
							"contains DisplayDocTitle key with a value of false.", h);
			} else {
				reportFailure("ViewerPreferences dictionary of the Catalog dictionary " + 
						"contains DisplayDocTitle key with an invalid value type.", h);
			}
			
		} else {
			reportFailure("ViewerPreferences dictioanry is not present.", h);
		}
	}

	/**
	 * Failures from this check are always errors, never warnings.
	 */
	protected void reportFailure(String description, CanvasContext f) {
		addFailure(description, f, false);	
	}
	
	protected void addFailure(String description, CanvasContext f,
			boolean warning) {
		f.getOptions().addResult(createFailure(description, f, warning));
	}
	
	protected PageInfo createFailure(String description,
			CanvasContext f, boolean warning) {
		
		// Page index -1 and null bounds: the issue belongs to the whole document, not to a page
		// region.
		return new RectangleItem(getCheckpointName(), description, -1, null, warning, this);
	}
	
	public String getCheckpointName() {
		return "PDF/UA Matterhorn Checkpoint 07";
	}
	
	
	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Checkpoint 07";
	}
	
	public void check(Visitor v) {
		v.visit(this);
	}
	
	public boolean check(DocumentProvider v) {
		// True when the provider's model equals this checkpoint.
		return this.equals(v.getModel());
	}

	@Override
	/**
	 * Return the conformance level applied from this check. Text value.
	 */
	public String getConformanceLevel() {
		return getTitle();
	}
	
	/**
	 * For each PDF in the input folder whose DisplayDocTitle is true, writes three variants: key
	 * set to false, key removed, and ViewerPreferences removed. The edits accumulate, so each
	 * later file also carries the earlier changes.
	 */
	public static void fixDisplayDocTitles(String[] args) throws PDFException, IOException {
		ProcessDocument.checkLicense("YOUR-LICENSE-KEY");

		String testData="C:\\devco\\testData\\edits";
		
		String testData2="C:\\devco\\testData\\pdfua";

		File testDir=new File(testData);
		File[] children = testDir.listFiles();

		for (File f : children){
			if (f.getName().endsWith(".pdf")){
				try {
					ProcessDocument pr = new ProcessDocument(f.getAbsolutePath(), null);
					PdfDictionary namedDestDict = DocumentUtils.getNamedDestinations(pr);

					PdfObject viewerPrefs = namedDestDict.getResolved("ViewerPreferences");
					if (viewerPrefs instanceof PdfDictionary){
						PdfDictionary viewerPrefsDict = (PdfDictionary)viewerPrefs;
						PdfObject displayTitle = viewerPrefsDict.getResolved("DisplayDocTitle");
						if (displayTitle == null){
							System.out.println("NO DISPLAY DOC TITLE: " + f.getName());
						} else {
							if (displayTitle instanceof PdfBoolean){
								if(!((PdfBoolean)displayTitle).getValue()){
									System.out.println("DUISPLAY DO TITLE IS FALSE: " + f.getName());
								} else {
									viewerPrefsDict.putEntry("DisplayDocTitle", new PdfBoolean(false));
									// Output names are fixed, so each qualifying input overwrites
									// the files written for the previous one.
									pr.writeFile(testData2 + "\\DisplayTitleFalse.pdf");

									viewerPrefsDict.removeIgnoreCase("DisplayDocTitle");
									pr.writeFile(testData2 + "\\DisplayTitleNotPresent.pdf");

									namedDestDict.removeIgnoreCase("ViewerPreferences");
									pr.writeFile(testData2 + "\\NoViewerPrefsDict.pdf");
								}

							} else {
								System.out.println("WHACK!!!!!!!!! " + f.getName());
							}
						}
					}
				} catch (PDFException e) {
				}
			}
		}



	}
}
