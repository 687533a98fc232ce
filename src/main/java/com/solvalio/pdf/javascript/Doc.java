package com.solvalio.pdf.javascript;

import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io.ListPageSelection;
import com.solvalio.pdf.io.PageRange;
import com.solvalio.pdf.io.PrintLayout;
import com.solvalio.pdf.io.FileDialogs;
import com.solvalio.pdf.io.PrintHelper;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.action.ActionUtil;
import com.solvalio.pdf.annotation.AnnotationFactory;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.form.AcroFormField;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.actions.ExtendedFileActionHandler;
import com.solvalio.pdf.actions.GotoAction;
import com.solvalio.pdf.actions.SubmitFormAction;
import com.solvalio.pdf.ui.DocumentPrintable;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.document.BasePage;
import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.viewer.document.FieldFactory;
import com.solvalio.rb.document.PageCoordinates;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.Attributes2;

import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.PageRanges;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.json.JsonParser;

/**
 * Doc is the JavaScript scriptable object that maps onto the underlying
 * PDF document.
 * <b>This is not all of the Doc object</b><br>
 * Note, not yet supported:<br>
 * getNthTemplate <br>
 */
public class Doc extends ScriptableObject {

	/**
	 * The document this script has a reference to.
	 */
	private PDFDocumentBase m_Doc;
	/**
	 * This is null when no viewer is attached. closeDoc, mailDoc, submitForm and gotoNamedDest
	 * then do nothing visible, and importAnFDF shows no dialog.
	 */
	private PdfViewerPanel m_ViewerBean;

	public void jsConstructor(Object doc) {
		// Rhino passes the constructor argument here, and it must be a PDFDocumentBase.
		m_Doc = (PDFDocumentBase) doc;
	}

	/* (non-Javadoc)
	 * @see org.mozilla.javascript.ScriptableObject#getClassName()
	 */
	public String getClassName() {
		return "Doc";
	}

	/**
	 * Returns a Field object with the specified name.
	 * @param field - the fully qualified name of the field and to retrieve.
	 * @return the corresponding Field object or null if not found.
	 */
	public Object jsFunction_getField(String field) {
		Object[] args = new Object[1];


		/*
		 * is it this simple?
		 */
		AcroFormField f = m_Doc.getAcroForm().getField(field);
		if (f != null) {
			args[0] = f;
		} else if (f == null && field.indexOf(".") > -1) {

			/*
			 * The name was not found as is; it may be a parent name followed by
			 * the index of one of its kids.
			 */
			try {
				// The part after the last dot is tried as a kid index, so "addr.2" returns kid 2
				// of "addr". The exact name is looked up first, so a field literally named
				// "addr.2" wins.
				int indexOfKid = Integer.parseInt(field.substring(field.lastIndexOf(".") + 1, field.length()));
				String parentName = field.substring(0, field.lastIndexOf("."));
				AcroFormField parent = m_Doc.getAcroForm().getField(parentName);
				if (parent != null && parent.getChildren().size() > indexOfKid) {
					/*
					 * return this kid.
					 */
					args[0] = (parent).getChildren().get(indexOfKid);
				}
			} catch (NumberFormatException e) {
				/*
				 * bad field name entirely.
				 */
			}
		}



		/*
		 * make it a native object and return it.
		 */
		if (args[0] != null) {
			// Every Context.enter is paired with Context.exit in finally, so the context count
			// stays balanced even if creating the object throws.
			Context cx = Context.enter();
			try {
				return cx.newObject(getParentScope(), "Field", args);
			} finally {
				Context.exit();
			}
		}



		/*
		 * Field names may carry surrounding whitespace that the caller does not.
		 * If trimming off the whitespace yields a match for a field name, return that field.
		 */
		if (!field.equals(field.trim())) {
			// Recursion runs at most once, because a trimmed name equals its own trim.
			return jsFunction_getField(field.trim());
		}


		LicenseValidator.debugPrint("Field '" + field + "' not found.");
		return null;
	}

