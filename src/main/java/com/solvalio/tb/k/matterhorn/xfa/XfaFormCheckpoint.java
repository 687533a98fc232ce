/*
 * Reports a document whose XFA configuration requires dynamic rendering. On each visit it reads
 * the AcroForm XFA entry, locates the config packet, and walks down through the config, acrobat,
 * acrobat7 and dynamicRender elements. A dynamicRender value equal to required, in any letter
 * case, adds one failure with page -1 and no rectangle. Only document-level data is read, so every
 * visit on the same document gives the same outcome.
 */
package com.solvalio.tb.k.matterhorn.xfa;

import com.solvalio.db.compliance.ComplianceCheck;
import com.solvalio.db.document.DocumentProvider;
import com.solvalio.db.document.PageInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.field.AcroForm;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.drawing.RectangleItem;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.PageHandler;
import com.solvalio.xml.Attributes2;

import java.io.IOException;

public class XfaFormCheckpoint extends Check implements PageHandler, ComplianceCheck {
	
	private static XfaFormCheckpoint instance = new XfaFormCheckpoint ();
	
	public static XfaFormCheckpoint getXfaCheckpoint () {
		return instance;
		}

	@Override
	public void visit(CanvasContext canvas) throws PDFException,
					ConformanceException {

		// Documents without an AcroForm, an AcroForm dictionary or an XFA entry pass silently.
		AcroForm acroForm = (AcroForm) canvas.getDocument().sourceDocument.getAcroForm();

		if (acroForm == null)
			return;

		PdfDictionary acroFormDict = acroForm.getAcroFormDict();

		if (acroFormDict == null)
			return;

		PdfObject xfa =
			acroFormDict.getResolved("XFA");

		if (xfa == null)
			return;

		Attributes2 config = null;
		
		// XFA is either an array of packet name and stream pairs, from which only the config
		// stream is parsed, or a single stream holding the whole XFA document, from which the
		// config child is taken.
		if (xfa instanceof PdfArray) {
			config = new Attributes2("config");
			PdfArray xfaArray = (PdfArray) xfa;
			PdfStream xfastream = findNamedChild(xfaArray, "config");
			
			// the XFA array may have no config packet
			if (xfastream == null)
				return;
			
			try {
				config.load(xfastream.getDecodedStream());
				}
			catch (IOException e) {
				// Read failures are turned into a PDFException that carries only a fixed message.
				throw new PDFException("Error reading XFA form.");
				}
			}
		else {
			try {
				Attributes2 xfaxml = new Attributes2();
				xfaxml.load(((PdfStream) xfa).getDecodedStream());
			
				config = xfaxml.getChild("config");
				}
			catch (IOException e) {
				throw new PDFException("Error reading XFA form.");
				}
			}

		// A missing element at any level of the chain ends the check with no failure.
		if (config == null)
			return;
		
		Attributes2 acrobat = config.getChild("acrobat");
		
		if (acrobat == null)
			return;
		
		Attributes2 acrobat7 = acrobat.getChild("acrobat7");
		
		if (acrobat7 == null)
			return;
		
		Attributes2 dynamicRender = acrobat7.getChild("dynamicRender");
		
		// The comparison ignores case, so values such as Required or REQUIRED also fail.
		if (dynamicRender != null && "required".equalsIgnoreCase(dynamicRender.getValue ())) {
			reportFailure ("File contains the dynamicRender element with value 'required'.", canvas);
			}
		}
	
	// the XFA array alternates packet names and packet streams
	private static PdfStream findNamedChild (PdfArray xfaEntries, String name) throws PDFException {
		// Steps by two over the name slots and returns the stream that follows the first name
		// equal to the requested one. Returns null when that name is last in the array or is not
		// followed by a stream. For example, the array [preamble, s0, config, s1] returns s1 at i
		// = 2.
		for (int i = 0; i < xfaEntries.size (); i+=2) {
			if (StringUtil.equals ((Object) ((PdfString) xfaEntries.getResolved (i)).getText (), (Object) name)) {
				return ((i + 1) < xfaEntries.size () && xfaEntries.getResolved (i+1) instanceof PdfStream) ? (PdfStream) xfaEntries.getResolved (i+1) : null;
				}
			}
		
		return null;
		}

	@Override
	public String getConformanceLevel() {
		return "File contains the dynamicRender element with value 'required'.";
		}
	
	@Override
	public String getTitle () {
		return "PDF/UA Matterhorn 25-001";
		}

	@Override
	public String getCheckpointName() {
		return "PDF/UA Matterhorn Checkpoint 25: XFA";
		}
	
	protected void reportFailure (String msg, CanvasContext canvas) {
		addFailure (msg, canvas, false);
		}

	protected void addFailure (String msg, CanvasContext canvas, boolean hide) {
		canvas.getOptions ().addResult (createFailure (msg, canvas, hide));
		}

	protected PageInfo createFailure (String msg, CanvasContext canvas, boolean hide) {
		// Results carry page -1 and a null location, because the finding belongs to the document
		// rather than to a page region.
		return new RectangleItem (getCheckpointName(), msg, -1, null, hide, this);
	}

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
		}
	
	@Override
	public boolean check(DocumentProvider provider) {
		return equals(provider.getModel());
	}	
	
}
