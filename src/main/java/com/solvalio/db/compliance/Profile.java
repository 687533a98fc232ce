/*
 * Abstract base of every profile. It holds three check lists (content, structure and post) that
 * subclasses fill, and declares package-private verify and isStrict, so only classes in this
 * package can call or override them. getSignatureInfo defaults to null, which makes the signed
 * verification path reject documents that already carry signatures.
 */
package com.solvalio.db.compliance;

import com.solvalio.tb.pdfx.checks.ComplianceCheck;
import com.solvalio.tb.operators.OperatorCheck;
import com.solvalio.tb.k.pdfx.PdfxCheck;
import com.solvalio.db.PreflightListener;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.pdf.PDFException;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public abstract class Profile {

	/**
	 * Returns a new list holding one fresh instance of each of the sixteen profiles in fixed
	 * order; elements are typed Object, so callers must cast.
	 */
	public static List<Object> getAllProfiles() { 
		List<Object> profileList = new Vector<Object>();
		
		profileList.add(new PdfA1aProfile());
		profileList.add(new Pdfa1bVerifier());
		profileList.add(new PdfA2bVerifier());
		profileList.add(new PdfA2uProfile());
		profileList.add(new PdfA3bVerifier());
		profileList.add(new PdfA3uProfile());
		profileList.add(new ZugferdProfile());
		profileList.add(new PdfX1aVerifier());
		profileList.add(new PdfX1aProfile());
		profileList.add(new PdfUaProfile());
		profileList.add(new PdfX3_2002Profile());
		profileList.add(new PdfX3_2003Profile());
		profileList.add(new PdfX4Profile());
		profileList.add(new Pdfx4pVerifier());
		profileList.add(new Pdfx5gVerifier());
		profileList.add(new PdfX5gpProfile());

		return profileList;  
	}	

	/**
	 * Empty defaults; subclasses such as PdfX4Profile replace them with their own lists in their
	 * constructors.
	 */
	protected List<ComplianceCheck> contentChecks = new ArrayList<ComplianceCheck>();
	protected List<PdfxCheck> structureChecks = new ArrayList<PdfxCheck>();
	protected List<OperatorCheck> postChecks = new ArrayList<OperatorCheck>();
	
	public abstract String getName();
	public abstract String getDescription();

	abstract ErrorHandler verify(PdfaDocument doc, PreflightListener listener) throws PDFException;
	abstract boolean isStrict();
	
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * With null here, verifySigned throws whenever the document already has signatures.
	 */
	public ComplianceOptions2 getSignatureInfo() {
		return null;
	}
}