	public String jsGet_URL() {
		/*
		 * the URL of this document
		 */
		return m_Doc.getPDFSource().getUrlString();
	}

	public Object jsFunction_getAnnots3D(Integer pageNum) {
		/*
		 * 3D annotations are not supported.
		 */
		return Undefined.instance;
	}

	public String jsFunction_getNthFieldName(Integer nthField) {
		// nthField must be from 0 up to numFields - 1.
		AcroFormField f = m_Doc.getAcroForm().getFields().get(nthField);
		return f.getName();
	}

	/**
	 * 
	 * @return a Boolean value whether actions will be run for the AcroForm.  
	 * true, field actions will run.  False, no field actions will run.
	 */
	public Boolean jsGet_calculate() {
		return Boolean.valueOf(m_Doc.isFormActionsEnabled());
	}

	/**
	 * Sets whether the document's form actions will be run.
	 * @param x
	 */
	public void jsSet_calculate(Boolean x) {
		m_Doc.setFormActionsEnabled(x.booleanValue());
	}

	/**
	 * 
	 * @return a representation of the document info object.
	 */
	public Object jsGet_info() {
		DocumentInfo di = m_Doc.getDocumentInfo();
		JsonParser p = new JsonParser(Context.enter(), this);

		StringBuilder sb = new StringBuilder("{");
		append(sb, "Title", di.getTitle());
		append(sb, "Author", di.getAuthor());
		append(sb, "Subject", di.getSubject());
		append(sb, "Keywords", di.getKeywords());
		append(sb, "Creator", di.getCreator());
		append(sb, "Producer", di.getProducer());
		append(sb, "CreationDate", di.getCreationDate().toString());
		append(sb, "ModDate", di.getModDate().toString());
		append(sb, "Trapped", di.getTrapped());
		try {
			String mdXML = di.getXMPMetadata("UTF-8");
			if (!StringUtil.isEmpty(mdXML)) {
				Attributes2 metaDataAttributes = new Attributes2();
				metaDataAttributes.parse(mdXML);

				/*
				 * get rdf:RDF, then each rdf:Description
				 */
				Attributes2 rdf = metaDataAttributes.findChild("rdf:RDF");
				if (rdf != null) {
					Collection<Attributes2> rdfDescrs = rdf.getChildren();
					for (Attributes2 rdfDescr : rdfDescrs) {
						if ("http://ns.adobe.com/pdfx/1.3/".equals(rdfDescr.getAttribute("xmlns:pdfx"))) {

							/*
							 * where we're looking pdfx:keysname
							 */
							Collection<Attributes2> kids = rdfDescr.getChildren();
							for (Attributes2 kid : kids) {
								String name = kid.getName();
								String value = kid.getValue();
								// The "pdfx:" prefix is stripped, so "pdfx:Company" becomes the
								// key "Company". A RuntimeException here is caught below, and the
								// entries already appended are kept.
								append(sb, name.substring("pdfx:".length()), value);
							}
						}
					}
				}
			}
		} catch (RuntimeException e) {
			// malformed metadata XML
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sb.append("}");

		try {
			// If the assembled text does not parse, the caller gets null instead of a partial
			// object.
			return p.parseValue(sb.toString());
		} catch (JsonParser.ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Appends the content to the info representation
	 * @param sb
	 * @param key
	 * @param value
	 */
	private void append(StringBuilder sb, String key, String value) {
		// Null values are left out, so the key is absent from the info object rather than null.
		if (value == null) {
			return;
		}

		// A length above 1 means an entry already follows the opening brace, so the separator only
		// goes between entries.
		if (sb.length() > 1) {
			sb.append(", ");
		}

		sb.append("\"" + key + "\":" + "\"" + escapeJson(value) + "\"");
	}

	/**
	 * Escapes quotes, backslashes and control characters so the value stays a valid JSON string.
	 */
	private static String escapeJson(String value) {
		StringBuilder escaped = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"' || c == '\\') {
				escaped.append('\\').append(c);
			} else if (c < 0x20) {
				escaped.append(String.format("\\u%04x", (int) c));
			} else {
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * 
	 * @return an Integer representing the number of general fields in this document
	 */
	public Integer jsGet_numFields() {
		return Integer.valueOf(m_Doc.getAcroForm().getFields().size());
	}

	/**
	 * 
	 * @return an Integer representing the number of pages in this document
	 */
	public Integer jsGet_numPages() {
		return Integer.valueOf(m_Doc.getPageCount());
	}

	public void jsFunction_calculateNow() {
		// A null field is passed rather than a specific one, the same as after resetting named
		// fields in resetForm.
		m_Doc.runFieldActions((AcroFormField) null);
	}

	public void jsFunction_closeDoc(Boolean stayResident) {
		/*
		 * without a viewer there is nothing to close.
		 */
		if (m_ViewerBean == null) {
			return;
		}

		boolean unload = true;
		if (stayResident != null && stayResident.booleanValue()) {
			unload = false;
		}

		// The viewer gets the stayResident flag, which is false when it is null or not given.
		m_ViewerBean.closeDocument(!unload);
	}

	/**
	 * import an fdf.
	 * If no path is given or the file does not exist, a file dialog
	 * is shown to pick the FDF file.
	 * 
	 */
	public void jsFunction_importAnFDF(String fdfUrl) {
		// The dialog is only offered when a viewer exists. Otherwise the path is handed on
		// unchanged.
		if ((StringUtil.isEmpty(fdfUrl) || !(new File(fdfUrl).exists())) && m_ViewerBean != null) {
			fdfUrl = FileDialogs.selectFilePath(m_ViewerBean, null, false, FileDialogs.MODE_OPEN, new String[] { "fdf" }, "fdf");
		}

		try {
			m_Doc.getAcroForm().importFdfFile(fdfUrl);
		} catch (PDFException e) {
			e.printStackTrace();
		}
	}

	public void jsFunction_mailDoc(Object oParams) {
		boolean allowed = false;

		// Anything other than a script object, or having no mail handler, makes this call do
		// nothing.
		if (oParams instanceof NativeObject && getEmailHandler() != null) {
			String to = (String) ((NativeObject) oParams).get("cTo");
			String cc = (String) ((NativeObject) oParams).get("cCc");
			String bcc = (String) ((NativeObject) oParams).get("cBcc");
			String subject = (String) ((NativeObject) oParams).get("cSubject");
			String body = (String) ((NativeObject) oParams).get("cMsg");




			/*
			 * if set to warn. Ask before mailing.
			 * but, if !allowPopups, no point in asking.
			 */
			if (!JavaScriptSettings.isMailDocWarn()) {
				allowed = true;
			} else if (JavaScriptSettings.isAllowPopups() && MessageDialog2.showConfirmDialog(m_ViewerBean,
					"Allow application to send email?", 0) == 0) {
				allowed = true;
			}

			if (allowed) {
				getEmailHandler().handleFile(to, cc, bcc, subject, body);
			}
		}
	}

	/**
	 * Prints the document.
	 * @throws PDFPermissionException
	 * @throws PrinterException
	 */
	public void jsFunction_print(NativeObject oParams) throws PDFPermissionException, PrinterException {
		boolean bUI = true; 
		int nStart = 0;
		int nEnd = m_Doc.getPageCount() - 1;
		boolean bShrinkToFit = false;
		boolean bPrintAsImage = false;
		boolean bReverse =  false;
		boolean bAnnotations = true;

		if (oParams != null) {
			bUI = oParams.get("bUI") instanceof Boolean ? ((Boolean)oParams.get("bUI")).booleanValue(): bUI;
			nStart = StringUtil.toInt(oParams.get("nStart"), nStart);
			nEnd = StringUtil.toInt(oParams.get("nEnd"), nEnd);
			bShrinkToFit = StringUtil.toBoolean(oParams.get("bShrinkToFit"), bShrinkToFit);
			bPrintAsImage = StringUtil.toBoolean(oParams.get("bPrintAsImage"), bPrintAsImage);
			bReverse = StringUtil.toBoolean(oParams.get("bReverse"), bReverse);
			bAnnotations = StringUtil.toBoolean(oParams.get("bAnnotations"), bAnnotations);
		}


		PrintSettings oPrintSetting = new PrintSettings();
		oPrintSetting.setPrintAnnotations(bAnnotations);
		oPrintSetting.m_ShrinkToMargins = bShrinkToFit;
		// The print settings stay on the document even if the permission check below throws or the
		// dialog is cancelled.
		m_Doc.setPrintSettings(oPrintSetting);


		/*
		 * print range.
		 */
		PrintRequestAttributeSet set = new HashPrintRequestAttributeSet();
		// Script page numbers are zero-based but PageRanges is one-based, so nStart 0 and nEnd 4
		// become pages 1 to 5. PageRanges rejects a lower bound below 1 or above the upper bound,
		// so that happens here before the permission check.
		set.add(new PageRanges(nStart + 1, nEnd + 1));
		PermissionChecks.ensurePrint(m_Doc);

		PrinterJob pjob=PrinterJob.getPrinterJob();

		/*
		 * use the source's file name as job name when there is one.
		 */
		if (!StringUtil.isEmpty(m_Doc.getPDFSource().getFileName())) {
			pjob.setJobName(m_Doc.getPDFSource().getFileName());
		}


		// With a dialog, printing only goes ahead if the user confirms it. Without one, it prints
		// straight away.
		if (bUI && pjob.printDialog(set) || !bUI) {
			PageFormat pageFormat = PrintHelper.createPageFormat(set, pjob);



			List<Integer> pages = new ArrayList<Integer>();
			// The ranges are read back from the set because the dialog may have changed them. A
			// member holding one value is treated as a single page.
			int[][] pm = ((PageRanges)set.get(PageRanges.class)).getMembers();
			for (int[] p : pm) {
				int startPage = p[0];
				int endPage = p.length == 2 ? p[1] : p[0];

				for (int pg = startPage; pg < endPage + 1; pg++) {
					pages.add(

							Integer.valueOf(pg));
				}
			}

			PageRange pr = new ListPageSelection(pages, 1);
			if (pr != null) {
				pr.setReverse(bReverse);
			}
			PrintLayout layout = new PrintLayout(pageFormat, pr.getPageSequence());
			pjob.setPageable(new DocumentPrintable(m_Doc, pageFormat, pr, layout));
			pjob.print();
		}
	}

	/**
	 * submitForm implementation.
	 * @throws PDFException
	 * @throws MalformedURLException 
	 * @throws QJSUtil.JSUnsupportedException 
	 */
	public static void jsFunction_submitForm(Context cx, Scriptable thisObj, Object[] arguments, Function funcObj) throws QJSUtil.JSUnsupportedException, PDFException, MalformedURLException {


		/*
		 * get arguments
		 */
		String[] paramNames = new String[] { "cURL", "bFDF", "bEmpty", "aFields", "bGet", "bAnnotations", "bXML",
				"bIncrChanges", "bPDF", "bCanonical", "bExclNonUserAnnots", "bExclFKey", "cPassword",
				"bEmbedForm", "oJavaScript", "cSubmitAs", "bInclNMKey", "aPackets", "cCharset", "oXML", "cPermID",
				"cInstID", "cUsageRights" };
		Hashtable<String, Object> paramMap = QJSUtil.getArgumentsMap(arguments, paramNames);


		/*
		 * the url to submit to
		 */
		String url = paramMap.get("cURL").toString();
		int pdfOptions = 0;
		/*
		 * submit as FDF unless XML is requested.
		 */
		boolean useXml = false;

		/*
		 * bFDF false -- submit as HTML
		 */
		if (paramMap.get("bFDF") == null || ((Boolean) paramMap.get("bFDF")).booleanValue()) {
		} else {
			// The option bits are only ever ORed, never cleared, so cSubmitAs adds to what the
			// flags already set. For example, bFDF false with bEmpty true gives 4 | 2 = 6, and
			// bPDF with cSubmitAs "xfdf" gives 0x100 | 0x20 = 0x120.
			pdfOptions |= 4;
		}
		
		/*
		 * bEmpty -- include fields that have no value
		 */
		if (paramMap.get("bEmpty") != null && ((Boolean) paramMap.get("bEmpty")).booleanValue()) {
			pdfOptions |= 2;
		}

		/*
		 * aFields -- submit only the named fields
		 */
		List<String> fieldList = null;
		Object o = paramMap.get("aFields");
		if (o != null) {
			fieldList = new Vector<String>();
			Object[] vals = QJSUtil.getArray(o);
			for (int i = 0; i < vals.length; i++) {
				fieldList.add((String) vals[i]);
			}
		}
		
		/*
		 * parameters without a comment are read but not supported.
		 */
		paramMap.get("bGet");
		paramMap.get("bAnnotations");
		/*
		 * bXML -- submit as XML
		 */
		if (paramMap.get("bXML") != null && ((Boolean) paramMap.get("bXML")).booleanValue()) {
			useXml = true;
		}
		paramMap.get("bIncrChanges");
		
		/*
		 * bPDF -- submit the whole document
		 */
		if (paramMap.get("bPDF") != null && ((Boolean) paramMap.get("bPDF")).booleanValue()) {
			pdfOptions |= 0x100;
		}

		paramMap.get("bCanonical");
		paramMap.get("bExclNonUserAnnots");
		paramMap.get("bExclFKey");
		paramMap.get("cPassword");
		paramMap.get("bEmbedForm");
		paramMap.get("oJavaScript");
		/*
		 * cSubmitAs -- explicit submit format
		 */
		o = paramMap.get("cSubmitAs");
		{
			if (o != null) {

				if ("xfdf".equalsIgnoreCase((String) o)) {
					pdfOptions |= 0x20;
				} else if ("html".equalsIgnoreCase((String) o)) {
					pdfOptions |= 4;
				} else if ("xdp".equalsIgnoreCase((String) o)) {
					/*
					 * do nothing.  Don't send as xml or pdf.
					 */
				} else if ("xml".equalsIgnoreCase((String) o)) {
					useXml = true;
				} else if ("pdf".equalsIgnoreCase((String) o)) {
					pdfOptions |= 0x100;
				}
			}

			paramMap.get("bInclNMKey");
			paramMap.get("aPackets");
			paramMap.get("cCharset");
			paramMap.get("oXML");
			paramMap.get("cPermID");
			paramMap.get("cInstID");
			paramMap.get("cUsageRights");
		}
		
		/*
		 * hand over to the viewer's submit handling.
		 */
		SubmitFormAction gaf = new SubmitFormAction(new URL(url), pdfOptions, useXml);
		gaf.setFields(fieldList);
		// Submitting needs a viewer. When a submit warning is required but popups are off, the
		// user cannot be asked, so the submit is dropped.
		if (((Doc) thisObj).getViewerBean() == null ||JavaScriptSettings.isSubmitFormWarn() && !JavaScriptSettings.isAllowPopups()) {
			/*
			 * if a warning is required but popups are not allowed, no submit will run.
			 */
			return;
		}
		((Doc) thisObj).getViewerBean().visit(gaf);
	}

	public Object[] jsFunction_getOCGs(Integer nPageNum) {
		Collection<Layer> layers = m_Doc.getLayers();
		Object[] vals = new Object[layers.size()];

		int cnt = 0;
		for (Iterator<Layer> i = layers.iterator(); i.hasNext();) {
			vals[cnt++] = OCG.createLayer(i.next(), m_Doc, this);
		}

		return vals;
	}

	/**
	 * 
	 * @param boxType (Art, Bleed, BBox, Crop, Trim)
	 * @param pageNum integer, default 0;
	 */
	public Double[] jsFunction_getPageBox(String boxType, Integer pageNum) {
		if (pageNum == null) {
			pageNum = Integer.valueOf(0);
		}

		// Page numbers are zero-based and default to the first page.
		IPDFPage pg = m_Doc.getIPage(pageNum.intValue());

		Rectangle2D r;
		if ("Art".equalsIgnoreCase(boxType)) {
			r = pg.getArtBox();
		} else if ("Bleed".equalsIgnoreCase(boxType)) {
			r = pg.getBleedBox();
		} else if ("Trim".equalsIgnoreCase(boxType)) {
			r = pg.getTrimBox();
		} else if ("BBox".equalsIgnoreCase(boxType)) {
			r = pg.getMediaBox();
		} else {
			// An unrecognised box type falls back to the crop box, and "BBox" maps to the media
			// box.
			r = pg.getCropBox();
		}

		/*
		 * define pds rectangle object
		 */
		Double[] dblRect = new Double[4];
		// The result is ordered left, top, right, bottom, so a 612 by 792 box at the origin gives
		// [0, 792, 612, 0].
		dblRect[0] = Double.valueOf(r.getMinX());
		dblRect[1] = Double.valueOf(r.getMaxY());
		dblRect[2] = Double.valueOf(r.getMaxX());
		dblRect[3] = Double.valueOf(r.getMinY());

		return dblRect;
	}

	/**
	 * 
	 * @param pageNum integer
	 * @return integer representing the rotation
	 */
	public Integer jsFunction_getPageRotation(Integer pageNum) {
		if (pageNum == null) {
			pageNum = Integer.valueOf(0);
		}

		IPDFPage pg = m_Doc.getIPage(pageNum.intValue());
		return pg.getPageRotation();
	}

	/**
	 * Resets the named fields, or all fields when none are given.
	 * @param o
	 */
	public void jsFunction_resetForm(Object o) {
		// A missing argument resets every field and returns without running field actions. A list
		// of names resets only those fields and then runs the actions.
		if (o == null || o instanceof Undefined) {
			/*
			 * reset every field of the form
			 */
			try {
				m_Doc.getAcroForm().resetAllFields();
			} catch (PDFException e) {
				LicenseValidator.logThrowable(e);
			}
			return;
		}

		Object[] obj = QJSUtil.getArray(o);
		for (int i = 0; i < obj.length; i++) {
			// Unknown names are skipped, and a field that fails to reset is logged without
			// stopping the others.
			AcroFormField f = m_Doc.getAcroForm().getField(obj[i].toString());
			try {
				if (f != null) {
					f.resetAll();
				}
			} catch (PDFException e) {
				LicenseValidator.logThrowable(e);
			}
		}

		m_Doc.runFieldActions((AcroFormField) null);
	}


	public Annotation jsFunction_addAnnot(NativeObject props) {
		AnnotationFactory af = new AnnotationFactory(m_Doc);
		PdfAnnotation a = null;
		// Only "Line" creates an annotation. For any other type, an Annotation wrapping null is
		// returned.
		if ("Line".equals(props.get("type"))) {
			/*
			 * creating a line
			 */
			NativeArray pts = (NativeArray) props.get("points");

			// points must hold two [x, y] pairs of numbers, the start and the end.
			NativeArray start = (NativeArray) pts.get(0);
			NativeArray end = (NativeArray) pts.get(1);

			Object x1 = start.get(0);
			Object y1 = start.get(1);
			Object x2 = end.get(0);
			Object y2 = end.get(1);

			a = (PdfAnnotation) af.createLine(null, ((Number)x1).doubleValue(), ((Number)y1).doubleValue(), ((Number)x2).doubleValue(), ((Number)y2).doubleValue());
		}

		/*
		 * set properties
		 */
		if (a != null) {

			if (props.get("width") != null) {
				a.setOpacity(((Number) props.get("width")).doubleValue());
			}

			if (props.get("author") != null) {
				a.setTitle(props.get("author").toString());
			}

			if (props.get("strokeColor") != null) {
				a.setColor(Color.getJavaColor(QJSUtil.getArray(props.get("strokeColor"))));
			}

			/*
			 * Add the annotation to its page.
			 */
			if (props.get("page") != null) {
				// The annotation is attached to a page only when "page" is given.
				try {
					((BasePage) m_Doc.getIPage(((Number)props.get("page")).intValue())).onAnnotationAdded(a);
				} catch (PDFException e) {
					e.printStackTrace();
				}
			}

			// The appearance is rebuilt from the properties set above.
			a.recomputeAppearance();
		}

		return new Annotation(a);
	}

	public Field jsFunction_addField(String cName, String cFieldType, Integer nPageNum, Object oCoords) {
		BasePage page = (BasePage) m_Doc.getIPage(nPageNum.intValue());

		if (page == null || !(page instanceof BasePage)) {
			return null;
		}

		Object[] oCoordsArr = QJSUtil.getArray(oCoords);

		double y = page.getMediaBox().getY() + page.getMediaBox().getHeight();
		// The script rectangle is [x1, y1, x2, y2] in bottom-up page space, turned into a top-down
		// rectangle whose y runs from the top of the media box. For a 792 high media box and [100,
		// 700, 300, 720], h is 20, y is 792 - 700 - 20 = 72, and w is 200.
		double h = Double.parseDouble(String.valueOf(oCoordsArr[3])) - Double.parseDouble(String.valueOf(oCoordsArr[1])); 
		y = y - Double.parseDouble(String.valueOf(oCoordsArr[1])) - h;
		double x = Double.parseDouble(String.valueOf(oCoordsArr[0]));
		double w = Double.parseDouble(String.valueOf(oCoordsArr[2])) - x;
		Rectangle2D.Double rect = new Rectangle2D.Double(x, y, w, h);

		AcroFormField field;
		try {
			// Without a viewer the field is created with a dpi of 0.
			field = FieldFactory.createField(page, cName, cFieldType, rect, getViewerBean() == null ? 0 : getViewerBean().getDpi());
			return (field == null) ? null : m_Doc.getJavaScriptHandler().wrapField(field);
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
			return null;
		}
	}

	public void jsFunction_gotoNamedDest(String ref) throws PDFException {
		/*
		 * goto destination name
		 */
		PageCoordinates dest = m_Doc.getNamedDestination(ref);
		if (m_ViewerBean != null) {
			GotoAction gotoAction = new GotoAction(dest.getPage());
			ActionUtil.applyDestinationFit(gotoAction, dest);
			m_ViewerBean.showDestination(gotoAction);
		}
	}
	
	/**
	 * 
	 * @param cx
	 * @param thisObj
	 * @param arguments (0 == nStartPage, 1 == nEndPage, 2 == nNonPrintFlags)
	 * @param funcObj
	 */
	public static void jsFunction_flattenPages(Context cx, Scriptable thisObj, Object[] arguments, Function funcObj) {
		Integer nStartPage = null;
		Integer nEndPage = null;
		Integer nPrintFlags = Integer.valueOf(0);
		
		
		// The cases fall through on purpose: three arguments set the flags, the end page and the
		// start page. Script numbers arrive as Double.
		switch (arguments.length) {
		case 3:
			nPrintFlags = arguments[2] instanceof Double ? ((Double) arguments[2]).intValue() : ((Integer) arguments[2]).intValue();
			
		case 2:
			nEndPage = arguments[1] instanceof Double ? ((Double) arguments[1]).intValue() : ((Integer) arguments[1]).intValue();

		case 1:
			nStartPage = arguments[0] instanceof Double ? ((Double) arguments[0]).intValue() : ((Integer) arguments[0]).intValue();
			break;
			
			default:
		}

		/*
		 * no start page given: flatten all pages
		 */
		if (nStartPage == null) {
			nStartPage = Integer.valueOf(0);
			nEndPage = Integer.valueOf(((Doc) thisObj).getDoc().getPageCount() - 1);
		}
		
		try {
			// With no end page only the start page is flattened, so flattenPages(2) touches page 2
			// alone and flattenPages(1, 3) touches pages 1 to 3. A PDFException stops the loop,
			// and pages already done stay flattened.
			for (int i = nStartPage.intValue(); i <= (nEndPage == null ? nStartPage.intValue() : nEndPage.intValue()); i++) {
				((BasePage) ((Doc) thisObj).getDoc().getIPage(i)).prepareForFlatten(nPrintFlags.intValue() == 0);
				// Each page is prepared before it is flattened. A print-flag value of 0 is passed
				// as true to both calls.
				DocumentUtils.flattenPage(((Doc) thisObj).getDoc(), i, true, nPrintFlags.intValue() == 0);
			}
		} catch (PDFException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * spawnPageFromTemplate implementation.
	 * @param cx
	 * @param thisObj
	 * @param args 
	 * 	0 (string) cTemplate
	 * 	1 (int) nPage - default nPages
	 * 	2 (boolean) bRename - default true
	 * 	3 (boolean) bOverlay - default true
	 * 	4 cInstances
	 * @param funcObj
	 */
	public static Object jsFunction_spawnPageFromTemplate(Context cx, Scriptable thisObj, Object[] args, Function funcObj) {
		String cTemplate = "";
		Integer nPage = Integer.valueOf(((Doc) thisObj).getDoc().getPageCount());
		Boolean bRename  = true;
		Boolean bOverlay = true;
		Object cInstances = null;
		// The cases fall through so that each argument count sets every earlier argument too.
		// Without nPage, the spawned page goes at index pageCount, after the last page.
		switch (args.length) {
		case 5:
			cInstances = args[4];
			
		case 4:
			bOverlay = (Boolean) args[3];
			
		case 3:
			bRename = (Boolean) args[2];
			
		case 2:
			nPage = (args[1] instanceof Double ? ((Double) args[1]).intValue() : ((Integer) args[1]).intValue());
			
		case 1:
			cTemplate = (String) args[0];
		}
		
		System.out.println("spawn(" + cTemplate + ", " + nPage + ", " + bRename + ", " + bOverlay + ", " + cInstances + ");");
		
		try {
			DocumentUtils.spawnPage(((Doc) thisObj).getDoc(), cTemplate, nPage.intValue(), bRename.booleanValue(), bOverlay.booleanValue(), true);
		} catch (PDFException e) {
			e.printStackTrace();
		}
		
		
		return null;
	}
	/**
	 * 
	 * @param cTemplate the template name
	 * @return the Template object, or null if there is no such template
	 */
	public Object jsFunction_getTemplate(String cTemplate) {

		try {
			// A template is recognised by its name appearing in the document's destination list.
			if (m_Doc.getDestinationList().contains(cTemplate)) {
				Object[] args = new Object[2];
				args[0] = cTemplate;
				args[1] = m_Doc;

				Context cx = Context.enter();
				try {
					return cx.newObject(getParentScope(), "Template", args);
				} finally {
					Context.exit();
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			LicenseValidator.logThrowable(e);
		}

		return null;
	}

	/**
	 * 
	 * @param cName
	 * @return embedded file 
	 */
	public ReadStream jsFunction_getDataObjectContents(String cName) {
		Iterator<IEmbeddedFile> i = m_Doc.getEmbeddedFiles().iterator();
		for (; i.hasNext();) {
			IEmbeddedFile f = i.next();
			// The first file whose name matches is opened. If opening it fails, the search goes on
			// with later files.
			if (StringUtil.equalsName(cName, f.getFileName())) {
				try {
					return new ReadStream(f.getInputStream());
				} catch (PDFException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * Get the viewer's mail handler, or null if there is no viewer.
	 * @return
	 */
	private ExtendedFileActionHandler getEmailHandler() {
		if (m_ViewerBean != null) {
			return m_ViewerBean.getMailHandler();
		}
		return null;
	}

	public PDFDocumentBase getDoc() {
		return this.m_Doc;
	}

	public PdfViewerPanel getViewerBean() {
		return m_ViewerBean;
	}

	public void setViewerBean(PdfViewerPanel viewerBean) {
		m_ViewerBean = viewerBean;
	}
}
