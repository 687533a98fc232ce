/*
 * Prepares the document's PdfWriter for output and keeps one RenderSettings tied to the writer
 * most recently requested.
 */
package com.solvalio.tb.pdfua;

import com.solvalio.db.compliance.VersionedProfile;
import com.solvalio.writer2.PdfWriter;
import com.solvalio.tb.content.Context2;

public class RenderSettings {
	
	private PdfWriter settings;
	
	private static RenderSettings instance = null;

	public static void configure(Context2 context) {
		PdfWriter pdfWriter = (PdfWriter)context.getDocument().pdfDocument;

		pdfWriter.setFullRewrite(true);
		
		pdfWriter.setWriteMode(0);
		
		// Automatic versioning is turned off only when the context's database is a
		// VersionedProfile.
		if (context.getDatabase() instanceof VersionedProfile)
			pdfWriter.setAutoVersion(false);
		
		// Stream and security modes change only when the writer's version level is 2 or higher.
		if (pdfWriter.getVersionLevel() >= 2){
			pdfWriter.setStreamMode(1);
			pdfWriter.setSecurityMode(7);
		}   
		
	}
	
	public static RenderSettings getInstance(Context2 context) {
		PdfWriter pdfWriter = (PdfWriter)context.getDocument().pdfDocument;
			
		// The cached instance is replaced whenever the context's writer is a different object, so
		// alternating between documents rebuilds it each time.
		if(instance == null || instance.settings != pdfWriter){
			instance = new RenderSettings(pdfWriter);
		}
		
		return instance;
	}
	
	
	private RenderSettings(PdfWriter pdfWriter){
		settings = pdfWriter;
	}

}
